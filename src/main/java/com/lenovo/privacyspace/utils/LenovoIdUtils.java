/*
 * Lazily created singleton around the account SDK. It reports login status, checks a user name and
 * password in the background, and fetches the user id into shared preferences. The context is
 * static and is overwritten by every getInstance call, so all methods use the context passed most
 * recently. Both background calls run through AsyncTask and deliver their results in
 * onPostExecute, after doInBackground finishes.
 */
package com.lenovo.privacyspace.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.lenovo.lsf.lenovoid.AccountInfo;
import com.lenovo.lsf.lenovoid.LOGIN_STATUS;
import com.lenovo.lsf.lenovoid.LenovoIDApi;
import com.zenderen.utils.log.LogUtil;

public class LenovoIdUtils {

    private static final String TAG = "LenovoIdUtils";
    /**
     * volatile ensures that the double-checked locking in getInstance publishes a fully
     * constructed instance to other threads.
     */
    private static volatile LenovoIdUtils utils = null;
    private static Context mContext;
    private LenovoIdCallback mLenovoIdCallback = null;

    public static LenovoIdUtils getInstance(Context mContext) {
        LenovoIdUtils.mContext = mContext;
        if (utils == null) {
            synchronized (LenovoIdUtils.class) {
                if (utils == null) {
                    utils = new LenovoIdUtils();
                }
            }
        }
        return utils;
    }

    public boolean isLogin() {
        return LenovoIDApi.getStatus(mContext) == LOGIN_STATUS.ONLINE;
    }

    public void checkLenovoAccount(final String userName, final String pwdStr, final LenovoIdCallback callback) {
        new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... voids) {
                // Fetches a token for the package, then passes it to checkAccount together with
                // the credentials, all off the main thread.
                String st = LenovoIDApi.getStData(mContext, "com.syteza.safecenter", true);
                return LenovoIDApi.checkAccount(mContext, userName, pwdStr, st, "com.syteza.safecenter");
            }

            @Override
            protected void onPostExecute(String s) {
                if (callback != null) {
                    // A null callback is allowed; the result is then discarded.
                    callback.onCheckResult(s);
                }
            }
        }.execute();
    }

    public void getLenovoUserId() {
        new AsyncTask<String, Void, AccountInfo>() {

            @Override
            protected AccountInfo doInBackground(String... strings) {
                String st = LenovoIDApi.getStData(mContext, "com.syteza.safecenter");
                return LenovoIDApi.getUserId(mContext, st, "com.syteza.safecenter");
            }

            @Override
            protected void onPostExecute(AccountInfo accountInfo) {
                // The id is saved under "lenovo_user_id" rather than returned, so callers must
                // read it from preferences afterwards.
                String userid = accountInfo.getUserId();
                LogUtil.d(TAG, "GetUserIdAsync userid : " + userid);
                LenovoSharePrefsUtils.putString(mContext, "lenovo_user_id", userid);
            }

        }.execute();
    }
}
