/*
 * Creates or edits the stored user's registration: password, password hint, mobile number,
 * security question and answer. initData pre-fills the form from findUser() and, when a user
 * already exists, changes the title and the exit button. OK validates the form, writes the user
 * through register(), then routes by whether a login user exists.
 */
package com.welravio.note;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.welravio.note.common.MyToast;
import com.welravio.note.entity.User;
import com.welravio.note.view.TopBar;
import com.ixlanix.core.utils.EditTextUtils;

import java.sql.SQLException;
import java.util.Date;

/** 注册页面 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {

	private TopBar topBar;
	private Button okBtn;
	private EditText pwdEt;
	private EditText pwdHintEt;
	private EditText mobileEt;
	private EditText questionEt;
	private EditText answerEt;
	private Button exitBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);

		topBar = (TopBar) findViewById(R.id.topBar1);
		okBtn = (Button) findViewById(R.id.btn_ok);
		exitBtn = (Button) findViewById(R.id.btn_exit);
		pwdEt = (EditText) findViewById(R.id.pwd_et);
		pwdHintEt = (EditText) findViewById(R.id.pwdhint_et);
		mobileEt = (EditText) findViewById(R.id.mobile_et);
		questionEt = (EditText) findViewById(R.id.question_et);
		answerEt = (EditText) findViewById(R.id.answer_et);

		okBtn.setOnClickListener(this);
		exitBtn.setOnClickListener(this);

		initData();
	}

	private void initData() {
		try {
			// A null user means a first registration, so the form stays empty and the title keeps
			// its layout text.
			User user = findUser();
			if (user != null) {
				topBar.getTitleTv().setText(R.string.modify_register);
				pwdEt.setText(user.getPwd());
				pwdHintEt.setText(user.getPwdHint());
				mobileEt.setText(user.getMobileNum());
				questionEt.setText(user.getQuestion());
				answerEt.setText(user.getAnswer());
				exitBtn.setText(R.string.back);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ok:
			if (check()) {
				try {
					register();
					// Checked after saving: with no login user StartActivity is opened, otherwise
					// reStartActivity() is called; both paths then finish this screen.
					User user = getLoginUser();
					if (user == null) {
						startActivity(StartActivity.class);
					} else {
						reStartActivity();
					}
					finish();
				} catch (SQLException e) {
					e.printStackTrace();
					// The toast reuses the current title text, so it names either registering or
					// modifying, as set in initData.
					MyToast.showToast(this, getString(R.string.handle_fail,
							topBar.getTitleTv().getText()));
				}
			}
			break;
		case R.id.btn_exit:
			finish();
			break;
		default:
			break;
		}
	}

	private boolean check() {
		// Validation runs in the order mobile, password, hint, question, answer, and && stops at
		// the first failing field.
		return EditTextUtils.checkEditText(mobileEt, R.string.mobile_regular, R.string.mobile_error)
				&& EditTextUtils.checkEditText(pwdEt, R.string.pwd_regular, R.string.pwd_error)
				&& EditTextUtils.checkEditText(pwdHintEt, R.string.pwd_hint_regular,
						R.string.pwd_hint_error)
				&& EditTextUtils.checkEditText(questionEt, R.string.question_regular,
						R.string.question_error)
				&& EditTextUtils.checkEditText(answerEt, R.string.answer_regular,
						R.string.answer_error);
	}

	/**
	 * 注册
	 */
	private void register() throws SQLException {
		// Reusing the stored user keeps its other fields and its original register time; only a
		// new user gets the current time.
		User user = findUser();
		if (user == null) {
			user = new User();
			user.setRegisterTime(new Date());
		}
		user.setPwd(pwdEt.getText().toString());
		user.setPwdHint(pwdHintEt.getText().toString());
		user.setMobileNum(mobileEt.getText().toString());
		user.setQuestion(questionEt.getText().toString());
		user.setAnswer(answerEt.getText().toString());
		// Every save clears the remember-password flag, edits included.
		user.setRememberPwd(false);
		saveUser(user);
	}

}
