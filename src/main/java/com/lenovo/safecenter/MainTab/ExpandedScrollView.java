/*
 * A ScrollView that, once a finger is lifted, polls its scroll offset every 10 ms until it stops
 * changing, then animates to the top (0) or to a 250dp rest offset if it stopped between them.
 * Each scroll change goes to a listener set up in init, which fades a header view over the first
 * 83dp and repositions a hovered layout. After every layout pass it posts a message that resizes a
 * padding view so the content can scroll at least to near the 250dp offset. init supplies the
 * context and child views that the handler and layout code use.
 */
package com.lenovo.safecenter.MainTab;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.lenovo.safecenter.utils.CommonUtils;
import com.zenderen.utils.log.LogUtil;
import com.syteza.safecenter.R;

public class ExpandedScrollView extends ScrollView {

    private static final String TAG = "ExpandedScrollView";
    /**
     * Message codes for the handler; SCROLL_TIME is the polling interval in milliseconds between
     * scroll-position samples.
     */
    private static final int SCROLL_WHAT = 111;
    private static final int TRIM_LAYOUT = 112;
    private static final int SCROLL_TIME = 10;

    private LinearLayout mPaddingLayout;
    private RelativeLayout mHoveredLayout;
    private View mFadingLayout;
    private View mSTitleLayout;
    private OnScrollListener mOnScrollListener;
    /**
     * Raw screen Y of the most recent ACTION_DOWN.
     */
    private int mOriginPosY;
    /**
     * Previous scroll sample; reset to Integer.MIN_VALUE on ACTION_UP so the first poll never
     * matches a real offset.
     */
    private int mLastPosY;


    /**
     * The no-argument Handler binds to the constructing thread's Looper, so both messages run on
     * the UI thread with the view.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case TRIM_LAYOUT:
                    trimContentsHeight();
                    break;
                case SCROLL_WHAT:
                    int scrollY = getScrollY();
                    LogUtil.i(TAG, "SCROLL_WHAT, scrollY = " + scrollY);
                    // keep polling until the scroll position settles, then snap
                    if (mLastPosY != scrollY) {
                        mLastPosY = scrollY;
                        handler.sendEmptyMessageDelayed(SCROLL_WHAT, SCROLL_TIME);
                    } else {
                        // Two equal samples taken 10 ms apart mean any fling has ended, so the
                        // snap can start.
                        slideToFixedPos(mOriginPosY, mLastPosY);
                    }
                    break;
            }
        }
    };

    public interface OnScrollListener{
        void onScroll(int scrollY);
    }

    private Context mContext = null;
    private boolean mIsInit = false;

    public ExpandedScrollView(Context context) {
        this(context, null);
    }

    public ExpandedScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExpandedScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setOverScrollMode(View.OVER_SCROLL_NEVER);
        final View child = getChildAt(0);
        if (child != null){
            final boolean wrapContent = (child instanceof ViewGroup);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Posted rather than called directly, so padding changes run after this layout pass
        // instead of inside it.
        handler.sendEmptyMessageDelayed(TRIM_LAYOUT, 0);
        // super.onLayout puts children back at their measured positions, so the hovered layout's
        // manual offset is reapplied here.
        onUpdateLayout(getScrollY());
    }

    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);
    }

    @Override
    public void fling(int velocityY) {
        super.fling(velocityY);
    }


    public void onResume(){
        onUpdateLayout(getScrollY());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // Sends the down event through onTouchEvent so the origin is recorded even if a child
            // later takes the gesture.
            onTouchEvent(ev);
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mOriginPosY = (int) ev.getRawY();
                break;
            case MotionEvent.ACTION_UP:
                mLastPosY = Integer.MIN_VALUE;
                // Starts the settle-polling loop handled by SCROLL_WHAT.
                handler.sendEmptyMessageDelayed(SCROLL_WHAT, SCROLL_TIME);
                break;
        }
        return super.onTouchEvent(ev);
    }


    public void init(Context context) {
        mContext = context;
        mHoveredLayout = (RelativeLayout)findViewById(R.id.hovered_layout);
        mFadingLayout = findViewById(R.id.title_area_info);
        mSTitleLayout = findViewById(R.id.short_title);
        mPaddingLayout = (LinearLayout) findViewById(R.id.padding_area);
        // Posted so the reset to the top runs after any pending layout.
        this.post(new Runnable() {
            @Override
            public void run() {
                ExpandedScrollView.this.setScrollY(0);
            }
        });
        // Makes the next onUpdateLayout call skip repositioning once.
        mIsInit = true;

        mOnScrollListener = new OnScrollListener() {
            @Override
            public void onScroll(int scrollY) {
                final int HEAD_GAP = CommonUtils.dip2px(mContext, 83f);
                // Alpha falls linearly from 1 to 0 over HEAD_GAP; e.g. at density 2, HEAD_GAP is
                // 166px, so scrollY 83 gives (166-83)/166 = 0.5 and any scrollY of 166 or more
                // gives 0.
                final float alpha = (float)(HEAD_GAP - Math.min(scrollY, HEAD_GAP)) * 1.0f / (float) HEAD_GAP;
                mFadingLayout.setAlpha(alpha);
                if (scrollY <= HEAD_GAP){
                    mFadingLayout.setVisibility(View.VISIBLE);
                    mHoveredLayout.setVisibility(View.VISIBLE);
                } else {
                    mHoveredLayout.setVisibility(View.VISIBLE);
                    mFadingLayout.setVisibility(View.INVISIBLE);
                    final float topGap = (float) (scrollY - HEAD_GAP) / (float) HEAD_GAP;
                }
                onUpdateLayout(scrollY);
            }
        };
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mOnScrollListener != null){
            // t is the new vertical scroll offset.
            mOnScrollListener.onScroll(t);
        }
    }

    private void onUpdateLayout(int Y) {
        final int HOVER_GAP = CommonUtils.dip2px(mContext, 250f);
        if (mIsInit){
            mIsInit = false;
        } else {
            // Shifts the hovered layout down by exactly the amount the scroll exceeds the gap;
            // e.g. a 500px gap gives top 0 at Y=300 and top 200 at Y=700.
            int top = Math.max(Y , HOVER_GAP) - HOVER_GAP;
            mHoveredLayout.layout(0, top, mHoveredLayout.getWidth(), top + mHoveredLayout.getHeight());
        }
    }

    private void slideToFixedPos(int originPos, int lastPos){
        final int HEAD_GAP = CommonUtils.dip2px(mContext, 250f);
        final int scrollY = getScrollY();
        LogUtil.i(TAG, "slide, scrollY = " + scrollY + "  HOVER_GAP = " + HEAD_GAP);
        // Only resting offsets above 0 and up to the gap are snapped; the top itself and anything
        // past the gap stay put.
        if ((scrollY <= HEAD_GAP) && (scrollY > 0)) {
            smoothScrollBy(0, 1);
            smoothScrollBy(0, 1);
            // Past the halfway point it snaps forward to the gap, otherwise back to 0, with
            // duration proportional to the distance; e.g. with a 500px gap, scrollY 400 takes
            // 500*100/500 = 100 ms to reach 500.
            if (scrollY > HEAD_GAP / 2) {
                final long duration = 500L * (HEAD_GAP - scrollY) / HEAD_GAP;
                // ofInt is the static ValueAnimator factory with no target object, so only the
                // update listener moves the view.
                ValueAnimator animator = ObjectAnimator.ofInt(new int[]{scrollY, HEAD_GAP}).setDuration(duration);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        scrollTo(0, (Integer) animation.getAnimatedValue());
                    }
                });
                animator.start();
            } else {
                final long duration = 500L * scrollY / HEAD_GAP;
                ValueAnimator animator = ObjectAnimator.ofInt(new int[]{scrollY, 0}).setDuration(duration);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        scrollTo(0, (Integer) animation.getAnimatedValue());
                    }
                });
                animator.start();
            }
        }
    }


    /**
     * Keeps the scroll range (child height minus view height) at no less than the gap minus 30
     * pixels by sizing the padding view; returns true only when the padding was grown or set.
     */
    private boolean trimContentsHeight(){
        try{
            final int HEAD_HOVERED_POS = CommonUtils.dip2px(mContext, 250f);
            int childHeight = getChildAt(0).getHeight();
            int scrollHeight = getMeasuredHeight();

            boolean isVisible = (mPaddingLayout.getVisibility() == VISIBLE);
            // E.g. gap 500, view 1000, child 1200: range 200 < 470, so hidden padding becomes
            // 500+1000-1200 = 300 and the range becomes 500.
            if (childHeight - scrollHeight < HEAD_HOVERED_POS - 30){
                mPaddingLayout.setVisibility(VISIBLE);
                ViewGroup.LayoutParams params = mPaddingLayout.getLayoutParams();
                if (isVisible){
                    // When padding is already shown, childHeight already includes it, so only the
                    // shortfall is added to the existing height.
                    params.height = params.height + HEAD_HOVERED_POS + scrollHeight - childHeight;
                } else {
                    params.height = HEAD_HOVERED_POS + scrollHeight - childHeight;
                }
                mPaddingLayout.setLayoutParams(params);
                LogUtil.i(TAG, "TrimPadding, padding height = " + params.height);
                return true;
            } else if (isVisible) {//need to remove padding
                ViewGroup.LayoutParams params = mPaddingLayout.getLayoutParams();
                // Content height with the padding taken out, used to decide whether padding is
                // still needed.
                final int logicHeight = childHeight - params.height;
                if ((logicHeight > (scrollHeight + HEAD_HOVERED_POS - 30))) {
                    params.height = 0;
                    mPaddingLayout.setLayoutParams(params);
                    mPaddingLayout.setVisibility(GONE);
                    LogUtil.i(TAG, "Remove Trim Padding!");
                } else {
                    // With padding still needed, it is resized so the range equals the gap; in the
                    // example above a child of 1500 with padding 300 keeps 300+1000+500-1500 =
                    // 300.
                    params.height = params.height + scrollHeight + HEAD_HOVERED_POS - childHeight;
                    mPaddingLayout.setLayoutParams(params);
                    LogUtil.i(TAG, "Trim Changed, padding height = " + params.height);
                }
            }

        } catch (Exception e){
            // Failures such as a missing child or views not yet set by init are logged and the
            // method returns false.
            LogUtil.i(TAG, e.getMessage());
        }
        return false;
    }

}
