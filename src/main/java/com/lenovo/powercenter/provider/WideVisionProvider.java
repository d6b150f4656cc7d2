/*
 * Serves and stores per-game wide screen display settings through ContentProvider query and
 * update, backed by global system settings. A fixed list of three games, built in the constructor,
 * maps each package to a short key, a normal aspect ratio and an optional extra-wide ratio. Each
 * game's state lives in one Global setting: its key is a prefix plus the package with dots turned
 * into underscores, and its value is a position digit, a colon and a ratio. Every update rewrites
 * that value and then recomputes a colon-separated list of enabled packages in System settings.
 */
package com.lenovo.powercenter.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class WideVisionProvider extends ContentProvider {

    private static final String Tag = "WideField";

    private static final String CONTENT_AUTHORITY = "com.lenovo.safecenter.wide.vision";

    public static final String COLUMN_GAME = "Game";
    public static final String COLUMN_SETTING = "Setting";
    public static final String COLUMN_PACKAGE = "Package";
    public static final String COLUMN_MODE = "Mode";
    /**
     * Column order used by every cursor row: key or lookup name, position, package, mode.
     */
    public static final String[] COLUMNS = {COLUMN_GAME, COLUMN_SETTING, COLUMN_PACKAGE, COLUMN_MODE};

    /**
     * gameList is already initialized here even though it is declared at the end of the class,
     * because field initializers run before the constructor body.
     */
    public WideVisionProvider() {
        gameList.add(new WideFieldApp("和平精英", "com.tencent.tmgp.pubgmhd", "pubgmhd", "1.2", null));
        gameList.add(new WideFieldApp("LGame", "com.tencent.lolm", "lolm", "2.1", "2.4"));
        gameList.add(new WideFieldApp("王者荣耀", "com.tencent.tmgp.sgame", "sgame", "2.1", "2.4"));

    }

    @Override
    public boolean onCreate() {
        return false;
    }

    /**
     * A last path segment is looked up as a package name. Without one, a selection of the form
     * package=<pkg> selects one game, any other selection longer than eight characters yields an
     * empty cursor, and a null or shorter selection lists every game.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        String game = uri.getLastPathSegment();

        Log.w(Tag, "WideField query " + uri.toString() + " selection:" + selection);
        Log.w(Tag, uri.getLastPathSegment()!=null? uri.getLastPathSegment() : "null");

        if(game == null) {
            // "package=" is eight characters, so the length test demands at least one character
            // after it. Spaces around the equals sign make parts[0] differ from "package", which
            // gives an empty cursor.
            if(selection != null && selection.length()>8) {
                String[] parts = selection.split("=");
                if(parts!=null && parts.length==2 && parts[0].equals("package")) {
                    return createCursorForQueryPackage(parts[1]);
                }
                else return new MatrixCursor(COLUMNS);
            }
            else return createCursorForQueryAll();

        }
        else {
            return createCursorForQuery(game);
        }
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
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    /**
     * Returns 1 when one game's setting was written, otherwise 0. With a path segment, the game is
     * matched by its short key. Without one, the Package value is tried first, and the selection
     * is used only when Package is null or empty.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String game = uri.getLastPathSegment();

        if(game == null) {
            String pkg = (String) values.get(COLUMN_PACKAGE);
            String mode = (String) values.get(COLUMN_MODE);

            if (pkg != null && !pkg.isEmpty()) {

                WideFieldApp app = getAppByPkg(pkg);

                if(app == null) {
                    Log.w(Tag, "update ContentValues Package : " + pkg);
                    return 0;
                }

                String wideField = app.WideField;

                // Games with no short key cannot be written through the Package value.
                if(wideField == null || wideField.isEmpty()) {
                    return 0;
                }

                String setting = (String) values.get(COLUMN_SETTING);
                updateAppSetting(pkg, setting, app, mode);
                return 1;
            }

            if (selection != null && selection.length() > 8) {
                String[] parts = selection.split("=");
                if (parts != null && parts.length == 2 && parts[0].equals("package")) {
                    String target = parts[1];
                    WideFieldApp app = getAppByPkg(target);
                    if (app == null) {
                        return 0;
                    }
                    updateAppSetting(target, (String) values.get(COLUMN_SETTING), app, mode);
                    return 1;
                }
            }
            return 0;
        }
        else {
            WideFieldApp app = getAppByName(game);

            if(app == null) {
                return 0;
            }

            updateAppSetting(app.pkg, (String) values.get(COLUMN_SETTING), app, (String) values.get(COLUMN_MODE));
            return 1;
        }
    }

    /**
     * A null setting is treated like any other unmatched value.
     * full maps to 0, center to 1 and down to 2; any other value stays 0.
     */
    private void updateAppSetting(String pkg, String setting, WideFieldApp app, String mode) {

        int s = 0;

        switch (setting == null ? "" : setting) {
            case "full" : s = 0; break;
            case "center" : s = 1; break;
            case "down" : s = 2; break;
        }

        String target = app.AspectRatio;
        String ext = app.ExtraWide;

        String settingStr;

        Log.w(Tag, "updateAppSetting ext : " + (ext==null? "null" : ext) + "mode : ("+mode+")");

        // Only mode "extreme" combined with a non-null extra-wide ratio stores that ratio; every
        // other case stores the normal ratio. For example, center with extreme and extra-wide 2.4
        // gives "1:2.4", while down with wide and normal ratio 2.1 gives "2:2.1".
        if("extreme".equals(mode)) {
            if(ext != null) {
                settingStr = String.format("%d:%s", s, ext);
                Log.w(Tag, "extreme mode");
            }
            else {
                settingStr = String.format("%d:%s", s, target);
                Log.w(Tag, "wide mode");
            }
        }
        else {
            settingStr = String.format("%d:%s", s, target);
            Log.w(Tag, "wide mode");
        }

        Log.w(Tag, "settingStr : " + settingStr);

        // Package a.b.c becomes key suffix a_b_c; replaceAll takes a regular expression, which is
        // why the dot is escaped.
        Settings.Global.putString(getContext().getContentResolver(),
                "zui_ultra_wide_" + pkg.replaceAll("\\.", "_"), settingStr);

        // Recomputed after every write so the enabled list stays in step with the per-game values.
        updatePackageList();

    }

    /*
     * enable_wide_field_packages : pkg1:pkg2
     */
    private void updatePackageList() {

        // A game counts as enabled when its stored value is longer than two characters and starts
        // with 1 or 2; full (0) and missing values are left out. Two enabled games p1 and p2 give
        // "p1:p2", and none gives an empty string. Per-game values are read from Global settings,
        // but the list is written to System settings.
        List<String> lst = new ArrayList<String>();

        for (WideFieldApp app : gameList) {

            String p = app.pkg;

            String value = Settings.Global.getString(getContext().getContentResolver(),
                    "zui_ultra_wide_" + p.replaceAll("\\.", "_"));

            if (value != null && value.length() > 2) {

                String s = value.substring(0, 1);

                if (s.equals("1") || s.equals("2")) {
                    lst.add(p);
                }
            }
        }

        if(lst.size() > 0) {
            StringBuilder sb = new StringBuilder(); boolean first = true;
            for (String pkg : lst) {
                if(first) { first = false; }
                else sb.append(":");
                sb.append(pkg);
            }

            String packages = sb.toString();
            Settings.System.putString(getContext().getContentResolver(), "enable_wide_field_packages", packages);
        }
        else {
            Settings.System.putString(getContext().getContentResolver(), "enable_wide_field_packages", "");
        }
    }

    /**
     * name is the path segment, matched as a package and copied unchanged into the Game column. A
     * stored value "1:2.4" splits into position 1 (center) and ratio 2.4; mode becomes extreme
     * when the ratio equals the game's extra-wide ratio and wide otherwise, while position 0 keeps
     * mode full. A missing or too short value reports full for both columns.
     */
    private Cursor createCursorForQuery(String name) {

        MatrixCursor cursor = new MatrixCursor(COLUMNS);

        WideFieldApp app = getAppByPkg(name);

        if(app == null) {
            return cursor;
        }

        String pkg = app.pkg;

        String value = Settings.Global.getString(getContext().getContentResolver(),
                "zui_ultra_wide_" + pkg.replaceAll("\\.", "_"));

        if (value != null && value.length() > 2) {

            String s = value.substring(0, 1);
            String ratio = value.substring(2);

            String setting = "";
            String mode = "full";

            switch (s) {
                case "0": setting = "full"; break;
                case "1": setting = "center"; break;
                case "2": setting = "down"; break;
            }

            if(!"0".equals(s)) {

                mode = ratio.equals(app.ExtraWide) ? "extreme" : "wide";
            }

            cursor.addRow(new String[] { name, setting, pkg, mode });

        }

        else cursor.addRow(new String[] { name, "full", pkg, "full" });

        return cursor;
    }

    /**
     * Decodes each game the same way as createCursorForQuery, with the Game column holding the
     * short key. A game whose extra-wide ratio is null never reports extreme.
     */
    private Cursor createCursorForQueryAll() {

        MatrixCursor cursor = new MatrixCursor(COLUMNS);

        for (WideFieldApp app : gameList) {

            String name = app.WideField;
            String pkg = app.pkg;

            String value = Settings.Global.getString(getContext().getContentResolver(),
                    "zui_ultra_wide_" + pkg.replaceAll("\\.", "_"));

            if (value != null && value.length() > 2) {

                String s = value.substring(0, 1);
                String ratio = value.substring(2);
                String setting = "";
                String mode = "full";

                switch (s) {
                    case "0": setting = "full"; break;
                    case "1": setting = "center"; break;
                    case "2": setting = "down"; break;
                }

                if(!"0".equals(s)) {

                    String ext = app.ExtraWide;
                    mode = ratio.equals(ext) ? "extreme" : "wide";
                    if(ratio!=null) Log.w(Tag, "ex(" + (ext==null? "null" : ext) + ") ratio(" + ratio + ")");
                }

                Log.w(Tag, "addRow packageName：" + pkg + " setting:" + setting +" mode:"+mode);
                cursor.addRow(new String[] { name, setting, pkg, mode });

            } else {

                Log.w(Tag, "addRow packageName：" + pkg + " setting:full mode:full");
                cursor.addRow(new String[] { name, "full", pkg, "full" });
            }
        }

        return cursor;
    }

    /**
     * Like createCursorForQuery, except that the Game column holds the short key and a game
     * without one returns an empty cursor.
     */
    private Cursor createCursorForQueryPackage(String pkg) {

        MatrixCursor cursor = new MatrixCursor(COLUMNS);

        WideFieldApp app = getAppByPkg(pkg);

        if(app == null) {
            return cursor;
        }

        String name = app.WideField;

        if(name == null || name.isEmpty())  return cursor;

        String value = Settings.Global.getString(getContext().getContentResolver(),
                "zui_ultra_wide_" + pkg.replaceAll("\\.", "_"));

        if (value != null && value.length() > 2) {

            String s = value.substring(0, 1);
            String ratio = value.substring(2);

            String setting = "";
            String mode = "full";

            switch (s) {
                case "0": setting = "full"; break;
                case "1": setting = "center"; break;
                case "2": setting = "down"; break;
            }

            if(!"0".equals(s)) {

                mode = ratio.equals(app.ExtraWide) ? "extreme" : "wide";
            }

            cursor.addRow(new String[] { name, setting, pkg, mode });

        }

        else cursor.addRow(new String[] { name, "full", pkg, "full" });

        return cursor;
    }

    /**
     * Linear search by exact package; returns null when none matches.
     */
    private WideFieldApp getAppByPkg(String pkg) {

        for(WideFieldApp app : gameList) {
            if(app.pkg.equals(pkg)) return app;
        }
        return null;
    }

    /**
     * Matches against the short key, not the name field.
     */
    private WideFieldApp getAppByName(String name) {

        for (WideFieldApp app : gameList) {
            if (app.WideField.equals(name)) return app;
        }

        return null;
    }

    /**
     * Fixed data for one game: name, package, short key, normal ratio and optional extra-wide
     * ratio, which is null for the first entry.
     */
    class WideFieldApp {
        public String name;
        public String pkg;
        public String WideField;
        public String AspectRatio;
        public String ExtraWide;

        public WideFieldApp(String name, String pkg, String WideField , String Ratio, String Ex) {
            this.name = name;
            this.pkg = pkg;
            this.WideField = WideField;
            this.AspectRatio = Ratio;
            this.ExtraWide = Ex;
        }
    }

    private List<WideFieldApp> gameList = new ArrayList<WideFieldApp>();
}
