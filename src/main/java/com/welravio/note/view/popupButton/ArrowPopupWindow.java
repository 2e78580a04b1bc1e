/*
 * Popup window that wraps a supplied view in a frame with an up and a down arrow, then places
 * itself beside an anchor on whichever side has more room. The view-taking constructors call init,
 * which nests the view inside the arrow layout and makes that layout the content. show measures
 * free space around the anchor, picks gravity and offsets, and has showArrow point the matching
 * arrow at the anchor's horizontal center.
 */
package com.welravio.note.view.popupButton;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.welravio.note.R;
import com.ixlanix.core.utils.ContextUtils;

public class ArrowPopupWindow extends PopupWindow {
	private View root;
	private FrameLayout flContent;

	private ImageView mArrowUp;
	private ImageView mArrowDown;

	public ArrowPopupWindow(View anchor, int width, int height) {
		super(anchor, width, height);
		init(anchor);
	}

	public ArrowPopupWindow(View contentView) {
		super(contentView);
		init(contentView);
	}

	public ArrowPopupWindow(Context context) {
		super(context);
	}

	public ArrowPopupWindow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ArrowPopupWindow(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Focusable plus a non-null background drawable is what lets a PopupWindow close on outside
	 * touches and the back key.
	 */
	private void init(View anchor) {
		try {
			root = ContextUtils.inflateView(anchor.getContext(),
					R.layout.popup_arrow, null);
			flContent = (FrameLayout) root.findViewById(R.id.fl_content);
			mArrowDown = (ImageView) root.findViewById(R.id.arrow_down);
			mArrowUp = (ImageView) root.findViewById(R.id.arrow_up);
			flContent.addView(anchor);
			setFocusable(true);
			setBackgroundDrawable(new BitmapDrawable());
			setContentView(root);
		} catch (Exception e) {
		}
	}

	public void show(View anchor) {
		int[] location = new int[2];
		int mPopupGravity = Gravity.NO_GRAVITY;
		int x;
		int y;

		anchor.getLocationInWindow(location);

		View contentView = anchor.getRootView().findViewById(
				android.R.id.content);
		// The rect holds free space, not coordinates: left and top are the anchor's offset, right
		// and bottom the gap between the anchor's far edges and the content view's size.
		Rect displayFrame = new Rect(location[0], location[1],
				(contentView.getWidth() - (location[0] + anchor.getWidth())),
				(contentView.getHeight() - (location[1] + anchor.getHeight())));

		// Example: content width 1080, anchor at x 900 with width 100 gives left 900 and right 80,
		// so the popup takes RIGHT gravity and sits 80 px from the right edge, lined up with the
		// anchor's right side.
		if (displayFrame.left > displayFrame.right) {
			mPopupGravity |= Gravity.RIGHT;
			x = displayFrame.right;
		} else {
			mPopupGravity |= Gravity.LEFT;
			x = displayFrame.left;
		}
		// With more room above, BOTTOM gravity measures y up from the bottom as the gap below plus
		// twice the anchor height; otherwise y is the anchor's bottom, so the popup opens just
		// under it.
		if (displayFrame.top > displayFrame.bottom) {
			mPopupGravity |= Gravity.BOTTOM;
			y = displayFrame.bottom + anchor.getHeight() * 2;
		} else {
			mPopupGravity |= Gravity.TOP;
			y = displayFrame.top + anchor.getHeight();
		}

		showArrow(
				(mPopupGravity & Gravity.BOTTOM) == Gravity.BOTTOM ? R.id.arrow_down
						: R.id.arrow_up,
				(mPopupGravity & Gravity.LEFT) == Gravity.LEFT ? RelativeLayout.ALIGN_LEFT
						: RelativeLayout.ALIGN_RIGHT, anchor.getWidth() / 2);
		super.showAtLocation(anchor, mPopupGravity, x, y);
	}

	private void showArrow(int whichArrow, int verb, int requestedX) {
		final ImageView showArrow = (whichArrow == R.id.arrow_up) ? mArrowUp
				: mArrowDown;
		final ImageView hideArrow = (whichArrow == R.id.arrow_up) ? mArrowDown
				: mArrowUp;
		// Half the arrow drawable's width; subtracting it from half the anchor width centers the
		// arrow over the anchor, e.g. anchor 100 and arrow 20 give a 40 px margin.
		final int arrowWidth = showArrow.getDrawable().getIntrinsicWidth() / 2;
		showArrow.setVisibility(View.VISIBLE);
		final ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams) showArrow
				.getLayoutParams();

		RelativeLayout.LayoutParams relayoutParams = (RelativeLayout.LayoutParams) param;
		// The rule and margin of an earlier showing on the other side are cleared first.
		relayoutParams.addRule(RelativeLayout.ALIGN_LEFT, 0);
		relayoutParams.addRule(RelativeLayout.ALIGN_RIGHT, 0);
		relayoutParams.leftMargin = 0;
		relayoutParams.rightMargin = 0;
		relayoutParams.addRule(verb, flContent.getId());
		if (RelativeLayout.ALIGN_LEFT == verb) {
			relayoutParams.leftMargin = requestedX - arrowWidth;
		} else if (RelativeLayout.ALIGN_RIGHT == verb) {
			relayoutParams.rightMargin = requestedX - arrowWidth;
		}
		hideArrow.setVisibility(View.GONE);
	}
}
