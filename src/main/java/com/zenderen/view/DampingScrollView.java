/*
 * Adds a fading header and a snap behaviour to a ScrollView whose single child is a ViewGroup with
 * at least two children, the first of which is the header. Scrolling fades the header over its
 * first 83 dp. Past 250 dp, it lays the header out so it stays 250 dp above the visible top. On
 * finger release, a handler polls the scroll position every 10 ms until it stops changing;
 * slideToFixedPos then animates any rest position between 0 and 250 dp to the nearer end.
 * onInterceptTouchEvent feeds DOWN events to onTouchEvent so the press position is recorded even
 * when a child takes the gesture.
 */
package com.zenderen.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

/**
 * 只支持单层布局，支持阻尼滑动，且阻尼滑动下有相关动画效果
 * 顶部头View根据滑动偏移调整透明度、显示状态和位置
 * 不需要添加touchlistener
 */
public class DampingScrollView extends ScrollView {


  private static final String TAG = "ExpandedScrollView";
  /**
   * Message code and interval for the loop that detects when scrolling has stopped after release.
   */
  private static final int SCROLL_WHAT = 111;
  private static final int SCROLL_TIME = 10;

  /**
   * 要固定的头部布局
   */
  private View topView;

  private OnScrollListener mOnScrollListener;

  /**
   * Set by init, which every constructor reaches through the three-argument one; dip2px reads it.
   */
  private Context mContext = null;

  /**
   * 手指最初按下的位置
   */
  private int mOriginPosY;

  /**
   * 上一次滑动的位置
   */
  private int mLastPosY;

  /**
   * True from a successful init until the first onUpdateLayout, which this flag makes return
   * without moving the header.
   */
  private boolean mIsInit = false;

  public DampingScrollView(Context context) {
    this(context, null);
  }

  public DampingScrollView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public DampingScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    // The child check sees only children that exist at this point; onFinishInflate runs it again
    // for a layout. The header and scroll listener are set only if it passes.
    init(context);
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    init(getContext());
    //删除上下拉效果
    setOverScrollMode(View.OVER_SCROLL_NEVER);
  }

  private void init(Context context) {
    mContext = context;
    //必须明确ScrollView只能有一个子View，第一个子View也得是ViewGroup，至少要有两个子View
    if (getChildCount() == 1 && getChildAt(0) instanceof ViewGroup && ((ViewGroup) getChildAt(0)).getChildCount()>=2) {
      //要进行偏移的View
      topView = ((ViewGroup)getChildAt(0)).getChildAt(0);
      //初始化滚动位置为顶部
      post(new Runnable() {
        @Override
        public void run() {
          setScrollY(0);
        }
      });
      mIsInit = true;
      mOnScrollListener = new OnScrollListener() {
        @Override
        public void onScroll(int scrollY) {
          //顶部View随滑动渐隐
          int bottomPadding = dip2px(mContext, 83);
          // Linear fade over 83 dp. At density 2 that is 166 px, so scrollY 83 gives alpha (166 -
          // 83) / 166 = 0.5, and any scrollY from 166 up gives 0.
          float alpha = (float) (bottomPadding - Math.min(scrollY, bottomPadding)) * 1.f / (float) bottomPadding;
          topView.setAlpha(alpha);
          if (scrollY <= bottomPadding) {
            topView.setVisibility(View.VISIBLE);
            topView.setVisibility(View.VISIBLE);
          } else {
            topView.setVisibility(View.INVISIBLE);
            topView.setVisibility(View.INVISIBLE);
          }
          //更新各个View的位置
          onUpdateLayout(scrollY);
        }
      };
    }

  }

  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    super.onLayout(changed, l, t, r, b);

    handler.sendEmptyMessageDelayed(TRIM_LAYOUT, 0);
    // Layout puts the header back at its laid-out position, so the scroll-based offset is
    // reapplied after every pass.
    onUpdateLayout(getScrollY());
  }

  private static final int TRIM_LAYOUT = 112;
  /**
   * Created with the constructing thread's looper; it runs the polling loop started on finger
   * release.
   */
  private Handler handler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      switch (msg.what) {
      case SCROLL_WHAT:
        int scrollY = getScrollY();
        // Reposts while the position has changed since the last check, and two equal readings 10
        // ms apart end the loop. The first check compares against the raw touch Y stored on
        // release.
        if (mLastPosY != scrollY) {
          mLastPosY = scrollY;
          handler.sendEmptyMessageDelayed(SCROLL_WHAT, SCROLL_TIME);
        } else {
          //手指放开进行滑动
          slideToFixedPos(mOriginPosY, mLastPosY);
        }
        break;
      }
    }
  };

  @Override
  protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX,
      int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
    return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX,
        maxOverScrollY, isTouchEvent);

  }

  @Override
  public void fling(int velocityY) {
    super.fling(velocityY);
  }

  public void onResume() {
    // Public hook that reapplies the header offset for the current scroll position.
    onUpdateLayout(getScrollY());
  }

  /**
   * 拦截按下事件，并主动交给自身的onTouchEvent处理，记录手指按下的原始位置
   */
  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
    if (ev.getAction() == MotionEvent.ACTION_DOWN) {
      // Called directly because a child that consumes the press would keep DOWN from reaching
      // onTouchEvent, leaving mOriginPosY stale.
      DampingScrollView.this.onTouchEvent(ev);
    }
    return super.onInterceptTouchEvent(ev);
  }

  @Override
  public boolean onTouchEvent(MotionEvent ev) {
    int action = ev.getAction();
    switch (action) {
    case MotionEvent.ACTION_UP:
      // Stores the raw Y as the first polling baseline and starts the loop; each UP starts its own
      // chain of messages.
      mLastPosY = (int) ev.getRawY();
      handler.sendEmptyMessageDelayed(SCROLL_WHAT, SCROLL_TIME);
      break;
    case MotionEvent.ACTION_DOWN:
      mOriginPosY = (int) ev.getRawY();
      break;
    default:
      break;
    }
    return super.onTouchEvent(ev);
  }

  @Override
  protected void onScrollChanged(int l, int t, int oldl, int oldt) {
    super.onScrollChanged(l, t, oldl, oldt);
    if (mOnScrollListener != null) {
      mOnScrollListener.onScroll(t);
    }
  }

  /**
   * 更新总ContainerView中各个子View的位置
   * 如果要改每个子View的布局方式 在这里调整
   */
  private void onUpdateLayout(int scrollY) {
    //要悬浮的View的高度     250dp
    int topViewHeight = dip2px(mContext, 250);
    if (mIsInit) {
      mIsInit = false;
      //位置从外部恢复的情况不进行layout
      return;
    }
    //topView  偏移到  ScrollView最上方
    int startY = Math.max(scrollY, topViewHeight) - topViewHeight;
    if (topView != null) {
      topView.layout(0, startY, topView.getWidth(), startY
          + topView.getHeight());
    }
  }

  /**
   * 选择该移动到适合的位置还是缩回原地
   */
  private void slideToFixedPos(final int originPosY, final int lastPosY) {
    int topViewHeight = dip2px(mContext, 250);
    int scrollY = getScrollY();
    //  250  >   y 起步
    if (scrollY <= topViewHeight && scrollY > 0) {
      //手动停止惯性滑动
      smoothScrollBy(0, 1);
      smoothScrollBy(0, 1);
      if (scrollY > topViewHeight / 2) {
        //保证缩回  弹出速度达到一定的要求
        long vy = (topViewHeight - scrollY) * 500L / topViewHeight;
        ValueAnimator animator =
            ObjectAnimator.ofInt(scrollY, topViewHeight).setDuration(vy);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
          @Override
          public void onAnimationUpdate(ValueAnimator animation) {
            scrollTo(0, (int) animation.getAnimatedValue());
          }
        });
        animator.start();
      } else {
        //保证弹出  缩回速度达到一定的要求
        long vy = scrollY * 500L / topViewHeight;
        ValueAnimator animator = ObjectAnimator.ofInt(scrollY, 0).setDuration(vy);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
          @Override
          public void onAnimationUpdate(ValueAnimator animation) {
            scrollTo(0, (int) animation.getAnimatedValue());
          }
        });
        animator.start();
      }

    }
  }

  public interface OnScrollListener {

    /**
     * Receives the new vertical scroll offset from onScrollChanged.
     */
    void onScroll(int scrollY);
  }

  /**
   * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
   */
  private int dip2px(Context context, float dpValue) {
    final float scale = context.getResources().getDisplayMetrics().density;
    // Adding 0.5 before truncation rounds positive values to the nearest pixel: 83 dp at density
    // 2.75 is 228.25 + 0.5, giving 228.
    return (int) (dpValue * scale + 0.5f);
  }

}
