/*
 * Hosts a header view, created in init, as the first child of this LinearLayout and slides it open
 * or closed by changing its top margin between refreshMargetTop (closed) and 0 (fully shown).
 * Touch input passes from onInterceptTouchEvent, which decides whether a vertical gesture belongs
 * to the header or to the scrollable content found in onFinishInflate, to onTouchEvent, which
 * moves the margin step by step through doMovement and calls fling on release to snap open or
 * closed. Snapping is animated by the Scroller, which computeScroll applies frame by frame. The
 * AsyncTask classes replay fixed steps on the UI thread with sleeps between them, either moving
 * the margin or resizing the header while keeping refreshMargetTop at minus its height. A
 * StateListener, which must be set before the header moves or its toggle is tapped, hears each
 * open, close, move and toggle tap.
 */
package com.lenovo.safecenter.cleanmanager.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Scroller;
import android.widget.TextView;

import com.lenovo.safecenter.cleanmanager.R;
import com.lenovo.safecenter.cleanmanager.utils.Tools;
import com.zenderen.utils.log.LogUtil;

public class DropDownLinearLayout extends LinearLayout {
    private static final float MOVEMENT_FACTOR = 0.6f;
    /**
     * Header height in dp at creation; AsynShrink and AsynExtend later change it step by step.
     */
    public static final int INIT_HEIGHT = 182;
    public static int ARROW_DOWN = 0;
    public static int ARROW_UP = 1;
    /**
     * Total dp that one AsynShrink run changes the header height by, before rounding up to whole
     * steps.
     */
    public static final int SHRINK_HEIGHT = 120;
    public static final int SHRINK_HEIGHT_AFTER_CLEAN = 30;

    private Scroller scroller;
    private boolean isOpen = false;
    private boolean isDropDownEnable = true;
    private View mHotspotView;
    private View toggleLayout;
    private View mScorllableView;
    private TextView toggleText;
    /**
     * Set only by doMovement: ARROW_UP once the margin is at least 0, ARROW_DOWN otherwise;
     * refresh, fling and the Scroller leave it unchanged.
     */
    public int arrowDirection = ARROW_DOWN;

    private int layoutId = -1;
    /**
     * Integer.MIN_VALUE means no position recorded yet; otherwise a raw screen coordinate.
     */
    private int lastY = Integer.MIN_VALUE;
    private int lastX = Integer.MIN_VALUE;
    private int touchSlop;
    /**
     * True while this view owns the current vertical gesture; returned by onInterceptTouchEvent
     * and checked in onTouchEvent.
     */
    private boolean isBeingDragged = false;
    private boolean isBackgroundNull = false;
    private StateListener mStateListener;
    /**
     * Top margin of the closed header in px: -80 dp after init, then minus the header height after
     * each shrink or extend step.
     */
    public int refreshMargetTop;
    private Context mContext;
    /**
     * Starts false; only a shrink or extend that finishes with a positive step sets it true.
     */
    private boolean canTouch;
    private boolean isDeep;
    private Bitmap scorllableViewBitmap;

    public DropDownLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Reads the content layout id; it stays -1 when the attribute is absent, and setLayout
        // ignores ids that are not positive, so then only the header is added.
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.RefreshableView,
                R.attr.refreshableViewStyle, 0);
        if (a != null) {
            final int indexCount = a.getIndexCount();
            for (int i = 0; i < indexCount; i++) {
                final int index = a.getIndex(i);
                // read the content layout id
                if (index == R.styleable.SelectorView_maxVisibleCount) {
                    layoutId = a.getInteger(index, -1);
                }
            }
            a.recycle();
        }

        // init must run before setLayout, which re-adds the mHotspotView that init creates.
        init(context);
        setLayout(layoutId);
    }

    // 计算二级窗口高度
    public int getSecondShrinkHeight() {
        // Works in dp: display height minus a fixed 312 dp (204 + 48 + 60), plus refreshMargetTop
        // converted to dp. AsynExtend uses the result as the total it steps through.
        return Tools.px2dip(mContext, Tools.getDisplayHeight())
                - 204 - 48 - 60
                + Tools.px2dip(mContext, refreshMargetTop);
    }

    /**
     * Reports whether the content is scrolled away from its top, so a downward drag should scroll
     * it back rather than pull the header. Types other than ScrollView, ListView and GridView
     * always count as at the top.
     */
    private boolean canScroll() {
        View scrollView = mScorllableView;
        if (scrollView instanceof ScrollView) {
            return ((ScrollView) scrollView).getScrollY() != 0;
        } else if (scrollView instanceof ListView) {
            ListView listView = (ListView) scrollView;
            if (listView.getChildCount() > 0) {
                // A first row 3 px or more off the top padding, or any row but the first at the
                // top, counts as scrolled; an empty list or grid counts as at the top.
                return Math.abs(listView.getChildAt(0).getTop()
                        - listView.getListPaddingTop()) >= 3
                        || listView.getFirstVisiblePosition() != 0;
            }
        } else if (scrollView instanceof GridView) {
            GridView gridView = (GridView) scrollView;
            if (gridView.getChildCount() > 0) {
                return Math.abs(gridView.getChildAt(0).getTop()
                        - gridView.getListPaddingTop()) >= 3
                        || gridView.getFirstVisiblePosition() != 0;
            }
        }

        return false;
    }

    /**
     * Animates upward in 60 px steps through AsynMove; onClose fires once the margin reaches
     * refreshMargetTop.
     */
    public void close() {
        if (Build.VERSION.SDK_INT >= 11) {
            new AsynMove().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                    -60);
        } else {
            new AsynMove().execute(-60);
        }

    }

    /**
     * Jumps straight to the closed margin with no animation, but updates state, hides the toggle
     * text and notifies like a finished close.
     */
    public void closeAtOnce() {

        LayoutParams lp = (LayoutParams) mHotspotView.getLayoutParams();
        lp.topMargin = refreshMargetTop;

        mHotspotView.setLayoutParams(lp);
        mHotspotView.invalidate();
        invalidate();
        setOpen(false);
        toggleText.setVisibility(View.INVISIBLE);
        if (null != mStateListener) {
            mStateListener.onClose();
        }

    }

    @Override
    public void computeScroll() {
        // The Scroller only supplies positions; each frame copies the current Y into the margin
        // and invalidates, so the framework calls computeScroll again until the animation ends.
        // The clamp keeps the header from going past the closed position.
        if (scroller.computeScrollOffset()) {
            int curY = scroller.getCurrY();
            LayoutParams params = (LayoutParams) mHotspotView.getLayoutParams();
            params.topMargin = Math.max(curY, refreshMargetTop);
            mHotspotView.setLayoutParams(params);
            mHotspotView.invalidate();
            invalidate();
        }
    }

    /**
     * Moves the header by movement px from a touch or task step. Downward steps stop at margin 0;
     * e.g. margin -100 and movement 150 give 50, clamped to 0, and the arrow turns up.
     */
    private void doMovement(int movement) {
        LayoutParams params = (LayoutParams) mHotspotView.getLayoutParams();

        if (movement > 0) {// move down
            params.topMargin += movement;
            if (params.topMargin > 0) {
                params.topMargin = 0;
            }
            // The listener is called without a null check, so setStateListener must run before any
            // step reaches here.
            mStateListener.onStartMove();
            mHotspotView.setLayoutParams(params);
            mHotspotView.invalidate();
            mStateListener.onMove();
            invalidate();
        } else if (movement < 0) {// movement < 0, move up
            // Upward steps apply only while not yet closed and stop exactly at refreshMargetTop;
            // e.g. margin -100, refreshMargetTop -240, movement -200 gives -300, clamped to -240.
            if (params.topMargin > refreshMargetTop) {
                params.topMargin += movement;
                params.topMargin = Math.max(params.topMargin, refreshMargetTop);

                mStateListener.onStartMove();
                mHotspotView.setLayoutParams(params);
                mHotspotView.invalidate();
                toggleText.setVisibility(View.INVISIBLE);
                mStateListener.onMove();
                invalidate();


            }
        }

        if (params.topMargin >= 0) {
            if (arrowDirection != ARROW_UP) {
                arrowDirection = ARROW_UP;
            }
        } else {
            if (arrowDirection != ARROW_DOWN) {
                arrowDirection = ARROW_DOWN;
            }
        }

    }

    /**
     * Same clamps as doMovement(int) but each step is multiplied by factor, no listener callback
     * fires and toggleText is left alone; e.g. movement -3 with factor 4 moves up 12 px.
     */
    private void doMovement(int movement, int factor) {
        LayoutParams params = (LayoutParams) mHotspotView.getLayoutParams();

        if (movement > 0) {// move down
            params.topMargin += movement * factor;
            if (params.topMargin > 0) {
                params.topMargin = 0;
            }
            mHotspotView.setLayoutParams(params);
            mHotspotView.invalidate();
            invalidate();
        } else if (movement < 0) {// movement < 0, move up
            if (params.topMargin > refreshMargetTop) {
                params.topMargin += movement * factor;
                params.topMargin = Math.max(params.topMargin, refreshMargetTop);

                mHotspotView.setLayoutParams(params);
                mHotspotView.invalidate();
                invalidate();
            }
        }

        if (params.topMargin >= 0) {
            if (arrowDirection != ARROW_UP) {
                arrowDirection = ARROW_UP;
            }
        } else {
            if (arrowDirection != ARROW_DOWN) {
                arrowDirection = ARROW_DOWN;
            }
        }

    }

    /**
     * Settles the header after a release: only a margin of 0 or more stays open, and any position
     * short of that closes.
     */
    private void fling() {
        LayoutParams params = (LayoutParams) mHotspotView.getLayoutParams();

        if (params.topMargin >= 0) {// fully pulled down
            refresh();
        } else {
            if (params.topMargin > refreshMargetTop) {
                // Animates from the current margin back to refreshMargetTop; e.g. margin -100 and
                // refreshMargetTop -240 give a distance of -140, applied by computeScroll.
                scroller.startScroll(0, params.topMargin, 0, refreshMargetTop
                        - params.topMargin);
                requestLayout();
                invalidate();
                setOpen(false);
                toggleText.setVisibility(View.INVISIBLE);
                if (null != mStateListener) {
                    mStateListener.onClose();
                }
            } else if (params.topMargin <= refreshMargetTop) {// cancel
                setOpen(false);
                toggleText.setVisibility(View.INVISIBLE);
                if (null != mStateListener) {
                    mStateListener.onClose();
                }
            }
        }
    }

    /**
     * Depth-first search in child order; returns the group itself when it matches, null when
     * nothing does. Only ScrollView and ListView match.
     */
    private View getFirstScrllabelView(ViewGroup viewGroup) {
        if (viewGroup instanceof ScrollView || viewGroup instanceof ListView) {
            return viewGroup;
        }
        View retView = null;
        if (viewGroup.getChildCount() > 0) {
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                View childView = viewGroup.getChildAt(i);
                if (childView instanceof ScrollView
                        || childView instanceof ListView) {
                    return childView;
                }
                if (childView instanceof ViewGroup) {
                    retView = getFirstScrllabelView((ViewGroup) childView);
                    if (retView != null) {
                        return retView;
                    }
                }
            }
        }

        return retView;
    }

    public View getHotspotView() {
        return mHotspotView;
    }

    public StateListener getStateListener() {
        return mStateListener;
    }

    public View getToggleLayout() {
        return toggleLayout;
    }

    public TextView getToggleText() {
        return toggleText;
    }

    /**
     * Builds the header and its toggle, sets the closed margin and reads the touch slop; the
     * constructor calls it before setLayout.
     */
    public void init(Context context) {
        scroller = new Scroller(getContext());
        mContext = context;

        mHotspotView = LayoutInflater.from(getContext()).inflate(
                R.layout.cleanmgr_garbageclean_title, null);
        toggleText = (TextView) mHotspotView.findViewById(R.id.toggle_text);
        toggleText.setText(R.string.cleanmgr_fm_title_deepclean);
        toggleLayout = mHotspotView.findViewById(R.id.toggle_layout);
        // Taps are forwarded with toggleText, so the listener must be set before the toggle can be
        // tapped.
        toggleLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                mStateListener.onToggleClick(toggleText);
            }

        });

        // Closed position is 80 dp up; with the 182 dp header this still leaves 102 dp visible
        // until a shrink or extend moves refreshMargetTop to minus the new height.
        refreshMargetTop = -Tools.getPixelByDip(mContext, 80);
        LayoutParams params = new LayoutParams
                (LayoutParams.MATCH_PARENT,
                Tools.getPixelByDip(mContext, INIT_HEIGHT));
                        
        // The header starts fully shown even though isOpen starts false.
        params.topMargin = 0;
        mHotspotView.setLayoutParams(params);
        params.gravity = Gravity.CENTER;
        addView(mHotspotView);
        ViewConfiguration conf = ViewConfiguration.get(getContext());
        touchSlop = conf.getScaledTouchSlop();

    }

    public boolean isBackgroundNull() {
        return isBackgroundNull;
    }

    public boolean isCanTouch() {
        return canTouch;
    }

    public boolean isDeep() {
        return isDeep;
    }

    public boolean isOpen() {
        return isOpen;
    }

    /**
     * Queues a single doMovement step of delvalue px, applied on the UI thread by AsynMoveOneStep.
     */
    public void move(int delvalue) {
        if (Build.VERSION.SDK_INT >= 11) {
            new AsynMoveOneStep().executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR, delvalue);
        } else {
            new AsynMoveOneStep().execute(delvalue);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Find Scrollable view
        mScorllableView = findViewById(R.id.new_expandableListView);
        // The second id is tried only when the first is absent; a layout with neither fails at
        // inflation, so the touch handlers can count on a non-null view.
        if (null == mScorllableView) {
            mScorllableView = findViewById(R.id.deepclean_mainlistview);
        }
        if (null == mScorllableView) {
            throw new IllegalArgumentException(
                    "can not find a scrollable view in refresh view");
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // After initTouchAndDropState, or a shrink or extend ending with a non-positive step,
        // every gesture goes to the children.
        if (!isDropDownEnable) {
            return false;
        }
        final int action = ev.getAction();
        LayoutParams params = (LayoutParams) mHotspotView.getLayoutParams();
        int y = (int) ev.getRawY();
        int x = (int) ev.getRawX();

        // While open, a DOWN only records the start and lets the children have it. A MOVE more
        // than 6 px down from that start is taken at once; lastY > 0 fails right after setOpen
        // resets it to 0, so a new DOWN is needed first.
        if (isOpen) {
            if (action == MotionEvent.ACTION_MOVE) {

            } else {
                if (action == MotionEvent.ACTION_DOWN) {

                    lastY = y;
                    lastX = x;

                    return false;
                }
            }

            if (action == MotionEvent.ACTION_DOWN) {
                lastY = y;
                lastX = x;
            } else if (action == MotionEvent.ACTION_MOVE) {

                if (((y - lastY) > 6 && lastY > 0)) {
                    return true;
                }
            }
            if (action == MotionEvent.ACTION_MOVE) {
                if (Math.abs(y - lastY) >= 0 && Math.abs(y - lastY) <= 6) {// 回弹时不改变当前状态
                    return false;
                }
            }

        }

        switch (action) {
        case MotionEvent.ACTION_MOVE: {
            // Differences are measured from the DOWN point, as lastY is not updated here. A move
            // at least as horizontal as vertical is never taken. E.g. DOWN at 500, MOVE at 530,
            // touchSlop 24: yDiff 30, so the drag is taken unless the content is scrolled.
            final int yDiff = Math.abs(y - lastY);
            final int xDiff = Math.abs(x - lastX);
            if (xDiff >= yDiff) {
                return false;
            }
            // At or below touchSlop, isBeingDragged keeps the value set at DOWN.
            if (yDiff > touchSlop) {
                isBeingDragged = true;
                // up movement
                if (y - lastY < -6) {
                    // Pushing up a closed header has nothing to move, so the content keeps the
                    // gesture.
                    if (params.topMargin <= refreshMargetTop) {
                        isBeingDragged = false;
                    }
                } else if (y - lastY > 6) {
                    if (canScroll()) {
                        isBeingDragged = false;
                    }
                }
            }
            break;
        }
        case MotionEvent.ACTION_DOWN: {
            lastY = y;
            lastX = x;
            // A header that is not fully closed claims the gesture from its DOWN, stopping any
            // snap animation so the finger takes over at the current margin.
            if (params.topMargin > refreshMargetTop) {
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                isBeingDragged = true;
            } else {
                isBeingDragged = false;
            }
            break;
        }
        case MotionEvent.ACTION_CANCEL: {
            isBeingDragged = false;
            break;
        }
        case MotionEvent.ACTION_UP:
            isBeingDragged = false;
            break;
        default:
            break;
        }
        return isBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Until canTouch is set, every event is consumed and ignored, so children behind this view
        // get nothing here.
        if (!canTouch) {
            return true;
        }
        super.onTouchEvent(ev);
        final int action = ev.getAction();
        int y = (int) ev.getRawY();
        switch (action) {
        case MotionEvent.ACTION_DOWN:
            lastY = y;
            break;
        case MotionEvent.ACTION_MOVE:
            // MIN_VALUE means no start yet, so the first MOVE only records it.
            if (lastY != Integer.MIN_VALUE) {
                int deltaY = y - lastY;
                // Moves under 6 px are dropped without updating lastY, so they add up: steps of 4
                // px then 3 px are ignored, then applied as one 7 px move.
                if (deltaY >= 6 || deltaY < -6) {
                    // When not dragging, ignore the move
                    // while the scrollable view is visible
                    if (!isBeingDragged) {
                        View scrollView = mScorllableView;
                        if (null != scrollView
                                && scrollView.getVisibility() == View.VISIBLE) {
                            return true;
                        }
                    }
                    doMovement(deltaY);
                    lastY = y;
                }
            } else {
                lastY = y;
            }
            break;
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_UP:
            // Release and cancel both settle the header, so it is left either opening or closing.
            fling();
            break;
        }

        return true;
    }

    /**
     * Not called by the framework; callers pass events in. It reacts to moves of 2 px or more and
     * multiplies each by minSpace through doMovement(int, int), so no move callbacks fire, but
     * release still goes through fling.
     */
    public boolean onTouchEvent(MotionEvent ev, int minSpace) {
        if (!canTouch) {
            return true;
        }
        super.onTouchEvent(ev);
        final int action = ev.getAction();
        int y = (int) ev.getRawY();
        int x = (int) ev.getRawX();
        switch (action) {
        case MotionEvent.ACTION_DOWN:
            lastY = y;
            lastX = x;
            break;
        case MotionEvent.ACTION_MOVE:
            if (lastY != Integer.MIN_VALUE) {
                int deltaY = y - lastY;
                if (deltaY >= 2 || deltaY < -2) {
                    // When not dragging, ignore the move
                    // while the scrollable view is visible
                    if (!isBeingDragged) {
                        View scrollView = mScorllableView;
                        if (null != scrollView
                                && scrollView.getVisibility() == View.VISIBLE) {
                            return true;
                        }
                    }
                    doMovement(deltaY, minSpace);
                    lastY = y;
                }
            } else {
                lastY = y;
            }
            break;
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_UP:
            fling();
            break;
        }

        return true;
    }

    /**
     * Animates downward in 60 px steps through AsynMove; onOpen fires once the margin reaches 0.
     */
    public void open() {
        if (Build.VERSION.SDK_INT >= 11) {
            new AsynMove().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                    60);
        } else {
            new AsynMove().execute(60);
        }

    }

    /**
     * Shows the header fully at once; unlike refresh it leaves isOpen and toggleText unchanged and
     * notifies nobody.
     */
    public void openHotshotLayout() {
        LayoutParams lp = (LayoutParams) mHotspotView.getLayoutParams();
        lp.topMargin = 0;

        mHotspotView.setLayoutParams(lp);
        mHotspotView.invalidate();
        invalidate();
    }

    /**
     * Animates to margin 0 through computeScroll, but marks the view open and notifies at once,
     * before the animation ends.
     */
    public void refresh() {
        LayoutParams params = (LayoutParams) mHotspotView.getLayoutParams();

        // 启动下拉
        scroller.startScroll(0, params.topMargin, 0, 0 - params.topMargin);
        requestLayout();
        invalidate();
        setOpen(true);
        // The toggle text is shown only when it no longer holds the title init gave it and the
        // background flag is unset.
        if (!getResources()
                .getString(R.string.cleanmgr_fm_title_deepclean).equals(
                        toggleText.getText())
                && !isBackgroundNull) {
            toggleText.setVisibility(View.VISIBLE);
        }
        if (null != mStateListener) {
            mStateListener.onOpen();
        }
    }

    public void setBackgroundNull(boolean isBackgroundNull) {
        this.isBackgroundNull = isBackgroundNull;
    }

    private void setCanTouch(boolean canTouch) {
        this.canTouch = canTouch;
    }

    /**
     * Turns off both dragging and interception; only AsynShrink or AsynExtend finishing with a
     * positive step turns them back on.
     */
    public void initTouchAndDropState() {
        setCanTouch(false);
        setDropDownEnable(false);
    }

    public void setDeep(boolean isDeep) {
        this.isDeep = isDeep;
    }

    private void setDropDownEnable(boolean isDropDownEnable) {
        this.isDropDownEnable = isDropDownEnable;
    }

    /**
     * Ignores ids that are not positive. Otherwise it removes every child, including any from XML,
     * and adds the header first and the inflated content second.
     */
    public void setLayout(int resid) {
        if (resid > 0) {
            layoutId = resid;
            View content = LayoutInflater.from(getContext()).inflate(resid,
                    null);
            removeAllViews();
            addView(mHotspotView);
            addView(content);
        }
    }

    /**
     * Resetting lastY to 0 makes the open-state check in onInterceptTouchEvent wait for a fresh
     * DOWN.
     */
    public void setOpen(boolean isOpen) {
        this.isOpen = isOpen;
        lastY = 0;
    }

    public void setStateListener(StateListener stateListener) {
        mStateListener = stateListener;
    }

    public void setToggleLayout(View togglelayout) {
        toggleLayout = togglelayout;
    }

    /**
     * From API 11 the task runs on the thread pool rather than queuing behind other AsyncTasks.
     * delvalue is both the dp change per step and the sleep in ms, and must be nonzero.
     */
    public void shrink(int delvalue) {
        if (Build.VERSION.SDK_INT >= 11) {
            new AsynShrink().executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR, delvalue);
        } else {
            new AsynShrink().execute(delvalue);
        }
    }

    /**
     * Same dispatch as shrink; AsynExtend steps through getSecondShrinkHeight instead of
     * SHRINK_HEIGHT.
     */
    public void extend(int delvalue) {
        if (Build.VERSION.SDK_INT >= 11) {
            new AsynExtend().executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR, delvalue);
        } else {
            new AsynExtend().execute(delvalue);
        }
    }

    /**
     * onStartMove and onMove bracket each step of doMovement(int), onOpen and onClose report
     * settled states, and onToggleClick receives toggleText when the toggle is tapped.
     */
    public interface StateListener {
        public void onClose();

        public void onMove();

        public void onOpen();

        public void onToggleClick(TextView textView);

        public void onStartMove();
    }

    class AsynMove extends AsyncTask<Integer, Integer, Void> {
        /**
         * Makes the open or close callback fire once per task even though later steps keep
         * running.
         */
        private boolean notified;

        @Override
        protected Void doInBackground(Integer... params) {

            // If refreshMargetTop divides evenly by the step, count is height / step, otherwise
            // one more. E.g. height 546, refreshMargetTop -240, step 60: 9 steps, each sleeping 60
            // ms. doMovement clamps, so extra steps past either end change nothing. A step of 0
            // throws ArithmeticException.
            int count = refreshMargetTop % Math.abs(params[0]) == 0 ?
                    mHotspotView.getHeight() / Math.abs(params[0])
                            : mHotspotView.getHeight() / Math.abs(params[0]) + 1;
            for (int i = 0; i < count; i++) {
                publishProgress(params);
                try {
                    Thread.sleep(Math.abs(params[0]));
                } catch (InterruptedException e) {

                    LogUtil.e("cleanmanager_", e.getMessage());
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {

            // This is the same params object doMovement edits, so the checks below see the margin
            // after the step.
            LayoutParams params = (LayoutParams) mHotspotView.getLayoutParams();

            doMovement(values[0]);

            // Runs on the UI thread after each step. onOpen or onClose fires once, when the margin
            // first reaches 0 or refreshMargetTop.
            if (params.topMargin >= 0 && !notified) {
                notified = true;
                setOpen(true);
                isBeingDragged = true;
                if (!getResources()
                        .getString(R.string.cleanmgr_fm_title_deepclean)
                        .equals(toggleText.getText()) && !isBackgroundNull) {
                    toggleText.setVisibility(View.VISIBLE);
                }
                if (null != mStateListener) {
                    mStateListener.onOpen();
                }

            } else if (params.topMargin <= refreshMargetTop && !notified) {
                notified = true;
                setOpen(false);
                isBeingDragged = false;
                toggleText.setVisibility(View.INVISIBLE);
                if (null != mStateListener)
                    mStateListener.onClose();
            }
        }
    }

    /**
     * Only hops to the UI thread: doInBackground forwards the value and onProgressUpdate applies
     * it with doMovement.
     */
    class AsynMoveOneStep extends AsyncTask<Integer, Integer, Void> {

        @Override
        protected Void doInBackground(Integer... params) {
            publishProgress(params);
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            doMovement(values[0]);
        }
    }

    class AsynShrink extends AsyncTask<Integer, Integer, Void> {
        private int delta = 0;

        @Override
        protected Void doInBackground(Integer... params) {
            // Steps cover SHRINK_HEIGHT dp, rounded up: a step of 10 gives 12 steps, a step of 7
            // gives 17 + 1 = 18 steps and a 126 dp change. A positive step shrinks the header, a
            // negative one grows it.
            int count = SHRINK_HEIGHT % Math.abs(params[0]) == 0 ?
                    SHRINK_HEIGHT / Math.abs(params[0])
                            : SHRINK_HEIGHT / Math.abs(params[0]) + 1;
            delta = params[0];
            for (int i = 0; i < count; i++) {
                publishProgress(params);
                try {
                    Thread.sleep(Math.abs(params[0]));
                } catch (InterruptedException e) {

                    LogUtil.e("cleanmanager_", e.getMessage());
                }
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            LayoutParams params = (LayoutParams) mHotspotView.getLayoutParams();
            // Height changes by the step converted to px, and refreshMargetTop follows as minus
            // the new height, so a close then hides the whole header. Each step also marks the
            // view open.
            int vlue = -Tools.getPixelByDip(mContext, values[0]);
            params.height += vlue;
            refreshMargetTop = -params.height;
            mHotspotView.setLayoutParams(params);
            setOpen(true);

        }

        @Override
        protected void onPostExecute(Void result) {
            // delta holds the step's sign: only a positive step leaves dragging and interception
            // enabled.
            if (delta > 0) {
                setDropDownEnable(true);
                setCanTouch(true);
            } else {
                setDropDownEnable(false);
                setCanTouch(false);
            }
        }

    }

    class AsynExtend extends AsyncTask<Integer, Integer, Void> {
        
        private int delta = 0;
        @Override
        protected Void doInBackground(Integer... params) {

            // The total is getSecondShrinkHeight in dp; e.g. 248 dp with a step of -8 gives 31
            // steps and grows the header by 248 dp, while a positive step shrinks it.
            int height = getSecondShrinkHeight();
            int count = height % Math.abs(params[0]) == 0 ?
                    height / Math.abs(params[0])
                            : height / Math.abs(params[0]) + 1;
            
            delta = params[0];
            for (int i = 0; i < count; i++) {
                publishProgress(params);
                try {
                    Thread.sleep(Math.abs(params[0]));
                } catch (InterruptedException e) {

                    LogUtil.e("cleanmanager_", e.getMessage());
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            LayoutParams params = (LayoutParams) mHotspotView.getLayoutParams();
            int vlue = -Tools.getPixelByDip(mContext, values[0]);
            params.height += vlue;
            refreshMargetTop = -params.height;
            mHotspotView.setLayoutParams(params);
            setOpen(true);

        }
        
        @Override
        protected void onPostExecute(Void result) {
            // As in AsynShrink, the sign of the step decides whether touch handling ends enabled
            // or disabled.
            if (delta > 0) {
                setDropDownEnable(true);
                setCanTouch(true);
            } else {
                setDropDownEnable(false);
                setCanTouch(false);
            }
        }
    }
}
