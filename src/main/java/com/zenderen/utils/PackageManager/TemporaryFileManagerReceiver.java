package com.zenderen.utils.PackageManager;

import android.content.Context;

import java.io.File;

/**
 * Where the install-result persister keeps its state: a file in the app's no-backup directory,
 * so it is neither backed up nor restored to another device.
 */
final class TemporaryFileManagerReceiver {
	private static final String INSTALL_STATE_FILE = "install_results.xml";

	static File getInstallStateFile(Context context) {
		return new File(context.getNoBackupFilesDir(), INSTALL_STATE_FILE);
	}

	private TemporaryFileManagerReceiver() {
	}
}
