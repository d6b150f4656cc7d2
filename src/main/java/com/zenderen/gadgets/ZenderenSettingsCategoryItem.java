/*
 * Holds the state of one settings row, which ZenderenSettingsCategoryAdapter reads each time it
 * binds that row: view type, icons, two text lines, action text and progress state. Setters store
 * the value and, when the adapter is not null, call notifyDataSetChanged. The setters with an
 * isNeedRefreshView flag let a caller change several fields and refresh once at the end.
 * Subclasses supply the click callbacks.
 */
package com.zenderen.gadgets;

import android.graphics.drawable.Drawable;

/**
 * Base for one row of ZenderenSettingsCategoryAdapter. Setters that change what is shown call
 * notifyDataSetChanged on the adapter when it is not null, which rebinds every visible row.
 */
public abstract class ZenderenSettingsCategoryItem implements ZenderenSettingsCategoryAdapter.ZenderenSettingsItem {

	private static final String TAG = "ZenderenSettingsCategoryItem";

	/**
	 * The adapter's switches in isEnabled and getView match these values; any value outside 0 to 3
	 * gets no button setup and is not clickable as a row.
	 */
	public static final int TYPE_NORMAL = 0;
	public static final int TYPE_ACTION = 1;
	public static final int TYPE_SWITCH = 2;
	public static final int TYPE_IS_SKIP = 3;
	
	private int viewType = TYPE_NORMAL;
	/**
	 * Below 1000 no bar is shown; from 1000 up the bar shows percent minus 1000, so 1030 fills 30
	 * of 100.
	 */
	private int percent=0;
	/**
	 * Takes priority over percent: while this is true, the adapter draws an indeterminate bar and
	 * hides the button.
	 */
	private boolean isShowCircularProgressBar=false;
	private Drawable icon = null;
	private Drawable action_icon = null;
	private String actionText = null;
	private CharSequence describe1 = null;
	private CharSequence describe2 = null;

	/**
	 * May be null; then the setters only store values, and the row shows them at its next rebind.
	 */
	private final ZenderenSettingsCategoryAdapter adapter;



	public ZenderenSettingsCategoryItem(int viewType, Drawable icon,
			CharSequence describe1,CharSequence describe2,ZenderenSettingsCategoryAdapter adapter) {
		this.adapter = adapter;
		this.viewType = viewType;
		this.icon = icon;
		this.describe1=describe1;
		this.describe2=describe2;
	}

	
	public boolean isShowCircularProgressBar() {
		return isShowCircularProgressBar;
	}

	public void setShowCircularProgressBar(boolean isShowCircularProgressBar) {
		this.isShowCircularProgressBar = isShowCircularProgressBar;
		if(adapter!=null){
			adapter.notifyDataSetChanged();
		}
	}

	public int getViewType() {
		return viewType;
	}
	public int getPercent() {
		return percent;
	}

	public void setPercent(int percent) {
		this.percent = percent;
		if(adapter!=null){
			adapter.notifyDataSetChanged();
		}
	}
	public String getActionText() {
		return actionText;
	}

	public void setActionText(String actionText,boolean isNeedRefreshView) {
		this.actionText = actionText;
		if(adapter!=null&&isNeedRefreshView){
			adapter.notifyDataSetChanged();
		}
	}

	public Drawable getAction_icon() {
		return action_icon;
	}

	public void setAction_icon(Drawable action_icon,boolean isNeedRefreshView) {
		this.action_icon = action_icon;
		if(adapter!=null&&isNeedRefreshView){
			adapter.notifyDataSetChanged();
		}
	}

	public Drawable getIcon() {
		return icon;
	}

	public CharSequence getDescribe1() {
		return describe1;
	}
	public CharSequence getDescribe2() {
		return describe2;
	}

	public void setDescribe2(CharSequence describe2,boolean isNeedRefreshView) {
		this.describe2 = describe2;
		if(adapter!=null&&isNeedRefreshView){
			adapter.notifyDataSetChanged();
		}
	}
	

	
	/**
	 * The adapter's button listener calls only the next two methods: onButtonClicked for
	 * TYPE_ACTION and onSwitchClicked for TYPE_SWITCH.
	 */
	public abstract void onItemClicked();

	public abstract void onButtonClicked();

	public abstract void onSwitchClicked();

	

	
}
