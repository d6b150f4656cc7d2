/*
 * Draws a filled, anti-aliased circle centred in the view, with its radius set to half the view's
 * width. setPaintColor changes the fill colour and invalidates the view so onDraw repaints it with
 * that colour.
 */
package com.lenovo.safecenter.healthcheck;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

public class CircleCustomView extends View {
	
	private static final String TAG ="CircleCustomView";
	
	private Context mContext;
	private final Paint paint;

	public CircleCustomView(Context context,AttributeSet attrs) {
		super(context,attrs);
		mContext=context;
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		paint.setStrokeWidth(1);

	}
	
	
	/**
	 * The circle's diameter equals the view width, so the fill touches the left and right edges;
	 * the height only sets the vertical centre.
	 */
	protected void onDraw(Canvas canvas){
		super.onDraw(canvas);
		canvas.drawCircle(this.getWidth()/2f,this.getHeight()/2f,this.getWidth()/2f,paint);
	}
	/**
	 * Recycles the bitmap only when one is given; null is ignored.
	 */
	private void recycleBitmap(Bitmap bitmap){
		if(bitmap!=null){
			bitmap.recycle();
		}
	}

	public void setPaintColor(int color) {
		paint.setColor(color);
		// invalidate schedules an onDraw, so the new colour shows on the next frame without
		// further calls.
		this.invalidate();
	}

	
	/**
	 * Builds a new DisplayMetrics object and fills it from the default display of the window
	 * service.
	 */
	private DisplayMetrics getMetrics(Context context){
		WindowManager windowManager=(WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics displayMetrics=new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(displayMetrics);
		return displayMetrics;
	}
}
