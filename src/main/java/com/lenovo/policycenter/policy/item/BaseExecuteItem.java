/*
 * Common base for the policy executor items: it holds the PackageManager and Context it is given,
 * and provides no-op init and prepare plus a null formula function that subclasses may override.
 */
package com.lenovo.policycenter.policy.item;

import android.content.Context;
import android.content.pm.PackageManager;

import com.lenovo.policycenter.policy.IPolicyExecutor;

import net.objecthunter.exp4j.function.Function;

public abstract class BaseExecuteItem implements IPolicyExecutor {
    protected PackageManager mPm = null;
    protected Context context = null;

    public BaseExecuteItem(PackageManager pm, Context context) {
        mPm = pm;
        this.context = context;
    }

    public void init() {
    }

    @Override
    public void prepare(boolean isUserChanged) {
    }

    public Function getFunction() {
        return null;
    }
}
