/*
 * Keeps one process-wide map from package name to a rendered icon bitmap and a label, and fills
 * each entry from PackageManager data on its first lookup. The public getIcon and getLable
 * overloads accept an Intent, ResolveInfo, PackageInfo, ApplicationInfo or package name. Each one
 * turns its input into a ResolveInfo or ApplicationInfo and hands it to a cacheLocked overload
 * while holding the map's lock. New icons are rasterized through
 * IconAndLableCache.createIconBitmap. When an Intent or package cannot be resolved, the icon
 * getters return a default bitmap drawn from the system's default app icon. getIconCacheInstance
 * must run before any lookup, because it supplies the context and package manager that the lookups
 * use.
 */
package com.zenderen.utils.iconload;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * Cache of application icons and labels.
 */

public final class BitmapIconAndLableCache {

    /**
     * Created when the class loads. The constructor needs only system resources, so mContext and
     * mPackageManager stay null until getIconCacheInstance fills them.
     */
    private static BitmapIconAndLableCache sInstance = new BitmapIconAndLableCache();
    private Context mContext;
    private PackageManager mPackageManager;
    private static final int INITIAL_ICON_CACHE_CAPACITY = 50;

    private static final class CacheEntry {
        private Bitmap icon;
        private String lable;
    }

    /**
     * Keyed by package name alone, so an activity resolved through an Intent and its application
     * share one entry, and whichever lookup fills the entry first decides its label and icon.
     * Every read and write happens inside synchronized (mCache).
     */
    private final HashMap<String, CacheEntry> mCache =
        new HashMap<String, BitmapIconAndLableCache.CacheEntry>(INITIAL_ICON_CACHE_CAPACITY);
    /**
     * Built once in the constructor and handed back unchanged by the lookups that cannot resolve a
     * package.
     */
    private final Bitmap mDefaultIcon;

    /**
     * Sets the application context and package manager only while either is still null. Contexts
     * passed on later calls are ignored, and the same instance comes back every time.
     */
    public static BitmapIconAndLableCache getIconCacheInstance(Context context) {
        BitmapIconAndLableCache cache = sInstance;
        if ((cache.mContext == null) || (cache.mPackageManager == null)) {
            cache.mContext = context.getApplicationContext();
            sInstance.mPackageManager = context.getPackageManager();
        }

        return sInstance;
    }

    private BitmapIconAndLableCache() {
        mDefaultIcon = makeDefaultIcon();
    }

    private Drawable getFullResDefaultActivityIcon() {
        return getFullResIcon(Resources.getSystem(), android.R.drawable.sym_def_app_icon);
    }

    /**
     * Falls back to the system default app icon when iconId is not found in resources.
     */
    private Drawable getFullResIcon(Resources resources, int iconId) {
        Drawable d;
        try {
            d = resources.getDrawable(iconId);
        } catch (Resources.NotFoundException e) {
            d = null;
        }

        return (d != null) ? d : getFullResDefaultActivityIcon();
    }

    /**
     * A package that cannot be found, or a resourceId of 0, falls back to the system default icon.
     */
    public Drawable getFullResIcon(String packageName, int resourceId) {
        Resources resources;
        try {
            resources = mPackageManager.getResourcesForApplication(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            resources = null;
        }
        if (resources != null) {
            if (resourceId != 0) {
                return getFullResIcon(resources, resourceId);
            }
        }
        return getFullResDefaultActivityIcon();
    }

    private Drawable getFullResIcon(ResolveInfo info) {
        return getFullResIcon(info.activityInfo);
    }

    private Drawable getFullResIcon(ActivityInfo activityInfo) {
        Resources resources;
        try {
            resources = mPackageManager.getResourcesForApplication(
                    activityInfo.applicationInfo);
        } catch (PackageManager.NameNotFoundException e) {
            resources = null;
        }
        if (resources != null) {
            // getIconResource gives the activity's own icon, or the application's icon when the
            // activity sets none; 0 means neither has one.
            int iconId = activityInfo.getIconResource();
            if (iconId != 0) {
                return getFullResIcon(resources, iconId);
            }
        }

        return getFullResDefaultActivityIcon();
    }

    private Drawable getFullResIcon(ApplicationInfo appInfo) {
        Resources resources;
        try {
            resources = mPackageManager.getResourcesForApplication(appInfo);
        } catch (PackageManager.NameNotFoundException e) {
            resources = null;
        }
        if (resources != null) {
            int iconId = appInfo.icon;
            if (iconId != 0) {
                return getFullResIcon(resources, iconId);
            }
        }
        return getFullResDefaultActivityIcon();
    }

    /**
     * Draws the system default icon into a bitmap of its intrinsic size. Math.max keeps each side
     * at least 1 pixel, because a drawable without an intrinsic size reports -1 and createBitmap
     * rejects sizes below 1.
     */
    private Bitmap makeDefaultIcon() {
        Drawable d = getFullResDefaultActivityIcon();
        Bitmap b = Bitmap.createBitmap(Math.max(d.getIntrinsicWidth(), 1),
                Math.max(d.getIntrinsicHeight(), 1),
                Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        d.setBounds(0, 0, b.getWidth(), b.getHeight());
        d.draw(c);
        if(Build.VERSION.SDK_INT > 10){
        	c.setBitmap(null);
        }
        return b;
    }

    /**
     * packageName must match the cache key. The next lookup for that package then reloads its
     * label and icon.
     */
    public void remove(String packageName) {
        synchronized (mCache) {
            mCache.remove(packageName);
        }
    }

    public void flush() {
        synchronized (mCache) {
            mCache.clear();
        }
    }

    /**
     * Requires an explicit component. An Intent with no component, or one that resolves to no
     * activity, gets the shared default bitmap. The entry is keyed by the package taken from the
     * ResolveInfo, not from the component.
     */
    public Bitmap getIcon(Intent intent) {
        synchronized (mCache) {
        	ResolveInfo resolveInfo = mPackageManager.resolveActivity(intent, 0);
	        ComponentName component = intent.getComponent();
	
            if (resolveInfo == null || component == null) {
                return mDefaultIcon;
            }
            String packageName = component.getPackageName();
            if (packageName == null) {
                return mDefaultIcon;
            }

            CacheEntry entry = cacheLocked(resolveInfo);
            return entry.icon;
        }
    }
    
    /**
     * Follows the same resolution rules as getIcon(Intent), but returns null wherever that method
     * returns the default bitmap.
     */
    public String getLable(Intent intent) {
        synchronized (mCache) {
        	ResolveInfo resolveInfo = mPackageManager.resolveActivity(intent, 0);
	        ComponentName component = intent.getComponent();
	
            if (resolveInfo == null || component == null) {
                return null;
            }
            String packageName = component.getPackageName();
            if (packageName == null) {
                return null;
            }

            CacheEntry entry = cacheLocked(resolveInfo);
            return entry.lable;
        }
    }

    /**
     * A null ResolveInfo gives null here rather than the default bitmap.
     */
    public Bitmap getIcon(ResolveInfo resolveInfo) {
    	synchronized (mCache) {
    		if(resolveInfo == null){
    			return null;
    		}
            CacheEntry entry = cacheLocked(resolveInfo);
            return entry.icon;
		}
    }
    
    public String getLable(ResolveInfo resolveInfo) {
    	synchronized (mCache) {
    		if(resolveInfo == null){
    			return null;
    		}
            CacheEntry entry = cacheLocked(resolveInfo);
            return entry.lable;
		}
    }
    
    /**
     * PackageInfo lookups go through its applicationInfo, so they share entries with
     * ApplicationInfo lookups for the same package.
     */
    public Bitmap getIcon(PackageInfo packageInfo) {
    	synchronized (mCache) {
    		if(packageInfo == null){
    			return null;
    		}
    		CacheEntry entry = cacheLocked(packageInfo);
    		return entry.icon;
		}
    }
    
    public String getLable(PackageInfo packageInfo) {
    	synchronized (mCache) {
    		if(packageInfo == null){
    			return null;
    		}
    		CacheEntry entry = cacheLocked(packageInfo);
    		return entry.lable;
		}
    }
    
    public Bitmap getIcon(ApplicationInfo applicationInfo) {
    	synchronized (mCache) {
    		if(applicationInfo == null){
    			return null;
    		}
    		CacheEntry entry = cacheLocked(applicationInfo);
    		return entry.icon;
		}
    }
    
    public String getLable(ApplicationInfo applicationInfo) {
    	synchronized (mCache) {
    		if(applicationInfo == null){
    			return null;
    		}
    		CacheEntry entry = cacheLocked(applicationInfo);
    		return entry.lable;
		}
    }
    
    /**
     * A null or empty name gives null, and an unknown package gives the default bitmap. Otherwise
     * the entry is found or built from the package's ApplicationInfo.
     */
    public Bitmap getIcon(String packageName) {
    	synchronized (mCache) {
    		if(TextUtils.isEmpty(packageName)){
    			return null;
    		}
    		ApplicationInfo applicationInfo;
    		try {
            	applicationInfo = mPackageManager.getApplicationInfo(packageName, 0);
            } catch (PackageManager.NameNotFoundException e) {
            	applicationInfo = null;
            }
    		if(null == applicationInfo){
    			return mDefaultIcon;
    		}
    		CacheEntry entry = cacheLocked(applicationInfo);
    		return entry.icon;
		}
    }
    
    /**
     * Falls back to the package name itself when the package is not installed, so any non-empty
     * name yields some text.
     */
    public String getLable(String packageName) {
    	synchronized (mCache) {
    		if(TextUtils.isEmpty(packageName)){
    			return null;
    		}
    		ApplicationInfo applicationInfo;
    		try {
            	applicationInfo = mPackageManager.getApplicationInfo(packageName, 0);
            } catch (PackageManager.NameNotFoundException e) {
            	applicationInfo = null;
            }
    		if(null == applicationInfo){
    			return packageName;
    		}
    		CacheEntry entry = cacheLocked(applicationInfo);
    		return entry.lable;
		}
    }
    
    /**
     * Compares against mDefaultIcon, the bitmap this cache returns when a lookup fails.
     */
    public boolean isDefaultIcon(Bitmap bitmap){
    	return mDefaultIcon.equals(bitmap);
    }

    /**
     * Prefers resolvePackageName, then the activity's package, then the service's. The result
     * becomes the cache key.
     */
    private String packageNameFromResolveInfo(ResolveInfo resolveInfo) {
        String packageName;
        if (resolveInfo.resolvePackageName != null) {
            packageName = resolveInfo.resolvePackageName;
        } else if (resolveInfo.activityInfo != null) {
            packageName = resolveInfo.activityInfo.packageName;
        } else {
            packageName = resolveInfo.serviceInfo.packageName;
        }

        return packageName;
    }

    /**
     * Used only as the label fallback, and gives the component's class name.
     */
    private String nameFromResolveInfo(ResolveInfo resolveInfo) {
        String name;
        if (resolveInfo.activityInfo != null) {
            name = resolveInfo.activityInfo.name;
        } else {
            name = resolveInfo.serviceInfo.name;
        }
        return name;
    }
    
    private CacheEntry cacheLocked(PackageInfo packageInfo) {
    	ApplicationInfo applicationInfo = packageInfo.applicationInfo;
    	return cacheLocked(applicationInfo);
    }
    /**
     * Must run under the mCache lock. On a miss it loads the label and the icon, renders the icon
     * through createIconBitmap and stores the entry. Later calls return the stored entry without
     * touching PackageManager.
     */
    private CacheEntry cacheLocked(ApplicationInfo applicationInfo) {
    	String packageName = applicationInfo.packageName;
        CacheEntry entry = mCache.get(packageName);
        if (entry == null) {
            entry = new CacheEntry();
            
            entry.lable = applicationInfo.loadLabel(mPackageManager).toString();
            if(entry.lable == null){
            	entry.lable = applicationInfo.name;
            }
            entry.icon = IconAndLableCache.createIconBitmap(
                    getFullResIcon(applicationInfo), mContext);
            mCache.put(packageName, entry);
        }
        
        return entry;
    }
    /**
     * Works like the ApplicationInfo overload, but takes the label and icon from the resolved
     * activity. The icon drawable comes from getFullResIcon(ResolveInfo), which reads
     * activityInfo.
     */
    private CacheEntry cacheLocked(ResolveInfo resolveInfo) {
    	String packageName = packageNameFromResolveInfo(resolveInfo);
        CacheEntry entry = mCache.get(packageName);
        if (entry == null) {
            entry = new CacheEntry();
            
            entry.lable = resolveInfo.loadLabel(mPackageManager).toString();
            if(entry.lable == null){
            	entry.lable = nameFromResolveInfo(resolveInfo);
            }
            entry.icon = IconAndLableCache.createIconBitmap(
                    getFullResIcon(resolveInfo), mContext);
            mCache.put(packageName, entry);
        }
        
        return entry;
    }

    /**
     * Returns a new map, so callers can iterate it without holding the lock. The bitmaps in it are
     * the same objects the cache holds.
     */
    public HashMap<String, Bitmap> getAllIcons() {
        synchronized (mCache) {
        	HashMap<String, Bitmap> icons = new HashMap<String, Bitmap>();
            Set<String> keys = mCache.keySet();
            Iterator<String> iterator = keys.iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                icons.put(key, mCache.get(key).icon);
            }
            return icons;
        }
    }
}
