/*
 * Registers one receiver instance in four ways: package events with the package data scheme,
 * screen events, two app actions as not exported, and the autorun action through
 * LocalBroadcastManager. onReceive turns each action into a Message on the given handler, with the
 * uid as arg1 and the package name as obj.
 */
package com.lenovo.powercenter.BackgroundApp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Handler;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Feeds BackgroundApp's handler with the events its restriction lists follow: packages installed,
 * removed or force-stopped, screen on and off, autorun changes, the accelerate whitelist and the
 * cloud's managed-app data.
 */
public class PackageReceiver extends BroadcastReceiver {
    static final String ACTION_WHITELIST_CHANGE = "com.lenovo.performancecenter.performance.whitelist_change";
    static final String ACTION_DATA_UPDATED = "com.syteza.safecenter.action.data_updated";
    static final String ACTION_AUTORUN_CHANGED = "com.syteza.safecenter.auto_run_app_count_changed";

    private final Handler mHandler;

    private PackageReceiver(Handler handler) {
        mHandler = handler;
    }

    public static void register(Context context, Handler handler) {
        PackageReceiver receiver = new PackageReceiver(handler);
        IntentFilter packages = new IntentFilter();
        packages.addAction(Intent.ACTION_PACKAGE_ADDED);
        packages.addAction(Intent.ACTION_PACKAGE_REMOVED);
        packages.addAction(Intent.ACTION_PACKAGE_RESTARTED);
        // With a data scheme set, only intents carrying a package: URI match, which is why the
        // screen and app actions need filters of their own.
        packages.addDataScheme("package");
        context.registerReceiver(receiver, packages);

        IntentFilter screen = new IntentFilter();
        screen.addAction(Intent.ACTION_SCREEN_ON);
        screen.addAction(Intent.ACTION_SCREEN_OFF);
        context.registerReceiver(receiver, screen);

        IntentFilter app = new IntentFilter();
        app.addAction(ACTION_WHITELIST_CHANGE);
        app.addAction(ACTION_DATA_UPDATED);
        // RECEIVER_NOT_EXPORTED keeps broadcasts of these actions from other apps from being
        // delivered.
        context.registerReceiver(receiver, app, Context.RECEIVER_NOT_EXPORTED);

        // This action is registered only with the local manager, so it arrives only when sent
        // in-process through LocalBroadcastManager, never as a global broadcast.
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver,
                new IntentFilter(ACTION_AUTORUN_CHANGED));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action == null) {
            return;
        }
        Uri data = intent.getData();
        // For package: URIs the scheme-specific part is the package name; screen and app actions
        // carry no data, so pkg is null.
        String pkg = data == null ? null : data.getSchemeSpecificPart();
        // Set to -1 when the broadcast carries no uid extra.
        int uid = intent.getIntExtra(Intent.EXTRA_UID, -1);
        boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
        switch (action) {
            case Intent.ACTION_PACKAGE_ADDED:
                // During an update, REMOVED and then ADDED both arrive with EXTRA_REPLACING set;
                // skipping both keeps an upgrade from looking like an uninstall followed by an
                // install.
                if (!replacing && pkg != null) {
                    send(BackgroundApp.MESSAGE_BGAPP_APPINSTALLED, uid, pkg);
                }
                break;
            case Intent.ACTION_PACKAGE_REMOVED:
                if (!replacing) {
                    send(BackgroundApp.MESSAGE_BGAPP_APPREMOVED, uid, pkg);
                }
                break;
            case Intent.ACTION_PACKAGE_RESTARTED:
                // Sent for every force-stop, even when no package name could be read.
                send(BackgroundApp.MESSAGE_BGAPP_APPSTOPED, uid, pkg);
                break;
            case Intent.ACTION_SCREEN_ON:
                // Events without a package pass 0 as arg1 and null as obj.
                send(BackgroundApp.MESSAGE_BGAPP_SCREENON, 0, null);
                break;
            case Intent.ACTION_SCREEN_OFF:
                send(BackgroundApp.MESSAGE_BGAPP_SCREENOFF, 0, null);
                break;
            case ACTION_WHITELIST_CHANGE:
                send(BackgroundApp.MESSAGE_BGAPP_ACCELERATEWHITELIST, 0, null);
                break;
            case ACTION_DATA_UPDATED:
                send(BackgroundApp.MESSAGE_BGAPP_MANAGEDAPPCHANGED, 0, null);
                break;
            case ACTION_AUTORUN_CHANGED:
                send(BackgroundApp.MESSAGE_BGAPP_AUTORUNCHANGED, 0, null);
                break;
            default:
                break;
        }
    }

    private void send(int what, int uid, String pkg) {
        // obtainMessage takes a pooled Message; arg2 is always 0.
        mHandler.sendMessage(mHandler.obtainMessage(what, uid, 0, pkg));
    }
}
