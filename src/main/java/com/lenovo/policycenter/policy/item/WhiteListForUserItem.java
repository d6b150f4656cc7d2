/*
 * Turns membership in the user white list into the 0/1 exp4j variable isUserWhiteList. update
 * looks the package up and stores the answer, and updateVariable copies that stored flag into an
 * expression, so it must follow update for the same package.
 */
package com.lenovo.policycenter.policy.item;

import android.content.Context;
import android.content.pm.PackageManager;

import com.lenovo.policycenter.profile.AppRunningRecord;
import com.lenovo.policycenter.utils.UserWhiteListManager;

import net.objecthunter.exp4j.Expression;
import net.objecthunter.exp4j.ExpressionBuilder;

/**
 * 用户相关名单项目
 *
 */
public final class WhiteListForUserItem extends BaseExecuteItem {
    private boolean isUserWhiteList = false;

    public WhiteListForUserItem(PackageManager packageManager, Context context) {
        super(packageManager, context);
    }

    @Override
    public void setExpressBuilderVar(ExpressionBuilder builder) {
        builder.variables("isUserWhiteList");
    }

    @Override
    public void updateVariable(Expression expression) {
        // Before any update call, this writes 0.
        expression.setVariable("isUserWhiteList", isUserWhiteList ? 1 : 0);
    }

    public void update(String packageName, AppRunningRecord record) {
        isUserWhiteList = UserWhiteListManager.getInstance().isInUserWhiteList(packageName);
    }
}
