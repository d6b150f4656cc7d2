package com.zenderen.utils.PackageManager;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.util.Log;
import android.util.SparseArray;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * Matches the install-commit broadcasts to the observers waiting for them, by the id that the
 * committing code put into the broadcast (extra EXTRA_ID). A result that arrives before its
 * observer is kept and handed over when the observer is added. The id counter and the kept
 * results are saved in the given file, so they survive the process.
 */
public class EventResultPersister {
	private static final String LOG_TAG = "EventResultPersister";

	public static final String EXTRA_ID = "EventResultPersister.EXTRA_ID";
	/** Passed as id to addObserver to get a new id. */
	public static final int GENERATE_NEW_ID = Integer.MIN_VALUE;

	private static final String KEY_COUNTER = "counter";
	private static final String KEY_RESULT = "result.";

	private final File mResultFile;
	private final Object mLock = new Object();
	private final SparseArray<EventResultObserver> mObservers = new SparseArray<>();
	private final Properties mState = new Properties();
	private int mCounter;

	public EventResultPersister(File resultFile) {
		mResultFile = resultFile;
		try (InputStream in = new FileInputStream(resultFile)) {
			mState.loadFromXML(in);
		} catch (IOException e) {
			mState.clear();
		}
		mCounter = Integer.parseInt(mState.getProperty(KEY_COUNTER, "0"));
	}

	/** Called from the receiver of the commit broadcast. */
	public void onEventReceived(Context context, Intent intent) {
		int status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS, 0);
		if (status == PackageInstaller.STATUS_PENDING_USER_ACTION) {
			Intent confirm = intent.getParcelableExtra(Intent.EXTRA_INTENT);
			if (confirm != null) {
				confirm.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(confirm);
			}
			return;
		}
		int id = intent.getIntExtra(EXTRA_ID, 0);
		String message = intent.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE);
		int legacyStatus = intent.getIntExtra(PackageInstaller.EXTRA_LEGACY_STATUS, 0);

		EventResultObserver observer;
		synchronized (mLock) {
			observer = mObservers.get(id);
			if (observer != null) {
				mObservers.remove(id);
			} else {
				mState.setProperty(KEY_RESULT + id, status + "," + legacyStatus + ","
						+ (message == null ? "" : message));
				save();
			}
		}
		if (observer != null) {
			observer.onResult(status, legacyStatus, message);
		}
	}

	/**
	 * Adds an observer for the result with this id (GENERATE_NEW_ID for a new one) and returns
	 * the id. A result already kept for the id is delivered at once.
	 */
	public int addObserver(int id, EventResultObserver observer) throws OutOfIdsException {
		String kept;
		synchronized (mLock) {
			if (id == GENERATE_NEW_ID) {
				if (mCounter == Integer.MAX_VALUE) {
					throw new OutOfIdsException();
				}
				id = ++mCounter;
				mState.setProperty(KEY_COUNTER, Integer.toString(mCounter));
				save();
			}
			kept = (String) mState.remove(KEY_RESULT + id);
			if (kept == null) {
				mObservers.put(id, observer);
			} else {
				save();
			}
		}
		if (kept != null) {
			String[] parts = kept.split(",", 3);
			observer.onResult(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]),
					parts[2].isEmpty() ? null : parts[2]);
		}
		return id;
	}

	public void removeObserver(int id) {
		synchronized (mLock) {
			mObservers.remove(id);
		}
	}

	private void save() {
		try (OutputStream out = new FileOutputStream(mResultFile)) {
			mState.storeToXML(out, null);
		} catch (IOException e) {
			Log.e(LOG_TAG, "Cannot write " + mResultFile, e);
		}
	}

	/** Thrown when no new id is left. */
	public static class OutOfIdsException extends Exception {
	}

	/** Receives the result of one install; SetId/GetId carry the id it was added under. */
	public interface EventResultObserver {
		void onResult(int status, int legacyStatus, String message);

		void SetId(int id);

		int GetId();
	}
}
