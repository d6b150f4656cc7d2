/*
 * Moves the virus table from version 5 to 6 by filling in its md5 column. It reads every row and
 * splits installed package names from uninstalled apk paths. It rescans each group with the TMS
 * QScannerManagerV2, and AutoScanListener writes each result's certMd5 back to the matching row.
 * It returns true when nothing needed doing or the scans ran, and false when any exception was
 * caught.
 */
package com.lenovo.safecenter.antivirus.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.lenovo.safecenter.antivirus.external.AntiVirusInterface;
import com.lenovo.safecenter.antivirus.utils.Utils;
import com.lenovo.safecenter.antivirus.utils.VirusUtils;
import com.zenderen.utils.log.LogUtil;

import java.util.ArrayList;
import java.util.List;

import tmsdk.common.module.qscanner.QScanListener;
import tmsdk.common.module.qscanner.QScanResultEntity;
import tmsdk.common.module.qscanner.QScannerManagerV2;
import tmsdk.fg.creator.ManagerCreatorF;

/**
 * 病毒库升级的辅助类，进行病毒库的升级
 */
public class DatabaseUpdateHelper {

	protected static final String TAG = "DatabaseUpdateHelper";

	/**
	 * The same open database is used for the read and, through the listeners, for the updates.
	 */
	public static boolean updateVersionFrom5To6(Context context,
			SQLiteDatabase sqLiteDatabase) {
		List<String> packageNames = new ArrayList<String>();
		List<String> apkPaths = new ArrayList<String>();
		try {
			Cursor cursor = sqLiteDatabase.rawQuery(
					"select packagename, virustype from virus", null);
			LogUtil.d(TAG, "cursor size " + cursor.getCount());
			// An empty table has no md5 to fill in, so the scanner is never started.
			if (cursor.getCount() == 0) {
				LogUtil.d(TAG, "no need update");
				cursor.close();
				return true;
			}
			while (cursor.moveToNext()) {
				String name = cursor.getString(0);
				int type = cursor.getInt(1);
				// 2: uninstalled apk file, otherwise installed package
				if (type == 2) {
					apkPaths.add(name);
				} else {
					packageNames.add(name);
				}
			}
			cursor.close();
			QScannerManagerV2 qScannerManagerv2;
			// If getting the manager throws, the TMS SDK is initialised again and the lookup is
			// retried once. A second failure reaches the outer catch and returns false.
			try {
				qScannerManagerv2 = ManagerCreatorF
						.getManager(QScannerManagerV2.class);
			} catch (Exception e) {
				LogUtil.w(TAG, "init TMS SDK again", e);
				AntiVirusInterface.initTMSApplication(context, false);
				qScannerManagerv2 = ManagerCreatorF
						.getManager(QScannerManagerV2.class);
			}
			qScannerManagerv2.initScanner();
			// The scan type is 2 unless cloud monitoring is enabled and a network is available, in
			// which case it is 6.
			int type = 2;
			if (VirusUtils.getCloudMornitor(context)
					&& Utils.isNetworkAvailable(context)) {
				type = 6;
			}
			// Each group gets its own listener, so its results are matched by package name (1) or
			// by file path (2).
			if (packageNames.size() > 0) {
				qScannerManagerv2.scanInstalledPackages(type, packageNames,
						new AutoScanListener(sqLiteDatabase, 1),
						4, 10000L);
			}
			if (apkPaths.size() > 0) {
				qScannerManagerv2.scanUninstallApks(type, apkPaths,
						new AutoScanListener(sqLiteDatabase, 2), 0L);
			}
			// Cancel and free come after both scan calls, so the scanner is released before
			// returning true.
			qScannerManagerv2.cancelScan();
			qScannerManagerv2.freeScanner();
			return true;
		} catch (Exception e) {
			LogUtil.w(TAG, "error", e);
			return false;
		}
	}

	/**
	 * Copies each scan result's certMd5 into the virus table; the other callbacks only log.
	 */
	private static class AutoScanListener implements QScanListener {
		private final SQLiteDatabase mSQLiteDatabase;
		/**
		 * A value of 2 means the scanned items were apk paths, so rows are matched on entity.path;
		 * any other value matches on entity.packageName.
		 */
		private int mType;

		public AutoScanListener(SQLiteDatabase sqLiteDatabase, int type) {
			mSQLiteDatabase = sqLiteDatabase;
			mType = type;
		}

		@Override
		public void onScanStarted(int scanType) {
			LogUtil.v(TAG, "onScanStarted, scanType:[" + scanType + "]");
		}

		@Override
		public void onScanError(int result) {
			LogUtil.v(TAG, "onScanError, errCode:[" + result + "]");
		}

		@Override
		public void onScanPaused(int scanType) {
			LogUtil.v(TAG, "onScanPaused, scanType:[" + scanType + "]");
		}

		@Override
		public void onScanContinue(int scanType) {
			LogUtil.v(TAG, "onScanContinue, scanType:[" + scanType + "]");
		}

		@Override
		public void onScanCanceled(int scanType) {
			LogUtil.v(TAG, "onScanCanceled, scanType:[" + scanType + "]");
		}

		@Override
		public void onScanFinished(int type, List<QScanResultEntity> list) {
			LogUtil.d(TAG, "onScanFinished, scanType:[" + type + "] type "
					+ mType);
			for (QScanResultEntity entity : list) {
				String name;
				if (mType == 2) {
					name = entity.path;
				} else {
					name = entity.packageName;
				}
				Log.d(TAG, "onScanFinished " + "packageName " + name
						+ " certMd5 " + entity.certMd5 + " scanResult "
						+ entity.scanResult);
				// For type-2 rows the packagename column holds the apk path, which is why the path
				// serves as the key. Rows with no matching key stay unchanged.
				mSQLiteDatabase.execSQL(
						"update virus set md5=? where packagename=?",
						new Object[] { entity.certMd5, name });
			}
		}

		/**
		 * Progress is ignored; only the final list is used.
		 */
		@Override
		public void onScanProgress(int scanType, int progress, int max,
				String packageinfo, String path) {
		}
	}
}
