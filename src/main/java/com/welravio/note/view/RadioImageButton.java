/*
 * A radio button that hides its standard check mark and instead draws one drawable, read from the
 * RadioImageButton_image layout attribute, centred over the button's normal drawing. Every
 * constructor routes through init, which loads the drawable once; onDraw then positions it again
 * on each draw from the view's current size.
 */
package com.welravio.note.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RadioButton;

import com.welravio.note.R;

/**
 * 带image的单选按钮
 * @Description
 * RadioImageButton.java 
 */
public class RadioImageButton extends RadioButton {
	private Drawable image;

	public RadioImageButton(Context context) {
		super(context);
		init(context,null);
	}

	public RadioImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context,attrs);
	}

	public RadioImageButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		// A transparent colour replaces the default radio circle, so only the text and the centred
		// image show.
		setButtonDrawable(android.R.color.transparent);
		
		 TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.RadioImageButton);
		 try{
			 image = a.getDrawable(R.styleable.RadioImageButton_RadioImageButton_image);
		 }catch(Exception e){
		 }finally {
		     a.recycle();
		 }
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		if(image!=null){
			int height = image.getIntrinsicHeight();
			int width = image.getIntrinsicWidth();
			// The image keeps its intrinsic size and is centred: a 100 px wide view with a 40 px
			// wide image gives x = 30, so it spans 30 to 70.
			int x = (getWidth() - width) / 2;
			int y = (getHeight() - height) / 2;
			image.setBounds(x, y, x + width, y + height);
			image.draw(canvas);
		}
	}
}
