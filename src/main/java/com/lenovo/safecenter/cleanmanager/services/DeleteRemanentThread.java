/*
 * Runs UninstallManager.deleteRemanent for one name on a named background thread, waits 200 ms,
 * then clears that name from the ignore list; an interrupt during the wait is logged and the clear
 * still runs.
 */
package com.lenovo.safecenter.cleanmanager.services;

import com.zenderen.utils.log.LogUtil;

public class DeleteRemanentThread extends Thread {

	private String name = null;

	public DeleteRemanentThread(String name) {
		setName("DeleteRemanentThread");
		this.name = name;
	}

	@Override
	public void run() {
		UninstallManager.deleteRemanent(name);
		try {
			Thread.sleep(200);
		} catch (InterruptedException e) {
			LogUtil.e("cleanmgr_filewatcher",e.getMessage(),e);
		}
		UninstallManager.clearIgnoreList(name);
	}
}
