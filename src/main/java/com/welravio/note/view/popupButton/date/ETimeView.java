/*
 * Shows a date as formatted text and, while editable, opens an arrow popup of number pickers on
 * click so the user can change it. init builds the popup once and makes this view the click
 * listener for itself and for the popup's Now and OK buttons, so onClick tells the three apart by
 * id. Opening the popup fills the pickers from the current date, and Now refills them with the
 * present time. OK composes a date from the pickers, stores it and closes the popup. Every change
 * of date or pattern rewrites the text through refreshText.
 */
package com.welravio.note.view.popupButton.date;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welravio.note.R;
import com.welravio.note.view.EEditable;
import com.welravio.note.view.popupButton.ArrowPopupWindow;
import com.ixlanix.core.utils.ContextUtils;
import com.ixlanix.core.utils.DateUtils;

import java.util.Calendar;
import java.util.Date;

/**
 * 日期时间显示，可编辑时点击弹出日期时间选择
 */
public class ETimeView extends TextView implements EEditable, View.OnClickListener {
	/**
	 * Starts as the time of construction, so the text shows that time until setDate is called.
	 */
	private Date date = new Date();
	private String timePattern = "yyyy-MM-dd HH:mm";
	private boolean editable = true;
	private ArrowPopupWindow popupWindow;
	private NumberPicker yearNp, monthNp, dayNp, hourNp, minNp;

	public ETimeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	public ETimeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs);
	}

	private void init(AttributeSet attrs) {
		View popupView = ContextUtils.inflateView(getContext(), R.layout.e_datetime_popup, null);
		yearNp = initPicker(popupView, R.id.year, 1900, 2100);
		monthNp = initPicker(popupView, R.id.month, 1, 12);
		dayNp = initPicker(popupView, R.id.day, 1, 31);
		hourNp = initPicker(popupView, R.id.hour, 0, 23);
		minNp = initPicker(popupView, R.id.min, 0, 59);
		Button nowBt = (Button) popupView.findViewById(R.id.bt_now);
		Button okBt = (Button) popupView.findViewById(R.id.bt_ok);
		nowBt.setOnClickListener(this);
		okBt.setOnClickListener(this);

		// The styled attributes are optional. Without hasTime the hour and minute pickers are
		// hidden, yet OK still reads them, so they keep the values setPickers gave them. A missing
		// text or background leaves the layout's own button unchanged.
		TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.ETimeView);
		try {
			if (!a.getBoolean(R.styleable.ETimeView_ETimeView_hasTime, true)) {
				hourNp.setVisibility(View.GONE);
				minNp.setVisibility(View.GONE);
			}
			setButton(nowBt, a.getString(R.styleable.ETimeView_ETimeView_nowBtText),
					a.getDrawable(R.styleable.ETimeView_ETimeView_nowBtBackground));
			setButton(okBt, a.getString(R.styleable.ETimeView_ETimeView_okBtText),
					a.getDrawable(R.styleable.ETimeView_ETimeView_okBtBackground));
		} finally {
			// Recycled in finally so the TypedArray is given back even if a lookup throws.
			a.recycle();
		}
		popupWindow = new ArrowPopupWindow(popupView, RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		setOnClickListener(this);
		// Called last so the initial date in the default pattern appears before any setter runs.
		refreshText();
	}

	private NumberPicker initPicker(View popupView, int id, int min, int max) {
		NumberPicker picker = (NumberPicker) popupView.findViewById(id);
		picker.setMinValue(min);
		picker.setMaxValue(max);
		return picker;
	}

	private void setButton(Button button, String text, Drawable background) {
		if (text != null) {
			button.setText(text);
		}
		if (background != null) {
			button.setBackgroundDrawable(background);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.bt_now) {
			setPickers(new Date());
		} else if (v.getId() == R.id.bt_ok) {
			Calendar calendar = Calendar.getInstance();
			// clear() zeroes seconds and milliseconds, so the result lands on a whole minute.
			calendar.clear();
			// Day 1 is set first so that getActualMaximum below measures the chosen month rather
			// than a month rolled over by an overflowing day. For example, month 2 with day 31 in
			// a non-leap year ends on day 28.
			calendar.set(yearNp.getValue(), monthNp.getValue() - 1, 1, hourNp.getValue(), minNp.getValue());
			// 日超出当月天数时取当月最后一天
			calendar.set(Calendar.DAY_OF_MONTH,
					Math.min(dayNp.getValue(), calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
			setDate(calendar.getTime());
			popupWindow.dismiss();
		} else if (editable) {
			// This runs only while editable. The pickers are filled from the stored date each time
			// the popup opens, so values left from an edit that was never confirmed are dropped.
			setPickers(date);
			popupWindow.show(v);
		}
	}

	private void setPickers(Date d) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(d);
		yearNp.setValue(calendar.get(Calendar.YEAR));
		// Calendar months run from 0 to 11 and the picker from 1 to 12. The hour uses the 24-hour
		// field to match the 0 to 23 picker.
		monthNp.setValue(calendar.get(Calendar.MONTH) + 1);
		dayNp.setValue(calendar.get(Calendar.DAY_OF_MONTH));
		hourNp.setValue(calendar.get(Calendar.HOUR_OF_DAY));
		minNp.setValue(calendar.get(Calendar.MINUTE));
	}

	private void refreshText() {
		setText(DateUtils.formatDate(date, timePattern));
	}

	public void setTimePattern(String timePattern) {
		this.timePattern = timePattern;
		refreshText();
	}

	public Date getDate() {
		return date;
	}

	/**
	 * Leaves the pickers alone; they are refilled from this date the next time the popup opens.
	 */
	public void setDate(Date date) {
		this.date = date;
		refreshText();
	}

	/**
	 * 显示的日期文字
	 */
	@Override
	public String getText() {
		CharSequence text = super.getText();
		return text == null ? null : text.toString();
	}

	@Override
	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	@Override
	public boolean isEditable() {
		return editable;
	}
}
