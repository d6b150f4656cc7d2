package com.lenovo.powercenter.gpuprofile;

import android.content.Context;

import com.zenderen.utils.log.LogUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class ProfileIOUtils {

    private static final String LOG_TAG = "ProfileCopy";
    private static final String ASSET_SCHEMA = "asset://";
    private static final String PROFILE_CPU_FILENAME_SUFFIX = "-cpu";
    private static final String PROFILE_GPU_FILENAME_SUFFIX = "-gpu";

    public enum ProfileType {
        eProfileTypeCpu,
        eProfileTypeGpu
    }

    /**
     * Accepts names ending in "-gpu". The directory argument is ignored, so callers may pass null.
     */
    public static final FilenameFilter kGpuProfileNameFilter =
            new FilenameFilter() {

                @Override
                public boolean accept(File dir, String name) {
                    return name.endsWith(ProfileIOUtils.PROFILE_GPU_FILENAME_SUFFIX);
                }
            };

    static final FilenameFilter kCpuProfileNameFilter =
            new FilenameFilter() {

                @Override
                public boolean accept(File dir, String name) {
                    return name.endsWith(ProfileIOUtils.PROFILE_CPU_FILENAME_SUFFIX);
                }
            };

    /**
     * Checks the packed copy when usePrePackaged is true, and otherwise the file in the data
     * directory.
     */
    public static boolean doesExist(Context c, String packageName, boolean usePrePackaged) {
        boolean ret;
        String path = getPath(c, packageName, usePrePackaged);
        if (isAsset(path)) {
            ret = AssetUtils.doesExist(c, resolvePath(path));
        } else {
            ret = IOUtils.doesExist(path);
        }

        return ret;
    }

    /**
     * Cuts the name at the first "-gpu", so "com.a-gpu" gives "com.a". A name without "-gpu" makes
     * substring throw, so pass only names accepted by kGpuProfileNameFilter.
     */
    public static String getPackageName(String fileName) {
        return fileName.substring(0, fileName.indexOf(PROFILE_GPU_FILENAME_SUFFIX));
    }

    private static String getPath(Context context) {
        return getPath(context, null);
    }

    public static String getPath(Context c, String packageName) {
        return getPath(c, packageName,false);
    }

    static String getPath(Context c, String packageName, boolean usePrePackaged) {
        String ret = null;
        if (usePrePackaged) {
            ret = ASSET_SCHEMA + "profiles";
        } else {
            ret = c.getApplicationInfo().deviceProtectedDataDir + File.separator + "profiles";
        }

        if (packageName != null) {
            ret +=  File.separator + getFilename(packageName);
        }

        return ret;
    }

    static InputStream getInputStream(Context c, String packageName) {
        return getInputStream(c, packageName, false);
    }

    /**
     * Returns null instead of throwing when the profile cannot be opened, so callers must handle
     * null.
     */
    public static InputStream getInputStream(Context c, String packageName, boolean usePrePackaged) {
        InputStream is = null;
        try {
            if (usePrePackaged) {
                String path = getPath(c, packageName, true);
                is = AssetUtils.getInputStream(c, resolvePath(path));
            } else {
                is = IOUtils.getInputStream(getPath(c, packageName, false));
            }
        } catch (IOException e) {
        }
        return is;
    }

    private static String getFilename(String packageName) {
        return packageName + PROFILE_GPU_FILENAME_SUFFIX;
    }

    public static File[] getProfiles(Context c) {
        return IOUtils.getListOfFiles(getPath(c), kGpuProfileNameFilter);
    }

    static OutputStream getOutputStream(Context c, String packageName) throws FileNotFoundException {
        return IOUtils.getOutputStream(getPath(c, packageName));
    }

    /**
     * Always reads from the "profiles" asset folder; src is only logged.
     */
    public static boolean copyDir(Context context, String target, String src, FilenameFilter filter) throws IOException {
        LogUtil.d(LOG_TAG, "copy  src: [" + src + "]");
        LogUtil.d(LOG_TAG, "copy  target: [" + target + "]");
        boolean ret = AssetUtils.copyDir(context, "profiles", target, filter);
        LogUtil.d(LOG_TAG, "copy  ret = " + ret);
        return ret;
    }

    /**
     * Any IOException while opening or copying is swallowed, and the method reports nothing to its
     * caller.
     */
    private static void copy(Context c, String target, String src) {
        InputStream is = null;
        OutputStream os = null;
        try {
            try {
                if (isAsset(src)) {
                    is = AssetUtils.getInputStream(c, resolvePath(src));
                } else {
                    is = IOUtils.getInputStream(src);
                }

                os = IOUtils.getOutputStream(target);
                IOUtils.copyStream(os, is);
            } catch (IOException e) {

            }
        } finally {
            if (is!=null) {
                try {
                    is.close();
                } catch (Exception e) {

                }
            }

            if (os != null) {
                try {
                    os.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static boolean isAsset(String path) {
        return (path.startsWith(ASSET_SCHEMA));
    }

    private static String resolvePath(String path) {
        // TODO: we assume the prepackaged profiles under profiles folder
        if (path.startsWith(ASSET_SCHEMA)) {
            return "flutter_assets/assets/" + path.substring(ASSET_SCHEMA.length());
        }

        return path;
    }

    /**
     * Overwrites the writable profile with the packed profile of the same package.
     */
    public static void restoreProfile(Context c, String packageName) {
        String target = getPath(c, packageName);
        String src = getPath(c, packageName, true);
        copy(c, target, src);
    }

    private static List<String> listFiles(Context c, String path, FilenameFilter filter) {
        List<String>  ret = null;
        if (isAsset(path)) {
            ret = AssetUtils.listFiles(c, resolvePath(path), filter);
        } else {
            ret = IOUtils.listFiles(path, filter);
        }
        return ret;
    }

    /**
     * Lists packed names first, then adds device names not already in the list. With "com.a-gpu"
     * in both places and "com.b-gpu" only on the device, the result is [com.a, com.b]. The CPU
     * type switches both the filter and the suffix that is cut off.
     */
    static List<String> getAllPackages(Context c, ProfileType type) {
        List<String> ret = new ArrayList<>();
        FilenameFilter filter = kGpuProfileNameFilter;
        String suffix = PROFILE_GPU_FILENAME_SUFFIX;

        if (type == ProfileType.eProfileTypeCpu) {
            filter = kCpuProfileNameFilter;
            suffix = PROFILE_CPU_FILENAME_SUFFIX;
        }

        List<String> files = listFiles(c, getPath(c, null, true), filter);
        for (String file : files) {
            ret.add(file.substring(0, file.indexOf(suffix)));
        }

        files = listFiles(c, getPath(c, null, false), filter);
        for (String file : files) {
            String packageName = file.substring(0, file.indexOf(suffix));
            if (!ret.contains(packageName)) {
                ret.add(packageName);
            }
        }

        return ret;
    }
}
