/*
 * Helpers shared by the provider tables for copying single keys between ContentValues, reading a
 * named column from a Cursor, and building a WHERE clause with its bind arguments. The copy
 * helpers let insert and update accept only known keys and fill in defaults. The plain copy
 * methods report whether a value was present, so callers can require fields.
 */
package com.lenovo.safepay.appstore.download;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class ProviderUtil {

    private static final String TAG="ProviderUtil";

    /**
     * Copies the key only when source holds a non-null value for it. Returns false for an absent
     * key or a null value and leaves dest unchanged.
     */
    public static final boolean copyString(String name, ContentValues source, ContentValues dest) {
        String value = source.getAsString(name);
        if(value != null) {
            dest.put(name, value);
            return true;
        }
        return false;
    }

    public static final void copyStringWithDefault(String name,
                                                   ContentValues source, ContentValues dest, String defaultValue) {
        // The default is applied only if dest still lacks the key after the copy, so a key already
        // put into dest earlier is kept.
        copyString(name, source, dest);
        if(!dest.containsKey(name)) {
            dest.put(name, defaultValue);
        }
    }

    /**
     * getAsInteger converts where it can; a value it cannot turn into an Integer reads as null and
     * is skipped like a missing one.
     */
    public static final boolean copyInteger(String name, ContentValues source, ContentValues dest) {
        Integer value = source.getAsInteger(name);
        if(value != null) {
            dest.put(name, value);
            return true;
        }
        return false;
    }

    public static final void copyIntegerWithDefault(String name, ContentValues source,
                                                    ContentValues dest, Integer defaultValue) {
        copyInteger(name, source, dest);
        if(!dest.containsKey(name)) {
            dest.put(name, defaultValue);
        }
    }

    /**
     * Looks the column up by name, so the cursor may use any projection order.
     * getColumnIndexOrThrow throws IllegalArgumentException if the column is absent.
     */
    public static int getInt(Cursor cursor, String column) {
        return cursor.getInt(cursor.getColumnIndexOrThrow(column));
    }

    public static Long getLong(Cursor cursor, String column) {
        return cursor.getLong(cursor.getColumnIndexOrThrow(column));
    }

    public static String getString(Cursor cursor, String column) {
        return cursor.getString(cursor.getColumnIndexOrThrow(column));
    }

    /**
     * Collects clauses joined by AND, each wrapped in parentheses, together with their bind
     * arguments in order.
     */
    static class SqlSelection {
        public StringBuilder mWhereClause = new StringBuilder();
        public List<String> mParameters = new ArrayList<String>();

        /**
         * A null or empty clause is ignored along with its parameters. Example:
         * appendClause("status=?", 1) then appendClause("control=?", 0) gives "(status=?) AND
         * (control=?)" with parameters ["1", "0"].
         */
        public <T> void appendClause(String newClause, T... parameters) {
            if (newClause == null || newClause.isEmpty()) {
                return;
            }
            if (mWhereClause.length() != 0) {
                mWhereClause.append(" AND ");
            }
            mWhereClause.append("(");
            mWhereClause.append(newClause);
            mWhereClause.append(")");
            if (parameters != null) {
                for (Object parameter : parameters) {
                    mParameters.add(parameter.toString());
                }
            }
        }

        public String getSelection() {
            return mWhereClause.toString();
        }

        /**
         * Returns the parameters as a new array, in the order they were appended.
         */
        public String[] getParameters() {
            String[] array = new String[mParameters.size()];
            return mParameters.toArray(array);
        }
    }
}
