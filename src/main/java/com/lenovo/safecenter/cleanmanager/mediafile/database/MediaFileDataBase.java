/*
 * Keeps lists of file paths in one SQLite database with six tables: apk, damaged apk, audio,
 * video, image and big file. A single shared instance serves all callers, and every public method
 * of the outer class is synchronized on it. Most methods open a handle through the shared helper,
 * run one insert, delete or select, and close the handle in finally, so no connection stays open
 * between calls. Failures are logged and turned into 0, false or a possibly partial list rather
 * than thrown. query(String) is the exception: it hands back a live cursor whose own handle closes
 * with it.
 */
package com.lenovo.safecenter.cleanmanager.mediafile.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zenderen.utils.log.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class MediaFileDataBase {
	private final static String TAG = "cleanmgr_filewatcher";
	/**
	 * Set once by getInstance and never cleared, so the first Context passed in lives as long as
	 * the process.
	 */
	private static MediaFileDataBase mInstance ; //单例
	
	/**
	 * Kept so that query(String) can build its own DBHelper apart from the shared one.
	 */
	private Context mContext;
	
	/**
	 * Shared by every method except query(String), each of which opens and closes its own handle
	 * through it.
	 */
	private DBHelper mDBHelper;
	
	private final static String DB_NAME = "mediafile.db";//总数据库
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade, which handles only the step from 1 to 2.
	 */
	private final static int DB_VERSION = 2;//数据库版本号
	
	private MediaFileDataBase(Context c){
		mContext = c;
		mDBHelper = new DBHelper(mContext);
	}
	
	/**
	 * Only the first call's Context is used; later calls return the same instance and ignore their
	 * argument.
	 */
	public static synchronized MediaFileDataBase getInstance(Context c){
		if(mInstance == null){
			mInstance = new MediaFileDataBase(c);
		}
		return mInstance;
	}
	
	//初始化数据库,创建数据库时会自动创建相关表
	public synchronized void initDB(){
		SQLiteDatabase db = null;
		try{
			// Opening a writable handle is what runs onCreate or onUpgrade on first use; the
			// handle is closed straight away.
			db = mDBHelper.getWritableDatabase();
		}catch(Exception e){
			LogUtil.e("cleanmgr", e.getMessage());
		}finally{
			if(db != null && db.isOpen()){
				db.close();
			}
		}
	}
	
	/**
	 * The row is built from an AudioFile made from the path, so column values come from that
	 * class. The result is the new row id, -1 when SQLiteDatabase.insert fails, or 0 when an
	 * exception is caught. No duplicate check is made here; exist can test the path first.
	 */
	public synchronized long insertAudio(String path){
		SQLiteDatabase db = null;
		try{
			// The AudioFile is built before the database is opened, so a throw here skips opening
			// a handle and still returns 0.
			AudioFile f = new AudioFile(path);
			db = mDBHelper.getWritableDatabase();
			// The argument is only an initial capacity; it sets no limit on the number of columns.
			ContentValues values = new ContentValues(4);
			values.put("title", f.getTitle());
			values.put("artist", f.getArtist());
			values.put("path", f.getPath());
			values.put("type", f.getType());
			long n = db.insert("lesafemedia_audio", null, values);
			LogUtil.d(TAG, "insertAudio "+f.getLog());
			return n;
		}catch(Exception e){
			LogUtil.e(TAG, "insertAudio Exception "+e.getMessage(), e);
			return 0;
		}finally{
			if(db != null && db.isOpen()){
				db.close();
			}
		}
	}
	
	public synchronized long insertVideo(String path){
		SQLiteDatabase db = null;
		try{
			// Video rows store duration in place of artist, matching the columns of
			// lesafemedia_video.
			VideoFile f = new VideoFile(path);
			db = mDBHelper.getWritableDatabase();
			ContentValues values = new ContentValues(4);
			values.put("title", f.getTitle());
			values.put("duration", f.getDuration());
			values.put("path", f.getPath());
			values.put("type", f.getType());
			long n = db.insert("lesafemedia_video", null, values);
			LogUtil.d(TAG, "insertVideo "+f.getLog());
			return n;
		}catch(Exception e){
			LogUtil.e(TAG, "insertVideo Exception "+e.getMessage(), e);
			return 0;
		}finally{
			if(db != null && db.isOpen()){
				db.close();
			}
		}
	}
	
	public synchronized long insertImage(String path){
		SQLiteDatabase db = null;
		try{
			// Image rows carry bucketname and no type, matching lesafemedia_image.
			ImageFile f = new ImageFile(path);
			db = mDBHelper.getWritableDatabase();
			ContentValues values = new ContentValues(3);
			values.put("title", f.getTitle());
			values.put("path", f.getPath());
			values.put("bucketname", f.getBucketname());
			long n = db.insert("lesafemedia_image", null, values);
			LogUtil.d(TAG, "insertImage "+f.getLog());
			return n;
		}catch(Exception e){
			LogUtil.e(TAG, "insertImage Exception "+e.getMessage(), e);
			return 0;
		}finally{
			if(db != null && db.isOpen()){
				db.close();
			}
		}
	}
	
	public synchronized long insertBigFile(String path){
		SQLiteDatabase db = null;
		try{
			// Big-file rows hold title, path and type.
			BigFile f = new BigFile(path);
			db = mDBHelper.getWritableDatabase();
			ContentValues values = new ContentValues(3);
			values.put("title", f.getTitle());
			values.put("path", f.getPath());
			values.put("type", f.getType());
			long n = db.insert("lesafemedia_bigfile", null, values);
			LogUtil.d(TAG, "insertBigFile "+f.getLog());
			return n;
		}catch(Exception e){
			LogUtil.e(TAG, "insertBigFile Exception "+e.getMessage(), e);
			return 0;
		}finally{
			if(db != null && db.isOpen()){
				db.close();
			}
		}
	}
	
	/**
	 * Only the path column is filled; id comes from AUTOINCREMENT. Returns 0 if an exception was
	 * caught, -1 if insert itself failed.
	 */
	public synchronized long insertApk(String path) {
		long insertDB = 0;
		SQLiteDatabase db = null;
		try {
			db = mDBHelper.getWritableDatabase();
			ContentValues values = new ContentValues(1);
			values.put("path", path);
			insertDB = db.insert("lesafemedia_apk", null, values);
		} catch (Exception e) {
			LogUtil.e(TAG, "insertApk Exception " + e.getMessage(), e);
		} finally {
			if (db != null && db.isOpen()) {
				db.close();
			}
		}
		return insertDB;
	}
	
	/**
	 * Same as insertApk but writes to the damaged-apk table and logs under its own tag.
	 */
	public synchronized long insertDamagedApk(String path) {
		long insertDB = 0;
		SQLiteDatabase db = null;
		try {
			db = mDBHelper.getWritableDatabase();
			ContentValues values = new ContentValues(1);
			values.put("path", path);
			insertDB = db.insert("lesafemedia_damagedapk", null, values);
			LogUtil.d("hu0hu", "insertApk damaged Apk=>" + path);
		} catch (Exception e) {
			LogUtil.e("hu0hu", "insertApk damaged Exception " + e.getMessage(), e);
		} finally {
			if (db != null && db.isOpen()) {
				db.close();
			}
		}
		return insertDB;
	}
	
	/**
	 * The caller's values go in unchanged, so their keys must be columns of lesafemedia_audio; an
	 * unknown key makes insert fail and return -1.
	 */
	public synchronized long insertAudio(ContentValues values){
		SQLiteDatabase db = null;
		try{
			db = mDBHelper.getWritableDatabase();
			return db.insert("lesafemedia_audio", null, values);
		}catch(Exception e){
			LogUtil.e("cleanmgr", e.getMessage());
			return 0;
		}finally {
			if(db != null && db.isOpen()){
				db.close();
			}
		}
	}
	
	public synchronized long insertVideo(ContentValues values){
		SQLiteDatabase db = null;
		try{
			db = mDBHelper.getWritableDatabase();
			return db.insert("lesafemedia_video", null, values);
		}catch(Exception e){
			LogUtil.e("cleanmgr", e.getMessage());
			return 0;
		}finally {
			if(db != null && db.isOpen()){
				db.close();
			}
		}
	}
	
	public synchronized long insertImage(ContentValues values){
		SQLiteDatabase db = null;
		try{
			db = mDBHelper.getWritableDatabase();
			return db.insert("lesafemedia_image", null, values);
		}catch(Exception e){
			LogUtil.e("cleanmgr", e.getMessage());
			return 0;
		}finally {
			if(db != null && db.isOpen()){
				db.close();
			}
		}
	}
	/**
	 * Values are inserted as given; no path check or metadata lookup is done.
	 */
	public synchronized long insertBigFile(ContentValues values){
		SQLiteDatabase db = null;
		try{
			db = mDBHelper.getWritableDatabase();
			return db.insert("lesafemedia_bigfile", null, values);
		}catch(Exception e){
			LogUtil.e("cleanmgr", e.getMessage());
			return 0;
		}finally {
			if(db != null && db.isOpen()){
				db.close();
			}
		}
	}
	
	public synchronized long insertApk(ContentValues values) {
		SQLiteDatabase db = null;
		try {
			db = mDBHelper.getWritableDatabase();
			return db.insert("lesafemedia_apk", null, values);
		} catch (Exception e) {
			LogUtil.e("cleanmgr", e.getMessage());
			return 0;
		} finally {
			if (db != null && db.isOpen()) {
				db.close();
			}
		}
	}
	
	/**
	 * table is spliced into the SQL text, so it must be one of the table names created in
	 * onCreate. The path is read from values under the key "path"; if that value is not a String
	 * the cast throws, is caught, and the result is false.
	 */
	public synchronized boolean exist(String table,ContentValues values){
		SQLiteDatabase db = null;
		Cursor c = null;
		try{
			db = mDBHelper.getReadableDatabase();
			String path = (String) values.get("path");
			c = db.rawQuery("SELECT * FROM " + table + " WHERE " + "path" + " =?", new String[]{path});
			if(c == null)return false;
			// Rows whose path is null or empty are skipped, so exist(table, "") returns false even
			// when rows with an empty path are present.
			while(c.moveToNext()){
				String v = c.getString(c.getColumnIndex("path"));
				if(v == null || "".equals(v)){
					continue;
				}
				return true;
			}
		}catch(Exception e){
			LogUtil.e("cleanmgr", e.getMessage());
		}finally {
			if(c != null)c.close();
			if(db != null && db.isOpen()){
				db.close();
			}
		}
		return false;
	}
	
	/**
	 * Same lookup as the ContentValues overload but takes the path directly; any error is logged
	 * and gives false.
	 */
	public synchronized boolean exist(String table, String path){
		SQLiteDatabase db = null;
		Cursor c = null;
		try{
			db = mDBHelper.getReadableDatabase();
			c = db.rawQuery("SELECT * FROM " + table + " WHERE " + "path" + " =?", new String[]{path});
			if(c == null)return false;
			while(c.moveToNext()){
				String v = c.getString(c.getColumnIndex("path"));
				if(v == null || "".equals(v)){
					continue;
				}
				return true;
			}
		}catch(Exception e){
			LogUtil.e(TAG, e.getMessage(), e);
		}finally {
			if(c != null)c.close();
			if(db != null && db.isOpen()){
				db.close();
			}
		}
		return false;
	}
	
	/**
	 * Removes every row with an equal path, so duplicate rows go together. The result is the
	 * number of rows removed, or 0 on an exception.
	 */
	public synchronized int delete(String table, String path){
		SQLiteDatabase db = null;
		try{
			db = mDBHelper.getWritableDatabase();
			int n =  db.delete(table,  "path=?", new String[]{path});
			LogUtil.d(TAG, "DB delete from "+table+" path="+path);
			return n;
		}catch(Exception e){
			LogUtil.e(TAG, "DB delete Exception "+e.getMessage(), e);
			return 0;
		}finally{
			if(db != null && db.isOpen()){
				db.close();
			}
		}
	}
	
	/**
	 * where and args pass straight to SQLiteDatabase.delete; a null where clause removes every row
	 * in the table.
	 */
	public synchronized int delete(String table, String where, String[] args){
		SQLiteDatabase db = null;
		try{
			db = mDBHelper.getWritableDatabase();
			return db.delete(table,  where, args);
		}catch(Exception e){
			LogUtil.e("cleanmgr", e.getMessage());
			return 0;
		}finally{
			if(db != null && db.isOpen()){
				db.close();
			}
		}
	}
	public synchronized void deleteAllApk() {
		SQLiteDatabase db = null;
		try {
			db = mDBHelper.getWritableDatabase();
			LogUtil.d("hu0hu", "MediaFileDataBase deleteAllApk");
			// Clears all rows but leaves the AUTOINCREMENT counter as it was, so later ids keep
			// rising rather than starting again at 1.
			db.execSQL("DELETE FROM lesafemedia_apk");
		} catch (Exception e) {
			LogUtil.e("cleanmgr", e.getMessage());
		} finally {
			if (db != null && db.isOpen()) {
				db.close();
			}
		}
	}
	
	public synchronized void deleteAllDamagedApk() {
		SQLiteDatabase db = null;
		try {
			db = mDBHelper.getWritableDatabase();
			LogUtil.d("hu0hu", "MediaFileDataBase deleteAllDamagedApk");
			db.execSQL("DELETE FROM lesafemedia_damagedapk");
		} catch (Exception e) {
			LogUtil.e("cleanmgr", e.getMessage());
		} finally {
			if (db != null && db.isOpen()) {
				db.close();
			}
		}
	}
	
	/**
	 * Only the path column is read into each ApkTable. With no ORDER BY, order follows SQLite's
	 * scan. An exception part-way through returns the entries read so far.
	 */
	public synchronized List<ApkTable> selectApk(){
		SQLiteDatabase db = null;
		Cursor c = null;
		List<ApkTable> result = new ArrayList<ApkTable>();
		try{
			db = mDBHelper.getReadableDatabase();
			c = db.rawQuery("SELECT * FROM lesafemedia_apk", null);
			// This is the only path that returns null; a failed query lands in catch and returns
			// the empty list instead.
			if(c == null)return null;
			while(c.moveToNext()){
				String path = c.getString(c.getColumnIndex("path"));
				ApkTable f = new ApkTable(path);
				result.add(f);
			}
		}catch(Exception e){
			LogUtil.e("cleanmgr", e.getMessage());
		}finally{
			if(c != null)c.close();
			if(db != null && db.isOpen()){
				db.close();
			}
		}
		return result;
	}
	
	/**
	 * Reads lesafemedia_damagedapk the same way as selectApk.
	 */
	public synchronized List<ApkTable> selectDamagedApk(){
		SQLiteDatabase db = null;
		Cursor c = null;
		List<ApkTable> result = new ArrayList<ApkTable>();
		try{
			db = mDBHelper.getReadableDatabase();
			c = db.rawQuery("SELECT * FROM lesafemedia_damagedapk", null);
			if(c == null)return null;
			while(c.moveToNext()){
				String path = c.getString(c.getColumnIndex("path"));
				ApkTable f = new ApkTable(path);
				result.add(f);
			}
		}catch(Exception e){
			LogUtil.e("cleanmgr", e.getMessage());
		}finally{
			if(c != null)c.close();
			if(db != null && db.isOpen()){
				db.close();
			}
		}
		return result;
	}
	/**
	 * Each AudioFile is rebuilt from its path alone; the stored title, artist and type columns are
	 * not read back.
	 */
	public synchronized List<AudioFile> selectAudio(){
		SQLiteDatabase db = null;
		Cursor c = null;
		List<AudioFile> result = new ArrayList<AudioFile>();
		try{
			db = mDBHelper.getReadableDatabase();
			c = db.rawQuery("SELECT * FROM lesafemedia_audio", null);
			if(c == null)return null;
			while(c.moveToNext()){
				String path = c.getString(c.getColumnIndex("path"));
				AudioFile f = new AudioFile(path);
				result.add(f);
			}
		}catch(Exception e){
			LogUtil.e("cleanmgr", e.getMessage());
		}finally{
			if(c != null)c.close();
			if(db != null && db.isOpen()){
				db.close();
			}
		}
		return result;
	}
	
	/**
	 * Like selectAudio, only path is read; duration and the other stored columns are ignored.
	 */
	public synchronized List<VideoFile> selectVideo(){
		SQLiteDatabase db = null;
		Cursor c = null;
		List<VideoFile> result = new ArrayList<VideoFile>();
		try{
			db = mDBHelper.getReadableDatabase();
			c = db.rawQuery("SELECT * FROM lesafemedia_video", null);
			if(c == null)return null;
			while(c.moveToNext()){
				String path = c.getString(c.getColumnIndex("path"));
				VideoFile f = new VideoFile(path);
				result.add(f);
			}
		}catch(Exception e){
			LogUtil.e("cleanmgr", e.getMessage());
		}finally{
			if(c != null)c.close();
			if(db != null && db.isOpen()){
				db.close();
			}
		}
		return result;
	}
	
	/**
	 * Each ImageFile is built from its path; the stored bucketname is not read.
	 */
	public synchronized List<ImageFile> selectImage(){
		SQLiteDatabase db = null;
		Cursor c = null;
		List<ImageFile> result = new ArrayList<ImageFile>();
		try{
			db = mDBHelper.getReadableDatabase();
			c = db.rawQuery("SELECT * FROM lesafemedia_image", null);
			if(c == null)return null;
			while(c.moveToNext()){
				String path = c.getString(c.getColumnIndex("path"));
				ImageFile f = new ImageFile(path);
				result.add(f);
			}
		}catch(Exception e){
			LogUtil.e("cleanmgr", e.getMessage());
		}finally{
			if(c != null)c.close();
			if(db != null && db.isOpen()){
				db.close();
			}
		}
		return result;
	}
	
	/**
	 * Rebuilds each BigFile from path; title and type from the table are not used.
	 */
	public synchronized List<BigFile> selectBigFile(){
		SQLiteDatabase db = null;
		Cursor c = null;
		List<BigFile> result = new ArrayList<BigFile>();
		try{
			db = mDBHelper.getReadableDatabase();
			c = db.rawQuery("SELECT * FROM lesafemedia_bigfile", null);
			if(c == null)return null;
			while(c.moveToNext()){
				String path = c.getString(c.getColumnIndex("path"));
				BigFile f = new BigFile(path);
				result.add(f);
			}
		}catch(Exception e){
			LogUtil.e("cleanmgr", e.getMessage());
		}finally{
			if(c != null)c.close();
			if(db != null && db.isOpen()){
				db.close();
			}
		}
		return result;
	}
	
	/**
	 * The cursor is returned live on a database handle of its own, which the other calls here never
	 * close, and closing the cursor closes that handle. The caller owns the cursor and must close
	 * it. Null is returned if the query throws.
	 */
	public synchronized Cursor query(String table){
		try{
			// A fresh helper gives this cursor a handle apart from mDBHelper's, so the other
			// methods closing theirs does not shut this one.
			final SQLiteDatabase db = new DBHelper(mContext).getReadableDatabase();
			Cursor c = new CursorWrapper(db.rawQuery("SELECT * FROM " + table, null)) {
				@Override
				public void close() {
					// The cursor is closed before its database so that no open cursor is left on a
					// closed handle.
					super.close();
					db.close();
				}
			};
			return c;
		}catch(Exception e){
			LogUtil.e("cleanmgr", e.getMessage());
			return null;
		}
	}
	
	/**
	 * Inner class, so each instance holds a reference to the enclosing MediaFileDataBase; it fixes
	 * the file name and version for every open.
	 */
	public class DBHelper extends SQLiteOpenHelper {
		public DBHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}
		
		/**
		 * Runs only when the database file is first created and makes all six tables. An exception
		 * is logged and not rethrown, so any tables made before the failure stay while later ones
		 * are missing.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			try{
				String sql_apk = "CREATE TABLE IF NOT EXISTS lesafemedia_apk (id INTEGER PRIMARY KEY AUTOINCREMENT,path TEXT);";
				db.execSQL(sql_apk);
				String sql_DAMAGEDAPK = "CREATE TABLE IF NOT EXISTS lesafemedia_damagedapk (id INTEGER PRIMARY KEY AUTOINCREMENT,path TEXT);";
				db.execSQL(sql_DAMAGEDAPK);
				String sql_audio = "CREATE TABLE IF NOT EXISTS lesafemedia_audio (id INTEGER PRIMARY KEY AUTOINCREMENT,title TEXT,artist TEXT,path TEXT,type TEXT);";
				db.execSQL(sql_audio);
				String sql_video = "CREATE TABLE IF NOT EXISTS lesafemedia_video (id INTEGER PRIMARY KEY AUTOINCREMENT,title TEXT,duration TEXT,path TEXT,type TEXT);";
				db.execSQL(sql_video);
				String sql_image = "CREATE TABLE IF NOT EXISTS lesafemedia_image (id INTEGER PRIMARY KEY AUTOINCREMENT,title TEXT,path TEXT,bucketname TEXT);";
				db.execSQL(sql_image);
				String sql_bigfile = "CREATE TABLE IF NOT EXISTS lesafemedia_bigfile (id INTEGER PRIMARY KEY AUTOINCREMENT,title TEXT,path TEXT,type TEXT);";
				db.execSQL(sql_bigfile);
			}catch(Exception e){
				LogUtil.e("cleanmgr", "DBHelper.Exception:" + e);
			}
		}

		/**
		 * Only the upgrade from 1 to 2 does anything; it adds the four media tables and leaves the
		 * two apk tables as they are. Any other pair of versions makes no change.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			if(oldVersion == 1 && newVersion == 2){
				// IF NOT EXISTS keeps these statements from failing when a table is already there.
				String sql_audio = "CREATE TABLE IF NOT EXISTS lesafemedia_audio (id INTEGER PRIMARY KEY AUTOINCREMENT,title TEXT,artist TEXT,path TEXT,type TEXT);";
				db.execSQL(sql_audio);
				String sql_video = "CREATE TABLE IF NOT EXISTS lesafemedia_video (id INTEGER PRIMARY KEY AUTOINCREMENT,title TEXT,duration TEXT,path TEXT,type TEXT);";
				db.execSQL(sql_video);
				String sql_image = "CREATE TABLE IF NOT EXISTS lesafemedia_image (id INTEGER PRIMARY KEY AUTOINCREMENT,title TEXT,path TEXT,bucketname TEXT);";
				db.execSQL(sql_image);
				String sql_bigfile = "CREATE TABLE IF NOT EXISTS lesafemedia_bigfile (id INTEGER PRIMARY KEY AUTOINCREMENT,title TEXT,path TEXT,type TEXT);";
				db.execSQL(sql_bigfile);
			}
		}
		
	}

}
