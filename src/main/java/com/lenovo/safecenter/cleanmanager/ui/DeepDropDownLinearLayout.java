package com.lenovo.safecenter.cleanmanager.ui;

import android.content.Context;
import android.content.res.TypedArray;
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

/**
 * A linear layout with a hotspot header that can be dragged down and up.
 */
public class DeepDropDownLinearLayout extends LinearLayout {
	public static int ARROW_DOWN = 0;
	public static int ARROW_UP = 1;

	/** The shrink sum count. */
	private static final int SHRINK_SUM_COUNT = 2;

	/** The state listener. */
	private StateListener mStateListener;

	/** The context. */
	private Context mContext;

	/** The hotspot view. */
	private View mHotspotView;

	/** The Scorllable view. */
	private View mScorllableView;

	/** The toggle layout. */
	private View toggleLayout;

	/** The toggle text. */
	private TextView toggleText;

	/** The refresh marget top. */
	public int refreshMargetTop;

	/** The scroller. */
	private Scroller scroller;

	/** The is being dragged. */
	private boolean isBeingDragged;

	/** The is open. */
	private boolean isOpen;

	/** The is drop down enable. */
	private boolean isDropDownEnable;

	/** The can touch. */
	private boolean canTouch;

	/** The is deep. */
	private boolean isDeep;

	/** The cur arrow direction. */
	public int arrowDirection;

	/** The lay out id. */
	private int layoutId;

	/** The last y. */
	private int lastY;

	/** The last x. */
	private int lastX;

	/** The touch slop. */
	private int touchSlop;

	/** The isDeepCleanBackgroundNull//deep clean title text. */
	private boolean isDeepCleanBackgroundNull;

	/** The Constant MOVEMENT_FACTOR. */
	private static final float MOVEMENT_FACTOR = (float) 0.6;
	private int shrinkCount = 0;

	/**
	 * Instantiates a new deep drop down linear layout.
	 * 
	 * @param context
	 *            the context
	 * @param attrs
	 *            the attrs
	 */
	public DeepDropDownLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

		isOpen = false;

		isDropDownEnable = true;

		arrowDirection = 0;

		layoutId = -1;

		lastY = Integer.MIN_VALUE;

		lastX = Integer.MIN_VALUE;

		isBeingDragged = false;

		isDeepCleanBackgroundNull = false;

		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.RefreshableView, R.attr.refreshableViewStyle, 0);

		if (typedArray != null) {
			for (int i = 0, n = typedArray.getIndexCount(); i < n; i++) {
				int attr = typedArray.getIndex(i);

				if (attr == R.styleable.SelectorView_maxVisibleCount) {
					layoutId = typedArray.getInteger(attr, -1);
				}
			}

			typedArray.recycle();
		}

		init(context);
		setLayout(layoutId);
	}

	/**
	 * Checks whether the scrollable view is scrolled away from its top.
	 * 
	 * @return true, if successful
	 */
	private boolean canScroll() {
		if (mScorllableView instanceof ScrollView) {
			if (((ScrollView) mScorllableView).getScrollY() != 0) {
				return true;
			}
		} else if (mScorllableView instanceof ListView) {
			ListView lv = (ListView) mScorllableView;

			if (lv.getChildCount() > 0) {
				// The list counts as at its top only when position 0 is first and its top lies
				// within 3 px of the list padding. An empty list or any other view type reports
				// false.
				return !((Math.abs(lv.getChildAt(0).getTop()
						- lv.getListPaddingTop()) < 3) && (lv
						.getFirstVisiblePosition() == 0));
			}
		} else if (mScorllableView instanceof GridView) {
			GridView lv = (GridView) mScorllableView;

			if (lv.getChildCount() > 0) {
				return !((Math.abs(lv.getChildAt(0).getTop()
						- lv.getListPaddingTop()) < 3) && (lv
						.getFirstVisiblePosition() == 0));
			}
		}

		return false;
	}

	/**
	 * Close.收起
	 */
	public void close() {
		// From API 11, execute() runs tasks one after another, so the thread-pool executor is used
		// to let this animation run alongside other tasks.
		if (Build.VERSION.SDK_INT >= 11) {
			// Each step moves the header by 60 px and sleeps 60 ms. The sign gives the direction.
			new AsynMove().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, -60);
		} else {
			new AsynMove().execute(-60);
		}
	}
    
	public void closeAtOnce() {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHotspotView
				.getLayoutParams();
		lp.topMargin = refreshMargetTop;
		mHotspotView.setLayoutParams(lp);
		mHotspotView.invalidate();
		invalidate();
		setOpen(false);
		toggleText.setVisibility(View.INVISIBLE);

		if (mStateListener != null) {
			mStateListener.onClose();
		}
	}


	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.ViewGroup#computeScroll()
	 */
	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			int curY = scroller.getCurrY();
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHotspotView
					.getLayoutParams();
			// The animation is never allowed to place the header above its collapsed position.
			lp.topMargin = Math.max(curY, refreshMargetTop);
			mHotspotView.setLayoutParams(lp);
			mHotspotView.invalidate();
			invalidate();
		}
	}

	/**
	 * Do movement.移动
	 * 
	 * @param yMove
	 *            the y move
	 */
	private void doMovement(int yMove) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHotspotView
				.getLayoutParams();

		// The top margin is kept within [refreshMargetTop, 0]. With refreshMargetTop -160 and
		// margin -30, a move of +50 gives 20, which is clamped to 0. A move of -30 from -150 gives
		// -180, which is raised to -160.
		if (yMove > 0) {
			lp.topMargin += yMove;

			if (lp.topMargin > 0) {
				lp.topMargin = 0;
			}

			// mStateListener is called without a null check here, so a listener must be set before
			// any drag or animated move.
			mStateListener.onStartMove();

			mHotspotView.setLayoutParams(lp);
			mHotspotView.invalidate();
			mStateListener.onMove();
			invalidate();
		} else if (yMove < 0 && lp.topMargin > refreshMargetTop) {
			lp.topMargin += yMove;
			lp.topMargin = Math.max(lp.topMargin, refreshMargetTop);


			mStateListener.onStartMove();

			mHotspotView.setLayoutParams(lp);
			mHotspotView.invalidate();
			toggleText.setVisibility(View.INVISIBLE);
			mStateListener.onMove();
			invalidate();
		}

		// The arrow points up only when fully open (margin 0). Any lower position points it down.
		if (lp.topMargin >= 0) {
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
	 * Do movement.
	 * 
	 * @param yMove
	 *            the y move
	 * @param factor
	 *            the factor
	 */
	private void doMovement(int yMove, int factor) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHotspotView
				.getLayoutParams();

		if (yMove > 0) {
			lp.topMargin += yMove * factor;

			if (lp.topMargin > 0) {
				lp.topMargin = 0;
			}

			mHotspotView.setLayoutParams(lp);
			mHotspotView.invalidate();
			invalidate();
		} else if (yMove < 0 && lp.topMargin > refreshMargetTop) {
			lp.topMargin += yMove * factor;

			lp.topMargin = Math.max(lp.topMargin, refreshMargetTop);
			mHotspotView.setLayoutParams(lp);
			mHotspotView.invalidate();
			invalidate();
		}

		if (lp.topMargin >= 0) {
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
	 * Fling.
	 */
	private void fling() {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHotspotView
				.getLayoutParams();

		// There are three outcomes on release: fully open snaps open, partly open animates back to
		// collapsed, and collapsed only records the closed state.
		if (lp.topMargin >= 0) {
			refresh();
		} else if (lp.topMargin > refreshMargetTop) {
			scroller.startScroll(0, lp.topMargin, 0, refreshMargetTop
					- lp.topMargin);
			requestLayout();
			invalidate();

			setOpen(false);
			toggleText.setVisibility(View.INVISIBLE);

			if (mStateListener != null) {
				mStateListener.onClose();
			}
		} else if (lp.topMargin <= refreshMargetTop) {
			setOpen(false);
			toggleText.setVisibility(View.INVISIBLE);

			if (mStateListener != null) {
				mStateListener.onClose();
			}
		}
	}

	/**
	 * Gets the first scrllabel view.
	 * 
	 * @param vp
	 *            the vp
	 * @return the first scrllabel view
	 */
	private View getFirstScrllabelView(ViewGroup vp) {
		// Searches depth-first and returns the first ScrollView or ListView found, or null if
		// there is none.
		if (vp instanceof ScrollView || vp instanceof ListView) {
			return vp;
		}

		View result = null;

		if (vp.getChildCount() > 0) {
			for (int i = 0; i < vp.getChildCount(); i++) {
				View v = vp.getChildAt(i);

				if (v instanceof ScrollView || v instanceof ListView) {
					return v;
				} else {
					if (v instanceof ViewGroup) {
						result = getFirstScrllabelView((ViewGroup) v);

						if (result != null) {
							return result;
						}
					}
				}
			}
		}

		return result;
	}

	/**
	 * Gets the hotspot view.
	 * 
	 * @return the hotspot view
	 */
	public View getHotspotView() {
		return mHotspotView;
	}

	/**
	 * Gets the state listener.
	 * 
	 * @return the state listener
	 */
	public StateListener getStateListener() {
		return mStateListener;
	}

	/**
	 * Gets the toggle layout.
	 * 
	 * @return the toggle layout
	 */
	public View getToggleLayout() {
		return toggleLayout;
	}

	/**
	 * Gets the toggle text.
	 * 
	 * @return the toggle text
	 */
	public TextView getToggleText() {
		return toggleText;
	}

	/**
	 * Inits the.初始化
	 * 
	 * @param context
	 *            the context
	 */
	public void init(Context context) {
		scroller = new Scroller(getContext());
		mContext = context;

		// Init. Holder layout
		mHotspotView = LayoutInflater.from(getContext()).inflate(
				R.layout.cleanmgr_deepclean_title, null);
		toggleText = (TextView) mHotspotView.findViewById(R.id.toggle_text);
		toggleText.setText(R.string.cleanmgr_fm_title_suggestclean);
		toggleLayout = mHotspotView.findViewById(R.id.toggle_layout);
		toggleLayout.setOnClickListener(new OnClickListener() {         
			@Override
			public void onClick(View v) {
				mStateListener.onToggleClick(toggleText);
			}
		});
		// The collapsed position is a negative top margin, which hides that much of the header
		// above the layout.
		refreshMargetTop = -Tools.getPixelByDip(mContext, 80);
		// add layout for hotspoint area

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,Tools.getPixelByDip(mContext,182));
		lp.topMargin = 0;
		mHotspotView.setLayoutParams(lp);
		lp.gravity = Gravity.CENTER;
		addView(mHotspotView);

		touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
	}

	/**
	 * Checks if is can touch.
	 * 
	 * @return true, if is can touch
	 */
	public boolean isCanTouch() {
		return canTouch;
	}

	/**
	 * Checks if is deep.
	 * 
	 * @return true, if is deep
	 */
	public boolean isDeep() {
		return isDeep;
	}

	public boolean isDeepCleanBackgroundNull() {
		return isDeepCleanBackgroundNull;
	}

	/**
	 * Checks if is open.
	 * 
	 * @return true, if is open
	 */
	public boolean isOpen() {
		return isOpen;
	}

	/**
	 * Move.移动
	 * 
	 * @param yMove
	 *            the y move
	 */
	public void move(int yMove) {
		new AsynMoveOneStep().execute(yMove);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View#onFinishInflate()
	 */
	protected void onFinishInflate() {
		super.onFinishInflate();

		// The layout must contain one of these two ids, or inflation fails with an exception.
		mScorllableView = findViewById(R.id.new_expandableListView);
		
		if (mScorllableView == null) {
			mScorllableView = findViewById(R.id.deepclean_mainlistview);
		}

		if (mScorllableView == null) {
			throw new IllegalArgumentException(
					"can not find a scrollable view in refresh view");
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.view.ViewGroup#onInterceptTouchEvent(android.view.MotionEvent)
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		LogUtil.d("garbageclean", "refreshMargetTop=" + refreshMargetTop);
		if (!isDropDownEnable) {
			return false;
		}

		int action = ev.getAction();

		LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) mHotspotView
				.getLayoutParams();

		int y = (int) ev.getRawY();

		int x = (int) ev.getRawX();



		// When open, a move more than 6 px downward since the last down is intercepted at once.
		// Moves of 6 px or less are passed to the child.
		if (isOpen) {
			if ((action != MotionEvent.ACTION_MOVE)
					&& (action == MotionEvent.ACTION_DOWN)) {
				lastY = y;

				lastX = x;
				return false;
			}

			if (action == MotionEvent.ACTION_DOWN) {
				lastY = y;

				lastX = x;
			} else {
				if (action == MotionEvent.ACTION_MOVE) {
					if ((y - lastY) > 6 && lastY > 0) {
						return true;
					}
				}

				if ((action == MotionEvent.ACTION_MOVE)
						&& ((Math.abs(y - lastY) >= 0) && (Math.abs(y - lastY) <= 6))) {
					return false;
				}
			}
		}

		switch (action) {
		case MotionEvent.ACTION_DOWN: {
			lastY = y;

			lastX = x;

			// Dragging starts on down only while the header is not fully collapsed. A running
			// scroll animation is stopped so the finger takes over.
			if (lp1.topMargin > refreshMargetTop) {
				if (!scroller.isFinished()) {
					scroller.abortAnimation();
				}

				isBeingDragged = true;
			} else {
				isBeingDragged = false;
			}

			break;
		}

		case MotionEvent.ACTION_MOVE: {
			int diff = Math.abs(y - lastY);

			int xDiff = Math.abs(x - lastX);

			// Moves that are at least as horizontal as vertical are never intercepted.
			if (xDiff >= diff) {
				return false;
			}

			if (diff > touchSlop) {
				isBeingDragged = true;

				// moving up
				if ((y - lastY) < -6) {
					// Upward moves on a collapsed header are left to the child, since there is
					// nothing left to hide.
					if (lp1.topMargin <= refreshMargetTop) {
						isBeingDragged = false;
					}
				}
				// moving down
				else if ((y - lastY) > 6) {
					// leave the event to the scrollable view while it is not at its top
					if (canScroll()) {
						isBeingDragged = false;
					}
				}
			}

			break;
		}

		case MotionEvent.ACTION_UP: {
			isBeingDragged = false;

			break;
		}

		case MotionEvent.ACTION_CANCEL: {
			isBeingDragged = false;

			break;
		}
		}

		return isBeingDragged;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View#onTouchEvent(android.view.MotionEvent)
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// While touch is disabled, every event is consumed without moving the header.
		if (!canTouch) {

			return true;

		}

		super.onTouchEvent(event);

		int action = event.getAction();

		int y = (int) event.getRawY();

		switch (action) {

		case MotionEvent.ACTION_DOWN: {
			lastY = y;
			break;
		}

		case MotionEvent.ACTION_MOVE: {
			// Without a recorded down there is no reference point, so the first move only sets
			// one.
			if (lastY == Integer.MIN_VALUE) {
				lastY = y;

				return true;
			}

			int yMove = y - lastY;

			// Moves of -6 to 5 px are ignored. lastY is not updated, so small moves add up until
			// one exceeds the threshold. Note the range is uneven: a downward 6 moves the header,
			// an upward 6 does not.
			if (yMove < 6 && yMove >= -6) {
				return true;
			}

			// While the scrollable view is visible and no drag was started, moves are consumed
			// without moving the header.
			if (!isBeingDragged && (mScorllableView != null)) {
				if (mScorllableView.getVisibility() == View.VISIBLE) {
					return true;
				}
			}

			doMovement(yMove);

			lastY = y;

			return true;
		}

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL: {
			fling();

			break;
		}

		case MotionEvent.ACTION_OUTSIDE:
		default:
			break;
		}

		return true;
	}

	/**
	 * On touch event.触摸
	 * 
	 * @param event
	 *            the event
	 * @param factor
	 *            the factor
	 * @return true, if successful
	 */
	public boolean onTouchEvent(MotionEvent event, int factor) {

		if (!canTouch) {

			return true;

		}

		super.onTouchEvent(event);

		int action = event.getAction();

		int y = (int) event.getRawY();

		int x = (int) event.getRawX();

		switch (action) {

		case MotionEvent.ACTION_DOWN: {
			lastY = y;

			lastX = x;

			break;
		}

		case MotionEvent.ACTION_MOVE: {
			if (lastY == Integer.MIN_VALUE) {
				lastY = y;

				return true;
			}

			int yMove = y - lastY;

			// This variant uses a smaller dead zone of -2 to 1 px. Each accepted move is
			// multiplied by factor before clamping.
			if (yMove < 2 && yMove >= -2) {
				return true;
			}

			if (!isBeingDragged && (mScorllableView != null)) {
				if (mScorllableView.getVisibility() == View.VISIBLE) {
					return true;
				}
			}

			doMovement(yMove, factor);

			lastY = y;

			return true;
		}

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL: {
			fling();

			break;
		}

		case MotionEvent.ACTION_OUTSIDE:
		default:
			break;
		}

		return true;
	}

	/**
	 * Open.打开
	 */
	public void open() {
		if (Build.VERSION.SDK_INT >= 11) {
			new AsynMove().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 60);
		} else {
			new AsynMove().execute(60);
		}
	}

	public void openHotshotLayout() {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHotspotView
				.getLayoutParams();

		lp.topMargin = 0;
		mHotspotView.setLayoutParams(lp);

		mHotspotView.invalidate();
		invalidate();

	}

	public void refresh() {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHotspotView
				.getLayoutParams();

		// Animates from the current margin to 0, the fully open position.
		scroller.startScroll(0, lp.topMargin, 0, 0 - lp.topMargin);
		requestLayout();
		invalidate();

		setOpen(true);

		// The toggle text is shown only when it differs from the default title and the deep-clean
		// background flag is false.
		if (!getResources()
				.getString(R.string.cleanmgr_fm_title_suggestclean)
				.equals(toggleText.getText()) && !isDeepCleanBackgroundNull) {
			toggleText.setVisibility(View.VISIBLE);
		}
		if (mStateListener != null) {
			mStateListener.onOpen();
		}
	}

	/**
	 * Sets the can touch.
	 * 
	 * @param canTouch
	 *            the new can touch
	 */
	private void setCanTouch(boolean canTouch) {
		this.canTouch = canTouch;
	}

	public void initTouchAndDropStatus() {
		setCanTouch(false);
		setDropDownEnable(false);
	}

	/**
	 * Sets the deep flag.
	 * 
	 * @param isDeep
	 *            the new deep flag
	 */
	public void setDeep(boolean isDeep) {
		this.isDeep = isDeep;
	}

	/**
	 * Sets the deep clean background null.
	 *
	 * @param isDeepCleanBackgroundNull the new deep clean background null
	 */
	public void setDeepCleanBackgroundNull(boolean isDeepCleanBackgroundNull) {
		this.isDeepCleanBackgroundNull = isDeepCleanBackgroundNull;
	}

	/**
	 * Sets the drop down enable.
	 * 
	 * @param isDropDownEnable
	 *            the new drops the down enable
	 */
	private void setDropDownEnable(boolean isDropDownEnable) {
		this.isDropDownEnable = isDropDownEnable;
	}

	/**
	 * Sets the layout.
	 * 
	 * @param layoutId
	 *            the new layout
	 */
	public void setLayout(int layoutId) {
		// Only positive ids are applied. The default of -1 leaves the children unchanged.
		if (layoutId > 0) {
			this.layoutId = layoutId;

			// The hotspot is re-added first so it stays the topmost child, above the inflated
			// content.
			removeAllViews();

			addView(mHotspotView);
			addView(LayoutInflater.from(getContext()).inflate(layoutId, null));

		}
	}

	/**
	 * Sets the open.
	 * 
	 * @param isOpen
	 *            the new open
	 */
	public void setOpen(boolean isOpen) {
		this.isOpen = isOpen;

		// lastY is reset to 0, not MIN_VALUE. While it stays 0, the open-state intercept test
		// needs lastY > 0 and ignores moves until a fresh ACTION_DOWN records a real position.
		lastY = 0;
	}

	/**
	 * Sets the state listener.
	 * 
	 * @param stateListener
	 *            the new state listener
	 */
	public void setStateListener(StateListener stateListener) {
		mStateListener = stateListener;
	}

	/**
	 * Sets the toggle layout.
	 * 
	 * @param toggleLayout
	 *            the new toggle layout
	 */
	public void setToggleLayout(View toggleLayout) {
		this.toggleLayout = toggleLayout;
	}

	/**
	 * Sets the toggle text.
	 * 
	 * @param toggleText
	 *            the new toggle text
	 */
	public void setToggleText(TextView toggleText) {
		this.toggleText = toggleText;
	}

	/**
	 * Shrink.缩小
	 * 
	 * @param distance
	 *            the distance
	 */
	public void shrink(int distance) {
		shrinkCount++;
		// Uses the thread-pool executor from API 11 so shrink steps are not queued behind other
		// AsyncTasks.
		if (Build.VERSION.SDK_INT >= 11) {
			new AsynShrink().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, distance);
		} else {
			new AsynShrink().execute(distance);
		}
	}

	class AsynMove extends AsyncTask<Integer, Integer, Void> {
		private boolean notified;

		@Override
		protected Void doInBackground(Integer... length) {
			int count;

			// Step count is the hotspot height divided by the step size, plus one when
			// refreshMargetTop is not a multiple of it. For example, height 360 with step 60 gives
			// 6 or 7 steps, each followed by a 60 ms sleep.
			if (((refreshMargetTop % Math.abs(length[0])) == 0)) {
				count = mHotspotView.getHeight() / Math.abs(length[0]);
			} else {
				count = mHotspotView.getHeight() / Math.abs(length[0]) + 1;
			}

			for (int i = 0; i < count; i++) {
				// Publishing hands each step to onProgressUpdate, which runs on the UI thread, so
				// the layout params are only changed there.
				publishProgress(length);

				try {
					Thread.sleep(Math.abs(length[0]));
				} catch (InterruptedException e) {
					LogUtil.e("cleanmanager_", e.getMessage());
				}
			}

			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHotspotView
					.getLayoutParams();

			// Opening and closing are detected only once the margin reaches a bound. Steps that
			// stop between the bounds leave the open state unchanged.
			doMovement(values[0]);

			if (lp.topMargin >= 0 && !notified) {
				notified = true;
				setOpen(true);

				isBeingDragged = true;

				if (!getResources()
						.getString(R.string.cleanmgr_fm_title_suggestclean)
						.equals(toggleText.getText())
						&& !isDeepCleanBackgroundNull) {
					toggleText.setVisibility(View.VISIBLE);
				}
				
				if (mStateListener != null) {
					mStateListener.onOpen();
				}
			} else if (lp.topMargin <= refreshMargetTop && !notified) {
				notified = true;
				setOpen(false);

				isBeingDragged = false;

				toggleText.setVisibility(View.INVISIBLE);

				if (mStateListener != null) {
					// Reached only when the margin is at or above the collapsed bound.
					mStateListener.onClose();
				}
			}

		}
	}

	class AsynMoveOneStep extends AsyncTask<Integer, Integer, Void> {

		@Override
		protected Void doInBackground(Integer... length) {
			publishProgress(length);
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			doMovement(values[0]);
		}

	}

	/**
	 * The Class AsynShrink.
	 */
	class AsynShrink extends AsyncTask<Integer, Integer, Void> {
		private int delta;

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.os.AsyncTask#doInBackground(Params[])
		 */
		@Override
		protected Void doInBackground(Integer... length) {
			int count;

			final int bottom = 120;

			// Ceiling division over 120 steps' worth of distance. Step 7 gives 120 / 7 = 17, plus
			// 1 = 18 steps; step 60 gives exactly 2. A distance of 0 makes the modulo divide by
			// zero.
			if ((bottom % Math.abs(length[0])) == 0) {
				count = bottom / Math.abs(length[0]);
			} else {
				count = bottom / Math.abs(length[0]) + 1;
			}

			delta = length[0];

			for (int i = 0; i < count; i++) {
				publishProgress(length);

				try {
					Thread.sleep(Math.abs(length[0]));
				} catch (InterruptedException e) {
					LogUtil.e("cleanmanager_", e.getMessage());
				}
			}

			return null;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
		 */
		@Override
		protected void onPostExecute(Void result) {
			// The sign of the last distance decides whether touch and drop-down are enabled once
			// shrinking finishes.
			if (delta > 0) {
				setDropDownEnable(true);
				setCanTouch(true);
			}else{
				setDropDownEnable(false);
				setCanTouch(false);
			}
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.os.AsyncTask#onProgressUpdate(Progress[])
		 */
		@Override
		protected void onProgressUpdate(Integer... values) {
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHotspotView
					.getLayoutParams();

			// A positive distance shrinks the header and a negative one grows it. The collapsed
			// margin then follows the new height, so closing hides the header fully.
			int bottom = -Tools.getPixelByDip(mContext, values[0]);
			// 缩放高度
			lp.height += bottom;

			// 计算marginTop
			refreshMargetTop = -lp.height;

			mHotspotView.setLayoutParams(lp);

			setOpen(true);

		}

	}

	/**
	 * The listener interface for receiving state events of this layout. It is
	 * registered with setStateListener.
	 */
	public interface StateListener {

		/**
		 * On close.
		 */
		void onClose();

		/**
		 * On move.
		 */
		void onMove();

		/**
		 * On open.
		 */
		void onOpen();

		/**
		 * On start move.
		 */
		void onStartMove();

		/**
		 * On toggle click.
		 * 
		 * @param textView
		 *            the text view
		 */
		void onToggleClick(TextView textView);
	}
}
