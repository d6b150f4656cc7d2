/*
 * Tells whether a package provides an account authenticator (hasAccount) and whether any account
 * of that authenticator's type exists on the device (isLogin). prepare loads all accounts and
 * authenticator types only on a full round. update checks the package against those arrays and
 * caches hasAccount as the kill value account.
 */
package com.lenovo.policycenter.policy.item;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorDescription;
import android.content.Context;
import android.content.pm.PackageManager;

import com.lenovo.policycenter.profile.AppRunningRecord;
import com.lenovo.policycenter.utils.ThrowReport;

import net.objecthunter.exp4j.Expression;
import net.objecthunter.exp4j.ExpressionBuilder;

public final class UserAccountsItem extends BaseExecuteItem {

    private Account[] accounts;
    private AuthenticatorDescription[] ads;

    private boolean isLogin = false;
    private boolean hasAccount = false;

    public UserAccountsItem(PackageManager packageManager, Context context) {
        super(packageManager, context);
    }

    public boolean isLogin() {
        return isLogin;
    }

    public boolean hasAccount() {
        return hasAccount;
    }

    @Override
    public void setExpressBuilderVar(ExpressionBuilder expressionBuilder) {
        expressionBuilder.variables("hasAccount", "isLogin");
    }

    @Override
    public void updateVariable(Expression expression) {
        expression.setVariable("hasAccount", (hasAccount ? 1.0 : 0.0));
        expression.setVariable("isLogin", (isLogin ? 1.0 : 0.0));
    }

    @Override
    public void prepare(boolean isUpdateImmediately) {
        // Immediate updates reuse the arrays from the last full round. A SecurityException leaves
        // them as they were, which is null on first use.
        if (!isUpdateImmediately) {
            try {
                AccountManager accountManager = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);
                accounts = accountManager.getAccounts();
                ads = accountManager.getAuthenticatorTypes();
            } catch (SecurityException e) {
                ThrowReport.report(e);
            }
        }
    }

    @Override
    public void update(String pkgName, AppRunningRecord record) {
        checkAccount(pkgName);
        record.cacheKillValue("account", String.valueOf(hasAccount));
    }

    private void checkAccount(String pkgName) {
        hasAccount = false;
        isLogin = false;
        // Without both arrays nothing can be checked, so both flags stay false.
        if (ads == null || accounts == null) {
            return;
        }
        for (int i = 0; i < ads.length; i++) {
            if (ads[i].packageName.equals(pkgName)) {
                // Authenticators of other packages are skipped. The first one from this package
                // sets hasAccount.
                hasAccount = true;
            } else {
                continue;
            }
            for (int j = 0; j < accounts.length; j++) {
                // Any account with a matching type counts as logged in, and one match is enough.
                if (accounts[j].type.equals(ads[i].type)) {
                    isLogin = true;
                    return;
                }
            }
            // 只检查该包的第一个账户类型
            return;
        }
    }
}
