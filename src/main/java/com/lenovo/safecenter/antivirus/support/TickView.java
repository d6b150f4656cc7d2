/*
 * Animates a white check mark inside a square of totalWidth pixels by scheduling its own redraws.
 * Each onDraw grows the first stroke by step1 until it reaches a third of the radius. It then
 * grows a second, upward stroke by step2 from the first stroke's end, posting frames until that
 * stroke passes the radius. The geometry comes from init, which only the attribute constructor
 * calls.
 */
package com.lenovo.safecenter.antivirus.support;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.lenovo.safecenter.antivirus.R;
import com.lenovo.safecenter.antivirus.utils.VirusUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Animated tick (check mark) drawn line by line.
 */
public class TickView extends View {

	Paint paint;
	private int progress = 0;
	private int line1X = 0;
	private int line1Y = 0;
	private int line2X = 0;
	private int line2Y = 0;
	int step2 = 5;
	int step1 = 8;
	int idraw2Count = 0;
	private int lineThick = 4;
	int checkStartX;
	int center, radius;
	RectF rectF;

	public TickView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

	}

	public TickView(Context context) {
		super(context);

	};

	// The size is read from the numeric part of android:layout_width (in dp).
	public TickView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// For a layout_width of "60dp" the pattern picks 60, which dp2px then turns into pixels;
		// with no digits, totalWidth stays 0.
		Pattern pt = Pattern.compile("\\d+");

		Matcher mt = pt
				.matcher(attrs
						.getAttributeValue("http://schemas.android.com/apk/res/android",
								"layout_width"));
		if (mt.find()) {
			totalWidth = Float.valueOf(mt.group());
		}
		totalWidth = VirusUtils.dp2px(context, totalWidth);
		init();
	};

	boolean secLineInited = false;
	float totalWidth;

	void init() {
		paint = new Paint();
		paint.setColor(getResources().getColor(R.color.white));
		paint.setStrokeWidth(lineThick);
		paint.setStyle(Paint.Style.STROKE);
		paint.setAntiAlias(true);
		center = (int) (totalWidth / 2f);
		radius = (int) (totalWidth / 2f) - lineThick;
		// With a totalWidth of 120px, center is 60, radius is 56 and the tick starts at x 36.
		checkStartX = (int) (center - totalWidth / 5f);

		rectF = new RectF(center - radius, center - radius, center + radius,
				center + radius);

	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// first stroke grows down-right until it reaches a third of the radius
		if (line1X < radius / 3) {
			line1X += step1;
			line1Y += step1;
		}
		canvas.drawLine(checkStartX, center, checkStartX + line1X, center
				+ line1Y, paint);

		// second stroke starts at the end of the first one and grows up-right
		if (line1X >= radius / 3) {
			idraw2Count++;
			// On the first frame of the second stroke this only copies the first stroke's end, so
			// that stroke has zero length.
			if (!secLineInited) {
				line2X = line1X;
				line2Y = line1Y;
				secLineInited = true;
			} else {
				line2X += step2;
				line2Y -= step2;
			}
			// The start is moved left by half the stroke width from the first stroke's end point.
			canvas.drawLine(checkStartX + line1X - lineThick / 2, center
					+ line1Y, checkStartX + line2X, center + line2Y, paint);
		}
		// With radius 56, line1X runs 8, 16, 24 and stops past 18; line2X then runs 24, 29 ... 59
		// and the animation ends. First-stroke frames wait 1 ms, the zero-length frame waits 30
		// ms, and later frames wait longer as idraw2Count grows.
		if (line2X > radius) {
			// animation finished
		} else if (line1X >= radius / 3 && line2X == line1X) {
			postInvalidateDelayed(30);
		} else if (line1X >= radius / 3 && line2X > line1X) {
			postInvalidateDelayed((idraw2Count / 5) + 1);
			Log.w("TickView", "*****" + idraw2Count);
		} else {
			postInvalidateDelayed(1);
		}

	}
}
