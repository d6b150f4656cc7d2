/*
 * Static helpers for the performance screens. They read the status bar height, play slide-in and
 * slide-out layout animations on list children, and work out a top margin that places an
 * empty-state icon below the screen's fixed bars.
 */
package com.lenovo.performancecenter.performance;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ListView;

import com.lenovo.safecenter.accelerate.R;
import com.zenderen.utils.Interpolator.QuadInterpolator;
import com.zenderen.utils.log.LogUtil;
import com.zenderen.utils.ui.ActivityUtil;

import java.lang.reflect.Field;

public class FmActivityUtils {
	private static final String TAG = "ActivityUtil";

	public static void setStatusBarHeight(Activity activity, int resource) {
		com.zenderen.utils.ui.ActivityUtil.setStatusBarHeight(activity, resource);
	}

	/**
	 * Reads the internal status_bar_height resource id by reflection and converts it to pixels. It
	 * returns 50 when any step throws, and it logs the exception.
	 */
	public static int getStatusBarHeight(Context context) {
		int result = 50;
		try {
			Class<?> cls = Class.forName("com.android.internal.R$dimen");
			Object obj = cls.newInstance();
			Field field = cls.getField("status_bar_height");
			int resourceId = Integer.parseInt(field.get(obj).toString());
			result = context.getResources().getDimensionPixelSize(resourceId);
		} catch (Exception e) {
			LogUtil.e(TAG, e.getMessage(), e);
		}
		return result;
	}

	/**
	 * Both list variants load an animation, apply QuadInterpolator with argument 2, and keep the
	 * final frame through fillAfter. ORDER_NORMAL starts the children from the first, and a delay
	 * of 0.1 staggers each child by a tenth of the animation duration.
	 */
	public static void TransInFromRightAnimation(Context context, ListView lv, Animation.AnimationListener listener) {
		LogUtil.i("AntiVirusMainActivity", "TransInFromRightAnimation  ##");
		Animation animation = AnimationUtils.loadAnimation(context, R.anim.acc_list_anim_in_land);
		animation.setInterpolator(new QuadInterpolator((byte) 2));
		animation.setFillAfter(true);
		lv.setLayoutAnimationListener(listener);
		LayoutAnimationController controller = new LayoutAnimationController(
				animation);
		controller.setOrder(LayoutAnimationController.ORDER_NORMAL);
		controller.setDelay(0.1f);
		lv.setLayoutAnimation(controller);
	}

	/**
	 * The same steps as TransInFromRightAnimation but with the out animation. It is synchronized
	 * on the class.
	 */
	public static synchronized void TransOutToRightAnimation(Context context, ListView lv, Animation.AnimationListener listener) {
		LogUtil.i("AntiVirusMainActivity", "TransOutToRightAnimation  ***");
		Animation animation = AnimationUtils.loadAnimation(context, R.anim.acc_list_anim_out_land);
		animation.setInterpolator(new QuadInterpolator((byte) 2));
		animation.setFillAfter(true);
		lv.setLayoutAnimationListener(listener);
		LayoutAnimationController controller = new LayoutAnimationController(
				animation);
		controller.setOrder(LayoutAnimationController.ORDER_NORMAL);
		controller.setDelay(0.1f);
		lv.setLayoutAnimation(controller);
	}

	/**
	 * A ViewGroup variant of the out animation in which the caller sets the stagger fraction.
	 */
	public static void transOutToRightAnimation(Context context, ViewGroup vg, float startDelay, Animation.AnimationListener listener) {
		LogUtil.i("AntiVirusMainActivity", "TransOutToRightAnimation  ***");

		Animation animation = AnimationUtils.loadAnimation(context, R.anim.acc_list_anim_out_land);
		animation.setInterpolator(new QuadInterpolator((byte) 2));
		animation.setFillAfter(true);
		vg.setLayoutAnimationListener(listener);
		LayoutAnimationController controller = new LayoutAnimationController(
				animation);
		controller.setOrder(LayoutAnimationController.ORDER_NORMAL);
		controller.setDelay(startDelay);
		vg.setLayoutAnimation(controller);
	}

	/**
	 * Takes 30% of the screen height and subtracts the status bar, title bar and optional tab
	 * heights. For example, with 1920 px the value is 1920/10*3 = 576. With a status bar of 72 and
	 * a title bar of 144, and no tab, the result is 576 - 216 = 360. If the bars take up the whole
	 * 576, or the height is not positive, it uses the fixed autorun_empty_icon_margin_top
	 * dimension.
	 */
	public static int getEmptyIconMarginTop(Context context, boolean hasTab) {

		DisplayMetrics metrics = context.getResources().getDisplayMetrics();

		int image_margin_top = 0;
		if (metrics.heightPixels > 0) {
			image_margin_top = metrics.heightPixels / 10 * 3;
		}
		int statusH = ActivityUtil.getStatusBarHeight(context);
		int titlebarH = (int) context.getResources()
				.getDimension(R.dimen.fmsafe_titlebar_height);
		int tabH = hasTab ? (int) context.getResources().getDimension(
				R.dimen.tab_height) : 0;
		if (image_margin_top > 0
				&& image_margin_top > (statusH + titlebarH + tabH)) {
			image_margin_top -= (statusH + titlebarH + tabH);
		} else {
            image_margin_top = (int) context.getResources().getDimension(R.dimen.autorun_empty_icon_margin_top);
        }
		return image_margin_top;
	}

}
