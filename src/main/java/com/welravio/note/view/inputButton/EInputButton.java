/*
 * An abstract radio button that switches a shared FrameLayout panel between its own inflated
 * content and the soft keyboard, on behalf of a set of bound EditTexts. Subclasses call
 * setInputContent with their layout before any click, because onClick, getFocusedEditText and
 * setEditable all read the fields it sets. The panel's tag records which layout resource fills it,
 * so several buttons can share one panel. onScreenOrientation inflates the content again.
 */
package com.welravio.note.view.inputButton;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RadioButton;

import com.welravio.note.view.EEditable;
import com.ixlanix.core.utils.ContextUtils;

/**
 * 键盘选取按钮
 * @Description
 * EInputButton.java 
 */
public abstract class EInputButton extends RadioButton implements View.OnClickListener,EEditable{
	private FrameLayout inputContent;
	private EditText[] listEditTexts;
	/**
	 * This id is written to the panel's tag and compared with it to tell whether this button's
	 * content is the one shown.
	 */
	private int contentResId;
	private View contentView;
	private InputMethodManager mInputMethodManager;
	
	//默认该控件可编辑
	private boolean editable = true;

	public EInputButton(Context context) {
		super(context);
		init();
	}

	public EInputButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public EInputButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		try {
			setOnClickListener(this);
			setButtonDrawable(null);
			mInputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		} catch (Exception e) {
		}
	}

	@Override
	public void onClick(View v) {
		// With no focused field, the keyboard handling is skipped and the panel is simply filled
		// and shown.
		EditText eetContent = getFocusedEditText();
		if (eetContent != null) {
			if (eetContent.getSelectionStart() < 0) {
				// A field without a selection gets its caret at the end of its text.
				eetContent.setSelection(eetContent.getText().length());
			}
			
			// A second click while this button's own content is visible hides the panel and brings
			// the keyboard back instead.
			if (inputContent.getTag() != null && contentResId == (Integer) inputContent.getTag()) {
				if (inputContent.getVisibility() == View.VISIBLE) {
					inputContent.setVisibility(View.GONE);
					mInputMethodManager.showSoftInput(eetContent, InputMethodManager.SHOW_IMPLICIT);
					return;
				}
			}
			// Otherwise the keyboard is hidden so the panel can take its place.
			mInputMethodManager.hideSoftInputFromWindow(eetContent.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
		// Any content another button placed in the shared panel is removed before this button's
		// view is added.
		inputContent.removeAllViews();
		inputContent.addView(contentView);
		inputContent.setTag(contentResId);
		inputContent.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 如果屏幕翻转，应当吧控件也重绘一遍
	 * @param orientation
	 */
	public void onScreenOrientation(int orientation){
		//处理屏幕翻转问题
		contentView = ContextUtils.inflateView(getContext(),contentResId,null);

		// Only the checked button puts its new view into the panel; the others hold theirs until
		// they are clicked.
		if(isChecked()){
			inputContent.removeAllViews();
			inputContent.addView(contentView);
			inputContent.setTag(contentResId);
		}
	}

	/**
	 * 设置显示区域
	 * @param inputContent 显示区域
	 * @param contentResId 内容显示资源id
	 * @param listEditTexts  需要绑定的editText
	 */
	public void setInputContent(FrameLayout inputContent, int contentResId,EditText... listEditTexts) {
		// The EditText array is kept as given. Its order decides which field getFocusedEditText
		// returns.
		this.listEditTexts = listEditTexts;
		this.inputContent = inputContent;
		this.contentResId = contentResId;
		contentView = ContextUtils.inflateView(getContext(),contentResId,null);

		inputContent.removeAllViews();
		inputContent.addView(contentView);
		// The panel's visibility is not changed here; only onClick and setEditable show or hide
		// it.
		inputContent.setTag(contentResId);
	}

	/**
	 * 获得显示区域的View
	 * @return
	 */
	public View getContentView() {
		return contentView;
	}

	/**
	 * 获得显示区域
	 * @return
	 */
	public FrameLayout getInputContent() {
		return inputContent;
	}

	/**
	 * 获得绑定好的EditText
	 * @return
	 */
	public EditText[] getListEditTexts() {
		return listEditTexts;
	}

	/**
	 * 获得获得焦点的EditText
	 * @return
	 */
	public EditText getFocusedEditText(){
		// Returns the first focused field in array order, or null when none has focus.
		for(EditText et:listEditTexts){
			if(et.isFocused()){
				return et;
			}
		}
		return null;
	}
	
	@Override
	public void setEditable(boolean editable) {
		this.editable = editable;
		// Disabling hides the panel and removes the click listener, so clicks do nothing. Enabling
		// shows the panel again and restores the listener.
		if(editable){
			inputContent.setVisibility(View.VISIBLE);
			setOnClickListener(this);
		}else{
			inputContent.setVisibility(View.GONE);
			setOnClickListener(null);
		}
	}

	@Override
	public boolean isEditable() {
		return editable;
	}
}
