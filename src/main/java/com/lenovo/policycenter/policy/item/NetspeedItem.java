/*
 * Feeds the per-package network speed from NetworkSpeedCollect into expressions as netSpeed.
 * update stores the speed for the package and updateVariable later sets it, so update must run
 * first for the value to belong to that package.
 */
package com.lenovo.policycenter.policy.item;

import android.content.Context;
import android.content.pm.PackageManager;

import com.lenovo.policycenter.profile.AppRunningRecord;
import com.lenovo.policycenter.utils.NetworkSpeedCollect;

import net.objecthunter.exp4j.Expression;
import net.objecthunter.exp4j.ExpressionBuilder;

public class NetspeedItem extends BaseExecuteItem {

    private float mNetspeed;

    public NetspeedItem(PackageManager packageManager, Context context) {
        super(packageManager, context);
    }

    @Override
    public void update(String pkgName, AppRunningRecord record) {
        // Read once per update call. The float is widened to double when it is set on the
        // expression.
        mNetspeed = NetworkSpeedCollect.getInstance().getSpeedByPkgName(pkgName);
    }

    @Override
    public void updateVariable(Expression expression) {
        expression.setVariable("netSpeed", mNetspeed);
    }

    @Override
    public void setExpressBuilderVar(ExpressionBuilder expressionBuilder) {
        expressionBuilder.variables("netSpeed");
    }
}
