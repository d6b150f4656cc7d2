/*
 * Mutable holder that pairs a package name with a label and an icon bitmap. The setters store
 * values as given, with no checks.
 */
package com.lenovo.safecenter.cleanmanager.database;

import android.graphics.Bitmap;

public class AppInfoDBItem {
	private String mPackageName;
	private String mLable;
	private Bitmap mIcon;

	public AppInfoDBItem(String pkgName, String label, Bitmap icon) {
		mPackageName = pkgName;
		mLable = label;
		mIcon = icon;
	}

	public String getPackageName() {
		return mPackageName;
	}

	public void setPackageName(String packageName) {
		mPackageName = packageName;
	}

	public String getLable() {
		return mLable;
	}

	public void setLable(String label) {
		mLable = label;
	}

	public Bitmap getIcon() {
		return mIcon;
	}

	public void setIcon(Bitmap icon) {
		mIcon = icon;
	}
}
