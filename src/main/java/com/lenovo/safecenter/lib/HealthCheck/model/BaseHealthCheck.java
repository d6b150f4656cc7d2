package com.lenovo.safecenter.lib.HealthCheck.model;

import android.content.Context;

import com.lenovo.safecenter.lib.HealthCheck.controllor.HealthManager;

/**
 * Base of every keyed health-check item. HealthManager and HealthScanner run the items through
 * these methods; each item fills result in scan and reports it to its manager when it has one.
 */
public abstract class BaseHealthCheck {
    public Context mContext;
    public int mKey;
    public boolean isRootItem;
    public HealthManager mHealthManager;
    public HealthItemResult result;

    public abstract void scan();

    public abstract void optimiza();

    public abstract void click();

    public abstract void clear();

    public abstract void onAction(int arg);

    public abstract HealthItemResult getResult();

    public abstract void onCancel();

    public abstract void onResumeFromManualOptimizeUI();

    /**
     * Puts the given title and detail (null keeps the current one) on the result of the item
     * with this key and hands the result to the manager's UI callback.
     */
    public void refreshTitle(int key, String title, String detail, HealthManager manager) {
        if (manager == null || result == null) {
            return;
        }
        if (title != null) {
            result.setTitle(title);
        }
        if (detail != null) {
            result.setTitleDetail(detail);
        }
        manager.itemProcess(result);
    }
}
