/*
 * Draws a ring of 60 tick marks over the image and colors the leading marks to show a percentage,
 * either all at once or one mark at a time. setPercentage maps 0–100 to a target mark index. On
 * the first draw, onDraw builds the marks from the canvas size; each draw then updates colors
 * through updateLineStatus and paints every mark. In animated mode, each pass colors at most one
 * more mark once more than animation_speed ms have passed. While that runs, onDraw reposts
 * invalidate every 10 ms, so startPlayAnimatin only has to start the loop; the listener is called
 * when currentvalue passes the target. resetAnimationStatus returns every built mark to the
 * default color and clears the counters.
 */
package com.zenderen.gadgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

public class ClockImageView  extends ImageView {

	private Context mContext = null;

	/**
	 * Radial length and stroke width of each mark in pixels; both defaults are replaced from
	 * dimension resources in initMarkParam.
	 */
	private int edgelength = 27;
	private int edgewidth = 3;
	/**
	 * The 60 marks, built once, clockwise from 12 o'clock; the list index is the mark number that
	 * targetvalue and currentvalue refer to.
	 */
	private List<Line> mLines = new ArrayList<Line>();
	private boolean testdrawed = false;
	/**
	 * Set by updateLineStatus and read by onDraw to decide whether another frame is scheduled.
	 */
	private boolean needupdatelater = false;
	/**
	 * Index of the last mark to color, kept within 0..59 by setPercentage.
	 */
	private int targetvalue = 0;
	/**
	 * Next mark to color in animated mode; it runs one past targetvalue when the animation ends.
	 */
	private int currentvalue = 0;
	/**
	 * Time in ms of the last mark colored; starting at 0 means the first animated pass colors a
	 * mark at once.
	 */
	private long lasttimecounter = 0;
	private boolean animatinenabled = false;
	private int linecolor = Color.BLUE;
	private int defaultlinecolor = Color.GRAY;
	private ClockAnimationListener mClockAnimationListener;

	//每绘制一条线的动画间隔，这个比率越大，粒子效果越明显
	private static int animation_speed = 15;

	public ClockImageView(Context context) {
		super(context);
		mContext = context;
		initMarkParam();
	}

	public ClockImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initMarkParam();
	}

	public ClockImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		initMarkParam();
	}
	private void initMarkParam(){
        edgelength = mContext.getResources().getDimensionPixelOffset(
                R.dimen.clock_panel_finger_length);
        edgewidth = mContext.getResources().getDimensionPixelOffset(
                R.dimen.clock_panel_finger_width);
        defaultlinecolor = mContext.getResources().getColor(
                R.color.fmsafe_clock_view_pointer_default_color);
    }

	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// initLines returns immediately once marks exist, so marks keep the geometry of the first
		// canvas size even if the view is later resized.
		initLines(canvas.getWidth(), canvas.getHeight()); 
		updateLineStatus();
		drawBackground(canvas);
		// The repost runs only while an animation is active; with a 10 ms repost and a 15 ms gap
		// check, some frames color nothing new.
		if (needupdatelater == true) {
			this.postDelayed(new Runnable() {

				@Override
				public void run() {
					invalidate();
				}
			}, 10);
		}
	}

	/**
	 * 更新所有的线的动态或者静态状态
	 * */
	private void updateLineStatus() {
		// Zero means 0%: nothing is colored, and the listener is not called.
		if (targetvalue == 0) {
			// 0%
			needupdatelater = false;
			return;
		}
		if (animatinenabled == false) {
			// The bound is inclusive, so a targetvalue of 30 colors marks 0 to 30, which is 31
			// marks.
			for (int i = 0; i <= targetvalue; i++) {
				mLines.get(i).setColor(linecolor);
			}
		} else {
			//动态显示更新
			if (currentvalue > targetvalue) {
				// The listener runs on every draw that reaches this branch, not just the first
				// one.
				needupdatelater = false;
				if(mClockAnimationListener != null ){
					mClockAnimationListener.animationFinished();
				}
				return;
			}
			// The post-increment colors the current mark, then advances. needupdatelater is set
			// true only here and left as it was on passes where too little time has passed, so the
			// loop keeps going.
			if (System.currentTimeMillis() - lasttimecounter > animation_speed) {
				mLines.get(currentvalue++).setColor(linecolor);
				lasttimecounter = System.currentTimeMillis();
				needupdatelater = true;
			}
		}
	}

	/**
	 * 设置百分比.
	 * 
	 * @param percentage
	 *            the percentage
	 */
	public void setPercentage(int percentage) {
		// Worked values: 50 gives 51*60/100 = 30; 100 gives 60, clamped to 59; 0 gives 0; -5 gives
		// -2, clamped to 0. Nothing is redrawn until the caller invalidates.
		targetvalue = (percentage + 1) * 60 / 100;
		if (targetvalue > 59)
			targetvalue = 59;
		if (targetvalue <= 0)
			targetvalue = 0;
	}
	/**
	 * view自带动画效果（跑分效果）
	 * @param animatinenabled
	 *            the new animation enabled
	 */
	public void setAnimationEnabled(boolean animatinenabled) {
		this.animatinenabled = animatinenabled;
	}
	/**
	 * 设定刻度颜色.
	 * 
	 * @param color
	 *            the color
	 */
	public void setMarkColor(int color) {
		linecolor = color;
	}
	/**
	 * 设置默认的环形刻度颜色.
	 * 
	 * @param color
	 *            the color
	 */
	public void setDefaultMarkColor(int color) {
		defaultlinecolor = color;
	}
	/**
	 * Only marks that already exist are recolored, and the view is not invalidated here.
	 */
	public void resetAnimationStatus() {
		currentvalue = 0;
		targetvalue = 0;
		animatinenabled = false;
		for(Line l : mLines){
			l.setColor(defaultlinecolor);
		}
	}
	public void startPlayAnimatin() {
		// One delayed redraw starts the frame loop; later frames come from onDraw's own reposts.
		this.postDelayed(new Runnable() {

			@Override
			public void run() {
				invalidate();
			}
		}, 100);
	}
	/**
	 * 动画结束后调用Listener，用于获取回调时机
	 * @param l
	 */
	public void setClockAnimationListener(ClockAnimationListener l) {
		mClockAnimationListener = l;
	}
	public interface ClockAnimationListener{
		public void animationFinished();
	}
	/**
	 * 绘制圆圈中的线	
	 */
	private void drawBackground(Canvas canvas) {
		Paint paint = new Paint();

		paint.setStrokeWidth(edgewidth);
		paint.setAntiAlias(true);
		for (Line iterable_element : mLines) {
			paint.setColor(iterable_element.color);
			canvas.drawLine(iterable_element.startx, iterable_element.starty,
					iterable_element.endx, iterable_element.endy, paint);
		}
	}

	/**
	 * 获得刻度线.
	 */
	private void initLines(int screenWidth , int screenHeight) {

		if (mLines.size() > 0)
			return ;
		
		// The radius comes from the shorter side so the ring fits. Each mark runs from radius -
		// edgelength out to radius.
		int minwidgetwidthorheight = screenWidth <= screenHeight ? screenWidth
				: screenHeight;

		int centerX = screenWidth / 2;
		int centerY = screenHeight / 2;
		
		int radius = minwidgetwidthorheight / 2;
		double startdegree = 0;
		for (int i = 0; i < 60; i++) {

			// Subtracting 90 degrees puts mark 0 at 12 o'clock. Because screen y grows downward,
			// higher i moves clockwise; for example, i = 15 gives 0 rad, which is 3 o'clock.
			startdegree = (i * 6 - 90) * Math.PI / 180;
			//大圆
			mLines.add(new Line(
					centerX + (radius - edgelength) * (Math.cos(startdegree)),
					centerY + (radius - edgelength) * Math.sin(startdegree),
					centerX + radius * Math.cos(startdegree), centerY
							+ radius * Math.sin(startdegree)));//外圈
		}
	}

	/**
	 * 刻度线.
	 */
	public class Line {

		/** The startx. */
		public float startx;

		/** The starty. */
		public float starty;

		/** The endx. */
		public float endx;

		/** The endy. */
		public float endy;

		/** The color. */
		public int color;


		/**
		 * Instantiates a new line.
		 * 
		 * @param startx
		 *            the startx
		 * @param starty
		 *            the starty
		 * @param endx
		 *            the endx
		 * @param endy
		 *            the endy
		 */
		public Line(int startx, int starty, int endx, int endy) {
			this.startx = startx;
			this.starty = starty;
			this.endx = endx;
			this.endy = endy;
			// Line is an inner class, so it copies the outer defaultlinecolor when it is built; a
			// later setDefaultMarkColor reaches existing marks only through resetAnimationStatus
			// or resetColor.
			color = defaultlinecolor;
		}

		/**
		 * Instantiates a new line.
		 * 
		 * @param startx
		 *            the startx
		 * @param starty
		 *            the starty
		 * @param endx
		 *            the endx
		 * @param endy
		 *            the endy
		 */
		public Line(double startx, double starty, double endx, double endy) {
			this.startx = (float) startx;
			this.starty = (float) starty;
			this.endx = (float) endx;
			this.endy = (float) endy;
			// initLines uses this constructor, so new marks take defaultlinecolor.
			color = defaultlinecolor;
		}

		@Override
		public String toString() {
			return "start x : " + startx + " start y: " + starty + " end x : "
					+ endx + " end y : " + endy;
		}
		/**
		 * 设定刻度颜色
		 * @param color
		 */

        public void setColor(int color) {
			this.color = color;
		}

		/**
		 * This reads the outer field now, so it picks up any color set by setDefaultMarkColor
		 * after construction.
		 */
		public void resetColor() {
			this.color = defaultlinecolor;
		}
	}
}
