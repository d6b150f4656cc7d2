/*
 * Decides whether to skip a file path because its first folder under one of a set of root
 * directories is on WHITE_LIST, which starts with .pFolder. The two-argument overload fetches the
 * roots once from NewDeviceDisk.getRealExpathByUserId and caches them in mPathlist, and the
 * three-argument overload matches the path against whatever roots it is given.
 */
package com.lenovo.safecenter.cleanmanager.utils;

import android.content.Context;

import com.zenderen.utils.storage.NewDeviceDisk;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class WhiteList {
    public static boolean ENABLE_WHITELIST = true;
    
    public static List<String> WHITE_LIST = new CopyOnWriteArrayList<String>();
    
    static {
        WHITE_LIST.add(".pFolder");
    }
    
    
    public static List<File> mPathlist = null;
    
    /**
     * Synchronized so the cache is filled only once; after that, the context no longer affects
     * which roots are used.
     */
    public static synchronized boolean needAvoid(Context context , String path) {
        
        if (mPathlist == null) {
            mPathlist = new CopyOnWriteArrayList<File>(
                    NewDeviceDisk.getRealExpathByUserId(context));
        }
        
        return needAvoid(context, path, mPathlist);
    }
    
    /**
     * Example: root /storage/emulated/0 and path /storage/emulated/0/.pFolder/a.jpg give suffix
     * .pFolder/a.jpg and first folder .pFolder, so the result is true. A path equal to a root, a
     * null path or list, or ENABLE_WHITELIST set to false each give false.
     */
    public static boolean needAvoid(Context context , String path, List<File> pathlist ) {
        
        boolean result = false;
        
        if (ENABLE_WHITELIST && pathlist != null && path != null) {
            for (File item : pathlist) {
                String prefix = item.getAbsolutePath();
                if (path.startsWith(prefix) && path.length() > prefix.length()) {
                    // The + 1 skips the separator that follows the root.
                    String suffix = path.substring(prefix.length() + 1);
                    String[] folders = suffix.split("/");
                    if (folders != null && folders.length > 0) {
                        String firstFolder = folders[0];
                        if (WHITE_LIST.contains(firstFolder)) {
                            result = true;
                        }
                    }
                }
            }
        }
        
        
        
        return result;
    }
}
