/*
 * Text button that shows how the user's list is grouped and, on click, opens an arrow popup with
 * year, month and day options in a radio group. Checking an option, by tap or through
 * setTextString, runs onCheckedChanged. That copies the option's label into this view, stores the
 * matching pattern string on the logged-in user, saves it through the activity and dismisses the
 * popup if it exists. The Context must be a BaseActivity.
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

public class ListGroupBtn extends TextView implements View.OnClickListener,
		RadioGroup.OnCheckedChangeListener {
	private RadioGroup radioGroup;
	private ArrowPopupWindow popupWindow;

	public ListGroupBtn(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs);
	}

	public ListGroupBtn(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	public ListGroupBtn(Context context) {
		super(context);
		init(null);
	}

	private void init(AttributeSet attrs) {
		try {
			setOnClickListener(this);

			View popupView = ContextUtils.inflateView(getContext(),
					R.layout.list_group, null);
			radioGroup = (RadioGroup) popupView.findViewById(R.id.radioGroup1);
			radioGroup.setOnCheckedChangeListener(this);
			BaseActivity activity = BaseActivity.class
					.cast(getContext());
			User user = activity.getLoginUser();
			// An empty or null stored pattern falls back to the month pattern, which checks
			// radio1.
			String listGroupPattern = TextUtils.isEmpty(user
					.getListGroupPattern()) ? getResources().getString(
					R.string.head_group_month_pattern) : user
					.getListGroupPattern();
			// This runs before popupWindow is assigned, so the listener it fires saves the user
			// without trying to dismiss a popup.
			setTextString(listGroupPattern);
			popupWindow = new ArrowPopupWindow(popupView,
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);

		} catch (Exception e) {
		}

	}

	public void onClick(View v) {
		popupWindow.show(v);
	}

	public ArrowPopupWindow getPopupWindow() {
		return popupWindow;
	}

	public void onCheckedChanged(RadioGroup group, int checkedId) {
		super.setText(RadioButton.class.cast(group.findViewById(checkedId)).getText());

		BaseActivity activity = BaseActivity.class.cast(getContext());
		User user = activity.getLoginUser();
		
		// Buttons map to patterns by position: radio0 year, radio1 month, radio2 day;
		// setTextString uses the same mapping in reverse.
		switch (checkedId) {
			case R.id.radio0: {
				user.setListGroupPattern(getResources().getString(R.string.head_group_year_pattern));
			}
				break;
			case R.id.radio1: {
				user.setListGroupPattern(getResources().getString(R.string.head_group_month_pattern));
			}
				break;
			case R.id.radio2: {
				user.setListGroupPattern(getResources().getString(R.string.head_group_day_pattern));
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
		}
	}

	/**
	 * A pattern matching none of the three leaves the group unchecked.
	 */
	public void setTextString(String listGroupPattern) {
		// Checking a button fires onCheckedChanged, so this also writes the pattern back to the
		// user.
		if (getResources().getString(R.string.head_group_year_pattern).equals(
				listGroupPattern)) {
			radioGroup.check(R.id.radio0);
		}
		if (getResources().getString(R.string.head_group_month_pattern).equals(
				listGroupPattern)) {
			radioGroup.check(R.id.radio1);
		}
		if (getResources().getString(R.string.head_group_day_pattern).equals(
				listGroupPattern)) {
			radioGroup.check(R.id.radio2);
		}
	}
}
