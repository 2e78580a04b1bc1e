/*
 * A search field built by inflating the bar_search layout, which holds a text input and a clear
 * icon. Attributes can override the input's hint and the icon's image. As text is typed the clear
 * icon is shown or hidden, and each finished edit notifies a listener set from outside. Tapping
 * the clear icon empties the input and hides the keyboard.
 */
package com.welravio.note.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.welravio.note.R;

/**
 * 搜索bar
 * @Description
 * SearchBar.java 
 */
public class SearchBar extends FrameLayout implements View.OnClickListener,TextWatcher {
	private EditText etInput;
	private ImageView ivClose;
	private OnClickListener onSearchClickListener;

	public SearchBar(Context context) {
		super(context);
		init(null);
	}

	public SearchBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	public SearchBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs);
	}

	private void init(AttributeSet attrs) {
		// The layout must be inflated into this view before the findViewById calls below can find
		// the input and the icon.
		LayoutInflater.from(getContext()).inflate(R.layout.bar_search, this);
		TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.SearchBar);
		 try{
			 etInput = (EditText) findViewById(R.id.et_input);
			 ivClose = (ImageView) findViewById(R.id.iv_close);
			 ivClose.setOnClickListener(this);
			 etInput.addTextChangedListener(this);
			 
			 // A null value leaves the layout's own hint and icon in place.
			 String etInputHint = a.getString(R.styleable.SearchBar_SearchBar_etInputHint);
			 Drawable ivCloseImage = a.getDrawable(R.styleable.SearchBar_SearchBar_ivCloseSrc);
			 
			 if(etInputHint!=null){
				 etInput.setHint(etInputHint);
			 }
			 if(ivCloseImage!=null){
				 ivClose.setImageDrawable(ivCloseImage);
			 }
		 }catch(Exception e){
			 e.printStackTrace();
		 }finally {
		     a.recycle();
		 }
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_close:
			// Clearing the text runs the text watcher callbacks too, so the icon hides and the
			// search listener fires once more with empty input.
			etInput.setText(null);
			hideSoftInputFromWindow();
			break;

		default:
			break;
		}
	}

	private void hideSoftInputFromWindow(){
		/*隐藏键盘*/
		InputMethodManager m = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		m.hideSoftInputFromWindow(etInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	@Override
	public void afterTextChanged(Editable s) {
		if(onSearchClickListener!=null){
			// The listener always receives null as its view, and it fires after every edit,
			// including a clear.
			onSearchClickListener.onClick(null);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		// A positive after means characters are about to be inserted, so the icon is shown as soon
		// as typing starts.
		if(after>0 && ivClose.getVisibility()!=View.VISIBLE){
			ivClose.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Once the text is empty, for example after the last character is deleted, the icon is
		// removed from layout.
		if(s.length()==0 && ivClose.getVisibility()!=View.GONE){
			ivClose.setVisibility(View.GONE);
		}
	}

	public void setOnSearchClickListener(OnClickListener onSearchClickListener) {
		this.onSearchClickListener = onSearchClickListener;
	}
}
