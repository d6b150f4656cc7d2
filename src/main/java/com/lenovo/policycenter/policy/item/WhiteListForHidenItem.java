/*
 * Exposes whether a package is on the user's hidden list as the 0/1 exp4j variable isHidenList.
 * update must run for a package before updateVariable, because updateVariable only pushes the flag
 * stored last, which starts as false.
 */
package com.lenovo.policycenter.policy.item;

import android.content.Context;
import android.content.pm.PackageManager;

import com.lenovo.policycenter.db.PgAvatarEntity;
import com.lenovo.policycenter.profile.AppRunningRecord;
import com.lenovo.policycenter.utils.UserWhiteListManager;

import java.util.ArrayList;

import net.objecthunter.exp4j.Expression;
import net.objecthunter.exp4j.ExpressionBuilder;

/**
 * 隐藏名单项目
 *
 */
public final class WhiteListForHidenItem extends BaseExecuteItem{
    private boolean isHidenList = false;
    private ArrayList<PgAvatarEntity> currentPkg = new ArrayList<PgAvatarEntity>();

    public WhiteListForHidenItem(PackageManager packageManager, Context context) {
        super(packageManager, context);
    }

    @Override
    public void setExpressBuilderVar(ExpressionBuilder builder) {
        builder.variables("isHidenList");
    }

    @Override
    public void updateVariable(Expression expression) {
        expression.setVariable("isHidenList", isHidenList ? 1 : 0);
    }

    public void update(String packageName, AppRunningRecord record) {
        // Overwrites the previous package's answer, so one instance reflects one package at a
        // time.
        isHidenList = UserWhiteListManager.getInstance().isInHidenList(packageName);
    }
}
