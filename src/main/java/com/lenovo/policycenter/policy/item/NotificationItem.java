/*
 * Exposes whether a package has notifications as hasNotifications (1 or 0). update queries
 * NotificationUtil for the package under the user that owns the record's uid, and updateVariable
 * passes the stored result to the expression.
 */
package com.lenovo.policycenter.policy.item;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.UserHandle;

import com.lenovo.policycenter.profile.AppRunningRecord;
import com.lenovo.policycenter.utils.NotificationUtil;

import net.objecthunter.exp4j.Expression;
import net.objecthunter.exp4j.ExpressionBuilder;

public final class NotificationItem extends BaseExecuteItem {

    private String TAG = "NotificationItem";

    /**
     * Starts true, so an expression evaluated before any update sees 1.
     */
    private boolean isHasNotifications = true;

    public NotificationItem(PackageManager packageManager, Context context) {
        super(packageManager, context);
    }

    @Override
    public void update(String pkgName, AppRunningRecord record) {
        // UserHandle.getUserId maps the uid to its user id, so the check covers only that user's
        // notifications.
        isHasNotifications = NotificationUtil.isHasNotifications(pkgName, UserHandle.getUserId(record.getUid()));
    }

    @Override
    public void updateVariable(Expression expression) {
        expression.setVariable("hasNotifications", isHasNotifications ? 1 : 0);
    }

    @Override
    public void setExpressBuilderVar(ExpressionBuilder expressionBuilder) {
        expressionBuilder.variables("hasNotifications");
    }

}
