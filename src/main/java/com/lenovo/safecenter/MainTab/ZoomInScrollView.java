/*
 * Turns vertical drags on a two-page screen into view animations. Touches on the B-page view reach
 * processTouchEvent, which locks a direction on the first move and passes the total drag since the
 * press to a setter chosen by page and current offset. Page 0 pushes content up to a limit while
 * fading the log list, pulls it back down, and square-root damps both over-push and over-pull.
 * Page 1 slides and fades the B page. Setters keep offsets, alphas and scales in fields and
 * animate from them. A release either finishes the push on a fling or replays shrinking drags
 * through the same setters.
 */
package com.lenovo.safecenter.MainTab;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.lenovo.safecenter.utils.CommonUtils;
import com.lenovo.safecenter.utils.FlingUtils;
import com.lenovo.safecenter.utils.reaper.ZendeRenMainAnalyticsTracker;
import com.zenderen.utils.Interpolator.QuartInterpolator;
import com.zenderen.utils.log.LogUtil;


/**
 * Holds the page gesture state machine. Plain scrolling is left to ScrollView, and the paging is
 * driven by touches forwarded from the B-page view given to initView rather than by this view's
 * own onTouchEvent.
 */
@Deprecated
public class ZoomInScrollView extends ScrollView {
    private static final String TAG = "ZoomInScrollView";
    /**
     * Header whose measured width sets the horizontal pivot for the over-pull stretch. It is
     * filled from the first grandchild on inflate or by setHeaderView, and must be non-null before
     * onSizeChanged runs.
     */
    private View mHeaderView;
    private View mRlayoutBPageView;
    private View mIvAPageBg;
    private LinearLayout mLayoutListLog;
    private ListView mFuncCardListView;

    private LinearLayout mBPageGroup1;
    private LinearLayout mBPageGroup2;
    private LinearLayout mBPageGroup3;

    private int mHeaderWidth, mHeaderHeight;
    /**
     * Raw screen Y of the ACTION_DOWN. It is not updated on moves, so every move distance is the
     * total drag since the press, not a per-frame delta.
     */
    private int mLastY;
    /**
     * Set while a programmatic push-up animation runs; processTouchEvent ignores every touch until
     * it clears.
     */
    private boolean mIsClickArrowPushUping = false;
    /**
     * mIsPermitPush gates pushing a page up from rest. mArrowUp is true while the page sits at
     * rest and false once it has been pushed to its limit, which lets the return path run even
     * when pushing is not permitted.
     */
    private boolean mIsPermitPush = false, mArrowUp = true;
    /**
     * True from a handled ACTION_DOWN until the release; moves and releases seen without it are
     * ignored.
     */
    private boolean mIsPulling;

    private RelativeLayout mSpaceRelativeLayout;
    private FrameLayout mSpaceFrameLayout;
    private View mRlayoutAPageView = null;
    private Context mContext;
    private FlingUtils flingUtil;

    /**
     * Upper limit of the B-page slide, given in dp and converted with dip2px wherever it is used;
     * negative means upward translation.
     */
    private final int BPAGE_UP_END_POS_Y = -456;
    /**
     * Upper limit of the page-A push, in dp before dip2px; negative means upward. Reaching it
     * marks the page as pushed.
     */
    private final int APAGE_ARROW_UP_TRANS_Y = -330;
    /**
     * 0 selects the page-A branches of processTouchEvent and 1 the page-B branches. Any other
     * value makes moves and releases do nothing except reset the gesture state.
     */
    private int mPage = 0;
    private final int DIRECT_UNKNOW = -1, DIRECT_UP = 0, DIRECT_DOWN = 1;
    /**
     * Locked on the first non-zero move of each gesture and reset on release. A drag that reverses
     * keeps calling the setters of its first direction, and those setters ignore distances of the
     * wrong sign.
     */
    private int mDirect = DIRECT_UNKNOW;
    private boolean mIsUpPush = false, mIsDownPull = false,mRestore = false;

    /**
     * Last fade, scale and shift computed for the page-A content. Each new animation starts from
     * these values, so a run of zero-length animations does not jump.
     */
    private float mThreeModulesAlpha = 1, mThreeModulesScaleX = 1,
            mThreeModulesScaleY = 1, mThreeModulesTransY = 0;

    /**
     * Current B-page alpha plus the tracked offsets of the page-A push, the space frame and the B
     * page; the setters compare these, not view properties, against the limits.
     */
    private float mBPageViewAlpha = 1, mAPageArrowTransY = 0, mSpaceLayoutTransY = 0, mBPageViewTransY = 0;

    /**
     * Space-frame and page-A offsets captured when the push sits exactly on the limit; the damped
     * over-push is measured from them.
     */
    private float mSpaceLayoutUpOrgPosY = 0, mAPageArrowViewUpOrgY = 0;


    /**
     * mCurSpaceContentBottomAlpha gets 0.9 times how far the fade overshoots zero; for example, an
     * alpha of −0.5 stores 0.45.
     */
    private float mSpaceContentBottomAlpha = 0, mCurSpaceContentBottomAlpha = 0;
    /**
     * Offset captured when a downward drag starts on a pushed page. A value of 0 or more means no
     * origin is held yet.
     */
    private float mBPageViewOrgY = 0, mAPageArrowViewOrgY = 0;

    /**
     * Layout heights read once in initView. The over-pull stretch sets each height to these plus
     * the damped pull, so they must stay the unstretched values.
     */
    private int mRlayoutAPageOrgHeight = 0, mFlayoutSpaceOrgHeight = 0;
    /**
     * Current scales of the space layout and the background image, plus the damped pull last
     * written into the layout heights. A positive value makes a downward release spring the
     * stretch back.
     */
    private float mSpaceLayoutScaleY = 1, mSpaceLayoutScaleX = 1,
            mIvAPageBgScaleY = 1, mIvAPageBgScaleX = 1, mSpaceFrameBeyondDownTransY = 0;

    private OnScrollListener onScrollListener;

    public ZoomInScrollView(Context context) {
        this(context, null);
    }

    public ZoomInScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ZoomInScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public interface OnScrollListener {
        void onScroll(int l, int t, int oldl, int oldt);
    }

    /**
     * Reads the measured size at call time, so a call made before the view is measured stores 0
     * for both; onSizeChanged refreshes them later.
     */
    public void setHeaderView(View view) {
        mHeaderView = view;
        mHeaderWidth = mHeaderView.getMeasuredWidth();
        mHeaderHeight = mHeaderView.getMeasuredHeight();
        Log.d(TAG, "setHeaderView ,mHeaderWidth = " + mHeaderWidth
                + ", mHeaderHeight = " + mHeaderHeight);
    }

    /**
     * When false, a page at rest cannot be pushed up, but a page already pushed can still return.
     */
    public void setIsPermitPush(boolean isPermitPush) {
        mIsPermitPush = isPermitPush;
    }

    /**
     * Turns off over-scroll effects and takes the first child of the scroll content as the header,
     * but only if that content is a ViewGroup; otherwise the header stays unset until
     * setHeaderView.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setOverScrollMode(View.OVER_SCROLL_NEVER);
        View firstChild = getChildAt(0);
        if (null != firstChild && firstChild instanceof ViewGroup) {
            mHeaderView = ((ViewGroup) firstChild).getChildAt(0);
        }
    }

    /**
     * Must run before any touch reaches the B-page view and before any setter, since those use
     * mContext, the stored views and flingUtil.
     */
    public void initView(Context context,  FrameLayout spaceFlayout, RelativeLayout spaceRlayout,
                         View bPageRlayout, LinearLayout viewGroup1, LinearLayout viewGroup2, LinearLayout viewGroup3,
                         View aPageRlayout,ImageView ivAPageBg,LinearLayout layoutListLog) {
        mContext = context;
        mSpaceRelativeLayout = spaceRlayout;
        mSpaceFrameLayout = spaceFlayout;
        mRlayoutBPageView = bPageRlayout;


        mRlayoutAPageView = aPageRlayout;
        // Heights come from the layout params, not from measurement; the stretch later writes its
        // heights back into these same params.
        mRlayoutAPageOrgHeight = mRlayoutAPageView.getLayoutParams().height;
        LogUtil.d(TAG, "mRlayoutAPageOrgHeight = " + mRlayoutAPageOrgHeight);
        mFlayoutSpaceOrgHeight = mSpaceFrameLayout.getLayoutParams().height;
        LogUtil.d(TAG, "mFlayoutSpaceOrgHeight = " + mFlayoutSpaceOrgHeight);
        mIvAPageBg = ivAPageBg;
        mLayoutListLog = layoutListLog;

        mBPageGroup1 = viewGroup1;
        mBPageGroup2 = viewGroup2;
        mBPageGroup3 = viewGroup3;
        // Every touch on the B-page view goes to processTouchEvent and is consumed, so that view's
        // own onTouchEvent never sees it.
        mRlayoutBPageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                Log.d(TAG, "mRlayoutBPageView,action = " + motionEvent.getAction() +
                        ",mIsPulling = " + mIsPulling + ", mDirect = " + mDirect);
                processTouchEvent(motionEvent);
                return true;
            }
        });
        // processTouchEvent reads the fling verdict from this helper on every event.
        flingUtil = new FlingUtils(mContext);
        flingUtil.initData();
    }

    /**
     * Refreshes the header size once a real size is known. It throws a NullPointerException if no
     * header was found on inflate and none was set.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mHeaderWidth = mHeaderView.getMeasuredWidth();
        mHeaderHeight = mHeaderView.getMeasuredHeight();
        LogUtil.d(TAG, "mHeaderWidth = " + mHeaderWidth + ", mHeaderHeight = " + mHeaderHeight);
    }

    /**
     * Picks which page's branches processTouchEvent runs. Switching mid-gesture sends the later
     * moves to the other page's setters with the already locked direction.
     */
    public void setCurPage(int page) {
        mPage = page;
    }

    /**
     * Returns true only for a handled move; a down or a release returns false even when it was
     * handled.
     */
    public boolean processTouchEvent(MotionEvent ev) {
        // Runs before the blocking check so the fling tracker sees every event of the gesture,
        // including events ignored below.
        boolean fling = flingUtil.flingForZoomInScrollView(ev);
        if (mIsClickArrowPushUping) {
            return false;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Raw coordinates are used because the listened view is itself translated by the
                // B-page slide, which would shift view-local Y.
                mLastY = (int) ev.getRawY();
                Log.d(TAG, ",mLastY = " + mLastY);
                mIsPulling = true;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mIsPulling) {
                    return false;
                }
                int curY = (int) ev.getRawY();
                if (0 == mPage) {
                    ZendeRenMainAnalyticsTracker.reportEnterSightA();
                    // A first move with a positive delta locks the gesture downward; the later up
                    // check then sees a known direction and is skipped.
                    if (mDirect == DIRECT_UNKNOW && curY - mLastY > 0) {
                        mDirect = DIRECT_DOWN;
                    }
                    if (mDirect == DIRECT_DOWN) {
                        float distance = (curY - mLastY);
                        float limitDistance = CommonUtils.dip2px(mContext, APAGE_ARROW_UP_TRANS_Y);

                        // At rest, a downward drag shorter than the push limit stretches the page.
                        // Once the page has been pushed up, the same drag pulls it back instead.
                        if (0 <= mAPageArrowTransY && distance < Math.abs(limitDistance)) {
                            setBeyondDownAPage(distance, false, 0);
                        }
                        if (0 > mAPageArrowTransY) {
                            setDownAPage(distance, 0);
                        }
                    }

                    if (mDirect == DIRECT_UNKNOW && mLastY - curY > 0) {
                        mDirect = DIRECT_UP;
                    }
                    if (mDirect == DIRECT_UP) {
                        float distance = (curY - mLastY);
                        float limitDistance = CommonUtils.dip2px(mContext, APAGE_ARROW_UP_TRANS_Y);
                        // limitDistance >= mAPageArrowTransY means the push is already at or past
                        // its limit, so further upward drag becomes damped over-push. setZoomAPage
                        // still runs below but returns early.
                        if (limitDistance >= mAPageArrowTransY && Math.abs(distance) < Math.abs(limitDistance)) {
                            setBeyondUpAPage(distance, false, 0);
                        }
                        if (0 >= mAPageArrowTransY) {
                            // For any page at or above rest, the total drag drives the push
                            // directly. With a −660 px limit, a −330 px drag fades the log list to
                            // 0 and gives a scale value of 0.75.
                            setZoomAPage(distance, true, 0);
                        }
                    }

                }

                if (1 == mPage) {
                    ZendeRenMainAnalyticsTracker.reportEnterSightB();
                    if (mDirect == DIRECT_UNKNOW && curY - mLastY > 0) {
                        mDirect = DIRECT_DOWN;
                    }
                    if (mDirect == DIRECT_DOWN) {
                        float distance = (curY - mLastY);
                        // Page-B down drags are measured from the offset that setDownBPage
                        // captures at the start of the drag.
                        setDownBPage(distance, false, 0);
                    }

                    if (mDirect == DIRECT_UNKNOW && mLastY - curY > 0) {
                        mDirect = DIRECT_UP;
                    }
                    if (mDirect == DIRECT_UP) {
                        float distance = (curY - mLastY);
                        // Page-B up drags use the raw total drag as the new offset, clamped at the
                        // limit.
                        setZoomBPage(distance, true, 0);
                    }

                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!mIsPulling) {
                    return false;
                }
                if (0 == mPage) {
                    if (mDirect == DIRECT_UP) {
                        Log.d(TAG, "fling = " + fling);
                        float upCurY = ev.getRawY();
                        float limitDistance = CommonUtils.dip2px(mContext, APAGE_ARROW_UP_TRANS_Y);
                        // Past the limit, the over-push springs back to the limit. Inside it, a
                        // fling jumps straight to the limit, otherwise the page eases back to
                        // rest. A push released exactly on the limit stays there, because both of
                        // those calls return early.
                        if (limitDistance > mAPageArrowTransY) {
                            replyBeyondUpAPage();
                        } else if (fling) {
                            // Applies the limit in one step: d equal to the limit gives alpha −1
                            // (clamped to 0, bottom alpha 0.9), a scale value of 0.5, and sets
                            // mArrowUp to false.
                            setZoomAPage(limitDistance, true, 0);
                        } else {
                            replyViewAPage(true);
                        }
                    }
                    if (mDirect == DIRECT_DOWN) {
                        Log.d(TAG, "DIRECT_DOWN mAPageArrowTransY = " + mAPageArrowTransY);
                        // The two checks are independent: a stretch springs back and a partial
                        // push returns to rest.
                        if (0 < mSpaceFrameBeyondDownTransY) {
                            replyBeyondDownAPage();
                        }
                        if (0 > mAPageArrowTransY) {
                            replyViewAPage(true);
                        }
                    }
                }

                if (1 == mPage) {
                    if (mDirect == DIRECT_UP) {
                        Log.d(TAG, "fling = " + fling);
                        float upCurY = ev.getRawY();
                        float limitDistance = CommonUtils.dip2px(mContext, BPAGE_UP_END_POS_Y);
                        float alpha = mBPageViewTransY / limitDistance;
                        alpha = Math.abs(alpha);
                        // Page B has no over-push. A fling completes the slide to the limit;
                        // anything else returns the page, unless it is already at rest or at the
                        // limit.
                        if (fling) {
                            setZoomBPage(limitDistance, true, 0);
                        } else {
                            replyViewBPage(true);
                        }
                    }
                    if (mDirect == DIRECT_DOWN) {
                        // A downward release returns the page to rest, unless it already reached
                        // rest or still sits at the limit.
                        replyViewBPage(true);
                    }

                }
                // Per-gesture state is cleared on both up and cancel, so the next press starts
                // with an unknown direction.
                mDirect = DIRECT_UNKNOW;
                mIsPulling = false;
                mIsUpPush = mIsDownPull = false;
                break;
            default:
                break;
        }
        return false;
    }


    /**
     * Only logs. Scrolling is left to ScrollView, and the page gestures arrive through the B-page
     * listener instead.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mHeaderView == null) {
            return super.onTouchEvent(ev);
        }
        Log.d(TAG, "mPage = " + mPage + ",action = " + ev.getAction() +
                ",mIsPulling = " + mIsPulling + ", mDirect = " + mDirect);

        return super.onTouchEvent(ev);
    }

    /**
     * Returns the current page to rest with replyEnd false, so it animates back even from exactly
     * the limit; a page already at rest is left alone.
     */
    public void recovery(){
        if (0 == mPage){
            if (mArrowUp == false){
                replyViewAPage(false);
            }

        }
        if (1 == mPage) {
            if (mArrowUp == false){
                replyViewBPage(false);
            }

        }
    }
    public boolean getRestore(){
        return mRestore;
    }
    /**
     * Pulls page B back down from its slid position. The first call captures the current offset as
     * origin, each total drag is added to it, and reaching 0 clamps to rest and clears the origin.
     * With a −900 px limit, origin −900 and a 300 px drag give −600 and alpha 1 − (−600/−900) ≈
     * 0.33.
     */
    private void setDownBPage(float distance, boolean stopAtLimit, long doTime) {
        if (distance < 0) {
            return;
        }
        Log.d(TAG, "setDownBPage mBPageViewOrgY = " + mBPageViewOrgY);
        // A negative origin persists across the moves of the drag, so each move adds the total
        // drag to the same start point.
        if (mBPageViewOrgY >= 0) {
            mBPageViewOrgY = mBPageViewTransY;
            Log.d(TAG, "mBPageViewOrgY = " + mBPageViewOrgY);
        }
        Log.d(TAG, "distance = " + distance);
        distance += mBPageViewOrgY;
        if (distance >= 0) {
            distance = mBPageViewOrgY = 0;
        }

        float alpha = 1 - (distance / CommonUtils.dip2px(mContext, BPAGE_UP_END_POS_Y));
        if (alpha < 0) {
            alpha = 0;
        }
        PropertyValuesHolder attenutionAlpha =
                PropertyValuesHolder.ofFloat("alpha", mBPageViewAlpha, alpha);
        mBPageViewAlpha = alpha;
        // At zero alpha the B page is removed from layout as well as hidden; any positive alpha
        // makes it visible again.
        if (alpha <= 0) {
            mRlayoutBPageView.setVisibility(GONE);
        } else {
            mRlayoutBPageView.setVisibility(VISIBLE);
        }
        PropertyValuesHolder attenutionTransY =
                PropertyValuesHolder.ofFloat("translationY", mBPageViewTransY, distance);
        Log.d(TAG, "mBPageViewTransY = " + mBPageViewTransY);
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(
                mRlayoutBPageView,
                attenutionTransY, attenutionAlpha);
        animator.setInterpolator(new QuartInterpolator((byte) 0));
        // Touch callers pass a duration of 0, so the view moves to the target at once instead of
        // easing.
        animator.setDuration(doTime).start();
        PropertyValuesHolder spaceLayoutHolder =
                PropertyValuesHolder.ofFloat("translationY", mBPageViewTransY, distance);
        mBPageViewTransY = distance;
        // Only reaching rest marks the page as at rest; this method never sets mArrowUp to false.
        if (mBPageViewTransY >= 0) {
            mArrowUp = true;
        }
    }

    /**
     * Slides page B up to the raw drag distance, with alpha 1 − distance/limit and the offset
     * clamped at the limit; replyViewBPage also drives it frame by frame. With a −900 px limit,
     * −450 gives alpha 0.5, and −1200 gives alpha 0 and offset −900.
     */
    private void setZoomBPage(float distance, boolean stopAtLimit, long doTime) {
        // Pushing from rest needs permission; once the page is pushed, moves and the return
        // animation get through.
        if (!mIsPermitPush && mArrowUp) {
            return;
        }
        // With stopAtLimit, a page already at the limit stays put and is marked as pushed.
        if (stopAtLimit && mBPageViewTransY <= CommonUtils.dip2px(mContext, BPAGE_UP_END_POS_Y)) {
            mArrowUp = false;
            return;
        }
        if (distance > 0) {
            return;
        }
        Log.d(TAG, "distance = " + distance);

        float alpha = 1 - (distance / CommonUtils.dip2px(mContext, BPAGE_UP_END_POS_Y));
        if (alpha < 0) {
            alpha = 0;
        }
        PropertyValuesHolder attenutionAlpha =
                PropertyValuesHolder.ofFloat("alpha", mBPageViewAlpha, alpha);
        mBPageViewAlpha = alpha;
        if (distance <= CommonUtils.dip2px(mContext, BPAGE_UP_END_POS_Y)) {
            distance = CommonUtils.dip2px(mContext, BPAGE_UP_END_POS_Y);
        }
        PropertyValuesHolder attenutionTransY =
                PropertyValuesHolder.ofFloat("translationY", mBPageViewTransY, distance);
        Log.d(TAG, "mBPageViewTransY = " + mBPageViewTransY);
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(
                mRlayoutBPageView,
                attenutionTransY, attenutionAlpha);
        animator.setInterpolator(new QuartInterpolator((byte) 0));
        animator.setDuration(doTime).start();
        PropertyValuesHolder spaceLayoutHolder =
                PropertyValuesHolder.ofFloat("translationY", mBPageViewTransY, distance);
        mBPageViewTransY = distance;
        // Back at 0, the page counts as at rest and its drag origin is cleared for the next
        // downward drag.
        if (mBPageViewTransY >= 0) {
            mArrowUp = true;
            mBPageViewOrgY = 0;
        } else if (stopAtLimit && mBPageViewTransY <= CommonUtils.dip2px(mContext, BPAGE_UP_END_POS_Y)) {
            mArrowUp = false;
        }
    }

    /**
     * Animates the offset from its current value to 0 and feeds each frame to setZoomBPage. The
     * duration scales with the distance left: 300 ms from the limit, 150 ms from halfway. With
     * replyEnd, the call is skipped when the page is at rest or at or past the limit.
     */
    private void replyViewBPage(boolean replyEnd) {
        LogUtil.d(TAG, "replyViewBPage d = " + mBPageViewTransY);
        if (replyEnd && (0 <= mBPageViewTransY || mBPageViewTransY <= CommonUtils.dip2px(mContext, BPAGE_UP_END_POS_Y))) {
            return;
        }
        long objectTime = (long) (mBPageViewTransY * 300 / CommonUtils.dip2px(mContext, BPAGE_UP_END_POS_Y));
        ValueAnimator replyAnimator = ObjectAnimator.ofFloat(mBPageViewTransY, 0).setDuration(objectTime);
        replyAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float d = (Float) animation.getAnimatedValue();
                setZoomBPage(d, false, 0);
            }
        });
        replyAnimator.start();
    }

    /**
     * Entrance for the three B-page groups. Each rises into place from 20 dp below while fading in
     * over 210 ms, with starts staggered by 0, 10 and 20 ms. All three animators reuse the
     * translationY and alpha holders built first.
     */
    public void changeAtoB() {
        PropertyValuesHolder group1TransY =
                PropertyValuesHolder.ofFloat("translationY", CommonUtils.dip2px(mContext, 20),
                        CommonUtils.dip2px(mContext, 0));
        PropertyValuesHolder group1Alpha =
                PropertyValuesHolder.ofFloat("alpha", 0, 1);
        ObjectAnimator animator1 = ObjectAnimator.ofPropertyValuesHolder(
                mBPageGroup1, group1TransY, group1Alpha);
        animator1.setDuration(210).start();

        PropertyValuesHolder group2TransY =
                PropertyValuesHolder.ofFloat("translationX", CommonUtils.dip2px(mContext, 20),
                        CommonUtils.dip2px(mContext, 0));
        ObjectAnimator animator2 = ObjectAnimator.ofPropertyValuesHolder(
                mBPageGroup2, group1TransY, group1Alpha);
        animator2.setStartDelay(10);
        animator2.setDuration(210).start();

        PropertyValuesHolder group3TransY =
                PropertyValuesHolder.ofFloat("translationX", CommonUtils.dip2px(mContext, 20),
                        CommonUtils.dip2px(mContext, 0));
        ObjectAnimator animator3 = ObjectAnimator.ofPropertyValuesHolder(
                mBPageGroup3, group1TransY, group1Alpha);
        animator3.setStartDelay(20);
        animator3.setDuration(210).start();
    }

    /**
     * Over-push past the limit. The drag is damped to 2√|y|, and the space-frame offset and the
     * tracked offset both become origin minus that value. A 100 px drag moves them 20 px further
     * up; a 400 px drag moves them only 40 px.
     */
    private void setBeyondUpAPage(float y, boolean stopAtLimit, long doTime) {
        if (y > 0) {
            return;
        }

        int dyLimit = CommonUtils.dip2px(mContext, APAGE_ARROW_UP_TRANS_Y);

        Log.d(TAG, "distance = " + y);
        // damp the over-pull past the upper limit
        y = (float) (2 * Math.sqrt(Math.abs(y)));
        // Exact equality holds right after setZoomAPage clamps to the limit. Only then are the
        // origins refreshed; later calls keep measuring from them.
        if (mAPageArrowTransY == dyLimit) {
            mSpaceLayoutUpOrgPosY = mSpaceLayoutTransY;
            mAPageArrowViewUpOrgY = mAPageArrowTransY;
            Log.d(TAG, "mSpaceLayoutUpOrgPosY = " + mSpaceLayoutUpOrgPosY +
                    ",mAPageArrowViewUpOrgY = " + mAPageArrowTransY);
        }
        PropertyValuesHolder spaceLayoutHolder =
                PropertyValuesHolder.ofFloat("translationY", mSpaceLayoutTransY,
                        mSpaceLayoutUpOrgPosY - y);
        Log.d(TAG, "mSpaceLayoutTransY = " + mSpaceLayoutTransY + ",curArrowTransY = " + y);
        mSpaceLayoutTransY = mSpaceLayoutUpOrgPosY - y;
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(
                mSpaceFrameLayout,
                spaceLayoutHolder);
        animator.setInterpolator(new QuartInterpolator((byte) 0));
        animator.setDuration(doTime).start();


        PropertyValuesHolder arrowHolder =
                PropertyValuesHolder.ofFloat("translationY", mAPageArrowTransY,
                        mAPageArrowViewUpOrgY - y);
        mAPageArrowTransY = mAPageArrowViewUpOrgY - y;

        LogUtil.d(TAG, "mAPageArrowTransY = " + mAPageArrowTransY + ",curArrowTransY = " + y);
    }

    /**
     * Inverts the damping to recover the raw drag behind the current over-push, then animates that
     * drag to 0 through setBeyondUpAPage so the offset returns to its origin. 20 px past the limit
     * gives d = −(20/2)² = −100; with a −660 px limit the duration is |100·−100/−660| ≈ 15 ms.
     */
    private void replyBeyondUpAPage() {
        int dyLimit = CommonUtils.dip2px(mContext, APAGE_ARROW_UP_TRANS_Y);
        float d = (float) -Math.pow(((mAPageArrowTransY - dyLimit) / 2), 2);
        LogUtil.d(TAG, "replyBeyondUpAPage d = " + d);
        long objectTime =
                Math.abs((long) (100 * d / CommonUtils.dip2px(mContext, APAGE_ARROW_UP_TRANS_Y)));
        ValueAnimator replyAnimator = ObjectAnimator.ofFloat(d, 0).setDuration(objectTime);
        replyAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float d = (Float) animation.getAnimatedValue();
                LogUtil.d(TAG, "replyBeyondUpAPage setZoom d = " + animation.getAnimatedValue());
                setBeyondUpAPage(d, false, 0);
            }
        });
        replyAnimator.start();
    }

    /**
     * Over-pull at rest. The drag is damped to 7√y; half of that shifts the space layout down, its
     * scale is driven to 1, and the background image stretches by 2·damped/height. A 100 px drag
     * damps to 70, shifts the layout 35 px, and scales a 700 px image to 1.2.
     */
    private void setBeyondDownAPage(float y, boolean stopAtLimit, long doTime) {
        if (y < 0) {
            return;
        }
        float dyLimit = CommonUtils.dip2px(mContext, APAGE_ARROW_UP_TRANS_Y);
        LogUtil.d(TAG, "setBeyondDownAPage distance = " + y);
        // damp the over-pull past the top
        y = (float) (7 * Math.sqrt(y));

        PropertyValuesHolder scaleXHolder =
                PropertyValuesHolder.ofFloat("scaleX", mSpaceLayoutScaleX, 1);
        PropertyValuesHolder scaleYHolder =
                PropertyValuesHolder.ofFloat("scaleY", mSpaceLayoutScaleY, 1);
        float curSpaceLayoutScaleY = 1;
        float moveDistance = y / 2;
        PropertyValuesHolder spaceTransYHolder =
                PropertyValuesHolder.ofFloat("translationY", mSpaceLayoutTransY,
                        moveDistance);
        mSpaceLayoutScaleY = curSpaceLayoutScaleY;
        mSpaceLayoutScaleX = 1;
        mSpaceLayoutTransY = moveDistance;
        LogUtil.d(TAG, "curSpaceLayoutScaleY = " + curSpaceLayoutScaleY);
        // The top-centre pivot anchors any scale change of the layout to its top edge.
        mSpaceRelativeLayout.setPivotX(mHeaderWidth / 2);
        mSpaceRelativeLayout.setPivotY(0);
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(
                mSpaceRelativeLayout,
                scaleXHolder, scaleYHolder, spaceTransYHolder);
        animator.setInterpolator(new QuartInterpolator((byte) 0));
        animator.setDuration(doTime).start();

        float ivAPageScaleX = 1f;
        // getHeight is the laid-out height, which scaling does not change, so the stretch is
        // always relative to the unscaled image.
        float ivAPageScaleY = 1f + y * 2 / mIvAPageBg.getHeight();

        PropertyValuesHolder ivAPageScaleXHolder =
                PropertyValuesHolder.ofFloat("scaleX", mIvAPageBgScaleX, ivAPageScaleX);
        PropertyValuesHolder ivAPageScaleYHolder =
                PropertyValuesHolder.ofFloat("scaleY", mIvAPageBgScaleY, ivAPageScaleY);
        LogUtil.d(TAG, "curIvAPageBgScaleY = " + ivAPageScaleY +
                ",mIvAPageBg = " + mIvAPageBg.getHeight() * (ivAPageScaleY - 1));
        ObjectAnimator animator1 = ObjectAnimator.ofPropertyValuesHolder(
                mIvAPageBg,
                ivAPageScaleXHolder, ivAPageScaleYHolder);
        animator1.setInterpolator(new QuartInterpolator((byte) 0));
        animator1.setDuration(doTime).start();
        mIvAPageBgScaleY = ivAPageScaleY;
        mIvAPageBgScaleX = ivAPageScaleX;

        final float curArrowTransY = y;
        // Layout heights and mSpaceFrameBeyondDownTransY are updated when the image animation
        // ends, not when this method returns.
        animator1.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

                ViewGroup.LayoutParams params = mSpaceFrameLayout.getLayoutParams();
                // Both heights are set from the base values read in initView plus the current
                // damped pull, so repeated calls replace the stretch rather than adding to it.
                params.height = (int) (mFlayoutSpaceOrgHeight + curArrowTransY);
                mSpaceFrameLayout.setLayoutParams(params);
                LogUtil.d(TAG, "mSpaceFrameLayout.height = " + params.height);

                params = mRlayoutAPageView.getLayoutParams();
                params.height = (int) (mRlayoutAPageOrgHeight + curArrowTransY);
                mRlayoutAPageView.setLayoutParams(params);
                mSpaceFrameBeyondDownTransY = curArrowTransY;
                LogUtil.d(TAG, "mRlayoutAPageView.height = " +
                        params.height + ",curArrowTransY = " + curArrowTransY);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * Recovers the raw pull behind the stored stretch as (stretch/7)² and decelerates it to 0 over
     * a fixed 200 ms through setBeyondDownAPage, which returns the heights, shift and image scale
     * to base. A 70 px stretch replays from 100 px.
     */
    private void replyBeyondDownAPage() {
        LogUtil.d(TAG, "replyBeyondDownAPage d = " + mSpaceFrameBeyondDownTransY);
        float d = (float) Math.pow((mSpaceFrameBeyondDownTransY / 7), 2);
        long objectTime = 200;
        ValueAnimator replyAnimator = ObjectAnimator.ofFloat(d, 0).setDuration(objectTime);
        replyAnimator.setInterpolator(new DecelerateInterpolator());
        replyAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float d = (Float) animation.getAnimatedValue();
                LogUtil.d(TAG, "replyBeyondDownAPage d = " + animation.getAnimatedValue());
                setBeyondDownAPage(d, false, 0);
            }
        });
        replyAnimator.start();
    }

    /**
     * Pulls a pushed page A back toward rest. As in setDownBPage, the first call captures the
     * current push as origin, each total drag is added to it, and the result clamps to 0. Fade,
     * scale and shifts then follow setZoomAPage's formulas. With a −660 px limit, origin −660 and
     * a 200 px drag give −460, bottom alpha ≈ 0.35, scale ≈ 0.65 and a space shift ≈ −267 px.
     */
    private void setDownAPage(float y, long doTime) {

        if (y < 0) {
            return;
        }

        int dyLimit = CommonUtils.dip2px(mContext, APAGE_ARROW_UP_TRANS_Y);

        if (mAPageArrowViewOrgY >= 0) {
            mAPageArrowViewOrgY = mAPageArrowTransY;
            LogUtil.d(TAG, "mAPageArrowViewOrgY = " + mAPageArrowViewOrgY);
        }
        LogUtil.d(TAG, "setDownAPage distance = " + y);
        y += mAPageArrowViewOrgY;
        if (y >= 0) {
            y = mAPageArrowViewOrgY = 0;
        }

        float multiple = (float) 2;
        double multipleY = 1.29;
        // The log list is fully faded at half the limit; beyond that, alpha goes negative and is
        // clamped below.
        float alpha = 1 - (y * multiple / dyLimit);
        float scale = 1 - (y / dyLimit / 2);
        float transY = (float) (y / multipleY);

        if (alpha < 0) {
            float apha = -alpha;
            mCurSpaceContentBottomAlpha = (float) (apha * 0.9);
            alpha = 0;
        }
        PropertyValuesHolder animationAlpha =
                PropertyValuesHolder.ofFloat("alpha", mThreeModulesAlpha, alpha);
        mThreeModulesAlpha = alpha;

        PropertyValuesHolder animationScaleX =
                PropertyValuesHolder.ofFloat("scaleX", mThreeModulesScaleX, scale);
        mThreeModulesScaleX = scale;

        PropertyValuesHolder animationScaleY =
                PropertyValuesHolder.ofFloat("scaleY", mThreeModulesScaleY, scale);
        mThreeModulesScaleY = scale;

        PropertyValuesHolder animationTranslateY =
                PropertyValuesHolder.ofFloat("translationY", mThreeModulesTransY, transY);
        mThreeModulesTransY = transY;

        float curSpaceTransY = (float) (y / 1.725);
        PropertyValuesHolder spaceLayoutHolder =
                PropertyValuesHolder.ofFloat("translationY", mSpaceLayoutTransY,
                        curSpaceTransY);
        Log.d(TAG, "mSpaceLayoutTransY = " + mSpaceLayoutTransY + ",curSpaceTransY = " + curSpaceTransY);
        mSpaceLayoutTransY = curSpaceTransY;
        ObjectAnimator spaceAni = ObjectAnimator.ofPropertyValuesHolder(
                mSpaceFrameLayout,
                spaceLayoutHolder);
        spaceAni.setInterpolator(new QuartInterpolator((byte) 0));
        spaceAni.setDuration(doTime).start();

        ObjectAnimator animator1 = ObjectAnimator.ofPropertyValuesHolder(
                mLayoutListLog,
                animationAlpha);
        animator1.setInterpolator(new QuartInterpolator((byte) 0));
        animator1.setDuration(doTime).start();
        animator1.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        PropertyValuesHolder arrowHolder =
                PropertyValuesHolder.ofFloat("translationY", mAPageArrowTransY, y);
        mAPageArrowTransY = y;
        // Only reaching rest marks the page as at rest; the origin was already cleared by the
        // clamp above.
        if (mAPageArrowTransY >= 0) {
            mArrowUp = true;

        }
    }


    /**
     * Programmatic push-up, which returns at once when pushing is not permitted. It blocks touch
     * handling and animates a drag from 0 to dy over doTime. Each value goes to setZoomAPage with
     * a duration proportional to progress: half of dy gets half of doTime. Touches resume only
     * once the value is at least one pixel past the limit.
     */
    private void APageArrowUpClick(float dy, boolean stopAtLimit, long doTime) {
        if (!mIsPermitPush) {
            return;
        }
        mIsClickArrowPushUping = true;
        LogUtil.d(TAG, "APageArrowUpClick mIsClickArrowPushUping = false");
        ValueAnimator replyAnimator = ObjectAnimator.ofFloat(0, dy).setDuration(doTime);
        replyAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float d = (Float) animation.getAnimatedValue();
                LogUtil.d(TAG, "APageArrowUpClick setZoom d = " + animation.getAnimatedValue());
                setZoomAPage(d, false, (long) (doTime * (Float) animation.getAnimatedValue() / dy));
                if ((Float) animation.getAnimatedValue() <= CommonUtils.dip2px(mContext, APAGE_ARROW_UP_TRANS_Y) - 1) {
                    mIsClickArrowPushUping = false;
                    LogUtil.d(TAG, "APageArrowUpClick mIsClickArrowPushUping = false");
                }
            }
        });
        replyAnimator.start();
    }

    /**
     * Pushes page A up to the raw drag distance. Log-list alpha is 1 − 2·d/limit, the scale value
     * is 1 − d/(2·limit), the content shift is d/1.29 and the space-frame shift is d/1.725. It is
     * also the per-frame target of replyViewAPage and APageArrowUpClick.
     */
    private void setZoomAPage(float distance, boolean stopAtLimit, long doTime) {
        LogUtil.d(TAG, "setZoomAPage mIsPermitPush = " + mIsPermitPush + ",mArrowUp = " + mArrowUp);
        if (!mIsPermitPush && mArrowUp) {
            return;
        }
        if (distance > 0) {
            return;
        }
        int dyLimit = CommonUtils.dip2px(mContext, APAGE_ARROW_UP_TRANS_Y);
        if (stopAtLimit && mAPageArrowTransY <= dyLimit) {
            mArrowUp = false;
            return;
        }
        Log.d(TAG, "distance = " + distance);
        float multiple = (float) 2;
        double multipleY = 1.29;
        float alpha = 1 - (distance * multiple / dyLimit);
        float scale = 1 - (distance / dyLimit / 2);
        float transY = (float) (distance / multipleY);
        // The clamp comes after alpha, scale and content shift are computed, so those follow the
        // unclamped drag while the space frame and the tracked offset stop at the limit.
        if (distance <= dyLimit) {
            distance = dyLimit;
        }

        if (alpha < 0) {
            float apha = -alpha;
            mCurSpaceContentBottomAlpha = (float) (apha * 0.9);
            alpha = 0;
        }
        PropertyValuesHolder animationAlpha =
                PropertyValuesHolder.ofFloat("alpha", mThreeModulesAlpha, alpha);
        mThreeModulesAlpha = alpha;

        PropertyValuesHolder animationScaleX =
                PropertyValuesHolder.ofFloat("scaleX", mThreeModulesScaleX, scale);
        mThreeModulesScaleX = scale;

        PropertyValuesHolder animationScaleY =
                PropertyValuesHolder.ofFloat("scaleY", mThreeModulesScaleY, scale);
        mThreeModulesScaleY = scale;

        PropertyValuesHolder animationTranslateY =
                PropertyValuesHolder.ofFloat("translationY", mThreeModulesTransY, transY);
        mThreeModulesTransY = transY;

        float curSpaceTransY = (float) (distance / 1.725);
        PropertyValuesHolder spaceLayoutHolder =
                PropertyValuesHolder.ofFloat("translationY", mSpaceLayoutTransY,
                        curSpaceTransY);
        LogUtil.d(TAG, "mSpaceLayoutTransY = " + mSpaceLayoutTransY + ",curSpaceTransY = " + curSpaceTransY);
        mSpaceLayoutTransY = curSpaceTransY;
        ObjectAnimator spaceAni = ObjectAnimator.ofPropertyValuesHolder(
                mSpaceFrameLayout,
                spaceLayoutHolder);
        spaceAni.setInterpolator(new QuartInterpolator((byte) 0));
        spaceAni.setDuration(doTime).start();

        ObjectAnimator animator1 = ObjectAnimator.ofPropertyValuesHolder(
                mLayoutListLog,
                animationAlpha);
        animator1.setInterpolator(new QuartInterpolator((byte) 0));
        animator1.setDuration(doTime).start();
        animator1.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        PropertyValuesHolder arrowHolder =
                PropertyValuesHolder.ofFloat("translationY", mAPageArrowTransY, distance);
        mAPageArrowTransY = distance;
        // Reaching rest clears the downward-drag origin. With stopAtLimit, reaching the limit
        // marks the page as pushed so that release and recovery can act on it.
        if (mAPageArrowTransY >= 0) {
            mArrowUp = true;
            mAPageArrowViewOrgY = 0;
        } else if (stopAtLimit && mAPageArrowTransY <= dyLimit) {
            mArrowUp = false;
        }
    }

    /**
     * Eases page A back the same way replyViewBPage does for page B. The tracked offset animates
     * to 0 through setZoomAPage over 300 ms scaled by the distance left. With replyEnd, a page at
     * rest or at or past the limit is left alone.
     */
    private void replyViewAPage(boolean replyEnd) {
        int dyLimit = CommonUtils.dip2px(mContext, APAGE_ARROW_UP_TRANS_Y);
        if (replyEnd && (0 <= mAPageArrowTransY || mAPageArrowTransY <= dyLimit)) {
            return;
        }
        LogUtil.d(TAG, "replyViewAPage d = " + mAPageArrowTransY);
        long objectTime = (long) (mAPageArrowTransY * 300 / CommonUtils.dip2px(mContext, APAGE_ARROW_UP_TRANS_Y));

        ValueAnimator replyAnimator = ObjectAnimator.ofFloat(mAPageArrowTransY, 0).setDuration(objectTime);
        replyAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float d = (Float) animation.getAnimatedValue();
                LogUtil.d(TAG, "replyViewAPage setZoom d = " + animation.getAnimatedValue());
                setZoomAPage(d, false, 0);
            }
        });
        replyAnimator.start();
    }

    /**
     * Only logs the new scroll position after the normal ScrollView handling.
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        LogUtil.d(TAG, "onScrollChanged = " + getScrollY());
    }
}
