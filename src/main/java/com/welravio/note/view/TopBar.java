/*
 * A header bar built from the bar_top layout. It has left, centre and right slots, two buttons and
 * a title. XML attributes can override the button backgrounds, the texts and the button
 * visibility; any attribute left unset keeps the layout's default. The left button finishes the
 * hosting Activity. The getters expose the inner views so a screen can restyle them or add content
 * to the slots.
 */
package com.welravio.note.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welravio.note.R;

/**
 * 头部bar布局<br/>
 * @Description
 * TopBar.java 
 */
public class TopBar extends FrameLayout{
	private LinearLayout leftLL,centerLL,rightLL;
	private Button leftBt,rightBt;
	private TextView titleTv;
	
	public TopBar(Context context) {
		super(context);
		init(null);
	}

	public TopBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	public TopBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs);
	}

	private void init(AttributeSet attrs) {
		// The attributes are read before inflating. The finally block recycles the TypedArray even
		// if inflating or a cast throws, and in that case the fields stay null.
		TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.TopBar);
		try{
			LayoutInflater.from(getContext()).inflate(R.layout.bar_top, this);
			leftLL = (LinearLayout) findViewById(R.id.left_ll);
			centerLL = (LinearLayout) findViewById(R.id.center_ll);
			rightLL = (LinearLayout) findViewById(R.id.right_ll);
			
			leftBt = (Button) findViewById(R.id.bt_left);
			rightBt = (Button) findViewById(R.id.bt_right);
			titleTv = (TextView) findViewById(R.id.tv_title);
			
			// getDrawable and getString return null for attributes that are not set, and each
			// override below is skipped in that case.
			Drawable leftBtBackground = a.getDrawable(R.styleable.TopBar_TopBar_leftBtBackground);
			Drawable rightBtBackground = a.getDrawable(R.styleable.TopBar_TopBar_rightBtBackground);
			
			String title = a.getString(R.styleable.TopBar_TopBar_titleTvText);
			String leftBtText = a.getString(R.styleable.TopBar_TopBar_leftBtText);
			String rightBtText = a.getString(R.styleable.TopBar_TopBar_rightBtText);
			
			// The value is passed straight to setVisibility: 0 is VISIBLE, 4 INVISIBLE and 8 GONE.
			int leftBtVisibility = a.getInteger(R.styleable.TopBar_TopBar_leftBtVisibility, View.VISIBLE);
			int rightBtVisibility = a.getInteger(R.styleable.TopBar_TopBar_rightBtVisibility, View.VISIBLE);
			
			if(leftBtBackground!=null){
				leftBt.setBackgroundDrawable(leftBtBackground);
			}
			// Visibility is applied whether or not the attribute is set, because the default is
			// VISIBLE.
			leftBt.setVisibility(leftBtVisibility);
			
			if(rightBtBackground!=null){
				rightBt.setBackgroundDrawable(rightBtBackground);
			}
			
			rightBt.setVisibility(rightBtVisibility);
			
			if(title!=null){
				titleTv.setText(title);
			}
			if(leftBtText!=null){
				leftBt.setText(leftBtText);
			}
			if(rightBtText!=null){
				rightBt.setText(rightBtText);
			}
			
			leftBt.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The cast throws ClassCastException if the view's context is not an Activity.
					// A screen can replace this action by setting its own listener on getLeftBt().
					Activity.class.cast(getContext()).finish();
				}
			});
		}catch(Exception e){
			e.printStackTrace();
		}finally {
		     a.recycle();
		}
	}
	
	/**
	 * These getters return the views found in init, so they stay null if inflating failed.
	 */
	public LinearLayout getLeftLL() {
		return leftLL;
	}

	public LinearLayout getCenterLL() {
		return centerLL;
	}

	public LinearLayout getRightLL() {
		return rightLL;
	}

	public Button getLeftBt() {
		return leftBt;
	}

	public Button getRightBt() {
		return rightBt;
	}

	public TextView getTitleTv() {
		return titleTv;
	}
}
