/*
 * Lays out every adapter item in one row and shifts the row sideways with scrollTo as the user
 * drags. Each layout pass throws away all children and asks the adapter for fresh views, so
 * adapter changes and setSelection both take effect by requesting a layout. onInterceptTouchEvent
 * records the down position and claims the gesture once the finger has moved far enough. After
 * that, onTouchEvent moves the scroll offset and reports scroll states.
 */
package com.lenovo.safecenter.cleanmanager.filebrowser.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * A one-row list: the adapter's views laid out left to right, scrolled sideways by dragging, with
 * item clicks and scroll-state callbacks like ListView's.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    public interface OnScrollListener {
        void onScrollStateChanged(AdapterView<?> view, int scrollState);

        void onScroll(AdapterView<?> view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
    }

    private ListAdapter mAdapter;
    private OnScrollListener mScrollListener;
    /**
     * Position to bring into view on the next layout, or -1 for none; onLayout sets it back to -1
     * once it has used it.
     */
    private int mSelection = -1;
    /**
     * Finger x of the previous event, set on down and advanced on each move, so each move scrolls
     * only by the latest step.
     */
    private float mLastX;
    private boolean mDragging;
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            reset();
        }

        @Override
        public void onInvalidated() {
            reset();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Unregisters the old adapter so that its later changes no longer reset this view.
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mObserver);
        }
        reset();
    }

    public void setOnScrollListener(OnScrollListener listener) {
        mScrollListener = listener;
    }

    @Override
    public View getSelectedView() {
        return mSelection >= 0 && mSelection < getChildCount() ? getChildAt(mSelection) : null;
    }

    /** Scrolls so that the item is in view. */
    @Override
    public void setSelection(int position) {
        mSelection = position;
        requestLayout();
    }

    private void reset() {
        removeAllViewsInLayout();
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mAdapter == null) {
            return;
        }
        // No recycled view is passed to getView, so on every pass each item is created and laid
        // out, not only the visible ones.
        removeAllViewsInLayout();
        int height = bottom - top;
        int x = 0;
        for (int i = 0; i < mAdapter.getCount(); i++) {
            final int position = i;
            View child = mAdapter.getView(i, null, this);
            LayoutParams lp = child.getLayoutParams();
            if (lp == null) {
                lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            }
            addViewInLayout(child, -1, lp, true);
            child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            child.layout(x, 0, x + child.getMeasuredWidth(), child.getMeasuredHeight());
            x += child.getMeasuredWidth();
            // Keeps any click listener the adapter gave the view; only views without one get the
            // item click.
            if (!child.hasOnClickListeners()) {
                child.setOnClickListener(v -> performItemClick(v, position, mAdapter.getItemId(position)));
            }
        }
        if (mSelection >= 0 && mSelection < getChildCount()) {
            View selected = getChildAt(mSelection);
            // Puts the selected item's right edge at the view's right edge, clamped to the
            // content. Example: content 1000 px, view 400 px, item ending at 700 gives min(600,
            // max(0, 300)) = 300; an item ending at 250 gives 0.
            int max = Math.max(0, x - getWidth());
            scrollTo(Math.min(max, Math.max(0, selected.getRight() - getWidth())), 0);
            mSelection = -1;
        }
        if (mScrollListener != null) {
            // Reports every item as visible from index 0, since all items are children.
            mScrollListener.onScroll(this, 0, getChildCount(), mAdapter.getCount());
        }
    }

    private int contentWidth() {
        // Children are placed left to right from 0, so the last child's right edge is the content
        // width.
        return getChildCount() == 0 ? 0 : getChildAt(getChildCount() - 1).getRight();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            mLastX = ev.getX();
            mDragging = false;
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - mLastX) > 10) {
            // A move of more than 10 px from the down point makes this a drag, and from then on
            // this view takes the events from its children.
            mDragging = true;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // Moving the finger left gives a positive dx, which raises the scroll offset; the
                // offset stays between 0 and content width minus view width.
                int dx = (int) (mLastX - ev.getX());
                mLastX = ev.getX();
                int max = Math.max(0, contentWidth() - getWidth());
                scrollTo(Math.min(max, Math.max(0, getScrollX() + dx)), 0);
                if (mScrollListener != null) {
                    mScrollListener.onScrollStateChanged(this, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                if (mScrollListener != null) {
                    mScrollListener.onScrollStateChanged(this, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
                }
                return true;
            default:
                return true;
        }
    }
}
