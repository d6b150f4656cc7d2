/*
 * Copies and queries files packed in the app's assets. copyDir lists an asset folder, passes each
 * name the filter accepts to copyAsset, and then records the sync version. copyAsset writes one
 * asset into a target directory, but it leaves an existing file alone unless VersionControl
 * reports a mismatch. The remaining methods open, list or probe single asset paths.
 */
package com.lenovo.powercenter.gpuprofile;

import android.content.Context;
import android.content.res.AssetManager;

import com.zenderen.utils.log.LogUtil;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class AssetUtils {

    private static final String LOG_TAG = "ProfileCopy";

    /**
     * Returns true when every accepted file copied and false if any copy threw; a failing file
     * does not stop the rest. A null context returns true without copying anything. The filter
     * receives null as its directory argument.
     */
    public static boolean copyDir(Context context, String src, String target, FilenameFilter filter) throws IOException {
        boolean ret = true;

        if (null == context) {
            return ret;
        }

        AssetManager manager = context.getResources().getAssets();
        LogUtil.d(LOG_TAG, "copy asset from " + src + " to " + target);
        String[] files = manager.list(src);
        for (String file : files) {
            if (filter.accept(null, file)) {
                LogUtil.d(LOG_TAG, "copy asset in [" + file + "]");
                try {
                    copyAsset(context, src + File.separator + file, target);
                } catch (Exception e) {
                    LogUtil.e(LOG_TAG, e.getMessage(), e);
                    ret = false;
                }
            }
        }

        // Runs after the loop whether or not some copies failed.
        VersionControl.saveSyncVersion(context);

        return ret;
    }

    public static void copyAsset(Context context, String src, String target) throws IOException {
        AssetManager manager = context.getAssets();
        if (manager != null) {
            InputStream in = manager.open(src);
            // Keeps only the last path segment, so "profiles/com.a-gpu" with target "/x/profiles"
            // is written to "/x/profiles/com.a-gpu".
            String filename = src.substring(src.lastIndexOf('/') + 1);
            String path = target + File.separator + filename;
            LogUtil.d(LOG_TAG, "Copy asset [" + src + "] target [" + path + "]");
            // An existing file is overwritten only when VersionControl reports a mismatch;
            // otherwise the opened stream is closed and nothing is written.
            if (IOUtils.doesExist(path) && !VersionControl.mismatch(context)) {
                LogUtil.w(LOG_TAG, "file, should not override, just return");
                in.close();
                return;
            }
            try {
                IOUtils.createFile(path, in);
            } finally {
                in.close();
            }
        }
    }

    public static InputStream getInputStream(Context c, String path) throws IOException {
        AssetManager manager = c.getAssets();
        return manager.open(path);
    }

    public static List<String> listFiles(Context c, String path, FilenameFilter filter) {
        AssetManager manager = c.getAssets();
        List<String> list = new ArrayList<String>();
        try {
            String[] assets = manager.list(path);
            for (String asset : assets) {
                if (filter.accept(null, asset)) {
                    list.add(asset);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Probes by opening the asset: it returns true if the asset opens and false on IOException.
     * The stream is closed straight away.
     */
    public static boolean doesExist(Context c, String path) {
        InputStream is = null;
        boolean ret = true;
        try {
            is = getInputStream(c, path);
        } catch (IOException e) {
            ret = false;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return ret;
    }
}
