/*
 * Adds, removes and looks up home-screen shortcuts through launcher broadcasts and a launcher
 * content provider. Install and delete only send broadcasts and get no reply, so hasShortcut is
 * the way to see their effect. isFitToCreateShortcut decides whether creating one is wanted on
 * this device.
 */
package com.lenovo.performance.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.Intent.ShortcutIconResource;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;

import com.zenderen.utils.log.LogUtil;

import java.io.File;

public class ShortcutUtils {

    private static final String TAG = "ShortcutUtils";
    private static final String NAC_SERVER_PATH = "nac_server";

    public static final String SPEED_SHORTCUT_ACTIVITY = "com.lenovo.safecenter.shortcut.CleanAcitivty";
    public static final String SHORTCUT_ICON_RES_NAME = ":drawable/onkey_shutcut_green";

    /**
     * Sends the uninstall broadcast with the label read from the shortCutId string resource and an
     * ACTION_MAIN intent for packageName/className as the shortcut's target.
     */
    public static void delShortcut(Context context, int shortCutId,
            String packageName, String className) {
        Intent intent = new Intent(
                "com.android.launcher.action.UNINSTALL_SHORTCUT");
        intent.putExtra(Intent.EXTRA_SHORTCUT_NAME,
                context.getString(shortCutId));

        ComponentName comp = new ComponentName(packageName, className);

        Intent intent1 = new Intent(Intent.ACTION_MAIN).setComponent(comp);
        intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent1);

        context.sendBroadcast(intent);
    }

    public static boolean hasShortcut(Context context, String packageName,
            String className) {
        Uri contentUri;
        // Devices older than FROYO use the first provider authority, and all newer ones use the
        // second.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
            contentUri = Uri
                    .parse("content://com.lenovo.launcher.settings/favorites?notify=true");
        } else {
            contentUri = Uri
                    .parse("content://com.lenovo.launcher2.settings/favorites?notify=true");
        }

        Cursor cursor = null;
        boolean result = false;
        try {
            // Counts favorites rows whose iconPackage equals packageName and whose iconResource
            // equals className. An exception, a null cursor or a zero count all yield false.
            cursor = context
                    .getContentResolver()
                    .query(contentUri,
                            new String[] { "count(*) as count" },
                            " iconPackage=? and iconResource=? ",
                            new String[] { packageName,
                                    className }, null);
            if (cursor != null && cursor.moveToFirst()) {
                int count = cursor.getInt(cursor.getColumnIndex("count"));
                if (count > 0) {
                    result = true;
                }
            }
        } catch (Exception e) {
            LogUtil.e(TAG, e.getMessage());
        } finally {
            // The cursor is closed on every path, including after an exception.
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }

        return result;
    }

    /**
     * The icon resource is resolved against the application context, and the launch intent targets
     * class cls inside the caller's own package.
     */
    public static void installShortcut(Context context, int iconRes, int textId,
            String cls) {
        Intent intent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getString(textId));
        ShortcutIconResource sir = ShortcutIconResource.fromContext(
                context.getApplicationContext(), iconRes);
        intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, sir);

        Intent intent2 = new Intent();
        intent2.setClassName(context, cls);
        intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent2);
        context.sendBroadcast(intent);
    }

    public static boolean isFitToCreateShortcut(Context context) {
        // True only when there is no non-empty nac_server binary and the installed-launcher result
        // does not contain the launcher package named here.
        return !nacServerIsExist() && !AppCategory.getInstalledLauncher(context).contains("com.lenovo.launcher");
    }

    private static boolean nacServerIsExist() {
        // Resolves to /system/bin/nac_server, and an empty file counts as absent.
        File nacServer = new File(new File("/system", "bin"), NAC_SERVER_PATH);
        return nacServer.exists() && nacServer.length() > 0;
    }

    /**
     * Private, so the class is used only through its static methods.
     */
    private ShortcutUtils() {

    }
}
