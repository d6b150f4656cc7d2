/*
 * Marks packages whose ApplicationInfo carries FLAG_SYSTEM and exposes the result as isSystemApp.
 * prepare builds the list of system packages and update only checks membership, so update needs
 * prepare to have run at least once.
 */
package com.lenovo.policycenter.policy.item;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.lenovo.policycenter.profile.AppRunningRecord;

import java.util.ArrayList;
import java.util.List;

import net.objecthunter.exp4j.Expression;
import net.objecthunter.exp4j.ExpressionBuilder;

public final class CheckSystemAppItem extends BaseExecuteItem {

    private boolean isSystemApp = false;
    List<String> systemAppList;
    PackageManager packageManager;


    public CheckSystemAppItem(PackageManager packageManager, Context context) {
        super(packageManager, context);
        this.packageManager = packageManager;
    }

    @Override
    public void setExpressBuilderVar(ExpressionBuilder eb) {
        eb.variables("isSystemApp");
    }

    @Override
    public void updateVariable(Expression e) {
        e.setVariable("isSystemApp", (isSystemApp ? 1.0 : 0.0));
    }

    @Override
    public void prepare(boolean isUserChanged) {
        getSystemApp();
    }

    @Override
    public void update(String packageName, AppRunningRecord record) {
        isSystemApp = systemAppList.contains(packageName);
    }

    /**
     * The scan runs only while the list is null or empty; once filled, it is never rebuilt, so
     * packages installed later are not counted. GET_UNINSTALLED_PACKAGES also returns packages
     * that were removed but kept their data.
     */
    private void getSystemApp() {
        if (systemAppList == null || systemAppList.size() == 0) {
            List<ApplicationInfo> applicationInfos = packageManager.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
            systemAppList = new ArrayList<>();
            for (ApplicationInfo applicationInfo : applicationInfos) {
                if ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                    systemAppList.add(applicationInfo.packageName);
                }

            }
        }
    }
}
