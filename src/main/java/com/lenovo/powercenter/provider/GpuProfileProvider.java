/*
 * Exposes GPU profile operations to other processes through ContentProvider.call rather than
 * through the table methods. A method name selects one of three actions: load a profile into a
 * Bundle, save a profile parsed from a Bundle, or sync all profiles. Each action is delegated to
 * ProfileManager, with GPUEntries converting between lists and Bundles. A native library is loaded
 * when the class is initialized.
 */
package com.lenovo.powercenter.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.lenovo.powercenter.gpuprofile.GPUEntries;
import com.lenovo.powercenter.gpuprofile.ProfileManager;
import com.zenderen.utils.log.LogUtil;

import java.util.List;

public class GpuProfileProvider extends ContentProvider {
    private static final String TAG = "GpuProfileProvider";
    // native library name (libprofilemanager-jni.so)
    private static final String JNI_LIBRARY_NAME = "profilemanager-jni";
    static {
        try {
            System.loadLibrary(JNI_LIBRARY_NAME);
            LogUtil.i(TAG, "loadLibrary gpu jni");
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
    }
    @Override
    public boolean onCreate() {
        return false;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if (!TextUtils.isEmpty(method)) {
            if (TextUtils.equals(method, GET_PROFILE)) {
                return getProfile(arg);
            } else if (TextUtils.equals(method, SAVE_PROFILE)) {
                return saveProfile(arg, extras);
            } else if (TextUtils.equals(method, METHOD_SYNC_PROFILES)) {
                return syncProfiles();
            }
        }
        return super.call(method, arg, extras);
    }

    private final String  GET_PROFILE  = "getProfile";
    private final String  SAVE_PROFILE  = "saveProfile";
    private final String METHOD_SYNC_PROFILES = "syncProfiles";
    /**
     * Key under which saveProfile and syncProfiles report their boolean outcome.
     */
    private final String BUNDLE_KEY_RESULT = "result";

    /**
     * The argument names the profile to read; the list ProfileManager returns is turned into the
     * reply Bundle by GPUEntries.toBundle.
     */
    private Bundle getProfile(final String out) {
        final List list = ProfileManager.getProfile(getContext(), out);
        LogUtil.d(TAG, "getProfile list = " + list);
         return GPUEntries.toBundle(list);
    }

    /**
     * extras carries the entries to store; the reply holds true under the result key when
     * ProfileManager reports success.
     */
    private Bundle saveProfile(final String out, Bundle extras) {
        final List list = GPUEntries.parseBundle(extras);
        final boolean isProfileSaved =
                ProfileManager.saveProfile(getContext(), out, list);
        final Bundle result = new Bundle();
        LogUtil.i(TAG, "saveProfile ret = " + isProfileSaved);
        result.putBoolean(BUNDLE_KEY_RESULT, isProfileSaved);
        return result;
    }

    private Bundle syncProfiles() {
        boolean result = ProfileManager.syncProfiles(getContext());
        Bundle bundle = new Bundle();
        LogUtil.i(TAG, "syncProfiles ret = " + result);
        bundle.putBoolean(BUNDLE_KEY_RESULT, result);
        return bundle;
    }
    /**
     * The table-style methods do no work: delete and update report zero rows, and the others
     * return null.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        return 0;
    }
}
