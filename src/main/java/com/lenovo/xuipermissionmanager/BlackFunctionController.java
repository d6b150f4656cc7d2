/*
 * Gates camera, microphone and location use per app: when a device op turns active while blocking
 * is on, it shows a draggable overlay with a one-time-allow button, and granting turns runtime
 * blocking off for that app. A reflective wrapper around a system security service holds two
 * switches: a persistent master status, and a runtime status that temporary allows turn off and
 * restoreBlackblockStatus turns back on. Op events arrive through onDeviceOpStatusChanged and
 * foreground changes through checkActivityChanged, while process-state callbacks feed a per-uid
 * allow history that stays valid for one minute after an app stops. Secure settings mirror the
 * switches, and an observer on the master setting removes or re-evaluates the overlay.
 */
package com.lenovo.xuipermissionmanager;

import android.app.IZuiSecurityService;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Process;
import android.os.ServiceManager;
import android.os.SystemProperties;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.lenovo.BlackBlockUserDataUploadManager;
import com.zenderen.utils.AnalyticsTracker.EventTrackerUtils;
import com.zenderen.utils.log.LogUtil;
import com.zenderen.utils.services.SafeCenterSharedPrefs;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import zui.app.MessageDialog;
import zui.widget.Switch;

/**
 * Single instance per process, created through getInstance. It registers itself with the
 * running-process monitor at construction, so background, foreground and exit callbacks keep the
 * allow history and the foreground list current.
 */
public class BlackFunctionController implements RunningProcessStateMonitor.OnPackageStateChangeListener {

    private static final String TAG = "BlackFunctionController";

    private static BlackFunctionController sInstance;

    /**
     * Taken from the display context of the last overlay built, and reassigned on each
     * startTestFloatwindow, so removal and layout updates go to the manager that added the current
     * view.
     */
    private WindowManager mWindowManager;
    /**
     * Non-null only while an overlay is attached: it is set after addView succeeds and cleared by
     * the removal runnable.
     */
    private View mCurrentFloatingWindow;

    /**
     * Cached binder proxy, filled lazily by getService and then reused by every wrapper.
     */
    private IZuiSecurityService mService;

    /**
     * Values the service reports per device. getBlackblockDeviceStatus returns -1 when the call
     * cannot be made, which matches neither value.
     */
    private static final int BLACKBLOCK_DEVICE_STATUS_OFF = 0;
    private static final int BLACKBLOCK_DEVICE_STATUS_ON = 1;

    /**
     * Resolved by reflection in initFunctions. A wrapper whose Method is still null skips the call
     * and returns its default.
     */
    private static Method mGetBlackblockFeatureStatus;
    private static Method mSetBlackblockFeatureStatus;
    private static Method mGetBlackblockFeatureDeviceStatus;
    private static Method mSetBlackblockFeatureDeviceStatus;
    private static Method mSetClipboardIsOpen;
    private static Method mGetStaticBlackblockFeatureStatus;
    private static Method mSetStaticBlackblockFeatureStatus;

    private static final String ZUI_SECURITY_SERVICE_NAME = "zuisecurity";

    /**
     * Device type codes passed to the service and to the op-status cache; several calls below use
     * the literals 1 and 2 for audio and GPS.
     */
    public static final int BLACKBLOCK_DEVICE_TYPE_CAMERA = 0;
    public static final int BLACKBLOCK_DEVICE_TYPE_AUDIO = 1;
    public static final int BLACKBLOCK_DEVICE_TYPE_GPS = 2;

    /**
     * Grace window used by checkAllowInOneMinute.
     */
    private static final int ONE_MINUTE_IN_MILLISECONDS = 1000 * 60;

    /**
     * Records which package and uid is using which device and whether that use was allowed;
     * queried to decide whether an overlay is needed or whether blocking must stay off.
     */
    private BlackFunctionOpStatusCache mBlackFunctionOpStatusCache = new BlackFunctionOpStatusCache();

    /**
     * Wraps FloatViewOnGestureListener; the overlay's own dragging is done by the touch listener
     * set in startTestFloatwindow.
     */
    private GestureDetector mGestureDetector;
    private FloatViewOnGestureListener mFloatViewOnGestureListener = new FloatViewOnGestureListener();

    /**
     * Packages the user chose not to be asked about again; kept in shared preferences as one
     * semicolon-joined string.
     */
    private List<String> mNomoreConfirmPackageList;
    /**
     * Uid to allow mark: Long.MAX_VALUE while a temporary allow is current, replaced by the
     * wall-clock time once the app stops using devices or goes to the background. The whole map is
     * cleared when the master switch turns off.
     */
    private Map<Integer, Long> mPackageAllowHistory;
    /**
     * Uid to package name as last seen in op events or activity changes; used for logging, exit
     * handling and the camera scan in onDeviceOpStatusChanged.
     */
    private Map<Integer, String> mUid2Package;
    /**
     * True only between a user-present broadcast and the next screen-off. While the dialer is on
     * top and this is false, the overlay uses the keyguard window type and the one-time button
     * grants without a dialog.
     */
    private boolean mCheckUserPresent = false;
    private BlackBlockSwitchContentObserver mBlackBlockSwitchContentObserver;

    private Context mContext;
    private RunningProcessStateMonitor mRunningProcessStateMonitor;
    private PhoneCallStateMonitor mPhoneCallStateMonitor;

    private String mLastAllowedPackage;
    /**
     * Package treated as foreground. Usually the last activity change, but the caption package can
     * keep this slot, as set in checkActivityChanged.
     */
    private String mTopPackage;
    /**
     * Package whose op raised the overlay; the one-time button and the dialog grant to this
     * package.
     */
    private String mLastUsePackage;
    /**
     * Holds the antitheft package when it was entered while locked and is cleared to empty once
     * unlocked; a dialer audio op is granted while it is set.
     */
    private String mLastEnteredPackage;
    /**
     * Key for the allow history. Op events and activity changes both overwrite it, so
     * setTempAllowForPackage grants to whichever of them came last.
     */
    private int mTopPackageUid;

    /**
     * Distinct package names of uids now in the foreground, using the first name the package
     * manager returns for each uid.
     */
    private LinkedList<String> mForegroundPackageNames;

    private ScreenStatusReceiver mScreenStatusReceiver;

    /**
     * Keeps mCheckUserPresent in step with the screen: false from screen-off until the user
     * unlocks.
     */
    private class ScreenStatusReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogUtil.d(TAG, "BroadcastReceiver action received: " + action);
            if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                // when the screen is off;
                mCheckUserPresent = false;
            } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
                // after the user presents.
                mCheckUserPresent = true;
            }
        }
    }

    /**
     * Device types whose overlay request is still open, guarded by this object's monitor; the
     * overlay is removed only when the list empties.
     */
    private List<Integer> mRespondingDeviceTypeList = new ArrayList<Integer>();
    /**
     * Local copy of the runtime switch as the overlay shows it; the switch listener,
     * startToShowFloatingWindow and the settings observer all write it.
     */
    private boolean mBlackBlockFeatureStatusOn = false;

    /**
     * Counts active camera events from the uface and levision packages taken while locked and
     * blocking was on; blocking is restored when the count drops back to exactly zero.
     */
    private int mCameraOperationEnterFlags = 0;

    /**
     * initFunctions runs before anything talks to the service, and all collections exist before
     * the process monitor and settings observer are registered, because their callbacks read them.
     */
    private BlackFunctionController(Context context) {
        mGestureDetector = new GestureDetector(context, mFloatViewOnGestureListener);
        mNomoreConfirmPackageList = new ArrayList<String>();
        mPackageAllowHistory = new HashMap<Integer, Long>();
        mUid2Package = new HashMap<Integer, String>();
        mCheckUserPresent = false;
        mForegroundPackageNames = new LinkedList<String>();
        this.mContext = context;
        initFunctions();
        registerBlackBlockStatusUri(mContext);
        initNomoreConfirmPackageList();
        mRunningProcessStateMonitor = RunningProcessStateMonitor.getInstance(mContext);
        mRunningProcessStateMonitor.addPackageStateListener(this);
        mPhoneCallStateMonitor = new PhoneCallStateMonitor(context);
        mPhoneCallStateMonitor.startMonitorPhoneState();
        initScreenStatusReceiver();
    }

    public static BlackFunctionController getInstance(Context context) {
        synchronized (BlackFunctionController.class) {
            if (sInstance == null) {
                // Keeps the application context, so the singleton does not hold on to the caller's
                // context.
                sInstance = new BlackFunctionController(context.getApplicationContext());
            }

            return sInstance;
        }
    }

    private void initNomoreConfirmPackageList() {
        // Rebuilds the list from the stored string, e.g. "a;b" gives [a, b]; an empty or missing
        // value leaves it empty.
        mNomoreConfirmPackageList.clear();
        String dialogSettingsStr = SafeCenterSharedPrefs.getStringValue(mContext,
                BLACK_BLOCK_APP_DIALOG_SETTINGS, "");
        if (!TextUtils.isEmpty(dialogSettingsStr)) {
            LogUtil.d(TAG, "App dialog settings list: " + dialogSettingsStr);
            String[] packages = dialogSettingsStr.split(";");
            for (int i = 0; i < packages.length; i++) {
                mNomoreConfirmPackageList.add(packages[i]);
            }
        }
    }

    private void saveNomoreConfirmPackageList() {
        if (mNomoreConfirmPackageList.size() == 0) {
            SafeCenterSharedPrefs.putStringValue(mContext, BLACK_BLOCK_APP_DIALOG_SETTINGS, "");
        }
        // Joins with ';' between entries, e.g. [a, b] becomes "a;b", the format
        // initNomoreConfirmPackageList splits.
        StringBuilder packageNames = new StringBuilder();
        int current = 0;
        for (String pkgName : mNomoreConfirmPackageList) {
            if (current > 0) {
                packageNames.append(";");
            }
            packageNames.append(pkgName);
            current++;
        }
        SafeCenterSharedPrefs.putStringValue(mContext, BLACK_BLOCK_APP_DIALOG_SETTINGS,
                packageNames.toString());
        LogUtil.d(TAG, "Saved App dialog settings list: " + packageNames.toString());
    }

    private void initFunctions() {
        // Each lookup runs only if the previous one succeeded: a missing method ends the chain,
        // leaving it and every later Method field null while earlier ones stay set.
        try {
            Class<?> clazz = Class.forName("android.app.IZuiSecurityService");
            mGetBlackblockFeatureStatus = clazz.getDeclaredMethod("getBlackblockFeatureStatus");
            mGetBlackblockFeatureStatus.setAccessible(true);
            mSetBlackblockFeatureStatus = clazz.getDeclaredMethod("setBlackblockFeatureStatus",
                    int.class);
            mSetBlackblockFeatureStatus.setAccessible(true);
            mGetBlackblockFeatureDeviceStatus = clazz
                    .getDeclaredMethod("getBlackblockFeatureDeviceStatus", int.class);
            mGetBlackblockFeatureDeviceStatus.setAccessible(true);
            mSetBlackblockFeatureDeviceStatus = clazz.getDeclaredMethod(
                    "setBlackblockFeatureDeviceStatus", int.class, int.class);
            mSetBlackblockFeatureDeviceStatus.setAccessible(true);
            mSetClipboardIsOpen = clazz.getDeclaredMethod("setClipboardIsOpen", boolean.class);
            mSetClipboardIsOpen.setAccessible(true);
            mGetStaticBlackblockFeatureStatus = clazz
                    .getDeclaredMethod("getStaticBlackblockFeatureStatus");
            mGetStaticBlackblockFeatureStatus.setAccessible(true);
            mSetStaticBlackblockFeatureStatus = clazz
                    .getDeclaredMethod("setStaticBlackblockFeatureStatus", int.class);
            mSetStaticBlackblockFeatureStatus.setAccessible(true);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }

    public static final String BLACK_FUNCTION_CAMERA_KEY = "persist.vendor.camera.blackMask";
    public static final String BLACK_FUNCTION_CAMERA_OFF = "0";
    public static final String BLACK_FUNCTION_CAMERA_ON = "1";

    /**
     * Writes the camera mask system property directly, separately from the service-backed device
     * status.
     */
    public void setBlackFunctionCamera(String value) {
        SystemProperties.get(BLACK_FUNCTION_CAMERA_KEY);
        SystemProperties.set(BLACK_FUNCTION_CAMERA_KEY, value);
        LogUtil.d(TAG, "setBlackFunctionCamera after call  System.setProperty to " + value);
    }

    /**
     * Maps the flag onto the service camera device status; unlike setCameraBlackblockEnabled it
     * neither touches the master switch nor mirrors a secure setting.
     */
    public void switchBlackFunctionCamera(boolean on) {
        LogUtil.d(TAG, "switchBlackFunctionCamera to " + on);
        if (on) {
            setBlackblockDeviceStatus(BLACKBLOCK_DEVICE_TYPE_CAMERA, BLACKBLOCK_DEVICE_STATUS_ON);
        } else {
            setBlackblockDeviceStatus(BLACKBLOCK_DEVICE_TYPE_CAMERA, BLACKBLOCK_DEVICE_STATUS_OFF);
        }
    }

    /**
     * Only logs; audio and location have no action behind these switches.
     */
    public void switchBlackFunctionAudio(boolean on) {
        LogUtil.d(TAG, "switchBlackFunctionAudio to " + on);
    }

    public void switchBlackFunctionLocation(boolean on) {
        LogUtil.d(TAG, "switchBlackFunctionLocation to " + on);
    }

    /**
     * Runs on the main looper. It removes the overlay and empties the responding list under the
     * object monitor, so the next start begins with no pending device types; with no overlay it
     * does nothing.
     */
    private Runnable mRemoveFloatingWindowRunnable = new Runnable() {
        @Override
        public void run() {
            if (mCurrentFloatingWindow != null) {
                LogUtil.w(TAG, "mRemoveFloatingWindowRunnable call removeView");
                mWindowManager.removeView(mCurrentFloatingWindow);
                synchronized (BlackFunctionController.this) {
                    mRespondingDeviceTypeList.clear();
                }
                mCurrentFloatingWindow = null;
            }
        }
    };

    /**
     * Posted to the main looper, where the overlay is inflated and added.
     */
    private Runnable mShowFloatingWindowRunnable = new Runnable() {
        @Override
        public void run() {
            startTestFloatwindow();
        }
    };

    /**
     * Each change flips the local runtime flag rather than reading isChecked, then pushes it to
     * the service. Turning off schedules overlay removal after 6 seconds; turning on cancels a
     * pending removal so the overlay stays.
     */
    private CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            LogUtil.d(TAG, "BlackFunction Switch view onCheckedChanged");
            mBlackBlockFeatureStatusOn = !mBlackBlockFeatureStatusOn;
            updateFloatingWindowSwitcherText((Switch) buttonView);
            onFloatingWindowStatusChanged();

            if (!mBlackBlockFeatureStatusOn) {
                mHandler.postDelayed(mRemoveFloatingWindowRunnable, 6 * 1000);
            } else {
                mHandler.removeCallbacks(mRemoveFloatingWindowRunnable);
            }
        }
    };

    /**
     * Only updates an existing entry: a Long.MAX_VALUE mark becomes now, so the app keeps its
     * allow for one more minute. Uids that were never allowed are not added.
     */
    private void markLastTimeUsed(int uid) {
        LogUtil.d(TAG, "markLastTimeUsed  Package "
                + mUid2Package.get(uid) + " enter into background");
        if (mPackageAllowHistory.get(uid) != null)
            mPackageAllowHistory.put(uid, System.currentTimeMillis());
    }

    /**
     * Records a current allow under mTopPackageUid, not a uid looked up from pkgName, then turns
     * runtime blocking off; callers rely on mTopPackageUid already naming the granted app.
     */
    private void setTempAllowForPackage(String pkgName) {
        LogUtil.w(TAG, "setTempAllowForPackage pkgName = " + pkgName + " uid = " + mTopPackageUid);
        mLastAllowedPackage = pkgName;
        mPackageAllowHistory.put(mTopPackageUid, Long.MAX_VALUE);
        setBlackblockFeatureStatus(false);
    }

    /**
     * Turns runtime blocking back on only when the master switch is on; with the master off the
     * runtime status is left as it is.
     */
    private void restoreBlackblockStatus() {
        LogUtil.w(TAG, "restoreBlackblockStatus");
        if (getStaticBlackblockFeatureStatus()) {
            LogUtil.w(TAG, "restoreBlackblockStatus enable for BlackblockFeatureStatus");
            setBlackblockFeatureStatus(true);
        }
    }

    /**
     * True while the mark is in the future or at most one minute old. Example: now 100000 and mark
     * 70000 give diff 30000, so true; mark 30000 gives 70000, so false. A Long.MAX_VALUE mark
     * gives a negative diff and stays true.
     */
    private boolean checkAllowInOneMinute(long lastTimeMs) {
        long now = System.currentTimeMillis();
        long diff = now - lastTimeMs;
        if (diff <= 0) {
            // counted, or set to future
            return true;
        }
        if (diff > ONE_MINUTE_IN_MILLISECONDS) {
            // allowance is older than one minute
            return false;
        }
        return true;
    }

    /**
     * Returns true when an active op should not raise the overlay. That happens when a uface or
     * levision op arrives while the launcher package is on top, or when the op's package is the
     * top package and its allow, looked up under mTopPackageUid, is within one minute, in which
     * case the allow is renewed.
     */
    private boolean checkAndUpdateBlackblockStatus(String packageEntered, int uid) {
        LogUtil.w(TAG, "checkAndUpdateBlackblockStatus packageEntered = " + packageEntered + " uid = " + mTopPackageUid);
        // check package name consistent
        if (packageEntered == null || !packageEntered.equals(mTopPackage)) {
            LogUtil.w(TAG, "refreshAndUpdateBlackblockStatus ignore check for package name not consistent packageEntered = " + packageEntered
                    + " mTopPackage = " + mTopPackage );

            if (("com.syteza.uface".equals(packageEntered)
                    || "com.tbsmart.levision".equals(packageEntered))
                    && "com.syteza.launcher".equals(mTopPackage)) {
                return true;
            }

            return false;
        }

        if (getBlackblockFeatureStatus()
                && mPackageAllowHistory.get(mTopPackageUid) != null
                && checkAllowInOneMinute(mPackageAllowHistory.get(mTopPackageUid))) {
            LogUtil.w(TAG, "call setTempAllowForPackage for last unlock packageEntered = " + packageEntered);
            setTempAllowForPackage(packageEntered);
            return true;
        }
        return false;
    }

    /**
     * Picks one of four outcomes for the new top app. With blocking on and its allow within the
     * minute, it grants again; with blocking already off and the allow still valid, it keeps the
     * off state; while any app is allowed audio or GPS, it keeps blocking off; otherwise it
     * restores blocking.
     */
    private void refreshAndUpdateBlackblockStatus(String packageEntered, int uid) {
        LogUtil.w(TAG, "refreshAndUpdateBlackblockStatus packageEntered = " + packageEntered + " uid = " + mTopPackageUid);
        if (getBlackblockFeatureStatus()
                && mPackageAllowHistory.get(mTopPackageUid) != null
                && checkAllowInOneMinute(mPackageAllowHistory.get(mTopPackageUid))) {
            LogUtil.w(TAG, "call setTempAllowForPackage for last unlock packageEntered = " + packageEntered);
            setTempAllowForPackage(packageEntered);
        } else if (mPackageAllowHistory.get(mTopPackageUid) != null
                && checkAllowInOneMinute(mPackageAllowHistory.get(mTopPackageUid))) {
            LogUtil.w(TAG, "keep current OFF status for last unlock packageEntered = " + packageEntered);
        } else if (mBlackFunctionOpStatusCache.checkHasDeviceAllowed(1)
                || mBlackFunctionOpStatusCache.checkHasDeviceAllowed(2)) {
            LogUtil.w(TAG, "Keep Blackblock status OFF for there is app using recording or location!");
            LogUtil.d(TAG, "App Ops status: " + mBlackFunctionOpStatusCache.dumpContent());
        } else {
            restoreBlackblockStatus();
        }
    }

    /**
     * Synchronized with removeFloatingWindow so the responding list and the posted show stay in
     * step. Each call posts a fresh show, and startTestFloatwindow removes any existing overlay
     * first, so repeated calls replace the window rather than stack it.
     */
    private synchronized void startToShowFloatingWindow(int uid, String packageName, int deviceType) {
        LogUtil.w(TAG, "startToShowFloatingWindow entered deviceType = " + deviceType + ", packageName = " + packageName);
        mHandler.post(mShowFloatingWindowRunnable);
        mBlackBlockFeatureStatusOn = true;
        if (!mRespondingDeviceTypeList.contains(deviceType)) {
            mRespondingDeviceTypeList.add(deviceType);
        }
        mLastUsePackage = packageName;
    }

    /**
     * The overlay stays while another device type is still responding; e.g. with camera and audio
     * listed, removing camera leaves audio and keeps the window. An open confirm dialog is closed
     * either way.
     */
    private synchronized void removeFloatingWindow(int uid, String packageName, int deviceType) {
        LogUtil.w(TAG, "removeFloatingWindow entered deviceType = " + deviceType);
        if (mRespondingDeviceTypeList.contains(deviceType)) {
            mRespondingDeviceTypeList.remove(Integer.valueOf(deviceType));
            if (mRespondingDeviceTypeList.size() == 0) {
                LogUtil.w(TAG, "removeFloatingWindow call remove floating window for deviceType = " + deviceType);
                mHandler.post(mRemoveFloatingWindowRunnable);
            }
        }
        clearDialogContext();
    }

    private void onFloatingWindowStatusChanged() {
        setBlackblockFeatureStatus(mBlackBlockFeatureStatusOn);
    }

    private void updateFloatingWindowSwitcherText(Switch switchView) {
        switchView.setChecked(mBlackBlockFeatureStatusOn);
    }

    /**
     * Built anew for each overlay in startTestFloatwindow; the drag code changes its x and y in
     * place and reapplies it.
     */
    private WindowManager.LayoutParams mFloatViewLayoutParams = null;

    /**
     * Treats dx and dy as absolute raw screen coordinates and clamps them so the whole view stays
     * on the display. Example: on a 1080-wide screen with a 300-wide view, dx 900 gives x 780 and
     * dx -5 gives 0.
     */
    private void moveFloatViewBy(float dx, float dy) {
        if (mCurrentFloatingWindow == null || mFloatViewLayoutParams == null) {
            return;
        }

        Display display = mWindowManager.getDefaultDisplay();
        Point outSize = new Point();
        display.getSize(outSize);

        int deltaX = (int) dx;
        int deltaY = (int) dy;

        if (deltaX < 0) {
            mFloatViewLayoutParams.x = 0;
        } else if (deltaX > (outSize.x - mCurrentFloatingWindow.getWidth())) {
            mFloatViewLayoutParams.x = outSize.x - mCurrentFloatingWindow.getWidth();
        } else {
            mFloatViewLayoutParams.x = deltaX;
        }

        if (deltaY < 0) {
            mFloatViewLayoutParams.y = 0;
        } else if (deltaY > (outSize.y - mCurrentFloatingWindow.getHeight())) {
            mFloatViewLayoutParams.y = outSize.y - mCurrentFloatingWindow.getHeight();
        } else {
            mFloatViewLayoutParams.y = deltaY;
        }

        // The layout update is posted to the main looper, where the view was added.
        mHandler.post(() -> {
            mWindowManager.updateViewLayout(mCurrentFloatingWindow, mFloatViewLayoutParams);
        });
    }

    /**
     * Expected to run on the main looper. It replaces any existing overlay with a new one on the
     * current display and returns it, or returns null when there is no display context or window
     * manager, or when addView throws.
     */
    public View startTestFloatwindow() {
        final Context displayContext = Utils.getCurrentDisplayContext(mContext);
        if (null == displayContext) {
            LogUtil.w(TAG, "startTestFloatwindow exit for null Display Context!");
            return null;
        }
        LogUtil.d(TAG, "startTestFloatwindow displayId = " + displayContext.getDisplayId());
        mWindowManager = (WindowManager) displayContext.getSystemService(Context.WINDOW_SERVICE);
        if (null == mWindowManager) {
            LogUtil.w(TAG, "startTestFloatwindow exit for null WindowManager!");
            return null;
        }
        try {
            // Removes the previous overlay before inflating a new one; if that removal throws it
            // tries once more, and a second failure is only logged.
            if (mCurrentFloatingWindow != null) {
                if (mCurrentFloatingWindow.isAttachedToWindow()) {
                    LogUtil.w(TAG, "startTestFloatwindow floatwindow isAttachedToWindow");
                }
                mWindowManager.removeView(mCurrentFloatingWindow);
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.w(TAG, "startTestFloatwindow remove previous duplicate FloatWindow");
            try {
                mWindowManager.removeView(mCurrentFloatingWindow);
            } catch (Exception ignored) {
                LogUtil.w(TAG, "startTestFloatwindow previous FloatWindow not attached");
            }
        }
        Log.d("BlackBlockTrace", "The function protected");
        LayoutInflater factory = LayoutInflater.from(displayContext);
        View rootView = factory.inflate(R.layout.blackblock_switch_layout, null);
        TextView oneTimeButtonView = rootView.findViewById(R.id.onetimeallowbutton);
        mFloatViewLayoutParams = new WindowManager.LayoutParams();
        // Window type: a keyguard dialog while locked, or while the dialer is on top before the
        // user has unlocked since screen-off, so the overlay shows over the lock screen; otherwise
        // an application overlay; TYPE_PHONE below API 26.
        if (Build.VERSION.SDK_INT >= 26) {
            KeyguardManager km = displayContext.getSystemService(KeyguardManager.class);
            LogUtil.d(TAG, "startTestFloatwindow isDeviceLocked= " + km.isDeviceLocked()
                    + " isDeviceSecure = " + km.isDeviceSecure() + " mTopPackage = " + mTopPackage);
            if (km.isDeviceLocked() || ("com.android.dialer".equals(mTopPackage) && !mCheckUserPresent) ) {
                mFloatViewLayoutParams.type = WindowManager.LayoutParams.TYPE_KEYGUARD_DIALOG;
            } else {
                mFloatViewLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            }
        } else {
            mFloatViewLayoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        mFloatViewLayoutParams.format = PixelFormat.RGBA_8888;
        mFloatViewLayoutParams.width = displayContext.getResources().getDimensionPixelSize(
                R.dimen.pm_ops_floating_window_total_width);
        mFloatViewLayoutParams.height = displayContext.getResources().getDimensionPixelOffset(
                R.dimen.pm_ops_floating_window_height);
        // Not focusable and not touch-modal, so touches outside the overlay still reach the app
        // underneath.
        mFloatViewLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        mFloatViewLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        mFloatViewLayoutParams.x = 0;
        mFloatViewLayoutParams.y = displayContext.getResources().getDimensionPixelSize(
                R.dimen.pm_ops_floating_window_top);

        // Uses the same lock test as the window type. When locked it grants to mLastUsePackage at
        // once and removes the overlay; otherwise, unless a confirm dialog is already showing, a
        // worker thread either grants directly for a no-more-confirm package or opens the dialog.
        oneTimeButtonView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View button) {
                BlackBlockUserDataUploadManager.getInstance(displayContext).addEventSwitchOnce();
                KeyguardManager km = displayContext.getSystemService(KeyguardManager.class);
                if (km.isDeviceLocked() || ("com.android.dialer".equals(mTopPackage) && !mCheckUserPresent) ) {
                    LogUtil.w(TAG, "call setTempAllowForPackage directly for LockScreen at " + mLastUsePackage);
                    setTempAllowForPackage(mLastUsePackage);
                    mHandler.post(mRemoveFloatingWindowRunnable);
                } else {
                    if (mOneTimeAllowDialog != null && mOneTimeAllowDialog.isShowing()) {
                        LogUtil.w(TAG, "Confirm dialog is showing now, doing nothing!");
                        return;
                    }
                    // A new thread each time because showOneTimeAllowDialog prepares its own
                    // Looper on the calling thread and blocks in Looper.loop until the dialog is
                    // cleared.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            if (mNomoreConfirmPackageList.contains(mLastUsePackage)) {
                                setTempAllowForPackage(mLastUsePackage);
                                mHandler.post(mRemoveFloatingWindowRunnable);
                                mBlackFunctionOpStatusCache.updatePackageOpStatusBlackBlockAllowedStatus(mLastUsePackage, mTopPackageUid, true);
                            } else {
                                showOneTimeAllowDialog();
                            }
                        }
                    }).start();
                }
            }
        });
        // mCurrentFloatingWindow is set only after addView succeeds; on failure it is nulled so
        // later removals skip it.
        try {
            LogUtil.d(TAG, "startTestFloatwindow before mWindowManager.addView");
            mWindowManager.addView(rootView, mFloatViewLayoutParams);
            LogUtil.d(TAG, "startTestFloatwindow after mWindowManager.addView");
        } catch (Exception e) {
            LogUtil.d(TAG, "startTestFloatwindow Exception thrown out " + e.getLocalizedMessage());
            mCurrentFloatingWindow = null;
            return null;
        }
        mCurrentFloatingWindow = rootView;
        // Drags by the change in raw position since the previous event and clamps against the
        // display. Example: screen 1080 wide, view 300 wide, x 700 and a move of +200: 900 is past
        // 780, so deltaX becomes 80 and x ends at 780.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            float mDownX = 0;
            float mDownY = 0;
            float mMoveX = 0;
            float mMoveY = 0;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Still consumes events after the overlay has been dropped.
                if (mCurrentFloatingWindow == null || mFloatViewLayoutParams == null) {
                    return true;
                }

                Display display = mWindowManager.getDefaultDisplay();
                Point outSize = new Point();
                display.getSize(outSize);

                int deltaX = 0;
                int deltaY = 0;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mDownX = event.getRawX();
                        mDownY = event.getRawY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        mMoveX = event.getRawX();
                        mMoveY = event.getRawY();
                        deltaX = (int) (mMoveX - mDownX);
                        deltaY = (int) (mMoveY - mDownY);
                        mDownX = mMoveX;
                        mDownY = mMoveY;

                        if (mFloatViewLayoutParams.x + deltaX < 0) {
                            deltaX = -mFloatViewLayoutParams.x;
                        } else if ((mFloatViewLayoutParams.x + deltaX)
                                > (outSize.x - mFloatViewLayoutParams.width)) {
                            deltaX = outSize.x - mFloatViewLayoutParams.width
                                    - mFloatViewLayoutParams.x;
                        }

                        if (mFloatViewLayoutParams.y + deltaY < 0) {
                            deltaY = -mFloatViewLayoutParams.y;
                        } else if ((mFloatViewLayoutParams.y + deltaY)
                                > (outSize.y - mFloatViewLayoutParams.height)) {
                            deltaY = outSize.y - mFloatViewLayoutParams.height
                                    - mFloatViewLayoutParams.y;
                        }

                        mFloatViewLayoutParams.x += deltaX;
                        mFloatViewLayoutParams.y += deltaY;

                        mWindowManager.updateViewLayout(mCurrentFloatingWindow, mFloatViewLayoutParams);
                        break;
                }
                return true;
            }
        });
        return rootView;
    }

    /**
     * Device type of the latest op event; the dialog's accept statistic reports it.
     */
    private int blockedDeviceType;

    /**
     * Entry point for device op changes. The cache is updated first, even with the master switch
     * off, so it is current when the switch turns on. Named packages then get early returns or
     * direct grants; after that an active op either passes on a recent allow or raises the
     * overlay, and an inactive op removes it, with a delay for audio and GPS.
     */
    public synchronized void onDeviceOpStatusChanged(int uid, String packageName, int deviceType, boolean active) {

        blockedDeviceType = deviceType;
        LogUtil.d(TAG, "onDeviceOpStatusChanged packageName = " + packageName + " uid = " + uid + " deviceType = " + deviceType + " active = " + active);
        BlackBlockUserDataUploadManager.getInstance(mContext).checkNeedUploadDataEvent();
        // During a call the dialer's inactive events are not cached, so its audio stays recorded
        // as active for the rest of the call.
        if ("com.android.dialer".equals(packageName) && mPhoneCallStateMonitor.getCurrentCallingState() && !active) {
            LogUtil.d(TAG, "onDeviceOpStatusChanged ignore op events when at calling from dialer deviceType = " + deviceType + " active = " + active);
        } else {
            mBlackFunctionOpStatusCache.updatePackageOpStatus(packageName, uid, deviceType, active);
        }

        // do nothing for switch off
        if (!getStaticBlackblockFeatureStatus()) {
            LogUtil.d(TAG, "onDeviceOpStatusChanged need do nothing for StaticBlackblockFeatureStatus switch off");
            return;
        }

        // Literal 1 is BLACKBLOCK_DEVICE_TYPE_AUDIO.
        if (deviceType == 1 && !active) {
           // if audio is inactive, then set the last package allowed status to not allowed.
           mBlackFunctionOpStatusCache.updatePackageOpStatusBlackBlockAllowedStatus(packageName, uid, false);
        }

        // Set before any setTempAllowForPackage below, which keys the allow history by this uid.
        mTopPackageUid = uid;
        mUid2Package.put(uid, packageName);

        // Only the system uid reporting as the android package is skipped.
        if (isSpecialApp(uid, packageName)) {
            return;
        }

        if ("com.syteza.engine".equals(packageName) && deviceType == 0) {
            LogUtil.d(TAG, "onDeviceOpStatusChanged ignore message packageName = " + packageName
                    + " uid = " + uid
                    + " deviceType = " + deviceType + " active = " + active);
            return;
        }


        if ("com.android.dialer".equals(packageName) && mPhoneCallStateMonitor.getCurrentCallingState() && !active) {
            LogUtil.d(TAG, "onDeviceOpStatusChanged ignore op events from dialer deviceType = " + deviceType + " active = " + active);
            return;
        }

        if ("com.google.android.as".equals(packageName)) {
            LogUtil.d(TAG, "onDeviceOpStatusChanged ignore com.google.android.as packageName = " + packageName
                    + " uid = " + uid
                    + " deviceType = " + deviceType + " active = " + active);
            return;
        }

        // allow gps access for weather center and location service when launched from the launcher
        if (getBlackblockFeatureStatus() &&
                getGpsBlackblockStatus() &&
                ("com.lenovo.weathercenter".equals(packageName) || "com.baidu.map.location".equals(packageName))
                && deviceType == BLACKBLOCK_DEVICE_TYPE_GPS && active) {
            // Both location packages are granted only while the launcher package is on top; with
            // any other top the mask is kept, and the event ends here in both cases.
            LogUtil.d(TAG, "access location with top package = " + mTopPackage);
            if ("com.syteza.launcher".equals(mTopPackage)) {
                setTempAllowForPackage(packageName);
            } else {
                LogUtil.w(TAG, "keep current BlackMask status for not in launcher " + mTopPackage);
            }
            return;
        }

        // AntiTheft feature related
        if ("com.syteza.antitheft".equals(packageName) && active) {
            // Active antitheft ops are always granted, with no overlay.
            LogUtil.d(TAG, "allow for antitheft request for deviceType = " + deviceType);
            setTempAllowForPackage(packageName);
            return;
        }
        LogUtil.d(TAG, "onDeviceOpStatusChanged mLastEnteredPackage = " + mLastEnteredPackage);
        // Dialer audio is granted while the antitheft package is the last one entered under lock.
        if ("com.syteza.antitheft".equals(mLastEnteredPackage) && "com.android.dialer".equals(packageName)
                && deviceType == BLACKBLOCK_DEVICE_TYPE_AUDIO && active) {
            LogUtil.d(TAG, "allow for antitheft request for phone call");
            setTempAllowForPackage(packageName);
            return;
        }

        // An event from any other package resets the uface counter, so counting starts again from
        // zero.
        if (!"com.syteza.uface".equals(packageName) && !"com.tbsmart.levision".equals(packageName)) {
            // clear all camera started flags for other packages
            mCameraOperationEnterFlags = 0;
        }

        // check uface only
        KeyguardManager km = mContext.getSystemService(KeyguardManager.class);
        // Locked branch for uface and levision. Active events with blocking on count up and turn
        // blocking off. An inactive event restores blocking, then, for the camera package still
        // using the camera, it either renews the grant when both uids have history and the
        // camera's is within the minute, or raises the overlay. This branch always returns.
        if ((km.isDeviceLocked() ) && ("com.syteza.uface".equals(packageName) || "com.tbsmart.levision".equals(packageName))) {
            LogUtil.d(TAG, "onDeviceOpStatusChanged package = " + packageName + " isDeviceLocked() = " + km.isDeviceLocked()
                    + " active = " + active);
            if (active) {
                if (getBlackblockFeatureStatus()) {
                    mCameraOperationEnterFlags++;
                    setBlackblockFeatureStatus(false);
                }
            } else {
                LogUtil.d(TAG, "App Ops status: " + mBlackFunctionOpStatusCache.dumpContent());
                LogUtil.w(TAG, "onDeviceOpStatusChanged restoreBlackblockStatus for uface");
                restoreBlackblockStatus();
                for(Integer key : mUid2Package.keySet()) {
                    if ("com.syteza.camera".equals(mUid2Package.get(key)) &&
                            mBlackFunctionOpStatusCache.checkPackageOpStatus(mUid2Package.get(key), key, BLACKBLOCK_DEVICE_TYPE_CAMERA)) {
                        // Both uids must have a history entry, but only the camera package's mark
                        // is checked for age.
                        if (mPackageAllowHistory.get(uid) != null
                                && mPackageAllowHistory.get(key) != null
                                && checkAllowInOneMinute(mPackageAllowHistory.get(key))) {
                            LogUtil.w(TAG, "onDeviceOpStatusChanged setTempAllowForPackage for camera");
                            setTempAllowForPackage(packageName);
                        } else {
                            LogUtil.w(TAG, "onDeviceOpStatusChanged camera using");
                            if (getBlackblockFeatureStatus()
                                    && getBlackblockDeviceStatus(BLACKBLOCK_DEVICE_TYPE_CAMERA) == BLACKBLOCK_DEVICE_STATUS_ON) {
                                startToShowFloatingWindow(uid, packageName, deviceType);
                            }
                        }
                    }
                }
            }
            LogUtil.w(TAG, "onDeviceOpStatusChanged process complete for uface");
            return;
        } else if ((km.isDeviceLocked() ) && ("com.syteza.camera".equals(packageName) && active) ) {
            LogUtil.w(TAG, "onDeviceOpStatusChanged start secure camera");
            if (getBlackblockFeatureStatus()) {
                if (mPackageAllowHistory.get(uid) == null) {
                    LogUtil.w(TAG, "onDeviceOpStatusChanged restoreBlackblockStatus for camera");
                    restoreBlackblockStatus();
                } else if (mPackageAllowHistory.get(uid) != null
                        && mPackageAllowHistory.get(mTopPackageUid) != null
                        && checkAllowInOneMinute(mPackageAllowHistory.get(mTopPackageUid))) {
                    LogUtil.w(TAG, "onDeviceOpStatusChanged setTempAllowForPackage for camera");
                    setTempAllowForPackage(packageName);
                } else {
                    // restore here
                    LogUtil.w(TAG, "onDeviceOpStatusChanged restoreBlackblockStatus for camera");
                    restoreBlackblockStatus();
                }
            }
        }

        if (!active && ("com.syteza.uface".equals(packageName) || "com.tbsmart.levision".equals(packageName))) {
            // Counts down what the locked branch counted up; only the event that brings it to
            // exactly zero restores. Example: from 2, the first inactive event leaves 1 and
            // changes nothing, the second restores.
            mCameraOperationEnterFlags--;
            LogUtil.d(TAG, "onDeviceOpStatusChanged" + " isDeviceLocked() = " + km.isDeviceLocked() + " active = " + active
                    + " mCameraOperationEnterFlags = " + mCameraOperationEnterFlags);
            if (mCameraOperationEnterFlags == 0) {
                // restore once
                LogUtil.w(TAG, "onDeviceOpStatusChanged restoreBlackblockStatus for uface");
                restoreBlackblockStatus();
            }
            return;
        } else if (Utils.isDisableCameraBlackFunction() && deviceType == BLACKBLOCK_DEVICE_TYPE_CAMERA) {
            if (getCameraBlackblockStatus()) {
                setCameraBlackblockEnabled(false);
            }
            return;
        } else if (active) {
            // check last allowed status
            if (checkAndUpdateBlackblockStatus(packageName, uid)) {
                // A fresh allow for the top app, or the uface-under-launcher case, lets the op
                // through without an overlay.
                LogUtil.w(TAG, "onDeviceOpStatusChanged pass op status changed for just allowed!");
                return;
            }
        }

        // Overlays are raised or removed here only while runtime blocking and this device's
        // blocking are both on.
        if (getBlackblockFeatureStatus()
                && getBlackblockDeviceStatus(deviceType) == BLACKBLOCK_DEVICE_STATUS_ON) {
            if (active) {
                // Raises the overlay and records the op for statistics with the device type
                // shifted by one; for the dialer during a call it also switches audio blocking
                // back on.
                startToShowFloatingWindow(uid, packageName, deviceType);
                Log.d("BlackBlockTrace", "the packagename:"+packageName+"deviceType"+deviceType);
                if (null != mContext) {
                    // statistics
                    EventTrackerUtils.trackZSC128Event(mContext, deviceType + 1, packageName);
                }
                if ("com.android.dialer".equals(packageName) && mPhoneCallStateMonitor.getCurrentCallingState() && active) {
                    LogUtil.w(TAG, "onDeviceOpStatusChanged reset audio status for dialer!");
                    setAudioBlackblockEnabled(true);
                }
            } else {
                // An inactive op keeps the overlay while the caption package is in the foreground
                // and still using audio; if that package is not installed the check is skipped.
                boolean isUsed = false;
                try {
                    ApplicationInfo applicationInfo = mContext.getPackageManager().getApplicationInfo("com.lenovo.levoice.caption", PackageManager.GET_ACTIVITIES);
                    if (mForegroundPackageNames != null && mForegroundPackageNames.contains("com.lenovo.levoice.caption")) {
                        isUsed = mBlackFunctionOpStatusCache.checkPackageOpStatus("com.lenovo.levoice.caption", applicationInfo.uid, 1);
                    }

                    LogUtil.d(TAG, "onDeviceOpStatusChanged check com.lenovo.levoice.caption audio permission status , isUsed = " + isUsed);
                    if (isUsed) {
                        return;
                    }
                } catch(PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

                // Audio and GPS removal waits 3 seconds and is skipped if
                // ZuiOpsServiceHelper.mActive is set by then; camera removal is immediate.
                if (deviceType == BLACKBLOCK_DEVICE_TYPE_AUDIO || deviceType == BLACKBLOCK_DEVICE_TYPE_GPS) {
                    // delay 3 seconds
                    LogUtil.w(TAG, "onDeviceOpStatusChanged delay call removeFloatingWindow");
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            LogUtil.w(TAG, "onDeviceOpStatusChanged delay remove floating dialog!");
                            if(!ZuiOpsServiceHelper.mActive) {
                                removeFloatingWindow(uid, packageName, deviceType);
                            }
                        }
                    }, 3 * 1000);
                } else {
                    LogUtil.w(TAG, "onDeviceOpStatusChanged call removeFloatingWindow");
                    removeFloatingWindow(uid, packageName, deviceType);
                }
            }
        }
        // Starts the one-minute grace period for an app that was allowed and has just stopped.
        if (!active && !getBlackblockFeatureStatus()) {
            // refresh allow history time when returning to black screen
            markLastTimeUsed(uid);
        }
        LogUtil.d(TAG, "leave onDeviceOpStatusChanged");
    }

    private boolean isSpecialApp(int uid, String packageName) {
        return (Process.SYSTEM_UID == uid)
                && ("android".equals(packageName));
    }

    /**
     * Queued at the front so removal runs before other main-looper work already waiting, such as a
     * pending show.
     */
    public void removeFloatWindow() {
        mHandler.postAtFrontOfQueue(mRemoveFloatingWindowRunnable);
    }

    /**
     * Main-looper handler for all overlay work; as a field initializer it exists before the
     * constructor body runs.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Called on each foreground activity change, and re-run by the settings observer with the
     * current top app when the master setting turns on.
     */
    public void checkActivityChanged(String packageName, int uid) {
        // Changes to the desktop launcher package are ignored entirely and leave the top app
        // unchanged.
        if (TextUtils.equals(packageName, "com.syteza.desktoplauncher")) {
            return;
        }
        LogUtil.d(TAG, "checkActivityChanged " + "enter into Package: " + packageName + " uid = " + uid);

        KeyguardManager km = mContext.getSystemService(KeyguardManager.class);
        // mLastEnteredPackage keeps the antitheft package while locked and is cleared on any
        // change once unlocked; a locked change to another package leaves it as it was.
        if ("com.syteza.antitheft".equals(packageName) && km.isDeviceLocked()) {
            // keep last antitheft package
            LogUtil.d(TAG, "checkActivityChanged add antitheft for isDeviceLocked = " + km.isDeviceLocked());
            mLastEnteredPackage = packageName;
        } else if (!km.isDeviceLocked()) {
            LogUtil.d(TAG, "checkActivityChanged clear antitheft for isDeviceLocked = " + km.isDeviceLocked());
            mLastEnteredPackage = "";
        }

        // When the caption package is in the foreground and using audio while the entered package
        // uses no device, the caption package stays the top app so its audio state survives the
        // switch; any lookup error falls back to the entered package.
        boolean levoiceOp = false;
        if (null != mForegroundPackageNames && mForegroundPackageNames.contains("com.lenovo.levoice.caption")
                && !TextUtils.equals(packageName, "com.lenovo.levoice.caption")) {
            try {
                ApplicationInfo applicationInfo = mContext.getPackageManager().getApplicationInfo("com.lenovo.levoice.caption", PackageManager.GET_ACTIVITIES);
                LogUtil.d(TAG, "checkActivityChanged com.lenovo.levoice.caption uid = " + applicationInfo.uid);
                boolean stateAudioUsed = mBlackFunctionOpStatusCache.checkPackageOpStatus("com.lenovo.levoice.caption", applicationInfo.uid, 1);
                boolean stateOthersInused = (mBlackFunctionOpStatusCache.checkPackageOpStatus(packageName, uid, BLACKBLOCK_DEVICE_TYPE_CAMERA) ||
                        mBlackFunctionOpStatusCache.checkPackageOpStatus(packageName, uid, BLACKBLOCK_DEVICE_TYPE_AUDIO) ||
                        mBlackFunctionOpStatusCache.checkPackageOpStatus(packageName, uid, BLACKBLOCK_DEVICE_TYPE_GPS));
                if ((stateAudioUsed) && !stateOthersInused) {
                    levoiceOp = true;
                    mTopPackage = "com.lenovo.levoice.caption";
                    mTopPackageUid = applicationInfo.uid;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (!levoiceOp) {
            mTopPackage = packageName;
            mTopPackageUid = uid;
        }

        // Synchronized against op events, which also write mUid2Package and read the allow
        // history.
        synchronized (this) {
            mUid2Package.put(mTopPackageUid, mTopPackage);
            refreshAndUpdateBlackblockStatus(mTopPackage, mTopPackageUid);
        }
        // The overlay belongs to mLastUsePackage, so it is removed when a different app comes to
        // the top, except in the caption case.
        if (mCurrentFloatingWindow != null && !mTopPackage.equals(mLastUsePackage) && !levoiceOp) {
            LogUtil.d(TAG, "checkActivityChanged call removeFloatWindow");
            removeFloatWindow();
            clearDialogContext();
        }

        // Beyond this point runtime blocking is on: the trigger package is granted at once, and
        // otherwise an overlay is requested for each device the top app is recorded as using, only
        // for device types whose blocking is on.
        if (!getBlackblockFeatureStatus()) {
            LogUtil.d(TAG, "checkActivityChanged return for feature off");
            return;
        }

        if ("com.lenovo.levoice.trigger".equals(mTopPackage)) {
            LogUtil.d(TAG, "checkActivityChanged allow for levoice trigger!");
            setTempAllowForPackage(mTopPackage);
            return;
        }

        LogUtil.d(TAG, "checkActivityChanged dumpcontent for OpStatusCache: "
                + mBlackFunctionOpStatusCache.dumpContent());
        if (mBlackFunctionOpStatusCache.checkPackageOpStatus(mTopPackage, mTopPackageUid, BLACKBLOCK_DEVICE_TYPE_CAMERA)
                && getBlackblockDeviceStatus(BLACKBLOCK_DEVICE_TYPE_CAMERA) == BLACKBLOCK_DEVICE_STATUS_ON) {
            LogUtil.d(TAG, "checkActivityChanged call startToShowFloatingWindow for devicetype = " + BLACKBLOCK_DEVICE_TYPE_CAMERA);
            startToShowFloatingWindow(mTopPackageUid, mTopPackage, BLACKBLOCK_DEVICE_TYPE_CAMERA);
        }

        if (mBlackFunctionOpStatusCache.checkPackageOpStatus(mTopPackage, mTopPackageUid, BLACKBLOCK_DEVICE_TYPE_AUDIO)
                && getBlackblockDeviceStatus(BLACKBLOCK_DEVICE_TYPE_AUDIO) == BLACKBLOCK_DEVICE_STATUS_ON) {
            LogUtil.d(TAG, "checkActivityChanged call startToShowFloatingWindow for devicetype = " + BLACKBLOCK_DEVICE_TYPE_AUDIO);
            startToShowFloatingWindow(mTopPackageUid, mTopPackage, BLACKBLOCK_DEVICE_TYPE_AUDIO);
        }

        if (mBlackFunctionOpStatusCache.checkPackageOpStatus(mTopPackage, mTopPackageUid, BLACKBLOCK_DEVICE_TYPE_GPS)
                && getBlackblockDeviceStatus(BLACKBLOCK_DEVICE_TYPE_GPS) == BLACKBLOCK_DEVICE_STATUS_ON) {
            LogUtil.d(TAG, "checkActivityChanged call startToShowFloatingWindow for devicetype = " + BLACKBLOCK_DEVICE_TYPE_GPS);
            startToShowFloatingWindow(mTopPackageUid, mTopPackage, BLACKBLOCK_DEVICE_TYPE_GPS);
        }
    }

    /**
     * Does nothing when the service or its reflective method is unavailable; invocation errors are
     * printed and swallowed.
     */
    private void setBlackblockDeviceStatus(int devicetype, int status) {
        LogUtil.d(TAG, "setBlackblockDeviceStatus to deviceType = " + devicetype + " status = " + status);
        getService();
        if (mSetBlackblockFeatureDeviceStatus != null && mService != null) {
            try {
                LogUtil.d(TAG, "call mSetBlackblockFeatureDeviceStatus.invoke");
                mSetBlackblockFeatureDeviceStatus.invoke(mService, devicetype, status);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the service's status, or -1 when the call cannot be made or fails, so callers
     * comparing with ON treat a failure as off.
     */
    private int getBlackblockDeviceStatus(int devicetype) {
        LogUtil.d(TAG, "getBlackblockDeviceStatus to deviceType = " + devicetype);
        getService();
        if (mGetBlackblockFeatureDeviceStatus != null && mService != null) {
            try {
                LogUtil.d(TAG, "call mGetBlackblockFeatureDeviceStatus.invoke");
                int result = (int) mGetBlackblockFeatureDeviceStatus.invoke(mService, devicetype);
                LogUtil.d(TAG, "call result = " + result);
                return result;
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    public boolean getCameraBlackblockStatus() {
        return getBlackblockDeviceStatus(BLACKBLOCK_DEVICE_TYPE_CAMERA) == BLACKBLOCK_DEVICE_STATUS_ON;
    }

    public boolean getAudioBlackblockStatus() {
        return getBlackblockDeviceStatus(BLACKBLOCK_DEVICE_TYPE_AUDIO) == BLACKBLOCK_DEVICE_STATUS_ON;
    }

    public boolean getGpsBlackblockStatus() {
        return getBlackblockDeviceStatus(BLACKBLOCK_DEVICE_TYPE_GPS) == BLACKBLOCK_DEVICE_STATUS_ON;
    }

    /**
     * Switching a device off may turn the master switch off through updateBlackBlockFeatureStatus.
     * The camera secure setting then mirrors the status read back from the service, which is -1 if
     * it cannot be read.
     */
    public void setCameraBlackblockEnabled(boolean enable) {
        if (enable) {
            setBlackblockDeviceStatus(BLACKBLOCK_DEVICE_TYPE_CAMERA, BLACKBLOCK_DEVICE_STATUS_ON);
        } else {
            setBlackblockDeviceStatus(BLACKBLOCK_DEVICE_TYPE_CAMERA, BLACKBLOCK_DEVICE_STATUS_OFF);
        }

        updateBlackBlockFeatureStatus();
        LogUtil.d(TAG, "start to call syncToBlackBlockCameraStatusUri");
        syncToBlackBlockCameraStatusUri(getBlackblockDeviceStatus(BLACKBLOCK_DEVICE_TYPE_CAMERA));
    }

    /**
     * Same steps as the camera setter, with no settings mirror for audio.
     */
    public void setAudioBlackblockEnabled(boolean enable) {
        if (enable) {
            setBlackblockDeviceStatus(BLACKBLOCK_DEVICE_TYPE_AUDIO, BLACKBLOCK_DEVICE_STATUS_ON);
        } else {
            setBlackblockDeviceStatus(BLACKBLOCK_DEVICE_TYPE_AUDIO, BLACKBLOCK_DEVICE_STATUS_OFF);
        }
        updateBlackBlockFeatureStatus();
    }


    /**
     * Same steps as setAudioBlackblockEnabled.
     */
    public void setAudioBlackblockEnabledNoCamera(boolean enable) {
        if (enable) {
            setBlackblockDeviceStatus(BLACKBLOCK_DEVICE_TYPE_AUDIO, BLACKBLOCK_DEVICE_STATUS_ON);
        } else {
            setBlackblockDeviceStatus(BLACKBLOCK_DEVICE_TYPE_AUDIO, BLACKBLOCK_DEVICE_STATUS_OFF);
        }
        updateBlackBlockFeatureStatus();
    }

    /**
     * Same steps as the camera setter, with the location secure setting mirrored from the status
     * read back.
     */
    public void setGpsBlackblockEnabled(boolean enable) {
        if (enable) {
            setBlackblockDeviceStatus(BLACKBLOCK_DEVICE_TYPE_GPS, BLACKBLOCK_DEVICE_STATUS_ON);
        } else {
            setBlackblockDeviceStatus(BLACKBLOCK_DEVICE_TYPE_GPS, BLACKBLOCK_DEVICE_STATUS_OFF);
        }
        updateBlackBlockFeatureStatus();
        syncToBlackBlockLocationStatusUri(getBlackblockDeviceStatus(BLACKBLOCK_DEVICE_TYPE_GPS));
    }

    /**
     * Same steps as setGpsBlackblockEnabled.
     */
    public void setGpsBlackblockEnabledNoCamera(boolean enable) {
        if (enable) {
            setBlackblockDeviceStatus(BLACKBLOCK_DEVICE_TYPE_GPS, BLACKBLOCK_DEVICE_STATUS_ON);
        } else {
            setBlackblockDeviceStatus(BLACKBLOCK_DEVICE_TYPE_GPS, BLACKBLOCK_DEVICE_STATUS_OFF);
        }
        updateBlackBlockFeatureStatus();
        syncToBlackBlockLocationStatusUri(getBlackblockDeviceStatus(BLACKBLOCK_DEVICE_TYPE_GPS));
    }

    /**
     * Only ever switches the master off, when none of the three devices reads as on; it never
     * switches it on.
     */
    private void updateBlackBlockFeatureStatus() {
        LogUtil.d(TAG, "updateBlackBlockFeatureStatus");
        if (!getCameraBlackblockStatus()
                && !getAudioBlackblockStatus()
                && !getGpsBlackblockStatus()) {
            setStaticBlackblockFeatureStatus(false);
        }
    }

    /**
     * A service result of 1 means on; any other value, a missing service or a failed call reads as
     * off.
     */
    public boolean getStaticBlackblockFeatureStatus() {
        LogUtil.d(TAG, "getStaticBlackblockFeatureStatus");
        getService();
        if (mGetStaticBlackblockFeatureStatus != null && mService != null) {
            try {
                LogUtil.d(TAG, "call mGetStaticBlackblockFeatureStatus.invoke");
                int result = (int) mGetStaticBlackblockFeatureStatus.invoke(mService);
                LogUtil.d(TAG, "call result = " + result);
                return result == 1 ? true : false;
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Writes the master status to the service, mirrors it to the secure setting watched by this
     * class's observer, sets runtime blocking to match, and when turning off forgets every
     * temporary allow.
     */
    public void setStaticBlackblockFeatureStatus(boolean status) {
        LogUtil.d(TAG, "setStaticBlackblockFeatureStatus");
        getService();
        if (mSetStaticBlackblockFeatureStatus != null && mService != null) {
            try {
                LogUtil.d(TAG, "call mSetStaticBlackblockFeatureStatus.invoke "
                        + " status = " + (status ? 1 : 0));
                mSetStaticBlackblockFeatureStatus.invoke(mService, status ? 1 : 0);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
        syncToBlackBlockStatusUri(status ? 1 : 0);
        setBlackblockFeatureStatus(status);
        if (!status) {
            LogUtil.d(TAG, "clear history record for allowed package!");
            mPackageAllowHistory.clear();
        }
    }

    public boolean getBlackblockFeatureStatus() {
        LogUtil.d(TAG, "getBlackblockFeatureStatus");
        getService();
        if (mGetBlackblockFeatureStatus != null && mService != null) {
            try {
                LogUtil.d(TAG, "call mGetBlackblockFeatureStatus.invoke");
                int result = (int) mGetBlackblockFeatureStatus.invoke(mService);
                LogUtil.d(TAG, "call result = " + result);
                return result == 1 ? true : false;
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * The Settings.System value is written before the service call and whether or not the service
     * is reachable.
     */
    public void setBlackblockFeatureStatus(boolean status) {
        LogUtil.d(TAG, "setBlackblockFeatureStatus");
        getService();
        int real_status = 0;
        if (status) {
            real_status = 1;
            Settings.System.putInt(mContext.getContentResolver(), "BLACK_BLOCK_DEVICES_STATUS", real_status);
        } else {
            real_status = 0;
            Settings.System.putInt(mContext.getContentResolver(), "BLACK_BLOCK_DEVICES_STATUS", real_status);
        }
        if (mSetBlackblockFeatureStatus != null && mService != null) {
            try {
                LogUtil.d(TAG, "call mSetBlackblockFeatureStatus.invoke "
                        + " status = " + real_status);
                mSetBlackblockFeatureStatus.invoke(mService, real_status);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Forwards to the service; does nothing when it is unavailable.
     */
    public void setClipboardIsOpen(boolean status) {
        LogUtil.d(TAG, "setClipboardIsOpen");
        getService();
        if (mSetClipboardIsOpen != null && mService != null) {
            try {
                mSetClipboardIsOpen.invoke(mService, status);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Looks the binder up and caches the proxy; while the lookup returns null it retries on every
     * call.
     */
    private synchronized IZuiSecurityService getService() {
        try {
            LogUtil.d(TAG, "getService");
            if (mService == null) {
                IBinder b = ServiceManager.getService(ZUI_SECURITY_SERVICE_NAME);
                if (b != null) {
                    mService = IZuiSecurityService.Stub.asInterface(b);
                    LogUtil.d(TAG, "getService " + mService);
                }
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "getService Exception " + e);
        }
        return mService;
    }

    /**
     * Moves the overlay to the scroll's current raw position through moveFloatViewBy.
     */
    class FloatViewOnGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                float distanceY) {
            moveFloatViewBy(e2.getRawX(), e2.getRawY());
            return super.onScroll(e1, e2, distanceX, distanceY);
        }
    }

    /**
     * An app still using audio keeps its open-ended allow; any other starts its one-minute grace.
     * Only the uid's first package name leaves the foreground list.
     */
    @Override
    public void onPackageEnterBackground(int uid) {
        LogUtil.d(TAG, "onPackageEnterBackground  Package = "
                + mUid2Package.get(uid));
        if (!mBlackFunctionOpStatusCache.checkPackageOpStatus(mUid2Package.get(uid), uid, 1)) {
            markLastTimeUsed(uid);
        }

        String[] pkgNames = mContext.getPackageManager().getPackagesForUid(uid);
        if (pkgNames != null && pkgNames.length > 0) {
            String thePkgName = pkgNames[0];
            if (null != mForegroundPackageNames) {
                mForegroundPackageNames.remove(thePkgName);
            }
        }
    }

    /**
     * Adds the uid's first package name unless it is already listed, so the list holds no
     * duplicates.
     */
    @Override
    public void onPackageEnterForeground(int uid) {
        LogUtil.d(TAG, "onPackageEnterForeground  Package = "
                + mUid2Package.get(uid));
        String[] pkgNames = mContext.getPackageManager().getPackagesForUid(uid);
        if (pkgNames != null && pkgNames.length > 0) {
            String thePkgName = pkgNames[0];
            if (null != mForegroundPackageNames && !mForegroundPackageNames.contains(thePkgName)) {
                mForegroundPackageNames.add(thePkgName);
            }
        }
    }

    /**
     * Only a uid that had an allow entry gets its cached op status reset and its history dropped;
     * the foreground list is updated in every case.
     */
    @Override
    public void onPackageExit(int uid) {
        LogUtil.d(TAG, "onPackageExit update state for package exit Package = "
                + mUid2Package.get(uid));
        if (mPackageAllowHistory.get(uid) != null) {
            mBlackFunctionOpStatusCache.updatePackageOpStatusOnPackageExit(mUid2Package.get(uid), uid);
            mPackageAllowHistory.remove(uid);
        }
        String[] pkgNames = mContext.getPackageManager().getPackagesForUid(uid);
        if (pkgNames != null && pkgNames.length > 0) {
            String thePkgName = pkgNames[0];
            if (null != mForegroundPackageNames) {
                mForegroundPackageNames.remove(thePkgName);
            }
        }
    }

    /**
     * Registers at most once, observing only the master secure setting and not its descendants.
     */
    private void registerBlackBlockStatusUri(Context context) {
        LogUtil.i(TAG, "registerBlackBlockStatusUri");
        if (mBlackBlockSwitchContentObserver == null) {
            LogUtil.i(TAG, "registerBlackBlockStatusUri");
            mBlackBlockSwitchContentObserver = new BlackBlockSwitchContentObserver(context.getApplicationContext(), null);
            Uri uri = Settings.Secure.getUriFor(BLACK_BLOCK_STATUS_SETTINGS_SECURE_NAME);
            LogUtil.i(TAG, "registerBlackBlockStatusUri getUri : " + uri);
            context.getContentResolver().registerContentObserver(uri, false, mBlackBlockSwitchContentObserver);
        }
    }

    /**
     * Created with a null handler, so onChange runs on the thread that delivers the change rather
     * than on the main looper.
     */
    class BlackBlockSwitchContentObserver extends ContentObserver {
        private Context mContext;
        private Handler handler;

        public BlackBlockSwitchContentObserver(Context context, Handler handler) {
            super(handler);
            this.mContext = context.getApplicationContext();
            this.handler = handler;
        }

        @Override
        public void onChange(boolean selfChange) {
            LogUtil.i(TAG, "AppLockSwitchContentObserver enter onChange");
            super.onChange(selfChange);
            try {
                // Value 0 posts overlay removal; value 1 re-evaluates the current top app, which
                // can raise the overlay again. Writes made by setStaticBlackblockFeatureStatus in
                // this process arrive here too.
                int value = Settings.Secure.getInt(mContext.getContentResolver(), BLACK_BLOCK_STATUS_SETTINGS_SECURE_NAME, BLACKBLOCK_DEVICE_STATUS_OFF);
                LogUtil.i(TAG, "AppLockSwitchContentObserver onChange Settings changed to " + value);
                mBlackBlockFeatureStatusOn = (value == 1);
                if (value == 0) {
                    mHandler.post(mRemoveFloatingWindowRunnable);
                } else if ( BLACKBLOCK_DEVICE_STATUS_ON  == value) {
                    checkActivityChanged(mTopPackage, mTopPackageUid);
                }
                LogUtil.d(TAG, "BlackBlockSwitchContentObserver value : " + value);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes the master value, then re-reads the camera and GPS statuses into their own settings;
     * a status that cannot be read is written as -1.
     */
    private void syncToBlackBlockStatusUri(int value) {
        LogUtil.d(TAG, "syncToBlackBlockStatusUri to status = " + value);
        Settings.Secure.putInt(mContext.getContentResolver(), BLACK_BLOCK_STATUS_SETTINGS_SECURE_NAME, value);
        LogUtil.d(TAG, "start to call syncToBlackBlockCameraStatusUri");
        syncToBlackBlockCameraStatusUri(getBlackblockDeviceStatus(BLACKBLOCK_DEVICE_TYPE_CAMERA));
        syncToBlackBlockLocationStatusUri(getBlackblockDeviceStatus(BLACKBLOCK_DEVICE_TYPE_GPS));
    }

    private void syncToBlackBlockCameraStatusUri(int value) {
        LogUtil.d(TAG, "syncToBlackBlockStatusUri to status = " + value);
        Settings.Secure.putInt(mContext.getContentResolver(), BLACK_BLOCK_CAMERA_STATUS_SETTINGS_SECURE_NAME, value);
    }

    private void syncToBlackBlockLocationStatusUri(int value) {
        LogUtil.d(TAG, "syncToBlackBlockStatusUri to status = " + value);
        Settings.Secure.putInt(mContext.getContentResolver(), BLACK_BLOCK_LOCATION_STATUS_SETTINGS_SECURE_NAME, value);
    }

    private static final String BLACK_BLOCK_STATUS_SETTINGS_SECURE_NAME = "zui_permissions_blackmask_status";
    private static final String BLACK_BLOCK_CAMERA_STATUS_SETTINGS_SECURE_NAME = "zui_permissions_blackmask_camera_status";
    private static final String BLACK_BLOCK_LOCATION_STATUS_SETTINGS_SECURE_NAME = "zui_permissions_blackmask_location_status";
    /**
     * Keys of the secure settings that mirror the service switches; the last is the
     * shared-preferences key of the no-more-confirm list.
     */
    private static final String BLACK_BLOCK_APP_DIALOG_SETTINGS = "zuisecurity_blackblock_dialog_nomore_ask_apps";

    private MessageDialog mOneTimeAllowDialog;
    private Looper mLooper = null;
    private Handler mDialogHandler = null;

    /**
     * Runs on the worker thread started by the one-time button. When mLooper is null it prepares a
     * Looper, posts dialog creation to it and blocks in Looper.loop until clearDialogContext quits
     * it; when mLooper is already set, nothing is shown.
     */
    private void showOneTimeAllowDialog() {
        LogUtil.d(TAG, "enter into showOneTimeAllowDialog");
        // The don't-ask-again box starts checked each time; its listener flips mIsChecked on every
        // change instead of reading isChecked.
        mIsChecked = true;
        int string_id = 0;
        boolean isDisableCameraFunction = Utils.isDisableCameraBlackFunction();
        if (!isDisableCameraFunction) {
            string_id = R.string.black_block_popup_dialog_body_text;
        } else {
            string_id = R.string.black_block_popup_dialog_body_no_camera_text;
        }
        // getAppName returns null for a package that is not installed.
        String dialogContent = mContext.getResources().getString(string_id, getAppName(mLastUsePackage));
        final MessageDialog.Builder builder = new MessageDialog.Builder(mContext)
                .setTitle(R.string.black_block_popup_dialog_title_text)
                .setCancelable(false)
                .setMessage(dialogContent)
                .setCheckMessage(R.string.black_block_popup_dialog_check_text, mIsChecked)
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        mIsChecked = !mIsChecked;
                    }
                })
                .setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                    // Cancel only closes the dialog; the overlay and blocking stay as they were.
                    public void onClick(DialogInterface dialog, int which) {
                        clearDialogContext();
                    }
                })
                .setPositiveButton(R.string.pm_ops_dialog_this_time_allow, new DialogInterface.OnClickListener() {
                    // Accepting records the statistic, stores the package when the box is checked,
                    // grants to mLastUsePackage under the current mTopPackageUid, removes the
                    // overlay and marks the cache entry as allowed.
                    public void onClick(DialogInterface dialog, int which) {
                        Log.d("BlackBlockTrace", "Accepted:" + mLastUsePackage+ " Device type："+blockedDeviceType);
                        if (null != mContext) {
                            // statistics
                            EventTrackerUtils.trackZSC129Event(mContext, blockedDeviceType + 1, mLastUsePackage);
                        }

                        if (mIsChecked && !mNomoreConfirmPackageList.contains(mLastUsePackage)) {
                            mNomoreConfirmPackageList.add(mLastUsePackage);
                            saveNomoreConfirmPackageList();
                        }
                        setTempAllowForPackage(mLastUsePackage);
                        mHandler.post(mRemoveFloatingWindowRunnable);
                        clearDialogContext();
                        mBlackFunctionOpStatusCache.updatePackageOpStatusBlackBlockAllowedStatus(mLastUsePackage, mTopPackageUid, true);
                    }
                });
        try {
            if (mLooper == null) {
                LogUtil.d(TAG,"showPopupDialog looper prepare");
                Looper.prepare();
                mLooper = Looper.myLooper();
                mDialogHandler = new Handler(mLooper);
                mDialogHandler.post(new Runnable() {

            @Override
            public void run() {
                LogUtil.d(TAG, "in showOneTimeAllowDialog before call dialog show");
                mOneTimeAllowDialog = builder .create();
                mOneTimeAllowDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_PHONE);
                mOneTimeAllowDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
                mOneTimeAllowDialog.setCanceledOnTouchOutside(false);
                mOneTimeAllowDialog.show();
                        // The dismiss listener is attached after show, so any way the dialog
                        // closes ends in clearDialogContext.
                        mOneTimeAllowDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialogInterface) {
                                LogUtil.d(TAG, "showOneTimeAllowDialog onDismiss enter ");
                                clearDialogContext();
                            }
                        });
            }
        });
                LogUtil.d(TAG,"showOneTimeAllowDialog loop");
                Looper.loop();
            }
    	} catch(Exception e) {
    		LogUtil.d(TAG,"showPopupDialog looper prepare Exception " +e);
    	}
    }

    /**
     * Called from both buttons, on dismiss, when the top app changes, and when the window is
     * removed. It drops the references and quits the dialog looper.
     */
    private void clearDialogContext() {
        if (mOneTimeAllowDialog != null) {
            if (mOneTimeAllowDialog.isShowing()) {
                mOneTimeAllowDialog.dismiss();
            }
            mOneTimeAllowDialog = null;
        }
        // Quitting lets Looper.loop in showOneTimeAllowDialog return, which ends the worker
        // thread; resetting mLooper lets the next dialog prepare a new one.
        Looper looper = mLooper;
        if (looper != null) {
            looper.quitSafely();
            mLooper = null;
        }
        if (mDialogHandler != null) {
            LogUtil.d(TAG, "Handler().quit()");
            mDialogHandler = null;
        }
    }

    /**
     * State of the dialog's don't-ask-again box; read when the positive button is pressed.
     */
    private boolean mIsChecked = true;

    /**
     * Returns the installed label, or null when the package is not found.
     */
    private String getAppName(String packageName) {
        PackageManager packageManager = null;
        ApplicationInfo applicationInfo = null;
        packageManager = mContext.getPackageManager();
        try {
            applicationInfo = packageManager.getApplicationInfo(packageName,0);
            if(applicationInfo == null){
                return null;
            }
        } catch (PackageManager.NameNotFoundException ignore) {
            return null;
        }
        return packageManager.getApplicationLabel(applicationInfo).toString();
    }


    /**
     * Feeds ScreenStatusReceiver, which keeps mCheckUserPresent for the window-type and
     * one-time-button lock tests.
     */
    private void initScreenStatusReceiver() {
        mScreenStatusReceiver = new ScreenStatusReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        // get the notification of user presents.
        intentFilter.addAction(Intent.ACTION_USER_PRESENT);
        mContext.registerReceiver(mScreenStatusReceiver, intentFilter);
    }
}
