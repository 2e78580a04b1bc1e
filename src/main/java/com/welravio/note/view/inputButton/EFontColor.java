/*
 * An input button whose panel is a colour picker. The colour the user picks is applied to
 * whichever bound EditText has focus, and the button's own label shows the colour as well.
 * setInputContent must be called first: it has the parent inflate the e_input_font_color layout
 * and wires the picker. onScreenOrientation wires it again after the parent inflates a fresh view.
 */
package com.welravio.note.view.inputButton;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.welravio.note.R;
import com.welravio.note.view.colorpicker.ColorPickerView;

/**
 * 字体颜色选取按钮
 * @Description
 * EFontColor.java 
 */
public class EFontColor extends EInputButton implements ColorPickerView.OnColorChangedListener  {
	private ColorPickerView mColorPicker;
	
	public EFontColor(Context context) {
		super(context);
		init(null);
	}

	public EFontColor(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	public EFontColor(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs);
	}

	private void init(AttributeSet attrs) {
	}

	public void setInputContent(FrameLayout inputContent, EditText... etContent) {
		super.setInputContent(inputContent, R.layout.e_input_font_color,etContent);
		mColorPicker = (ColorPickerView) inputContent.findViewById(R.id.color_picker_view);
		mColorPicker.setOnColorChangedListener(this);
		
		// The picker starts at the focused field's current text colour. If no field has focus, the
		// picker keeps its own start colour.
		EditText editText = getFocusedEditText();
		
		if(editText!=null){
			setFontColor(editText.getCurrentTextColor());
		}
	}
	
	@Override
	public void onScreenOrientation(int orientation) {
		super.onScreenOrientation(orientation);
		mColorPicker = (ColorPickerView) getContentView().findViewById(R.id.color_picker_view);
		mColorPicker.setOnColorChangedListener(this);
		
		EditText editText = getFocusedEditText();
		
		if(editText!=null){
			setFontColor(editText.getCurrentTextColor());
		}
	}

	public void setFontColor(int color){
		// Only the picker and the button label change here; no EditText is touched.
		mColorPicker.setColor(color,false);
		setTextColor(color);
	}

	@Override
	public void onColorChanged(int color) {
		// The label always follows the picked colour, even when no field has focus to receive it.
		setTextColor(color);
		
		EditText editText = getFocusedEditText();
		if(editText!=null){
			editText.setTextColor(color);
		}
	}

}
