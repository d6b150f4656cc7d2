/*
 * Serves package-name lists and data-file paths from one shared instance. Most list getters pass
 * the stored application context to a DataInterface call and return its result unchanged.
 * getAccelerateAppTypeMap parses a raw resource once into a static map of five category lists and
 * reuses it on later calls. getFilePath picks between a .dat file under /system/etc/ and one
 * located through FileLoader by comparing version numbers, and getNavigationAppList reads its
 * lines from the chosen file. Public getters are synchronized on the instance, so they never run
 * concurrently with each other.
 */
package com.lenovo.performance.update;

import android.content.Context;
import android.util.Log;

import com.syteza.safecenter.lesafedatasdk.DataInterface;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CloudUpdateUtil {
    private static final String TAG = "CloudUpdateUtil";

    /**
     * Static cache for getAccelerateAppTypeMap. Once set, every later call returns it as is, even
     * if parsing stopped early and left some lists empty.
     */
    private static Map<String, List<String>> sAccelerateAppMap = null;

    private DataInterface mSdkDataInterface = null;
    private static CloudUpdateUtil instance = null;

    private Context mContext;

    /**
     * Prefix for the system copy of a data file, used as SYSTEM_PATH + fileName + ".dat" by both
     * the path lookup and the version lookup.
     */
    private final String SYSTEM_PATH = "/system/etc/";

    /**
     * Stores the application context rather than the caller's context, so the long-lived singleton
     * does not hold on to a shorter-lived one.
     */
    private CloudUpdateUtil(Context context) {
        mContext = context.getApplicationContext();
        mSdkDataInterface = new DataInterface();
    }

    /**
     * Only the first call's context is used to build the instance, and later contexts are ignored.
     * The method is synchronized so concurrent first calls create a single instance.
     */
    public static synchronized CloudUpdateUtil getInstance(Context context) {
        if (instance == null) {
            instance = new CloudUpdateUtil(context);
        }
        return instance;
    }

    public synchronized List<String> getAutoRunNotManageAppList() {
        return mSdkDataInterface.getAutorunHiddenList(mContext);
    }

    public synchronized List<String> getSpecAutoRunList() {
        return mSdkDataInterface.getSpecAutoRunList(mContext);
    }

    public synchronized List<String> getAutoRunSilentAppBlackList() {
        return mSdkDataInterface.getAutoRunSilentAppBlackList(mContext);
    }

    public synchronized List<String> getAutoRunSilentAppWhiteList() {
        return mSdkDataInterface.getAutoRunSilentAppWhiteList(mContext);
    }

    /**
     * Gives the same list as getCleanProtectListFromSDK, but under the instance lock.
     */
    public synchronized List<String> getCleanProtectList() {
        return getCleanProtectListFromSDK();
    }

    public synchronized List<String> getMignightRequiredCleanList() {
        return mSdkDataInterface.getAccelerateMidnightRequiredCleanList(mContext);
    }

    public List<String> getCleanProtectListFromSDK() {
        List<String> ret = mSdkDataInterface.getAccelerateSuggestList(mContext);

        return ret;
    }

    public synchronized List<String> getCleanProtectHideList() {
        return getCleanProtectHideListFromSDK();
    }

    public List<String> getCleanProtectHideListFromSDK() {
        return mSdkDataInterface.getAccelerateHiddenList(mContext);
    }

    public synchronized List<String> getSmartCleanSpecialTypeList() {
        return mSdkDataInterface.getAccelerateSmartCleanList(mContext);
    }

    /**
     * Builds the map on the first call only. Each key holds the package names that the resource
     * file tags with that type.
     */
    public synchronized Map<String, List<String>> getAccelerateAppTypeMap() {
        if (sAccelerateAppMap != null) return sAccelerateAppMap;
        // All five keys are inserted before any early return, so callers always find each key
        // present, with an empty list when nothing was read.
        sAccelerateAppMap = new HashMap<>();
        List<String> music = new ArrayList<>();
        List<String> clock = new ArrayList<>();
        List<String> calendar = new ArrayList<>();
        List<String> navigation = new ArrayList<>();
        List<String> health = new ArrayList<>();
        sAccelerateAppMap.put("music", music);
        sAccelerateAppMap.put("clock", clock);
        sAccelerateAppMap.put("calendar", calendar);
        sAccelerateAppMap.put("zui_usercenter", navigation);
        sAccelerateAppMap.put("zui_zhealthy", health);
        if (mContext == null) {
            Log.e(TAG, "Context is null.");
            return sAccelerateAppMap;
        }

        InputStream stream = FileLoader.getRawResFileInputStream(mContext, "lsf_clean_app_type");
        if (stream == null) {
            return sAccelerateAppMap;
        }
        String line;
        InputStreamReader isr = null;
        try {
            isr = new InputStreamReader(stream);
            BufferedReader buf = new BufferedReader(isr);
            // A line is skipped if it contains "[" or "#" anywhere, or is empty, so a trailing "#"
            // comment drops the whole line.
            while ((line = buf.readLine()) != null) {
                if (line.contains("[") || line.equals("")
                        || line.contains("#")) {
                    continue;
                }
                // A line is split on commas. Field 0 is the package and field 1 is the type, and
                // extra fields are ignored. For example, "com.a,Music,x" adds "com.a" to the music
                // list because the type match ignores case, while "com.b" has one field and is
                // skipped.
                String[] slices = line.split(",");
                if (slices.length < 2) {
                    continue;
                }
                // The contains checks keep each package at most once per list. A type that matches
                // none of the five names adds nothing.
                if ("music".equalsIgnoreCase(slices[1])
                        && !sAccelerateAppMap.get("music").contains(slices[0])) {
                    sAccelerateAppMap.get("music").add(slices[0]);
                } else if ("clock".equalsIgnoreCase(slices[1])
                        && !sAccelerateAppMap.get("clock").contains(slices[0])) {
                    sAccelerateAppMap.get("clock").add(slices[0]);
                } else if ("calendar".equalsIgnoreCase(slices[1])
                        && !sAccelerateAppMap.get("calendar").contains(slices[0])) {
                    sAccelerateAppMap.get("calendar").add(slices[0]);
                } else if ("zui_usercenter".equalsIgnoreCase(slices[1])
                        && !sAccelerateAppMap.get("zui_usercenter").contains(slices[0])) {
                    sAccelerateAppMap.get("zui_usercenter").add(slices[0]);
                } else if ("zui_zhealthy".equalsIgnoreCase(slices[1])
                        && !sAccelerateAppMap.get("zui_zhealthy").contains(slices[0])) {
                    sAccelerateAppMap.get("zui_zhealthy").add(slices[0]);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // Any parse exception ends reading but keeps the entries already added. Closing
                // the reader and then the raw stream releases the resource in either case.
                if (isr != null) isr.close();
                if (stream != null) stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
        return sAccelerateAppMap;
    }

    /**
     * Uses the version-chosen file (isRawDir false). Each line that passes the skip rules is added
     * verbatim, untrimmed and with duplicates kept.
     */
    public synchronized List<String> getNavigationAppList() {
        List<String> naviAppList = new ArrayList<>();
        String filePath = getFilePath("fm_clean_navigation_apps", false);
        if (filePath == null) {
            return naviAppList;
        }
        if (mContext == null) {
            Log.e(TAG, "Context is null.");
            return naviAppList;
        }
        InputStreamReader isr = null;
        try {
            String line;
            // If opening or reading fails, the exception is caught and the list built so far is
            // returned.
            FileInputStream stream = new FileInputStream(filePath);
            isr = new InputStreamReader(stream);
            BufferedReader buf = new BufferedReader(isr);
            while ((line = buf.readLine()) != null) {
                if (line.contains("[") || line.equals("")
                        || line.contains("#")) {
                    continue;
                }
                naviAppList.add(line);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (isr != null) {
                    isr.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return naviAppList;
    }

    /**
     * Chooses the resource copy when no system file exists or when the system version is lower.
     * For example, system 3 vs resource 5 gives the resource path, and 5 vs 5 keeps the system
     * path. The result can be null if neither copy is found.
     */
    public synchronized String getFilePath(String fileName, boolean isRawDir) {
        String pathWithSystem = getFilePathWithSystem(fileName);
        int versionWithSystem = getFileVersionWithSystem(fileName);

        // Looks up a raw resource named fileName with type "dat" first, and falls back to
        // FileLoader.getFilePath with ".dat" appended.
        String pathInResRaw = FileLoader.getRawFilePath(mContext, fileName, "dat");
        if (null == pathInResRaw) {
            pathInResRaw = FileLoader.getFilePath(mContext, fileName + ".dat", null);
        }
        // With isRawDir true, versions are ignored and the resource path (possibly null) is
        // returned directly.
        if (isRawDir) return pathInResRaw;

        int versionWithResRaw = getVersionCode(pathInResRaw);

        return (pathWithSystem == null || versionWithSystem < versionWithResRaw) ? pathInResRaw : pathWithSystem;
    }

    /**
     * Returns 0 when the system file is absent or unreadable, when a header is the last line, or
     * when the line after a header is not an integer.
     */
    private int getFileVersionWithSystem(String fileName) {
        int versionCode = 0;
        File target = new File(SYSTEM_PATH + fileName + ".dat");
        if (target.exists()) {
            FileInputStream fis = null;
            BufferedReader br = null;
            InputStreamReader isr;
            try {
                String line;
                fis = new FileInputStream(target.getAbsoluteFile());
                isr = new InputStreamReader(fis);
                br = new BufferedReader(isr);

                // A header is a non-empty line without "#" that contains "[" and, ignoring case,
                // both "section" and "version". The next line is parsed as the number, so
                // "[Section Version]" followed by "12" yields 12. Scanning continues afterwards,
                // so the last header in the file wins.
                while ((line = br.readLine()) != null) {
                    if (!line.equals("") && !line.contains("#")
                            && line.contains("[") && line.toLowerCase().contains("section")
                            && line.toLowerCase().contains("version")) {
                        line = br.readLine();
                        if (line == null) return 0;
                        try {
                            versionCode = Integer.parseInt(line);
                        } catch (NumberFormatException e) {
                            return 0;
                        }
                    }
                }
            } catch (IOException e) {
                Log.e(TAG, "Get version code failed. Return version code 0.");
                e.printStackTrace();
                return 0;
            } finally {
                try {
                    if (fis != null) fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    if (br != null) br.close();
                } catch (IOException e) {
                //  NOP
                }
            }
        }
        return versionCode;
    }

    /**
     * Checks existence only. Whether the file is readable is left to the later readers, which
     * handle failures themselves.
     */
    private String getFilePathWithSystem(String fileName) {
        File target = new File(SYSTEM_PATH + fileName + ".dat");
        return target.exists() ? target.getAbsolutePath() : null;
    }

    /**
     * Applies the same header rules as the system-file reader to any path. A null path, a missing
     * file, or a bad number line each give 0, and a file with no header also yields 0.
     */
    private synchronized Integer getVersionCode(String path) {
        if (path == null) {
            Log.d(TAG, "File path is null. Return version code 0.");
            return 0;
        }
        FileInputStream fis = null;
        BufferedReader br = null;
        InputStreamReader isr;
        Integer versionCode = 0;
        try {
            String line;
            fis = new FileInputStream(path);
            isr = new InputStreamReader(fis);
            br = new BufferedReader(isr);

            // The inverted test skips every line that is not a version header. The line after a
            // header is consumed as the number and is never examined as a header itself.
            while ((line = br.readLine()) != null) {
                if ((line.contains("#") || line.equals(""))
                        || !line.contains("[")
                        || !line.toLowerCase().contains("section")
                        || !line.toLowerCase().contains("version")) {
                    continue;
                }
                line = br.readLine();
                if (line == null) {
                    Log.e(TAG, "No version code content in the next line. Return version code 0.");
                    return 0;
                }
                try {
                    versionCode = Integer.parseInt(line);
                } catch (NumberFormatException e) {
                    Log.e(TAG, "Get version code failed. Return version code 0.");
                    e.printStackTrace();
                    return 0;
                }
            }
        } catch (IOException e) {
            Log.e(TAG, "Get version code failed. Return version code 0.");
            e.printStackTrace();
            return 0;
        } finally {
            try {
                if (fis != null) fis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (br != null) br.close();
            } catch (IOException e) {
            //  NOP
            }
        }
        return versionCode;
    }

}
