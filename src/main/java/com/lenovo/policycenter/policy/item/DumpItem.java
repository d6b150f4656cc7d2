/*
 * Base for items whose value is computed lazily while a formula is evaluated. update only
 * remembers the package and record, and updateVariable collects each Expression to be filled
 * later. A subclass's delayUpdate then writes the value into all of them through updateVariables,
 * and prepare clears the list and the updateOnce flag at the start of each cycle.
 */
package com.lenovo.policycenter.policy.item;

import android.content.Context;
import android.content.pm.PackageManager;

import com.lenovo.policycenter.profile.AppRunningRecord;

import java.util.ArrayList;

import net.objecthunter.exp4j.Expression;

public abstract class DumpItem extends BaseExecuteItem {
    /**
     * A subclass sets this after its one expensive fetch per cycle; only prepare resets it, not
     * each new package.
     */
    protected boolean updateOnce = false;

    protected String pkgName;
    protected AppRunningRecord record;

    protected ArrayList<Expression> currentExpression = new ArrayList<Expression>(6);

    public DumpItem(PackageManager pm, Context context) {
        super(pm, context);
    }

    @Override
    public void prepare(boolean isUserChanged) {
        updateOnce = false;
        currentExpression.clear();
    }

    public void updateVariables(String varName, double value) {
        int cnt = currentExpression.size();

        for (int i = 0; i < cnt; i++)
            currentExpression.get(i).setVariable(varName, value);
    }

    @Override
    public void update(String packageName, AppRunningRecord record) {
        pkgName = packageName;
        this.record = record;
    }

    @Override
    public void updateVariable(Expression e) {
        currentExpression.add(e);
    }

    public abstract void delayUpdate();
}
