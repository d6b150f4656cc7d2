/*
 * Flags whether a package is among those BTPolicyManager reports as having a Bluetooth connection,
 * and exposes the flag to the formula as isBTConnected. prepare takes a snapshot of the set once
 * per cycle and update only checks membership, so connections made in between are not seen until
 * the next prepare.
 */
package com.lenovo.policycenter.policy.item;

import android.content.Context;
import android.content.pm.PackageManager;

import com.lenovo.policycenter.profile.AppRunningRecord;
import com.lenovo.policycenter.utils.StringUtils;
import com.lenovo.policycenter.utils.dump.BTPolicyManager;

import java.util.Set;

import net.objecthunter.exp4j.Expression;
import net.objecthunter.exp4j.ExpressionBuilder;

public final class BluetoothItem extends BaseExecuteItem {
    private Set<String> mBTConnectedPkgs = null;
    private boolean isBTConnected = false;

    public BluetoothItem(PackageManager pm, Context context) {
        super(pm, context);
    }

    public boolean isGcm() {
        return isBTConnected;
    }

    public void setExpressBuilderVar(ExpressionBuilder eb) {
        eb.variables("isBTConnected");
    }

    public void updateVariable(Expression e) {
        e.setVariable("isBTConnected", (isBTConnected ? 1.0 : 0.0));
    }

    public void prepare(boolean isUserChanged) {
        BTPolicyManager btPolicyMgr = BTPolicyManager.getInstance(context);
        mBTConnectedPkgs = btPolicyMgr.getBTConnectedPkgs();
    }

    /**
     * A null package name or a missing set leaves the flag false; otherwise it is true on the
     * first matching entry.
     */
    public void update(String packageName, AppRunningRecord record) {
        isBTConnected = false;

        if (packageName == null) {
            return;
        }

        if (mBTConnectedPkgs == null) {
            return;
        }

        for (String pkg : mBTConnectedPkgs) {
            if (StringUtils.equals(packageName, pkg)) {
                isBTConnected = true;
                return;
            }
        }
    }
}
