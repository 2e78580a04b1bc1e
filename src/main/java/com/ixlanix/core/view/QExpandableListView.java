/*
 * Draws a pinned group header over an ExpandableListView. Every scroll and layout pass calls
 * configureHeaderView. It asks the adapter for the state of the first visible row, lets the
 * adapter fill the header, measures and places the header, and records whether it should be drawn.
 * dispatchDraw then paints the header over the rows. A tap on a group row or on the pinned header
 * goes through toggleGroup, which expands or collapses the group and reports the new status back
 * to the adapter.
 */
package com.ixlanix.core.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * An ExpandableListView that keeps the header of the group at the top pinned over the list. A tap
 * on the pinned header or a group row expands or collapses that group.
 */
public class QExpandableListView extends ExpandableListView implements AbsListView.OnScrollListener,
        ExpandableListView.OnGroupClickListener {

    /**
     * The adapter passed to setAdapter must implement this. getHeaderState returns one of the
     * three constants below. configureHeader receives an alpha from 0 to 255. toggleGroup stores a
     * click status of 1 for expanded and 0 for collapsed.
     */
    public interface HeaderAdapter {
        int PINNED_HEADER_GONE = 0;
        int PINNED_HEADER_VISIBLE = 1;
        int PINNED_HEADER_PUSHED_UP = 2;

        int getHeaderState(int groupPosition, int childPosition);

        void configureHeader(View header, int groupPosition, int childPosition, int alpha);

        void setGroupClickStatus(int groupPosition, int status);

        int getGroupClickStatus(int groupPosition);
    }

    private static final int MAX_ALPHA = 255;

    private HeaderAdapter mAdapter;
    private View mHeaderView;
    private boolean mHeaderViewVisible;
    private int mHeaderViewWidth;
    private int mHeaderViewHeight;
    private int mWidthMeasureSpec;
    private int mHeightMeasureSpec;
    private float mDownX;
    private float mDownY;

    public QExpandableListView(Context context) {
        super(context);
        registerListener();
    }

    public QExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        registerListener();
    }

    public QExpandableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        registerListener();
    }

    /**
     * The view registers itself as both listeners. A caller's own setOnScrollListener or
     * setOnGroupClickListener replaces it, which stops the header updates or the toggling.
     */
    private void registerListener() {
        setOnScrollListener(this);
        setOnGroupClickListener(this);
    }

    public void setHeaderView(View view) {
        mHeaderView = view;
        // With match-parent width and wrap-content height, measureChild gives the header the
        // list's width and its content's height.
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setFadingEdgeLength(0);
        requestLayout();
    }

    @Override
    public void setAdapter(ExpandableListAdapter adapter) {
        super.setAdapter(adapter);
        // The cast throws ClassCastException if the adapter does not implement HeaderAdapter.
        mAdapter = (HeaderAdapter) adapter;
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        toggleGroup(groupPosition);
        // Returning true skips the default expand or collapse, since toggleGroup has already done
        // it.
        return true;
    }

    private void toggleGroup(int groupPosition) {
        if (isGroupExpanded(groupPosition)) {
            collapseGroup(groupPosition);
            mAdapter.setGroupClickStatus(groupPosition, 0);
        } else {
            expandGroup(groupPosition);
            mAdapter.setGroupClickStatus(groupPosition, 1);
        }
        // Puts the toggled group's row at the top, so the header shows that group.
        setSelectedGroup(groupPosition);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The specs are kept so that configureHeaderView can measure the header again outside
        // onMeasure.
        mWidthMeasureSpec = widthMeasureSpec;
        mHeightMeasureSpec = heightMeasureSpec;
        if (mHeaderView != null) {
            measureHeaderView();
        }
    }

    /**
     * Measures the header for the texts it holds now, so it is measured again after configureHeader.
     */
    private void measureHeaderView() {
        measureChild(mHeaderView, mWidthMeasureSpec, mHeightMeasureSpec);
        mHeaderViewWidth = mHeaderView.getMeasuredWidth();
        mHeaderViewHeight = mHeaderView.getMeasuredHeight();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Configuring on each layout pass keeps the header in step with the rows after a data or
        // size change.
        configureHeaderView(getFirstVisiblePosition());
    }

    /**
     * Shows, hides or pushes up the header for the group of the first visible row.
     */
    public void configureHeaderView(int firstVisiblePosition) {
        if (mHeaderView == null || mAdapter == null || getExpandableListAdapter().getGroupCount() == 0) {
            mHeaderViewVisible = false;
            return;
        }
        // The flat position is split into group and child; a child of -1 means the row is the
        // group row itself.
        long packed = getExpandableListPosition(firstVisiblePosition);
        int groupPosition = getPackedPositionGroup(packed);
        int childPosition = getPackedPositionChild(packed);
        // Rows outside any group, such as list header or footer views, give a negative group, so
        // no header is drawn.
        if (groupPosition < 0) {
            mHeaderViewVisible = false;
            return;
        }
        switch (mAdapter.getHeaderState(groupPosition, childPosition)) {
        case HeaderAdapter.PINNED_HEADER_GONE:
            mHeaderViewVisible = false;
            break;
        case HeaderAdapter.PINNED_HEADER_VISIBLE:
            mAdapter.configureHeader(mHeaderView, groupPosition, childPosition, MAX_ALPHA);
            measureHeaderView();
            mHeaderView.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight);
            mHeaderViewVisible = true;
            break;
        case HeaderAdapter.PINNED_HEADER_PUSHED_UP:
            View firstView = getChildAt(0);
            // If no child has been laid out yet, bottom equals the header height, so the header
            // stays at y 0 with full alpha.
            int bottom = firstView == null ? mHeaderViewHeight : firstView.getBottom();
            int y = 0;
            int alpha = MAX_ALPHA;
            // Example: with a header 60 high and the first row's bottom at 45, y is -15, so the
            // header moves up 15 pixels and alpha is 255*45/60 = 191. The header fades as it is
            // pushed off.
            if (bottom < mHeaderViewHeight) {
                y = bottom - mHeaderViewHeight;
                alpha = MAX_ALPHA * (mHeaderViewHeight + y) / mHeaderViewHeight;
            }
            mAdapter.configureHeader(mHeaderView, groupPosition, childPosition, alpha);
            measureHeaderView();
            mHeaderView.layout(0, y, mHeaderViewWidth, mHeaderViewHeight + y);
            mHeaderViewVisible = true;
            break;
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mHeaderViewVisible) {
            // The header is never added to the list as a child, so it is drawn by hand here, after
            // the rows, so that it covers them.
            drawChild(canvas, mHeaderView, getDrawingTime());
        }
    }

    /**
     * A tap that starts and ends on the pinned header toggles the header's group.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mHeaderViewVisible) {
            switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                // Consuming the down without calling super keeps the list from starting a press or
                // a scroll on the row under the header.
                if (mDownX <= mHeaderViewWidth && mDownY <= mHeaderViewHeight) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                float x = ev.getX();
                float y = ev.getY();
                // Both points are tested against the header's measured width and height from the
                // top-left corner. A gesture that starts or ends outside that box falls through to
                // the list.
                if (mDownX <= mHeaderViewWidth && mDownY <= mHeaderViewHeight && x <= mHeaderViewWidth
                        && y <= mHeaderViewHeight) {
                    // The group is read again from the first visible row, which is the group the
                    // header shows.
                    long packed = getExpandableListPosition(getFirstVisiblePosition());
                    int groupPosition = getPackedPositionGroup(packed);
                    if (groupPosition >= 0) {
                        toggleGroup(groupPosition);
                    }
                    return true;
                }
                break;
            }
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Each scroll step reconfigures the header for the new first visible row.
        configureHeaderView(firstVisibleItem);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }
}
