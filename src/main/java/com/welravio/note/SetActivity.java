/*
 * Mirrors the login user's boolean display and login preferences onto CheckBoxBar rows and writes
 * each change back at once. initData copies the flags into the rows. onCheckedChanged maps a row
 * id to the matching User setter and persists the user with modifyLoginUser. The size-and-colour
 * row opens SetFontActivity instead of holding a flag.
 */
package com.welravio.note;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.welravio.note.entity.User;
import com.welravio.note.view.CheckBoxBar;

import java.sql.SQLException;

/** 设置页面 */
public class SetActivity extends BaseActivity implements View.OnClickListener,
		CheckBoxBar.OnCheckedChangeListener {

	private CheckBoxBar diaryMoodCB;
	private CheckBoxBar diaryWeatherCB;
	private CheckBoxBar diaryLinkCB;
	private CheckBoxBar diaryLineCB;
	private CheckBoxBar rememberPwdCB;
	private CheckBoxBar showPwdHintCB;
	private LinearLayout sizeColorLL;
	private CheckBoxBar slidePageCB;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set);

		diaryLinkCB = (CheckBoxBar) findViewById(R.id.show_diarylink_ll);
		diaryLineCB = (CheckBoxBar) findViewById(R.id.show_diaryline_ll);
		diaryMoodCB = (CheckBoxBar) findViewById(R.id.show_diarymood_ll);
		diaryWeatherCB = (CheckBoxBar) findViewById(R.id.show_diaryweather_ll);
		rememberPwdCB = (CheckBoxBar) findViewById(R.id.remember_pwd_ll);
		showPwdHintCB = (CheckBoxBar) findViewById(R.id.show_pwd_hint_ll);
		sizeColorLL = (LinearLayout) findViewById(R.id.size_color_ll);
		slidePageCB = (CheckBoxBar) findViewById(R.id.slide_page_ll);

		// All seven toggles share this one listener, which tells them apart by view id.
		diaryLinkCB.setOnCheckedChangeListener(this);
		diaryLineCB.setOnCheckedChangeListener(this);
		diaryMoodCB.setOnCheckedChangeListener(this);
		diaryWeatherCB.setOnCheckedChangeListener(this);
		rememberPwdCB.setOnCheckedChangeListener(this);
		showPwdHintCB.setOnCheckedChangeListener(this);
		sizeColorLL.setOnClickListener(this);
		slidePageCB.setOnCheckedChangeListener(this);

		initData();
	}

	private void initData() {
		// Rows map to flags: link to autoLink, line to diaryLine, mood, weather, remember
		// password, show password hint and slide page.
		diaryLinkCB.setChecked(getLoginUser().isAutoLink());
		diaryLineCB.setChecked(getLoginUser().isDiaryLine());
		diaryMoodCB.setChecked(getLoginUser().isDiaryMood());
		diaryWeatherCB.setChecked(getLoginUser().isDiaryWeather());
		rememberPwdCB.setChecked(getLoginUser().isRememberPwd());
		showPwdHintCB.setChecked(getLoginUser().isShowPwdHint());
		slidePageCB.setChecked(getLoginUser().isSlidePage());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.size_color_ll:
			startActivity(SetFontActivity.class);
			break;
		default:
			break;
		}
	}

	@Override
	public void onCheckedChanged(View buttonView, boolean isChecked) {
		Log.i(SetActivity.class.getName(), "onCheckedChanged");
		// The User object returned by getLoginUser is changed in place and then saved.
		User user = getLoginUser();
		switch (buttonView.getId()) {
		case R.id.show_diarymood_ll:
			user.setDiaryMood(isChecked);
			break;
		case R.id.show_diaryweather_ll:
			user.setDiaryWeather(isChecked);
			break;
		case R.id.show_diarylink_ll:
			user.setAutoLink(isChecked);
			break;
		case R.id.show_diaryline_ll:
			user.setDiaryLine(isChecked);
			break;
		case R.id.remember_pwd_ll:
			user.setRememberPwd(isChecked);
			break;
		case R.id.show_pwd_hint_ll:
			user.setShowPwdHint(isChecked);
			break;
		case R.id.slide_page_ll:
			user.setSlidePage(isChecked);
			break;
		default:
			break;
		}
		// The user is saved after every toggle, even for an unmatched id, when it is written
		// unchanged; a failed save is only logged, so a row can show a state that was not stored.
		try {
			modifyLoginUser(user);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
