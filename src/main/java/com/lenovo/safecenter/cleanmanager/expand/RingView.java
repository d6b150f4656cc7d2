/*
 * Draws a pulsing ring: each onDraw strokes one circle around a fixed center and grows its radius
 * by one pixel. It requests another redraw from inside drawing, so frames keep coming while the
 * view is drawn. The center comes from a stored width value and a 240dp height. The radius, stroke
 * width and color come from resources, and public setters replace them.
 */
package com.lenovo.safecenter.cleanmanager.expand;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.lenovo.safecenter.cleanmanager.R;

public class RingView extends View {
	private Paint paint;
	private int centerX; // 中心点X
	private int centerY; // 中心点y
	private int radiu; // 半径r
	private int offset1; // 第一圆大于第二圆的偏移量
	private int offset2; // 第二圆大于第一圆的偏移量
	private int color_2;
	private int width;

	public RingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		offset1 = 0;
		offset2 = 30;
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		SharedPreferences sp = context.getSharedPreferences("cleanmgrdx",
				Context.MODE_MULTI_PROCESS);
		// The width is read from a preference file opened in multi-process mode. The default of
		// 720 gives centerX 360.
		int tmpDx = sp.getInt("dx", 720);
		centerX = tmpDx / 2;
		// Half of 240dp in pixels. At density 2.0 this is 480 / 2 = 240.
		centerY = RingView.dip2px(context, 240) / 2;
		radiu = getResources().getDimensionPixelSize(R.dimen.new_cleanmgr_head_radius);
		color_2 =	 getResources().getColor(R.color.new_cleanmgr_huan_color);
		width =  getResources().getDimensionPixelSize(R.dimen.new_cleanmgr_head_huan);
	}

	public RingView(Context context) {
		this(context, null);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		paint.setColor(color_2);
		DrawCircleOne(canvas);
	}

	/**
	 * 重绘第一个外圆
	 * 
	 * @param canvas
	 */
	private void DrawCircleOne(Canvas canvas) {
		// Schedules the next frame, which makes the animation a continuous redraw loop.
		this.postInvalidate();
		paint.setARGB(255, 0xd4, 0xe1, 0xe9);
		paint.setStrokeWidth(width);
		// Outer radius is base radius plus growing offset plus stroke width.
		canvas.drawCircle(centerX, centerY, radiu + offset1 + width, paint);// 外圆
		// The offset wraps once it reaches centerX - centerY, e.g. 360 - 240 = 120 frames per
		// cycle. If that difference is zero or negative, the offset resets every frame and the
		// ring stops growing.
		if (offset1 >= ( centerX - centerY )) {// 第一层圆超过第二层后重头再累加
			offset1 = 0;
		}
		offset1++;
	}

	/**
	 * 重绘第二个外圆
	 * 
	 * @param canvas
	 */
	@SuppressWarnings("unused")
	private void DrawCircleTwo(Canvas canvas) {
		this.postInvalidate();
		paint.setARGB(255, 0xd4, 0x78, 0xf0);
		paint.setStrokeWidth(width);// 圆环宽度
		canvas.drawCircle(centerX, centerY, radiu + offset2 + width / 2, paint);
		if (offset2 >= 160) { 
			offset2 = 30;
		}
		offset2++;
	}

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adds 0.5 before truncating to round to the nearest pixel: 240dp at density 1.5 gives
		// 360.5, which becomes 360.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * Moving X also changes the wrap bound centerX - centerY used in DrawCircleOne.
	 */
	public void setCenter(int x) {
		centerX = x;
	}
	
	public void setRadiu(int x) {
		radiu = x;
	}
	
	public void setColor(int x) {
		color_2 = x;
	}
	
	public void setWidth(int x) {
		width = x;
	}

}
