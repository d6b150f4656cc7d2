package com.zenderen.gadgets;

/**
 * Tells whether the phone's system carries the vendor UI dialogs (zui.app), which the gadget
 * dialogs then use instead of their own layouts.
 */
public final class GadgetPrebuiltVersion {
	private static Boolean sUISystem;

	public static synchronized boolean isUISystemVersion() {
		if (sUISystem == null) {
			boolean found;
			try {
				Class.forName("zui.app.ActionDialog");
				found = true;
			} catch (ClassNotFoundException | LinkageError e) {
				found = false;
			}
			sUISystem = found;
		}
		return sUISystem;
	}

	private GadgetPrebuiltVersion() {
	}
}
