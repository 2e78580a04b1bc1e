/*
 * An input button whose panel is a slider that sets the focused EditText's text size in sp, while
 * the button's label shows the size as a number. The slider runs from 0 to font_size_max minus
 * font_size_min, and progress is offset by font_size_min. setInputContent must run before the
 * slider is used, and onScreenOrientation binds the slider again after the parent inflates a fresh
 * view.
 */
package com.welravio.note.view.inputButton;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import com.welravio.note.R;
import com.welravio.note.view.EEditable;
import com.ixlanix.core.utils.ContextUtils;

/**
 * 字体大小选取按钮
 * 
 * @Description
 *              EFontSize.java
 */
public class EFontSize extends EInputButton implements SeekBar.OnSeekBarChangeListener, EEditable {
	private SeekBar seekBar;

	public EFontSize(Context context) {
		super(context);
		init(null);
	}

	public EFontSize(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	public EFontSize(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs);
	}

	private void init(AttributeSet attrs) {
		try {
			setOnClickListener(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setInputContent(FrameLayout inputContent, EditText... etContent) {
		super.setInputContent(inputContent, R.layout.e_input_font_size, etContent);

		seekBar = (SeekBar) inputContent.findViewById(R.id.seekBar1);
		seekBar.setOnSeekBarChangeListener(this);
		// If font_size_min were 10 and font_size_max 40, the slider would run 0 to 30, and
		// progress 5 would mean 15 sp.
		seekBar.setMax(getResources().getInteger(R.integer.font_size_max) - getResources().getInteger(R.integer.font_size_min));

		EditText editText = getFocusedEditText();

		if (editText != null) {
			// getTextSize gives pixels, so setFontSize converts the value before placing the
			// slider.
			setFontSize(editText.getTextSize());
		}
	}

	@Override
	public void onScreenOrientation(int orientation) {
		super.onScreenOrientation(orientation);
		// The parent inflated a fresh content view, so the slider is bound again.
		seekBar = (SeekBar) getContentView().findViewById(R.id.seekBar1);
		seekBar.setOnSeekBarChangeListener(this);
		seekBar.setMax(getResources().getInteger(R.integer.font_size_max) - getResources().getInteger(R.integer.font_size_min));

		EditText editText = getFocusedEditText();

		if (editText != null) {
			setFontSize(editText.getTextSize());
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Only drags by the user resize text. The setProgress call in setFontSize reports fromUser
		// as false, so syncing the slider never writes back to the field.
		if (fromUser) {
			// The minimum is added back to the progress, so progress 0 means the smallest allowed
			// size.
			int size = progress + getResources().getInteger(R.integer.font_size_min);
			setText(size + "");

			EditText editText = getFocusedEditText();

			if (editText != null) {
				editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
			}
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	public void setFontSize(float textSize) {
		// The pixel size is converted through ContextUtils.px2sp so the label and slider use the
		// same units that onProgressChanged applies.
		int spsize = ContextUtils.px2sp(getContext(), textSize);
		setText(spsize + "");
		seekBar.setProgress(spsize - getResources().getInteger(R.integer.font_size_min));
	}
}
