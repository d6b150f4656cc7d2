/*
 * Integer codes 0 to 5 for the kinds of row the health-check list shows: a title row and item rows
 * grouped by their state.
 */
package com.lenovo.safecenter.lib.HealthCheck.model;

public class HealthViewType {
	public static final int VIEW_TYPE_TITLE = 0;
	public static final int VIEW_TYPE_DANGER_ITEM = 1;
	public static final int VIEW_TYPE_MANUAL_ITEM = 2;
	public static final int VIEW_TYPE_CAN_OPTIMIZATION_ITEM = 3; // 可优化项
	public static final int VIEW_TYPE_HAS_OPTIMIZATION_ITEM = 4; // 已优化项
	public static final int VIEW_TYPE_SAFE_ITEM = 5; 
}
