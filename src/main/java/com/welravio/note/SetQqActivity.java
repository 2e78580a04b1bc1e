/*
 * Edits the QQ number and QQ password stored on the existing user. initData fills both fields from
 * findUser() and turns the cancel button into a back button. OK validates both fields and, through
 * save(), writes them to the stored user before closing.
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

/** 设置QQ */
public class SetQqActivity extends BaseActivity implements View.OnClickListener {

	private TopBar topBar;
	private Button okBtn;
	private EditText qqEt;
	private EditText qqPwdEt;
	private Button exitBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_qq);
		topBar = (TopBar) findViewById(R.id.topBar1);
		okBtn = (Button) findViewById(R.id.btn_ok);
		exitBtn = (Button) findViewById(R.id.btn_cancel);
		qqEt = (EditText) findViewById(R.id.qq_et);
		qqPwdEt = (EditText) findViewById(R.id.pwd_et);

		okBtn.setOnClickListener(this);
		exitBtn.setOnClickListener(this);

		initData();
	}

	private void initData() {
		try {
			User user = findUser();
			if (user != null) {
				qqEt.setText(user.getQq());
				qqPwdEt.setText(user.getQqPwd());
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
					save();
					// finish runs only when save() returns without an SQLException; on a failure
					// the form stays open and a toast names this screen's title.
					finish();
				} catch (SQLException e) {
					e.printStackTrace();
					MyToast.showToast(this, getString(R.string.handle_fail,
							topBar.getTitleTv().getText()));
				}
			}
			break;
		case R.id.btn_cancel:
			finish();
			break;
		default:
			break;
		}
	}

	private boolean check() {
		// The QQ password uses the same pwd_regular rule as the login password, and it is checked
		// only if the number passed.
		return EditTextUtils.checkEditText(qqEt, R.string.qq_regular, R.string.qq_error)
				&& EditTextUtils.checkEditText(qqPwdEt, R.string.pwd_regular, R.string.pwd_error);
	}

	private void save() throws SQLException {
		User user = findUser();
		// With no stored user nothing is written, yet onClick still closes the screen.
		if (user != null) {
			user.setQq(qqEt.getText().toString());
			user.setQqPwd(qqPwdEt.getText().toString());
			saveUser(user);
		}
	}

}
