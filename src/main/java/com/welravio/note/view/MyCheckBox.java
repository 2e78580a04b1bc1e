package com.welravio.note.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

/**
 * A CheckBox that tells its listener whether the change came from the user's click or from
 * setChecked in code.
 */
public class MyCheckBox extends CheckBox {
	private boolean byUser = false;

	public MyCheckBox(Context context) {
		super(context);
	}

	public MyCheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyCheckBox(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean performClick() {
		byUser = true;
		try {
			return super.performClick();
		} finally {
			byUser = false;
		}
	}

	public boolean isByUser() {
		return byUser;
	}
}
