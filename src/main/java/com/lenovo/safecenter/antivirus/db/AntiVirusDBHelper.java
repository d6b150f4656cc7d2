/*
 * Keeps antivirus scan data in one SQLite database with four tables: appinfo (per-package hashes,
 * size and label), virus (detected threats, where type 2 rows hold a string passed to the package
 * manager as an archive file path), appinstallrecord (install events with a date and a virus flag)
 * and a whitelist of package/md5 pairs. Every public method opens the database through the
 * overridden getters, which count callers, runs its SQL, and hands the cursor and then the
 * database to destory, which closes the database only when the count drops to zero. Errors are
 * logged and swallowed, so callers get null, an empty list, "" or 0 instead of an exception. Virus
 * listings check each row with existInWhiteList, which opens and closes a nested connection per
 * row. onCreate builds the version 7 schema directly, and onUpgrade walks older files up to it
 * step by step.
 */
package com.lenovo.safecenter.antivirus.db;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.lenovo.safecenter.antivirus.utils.VirusUtils;
import com.zenderen.utils.log.LogUtil;
import com.zenderen.utils.mode.ResultEntity;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

/**
 * mUsers is an instance field, so the close counting only covers callers that go through this same
 * helper object.
 */
public class AntiVirusDBHelper extends SQLiteOpenHelper
{
	private static final String TAG = "AntiVirusDBHelper";
	/**
	 * Raising this makes the base class call onUpgrade on existing files, so a new "oldVersion <
	 * n" step is needed there, plus the same schema change in onCreate for fresh installs.
	 */
	private static final int DB_VERSION = 7;
	/**
	 * The queries on the old table spell "virusapp" out literally instead of using this constant.
	 */
	private final String TABLE_OLD_VIRUSAPP = "virusapp";
	private final String VirusTable = "virus";
	/**
	 * Only the version 4 upgrade step uses this name, as the rename target while the virus table
	 * is rebuilt.
	 */
	private final String VirusTable_temp = "virus_temp";
	private static final String AppInstalledRecordTable = "appinstallrecord";
	/**
	 * onCreate, the version 6 upgrade step and all the whitelist queries share this constant, so
	 * renaming it renames the table everywhere but not in existing files.
	 */
	private static final String VIRUS_WHITE_LIST_TABLE = "virus_white_list_table";

	/**
	 * Used for package-manager archive lookups, for VirusUtils conversions and by the version 7
	 * upgrade step.
	 */
	private Context mContext = null;
	
	public AntiVirusDBHelper(Context context)
	{
		// A null cursor factory selects the default cursor, and the name fixes the database file
		// that every instance opens.
		super(context, "antivirus.db", null, DB_VERSION);
		Log.i(TAG, "AntiVirusDBHelper~~~~~~");
		mContext = context;
	}

	/**
	 * All inserts share one transaction, so a failure partway rolls back the whole batch. appinfo
	 * has no unique key, so an entity whose package already has a row gets a second row. A null
	 * list throws inside the try and is only logged.
	 */
	public void addAppsInfo(final List<ResultEntity> list)
	{
		SQLiteDatabase db = null;
		try
		{
			// SQLiteOpenHelper returns the same writable database here unless it can only be
			// opened read-only, which is why the write methods can use this getter.
			db = getReadableDatabase();
			db.beginTransaction();
			for (ResultEntity r : list)
			{
				db.execSQL("insert into appinfo(pkgname,md5,sha1,filesize,appname) values(?,?,?,?,?)", new Object[] { r.packageName, r.certMd5, r.sha1, r.fileSize, r.softName });
			}
			db.setTransactionSuccessful();
			// Ending the transaction here means the finally block skips its own endTransaction. If
			// an exception comes first, the finally ends the transaction without success and the
			// inserts are discarded.
			db.endTransaction();
		}
		catch (Exception e)
		{
			LogUtil.e(TAG, e.getMessage(), e);
		}
		finally
		{
			if (db != null && db.inTransaction())
			{
				db.endTransaction();
			}
			destory(db);
		}
	}

	/**
	 * Removes every appinfo row for the package. A package with no rows is a silent no-op.
	 */
	public void delAppinfo(String packageName)
	{
		SQLiteDatabase db = null;
		try
		{
			db = getReadableDatabase();
			db.execSQL("delete from  appinfo where pkgname=?", new Object[] { packageName });
		}
		catch (Exception e)
		{
			LogUtil.e(TAG, e.getMessage(), e);
		}
		finally
		{
			destory(db);
		}
	}

	/**
	 * A null entity throws inside the try and is only logged. This deletes every virus row for
	 * that package, matching delVirusApp(String).
	 */
	public void delVirusApp(ResultEntity entity)
	{
		SQLiteDatabase db = null;
		try
		{
			db = getReadableDatabase();
			db.execSQL("delete from virus where packagename=?", new String[] { entity.packageName });
		}
		catch (Exception e)
		{
			LogUtil.e(TAG, e.getMessage(), e);
		}
		finally
		{
			destory(db);
		}
	}

	public void delOldVirusApp(ResultEntity entity)
	{
		SQLiteDatabase db = null;
		try
		{
			db = getReadableDatabase();
			db.execSQL("delete from virusapp where packagename=?", new String[] { entity.packageName });
		}
		catch (Exception e)
		{
			LogUtil.e(TAG, e.getMessage(), e);
		}
		finally
		{
			destory(db);
		}
	}

	/**
	 * Clears the virus table only. Whitelist entries and install records are kept.
	 */
	public void delAllVirus()
	{
		SQLiteDatabase db = null;
		try
		{
			db = getReadableDatabase();
			db.execSQL("delete from virus");
		}
		catch (Exception e)
		{
			LogUtil.e(TAG, e.getMessage(), e);
		}
		finally
		{
			destory(db);
		}
	}

	/** Callers at work on the one shared database, from getReadableDatabase/getWritableDatabase to destory. */
	private int mUsers = 0;

	/**
	 * Shares this object's monitor with the block in destory, so increments and decrements never
	 * interleave. If super throws, the count is not raised, the caller's db stays null, and
	 * destory(null) leaves the count unchanged.
	 */
	@Override
	public synchronized SQLiteDatabase getReadableDatabase()
	{
		SQLiteDatabase db = super.getReadableDatabase();
		mUsers++;
		return db;
	}

	@Override
	public synchronized SQLiteDatabase getWritableDatabase()
	{
		SQLiteDatabase db = super.getWritableDatabase();
		mUsers++;
		return db;
	}

	/**
	 * Accepts a Cursor, an SQLiteDatabase or null; any other object is ignored. Every query method
	 * closes its cursor before the database. The database is closed once its last caller is done:
	 * other threads may still be reading or writing it.
	 */
	public void destory(Object object)
	{
		if (object == null)
		{
			return;
		}
		if (object instanceof Cursor)
		{
			Cursor c = (Cursor) object;
			// Cursors are closed at once whatever the user count is.
			c.close();
		}
		else if (object instanceof SQLiteDatabase)
		{
			synchronized (this)
			{
				// Worked example: A opens (count 1), B opens (2), A calls destory (2 to 1,
				// return), B calls destory (1 to 0, close). With a count already at 0, the
				// short-circuit skips the decrement and closes without going negative.
				if (mUsers > 0 && --mUsers > 0)
				{
					return;
				}
				SQLiteDatabase db = (SQLiteDatabase) object;
				db.close();
			}
		}
	}

	/**
	 * Returns the first matching row, or null when there is none or the query fails.
	 */
	public ResultEntity getAppInfo(String packageName)
	{
		Cursor c = null;
		SQLiteDatabase db = null;
		ResultEntity entity = null;
		try
		{
			db = getReadableDatabase();
			c = db.rawQuery("select * from appinfo where pkgname=?", new String[] { packageName });
			if (c.getCount() > 0)
			{
				c.moveToFirst();
				entity = new ResultEntity(packageName, c.getString(c.getColumnIndex("md5")), c.getString(c.getColumnIndex("sha1")), c.getString(c.getColumnIndex("filesize")),
						c.getString(c.getColumnIndex("appname")));
			}
		}
		catch (Exception e)
		{
			LogUtil.e(TAG, e.getMessage(), e);
		}
		finally
		{
			destory(c);
			destory(db);
		}
		return entity;

	}

	/**
	 * The list is created only after the query succeeds, so a failed query returns null, not an
	 * empty list. Callers must handle both.
	 */
	public List<ResultEntity> getAppsInfo()
	{
		Cursor c = null;
		SQLiteDatabase db = null;
		List<ResultEntity> list = null;
		try
		{
			db = getReadableDatabase();
			c = db.rawQuery("select * from appinfo", null);
			list = new ArrayList<ResultEntity>(c.getCount());
			while (c.moveToNext())
			{
				list.add(new ResultEntity(c.getString(c.getColumnIndex("pkgname")), c.getString(c.getColumnIndex("md5")), c.getString(c.getColumnIndex("sha1")),
						c.getString(c.getColumnIndex("filesize")), c.getString(c.getColumnIndex("appname"))));
			}
		}
		catch (Exception e)
		{
			LogUtil.e(TAG, e.getMessage(), e);
		}
		finally
		{
			destory(c);
			destory(db);
		}
		return list;
	}

	/**
	 * Returns "" when the package has no row or the query fails, but null if the stored appname is
	 * NULL.
	 */
	public String getAppName(String packageName)
	{
		Cursor c = null;
		SQLiteDatabase db = null;
		String appName = "";
		try
		{
			db = getReadableDatabase();
			c = db.rawQuery("select * from appinfo where pkgname=?", new String[] { packageName });
			if (c.getCount() > 0)
			{
				c.moveToFirst();
				appName = c.getString(c.getColumnIndex("appname"));
			}
		}
		catch (Exception e)
		{
			LogUtil.e(TAG, e.getMessage(), e);
		}
		finally
		{
			destory(c);
			destory(db);
		}
		return appName;
	}

	/**
	 * Fills only name, description and type. fileSize and md5 are left unset, unlike
	 * getVirusAppsInfo(String), and no whitelist check is made.
	 */
	public ResultEntity getVirusAppInfo(String packageName)
	{
		Cursor c = null;
		SQLiteDatabase db = null;
		ResultEntity entity = null;
		try
		{
			db = getReadableDatabase();
			c = db.rawQuery("select * from virus where packagename=?", new String[] { packageName });
			if (c.moveToFirst())
			{
				entity = new ResultEntity();
				entity.packageName = c.getString(c.getColumnIndex("packagename"));
				entity.discription = c.getString(c.getColumnIndex("disc"));
				entity.name = c.getString(c.getColumnIndex("virusname"));
				entity.type = c.getInt(c.getColumnIndex("virustype"));
			}
		}
		catch (Exception e)
		{
			LogUtil.e(TAG, e.getMessage(), e);
		}
		finally
		{
			destory(c);
			destory(db);
		}
		return entity;
	}

	/**
	 * onCreate makes no virusapp table. Where it is absent, rawQuery throws, the error is logged
	 * and the empty list is returned.
	 */
	public List<ResultEntity> getOldVirusAppsInfo()
	{
		ArrayList<ResultEntity> list = new ArrayList<ResultEntity>();
		Cursor c = null;
		SQLiteDatabase db = null;
		try
		{
			db = getReadableDatabase();
			c = db.rawQuery("select * from virusapp", null);
			while (c.moveToNext())
			{
				ResultEntity entity = new ResultEntity();
				entity.packageName = c.getString(c.getColumnIndex("packagename"));
				entity.discription = c.getString(c.getColumnIndex("disc"));
				entity.name = c.getString(c.getColumnIndex("virusname"));
				// fileSize is a varchar column. SQLite converts numeric text to a long and yields
				// 0 for text that is not a number.
				entity.fileSize = c.getLong(c.getColumnIndex("fileSize"));
				list.add(entity);
			}
		}
		catch (Exception e)
		{
			LogUtil.e(TAG, e.getMessage(), e);
		}
		finally
		{
			destory(c);
			destory(db);
		}
		list.trimToSize();
		return list;
	}

	/**
	 * Type 1 rows, returned without the md5 column and without any whitelist filtering.
	 */
	public List<ResultEntity> getVirusApkInstalledInfo()
	{
		ArrayList<ResultEntity> list = new ArrayList<ResultEntity>();
		Cursor c = null;
		SQLiteDatabase db = null;
		try
		{
			db = getReadableDatabase();
			c = db.rawQuery("select * from virus where virustype=?", new String[] { "1" });
			while (c.moveToNext())
			{
				ResultEntity entity = new ResultEntity();
				entity.packageName = c.getString(c.getColumnIndex("packagename"));
				entity.discription = c.getString(c.getColumnIndex("disc"));
				entity.name = c.getString(c.getColumnIndex("virusname"));
				entity.type = c.getInt(c.getColumnIndex("virustype"));
				entity.fileSize = c.getLong(c.getColumnIndex("fileSize"));
				list.add(entity);
			}
		}
		catch (Exception e)
		{
			LogUtil.e(TAG, e.getMessage(), e);
		}
		finally
		{
			destory(c);
			destory(db);
		}
		list.trimToSize();
		return list;
	}
	
	/**
	 * Type 2 rows, dropping those whose (package, md5) pair is in the whitelist.
	 */
	public List<ResultEntity> getVirusApksInfo() 
	{
        ArrayList<ResultEntity> list = new ArrayList<ResultEntity>();
        Cursor c = null;
        SQLiteDatabase db = null;
        try 
        {
            db = getReadableDatabase();
            c = db.rawQuery("select * from virus where virustype=?", new String[]{"2"});
            while(c.moveToNext()) 
            {
            	ResultEntity entity = new ResultEntity();
                entity.packageName = c.getString(c.getColumnIndex("packagename"));
                entity.discription = c.getString(c.getColumnIndex("disc"));
                entity.name = c.getString(c.getColumnIndex("virusname"));
                entity.type = c.getInt(c.getColumnIndex("virustype"));
                entity.fileSize = c.getLong(c.getColumnIndex("fileSize"));
                int md5Index = c.getColumnIndex("md5");
                String md5 = "";
                // getColumnIndex returns -1 when the md5 column is missing, and md5 then stays "".
                if(md5Index >= 0) 
                {
                	md5 = c.getString(md5Index);
                }
                entity.certMd5 = md5;
                
                // for apk files, look up the package name inside the archive
                String pkName = entity.packageName;
                // The query already limits rows to type 2, so this branch is taken for every row
                // here.
                if(entity.type == 2) 
                {
                	Log.d(TAG, "type is apk " + pkName);
                	// The stored string is parsed as an APK path. A null result (unreadable or
                	// missing file) leaves the stored string as the whitelist key.
                	PackageInfo packInfo = mContext.getPackageManager().getPackageArchiveInfo(entity.packageName, 0);
                	if(packInfo != null) 
                	{
                		pkName = packInfo.packageName;
                	}
                }
                // Runs while this method's cursor and database are still open. The nested open
                // raises mUsers by one and its destory lowers it again, so the outer database
                // stays open.
                if(!existInWhiteList(pkName, md5))
                {
                	list.add(entity);
                }
            }
        } 
        catch (Exception e) 
        {
            LogUtil.e(TAG, e.getMessage(),e);
        }
        finally 
        {
            destory(c);
            destory(db);
        }
        list.trimToSize();
        return list;
    }
	
	/**
	 * Type 2 rows come first and type 1 rows second, each filtered by the whitelist. Rows of other
	 * types, such as 4, are left out. The two lists come from separate queries, not from one
	 * snapshot.
	 */
	public List<ResultEntity> getLocalVirusAppsInfo() {
		List<ResultEntity> virusAppAllList = new ArrayList<ResultEntity>();
		List<ResultEntity> virusApksList = new ArrayList<ResultEntity>();
		List<ResultEntity> virusAppsList = new ArrayList<ResultEntity>();
		
		// This replaces the empty lists created above. Both calls return non-null lists even on
		// error.
		virusApksList = this.getVirusAppsInfo(2);
		virusAppsList = this.getVirusAppsInfo(1);
		if(virusApksList.size() > 0) {
			for(ResultEntity entity : virusApksList) {
				virusAppAllList.add(entity);
			}
		}
		
		if(virusAppsList.size() > 0) {
			for(ResultEntity entity : virusAppsList) {
				virusAppAllList.add(entity);
			}
		}
		return virusAppAllList;
	}

	/**
	 * Same row mapping and whitelist filter as the typed variant, but over every row of every
	 * type.
	 */
	public List<ResultEntity> getVirusAppsInfo()
	{
        ArrayList<ResultEntity> list = new ArrayList<ResultEntity>();
        Cursor c = null;
        SQLiteDatabase db = null;
        try 
        {
            db = getReadableDatabase();
            c = db.rawQuery("select * from virus", null);
            while(c.moveToNext()) 
            {
            	ResultEntity entity = new ResultEntity();
                entity.packageName = c.getString(c.getColumnIndex("packagename"));
                entity.discription = c.getString(c.getColumnIndex("disc"));
                entity.name = c.getString(c.getColumnIndex("virusname"));
                entity.type = c.getInt(c.getColumnIndex("virustype"));
                entity.fileSize = c.getLong(c.getColumnIndex("fileSize"));
                int md5Index = c.getColumnIndex("md5");
                String md5 = "";
                if(md5Index >= 0) 
                {
                	md5 = c.getString(md5Index);
                }
                entity.certMd5 = md5;
                
                String pkName = entity.packageName;
                if(entity.type == 2) 
                {
                	Log.d(TAG, "type is apk " + pkName);
                	PackageInfo packInfo = mContext.getPackageManager().getPackageArchiveInfo(entity.packageName, 0);
                	if(packInfo != null) 
                	{
                		pkName = packInfo.packageName;
                	}
                }
                if(!existInWhiteList(pkName, md5))
                {
                	list.add(entity);
                }
            }
        } 
        catch (Exception e) 
        {
            LogUtil.e(TAG, e.getMessage(),e);
        }
        finally 
        {
            destory(c);
            destory(db);
        }
        list.trimToSize();
        return list;
    }

	/**
	 * The lookup and the write use separate opens with no transaction spanning them. A non-null
	 * lookup switches to an update, which rewrites every appinfo row for that package.
	 */
	public void insertAppinfo(ResultEntity entity)
	{
		ResultEntity tmp = getAppInfo(entity.packageName);
		SQLiteDatabase db = null;
		try
		{
			db = getReadableDatabase();
			if (tmp != null)
			{
				db.execSQL("update  appinfo set md5=?,sha1=?,filesize=?,appname=? where pkgname=?", new Object[] { entity.certMd5, entity.sha1, entity.fileSize, entity.softName,
						entity.packageName });
			}
			else
			{
				db.execSQL("insert into appinfo(pkgname,md5,sha1,filesize,appname) values(?,?,?,?,?)", new Object[] { entity.packageName, entity.certMd5, entity.sha1, entity.fileSize,
						entity.softName });
			}
		}
		catch (Exception e)
		{
			LogUtil.e(TAG, e.getMessage(), e);
		}
		finally
		{
			destory(db);
		}

	}

	/**
	 * Uses the writable getter, which is counted the same way. An existing package has all its
	 * rows updated, including md5. Otherwise one row is inserted.
	 */
	public void insertOrUpdateVirusApp(ResultEntity entity)
	{
		Log.i(TAG, "insertOrUpdateVirusApp entity packagename=" + entity.packageName + ",disc=" + entity.discription + ",virusname=" + entity.name + ",virustype=" + entity.type
				+ " entity.certMd5 " + entity.certMd5);
		Cursor c = null;
		SQLiteDatabase db = null;
		try
		{
			db = getWritableDatabase();
			c = db.rawQuery("select * from virus where packagename=?", new String[] { entity.packageName });
			Log.i(TAG, "cursor.getCount()=......" + c.getCount());
			if (c.getCount() > 0)
			{
				Log.i(TAG, "update.....");
				db.execSQL("update  virus set disc=?,virusname=?,virustype=?,fileSize=?, md5=? where packagename=?", new Object[] { entity.discription, entity.name, entity.type,
						entity.fileSize, entity.certMd5, entity.packageName });
			}
			else
			{
				Log.i(TAG, "insert.....");
				db.execSQL("insert into  virus(packagename,disc,virusname,virustype,fileSize, md5) values(?,?,?,?,?,?)", new Object[] { entity.packageName, entity.discription,
						entity.name, entity.type, entity.fileSize, entity.certMd5 });
			}
		}
		catch (Exception ex)
		{
			LogUtil.e(TAG, ex.getMessage(), ex);
		}
		finally
		{
			destory(c);
			destory(db);
		}
	}

	/**
	 * Inserts without checking for an existing row and without md5, so repeated calls give
	 * duplicate rows whose md5 is NULL.
	 */
	public void insertVirusApp(ResultEntity entity)
	{
		SQLiteDatabase db = null;
		try
		{
			db = getReadableDatabase();
			db.execSQL("insert into  virus(packagename,disc,virusname,virustype,fileSize) values(?,?,?,?,?)", new Object[] { entity.packageName, entity.discription, entity.name,
					entity.type, entity.fileSize });

		}
		catch (Exception e)
		{
			LogUtil.e(TAG, e.getMessage(), e);
		}
		finally
		{
			destory(db);
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		// A fresh file gets the full version 7 schema here, and onUpgrade does not run. Only
		// appinfo lacks IF NOT EXISTS.
		db.execSQL("CREATE TABLE appinfo (_id INTEGER PRIMARY KEY, pkgname varchar ,md5 VARCHAR(32),sha1 VARCHAR(40),filesize varchar,appname varchar)");
		db.execSQL("CREATE TABLE IF NOT EXISTS virus(_id INTEGER PRIMARY KEY, packagename varchar,disc varchar,virusname varchar, virustype INTEGER, fileSize varchar, md5 varchar)");
		db.execSQL("CREATE TABLE IF NOT EXISTS appinstallrecord(_id INTEGER PRIMARY KEY, packagename varchar, installedtime date, isvirus INTEGER, isexit INTEGER, fileSize varchar)");
		db.execSQL("CREATE TABLE IF NOT EXISTS "+VIRUS_WHITE_LIST_TABLE+" (_id INTEGER PRIMARY KEY, pkgname varchar ,md5 VARCHAR)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion)
	{
		Log.i(TAG, "oldVersion=" + oldVersion + ", newVersion=" + newVersion);
		
		// Each step raises oldVersion, so the blocks run in sequence. A file at version 3 passes
		// through all four steps in order.
		if(oldVersion < 4) 
		{
			sqLiteDatabase.execSQL("ALTER TABLE "+VirusTable+" RENAME TO "+VirusTable_temp);
			sqLiteDatabase.execSQL("CREATE TABLE "+VirusTable+"(_id INTEGER PRIMARY KEY, packagename varchar,disc varchar,virusname varchar, virustype INTEGER)");
			// "select *" must yield exactly the five listed columns in this order, so the renamed
			// table must still have the pre-version-4 layout.
			sqLiteDatabase.execSQL("insert into "+VirusTable+"(_id, packagename, disc, virusname,virustype)  select * from "+VirusTable_temp);
			sqLiteDatabase.execSQL("DROP TABLE "+VirusTable_temp); 
			
			oldVersion = 4;
		}
		
		if(oldVersion < 5)
		{
			sqLiteDatabase.execSQL("ALTER TABLE "+VirusTable+" ADD COLUMN fileSize varchar");
			// This assumes appinstallrecord already exists in files older than version 5.
			sqLiteDatabase.execSQL("ALTER TABLE "+AppInstalledRecordTable+" ADD COLUMN fileSize varchar");
			oldVersion = 5;
		}
		
		if(oldVersion < 6)
		{
			sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS "+VIRUS_WHITE_LIST_TABLE+" (_id INTEGER PRIMARY KEY, pkgname varchar ,md5 VARCHAR)");
			sqLiteDatabase.execSQL("ALTER TABLE "+VirusTable+" ADD COLUMN md5 varchar");
			oldVersion = 6;
		}
		
		if(oldVersion < 7) 
		{
			// A false result wipes the virus table, so detections are rebuilt by later scans
			// instead of kept in an unknown state.
			boolean result = DatabaseUpdateHelper.updateVersionFrom5To6(mContext, sqLiteDatabase);
			if(!result) 
			{
				sqLiteDatabase.execSQL("delete from "+VirusTable);
			}
			oldVersion = 7;
		}
		// Once all steps have run, oldVersion is 7. The warning appears only when newVersion
		// differs from 7, and nothing is thrown.
		if(oldVersion != newVersion)
		{
			Log.w(TAG, "onUpgrade fail oldVersion "+oldVersion+" newVersion "+newVersion);
		}
	}
	
	/**
	 * execSQL binds a java.sql.Date through its toString, the yyyy-mm-dd text form. That text
	 * compares correctly against SQLite's date() output in the weekly queries.
	 */
	private Date getDateTime(long times){
    	Date time =  new Date(times);		
		return time;	
	}
	
	/**
	 * Only the name "virus" has an effect. It creates the table without an md5 column if it is
	 * absent, and any other name opens and closes the database only.
	 */
	public void createNewtable(String tablename) {
	    
		SQLiteDatabase db = null;
		try
		{
			
			db = getReadableDatabase();
			if(tablename.equals("virus")) {
				db.execSQL("CREATE TABLE IF NOT EXISTS virus(_id INTEGER PRIMARY KEY, packagename varchar,disc varchar,virusname varchar, virustype INTEGER,fileSize varchar)");
			}
		}
		catch (Exception e)
		{
			LogUtil.e(TAG, e.getMessage(), e);
		}
		finally
		{
			destory(db);
		}
	}
	
	public List<ResultEntity> getVirusAppsInfo(int type)
	{
        ArrayList<ResultEntity> list = new ArrayList<ResultEntity>();
        Cursor c = null;
        SQLiteDatabase db = null;
        try 
        {
            db = getReadableDatabase();
            // The type is bound as text, and SQLite converts it to an integer for comparison
            // because virustype has INTEGER affinity.
            c = db.rawQuery("select * from virus where virustype=?", new String[]{type + ""});
            while(c.moveToNext()) 
            {
            	ResultEntity entity = new ResultEntity();
                entity.packageName = c.getString(c.getColumnIndex("packagename"));
                entity.discription = c.getString(c.getColumnIndex("disc"));
                entity.name = c.getString(c.getColumnIndex("virusname"));
                entity.type = c.getInt(c.getColumnIndex("virustype"));
                entity.fileSize = c.getLong(c.getColumnIndex("fileSize"));
                int md5Index = c.getColumnIndex("md5");
                String md5 = "";
                if(md5Index >= 0) 
                {
                	md5 = c.getString(md5Index);
                }
                entity.certMd5 = md5;
                
                String pkName = entity.packageName;
                // Only type 2 rows get the archive lookup. For others, the stored package name is
                // the whitelist key.
                if(entity.type == 2) 
                {
                	Log.d(TAG, "type is apk " + pkName);
                	PackageInfo packInfo = mContext.getPackageManager().getPackageArchiveInfo(entity.packageName, 0);
                	if(packInfo != null) 
                	{
                		pkName = packInfo.packageName;
                	}
                }
                if(!existInWhiteList(pkName, md5))
                {
                	list.add(entity);
                }
            }
        } 
        catch (Exception e) 
        {
            LogUtil.e(TAG, e.getMessage(),e);
        }
        finally 
        {
            destory(c);
            destory(db);
        }
        list.trimToSize();
        return list;
    }
	
	/**
	 * Reads a single row, including fileSize and md5, without whitelist filtering. Returns null
	 * when nothing matches.
	 */
	public ResultEntity getVirusAppsInfo(String pkg)
	{
        Cursor c = null;
        SQLiteDatabase db = null;
        ResultEntity entity = null;
        try 
        {
            db = getReadableDatabase();
            c = db.rawQuery("select * from virus where packagename=?", new String[]{pkg});
            if(c.moveToFirst()) 
            {
            	entity = new ResultEntity();
                entity.packageName = c.getString(c.getColumnIndex("packagename"));
                entity.discription = c.getString(c.getColumnIndex("disc"));
                entity.name = c.getString(c.getColumnIndex("virusname"));
                entity.type = c.getInt(c.getColumnIndex("virustype"));
                entity.fileSize = c.getLong(c.getColumnIndex("fileSize"));
                entity.certMd5 = c.getString(c.getColumnIndex("md5"));
            }
        } 
        catch (Exception e) 
        {
            LogUtil.e(TAG, e.getMessage(),e);
        }
        finally 
        {
            destory(c);
            destory(db);
        }

        return entity;
    }
	
	public void delVirusApp(String packageName)
	{
		SQLiteDatabase db = null;
		try
		{
			db = getReadableDatabase();
			db.execSQL("delete from virus where packagename=?", new String[] { packageName });
		}
		catch (Exception e)
		{
			LogUtil.e(TAG, e.getMessage(), e);
		}
		finally
		{
			destory(db);
		}
	}
	
	/**
	 * Deletes every virus row of the given type, bound as text like the typed query.
	 */
	public void delVirusApp(int type) 
	{
		SQLiteDatabase db = null;
		try
		{
			db = getReadableDatabase();
			db.execSQL("delete from virus where virustype=?", new String[] { type + "" });
		}
		catch (Exception e)
		{
			LogUtil.e(TAG, e.getMessage(), e);
		}
		finally
		{
			destory(db);
		}
	}
	
	
    /**
     * The entity is built before the database opens, so a failure in the conversion skips the
     * update. Every row for the package is updated, whatever its isexit value.
     */
    public void updateAppInstallRecord(String packagename, int isexit) {

        SQLiteDatabase db = null;
        try {
        	ResultEntity entity = VirusUtils.ConvertToResultEntityforApp(mContext, packagename);
            db = getReadableDatabase();
            db.execSQL("update  appinstallrecord set packagename=?, isexit=?, fileSize=? where packagename=?", new Object[] {packagename, isexit, entity.fileSize, packagename});
        } catch (Exception e) {
            LogUtil.e(TAG, e.getMessage(), e);
        } finally {
            destory(db);
        }
    }
    
    public void insertAppInstallRecord(String packagename, int isvirus) {
    	
        Cursor c = null;
        SQLiteDatabase db = null;
    	try {
    		ResultEntity entity = VirusUtils.ConvertToResultEntityforApp(mContext, packagename);
            db = getReadableDatabase();
            // Only rows with isexit 1 count as existing, but the update below matches every row
            // for the package. A package with only isexit 0 rows gets an extra row instead.
            c = db.rawQuery("select * from appinstallrecord where packagename=? and isexit=?", new String[] { packagename, "1" });
            if (c.getCount() > 0) {
                db.execSQL("update  appinstallrecord set packagename=?,installedtime=?,isvirus=?, isexit=?, fileSize=? where packagename=?", new Object[] { packagename, getDateTime(System.currentTimeMillis()), isvirus, 1, entity.fileSize, packagename });
            } else {
                db.execSQL("insert into appinstallrecord (packagename,installedtime,isvirus, isexit, fileSize) values(?,?,?,?,?)", new Object[] { packagename, getDateTime(System.currentTimeMillis()), isvirus, 1, entity.fileSize});
            }

        } catch (Exception e) {
            LogUtil.e(TAG, e.getMessage(), e);
        } finally {
            destory(c);
            destory(db);
        }
    	
    }
    
    public int getAppInstalloneWeekRecord() {
        Cursor c = null;
        SQLiteDatabase db = null;
        try {
            db = getReadableDatabase();
            // Cutoff example: on a Wednesday, "weekday 1" moves ahead to next Monday, and -7 days
            // gives this week's Monday. On a Monday, "weekday 1" stays put, giving the previous
            // Monday. date() returns yyyy-mm-dd text.
            c = db.rawQuery("select * from appinstallrecord where installedtime >= date('now', 'localtime', 'weekday 1', '-7 day', 'start of day')", null);
            return c.getCount();
        } catch (Exception e) {
            LogUtil.e(TAG, e.getMessage(), e);
        } finally {
            destory(c);
            destory(db);
        }

        return 0;
    }
    
    /**
     * Counts rows in the same window whose isvirus is 1, 2 or 4. Other flag values are not
     * counted.
     */
    public int getVirusoneWeekRecord() {
        Cursor c = null;
        SQLiteDatabase db = null;
        try {
            db = getReadableDatabase();
            c = db.rawQuery("select * from appinstallrecord where installedtime >= date('now', 'localtime', 'weekday 1', '-7 day', 'start of day')", null);
            int count = 0;
			while (c.moveToNext()) {
				if (c.getInt(c.getColumnIndex("isvirus")) == 1
						|| c.getInt(c.getColumnIndex("isvirus")) == 2
						|| c.getInt(c.getColumnIndex("isvirus")) == 4) {
					count++;
				}
			}

			return count;
        } catch (Exception e) {
            LogUtil.e(TAG, e.getMessage(), e);
        } finally {
            destory(c);
            destory(db);
        }

        return 0;
    }
    
    public void deleteVirusoneWeekagoRecord() {
        SQLiteDatabase db = null;
        try {
            db = getReadableDatabase();
            // Uses the same cutoff as the two counters, so deleted rows are exactly those they
            // already ignore.
            db.execSQL("delete from appinstallrecord where installedtime < date('now', 'localtime', 'weekday 1', '-7 day', 'start of day')");
        } catch (Exception e) {
            LogUtil.e(TAG, e.getMessage(), e);
        } finally {
            destory(db);
        }

    }
    
    public int getVirusApkInstalledCount() 
    {
        ArrayList<ResultEntity> list = new ArrayList<ResultEntity>();
        Cursor c = null;
        SQLiteDatabase db = null;
        try 
        {
            db = getReadableDatabase();
            // Only types 1 and 4 are queried, so the type 2 archive branch below is never taken
            // here. The result counts rows that are not whitelisted.
            c = db.rawQuery("select * from virus where virustype=? or virustype=?", new String[]{ "1", "4" });
            while(c.moveToNext()) 
            {
            	ResultEntity entity = new ResultEntity();
                entity.packageName = c.getString(c.getColumnIndex("packagename"));
                entity.discription = c.getString(c.getColumnIndex("disc"));
                entity.name = c.getString(c.getColumnIndex("virusname"));
                entity.type = c.getInt(c.getColumnIndex("virustype"));
                entity.fileSize = c.getLong(c.getColumnIndex("fileSize"));
                int md5Index = c.getColumnIndex("md5");
                String md5 = "";
                if(md5Index >= 0) 
                {
                	md5 = c.getString(md5Index);
                }
                entity.certMd5 = md5;
                
                String pkName = entity.packageName;
                if(entity.type == 2) 
                {
                	Log.d(TAG, "type is apk " + pkName);
                	PackageInfo packInfo = mContext.getPackageManager().getPackageArchiveInfo(entity.packageName, 0);
                	if(packInfo != null) 
                	{
                		pkName = packInfo.packageName;
                	}
                }
                if(!existInWhiteList(pkName, md5))
                {
                	list.add(entity);
                }
            }
        } 
        catch (Exception e) 
        {
            LogUtil.e(TAG, e.getMessage(),e);
        }
        finally 
        {
            destory(c);
            destory(db);
        }
        list.trimToSize();
        return list.size();
    }
    
    public void insertVirusWhiteList(ResultEntity entity)
    {
    	// The check and the write run on separate opens. When the pair exists, the update writes
    	// the same md5 back, so the row is unchanged and no duplicate pair is added.
    	boolean exist = existInWhiteList(entity.packageName, entity.certMd5);
    	SQLiteDatabase db = null;
		try
		{
			db = getReadableDatabase();
			if(exist)
			{
				db.execSQL("update  "+VIRUS_WHITE_LIST_TABLE+" set md5=? where pkgname=? and md5=?", 
						new Object[] { entity.certMd5, entity.packageName, entity.certMd5 });
			}
			else
			{
				db.execSQL("insert into "+VIRUS_WHITE_LIST_TABLE+"(pkgname,md5) values(?,?)", 
						new Object[] { entity.packageName, entity.certMd5 });
			}
		}
		catch (Exception e)
		{
			LogUtil.e(TAG, e.getMessage(), e);
		}
		finally
		{
			destory(db);
		}
    }
    
    public ResultEntity getVirusWhiteList(String pkg,String md5)
	{
        Cursor c = null;
        SQLiteDatabase db = null;
        ResultEntity entity = null;
        try 
        {
            db = getReadableDatabase();
            // rawQuery rejects a null bind string with an exception. A null md5, as stored by
            // insertVirusApp, is logged here and treated as not whitelisted.
            c = db.rawQuery("select * from "+VIRUS_WHITE_LIST_TABLE+" where pkgname=? and md5=?", 
            		new String[]{pkg,md5});
            if(c.getCount() > 0) 
            {
            	c.moveToFirst();
            	int md5Index = c.getColumnIndex("md5");
                String md5_tmp = "";
                if(md5Index >= 0) 
                {
                	md5_tmp = c.getString(md5Index);
                }
                // Builds a placeholder entity carrying only the package and the stored md5, with
                // "0" as the size.
                entity = new ResultEntity(pkg, md5_tmp, "", "0", "");
            }
        } 
        catch (Exception e) 
        {
            LogUtil.e(TAG, e.getMessage(),e);
        }
        finally 
        {
            destory(c);
            destory(db);
        }

        return entity;
    }
    
    /**
     * True only for an exact match on both package and md5, and false when the lookup fails.
     */
    public boolean existInWhiteList(String pkg,String md5)
    {
    	ResultEntity entity_tmp = getVirusWhiteList(pkg, md5);
    	Log.d(TAG, "existInWhiteList pkgName "+pkg+" certMd5 "+md5+" entity "+entity_tmp);
    	return entity_tmp != null;
    }
    
    /**
     * The base class throws on a downgrade. This empty override lets a newer file open with its
     * tables left as they are.
     */
    @Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) 
	{
		
	}
}
