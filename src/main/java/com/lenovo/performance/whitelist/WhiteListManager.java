/*
 * Keeps a per-package whitelist in SQLite through the shared database helper: ApplicationsInfo
 * holds one row per package with a state (1 means whitelisted), and TemporaryWhitelist,
 * HiddenWhitelist, AccCleanParams and AccGameslist hold the side lists and parameters. Writes
 * mostly run inside a transaction that is marked successful only after every step; any exception
 * skips that mark, so endTransaction rolls the whole batch back. Errors are caught and mostly
 * dropped, so callers see an empty result or no change rather than an exception. Seeding runs once
 * in initWhiteListDatabase, guarded by a shared-preference flag; later single-package additions go
 * through realInsertWhiteListDatabase into the update-or-insert of updateWhiteListDatabase, which
 * notifies observers of the whitelist query URI.
 */
package com.lenovo.performance.whitelist;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.lenovo.performance.root.LedroidRootWrapper;
import com.lenovo.performance.util.AccelerateSharedPreferences;
import com.lenovo.performance.util.AppCategory;
import com.lenovo.performance.util.DemandAppManager;
import com.lenovo.performancecenter.db.PerformanceDatabaseHelper;
import com.zenderen.utils.ZuiMemoryCleanerUtils;
import com.zenderen.utils.log.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class WhiteListManager {
	private static final String TAG = "FMSC::WhiteListManager";
	private final Context mContext;

    /**
     * Game-list types stored in the type column of AccGameslist; updateAccGameList and
     * getAccGameList accept only these two values (1 and 2).
     */
    public static final int ACCELERATE_HEADPART_GAMES_TYPE = 1;
    public static final int ACCELERATE_BACKGROUND_PROTECTED_GAMES_TYPE = 2;

    public WhiteListManager(Context context) {
		mContext = context;
    }
    
    /**
     * Adds or removes one package in TemporaryWhitelist and signals the query URI. The temporary
     * list only reaches callers through getUserWhiteList, and only while memory acceleration is
     * enabled.
     */
    public synchronized void considerUpdateTemporaryWhiteListDatabase(String pkgName, boolean needInsert) {
    	final SQLiteDatabase db = PerformanceDatabaseHelper.getInstance(mContext).getDatabase(true);
    	try {
    		db.beginTransaction();
    		LogUtil.d(TAG, "considerUpdateTemporaryWhiteListDatabase " + pkgName + " ,state = " + needInsert);
    		if (needInsert) {
    			ContentValues v = new ContentValues();
    			v.put("pkgName", pkgName);
    			db.insert("TemporaryWhitelist", null, v);
    		} else {
    			LogUtil.d(TAG, "delete package " + pkgName);
    			db.delete("TemporaryWhitelist", "pkgName =? ", new String[]{pkgName});
    		}
    		// The change notification is sent inside the transaction, before it is marked
    		// successful, so an exception here also rolls back the insert or delete.
    		mContext.getContentResolver().notifyChange(Uri.parse("content://com.lenovo.performancecenter.provider.querywhitelist/queryWhitelistApps"), null);
    		db.setTransactionSuccessful();
    	} catch (Exception e) {
    	} finally {
    		// endTransaction is wrapped separately so a failure while committing or rolling back
    		// cannot escape the synchronized method.
    		try {
        		db.endTransaction();
    		} catch (Exception e) {
    		}
    	}
    }
	
    /**
     * An empty ApplicationsInfo table, or a failed count, which also reads as 0, triggers full
     * initialization instead of a single insert. The package is then only added if seeding picks
     * it up. If the initialized flag is already set, initWhiteListDatabase takes its early path,
     * and an empty table stays empty apart from the important packages.
     */
    public synchronized void considerInsertWhiteListDatabase(String pkgName) {
    	int count = getWhiteListDatabaseCount();
    	if (count == 0) {
    		initWhiteListDatabase();
    	} else {
            realInsertWhiteListDatabase(pkgName, false);
    	}
    	
    }

    /**
     * Adds a package only when it has no row yet, so an existing state is never changed here. A
     * non-forced package must appear in the launcher list. It is not synchronized itself; when
     * called from the synchronized methods of this class, it runs under their lock.
     */
    public void realInsertWhiteListDatabase(String pkgName, boolean isForce) {
    	//already exist in database, return
    	if (isPackageInWhiteListDatabase(pkgName)) {
    		return;
    	}
    	
        // Both lists are fetched on every call, even when isForce makes the launcher check
        // unnecessary.
        ArrayList<String> suggestWhiteList = DemandAppManager.getWhiteListSuggest(mContext);
        ArrayList<String> launcherWhiteList = AppCategory.getInstalledAppInLauncher(mContext);
        if (isForce || launcherWhiteList.contains(pkgName)) {
        	// app in launcher should show in whitelist ui
        	// key: package name  value: accelerate mode
            HashMap<String, int[]> updateSet = new HashMap<String, int[]>(1);
            if (suggestWhiteList.contains(pkgName)) {
            	updateSet.put(pkgName, new int[] {1});
            } else if (mContext.getPackageName().equals(pkgName)){
            	updateSet.put(pkgName, new int[] {1});
            } else {
            	updateSet.put(pkgName, new int[] {0});
            }

            updateWhiteListDatabase(updateSet);
        }
    }
    
    /**
     * Deletes only the ApplicationsInfo row and sends no change notification; a TemporaryWhitelist
     * entry for the same package is left in place.
     */
    public synchronized void removePackageRecord(String pkgName) {
    	try {
    		SQLiteDatabase db = PerformanceDatabaseHelper.getInstance(mContext).getDatabase(true);
    		db.execSQL("DELETE FROM ApplicationsInfo WHERE pkgName = ?",
    				new String[] {pkgName});
    	} catch (Exception e) {
        	LogUtil.w(TAG, "Error when remove package record " + pkgName);
    		e.printStackTrace();
    	}
    }

    /**
     * Returns the packages with state 1. When memory acceleration is enabled, the temporary list
     * is added through UNION, which also drops packages that appear in both tables. Any failure
     * yields whatever was collected so far, possibly an empty list.
     */
    public synchronized ArrayList<String> getUserWhiteList() {
        ArrayList<String> whiteCollection = new ArrayList<String>();
        try {
        	// read-only, set forWriting flag as false.
        	final SQLiteDatabase db = PerformanceDatabaseHelper.getInstance(mContext).getDatabase(false);
        	Cursor cursor;
        	if(ZuiMemoryCleanerUtils.getInstance(mContext).isMemoryAccelerationEnabled()) {
            	cursor = db.rawQuery("SELECT pkgName FROM ApplicationsInfo where state = 1 UNION  SELECT pkgName FROM TemporaryWhitelist",
            			null);            		
        	} else {
            	cursor = db.rawQuery("SELECT pkgName FROM ApplicationsInfo WHERE state = 1",
        				null);
        	}
            if (cursor != null) {
            	try {
            		// The count is checked before moveToFirst, so the do-while never reads a row
            		// from an empty cursor.
            		if (cursor.getCount() > 0) {
                		cursor.moveToFirst();
                		do {
                			String pkgName = cursor.getString(cursor.getColumnIndex("pkgName"));
                			whiteCollection.add(pkgName);
                		} while(cursor.moveToNext());
            		}
            	} catch (Exception e) {
            	} finally {
            		cursor.close();
            	}
            }
        } catch (Exception e) {
        }
        return whiteCollection;
    }

    /**
     * Same read as getUserWhiteList but always ignores TemporaryWhitelist, whatever the memory
     * acceleration setting is.
     */
    public synchronized ArrayList<String> getUserWhiteListWithoutTemporaryList() {
        ArrayList<String> whiteCollection = new ArrayList<String>();
        try {
        	// read-only, set forWriting flag as false.
        	final SQLiteDatabase db = PerformanceDatabaseHelper.getInstance(mContext).getDatabase(false);
        	Cursor cursor;
           	cursor = db.rawQuery("SELECT pkgName FROM ApplicationsInfo WHERE state = 1",
        			null);            		

            if (cursor != null) {
            	try {
            		if (cursor.getCount() > 0) {
                		cursor.moveToFirst();
                		do {
                			String pkgName = cursor.getString(cursor.getColumnIndex("pkgName"));
                			whiteCollection.add(pkgName);
                		} while(cursor.moveToNext());
            		}
            	} catch (Exception e) {
            	} finally {
            		cursor.close();
            	}
            }
        } catch (Exception e) {
        }
        return whiteCollection;
    }

    /**
     * Runs once per install of the preference flag. Later calls only re-add the important
     * packages. The first time memory acceleration is seen enabled, it also forces four packages
     * to state 0 through update-or-insert, overriding any state the user had chosen.
     */
    public synchronized void initWhiteListDatabase() {
        if (AccelerateSharedPreferences.isWhiteListInitialized(mContext)) {
        	// have set initialized flag, no need insert whitelist database. Just add update which has been added to package and should added to whitelist.
        	addImportantApksForUpdate();
        	if (ZuiMemoryCleanerUtils.getInstance(mContext).isMemoryAccelerationEnabled() 
        			&& !AccelerateSharedPreferences.isMemoryAccelerationInitialized(mContext)) {
    			LogUtil.d(TAG, "is need updateWhiteListDatabase ---> ");
            	HashMap<String, int[]> updateSet = new HashMap<String, int[]>();
            
            	updateSet.put("com.syteza.recorder", new int[] {0});
            	updateSet.put("com.syteza.calendar", new int[] {0});
            	updateSet.put("com.tblenovo.center", new int[] {0});
            	updateSet.put("com.lenovo.menu_assistant", new int[] {0});
            	updateWhiteListDatabase(updateSet);
            	// This second flag stops the four-package reset from running again on later calls.
            	AccelerateSharedPreferences.setNewMemoryAccelerationInitialized(mContext, true);
        	}
    	
        	LogUtil.d(TAG, "initWhiteListDatabase  return");
        	return;
        } else {
        	// The flag is set before seeding, so a later call takes the early path even if the
        	// seeding below fails or finds the table already filled.
        	AccelerateSharedPreferences.setWhiteListInitialized(mContext, true);
        }

        LogUtil.i(TAG, System.currentTimeMillis() + "initWhiteListDatabase ---> ");
        
        final SQLiteDatabase db = PerformanceDatabaseHelper.getInstance(mContext).getDatabase(true);
        
        // Seeding only happens when ApplicationsInfo has no rows at all; a table with any row is
        // left as it is.
        Cursor cursor = db.rawQuery("SELECT pkgName FROM ApplicationsInfo", null);
        if (cursor != null) {
        	try {
        		if (cursor.getCount() == 0) {
            		LogUtil.i(TAG, System.currentTimeMillis() + "initWhiteListDatabase ---> cursor.getCount() == 0");
                    List<String> suggestWhiteList = DemandAppManager.getWhiteListSuggest(mContext);
                    List<String> lenovoHighLevelWhiteList = DemandAppManager.getWhiteListLenovoHighLevel(mContext);
                    List<String> launcherWhiteList = AppCategory.getInstalledAppInLauncher(mContext);
                    List<String> hiddenWhiteList = DemandAppManager.getWhiteListHidden(mContext);
                    

                    List<ApplicationInfo> appList = mContext.getPackageManager().getInstalledApplications(0);
            		
            		db.beginTransaction();
            		try {
                        for(ApplicationInfo app : appList) {
                        	String pkgName = app.packageName;
                        	// A package is seeded only if it is installed, shown in the launcher
                        	// list and not in the hidden list. Its state becomes 1 if it is in the
                        	// suggested or high-level list; for example, a launcher app that is
                        	// only in the high-level list is stored with state 1.
                        	if (launcherWhiteList.contains(pkgName) && !hiddenWhiteList.contains(pkgName)) {
                        		int state = 0;
                        		if (suggestWhiteList.contains(pkgName) 
                        				|| lenovoHighLevelWhiteList.contains(pkgName)) {
                        			state = 1;
                        		}
                        		
                        		ContentValues v = new ContentValues();
                        		v.put("pkgName", pkgName);
                        		v.put("state", state);
                        		// CONFLICT_IGNORE keeps any row that already exists for the
                        		// package instead of failing the whole transaction.
                        		db.insertWithOnConflict("ApplicationsInfo", null, v, SQLiteDatabase.CONFLICT_IGNORE);
                        	}
                        }
            			db.setTransactionSuccessful();
            		} catch (Exception e) {
            		} finally {
            			db.endTransaction();
            		}
            		// These run after the seeding commit, each in its own transaction. Forcing
            		// skips the launcher check, but a package that already has a row is left
            		// unchanged. A new row still gets state 1 only if the package is suggested or
            		// is this app. The hidden list is not consulted here.
            		realInsertWhiteListDatabase("com.android.settings", true);
            		realInsertWhiteListDatabase("com.syteza.mms", true);
            		realInsertWhiteListDatabase("com.syteza.safecenter", true);
            		realInsertWhiteListDatabase("com.syteza.search", true);
            		realInsertWhiteListDatabase("com.syteza.safecenters", true);
            		realInsertWhiteListDatabase("com.syteza.weather", true);
            		realInsertWhiteListDatabase("com.android.dialer", true);
            		realInsertWhiteListDatabase("com.syteza.screenrecorder", true);
            		realInsertWhiteListDatabase("com.lenovo.menu_assistant", true);
            		realInsertWhiteListDatabase("com.fiberlink.maas360.android.pim.mop", true);
            		realInsertWhiteListDatabase("com.syteza.position.travel", true);            	
            		realInsertWhiteListDatabase("com.lenovo.hyperengine", true);
            		realInsertWhiteListDatabase("com.lenovo.leos.cloud.sync", true);
            		realInsertWhiteListDatabase("com.syteza.cloudservice", true);
            		realInsertWhiteListDatabase("com.syteza.antitheft", true);            		
                    realInsertWhiteListDatabase("com.syteza.ugame", true);
        		}
        	} catch (Exception e) {
        	} finally {
        		cursor.close();
        	}
        }
        
        LogUtil.d(TAG, System.currentTimeMillis() + "initWhiteListDatabase End");
    }
    
    /**
     * Rebuilds the hidden list from DemandAppManager. It clears the table first so that
     * initHiddenWhiteListDatabase, which only fills an empty table, always refills it. A missing
     * table is left alone.
     */
    public void updateHiddenWhiteListDatabase() {
    	if (!tableIsExist("HiddenWhitelist")) {
    		return;
    	}
    	clearTableData("HiddenWhitelist");
		initHiddenWhiteListDatabase();
    }
    

   /**
    * Empties the temporary list without sending the change notification that
    * considerUpdateTemporaryWhiteListDatabase sends.
    */
   public void clearTemporaryWhiteListDatabase() {
       if (!tableIsExist("TemporaryWhitelist")) {
           return;
       }
       clearTableData("TemporaryWhitelist");
       
    }


    /**
     * For each entry, it updates the existing row and inserts one only when the update touched 0
     * rows, using element 0 of the array as the state. An entry with an empty array throws, which
     * rolls back every entry in the batch.
     */
    public synchronized void updateWhiteListDatabase(HashMap<String, int[]> set) {
    	final SQLiteDatabase db = PerformanceDatabaseHelper.getInstance(mContext).getDatabase(true);
    	try {
    		db.beginTransaction();
    		
            Set<Map.Entry<String, int[]>> update = set.entrySet();
            Iterator<Map.Entry<String, int[]>> it = update.iterator();
            while (it.hasNext()) {
                Map.Entry<String, int[]> en = it.next();
                ContentValues v = new ContentValues(2);
                v.put("pkgName", en.getKey());
                v.put("state", en.getValue()[0]);
                int num = db.update("ApplicationsInfo", v, "pkgName=?", new String[] { en.getKey()});
                if (num == 0) {
                	db.insert("ApplicationsInfo", null, v);
                }
            }    		
    		mContext.getContentResolver().notifyChange(Uri.parse("content://com.lenovo.performancecenter.provider.querywhitelist/queryWhitelistApps"), null);
    		db.setTransactionSuccessful();
    		// This call comes after setTransactionSuccessful, so if it throws, the catch still
    		// leads to endTransaction committing the changes.
    		LedroidRootWrapper.notifyAccelerateWhiteList(mContext);
    	} catch (Exception e) {
    	} finally {
    		try {
        		db.endTransaction();
    		} catch (Exception e) {
    		}
    	}
	}

    /**
     * Replaces all clean parameters. Clearing and inserting are separate steps, so a failed insert
     * leaves the table empty.
     */
    public synchronized void updateAccCleanParam(final Map<String, Integer>  map){
    	clearTableData("AccCleanParams");
    	insertAccCleanParam(map);
    }
	/**
	 * Each map key is stored in the type column and its integer value in the pkgName column, which
	 * getAccCleanParams reads back with getInt.
	 */
	private void insertAccCleanParam(Map<String, Integer> map) {
		final SQLiteDatabase db = PerformanceDatabaseHelper.getInstance(mContext).getDatabase(true);
    	try {
    		db.beginTransaction();
    		
            Set<String> staticParam = map.keySet();
            Iterator<String> it = staticParam.iterator();
            while (it.hasNext()) {
                String type = it.next();
                ContentValues v = new ContentValues();
                v.put("type", type);
                v.put("pkgName", map.get(type));
            	db.insert("AccCleanParams", null, v);
            }    		
    		db.setTransactionSuccessful();
    	} catch (Exception e) {
    	} finally {
    		try {
        		db.endTransaction();
    		} catch (Exception e) {
    		}
    	}
		
	}
	
	/**
	 * Builds a map from type to the integer in the pkgName column. If the same type appears on
	 * more than one row, the last row read wins. Errors yield an empty or partial map.
	 */
	public Map<String, Integer> getAccCleanParams() {
        Map<String, Integer> params = new HashMap<String, Integer>();
        try {
        	// read-only, set forWriting flag as false.
        	final SQLiteDatabase db = PerformanceDatabaseHelper.getInstance(mContext).getDatabase(false);
            Cursor cursor = db.rawQuery("SELECT type,pkgName FROM AccCleanParams", null);
            if (cursor != null) {
            	try {
            		if (cursor.getCount() > 0) {
                		cursor.moveToFirst();
                		do {
                			String type = cursor.getString(cursor.getColumnIndex("type"));
                			int pkgName = cursor.getInt(cursor.getColumnIndex("pkgName"));
                			params.put(type, pkgName);
                		} while(cursor.moveToNext());
            		}
            	} catch (Exception e) {
            	} finally {
            		cursor.close();
            	}
            }
        } catch (Exception e) {
        }
        return params;
    }
	
	/**
	 * Replaces the list for one type only, leaving rows of the other type intact. A null or empty
	 * list is rejected, so existing entries are kept rather than cleared.
	 */
	public synchronized void updateAccGameList(List<String> gameList, int type) {
		if (type <= 0 || type > 2) {
			LogUtil.e(TAG, "Invalid Accelerate Game List type " + type);
			return;
		}
		if (gameList != null && gameList.size() > 0) {
			clearAccGameTableByType(type);
			insertAccGameList(gameList, type);
		} else {
            LogUtil.e(TAG, "Accelerate Game List Empty for Type "+ type);		
        }
    }
    
    /**
     * Returns null for a type outside 1..2; otherwise it returns a list, empty when no rows match.
     */
    public synchronized List<String> getAccGameList(int type) {
    	if (type <= 0 || type > 2) {
    		LogUtil.e(TAG, "Invalid Accelerate Game List type " + type);
    		return null;
    	}
		return getAccGameListByType(type);    	
     }

     private List<String> getAccGameListByType(int type) {
		List<String> gameList = new ArrayList<String>();
		final SQLiteDatabase db = PerformanceDatabaseHelper.getInstance(
				mContext).getDatabase(false);
		// The type is appended directly into the SQL text; both callers pass an int already
		// range-checked to 1 or 2.
		Cursor cursor = db.rawQuery("SELECT * FROM AccGameslist WHERE type = "
				+ type, null);

		if (cursor != null) {
			try {
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					do {
						String pkgName = cursor.getString(cursor
								.getColumnIndex("pkgName"));
						gameList.add(pkgName);
					} while (cursor.moveToNext());
				}
			} catch (Exception e) {
			} finally {
				cursor.close();
			}
		}
		return gameList;
	}
     
	/**
	 * Inserts all packages in one transaction, so a failure part-way adds none of them. Duplicates
	 * in gameList are inserted as separate rows.
	 */
	private void insertAccGameList(List<String> gameList, int type) {
		final SQLiteDatabase db = PerformanceDatabaseHelper.getInstance(mContext).getDatabase(true);
    	try {
    		db.beginTransaction();
    		for (String pkg : gameList) {
				ContentValues values = new ContentValues();
				values.put("pkgName", pkg);
				values.put("type", type);
				db.insert("AccGameslist", null, values);
			}
    		db.setTransactionSuccessful();
    	} catch (Exception e) {
    	} finally {
    		try {
        		db.endTransaction();
    		} catch (Exception e) {
    		}
    	}		
	}

	/**
	 * Removes only rows of the given type. Errors are logged and swallowed, after which
	 * insertAccGameList still runs.
	 */
	private void clearAccGameTableByType(int type) {
		SQLiteDatabase db = PerformanceDatabaseHelper.getInstance(mContext)
				.getDatabase(true);
		try {
			db.delete("AccGameslist", "type="
					+ type, null);
		} catch (Exception e) {
			LogUtil.e(TAG,e.getMessage(),e);
		}
	}
     
     /**
      * Deletes every row of the named table; a null name is ignored.
      */
     private void clearTableData(String tableName) {
     	if (tableName == null) {
     		return;
     	}
     	SQLiteDatabase db = PerformanceDatabaseHelper.getInstance(mContext).getDatabase(true);
     	try {
     		db.delete(tableName, null, null);
     	} catch (Exception e) {
            LogUtil.e(TAG,e.getMessage(),e);
     	}
     }
    
     /**
      * Returns the number of ApplicationsInfo rows, or 0 on any error, which
      * considerInsertWhiteListDatabase treats as an uninitialized table.
      */
     private synchronized int getWhiteListDatabaseCount() {
    	 int count = 0;
         try {
         	final SQLiteDatabase db = PerformanceDatabaseHelper.getInstance(mContext).getDatabase(false);
            Cursor cursor = db.rawQuery("SELECT pkgName FROM ApplicationsInfo", null);
            if (cursor != null) {
            	try {
                	count = cursor.getCount();
            	} catch (Exception e) {
            	} finally {
            		cursor.close();
            	}
            }
         } catch (Exception e) {
         	LogUtil.e(TAG,e.getMessage(),e);
         }
         return count;
     }
     
     /**
      * Fills HiddenWhitelist from DemandAppManager only when the table is empty; otherwise the
      * existing rows are kept.
      */
     private void initHiddenWhiteListDatabase() {
         LogUtil.i(TAG, "...initHiddenWhiteListDatabase");
         
         final SQLiteDatabase db = PerformanceDatabaseHelper.getInstance(mContext).getDatabase(true);
         
         Cursor cursor = db.rawQuery("SELECT pkgName FROM HiddenWhitelist", null);
         if (cursor != null) {
         	try {
         		LogUtil.i(TAG, "...initHiddenWhiteListDatabase...cursor.getCount()==" + cursor.getCount());
         		
         		if (cursor.getCount() == 0) {
                     List<String> hiddenWhiteList = DemandAppManager.getWhiteListHidden(mContext);
             		db.beginTransaction();
             		try {
                         for(String pkg:hiddenWhiteList) {
                        	 ContentValues v = new ContentValues();
                     		v.put("pkgName", pkg);
                     		db.insert("HiddenWhitelist", null, v);
                         }
             			db.setTransactionSuccessful();
             		} catch (Exception e) {
             		} finally {
             			db.endTransaction();
             		}
         		}
         	} catch (Exception e) {
         	} finally {
         		cursor.close();
         	}
         }
    }
    
    /**
     * Returns false both when no row exists and when the query fails, so
     * realInsertWhiteListDatabase goes on to write in either case.
     */
    private synchronized boolean isPackageInWhiteListDatabase(String pkgName) {
    	boolean isPkgInDatabase = false;
    	// read-only, set forWriting flag as false.
    	try {
        	final SQLiteDatabase db = PerformanceDatabaseHelper.getInstance(mContext).getDatabase(false);
            Cursor cursor = db.rawQuery("SELECT _id FROM ApplicationsInfo WHERE pkgName=?",
            			new String[] {pkgName});
            if (cursor != null) {
            	try {
            		if (cursor.getCount() > 0) {
            			isPkgInDatabase = true;
            		}
            	} catch (Exception e) {
            	} finally {
            		cursor.close();
            	}
            }
        } catch (Exception e) {
        }
        return isPkgInDatabase;
    }
	
	/**
	 * Checks sqlite_master for a table with the trimmed name; a null name returns false without a
	 * query. The writable handle is used even though it only reads.
	 */
	private boolean tableIsExist(String tableName){ 
	    boolean result = false; 
	    if(tableName == null){ 
	        return false; 
	    } 
	    final SQLiteDatabase db = PerformanceDatabaseHelper.getInstance(mContext).getDatabase(true);
	    String sql = "select count(*) as c from Sqlite_master where type ='table' and name ='" + tableName.trim() + "'"; 
	    Cursor cursor = db.rawQuery(sql, null); 
	    if(cursor != null) { 
	        try { 
	            if(cursor.moveToNext()){ 
	                int count = cursor.getInt(0); 
	                if(count>0){ 
	                    result = true; 
	                } 
	            } 
	        } finally {
	            cursor.close(); 
	        }
	    }
        LogUtil.i(TAG, "table"+"=="+tableName+" isExist"+"=="+result);
	    return result; 
	}  
	
	/**
	 * Forces one package into ApplicationsInfo on every initialization call. Because
	 * realInsertWhiteListDatabase skips existing rows, repeated calls add nothing once the package
	 * has a row.
	 */
	private void addImportantApksForUpdate() {
		realInsertWhiteListDatabase("com.fiberlink.maas360.android.pim.mop", true);
	}
}
