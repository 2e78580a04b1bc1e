/*
 * Password recovery screen. It shows the stored user's security question, and when the typed
 * answer and mobile number pass their format checks and match the stored values, it opens
 * RegisterActivity and closes itself.
 */
package com.welravio.note;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.welravio.note.entity.User;
import com.ixlanix.core.utils.EditTextUtils;

import java.sql.SQLException;

public class ForgetPwdActivity extends BaseActivity implements View.OnClickListener{
	private EditText answerEt;
	private EditText mobileEt;
	private Button okBtn;
	private Button cancelBtn;
	private TextView questionTv;
	private User user;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_pwd);
		
		okBtn = (Button) findViewById(R.id.btn_ok);
		cancelBtn = (Button) findViewById(R.id.btn_cancel);
		
		this.mobileEt = (EditText)findViewById(R.id.mobile_et);
		this.questionTv = (TextView)findViewById(R.id.question_tv);
		this.answerEt = (EditText)findViewById(R.id.answer_et);
		
		okBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
		
		initData();
	}

	private void initData() {
		try {
			// If no user is stored, the question stays blank and check() fails at the null test.
			user = findUser();
			if(user != null){
				this.questionTv.setText(user.getQuestion());
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ok:
			if(check()){
				startActivity(RegisterActivity.class);
				// Finishing removes this screen, so going back from registration does not return
				// here.
				finish();
			}
			break;
		case R.id.btn_cancel:
			finish();
			break;
		default:
			break;
		}
	}

	private boolean check(){
		// The chain short-circuits in this order: answer format, a stored user, answer match,
		// mobile format, mobile match; the first failure stops the rest.
		return  EditTextUtils.checkEditText(answerEt, R.string.answer_regular, R.string.answer_error)
				&& user != null
				&& EditTextUtils.checkEditTextEquals(answerEt, user.getAnswer(), getString(R.string.answer_diff_error))
				&& EditTextUtils.checkEditText(mobileEt, R.string.mobile_regular, R.string.mobile_error)
				&& EditTextUtils.checkEditTextEquals(mobileEt,user.getMobileNum(), getString(R.string.mobile_error));
	}
	
}
