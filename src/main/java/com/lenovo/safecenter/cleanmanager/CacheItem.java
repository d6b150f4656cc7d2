/*
 * Wraps one app's PackageCacheInfo for a cache list. Size and package name are read straight from
 * it. Label and icon are fetched once through IconAndLableCache and then reused. The check flag
 * starts true, so every app's cache begins selected.
 */
package com.lenovo.safecenter.cleanmanager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.lenovo.safecenter.cleanmanager.application.packages.PackageCacheManager;
import com.lenovo.safecenter.cleanmanager.utils.Checkable;
import com.lenovo.safecenter.cleanmanager.utils.Utils;
import com.zenderen.utils.iconload.IconAndLableCache;

public class CacheItem implements Checkable{
	
	/**
	 * Must be non-null, since every getter dereferences it.
	 */
	private final PackageCacheManager.PackageCacheInfo mPackageCacheInfo;
	private boolean mIsChecked = true;
	
	private boolean hasGetLable = false;
	private String mLable;
	
	private boolean hasGetIcon = false;
	private Drawable mIcon;
	
	public CacheItem(PackageCacheManager.PackageCacheInfo pinfo)
	{
		mPackageCacheInfo = pinfo;
	}

	public long getCacheSize() {
		return mPackageCacheInfo.cacheSize;
	}

	
	public Drawable getDrawable(Context context) {
		if(!hasGetIcon)
		{
			// The flag is set before loading, so even a failed lookup is not retried on later
			// calls. The fetched icon is turned into a Bitmap and wrapped in a new BitmapDrawable.
			hasGetIcon = true;
			Bitmap bt = Utils.drawableToBitmap(IconAndLableCache.getInstance(context).getIcon(mPackageCacheInfo.packageName));
			mIcon = new BitmapDrawable(bt);
		}
		return mIcon;
	}

	
	public String getLable(Context context) {
		if(!hasGetLable)
		{
			// Cached the same way as the icon: a null label is stored and returned on every later
			// call.
			hasGetLable = true;
			mLable = IconAndLableCache.getInstance(context).getLable(mPackageCacheInfo.packageName);
		}
		return mLable;
	}

	public PackageCacheManager.PackageCacheInfo getPackageCacheInfo() {
		return mPackageCacheInfo;
	}

	public String getPackageName() {
		return mPackageCacheInfo.packageName;
	}
	
	@Override
	public boolean isChecked() {
		return mIsChecked;
	}


	@Override
	public void setChecked(boolean checked) {
		mIsChecked = checked;
	}



	@Override
	public void toggle() {
		setChecked(!mIsChecked);
	}

}
