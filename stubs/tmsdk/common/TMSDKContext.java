package tmsdk.common;

import android.app.Service;
import android.content.Context;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the virus-engine SDK's context: init keeps the application context and the configuration the app
 * returns. Configuration keys: {@link #KEY_SIGNATURE_DB} (installed signature list) and {@link #KEY_UPDATE_SOURCE}
 * (local file the update manager installs new signature lists from).
 */
public final class TMSDKContext {
    public static final String KEY_SIGNATURE_DB = "signature_db";
    public static final String KEY_UPDATE_SOURCE = "update_source";

    private static Context sContext;
    private static Map<String, String> sConfig = new HashMap<>();
    private static boolean sLogEnable;
    private static boolean sAutoConnection;

    private TMSDKContext() {
    }

    public static void setTMSDKLogEnable(boolean enable) {
        sLogEnable = enable;
    }

    public static void setAutoConnectionSwitch(boolean on) {
        sAutoConnection = on;
    }

    public static synchronized boolean init(Context context, Class<?> serviceClass, ITMSApplicaionConfig config) {
        if (context == null || serviceClass == null || !Service.class.isAssignableFrom(serviceClass)) {
            return false;
        }
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        File dir = new File(app.getFilesDir(), "tmsdk");
        HashMap<String, String> defaults = new HashMap<>();
        defaults.put(KEY_SIGNATURE_DB, new File(dir, "virus_signatures.txt").getPath());
        defaults.put(KEY_UPDATE_SOURCE, new File(dir, "update/virus_signatures.txt").getPath());
        Map<String, String> chosen = config != null ? config.config(defaults) : defaults;
        sConfig = chosen != null ? chosen : defaults;
        sContext = app;
        return true;
    }

    /** The context given to init; throws before init, as the SDK's managers do. */
    public static Context getApplicationContext() {
        if (sContext == null) {
            throw new IllegalStateException("TMSDKContext not initialised");
        }
        return sContext;
    }

    public static File getConfigFile(String key) {
        getApplicationContext();
        String path = sConfig.get(key);
        return path == null ? null : new File(path);
    }
}
