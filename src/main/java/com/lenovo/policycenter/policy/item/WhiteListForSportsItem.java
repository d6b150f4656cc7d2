/*
 * Exposes whether a package is on the sports list as the 0/1 exp4j variable isSportsList. Call
 * update for the package first, because updateVariable only writes the stored flag, which stays
 * false until update runs.
 */
package com.lenovo.policycenter.policy.item;

import android.content.Context;
import android.content.pm.PackageManager;

import com.lenovo.policycenter.profile.AppRunningRecord;
import com.lenovo.policycenter.utils.UserWhiteListManager;

import net.objecthunter.exp4j.Expression;
import net.objecthunter.exp4j.ExpressionBuilder;

/**
 * 运动名单项目
 *
 */
public final class WhiteListForSportsItem extends BaseExecuteItem {
    private boolean isSportsList = false;

    public WhiteListForSportsItem(PackageManager packageManager, Context context) {
        super(packageManager, context);
    }

    @Override
    public void setExpressBuilderVar(ExpressionBuilder builder) {
        builder.variables("isSportsList");
    }

    @Override
    public void updateVariable(Expression expression) {
        expression.setVariable("isSportsList", isSportsList ? 1 : 0);
    }

    public void update(String packageName, AppRunningRecord record) {
        // Each call overwrites the flag, so the item reflects only the last package passed in.
        isSportsList = UserWhiteListManager.getInstance().isInSportsList(packageName);
    }
}
