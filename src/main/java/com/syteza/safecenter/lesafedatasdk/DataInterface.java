/*
 * Reads black/white package lists, version strings and space-clean records from a content
 * provider, and turns each cursor row into a String or a CleanRecordBaseItem. Each public getter
 * either passes a fixed numeric code to a private helper or builds its own query against a
 * sub-path of mBaseUri. Every query opens a cursor, walks it from the first row, and closes it in
 * a finally block, so no cursor outlives the call that opened it. Path arguments are encrypted
 * with ZendeRenEncrypt before they are bound as selection values, and Path columns are decrypted
 * on the way out. The only instance field is the fixed base Uri, so calls need no set-up and can
 * be made in any order; the two ManagedAppList getters bypass the provider entirely.
 */
package com.syteza.safecenter.lesafedatasdk;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.zenderen.utils.log.LogUtil;
import com.syteza.safecenter.lesafedatasdk.database.ManagedAppList;
import com.syteza.safecenter.lesafedatasdk.utils.ZendeRenEncrypt;

import java.util.ArrayList;
import java.util.List;

/**
 * Read-only client for the safe-center data provider; every query goes through the ContentResolver
 * under mBaseUri. Package names in the black/white lists and every Path value are stored encrypted
 * and pass through ZendeRenEncrypt, while package names in the space-clean tables are compared and
 * returned as plain text.
 */
public class DataInterface {
    
    /**
     * Public constant for callers to use; nothing in this class sends or listens for this action.
     */
    public static final String ACTION_DATA_UPDATED = "com.syteza.safecenter.action.data_updated";
    
    public static final String DATA_NAME = "name";
    /**
     * Log tag shared by every LogUtil call below, so all failures from this class can be filtered
     * under one name.
     */
    private static final String TAG = "ZendeRen_DataInterface";
    private static final boolean DEBUG = false;
    
    private final Uri mBaseUri = Uri.parse("content://com.syteza.safecenter.lesafedata");
    
    public String getAccelerateVersion(Context context) {
        // Business id 1 picks this feature's row in the shared blackwhite/version table; the three
        // version getters differ only in the id they pass (1, 2 or 3).
        return getBlackWhiteVersionByBusinessId(context, 1);
    }
    
    public String getAutorunVersion(Context context) {
        return getBlackWhiteVersionByBusinessId(context, 2);
    }
    
    public String getPausingAppVersion(Context context) {
        return getBlackWhiteVersionByBusinessId(context, 3);
    }
    
    /**
     * Reads the single Version column of the first row whose BusinessId matches and returns it as
     * text. The result is null when the cursor is null, when no row matches, or when the query
     * throws, so callers cannot tell a missing version from a failed query.
     */
    private String getBlackWhiteVersionByBusinessId(Context context, int businessId) {
        String version = null;
        Uri uri = Uri.withAppendedPath(mBaseUri, "blackwhite/version");
        Cursor cursor = null;
        try {
            // The id is bound as a string argument to the placeholder, so businessId 2 becomes the
            // selection arg "2" instead of being spliced into the SQL.
            cursor = context.getContentResolver().query(uri,
                    new String[] { "Version" },
                    "BusinessId = ? ",
                    new String[] { String.valueOf(businessId) }, null);
            // moveToFirst returns false on an empty cursor, which leaves version at its null
            // default; only the first matching row is read even if several match.
            if (cursor != null && cursor.moveToFirst()) {
                // Index 0 is safe here because the projection asks for exactly one column.
                version = cursor.getString(0);
            }
        } catch (Exception e) {
            // The exception is logged and swallowed; execution falls through to the finally block
            // and then returns whatever version held, which is null unless the read had already
            // succeeded.
            LogUtil.e(TAG, "e = " + e.getMessage());
        } finally {
            // Closing in finally releases the cursor on the success path and on the exception path
            // alike.
            if (cursor != null) {
                cursor.close();
            }
        }
        return version;
    }
    
    public ArrayList<String> getAccelerateSuggestList(Context context) {
        // Type 2 in the accelerate table; the four accelerate getters map hidden=1, suggest=2,
        // smart clean=3 and midnight clean=4.
        return getAccelerateListByType(context, 2);
    }
    
    public ArrayList<String> getAccelerateHiddenList(Context context) {
        return getAccelerateListByType(context, 1);
    }

    public ArrayList<String> getAccelerateSmartCleanList(Context context) {
        return getAccelerateListByType(context, 3);
    }

    public ArrayList<String> getAccelerateMidnightRequiredCleanList(Context context) {
        return getAccelerateListByType(context, 4);
    }
    
    /**
     * Returns the decrypted package names of every accelerate row with the given Type, in cursor
     * order and with duplicates kept. It returns null, not an empty list, when the cursor is null,
     * when no row matches, or when anything in the loop throws, so every caller must null-check.
     */
    private ArrayList<String> getAccelerateListByType(Context context, int type) {
        Uri uri = Uri.withAppendedPath(mBaseUri, "blackwhite/accelerate");
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri,
                    new String[] { "PkgName" },
                    "Type = ? ",
                    new String[] { String.valueOf(type) }, null);
            if (cursor != null && cursor.moveToFirst()) {
                // The list is created only after a first row is known to exist; this is why a type
                // with no rows yields null rather than an empty list.
                ArrayList<String> list = new ArrayList<String>();
                do {
                    // Each stored PkgName is decrypted one at a time; if any decryption throws,
                    // the partly filled list is dropped and the method falls through to return
                    // null.
                    list.add(ZendeRenEncrypt.AESDecrypt(cursor.getString(0)));
                } while (cursor.moveToNext());
                // Returning inside try still runs the finally block, so the cursor is closed
                // before the list reaches the caller.
                return list;
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "e = " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
    
    public ArrayList<String> getAutorunHiddenList(Context context) {
        // Autorun types follow the same 1 to 4 scheme: hidden=1, spec=2, silent black list=3,
        // silent white list=4.
        return getAutorunListByType(context, 1);
    }

    public ArrayList<String> getSpecAutoRunList(Context context) {
        return getAutorunListByType(context, 2);
    }
    
    public ArrayList<String> getAutoRunSilentAppBlackList(Context context) {
        return getAutorunListByType(context, 3);
    }
    
    public ArrayList<String> getAutoRunSilentAppWhiteList(Context context) {
        return getAutorunListByType(context, 4);
    }
    
    /**
     * Same row walk, decryption and null-on-empty rule as getAccelerateListByType, but against the
     * blackwhite/autorunapp sub-path.
     */
    private ArrayList<String> getAutorunListByType(Context context, int type) {
        Uri uri = Uri.withAppendedPath(mBaseUri, "blackwhite/autorunapp");
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri,
                    new String[] { "PkgName" },
                    "Type = ? ",
                    new String[] { String.valueOf(type) }, null);
            if (cursor != null && cursor.moveToFirst()) {
                ArrayList<String> list = new ArrayList<String>();
                do {
                    // A failure to decrypt any single row makes the whole call return null.
                    list.add(ZendeRenEncrypt.AESDecrypt(cursor.getString(0)));
                } while (cursor.moveToNext());
                return list;
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "e = " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
    
    public ArrayList<String> getPausingAppWhiteList(Context context) {
        // Pausing-app types: white list=1, sport=2, navigation=3, hidden=4.
        return getPausingAppListByType(context, 1);
    }
    
    public ArrayList<String> getPausingAppForSportList(Context context) {
        return getPausingAppListByType(context, 2);
    }
    
    public ArrayList<String> getPausingAppForNavigationList(Context context) {
        return getPausingAppListByType(context, 3);
    }
    
    public ArrayList<String> getPausingAppForHiddenList(Context context) {
        return getPausingAppListByType(context, 4);
    }
    
    /**
     * Same row walk, decryption and null-on-empty rule as the other black/white helpers, against
     * blackwhite/pausingapp.
     */
    private ArrayList<String> getPausingAppListByType(Context context, int type) {
        Uri uri = Uri.withAppendedPath(mBaseUri, "blackwhite/pausingapp");
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri,
                    new String[] { "PkgName" },
                    "Type = ? ",
                    new String[] { String.valueOf(type) }, null);
            if (cursor != null && cursor.moveToFirst()) {
                ArrayList<String> list = new ArrayList<String>();
                do {
                    // Decrypted one row at a time; an exception here discards the list and yields
                    // null.
                    list.add(ZendeRenEncrypt.AESDecrypt(cursor.getString(0)));
                } while (cursor.moveToNext());
                return list;
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "e = " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
    
    /**
     * Unlike the black/white versions there is no selection, so whichever row the provider returns
     * first supplies the version; null on no rows or on failure.
     */
    public String getSpaceCleanVersion(Context context) {
        String version = null;
        Uri uri = Uri.withAppendedPath(mBaseUri, "spaceclean/version");
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri,
                    new String[] { "Version" }, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                // The column is looked up by name here, though the single-column projection puts
                // it at index 0 anyway.
                version = cursor.getString(cursor
                        .getColumnIndex("Version"));
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "e = " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return version;
    }
    
    /**
     * Returns one item per row matching both the plain package name and the clear type. The
     * projection mixes columns prefixed with SpaceClean and SpaceCleanDesc. Unlike the black/white
     * helpers, no match gives an empty list; null comes back only when the query or a row read
     * throws.
     */
    public ArrayList<CleanRecordBaseItem> getSpaceCleanRecByPkgName(Context context,
            String pkgName, int clearType) {
        Uri uri = Uri.withAppendedPath(mBaseUri, "spaceclean/bypkg");
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[] {
                    "ClearType",
                    "Deepness",
                    "PkgName",
                    "PathLevel",
                    "Path",
                    "ImgInWhiteList",
                    "SpaceClean.Reserved",
                    "Suggestion",
                    "SpaceCleanDesc.AppName",
                    "SpaceCleanDesc.Label",
                    "SpaceCleanDesc.Description",
                    "SpaceCleanDesc.UserPrompts" },
                    "PkgName = ? and ClearType = ? ", new String[] {
                            pkgName, String.valueOf(clearType) }, null);
            // Created before the cursor check, which is what turns a zero-row result into an empty
            // list instead of null.
            ArrayList<CleanRecordBaseItem> list = new ArrayList<CleanRecordBaseItem>();
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    CleanRecordBaseItem item = new CleanRecordBaseItem();
                    // PkgName is stored and returned as plain text, while Path on the next line
                    // must be decrypted.
                    item.setPackageName(cursor.getString(cursor
                            .getColumnIndex("PkgName")));
                    // If decryption throws for any row, the whole call returns null and the rows
                    // already read are dropped.
                    item.setPath(ZendeRenEncrypt.AESDecrypt(cursor.getString(cursor
                            .getColumnIndex("Path"))));
                    item.setPathLevel(cursor.getInt(cursor
                            .getColumnIndex("PathLevel")));
                    item.setClearType(cursor.getInt(cursor
                            .getColumnIndex("ClearType")));
                    item.setSuggest(cursor.getInt(cursor
                            .getColumnIndex("Suggestion")));
                    item.setDeep(cursor.getInt(cursor
                            .getColumnIndex("Deepness")));

                    // The descriptive fields are read by their unprefixed names, while the
                    // projection lists them with the SpaceCleanDesc prefix.
                    item.setAppName(cursor.getString(cursor
                            .getColumnIndex("AppName")));
                    item.setLabel(cursor.getString(cursor
                            .getColumnIndex("Label")));
                    item.setDescription(cursor.getString(cursor
                            .getColumnIndex("Description")));
                    item.setUserPrompts(cursor.getString(cursor
                            .getColumnIndex("UserPrompts")));
                    item.setImgInWhite(cursor.getInt(cursor
                            .getColumnIndex("ImgInWhiteList")));
                    // One item per cursor row, so a package with several paths under the same
                    // clear type yields several items.
                    list.add(item);
                } while (cursor.moveToNext());
            }
            return list;
        } catch (Exception e) {
            // Failures in the space-clean methods are logged at debug level, whereas the
            // black/white helpers log at error level.
            LogUtil.d(TAG, "e = " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
    
    /**
     * Collects the decrypted Path of every row for the package across all clear types, keeping
     * duplicates and cursor order; empty list on no match, null on failure.
     */
    public ArrayList<String> getSpacePathPkgName(Context context,
            String pkgName) {
        Uri uri = Uri.withAppendedPath(mBaseUri, "spaceclean/bypkg");
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri,
                    new String[] { "Path" },
                    "PkgName = ? ", new String[] { pkgName },
                    null);
            ArrayList<String> list = new ArrayList<String>();
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    // The caller gets plain paths; the stored values are encrypted.
                    list.add(ZendeRenEncrypt.AESDecrypt(cursor.getString(cursor
                            .getColumnIndex("Path"))));
                } while (cursor.moveToNext());
            }
            return list;
        } catch (Exception e) {
            LogUtil.d(TAG, "e = " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
    
    /**
     * The selection compares ZendeRenEncrypt.AESEncrypt(path) with the stored Path, so rows match
     * only when encrypting the same plain path always gives the stored text. Filled items have the
     * same fields as getSpaceCleanRecByPkgName's.
     */
    public ArrayList<CleanRecordBaseItem> getSpaceCleanRecByPath(Context context,
            String path, int clearType) {
        Uri uri = Uri.withAppendedPath(mBaseUri, "spaceclean/bypath");
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[] {
                    "ClearType",
                    "Deepness",
                    "PkgName",
                    "PathLevel",
                    "Path",
                    "ImgInWhiteList",
                    "SpaceClean.Reserved",
                    "Suggestion",
                    "SpaceCleanDesc.AppName",
                    "SpaceCleanDesc.Label",
                    "SpaceCleanDesc.Description",
                    "SpaceCleanDesc.UserPrompts" },
                    "Path = ? and ClearType = ? ", new String[] {
                            ZendeRenEncrypt.AESEncrypt(path), String.valueOf(clearType) }, null);
            // Empty list on no match; the trailing return null is reached only after an exception.
            ArrayList<CleanRecordBaseItem> list = new ArrayList<CleanRecordBaseItem>();
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    CleanRecordBaseItem item = new CleanRecordBaseItem();
                    item.setPackageName(cursor.getString(cursor
                            .getColumnIndex("PkgName")));
                    // Decrypting the stored Path gives back the plain path the caller passed in
                    // when the row matched.
                    item.setPath(ZendeRenEncrypt.AESDecrypt(cursor.getString(cursor
                            .getColumnIndex("Path"))));
                    item.setPathLevel(cursor.getInt(cursor
                            .getColumnIndex("PathLevel")));
                    item.setClearType(cursor.getInt(cursor
                            .getColumnIndex("ClearType")));
                    item.setSuggest(cursor.getInt(cursor
                            .getColumnIndex("Suggestion")));
                    item.setDeep(cursor.getInt(cursor
                            .getColumnIndex("Deepness")));

                    item.setAppName(cursor.getString(cursor
                            .getColumnIndex("AppName")));
                    item.setLabel(cursor.getString(cursor
                            .getColumnIndex("Label")));
                    item.setDescription(cursor.getString(cursor
                            .getColumnIndex("Description")));
                    item.setUserPrompts(cursor.getString(cursor
                            .getColumnIndex("UserPrompts")));
                    item.setImgInWhite(cursor.getInt(cursor
                            .getColumnIndex("ImgInWhiteList")));
                    list.add(item);
                } while (cursor.moveToNext());
            }
            return list;
        } catch (Exception e) {
            LogUtil.d(TAG, "e = " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
    
    /**
     * Same query and row mapping as getSpaceCleanRecByPath without the ClearType filter, so a path
     * recorded under several clear types yields one item for each of those rows.
     */
    public ArrayList<CleanRecordBaseItem> getSpaceCleanRecByPathWithNoCleanType(Context context,
            String path) {
        Uri uri = Uri.withAppendedPath(mBaseUri, "spaceclean/bypath");
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[] {
                    "ClearType",
                    "Deepness",
                    "PkgName",
                    "PathLevel",
                    "Path",
                    "ImgInWhiteList",
                    "SpaceClean.Reserved",
                    "Suggestion",
                    "SpaceCleanDesc.AppName",
                    "SpaceCleanDesc.Label",
                    "SpaceCleanDesc.Description",
                    "SpaceCleanDesc.UserPrompts" },
                    "Path = ? ", new String[] { ZendeRenEncrypt.AESEncrypt(path) }, null);
            // Empty when nothing matches the encrypted path; null only after an exception.
            ArrayList<CleanRecordBaseItem> list = new ArrayList<CleanRecordBaseItem>();
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    CleanRecordBaseItem item = new CleanRecordBaseItem();
                    item.setPackageName(cursor.getString(cursor
                            .getColumnIndex("PkgName")));
                    item.setPath(ZendeRenEncrypt.AESDecrypt(cursor.getString(cursor
                            .getColumnIndex("Path"))));
                    item.setPathLevel(cursor.getInt(cursor
                            .getColumnIndex("PathLevel")));
                    item.setClearType(cursor.getInt(cursor
                            .getColumnIndex("ClearType")));
                    item.setSuggest(cursor.getInt(cursor
                            .getColumnIndex("Suggestion")));
                    item.setDeep(cursor.getInt(cursor
                            .getColumnIndex("Deepness")));

                    item.setAppName(cursor.getString(cursor
                            .getColumnIndex("AppName")));
                    item.setLabel(cursor.getString(cursor
                            .getColumnIndex("Label")));
                    item.setDescription(cursor.getString(cursor
                            .getColumnIndex("Description")));
                    item.setUserPrompts(cursor.getString(cursor
                            .getColumnIndex("UserPrompts")));
                    item.setImgInWhite(cursor.getInt(cursor
                            .getColumnIndex("ImgInWhiteList")));
                    list.add(item);
                } while (cursor.moveToNext());
            }
            return list;
        } catch (Exception e) {
            LogUtil.d(TAG, "e = " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
    
    /**
     * Narrows the path lookup to one package and one clear type, and additionally requests
     * SpaceCleanDesc.Reserved; it is the only full-record query here that also sets the reserved
     * field.
     */
    public ArrayList<CleanRecordBaseItem> getSpaceCleanRecByPathAndPkg(Context context, String path,
            String pkgName, int clearType) {
        Uri uri = Uri.withAppendedPath(mBaseUri, "spaceclean/bypath");
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[] {
                    "ClearType",
                    "Deepness",
                    "PkgName",
                    "PathLevel",
                    "Path",
                    "ImgInWhiteList",
                    "SpaceClean.Reserved",
                    "Suggestion",
                    "SpaceCleanDesc.AppName",
                    "SpaceCleanDesc.Label",
                    "SpaceCleanDesc.Description",
                    "SpaceCleanDesc.UserPrompts",
                    "SpaceCleanDesc.Reserved" },
                    "PkgName = ? and Path = ? and ClearType = ? ", new String[] {
                            pkgName, ZendeRenEncrypt.AESEncrypt(path), String.valueOf(clearType) },
                    null);
            // Empty list when the three-way filter matches nothing; null only when something
            // throws.
            ArrayList<CleanRecordBaseItem> list = new ArrayList<CleanRecordBaseItem>();
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    CleanRecordBaseItem item = new CleanRecordBaseItem();
                    item.setPackageName(cursor.getString(cursor
                            .getColumnIndex("PkgName")));
                    // Path is still decrypted on output even though the caller already knows it,
                    // keeping the item fields consistent with the other record queries.
                    item.setPath(ZendeRenEncrypt.AESDecrypt(cursor.getString(cursor
                            .getColumnIndex("Path"))));
                    item.setPathLevel(cursor.getInt(cursor
                            .getColumnIndex("PathLevel")));
                    item.setClearType(cursor.getInt(cursor
                            .getColumnIndex("ClearType")));
                    item.setSuggest(cursor.getInt(cursor
                            .getColumnIndex("Suggestion")));
                    item.setDeep(cursor.getInt(cursor
                            .getColumnIndex("Deepness")));

                    item.setAppName(cursor.getString(cursor
                            .getColumnIndex("AppName")));
                    item.setLabel(cursor.getString(cursor
                            .getColumnIndex("Label")));
                    item.setDescription(cursor.getString(cursor
                            .getColumnIndex("Description")));
                    item.setUserPrompts(cursor.getString(cursor
                            .getColumnIndex("UserPrompts")));
                    item.setImgInWhite(cursor.getInt(cursor
                            .getColumnIndex("ImgInWhiteList")));
                    item.setReserved(cursor.getString(cursor
                            .getColumnIndex("Reserved")));
                    list.add(item);
                } while (cursor.moveToNext());
            }
            return list;
        } catch (Exception e) {
            LogUtil.d(TAG, "e = " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
    
    /**
     * Returns the reserved text of the first row matching package, encrypted path, clear type and
     * deepness, with surrounding whitespace removed. The result is null when no row matches or
     * when anything throws.
     */
    public String getReserver(Context context, String path, String pkgName, int clearType, int deepness) {
        Uri uri = Uri.withAppendedPath(mBaseUri, "spaceclean/bypath");
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[] {
                    "SpaceCleanDesc.Reserved" },
                    "PkgName = ? and Path = ? and ClearType = ? and Deepness = ? ", new String[] {
                    pkgName, ZendeRenEncrypt.AESEncrypt(path), String.valueOf(clearType),
                    String.valueOf(deepness) },
                    null);
            if (cursor != null && cursor.moveToFirst()) {
                // Only the first matching row is used; trim turns a stored " abc " into "abc".
                return cursor.getString(cursor.getColumnIndex("Reserved")).trim();
            }
        } catch (Exception e) {
            LogUtil.d(TAG, "e = " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Builds items that carry only the decrypted path and the trimmed reserved text, for every row
     * of the package with the given clear type and deepness. Rows whose reserved text is empty
     * after trimming are left out, so the result can be empty even when rows exist.
     */
    public ArrayList<CleanRecordBaseItem> getSpaceCleanRecReserver(Context context,
                                                        String pkgName, int clearType, int deepness) {
        Uri uri = Uri.withAppendedPath(mBaseUri, "spaceclean/bypath");
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri,
                    new String[] {
                            "Path",
                            "SpaceCleanDesc.Reserved" },
                    "PkgName = ? and ClearType = ? and Deepness = ? ", new String[] {
                            pkgName, String.valueOf(clearType), String.valueOf(deepness) },
                    null);
            ArrayList<CleanRecordBaseItem> list = new ArrayList<CleanRecordBaseItem>();
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    CleanRecordBaseItem item = new CleanRecordBaseItem();
                    // Trimmed before the emptiness test below, so a value of only spaces counts as
                    // empty; e.g. rows with "x" and "  " give a one-item list.
                    item.setReserved(cursor.getString(cursor.getColumnIndex("Reserved")).trim());
                    item.setPath(ZendeRenEncrypt.AESDecrypt(cursor.getString(cursor
                            .getColumnIndex("Path"))));
                    // only records that carry a reserved value are returned
                    if (!item.getReserved().equals("")) {
                        list.add(item);
                    }
                } while (cursor.moveToNext());
            }
            // Empty list when no row qualifies; null only on an exception.
            return list;
        } catch (Exception e) {
            LogUtil.d(TAG, "e = " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
    
    /**
     * Returns each distinct plain package name that has a row with the given clear type, in
     * first-seen order. Duplicates are removed with list.contains, a linear scan, so the cost
     * grows with the square of the row count.
     */
    public ArrayList<String> getSpaceCleanAllPkg(Context context, int clearType) {
        Uri uri = Uri.withAppendedPath(mBaseUri, "spaceclean/all");
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri,
                    new String[] { "PkgName" },
                    "ClearType = ? ",
                    new String[] { String.valueOf(clearType) }, null);
            ArrayList<String> list = new ArrayList<String>();
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    // The PkgName column is read once for the membership test and again for the
                    // add.
                    if (!list.contains(cursor.getString(cursor
                            .getColumnIndex("PkgName")))) {
                        list.add(cursor.getString(cursor
                                .getColumnIndex("PkgName")));
                    }
                } while (cursor.moveToNext());
            }
            return list;
        } catch (Exception e) {
            LogUtil.d(TAG, "e = " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
    
    /**
     * Returns distinct decrypted paths whose PathLevel is greater than 3, so a level-4 path is
     * included and a level-3 path is not.
     */
    public ArrayList<String> getSpaceCleanLongPath(Context context) {
        Uri uri = Uri.withAppendedPath(mBaseUri, "spaceclean/longpath");
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri,
                    new String[] { "Path" },
                    "PathLevel > ? ",
                    new String[] { "3" }, null);
            ArrayList<String> list = new ArrayList<String>();
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String path = ZendeRenEncrypt.AESDecrypt(cursor.getString(cursor
                            .getColumnIndex("Path")));
                    // Deduplication happens after decryption, so the list holds each plain path
                    // once in first-seen order.
                    if (!list.contains(path))
                        list.add(path);
                } while (cursor.moveToNext());
            }
            return list;
        } catch (Exception e) {
            LogUtil.d(TAG, "e = " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Returns the distinct app names of rows whose stored Path equals the encrypted form of the
     * given path; of the six projected columns only AppName is read.
     */
    public ArrayList<String> getAppNameByPath(Context context, String path) {
        Uri uri = Uri.withAppendedPath(mBaseUri, "spaceclean/filemanager");
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri,
                    new String[] {
                            "Path",
                            "PkgName",
                            "SpaceCleanDesc.AppName",
                            "SpaceCleanDesc.Label",
                            "SpaceCleanDesc.RootDir",
                            "SpaceCleanDesc.CompanyName" },
                    "Path = ? ",
                    new String[] { ZendeRenEncrypt.AESEncrypt(path) },
                    null);
            ArrayList<String> list = new ArrayList<String>();
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String s = cursor.getString(cursor
                            .getColumnIndex("AppName"));
                    // Keeps first-seen order and drops repeats, e.g. three rows naming A, B, A
                    // give [A, B].
                    if (!list.contains(s))
                        list.add(s);
                } while (cursor.moveToNext());
            }
            return list;
        } catch (Exception e) {
            LogUtil.d(TAG, "e = " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Lists every row flagged ImgInWhiteList = 1, with only the decrypted path and app name set on
     * each item. The list is created outside the try and the exception is ignored, so a failure
     * returns whatever items were added before it, possibly none, and never null.
     */
    public ArrayList<CleanRecordBaseItem> getAllImgInWhiteList(Context context) {
        Uri uri = Uri.withAppendedPath(mBaseUri, "spaceclean/whitelist");
        ArrayList<CleanRecordBaseItem> list = new ArrayList<CleanRecordBaseItem>();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri,
                    new String[] {
                            "Path",
                            "SpaceCleanDesc.AppName",},
                    "ImgInWhiteList = ? ", new String[] { "1" }, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    CleanRecordBaseItem item = new CleanRecordBaseItem();
                    item.setPath(ZendeRenEncrypt.AESDecrypt(cursor.getString(cursor
                            .getColumnIndex("Path"))));
                    item.setAppName(cursor.getString(cursor
                            .getColumnIndex("AppName")));
                    list.add(item);
                } while (cursor.moveToNext());
            }
        } catch (Exception ignored) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return list;
    }

    /**
     * Looks the encrypted path up through the spaceclean/blacklist sub-path and returns one item
     * per matching row with the decrypted path and its ImgInWhiteList flag set. Callers must read
     * that flag themselves; an empty list means the path has no row, and null means the query
     * failed.
     */
    public ArrayList<CleanRecordBaseItem> isPathInWhiteList(Context context, String path) {
        Uri uri = Uri.withAppendedPath(mBaseUri, "spaceclean/blacklist");
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[] {
                    "Path",
                    "ImgInWhiteList"
                    }, "Path = ? ",
                    new String[] { ZendeRenEncrypt.AESEncrypt(path) }, null);
            // Created before the cursor check, so a path with no rows yields an empty list rather
            // than null.
            ArrayList<CleanRecordBaseItem> list = new ArrayList<CleanRecordBaseItem>();
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    CleanRecordBaseItem item = new CleanRecordBaseItem();
                    item.setPath(ZendeRenEncrypt.AESDecrypt(cursor.getString(cursor
                            .getColumnIndex("Path"))));
                    item.setImgInWhite(cursor.getInt(cursor
                            .getColumnIndex("ImgInWhiteList")));
                    list.add(item);
                } while (cursor.moveToNext());
            }
            return list;
        } catch (Exception e) {
            LogUtil.d(TAG, "e = " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    public List<String> getTypedManagedAppList(String managerId, String type) {
        // Served by a static ManagedAppList lookup, so no Context is needed and the content
        // provider is not queried.
        return ManagedAppList.getTypedAppList(managerId, type);
    }

    public ManagedAppList.ManagedApp getManagedApp(String pkgName) {
        // Also a direct ManagedAppList lookup by package name, with no provider query.
        return ManagedAppList.get(pkgName);
    }

    public static int init(Context context, boolean observeChange) {
        return 0;
    }
}
