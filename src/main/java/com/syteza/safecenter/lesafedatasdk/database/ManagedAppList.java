/*
 * Keeps an in-memory catalogue of managed packages parsed from an XML config, plus a table of
 * attribute and option name definitions, and sends a compact encoding of the installed subset to a
 * system service. init creates the single instance and calls load, which compares the version of a
 * private copy in the app's files directory with the bundled raw resource, replaces the copy when
 * the bundled one is newer, and then parses the copy fully. mList's monitor is the lock for the
 * catalogue, the name table and the installed subset. appInstalled and appRemoved only have an
 * effect after syncAppListToService has obtained the service handle, because both need mIService
 * to be non-null.
 */
package com.syteza.safecenter.lesafedatasdk.database;

import android.app.IZuiModeService;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.ArrayMap;
import android.util.ArraySet;
import android.util.Xml;

import com.zenderen.utils.log.LogUtil;
import com.syteza.safecenter.lesafedatasdk.R;
import com.syteza.safecenter.lesafedatasdk.provider.ProviderInterface;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ManagedAppList {

    final public static String TAG = "ZendeRen_ManagedAppList";
    /**
     * The single instance; only init creates it, and the static wrappers read it.
     */
    private static ManagedAppList mInstance;

    /**
     * Every package from the last full parse, keyed by package name; its monitor is also the lock
     * for mNameDefine, mMaxNameId and mInstalledManagedAppList.
     */
    ArrayMap<String, ManagedApp> mList;
    /**
     * Version of the last full parse. It stays 0 until load parses the local file and becomes -1
     * when that parse fails or the root tag is missing.
     */
    private long mVersion;

    /**
     * Definitions from the NameDefine section, keyed by attribute or option name; each one's id is
     * the position of its flag character in toShortString output.
     */
    ArrayMap<String, NameDefine> mNameDefine;
    /**
     * Largest definition id seen, or -1 when there are none; the flag string has mMaxNameId + 1
     * characters.
     */
    int mMaxNameId;

    /**
     * Set once the service has accepted a list, so later unforced syncs return early.
     */
    private boolean bSynced;

    /**
     * The part of mList whose packages are on the device. A sync rebuilds it and install or remove
     * events adjust it; every list sent to the service is built from this map.
     */
    private ArrayMap<String, ManagedApp> mInstalledManagedAppList;

    /**
     * Remote service handle, cached after the first successful lookup in syncAppListToService and
     * null before it.
     */
    private IZuiModeService mIService;


    /**
     * call init to load file
     */
    private ManagedAppList() {
        mList = new ArrayMap<String, ManagedApp>();
        mVersion = 0;

        mNameDefine = new ArrayMap<String, NameDefine>();
        // -1 means no name definitions, which makes toShortString return null for every app until
        // a parse finds some.
        mMaxNameId = -1;
        bSynced = false;
        mInstalledManagedAppList = new ArrayMap<String, ManagedApp>();
        mIService = null;
    }

    /**
     * init or reload database
     *
     * @param context
     * @param reload force reload the database
     */
    public static void init(Context context, boolean reload) {
        // The first call creates and loads the instance whatever reload is; later calls parse the
        // file again only when reload is true.
        if (mInstance == null) {
            mInstance = new ManagedAppList();
            mInstance.load(context);
        } else if (reload) {
            mInstance.load(context);
        }
    }

    public static ManagedApp get(String pkg) {
        return mInstance.getApp(pkg);
    }

    /**
     * Returns null before init; see getTypedList for how a null type or option widens the match.
     */
    public static List<String> getTypedAppList(String type, String option) {
        if (mInstance != null) {
            return mInstance.getTypedList(type, option);
        } else {
            return null;
        }
    }

    /**
     * Returns null before init; option names an attribute key here, not an option.
     */
    public static List<ManagedApp> getTypedAttributeList(String type, String option) {
        if (mInstance != null) {
            return mInstance.getAttributeList(type, option);
        } else {
            return null;
        }
    }

    public static int getCount() {
        if (mInstance != null) {
            return mInstance.mList.size();
        } else {
            return 0;
        }
    }

    public static String getFilePath(Context context) {
        // The writable copy that load creates and parses lives in the app's private files
        // directory under this fixed name.
        String confile = context.getFilesDir().getAbsolutePath() + File.separator +
                "managed_app.xml";
        return confile;
    }

    /**
     * Silently does nothing before init.
     */
    public static void syncManagedAppListToService(Context context, boolean forceSync) {
        if (mInstance != null) {
            mInstance.syncAppListToService(context, forceSync);
        }
    }

    public static void appInstalled(Context context, String pkg) {
        if (mInstance != null) {
            LogUtil.w(TAG, "appInstalled : " + pkg);
            // Forwards to appInstalledInner, which may reload the file before looking the package
            // up.
            mInstance.appInstalledInner(context, pkg);
        }
    }

    public static void appRemoved(String pkg) {
        if (mInstance != null) {
            mInstance.appRemovedInner(pkg);
        }
    }

    /**
     * Makes sure the private XML copy exists and is not older than the bundled resource, then
     * parses it fully into mList and records its version.
     */
    public void load(Context context) {
        String confile = getFilePath(context);
        File localFile = new File(confile);

        // drop the local copy when the bundled config is newer
        if (localFile.exists()) {
            try {
                // Both reads use check mode, which returns only the version and gives -1 on
                // failure. Example: a local 5 and a bundled 7 delete the copy so it is recopied
                // below, while 7 and 7 keep it. An unreadable local file yields -1 and is replaced
                // whenever the bundled version is positive.
                long localver = loadList(new FileInputStream(confile), true);
                InputStream aasset =
                        context.getResources().openRawResource(R.raw.managed_app);

                long hostver = loadList(aasset, true);
                if (localver < hostver) {
                    LogUtil.w(
                            TAG,
                            "System upgrade, oldver = " + localver
                                    + ", newver = " + hostver
                                    + ", delete managed app config file");
                    localFile.delete();
                }
            } catch (FileNotFoundException e) {

            }
        }

        // Reached when no copy existed or it was just deleted; the new file is filled from the
        // bundled resource.
        if (!localFile.exists()) {
            try {
                FileOutputStream out = new FileOutputStream(confile);
                ProviderInterface.copyDatabaseFile(
                        context.getResources().openRawResource(R.raw.managed_app), out);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        try {
            // A full parse (check false) first clears mList and the name table, and its result
            // becomes mVersion. If the file still cannot be opened, mVersion and mList keep their
            // previous values.
            mVersion = loadList(new FileInputStream(confile), false);
            LogUtil.w(TAG, "Managed app loaded, count: " + mList.size() + ", version: " + mVersion);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Streams the XML with a pull parser and tracks nesting with flags. ManagedAppConfig gives the
     * version, an AppList inside it sets the current type, and each App in a typed list collects
     * Attribute and Option children. NameDefine encloses AttributeName (type 0, with
     * AttributeValue codes) and OptionName (type 1) entries. Returns the version, or -1 when it is
     * absent or parsing throws, and closes the stream in every case.
     */
    private long loadList(InputStream in, boolean check) {
        long version = -1;

        // Holding the lock for the whole parse keeps readers from seeing the catalogue half
        // cleared or half filled.
        synchronized (mList) {
            // Check mode keeps existing data; only a full parse resets the catalogue, the name
            // table and the largest id.
            if (!check) {
                mList.clear();
                mNameDefine.clear();
                mMaxNameId = -1;
            }

            try {
                XmlPullParser parser = Xml.newPullParser();
                parser.setInput(in, "UTF-8");

                boolean inTemplate = false;
                NameDefine tempDefine = null;
                ManagedApp app = null;
                String type = null;
                boolean inDefine = false;
                int eventType = parser.getEventType();
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    if (eventType == XmlPullParser.START_TAG) {
                        if ("ManagedAppConfig".equals(parser.getName())) {
                            // A missing or non-numeric version throws, and the handler below turns
                            // the whole call's result into -1.
                            version = Long.valueOf(parser.getAttributeValue(null,
                                    "version"));
                            inTemplate = true;
                        } else {
                            if ("AppList".equals(parser.getName())) {
                                if (inTemplate) {
                                    type = parser.getAttributeValue(null,
                                            "type");
                                }
                            } else {
                                if ("App".equals(parser.getName())) {
                                    // An App outside a typed AppList is ignored, and so are its
                                    // Attribute and Option children, because app stays null.
                                    if (type != null) {
                                        app = new ManagedApp(parser.getAttributeValue(null,
                                                "pkg"),
                                                parser.getAttributeValue(null,
                                                        "name"),
                                                type);
                                    }
                                } else {
                                    if ("Attribute".equals(parser
                                            .getName())) {
                                        if (app != null) {
                                            // nextText leaves the parser on this element's end
                                            // tag, which the next() call at the bottom steps over.
                                            // A repeated attribute name overwrites the earlier
                                            // value.
                                            app.mAttributes.put(
                                                    parser.getAttributeValue(null,
                                                            "name"),
                                                    parser.nextText());
                                        }
                                    } else {
                                        if ("Option".equals(parser
                                                .getName())) {
                                            if (app != null) {
                                                // Options form a set, so a repeated option is stored
                                                // once.
                                                app.mOptions.add(parser.nextText());
                                            }
                                        } else {
                                            if ("NameDefine"
                                                    .equals(parser.getName())) {
                                                inDefine = true;
                                            } else {
                                                if ("OptionName"
                                                        .equals(
                                                        parser.getName())) {
                                                    if (inDefine) {
                                                        // An OptionName gets a type 1 definition with no
                                                        // value map. A missing or non-numeric id throws and
                                                        // makes the parse return -1.
                                                        tempDefine =
                                                                new NameDefine(1, parser
                                                                        .getAttributeValue(null,
                                                                                "name"),
                                                                        Integer.valueOf(parser
                                                                                .getAttributeValue(
                                                                                        null,
                                                                                        "id")).intValue());
                                                    }
                                                } else {
                                                    if ("AttributeName"
                                                            .equals(
                                                                    parser.getName())) {
                                                        if (inDefine) {
                                                            // An AttributeName gets a type 0 definition, whose
                                                            // value map the following AttributeValue elements
                                                            // fill.
                                                            tempDefine =
                                                                    new NameDefine(0, parser
                                                                            .getAttributeValue(
                                                                                    null,
                                                                                    "name"),
                                                                            Integer
                                                                                    .valueOf(parser
                                                                                            .getAttributeValue(
                                                                                                    null,
                                                                                                    "id"))
                                                                            .intValue());
                                                        }
                                                    } else {
                                                        if ("AttributeValue"
                                                                .equals(parser
                                                                        .getName()) && tempDefine != null
                                                                && tempDefine.mShortValueMap != null) {
                                                            // Maps a full attribute value to the first character
                                                            // of shortvalue, e.g. shortvalue "ab" stores 'a'. An
                                                            // empty shortvalue throws and ends the parse with
                                                            // -1.
                                                            tempDefine.mShortValueMap.put(
                                                                    parser.getAttributeValue(null,
                                                                            "value"),
                                                                    parser.getAttributeValue(null,
                                                                            "shortvalue")
                                                                            .charAt(0));
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        if (eventType == XmlPullParser.END_TAG) {
                            if ("AttributeName".equals(parser
                                    .getName())
                                    || "OptionName".equals(parser
                                            .getName())) {
                                // A definition is committed only at its end tag, so its
                                // AttributeValue entries are already in the map. A later
                                // definition with the same name replaces the earlier one, and ids
                                // 0, 3, 1 leave mMaxNameId at 3.
                                if (tempDefine != null) {
                                    mNameDefine.put(tempDefine.mName, tempDefine);
                                    if (mMaxNameId < tempDefine.mId) {
                                        mMaxNameId = tempDefine.mId;
                                    }
                                    tempDefine = null;
                                }
                            } else {
                                if ("NameDefine".equals(parser
                                        .getName())) {
                                    inDefine = false;
                                } else {
                                    if ("App".equals(parser
                                            .getName())) {
                                        if (app != null) {
                                            // A package listed in several AppLists is merged into
                                            // its first entry. Options are unioned, later
                                            // attribute values overwrite earlier ones, and the
                                            // first entry's name and type are kept.
                                            ManagedApp exist = mList.get(app.mPkgName);
                                            if (exist != null) {
                                                exist.mOptions.addAll(app.mOptions);
                                                exist.mAttributes.putAll(app.mAttributes);
                                            } else {
                                                mList.put(app.mPkgName, app);
                                            }
                                        }
                                        app = null;
                                    } else {
                                        if ("AppList".equals(parser
                                                .getName())) {
                                            type = null;
                                        } else {
                                            if ("ManagedAppConfig".equals(parser
                                                    .getName())) {
                                                inTemplate = false;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // in check mode only the version is needed
                    if (check && version > 0) {
                        break;
                    }
                    eventType = parser.next();
                }
            } catch (XmlPullParserException ex) {
                LogUtil.e(TAG, ex.getMessage());
                // Any parse failure reports -1 even if a version was read earlier; entries already
                // added stay in mList.
                version = -1;
            } catch (Exception e) {
                LogUtil.e(TAG, e.getMessage());
                version = -1;
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {

                    }
                }
            }
            return version;
        }
    }

    /**
     * Returns the shared entry, or null when the package is not in the catalogue.
     */
    public ManagedApp getApp(String pkg) {
        synchronized (mList) {
            return mList.get(pkg);
        }
    }

    /**
     * Scans the whole catalogue under the lock. A null type matches every type and a null option
     * skips the option test. Always returns a new list, which is empty when nothing matches.
     */
    public List<String> getTypedList(String type, String option) {
        ArrayList<String> pkgs = new ArrayList<String>();

        synchronized (mList) {
            for (int i = 0; i < mList.size(); ++i) {
                ManagedApp app = mList.valueAt(i);
                if (app != null) {
                    if (type == null || type.equals(app.mType)) {
                        if (option == null || app.mOptions.contains(option)) {
                            pkgs.add(app.mPkgName);
                        }
                    }
                }
            }
            return pkgs;
        }
    }

    /**
     * Works like getTypedList, but option is tested as an attribute key, and the matching
     * ManagedApp objects are returned instead of package names.
     */
    public List<ManagedApp> getAttributeList(String type, String option) {
        ArrayList<ManagedApp> pkgs = new ArrayList<ManagedApp>();

        synchronized (mList) {
            for (int i = 0; i < mList.size(); ++i) {
                ManagedApp app = mList.valueAt(i);
                if (app != null) {
                    if (type == null || type.equals(app.mType)) {
                        if (app.mAttributes.containsKey(option)) {
                            pkgs.add(app);
                        }
                    }
                }
            }
            return pkgs;
        }
    }

    /**
     * Sends the encodings of the managed apps installed on the device to the service. Returns
     * early when the list was already sent and forceSync is false, or when the catalogue is empty.
     */
    public void syncAppListToService(Context context, boolean forceSync) {
        if (bSynced && !forceSync) {
            return;
        }
        if (mList.size() <= 0) {
            return;
        }

        // The handle is looked up by service name once and then cached. If the service is absent,
        // nothing is sent and bSynced stays false, so the next call tries again.
        if (mIService == null) {
            IBinder b = ServiceManager.getService("zuimode");
            if (b != null) {
                mIService = IZuiModeService.Stub.asInterface(b);
            }
        }

        if (mIService != null) {

            synchronized (mList) {
                // Clearing first lets packages removed since the last sync drop out of the subset.
                mInstalledManagedAppList.clear();
            }
            List<String> appList = new ArrayList<String>();
            PackageManager pm = context.getPackageManager();
            if (pm != null) {
                List<PackageInfo> pkgs = null;
                try {
                    // If the query throws, pkgs stays null, an empty list is still sent below, and
                    // bSynced becomes true.
                    pkgs = pm.getInstalledPackages(0);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (pkgs != null) {
                    synchronized (mList) {
                        for (PackageInfo pi : pkgs) {
                            // Only installed packages that are also in the catalogue enter the
                            // subset.
                            ManagedApp app = mList.get(pi.applicationInfo.packageName);
                            if (app != null) {
                                mInstalledManagedAppList.put(app.mPkgName, app);
                                LogUtil.d(TAG,
                                        " managed app: " + app.mPkgName + ", " + app.toShortString());
                            }
                        }

                        // Apps whose encoding is null (no defined attribute or option) stay in the
                        // subset but are left out of what is sent.
                        for (int i = 0; i < mInstalledManagedAppList.size(); ++i) {
                            String appShortString = mInstalledManagedAppList.valueAt(i).toShortString();
                            if (appShortString != null) {
                                appList.add(appShortString);
                            }
                        }
                    }
                }
                try {
                    // Only a completed call marks the list as synced. NoSuchMethodError is caught
                    // too, so a service without this method leaves bSynced false.
                    mIService.updateManagedAppList(appList);
                    LogUtil.w(TAG, "update Managed app list size: " + appList.size());
                    bSynced = true;
                } catch (RemoteException e) {
                    e.printStackTrace();
                } catch (NoSuchMethodError e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Adds one newly installed package to the installed subset and resends the full encoded list.
     */
    public void appInstalledInner(Context context, String pkg) {

        // isLoadSucc needs a nonzero version and at least 800 catalogue entries; otherwise the
        // file is loaded again before the lookup.
        if (!isLoadSucc()) {
            load(context);
        }

        // Nothing happens until a sync has obtained the handle, or for a package not in the
        // catalogue or already in the subset, so a repeated install event sends nothing.
        if (mIService != null) {
            List<String> appList = new ArrayList<String>();
            synchronized (mList) {
                ManagedApp app = mList.get(pkg);
                if (app != null) {
                    if (!mInstalledManagedAppList.containsKey(pkg)) {
                        mInstalledManagedAppList.put(app.mPkgName, app);

                        for (int i = 0; i < mInstalledManagedAppList.size(); ++i) {
                            String appShortString =
                                    mInstalledManagedAppList.valueAt(i).toShortString();
                            if (appShortString != null) {
                                appList.add(appShortString);
                            }
                        }
                        LogUtil.w(TAG, "add Managed app : " + pkg + " " + app.toShortString()
                                + " " + appList.size());

                        // The remote call runs while holding the mList lock. Failures are only
                        // logged, and the package stays in the subset either way.
                        try {
                            mIService.updateManagedAppList(appList);
                        } catch (RemoteException e) {
                            LogUtil.e(TAG, e.getMessage());

                        } catch (NoSuchMethodError e) {
                            LogUtil.e(TAG, e.getMessage());
                        }
                    }
                }
            }
        }
    }

    /**
     * Drops a package from the installed subset and resends the remaining encodings. Packages not
     * in the subset, or calls made before the handle exists, change nothing.
     */
    public void appRemovedInner(String pkg) {
        if (mIService != null) {
            List<String> appList = new ArrayList<String>();
            synchronized (mList) {
                if (mInstalledManagedAppList.containsKey(pkg)) {
                    mInstalledManagedAppList.remove(pkg);

                    LogUtil.w(TAG, "remove Managed app : " + pkg + " " + appList.size());

                    for (int i = 0; i < mInstalledManagedAppList.size(); ++i) {
                        String appShortString =
                                mInstalledManagedAppList.valueAt(i).toShortString();
                        if (appShortString != null) {
                            appList.add(appShortString);
                        }
                    }

                    try {
                        // The remote call runs while holding the lock, and failures are only
                        // logged.
                        mIService.updateManagedAppList(appList);
                    } catch (RemoteException e) {
                        LogUtil.e(TAG, e.getMessage());

                    } catch (NoSuchMethodError e) {
                        LogUtil.e(TAG, e.getMessage());
                    }
                }
            }
        }
    }

    /**
     * One catalogue entry: package, name, list type, attribute name-value pairs and a set of
     * option names. As an inner class it reads the outer instance's name table and largest id in
     * toShortString.
     */
    public class ManagedApp {
        public String mPkgName;
        public String mName;
        public String mType;
        public ArrayMap<String, String> mAttributes;
        public ArraySet<String> mOptions;

        public ManagedApp(String pkg, String name, String type) {
            mPkgName = pkg;
            mName = name;
            mType = type;
            mAttributes = new ArrayMap<String, String>();
            mOptions = new ArraySet<String>();
        }

        @Override
        public String toString() {
            // Debug form: name, package and type, then each attribute as key=value and each
            // option, separated by spaces.
            String out = mName + " " + mPkgName + "  " + mType;
            for (int i = 0; i < mAttributes.size(); ++i) {
                out +=
                        " " + mAttributes.keyAt(i) + "=" + mAttributes.valueAt(i);
            }
            for (int i = 0; i < mOptions.size(); ++i) {
                out += " " + mOptions.valueAt(i);
            }

            return out;
        }

        /**
         * Encodes the app as "pkg,type,flags", one flag char per defined name id;
         * returns null when no defined attribute or option matched.
         */
        public String toShortString() {
            String out = mPkgName + "," + mType + ",";
            boolean hasKey = false;

            // Flags are built only when the largest id is between 0 and 100. Outside that range
            // nothing is appended and hasKey stays false, so null is returned.
            if (mMaxNameId >= 0 && mMaxNameId <= 100) {
                char[] names = new char[mMaxNameId + 1];
                for (int i = 0; i <= mMaxNameId; ++i) {
                    // Slots that no attribute or option sets stay '0'.
                    names[i] = '0';
                }

                for (int i = 0; i < mAttributes.size(); ++i) {
                    NameDefine temp = mNameDefine.get(mAttributes.keyAt(i));
                    // Only a type 0 definition with an id in range counts. It sets hasKey even
                    // when the value has no short code, leaving its slot '0'. Example: with ids 0
                    // to 2, an option at id 0 and an attribute at id 2 coded 'b' give
                    // "pkg,type,10b".
                    if (temp != null
                            && temp.mShortValueMap != null
                            && temp.mId >= 0 && temp.mId <= mMaxNameId) {
                        Character value = temp.mShortValueMap.get(mAttributes.valueAt(i));
                        if (value != null) {
                            names[temp.mId] = value.charValue();

                        }
                        hasKey = true;
                    }
                }

                for (int i = 0; i < mOptions.size(); ++i) {
                    NameDefine temp = mNameDefine.get(mOptions.valueAt(i));
                    // Any definition whose name matches the option sets '1'. Options are applied
                    // after attributes, so an option wins when two ids match.
                    if (temp != null && temp.mId >= 0 && temp.mId <= mMaxNameId) {
                        names[temp.mId] = '1';
                        hasKey = true;
                    }
                }

                for (int i = 0; i <= mMaxNameId; ++i) {
                    out += names[i];
                }
            }

            if (hasKey) {
                return out;
            } else {
                return null;
            }
        }
    };

    /**
     * Links an attribute or option name to a flag position. Type 0 gets a map from full value to
     * one-character code; any other type leaves the map null, which toShortString uses to skip it
     * for attributes.
     */
    public class NameDefine {
        public int mType;
        public String mName;
        public int mId;
        public ArrayMap<String, Character> mShortValueMap;

        public NameDefine(int type, String name, int id) {
            mType = type;
            mName = name;
            mId = id;
            if (mType == 0) {
                mShortValueMap = new ArrayMap<String, Character>();
            }
        }
    };

    /**
     * With a stream, parses it in check mode and returns its version, -1 on failure. With null,
     * returns the version of the last full load. Returns -1 before init.
     */
    public static long getVersion(InputStream intsream) {
        long version = -1;
        if (mInstance != null) {
            if (intsream != null) {
                version = mInstance.loadList(intsream, true);
            } else {
                version = mInstance.mVersion;
            }
        }
        return version;
    }

    /**
     * A failed parse sets the version to -1, which passes the nonzero test, so only the count of
     * at least 800 entries can then reject it.
     */
    static public boolean isLoadSucc() {
        if (mInstance != null &&
                mInstance.mVersion != 0 &&
                mInstance.mList.size() >= 800) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns a copy of the installed subset taken under the lock. Changes to the copy do not
     * affect the subset, but the ManagedApp objects in it are shared. Returns null before init.
     */
    static public ArrayMap<String, ManagedApp> getInstalledAppList() {
        if (mInstance != null) {
            ArrayMap<String, ManagedApp> pkgs = new ArrayMap<String, ManagedApp>();

            synchronized (mInstance.mList) {
                pkgs.putAll(mInstance.mInstalledManagedAppList);
            }

            return pkgs;
        } else {
            return null;
        }
    }
}
