/*
 * Answers binder calls for account checking, the current user name and the lock-pattern password
 * type. Each bind returns a new IdManagerImpl, which passes each request to library helpers with
 * this service as context and logs the answer.
 */
package com.lenovo.safecenter.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.lenovo.id.IIdManager;
import com.lenovo.lsf.lenovoid.LenovoIDApi;
import com.lenovo.privacyspace.utils.UnlockUtils;

public class IdService extends Service {
	private static final String TAG = "IdService";
    @Override
    public IBinder onBind(Intent intent) {
        return new IdManagerImpl();
    }
    
    class IdManagerImpl  extends IIdManager.Stub{

		@Override
		public String checkAccount(String userName, String password)
				throws RemoteException {
			// A token is first fetched for the fixed package name and then sent with the
			// credentials; the string result is returned unchanged.
			String stData = LenovoIDApi.getStData(IdService.this,
	    			"com.syteza.safecenter", true);
			String result = LenovoIDApi.checkAccount(IdService.this, userName,
	    			password, stData, "com.syteza.safecenter");
			Log.d(TAG, "checkAccount result " + result);
			return result;
		}

		@Override
		public String getUserName() throws RemoteException {
			String userName = LenovoIDApi.getUserName(IdService.this);
			Log.d(TAG, "getUserName " + userName);
			return userName;
		}

		@Override
		public int getLockPatternPasswdType() throws RemoteException {
			int type = UnlockUtils.isLockPatternPasswdType(IdService.this);
			Log.d(TAG, "getLockPatternPasswdType " + type);
			return type;
		}
    	
    }
    
}
