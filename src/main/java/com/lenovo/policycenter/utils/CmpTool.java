/*
 * Classifies app components by the intent actions they handle, using a fixed table that maps each
 * action to a bit flag, and asks the package manager which components of a package match. Lookups
 * go from action to flag or from flag mask back to actions through that table, while the package
 * queries resolve services and broadcast receivers limited to one package. Separately, job
 * services across all installed packages are cached on the first call and never refreshed,
 * components from the class-name lists in Constant are collected, and a component is enabled or
 * disabled only when a fixed package holds the component-state permission.
 */
package com.lenovo.policycenter.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;

import com.lenovo.policycenter.profile.Constant;

import java.util.ArrayList;
import java.util.List;

public class CmpTool {
    /**
     * Single bits so the context-based getCmpType can OR several types into one result; CMP_UNKOWN
     * (0) means no table action matched, and the values 0x10 through 0x80 are not assigned.
     */
    public static final int CMP_UNKOWN = 0;
    public static final int CMP_NOTIF = 0x01;
    public static final int CMP_SMS = 0x02;
    public static final int CMP_PHONE = 0x04;
    public static final int CMP_IME = 0x08;
    public static final int CMP_CLOCK = 0x100;
    public static final int CMP_GCM = 0x200;
    public static final int CMP_SYNC = 0x400;
    public static final int CMP_WIDGET = 0x800;
    public static final int CMP_AUTHOR = 0x1000;

    /**
     * One table row: an intent action and the flag it stands for.
     */
    private static class Cmp {
        public Cmp(String action, int type) {
            this.action = action;
            this.type = type;
        }

        public String action;
        public int type;
    }

    /**
     * Entries are ComponentName.flattenToShortString values, e.g. package com.example with class
     * com.example.MyJob gives "com.example/.MyJob"; isInitJob marks the list as filled.
     */
    private static ArrayList<String> cacheJob = new ArrayList<String>();
    private static boolean isInitJob = false;

    /**
     * Synchronized so two first callers cannot both scan and add duplicate entries; cmp must use
     * the same short string form, and packages installed after the first call are never seen.
     */
    public synchronized static boolean isJobService(Context ctx, String cmp) {
        if (!isInitJob) {
            PackageManager pm = ctx.getPackageManager();
            List<PackageInfo> pkgs = pm.getInstalledPackages(PackageManager.GET_SERVICES);
            for (PackageInfo pkg : pkgs) {
                ServiceInfo[] services = pkg.services;
                for (int pos = 0; services != null && pos < services.length; pos++) {
                    // Services with no permission are skipped before the exact comparison with the
                    // job-service bind permission.
                    if (StringUtils.isBlank(services[pos].permission)) {
                        continue;
                    }
                    if (StringUtils.equals(services[pos].permission, "android.permission.BIND_JOB_SERVICE")) {
                        ComponentName component = new ComponentName(pkg.packageName, services[pos].name);
                        cacheJob.add(component.flattenToShortString());
                    }
                }
            }
            isInitJob = true;
        }
        return cacheJob.contains(cmp);
    }

    /**
     * Row order matters: containCmp uses only the first action whose flag equals the requested
     * type, so CMP_SMS checks SMS_DELIVER and never SMS_RECEIVED.
     */
    private static Cmp cmps[] = {
            //IME
            new Cmp("android.view.InputMethod", CMP_IME),

            //SMS
            new Cmp("android.provider.Telephony.SMS_DELIVER", CMP_SMS),
            new Cmp("android.provider.Telephony.SMS_RECEIVED", CMP_SMS),

            //PHONE
            new Cmp("android.intent.action.NEW_OUTGOING_CALL", CMP_PHONE),

            //NOTIF
            new Cmp("android.service.notification.NotificationListenerService", CMP_NOTIF),

            //SYNC
            new Cmp("android.content.SyncAdapter", CMP_SYNC),

            //GCM
            new Cmp("com.google.android.c2dm.intent.RECEIVE", CMP_GCM),

            //WIDGET
            new Cmp("android.appwidget.action.APPWIDGET_UPDATE", CMP_WIDGET),

            //AUTHOR
            new Cmp("android.accounts.AccountAuthenticator", CMP_AUTHOR),

    };

    public static boolean isExist(String action) {
        for (int pos = 0; pos < cmps.length; pos++) {
            if (StringUtils.equals(cmps[pos].action, action)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Exact action match against the table; returns a single flag, or CMP_UNKOWN for any action
     * not listed.
     */
    public static int getCmpType(String action) {
        for (int pos = 0; pos < cmps.length; pos++) {
            if (StringUtils.equals(cmps[pos].action, action)) {
                return cmps[pos].type;
            }
        }
        return CMP_UNKOWN;
    }

    /**
     * Matches the full class name against either serviceInfo or activityInfo, since service
     * queries fill the first and receiver queries fill the second; a null list counts as no match.
     */
    private static boolean isExist(List<ResolveInfo> cmp, String className) {
        if (cmp == null)
            return false;
        for (ResolveInfo res : cmp) {
            if (res.serviceInfo != null) {
                if (StringUtils.equals(res.serviceInfo.name, className)) {
                    return true;
                }
            }
            if (res.activityInfo != null) {
                if (StringUtils.equals(res.activityInfo.name, className)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Compares with ==, so a combined mask such as CMP_SMS|CMP_PHONE finds no row and returns
     * false; a match in either the package's services or its receivers is enough.
     */
    public static boolean containCmp(Context ctx, String pkgName, int cmpType) {
        PackageManager pm = ctx.getPackageManager();
        String action = null;
        for (int pos = 0; pos < cmps.length; pos++) {
            if (cmps[pos].type == cmpType) {
                action = cmps[pos].action;
                break;
            }
        }
        if (action == null) {
            return false;
        }
        Intent intent = new Intent();
        intent.setPackage(pkgName);
        intent.setAction(action);

        List<ResolveInfo> cmpInfos = pm.queryIntentServices(intent, PackageManager.GET_INTENT_FILTERS);
        if (cmpInfos != null && !cmpInfos.isEmpty()) {
            return true;
        }

        cmpInfos = pm.queryBroadcastReceivers(intent, PackageManager.GET_INTENT_FILTERS);
        if (cmpInfos != null && !cmpInfos.isEmpty()) {
            return true;
        }
        return false;
    }

    /**
     * Runs one query per table row against the package's services or receivers, chosen by
     * isService, and ORs in the flag of each action whose results include cmpName; a receiver
     * handling SMS_RECEIVED and NEW_OUTGOING_CALL yields 0x02|0x04 = 0x06.
     */
    public static int getCmpType(Context ctx, String pkgName, String cmpName, boolean isService) {
        int flags = PackageManager.GET_INTENT_FILTERS;
        int result = CMP_UNKOWN;
        PackageManager pm = ctx.getPackageManager();
        Intent intent = new Intent();
        intent.setPackage(pkgName);
        for (int pos = 0; pos < cmps.length; pos++) {
            intent.setAction(cmps[pos].action);
            List<ResolveInfo> cmpInfos;
            if (isService) {
                cmpInfos = pm.queryIntentServices(intent, flags);
            } else {
                cmpInfos = pm.queryBroadcastReceivers(intent, flags);
            }
            if (isExist(cmpInfos, cmpName)) {
                result |= cmps[pos].type;
            }
        }
        return result;
    }

    /**
     * Inverse of the mask: with type 0x06 the result is the two SMS actions and NEW_OUTGOING_CALL
     * in table order; zero or negative types give an empty list.
     */
    public static ArrayList<String> getActionsById(int type) {
        ArrayList<String> cmpInfo = new ArrayList<String>(1);
        if (type <= 0) {
            return cmpInfo;
        }
        for (Cmp cmp : cmps) {
            if ((cmp.type & type) > 0) {
                cmpInfo.add(cmp.action);
            }
        }
        return cmpInfo;
    }

    /**
     * Three passes over the installed packages, for services, receivers and providers, each
     * keeping components whose class name exactly equals an entry in the matching Constant array;
     * entries are "package/full.class.Name", not the shortened form used by cacheJob.
     */
    public static ArrayList<String> getAllSdkCmp(Context ctx) {
        ArrayList<String> allCmp = new ArrayList<String>();
        PackageManager pm = ctx.getPackageManager();
        List<PackageInfo> pkgs = pm.getInstalledPackages(PackageManager.GET_SERVICES);
        for (PackageInfo pkg : pkgs) {
            ServiceInfo[] services = pkg.services;
            for (int pos = 0; services != null && pos < services.length; pos++) {
                // The break stops after the first matching name, so each component is added at
                // most once per pass.
                for (int pos1 = 0; pos1 < Constant.SDK_FAMILY_SERVICE.length; pos1++) {
                    if (StringUtils.equals(services[pos].name, Constant.SDK_FAMILY_SERVICE[pos1])) {
                        allCmp.add(pkg.packageName + "/" + services[pos].name);
                        break;
                    }
                }
            }
        }
        pkgs = pm.getInstalledPackages(PackageManager.GET_RECEIVERS);
        for (PackageInfo pkg : pkgs) {
            ActivityInfo[] activitys = pkg.receivers;
            for (int pos = 0; activitys != null && pos < activitys.length; pos++) {
                for (int pos1 = 0; pos1 < Constant.SDK_FAMILY_RECEIVER.length; pos1++) {
                    if (StringUtils.equals(activitys[pos].name, Constant.SDK_FAMILY_RECEIVER[pos1])) {
                        allCmp.add(pkg.packageName + "/" + activitys[pos].name);
                        break;
                    }
                }
            }
        }
        pkgs = pm.getInstalledPackages(PackageManager.GET_PROVIDERS);
        for (PackageInfo pkg : pkgs) {
            ProviderInfo[] providers = pkg.providers;
            for (int pos = 0; providers != null && pos < providers.length; pos++) {
                for (int pos1 = 0; pos1 < Constant.SDK_FAMILY_PROVIDER.length; pos1++) {
                    if (StringUtils.equals(providers[pos].name, Constant.SDK_FAMILY_PROVIDER[pos1])) {
                        allCmp.add(pkg.packageName + "/" + providers[pos].name);
                        break;
                    }
                }
            }
        }
        return allCmp;
    }

    /**
     * Does nothing, without any signal, unless the fixed package holds
     * CHANGE_COMPONENT_ENABLED_STATE; DONT_KILL_APP leaves the owning app's process running after
     * the change.
     */
    public static void enableCmp(Context ctx, ComponentName cmp) {
        if (ctx.getPackageManager().checkPermission("android.permission.CHANGE_COMPONENT_ENABLED_STATE",
                "com.lenovo.powerguard") == PackageManager.PERMISSION_GRANTED) {
            ctx.getPackageManager().setComponentEnabledSetting(cmp, PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                    PackageManager.DONT_KILL_APP);
        }
    }

    /**
     * Same permission gate as enableCmp, setting the disabled state instead.
     */
    public static void disableCmp(Context ctx, ComponentName cmp) {
        if (ctx.getPackageManager().checkPermission("android.permission.CHANGE_COMPONENT_ENABLED_STATE",
                "com.lenovo.powerguard") == PackageManager.PERMISSION_GRANTED) {
            ctx.getPackageManager().setComponentEnabledSetting(cmp, PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    PackageManager.DONT_KILL_APP);
        }
    }
}
