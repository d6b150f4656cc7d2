/*
 * Home-screen widget that shows memory use and has a one-key accelerate button, built on
 * BaseWidget's stored values and broadcast helpers. onUpdate draws each widget with 0 as the
 * figure, binds the button and the memory area to click broadcasts and starts a background load.
 * loadInfoFinished then writes mMemoryUsedPercent into the memory text. refreshWidget redraws from
 * stored preferences alone, and a click broadcast with ACTION_CLICK_ONE_KEY_ACCELERATE starts a
 * memory clean through onReceive.
 */
package com.syteza.safecenter;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RemoteViews;

import com.lenovo.safecenter.utils.MainConst;

/**
 * 手机卫士的桌面插件，内存占用
 *
 */
public class AccelerateWidget extends BaseWidget {

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		// A fresh RemoteViews is built for each id, so colors, text, background and click targets
		// are all set again; the new object carries none of the earlier state.
		for (int appWidgetId : appWidgetIds) {
			RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.accelerate_widget_phone);
			remoteViews.setTextColor(R.id.tv_memory,context.getResources().getColor(R.color.fm_clean_main_layout_white_number_color));
			remoteViews.setTextColor(R.id.tv_unit,context.getResources().getColor(R.color.fm_clean_main_layout_white_color));
			remoteViews.setTextColor(R.id.tv_memory_des,context.getResources().getColor(R.color.fm_clean_main_layout_white_color));

			// 0 stands until loadInfoFinished supplies the measured percent.
			remoteViews.setTextViewText(R.id.tv_memory, 0+"");
			// The stored flag picks the warning or normal background; an absent flag counts as
			// false, so the normal background is the default.
			if((boolean)getValue(context,SP_IS_TOO_LAGER,false)){
				remoteViews.setInt(R.id.memory_layout, "setBackgroundResource", R.drawable.widget_main_icon_warn);
			}else{
				remoteViews.setInt(R.id.memory_layout, "setBackgroundResource", R.drawable.widget_main_icon_normal);
			}
			// The button sends ACTION_CLICK_ONE_KEY_ACCELERATE, which onReceive handles; the
			// memory area sends ACTION_CLICK_START_ACTIVITY with
			// MainConst.PHONE_ACCELERATE_ACTIVITY.
			sendBorad(context, ACTION_CLICK_ONE_KEY_ACCELERATE, R.id.btn_accelerate, remoteViews, AccelerateWidget.class.getName());
			sendBorad(context, ACTION_CLICK_START_ACTIVITY, R.id.memory_layout, remoteViews, AccelerateWidget.class.getName(), MainConst.PHONE_ACCELERATE_ACTIVITY);
			// This runs inside the loop, so one load task starts per widget id.
			startLoadWidgetInfoTask(context);
			updateViews(context, remoteViews, AccelerateWidget.class);
		}
	}

	@Override
	public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
		super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
		// Redraws only the widget whose options changed.
		int appWidgetIds[] = new int[]{appWidgetId};
		onUpdate(context, appWidgetManager, appWidgetIds);
	}

	/**
	 * Static, so it can fill an existing RemoteViews without a widget instance; it never calls
	 * updateViews, so the caller must push the views.
	 */
	public static void refreshWidget(Context ctext, RemoteViews remoteViews) {
		remoteViews.setTextColor(R.id.tv_memory,ctext.getResources().getColor(R.color.fm_clean_main_layout_white_number_color));
		remoteViews.setTextColor(R.id.tv_unit,ctext.getResources().getColor(R.color.fm_clean_main_layout_white_color));
		remoteViews.setTextColor(R.id.tv_memory_des,ctext.getResources().getColor(R.color.fm_clean_main_layout_white_color));

		// The stored usage defaults to 0 when it was never saved.
		remoteViews.setTextViewText(R.id.tv_memory, ((Integer)getValue(ctext,SP_MEMORY_USAGE,0))+"");

		if((boolean)getValue(ctext,SP_IS_TOO_LAGER,false)){
			remoteViews.setInt(R.id.memory_layout, "setBackgroundResource", R.drawable.widget_main_icon_warn);
		}else{
			remoteViews.setInt(R.id.memory_layout, "setBackgroundResource", R.drawable.widget_main_icon_normal);
		}
		sendBorad(ctext, ACTION_CLICK_ONE_KEY_ACCELERATE, R.id.btn_accelerate, remoteViews, AccelerateWidget.class.getName());
		sendBorad(ctext, ACTION_CLICK_START_ACTIVITY, R.id.memory_layout, remoteViews, AccelerateWidget.class.getName(), MainConst.PHONE_ACCELERATE_ACTIVITY);

		// Once the stored clean-finished flag is true, the button shows the finished text instead
		// of the clean label.
		boolean isClick = (boolean) getValue(ctext,SP_ACCELERATE_CLEAN_HAS_FINISHED,false);
		if (isClick) {
			remoteViews.setTextViewText(R.id.btn_accelerate, ctext.getString(R.string.accelerate_finished));
		} else {
			remoteViews.setTextViewText(R.id.btn_accelerate, ctext.getString(R.string.fm_clean_clean_button_still_text));
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);
		this.context =context;
		String action = intent.getAction();
		switch (action) {
		case ACTION_CLICK_ONE_KEY_ACCELERATE:
			// Fresh views for the accelerate layout are handed to startMemoryClean together with
			// this widget class.
			RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.accelerate_widget_phone);
			startMemoryClean(context, remoteViews, AccelerateWidget.class);
			break;
		}
	}

	@Override
	public void loadInfoFinished(Context context) {
		super.loadInfoFinished(context);
		// Only tv_memory is set on these fresh views before they go to updateViews.
		RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.accelerate_widget_phone);
		remoteViews.setTextViewText(R.id.tv_memory, mMemoryUsedPercent+"");
		updateViews(context, remoteViews, AccelerateWidget.class);
	}

}
