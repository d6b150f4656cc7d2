/*
 * Caches one Drawable icon and one label per user and package, under keys of the form
 * userId:packageName, and builds each entry from PackageManager on its first lookup. The Intent,
 * ResolveInfo, PackageInfo, ApplicationInfo and package-name getters all take the mCache lock and
 * funnel into a cacheLocked overload. Methods without a userId parameter use user 0. New icons are
 * rasterized by createIconBitmap into a square bitmap, then passed to
 * PackageManager.getUserBadgedIcon for the entry's user. createIconBitmap is static so that
 * BitmapIconAndLableCache can also draw its bitmaps through it.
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
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.UserHandle;
import android.text.TextUtils;

import com.zenderen.utils.log.LogUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public final class IconAndLableCache {
    private static final int INITIAL_ICON_CACHE_CAPACITY = 100;

    private final HashMap<String, CacheEntry> mCache =
        new HashMap<String, CacheEntry>(INITIAL_ICON_CACHE_CAPACITY);
    
    /**
     * Shared by every createIconBitmap call. The canvas is pointed at each new bitmap and detached
     * again before returning, and sOldBounds holds the drawable's own bounds while it is drawn.
     */
    private static final Rect sOldBounds = new Rect();
    private static final Canvas sCanvas = new Canvas();
    /**
     * Side length, in pixels, of every bitmap that createIconBitmap produces.
     */
    private static final int DEFAULT_ICON_SIZE = 180;
    
    private PackageManager mPackageManager;
    private static IconAndLableCache sInstance;
    private Context mContext;
    /**
     * The system default app icon, loaded once. It is null if that load failed, and it is returned
     * as-is from lookups that cannot resolve a package.
     */
    private final Drawable mDefaultIcon;

    /**
     * Synchronized so that only one instance is ever created. The context is read only on that
     * first call.
     */
    public static synchronized IconAndLableCache getInstance(Context context) {
        if (sInstance == null) {
        	sInstance= new IconAndLableCache(context);
        }
        return sInstance;
    }

    /**
     * Returns null instead of throwing when the system drawable is missing or loading it runs out
     * of memory, so every fallback path below can hand back null.
     */
    public static Drawable getFullResDefaultActivityIcon() {
        Drawable d = null;
        try {
            d = Resources.getSystem().getDrawable(android.R.drawable.sym_def_app_icon);
        } catch (Resources.NotFoundException e) {
        } catch (OutOfMemoryError e) {
        }
        return d;
    }
    
    /**
     * Null resources, or any exception while loading iconId, fall back to the system default icon.
     */
    public static Drawable getFullResIcon(Resources resources, int iconId) {
        if (resources == null) {
            return getFullResDefaultActivityIcon();
        }
        Drawable d = null;
        try {
            d = resources.getDrawable(iconId); 
        } catch (Exception e) {
            d = null;
        }
        return (d != null) ? d : getFullResDefaultActivityIcon();
    }

    public Drawable getFullResIcon(String packageName, int resourceId) {
        return getFullResIconAsUser(packageName, resourceId, 0);
    }

    /**
     * Resources are looked up by package name. An unknown package, or a resourceId of 0, gives the
     * system default.
     */
    public Drawable getFullResIconAsUser(String packageName, int resourceId, int userId) {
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

    private Drawable getFullResIcon(ActivityInfo info) {
        return getFullResIconAsUser(info);
    }

    /**
     * Loads the package's resources by name and takes the icon id from getIconResource, which is
     * the activity's own icon or else its application's. With no id, the system default is used.
     */
    private Drawable getFullResIconAsUser(ActivityInfo activityInfo) {
        Resources resources;
        try {
            resources = mPackageManager.getResourcesForApplication(
                    activityInfo.applicationInfo.packageName);
        } catch (PackageManager.NameNotFoundException e) {
            resources = null;
        }
        if (resources != null) {
            int iconId = activityInfo.getIconResource();
            if (iconId != 0) {
                return getFullResIcon(resources, iconId);
            }
        }

        return getFullResDefaultActivityIcon();
    }

    public Drawable getFullResIcon(ApplicationInfo info) {
        return getFullResIconAsUser(info);
    }

    /**
     * Applies the same fallback rules as the ActivityInfo version, but uses the application's icon
     * id.
     */
    public Drawable getFullResIconAsUser(ApplicationInfo info) {
        Resources resources;
        try {
            resources = mPackageManager.getResourcesForApplication(
                    info.packageName);
        } catch (PackageManager.NameNotFoundException e) {
            resources = null;
        }
        if (resources != null) {
            int iconId = info.icon;
            if (iconId != 0) {
                return getFullResIcon(resources, iconId);
            }
        }
        return getFullResDefaultActivityIcon();
    }
    
    private Drawable makeDefaultDrawableIcon() {
        Drawable d = getFullResDefaultActivityIcon();
        return d;
    }
    
    /**
     * Renders the system default icon at its intrinsic size, clamped to at least 1x1 pixel because
     * createBitmap rejects smaller sizes.
     */
    public static Bitmap makeDefaultBitmapIcon() {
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
     * Keeps the application context rather than the caller's context, because the singleton
     * outlives any single caller.
     */
    private IconAndLableCache(Context context) {
    	mContext = context.getApplicationContext();
    	mPackageManager = mContext.getPackageManager();
    	mDefaultIcon = makeDefaultDrawableIcon();
    }

    /**
     * The key must be built the same way cacheLocked builds it. For example, user 10 and package
     * com.example.app removes "10:com.example.app".
     */
    public void remove(String packageName, int userId) {
        synchronized (mCache) {
            mCache.remove(userId + ":" + packageName);
        }
    }

    public void flush() {
        synchronized (mCache) {
            mCache.clear();
            LogUtil.d("onReceive", "mCache.size()="+mCache.size());
        }
    }

    public Drawable getDrawableIcon(Intent intent) {
        return getDrawableIconAsUser(intent, 0);
    }

    /**
     * Resolves the Intent for the given user and requires an explicit component. Without a
     * component, or when nothing resolves, the default drawable is returned. The entry is keyed by
     * userId and the ResolveInfo's package, not the component's package.
     */
    public Drawable getDrawableIconAsUser(Intent intent, int userId) {
        synchronized (mCache) {
        	ResolveInfo resolveInfo = mPackageManager.resolveActivityAsUser(intent, 0, userId);
	        ComponentName component = intent.getComponent();
	
            if (resolveInfo == null || component == null) {
                return mDefaultIcon;
            }
            String packageName = component.getPackageName();
            if (packageName == null) {
                return mDefaultIcon;
            }

            CacheEntry entry = cacheLocked(resolveInfo, userId);
            return entry.mDrawableIcon;
        }
    }
    
    public String getLable(Intent intent) {
        return getLableAsUser(intent, 0);
    }

    /**
     * Follows the same rules as getDrawableIconAsUser, but returns null wherever that method
     * returns the default drawable.
     */
    public String getLableAsUser(Intent intent, int userId) {
        synchronized (mCache) {
        	ResolveInfo resolveInfo = mPackageManager.resolveActivityAsUser(intent, 0, userId);
	        ComponentName component = intent.getComponent();
	
            if (resolveInfo == null || component == null) {
                return null;
            }
            String packageName = component.getPackageName();
            if (packageName == null) {
                return null;
            }

            CacheEntry entry = cacheLocked(resolveInfo, userId);
            return entry.mLable;
        }
    }

    /**
     * Always caches under user 0, whichever user the ResolveInfo came from.
     */
    public Drawable getIcon(ResolveInfo info) {
    	synchronized (mCache) {
    		if(info == null){
    			return null;
    		}
            CacheEntry entry = cacheLocked(info, 0);
            return entry.mDrawableIcon;
		}
    }
    
    public String getLable(ResolveInfo info) {
    	synchronized (mCache) {
    		if(info == null){
    			return null;
    		}
            CacheEntry entry = cacheLocked(info, 0);
            return entry.mLable;
		}
    }
    
    /**
     * PackageInfo lookups go through its applicationInfo, whose uid supplies the user part of the
     * key.
     */
    public Drawable getIcon(PackageInfo info) {
    	synchronized (mCache) {
    		if(info == null){
    			return null;
    		}
    		CacheEntry entry = cacheLocked(info);
    		return entry.mDrawableIcon;
		}
    }
    
    public String getLable(PackageInfo info) {
    	synchronized (mCache) {
    		if(info == null){
    			return null;
    		}
    		CacheEntry entry = cacheLocked(info);
    		return entry.mLable;
		}
    }
    
    public Drawable getIcon(ApplicationInfo info) {
    	synchronized (mCache) {
    		if(info == null){
    			return null;
    		}
    		CacheEntry entry = cacheLocked(info);
    		return entry.mDrawableIcon;
		}
    }
    
    public String getLable(ApplicationInfo info) {
    	synchronized (mCache) {
    		if(info == null){
    			return null;
    		}
    		CacheEntry entry = cacheLocked(info);
    		return entry.mLable;
		}
    }
    
    public Drawable getIcon(String packageName) {
        return getIconAsUser(packageName, 0);
    }

    /**
     * An empty name gives null. A package unknown to that user gives the default drawable, and
     * nothing is cached.
     */
    public Drawable getIconAsUser(String packageName, int userId) {
    	synchronized (mCache) {
    		if(TextUtils.isEmpty(packageName)){
    			return null;
    		}
    		ApplicationInfo info;
    		try {
            	info = mPackageManager.getApplicationInfoAsUser(packageName, 0, userId);
            } catch (PackageManager.NameNotFoundException e) {
            	return mDefaultIcon;
            }
    		CacheEntry entry = cacheLocked(info);
    		return entry.mDrawableIcon;
		}
    }
    
    public String getLable(String packageName) {
        return getLableAsUser(packageName, 0);
    }
    /**
     * Returns the package name itself when the package is unknown to that user.
     */
    public String getLableAsUser(String packageName, int userId) {
    	synchronized (mCache) {
    		if(TextUtils.isEmpty(packageName)){
    			return null;
    		}
    		ApplicationInfo info;
    		try {
            	info = mPackageManager.getApplicationInfoAsUser(packageName, 0, userId);
            } catch (PackageManager.NameNotFoundException e) {
            	info = null;
            }
    		if(null == info){
    			return packageName;
    		}
    		CacheEntry entry = cacheLocked(info);
    		return entry.mLable;
		}
    }
    
    /**
     * Renders a fresh default bitmap and compares with sameAs, so only a bitmap with identical
     * size, config and pixels matches. Returns false when the default icon could not be loaded at
     * construction or when bitmap is null.
     */
    public boolean isDefaultIcon(Bitmap bitmap){
    	if (mDefaultIcon == null || bitmap == null) {
    		return false;
    	}
    	return bitmap.sameAs(makeDefaultBitmapIcon());
    }

    /**
     * Prefers resolvePackageName, then the activity's package, then the service's. The result
     * becomes the package part of the cache key.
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
     * Gives the component's class name, which serves as the label only when the loaded label is
     * null.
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
     * Must run under the mCache lock. The user part of the key comes from the uid through
     * UserHandle.getUserId, so the same package installed for two users gets two entries. A loaded
     * icon is badged for that user. When loadIcon returns null, the unbadged full-resolution icon
     * is stored instead.
     */
    private CacheEntry cacheLocked(ApplicationInfo applicationInfo) {
    	String packageName = applicationInfo.packageName;
        CacheEntry entry = mCache.get(UserHandle.getUserId(applicationInfo.uid)+ ":" + packageName);
        if (entry == null) {
            entry = new CacheEntry();
            
            entry.mLable = applicationInfo.loadLabel(mPackageManager).toString();
            if(entry.mLable == null){
            	entry.mLable = applicationInfo.name;
            }
            if(applicationInfo.loadIcon(mPackageManager) != null){
            	entry.mDrawableIcon = getBadgedIcon(applicationInfo.loadIcon(mPackageManager), UserHandle.getUserId(applicationInfo.uid));
            }else{
            	entry.mDrawableIcon = getFullResIcon(applicationInfo);
            }
            mCache.put(UserHandle.getUserId(applicationInfo.uid)+ ":" +packageName, entry);
        }
        
        return entry;
    }
    /**
     * The user part of the key is the userId argument, not a value derived from the ResolveInfo.
     * Icons from loadIcon are badged for that user. Otherwise getFullResIcon(ResolveInfo) reads
     * the activity's icon, unbadged.
     */
    private CacheEntry cacheLocked(ResolveInfo resolveInfo, int userId) {
    	String packageName = packageNameFromResolveInfo(resolveInfo);
        CacheEntry entry = mCache.get(userId+ ":" + packageName);
        if (entry == null) {
            entry = new CacheEntry();
            
            entry.mLable = resolveInfo.loadLabel(mPackageManager).toString();
            if(entry.mLable == null){
            	entry.mLable = nameFromResolveInfo(resolveInfo);
            }
            Drawable iconDr = resolveInfo.loadIcon(mPackageManager);
            if(iconDr != null){
            	entry.mDrawableIcon = getBadgedIcon(resolveInfo.loadIcon(mPackageManager), userId);
            }else{
            	entry.mDrawableIcon = getFullResIcon(resolveInfo);
            }
            mCache.put(userId+ ":" + packageName, entry);
        }
        
        return entry;
    }

    public HashMap<String, Drawable> getAllIcons() {
        return getAllIconsByUserId(0);
    }

    /**
     * Returns a new map that the caller can use without the lock. The drawables in it are the
     * cached objects themselves.
     */
    public HashMap<String, Drawable> getAllIconsByUserId(int userId) {
        synchronized (mCache) {
        	HashMap<String, Drawable> icons = new HashMap<String, Drawable>(mCache.size());
            // Cache keys are "userId:packageName"; keep only this user's entries, keyed by package name.
            String prefix = userId + ":";
            Set<String> keys = mCache.keySet();
            Iterator<String> iterator = keys.iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                if (key.startsWith(prefix)) {
                    icons.put(key.substring(prefix.length()), mCache.get(key).mDrawableIcon);
                }
            }
            return icons;
        }
    }

    /**
     * Holds one cached drawable and one label, both set once when cacheLocked creates the entry.
     */
    private static final class CacheEntry {
        private Drawable mDrawableIcon;
        private String mLable;
    }
    
    /**
     * Rasterizes icon into a DEFAULT_ICON_SIZE square first, so every badged icon starts from the
     * same size. It then asks PackageManager for the version badged for userId.
     */
    private Drawable getBadgedIcon(Drawable icon, int userId) {
    	Bitmap bitmap = createIconBitmap(icon, mContext);
        Drawable drBitmap = new BitmapDrawable(mContext.getResources(), bitmap);
        return mPackageManager.getUserBadgedIcon(drBitmap, new UserHandle(userId));
    }
    
    public static Bitmap createIconBitmap(Drawable icon, Context context) {
        float scale = 1f;
        return createIconBitmap(icon, context, scale);
    }

    /**
     * Draws icon centred in a DEFAULT_ICON_SIZE square bitmap, fitting its longer side to that
     * size while keeping the aspect ratio. The drawing is then scaled by scale around the centre.
     */
    public static Bitmap createIconBitmap(Drawable icon, Context context, float scale) {
        int width = DEFAULT_ICON_SIZE;
        int height = DEFAULT_ICON_SIZE;

        if (icon instanceof BitmapDrawable) {
            // Ensure the bitmap has a density.
            BitmapDrawable bitmapDrawable = (BitmapDrawable) icon;
            Bitmap bitmap = bitmapDrawable.getBitmap();
            if (bitmap != null && bitmap.getDensity() == Bitmap.DENSITY_NONE) {
                bitmapDrawable.setTargetDensity(context.getResources().getDisplayMetrics());
            }
        }
        int sourceWidth = icon.getIntrinsicWidth();
        int sourceHeight = icon.getIntrinsicHeight();

        // A source with no intrinsic size (0 or -1) is stretched over the full square.
        if (sourceWidth > 0 && sourceHeight > 0) {
            // Fit the longer side to the icon size, keeping the aspect ratio.
            final float ratio = (float) sourceWidth / sourceHeight;
            if (sourceWidth > sourceHeight) {
                // Example: a 96x48 source has ratio 2.0, so height becomes 180 / 2.0 = 90. A 48x96
                // source has ratio 0.5, so width becomes 90. Square sources stay at 180x180.
                height = (int) (width / ratio);
            } else if (sourceHeight > sourceWidth) {
                width = (int) (height * ratio);
            }
        }

        // The output bitmap is always the default size.
        int textureWidth = DEFAULT_ICON_SIZE;
        int textureHeight = DEFAULT_ICON_SIZE;

        final Bitmap bitmap = Bitmap.createBitmap(textureWidth, textureHeight,
                Bitmap.Config.ARGB_8888);
        final Canvas canvas = sCanvas;
        canvas.setBitmap(bitmap);
        
        // Centres the drawing: a 90-pixel-tall icon starts at top (180 - 90) / 2 = 45, with left
        // 0.
        final int left = (textureWidth - width) / 2;
        final int top = (textureHeight - height) / 2;

        final Rect oldBounds = sOldBounds;
        // The caller's bounds are saved and put back after drawing, so the drawable is left as it
        // was passed in.
        oldBounds.set(icon.getBounds());
        icon.setBounds(left, top, left+width, top+height);
        // Saving the matrix lets restore undo the scale, so the shared canvas carries no transform
        // into the next call.
        canvas.save(Canvas.MATRIX_SAVE_FLAG);
        // Scaling pivots on the bitmap centre, so a scale below 1 shrinks the icon toward the
        // middle. The 1f used by the two-argument overload leaves it unchanged.
        canvas.scale(scale, scale, textureWidth / 2, textureHeight / 2);
        icon.draw(canvas);
        canvas.restore();
        icon.setBounds(oldBounds);
        // Detaching leaves the shared canvas with no reference to the returned bitmap.
        canvas.setBitmap(null);
        return bitmap;
    }
}
