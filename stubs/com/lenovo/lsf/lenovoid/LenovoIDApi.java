package com.lenovo.lsf.lenovoid;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

/**
 * Stand-in for the vendor account (sign-in) SDK. No sign-in server is rebuilt: the account is the
 * one the device's AccountManager holds under ACCOUNT_TYPE, its token the auth token stored there
 * for the caller's rid, and a password check compares with the password stored for that account.
 */
public class LenovoIDApi {
    public static final String ACCOUNT_TYPE = "com.lenovo.lsf.account";
    /** Values of the extra "status" of the broadcast com.lenovo.lsf.action.LENOVOUSER_STATUS. */
    public static final String LENOVOUSER_ONLINE = "1";
    public static final String LENOVOUSER_OFFLINE = "2";

    private static Account getAccount(Context context) {
        Account[] accounts = AccountManager.get(context).getAccountsByType(ACCOUNT_TYPE);
        return accounts.length > 0 ? accounts[0] : null;
    }

    public static String getUserName(Context context) {
        Account account = getAccount(context);
        return account == null ? null : account.name;
    }

    public static LOGIN_STATUS getStatus(Context context) {
        return getAccount(context) == null ? LOGIN_STATUS.OFFLINE : LOGIN_STATUS.ONLINE;
    }

    /** The stored token of the signed-in account for rid, null when signed out. */
    public static String getStData(Context context, String rid, boolean showLogin) {
        Account account = getAccount(context);
        return account == null ? null : AccountManager.get(context).peekAuthToken(account, rid);
    }

    public static String getStData(Context context, String rid) {
        return getStData(context, rid, false);
    }

    /** Fetches the token off the main thread and reports it there; false with null when signed out. */
    public static void getStData(final Context context, final String rid, final OnAuthenListener listener,
            final boolean showLogin) {
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            final String st = getStData(context, rid, showLogin);
            handler.post(() -> listener.onFinished(st != null, st));
        }).start();
    }

    /**
     * Null when user and password match the signed-in account, "USS-0101" when they do not,
     * "USS-0x0203" when no account token is there to check against.
     */
    public static String checkAccount(Context context, String user, String password, String st, String rid) {
        Account account = getAccount(context);
        if (account == null || st == null) {
            return "USS-0x0203";
        }
        String stored = AccountManager.get(context).getPassword(account);
        if (TextUtils.equals(account.name, user) && stored != null && TextUtils.equals(stored, password)) {
            return null;
        }
        return "USS-0101";
    }

    public static AccountInfo getUserId(Context context, String st, String rid) {
        Account account = getAccount(context);
        String userId = account == null || st == null ? null
                : AccountManager.get(context).getUserData(account, "userId");
        return new AccountInfo(userId);
    }
}
