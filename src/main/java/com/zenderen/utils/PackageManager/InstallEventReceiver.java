/*
 * Forwards each received broadcast to one lazily created EventResultPersister shared by all
 * instances, and lets package code add or remove result observers by id on that same persister,
 * whose state is kept in the install-state file that TemporaryFileManagerReceiver provides.
 */
package com.zenderen.utils.PackageManager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class InstallEventReceiver extends BroadcastReceiver {
	private static final Object sLock = new Object();

	private static EventResultPersister sReceiver;

	private static EventResultPersister getReceiver(Context context) {
		// Locking makes concurrent first calls create only one persister.
		synchronized (sLock) {
			if (sReceiver == null) {
				sReceiver = new EventResultPersister(
						TemporaryFileManagerReceiver
								.getInstallStateFile(context));
			}
		}

		return sReceiver;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		getReceiver(context).onEventReceived(context, intent);
	}

	static int addObserver(Context context, int id,
			EventResultPersister.EventResultObserver observer)
			throws EventResultPersister.OutOfIdsException {
		return getReceiver(context).addObserver(id, observer);
	}

	static void removeObserver(Context context, int id) {
		getReceiver(context).removeObserver(id);
	}
}
