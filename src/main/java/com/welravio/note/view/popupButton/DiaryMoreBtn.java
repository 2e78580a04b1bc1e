/*
 * Button that, when clicked, opens an arrow popup beside itself with share, export and delete
 * buttons. No listeners are put on those three buttons here; callers reach them through the
 * getters, and reach the popup the same way to dismiss it.
 */
package com.welravio.note.view.popupButton;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.welravio.note.R;
import com.ixlanix.core.utils.ContextUtils;

public class DiaryMoreBtn extends Button implements View.OnClickListener {
	private Button shareBt;

	private Button exportBt;

	private Button deleteBt;

	private ArrowPopupWindow popupWindow;

	public DiaryMoreBtn(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs);
	}

	public DiaryMoreBtn(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	public DiaryMoreBtn(Context context) {
		super(context);
		init(null);
	}

	/**
	 * The popup is built once per instance and reused on every click.
	 */
	private void init(AttributeSet attrs) {
		setOnClickListener(this);
		View popupView = ContextUtils.inflateView(getContext(),
				R.layout.diary_more, null);
		shareBt = (Button) popupView.findViewById(R.id.share_bt);
		exportBt = (Button) popupView.findViewById(R.id.export_bt);
		deleteBt = (Button) popupView.findViewById(R.id.delete_bt);
		
		popupWindow = new ArrowPopupWindow(popupView,
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
	}

	public void onClick(View v) {
		popupWindow.show(v);
	}

	/**
	 * Each getter returns the view found in the diary_more layout during init.
	 */
	public Button getExportBt() {
		return exportBt;
	}

	public Button getDeleteBt() {
		return deleteBt;
	}

	public Button getShareBt() {
		return shareBt;
	}

	public ArrowPopupWindow getPopupWindow() {
		return popupWindow;
	}
}
