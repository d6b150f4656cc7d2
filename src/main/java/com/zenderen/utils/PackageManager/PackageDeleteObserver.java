/*
 * Records a package-delete callback's outcome and wakes threads waiting on this object; result is
 * true only for return code 1, and finished marks that the callback arrived.
 */
package com.zenderen.utils.PackageManager;

import android.content.pm.IPackageDeleteObserver;

import com.zenderen.utils.log.LogUtil;

public class PackageDeleteObserver extends IPackageDeleteObserver.Stub {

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
