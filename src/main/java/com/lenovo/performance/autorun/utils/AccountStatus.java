/*
 * Keeps a cached view of the device's accounts and of which packages provide sync adapters for
 * which account types, for other code to query. init looks up the hidden per-user lookup by
 * reflection, registers a sync-settings observer and an accounts listener that both call update,
 * and then fills the cache; close removes both registrations. update replaces the account array
 * and rebuilds the adapter set while holding this object's monitor, and the two query methods read
 * under the same monitor.
 */
package com.lenovo.performance.autorun.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.OnAccountsUpdateListener;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SyncAdapterType;
import android.content.SyncStatusObserver;
import android.os.UserHandle;
import android.text.TextUtils;

import java.lang.reflect.Method;
import java.util.HashSet;

public class AccountStatus {
    private static final String TAG = "AccountStatus";
    /**
     * Null until the first update; until then isAccountLogin returns false.
     */
    private Account[] mAccounts = null;
    private AccountManager mAccountManager;
    /**
     * Each key is accountType + ":" + package, for example "a.type:b.pkg"; isSyncAdapterPackage
     * builds its key the same way.
     */
    private HashSet<String> mSyncAdapterPkgs = new HashSet<>();
    /**
     * When this stays null, every update leaves the sync-adapter set empty.
     */
    private Method getSyncAdapterPackagesForAuthority = null;
    private OnAccountsUpdateListener mAccountListener;
    private SyncStatusObserver mSyncStatusObserver;

    /**
     * close needs this handle from addStatusChangeListener to remove the observer.
     */
    private Object mAddStatusChangeListenerHandler = null;

    public void init(Context context) {
        try {
            // Class.getMethod throws when the method is absent, so a failed lookup lands in the
            // catch and the field stays null.
            getSyncAdapterPackagesForAuthority = ContentResolver.class
                    .getMethod("getSyncAdapterPackagesForAuthorityAsUser",
                            String.class, Integer.TYPE);
            if (getSyncAdapterPackagesForAuthority == null) {
                AutoRunLog.e(TAG,
                        "init: reflect getSyncAdapterPackagesForAuthorityAsUser failed.");
            }
        } catch (Exception e) {
            AutoRunLog.e(TAG,
                    "init: reflect getSyncAdapterPackagesForAuthorityAsUser failed.",
                    e);
        }

        // Only SYNC_OBSERVER_TYPE_SETTINGS changes refresh the cache; other types are only logged.
        mSyncStatusObserver = new SyncStatusObserver() {
            @Override
            public void onStatusChanged(int which) {
                AutoRunLog.d(TAG, "onStatusChanged: which = " + which);
                if (which == ContentResolver.SYNC_OBSERVER_TYPE_SETTINGS) {
                    AccountStatus.this.update();
                }
            }
        };

        mAddStatusChangeListenerHandler = ContentResolver
                .addStatusChangeListener(
                        ContentResolver.SYNC_OBSERVER_TYPE_SETTINGS,
                        mSyncStatusObserver);

        mAccountListener = new OnAccountsUpdateListener() {
            @Override
            public void onAccountsUpdated(Account[] accounts) {
                AccountStatus.this.update();
            }
        };
        mAccountManager = (AccountManager) context
                .getSystemService(Context.ACCOUNT_SERVICE);
        // Because updateImmediately is true, the listener also fires at once with the current
        // accounts; the null handler delivers callbacks on the main thread.
        mAccountManager.addOnAccountsUpdatedListener(mAccountListener, null,
                true);
        // Fills the cache synchronously, so queries made right after init already see data.
        update();
    }

    /**
     * Each removal is skipped when init did not get as far as that registration.
     */
    public void close() {
        if (mAccountManager != null && mAccountListener != null) {
            mAccountManager.removeOnAccountsUpdatedListener(mAccountListener);
        }
        if (mAddStatusChangeListenerHandler != null) {
            ContentResolver.removeStatusChangeListener(mAddStatusChangeListenerHandler);
        }
    }

    public void update() {
        if (mAccountManager == null) {
            return;
        }

        AutoRunLog.d(TAG, "AccountStatus update");

        synchronized (this) {
            mAccounts = mAccountManager.getAccounts();

            for (int i = 0; i < mAccounts.length; i++) {
                AutoRunLog.d(TAG, "update: get account = " + mAccounts[i]);
            }

            // The set is rebuilt from nothing each time, so adapters that disappeared drop out; an
            // exception partway through leaves only the packages added before it.
            mSyncAdapterPkgs.clear();

            SyncAdapterType[] syncAdapters = ContentResolver
                    .getSyncAdapterTypes();

            try {
                for (int i = 0; i < syncAdapters.length; i++) {
                    // invoke passes null as the receiver, which relies on the reflected method
                    // being static; its arguments are the authority and the calling user's id.
                    if (getSyncAdapterPackagesForAuthority != null) {
                        String[] packages = (String[]) getSyncAdapterPackagesForAuthority
                                .invoke(null, syncAdapters[i].authority,
                                        UserHandle.myUserId());

                        if (packages != null) {
                            for (String pkg : packages) {
                                AutoRunLog
                                        .d(TAG,
                                                "update: syncs adapter Type = "
                                                        + syncAdapters[i].accountType
                                                        + ", pkgName = "
                                                        + pkg);

                                mSyncAdapterPkgs.add(syncAdapters[i].accountType + ":" +pkg);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                AutoRunLog.e(TAG, "update: get SyncAdapter failed.", e);
            }
        }
    }

    public boolean isAccountLogin(String accountType) {
        boolean ret = false;

        // An empty type, or no update yet, returns false without taking the lock.
        if (!TextUtils.isEmpty(accountType) && mAccounts != null) {
            synchronized (this) {
                for (int i = 0; i < mAccounts.length; i++) {
                    if (accountType.equals(mAccounts[i].type)) {
                        ret = true;
                        break;
                    }
                }
            }
        }

        AutoRunLog.d(TAG, "isAccountLogin: account " + accountType
                + (ret ? " Login." : " Not Login."));

        return ret;
    }

    public boolean isSyncAdapterPackage(String pkgName, String accountType) {
        boolean ret = false;

        if (!TextUtils.isEmpty(pkgName) && !TextUtils.isEmpty(accountType)) {
            synchronized (this) {
                // The match is exact on both parts, so a package that syncs a different account
                // type does not count.
                ret = mSyncAdapterPkgs.contains(accountType + ":" + pkgName);
            }
        }

        AutoRunLog.d(TAG, "hasSyncAccount: " + accountType + ":" + pkgName +
                (ret ? " is SyncAdapter." : " is not SyncAdapter."));

        return ret;
    }
}
