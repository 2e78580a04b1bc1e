/*
 * Shows the login screen for the single stored user and checks for an app update on start. Each
 * time the screen resumes, the user is loaded again: a remembered password is filled in and its
 * field hidden, otherwise an optional hint is shown. Login needs the field to match the pattern
 * and equal the stored password, then opens the home screen and closes this one.
 */
package com.welravio.note;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.welravio.note.entity.User;
import com.ixlanix.core.utils.EditTextUtils;
import com.umeng.update.UmengUpdateAgent;

import java.sql.SQLException;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private Button loginBtn;
    private User user;
    private EditText pwdEt;
    private TextView forgetTv;
    private TextView aboutTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        
        // 3g网络下，提示更新
        UmengUpdateAgent.setUpdateOnlyWifi(false);
        // The update agent's listener is static; clearing it here drops any listener set
        // elsewhere, such as the one in `MoreActivity`, so this check uses the default handling.
        UmengUpdateAgent.setUpdateListener(null);
        // 调用更新
        UmengUpdateAgent.update(this);
        
        loginBtn = (Button)this.findViewById(R.id.login_btn);
        forgetTv = (TextView)this.findViewById(R.id.tv_forget_pwd);
        aboutTv = (TextView)this.findViewById(R.id.about_tv);
        pwdEt = (EditText)this.findViewById(R.id.pwd_et);
        
        loginBtn.setOnClickListener(this);
        forgetTv.setOnClickListener(this);
        aboutTv.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on every resume, not only in `onCreate`, so user settings changed on other
        // screens show up when returning here.
        initData();
    }
    
   
    private void initData(){
        
        try {
            user = findUser();
            
            if(user != null){
                
                // With "remember password" on, the stored password is filled in and the field
                // hidden, so login passes `check()` with no typing.
                pwdEt.setText(user.isRememberPwd() ? user.getPwd() : null);
                // The hint shows only when hints are enabled and the hint text is non-empty;
                // otherwise it is blank.
                pwdEt.setHint(user.isShowPwdHint() ? (!TextUtils.isEmpty(user.getPwdHint()) ? getString(R.string.password_hint, user.getPwdHint()) : "") : "");
                pwdEt.setVisibility(user.isRememberPwd() ? View.GONE : View.VISIBLE);
                
            }
            
        } catch (SQLException e) {
            e.printStackTrace();
        }
        
    }
    
    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.login_btn :
                if(check()){
                    try {
                        login(user);
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                    startActivity(HomeActivity.class);
                    // Finishing removes the login screen from the back stack, so Back from home
                    // does not return here.
                    super.finish();
                }
                
            break;
            case R.id.tv_forget_pwd:  // 忘记密码
             
                startActivity(ForgetPwdActivity.class);
                
            break;
            case R.id.about_tv: // 关于控制器
                
                startActivity(AboutActivity.class);
                
            break;    
            
        }
    }
    
    private boolean check() {
        
        // Short-circuits in order: no user means failure before the field is checked, and the
        // pattern check runs before the comparison with the stored password.
        return user != null && EditTextUtils.checkEditText(pwdEt, R.string.pwd_regular, R.string.pwd_error) && EditTextUtils.checkEditTextEquals(pwdEt, user.getPwd(), getString(R.string.pwd_diff_error));
    }
    
}
