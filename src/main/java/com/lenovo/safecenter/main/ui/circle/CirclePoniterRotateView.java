/*
 * Draws a meter pointer bitmap rotated about its own centre by an angle scaled from a percentage
 * onto 270 degrees. setPointerPercentage picks the pointer image, stores the angle and
 * invalidates, and onDraw then rotates the canvas and draws the bitmap at the origin.
 */
package com.lenovo.safecenter.main.ui.circle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.syteza.safecenter.R;

public class CirclePoniterRotateView extends View {

	private static final String TAG = "CirclePoniterRotateView" ;
	
	private Bitmap mBitmapProgressPointer ;
	private Paint mPaint = new Paint() ;
	
	private int mRotateAngle = 0 ;
	
	public CirclePoniterRotateView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFocusable(true);
		mBitmapProgressPointer = BitmapFactory.decodeResource(getResources(), R.drawable.manui_meter_pointer_blue) ;
	}
	
	private void recycleBitmap(Bitmap bitmap) {
		if (bitmap != null) {
			bitmap.recycle() ;
		}
	}
	
	public void recycle() {
		recycleBitmap(mBitmapProgressPointer) ;
	}
	
	@Override
	protected void finalize() throws Throwable {
		recycleBitmap(mBitmapProgressPointer) ;
		super.finalize();
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Takes whatever size the parent offers, ignoring the spec mode.
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
				MeasureSpec.getSize(heightMeasureSpec));
	}
	
	public void setPointerPercentage(int percent){
		// Only values above 90 switch to the red pointer, so 90 itself still shows blue.
		if(percent > 90){
			mBitmapProgressPointer = BitmapFactory.decodeResource(getResources(), R.drawable.manui_meter_pointer_red) ;
		}else{
			mBitmapProgressPointer = BitmapFactory.decodeResource(getResources(), R.drawable.manui_meter_pointer_blue) ;
		}
		// Multiplying before dividing keeps integer precision: 50 gives 13500 / 100 = 135 degrees,
		// and 33 gives 8910 / 100 = 89 after truncation.
		mRotateAngle =  percent * 270 / 100 ;
		invalidate() ;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		// save and restore keep the rotation to this draw, so later drawing on the same canvas is
		// not rotated.
		canvas.save() ;
		// The pivot is the bitmap's centre, which matches where drawBitmap puts the bitmap when
		// drawn at 0,0.
		rotatePoniter(canvas, mBitmapProgressPointer.getWidth() / 2.0F, mBitmapProgressPointer.getHeight() / 2.0F) ;
		canvas.drawBitmap(mBitmapProgressPointer, 0, 0, mPaint) ;
		canvas.restore() ;
		super.onDraw(canvas);
	}
	
	private void rotatePoniter(Canvas canvas , float px,float py){
		canvas.rotate(mRotateAngle, px, py) ;
	}
}
