package com.syteza.safecenter;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.lenovo.safecenter.utils.MainConst;

/**
 * The safe-center home-screen widget: memory use with the one-key accelerate button, free storage
 * and the number of autorun apps. Each part opens its screen. The values come from the widget
 * preferences that BaseWidget fills from CardviewProvider.
 */
public class SafecenterWidget extends BaseWidget {

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		for (int appWidgetId : appWidgetIds) {
			RemoteViews remoteViews = new RemoteViews(context.getPackageName(), getLayout(context));
			refreshWidget(context, remoteViews);
			startLoadWidgetInfoTask(context);
			updateViews(context, remoteViews, SafecenterWidget.class);
		}
	}

	@Override
	public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
		super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
		onUpdate(context, appWidgetManager, new int[]{appWidgetId});
	}

	/**
	 * Fills the memory, space and autorun views from the stored values and wires their clicks.
	 */
	public static void refreshWidget(Context ctext, RemoteViews remoteViews) {
		remoteViews.setTextViewText(R.id.tv_memory, ((Integer) getValue(ctext, SP_MEMORY_USAGE, 0)) + "");
		remoteViews.setTextViewText(R.id.tv_memory_des, ctext.getString(R.string.manui_memory_usage));
		if ((boolean) getValue(ctext, SP_IS_TOO_LAGER, false)) {
			remoteViews.setInt(R.id.memory_layout, "setBackgroundResource", R.drawable.widget_main_icon_warn);
		} else {
			remoteViews.setInt(R.id.memory_layout, "setBackgroundResource", R.drawable.widget_main_icon_normal);
		}

		// The free space is stored as a number and a unit separated by a space, e.g. "12.5 GB".
		String space = (String) getValue(ctext, SP_FREE_STORAGE_SPACE, "");
		// With a separate unit view (pads in portrait) the number and the unit are split.
		String[] spaceParts = TextUtils.isEmpty(space) ? new String[]{"0"} : space.split(" ");
		if (isWithUnit(ctext)) {
			remoteViews.setTextViewText(R.id.tv_space, spaceParts[0]);
			remoteViews.setTextViewText(R.id.tv_space_unit, spaceParts.length > 1 ? spaceParts[1] : "");
			remoteViews.setViewVisibility(R.id.tv_space_unit, View.VISIBLE);
		} else {
			remoteViews.setTextViewText(R.id.tv_space, TextUtils.isEmpty(space) ? "0" : space);
			remoteViews.setViewVisibility(R.id.tv_space_unit, View.GONE);
		}
		remoteViews.setTextViewText(R.id.tv_autorun, ((Integer) getValue(ctext, SP_AUTO_APPS, 0)) + "");

		sendBorad(ctext, ACTION_CLICK_ONE_KEY_ACCELERATE, R.id.btn_accelerate, remoteViews, SafecenterWidget.class.getName());
		sendBorad(ctext, ACTION_CLICK_START_ACTIVITY, R.id.memory_layout, remoteViews, SafecenterWidget.class.getName(), MainConst.PHONE_ACCELERATE_ACTIVITY);
		sendBorad(ctext, ACTION_CLICK_START_ACTIVITY, R.id.space_layout, remoteViews, SafecenterWidget.class.getName(), MainConst.CLEAN_SPACE_ACTIVITY_ZUI15);
		sendBorad(ctext, ACTION_CLICK_START_ACTIVITY, R.id.autorun_layout, remoteViews, SafecenterWidget.class.getName(), MainConst.PHONE_BOOTSPEED_ACTION);

		boolean isClick = (boolean) getValue(ctext, SP_MAIN_CLEAN_HAS_FINISHED, false);
		remoteViews.setTextViewText(R.id.btn_accelerate, ctext.getString(isClick
				? R.string.accelerate_finished : R.string.fm_clean_clean_button_still_text));
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);
		if (ACTION_CLICK_ONE_KEY_ACCELERATE.equals(intent.getAction())) {
			RemoteViews remoteViews = new RemoteViews(context.getPackageName(), getLayout(context));
			startMemoryClean(context, remoteViews, SafecenterWidget.class);
		}
	}

	@Override
	public void loadInfoFinished(Context context) {
		super.loadInfoFinished(context);
		RemoteViews remoteViews = new RemoteViews(context.getPackageName(), getLayout(context));
		remoteViews.setTextViewText(R.id.tv_memory, mMemoryUsedPercent + "");
		updateViews(context, remoteViews, SafecenterWidget.class);
	}
}
