/*
 * Hosts the app-lock list screen. It may first require password verification, then initCreate
 * registers a broadcast receiver, shows AppLockMainFragment and loads data in two loader stages:
 * the first fills mLockApp, and its completion starts the second, which builds mExcludeLockApp
 * from mLockApp. The FragmentCallBack methods expose the stage flags and both lists. addLockApp
 * and removeLockApp move entries between the lists and write the change to DataManager, the insert
 * on its own thread. The receiver reloads the lists, asks for the password again after unlock or
 * finishes the activity, and onPause sends the close broadcast when another package comes to the
 * front.
 */
package com.syteza.safecenter.applock.ui;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.LoaderManager;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Loader;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zenderen.utils.AnalyticsTracker.EventTrackerUtils;
import com.zenderen.utils.AnalyticsTracker.ZenderenAnalyticsTracker;
import com.zenderen.utils.log.LogUtil;
import com.zenderen.utils.ui.ActivityUtil;
import com.syteza.safecenter.applock.R;
import com.syteza.safecenter.applock.beans.AppInfo;
import com.syteza.safecenter.applock.constant.Constant;
import com.syteza.safecenter.applock.datalayer.DataManager;
import com.syteza.safecenter.applock.interfaces.FragmentCallBack;
import com.syteza.safecenter.applock.loader.AppInfoLoader;
import com.syteza.safecenter.applock.utils.VerifyPwdUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppLockMainActivity extends FragmentActivity implements FragmentCallBack {

    private final static String TAG = "APPLOCK::AppLockMainActivity";
    public static final String ACTION_CLOSE_MAINACTIVITY = "com.syteza.safecenter.applock.ACTION_CLOSE_MAINACTIVITY";
    private SearchAppAddReceiver mSearchAppAddReceiver;
    private String mSourcePackageName;
    private String mTopActivity;
    /**
     * Set when the first-stage loader delivers mLockApp; isSecStageInit is set when the exclude
     * list arrives and is cleared while the receiver rebuilds it.
     */
    private boolean isFirstStageInit = false;
    private boolean isSecStageInit = false;
    /**
     * Set by addLockApp and by the search-add broadcast, and cleared only by a first-stage getData
     * call.
     */
    private boolean mIsDataChange = false;
    /**
     * getData hands out these list objects themselves, and the loaders and receiver replace them
     * with new lists, so a caller holding an earlier list does not see later replacements.
     */
    private List<AppInfo> mLockApp = new ArrayList<>();
    private List<AppInfo> mExcludeLockApp = new ArrayList<>();
    protected Context mContext;
      /**
       * Created with the activity on the main thread, so runnables posted by the receiver's worker
       * thread assign fields on the main thread.
       */
      private Handler mHandler = new Handler();
   	private DataManager dataManager = null;
   	public final static String SEARCH_APP_ADD_ACTION = "com.syteza.safecenter.applock.ADD_SEARCH_APP_RECEIVER_ACTION";
   	/**
   	 * Read from the "activity_tag" extra; when it equals the main navigation class name,
   	 * initialization waits for a RESULT_OK verification.
   	 */
   	private String mActivityTag = null;
    private FragmentManager.OnBackStackChangedListener mOnBackStackChangedListener;

    // Result of the password verification; MIN_VALUE until a result arrives
    private int mResultCode = Integer.MIN_VALUE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getApplicationContext();
        ActivityUtil.configureStatusBarStyle(this);

        Intent intent = getIntent();
        mSourcePackageName = FmActivityUtils.reflectGetReferrer(this);
        if(!TextUtils.isEmpty(mSourcePackageName)) {
        	VerifyPwdUtils.getInstance(mContext).syncSourceName(mSourcePackageName);
        }
        if (null != intent) {
            mActivityTag = intent.getStringExtra("activity_tag");
            final String resultStr = intent.getStringExtra("SQ_FPAPPlock");
            if("EnterFBAL".equals(resultStr)){
                // The event is sent three seconds later on a separate thread; an interrupted sleep
                // is ignored and the event is still tracked.
                new Thread(){
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(3000);
                        } catch (Exception e) {
                        }
                        ZenderenAnalyticsTracker.trackEvent("SQ_FPAPPlock", "EnterFBAL");
                    }
                }.start();
            }
            setContentView(R.layout.applock_main_activity_layout);

            // Coming from the main navigation, the password has to be verified first
            if(mResultCode != RESULT_OK && TextUtils.equals(mActivityTag, "com.syteza.safecenter.ui.MainNavigationActivity")) {
                // The verification result returns through onActivityResult under
                // LOCK_REQUEST_VERIFICATION_PWD, which calls initCreate on RESULT_OK.
                VerifyPwdUtils.getInstance(mContext).verifyPass(this, Constant.LOCK_REQUEST_VERIFICATION_PWD, getString(R.string.applock_title));
            }
        }

    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Initialize right away unless a password verification is still pending
        if(mResultCode == RESULT_OK || !TextUtils.equals(mActivityTag, "com.syteza.safecenter.ui.MainNavigationActivity")) {
            // In the pending case initCreate runs later from onActivityResult instead.
            initCreate();
        }
    }

    /**
     * Can run more than once, from onAttachedToWindow and from each RESULT_OK verification. It
     * unregisters any earlier receiver before registering a new one, adds the fragment only when
     * the back stack is empty, and removes the shared back-stack listener before adding it again,
     * so repeated calls leave one receiver and one listener.
     */
    private void initCreate() {
    	 FmActivityUtils.setStatusBarHeight(this, R.id.applock_statusbar_stub_view);
       dataManager = new DataManager(getApplicationContext());
       if(mSearchAppAddReceiver != null) {
           unregisterReceiver(mSearchAppAddReceiver);
       }
       mSearchAppAddReceiver = new SearchAppAddReceiver();
   	IntentFilter filter = new IntentFilter();
   	filter.addAction(SEARCH_APP_ADD_ACTION);
   	filter.addAction(Intent.ACTION_SCREEN_OFF);
   	filter.addAction(Intent.ACTION_USER_PRESENT);
   	filter.addAction(ACTION_CLOSE_MAINACTIVITY);
   	 // The permission string limits delivery to senders holding it, and the null handler makes
   	 // onReceive run on the main thread.
   	 registerReceiver(mSearchAppAddReceiver, filter, "com.syteza.safecenter.applock.activity.permission", null);
   	 
       AppLockMainFragment fragment = new AppLockMainFragment();
       fragment.setActivityTag(TextUtils.isEmpty(mActivityTag) ? null:mActivityTag);
       FragmentManager fm = getSupportFragmentManager();
       if(fm.getBackStackEntryCount() <= 0) {
       	FragmentTransaction transaction = fm.beginTransaction();
       	transaction.replace(R.id.fragment_container, fragment, fragment.getClass().getSimpleName());
       	// Putting the first fragment on the back stack makes it count as one entry, which
       	// onBackPressed and the back-stack listener rely on.
       	transaction.addToBackStack(null);
       	transaction.commit();
       }


       // Only the first stage starts here; its onLoadFinished starts loader 1, because the second
       // stage needs mLockApp.
       getLoaderManager().initLoader(0, null, new initFristStage());
       Log.i("APPLOCK::Utils", "initLoader");
       getSupportFragmentManager().removeOnBackStackChangedListener(getBackListener());
       getSupportFragmentManager().addOnBackStackChangedListener(getBackListener());


       ApplockActivityUtils.setStatusBarHeight(this, R.id.applock_statusbar_stub_view);
   }
     /**
      * Returns true as soon as a running process named com.android.settings is found, otherwise
      * false.
      */
     public boolean enforceVaild(int uid) {
        String packageName = "com.android.settings";
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
          List<ActivityManager.RunningAppProcessInfo> pids = am.getRunningAppProcesses();
          // Look for the settings process among the running processes
          for (ActivityManager.RunningAppProcessInfo procInfo : pids) {
              if (packageName.equals(procInfo.processName)) {
                  return true;
              }
          }
          return false;

      }

    @Override
    protected void onResume() {
        super.onResume();

        LogUtil.d(TAG, "onResume is called");

        // Status bar icon color follows the current theme
        if (ActivityUtil.getAppLockCurrentTheme(this) == 0) {
            LogUtil.d(TAG, "MainActivity DEFAULT_THEME");
            setDarkStatusIcon(true);
            ActivityUtil.setStatusBarIconColor(this, R.color.applock_statusbar_icon_color);

        }else {
            LogUtil.d(TAG, "MainActivity Dark_THEME");
            setDarkStatusIcon(false);
            ActivityUtil.setStatusBarIconColor(this, R.color.applock_statusbar_color);

        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        LogUtil.d(TAG, "MainActivity onStop");
    }

    /**
     * Changes only the light-status-bar bit with OR or AND-NOT, keeping the other visibility flags
     * of the decor view.
     */
    private void setDarkStatusIcon(boolean bDark){
        View decorView = getWindow().getDecorView();
        if (decorView != null) {
            int vis = decorView.getSystemUiVisibility();
            if (bDark) {
                vis |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                vis &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            decorView.setSystemUiVisibility(vis);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Also updates mTopActivity with the top class name, which the checks below and the close
        // receiver read.
        String topActivity = getTopActivity(this);

        if(!TextUtils.isEmpty(topActivity)) {
            LogUtil.d(TAG, "MainActivity top activity " + topActivity + ",,currentTopActivity = " + mTopActivity);
            // With the engine package on top, nothing is done, so neither a result nor the close
            // broadcast is sent.
            if(TextUtils.equals(topActivity, "com.syteza.engine")) {
                return;
            }
            // Settings on top sets result 2 unless its learning-mode confirmation screen is the
            // top class.
            if(TextUtils.equals(topActivity, "com.android.settings") && !TextUtils.equals(mTopActivity, "com.android.settings.learningmode.LearningModeConfirmCredentialActivity")) {
                setResult(2);
            }

            // Another app came to the front: close this activity
            if(!TextUtils.isEmpty(mTopActivity)) {
                if(!mTopActivity.contains("com.android.settings.password") ) {

                    if(!TextUtils.isEmpty(topActivity)) {
                        if (!getPackageName().equals(topActivity)) {
                            Intent closeMainIntent = new Intent();
                            closeMainIntent.setAction(ACTION_CLOSE_MAINACTIVITY);
                            // The receiver registered in initCreate handles this by setting result
                            // 2 and finishing, unless the learning-mode confirmation is on top.
                            sendBroadcast(closeMainIntent);
                        }
                    }
                }
            }
        }
    }

    /**
     * Reads only the first running task: stores its top class name in mTopActivity and returns its
     * top package name, or null when the list is null.
     */
    String getTopActivity(Activity activity) {
        ActivityManager manager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> activitys = manager.getRunningTasks(1);

        if(null != activitys) {
            mTopActivity = activitys.get(0).topActivity.getClassName();

            return activitys.get(0).topActivity.getPackageName().toString();
        }
        return null;
    }

    @Override
    protected void onDestroy() {
        getLoaderManager().destroyLoader(0);
        // Both loader ids are released: 0 for the first stage and 1 for the second.
        getLoaderManager().destroyLoader(1);
        getSupportFragmentManager().removeOnBackStackChangedListener(getBackListener());
        if(mSearchAppAddReceiver != null) {
            unregisterReceiver(mSearchAppAddReceiver);
        }
        String topActivity = getTopActivity(this);

        // Settings still on top while this activity is destroyed sets result 1.
        if (TextUtils.equals(topActivity, "com.android.settings")){
            setResult(1);
        }
        super.onDestroy();

        Intent intent = new Intent("com.syteza.safecenter.system_setting_change");
        sendBroadcast(intent);
    }

    @Override
    public void onBackPressed() {
        // With only the main fragment left, the activity finishes instead of popping that entry
        // and leaving the container empty.
        if(getSupportFragmentManager().getBackStackEntryCount() <= 1) {
            finish();
        }else {
            super.onBackPressed();
        }

    }

    /**
     * Unknown stage values report false.
     */
    @Override
    public boolean isInitComplete(int stage) {
        switch (stage) {
        case FragmentCallBack.INIT_FIRST_STAGE:
            return isFirstStageInit;
        case FragmentCallBack.INIT_SEC_STAGE:
            return isSecStageInit;
        default:
            return false;
        }

    }

    /**
     * Sorts the stored list in place before returning it. A first-stage read clears mIsDataChange,
     * and unknown stages return null.
     */
    @Override
    public List<AppInfo> getData(int stage) {
        switch (stage) {
        case FragmentCallBack.INIT_FIRST_STAGE:
        	mIsDataChange = false;
        	 Collections.sort(mLockApp);
            return mLockApp;
        case FragmentCallBack.INIT_SEC_STAGE:
        	Collections.sort(mExcludeLockApp);
            return mExcludeLockApp;
        default:
            return null;
        }
    }

    /**
     * Adds each app not already in mLockApp, as judged by equals, and removes all given apps from
     * mExcludeLockApp. Package names are joined with a trailing comma for the event, e.g. two apps
     * "a" and "b" give "a,b,", and the same list object goes to the insert thread.
     */
    @Override
    public void addLockApp(List<AppInfo> appInfos) {
    	StringBuffer key = new StringBuffer();
        for (AppInfo content : appInfos) {
        	 if(!mLockApp.contains(content)) {
                 mLockApp.add(content);
             }
             Log.d("AppLockStat", content.getPakcageName());
             if (content != null && content.getPakcageName() != null) {
                 key.append(content.getPakcageName() + ",");
             }
        }
        mExcludeLockApp.removeAll(appInfos);
        mIsDataChange = true;
        new insertDb(getApplicationContext(), appInfos).start();
        // 138 event statistics
        Log.d("AppLockStat", "The package lists  138: " + key.toString());
        if(getApplicationContext()!=null){
            // Event type 1 marks additions; removeLockApp sends type 2.
            EventTrackerUtils.trackZSC138Event(getApplicationContext(), 1, key.toString());
        }
    }

    /**
     * Builds one ContentValues per app and inserts them through DataManager off the main thread.
     */
    static class insertDb extends Thread {
        private Context context;
        private List<AppInfo> data;

        public insertDb(Context context, List<AppInfo> info) {
            this.context = context.getApplicationContext();
            data = info;
        }

        @Override
        public void run() {
        	Map<String, String> map = new HashMap<String, String>();
            DataManager manager = new DataManager(context);

            int size = data.size();
            ContentValues[] values = new ContentValues[size];
            int i = 0;
            for (AppInfo info : data) {
                ContentValues value = new ContentValues();
                String packageName = info.getPakcageName();
                value.put("pn", packageName);
                value.put("la", info.getName());
                value.put("data1", info.getUserId());
                // For this package a missing class name is replaced by its fixed camera activity
                // class.
                if (packageName.equals("com.syteza.cameragallery")) {
                    if (info.getClassName() == null) {
                        value.put("cn", "com.syteza.cameragallery.camera.CameraActivity");
                    } else {
                        value.put("cn", info.getClassName());
                    }
                } else {
                    value.put("cn", info.getClassName());
                }
                
                // Skip apps that are already locked
                if(!manager.getLockApp().contains(info)){
                	// Skipped apps leave slots unfilled at the end of the array, e.g. three apps
                	// with one already locked gives two values and one null, and the whole array
                	// is passed to insert. getLockApp is queried again for every app.
                	values[i++] = value;
                	map.put(info.getPakcageName(), info.getName());
                }
            }
            // Logs the number of apps passed in, not the number of rows filled.
            LogUtil.i(TAG, "insert size = " +size);
            manager.insert(values);
            try {
            	// Exceptions from the tracker are caught so the thread ends quietly after the
            	// insert.
            	ZenderenAnalyticsTracker.trackEvent("SQ_FPAPPlock", "AddLApp", "", 0, map);
			} catch (Exception e) {
			}
        }
    }
    /**
     * Sends the removal event for the single package, moves the app from mLockApp to
     * mExcludeLockApp without duplicating it, and deletes its row by package name and user id,
     * creating the DataManager if initCreate has not yet run.
     */
    @Override
    public void removeLockApp(AppInfo app) {
        // 138 event statistics
        StringBuffer key = new StringBuffer();
        if (app != null && app.getPakcageName() != null) {
            key.append(app.getPakcageName());
        }
        Log.d("AppLockStat", "The removed package lists :  138" + key.toString());
        if(getApplicationContext()!=null){
            EventTrackerUtils.trackZSC138Event(getApplicationContext(), 2, key.toString());
        }
        mLockApp.remove(app);
        if(!mExcludeLockApp.contains(app)) {
            mExcludeLockApp.add(app);
        }

        if(dataManager == null) {
            dataManager = new DataManager(getApplicationContext());
        }
        dataManager.delete(app.getPakcageName(), app.getUserId());
    }

    /**
     * Created once and cached, so the remove and add calls in initCreate and onDestroy all refer
     * to the same listener; it finishes the activity when the back stack becomes empty.
     */
    private FragmentManager.OnBackStackChangedListener getBackListener() {
        if (mOnBackStackChangedListener == null) mOnBackStackChangedListener = new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                FragmentManager manager = getSupportFragmentManager();

                if (manager != null) {
                    int backStackEntryCount = manager.getBackStackEntryCount();
                    if (backStackEntryCount == 0) {
                        finish();
                    }
                }
            }
        };
        return mOnBackStackChangedListener;
    }

    /**
     * First stage: loads with a null list, stores the result as mLockApp, marks the stage done,
     * then starts loader 1.
     */
    class initFristStage implements LoaderManager.LoaderCallbacks<List<AppInfo>> {

        @Override
        public Loader<List<AppInfo>> onCreateLoader(int id, Bundle args) {
            return new AppInfoLoader(getApplicationContext(), null, FragmentCallBack.INIT_FIRST_STAGE);

        }

        @Override
        public void onLoadFinished(Loader<List<AppInfo>> loader, List<AppInfo> data) {
            mLockApp = data;
            isFirstStageInit = true;
            getLoaderManager().initLoader(1, null, new initSecStage());
        }

        @Override
        public void onLoaderReset(Loader<List<AppInfo>> loader) {

        }

    }

    class initSecStage implements LoaderManager.LoaderCallbacks<List<AppInfo>> {

        @Override
        public Loader<List<AppInfo>> onCreateLoader(int id, Bundle args) {
            // Passes mLockApp as it stands when the loader is created, so the second stage is
            // built from the first stage's result.
            return new AppInfoLoader(getApplicationContext(), mLockApp, FragmentCallBack.INIT_SEC_STAGE);
        }

        @Override
        public void onLoadFinished(Loader<List<AppInfo>> loader, List<AppInfo> data) {
            mExcludeLockApp = data;
            isSecStageInit = true;
        }

        @Override
        public void onLoaderReset(Loader<List<AppInfo>> loader) {

        }

    }
    @Override
    public boolean isDataChange() {
        return mIsDataChange;
    }
    /**
     * Cleared when the screen turns off, so the password is requested only once after each unlock.
     */
    boolean mIsReceived = false;
	/**
	 * Stores the result code first, so later onAttachedToWindow calls see it. Result 2 asks again,
	 * 1 or RESULT_CANCELED finishes, RESULT_OK initializes, and other codes change nothing.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

        mResultCode = resultCode;

		if(requestCode == Constant.LOCK_REQUEST_VERIFICATION_PWD) {
			if(resultCode == 2) {
				VerifyPwdUtils.getInstance(mContext).verifyPass(this, Constant.LOCK_REQUEST_VERIFICATION_PWD, getString(R.string.applock_title));
			} else if (resultCode == 1
					|| resultCode == RESULT_CANCELED) {
				finish();
			} else if (resultCode == RESULT_OK){
				initCreate();
			}
		}
	}
	/**
	 * Runs on the main thread. A search-add reloads mLockApp from the database at once, clears the
	 * second-stage flag, and computes the exclude list on a worker thread that posts it back
	 * through mHandler; mIsDataChange is set before that list arrives.
	 */
	class SearchAppAddReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			LogUtil.d(TAG, "action : " + action);
			if(action != null && action.equals(SEARCH_APP_ADD_ACTION)) {
				if(dataManager == null) {
					dataManager = new DataManager(getApplicationContext());
				}
				mLockApp = dataManager.getLockApp();
				isSecStageInit = false;
				new Thread(){
					public void run() {
						final List<AppInfo> excludeApps = dataManager.getAllInstallAppExcludeLockApp(mLockApp);
						mHandler.post(new Runnable() {
							
							@Override
							public void run() {
								mExcludeLockApp = excludeApps;
								isSecStageInit = true;
							}
						});
					};
				}.start();
				mIsDataChange = true;
			} else if(TextUtils.equals(action, Intent.ACTION_SCREEN_OFF)) {
				mIsReceived = false;
			} else if(TextUtils.equals(action, Intent.ACTION_USER_PRESENT)) {
				String topActivity = ActivityUtil.getTopActivity(AppLockMainActivity.this);
				LogUtil.d(TAG, "onReceive ACTION_USER_PRESENT isReceived = " + mIsReceived + ",,topActivity = " + topActivity);


                // The top activity is passed on to VerifyPwdUtils before any password prompt.
                VerifyPwdUtils.getInstance(context).syncTopActivity(topActivity);

				// Ask for the password once after the screen is unlocked
				if(!mIsReceived) {
					VerifyPwdUtils.getInstance(context).verifyPass(AppLockMainActivity.this, Constant.LOCK_REQUEST_VERIFICATION_PWD, getString(R.string.applock_title));
					mIsReceived = true;
				}
			} else if (TextUtils.equals(action, ACTION_CLOSE_MAINACTIVITY)) {
                // Keep the current result while the learning mode confirmation is on top
                if (TextUtils.equals(mTopActivity, "com.android.settings.learningmode.LearningModeConfirmCredentialActivity")) {
                    return;
                }

                // Result 2 is set before finish so the caller receives it.
                AppLockMainActivity.this.setResult(2);
                finish();
			}
		}
		
	}
	

}
