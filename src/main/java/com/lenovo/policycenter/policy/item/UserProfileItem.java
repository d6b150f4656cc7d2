/*
 * Copies per-package usage profile scores from UserProfileManager into five expression variables
 * and caches each as a kill value under a short key. update fills the fields for the package, and
 * updateVariable must follow it because the fields hold whatever the last update left. Getters
 * expose the same values, except that appUnusedHours has none.
 */
package com.lenovo.policycenter.policy.item;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.lenovo.policycenter.profile.AppRunningRecord;
import com.lenovo.policycenter.profile.UserProfileAttribute;
import com.lenovo.policycenter.profile.UserProfileManager;
import com.lenovo.policycenter.utils.SystemTool;

import net.objecthunter.exp4j.Expression;
import net.objecthunter.exp4j.ExpressionBuilder;

public final class UserProfileItem extends BaseExecuteItem {

    /**
     * All five fields start at 0, which is also what a package without a profile gets.
     */
    private long appUnityScore = 0L;
    private long appCountScore = 0L;
    private long appTimeScore = 0L;
    private long appUnusedHours = 0L;
    private long appDailyProfileCount = 0L;

    public UserProfileItem(PackageManager packageManager, Context context) {
        super(packageManager, context);
    }

    public long getAppUnityScore() {
        return appUnityScore;
    }

    public long getAppCountScore() {
        return appCountScore;
    }

    public long getAppTimeScore() {
        return appTimeScore;
    }

    public long getAppDailyProfileCount() {
        return appDailyProfileCount;
    }

    @Override
    public void updateVariable(Expression expression) {
        // The scores are longs and are widened to double when set.
        expression.setVariable("appUnityScore", appUnityScore);
        expression.setVariable("appTimeScore", appTimeScore);
        expression.setVariable("appCountScore", appCountScore);
        expression.setVariable("appUnusedHours", appUnusedHours);
        expression.setVariable("appDailyProfileCount", appDailyProfileCount);
    }

    @Override
    public void setExpressBuilderVar(ExpressionBuilder expressionBuilder) {
        // These names must match the ones set in updateVariable, or building or evaluating the
        // expression fails.
        expressionBuilder.variable("appUnityScore");
        expressionBuilder.variable("appTimeScore");
        expressionBuilder.variable("appCountScore");
        expressionBuilder.variable("appUnusedHours");
        expressionBuilder.variable("appDailyProfileCount");
    }

    @Override
    public void update(String pkgName, AppRunningRecord record) {
        // Below Lollipop, or when there is no profile, update returns early. With no profile the
        // fields are reset to 0 first. In both cases no kill values are cached.
        if (SystemTool.getAndroidVersion() < Build.VERSION_CODES.LOLLIPOP) {
            // On these versions the fields keep the previous package's values, so expressions see
            // them unchanged.
            return;
        }

        // Looked up again for each package. A null result means the package has no profile.
        UserProfileAttribute profileAttribute = UserProfileManager.getInstance().getUserProfileAttribute(context, pkgName);

        if (profileAttribute == null) {
            appUnityScore = 0L;
            appTimeScore = 0L;
            appCountScore = 0L;
            appUnusedHours = 0L;
            appDailyProfileCount = 0L;
            return;
        }


        appUnityScore = profileAttribute.getUnityScore();
        appTimeScore = profileAttribute.getTimeScore();
        appCountScore = profileAttribute.getCountScore();
        appUnusedHours = profileAttribute.getUnusedHours();
        appDailyProfileCount = profileAttribute.getDailyProfileCount();

        // Keys are short forms in field order: aus for unity, ats for time, acs for count, auh for
        // unused hours, adpc for daily profile count.
        record.cacheKillValue("aus", String.valueOf(appUnityScore));
        record.cacheKillValue("ats", String.valueOf(appTimeScore));
        record.cacheKillValue("acs", String.valueOf(appCountScore));
        record.cacheKillValue("auh", String.valueOf(appUnusedHours));
        record.cacheKillValue("adpc", String.valueOf(appDailyProfileCount));

    }
}
