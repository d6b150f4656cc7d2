/*
 * Receives an IPkgDelObserver delete callback, sets finished, stores whether returnCode was 1 in
 * result, and notifies all threads waiting on this observer's monitor.
 */
package com.zenderen.utils.PackageManager;

import com.android.packageinstaller.servs.IPkgDelObserver;
import com.zenderen.utils.log.LogUtil;

public class PkgDelObserver extends IPkgDelObserver.Stub {

	public boolean finished = false;
	public boolean result;

	private final String TAG = "PackageDeleteObserver";

	@Override
	public void packageDeleted(String packageName, int returnCode) {
		synchronized (this) {
			LogUtil.d(TAG, "packageDeletedCompatible");
			finished = true;
			result = (returnCode == 1);
			notifyAll();
		}
	}
}
