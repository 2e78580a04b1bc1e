/*
 * Lets the user choose default size and colour for diary title and content text. The two radio
 * buttons act as live previews: the checked one receives seek bar and colour picker changes, and
 * selecting a button moves the seek bar and the picker to its current values. Starting values come
 * from the login user or from resource defaults. Nothing is stored until OK, which reads size and
 * colour back from the previews and saves them with modifyLoginUser.
 */
package com.welravio.note;

import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import com.welravio.note.common.MyToast;
import com.welravio.note.entity.User;
import com.welravio.note.view.TopBar;
import com.welravio.note.view.colorpicker.ColorPickerView;
import com.ixlanix.core.utils.ContextUtils;

import java.sql.SQLException;

/** 设置字号页面 */
public class SetFontActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener,
		View.OnClickListener, SeekBar.OnSeekBarChangeListener,
		ColorPickerView.OnColorChangedListener {

	private TopBar topBar;
	private RadioButton titleRButton;
	private RadioButton contentRButton;
	private RadioGroup radioGroup;
	private ColorPickerView mColorPicker;
	private SeekBar seekBar;
	private Button okBtn;
	private Button cancelBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initView();
		initData();
	}

	private void initView() {
		setContentView(R.layout.activity_set_font);

		topBar = (TopBar) findViewById(R.id.topBar1);
		radioGroup = (RadioGroup) findViewById(R.id.radioGroup1);
		mColorPicker = (ColorPickerView) findViewById(R.id.color_picker_view);
		seekBar = (SeekBar) findViewById(R.id.seekBar1);
		okBtn = (Button) findViewById(R.id.btn_ok);
		cancelBtn = (Button) findViewById(R.id.btn_cancel);
		titleRButton = (RadioButton) findViewById(R.id.radio0);
		contentRButton = (RadioButton) findViewById(R.id.radio1);

		topBar.getRightBt().setOnClickListener(this);
		radioGroup.setOnCheckedChangeListener(this);
		okBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
		seekBar.setOnSeekBarChangeListener(this);
		// The seek bar counts from zero, so its range is shifted by font_size_min: with a min of
		// 10 and a max of 30, progress runs from 0 to 20, and progress 6 means 16 sp.
		seekBar.setMax(getResources().getInteger(R.integer.font_size_max)
				- getResources().getInteger(R.integer.font_size_min));

	}

	private void initData() {

		mColorPicker.setOnColorChangedListener(this);

		// A stored size of zero or less, or an empty colour string, means no preference, so the
		// resource default is shown instead.
		if (getLoginUser().getDefaultTitleFontSize() > 0) {
			titleRButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, getLoginUser()
					.getDefaultTitleFontSize());
		} else {
			titleRButton.setTextSize(TypedValue.COMPLEX_UNIT_SP,
					getResources().getInteger(R.integer.font_size_default));
		}
		if (!TextUtils.isEmpty(getLoginUser().getDefaultTitleFontColor())) {
			titleRButton.setTextColor(Color.parseColor(getLoginUser().getDefaultTitleFontColor()));
		} else {
			titleRButton.setTextColor(getResources().getColor(R.color.font_color_default));
		}
		if (getLoginUser().getDefaultContentFontSize() > 0) {
			contentRButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, getLoginUser()
					.getDefaultContentFontSize());
		} else {
			contentRButton.setTextSize(TypedValue.COMPLEX_UNIT_SP,
					getResources().getInteger(R.integer.font_size_default));
		}
		if (!TextUtils.isEmpty(getLoginUser().getDefaultContentFontColor())) {
			contentRButton.setTextColor(Color.parseColor(getLoginUser().getDefaultContentFontColor()));
		} else {
			contentRButton.setTextColor(getResources().getColor(R.color.font_color_default));
		}

		// Checking the title button fires onCheckedChanged, which loads the seek bar and the
		// picker from the title preview; this works because initView registered the listener
		// first.
		radioGroup.check(R.id.radio0);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Converts the preview's pixel text size back to sp and subtracts font_size_min, the
		// inverse of onProgressChanged: a 16 sp button with a min of 10 puts the bar at 6.
		RadioButton radioButton = R.id.radio0 == checkedId ? titleRButton
				: contentRButton;
		seekBar.setProgress(ContextUtils.px2sp(radioButton.getContext(), radioButton.getTextSize())
				- getResources().getInteger(R.integer.font_size_min));
		mColorPicker.setColor(radioButton.getCurrentTextColor(), false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ok:
			User user = getLoginUser();
			// Sizes are saved in sp, converted from the pixel size each preview holds.
			user.setDefaultTitleFontSize(ContextUtils.px2sp(titleRButton.getContext(),
					titleRButton.getTextSize()));
			// Colours are saved as "#" plus the ARGB hex; for example, opaque black 0xFF000000
			// becomes "#ff000000", which Color.parseColor in initData reads back.
			user.setDefaultTitleFontColor("#"
					+ Integer.toHexString(titleRButton.getCurrentTextColor()));
			user.setDefaultContentFontSize(ContextUtils.px2sp(contentRButton.getContext(),
					contentRButton.getTextSize()));
			user.setDefaultContentFontColor("#"
					+ Integer.toHexString(contentRButton.getCurrentTextColor()));
			try {
				modifyLoginUser(user);
			} catch (SQLException e) {
				e.printStackTrace();
				MyToast.showToast(SetFontActivity.this,
						getString(R.string.handle_fail, getString(R.string.save)));
			}
			// The screen closes even when the save failed, after showing the failure toast.
			finish();
			break;
		case R.id.btn_cancel:
			finish();
			break;
		case R.id.bt_right:
			// The top-bar button resets both previews to the defaults but does not save; OK is
			// still needed to store them.
			titleRButton.setTextSize(TypedValue.COMPLEX_UNIT_SP,
					getResources().getInteger(R.integer.font_size_default));
			titleRButton.setTextColor(getResources().getColor(R.color.font_color_default));
			contentRButton.setTextSize(TypedValue.COMPLEX_UNIT_SP,
					getResources().getInteger(R.integer.font_size_default));
			contentRButton.setTextColor(getResources().getColor(R.color.font_color_default));
			break;
		default:
			break;
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Only user drags resize the text; the setProgress call in onCheckedChanged also reaches
		// this method, and without this test it would reapply the size it just read.
		if (fromUser) {
			int size = progress + getResources().getInteger(R.integer.font_size_min);
			getCheckedRadioButton().setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Re-inflates the layout and reloads from the saved user, so unsaved preview edits are
		// replaced by the stored values.
		initView();
		initData();
		super.onConfigurationChanged(newConfig);
	}

	private RadioButton getCheckedRadioButton() {
		// Resolves the button the group reports as checked; initData checks radio0, so a button is
		// selected before the seek bar or the picker report changes.
		return (RadioButton) radioGroup.findViewById(radioGroup.getCheckedRadioButtonId());
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onColorChanged(int color) {
		// Picker changes go to whichever preview is checked, the same way as seek bar changes.
		getCheckedRadioButton().setTextColor(color);
	}

}
