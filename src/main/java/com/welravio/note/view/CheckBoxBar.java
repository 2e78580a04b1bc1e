/*
 * A settings row made by inflating bar_checkbox into this FrameLayout. The title and description
 * come from the CheckBoxBar XML attributes. Each change of the SlipButton is passed to the single
 * listener that was set, with this bar as the view, so one listener can tell several bars apart.
 */
package com.welravio.note.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welravio.note.R;
import com.ixlanix.core.view.SlipButton;

/**
 * 设置项bar：标题、说明和开关
 */
public class CheckBoxBar extends FrameLayout implements SlipButton.OnChangedListener {
	private SlipButton checkbox;
	private OnCheckedChangeListener onCheckedChangeListener;

	public interface OnCheckedChangeListener {
		void onCheckedChanged(View bar, boolean isChecked);
	}

	public CheckBoxBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	public CheckBoxBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs);
	}

	private void init(AttributeSet attrs) {
		LayoutInflater.from(getContext()).inflate(R.layout.bar_checkbox, this);
		// The layout must hold a SlipButton with id checkbox and TextViews title_tv and
		// title_desc_tv; otherwise this cast or the setText calls below fail.
		checkbox = (SlipButton) findViewById(R.id.checkbox);
		checkbox.setOnChangedListener(this);
		TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.CheckBoxBar);
		try {
			((TextView) findViewById(R.id.title_tv)).setText(a.getString(R.styleable.CheckBoxBar_CheckBoxBar_title));
			((TextView) findViewById(R.id.title_desc_tv)).setText(a.getString(R.styleable.CheckBoxBar_CheckBoxBar_titledesc));
		} finally {
			// Recycling in finally returns the TypedArray even if a lookup throws.
			a.recycle();
		}
	}

	public void setChecked(boolean checked) {
		checkbox.setChecked(checked);
	}

	public void setOnCheckedChangeListener(OnCheckedChangeListener onCheckedChangeListener) {
		this.onCheckedChangeListener = onCheckedChangeListener;
	}

	@Override
	public void OnChanged(View view, boolean checkState) {
		// With no listener set, switch changes are dropped.
		if (onCheckedChangeListener != null) {
			onCheckedChangeListener.onCheckedChanged(this, checkState);
		}
	}
}
