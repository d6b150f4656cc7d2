/*
 * Exposes per-package key/value pairs from the PolicyDb cache as formula variables, plus
 * isWhiteList, which reflects membership in the UserWhiteListManager protect list. update swaps in
 * the current package's entries and whitelist state. updateVariable writes each key with its value
 * converted by Double.valueOf.
 */
package com.lenovo.policycenter.policy.item;

import android.content.Context;
import android.content.pm.PackageManager;

import com.lenovo.policycenter.db.PgAvatarEntity;
import com.lenovo.policycenter.db.PolicyDb;
import com.lenovo.policycenter.profile.AppRunningRecord;
import com.lenovo.policycenter.utils.UserWhiteListManager;

import java.util.ArrayList;

import net.objecthunter.exp4j.Expression;
import net.objecthunter.exp4j.ExpressionBuilder;

public final class AvatarItem extends BaseExecuteItem {
    private boolean isWhiteList = false;

    private ArrayList<PgAvatarEntity> currentPkg = new ArrayList<PgAvatarEntity>();

    public AvatarItem(PackageManager pm, Context context) {
        super(pm, context);
    }

    /**
     * Declares the keys held in currentPkg at the time of the call; the list starts empty, so
     * before any update only isWhiteList is declared.
     */
    public void setExpressBuilderVar(ExpressionBuilder eb) {
        if (currentPkg == null) {
            return;
        }

        int cnt = currentPkg.size();

        for (int i = 0; i < cnt; i++) {
            eb.variable(currentPkg.get(i).getKey());
        }
        eb.variables("isWhiteList");
    }

    public void updateVariable(Expression e) {
        if (currentPkg != null)
            for (int i = 0; i < currentPkg.size(); i++) {
                e.setVariable(currentPkg.get(i).getKey(), Double.valueOf(currentPkg.get(i).getValue()));
            }
        e.setVariable("isWhiteList", (isWhiteList ? 1.0 : 0.0));
    }

    public void update(String packageName, AppRunningRecord record) {
        // A null result is tolerated: the other methods then skip the per-key variables and handle
        // only isWhiteList.
        currentPkg = PolicyDb.getInstance(context).getCache(packageName);
        isWhiteList = UserWhiteListManager.getInstance().checkInUserProcetList(packageName);
    }
}
