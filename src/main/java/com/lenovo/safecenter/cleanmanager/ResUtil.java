/*
 * Looks up resource ids by name at runtime in the app's own package. getResourceId adds the
 * "cleanmgr_" prefix, so ("string", "title") looks up "cleanmgr_title", while getResourceIdPure
 * uses the name as given.
 */
package com.lenovo.safecenter.cleanmanager;

import android.content.Context;

public class ResUtil {
	private final static String CLEANMGR_PRE = "cleanmgr_";

	public static int getResourceId(Context context, String tail, String name) {
		return context
				.getResources()
				.getIdentifier(CLEANMGR_PRE + name, tail, context.getPackageName());

	}

	public static int getResourceIdPure(Context context, String tail, String name) {
		return context.getResources().getIdentifier(name, tail, context.getPackageName());

	}
}
