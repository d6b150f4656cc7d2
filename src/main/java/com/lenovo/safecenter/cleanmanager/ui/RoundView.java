/*
 * Draws a ring chart. First comes a full light-grey circle, then one coloured arc per entry, laid
 * end to end clockwise from the top, each sweeping its percent times 3.6 degrees. Each arc is
 * clipped so that the coloured arcs together never pass the full circle. setEntryList copies the
 * list and schedules a redraw.
 */
package com.lenovo.safecenter.cleanmanager.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.lenovo.safecenter.cleanmanager.diskinfo.DiskInfoEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * A ring chart of a volume's usage: one arc per entry, in the entry's colour, sized by its share
 * of the volume; the rest of the ring (free space) stays grey.
 */
public class RoundView extends View {

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mOval = new RectF();
	private List<DiskInfoEntry> mEntryList = new ArrayList<DiskInfoEntry>();

	public RoundView(Context context) {
		super(context);
	}

	public RoundView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setEntryList(List<DiskInfoEntry> list) {
		// Copying the list means later changes to the caller's list do not show until setEntryList
		// is called again. A null list throws here.
		mEntryList = new ArrayList<DiskInfoEntry>(list);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The stroke is an eighth of the shorter side. The oval is inset by half a stroke so that
		// the ring fits inside the view. For a 400x200 view, stroke is 25, side is 175 and the
		// oval spans (112.5, 12.5) to (287.5, 187.5).
		float stroke = Math.min(getWidth(), getHeight()) / 8f;
		float side = Math.min(getWidth(), getHeight()) - stroke;
		mOval.set((getWidth() - side) / 2, (getHeight() - side) / 2,
				(getWidth() + side) / 2, (getHeight() + side) / 2);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(stroke);
		mPaint.setColor(Color.LTGRAY);
		canvas.drawArc(mOval, 0, 360, false, mPaint);
		float start = -90;
		for (DiskInfoEntry entry : mEntryList) {
			// 270 - start is the number of degrees left before the ring closes at the top. With
			// 60% and then 50%, the first arc sweeps 216 degrees and moves start to 126, and the
			// second is cut from 180 to 144 degrees.
			float sweep = Math.min(entry.getPercent() * 3.6f, 270 - start);
			mPaint.setColor(entry.getColor());
			canvas.drawArc(mOval, start, sweep, false, mPaint);
			start += sweep;
		}
	}
}
