/*
 * Gathers shared constants for the clean manager: the log tag, handler message codes, size
 * thresholds, time spans, intent actions, preference keys and the subfolder names kept for the
 * messaging app's storage root. Most values are compile-time constants. The external-storage path
 * and the DEBUG switch are different: they are computed once, when the class is first loaded.
 */
package com.lenovo.safecenter.cleanmanager.utils;

import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Constant {
    public static final String TAG = "cleanmanager_";

    public static final int MSG_APPJUNK_REFRESH_CACHE = 0;
    public static final int MSG_APPJUNK_REFRESH_IMAGE = 1;
    public static final int START_CHANGE_YELLOW_COLOR_SIZE = 50;
    public static final int START_CHANGE_RED_COLOR_SIZE = 150;

    public static final String UNUSE_PACKAGENAME = "com.lenovo.safecenter.appuninstall";

    /**
     * 24*60*60*1000 is evaluated in int arithmetic as 86,400,000 ms, which fits in an int before
     * widening to long; SEVEN_DAYS then multiplies as a long, giving 604,800,000 ms.
     */
    public static final long ONE_DAY = 24 * 60 * 60 * 1000;
    public static final long SEVEN_DAYS = 7 * ONE_DAY;
    public static final int FOLDER_CREATE = 0x40000100;
    public static final int FOLDER_DELETE = 0x40000200;

    public static final String SAFECENTER_JUNK_FOLDER = "/.safecenterTrash";

    public static final String Image = "image";
    public static final String Audio = "audio";
    public static final String Vedio = "vedio";
    public static final String BigFile = "bigfile";
    public static final String Cache = "cache";

    public static final String FILTER_PACKAGE = "startpackagename";
    public static final String PATH = "path";
    public static final String LessApp = "lessapp";

    public static final String WEIXIN_PKG = "com.tencent.mm";

    public static final boolean DEBUG_FLAG = true;
    /**
     * Read from Environment during class initialization, so every path built from it reflects the
     * storage directory as it was at first load.
     */
    public static final String EXTERNAL_STORAGE_DIR = Environment.getExternalStorageDirectory().getPath();
    public static final String DEBUG_FLAG_SAFECENTER = EXTERNAL_STORAGE_DIR + "/safecenter.safe";
    /**
     * The file check runs only once, at class load; creating or deleting the marker file later has
     * no effect until the process restarts.
     */
    public static final boolean DEBUG = new File(DEBUG_FLAG_SAFECENTER).exists();

    public static final String WEIXIN_AUTO_CLEAN_SIZE_KEY = "wechat_auto_clean_size";
    public static final Long WEIXIN_AUTO_DEFAULT_CLEAN_SIZE = 1047527424L;

    public static final String ACTION_CLEARJUNK_FINISH = "com.lenovo.fmsafe.cleanmanager.clearjunk.finish";
    public static final String ACTION_PACKAGE_LIST_REMOVED = "com.lenovo.safecenter.cleanmanager.PACKAGE_LIST_REMOVED";
    public static final String ACTION_REMOVE_APK = "com.lenovo.safecenter.cleanmanager.removeapk";


    /**
     * Byte thresholds of 100, 50 and 20 MiB, which are 104,857,600, 52,428,800 and 20,971,520
     * bytes; the int products fit without overflow.
     */
    public static final long AUTO_CLEAN_SIZE_HIGH = 100 * 1024 * 1024;
    public static final long AUTO_CLEAN_SIZE_MIDDLE = 50 * 1024 * 1024;
    public static final long AUTO_CLEAN_SIZE_LOW = 20 * 1024 * 1024;
    public static final double JUNK_COLLECTOR_SIZE_RATIO = 0.2;

    public static final String PKG_NAME_AD = "ffffffff";

    //to judge whether should start DEEPCLEAN fragment or not
    public static final String GOTO_DEEPCLEAN = "gotodeepclean";

    public static final int APP_NAME_COUNT = 5;

    /**
     * Evaluates to 10, twice APP_NAME_COUNT.
     */
    public static final int APP_NAME_COUNT_ENGLISH = APP_NAME_COUNT * 2;

    public static final String FILE_PROVIDER_AU = "com.syteza.safecenter.fileprovider";
    public static final String APPLICATION_NAME = "com.lenovo.safecenter.SafeCenterApplication";

    public static final String TENCENT_MSG_ROOT_PATH = "tencent/MicroMsg";
    public static final String TENCENT_FIRST_ACIVITY = "com.tencent.mm.ui.LauncherUI";

    /**
     * Public mutable list filled by the static block below, keeping insertion order; any caller
     * can add or remove entries, which changes the list for every later reader.
     */
    public static final List<String> TENCENT_MICROMSG_SUBPATH = new ArrayList<>();

    static {
        TENCENT_MICROMSG_SUBPATH.add("avatar");
        TENCENT_MICROMSG_SUBPATH.add("brandicon");
        TENCENT_MICROMSG_SUBPATH.add("emoji");
        TENCENT_MICROMSG_SUBPATH.add("favorite");
        TENCENT_MICROMSG_SUBPATH.add("image2");
        TENCENT_MICROMSG_SUBPATH.add("image");
        TENCENT_MICROMSG_SUBPATH.add("voice2");

        TENCENT_MICROMSG_SUBPATH.add("sns");
        TENCENT_MICROMSG_SUBPATH.add("video");
        TENCENT_MICROMSG_SUBPATH.add("voice");
        TENCENT_MICROMSG_SUBPATH.add("package");
        TENCENT_MICROMSG_SUBPATH.add("voiceremind");
        TENCENT_MICROMSG_SUBPATH.add("tools");
        TENCENT_MICROMSG_SUBPATH.add("remark");
        TENCENT_MICROMSG_SUBPATH.add("openapi");
        TENCENT_MICROMSG_SUBPATH.add("http");
        TENCENT_MICROMSG_SUBPATH.add("music");
        TENCENT_MICROMSG_SUBPATH.add("draft");
        TENCENT_MICROMSG_SUBPATH.add("openapi");
        TENCENT_MICROMSG_SUBPATH.add("addr");
    }

    public static final String TENCENT_PACKAGE_NAME = "com.tencent.mm";
    public static final String TENCENT_ENCODE_PATH = "cb86fc29e0718974541170b758c9c4b0";

    public static final int HAMMING_DISTANCE_THRESHOLD = 7;

    public static final int TIME_SPAN = 60;
}
