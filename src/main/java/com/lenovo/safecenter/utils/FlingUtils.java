/*
 * Decides from a stream of touch events whether a gesture ended as a fast swipe. A touch handler
 * passes each event to one of the two detection methods. Both methods share one lazily obtained
 * VelocityTracker, the active pointer id and the last-press time, so one gesture should be fed to
 * only one of them. initData should run first, because it supplies the velocity cap used at
 * ACTION_UP. A method returns true only on the ACTION_UP that ends a qualifying swipe, and false
 * for every other event.
 */
package com.lenovo.safecenter.utils;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

import com.zenderen.utils.log.LogUtil;

public class FlingUtils {
	/**
	 * Wall-clock time of the latest ACTION_DOWN, used to spot a second press within 200 ms.
	 */
	private long lastEvenTime;
	/**
	 * Id of the first finger recorded at ACTION_DOWN and read at ACTION_UP; reset to
	 * INVALID_POINTER when a gesture ends.
	 */
	private int mActivePointerId = -1;
	private Context mContext;
	/**
	 * Set by initData; passed as the velocity cap, and it stays 0 if initData was never called.
	 */
	private int mMaximumVelocity;
	private int mMinimumVelocity;
	private float mLastMotionX;
	private float mLastMotionY;
	/**
	 * Created on the first event of a gesture, then recycled and nulled on ACTION_UP or
	 * ACTION_CANCEL so the next gesture starts empty.
	 */
	private VelocityTracker mVelocityTracker;
	private final static int INVALID_POINTER = -1;

	public FlingUtils(Context context) {
		mContext = context;
	}

	private Rect normal = new Rect();

	/**
	 * Reads the platform's density-scaled fling limits; it needs the context given to the
	 * constructor.
	 */
	public void initData() {
		final ViewConfiguration configuration = ViewConfiguration
				.get(mContext);
		mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
		mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
	}

	/**
	 * Returns true when the finger lifts while moving right faster than 400 px/s. For example, an
	 * x velocity of 650 returns true, while -650 or 300 returns false.
	 */
	public boolean fling(MotionEvent ev) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		// Every event, including the DOWN, is added before the switch so the velocity covers the
		// whole gesture.
		mVelocityTracker.addMovement(ev);
		final int action = ev.getAction();
		boolean isfilng = false;
		switch (action & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN: {
			LogUtil.d("Touch", "onTouch B ACTION_DOWN ");
			final float x = ev.getX();
			final float y = ev.getY();
			// A second press within 200 ms is turned into a cancel
			if (System.currentTimeMillis() - lastEvenTime < 200) {
				// The DOWN branch is already chosen, so this call still records the press; only
				// code that reads the event afterwards sees a cancel.
				ev.setAction(MotionEvent.ACTION_CANCEL);
			}
			lastEvenTime = System.currentTimeMillis();
			mLastMotionY = y;
			mLastMotionX = x;
			mActivePointerId = ev.getPointerId(0);
			break;
		}

		case MotionEvent.ACTION_MOVE: {
			LogUtil.d("Touch", "onTouch B ACTION_MOVE ");
			break;
		}

		case MotionEvent.ACTION_UP:
			LogUtil.d("Touch", "onTouch B ACTION_UP ");
			final VelocityTracker velocityTracker = mVelocityTracker;
			// Units of 1000 give pixels per second, and each axis is clamped to plus or minus
			// mMaximumVelocity.
			velocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
			int initialVelocitx = (int) velocityTracker
					.getXVelocity(mActivePointerId);
			int initialVelocity = (int) velocityTracker
					.getYVelocity(mActivePointerId);
			LogUtil.d("Touch", "B " + "initialVelocitx = " + initialVelocitx
					+ " initialVelocity = " + initialVelocity
					+ " mMinimumVelocity = " + mMinimumVelocity);

			// The fixed 400 threshold applies; mMinimumVelocity is only logged.
			if (initialVelocitx > 0
					&& (Math.abs(initialVelocitx) > 400)) {
				isfilng = true;
			}

			mActivePointerId = INVALID_POINTER;				
			if (mVelocityTracker != null) {
				mVelocityTracker.recycle();
				mVelocityTracker = null;
			}	
			
			break;

		// Ends the gesture without reporting a fling, and frees the tracker so it is not reused.
		case MotionEvent.ACTION_CANCEL:	
			mActivePointerId = INVALID_POINTER;
			if (mVelocityTracker != null) {
				mVelocityTracker.recycle();
				mVelocityTracker = null;
			}
			break;
		default:
			break;
		}
		return isfilng;
	}	

	/**
	 * Returns true when the finger lifts while moving up faster than 2000 px/s. Screen y grows
	 * downward, so upward motion has negative velocity. For example, -2500 returns true, while
	 * -1500 or 2500 returns false. The x velocity is only logged.
	 */
	public boolean flingForZoomInScrollView(MotionEvent ev) {

		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
		final int action = ev.getAction();
		boolean isfilng = false;
		switch (action & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN: {
			LogUtil.d("Touch", "onTouch B ACTION_DOWN ");
			final float x = ev.getX();
			final float y = ev.getY();
			// A second press within 200 ms is turned into a cancel
			if (System.currentTimeMillis() - lastEvenTime < 200) {
				ev.setAction(MotionEvent.ACTION_CANCEL);
			}
			lastEvenTime = System.currentTimeMillis();
			mLastMotionY = y;
			mLastMotionX = x;
			mActivePointerId = ev.getPointerId(0);
			break;
		}

		case MotionEvent.ACTION_MOVE: {
			LogUtil.d("Touch", "onTouch B ACTION_MOVE ");
			break;
		}

		case MotionEvent.ACTION_UP:
			LogUtil.d("Touch", "onTouch B ACTION_UP ");
			final VelocityTracker velocityTracker = mVelocityTracker;
			velocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
			int initialVelocitx = (int) velocityTracker
					.getXVelocity(mActivePointerId);
			int initialVelocity = (int) velocityTracker
					.getYVelocity(mActivePointerId);
			LogUtil.d("Touch", "" + "initialVelocitx = " + initialVelocitx
					+ " initialVelocity = " + initialVelocity
					+ " mMinimumVelocity = " + mMinimumVelocity);

			if (initialVelocity < 0 && (Math.abs(initialVelocity) > 2000)) {
				isfilng = true;
			}

			mActivePointerId = INVALID_POINTER;				
			if (mVelocityTracker != null) {
				mVelocityTracker.recycle();
				mVelocityTracker = null;
			}	
			
			break;

		case MotionEvent.ACTION_CANCEL:	
			mActivePointerId = INVALID_POINTER;
			if (mVelocityTracker != null) {
				mVelocityTracker.recycle();
				mVelocityTracker = null;
			}
			break;
		default:
			break;
		}
		return isfilng;
	}

}
