/*
 * Serves read-only queries for the authority below. One URI returns a single in-memory row
 * describing the package currently on top, as reported by AutoRunService. Every other URI runs a
 * strict SQLiteQueryBuilder query against a table of the shared performance database. The write
 * methods and getType do nothing and return zero or null.
 */
package com.lenovo.performance.autorun.providers;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.lenovo.performance.autorun.services.AutoRunService;
import com.lenovo.performancecenter.db.PerformanceDatabaseHelper;

public class AutoRunProvider extends ContentProvider {
	private static final int GETFOREGROUND = 1;

	private static final int GETRELATECOMP = 2;

	public static final String mAuthority = "com.lenovo.performance.autorun.querylist";

	private static final UriMatcher sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);

	static {
		sURIMatcher.addURI(mAuthority, "getforeground", GETFOREGROUND);
		sURIMatcher.addURI(mAuthority, "getrelatecomp", GETRELATECOMP);
	}

	/**
	 * Column order for the foreground row: each row built in query lists the uid first, then the
	 * package name.
	 */
	private static final String[] columnNames = { "uid", "pkgName" };

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public boolean onCreate() {
		return false;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

		Cursor cursor = null;

		int match = sURIMatcher.match(uri);

		if (match == GETFOREGROUND) {
			MatrixCursor result = new MatrixCursor(columnNames);
			int uid = AutoRunService.getInstance().getTopUid();
			String name = AutoRunService.getInstance().getTopPkgName();
			// A null top package name becomes an empty string, so the row still fills both
			// columns.
			if (name != null) {
				result.addRow(new Object[] { uid, name });
			} else {
				result.addRow(new Object[] { uid, "" });
			}
			return result;

		} else if (match == GETRELATECOMP) {

			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
			qb.setTables("RelativeStartTable");
			// Strict mode has the builder validate the caller's selection before running it
			// against the table.
			qb.setStrict(true);
			// Queries on this provider instance are serialized by its monitor. If opening or
			// querying the database throws, the exception is printed and the still-null cursor is
			// returned.
			synchronized (this) {
				try {
					SQLiteDatabase db = PerformanceDatabaseHelper.getInstance(getContext()).getDatabase(false);
					cursor = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return cursor;
		} else {
			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
			qb.setTables("AutoRunManager");
			qb.setStrict(true);
			synchronized (this) {
				try {
					SQLiteDatabase db = PerformanceDatabaseHelper.getInstance(getContext()).getDatabase(false);
					cursor = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return cursor;
		}
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}

}
