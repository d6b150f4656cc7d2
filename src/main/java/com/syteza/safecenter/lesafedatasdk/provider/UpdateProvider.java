/*
 * Routes every call on the content authority to a list of ProviderInterface instances. onCreate
 * starts a background thread that initializes UpdateManager, registers four providers in a fixed
 * order and calls onCreate on each. Each CRUD method waits on a latch for that thread, then passes
 * the call to the first provider whose MatchURI accepts the URI. When no provider claims an
 * update, a "registerupdater" path runs onCreate again on every provider except
 * FileUpdateDataProvider. On certain builds onCreate also writes two IMEI values into system
 * properties.
 */
package com.syteza.safecenter.lesafedatasdk.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.os.SystemProperties;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.zenderen.utils.log.LogUtil;
import com.syteza.safecenter.lesafedatasdk.updater.UpdateManager;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

public class UpdateProvider extends ContentProvider {

    private static final String  TAG = "ZendeRen_UpdateProvider";

    // filled on the start thread while queries may already arrive
    private final java.util.List<ProviderInterface> mProviderList = new java.util.concurrent.CopyOnWriteArrayList<ProviderInterface>();

    // released once the start thread has registered and created all providers
    private final CountDownLatch mInitLatch = new CountDownLatch(1);

    /**
     * Blocks until initialization has finished. If the waiting thread is interrupted, it sets the
     * interrupt flag again and returns early, and the caller then scans whatever providers the
     * list holds at that moment.
     */
    private void awaitInit() {
        try {
            mInitLatch.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static final UriMatcher sURIMatcher;

    private static final int CODE_REGISTER_UPDATER = 5;

    static {
        // Only the "registerupdater" path is registered here. Every other URI gives NO_MATCH.
        sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        sURIMatcher.addURI(ProviderInterface.getAuthority(), "registerupdater", CODE_REGISTER_UPDATER);
    }

    @Override
    public int delete(final Uri uri, final String selection, final String[] selectionArgs) {
        awaitInit();

        // The first provider that matches handles the call, so the order of registration decides
        // overlaps. If none matches, 0 rows are reported.
        for (ProviderInterface pi : mProviderList) {
            if (pi.MatchURI(uri)) {
                return pi.delete(uri, selection, selectionArgs);
            }
        }

        return 0;
    }

    @Override
    public String getType(final Uri uri) {
        awaitInit();
        for (ProviderInterface pi : mProviderList) {
            if (pi.MatchURI(uri)) {
                return pi.getType(uri);
            }
        }

        return null;
    }

    @Override
    public Uri insert(final Uri uri, final ContentValues values) {
        awaitInit();

        for (ProviderInterface pi : mProviderList) {
            if (pi.MatchURI(uri)) {
                return pi.insert(uri, values);
            }
        }

        return null;
    }

    @Override
    public boolean onCreate() {
        LogUtil.w(TAG, "onCreate called");

        // 初始化数据库管理类
        Thread thread = new Thread(){
            @Override
            public void run() {
                try {
                    // UpdateManager is initialized before any provider is constructed.
                    UpdateManager.initInstance(getContext());

                    // 注册数据提供者
                    mProviderList.add(new FileUpdateDataProvider(getContext()));
                    mProviderList.add(new AccelerateDataProvider(getContext()));
                    mProviderList.add(new DiskCleanDataProvider(getContext()));
                    mProviderList.add(new ManagedAppListProvider(getContext()));

                    // 初始化数据提供者
                    for (ProviderInterface pi : mProviderList){
                        pi.onCreate();
                    }
                } finally {
                    // The countDown is in a finally block so that waiting callers are released
                    // even if initialization throws. In that case they see only the providers
                    // added before the failure.
                    mInitLatch.countDown();
                }
            }
        };

        // onCreate returns without waiting for this thread, and the property work below runs on
        // the caller's thread at the same time.
        thread.setPriority(Thread.MAX_PRIORITY);
        thread.start();

        // 将IMEI写入系统属性
        String prop = SystemProperties.get("ro.build.product");
        // The IMEIs are written only when the product name contains "moba" or "qssi" and
        // "ro.boot.secboot" is empty. Indexes 0 and 1 are the two SIM slots.
        if (!TextUtils.isEmpty(prop)) {
            if ((prop.contains("moba") || prop.contains("qssi")) && TextUtils.isEmpty(SystemProperties.get("ro.boot.secboot"))) {
                TelephonyManager manager = (TelephonyManager) getContext().getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
                if (manager != null) {
                    SystemProperties.set("sys.rrp.imei1", manager.getImei(0));
                    SystemProperties.set("sys.rrp.imei2", manager.getImei(1));
                }

            }
        }
        return true;
    }

    @Override
    public Cursor query(final Uri uri, final String[] projection, final String selection, final String[] selectionArgs,
                        final String sortOrder) {
        awaitInit();

        for (ProviderInterface pi : mProviderList) {
            if (pi.MatchURI(uri)) {
                return pi.query(uri, projection, selection, selectionArgs, sortOrder);
            }
        }
        
        // If no provider claims the URI, the query returns null, not an empty cursor.
        return null;
    }

    @Override
    public int update(final Uri uri, final ContentValues values, final String selection, final String[] selectionArgs) {
        awaitInit();

        for (ProviderInterface pi : mProviderList) {
            if (pi.MatchURI(uri)) {
                return pi.update(uri, values, selection, selectionArgs);
            }
        }

        // This path is reached only when no provider matched. It runs onCreate again on every
        // provider except FileUpdateDataProvider and still reports 0 rows.
        switch (sURIMatcher.match(uri)) {
            case CODE_REGISTER_UPDATER:
                 for (ProviderInterface pi : mProviderList) {
                         if (!(pi instanceof FileUpdateDataProvider)) {
                             pi.onCreate();
                         }
                     }
        }

        return 0;
    }
}
