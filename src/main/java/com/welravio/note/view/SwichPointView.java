/*
 * A horizontal, centred row of equally sized dots that marks one position out of size positions.
 * The current dot gets the onResId background and every other dot gets offResId. The four-argument
 * constructor stores size and both resources before init builds the dots. The attribute
 * constructor leaves size at 0, so it builds none. Each select method clears the current dot,
 * moves index, then paints the new one.
 */
package com.welravio.note.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

public class SwichPointView extends LinearLayout {
	private int size;
	private int index;
	
	/**
	 * Both values are raw pixels. They are read only while init builds the dots, so changing them
	 * afterwards leaves existing dots unchanged.
	 */
	public int view_interval = 10;
	public int view_width = 10;
	
	private int onResId;
	private int offResId;
	
	public SwichPointView(Context context, int size, int onResId, int offResId) {
		super(context);
		this.size = size;
		this.onResId = onResId;
		this.offResId = offResId;
		init(null);
	}

	public SwichPointView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	private void init(AttributeSet attrs) {
		try {
			setOrientation(HORIZONTAL);
			setGravity(Gravity.CENTER);
			
			for (int i = 0; i < size; i++) {
				// Only dots after the first get a left margin: three dots of 10 px with 10 px gaps
				// take 50 px in total.
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(view_width, view_width);
				if (i > 0) {
					layoutParams.setMargins(view_interval, 0, 0, 0);
				}
				
				View view = new View(getContext());
				view.setBackgroundResource(offResId);
				addView(view,layoutParams);
			}
			selectIndex();
		} catch (Exception e) {

		}
	}
	
	private void selectIndex(){
		getChildAt(index).setBackgroundResource(onResId);
	}
	
	public void selectNext(){
		getChildAt(index).setBackgroundResource(offResId);
		// Moving past the last dot wraps around: with size 3, index 2 goes to 0.
		if(index+1<=size-1){
			index++;
		}else{
			index = 0;
		}
		selectIndex();
	}
	
	public void selectIndex(int index){
		getChildAt(this.index).setBackgroundResource(offResId);
		// Any index beyond the last dot resets the selection to the first.
		if(index<=size-1){
			this.index = index;
		}else{
			this.index = 0;
		}
		selectIndex();
	}
	
	public void selectPrevious(){
		getChildAt(index).setBackgroundResource(offResId);
		// Moving back from the first dot wraps to the last, index size-1.
		if(index-1>=0){
			index--;
		}else{
			index = size-1;
		}
		selectIndex();
	}
}
