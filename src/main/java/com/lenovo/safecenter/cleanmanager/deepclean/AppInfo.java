/*
 * Holds one installed app's package name, label, icon, total storage size and a checked flag. The
 * label and icon come from IconAndLableCache. The size is measured once in the constructor by
 * adding up what FileUtils.getFileSize reports for the app's APK file, data directory and native
 * library directory. After construction, the checked flag is the only value that changes, through
 * setChecked.
 */
package com.lenovo.safecenter.cleanmanager.deepclean;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.lenovo.safecenter.cleanmanager.filesystem.FileUtils;
import com.lenovo.safecenter.cleanmanager.utils.FormatsizeToolUtils;
import com.zenderen.utils.iconload.IconAndLableCache;
import com.zenderen.utils.log.LogUtil;

import java.io.File;

public class AppInfo {

	private String packageName;
	private String appName;
	private long size;
	private Drawable icon;
	private boolean isChecked;
	private long time;
	private String sizeTxt;
	
	public AppInfo(Context context, String packageName, long time) {
		super();
		this.packageName = packageName;
		this.time = time;
		
		appName = IconAndLableCache.getInstance(context).getLable(packageName);
		icon = IconAndLableCache.getInstance(context).getIcon(packageName);
		
		// If the package is not installed, getPackageInfo throws before any size is added, so size
		// stays 0 and sizeTxt stays null, while the label and icon are already set.
		try {
			ApplicationInfo appInfo = context.getPackageManager().getPackageInfo(packageName, 0).applicationInfo;
			String sourceDir = appInfo.sourceDir;
			// Each path is added only when it is non-empty. For example, an APK of 10 MB, data of
			// 2 MB and native libraries of 1 MB give a size of 13 MB.
			if(!TextUtils.isEmpty(sourceDir)){
				size = size + FileUtils.getFileSize(new File(sourceDir));
			}
			String dataDir = appInfo.dataDir;
			if(!TextUtils.isEmpty(dataDir)){
				size = size + FileUtils.getFileSize(new File(dataDir));
			}
			String nativeLibraryDir = appInfo.nativeLibraryDir;
			if (!TextUtils.isEmpty(nativeLibraryDir)) {
				size = size + FileUtils.getFileSize(new File(nativeLibraryDir));
			}
			// Formatted once from the final total, so it matches getSize only because size never
			// changes afterwards.
			sizeTxt = FormatsizeToolUtils.newFormat(size);
		} catch (PackageManager.NameNotFoundException e) {
			LogUtil.e("cleanmanager_", e.getMessage());
		}
	}

	public String getPackageName() {
		return packageName;
	}

	public String getAppName() {
		return appName;
	}

	public String getSizeTxt() {
		return sizeTxt;
	}

	public Drawable getIcon() {
		return icon;
	}
	
	public long getSize() {
		return size;
	}
	
	public boolean isChecked() {
		return isChecked;
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}
}
