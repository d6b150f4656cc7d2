/*
 * Draws a ring-style progress indicator. Each setter stores its value and calls invalidate, and
 * progress is clamped to 0–100. onDraw then paints a filled disc, a clockwise arc over it whose
 * sweep is the progress share of 360 degrees, and the percentage in the centre. One Paint is
 * reused for all three, so each step resets its style and colour first.
 */
package com.lenovo.safecenter.main.ui.circle;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Ring showing a percentage: the inside colour fills the circle, the outside colour draws the arc
 * of the progress and the text shows the value.
 */
public class CircleProgressBar extends View {
	private static final float MAX_PROGRESS = 100f;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mOval = new RectF();
	private int mInsideColor = 0x33697BFF;
	private int mOutsideColor = 0xFF697BFF;
	private int mProgressTextColor = 0xFF697BFF;
	private float mTotalProgress;

	public CircleProgressBar(Context context) {
		super(context);
	}

	public CircleProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setInsideColor(int color) {
		mInsideColor = color;
		invalidate();
	}

	public void setOutsideColor(int color) {
		mOutsideColor = color;
		invalidate();
	}

	public void setProgressTextColor(int color) {
		mProgressTextColor = color;
		invalidate();
	}

	public void setProgress(int progress) {
		// Clamps to 0..100, so 150 stores 100 and -5 stores 0, and the arc never sweeps past a
		// full turn.
		mTotalProgress = Math.max(0, Math.min(MAX_PROGRESS, progress));
		invalidate();
	}

	public float getTotalProgress() {
		return mTotalProgress;
	}

	public float getMaxProgress() {
		return MAX_PROGRESS;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Sizes follow the shorter side. A 240x200 view gives a stroke of 200/12 ≈ 16.7 and a
		// radius of 100 - 16.7 ≈ 83.3, so the stroke centred on that radius stays inside the view.
		float stroke = Math.min(getWidth(), getHeight()) / 12f;
		float radius = Math.min(getWidth(), getHeight()) / 2f - stroke;
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(mInsideColor);
		canvas.drawCircle(cx, cy, radius, mPaint);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(stroke);
		mPaint.setColor(mOutsideColor);
		mOval.set(cx - radius, cy - radius, cx + radius, cy + radius);
		// -90 starts the arc at twelve o'clock, and a progress of 45 sweeps 162 degrees clockwise.
		canvas.drawArc(mOval, -90, 360 * mTotalProgress / MAX_PROGRESS, false, mPaint);
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(mProgressTextColor);
		mPaint.setTextSize(radius / 2f);
		mPaint.setTextAlign(Paint.Align.CENTER);
		// The baseline sits radius/6 below centre so that text of size radius/2 looks vertically
		// centred.
		canvas.drawText((int) mTotalProgress + "%", cx, cy + radius / 6f, mPaint);
	}
}
