/*
 * Runs the virus scan screen. A background HandlerThread drives QScannerManagerV2 through up to
 * three chained scans: APK files, then installed packages, then the packages returned by
 * VirusUtils.getInstallPkgInZSpace. Each scan is started from the previous onScanFinished, and
 * every hit is written to AntiVirusDBManager. The main thread reacts only to UpdateUIHandler
 * messages and receiver broadcasts, and rebuilds text, buttons and the list from that database.
 * The deal button removes every stored entry on a worker thread: files are deleted, and installed
 * apps go through PackageInstaller or PackageManagerZSpace. Each removal comes back as an APP_DEL
 * broadcast that PackageRemovedReceiver turns into database and UI updates, while deal progress is
 * mirrored in the "virusversionconfig" settings.
 */
package com.lenovo.safecenter.antivirus;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.UserHandle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lenovo.safecenter.antivirus.db.AntiVirusDBManager;
import com.lenovo.safecenter.antivirus.external.AntiVirusInterface;
import com.lenovo.safecenter.antivirus.support.AnimationUtils;
import com.lenovo.safecenter.antivirus.support.LandListVirusAdapter;
import com.zenderen.gadgets.AnimatedTickView;
import com.lenovo.safecenter.antivirus.utils.ResourceUtils;
import com.lenovo.safecenter.antivirus.utils.Utils;
import com.lenovo.safecenter.antivirus.utils.VirusUtils;
import com.lenovo.safecenter.antivirus.utils.reaper.AntiVirusAnalyticsTracker;
import com.lenovo.safecenter.antivirus.views.AntiVirusSetting;
import com.lenovo.safecenter.antivirus.views.VirusDetailActivity;
import com.lenovo.safepay.utils.PackageManagerZSpace;
import com.zenderen.utils.AnalyticsTracker.EventTrackerUtils;
import com.zenderen.utils.Interpolator.QuartInterpolator;
import com.zenderen.utils.OpRecorder.OpRecordUtil;
import com.zenderen.utils.PackageManager.AppNames;
import com.zenderen.utils.PackageManager.LedroidPackageManager;
import com.zenderen.utils.debug.StrictModeHelper;
import com.zenderen.utils.log.LogUtil;
import com.zenderen.utils.mode.ResultEntity;
import com.zenderen.utils.ui.ActivityUtil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

import tmsdk.common.module.qscanner.QScanListener;
import tmsdk.common.module.qscanner.QScanResultEntity;
import tmsdk.common.module.qscanner.QScannerManagerV2;
import tmsdk.fg.creator.ManagerCreatorF;

import zui.widget.ListViewX;

public class AntiVirusMainActivity extends Activity implements View.OnClickListener {
	private static final String TAG = "AntiVirusMainActivity";
	private QScannerManagerV2 mQScannerMananger;
	private TextView scanningBtn;
	private AntiVirusDBManager db;
	private ListViewX land_list_virus;
	/**
	 * Entries shown in land_list_virus. Most flows replace it with a fresh database read, but the
	 * scan button and dispScanResult clear it in place, so an adapter built on it sees the change.
	 * Its size when the deal button is pressed is what PackageRemovedReceiver compares
	 * deleted_count with.
	 */
	private List<ResultEntity> list;
	private TextView completeBtn;
	private RotateAnimation rotateAnimation;
	private AlphaAnimation alphaAnimation;
	private AnimationSet animSet;
	private AnimationDrawable mAnimationDrawable;
	private Animatable mDotsAnimated;
	private BaseAdapter adapter;
	private ImageView imageAnimation;
	private ImageView image_animation_radar;
	private ImageView image_scan_safe;
	private AnimatedTickView image_virus_deleted;
	private ImageView img_scan_dots;
	private ImageView image_bg;
	private TextView scan_progress;
	private TextView scan_files;
	private TextView virus_status_desc_desc;
	private TextView virus_status_desc_virus;
	private LinearLayout circule_last_kill;
	private TextView last_kill;
	private TextView last_kill_day;
	private TextView last_kill_day_num;
	private TextView cancelScanBtn;
	private TextView dealBtn;
	/**
	 * Wall-clock start of the current scan. MSG_UI_SCAN_FINISH turns the difference into whole
	 * seconds in time_used.
	 */
	private long useTime;
	/**
	 * Set on the job thread each time a scan phase starts: true when cloud monitoring is on and
	 * the network is up. Error codes -205 and -999 clear it, and dispScanResult reads it to choose
	 * the result text.
	 */
	private boolean useNetScan = false;
	private TextView scan_saferesult_disp;
	private TextView scan_saferesult_disp2;
	private TextView dealing_virus_txt;
	private PackageRemovedReceiver receiver;
	/**
	 * True between the KEEP_PROCESS broadcast of a deal and the matching RELEASE_PROCESS. That
	 * broadcast is sent once, from onResume or from the end of TransAlphaAnimation, whichever runs
	 * first.
	 */
	private boolean click_dealVirusButton = false;
	/**
	 * Number of stored entries at the last database read. The mode-4 done text uses it, so it must
	 * be read before the database empties.
	 */
	private int to_remove_app = 0;
	/**
	 * Number of entries in the current one-key deal. Above 1 it is saved to settings and leads to
	 * one summary record. Exactly 1 makes the deal worker record the file name instead.
	 */
	private int oneKeyDealCount = 0;
	/**
	 * Sum of results.size() over all scan phases of one scan. The scan button resets it, and the
	 * no-virus text shows it as the scanned item count.
	 */
	private int mScanFileAppCount = 0;
	/**
	 * Together with mDealVirusCompleted, this tells onConfigurationChanged whether to redraw the
	 * scan result or the deal-done state after rebuilding the layout.
	 */
	private boolean mScanCompleted = false;
	private boolean mDealVirusCompleted = false;
	long time_used = 0;
	private UnInstallAppBroadCastReceiver mUnInstallReciver;
	/**
	 * APP_DEL broadcasts counted since the deal button was pressed. When it reaches list.size(),
	 * the deal is over.
	 */
	private int deleted_count = 0;
	/**
	 * Each deal resets it. The first confirmed removal sets it, and from then on the delayed arg1
	 * 1 fallback messages do nothing.
	 */
	private boolean mDelItemConfirmed = false;
	/**
	 * Apps handed to PackageInstaller.uninstall that have not yet appeared in a PACKAGE_REMOVED
	 * broadcast. The deal worker thread writes it and the receiver reads it on the main thread, so
	 * both sides lock on the list itself.
	 */
	private List<AppNames> mUnInstalledAppList = new ArrayList<AppNames>();
    /**
     * Callback for uninstalls through PackageManagerZSpace, and it handles only success. It posts
     * an arg1 0 MSG_UI_DEL_ONE_ITEM carrying the package and its stored app name, which becomes an
     * APP_DEL broadcast, and also broadcasts a package-removed action with the package name. A
     * failed uninstall is left to the 4 s fallback posted by the deal worker.
     */
    PackageManagerZSpace.PackageChangeListener mPackageListener = new PackageManagerZSpace.PackageChangeListener(){

		@Override
		public void onResult(String pkgName, boolean isSuccess, int errorCode) {
			if(isSuccess){
				String[] packageInfo = {
						pkgName, AntiVirusDBManager.getDBManger(AntiVirusMainActivity.this).getAppName(pkgName)
				};
				LogUtil.i(TAG, "success received, apkName = " + pkgName);
				Message msg = new Message();
				msg.what = UpdateUIHandler.MSG_UI_DEL_ONE_ITEM;
				msg.obj = packageInfo;
				msg.arg1 = 0;
				mUpdateUIHandler.sendMessage(msg);
				
				Intent intent = new Intent();
				intent.setAction("com.lenovo.safepay.intent.action.ACTION_PACKAGE_REMOVED");
				intent.putExtra("pkgname", pkgName);
				AntiVirusMainActivity.this.sendBroadcast(intent);
			}
		}
    	
    };
	/**
	 * Lock that makes PackageRemovedReceiver handle APP_DEL one broadcast at a time.
	 */
	private Object mAnimSync = new Object();

	/**
	 * True while a deal runs: list clicks are ignored and DEL_FROM_OTHERS skips its redraw. It is
	 * cleared by the first APP_DEL, by the fallback message, by MSG_UI_DEAL_VIRUS or
	 * MSG_UI_SCAN_UPDATE, and in portrait by a scan result outside 1 to 5 entries.
	 */
	private boolean oneKeyDeal = false;
	private HandlerThread mMainJobThread = null;
	/**
	 * Serial queue on the "qscan" thread. Messages 256 (init), 257, 258 and 260 (scan phases) and
	 * 259 (cancel, free, quit) run in the order they are posted.
	 */
	private Handler mMainJobHandler = null;
	private Handler mUpdateUIHandler = new UpdateUIHandler(this);
	/**
	 * Phase flags. Both are true during the APK file scan, and mNotScanPkg is false during the
	 * installed package scan. After that scan, mNotScanZPkg is cleared only if the package-list
	 * scan is posted. onScanFinished reads them to decide how results are stored and which phase
	 * comes next, so the scan button must reset them before posting 258.
	 */
	private boolean mNotScanPkg = true;
	private boolean mNotScanZPkg = true;
	/**
	 * The cancel button sets it, and onScanFinished reads it, possibly on another thread, hence
	 * volatile. While it is true, no further phase is started.
	 */
	private volatile boolean mCancelScan = false;

	/**
	 * A new instance is passed to every scan call. Progress goes to the UI handler as file names,
	 * two error codes clear useNetScan, and onScanFinished stores hits and chains the next phase.
	 */
	private class QScanListenerUI implements QScanListener
	{

		@Override
		public void onScanStarted(int scanType)
		{
			LogUtil.v(TAG, "onScanStarted, scanType:[" + scanType + "]");
			if((mNotScanZPkg && mNotScanPkg && scanType == 2)
					|| (mNotScanZPkg && !mNotScanPkg && scanType == 2)
					|| (mNotScanZPkg && mNotScanPkg && scanType == 4)
					|| (mNotScanZPkg && !mNotScanPkg && scanType == 4)
					|| (!mNotScanZPkg && !mNotScanPkg && scanType == 2)
					|| !mNotScanZPkg && mNotScanPkg)
 			{
			}
				
		}

		@Override
		public void onScanProgress(int scanType, int current, int total, String info, String fileName)
		{
			// Forwards only the current file name to the UI thread; the counts are used for
			// logging alone.
			Message msg = new Message();
			msg.what = UpdateUIHandler.MSG_UI_SCAN_PROGESS;
			
            DecimalFormat df = new DecimalFormat(
                    "0.00");
            // Float division keeps a zero total from throwing; it yields NaN or infinity, which
            // only reaches the log. For example, current 1 of total 4 logs 0.25.
            float result = (float)current/total;
            LogUtil.d(TAG, "QScanListenerUI onScanProgress curr is:" + current + ",,total:" + total + ",,result:" +df.format(result));
			
			msg.obj = fileName;
			mUpdateUIHandler.sendMessage(msg);
		}

		@Override
		public void onScanError(int errCode)
		{
			LogUtil.v(TAG, "onScanError, errCode:[" + errCode + "]");
			// These two error codes mark the scan as not using the network, which changes the
			// no-virus result text in dispScanResult.
			if (errCode == -205 || errCode == -999) {
				useNetScan = false;
			}
		}

		@Override
		public void onScanPaused(int scanType)
		{
			LogUtil.v(TAG, "onScanPaused, scanType:[" + scanType + "]");
		}

		@Override
		public void onScanContinue(int scanType)
		{
			LogUtil.v(TAG, "onScanContinue, scanType:[" + scanType + "]");
		}

		@Override
		public void onScanCanceled(int scanType)
		{
			LogUtil.v(TAG, "onScanCanceled, scanType:[" + scanType + "]");
		}

		@Override
		public void onScanFinished(int scanType, List<QScanResultEntity> results)
		{
			LogUtil.v(TAG, "onScanFinished, scanType:[" + scanType + "] mNotScanPkg=" + mNotScanPkg + ", mNotScanZPkg=" + mNotScanZPkg);

				for (QScanResultEntity entity : results)
				{
					boolean mZspace = mNotScanZPkg;
					// Only these five result codes count as a hit. Every other result still adds
					// to mScanFileAppCount but is not stored.
					if (entity.scanResult == 260 
							|| entity.scanResult == 259 
							|| entity.scanResult == 261 
							|| entity.scanResult == 262
							|| entity.scanResult == 258)
					{	
						ResultEntity e = new ResultEntity();
						e.discription = entity.virusDiscription;
						e.name = entity.virusName;
						LogUtil.v(TAG, "virus "+entity.path+" result " + entity.scanResult);
						
						// APK file phase: the file path is the key and the type is 2. Such a file
						// also gets an install record before it is stored.
						if (mNotScanPkg) {
							e.packageName = entity.path;
							e.type = 2;
							e.fileSize = entity.size;
							// If the package is installed and the path ends in base.apk, the file
							// is skipped with continue, so it is neither recorded nor stored.
							if (!VirusUtils.checkAppIfExist(AntiVirusMainActivity.this, entity.packageName) || !entity.path.endsWith("base.apk")) {
								//enter the installed record table
								db.insertAppInstallRecord(e.packageName, e.type);
							} else {
								continue;
							}
						} else {
							// Later phases key by package name with type 1. This covers both the
							// installed package scan and the package-list scan.
							e.packageName = entity.packageName;
							e.type = 1;
							e.fileSize = entity.size;	
						}
						db.insertOrUpdateVirus(e);
					}
				}
				// Counts every scanned item, hit or not, added up across phases.
				mScanFileAppCount += results.size();
				LogUtil.i(TAG, "mScanFileAppCount=" + mScanFileAppCount);
				// After the APK phase, 257 starts the installed package scan. After a later phase,
				// 260 carries the package list when that list is non-empty and its scan has not
				// run yet; otherwise the scan finishes. Example: with an empty list, the second
				// onScanFinished posts MSG_UI_SCAN_FINISH at once. A cancel stops the chain at the
				// next finish.
				if (mNotScanPkg && !mCancelScan) {
					mNotScanPkg = false;
					LogUtil.i(TAG, "MSG_SCAN_INSTALLED_PKGS");
					mMainJobHandler.sendEmptyMessage(257);
				} else {
					LogUtil.i(TAG, "MSG_SCAN_INSTALLED_ZPKGS");
					List<String> lisZpkg = VirusUtils.getInstallPkgInZSpace(getApplicationContext());
					if (lisZpkg != null && lisZpkg.size() > 0 && mNotScanZPkg && !mCancelScan) {
						mNotScanZPkg = false;
						Message zpkg = new Message();
						zpkg.what = 260;
						zpkg.obj = lisZpkg;
						mMainJobHandler.sendMessage(zpkg);
					} else {
						mUpdateUIHandler.sendEmptyMessage(UpdateUIHandler.MSG_UI_SCAN_FINISH);
					}
				}
		}
	}

	/**
	 * Fills one row's name and icon. A path ending in .apk, in any case, shows the generic APK
	 * icon and the last path segment, so "/sdcard/Download/x.apk" gives "x.apk". Otherwise the
	 * entry loads its app label and icon. If that throws, the row falls back to the generic icon
	 * and the last segment, and a null package name shows as an empty name.
	 */
	private void setNameIcon(Context context, List<ResultEntity> listResultEntity, int i, TextView desName, ImageView icon) {
		ResultEntity resultEntity = listResultEntity.get(i);
		if (resultEntity.packageName != null && resultEntity.packageName.toLowerCase().endsWith(".apk")) {
			icon.setImageDrawable(context.getResources().getDrawable(R.drawable.virus_apk));			
			String[] str = resultEntity.packageName.split("/");
			desName.setText(str[str.length-1]);
		} else {
			resultEntity.initEntityData(context);
			desName.setText(resultEntity.softName);
			try {
				icon.setImageDrawable(resultEntity.getPackageInfo(context).applicationInfo.loadIcon(context.getPackageManager()));
			} catch (Exception e) {
				icon.setImageDrawable(context.getResources().getDrawable(R.drawable.virus_apk));			
				String[] str = (resultEntity.packageName == null ? "" : resultEntity.packageName).split("/");
				desName.setText(str[str.length-1]);
			}
		}
	}
	
	/**
	 * Fades a row out while sliding it up 200 px over 210 ms, then removes packageName from the
	 * database. If entries remain, only the summary is redrawn. The last removal closes the deal:
	 * a summary record when more than one entry was dealt, the three deal keys reset, a pending
	 * KEEP_PROCESS released, and MSG_UI_DEAL_VIRUS posted. synchronized covers building and
	 * starting the animation, not the end callback.
	 */
	public synchronized void TransAlphaAnimation(final View view, final String packageName) {
		TranslateAnimation ta = new TranslateAnimation(0,0,0,-200);
		ta.setDuration(210);
		ta.setRepeatCount(0);
		ta.setFillAfter(true);
		ta.setFillEnabled(true);
		ta.setInterpolator(new QuartInterpolator((byte) 0));
		AlphaAnimation aa = new AlphaAnimation(1, 0);
		aa.setRepeatCount(0);
		aa.setDuration(210);
		aa.setFillAfter(true);
		ta.setFillEnabled(true);
		aa.setInterpolator(new LinearInterpolator());
		AnimationSet set = new AnimationSet(true);
		set.addAnimation(aa);
		set.addAnimation(ta);
		set.setFillAfter(true);
		set.setFillEnabled(true);
		set.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// Runs on the main thread once the animation ends, so the database row is removed
				// only after the row has faded out.
				db.delVirusApp(packageName);
				if (db.getVirusAppsInfo().size() > 0) {
					initImageTextSummary();
				} else {
					// Only a deal of several entries gets this summary record; a single removal is
					// recorded elsewhere.
					if (oneKeyDeal && oneKeyDealCount > 1) {
						LogUtil.i(TAG, "saveOpRecord 成功处理%1$d个病毒");
						OpRecordUtil.saveOpRecord(AntiVirusMainActivity.this,
        						OpRecordUtil.MODULEID_VIRUS,
        						String.format(AntiVirusMainActivity.this.getString(ResourceUtils.getStringId(AntiVirusMainActivity.this, "virus_danger_onekey_dealed")), oneKeyDealCount));
					}
					oneKeyDeal = false;
					oneKeyDealCount = 0;
					VirusUtils.UpdateScanConfig("oneKeyDealNotFinished", false, "virusversionconfig", AntiVirusMainActivity.this);
					
					VirusUtils.UpdateScanConfig("oneKeyDeal", false, "virusversionconfig", AntiVirusMainActivity.this);
					VirusUtils.UpdateScanConfig("oneKeyDealCount", "0", "virusversionconfig", AntiVirusMainActivity.this);
					// Pairs with the KEEP_PROCESS broadcast of the deal button. Clearing the flag
					// stops onResume from sending RELEASE_PROCESS again.
					if (click_dealVirusButton) {
						AntiVirusMainActivity.this.sendBroadcastAsUser(new Intent("com.lenovo.safecenter.intent.action.RELEASE_PROCESS"), UserHandle.ALL);
						click_dealVirusButton = false;
					}
					LogUtil.i(TAG, "sendEmptyMessage MSG_UI_DEAL_VIRUS in TransAlphaAnimation");
					mUpdateUIHandler.sendEmptyMessage(UpdateUIHandler.MSG_UI_DEAL_VIRUS);
				}
			}
		});
		
		view.startAnimation(set);
	}
	/**
	 * Same as the two-argument version, but the slide is 180 px. After the end handling, landView
	 * is scrolled to land_item_length when that is non-zero. With a null view the animation never
	 * starts, so none of the end handling runs.
	 */
	public synchronized void TransAlphaAnimation(final View view, final View landView,final int land_item_length, final String packageName) {
		TranslateAnimation ta = new TranslateAnimation(0,0,0,-180);
		ta.setDuration(210);
		ta.setRepeatCount(0);
		ta.setFillAfter(true);
		ta.setFillEnabled(true);
		ta.setInterpolator(new QuartInterpolator((byte) 0));
		AlphaAnimation aa = new AlphaAnimation(1, 0);
		aa.setRepeatCount(0);
		aa.setDuration(210);
		aa.setFillAfter(true);
		ta.setFillEnabled(true);
		aa.setInterpolator(new LinearInterpolator());
		AnimationSet set = new AnimationSet(true);
		set.addAnimation(aa);
		set.addAnimation(ta);
		set.setFillAfter(true);
		set.setFillEnabled(true);
		set.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				db.delVirusApp(packageName);
				if (db.getVirusAppsInfo().size() > 0) {
					initImageTextSummary();
				} else {
					if (oneKeyDeal && oneKeyDealCount > 1) {
						LogUtil.i(TAG, "saveOpRecord 成功处理%1$d个病毒222");
						OpRecordUtil.saveOpRecord(AntiVirusMainActivity.this,
        						OpRecordUtil.MODULEID_VIRUS,
        						String.format(AntiVirusMainActivity.this.getString(ResourceUtils.getStringId(AntiVirusMainActivity.this, "virus_danger_onekey_dealed")), oneKeyDealCount));
					}
					oneKeyDeal = false;
					oneKeyDealCount = 0;
					VirusUtils.UpdateScanConfig("oneKeyDealNotFinished", false, "virusversionconfig", AntiVirusMainActivity.this);
					VirusUtils.UpdateScanConfig("oneKeyDeal", false, "virusversionconfig", AntiVirusMainActivity.this);
					VirusUtils.UpdateScanConfig("oneKeyDealCount", "0", "virusversionconfig", AntiVirusMainActivity.this);
					if (click_dealVirusButton) {
						AntiVirusMainActivity.this.sendBroadcastAsUser(new Intent("com.lenovo.safecenter.intent.action.RELEASE_PROCESS"), UserHandle.ALL);
						click_dealVirusButton = false;
					}
					LogUtil.i(TAG, "MSG_UI_DEAL_VIRUS in transanim 2");
					mUpdateUIHandler.sendEmptyMessage(UpdateUIHandler.MSG_UI_DEAL_VIRUS);
				}
				if (land_item_length !=0) {
					landView.scrollTo(land_item_length, 0);
				}
			}
		});
		if(null != view){
			view.startAnimation(set);
		}
	}
	
    /**
     * Broadcasts the number of stored entries left to the owner user. Each deal worker calls it
     * once, at its end.
     */
    private void sendVirusCountSms(int virusCount)
    {
    	Intent intent = new Intent();
    	intent.setAction("com.lenovo.safecenter.intent.action.ANTIVIRUS_VIRUS_COUNT");
    	intent.putExtra("virus_count", virusCount);
    	sendBroadcastAsUser(intent, UserHandle.OWNER);
    }
	
	/**
	 * Binds every view field and click listener. It must run after each setContentView, because a
	 * new layout makes the old references stale. Pad devices get pad circle artwork, and the
	 * last-check texts are recoloured by theme and device type.
	 */
	public void findViews() {		
		land_list_virus = (ListViewX) findViewById(R.id.land_list_virus);
		image_bg = (ImageView) findViewById(R.id.image_bg);	
		
		image_scan_safe = (ImageView) findViewById(R.id.image_scan_safe);
		image_virus_deleted = (AnimatedTickView) findViewById(R.id.image_virus_deleted);
		
		imageAnimation = (ImageView) findViewById(R.id.image_animation);
		image_animation_radar = (ImageView) findViewById(R.id.image_animation_radar);
		img_scan_dots = (ImageView) findViewById(R.id.img_scan_dots);
		last_kill = (TextView) findViewById(R.id.last_kill);
		last_kill_day = (TextView) findViewById(R.id.last_kill_day);
		last_kill_day_num = (TextView) findViewById(R.id.last_kill_day_num);
		scan_progress = (TextView) findViewById(R.id.scan_progress);
		scan_files = (TextView) findViewById(R.id.scan_files);
		virus_status_desc_desc = (TextView) findViewById(R.id.virus_status_desc_desc);
		virus_status_desc_virus = (TextView) findViewById(R.id.virus_status_desc_virus);
		dealing_virus_txt = (TextView) findViewById(R.id.dealing_virus_txt);
		circule_last_kill = (LinearLayout)findViewById(R.id.circule_last_kill);	
			
		cancelScanBtn = (TextView)findViewById(R.id.cancelscan_btn);
		scanningBtn = (TextView) findViewById(R.id.scanning_btn);
		completeBtn = (TextView) findViewById(R.id.completed_btn);
		dealBtn = (TextView) findViewById(R.id.virus_deal_btn);
		scan_saferesult_disp = (TextView)findViewById(R.id.scan_saferesult_disp);
		scan_saferesult_disp2 = (TextView)findViewById(R.id.scan_saferesult_disp2);
		scanningBtn.setOnClickListener(this);
		cancelScanBtn.setOnClickListener(this);
		completeBtn.setOnClickListener(this);
		dealBtn.setOnClickListener(this);
		//pad
		if (ActivityUtil.isPadDevice()) {
			image_bg.setBackgroundResource(R.drawable.three_module_blue_circle_pad);
			image_scan_safe.setBackgroundResource(R.drawable.ic_vector_virus_main_pad);
		}
		if (ActivityUtil.isWhiteTheme(this)) {
			if (ActivityUtil.isPadDevice()) {
				last_kill_day_num.setTextColor(getResources().getColor(R.color.virus_number_pad));	
				last_kill_day.setTextColor(getResources().getColor(R.color.virus_number_desc_pad));
				last_kill.setTextColor(getResources().getColor(R.color.virus_number_desc_pad));
			}else{
				last_kill_day.setTextColor(getResources().getColor(R.color.find_virus_num));
				last_kill.setTextColor(getResources().getColor(R.color.find_virus_num));
			}
		} else {
			last_kill_day.setTextColor(getResources().getColor(R.color.land_split_line)); 
			last_kill.setTextColor(getResources().getColor(R.color.land_split_line)); 
		}
	}
	
	/**
	 * Puts the screen in one of three resting states. Mode 0 has no stored entries (blue scan
	 * button, no list). Mode 3 lists stored entries with the red scan button. Mode 4 shows the
	 * deal as done with the tick animation and the Complete button. Each mode first refreshes the
	 * database through verifyIsVirusExist and redraws the summary, then stops the scan animations;
	 * other values do nothing.
	 */
	public void initMode(int mode) {
		LogUtil.i(TAG, "mode = " + mode);
		switch (mode) {
		case 0:
			VirusUtils.verifyIsVirusExist(this);
			initImageTextSummary();
			image_animation_radar.clearAnimation();
			image_animation_radar.setVisibility(View.GONE);
			imageAnimation.clearAnimation();
			img_scan_dots.clearAnimation();
			imageAnimation.setVisibility(View.GONE);
			img_scan_dots.setVisibility(View.GONE);
			image_bg.setVisibility(View.VISIBLE);
			updateBtn(9);
			land_list_virus.setVisibility(View.GONE);
			break;
		case 3:
			VirusUtils.verifyIsVirusExist(this);
			initImageTextSummary();
			image_animation_radar.clearAnimation();
			image_animation_radar.setVisibility(View.GONE);
			imageAnimation.clearAnimation();
			img_scan_dots.clearAnimation();
			imageAnimation.setVisibility(View.GONE);
			img_scan_dots.setVisibility(View.GONE);
			image_bg.setVisibility(View.VISIBLE);
			updateBtn(10);
			// Mode 3 reloads list and to_remove_app from the database before building the adapter.
			list = db.getVirusAppsInfo();
			to_remove_app = list.size();
			LogUtil.i(TAG, "initMode 3 to_remove_app=" + to_remove_app);
			land_list_virus.setVisibility(View.VISIBLE);	
			scan_saferesult_disp.setVisibility(View.GONE);
			scan_saferesult_disp2.setVisibility(View.GONE);
			setLandVirusList();
			break;
		case 4:
			VirusUtils.verifyIsVirusExist(this);
			initImageTextSummary();
			LogUtil.d(TAG, "init Mode 4 to_remove_app=" + to_remove_app);
			virus_status_desc_virus.setVisibility(View.GONE);
			virus_status_desc_desc.setVisibility(View.VISIBLE);
			// The done text uses to_remove_app from the last database read before the deal: 3
			// removed entries show the count 3, and 0 picks the generic done text.
			if (to_remove_app == 0) {
				virus_status_desc_desc.setText(getString(R.string.antivirus_overall_done_status2));			
			} else {
				SpannableString allTxt = new SpannableString(String.format(getString(R.string.antivirus_overall_done_status), to_remove_app));
				virus_status_desc_desc.setText(allTxt);				
			}
						
			image_scan_safe.setVisibility(View.GONE);
			image_virus_deleted.setVisibility(View.VISIBLE);
			image_virus_deleted.animateTick();
			image_animation_radar.clearAnimation();
			image_animation_radar.setVisibility(View.GONE);
			imageAnimation.clearAnimation();
			img_scan_dots.clearAnimation();
			imageAnimation.setVisibility(View.GONE);
			img_scan_dots.setVisibility(View.GONE);
			image_bg.setVisibility(View.VISIBLE);
			updateBtn(2);
			land_list_virus.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Dispatches by view id: the title back and settings items, and the scan, cancel, Complete and
	 * deal buttons.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.fmsafe_title_back_ll) {
			// Title back: with entries left and no one-key deal saved, it records that the danger
			// was not dealt with. With entries left during a deal, it marks the deal unfinished.
			// With none left, it resets the three deal keys. Then the activity finishes.
			boolean log_Deal = VirusUtils.GetScanConfig("oneKeyDeal", false, "virusversionconfig", this);
			LogUtil.i(TAG, "Click title back, isoneKeyDeal="+log_Deal);
			if (!log_Deal && AntiVirusDBManager.getVirusAppsCount() > 0) {
				OpRecordUtil.saveOpRecord(AntiVirusMainActivity.this,
						OpRecordUtil.MODULEID_VIRUS,
						getString(R.string.light_scan_danger_no_deal));
			} else if (log_Deal && AntiVirusDBManager.getVirusAppsCount() > 0){
				VirusUtils.UpdateScanConfig("oneKeyDealNotFinished", true, "virusversionconfig", AntiVirusMainActivity.this);
			} else if (AntiVirusDBManager.getVirusAppsCount() == 0) {
				VirusUtils.UpdateScanConfig("oneKeyDealNotFinished", false, "virusversionconfig", AntiVirusMainActivity.this);
				VirusUtils.UpdateScanConfig("oneKeyDeal", false, "virusversionconfig", AntiVirusMainActivity.this);
				VirusUtils.UpdateScanConfig("oneKeyDealCount", "0", "virusversionconfig", this);
			}
			finish();
		} else if (v.getId() == R.id.fmsafe_title_settings_ll) {
			LogUtil.i(TAG, "Click title title_settings");
			Intent intent = new Intent(this, AntiVirusSetting.class);
			startActivity(intent);
		} else if (v.getId() == R.id.completed_btn) {
			LogUtil.i(TAG, "Click  compelted BTN");
			this.finish();
		} else if (v.getId() == R.id.scanning_btn) {
			LogUtil.i(TAG, "Click  scanning_btn BTN");			
			
			AntiVirusAnalyticsTracker.reportScanVirus();
			image_scan_safe.setVisibility(View.GONE);
			image_virus_deleted.setVisibility(View.GONE);
			circule_last_kill.setVisibility(View.VISIBLE);
			scan_saferesult_disp.setVisibility(View.GONE);
			scan_saferesult_disp2.setVisibility(View.GONE);
			land_list_virus.setVisibility(View.GONE);		
			useTime = System.currentTimeMillis();
			mScanFileAppCount = 0;
			mScanCompleted = false;
			time_used =0;
			imageAnimation.setVisibility(View.VISIBLE);
			img_scan_dots.setVisibility(View.VISIBLE);
			last_kill_day_num.setText("");			
			last_kill_day.setText(""); 				
			virus_status_desc_desc.setVisibility(View.GONE);
			virus_status_desc_virus.setVisibility(View.GONE);
			scan_progress.setText("");
			scan_files.setText("");
			scan_progress.setVisibility(View.VISIBLE);
			scan_files.setVisibility(View.VISIBLE);
			last_kill.setVisibility(View.GONE);
			if (ActivityUtil.isPadDevice()) {
				image_bg.setBackgroundResource(R.drawable.three_module_blue_circle_pad);
			} else {
				image_bg.setBackgroundResource(R.drawable.three_module_blue_circle);
			}
			
			image_animation_radar.setVisibility(View.VISIBLE);
			rotate(imageAnimation);
			// Clearing in place, rather than replacing, keeps an existing adapter on the same
			// list, which is now empty.
			if (list != null) {
				list.clear();
			} else {
				list = new ArrayList<ResultEntity>();
			}
			// In portrait the list gets a fresh adapter over the empty list.
			if (!ActivityUtil.isUseLandscapeLayout(this)) {				
				setLandVirusList();
			} else {
				LogUtil.i(TAG, "land ccc");
			}
			updateBtn(1);
			// The phase flags must be reset before 258 is posted, because onScanFinished reads
			// them to choose the next phase.
			mNotScanPkg = true;
			mNotScanZPkg = true;
			mCancelScan = false;
			
			// 258 starts the APK file phase on the job thread. onCreate posted 256 to the same
			// queue earlier, so initialisation runs first.
			mMainJobHandler.sendEmptyMessage(258);
			Message msg = mUpdateUIHandler.obtainMessage(UpdateUIHandler.MSG_UI_SCAN_START, 1, 1);
			mUpdateUIHandler.sendMessage(msg);
		} else if (v.getId() == R.id.virus_deal_btn) {
			LogUtil.i(TAG, "Click  virus_deal_btn BTN");	
			deleted_count = 0;
			mDelItemConfirmed = false;
			dealBtn.setVisibility(View.GONE);
			if (!ActivityUtil.isUseLandscapeLayout(this)) {
				virus_status_desc_virus.setVisibility(View.GONE);
			} else {
				LogUtil.i(TAG, "land dddd");
				virus_status_desc_virus.setVisibility(View.VISIBLE);
			}
			dealing_virus_txt.setVisibility(View.VISIBLE);
			oneKeyDeal = true;
			// KEEP_PROCESS is sent once per deal, and click_dealVirusButton makes the matching
			// RELEASE_PROCESS fire once later.
			if (!click_dealVirusButton) {
				click_dealVirusButton = true;
				AntiVirusMainActivity.this.sendBroadcastAsUser(new Intent("com.lenovo.safecenter.intent.action.KEEP_PROCESS"), UserHandle.ALL);
			}
			list = db.getVirusAppsInfo();
			// Both counters start at the number of stored entries; 3 entries give to_remove_app 3
			// and oneKeyDealCount 3. Only counts above 1 are saved to settings.
			to_remove_app = oneKeyDealCount = list.size();
			LogUtil.i(TAG, "Click  virus_deal_btn BTN to_remove_app=" + to_remove_app);
			if (oneKeyDealCount > 1) {
				VirusUtils.UpdateScanConfig("oneKeyDeal", oneKeyDeal, "virusversionconfig", AntiVirusMainActivity.this);
				VirusUtils.UpdateScanConfig("oneKeyDealCount", ""+oneKeyDealCount, "virusversionconfig", AntiVirusMainActivity.this);
			}

			new LedroidPackageManager(this);
			land_list_virus.setEnabled(false);
			land_list_virus.setClickable(false);
			// The worker uses this snapshot, so reassigning list later does not change what it
			// removes.
			final List<ResultEntity> dealList = list;

			new Thread(new Runnable() {
				@Override
				public void run() {
					List<AppNames> list_apppkgname = new ArrayList<AppNames>();
					List<AppNames> listz_apppkgname = new ArrayList<AppNames>();					
					// Each entry is sorted. A missing file that is not type 2 is treated as an
					// installed package, looked up for the current user and, failing that, for
					// user 999. Anything else is treated as a file to delete.
					for (int i = 0; i < dealList.size(); i++) {
						ResultEntity virusApk = dealList.get(i);
						File apkFile = new File(virusApk.packageName);
						if (!apkFile.exists() && virusApk.type != 2) {
							String pkgAppName = "";
							try {
								PackageInfo appInfo = getPackageManager().getPackageInfo(
										virusApk.packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
								boolean apkType = VirusUtils.isThirdpartApp(appInfo.applicationInfo);
								pkgAppName = appInfo.applicationInfo.loadLabel(getPackageManager()).toString();
								virusApk.apkType = (apkType ? 0 : 1);							
							} catch (PackageManager.NameNotFoundException e) {
								LogUtil.e(TAG, e.getMessage(), e);

								// not found for the current user, look it up in user 999
								String zAppName = "";
								try {
									PackageInfo appInfo = getPackageManager().getPackageInfoAsUser(
											virusApk.packageName, PackageManager.GET_UNINSTALLED_PACKAGES, 999);
									boolean apkType = VirusUtils.isThirdpartApp(appInfo.applicationInfo);
									zAppName = appInfo.applicationInfo.loadLabel(getPackageManager()).toString();
									virusApk.apkType = (apkType ? 0 : 1);
								} catch (PackageManager.NameNotFoundException ex) {
									LogUtil.e(TAG, ex.getMessage(), ex);
								}
								// A package not found for the current user goes to the second list
								// even if the user 999 lookup also fails, in which case its app
								// name is empty.
								listz_apppkgname.add(new AppNames(virusApk.packageName, zAppName));
								continue;
							}
							list_apppkgname.add(new AppNames(virusApk.packageName, pkgAppName));
							continue;
						} else {
							// The returned info is not used; it is null for a file that does not parse.
							VirusUtils.getApkFileInfos(AntiVirusMainActivity.this, virusApk.packageName);
							// A file that cannot be deleted is skipped entirely and stays in the
							// database. A file that was already gone passes this test and is
							// handled as deleted.
							if (!apkFile.delete() && apkFile.exists()) {
								LogUtil.w(TAG, "cannot delete " + virusApk.packageName);
								continue;
							}
							// A single-entry deal records the shortened file name. With multibyte
							// characters in the default charset and more than 5 chars, it keeps 5.
							// When single-byte and longer than 10, it keeps 10. Either way "..."
							// follows. Example: "sample_virus.apk" (16 chars) becomes
							// "sample_vir...".
							if (oneKeyDealCount == 1) {
								String[] str = virusApk.packageName.split("/");
								String pkgAppName = str[str.length-1];
								if (str[str.length-1].getBytes().length > str[str.length-1].length() && str[str.length-1].length() > 5) {
									str[str.length-1] = str[str.length-1].substring(0, 5) + "...";
								} else if (str[str.length-1].getBytes().length == str[str.length-1].length() && str[str.length-1].length() > 10) {
									str[str.length-1] = str[str.length-1].substring(0, 10) + "...";
								}
								OpRecordUtil.saveOpRecord(AntiVirusMainActivity.this,
		        						OpRecordUtil.MODULEID_VIRUS,
		        						String.format(AntiVirusMainActivity.this.getString(R.string.virus_apk_removed_ok), str[str.length-1]));								
							}
							// Asks the media scanner to rescan the deleted path.
							sendBroadcastAsUser(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(virusApk.packageName))), UserHandle.ALL);
							AntiVirusDBManager mgr = AntiVirusDBManager.getDBManger(AntiVirusMainActivity.this);
							mgr.delVirusApp(virusApk);
							String[] str = virusApk.packageName.split("/");
									
							// When this deletion empties the database, listeners are told the deal
							// is complete and the three deal keys are reset right away, without
							// waiting for the APP_DEL round trip.
							if (mgr.getVirusAppsInfo().size() == 0) {	
								sendBroadcastAsUser(new Intent("com.lenovo.safecenter.intent.action.ANTIVIRUS_DEAL_COMPLETED"), UserHandle.ALL); //如果删除了全部病毒，通知平台更新顶部清理化简条
        						LogUtil.i(TAG, " send ANTIVIRUS_DEAL_COMPLETED soneKeyDealCount="+oneKeyDealCount);
        						VirusUtils.UpdateScanConfig("oneKeyDeal", false, "virusversionconfig", AntiVirusMainActivity.this);
        						VirusUtils.UpdateScanConfig("oneKeyDealCount", "0", "virusversionconfig", AntiVirusMainActivity.this);	
        						VirusUtils.UpdateScanConfig("oneKeyDealNotFinished", false, "virusversionconfig", AntiVirusMainActivity.this);
							}
						    // The APP_DEL broadcast is limited to receivers holding the APPSCAN
						    // permission. It reaches PackageRemovedReceiver, which updates the
						    // list and counters on the main thread.
						    sendBroadcastAsUser(new Intent("com.lenovo.safecenter.intent.action.ANTIVIRUS_MAIN_APP_DEL")
					                .putExtra("pkgname", virusApk.packageName)
					                .putExtra("appname", str[str.length-1]), UserHandle.ALL, "com.lenovo.safecenter.APPSCAN");
							// Spaces consecutive file deletions 450 ms apart.
							try {
							    Thread.sleep(450);
							}catch (InterruptedException ie) {
							    ie.printStackTrace();
							}
						}
					}
					// Each installed package gets its own PackageInstaller.uninstall call, with a
					// mutable PendingIntent that reopens this activity as the status target. The
					// package is added to mUnInstalledAppList before its call, so a
					// PACKAGE_REMOVED that arrives quickly still finds it.
					if (list_apppkgname.size() > 0) {
						try {
							Intent resultIntent = new Intent(AntiVirusMainActivity.this, AntiVirusMainActivity.this.getClass());
							PendingIntent sender = PendingIntent.getActivity(AntiVirusMainActivity.this, 0, resultIntent, PendingIntent.FLAG_MUTABLE);
							
							PackageManager pm = AntiVirusMainActivity.this.getPackageManager();
							PackageInstaller pmInstaller = pm.getPackageInstaller();
							for (int k = 0; k < list_apppkgname.size(); k++) {
								LogUtil.i(TAG, "The name of the APP package to the uninstalled is:" + list_apppkgname.get(k).pkgName);
								synchronized (mUnInstalledAppList) {
									mUnInstalledAppList.add(list_apppkgname.get(k));
								}
								pmInstaller.uninstall(list_apppkgname.get(k).pkgName, sender.getIntentSender());
							}
						} catch (Exception e) {
							e.printStackTrace();
							LogUtil.i(TAG, "Cannot uninstall app"+e.getMessage());
						}
				        // Fallback check after 4 s (arg1 1): any listed package still installed is
				        // then passed to removePackage. The check is skipped if an arg1 0
				        // message is handled first, because that branch marks the removal as
				        // confirmed.
				        Message msg = new Message();
				        msg.what = UpdateUIHandler.MSG_UI_DEL_ONE_ITEM;
				        msg.obj = list_apppkgname;
				        msg.arg1 = 1;
				        mUpdateUIHandler.sendMessageDelayed(msg, 4000);
					}
					// Packages from the user 999 lookup are removed through PackageManagerZSpace,
					// and success is reported to mPackageListener.
					if (listz_apppkgname.size() > 0) {
						for (int i = 0; i < listz_apppkgname.size(); i++) {
							LogUtil.i(TAG, i+"listz_apppkgname=" + listz_apppkgname.get(i).pkgName);	
							PackageManagerZSpace.getPackageManagerSpec(getApplicationContext()).uninstallPackageInSercurity(listz_apppkgname.get(i).pkgName, mPackageListener);
							Message msg = new Message();
					        msg.what = UpdateUIHandler.MSG_UI_DEL_ONE_ITEM;
					        msg.obj = listz_apppkgname;
					        msg.arg1 = 1;
					        // One delayed fallback is posted per package, and each carries the
					        // whole list. A single arg1 0 message cancels all of them at once.
					        mUpdateUIHandler.sendMessageDelayed(msg, 4000);
						}
						
					}

					// Runs once every uninstall request has been issued, not once the uninstalls
					// have finished, so packages still being removed may be counted.
					sendVirusCountSms(db.getVirusAppsInfo().size());
				}
			}).start();
		} else if (v.getId() == R.id.cancelscan_btn) {
			LogUtil.v(TAG, "click cancelScan mQScannerMananger="+mQScannerMananger);
			// The flag is set before cancelScan, so the next onScanFinished does not chain another
			// phase. Without a scanner no listener would report back, so the finish message is
			// posted directly.
			mCancelScan = true;
			if (mQScannerMananger != null) {
				mQScannerMananger.cancelScan();
			} else {
				mUpdateUIHandler.sendEmptyMessage(UpdateUIHandler.MSG_UI_SCAN_FINISH);
			}
		}
	}
	
	/**
	 * Switches the bottom buttons and always hides the dealing text first. Mode 1 shows cancel and
	 * mode 2 shows Complete. Modes 3 to 8 show the deal button with a matching label and dealing
	 * text, and 7 and 8 are identical. Modes 9 and 10 show the scan button on a blue or red
	 * background. Other values change nothing else.
	 */
	private void updateBtn(int mode) {
		dealing_virus_txt.setVisibility(View.GONE);
		if (mode == 1) {
			scanningBtn.setVisibility(View.GONE);
			cancelScanBtn.setVisibility(View.VISIBLE);
			completeBtn.setVisibility(View.GONE);
			dealBtn.setVisibility(View.GONE);
		} else if (mode == 2) {
			LogUtil.i(TAG, "VIRUS_SCANCOMPLETED_NOVIRUS");
			scanningBtn.setVisibility(View.GONE);
			cancelScanBtn.setVisibility(View.GONE);
			completeBtn.setVisibility(View.VISIBLE);
			dealBtn.setVisibility(View.GONE);
		} else if (mode == 3) {
			scanningBtn.setVisibility(View.GONE);
			cancelScanBtn.setVisibility(View.GONE);
			completeBtn.setVisibility(View.GONE);
			dealBtn.setVisibility(View.VISIBLE);
			dealBtn.setText(R.string.now_uninstall_virus_home_page);
			dealing_virus_txt.setText(R.string.uninstalling_virus);
		} else if (mode == 4) {
			scanningBtn.setVisibility(View.GONE);
			cancelScanBtn.setVisibility(View.GONE);
			completeBtn.setVisibility(View.GONE);
			dealBtn.setVisibility(View.VISIBLE);
			dealBtn.setText(R.string.now_delete_virus_home_page);
			dealing_virus_txt.setText(R.string.deleting_virus);
		} else if (mode == 5) {
			scanningBtn.setVisibility(View.GONE);
			cancelScanBtn.setVisibility(View.GONE);
			completeBtn.setVisibility(View.GONE);
			dealBtn.setVisibility(View.VISIBLE);
			dealBtn.setText(R.string.now_remove_virus_home_page);
			dealing_virus_txt.setText(R.string.deleting_virus);
		} else if (mode == 6) {
			scanningBtn.setVisibility(View.GONE);
			cancelScanBtn.setVisibility(View.GONE);
			completeBtn.setVisibility(View.GONE);
			dealBtn.setVisibility(View.VISIBLE);
			dealBtn.setText(R.string.now_kill_virus_home_page);
			dealing_virus_txt.setText(R.string.uninstalling_virus);
		} else if (mode == 7) {
			scanningBtn.setVisibility(View.GONE);
			cancelScanBtn.setVisibility(View.GONE);
			completeBtn.setVisibility(View.GONE);
			dealBtn.setVisibility(View.VISIBLE);
			dealBtn.setText(R.string.now_deal_virus_home_page);
			dealing_virus_txt.setText(R.string.dealing_virus);
		} else if (mode == 8) {
			scanningBtn.setVisibility(View.GONE);
			cancelScanBtn.setVisibility(View.GONE);
			completeBtn.setVisibility(View.GONE);
			dealBtn.setVisibility(View.VISIBLE);
			dealBtn.setText(R.string.now_deal_virus_home_page);
			dealing_virus_txt.setText(R.string.dealing_virus);
		} else if (mode == 9) {
			scanningBtn.setBackground(getResources().getDrawable(R.drawable.virus_selector_btn));
			scanningBtn.setVisibility(View.VISIBLE);
			cancelScanBtn.setVisibility(View.GONE);
			completeBtn.setVisibility(View.GONE);
			dealBtn.setVisibility(View.GONE);
		} else if (mode == 10) {
			scanningBtn.setBackground(getResources().getDrawable(R.drawable.virus_selector_red_btn));
			scanningBtn.setVisibility(View.VISIBLE);
			cancelScanBtn.setVisibility(View.GONE);
			completeBtn.setVisibility(View.GONE);
			dealBtn.setVisibility(View.GONE);
		}
	}
	/**
	 * Registers two receivers, and onDestroy removes both. The first takes the four app actions,
	 * only from senders holding the APPSCAN permission. The second takes every package-removed
	 * broadcast with a package data URI.
	 */
	public void registerAction() {
		receiver = new PackageRemovedReceiver();
		IntentFilter util = new IntentFilter();
		util.addAction("com.lenovo.safecenter.intent.action.ANTIVIRUS_MAIN_APP_DEL");
		util.addAction("com.lenovo.safecenter.intent.action.ANTIVIRUS_MAIN_ADD_APP");
		util.addAction("com.lenovo.safecenter.intent.action.ACTION_MAIN_APP_TO_DEL");
		util.addAction("com.syteza.safecenter.intent.action.ACTION_MAIN_APP_DEL_FROM_OTHERS");
		registerReceiver(receiver, util,"com.lenovo.safecenter.APPSCAN",null);
		
		mUnInstallReciver = new UnInstallAppBroadCastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		filter.addDataScheme("package");
        registerReceiver(mUnInstallReciver, filter);
	}

	// days since the epoch in the local time zone
	private long toDay(long time) {
		LogUtil.i("Robin", "today=" + (TimeZone.getDefault().getOffset(time) + time) / 86400000L);
		// Adding the zone offset before dividing puts the day boundary at local midnight. Example:
		// time 1,000,000,000 ms with a +28,800,000 ms offset gives 1,028,800,000 / 86,400,000,
		// which is day 11.
		return (time + TimeZone.getDefault().getOffset(time)) / 86400000L;
	}

	/**
	 * Whole days since the stored scan time, or 0 when none is stored. Under 24 hours across a
	 * local midnight counts as 1: a scan at 23:00 seen at 01:00 gives 0 by elapsed time, but the
	 * day numbers differ, so the result is 1.
	 */
	private int getScanedVirusTimeFromToday() {
		String scanTime = VirusUtils.execService("scantime", this);
		long now = System.currentTimeMillis();
		long days = (!TextUtils.isEmpty(scanTime) && Long.valueOf(scanTime) > 0L
				? now - Long.valueOf(scanTime) : 0L) / 86400000L;
		if (days < 1L && !TextUtils.isEmpty(scanTime) && toDay(Long.valueOf(scanTime)) != toDay(now)) {
			LogUtil.i("Robin", "day1111=" + days);
			days = 1L;
		}
		return (int) days;
	}

	/**
	 * Returns null when no scan time is stored. In 12-hour mode a period word is added: hours 0–5
	 * dawn, 6–11 morning, 12 noon, 13–18 afternoon, 19–23 night. For country "US" the word
	 * follows the time after a space; elsewhere it comes before it.
	 */
	private String getScanedVirusTimeTodayTime() {
		// Formats the stored scan time as h:mm or HH:mm, following the system 24-hour setting.
		String scanTime = VirusUtils.execService("scantime", this);
		String dayTime;
		if (!TextUtils.isEmpty(scanTime) && Long.valueOf(scanTime) > 0L) {
			if (!DateFormat.is24HourFormat(this)) {
				dayTime = (String) DateFormat.format("h:mm", Long.valueOf(scanTime));
				// HH yields 0 to 23, so every hour falls in exactly one period branch. Example:
				// 15:05 shows as 3:05 with the afternoon word.
				int hour = Integer.valueOf(DateFormat.format("HH", Long.valueOf(scanTime)).toString());
				String country = getResources().getConfiguration().locale.getCountry();
				LogUtil.i("Robin", "day_time=" + dayTime + ",hour=" + hour + ",language=" + country);
				if (hour >= 0 && hour < 6) {
					if (!country.equals("US")) {
						dayTime = getString(R.string.antivirus_dawn) + dayTime;
					} else {
						dayTime = dayTime + " " + getString(R.string.antivirus_dawn);
					}
				} else if (hour >= 6 && hour < 12) {
					if (!country.equals("US")) {
						dayTime = getString(R.string.antivirus_moring) + dayTime;
					} else {
						dayTime = dayTime + " " + getString(R.string.antivirus_moring);
					}
				} else if (hour == 12) {
					if (!country.equals("US")) {
						dayTime = getString(R.string.antivirus_noon) + dayTime;
					} else {
						dayTime = dayTime + " " + getString(R.string.antivirus_noon);
					}
				} else if (hour >= 13 && hour < 19) {
					if (!country.equals("US")) {
						dayTime = getString(R.string.antivirus_afternoon) + dayTime;
					} else {
						dayTime = dayTime + " " + getString(R.string.antivirus_afternoon);
					}
				} else if (hour >= 19 && hour < 24) {
					if (!country.equals("US")) {
						dayTime = getString(R.string.antivirus_night) + dayTime;
					} else {
						dayTime = dayTime + " " + getString(R.string.antivirus_night);
					}
				}
			} else {
				dayTime = (String) DateFormat.format("HH:mm", Long.valueOf(scanTime));
			}
		} else {
			dayTime = null;
		}
		return dayTime;
	}

	/**
	 * Redraws the idle summary from the database. With entries: red circle and scan button, the
	 * entry count and their total file size. Without entries: blue artwork, then the first-visit
	 * text when no scan time is stored, or otherwise the age of the last scan plus a weekly line.
	 */
	private void initImageTextSummary() {
		int scanedDays = getScanedVirusTimeFromToday();
		scan_progress.setVisibility(View.GONE);
		scan_files.setVisibility(View.GONE);
		int virusCount = db.getVirusAppsInfo().size();
		if (virusCount > 0) {
			LogUtil.i(TAG, "virusCount > 0 initImageTextSummary");
			circule_last_kill.setVisibility(View.VISIBLE);
			last_kill_day.setVisibility(View.VISIBLE);
			last_kill_day_num.setVisibility(View.VISIBLE);
			last_kill.setVisibility(View.VISIBLE);
			last_kill.setText(R.string.antivirus_last_checked_findvirus);
			SpannableString countTxt = new SpannableString(Integer.toString(virusCount));
			last_kill_day_num.setText(countTxt);
			last_kill_day.setText(R.string.antivirus_last_checked_findvirus_num);
			if (ActivityUtil.isPadDevice()) {
				image_bg.setBackgroundResource(R.drawable.three_module_red_circle_pad);
			} else {
				image_bg.setBackgroundResource(R.drawable.three_module_red_circle);
			}
			scanningBtn.setBackground(getResources().getDrawable(R.drawable.virus_selector_red_btn));
			image_scan_safe.setVisibility(View.GONE);
			image_virus_deleted.setVisibility(View.GONE);
			virus_status_desc_desc.setVisibility(View.GONE);
			virus_status_desc_virus.setVisibility(View.VISIBLE);
			// Sums fileSize over the entries; 1,500 and 2,500 give 4,000, which FormetFileSize
			// turns into display text.
			Iterator<ResultEntity> iterator = db.getVirusAppsInfo().iterator();
			int countSize = 0;
			while (iterator.hasNext()) {
				countSize += iterator.next().fileSize;
			}
			virus_status_desc_virus.setText(getString(R.string.antivirus_scan_over_danger, db.getVirusAppsInfo().size(), VirusUtils.FormetFileSize(countSize)));
		} else {
			scanningBtn.setBackground(getResources().getDrawable(R.drawable.virus_selector_btn));
			if (ActivityUtil.isPadDevice()) {
				image_bg.setBackgroundResource(R.drawable.three_module_blue_circle_pad);
			} else {
				image_bg.setBackgroundResource(R.drawable.three_module_blue_circle);
			}
			if (TextUtils.isEmpty(VirusUtils.execService("scantime", this))) {
				LogUtil.i("Robin", "first enter virus!! not scanned initImageTextSummary");
				circule_last_kill.setVisibility(View.GONE);
				image_scan_safe.setVisibility(View.VISIBLE);
				image_virus_deleted.setVisibility(View.GONE);
				virus_status_desc_desc.setVisibility(View.VISIBLE);
				virus_status_desc_virus.setVisibility(View.GONE);
				virus_status_desc_desc.setText(R.string.detail_first_virus_home_page);
				scan_saferesult_disp.setVisibility(View.VISIBLE);
				scan_saferesult_disp2.setVisibility(View.GONE);
				scan_saferesult_disp.setText(R.string.virus_enter_disp1);
			} else {
				LogUtil.i("Robin", "virusCount = 0 initImageTextSummary not first");
				virus_status_desc_desc.setVisibility(View.VISIBLE);
				virus_status_desc_virus.setVisibility(View.GONE);
				virus_status_desc_desc.setVisibility(View.VISIBLE);
				land_list_virus.setVisibility(View.GONE);
				scan_saferesult_disp.setVisibility(View.VISIBLE);
				scan_saferesult_disp2.setVisibility(View.VISIBLE);
				scan_saferesult_disp.setText(R.string.virus_enter_disp1);
				// The weekly line prefers entries found this week. With none, it shows
				// installations recorded this week, and with neither it is hidden.
				int weekVirusCount = db.getVirusoneWeekRecord();
				LogUtil.i("Robin", "oneweek_virus_count = " + weekVirusCount + " initImageTextSummary not first");
				if (weekVirusCount > 0) {
					scan_saferesult_disp2.setVisibility(View.VISIBLE);
					scan_saferesult_disp2.setText(String.format(getString(R.string.virus_enter_disp2_hasvirus), weekVirusCount));
				} else {
					int weekInstallCount = db.getAppInstalloneWeekRecord();
					if (weekInstallCount <= 0) {
						scan_saferesult_disp2.setVisibility(View.GONE);
					} else {
						scan_saferesult_disp2.setVisibility(View.VISIBLE);
						scan_saferesult_disp2.setText(String.format(getString(R.string.virus_enter_disp2), weekInstallCount));
					}
				}
				// A scan on the same day (0 days) shows its time of day; otherwise the text shows
				// the number of days since the last scan.
				if (scanedDays < 1) {
					circule_last_kill.setVisibility(View.GONE);
					image_scan_safe.setVisibility(View.VISIBLE);
					image_virus_deleted.setVisibility(View.GONE);
					virus_status_desc_desc.setText(String.format(getString(R.string.antivirus_one_day_novirus_kill), getScanedVirusTimeTodayTime()));
				} else {
					image_scan_safe.setVisibility(View.VISIBLE);
					image_virus_deleted.setVisibility(View.GONE);
					String daysTxt = String.format(getString(R.string.antivirus_some_day_novirus_kill), scanedDays);
					circule_last_kill.setVisibility(View.GONE);
					virus_status_desc_desc.setText(daysTxt);
				}
			}
		}
	}
	
	 /**
	  * Matches package-removed broadcasts against mUnInstalledAppList, the apps this activity
	  * asked PackageInstaller to remove. Other packages are ignored.
	  */
	 class UnInstallAppBroadCastReceiver extends BroadcastReceiver {

			@Override
			public void onReceive(Context context, Intent intent) {
				if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) { 
					// A package-removed broadcast posts one message for the remembered app with
					// the removed package name, which is then forgotten. The message then becomes
					// an APP_DEL broadcast for that app.
					String removedPkg = intent.getData() != null ? intent.getData().getSchemeSpecificPart() : null;
					// The new Message leaves arg1 at 0, so the handler takes the confirmed branch,
					// and the pending fallback checks then do nothing.
					synchronized (mUnInstalledAppList) {
						for(int m = 0; m < mUnInstalledAppList.size(); m++) {
							if (!mUnInstalledAppList.get(m).pkgName.equals(removedPkg)) {
								continue;
							}
							String[] packageInfo = {
									mUnInstalledAppList.get(m).pkgName, mUnInstalledAppList.get(m).appName
							};
							Message msg = new Message();
							msg.what = UpdateUIHandler.MSG_UI_DEL_ONE_ITEM;
							msg.obj = packageInfo;
							mUpdateUIHandler.sendMessage(msg);
							mUnInstalledAppList.remove(m);
							break;
						}
					}
				}
			}
		}
	
	/**
	 * Handles four app actions on the main thread. APP_DEL counts and records one removal. ADD_APP
	 * and DEL_FROM_OTHERS reload the list after the database changed elsewhere. TO_DEL marks one
	 * row as being removed.
	 */
	class PackageRemovedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        	if ("com.lenovo.safecenter.intent.action.ANTIVIRUS_MAIN_APP_DEL".equals(intent.getAction())) {
        		// APP_DEL is ignored while a scan runs, which is detected by the cancel button
        		// being visible.
        		if (cancelScanBtn.getVisibility() == View.GONE) {
        			synchronized (mAnimSync) {
                		LogUtil.i(TAG, "ACTION_MAIN_APP_DEL to_remove_app="+to_remove_app);

                		// deleted_count rises before the null check, so a broadcast that arrives
                		// without a list still counts.
                		deleted_count++;
                		String pkgname = intent.getStringExtra("pkgname");
                		String appname = intent.getStringExtra("appname");
                		if (list == null) {
                			LogUtil.i(TAG, "ACTION_MAIN_APP_DEL list == null");
                			return;
                		}
        				db.updateAppInstallRecord(pkgname, 0);
                		LogUtil.i(TAG, "land land land ACTION_MAIN_APP_DEL packageName="+pkgname);
                		db.delVirusApp(pkgname);
                		// Only the first APP_DEL of a multi-entry deal writes the summary record,
                		// because the deal state is cleared right after.
                		if (oneKeyDeal && oneKeyDealCount > 1) {
                			LogUtil.i(TAG, "saveOpRecord 成功处理%1$d个病毒333");
                			OpRecordUtil.saveOpRecord(AntiVirusMainActivity.this,
                					OpRecordUtil.MODULEID_VIRUS,
                					String.format(AntiVirusMainActivity.this.getString(ResourceUtils.getStringId(AntiVirusMainActivity.this, "virus_danger_onekey_dealed")), oneKeyDealCount));
                		}

                		oneKeyDeal = false;
                		oneKeyDealCount = 0;
                		VirusUtils.UpdateScanConfig("oneKeyDealNotFinished", false, "virusversionconfig", AntiVirusMainActivity.this);
                		VirusUtils.UpdateScanConfig("oneKeyDeal", false, "virusversionconfig", AntiVirusMainActivity.this);
                		VirusUtils.UpdateScanConfig("oneKeyDealCount", "0", "virusversionconfig", AntiVirusMainActivity.this);
                		// The slide-out runs once per deal, on the first deletion, and only while
                		// the list is on screen.
                		if (land_list_virus.getGlobalVisibleRect(new Rect()) && deleted_count == 1) {
                                land_list_virus.setLayoutAnimation(null);
                                AnimationUtils.TransOutToRightAnimation(getApplicationContext(), mUpdateUIHandler, land_list_virus);
                        }
                		// The deal ends when the APP_DEL count equals the snapshot taken by the
                		// deal button, for example the third of three. MSG_UI_DEAL_VIRUS then
                		// shows the done state.
                		if (deleted_count == list.size()) {
                               mUpdateUIHandler.sendEmptyMessage(UpdateUIHandler.MSG_UI_DEAL_VIRUS);
                        }
                	}
        		}
        	} else if (intent.getAction().equals("com.lenovo.safecenter.intent.action.ANTIVIRUS_MAIN_ADD_APP")) {
        		// ADD_APP applies only while idle, which is detected by the scan or Complete
        		// button being visible. From the Complete state it switches back to the red scan
        		// button.
        		if (scanningBtn.getVisibility() == View.VISIBLE || completeBtn.getVisibility() == View.VISIBLE) {
        			VirusUtils.verifyIsVirusExist(AntiVirusMainActivity.this);
					initImageTextSummary();
            		if (completeBtn.getVisibility() == View.VISIBLE) {
            			updateBtn(10);
            		}
            		list = db.getVirusAppsInfo();
            		to_remove_app = list.size();
            		LogUtil.i(TAG, "ACTION_MAIN_ADD_APP to_remove_app="+to_remove_app);
            		if (to_remove_app > 0) {
            			scanningBtn.setBackground(getResources().getDrawable(R.drawable.virus_selector_red_btn));
            			scan_saferesult_disp.setVisibility(View.GONE);
            			scan_saferesult_disp2.setVisibility(View.GONE);
            			virus_status_desc_desc.setVisibility(View.GONE);
            			
            			land_list_virus.setVisibility(View.VISIBLE);
            			setLandVirusList();
            		}
            		// Picks the deal label from per-type counts: types 1 and 4 count together
            		// against type 2. One of the first and none of the second means uninstall;
            		// none and one means delete. Several of the first alone means kill, several of
            		// the second alone means remove, and any mix totalling two or more means deal.
            		// Example: one of each totals 2, giving the deal label. With no entries the
            		// labels stay as they were.
            		int safe_softCount = db.getVirusAppsInfo(2).size();
            		int safe_dangerCount = db.getVirusAppsInfo(1).size();
            		int safe_virusRemnantCount = safe_dangerCount + db.getVirusAppsInfo(4).size();
            		if (safe_virusRemnantCount == 1 && safe_softCount == 0) {
            			dealBtn.setText(R.string.now_uninstall_virus_home_page);
            			dealing_virus_txt.setText(R.string.uninstalling_virus);
            		} else if (safe_virusRemnantCount == 0 && safe_softCount == 1) {
            			dealBtn.setText(R.string.now_delete_virus_home_page);
            			dealing_virus_txt.setText(R.string.deleting_virus);
            		} else if (safe_virusRemnantCount > 1 && safe_softCount == 0) {
            			dealBtn.setText(R.string.now_kill_virus_home_page);
            			dealing_virus_txt.setText(R.string.uninstalling_virus);
            		} else if (safe_virusRemnantCount == 0 && safe_softCount > 1) {
            			dealBtn.setText(R.string.now_remove_virus_home_page);
            			dealing_virus_txt.setText(R.string.deleting_virus);
            		} else if ((safe_virusRemnantCount + safe_softCount) > 1) {
            			dealBtn.setText(R.string.now_deal_virus_home_page);
            			dealing_virus_txt.setText(R.string.dealing_virus);
            		}
        		}
        	}  else if (intent.getAction().equals("com.lenovo.safecenter.intent.action.ACTION_MAIN_APP_TO_DEL")) {
				String lockApp = intent.getStringExtra("pkgname");
            	
				// Marks the first row whose package matches with isAlreadyDel 2, which also stops
				// its click from opening the detail screen, then redraws the list.
				for (int k = 0; k < list.size(); k++){
        			if (list.get(k) != null && list.get(k).packageName.equals(lockApp)) {
        				list.get(k).isAlreadyDel = 2;
        				break;  
        			}
        		}  
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
        	} else if ("com.syteza.safecenter.intent.action.ACTION_MAIN_APP_DEL_FROM_OTHERS".equals(intent.getAction())) {
        		// DEL_FROM_OTHERS reloads list first. During a one-key deal nothing else is
        		// redrawn.
        		VirusUtils.verifyIsVirusExist(AntiVirusMainActivity.this);
        		list = db.getVirusAppsInfo();
        		int count = list.size();
        		
        		LogUtil.i(TAG, "ACTION_MAIN_APP_DEL_FROM_OTHERS to_remove_app="+to_remove_app+", oneKeyDeal="+oneKeyDeal);
        		
        		if (oneKeyDeal) {
        			return;
        		}
        		to_remove_app = list.size();
        		LogUtil.i(TAG, "ACTION_MAIN_APP_DEL_FROM_OTHERS22s to_remove_app="+to_remove_app+", oneKeyDeal="+oneKeyDeal);
        		initImageTextSummary();
        		// An empty database goes to the done state through MSG_UI_SCAN_UPDATE. Otherwise
        		// the list is rebuilt; in portrait, the scan button first turns red and the result
        		// lines are hidden.
        		if (!ActivityUtil.isUseLandscapeLayout(AntiVirusMainActivity.this)) {
        			if (count == 0) {
        				mUpdateUIHandler.sendEmptyMessage(UpdateUIHandler.MSG_UI_SCAN_UPDATE);
        			} else {      					
            			scanningBtn.setBackground(getResources().getDrawable(R.drawable.virus_selector_red_btn));
            			scan_saferesult_disp.setVisibility(View.GONE);
            			scan_saferesult_disp2.setVisibility(View.GONE);
            			setLandVirusList();            			
        			}
        		} else {
        			if (count == 0) {
        				mUpdateUIHandler.sendEmptyMessage(UpdateUIHandler.MSG_UI_SCAN_UPDATE);
        			} else {

        				setLandVirusList();            			
        			}
        		}
        		
        		// Same label choice as in ADD_APP and dispScanResult.
        		int safe_softCount = db.getVirusAppsInfo(2).size();
        		int safe_dangerCount = db.getVirusAppsInfo(1).size();
        		int safe_virusRemnantCount = safe_dangerCount + db.getVirusAppsInfo(4).size();
        		if (safe_virusRemnantCount == 1 && safe_softCount == 0) {
        			dealBtn.setText(R.string.now_uninstall_virus_home_page);
        			dealing_virus_txt.setText(R.string.uninstalling_virus);
        		} else if (safe_virusRemnantCount == 0 && safe_softCount == 1) {
        			dealBtn.setText(R.string.now_delete_virus_home_page);
        			dealing_virus_txt.setText(R.string.deleting_virus);
        		} else if (safe_virusRemnantCount > 1 && safe_softCount == 0) {
        			dealBtn.setText(R.string.now_kill_virus_home_page);
        			dealing_virus_txt.setText(R.string.uninstalling_virus);
        		} else if (safe_virusRemnantCount == 0 && safe_softCount > 1) {
        			dealBtn.setText(R.string.now_remove_virus_home_page);
        			dealing_virus_txt.setText(R.string.deleting_virus);
        		} else if ((safe_virusRemnantCount + safe_softCount) > 1) {
        			dealBtn.setText(R.string.now_deal_virus_home_page);
        			dealing_virus_txt.setText(R.string.dealing_virus);
        		}
        		
        		
        	}
        }
    }
	
	/**
	 * Runs all UI updates on the main looper. Its message codes are shared by the scan listener,
	 * both receivers and the deal worker. Once the activity has been garbage collected, the weak
	 * reference turns each message into a no-op.
	 */
	private class UpdateUIHandler extends Handler {

		private final WeakReference<AntiVirusMainActivity> mActivity;
		public static final int MSG_UI_SCAN_START 			= 1;
		public static final int MSG_UI_SCAN_PROGESS 		= 5;
		public static final int MSG_UI_SCAN_FINISH 			= 6;
		public static final int MSG_UI_DEAL_VIRUS 			= 9;
		public static final int MSG_UI_SCAN_UPDATE 			= 11;
		public static final int MSG_UI_ANIM_DOTS			= 12;
		public static final int MSG_UI_DEL_ONE_ITEM			= 100;
		
		public UpdateUIHandler( AntiVirusMainActivity activity ){
			mActivity			= new WeakReference<AntiVirusMainActivity>(activity);
		}
		
		
		@Override
		public void handleMessage(Message msg) {
			AntiVirusMainActivity a = mActivity.get();
			if( a == null ){
				return;
			}
			switch (msg.what)
            {
                // Scan start needs no UI work here; the scan button has already set the scanning
                // state.
                case MSG_UI_SCAN_START:
                    break;
                // Shows the current file name sent by onScanProgress.
                case MSG_UI_SCAN_PROGESS:
                	String pkgName = (String) msg.obj;
                	virus_status_desc_desc.setVisibility(View.GONE);
                	scan_progress.setText(getString(R.string.local_has_virus_scan));
                	scan_files.setText(getString(R.string.scanning_file, pkgName ));
                	break;
                // Stops the dots polling and both animations, stores the elapsed seconds, marks
                // the scan complete and draws the result. The orientation request is then returned
                // to the user's choice.
                case MSG_UI_SCAN_FINISH:
                	LogUtil.i(TAG, "MSG_UI_SCAN_FINISH handler 6 ");
    				this.removeMessages(MSG_UI_ANIM_DOTS);
    				mAnimationDrawable.stop();
    				mDotsAnimated.stop();
    				// Example: a start at 10,000 ms and a finish at 73,500 ms gives 63 s after
    				// integer division.
    				time_used = (System.currentTimeMillis() - useTime) / 1000;
    				mScanCompleted = true;
    				dispScanResult();
                	AntiVirusMainActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
                    break;
                case MSG_UI_SCAN_UPDATE:
                	LogUtil.i(TAG, "handler 11 ");
                	scanningBtn.setEnabled(true);
        			scanningBtn.setClickable(true);
        			land_list_virus.setEnabled(true);
					land_list_virus.setClickable(true);
        			oneKeyDeal = false;
                	initMode(4);
                	break;
                // Reached when the last entry of a deal is gone. It unlocks the scan button and
                // list, clears oneKeyDeal, shows the done state and marks the deal complete for
                // onConfigurationChanged.
                case MSG_UI_DEAL_VIRUS:                	
                	LogUtil.i(TAG, "handler 9 oneKeyDealCount="+oneKeyDealCount+",oneKeyDeal="+oneKeyDeal);
                	scanningBtn.setEnabled(true);
        			scanningBtn.setClickable(true);
        			land_list_virus.setEnabled(true);
					land_list_virus.setClickable(true);
        			oneKeyDeal = false;        			
                	initMode(4);  
                	mDealVirusCompleted = true;
                	AntiVirusMainActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
                	break;
                // Polls once per frame-0 duration. Whenever the spinner shows its first frame, the
                // dots animation is restarted. It keeps reposting itself until SCAN_FINISH or
                // onDestroy removes it.
                case MSG_UI_ANIM_DOTS:
					if(mAnimationDrawable.getFrame(0) == mAnimationDrawable.getCurrent()){
						alphaDots(img_scan_dots);
					}
					sendEmptyMessageDelayed(MSG_UI_ANIM_DOTS, mAnimationDrawable.getDuration(0));
					break;
				case MSG_UI_DEL_ONE_ITEM:
					// arg1 1 is the delayed fallback. Unless a removal was confirmed, the deal is
					// marked ended, and any listed package still installed goes to removePackage.
					// arg1 0 carries a package and app name pair from a confirmed removal and
					// turns it into an APP_DEL broadcast.
					if (msg.arg1 == 1) {
						if (mDelItemConfirmed) {
							break;
						}
						oneKeyDeal = false;
						VirusUtils.UpdateScanConfig("oneKeyDeal", false, "virusversionconfig", AntiVirusMainActivity.this);
						if (msg.obj instanceof List<?>) {
							List<AppNames> lis = (List<AppNames>)msg.obj;
							for (AppNames name: lis) {
								if (VirusUtils.checkAppIfExist(AntiVirusMainActivity.this, name.pkgName)) {
									removePackage(name.pkgName);
								}
							}
						} 
					} else {
						// Once any removal is confirmed, the 4 s fallback checks of this deal
						// are skipped.
						mDelItemConfirmed = true;
						String[] str = (String[]) msg.obj;
						AntiVirusMainActivity.this.sendBroadcastAsUser(new Intent("com.lenovo.safecenter.intent.action.ANTIVIRUS_MAIN_APP_DEL")
						                .putExtra("pkgname", str[0])
						                .putExtra("appname", str[1]), UserHandle.ALL, "com.lenovo.safecenter.APPSCAN");
					}
            }    

		}
	}

	
	/**
	 * Starts the spinner's frame animation and the dots polling. mAnimationDrawable must be set
	 * here before MSG_UI_ANIM_DOTS is handled, because that handler reads it.
	 */
	private void rotate(ImageView img) {
		img.setImageResource(R.drawable.virus_scan_process);
		this.mAnimationDrawable = (AnimationDrawable) img.getDrawable();
		this.mAnimationDrawable.start();
		mUpdateUIHandler.sendEmptyMessage(UpdateUIHandler.MSG_UI_ANIM_DOTS);
	}

	/**
	 * Loads the pad or phone dots drawable and starts it. mDotsAnimated keeps the latest one so
	 * SCAN_FINISH can stop it.
	 */
	private void alphaDots(ImageView img) {
		if (ActivityUtil.isPadDevice()) {
			img.setImageResource(R.drawable.ic_vector_scan_dots_pad);
		} else {
			img.setImageResource(R.drawable.ic_vector_scan_dots);
		}
		this.mDotsAnimated = (Animatable) img.getDrawable();
		this.mDotsAnimated.start();
	}
	//设置标题栏
    private void findTitle()
    {
    	findViewById(R.id.fmsafe_title_back_ll).setOnClickListener(this);
    	TextView title = (TextView) findViewById(R.id.fmsafe_title);
    	title.setText(R.string.antivirusapp_name);
    	findViewById(R.id.fmsafe_title_settings_ll).setVisibility(View.VISIBLE);
    	findViewById(R.id.fmsafe_title_settings_ll).setOnClickListener(this);
    }
    /**
     * Draws the finished scan, and the scan time is saved first, ahead of the summary refresh that
     * reads "scantime". With entries it shows the deal button, total size and list. Without
     * entries it shows the Complete button, the scanned item count and seconds, and a note chosen
     * by cloud monitoring and network use. Last, it reports an analytics event.
     */
    private void dispScanResult() {
    	LogUtil.i(TAG, "dispScanResult mScanFileAppCount=" + mScanFileAppCount);
    	VirusUtils.UpdateConfig("scantime", String.valueOf(System
                .currentTimeMillis()), this);
    	if (rotateAnimation != null) {
    		rotateAnimation.cancel();
    	}
    	if (alphaAnimation != null) {
    		alphaAnimation.cancel();
    	}
    	if (animSet != null) {
    		animSet.cancel();
    	}
		VirusUtils.verifyIsVirusExist(AntiVirusMainActivity.this);
		initImageTextSummary();
		imageAnimation.clearAnimation();
		img_scan_dots.clearAnimation();
		image_animation_radar.clearAnimation();
		imageAnimation.setVisibility(View.GONE);
		img_scan_dots.setVisibility(View.GONE);
		image_animation_radar.setVisibility(View.GONE);
		image_bg.setVisibility(View.VISIBLE);
		if (list != null) {
			list.clear();
		} else {
			list = new ArrayList<ResultEntity>();
		}

		// Package names joined for the analytics event, each followed by a comma, for example
		// "a,b,".
		StringBuffer pkgList = new StringBuffer("");
		if (db.getVirusAppsInfo().size() > 0) {
			updateBtn(8);

			AnimationUtils.AnimationZoomStart(last_kill_day_num);
			virus_status_desc_desc.setVisibility(View.GONE);
			virus_status_desc_virus.setVisibility(View.VISIBLE);

			int countSize = 0;
			for (ResultEntity appInfo: db.getVirusAppsInfo()) {
				countSize += appInfo.fileSize;
				if (appInfo.packageName != null) {
					pkgList.append(appInfo.packageName + ",");
				}
			}
			virus_status_desc_virus.setText(getString(R.string.antivirus_scan_over_danger, db.getVirusAppsInfo().size(), VirusUtils.FormetFileSize(countSize)));
			scan_saferesult_disp.setVisibility(View.GONE);
			scan_saferesult_disp2.setVisibility(View.GONE);
			
			// Same label choice as in PackageRemovedReceiver.
			int safe_softCount = db.getVirusAppsInfo(2).size();
			int safe_dangerCount = db.getVirusAppsInfo(1).size();
			int safe_virusRemnantCount = safe_dangerCount + db.getVirusAppsInfo(4).size();
			if (safe_virusRemnantCount == 1 && safe_softCount == 0) {
    			dealBtn.setText(R.string.now_uninstall_virus_home_page);
    			dealing_virus_txt.setText(R.string.uninstalling_virus);
    		} else if (safe_virusRemnantCount == 0 && safe_softCount == 1) {
    			dealBtn.setText(R.string.now_delete_virus_home_page);
    			dealing_virus_txt.setText(R.string.deleting_virus);
    		} else if (safe_virusRemnantCount > 1 && safe_softCount == 0) {
    			dealBtn.setText(R.string.now_kill_virus_home_page);
    			dealing_virus_txt.setText(R.string.uninstalling_virus);
    		} else if (safe_virusRemnantCount == 0 && safe_softCount > 1) {
    			dealBtn.setText(R.string.now_remove_virus_home_page);
    			dealing_virus_txt.setText(R.string.deleting_virus);
    		} else if ((safe_virusRemnantCount + safe_softCount) > 1) {
    			dealBtn.setText(R.string.now_deal_virus_home_page);
    			dealing_virus_txt.setText(R.string.dealing_virus);
    		}
			// list is replaced by a fresh read after the clear above, and to_remove_app keeps the
			// count for the later done text.
			list = db.getVirusAppsInfo();
			to_remove_app = list.size();
			LogUtil.i(TAG, " dispScanResult  to_remove_app=" + to_remove_app);
			// In portrait, a result of 1 to 5 entries hides the result lines; any other count
			// clears oneKeyDeal.
			if (!ActivityUtil.isUseLandscapeLayout(this)) {
				if (to_remove_app > 0 && to_remove_app < 6) {
					scan_saferesult_disp.setVisibility(View.GONE);
	        		scan_saferesult_disp2.setVisibility(View.GONE);
				} else {
					oneKeyDeal = false;
				}
			}
			land_list_virus.setVisibility(View.VISIBLE);
			setLandVirusList();
		} else {
			updateBtn(2);
			
			virus_status_desc_desc.setVisibility(View.VISIBLE);
			virus_status_desc_virus.setVisibility(View.GONE);
			// The cloud-checked wording is used only when cloud monitoring is on and the last
			// phase used the network.
			if (VirusUtils.getCloudMornitor(this) && useNetScan) {
				virus_status_desc_desc.setText(R.string.antivirus_scan_over_ok);
			} else {
				virus_status_desc_desc.setText(R.string.local_no_net_virus_scan);
			}
			land_list_virus.setVisibility(View.GONE);
			
			scan_saferesult_disp.setVisibility(View.VISIBLE);
			scan_saferesult_disp2.setVisibility(View.VISIBLE);			
			image_scan_safe.setVisibility(View.VISIBLE);
			AnimationUtils.AnimationZoomStart(image_scan_safe);
			image_virus_deleted.setVisibility(View.GONE);
			image_animation_radar.setVisibility(View.GONE);
			
			// A negative duration, which arises only when the clock moved back during the scan, is
			// shown as its absolute value.
			if (time_used < 0) {
				time_used = Math.abs(time_used);
			}
			String disp = String.format(getString(R.string.scanfinish1), mScanFileAppCount) + String.format(getString(R.string.scanfinish2), (int) time_used);
			scan_saferesult_disp.setText(disp);			
			// The second line has three cases: cloud on without a network scan, cloud off, or
			// cloud on with a network scan. In the last case, the first line switches to the
			// scanfinish21 wording and the second line is emptied.
			if (VirusUtils.getCloudMornitor(this) && !useNetScan) {
				scan_saferesult_disp2.setText(R.string.scanfinish31);
			} else if (!VirusUtils.getCloudMornitor(this)) {
				scan_saferesult_disp2.setText(R.string.scanfinish32);
			} else {
				if (time_used < 0) {
					time_used = Math.abs(time_used);
				}
				String disp1 = String.format(getString(R.string.scanfinish1), mScanFileAppCount) + String.format(getString(R.string.scanfinish2), (int) time_used);
				scan_saferesult_disp.setText(disp1);					
				if (!useNetScan) {
					scan_saferesult_disp2.setText(R.string.scanfinish31);
				} else {
					scan_saferesult_disp.setText(String.format(getString(R.string.scanfinish1), mScanFileAppCount) + String.format(getString(R.string.scanfinish21), (int) time_used));
					scan_saferesult_disp2.setText("");
				}
				useNetScan = true;
			}
		}
		Log.d("Jordan", "The AntiVirus result: time used" + (int)time_used);
		// With no scanned items the event gets "NA" and 0 instead of the package list and count.
		if (getApplicationContext() != null) {
                	if(mScanFileAppCount == 0) 
                	    	EventTrackerUtils.trackZSC139Event(getApplicationContext(), 1, useNetScan?1:0, (int) time_used , "NA", 0);
                	else
                	    	EventTrackerUtils.trackZSC139Event(getApplicationContext(), 1, useNetScan?1:0, (int) time_used , pkgList.toString(), mScanFileAppCount);
		}					

    }
	/**
	 * Builds a new adapter over list and restarts the slide-in animation after dropping any
	 * earlier layout animation and listener. It also re-enables the list.
	 */
	private void setLandVirusList() {
		adapter = new LandListVirusAdapter(this, list);
		adapter.notifyDataSetChanged();
		land_list_virus.setAdapter(adapter);	
		land_list_virus.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				LogUtil.i(TAG, "land_list_virus onItemClick oneKeyDeal=" + oneKeyDeal);
				if (!oneKeyDeal) {
					// The clicked entry is read from the database by position, so this relies on
					// getVirusAppsInfo returning rows in the order the adapter shows them. Clicks
					// are ignored during a one-key deal and for rows marked by TO_DEL.
					ResultEntity re = db.getVirusAppsInfo().get(position);
					if ((re.type == 1 || re.type == 2 || re.type == 4) && re.isAlreadyDel == 0) {
					    Intent intent = new Intent(
					            AntiVirusMainActivity.this,
					            VirusDetailActivity.class);
					    intent.putExtra("pkgname", re.packageName);
					    intent.putExtra("desc", re.discription);
					    intent.putExtra("type", re.apkType);
					    intent.putExtra("virustype", re.type);
					    startActivity(intent);
					}
				}

			}
		});
		land_list_virus.setEnabled(true);
		land_list_virus.setClickable(true);
		land_list_virus.clearAnimation();
		land_list_virus.setLayoutAnimationListener(null);
		land_list_virus.setLayoutAnimation(null);
		AnimationUtils.TransInFromRightAnimation(this,land_list_virus);
		
	}
	/**
	 * Order matters: layout and views come first, then receivers, then the database, because
	 * initMode needs both views and db. The scanner manager is fetched with one retry after
	 * AntiVirusInterface.initTMSApplication if the first attempt throws, and a second failure is
	 * not caught. Then the qscan thread starts and 256 is queued, so initScanner runs before any
	 * scan message.
	 */
	@Override
    protected void onCreate(Bundle icicle) {
		LogUtil.i(TAG, "onCreate....");
		StrictModeHelper.enableStrictModeIfNeeded();
		super.onCreate(icicle);
		if (ActivityUtil.isUseLandscapeLayout(this)) {
			this.setContentView(R.layout.antivirusmainpage_land);
		} else {
			this.setContentView(R.layout.antivirusmainpage);
		}
		findTitle();
		findViews();
		registerAction();
		VirusUtils.initVirusScanner(this);
		AntiVirusAnalyticsTracker.reportInterAntiVirusUi();
		db = AntiVirusDBManager.getDBManger(this);
		// Entries stored by earlier visits decide the first state: mode 3 lists them, and mode 0
		// shows the idle summary.
		list = db.getVirusAppsInfo();
		to_remove_app = list.size();
		LogUtil.i(TAG, " onCreate  to_remove_app=" + to_remove_app);
		if (to_remove_app > 0) {
			initMode(3);
		} else {
			initMode(0);
		}
		
		try {
			 this.mQScannerMananger = ((QScannerManagerV2)ManagerCreatorF.getManager(QScannerManagerV2.class));
		} catch (Exception e) {
			LogUtil.e(TAG, e.getMessage(), e);
			LogUtil.e(TAG, "init TMS SDK again");
			AntiVirusInterface.initTMSApplication(getApplicationContext(), false);	
			this.mQScannerMananger = ((QScannerManagerV2)ManagerCreatorF.getManager(QScannerManagerV2.class));
		}
		// The job thread serialises all scanner calls and lives until 259 is handled.
		mMainJobThread = new HandlerThread("qscan");
		mMainJobThread.start();
		mMainJobHandler = new Handler(mMainJobThread.getLooper()) {

			@Override
			public void handleMessage(Message msg) {
				LogUtil.i(TAG, "mMainJobHandler msg = " + msg.what);
				// Every message is ignored while mQScannerMananger is null, except that 259 still
				// quits the looper.
				if (mQScannerMananger == null) {
					LogUtil.w(TAG, "mQScannerMananger is null");
					if (msg.what == 259) {
						mMainJobThread.quit();
					}
					return;
				}	
				// A non-zero initScanner code is only logged; later scan messages are still
				// processed.
				if (msg.what == 256) {
					int retCode = mQScannerMananger.initScanner();
					if (retCode != 0) {
						LogUtil.w(TAG, "initScanner error:[" + retCode + "]");
						return;
					}
				} else if (msg.what == 257) {
					// Each phase uses scan mode 6 when cloud monitoring is on and the network is
					// up, and 2 otherwise, and records which one in useNetScan.
					if (VirusUtils.getCloudMornitor(AntiVirusMainActivity.this)
							&& Utils.isNetworkAvailable(AntiVirusMainActivity.this)) {
						useNetScan = true;
						mQScannerMananger.scanInstalledPackages(6, null, new QScanListenerUI(), 4, 10000);
					} else {
						useNetScan = false;
						mQScannerMananger.scanInstalledPackages(2, null, new QScanListenerUI(), 4, 10000);
					}
				} else if (msg.what == 258) {
					LogUtil.i(TAG, "mMainJobHandler VirusConst.MSG_SCAN_UNSTALLED_APKS");
					if (VirusUtils.getCloudMornitor(AntiVirusMainActivity.this)
							&& Utils.isNetworkAvailable(AntiVirusMainActivity.this)) {
						useNetScan = true;
						mQScannerMananger.scanUninstallApks(6, null, new QScanListenerUI(), 0);
					} else {
						useNetScan = false;
						mQScannerMananger.scanUninstallApks(2, null, new QScanListenerUI(), 0);
					}
					
				} else if (msg.what == 259) {
					// Cancel, free and quit, in that order; the thread ends after this message.
					mQScannerMananger.cancelScan();
					mQScannerMananger.freeScanner();
					mMainJobThread.quit();
				} else if (msg.what == 260) {
					// Scans only the packages in the list that onScanFinished sent.
					List<String> lisZpkg = (List<String>)msg.obj;
					LogUtil.i(TAG, "MSG_SCAN_INSTALLED_ZSPACE_PKGS lisZpkg=" + lisZpkg.size());
					if (VirusUtils.getCloudMornitor(AntiVirusMainActivity.this)
							&& Utils.isNetworkAvailable(AntiVirusMainActivity.this)) {
						useNetScan = true;
						mQScannerMananger.scanInstalledPackages(6, lisZpkg, new QScanListenerUI(), 4, 10000);
					} else {
						useNetScan = false;
						mQScannerMananger.scanInstalledPackages(2, lisZpkg, new QScanListenerUI(), 4, 10000);
					}
				}

			}
		};
		mMainJobHandler.sendEmptyMessage(256);
    }
	
	/**
	 * Rebuilds the layout for the new orientation and rebinds the views, then redraws the state. A
	 * finished scan whose deal has not completed goes through dispScanResult again, which saves a
	 * new scan time and reports the event again. A finished deal with nothing left gets mode 4,
	 * and otherwise mode 3 or 0 follows the entry count. Receivers and the job thread are kept.
	 */
	@Override
    public void onConfigurationChanged(Configuration newConfig) {
        LogUtil.i(TAG, "onConfigurationChanged");
        super.onConfigurationChanged(newConfig);
        if (ActivityUtil.isUseLandscapeLayout(this)) {
			this.setContentView(R.layout.antivirusmainpage_land);
		} else {
			this.setContentView(R.layout.antivirusmainpage);
		}
		findTitle();
		findViews();
		VirusUtils.initVirusScanner(this);
        db = AntiVirusDBManager.getDBManger(this);
		list = db.getVirusAppsInfo();
		to_remove_app = list.size();
		LogUtil.i(TAG, " onConfigurationChanged"
				+ "  to_remove_app=" + to_remove_app + ", mScanFileAppCount="+ mScanFileAppCount + ",mScanCompleted=" + mScanCompleted);
		if (mScanFileAppCount > 0 && mScanCompleted && !mDealVirusCompleted) {
			dispScanResult();
		} else if (mDealVirusCompleted && to_remove_app == 0) {
			initMode(4);
		} else if (to_remove_app > 0) {
			initMode(3);
		} else{
			initMode(0);
		}
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			LogUtil.i(TAG, "onConfigurationChanged land");
		} else if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			LogUtil.i(TAG, "onConfigurationChanged portrait");
		} else {
			LogUtil.i(TAG, "onConfigurationChanged else newConfig.orientation=" + newConfig.orientation);
		}
    }


	@Override
    protected void onPause() {
		LogUtil.i(TAG, "onPause");
        super.onPause();
    }
	
	@Override
    protected void onResume() {
		LogUtil.i(TAG, "onResume");
        super.onResume();
        // Releases the process kept by a deal when the user returns, unless TransAlphaAnimation
        // has released it already.
        if (click_dealVirusButton) {
        	AntiVirusMainActivity.this.sendBroadcastAsUser(new Intent("com.lenovo.safecenter.intent.action.RELEASE_PROCESS"), UserHandle.ALL);
        	click_dealVirusButton = false;
        }
    }
	
	@Override
	protected void onDestroy() {
		LogUtil.i(TAG, "onDestroy");
		// 259 frees the scanner and quits the qscan thread. Removing MSG_UI_ANIM_DOTS stops the
		// dots polling from reposting.
		mMainJobHandler.sendEmptyMessage(259);
		mUpdateUIHandler.removeMessages(UpdateUIHandler.MSG_UI_ANIM_DOTS);
		super.onDestroy();
		
		// Both receivers from registerAction are unregistered here, after super.onDestroy.
		unregisterReceiver(this.receiver);
		unregisterReceiver(mUnInstallReciver);
	}
	
	/**
	 * The back key applies the same settings rules as the title back item, also posts 259 to stop
	 * a running scan, then finishes. The event is still passed on to super.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			int localdb = AntiVirusDBManager.getVirusAppsCount();
			if (!VirusUtils.GetScanConfig("oneKeyDeal", false, "virusversionconfig", this) && localdb > 0) {
				OpRecordUtil.saveOpRecord(AntiVirusMainActivity.this,
						OpRecordUtil.MODULEID_VIRUS,
						getString(R.string.light_scan_danger_no_deal));
			} else if (VirusUtils.GetScanConfig("oneKeyDeal", false, "virusversionconfig", this) && localdb > 0){
				VirusUtils.UpdateScanConfig("oneKeyDealNotFinished", true, "virusversionconfig", AntiVirusMainActivity.this);
			} else if (localdb == 0) {
				VirusUtils.UpdateScanConfig("oneKeyDealNotFinished", false, "virusversionconfig", AntiVirusMainActivity.this);
				VirusUtils.UpdateScanConfig("oneKeyDeal", false, "virusversionconfig", AntiVirusMainActivity.this);
				VirusUtils.UpdateScanConfig("oneKeyDealCount", "0", "virusversionconfig", this);
			}
			LogUtil.i(TAG, "onKeyDown 取消扫描 db.getVirusAppsCount()="+localdb);
			mMainJobHandler.sendEmptyMessage(259);
			finish();
		} 
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Fallback removal for a package still installed after the 4 s wait. Active device admin
	 * components of that package are deactivated first, since Android will not uninstall a package
	 * while it has an active admin. Then the system uninstaller activity is opened for it.
	 */
	private void removePackage(String pkgName) {
        	 DevicePolicyManager mDpm = (DevicePolicyManager) AntiVirusMainActivity.this.getSystemService(Context.DEVICE_POLICY_SERVICE);
        	 //查询该包名是否注册为设备管理器，如果有，则注销
             List<ComponentName> mDeviceAdmins = mDpm.getActiveAdmins();
             if (mDeviceAdmins != null) {
                 for (int i = 0; i < mDeviceAdmins.size(); i++) {
                     ComponentName dpmName = mDeviceAdmins.get(i);
                     if (dpmName.getPackageName().equalsIgnoreCase(pkgName)) {
                         mDpm.removeActiveAdmin(dpmName);
                     }
                 }
             }
        	
         try {
             Uri packageUri = Uri.parse("package:"+pkgName);
             Intent intent = new Intent();
             intent.setAction(Intent.ACTION_DELETE);
             intent.setData(packageUri);
             // The uninstaller activity is addressed by explicit package and class name; any
             // failure to start it is only logged below.
             intent.setClassName("com.android.packageinstaller",
                                 "com.android.packageinstaller.UninstallerActivity");
             AntiVirusMainActivity.this.startActivity(intent);
         }catch (Exception e) {
         	LogUtil.e(TAG, e.getMessage());
         }
	}
}
