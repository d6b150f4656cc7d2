/*
 * Resolves resource ids by name within the app's own package via Resources.getIdentifier, with one
 * method per type (string, drawable, layout, id) plus getId for any type. Each returns 0 when the
 * name is not found or the lookup throws, so callers get 0 rather than an exception.
 */
package com.lenovo.safecenter.antivirus.utils;

import android.content.Context;

public class ResourceUtils {

	private ResourceUtils() {
	}

	public static int getStringId(Context context, String str) {
		int stringId = 0;
		try {
			stringId = context.getResources().getIdentifier(str, "string",
					context.getPackageName());
		} catch (Exception e) {
			// No need to process
		}
		return stringId;
	}

	public static int getDrawableId(Context context, String str) {
		int drawableId = 0;
		try {
			drawableId = context.getResources().getIdentifier(str, "drawable",
					context.getPackageName());
		} catch (Exception e) {
			// No need to process
		}
		return drawableId;
	}

	public static int getLayoutId(Context context, String str) {
		int layoutId = 0;
		try {
			layoutId = context.getResources().getIdentifier(str, "layout",
					context.getPackageName());
		} catch (Exception e) {
			// No need to process
		}
		return layoutId;
	}

	public static int getIdId(Context context, String str) {
		int Id = 0;
		try {
			Id = context.getResources().getIdentifier(str, "id",
					context.getPackageName());
		} catch (Exception e) {
			// No need to process
		}
		return Id;
	}

	/**
	 * getId(context, "x", "string") gives the same result as getStringId(context, "x").
	 */
	public static int getId(Context context, String str, String type) {
		int Id = 0;
		try {
			Id = context.getResources().getIdentifier(str, type,
					context.getPackageName());
		} catch (Exception e) {
			// No need to process
		}
		return Id;
	}
}
