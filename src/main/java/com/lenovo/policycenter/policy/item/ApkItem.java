/*
 * Computes per-package traits that feed an exp4j policy formula: whether the app is the default
 * input method, a mail handler, the default SMS app, a launcher or flagged as GCM, plus its
 * recent-task position, importance, adj value, memory use and the system memory percentage.
 * prepare gathers device-wide lists once per cycle. update derives the values for one package from
 * those lists and its AppRunningRecord. updateVariable then copies the values into an Expression
 * whose variables setExpressBuilderVar declared, turning booleans into 1.0 or 0.0; several results
 * are also cached on the record through cacheKillValue.
 */
package com.lenovo.policycenter.policy.item;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.Settings;
import android.provider.Telephony;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.lenovo.policycenter.profile.AppRunningRecord;
import com.lenovo.policycenter.utils.PkgTool;
import com.lenovo.policycenter.utils.StringUtils;
import com.lenovo.policycenter.utils.SystemTool;
import com.lenovo.policycenter.utils.cache.CachePkgItem;
import com.lenovo.policycenter.utils.cache.FastCache;
import com.zenderen.utils.log.LogUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.objecthunter.exp4j.Expression;
import net.objecthunter.exp4j.ExpressionBuilder;

public final class ApkItem extends BaseExecuteItem {
    private static final String TAG = "FMSC::PolicyCenter::ApkItem";

    private boolean isInput = false;
    private boolean isMail = false;
    private boolean isSms = false;
    private boolean isGcm = false;
    private List<String> mailList = new ArrayList<String>(5);
    private List<String> inputList = new ArrayList<String>(2);
    private String defaultSms = null;
    private List<String> launchers = new ArrayList<String>(2);
    /**
     * Hour of day from 0 to 23, taken once in prepare, so every package handled in the same cycle
     * sees the same hour.
     */
    private int nowHour;
    /**
     * Position in the recent list as used by the formula; update maps a recentPosition of 0 to
     * Integer.MAX_VALUE.
     */
    private int runPos = 0;
    private int importance = 0;
    private int adjvalue = -1;
    private int memUse = 0;
    private int systemMemPer = 0;

    private boolean task;
    private boolean recent;

    private boolean isLauncher;

    public ApkItem(PackageManager pm, Context context) {
        super(pm, context);
    }

    public boolean isGcm() {
        return isGcm;
    }

    /**
     * Each name declared here gets a value in updateVariable, so a formula may refer to any of
     * these thirteen variables.
     */
    public void setExpressBuilderVar(ExpressionBuilder eb) {
        eb.variables("isDefaultInputMethod");
        eb.variables("isSms");
        eb.variables("isMailApp");
        eb.variables("runPos");
        eb.variables("importance");
        eb.variables("nowHour");
        eb.variables("task");
        eb.variables("recent");
        eb.variables("isGcm");
        eb.variables("isLauncher");
        eb.variables("adjvalue");
        eb.variables("memUse");
        eb.variables("systemMemPer");
    }

    public void updateVariable(Expression e) {
        e.setVariable("isDefaultInputMethod", (isInput ? 1.0 : 0.0));
        e.setVariable("isMailApp", (isMail ? 1.0 : 0.0));
        e.setVariable("isSms", (isSms ? 1.0 : 0.0));
        e.setVariable("runPos", runPos);
        e.setVariable("importance", importance);
        e.setVariable("nowHour", nowHour);
        e.setVariable("task", (task ? 1.0 : 0.0));
        e.setVariable("recent", (recent ? 1.0 : 0.0));
        e.setVariable("isGcm", (isGcm ? 1.0 : 0.0));
        e.setVariable("isLauncher", (isLauncher ? 1.0 : 0.0));
        e.setVariable("adjvalue", adjvalue);
        e.setVariable("memUse", memUse);
        e.setVariable("systemMemPer", systemMemPer);
    }

    /**
     * Must run before update in each cycle, because update reads nowHour, defaultSms, launchers,
     * inputList and mailList from the state set here.
     */
    public void prepare(boolean isUserChanged) {
        Calendar c = Calendar.getInstance();
        nowHour = c.get(Calendar.HOUR_OF_DAY);

        // Mail and input method lists are only rebuilt when needed; launchers are always refreshed
        if (isUserChanged != true || mailList.isEmpty() || inputList.isEmpty()) {
            mailList.clear();
            inputList.clear();

            // A SENDTO intent with a mailto URI resolves to the activities that can compose mail,
            // and their package names form mailList; a package with several such activities
            // appears more than once.
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SENDTO);
            intent.putExtra(Intent.EXTRA_EMAIL, "a@1.com");
            intent.putExtra(Intent.EXTRA_SUBJECT, "");
            intent.putExtra(Intent.EXTRA_TEXT, "");
            intent.setData(Uri.parse("mailto:a@1.com"));
            PackageManager pm = context.getPackageManager();
            List<ResolveInfo> mailto = pm.queryIntentActivities(intent, 0);
            if (mailto != null)
                for (int i = 0; i < mailto.size(); i++)
                    if (mailto.get(i).activityInfo != null)
                        mailList.add(mailto.get(i).activityInfo.packageName);

            inputList = getCurrentInputMethod(context);

            defaultSms = Telephony.Sms.getDefaultSmsPackage(context);
        }

        launchers = getInstalledLauncher(context);
    }

    public void update(String packageName, AppRunningRecord record) {
        isInput = false;
        isMail = false;
        isSms = false;
        isGcm = false;
        isLauncher = false;

        // Example: a recentPosition of 3 gives runPos 3, while 0 means the app is not in recents
        // and becomes Integer.MAX_VALUE, so it ranks after every real position; recent below tests
        // the same field for being above zero.
        runPos = record.recentPosition == 0 ? Integer.MAX_VALUE : record.recentPosition;
        importance = record.getMaxImportance();
        task = (record.getTaskNum() > 0);
        LogUtil.e(TAG, "For " + packageName + " runPos = " + runPos + " importance = " + importance);
        recent = record.recentPosition > 0;
        isSms = StringUtils.equals(packageName, defaultSms);
        adjvalue = record.getAdjvalueForApp(context);
        LogUtil.e(TAG, "AdjValue for " + packageName + " = " + adjvalue);

        memUse = record.getUsedMem(context);

        // System-wide used-memory percentage, recomputed on every package's update rather than
        // once in prepare.
        systemMemPer = PkgTool.getUsedPercentage(context);

        record.cacheKillValue("nowHour", String.valueOf(nowHour));

        isLauncher = launchers.contains(packageName);
        record.cacheKillValue("launcher", String.valueOf(isLauncher));

        // The GCM flag comes from FastCache; on a miss SystemTool.isKillApp is called and the
        // cache is read again, and if the entry is still absent isGcm stays false.
        CachePkgItem cPkg = FastCache.getKillAppName(packageName);
        if (cPkg == null) {
            SystemTool.isKillApp(context, packageName);
            cPkg = FastCache.getKillAppName(packageName);
        }
        if (cPkg != null)
            isGcm = cPkg.isGcm;

        record.cacheKillValue("isGcm", String.valueOf(isGcm));

        // The early returns set a priority of launcher, then input method, then mail: a launcher
        // never gets isInput or isMail, and an input method never gets isMail. The cacheKillValue
        // calls come before these loops, so they run for every package.
        for (int i = 0; i < launchers.size(); i++) {
            if (StringUtils.equals(packageName, launchers.get(i)) == true) {
                isLauncher = true;
                return;
            }
        }

        for (int i = 0; i < inputList.size(); i++) {
            if (StringUtils.equals(packageName, inputList.get(i)) == true) {
                isInput = true;
                return;
            }
        }
        for (int i = 0; i < mailList.size(); i++) {
            if (StringUtils.equals(packageName, mailList.get(i)) == true) {
                isMail = true;
                return;
            }
        }
    }

    /**
     * Reads the DEFAULT_INPUT_METHOD setting, a component string of package and class separated by
     * a slash, and keeps the part before the first slash as the package. That part is matched
     * case-insensitively against the enabled input methods; a match gives a one-element list,
     * otherwise getInputMethodPkg returns every enabled input method package.
     */
    private List<String> getCurrentInputMethod(Context context) {
        List<String> input = new ArrayList<String>();

        String settingsImeStr = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
        // A null setting is replaced with an empty string, so the split always yields an element
        // at index 0.
        String[] settingsImeArrayStr = (settingsImeStr == null ? "" : settingsImeStr).split("/");
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        String currentPkg = "";
        for (InputMethodInfo imi : imm.getEnabledInputMethodList()) {
            if (settingsImeArrayStr[0].equalsIgnoreCase(imi.getPackageName())) {
                currentPkg = imi.getPackageName();
                break;
            }
        }
        if (TextUtils.isEmpty(currentPkg)) {
            return getInputMethodPkg(context);
        } else {
            input.add(currentPkg);
            return input;
        }

    }

    /**
     * Fallback that lists every enabled input method package, with a package repeated if it
     * provides several input methods.
     */
    private List<String> getInputMethodPkg(Context context) {
        List<String> info = new ArrayList<String>();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        List<InputMethodInfo> im = imm.getEnabledInputMethodList();
        for (InputMethodInfo i : im)
            info.add(i.getPackageName());
        return info;
    }

    /**
     * Collects the packages that have a HOME activity, skipping the Settings package and
     * duplicates. Any exception is swallowed and whatever was gathered before it is returned, so
     * update can see a partial or empty list.
     */
    private List<String> getInstalledLauncher(Context ctx) {
        PackageManager pm = ctx.getPackageManager();
        List<String> infos = new ArrayList<String>();

        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);

        try {
            List<ResolveInfo> iai = pm.queryIntentActivities(intent, 0);

            for (ResolveInfo info : iai) {
                String pkgName = info.activityInfo.packageName;
                if ("com.android.settings".equals(pkgName))
                    continue;
                if (!infos.contains(pkgName)) {
                    LogUtil.e(TAG, "in getInstalledLauncher " + info.activityInfo.packageName) ;
                    infos.add(pkgName);
                }
            }
        } catch (Exception e) {
        }

        return infos;
    }

}
