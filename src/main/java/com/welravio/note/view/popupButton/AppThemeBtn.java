/*
 * Text button that shows the logged-in user's theme and, on click, opens an arrow popup holding a
 * radio group of themes. Checking a radio button, by tap or through setTextString, runs
 * onCheckedChanged. That copies the button's label into this view, stores the theme name on the
 * user and saves it through the activity. Once the popup exists, a change also dismisses it and
 * restarts the activity. The hosting Context must be a BaseActivity, since init and
 * onCheckedChanged cast it.
 */
package com.welravio.note.view.popupButton;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welravio.note.BaseActivity;
import com.welravio.note.R;
import com.welravio.note.entity.User;
import com.ixlanix.core.utils.ContextUtils;

import java.sql.SQLException;

/**
 * 按钮，功能类似RadioButton
 */
public class AppThemeBtn extends TextView implements View.OnClickListener,
		RadioGroup.OnCheckedChangeListener {
	private RadioGroup radioGroup;
	private ArrowPopupWindow popupWindow;

	public AppThemeBtn(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs);
	}

	public AppThemeBtn(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	public AppThemeBtn(Context context) {
		super(context);
		init(null);
	}

	/**
	 * The initial check in setTextString runs before popupWindow is assigned, so the listener it
	 * fires saves the user but skips the dismiss and restart; creating the popup earlier would
	 * restart the activity on every inflation.
	 */
	private void init(AttributeSet attrs) {
		try {
			setOnClickListener(this);

			View popupView = ContextUtils.inflateView(getContext(),
					R.layout.app_theme, null);
			radioGroup = (RadioGroup) popupView.findViewById(R.id.radioGroup1);
			radioGroup.setOnCheckedChangeListener(this);
			BaseActivity activity = BaseActivity.class
					.cast(getContext());
			User user = activity.getLoginUser();
			// An empty or null stored name falls back to the default theme string.
			String appTheme = TextUtils.isEmpty(user.getAppThemeName()) ? getResources()
					.getString(R.string.theme_default) : user
					.getAppThemeName();
			setTextString(appTheme);
			popupWindow = new ArrowPopupWindow(popupView,
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void onClick(View v) {
		popupWindow.show(v);
	}

	public ArrowPopupWindow getPopupWindow() {
		return popupWindow;
	}

	public void onCheckedChanged(RadioGroup group, int checkedId) {
		super.setText(RadioButton.class.cast(group
				.findViewById(checkedId)).getText());
		BaseActivity activity = BaseActivity.class
				.cast(getContext());
		User user = activity.getLoginUser();
		// radio0 maps to the default theme and radio1 to the night theme, the same mapping
		// setTextString uses in reverse.
		switch (checkedId) {
		case R.id.radio0: {
			user.setAppThemeName(getResources().getString(R.string.theme_default));
		}
			break;
		case R.id.radio1: {
			user.setAppThemeName(getResources().getString(R.string.theme_night));
		}
			break;
		default:
			break;
		}
		try {
			activity.modifyLoginUser(user);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		if (popupWindow != null) {
			popupWindow.dismiss();
			activity.reStartActivity();
		}
	}

	/**
	 * A name matching neither theme string leaves the group unchecked.
	 */
	public void setTextString(String appThemeName) {
		// Checking fires onCheckedChanged, so this also writes the theme back to the user.
		if (getResources().getString(R.string.theme_default).equals(appThemeName)) {
			radioGroup.check(R.id.radio0);
		}
		if (getResources().getString(R.string.theme_night).equals(appThemeName)) {
			radioGroup.check(R.id.radio1);
		}
	}
}
