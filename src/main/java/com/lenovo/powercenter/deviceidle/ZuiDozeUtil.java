package com.lenovo.powercenter.deviceidle;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;

import com.lenovo.powercenter.utils.ZuiBatteryStringUtil;
import com.zenderen.utils.log.LogUtil;
import com.zenderen.utils.ui.ActivityUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashSet;

public class ZuiDozeUtil {
    public static final String[] PERSIST_NOT_KILL_LIST = new String[]{
            "com.lenovo.levoice.trigger", "com.android.cts.net.hostside", "com.android.cts.net.hostside.app2",
            "com.syteza.tassistent", "com.syteza.zhealthy", "com.syteza.ota", "com.mihoyo.desktopportal"
    };

    private static final String[] mLocalAppsWhiteList = new String[]{
            "com.syteza.safecenter", "com.tencent.mobileqq", "com.tencent.mm", "com.syteza.mms",
            "com.syteza.calendar"
    };
    private static final String[] mLocalNightList = {
            "com.syteza.safecenter", "com.tencent.mobileqq", "com.tencent.mm"
    };
    private static final String[] PERSIST_WHITELIST = {
            "com.cttl.sendmmsbyjar",
            "com.cttl.testService",
            "com.baidu.map.location", // 百度地图
            "com.lenovo.lsf", // lsf 框架
            "com.lenovo.lsf.device", // lsf 框架
            "com.syteza.calendar", // 日历
            "com.syteza.deskclock", // 闹钟
            "com.lenovo.levoice.trigger",
            "com.lenovo.family.mdmagent", // 远程控制的agent
            "com.syteza.tassistent",
    };
    private static final String[] PERSIST_WHITELIST_PAD = {
            "com.syteza.ota",
    };

    private static final String TAG = "ZuiDozeUtil";
    private static final String MEMORY_STATUS_UPLOAD_CLASS = "com.lenovo.performance.external_interface.AccelerateInterface";

    private Context mContext;
    private HashSet<String> zuiDozeWhiteListLocal = new HashSet<>();
    public HashSet<String> zuiDozeWhiteListCloud = new HashSet<>();


    public ZuiDozeUtil(Context context) {
        this.mContext = context;
        initZuiWhiteList();
    }

    public void initZuiWhiteList() {
        /*
         * 本地白名单（根据平台初始化）
         */
        if (zuiDozeWhiteListLocal.size() == 0) {
            zuiDozeWhiteListLocal.addAll(Arrays.asList(mLocalAppsWhiteList));
            zuiDozeWhiteListLocal.addAll(Arrays.asList(PERSIST_WHITELIST));
            if (ActivityUtil.isPadDevice()) {
                zuiDozeWhiteListLocal.addAll(Arrays.asList(PERSIST_WHITELIST_PAD));
            }
        }

        /*
         * 云端白名单（读取云端数据，并在云端数据基础上添加部分手机设备的自定义白名单）
         */
        if (zuiDozeWhiteListCloud.size() == 0) {
            String[] projection = null;
            String selection = null;
            String[] selectionArgs = null;
            String sortOrder = null;
            try {
                Uri uri = Uri.parse("content://com.lenovo.policycenter.policy.provider.querydata/queryDozeWhiteList");
                Cursor cursor = mContext.getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder);
                if (cursor != null) {
                    Log.d(TAG, "zuiDozeWhiteListCloud  count " + cursor.getCount());
                    while (cursor.moveToNext()) {
                        String packageName = cursor.getString(0);
                        zuiDozeWhiteListCloud.add(packageName);
                    }
                    cursor.close();
                }
            } catch (Exception e) {
                Log.d(TAG, "reading zuiDozeWhiteListCloud error : " + e);
            }

            if (zuiDozeWhiteListCloud.size() != 0) {
                zuiDozeWhiteListCloud.addAll(Arrays.asList(PERSIST_WHITELIST));
                if (ActivityUtil.isPadDevice()) {
                    zuiDozeWhiteListCloud.addAll(Arrays.asList(PERSIST_WHITELIST_PAD));
                }
            }
        }

    }

    private boolean isCloudListAvailable() {
        if (zuiDozeWhiteListCloud.size() > 0) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isZuiGoogleDozeWhitelist(String packageName) {
        initZuiWhiteList();
        // 当云端白名单可用时, 用云端白名单做判断
        if (isCloudListAvailable()) {
            return zuiDozeWhiteListCloud.contains(packageName);
        }
        // 当云端白名单不可用时, 用本地白名单做判断
        return zuiDozeWhiteListLocal.contains(packageName);
    }

    public HashSet<String> getZuiGoogleDozeWhitelist() {
        // 当云端白名单可用时, 用云端白名单
        if (isCloudListAvailable()) {
            return zuiDozeWhiteListCloud;
        }
        // 当云端白名单不可用时, 用本地白名单
        return zuiDozeWhiteListLocal;
    }

    public static boolean isNightDozeRemoved(Context context) {

        return 1 == Settings.System.getInt(context.getContentResolver(),
                ZuiBatteryStringUtil.ZUI_NIGHT_DOZE_REMOVED, 0);

    }

    public static void asyncRemoveNightDoze(final Context context) {

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                for (String packageName : mLocalNightList) {
                    ZuiDeviceIdleController.removeWhitelist(packageName);
                }
                Settings.System.putInt(context.getContentResolver(),
                        ZuiBatteryStringUtil.ZUI_NIGHT_DOZE_REMOVED, 1);
                LogUtil.w(TAG, "night doze: remove");
            }
        });

        thread.start();
    }

    public static void asyncAddNightDoze(final Context context) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                for (String packageName : mLocalNightList) {
                    ZuiDeviceIdleController.addWhitelist(packageName);
                }
                Settings.System.putInt(context.getContentResolver(),
                        ZuiBatteryStringUtil.ZUI_NIGHT_DOZE_REMOVED, 0);
                LogUtil.w(TAG, "night doze: restore");
            }
        });

        thread.start();
    }

    private static Method mMemoryStatusUpload;
    public static void uploadMemoryStatusToServer(Context context) {

        if (mMemoryStatusUpload == null) {
            initMethodForMemoryStatusUpload();
        }

        if (mMemoryStatusUpload != null) {
            try {
                LogUtil.d(TAG, "before call uploadStartMemoryStatusToServer");
                mMemoryStatusUpload.invoke(null, context, 2);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }

    private static void initMethodForMemoryStatusUpload() {
        try {
            Class<?> cls = Class.forName(MEMORY_STATUS_UPLOAD_CLASS);
            mMemoryStatusUpload = cls.getMethod("uploadStartMemoryStatusToServer", Context.class, int.class);
            LogUtil.d(TAG, "MethodForMemoryStatusUpload init success!");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }
}
