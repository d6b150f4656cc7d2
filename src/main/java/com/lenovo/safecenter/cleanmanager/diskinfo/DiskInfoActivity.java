/*
 * Shows how the phone's internal storage and up to two SD-card roots are used, split into coloured
 * slices for apps, audio, video, images, APK files and other data, and lets the user pick the
 * default install location. onCreate reads the storage roots and decides whether the internal
 * storage is FUSE-backed. onResume starts one background thread per volume, guarded by start and
 * finish flags. Each thread fills a DiskInfoEntry list and size fields, then posts a message. The
 * main-thread Handler then fills the text views and RoundView. Slice sizes come from MediaStore
 * queries filtered by path and from the package files of installed apps.
 */
package com.lenovo.safecenter.cleanmanager.diskinfo;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lenovo.safecenter.cleanmanager.R;
import com.lenovo.safecenter.cleanmanager.filesystem.FileUtils;
import com.lenovo.safecenter.cleanmanager.ui.RoundView;
import com.lenovo.safecenter.cleanmanager.utils.FormatsizeToolUtils;
import com.lenovo.safecenter.cleanmanager.utils.Tools;
import com.zenderen.utils.log.LogUtil;
import com.zenderen.utils.storage.NewDeviceDisk;
import com.zenderen.utils.storage.myStorageVolume;
import com.zenderen.utils.ui.ActivityUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DiskInfoActivity extends Activity {
	private static final String TAG = "DiskInfoActivity"; //$NON-NLS-1$
	private View btnLeft;
	private TextView mTitle;
	private View mInstallLocationLayout;
	private RadioGroup radioGroup;
	private RadioButton cbInstallOnSdcard;
	private RadioButton cbInstallOnSystem;
	
	/**
	 * Stored install-location choice, set in initView from InstallLocation and changed only when a
	 * confirm dialog's onCheck runs; refreshChecker copies these two flags onto the radio buttons.
	 */
	private boolean isCheckSDcard;
	private boolean isCheckSystem;
	/**
	 * True when NewDeviceDisk.isFuse reports FUSE storage; it then adds media slices to the phone
	 * breakdown, and getAllPkgSize counts every package instead of skipping those on the SD card.
	 */
	private boolean isFuse;

	private ScrollView scrollView;
	private View layoutForICS;
	private View layoutForGingerbread;

	private View layoutSystem;
	private View progressSystem;
	private TextView tvSystemTotalSize;
	private TextView tvSystemRemanentSize;
	private RoundView roundSystem;

	private View mainlayoutInnerSDCard;
	private View progressInnerSDCard;
	private View layoutInnerSDCard;
	private TextView tvInnerSDCardTotalSize;
	private TextView tvInnerSDCardRemanentSize;
	private RoundView roundInnerSDCard;

	private View mainlayoutOuterSDCard;
	private View progressOuterSDCard;
	private View layoutOuterSDCard;
	private TextView tvOuterSDCardTotalSize;
	private TextView tvOuterSDCardRemanentSize;
	private RoundView roundOuterSDCard;

	// 系统软件的大小
	private long mSyspkgsize = 0;
	// 用户安装软件大小（没有安装在sdcard上）
	private long mUserpkgsize = 0;
	// 用户安装ＳＤ卡上的软件大小
	private long mUserpkgsizeOnSDCard = 0;
	/**
	 * Storage roots for the SD-card sections: index 0 feeds the inner section and index 1 the
	 * outer one, and the list size (0, 1 or 2) decides in onResume which sections are hidden or
	 * loaded.
	 */
	private ArrayList<File> pathlist = new ArrayList<File>();
	int[] location = new int[2];
	int[] location2 = new int[2];
	private List<DiskInfoEntry> systemList = new ArrayList<DiskInfoEntry>();
	private List<DiskInfoEntry> innerSdcardList = new ArrayList<DiskInfoEntry>();
	private List<DiskInfoEntry> outerSdcardList = new ArrayList<DiskInfoEntry>();
	/**
	 * Finish flags are set only inside handleMessage on the main thread, so each volume's views
	 * are filled at most once.
	 */
	private boolean isFinishLoadSystem = false;
	private boolean isFinishLoadInnerSDCard = false;
	private boolean isFinishLoadOuterSDCard = false;
	private boolean isShow;
	private Context mContext = null;
	private static final int MSG_FINISH_LOAD_SYSTEM = 0;
	private static final int MSG_FINISH_LOAD_INNER_SDCARD = 1;
	private static final int MSG_FINISH_LOAD_OUTER_SDCARD = 2;
	// 系统总空间
	protected long mPhoneTotalSize;
	// 系统剩余空间
	protected long mRemanentSize;
	// 内置SD卡总空间
	protected long mInnerSdcardTotalSize;
	// 内置SD卡剩余空间
	protected long mInnerSdcardRemanentSize;
	// 外置SD卡总空间
	protected long mOuterSdcardTotalSize;
	// 外置SD卡剩余空间
	protected long mOuterRemanentSize;
	/**
	 * Set on the main thread just before a loader thread starts. Together with the finish flags,
	 * they stop a later onResume from starting a second loader for a volume that is already
	 * loading.
	 */
	private boolean isStartLoadPhone;
	private boolean isStartLoadInnerSdcard;
	private boolean isStartLoadExteralSdcard;
	/**
	 * Root of the FUSE-backed storage, removed from pathlist so that root is not also shown as an
	 * SD card.
	 */
	private File innerfile;

	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there.
	 * It reads the size fields and lists that a loader thread finished writing before it sent the
	 * message.
	 */
	private final Handler mHandler = new Handler() {
		
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 系统空间加载完成
			case MSG_FINISH_LOAD_SYSTEM:
				// Loader threads only fill fields and lists, and views are touched only here. An
				// update applies only once per volume, even while the activity is paused.
				if (!isFinishLoadSystem) {
					isFinishLoadSystem = true;
					tvSystemTotalSize.setText(Html
							.fromHtml(makeTotalSizeText(mPhoneTotalSize)));
					tvSystemRemanentSize.setText(Html
							.fromHtml(makeRemanentSizeText(mRemanentSize)));
					roundSystem.setEntryList(systemList);
					layoutSystem.setVisibility(View.VISIBLE);
					progressSystem.setVisibility(View.INVISIBLE);
				}
				break;
			// 内置SD卡信息加载完毕
			case MSG_FINISH_LOAD_INNER_SDCARD:
				if (!isFinishLoadInnerSDCard) {
					isFinishLoadInnerSDCard = true;
					tvInnerSDCardTotalSize.setText(Html
							.fromHtml(makeTotalSizeText(mInnerSdcardTotalSize)));

					tvInnerSDCardRemanentSize.setText(Html
							.fromHtml(makeRemanentSizeText(mInnerSdcardRemanentSize))); // 可用的大小
					roundInnerSDCard.setEntryList(innerSdcardList);
					mainlayoutInnerSDCard.setVisibility(View.VISIBLE);
					progressInnerSDCard.setVisibility(View.INVISIBLE);
				}
				break;
			// 外置SD卡信息加载完毕
			case MSG_FINISH_LOAD_OUTER_SDCARD:
				if (!isFinishLoadOuterSDCard) {
					isFinishLoadOuterSDCard = true;
					tvOuterSDCardTotalSize.setText(Html
							.fromHtml(makeTotalSizeText(mOuterSdcardTotalSize)));

					tvOuterSDCardRemanentSize.setText(Html
							.fromHtml(makeRemanentSizeText(mOuterRemanentSize))); // 可用的大小
					roundOuterSDCard.setEntryList(outerSdcardList);
					mainlayoutOuterSDCard.setVisibility(View.VISIBLE);
					progressOuterSDCard.setVisibility(View.INVISIBLE);
				}
				break;
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * Full root list kept for the phone breakdown in FUSE mode; it comes from its own
	 * getRealExpath call and is not edited here, unlike pathlist.
	 */
	private ArrayList<File> pathlistForFuse = new ArrayList<File>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Status-bar styling and the padding below are applied around setContentView so the title
		// bar is laid out under the status bar.
		ActivityUtil.configureStatusBarStyle(this);
		setContentView(R.layout.cleanmgr_activity_diskinfo);
		ActivityUtil.setPaddingAsStatusBarHeight(this, R.id.title_bar);
		mContext = this;
		// Both lists must be set before initView and onResume, since onResume reads
		// pathlist.size() and the loader threads index into both lists.
		pathlist = NewDeviceDisk.getRealExpath(this);
		pathlistForFuse = NewDeviceDisk.getRealExpath(this);
		myStorageVolume stor = NewDeviceDisk.isFuse(this);

		// Example: roots [/a, /b] with FUSE path /a leave pathlist as [/b]. onResume then takes
		// the one-volume branch, and totalInnerSdcard measures /b.
		if (stor.fuse()) {
			isFuse = true;
			innerfile = new File(stor.getPath());
			pathlist.remove(innerfile);
		}
		initView();
	}

	@Override
	protected void onPause() {
		super.onPause();
		isShow = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		isShow = true;
		// The phone breakdown loads on the first resume; later resumes skip it once it has started
		// or finished.
		if (!isFinishLoadSystem && !isStartLoadPhone) {
			totalPhone(isFuse);
		}
		// With no SD roots, the install-location choice and both card sections are hidden, and
		// only the phone section is shown.
		if (pathlist.size() == 0) {
			mInstallLocationLayout.setVisibility(View.GONE);
			layoutOuterSDCard.setVisibility(View.GONE);
			layoutInnerSDCard.setVisibility(View.GONE);
		}
		// One root: the outer section is hidden and only the inner loader runs. The size checks
		// are exact, so with more than two roots no card loader starts.
		if (!isFinishLoadInnerSDCard && !isStartLoadInnerSdcard
				&& pathlist.size() == 1) {
			layoutOuterSDCard.setVisibility(View.GONE);
			totalInnerSdcard();
		} else if (!isFinishLoadOuterSDCard && !isStartLoadExteralSdcard
				&& pathlist.size() == 2) {
			totalInnerSdcard();
			totalExteralSdcard();
		}
	}

	/**
	 * Binds every view used later, sets the title and back button, and wires the install-location
	 * radio buttons. Views must exist before the handler's first message, because handleMessage
	 * dereferences them without null checks.
	 */
	private void initView() {
		mInstallLocationLayout=findViewById(R.id.cleanmgr_diskinfo_install_location_layout);
		mTitle = (TextView)findViewById(R.id.txt_title);
		mTitle.setText(R.string.cleanmgr_fm_diskinfo_title);
		btnLeft = findViewById(R.id.title_back);
		btnLeft.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		radioGroup = (RadioGroup) findViewById(R.id.cleanmgr_diskinfo_install_radiogroup);
		cbInstallOnSystem = (RadioButton) findViewById(R.id.cleanmgr_diskinfo_check_system);
		cbInstallOnSdcard = (RadioButton) findViewById(R.id.cleanmgr_diskinfo_check_sdcard);
		// The radio buttons start from the persisted install location, and the two flags mirror
		// that state.
		if(InstallLocation.isExternal(this)){
			cbInstallOnSdcard.setChecked(true);
			isCheckSDcard = true;
			isCheckSystem = false;
		}else{
			cbInstallOnSystem.setChecked(true);
			isCheckSDcard = false;
			isCheckSystem = true;
		}
		// Clicking a RadioButton checks it at once, so refreshChecker first restores the stored
		// choice. The button stays checked only after the dialog confirms and onCheck updates the
		// flags.
		cbInstallOnSdcard.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				refreshChecker();
				// Clicking the option that is already chosen opens no dialog.
				if (!isCheckSDcard) {
					DiskInfoDialog dialog = new DiskInfoDialog(DiskInfoActivity.this);
					dialog.setListener(new DiskInfoDialog.DiskInfoDialogListener() {
						
						@Override
						public void onCheck() {
							// Persists the SD-card choice before updating the flags and redrawing
							// the buttons.
							InstallLocation.setInstallLocation(DiskInfoActivity.this,true);
							
							isCheckSDcard = true;
							isCheckSystem = false;
							refreshChecker();
							
						}
					});
					dialog.show();
				}
			}
		});
		// Mirror of the SD-card handler: the choice reverts until the dialog confirms, and then
		// internal storage is persisted.
		cbInstallOnSystem.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				refreshChecker();
				if (!isCheckSystem) {
					DiskInfoDialog dialog = new DiskInfoDialog(DiskInfoActivity.this);
					dialog.setListener(new DiskInfoDialog.DiskInfoDialogListener() {
						
						@Override
						public void onCheck() {
							InstallLocation.setInstallLocation(DiskInfoActivity.this,false);
							isCheckSDcard = false;
							isCheckSystem = true;
							refreshChecker();
						}
					});
					dialog.show();
				}
			}
		});
		scrollView = (ScrollView) findViewById(R.id.cleanmgr_diskinfo_scrollview);
		layoutForICS = findViewById(R.id.cleanmgr_layout_diskinfo_ex_4_0);
		layoutForGingerbread = findViewById(R.id.cleanmgr_layout_diskinfo_ex_2_3);
		// Only one of the two extra layouts is visible, chosen by the ICS check in Tools.
		if (Tools.hasICS()) {
			layoutForICS.setVisibility(View.VISIBLE);
			layoutForGingerbread.setVisibility(View.GONE);
		} else {
			layoutForICS.setVisibility(View.GONE);
			layoutForGingerbread.setVisibility(View.VISIBLE);
		}

		layoutSystem = findViewById(R.id.cleanmgr_diskinfo_system_layout);
		progressSystem = findViewById(R.id.cleanmgr_diskinfo_system_progress);
		tvSystemTotalSize = (TextView) findViewById(R.id.cleanmgr_diskinfo_system_totalsize);
		tvSystemRemanentSize = (TextView) findViewById(R.id.cleanmgr_diskinfo_system_remanentsize);
		roundSystem = (RoundView) findViewById(R.id.cleanmgr_diskinfo_system_roundview);

		mainlayoutInnerSDCard = findViewById(R.id.cleanmgr_diskinfo_inner_sdcard_layout);
		progressInnerSDCard = findViewById(R.id.cleanmgr_diskinfo_inner_sdcard_progress);
		layoutInnerSDCard = findViewById(R.id.cleanmgr_diskinfo_inner_sdcard);
		tvInnerSDCardTotalSize = (TextView) findViewById(R.id.cleanmgr_diskinfo_inner_sdcard_totalsize);
		tvInnerSDCardRemanentSize = (TextView) findViewById(R.id.cleanmgr_diskinfo_inner_sdcard_remanentsize);
		roundInnerSDCard = (RoundView) findViewById(R.id.cleanmgr_diskinfo_inner_sdcard_roundview);

		mainlayoutOuterSDCard = findViewById(R.id.cleanmgr_diskinfo_outer_sdcard_layout);
		progressOuterSDCard = findViewById(R.id.cleanmgr_diskinfo_outer_sdcard_progress);
		layoutOuterSDCard = findViewById(R.id.cleanmgr_diskinfo_outer_sdcard);
		tvOuterSDCardTotalSize = (TextView) findViewById(R.id.cleanmgr_diskinfo_outer_sdcard_totalsize);
		tvOuterSDCardRemanentSize = (TextView) findViewById(R.id.cleanmgr_diskinfo_outer_sdcard_remanentsize);
		roundOuterSDCard = (RoundView) findViewById(R.id.cleanmgr_diskinfo_outer_sdcard_roundview);
	}

	/**
	 * Runs on a new thread, computing the total, the app sizes and the remaining space for
	 * internal storage into systemList and the size fields, then posting MSG_FINISH_LOAD_SYSTEM.
	 * The parameter shadows the field of the same name, and both carry the value set in onCreate.
	 */
	private void totalPhone(final boolean isFuse) {
		Tools.writeLog("DiskInfo totalPhone");
		isStartLoadPhone = true;
		Thread loadThread = new Thread(new Runnable() {
			public void run() {
					// Cleared first, so a rerun does not append to earlier entries.
					systemList.clear();
					mPhoneTotalSize = NewDeviceDisk.getTotalDataStorageSize(mContext);
					// Remaining space is the total minus the value from getUsedDataStorageSize.
					// Example: total 16 GB and 10 GB give 6 GB remaining.
					long mPhoneAvailbleSize = NewDeviceDisk.getUsedDataStorageSize(mContext);
					mRemanentSize = mPhoneTotalSize - mPhoneAvailbleSize;
					// Must run before the entries are built, since it fills mSyspkgsize and
					// mUserpkgsize, which the app slices and the other slice read.
					getAllPkgSize();

					DiskInfoEntry entrySystemApp = new DiskInfoEntry();
					entrySystemApp
							.setName(getResources()
									.getString(R.string.cleanmgr_fm_diskinfo_system_app));
					entrySystemApp.setColor(getResources().getColor(R.color.system_app_color));
					entrySystemApp.setSize(mSyspkgsize);
					entrySystemApp.setTotalSize(mPhoneTotalSize);
					Tools.writeLog("DiskInfo totalPhone system app="
							+ FormatsizeToolUtils.newFormat(mSyspkgsize)
							+ " total="
							+ FormatsizeToolUtils.newFormat(mPhoneTotalSize));
					systemList.add(entrySystemApp);

					DiskInfoEntry entryUserApp = new DiskInfoEntry();
					entryUserApp
							.setName(getResources()
									.getString(R.string.cleanmgr_fm_diskinfo_user_app));
					entryUserApp.setColor(getResources().getColor(R.color.user_app_color));
					entryUserApp.setSize(mUserpkgsize);
					entryUserApp.setTotalSize(mPhoneTotalSize);
					Tools.writeLog("DiskInfo totalPhone user app="
							+ FormatsizeToolUtils.newFormat(mUserpkgsize)
							+ " total="
							+ FormatsizeToolUtils.newFormat(mPhoneTotalSize));
					systemList.add(entryUserApp);
					// In FUSE mode the media categories live on internal storage, so their sizes
					// are measured under pathlistForFuse and carved out of the other slice.
					if(isFuse){
						long music_size = getMeidaSize(
								MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, pathlistForFuse,false,true);
						// 获取视频大小
						long video_size = getVideoMeidaSize(pathlistForFuse,false,true);
						// 获取图片大小
						long image_size = getMeidaSize(
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pathlistForFuse,false,true);
						long apk_size = getApkSize(pathlistForFuse,false,true);
						// Other is what remains of the used-size value after apps and media.
						// Example: 10 GB used, with 2 GB system apps, 1 GB user apps and 3 GB of
						// media and APKs, gives 4 GB. Nothing clamps a negative result.
						long other_size = mPhoneAvailbleSize - mSyspkgsize
								- mUserpkgsize - music_size - video_size
								- image_size - apk_size;
						DiskInfoEntry entryAudio = new DiskInfoEntry();
						entryAudio.setName(getResources().getString(
								R.string.cleanmgr_fm_deepclean_tab_audio));
						entryAudio.setColor(getResources().getColor(R.color.audio_color));
						entryAudio.setSize(music_size);
						entryAudio.setTotalSize(mPhoneTotalSize);
						Tools.writeLog("DiskInfo totalPhone audio="
								+ FormatsizeToolUtils.newFormat(music_size)
								+ " total="
								+ FormatsizeToolUtils.newFormat(mPhoneTotalSize));
						systemList.add(entryAudio);
						DiskInfoEntry entryVideo = new DiskInfoEntry();
						entryVideo.setName(getResources().getString(
								R.string.cleanmgr_fm_deepclean_tab_vedio));
						entryVideo.setColor(getResources().getColor(R.color.video_color));
						entryVideo.setSize(video_size);
						entryVideo.setTotalSize(mPhoneTotalSize);
						Tools.writeLog("DiskInfo totalPhone video="
								+ FormatsizeToolUtils.newFormat(video_size)
								+ " total="
								+ FormatsizeToolUtils.newFormat(mPhoneTotalSize));
						systemList.add(entryVideo);
						DiskInfoEntry entryImage = new DiskInfoEntry();
						entryImage.setName(getResources().getString(
								R.string.cleanmgr_fm_diskinfo_image));
						entryImage.setColor(getResources().getColor(R.color.image_color));
						entryImage.setSize(image_size);
						entryImage.setTotalSize(mPhoneTotalSize);
						Tools.writeLog("DiskInfo totalPhone image="
								+ FormatsizeToolUtils.newFormat(image_size)
								+ " total="
								+ FormatsizeToolUtils.newFormat(mPhoneTotalSize));
						systemList.add(entryImage);
						// getApkSize already returns 0 when Tools.hasICS() is false, so leaving
						// this slice out drops nothing from other_size.
						if (Tools.hasICS()) {
							DiskInfoEntry entryApk = new DiskInfoEntry();
							entryApk.setName(getResources().getString(
									R.string.cleanmgr_fm_deepclean_tab_apkfile));
							entryApk.setColor(getResources().getColor(R.color.apk_color));
							entryApk.setSize(apk_size);
							entryApk.setTotalSize(mPhoneTotalSize);
							Tools.writeLog("DiskInfo totalPhone apk="
									+ FormatsizeToolUtils.newFormat(apk_size)
									+ " total="
									+ FormatsizeToolUtils.newFormat(mPhoneTotalSize));
							systemList.add(entryApk);
						}
						DiskInfoEntry entryOther = new DiskInfoEntry();
						entryOther
								.setName(getResources()
										.getString(R.string.cleanmgr_fm_other));
						entryOther.setColor(getResources().getColor(R.color.other_color));
						entryOther.setSize(other_size);
						entryOther.setTotalSize(mPhoneTotalSize);
						Tools.writeLog("DiskInfo totalPhone other="
								+ FormatsizeToolUtils.newFormat(other_size)
								+ " total="
								+ FormatsizeToolUtils.newFormat(mPhoneTotalSize));
						systemList.add(entryOther);
					}else{
						DiskInfoEntry entryOther = new DiskInfoEntry();
						entryOther.setName(getResources().getString(R.string.cleanmgr_fm_other));
						entryOther.setColor(getResources().getColor(R.color.other_color));
						// Without FUSE only apps are split out. Example: 10 GB used, 2 GB system
						// and 1 GB user apps, leaves 7 GB as other.
						entryOther.setSize(mPhoneAvailbleSize - mSyspkgsize
								- mUserpkgsize);
						entryOther.setTotalSize(mPhoneTotalSize);
						Tools.writeLog("DiskInfo totalPhone other="
								+ FormatsizeToolUtils
										.newFormat(mPhoneAvailbleSize
												- mSyspkgsize - mUserpkgsize)
								+ " total="
								+ FormatsizeToolUtils.newFormat(mPhoneTotalSize));
						systemList.add(entryOther);
					}
				// Sent after systemList is complete; the handler then hands that list to
				// RoundView.
				mHandler.sendEmptyMessage(MSG_FINISH_LOAD_SYSTEM);
			}
		}, "DiskCleanTotalPhoneThread");
		loadThread.start();
	}

	/**
	 * Background loader for the first root in pathlist. It measures total and available space,
	 * SD-installed user apps, and media and APK sizes, fills innerSdcardList, then posts
	 * MSG_FINISH_LOAD_INNER_SDCARD. It is only called when pathlist holds one or two roots.
	 */
	public void totalInnerSdcard() {
		Tools.writeLog("DiskInfo totalInnerSdcard");
		isStartLoadInnerSdcard = true;
		Thread loadThread = new Thread(new Runnable() {
			public void run() {
				innerSdcardList.clear();
				File file = pathlist.get(0);
				mInnerSdcardTotalSize = NewDeviceDisk
						.getTotalSdcardSize(file);
				long availableSize = NewDeviceDisk
						.getAvailableSdcardSize(file);
				// Fills mUserpkgsizeOnSDCard, which the remaining-space formula and the app slice
				// below depend on.
				getAllPkgSizeOnSDCard();
				// Passing pathlist lets the queries exclude paths under the second root when two
				// roots exist.
				long music_size = getMeidaSize(
						MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, pathlist, false,false);
				// 获取视频大小
				long video_size = getVideoMeidaSize(pathlist,false,false);
				// 获取图片大小
				long image_size = getMeidaSize(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pathlist, false,false);
				long apk_size = getApkSize(pathlist,false,false);
				// 计算其他文件大小
				long other_size = mInnerSdcardTotalSize
						- mUserpkgsizeOnSDCard - availableSize
						- music_size - video_size - image_size - apk_size;
				// Subtracting other_size cancels back to availableSize. With the numbers above, 16
				// - 1 - 4 - 6 = 5 GB, the available space.
				mInnerSdcardRemanentSize = mInnerSdcardTotalSize
						- mUserpkgsizeOnSDCard - music_size - video_size
						- image_size - apk_size - other_size;
				DiskInfoEntry entryUserApp = new DiskInfoEntry();
				entryUserApp
						.setName(getResources()
								.getString(R.string.cleanmgr_fm_diskinfo_user_app));
				entryUserApp.setColor(getResources().getColor(R.color.user_app_color));
				entryUserApp.setSize(mUserpkgsizeOnSDCard);
				entryUserApp.setTotalSize(mInnerSdcardTotalSize);
				Tools.writeLog("DiskInfo totalInnerSdcard mUserpkgsizeOnSDCard="
						+ FormatsizeToolUtils.newFormat(mUserpkgsizeOnSDCard)
						+ " total="
						+ FormatsizeToolUtils.newFormat(mInnerSdcardTotalSize));
				innerSdcardList.add(entryUserApp);

				DiskInfoEntry entryAudio = new DiskInfoEntry();
				entryAudio.setName(getResources().getString(
						R.string.cleanmgr_fm_deepclean_tab_audio));
				entryAudio.setColor(getResources().getColor(R.color.audio_color));
				entryAudio.setSize(music_size);
				entryAudio.setTotalSize(mInnerSdcardTotalSize);
				Tools.writeLog("DiskInfo totalInnerSdcard audio="
						+ FormatsizeToolUtils.newFormat(music_size)
						+ " total="
						+ FormatsizeToolUtils.newFormat(mInnerSdcardTotalSize));
				innerSdcardList.add(entryAudio);

				DiskInfoEntry entryVideo = new DiskInfoEntry();
				entryVideo.setName(getResources().getString(
						R.string.cleanmgr_fm_deepclean_tab_vedio));
				entryVideo.setColor(getResources().getColor(R.color.video_color));
				entryVideo.setSize(video_size);
				entryVideo.setTotalSize(mInnerSdcardTotalSize);
				Tools.writeLog("DiskInfo totalInnerSdcard video="
						+ FormatsizeToolUtils.newFormat(video_size)
						+ " total="
						+ FormatsizeToolUtils.newFormat(mInnerSdcardTotalSize));
				innerSdcardList.add(entryVideo);

				DiskInfoEntry entryImage = new DiskInfoEntry();
				entryImage.setName(getResources().getString(
						R.string.cleanmgr_fm_diskinfo_image));
				entryImage.setColor(getResources().getColor(R.color.image_color));
				entryImage.setSize(image_size);
				entryImage.setTotalSize(mInnerSdcardTotalSize);
				Tools.writeLog("DiskInfo totalInnerSdcard image="
						+ FormatsizeToolUtils.newFormat(image_size)
						+ " total="
						+ FormatsizeToolUtils.newFormat(mInnerSdcardTotalSize));
				innerSdcardList.add(entryImage);

				// The APK slice appears only on ICS and newer, matching getApkSize, which returns
				// 0 otherwise.
				if (Tools.hasICS()) {
					DiskInfoEntry entryApk = new DiskInfoEntry();
					entryApk.setName(getResources().getString(
							R.string.cleanmgr_fm_deepclean_tab_apkfile));
					entryApk.setColor(getResources().getColor(R.color.apk_color));
					entryApk.setSize(apk_size);
					entryApk.setTotalSize(mInnerSdcardTotalSize);
					Tools.writeLog("DiskInfo totalInnerSdcard apk="
							+ FormatsizeToolUtils.newFormat(apk_size)
							+ " total="
							+ FormatsizeToolUtils
									.newFormat(mInnerSdcardTotalSize));
					innerSdcardList.add(entryApk);
				}

				DiskInfoEntry entryOther = new DiskInfoEntry();
				entryOther.setName(getResources().getString(R.string.cleanmgr_fm_other));
				entryOther.setColor(getResources().getColor(R.color.other_color));
				entryOther.setSize(other_size);
				entryOther.setTotalSize(mInnerSdcardTotalSize);
				Tools.writeLog("DiskInfo totalInnerSdcard other="
						+ FormatsizeToolUtils.newFormat(other_size)
						+ " total="
						+ FormatsizeToolUtils.newFormat(mInnerSdcardTotalSize));
				innerSdcardList.add(entryOther);
				// Posted only after the list and both size fields are set, because the handler
				// reads them without locking.
				mHandler.sendEmptyMessage(MSG_FINISH_LOAD_INNER_SDCARD);
			}
		}, "DiskCleanTotalInnerSdcardThread");
		loadThread.start();
	}

	/**
	 * Background loader for the second root in pathlist, with media and APK slices but no app
	 * slice. It fills outerSdcardList, then posts MSG_FINISH_LOAD_OUTER_SDCARD. onResume calls it
	 * only when pathlist has exactly two roots, so get(1) is in range.
	 */
	public void totalExteralSdcard() {
		Tools.writeLog("DiskInfo totalExteralSdcard");
		isStartLoadExteralSdcard = true;
		Thread loadThread = new Thread(new Runnable() {
			public void run() {
				outerSdcardList.clear();
				File file = pathlist.get(1);
				mOuterSdcardTotalSize = NewDeviceDisk
						.getTotalSdcardSize(file);
				long availableSize = NewDeviceDisk
						.getAvailableSdcardSize(file);
				// 获取音频大小
				long music_size = getMeidaSize(
						MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, true,false);
				// 获取视频大小
				long video_size = getVideoMeidaSize(null,true,false);
				// 获取图片大小
				long image_size = getMeidaSize(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, true,false);
				long apk_size = getApkSize(null,true,false);
				// Same scheme as the inner card without the app term. Example: total 32 GB, 20 GB
				// available and 7 GB media give 5 GB other.
				long other_size = mOuterSdcardTotalSize - availableSize
						- music_size - video_size - image_size - apk_size;
				// This again reduces to availableSize. With the example above, 32 - 7 - 5 = 20 GB.
				mOuterRemanentSize = mOuterSdcardTotalSize - music_size
						- video_size - image_size - apk_size - other_size;
				DiskInfoEntry entryAudio = new DiskInfoEntry();
				entryAudio.setName(getResources().getString(
						R.string.cleanmgr_fm_deepclean_tab_audio));
				entryAudio.setColor(getResources().getColor(R.color.audio_color));
				entryAudio.setSize(music_size);
				entryAudio.setTotalSize(mOuterSdcardTotalSize);
				Tools.writeLog("DiskInfo totalOuterSdcard audioSize="
						+ FormatsizeToolUtils.newFormat(music_size)
						+ " total="
						+ FormatsizeToolUtils.newFormat(mOuterSdcardTotalSize));
				outerSdcardList.add(entryAudio);
				DiskInfoEntry entryVideo = new DiskInfoEntry();
				entryVideo.setName(getResources().getString(
						R.string.cleanmgr_fm_deepclean_tab_vedio));
				entryVideo.setColor(getResources().getColor(R.color.video_color));
				entryVideo.setSize(video_size);
				entryVideo.setTotalSize(mOuterSdcardTotalSize);
				Tools.writeLog("DiskInfo totalOuterSdcard video="
						+ FormatsizeToolUtils.newFormat(video_size)
						+ " total="
						+ FormatsizeToolUtils.newFormat(mOuterSdcardTotalSize));
				outerSdcardList.add(entryVideo);
				DiskInfoEntry entryImage = new DiskInfoEntry();
				entryImage.setName(getResources().getString(
						R.string.cleanmgr_fm_diskinfo_image));
				entryImage.setColor(getResources().getColor(R.color.image_color));
				entryImage.setSize(image_size);
				entryImage.setTotalSize(mOuterSdcardTotalSize);
				Tools.writeLog("DiskInfo totalOuterSdcard image="
						+ FormatsizeToolUtils.newFormat(image_size)
						+ " total="
						+ FormatsizeToolUtils.newFormat(mOuterSdcardTotalSize));
				outerSdcardList.add(entryImage);
				if (Tools.hasICS()) {
					DiskInfoEntry entryApk = new DiskInfoEntry();
					entryApk.setName(getResources().getString(
							R.string.cleanmgr_fm_deepclean_tab_apkfile));
					entryApk.setColor(getResources().getColor(R.color.apk_color));
					entryApk.setSize(apk_size);
					entryApk.setTotalSize(mOuterSdcardTotalSize);
					Tools.writeLog("DiskInfo totalOuterSdcard apk="
							+ FormatsizeToolUtils.newFormat(apk_size)
							+ " total="
							+ FormatsizeToolUtils
									.newFormat(mOuterSdcardTotalSize));
					outerSdcardList.add(entryApk);
				}
				DiskInfoEntry entryOther = new DiskInfoEntry();
				entryOther.setName(getResources().getString(R.string.cleanmgr_fm_other));
				entryOther.setColor(getResources().getColor(R.color.other_color));
				entryOther.setSize(other_size);
				entryOther.setTotalSize(mOuterSdcardTotalSize);
				Tools.writeLog("DiskInfo totalOuterSdcard other="
						+ FormatsizeToolUtils.newFormat(other_size)
						+ " total="
						+ FormatsizeToolUtils.newFormat(mOuterSdcardTotalSize));
				outerSdcardList.add(entryOther);
				mHandler.sendEmptyMessage(MSG_FINISH_LOAD_OUTER_SDCARD);
			}
		}, "DiskCleanTotalExternalSdcardThread");
		loadThread.start();
	}

	private String getReadableSize(long size) {
		return Formatter.formatFileSize(this, size);
	}

	// 计算安装在手机上的所有软件的大小
	private void getAllPkgSize() {
		// Both totals are reset, so repeated calls do not accumulate. Packages are split by
		// FLAG_SYSTEM, and each package's size comes from getPackageSize.
		mUserpkgsize = 0;
		mSyspkgsize = 0;
		List<PackageInfo> packages = getPackageManager()
				.getInstalledPackages(0);
		Iterator<PackageInfo> iter = packages.iterator();
		LogUtil.d("jdoe", "number = " + packages.size());
		while (iter.hasNext()) {
			PackageInfo info = iter.next();
			// In FUSE mode every package counts toward phone storage. Otherwise, packages that
			// Tools reports as installed on the SD card are skipped, so they are counted only by
			// getAllPkgSizeOnSDCard.
			if(isFuse){
				if ((info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
					mUserpkgsize += getPackageSize(info);
				} else {
					mSyspkgsize += getPackageSize(info);
				}
			}else{
				if (!Tools.isInstallOnSDCard(DiskInfoActivity.this, info.packageName)) {
					if ((info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
						mUserpkgsize += getPackageSize(info);
					} else {
						mSyspkgsize += getPackageSize(info);
					}
				}
			}

		}
	}

	// 计算安装在ＳＤ卡上应用的大小
	private void getAllPkgSizeOnSDCard() {
		// Sums only non-system packages that Tools reports as installed on the SD card; the reset
		// keeps repeat calls from adding twice.
		mUserpkgsizeOnSDCard = 0;
		PackageManager pm = getPackageManager();
		List<PackageInfo> packages = pm.getInstalledPackages(0);
		Iterator<PackageInfo> iter = packages.iterator();
		LogUtil.d("jdoe", "number = " + packages.size());
		while (iter.hasNext()) {
			PackageInfo info = iter.next();
			if (Tools.isInstallOnSDCard(DiskInfoActivity.this, info.packageName)
					&& (info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
				mUserpkgsizeOnSDCard += getPackageSize(info);
			}
		}
	}

	private long getPackageDataSize(PackageInfo packageInfo) {
		long size = 0;
		String dataDir = packageInfo.applicationInfo.dataDir;
		if (!TextUtils.isEmpty(dataDir)) {
			LogUtil.d(TAG, "dataDir=" + dataDir);
			size += FileUtils.getFileSize(new File(dataDir));
		}
		return size;
	}

	/**
	 * Package size here is the size of the APK source path plus the native library directory, each
	 * measured by FileUtils.getFileSize. Null or empty paths are skipped, and the app's data
	 * directory is not included.
	 */
	private long getPackageSize(PackageInfo packageInfo) {
		long size = 0;
		String sourceDir = packageInfo.applicationInfo.sourceDir;
		if (!TextUtils.isEmpty(sourceDir)) {
			LogUtil.d(TAG, "sourceDir=" + sourceDir);
			size += FileUtils.getFileSize(new File(sourceDir));
		}
		String libDir = packageInfo.applicationInfo.nativeLibraryDir;
		if (!TextUtils.isEmpty(libDir)) {
			LogUtil.d(TAG, "nativeLibraryDir=" + libDir);
			size += FileUtils.getFileSize(new File(libDir));
		}
		return size;
	}

	/**
	 * Returns the total byte size of MediaStore rows under one volume for the given table, such as
	 * audio or images, using a SQL sum in the projection. Failures are logged and give 0. useFuse
	 * picks whether the path patterns come from pathlistForFuse or pathlist.
	 */
	private long getMeidaSize(Uri contentUri, ArrayList<File> list, boolean outerSdcard,boolean useFuse) {
		Cursor cursor = null;
		long sum = 0;
		Selection selection = new Selection();
		// DATA and SIZE here are the shared MediaStore.MediaColumns names, so these Video
		// constants also work against the audio and image tables.
		if (outerSdcard) {
			// The outer volume is matched by a substring pattern. For example, root /b becomes
			// "%/b%", which matches any stored path containing that text.
			selection.selection = MediaStore.Video.Media.DATA + " like ?";
			selection.args = new String[1];
			if(useFuse){
			    selection.args[0] = "%" + String.valueOf(pathlistForFuse.get(1)) + "%";
			}else{
			    selection.args[0] = "%" + String.valueOf(pathlist.get(1)) + "%";
			}
		} else {
			// For the inner volume, list size picks the filter. One root matches it alone. Two
			// roots match the first and exclude paths containing the second, so a root nested
			// inside the first is not counted twice. Any other size leaves the selection null, and
			// the query is then unfiltered.
			if (list.size() == 1) {
				selection.selection = MediaStore.Video.Media.DATA + " like ?";
				selection.args = new String[1];
				if(useFuse){
					selection.args[0] = "%" + String.valueOf(pathlistForFuse.get(0)) + "%";
				}else{
					selection.args[0] = "%" + String.valueOf(pathlist.get(0)) + "%";
				}
			} else if (list.size() == 2) {
				selection.selection = MediaStore.Video.Media.DATA
						+ " like ? and " + MediaStore.Video.Media.DATA
						+ " not like ?";
				selection.args = new String[2];
				if(useFuse){
					selection.args[0] = "%" + String.valueOf(pathlistForFuse.get(0)) + "%";
				    selection.args[1] = "%" + String.valueOf(pathlistForFuse.get(1)) + "%";
				}else{
					selection.args[0] = "%" + String.valueOf(pathlist.get(0)) + "%";
				    selection.args[1] = "%" + String.valueOf(pathlist.get(1)) + "%";
				}
			}
		}

		try {
			// The aggregate projection normally yields a single row; the loop still adds every row
			// returned.
			cursor = getContentResolver().query(
					contentUri,
					new String[] { "sum(" + MediaStore.Video.Media.SIZE
							+ ") as sum_size" }, selection.selection,
					selection.args, null);
			// If query returns null, moveToNext throws inside the try, and the method falls
			// through to return 0.
			while (cursor.moveToNext()) {
				long size_temp = cursor.getLong(cursor
						.getColumnIndex("sum_size"));
				sum += size_temp;
			}
		} catch (Exception e) {
			LogUtil.e("cleanmanager_", e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return sum;
	}

	/**
	 * Adds up video sizes for one volume from two sources: the MediaStore video table, and on API
	 * 14+ the files table for the extensions listed below. The shared paths list makes a file
	 * found in both places count once. Selection rules match getMeidaSize.
	 */
	private long getVideoMeidaSize(ArrayList<File> list, boolean outerSdcard,boolean useFuse) {
		// Holds every path already counted, across both queries, so duplicates are skipped.
		List<String> paths = new ArrayList<String>();
		Cursor cursor = null;
		long sum = 0;
		Selection selection = new Selection();
		if (outerSdcard) {
			selection.selection = MediaStore.Video.Media.DATA + " like ?";
			selection.args = new String[1];
			if(useFuse){
			    selection.args[0] = "%" + String.valueOf(pathlistForFuse.get(1)) + "%";
			}else{
			    selection.args[0] = "%" + String.valueOf(pathlist.get(1)) + "%";
			}
		} else {
			if (list.size() == 1) {
				selection.selection = MediaStore.Video.Media.DATA + " like ?";
				selection.args = new String[1];
				if(useFuse){
					selection.args[0] = "%" + String.valueOf(pathlistForFuse.get(0)) + "%";
				}else{
					selection.args[0] = "%" + String.valueOf(pathlist.get(0)) + "%";
				}
			} else if (list.size() == 2) {
				selection.selection = MediaStore.Video.Media.DATA
						+ " like ? and " + MediaStore.Video.Media.DATA
						+ " not like ?";
				selection.args = new String[2];
				if(useFuse){
					selection.args[0] = "%" + String.valueOf(pathlistForFuse.get(0)) + "%";
				    selection.args[1] = "%" + String.valueOf(pathlistForFuse.get(1)) + "%";
				}else{
					selection.args[0] = "%" + String.valueOf(pathlist.get(0)) + "%";
				    selection.args[1] = "%" + String.valueOf(pathlist.get(1)) + "%";
				}
			}
		}

		try {
			// Full rows are fetched here rather than a SQL sum, because each row is checked
			// against the file system before it counts.
			cursor = getContentResolver().query(
					MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
					null,
					selection.selection, selection.args, null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					String path = cursor.getString(cursor
							.getColumnIndex(MediaStore.Video.Media.DATA));
					long itemsize = cursor.getLong(cursor
							.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));
					// The path must contain the chosen root's absolute path, have a positive size,
					// exist on disk, and not be counted yet.
					if (outerSdcard) {
						if(useFuse){
							if (path.contains(pathlistForFuse.get(1).getAbsolutePath())) {
								File videoFile = new File(path);
								if (itemsize > 0 && videoFile.exists()
										&& !paths.contains(path)) {
									sum += itemsize;
									paths.add(path);
									Tools.writeLog("getVideoMeidaSize itempath=" + path);
								}
							}
						}else{
							if (path.contains(pathlist.get(1).getAbsolutePath())) {
								File videoFile = new File(path);
								if (itemsize > 0 && videoFile.exists()
										&& !paths.contains(path)) {
									sum += itemsize;
									paths.add(path);
									Tools.writeLog("getVideoMeidaSize itempath=" + path);
								}
							}
						}
						
					} else {
						if(useFuse){
							if (path.contains(pathlistForFuse.get(0).getAbsolutePath())) {
								File videoFile = new File(path);
								if (itemsize > 0 && videoFile.exists()
										&& !paths.contains(path)) {
									sum += itemsize;
									paths.add(path);
									Tools.writeLog("getVideoMeidaSize videopath=" + path);
								}
							}
						}else{
							if (path.contains(pathlist.get(0).getAbsolutePath())) {
								File videoFile = new File(path);
								if (itemsize > 0 && videoFile.exists()
										&& !paths.contains(path)) {
									sum += itemsize;
									paths.add(path);
									Tools.writeLog("getVideoMeidaSize videopath=" + path);
								}
							}
						}
						
					}

				}
			}

		} catch (Exception e) {
			LogUtil.e("cleanmanager_", e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// Build.VERSION.SDK is a string and is parsed here; the files table query runs only on API
		// level 14 and above.
		if (Integer.valueOf(Build.VERSION.SDK) >= 14) {
			Uri uri = Uri
					.parse("content://media/external/file"); 
			Selection selection1 = new Selection();
			// Since SQL AND binds tighter than OR, the path conditions appended below attach only
			// to the last extension pattern. The path.contains check in the loop is what limits
			// rows of the other extensions to the volume.
			selection1.selection = MediaStore.Files.FileColumns.DATA
					+ " like ?" + " or " + MediaStore.Files.FileColumns.DATA
					+ " like ?" + " or " + MediaStore.Files.FileColumns.DATA
					+ " like ?" + " or " + MediaStore.Files.FileColumns.DATA
					+ " like ?";
			if (outerSdcard) {
				selection1.selection += " and "
						+ MediaStore.Files.FileColumns.DATA + " like ?";
				selection1.args = new String[5];

				selection1.args[0] = "%.flv";
				selection1.args[1] = "%.rmvb";
				selection1.args[2] = "%.f4v";
				selection1.args[3] = "%.qmv";
				if(useFuse){
					selection1.args[4] = "%" + String.valueOf(pathlistForFuse.get(1)) + "%";
				}else{
					selection1.args[4] = "%" + String.valueOf(pathlist.get(1)) + "%";
				}
			} else {
				if (list.size() == 1) {
					selection1.selection += " and "
							+ MediaStore.Files.FileColumns.DATA + " like ?";
					selection1.args = new String[5];
					selection1.args[0] = "%.flv";
					selection1.args[1] = "%.rmvb";
					selection1.args[2] = "%.f4v";
					selection1.args[3] = "%.qmv";
					if(useFuse){
						selection1.args[4] = "%" + String.valueOf(pathlistForFuse.get(0)) + "%";
					}else{
						selection1.args[4] = "%" + String.valueOf(pathlist.get(0)) + "%";
					}
				} else if (list.size() == 2) {
					// Two roots: rows must be under the first root and not under the second, with
					// the same precedence caveat as above.
					selection1.selection += " and "
							+ MediaStore.Files.FileColumns.DATA + " like ?"
							+ " and " + MediaStore.Files.FileColumns.DATA
							+ " not like ?";
					selection1.args = new String[6];
					selection1.args[0] = "%.flv";
					selection1.args[1] = "%.rmvb";
					selection1.args[2] = "%.f4v";
					selection1.args[3] = "%.qmv";
					if(useFuse){
						selection1.args[4] = "%" + String.valueOf(pathlistForFuse.get(0)) + "%";
						selection1.args[5] = "%" + String.valueOf(pathlistForFuse.get(1)) + "%";
					}else{
						selection1.args[4] = "%" + String.valueOf(pathlist.get(0)) + "%";
						selection1.args[5] = "%" + String.valueOf(pathlist.get(1)) + "%";
					}
				}
			}

			try {
				cursor = getContentResolver().query(uri, null,selection1.selection, selection1.args, null);
				if (cursor != null) {
					while (cursor.moveToNext()) {
						long itemsize = cursor
								.getLong(cursor
										.getColumnIndexOrThrow(MediaStore.Files.FileColumns.SIZE));
						String path = cursor.getString(cursor
								.getColumnIndex(MediaStore.Files.FileColumns.DATA));
						// A per-row try keeps one bad row, such as a null path, from ending the
						// scan; the error is logged and the loop goes on.
						try {
							if (outerSdcard) {
								if(useFuse){
									if (path.contains(pathlistForFuse.get(1).getAbsolutePath())) {
										File videoFile = new File(path);
										if (itemsize > 0 && videoFile.exists()
												&& !paths.contains(path)) {
											sum += itemsize;
											paths.add(path);
											Tools.writeLog("getVideoMeidaSize videopath=" + path);
										}
									}
								}else{
									if (path.contains(pathlist.get(1).getAbsolutePath())) {
										File videoFile = new File(path);
										if (itemsize > 0 && videoFile.exists()
												&& !paths.contains(path)) {
											sum += itemsize;
											paths.add(path);
											Tools.writeLog("getVideoMeidaSize videopath=" + path);
										}
									}
								}
							} else {
								if(useFuse){
									if (path.contains(pathlistForFuse.get(0).getAbsolutePath())) {
										File videoFile = new File(path);
										if (itemsize > 0 && videoFile.exists()
												&& !paths.contains(path)) {
											sum += itemsize;
											paths.add(path);
											Tools.writeLog("getVideoMeidaSize videopath=" + path);
										}
									}
								}else{	
									if (path.contains(pathlist.get(0).getAbsolutePath())) {
										File flvFile = new File(path);
										if (itemsize > 0 && flvFile.exists()
												&& !paths.contains(path)) {
											sum += itemsize;
											paths.add(path);
											Tools.writeLog("getVideoMeidaSize videopath=" + path);
										}
									}
								}
							}
						} catch (Exception e) {
							Tools.writeLog(e.getMessage());
						}
					}
				}
			} catch (Exception e) {
				LogUtil.e("cleanmanager_", e.getMessage());
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}

		return sum;

	}

	/**
	 * Sums the on-disk length of .apk and .APK files under one volume, found through the
	 * MediaStore files table. Results are gathered only when Tools.hasICS() is true; otherwise the
	 * method returns 0. Selection building follows the same outer, one-root and two-root cases as
	 * the media helpers.
	 */
	public long getApkSize(ArrayList<File> list,boolean outerSdcard,boolean useFuse) {
		Cursor cursor = null;
		long sum = 0;
		Selection s = new Selection();
		if (outerSdcard) {
			// Precedence groups this as (path AND .apk) OR .APK, so .APK rows from any volume come
			// back; the path.contains check in the loop then drops those outside the chosen root.
			s.selection = MediaStore.Files.FileColumns.DATA
					+ " like ? and " + MediaStore.Files.FileColumns.DATA
					+ " like ? or " + MediaStore.Files.FileColumns.DATA
					+ " like ?";
			s.args = new String[3];
			if(useFuse){
				s.args[0] = "%" + String.valueOf(pathlistForFuse.get(1)) + "%";
			}else{
				s.args[0] = "%" + String.valueOf(pathlist.get(1)) + "%";
			}
			
			s.args[1] = "%.apk";
			s.args[2] = "%.APK";
		} else {
			if (list.size() == 1) {
				s.selection = MediaStore.Files.FileColumns.DATA
						+ " like ? and " + MediaStore.Files.FileColumns.DATA
						+ " like ? or " + MediaStore.Files.FileColumns.DATA
						+ " like ?";
				s.args = new String[3];
				if(useFuse){
					s.args[0] = "%" + String.valueOf(pathlistForFuse.get(0)) + "%";
				}else{
					s.args[0] = "%" + String.valueOf(pathlist.get(0)) + "%";
				}
				s.args[1] = "%.apk";
				s.args[2] = "%.APK";
			} else if (list.size() == 2) {
				// Grouped as (first root AND .apk) OR (.APK AND not containing the second root),
				// again narrowed afterwards by the loop's path check.
				s.selection = MediaStore.Files.FileColumns.DATA
						+ " like ? and " + MediaStore.Files.FileColumns.DATA
						+ " like ? or " + MediaStore.Files.FileColumns.DATA
						+ " like ? and " + MediaStore.Files.FileColumns.DATA
						+ " not like ?";
				s.args = new String[4];
				if(useFuse){
					s.args[0] = "%" + String.valueOf(pathlistForFuse.get(0)) + "%";
				}else{
					s.args[0] = "%" + String.valueOf(pathlist.get(0)) + "%";
				}
				s.args[1] = "%.apk";
				s.args[2] = "%.APK";
				if(useFuse){
					s.args[3] = "%" + String.valueOf(pathlistForFuse.get(1)) + "%";
				}else{
					s.args[3] = "%" + String.valueOf(pathlist.get(1)) + "%";
				}
			}
		}
		if (Tools.hasICS()) {
			try {
				// Provider sizes are not read here; each matching path's size is taken from
				// File.length().
				Uri uri = Uri
						.parse("content://media/external/file");
				cursor = getContentResolver()
						.query(uri,
								null,
								s.selection, s.args, null);
				if (cursor != null) {
					while (cursor.moveToNext()) {
						String path = cursor.getString(cursor
								.getColumnIndex(MediaStore.Files.FileColumns.DATA));
						if (outerSdcard) {
							if(useFuse){
								if (path.contains(pathlistForFuse.get(1).getAbsolutePath())) {
									File apkFile = new File(path);
									// A file counts only if it has non-zero length, still exists
									// and is a regular file according to FileUtils. Unlike the
									// video helper, paths are not deduplicated.
									if (apkFile.length() != 0 && apkFile.exists()
											&& FileUtils.isFile(apkFile)) {
										sum += apkFile.length();
									}
								}
							}else{
								if (path.contains(pathlist.get(1).getAbsolutePath())) {
									File apkFile = new File(path);
									if (apkFile.length() != 0 && apkFile.exists()
											&& FileUtils.isFile(apkFile)) {
										sum += apkFile.length();
									}
								}
							}
						} else {
							if(useFuse){
								if (path.contains(pathlistForFuse.get(0).getAbsolutePath())) {
									File apkFile = new File(path);
									if (apkFile.length() != 0 && apkFile.exists()
											&& FileUtils.isFile(apkFile)) {
										sum += apkFile.length();
									}
								}
							}else{
								if (path.contains(pathlist.get(0).getAbsolutePath())) {
									File apkFile = new File(path);
									if (apkFile.length() != 0 && apkFile.exists()
											&& FileUtils.isFile(apkFile)) {
										sum += apkFile.length();
									}
								}
							}
						}

					}
				}

			} catch (Exception e) {
				LogUtil.e("cleanmanager_", e.getMessage());
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return sum;
	}

	/**
	 * Holder for a where clause and its arguments. If neither is set, both stay null and the query
	 * is unfiltered.
	 */
	private class Selection {
		String selection;
		String[] args;
	}

	/**
	 * Builds the HTML for the total-size label. FormatsizeToolUtils output is split at its first
	 * space into number and unit, and the number is wrapped in a font colour. For a result like
	 * "12.34 GB", the format string receives the coloured "12.34" and "GB".
	 */
	private String makeTotalSizeText(long totalSize) {
		String text = null;
		String totalFormatseSize = "0.00 KB";
		// Zero or negative sizes show as the default "0.00 KB" instead of being formatted.
		if (totalSize > 0) {
			totalFormatseSize = FormatsizeToolUtils.newFormat(totalSize);
		}
		// The formatted text must contain a space between number and unit, or index 1 below is out
		// of range.
		String totalSize_temp[] = totalFormatseSize.split(" ");
		totalSize_temp[0] = "<font color=#333333>" + totalSize_temp[0] + "</font>";
		text = getResources().getString(
				R.string.cleanmgr_fm_diskinfo_totalsize, totalSize_temp[0],
				totalSize_temp[1]);
		return text;
	}

	/**
	 * Same construction as makeTotalSizeText, with a different colour and string resource. A zero
	 * or negative remaining size shows as 0.00 KB.
	 */
	private String makeRemanentSizeText(long remanentsize) {
		String text = null;
		String remanentFormatSize = "0.00 KB";
		if (remanentsize > 0) {
			remanentFormatSize = FormatsizeToolUtils
					.newFormat(remanentsize);
		}
		String remanentSize_temp[] = remanentFormatSize.split(" ");
		remanentSize_temp[0] = "<font color=#3f990e>" + remanentSize_temp[0] + "</font>";
		text = getResources().getString(
				R.string.cleanmgr_fm_diskinfo_remanentsize,
				remanentSize_temp[0], remanentSize_temp[1]);
		return text;
	}
	
	/**
	 * Pushes the stored flags onto the radio buttons, undoing the check a click applies before the
	 * dialog confirms. Null checks let it run before initView has bound the buttons.
	 */
	private void refreshChecker() {
		if (cbInstallOnSystem != null) {
			cbInstallOnSystem.setChecked(isCheckSystem);
		}
		if (cbInstallOnSdcard != null) {
			cbInstallOnSdcard.setChecked(isCheckSDcard);
		}
	}
}
