/*
 * Shows the items held in the junk collector's recycle store as tabs and lets the user either
 * delete them for good or restore them. The tabs are cache grouped by package, big files with
 * APKs, images, audio, video and, when SYSTEM_JUNK_DEBUG is set, system junk. At start the records
 * are read from the database once, split by junk source into the per-tab lists, and handed to
 * fragments in a ViewPager. Fragments report selection changes through textChangeListener, which
 * rebuilds detele_list and the size shown in the title. Delete and restore first trim the
 * in-memory lists and group totals on the main thread, then hand the real work to a background
 * thread or to WatchListInterface, with a 5 second timer as a second finisher. Finishing code may
 * run off the main thread, so it reaches the UI only through mHandler; a back press returns the
 * remaining per-category totals as the activity result.
 */
package com.lenovo.fmsafe.cleanmanager.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager.widget.ViewPager.OnPageChangeListener;

import com.lenovo.fmsafe.cleanmanager.adapter.FMDeepCleanPagerAdapter;
import com.lenovo.fmsafe.cleanmanager.fragment.BaseFragment;
import com.lenovo.fmsafe.cleanmanager.fragment.DeepCleanAudioNewFragment;
import com.lenovo.fmsafe.cleanmanager.fragment.DeepCleanBigFileFragment;
import com.lenovo.fmsafe.cleanmanager.fragment.DeepCleanCacheFragment;
import com.lenovo.fmsafe.cleanmanager.fragment.DeepCleanVedioFragment;
import com.lenovo.fmsafe.cleanmanager.fragment.TextChangeListener;
import com.lenovo.fmsafe.cleanmanager.fragment.TrashImageFileFragment;
import com.lenovo.fmsafe.cleanmanager.fragment.TrashSystemJunkFragment;
import com.lenovo.fmsafe.cleanmanager.model.FmDeepCleanItem;
import com.lenovo.fmsafe.cleanmanager.model.FmDeepItemType;
import com.lenovo.fmsafe.cleanmanager.view.TabPageIndicator;
import com.lenovo.safecenter.cleanmanager.CacheSdFolderInfoItem;
import com.lenovo.safecenter.cleanmanager.CleanDetailedItem;
import com.lenovo.safecenter.cleanmanager.CleanDetailedItem.RubbishType;
import com.lenovo.safecenter.cleanmanager.R;
import com.lenovo.safecenter.cleanmanager.application.packages.SdcardApkInfo;
import com.lenovo.safecenter.cleanmanager.database.JunkCollectorBaseDBHelper;
import com.lenovo.safecenter.cleanmanager.database.JunkCollectorTableHelper;
import com.lenovo.safecenter.cleanmanager.deepclean.DeepCleanManager;
import com.lenovo.safecenter.cleanmanager.external.DiskCleanInterface;
import com.lenovo.safecenter.cleanmanager.external.WatchListInterface;
import com.lenovo.safecenter.cleanmanager.filewatcher.JunkCollectorManager;
import com.lenovo.safecenter.cleanmanager.imagebrowser.util.ImageCache;
import com.lenovo.safecenter.cleanmanager.imagebrowser.util.ImageFetcher;
import com.lenovo.safecenter.cleanmanager.services.DeleteItemInfo;
import com.lenovo.safecenter.cleanmanager.services.IRemoteCleanCallback;
import com.lenovo.safecenter.cleanmanager.services.JunkCollectorItemInfo;
import com.lenovo.safecenter.cleanmanager.utils.CleanAnalyticsTracker;
import com.lenovo.safecenter.cleanmanager.utils.CleanDateUtil;
import com.lenovo.safecenter.cleanmanager.utils.DisPreferenceFile;
import com.lenovo.safecenter.cleanmanager.utils.FileHelper;
import com.lenovo.safecenter.cleanmanager.utils.FormatsizeToolUtils;
import com.lenovo.safecenter.cleanmanager.utils.Tools;
import com.lenovo.safecenter.cleanmanager.utils.Utils;
import com.zenderen.utils.iconload.IconAndLableCache;
import com.zenderen.utils.log.LogUtil;
import com.zenderen.utils.storage.NewDeviceDisk;
import com.zenderen.utils.ui.ActivityUtil;
import com.zenderen.utils.ui.StatusBarUtil;

import java.io.File;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Timer;
import java.util.TimerTask;

import zui.app.MessageDialog;
import zui.app.ProgressDialogX;

/**
 * Holds every tab list as a field shared by the main thread, the delete thread, the timer thread
 * and the restore callback. Only the finish bookkeeping is guarded, by synchronizing on the
 * activity instance.
 */
public class FmDeepCleanTrashTabActivity extends FragmentActivity {
	private static final String TAG = "FmDeepCleanTrashTabActivity";
	/**
	 * Handled only by dismissing the progress dialog, with no toast.
	 */
	private static final int MSG_DATA_INIT_FINISH = 5;//数据初始化完成
	/**
	 * Sent once by initDatas. The handler builds the fragments on the first arrival and refreshes
	 * every tab after that, then recomputes the selection and the title.
	 */
	private static final int MSG_REFRESH_TAB_LIST = 7;
	/**
	 * Posted by finishRestore to dismiss the dialog and show the restore-finished toast.
	 */
	private static final int MSG_RESTORE_TRANSLATE = 8;
	private static final int BEGIN_CLEAN_STATE=2;
	private static final int END_CLEAN_STATE=3;
	/**
	 * Posted by finishClean to dismiss the dialog and show the clean-finished toast with
	 * detele_size.
	 */
	private static final int MSG_TRANSLATE=4;
	
	/**
	 * Request codes matched in onActivityResult. InstallApk is also set as the result code when
	 * onCreate closes the screen straight away.
	 */
	public static final int InstallApk = 200;
	public static final int PlayAudio = 300;
	public static final int PlayVideo = 400;
	
	/**
	 * Broadcast actions. RELEASE is sent when a fragment reports a stop and on return from install
	 * or playback; KEEP is sent when a fragment reports a start.
	 */
	private final String ACTION_RELEASE_PROCESS = "com.lenovo.safecenter.intent.action.RELEASE_PROCESS";
	private final String ACTION_KEEP_PROCESS = "com.lenovo.safecenter.intent.action.KEEP_PROCESS";
	/**
	 * Type and row index recorded by ProcessKillStop. The InstallApk result refreshes that row;
	 * null and -1 mean nothing is recorded.
	 */
	private RubbishType stop_type = null;
	private int press_position = -1;
	
	// Tab indexes of the fragments, ALL refreshes every tab
	private final int CACHE = 0;
	private final int BIGFILE = 1;
	private final int IMAGE = 2;
	private final int AUDIO = 3;
	private final int VEDIO = 4;
	private final int SYSTEMJUNK = 5;
	private final int ALL = 6;
	
	/**
	 * Attached only to the fragment of the selected tab in onPageSelected. It records or clears
	 * the pressed row that onActivityResult later revisits.
	 */
	private final BaseFragment.ProcessKillStopListener process_stop_listener = new BaseFragment.ProcessKillStopListener() {
		
		@Override
		public void ProcessKillStop(RubbishType type, int position) {
			sendBroadcast(new Intent(ACTION_RELEASE_PROCESS));
			stop_type = type;
			press_position = position;
		}
		
		@Override
		public void ProcessKillStart(RubbishType type) {
			sendBroadcast(new Intent(ACTION_KEEP_PROCESS));
			stop_type = null;
			press_position = -1;
		}
	};
	
	/**
	 * Fragments call it whenever a check box changes, so detele_list and the title always follow
	 * the current selection.
	 */
	private final TextChangeListener textChangeListener = new TextChangeListener() {

		@Override
		public void OnTextChange() {
			CleanButonRefresh();

		}
	};
	
	/**
	 * After the installer returns, re-reads the APK at the remembered row. If the file still
	 * exists, its install state and summary are refreshed and the list is re-sorted, since install
	 * state moves APKs in DataCollections. If the file is gone, the row is removed. Example:
	 * removing row 2 from a three-row group leaves two rows and refreshes with reId false;
	 * removing the only row also drops the group and refreshes with true.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		LogUtil.d(TAG, "onActivityResult requestCode=" + requestCode + " resultCode=" + resultCode);
		
		switch(requestCode)
		{
		case InstallApk:
			// Both values must have been recorded by ProcessKillStop, and only an APK row is
			// revisited.
			if(stop_type != null && press_position >= 0) {
				sendBroadcast(new Intent(ACTION_RELEASE_PROCESS));
				if(stop_type == RubbishType.APKFILE) {
					for(int i=0;i<BigFileData.size();i++) {
						// The group is found by its title string, the same one
						// getBigFileDataFromManage gives its single big-file group, which also
						// holds the APK rows.
						if(BigFileData.get(i).getName().equals(getResources().getString(R.string.cleanmgr_fm_deepclean_tab_bigfile))) {
							CleanDetailedItem temp_item = BigFileData.get(i).getDetalList().get(press_position);
							File temp_file = new File(temp_item.getFilePath());
							boolean temp_bool = temp_file.exists();
							if(temp_bool) {
								// Builds a fresh item from the file only to copy its install flag
								// and summary. The old item keeps its place, size and check state.
								CleanDetailedItem new_item = getInfos(new SdcardApkInfo(temp_item.getFilePath(),mContext.getPackageManager(),mContext));
								temp_item.setApkInstall(new_item.isApkInstall());
								temp_item.setSummary(new_item.getSummary());
								DataCollections(BigFileData.get(i).getDetalList());
								RefreshAllFragmentList(1,false);
							} else {
								BigFileData.get(i).getDetalList().remove(press_position);
								if(BigFileData.get(i).getDetalList().size() == 0) {
									BigFileData.remove(i);
									RefreshAllFragmentList(1,true);
								} else {
									RefreshAllFragmentList(1,false);
								}
							}
						}
					}
				}
			}
			// Cleared on every InstallApk result so a later result cannot reuse the type.
			// press_position is left as it was.
			stop_type = null;
			break;
		case PlayAudio:
			// Playback results only release the process hold and forget the recorded type; the
			// lists are not changed.
			LogUtil.d("lvming100", "PlayAudio");
			sendBroadcast(new Intent(ACTION_RELEASE_PROCESS));
			stop_type =null;
			break;
		case PlayVideo:
			LogUtil.d("lvming100", "PlayVideo");
			sendBroadcast(new Intent(ACTION_RELEASE_PROCESS));
			stop_type =null;
			break;
		}
	}
	
	private ImageView title_setting;
	private ImageView title_back;
	private RelativeLayout title_back_ll;
	private TextView title_text;
	private RelativeLayout title_setting_ll;
	private TabPageIndicator indicator;
	private ViewPager pager;
	private FragmentStatePagerAdapter adapter;
	private RelativeLayout clean_ing_ll;
	private RelativeLayout tab_ll;
	private ListView clean_ing_list;
	private List<BaseFragment> fragmentsList;
	private List<CleanDetailedItem> CacheData;
	private List<CleanDetailedItem> RemanentData;
	private List<FmDeepCleanItem> BigFileData;
	private List<FmDeepCleanItem> AudioData;
	private List<FmDeepCleanItem> VedioData;
	private List<FmDeepCleanItem> ImageData;
	private List<FmDeepCleanItem> SystemjunkData;
	private List<JunkCollectorItemInfo> AllJunkItemData;
	
	/**
	 * The total of everything still in the tabs, reduced by each clean or restore. CleanButonRefresh subtracts the current
	 * selection from it for the title.
	 */
	private long junkTotalSize = 0; 
	
	private boolean SYSTEM_JUNK_DEBUG = false;
	
	private RelativeLayout clean_ll = null;
	private TextView text_delete;
	private TextView text_restore;
	private DeepCleanManager deepCleanManager;
	
	private List<CleanDetailedItem> detele_list = new ArrayList<CleanDetailedItem>();
	private List<DeleteItemInfo> deleteCacheItemList = new ArrayList<DeleteItemInfo>();
	private List<JunkCollectorItemInfo> restore_list = new ArrayList<JunkCollectorItemInfo>();
	private String detele_list_size = "";
	private long detele_size = 0;
	private ProgressDialogX dialog;

	private int mImageThumbWidth;
	private int mImageThumbHeight;
	protected long mRemanentSize;
	Map<Integer, List<String>> pathList;
	private ImageFetcher mImageFetcher = null;
	private int mImageThumbSize;
	private DisplayMetrics mDisplayMetrics;
	private Context mContext;
	private Thread initDatasThread;
	private Thread deleteThread;
	private long begin_progressDialog_time = 0;
	private Timer time;
	private TimerTask timetask;
	
	/**
	 * Created while the activity is built on the main thread, so its messages run there.
	 * finishClean and finishRestore, which can run on other threads, touch the dialog and toasts
	 * only through it.
	 */
	private final Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_DATA_INIT_FINISH:
				if (dialog != null) {
					dialog.dismiss();
					dialog = null;
				}
				break;
			case MSG_REFRESH_TAB_LIST:
				// fragmentsList is empty only before initFragment has run, so the first message
				// builds the tabs and any later one refreshes them.
				if (fragmentsList.size() == 0) {
					initFragment();
				}else {
					RefreshAllFragmentList(ALL, false);
				}
				CleanButonRefresh();
				break;
			case MSG_TRANSLATE:
				// The null check makes a second MSG_TRANSLATE harmless. Both the delete thread and
				// the timer can trigger finishClean, and the first message dismisses the dialog
				// and nulls it.
				if(dialog != null){
					dialog.dismiss();
					Toast.makeText(mContext, getResources().getString(R.string.cleanmgr_fm_deepclean_finish, FormatsizeToolUtils.newFormat(detele_size)), Toast.LENGTH_LONG).show();
					dialog = null;
				}
				break;
			case MSG_RESTORE_TRANSLATE:
				Log.d("Jamesxyz", "The clean released");
				// Same guard as MSG_TRANSLATE, because the restore callback and the timer can both
				// reach finishRestore.
				if(dialog != null){
					dialog.dismiss();
					Toast.makeText(mContext, getResources().getString(R.string.cleanmgr_fm_restore_finish, FormatsizeToolUtils.newFormat(detele_size)), Toast.LENGTH_LONG).show();
					dialog = null;
				}
				break;
			default:
				break;

			}
			
			
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		ActivityUtil.configureStatusBarStyle(this);
		setContentView(R.layout.deep_clean_trash_tab_activity);
		LogUtil.d(TAG, "onCreate");
		
		StatusBarUtil statusBarUtil=StatusBarUtil.getInstance();
		
		mContext = this;
	    // The screen opens only if the stored preference flag or the in-memory click flag is set.
	    // Otherwise it closes at once with result InstallApk.
	    if(!DisPreferenceFile.getIsStartDeepClean(this) && !DiskCleanInterface.isClickDeepClean()) {
		       setResult(InstallApk);
		       finish();
		       return;
	    }
	    // Both flags are cleared right away, so the next launch needs one of them set again.
	    DiskCleanInterface.setClickDeepClean(false);
	    DisPreferenceFile.putIsStartDeepClean(mContext, false);
	    // When the status bar is supported, the spacer view is shown and the title is laid out
	    // below it. StatusBar keeps its height, or 0 otherwise.
	    if(statusBarUtil.isSupport()) {
	        StatusBar = ActivityUtil.getStatusBarHeight(mContext);
   	        View status_bar = this.findViewById(R.id.cleanmgr_fm_statusbar);
   	        RelativeLayout temp_layout = (RelativeLayout)findViewById(R.id.title);
	        RelativeLayout.LayoutParams layoutParams = (LayoutParams) temp_layout.getLayoutParams();
	        layoutParams.addRule(RelativeLayout.BELOW, status_bar.getId());
		    status_bar.setVisibility(View.VISIBLE);
	        ActivityUtil.setStatusBarHeight(this, R.id.cleanmgr_fm_statusbar);
	    } else StatusBar = 0;
		mDisplayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay()
				.getMetrics(mDisplayMetrics);
		// Views are bound here, and initViews ends by loading the data.
		initViews();
	}

	/**
	 * Status bar height in pixels as measured in onCreate, or 0 when the status bar style is not
	 * supported.
	 */
	private int StatusBar;
    
	/**
	 * Binds the title, the delete and restore buttons and the tab views, then loads the data last.
	 * The refresh message that initDatas posts uses pager, indicator and title_text, so they must
	 * already be bound.
	 */
	private void initViews() {
		findViewById(R.id.title).setBackgroundColor(mContext.getResources().getColor(R.color.fmsafe_title_bg));
		title_back_ll = (RelativeLayout) findViewById(R.id.fmsafe_title_back_ll);
		title_setting_ll = (RelativeLayout) findViewById(R.id.fmsafe_title_settings_ll);
		title_back = (ImageView) findViewById(R.id.fmsafe_title_back);
		title_setting = (ImageView) findViewById(R.id.fmsafe_title_settings);
		title_text = (TextView) findViewById(R.id.fmsafe_title);
		title_text.setText(getString(R.string.cleanmgr_fm_recycle_title));
		title_setting_ll.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		// The settings icon starts hidden. onPageSelected and setTabContextVisible show it only on
		// tabs 3 and 4.
		title_setting.setVisibility(View.GONE);
		title_setting_ll.setVisibility(View.GONE);
		title_back_ll.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		clean_ll = (RelativeLayout)findViewById(R.id.clean_ll);
		text_delete = (TextView)findViewById(R.id.text_delete);
		text_delete.setText(getString(R.string.cleanmgr_fm_recycle_delete));
		text_restore = (TextView)findViewById(R.id.text_restore);
		text_restore.setText(getString(R.string.cleanmgr_fm_recycle_restore));
		// Deletion asks for confirmation first. beginClean works on detele_list as
		// CleanButonRefresh last built it.
		text_delete.setOnClickListener(new OnClickListener() {		
			
			@Override
			public void onClick(View v) {
					new MessageDialog.Builder(mContext)
					.setTitle(R.string.cleanmgr_fm_deepclean_confirm_clean_dialog_title)
					.setMessage(R.string.cleanmgr_fm_recycle_delete_alert)
					.setPositiveButton(
							R.string.cleanmgr_fm_recycle_delete,
							new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									Log.d("Jamwesxyz", "The begin to clean");
									beginClean();
							   }
							   })
					.setNeutralButton(R.string.cleanmgr_fm_cancel, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).show();
					

			}
		});
		
		// checkSameNameFile fills restore_list and returns the original paths that already exist,
		// and the dialog is chosen from that. With clashes the user can cover or skip. With
		// nothing to restore only a notice is shown. Otherwise a plain confirmation restores with
		// covering on.
		text_restore.setOnClickListener(new OnClickListener() {		
			
			@Override
			public void onClick(View v) {
				List<String> sameNameList = new ArrayList<String>();
				sameNameList = checkSameNameFile();
				
				StringBuilder sb = new StringBuilder();
				for(String name: sameNameList) {
					sb.append(name+"\n");
				}
				MessageDialog.Builder alertDialog = new MessageDialog.Builder(mContext);
				
				// Each clashing path is listed on its own line in the dialog message.
				if(sameNameList.size() > 0) {
					alertDialog.setTitle(R.string.cleanmgr_fm_recycle_check_samefile_true);
					alertDialog.setMessage(sb.toString());
					alertDialog.setPositiveButton(R.string.cleanmgr_fm_recycle_cover,
							new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									restoreJunk(true);
									dialog.dismiss();
								}
							}).setNeutralButton(R.string.cleanmgr_fm_recycle_skip,
							new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									restoreJunk(false);
									dialog.dismiss();									
								}
							});
					alertDialog.show();
				}else if(restore_list.size() == 0){
					alertDialog.setTitle(R.string.cleanmgr_fm_recycle_prompt);
					alertDialog.setMessage(R.string.cleanmgr_fm_recycle_check_false);
					alertDialog.setPositiveButton(R.string.cleanmgr_fm_recycle_return,
							new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									
								}
							}).show();
				}else {
					alertDialog.setTitle(R.string.cleanmgr_fm_recycle_prompt);
					alertDialog.setMessage(R.string.cleanmgr_fm_recycle_check_samefile_false);
					alertDialog.setPositiveButton(R.string.cleanmgr_fm_recycle_restore,
							new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									restoreJunk(true);
									dialog.dismiss();
								}
							}).setNeutralButton(R.string.cleanmgr_fm_recycle_cancel,
							new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									
								}
							}).show();
				}
			}
		});
		indicator = (TabPageIndicator) findViewById(R.id.indicator);
		pager = (ViewPager) findViewById(R.id.pager);
		clean_ing_ll = (RelativeLayout) findViewById(R.id.clean_ing_ll);
		tab_ll = (RelativeLayout) findViewById(R.id.tab_ll);
		clean_ing_list = (ListView) findViewById(R.id.clean_ing_list);
		
		// Dark status icons and a white window background suit the light title bar set up below.
		ActivityUtil.SetStatusIconDark(this, true);
        ActivityUtil.setNavbarColor(this, R.color.cleanmgr_fm_background3_0);
		this.getWindow().setBackgroundDrawableResource(android.R.color.white);
		
		title_back.setImageResource(R.drawable.fmsafe_titlebar_back_selector_black);
		title_setting.setImageResource(R.drawable.fmsafe_titlebar_more_selector_black);
		title_text.setTextColor(mContext.getResources().getColor(R.color.fmsafe_title_subtitle));
		
		initDatas();
	}

	/**
	 * Loads on the main thread and runs once per onCreate. It creates the shared lists, reads
	 * every record and fills each tab's list; every builder adds its total to junkTotalSize, which
	 * starts at 0.
	 */
	private void initDatas() {
		deepCleanManager = DeepCleanManager.getInstance(mContext.getApplicationContext());
		fragmentsList = new ArrayList<BaseFragment>();
		CacheData = new ArrayList<CleanDetailedItem>();
		RemanentData = new ArrayList<CleanDetailedItem>();
		
		BigFileData = new ArrayList<FmDeepCleanItem>();
		AudioData = new ArrayList<FmDeepCleanItem>();
		VedioData = new ArrayList<FmDeepCleanItem>();
		ImageData = new ArrayList<FmDeepCleanItem>();
		SystemjunkData = new ArrayList<FmDeepCleanItem>();
		
		// Leaves AllJunkItemData null if the database read fails, and then every tab stays empty.
		getAllJunkItemInfo();
		if(AllJunkItemData != null) {
			getCacheDataFromTrash();
			getBigFileDataFromManage();
			getMediaDataFromManage();
		}
		
        	//创建TAB
		mHandler.sendEmptyMessage(MSG_REFRESH_TAB_LIST);
	}
	
	/**
	 * Sorts the list in place. Two APK items are ordered in steps: damaged first (summary null), then
	 * installed, then old, then new, and finally larger size first. Any other pair is ordered by
	 * size, largest first, so sizes 10, 30, 20 become 30, 20, 10. When the left item's type is
	 * null, it is placed ahead. An empty list is returned untouched.
	 */
	private void DataCollections(List<CleanDetailedItem> data_list) {
		if(data_list.size() == 0) return;
		Collections.sort(data_list, new Comparator<CleanDetailedItem>() {
			@Override
			public int compare(CleanDetailedItem lhs, CleanDetailedItem rhs) {
				// The APK steps are used only when both items are APKs, so in a mixed list an APK
				// compared against a non-APK is ordered by size.
				if(lhs.getmType() == null) {
					return -1;
				} else {
					if(lhs.getmType().equals(RubbishType.APKFILE) && rhs.getmType() == RubbishType.APKFILE) {
						int step_1 = compareApkIsDamage(lhs,rhs);
						int step_2 = 0;
						int step_3 = 0;
						int step_4 = 0;
						int step_res = 0;
						if(step_1 != 0) {
							step_res = step_1;
						} else {
							step_2 = compareApkStatus(lhs,rhs);
							if(step_2 != 0) {
								step_res = step_2;
							} else {
								step_3 = compareApkOld(lhs,rhs);
								if(step_3 != 0) {
									step_res = step_3;
								} else {
									step_4 = compareApkNew(lhs,rhs);
									if(step_4 != 0) {
										step_res = step_4;
									}
								}
							}
						}
						// Size decides only when all four APK steps tie. Example: two installed
						// APKs that are neither old nor new, sized 5 and 9, come out as 9 then 5.
						if(step_res == 0) {
							if(lhs.getmCleanItemSize() > rhs.getmCleanItemSize()) return -1;
							else if(lhs.getmCleanItemSize() < rhs.getmCleanItemSize()) return 1;
						}
						return step_res;
					} else {
						if(lhs.getmCleanItemSize() > rhs.getmCleanItemSize()) return -1;
						else if(lhs.getmCleanItemSize() < rhs.getmCleanItemSize()) return 1;
						else return 0;
					}
				}
			}
		});
	}
	
	/**
	 * Sorts in place by item name with a collator for the Chinese locale. An empty list is
	 * returned untouched.
	 */
	private void DataCollectionsByName(List<CleanDetailedItem> data_list) {
		if(data_list.size() == 0) return;
		final Collator collator = Collator.getInstance(Locale.CHINA);
		Collections.sort(data_list, new Comparator<CleanDetailedItem>() {
			@Override
			public int compare(CleanDetailedItem lhs, CleanDetailedItem rhs) {
				return collator.compare(lhs.getmCleanItemName(), rhs.getmCleanItemName());
			}
		});
	}
	
	/**
	 * Sorts in place by last modified time, oldest first. Example: times 300, 100, 200 become 100,
	 * 200, 300.
	 */
	private void DataCollectionsByLastModifyTime(List<CleanDetailedItem> data_list) {
		if(data_list.size() == 0) return;
		Collections.sort(data_list,new Comparator<CleanDetailedItem>(){   
			public   int  compare(CleanDetailedItem item1, CleanDetailedItem item2)  {
				if(item1.getLast_modify_time()>item2.getLast_modify_time()){
					return 1;
				}else if(item1.getLast_modify_time()<item2.getLast_modify_time()){
					return -1;
				}else if(item1.getLast_modify_time()==item2.getLast_modify_time()){
					return 0;
				}
				return 0;  
				}
			});  
	} 
	
	/**
	 * Puts an APK flagged new before one that is not, and returns 0 when both flags match.
	 */
	private int compareApkNew(CleanDetailedItem lhs, CleanDetailedItem rhs) {
		return lhs.isNewApk() == rhs.isNewApk() ? 0:(lhs.isNewApk() ? -1:1);
	}

	/**
	 * Puts an APK flagged old first, and returns 0 when both flags match.
	 */
	private int compareApkOld(CleanDetailedItem lhs, CleanDetailedItem rhs) {
		return lhs.isOldApk() == rhs.isOldApk() ? 0:(lhs.isOldApk() ? -1:1);
	}

	/**
	 * Puts an installed APK before an uninstalled one, and returns 0 when both match.
	 */
	private int compareApkStatus(CleanDetailedItem lhs, CleanDetailedItem rhs) {
		return lhs.isApkInstall() == rhs.isApkInstall() ? 0:(lhs.isApkInstall() ? -1:1);
	}

	/**
	 * An item with a null summary sorts first, and two null or two non-null summaries tie.
	 */
	private int compareApkIsDamage(CleanDetailedItem lhs, CleanDetailedItem rhs) {
		if(lhs.getSummary() == null && rhs.getSummary() != null) return -1;
		else if(lhs.getSummary() != null && rhs.getSummary() == null) return 1;
		else return 0;			
	}

	/**
	 * Builds the image fetcher and the tab fragments from the shared lists, installs the pager
	 * adapter with titles from the string array, and wires the page-change listener. The fragments
	 * get the same list objects that the builders filled.
	 */
	private void initFragment() {
		fragmentsList.clear();
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(mContext, "thumbs");
        cacheParams.setMemCacheSizePercent(0.125f); // Set memory cache to 12.5% of app memory
        mImageThumbWidth = getResources().getDimensionPixelSize(
                R.dimen.deep_clean_vedio_icon_width);
			mImageThumbHeight = getResources().getDimensionPixelSize(
					R.dimen.deep_clean_vedio_icon_height);
			
        mImageThumbSize = getResources().getDimensionPixelSize(
                R.dimen.imagebrowser_size);
        // Thumbnails are decoded at the imagebrowser dimension. Only the video fragment is handed
        // this fetcher.
        mImageFetcher = new ImageFetcher(mContext, mImageThumbSize);
        mImageFetcher.setLoadingImage(R.drawable.fm_deep_vedio_item_icon);
        mImageFetcher.addImageCache(cacheParams);
        
		BaseFragment cache_fragment = DeepCleanCacheFragment.getInstance(CacheData,RemanentData);
		DeepCleanBigFileFragment bigfile_fragment = DeepCleanBigFileFragment.getInstance(BigFileData);
		TrashImageFileFragment image_fragment = TrashImageFileFragment.getInstance(ImageData);
		DeepCleanAudioNewFragment audio_fragment = DeepCleanAudioNewFragment.getInstance(AudioData);
		BaseFragment vedio_fragment = DeepCleanVedioFragment.getInstance(VedioData);
		vedio_fragment.setmImageFetcher(mImageFetcher);
		// The order must match the CACHE to VEDIO constants, because RefreshAllFragmentList casts
		// fragmentsList.get(index) to a fixed type for each index. Any other order would throw
		// ClassCastException.
		fragmentsList.add(cache_fragment);
		fragmentsList.add(bigfile_fragment);
		fragmentsList.add(image_fragment);
		fragmentsList.add(audio_fragment);
		fragmentsList.add(vedio_fragment);
		
		// The system junk tab exists only when SYSTEM_JUNK_DEBUG is true, and SYSTEMJUNK is then
		// index 5.
		if(SYSTEM_JUNK_DEBUG) {
			TrashSystemJunkFragment systemjunk_fragment = TrashSystemJunkFragment.getInstance(SystemjunkData);
			fragmentsList.add(systemjunk_fragment);
		}

		adapter = new FMDeepCleanPagerAdapter(
				getSupportFragmentManager(), fragmentsList,mContext.getResources().getStringArray(R.array.cleanmgr_fm_trash_tab_array));

		pager.setAdapter(adapter);
		
		// Only logs touches and returns false, so the pager still handles the swipe.
		pager.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				 switch (event.getAction()) {
			        case MotionEvent.ACTION_DOWN:
			             Log.d("lvming222", "ACTION_DOWN");

			             break;

			        case MotionEvent.ACTION_MOVE:
			        	 Log.d("lvming222", "ACTION_MOVE");
			            
			             break;

			        case MotionEvent.ACTION_UP:
			        	Log.d("lvming222", "ACTION_UP");
			        }
				return false;
			}
		});
		// Keeps up to three pages on each side alive, so fragments and their lists are not rebuilt
		// on every swipe.
		pager.setOffscreenPageLimit(3);
		
		indicator.setViewPager(pager);
		
		// The cache tab gets its selection listener here, so it can report changes before any page
		// change has happened.
		cache_fragment.setTextChageListener(textChangeListener);
		indicator.setOnPageChangeListener(new OnPageChangeListener() {

			public void onPageScrollStateChanged(int state) {
			}

			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			// Shows the settings icon on the audio and video tabs and switches the fetcher's
			// placeholder for tabs 2 and 4. Listeners are attached only to the selected fragment
			// and cleared from all the others, so only the visible tab drives the title and the
			// process-kill hooks.
			public void onPageSelected(int index) {

				if (index == 4 || index == 3) {
					title_setting_ll.setVisibility(View.VISIBLE);
					title_setting.setVisibility(View.VISIBLE);
				} else {
					title_setting_ll.setVisibility(View.GONE);
					title_setting.setVisibility(View.GONE);
				}
				if(index == 2) {
					mImageFetcher.setLoadingImage(R.drawable.photo_empty);
				}
				if(index == 4) {
					mImageFetcher.setLoadingImage(R.drawable.fm_deep_vedio_item_icon);
				}
				BaseFragment fragment_index = fragmentsList.get(index);
				fragment_index.setTextChageListener(textChangeListener);
				fragment_index.setProgress_kill_listener(process_stop_listener);
				for (int temp = 0; temp < fragmentsList.size(); temp++) {
					if (temp != index) {
						BaseFragment fragment = fragmentsList.get(temp);
						fragment.setListener(null);
						fragment.setTextChageListener(null);
						fragment.setProgress_kill_listener(null);
					}
				}
			}
		});

		// Picks the starting tab, so it must run after the adapter and indicator are connected.
		setTabContextVisible();
	}

	/**
	 * Shows the tab views and opens the tab named by the intent extra "index", 0 by default. It
	 * repeats the settings and placeholder rules of onPageSelected for the first tab. Example:
	 * index 3 shows the settings icon and leaves the placeholder unchanged.
	 */
	private void setTabContextVisible() {
		pager.setVisibility(View.VISIBLE);
		indicator.setVisibility(View.VISIBLE);
		this.findViewById(R.id.tab_split1).setVisibility(View.VISIBLE);
		int index = getIntent().getIntExtra("index", 0);
		if(index == 4 || index == 3) {
			title_setting_ll.setVisibility(View.VISIBLE);
			title_setting.setVisibility(View.VISIBLE);
		}else {
			title_setting_ll.setVisibility(View.GONE);
			title_setting.setVisibility(View.GONE);
		}
		if (index == 2) {
			// The fetcher exists only once initFragment has run.
			if (mImageFetcher != null)
				mImageFetcher.setLoadingImage(R.drawable.photo_empty);
		}
		if (index == 4) {
			if (mImageFetcher != null)
				mImageFetcher.setLoadingImage(R.drawable.fm_deep_vedio_item_icon);
		}
		indicator.setCurrentItem(index);
	}


	@Override
	protected void onStart() {
		super.onStart();
		
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Lets queued loads finish early and writes the cache out while the screen is hidden.
		// onResume turns early exit off again.
		if (mImageFetcher != null) {
            mImageFetcher.setPauseWork(false);
            mImageFetcher.setExitTasksEarly(true);
            mImageFetcher.flushCache();
        }
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		LogUtil.d(TAG, "onResume");
		if (mImageFetcher != null) {
			mImageFetcher.setExitTasksEarly(false);
		}
	}

	@Override
	protected void onDestroy() {
		LogUtil.d(TAG, "onDestroy() activity");
		// Drops pending messages, including a MSG_TRANSLATE delayed by up to 2 seconds, so no
		// toast or dialog call arrives after destroy.
		mHandler.removeCallbacksAndMessages(null);
		if (mImageFetcher != null) {
			mImageFetcher.closeCache();
		}
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		// The result must be set before super finishes the activity, or it would not be delivered.
		ReturnToCleanMain();
		super.onBackPressed();
	}
	
	/**
	 * Reads every stored record into AllJunkItemData. On an exception it only logs, and the field
	 * keeps its earlier value, null on first load.
	 */
	private void getAllJunkItemInfo() { 
		SQLiteDatabase db;
		try {
			db = JunkCollectorBaseDBHelper.getInstance(mContext).getDB();
			AllJunkItemData = JunkCollectorManager.getAllJunkCollectorItemInfo(mContext, db);
		} catch (Exception e) {
			Log.e(TAG, "e=" + e.getMessage(), e);
		}		
	}
	
	/**
	 * Takes source-13 records and groups them by package. Each pass takes the first remaining
	 * record and pulls out every record with the same package into one CACHE_SD row whose children
	 * are the non-zero-size records. Groups that total zero are dropped. Rows are sorted by size
	 * and a header carrying the overall total is put at index 0. Example: A(10), B(5), A(0), A(3)
	 * give row A with children 10 and 3 (size 13), row B (size 5) and a header of 18.
	 */
	private void getCacheDataFromTrash() {
		CacheData.clear();
		RemanentData.clear();	
		int cacheuserListSize = AllJunkItemData.size();
		Log.e(TAG, "getAllJunkCollectorItemInfo.size=" + cacheuserListSize);
		
		List<JunkCollectorItemInfo> temp_list = new ArrayList<JunkCollectorItemInfo>();
		for (int i = 0; i < cacheuserListSize; i++) {
			JunkCollectorItemInfo item = AllJunkItemData.get(i);
			if (item.getJunkSource() == 13) {
				temp_list.add(item);
			}
		}
		
		int temp_list_size = temp_list.size();
		long total_garbageSize = 0;
		// Each pass removes at least its first record, which matches itself, so the loop ends when
		// temp_list is empty.
		while(temp_list_size > 0) {
			JunkCollectorItemInfo temp_list_item = temp_list.get(0);
			List<CacheSdFolderInfoItem> mGarbageList = new ArrayList<CacheSdFolderInfoItem>();
			long garbageSize = 0;
			// Matching entries are removed, so the index only advances past non-matching ones
			for(int i=0;i<temp_list_size;) {
				JunkCollectorItemInfo temp_list_item2 = temp_list.get(i);
				if(temp_list_item.getFilePkgName().equals(temp_list_item2.getFilePkgName())) {
					CacheSdFolderInfoItem mChildItem = new CacheSdFolderInfoItem(temp_list_item2.getFilePkgName(), temp_list_item2.getFilePath(), "", temp_list_item2.getFileName(), temp_list_item2.getFileSize(), "", "", 0);
					mChildItem.setHasCaculated(false);
					garbageSize += mChildItem.getFilesSize();
					mChildItem.setChecked(false);
					if(mChildItem.getFilesSize()!=0){
						mGarbageList.add(mChildItem);
					}
					temp_list.remove(temp_list_item2);
					// The size is lowered together with each removal, so the inner loop bound and
					// the outer condition stay in step with the list.
					temp_list_size--;
				} else {
					i++;
				}
			}
			Log.e(TAG, "garbageSize = " + garbageSize);
			Drawable mIcon = IconAndLableCache.getInstance(mContext).getIcon(temp_list_item.getFilePkgName());
			String mlabe = IconAndLableCache.getInstance(mContext).getLable(temp_list_item.getFilePkgName());
			// The row's path and user id come from the first record of the group only.
			CleanDetailedItem mCleanDetailedItem = new CleanDetailedItem(mlabe, garbageSize, RubbishType.CACHE_SD, mIcon, "", null,temp_list_item.getFilePath(), mGarbageList,getUserIdByPath(temp_list_item.getFilePath()));
			Log.e(TAG, "itemDetailed isChecked = " + mCleanDetailedItem.isChecked());
			total_garbageSize += garbageSize;
			if(garbageSize != 0){
				CacheData.add(mCleanDetailedItem);
			}
		}
		
		DataCollections(CacheData);
		// The header has a null type and no children. It is inserted after sorting so it stays
		// first, and beginClean, restoreJunk and ReturnToCleanMain read CacheData.get(0) as the
		// tab total.
		CleanDetailedItem cacheitem = new CleanDetailedItem(getResources().getString(R.string.cleanmgr_fm_deepclean_tab_cache), total_garbageSize, null, null, "", null, "", null,0);
		cacheitem.setChecked(false);
		if (CacheData.size() != 0)
			CacheData.add(0, cacheitem);
		junkTotalSize += total_garbageSize; 
	}
	
	/**
	 * Loads the user-to-path-prefix map once, then returns the key of the first entry, in map
	 * order, that has a prefix starting the path. Returns 0 when nothing matches. Example: with
	 * entry 10 holding "/storage/emulated/10", the path "/storage/emulated/10/a.mp4" gives 10.
	 */
	private int getUserIdByPath(String path){
		if(pathList  ==null){
			pathList = NewDeviceDisk.getRealUserAndPath(mContext);
		}
		Iterator<Entry<Integer, List<String>>> it = pathList.entrySet().iterator();
		while (it.hasNext()) {
			Entry<Integer, List<String>> entry = it.next();
			List<String> list = entry.getValue();
			for(String s:list){
				if(path.startsWith(s)){
					return entry.getKey();
				}
			}
		}
		return 0;
	}
	
	/**
	 * Source-20 records become BIGFILE rows named after the file. Source-16 records become APK
	 * rows through getInfos, but only while the file exists. Both go into one list, which is
	 * sorted and wrapped in a single group with the big-file title. The group is added only when
	 * non-empty, while its total, 0 if empty, is always added to junkTotalSize.
	 */
	private void getBigFileDataFromManage() {
		BigFileData.clear();		
		
		List<CleanDetailedItem> detailedList = new ArrayList<CleanDetailedItem>();
		int bigfileListSize = AllJunkItemData.size();
		Log.e("wangpan", "getAllJunkCollectorItemInfo.size=" + bigfileListSize);
		long total_bigfilesize = 0;
		for (int i = 0; i < bigfileListSize; i++) {
			JunkCollectorItemInfo item = AllJunkItemData.get(i);
			if (item.getJunkSource() == 20) {

				Drawable mIcon = Utils.getFileIcon(mContext, item.getFilePath(), "icon_default");
				File newFile = new File(item.getFilePath());
				
				CleanDetailedItem tempitem = new CleanDetailedItem(newFile.getName(), item.getFileSize(), RubbishType.BIGFILE, mIcon, "", null, item.getFilePath(), null,getUserIdByPath(item.getFilePath()));
				tempitem.setChecked(false);
				detailedList.add(tempitem);
				total_bigfilesize+=item.getFileSize();
				Log.e(TAG, "big file item.getFileSize = " + item.getFileSize());
			}else if (item.getJunkSource() == 16) {
				File newFile = new File(item.getFilePath());
				boolean exists = newFile.exists();
				if(exists){
					SdcardApkInfo apkInfo = new SdcardApkInfo(item.getFilePath(),mContext.getPackageManager(),mContext);
					CleanDetailedItem tempitem = getInfos(apkInfo);
					tempitem.setChecked(false);
					detailedList.add(tempitem);
					// The total uses the size stored in the record, not the size getInfos reads
					// from the APK.
					total_bigfilesize+=item.getFileSize();
				}
			}
		}
		
		DataCollections(detailedList);
		FmDeepCleanItem mFmDeepCleanItem = new FmDeepCleanItem(null , getResources().getString(R.string.cleanmgr_fm_deepclean_tab_bigfile), total_bigfilesize, false, FmDeepItemType.TEXT, detailedList);
		if(detailedList.size() != 0)
			BigFileData.add(mFmDeepCleanItem);
		junkTotalSize += total_bigfilesize;
	}
	/**
	 * Sorts source 18, 19 and 17 records into audio, video and image rows, and source 15 into
	 * system junk only under SYSTEM_JUNK_DEBUG. Each category becomes at most one group, added
	 * only when it has rows, and only the totals of added groups go into junkTotalSize.
	 */
	private void getMediaDataFromManage() {
		AudioData.clear();
		VedioData.clear();		
		ImageData.clear();	
		List<CleanDetailedItem> audioList = new ArrayList<CleanDetailedItem>();
		List<CleanDetailedItem> videoList = new ArrayList<CleanDetailedItem>();
		List<CleanDetailedItem> imageList = new ArrayList<CleanDetailedItem>();
		List<CleanDetailedItem> systemList = new ArrayList<CleanDetailedItem>();

		int MediaDataListSize = AllJunkItemData.size();
		Log.e("wangpan", "getAllJunkCollectorItemInfo.size=" + MediaDataListSize);
		long total_audio = 0;
		long total_video = 0;
		long total_image = 0;
		long total_systemJunk = 0;
		for (int i = 0; i < MediaDataListSize; i++) {
			JunkCollectorItemInfo item = AllJunkItemData.get(i);
			if (item.getJunkSource() == 18) {
				Drawable mIcon = Utils.getFileIcon(mContext, item.getFilePath(), "icon_default");
				File newFile = new File(item.getFilePath());
				// For audio and image rows the summary slot holds the file path, while video rows
				// get the play length there.
				CleanDetailedItem tempitem = new CleanDetailedItem(newFile.getName(), item.getFileSize(), RubbishType.AUDIOFILE, mIcon, item.getFilePath(), null, item.getFilePath(), null,getUserIdByPath(item.getFilePath()));
				tempitem.setChecked(false);
				audioList.add(tempitem);
				total_audio+=item.getFileSize();
			}else if (item.getJunkSource() == 19) {
				Drawable mIcon = Utils.getFileIcon(mContext, item.getFilePath(), "icon_default");
				File newFile = new File(item.getFilePath());
				// Each video is opened with MediaPlayer on the main thread to read its length. If
				// that fails the summary stays empty, and the player is released in every case.
				MediaPlayer mPlayer = null;
				String mediaTime = "";
				try {
					mPlayer = new MediaPlayer();
					mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
					mPlayer.setDataSource(item.getFilePath());
					mPlayer.prepare();
					Log.d(TAG,"mediaPlayer.getDuration() ="+mPlayer.getDuration());
					mediaTime = CleanDateUtil.formatDuring(mPlayer.getDuration(), true);
		        } catch (Exception e) {
		            e.printStackTrace();
		        }
		        finally{
		        	if(mPlayer != null)
		        		mPlayer.release(); 
		        }
				CleanDetailedItem tempitem = new CleanDetailedItem(newFile.getName(), item.getFileSize(), RubbishType.VIDEOFILE, mIcon, mediaTime, null, item.getFilePath(), null,getUserIdByPath(item.getFilePath()));
				tempitem.setChecked(false);
				videoList.add(tempitem);
				total_video+=item.getFileSize();
			}else if (item.getJunkSource() == 17) {
				Drawable mIcon = Utils.getFileIcon(mContext, item.getFilePath(), "icon_default");
				File newFile = new File(item.getFilePath());
				CleanDetailedItem tempitem = new CleanDetailedItem(newFile.getName(), item.getFileSize(), RubbishType.IMAGEFILE, mIcon, item.getFilePath(), null, item.getFilePath(), null,getUserIdByPath(item.getFilePath()));
				tempitem.setChecked(false);
				imageList.add(tempitem);
				total_image+=item.getFileSize();
			}
			else if (SYSTEM_JUNK_DEBUG && item.getJunkSource() == 15) {
				Drawable mIcon = Utils.getFileIcon(mContext, item.getFilePath(), "icon_default");
				File file = new File(item.getFilePath());
				long filesize = 0;
				// The size is measured on disk rather than taken from the record, a folder
				// counting all of its contents. Zero-size entries get no row.
				if (file.isDirectory()) {
					filesize = FileHelper.getFilefolderSizeAndCount(file).getSize();
				}else {
					filesize = FileHelper.getFileSizes(file);
				}
				if(filesize != 0){
					CleanDetailedItem tempitem = new CleanDetailedItem(file.getName(), filesize, RubbishType.SYSTEMJUNK, mIcon, item.getFilePath(), null, item.getFilePath(), null,getUserIdByPath(item.getFilePath()));
					tempitem.setChecked(false);
					systemList.add(tempitem);
				}
				total_systemJunk+=filesize;
			}
		}
		
		DataCollections(audioList);
		DataCollections(videoList);
		DataCollections(imageList);
		DataCollections(systemList);
		
		FmDeepCleanItem audioItem = new FmDeepCleanItem(null, getResources().getString(R.string.cleanmgr_fm_deepclean_tab_audio), total_audio, false, FmDeepItemType.TEXT, audioList);
		FmDeepCleanItem videoItem = new FmDeepCleanItem(null, getResources().getString(R.string.cleanmgr_fm_deepclean_tab_vedio), total_video, false, FmDeepItemType.TEXT, videoList);
		FmDeepCleanItem imageItem = new FmDeepCleanItem(null, getResources().getString(R.string.cleanmgr_fm_recycle_tab_image), total_image, false, FmDeepItemType.TEXT, imageList);
		FmDeepCleanItem systemJunkItem = new FmDeepCleanItem(null, getResources().getString(R.string.cleanmgr_fm_recycle_tab_systemjunk), total_systemJunk, false, FmDeepItemType.TEXT, systemList);
		
		long junkSize = 0;
		if(audioList.size() != 0){
			junkSize += total_audio;
			AudioData.add(audioItem);
		}
		if(videoList.size() != 0){
			junkSize += total_video;
			VedioData.add(videoItem);
		}
		if(imageList.size() != 0){
			junkSize += total_image;
			ImageData.add(imageItem);
		}
		if(systemList.size() != 0){
			junkSize += total_systemJunk;
			SystemjunkData.add(systemJunkItem);
		}

		junkTotalSize += junkSize;
		
	}
	
	/**
	 * Rebuilds detele_list from scratch out of every tab's check state and sets the title to
	 * junkTotalSize minus the selected bytes. Example: 100 MB stored with 30 MB selected shows 70
	 * MB. A fully checked cache row counts whole. An unchecked one is listed if any child is
	 * checked, counting only the checked children, and beginClean and checkSameNameFile tell these
	 * two cases apart by the row's own check state.
	 */
	private void CleanButonRefresh() {
		detele_list.clear();
		deleteCacheItemList.clear();
		long allcache_size = 0;
		long cache_detele_size = 0;
		long bigfile_detele_size = 0;
		long audio_detele_size = 0;
		long vedio_detele_size = 0;
		long image_detele_size = 0;
		for(CleanDetailedItem cacheItem: CacheData) {
			if (cacheItem.isChecked()) {
				int count = cacheItem.getGarbageList().size();
				detele_list.add(cacheItem);
				allcache_size += cacheItem.getmCleanItemSize();
				cache_detele_size += cacheItem.getmCleanItemSize();
				
			}else {
				// The header row was built with a null child list, so this check keeps it out of
				// detele_list.
				if(cacheItem.getGarbageList() != null){
					Boolean flag = false;
					for (CacheSdFolderInfoItem garbageItem : cacheItem.getGarbageList()) {
						if (garbageItem.isChecked()) {
							flag = true;
							allcache_size += garbageItem.getFileSize();
							cache_detele_size += garbageItem.getFileSize();
						}
					}
					if (flag)
						detele_list.add(cacheItem);
				}
			}
		}
		
		for(CleanDetailedItem remanentItem: RemanentData) {
			if (remanentItem.isChecked()) {
				detele_list.add(remanentItem);
				allcache_size += remanentItem.getmCleanItemSize();
				cache_detele_size += remanentItem.getmCleanItemSize();
			}
		}
		
		for(FmDeepCleanItem bigfileItem: BigFileData) {
			List<CleanDetailedItem> mCleanDetailedItem = bigfileItem.getDetalList();
			for(CleanDetailedItem mChileItem: mCleanDetailedItem) {
				if(mChileItem.isChecked()) {
					detele_list.add(mChileItem);
					allcache_size += mChileItem.getmCleanItemSize();
					bigfile_detele_size += mChileItem.getmCleanItemSize();
				}
			}
		}
		int lessapp_count = 0;
		for(FmDeepCleanItem audioItem: AudioData) {
			if(audioItem.getDetalList() != null) {
				List<CleanDetailedItem> mCleanDetailedItem = audioItem.getDetalList();
				for(CleanDetailedItem mChileItem: mCleanDetailedItem) {
					if(mChileItem.isChecked()) {
						detele_list.add(mChileItem);
						allcache_size += mChileItem.getmCleanItemSize();
						audio_detele_size += mChileItem.getmCleanItemSize();
					}
				}
			}
		}
		
		for(FmDeepCleanItem vedioItem: VedioData) {
			if(vedioItem.getDetalList() != null) {
				List<CleanDetailedItem> mCleanDetailedItem = vedioItem.getDetalList();
				for(CleanDetailedItem mChileItem: mCleanDetailedItem) {
					if(mChileItem.isChecked()) {
						detele_list.add(mChileItem);
						allcache_size += mChileItem.getmCleanItemSize();
						vedio_detele_size += mChileItem.getmCleanItemSize();
					}
				}
			}
		}
		
		for(FmDeepCleanItem imageItem: ImageData) {
			if(imageItem.getDetalList() != null) {
				List<CleanDetailedItem> mCleanDetailedItem = imageItem.getDetalList();
				for(CleanDetailedItem mChileItem: mCleanDetailedItem) {
					if(mChileItem.isChecked()) {
						detele_list.add(mChileItem);
						allcache_size += mChileItem.getmCleanItemSize();
						image_detele_size += mChileItem.getmCleanItemSize();
					}
				}
			}
		}
		for(FmDeepCleanItem mFmDeepCleanItem: SystemjunkData) {
			if(mFmDeepCleanItem.getDetalList() != null) {
				List<CleanDetailedItem> mCleanDetailedItem = mFmDeepCleanItem.getDetalList();
				for(CleanDetailedItem mChileItem: mCleanDetailedItem) {
					if(mChileItem.isChecked()) {
						detele_list.add(mChileItem);
						allcache_size += mChileItem.getmCleanItemSize();
					}
				}
			}
		}
		Log.d(TAG, "cache_detele_size=" + cache_detele_size);
		Log.d(TAG, "bigfile_detele_size=" + bigfile_detele_size);
		Log.d(TAG, "lessapp_count=" + lessapp_count);
		Log.d(TAG, "audio_detele_size=" + audio_detele_size);
		Log.d(TAG, "vedio_detele_size=" + vedio_detele_size);
		Log.d(TAG, "image_detele_size=" + image_detele_size);
		long remain_junkTotalSize = junkTotalSize - allcache_size;
		title_text.setText(getResources().getString(R.string.cleanmgr_fm_restore_title_withsize, FormatsizeToolUtils.newFormat(remain_junkTotalSize)));
		Log.e(TAG, "detele_list.size cleanbutton refresh=" + detele_list.size());
	}
	
	/**
	 * Shows a non-cancelable progress dialog and records when it appeared. Every row in
	 * detele_list is then taken out of its tab list, the group totals are lowered, and a thread is
	 * started to remove the database records and files. finishClean is reached from that thread
	 * or, after 5 seconds, from the timer, whichever comes first.
	 */
	private void beginClean() {
		
		if(dialog == null){
			dialog = new ProgressDialogX(mContext);
		}
		dialog.setMessage(mContext.getResources().getString(R.string.cleanmgr_fm_deepclean_title_cleaning));
		dialog.setProgress(40);
		dialog.setMax(100);
		dialog.incrementProgressBy(10);
		dialog.show();
		dialog.setCancelable(false);
		begin_progressDialog_time = System.currentTimeMillis();
			
		detele_size = 0;
		LogUtil.d(TAG, "before detele_list.SIZE=" + detele_list.size());
		long cache_detele_size = 0;
		long remanent_detele_size = 0;
		long bigfile_detele_size = 0;
		long apkfile_detele_size = 0;
		long audio_detele_size = 0;
		long image_detele_size = 0;
		long vedio_detele_size = 0;
		for(CleanDetailedItem eachitem : detele_list) {
			if(eachitem.getmType() == RubbishType.CACHE_SD) {
				// A partly selected cache row is replaced in CacheData by a new row holding only
				// the unchecked children and their size. The original row's children are cut down
				// to the checked ones, so detele_list, handed to the delete thread, carries just
				// those. Example: children 4 and 6 with 4 checked leave a row of size 6 in the
				// tab, and 4 is added to cache_detele_size.
				if (!eachitem.isChecked()) {
					List<CacheSdFolderInfoItem> delete_list = new ArrayList<CacheSdFolderInfoItem>();
					List<CacheSdFolderInfoItem> nodelete_list = new ArrayList<CacheSdFolderInfoItem>();
					List<File> mList = new ArrayList<File>();
					long temp_size = 0;
					for (CacheSdFolderInfoItem mGarbageItem : eachitem.getGarbageList()) {
						if (mGarbageItem.isChecked()) {
							Log.d(TAG, "check item1.getpathname"
									+ mGarbageItem.getPathName());
							cache_detele_size += mGarbageItem.getFileSize();
							delete_list.add(mGarbageItem);
						} else {
							Log.d(TAG, "not check item1.getpathname"
									+ mGarbageItem.getPathName());
							mList.add(new File(mGarbageItem.getPath()));
							temp_size += mGarbageItem.getFileSize();
							nodelete_list.add(mGarbageItem);
						}
					}
					CleanDetailedItem temp = new CleanDetailedItem(eachitem.getmCleanItemName(), temp_size, eachitem.getmType(), eachitem.getmDrawable(), eachitem.getSummary(), mList, eachitem.getFilePath(), nodelete_list,eachitem.getUser_id());
					
					for(int i=0;i<CacheData.size();i++) {
						if(CacheData.get(i).equals(eachitem)) {
							temp.setChecked(false);
							CacheData.remove(i);
							CacheData.add(i, temp);
							break;
						}
					}
					
					RefreshAllFragmentList(CACHE, false);
					
					eachitem.setGarbageList(delete_list);
				} else {
					cache_detele_size += eachitem.getmCleanItemSize();
					for(int temp_1=0;temp_1<CacheData.size();temp_1++) {
						if(CacheData.get(temp_1).equals(eachitem)) {
							Log.d(TAG, "remove check item" + eachitem.getmCleanItemName());
							CacheData.remove(eachitem);
							// When only the header is left, the list is emptied so the tab shows
							// nothing rather than a lone header.
							if(CacheData.size() == 1) {
								CacheData.clear();
							}
							RefreshAllFragmentList(CACHE, true);
							break;
						}
					}
				}
			} else if(eachitem.getmType() == RubbishType.REMANENT) {
				remanent_detele_size += eachitem.getmCleanItemSize();
				for(int temp_2=0;temp_2<RemanentData.size();temp_2++) {
					if(RemanentData.get(temp_2).equals(eachitem)) {
						Log.d(TAG, "remove check item" + eachitem.getmCleanItemName());
						RemanentData.remove(eachitem);
						break;
					}
				}
				// Same rule for the remanent list: a single leftover entry is taken as the header
				// and cleared.
				if(RemanentData.size() == 1) {
					RemanentData.clear();
					RefreshAllFragmentList(CACHE, true);
				} else {
					RefreshAllFragmentList(CACHE, false);
				}
			} else if(eachitem.getmType() == RubbishType.BIGFILE) {
				bigfile_detele_size += eachitem.getmCleanItemSize();
				Boolean changed_temp = false;
				// Finds the big-file group by title, removes the matching row, and drops the group
				// once empty. reId is true only when the group was removed.
				for(int temp_3=0;temp_3<BigFileData.size();temp_3++) {
					if(BigFileData.get(temp_3).getName().equals(getResources().getString(R.string.cleanmgr_fm_deepclean_tab_bigfile))) {
						for(int temp_4=0;temp_4<BigFileData.get(temp_3).getDetalList().size();temp_4++) {
							if(BigFileData.get(temp_3).getDetalList().get(temp_4).equals(eachitem)) {
								changed_temp = true;
								BigFileData.get(temp_3).getDetalList().remove(temp_4);
								break;
							}
						}
						if(BigFileData.get(temp_3).getDetalList().size() == 0) {
							BigFileData.remove(temp_3);
							RefreshAllFragmentList(BIGFILE, true);
						} else {
							RefreshAllFragmentList(BIGFILE, false);
						}
					}
					if(changed_temp) {
						break;
					}
				}
			} else if(eachitem.getmType() == RubbishType.APKFILE) {
				apkfile_detele_size += eachitem.getmCleanItemSize();
				Boolean changed_temp = false;
				for(int temp_3=0;temp_3<BigFileData.size();temp_3++) {
					// APK rows live in the group with the big-file title (getBigFileDataFromManage).
					if(BigFileData.get(temp_3).getName().equals(getResources().getString(R.string.cleanmgr_fm_deepclean_tab_bigfile))) {
						for(int temp_4=0;temp_4<BigFileData.get(temp_3).getDetalList().size();temp_4++) {
							if(BigFileData.get(temp_3).getDetalList().get(temp_4).equals(eachitem)) {
								changed_temp = true;
								// The row is also removed from the manager's APK list, so the
								// manager no longer holds a deleted APK.
								deepCleanManager.getApkList().remove(BigFileData.get(temp_3).getDetalList().get(temp_4));
								BigFileData.get(temp_3).getDetalList().remove(temp_4);
								break;
							}
						}
						if(BigFileData.get(temp_3).getDetalList().size() == 0) {
							BigFileData.remove(temp_3);
							RefreshAllFragmentList(BIGFILE, true);
						} else {
							RefreshAllFragmentList(BIGFILE, false);
						}
					}
					if(changed_temp) {
						break;
					}
				}
			} else if(eachitem.getmType() == RubbishType.AUDIOFILE) {
				audio_detele_size += eachitem.getmCleanItemSize();
				Boolean changed_temp = false;
				for(int i=0;i<AudioData.size();i++) {
					if(AudioData.get(i).getName().equals(getResources().getString(R.string.cleanmgr_fm_deepclean_tab_audio))) {
						for(int temp_5=0;temp_5<AudioData.get(i).getDetalList().size();temp_5++) {
							if(AudioData.get(i).getDetalList().get(temp_5).equals(eachitem)) {
								changed_temp = true;
								AudioData.get(i).getDetalList().remove(temp_5);
								break;
							}
						}
						if(AudioData.get(i).getDetalList().size() == 0) {
							AudioData.remove(i);
							RefreshAllFragmentList(AUDIO, true);
							
						} else {
							RefreshAllFragmentList(AUDIO, false);
						}
					}
					if(changed_temp) {
						break;
					}
				}
			} else if(eachitem.getmType() == RubbishType.IMAGEFILE) {
				image_detele_size += eachitem.getmCleanItemSize();
				Boolean changed_temp = false;
				for(int temp_3=0;temp_3<ImageData.size();temp_3++) {
					if(ImageData.get(temp_3).getName().equals(getResources().getString(R.string.cleanmgr_fm_recycle_tab_image))) {
						for(int temp_4=0;temp_4<ImageData.get(temp_3).getDetalList().size();temp_4++) {
							if(ImageData.get(temp_3).getDetalList().get(temp_4).equals(eachitem)) {
								changed_temp = true;
								ImageData.get(temp_3).getDetalList().remove(temp_4);
								break;
							}
						}
						if(ImageData.get(temp_3).getDetalList().size() == 0) {
							ImageData.remove(temp_3);
							RefreshAllFragmentList(IMAGE, true);
							
						} else {
							RefreshAllFragmentList(IMAGE, false);
						}
					}
					if(changed_temp) {
						break;
					}
				}
			}  else if(eachitem.getmType() == RubbishType.VIDEOFILE) {
				vedio_detele_size += eachitem.getmCleanItemSize();
				Boolean changed_temp = false;
				for(int i=0;i<VedioData.size();i++) {
					if(VedioData.get(i).getName().equals(getResources().getString(R.string.cleanmgr_fm_deepclean_tab_vedio))) {
						for(int temp_5=0;temp_5<VedioData.get(i).getDetalList().size();temp_5++) {
							if(VedioData.get(i).getDetalList().get(temp_5).equals(eachitem)) {
								changed_temp = true;
								VedioData.get(i).getDetalList().remove(temp_5);
								break;
							}
						}
						if(VedioData.get(i).getDetalList().size() == 0) {
							VedioData.remove(i);
							RefreshAllFragmentList(VEDIO, true);
							
						} else {
							RefreshAllFragmentList(VEDIO, false);
						}
					}
					if(changed_temp) {
						break;
					}
				}
			} 
		}
		
		// The per-row work above removed rows, but the header or group totals still include them,
		// so each is lowered by what was deleted from it. Example: header 18 with 13 deleted
		// becomes 5.
		if(CacheData.size() != 0) {
			CacheData.get(0).setmCleanItemSize(CacheData.get(0).getmCleanItemSize() - cache_detele_size );
			RefreshAllFragmentList(CACHE, false);

		}
		
		if(RemanentData.size() != 0) {
			RemanentData.get(0).setmCleanItemSize(RemanentData.get(0).getmCleanItemSize() - remanent_detele_size );
			RefreshAllFragmentList(CACHE, false);
		}
		
		if(BigFileData.size() != 0) {
			for(int temp_6=0;temp_6<BigFileData.size();temp_6++) {
				if(BigFileData.get(temp_6).getName().equals(getResources().getString(R.string.cleanmgr_fm_deepclean_tab_bigfile))) {
					// APK rows sit in the big-file group, so that group loses both the big-file
					// and the APK sizes.
					BigFileData.get(temp_6).setSize(BigFileData.get(temp_6).getSize() - bigfile_detele_size - apkfile_detele_size );	
					RefreshAllFragmentList(BIGFILE, false);
				} else if(BigFileData.get(temp_6).getName().equals(getResources().getString(R.string.cleanmgr_fm_deepclean_tab_apkfile))) {
					BigFileData.get(temp_6).setSize(BigFileData.get(temp_6).getSize() - apkfile_detele_size );	
					RefreshAllFragmentList(BIGFILE, false);
				}
			}
		}
		
		if(AudioData.size() != 0) {
			for(int i=0;i<AudioData.size();i++) {
				if(AudioData.get(i).getName().equals(getResources().getString(R.string.cleanmgr_fm_deepclean_tab_audio))) {
					AudioData.get(i).setSize(AudioData.get(i).getSize() - audio_detele_size );	
					RefreshAllFragmentList(AUDIO, false);
					
				}
			}
		}
		if(ImageData.size() != 0) {
			for(int i=0;i<ImageData.size();i++) {
				if(ImageData.get(i).getName().equals(getResources().getString(R.string.cleanmgr_fm_recycle_tab_image))) {
					ImageData.get(i).setSize(ImageData.get(i).getSize() - image_detele_size );	
					RefreshAllFragmentList(IMAGE, false);
					
				}
			}
		}
	    if(VedioData.size() != 0) {
			for(int i=0;i<VedioData.size();i++) {
				if(VedioData.get(i).getName().equals(getResources().getString(R.string.cleanmgr_fm_deepclean_tab_vedio))) {
					VedioData.get(i).setSize(VedioData.get(i).getSize() - vedio_detele_size );	
					RefreshAllFragmentList(VEDIO, false);
				}
			}
		}
		
		// System junk has no branch in this method, so it never enters detele_size.
		detele_size = apkfile_detele_size + audio_detele_size + vedio_detele_size + bigfile_detele_size
				+ cache_detele_size + remanent_detele_size + image_detele_size;
		junkTotalSize -= detele_size;
		LogUtil.d(TAG, "detele_size=" + detele_size);
		// A non-empty detele_list_size tells finishClean that this run's stats have not been
		// recorded yet.
		detele_list_size = mContext.getResources().getString(R.string.cleanmgr_fm_deepclean_logs,
				FormatsizeToolUtils.newFormat(detele_size).replace(" ", ""));
		// Whether or not the delete thread has finished, the dialog is closed after at most 5
		// seconds. The guard in finishClean keeps the stats from being recorded twice.
		time = new Timer();
		timetask = new TimerTask(){  
	        public void run(){  
	            finishClean();  
	        }  
	    };  
	    time.schedule(timetask, 5000);
		LogUtil.d(TAG, "detele_list.SIZE=" + detele_list.size());
		deleteThread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				// Paths are taken before detele_list is cleared, because the list is shared with
				// the main thread.
				List<DeleteItemInfo> deleteItemList = Utils.getPathFromCleanItemList(detele_list);
				detele_list.clear();
				try {
					SQLiteDatabase db = JunkCollectorBaseDBHelper.getInstance(mContext).getDB();
					// Records and files are touched only when the initial read succeeded. An
					// exception stops the remaining deletions, but finishClean still runs.
					if (AllJunkItemData != null) {
						JunkCollectorTableHelper juntTableHelper = JunkCollectorTableHelper.getInstance();
						
						for (DeleteItemInfo deleteItemInfo : deleteItemList) {
							juntTableHelper.removeJunkCollectorItemInfo(db, deleteItemInfo.getPath());
							File file = new File(deleteItemInfo.getPath());
							// Source-13 cache entries are removed with the flag set to true, and
							// every other type with false.
							if(deleteItemInfo.getType() == 13) {
								FileHelper.removeFile(file, true);
							} else {
								FileHelper.removeFile(file, false);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				finishClean();
			}
		});
		deleteThread.start();
	}
	
	
	/**
	 * Works out what a restore would bring back and which of those targets already exist. Paths
	 * come from detele_list with source-13 entries swapped for one entry per cache child: the
	 * checked children of a partly selected row, or all children of a fully checked row, each
	 * sized from disk. Each path is matched against the records to fill restore_list, and the
	 * original paths that exist now are returned. Example: a selected image whose record's
	 * original path is present comes back in the list, and the dialog then offers cover or skip.
	 */
	private List<String> checkSameNameFile() {
		List<DeleteItemInfo> deleteRestoreList = Utils.getPathFromCleanItemList(detele_list);
		
		List<DeleteItemInfo> noListDeleteSize= new ArrayList<DeleteItemInfo>();
		for (DeleteItemInfo item : deleteRestoreList) {
			if(item.getType() == 13){
				noListDeleteSize.add(item);
			}
		}
		// Removal runs in a second loop so the list is not changed while it is being iterated.
		for (DeleteItemInfo item : noListDeleteSize) {
			deleteRestoreList.remove(item);
		}
		
		for (CleanDetailedItem eachitem : detele_list) {
			if (eachitem.getmType() == RubbishType.CACHE_SD) {
				// Holds the children of this row that are to be restored.
				List<CacheSdFolderInfoItem> uncheck_list = new ArrayList<CacheSdFolderInfoItem>();
				if (!eachitem.isChecked()) {
					for (CacheSdFolderInfoItem item1 : eachitem.getGarbageList()) {
						if (item1.isChecked()) {
							Log.d(TAG, "check item1.getpathname" + item1.getPathName());
							uncheck_list.add(item1);
						}
					}
				} else {
					for (CacheSdFolderInfoItem item1 : eachitem.getGarbageList()) {
						uncheck_list.add(item1);
					}
				}
				for(CacheSdFolderInfoItem mCacheSdFolderInfoItem: uncheck_list) {
					String path = mCacheSdFolderInfoItem.getPath();
					// Children without a path cannot be matched to a record and are skipped.
					if(path == null || "".equals(path)) {
						continue;
					}
					File file = new File(path);
					DeleteItemInfo deleteItemInfo = new DeleteItemInfo(file.getAbsolutePath(),13);
					long filesize = FileHelper.getFileSizes(file);
					deleteItemInfo.setSize(filesize);
					deleteRestoreList.add(deleteItemInfo);
				}
			}
		}
		restore_list.clear();
		//检查是否同名
		String restorePath;
		if (AllJunkItemData != null) {
			// A record is added once for each selected path equal to its stored file path.
			for(DeleteItemInfo deleteItem: deleteRestoreList) {
				restorePath = deleteItem.getPath();
				LogUtil.d(TAG, "DeleteItem path = " + restorePath);
				for(JunkCollectorItemInfo itemJunk: AllJunkItemData) {
					if(restorePath.equals(itemJunk.getFilePath())) {
						LogUtil.d(TAG, "itemJunk = " + itemJunk.toString());
						restore_list.add(itemJunk);
					}
				}
			}
		}
		

		//同名数据统计
		List<String> list = new ArrayList<String>();
		if(restore_list.size() > 0) {

			for(JunkCollectorItemInfo itemJunk: restore_list) {
				String origFilePath = itemJunk.getOrigFilePath();
				File origFile = new File(origFilePath);
				if(origFile.exists()) {
					list.add(origFilePath);
				}
				
			}
		}
		return list;
		
	}
	
	/**
	 * Does the same list and total bookkeeping as beginClean, adding a system junk branch, then
	 * passes restore_list to WatchListInterface.restoreJunk. isCover comes from the dialog button
	 * the user chose. It relies on checkSameNameFile having filled restore_list for the current
	 * selection, which the restore dialogs guarantee by calling it first.
	 */
	private void restoreJunk(Boolean isCover) {

		if(dialog == null){
			dialog = new ProgressDialogX(mContext);
		}
		dialog.setMessage(R.string.cleanmgr_fm_recycle_doing);
		dialog.setProgress(40);
		dialog.setMax(100);
		dialog.incrementProgressBy(10);
		dialog.show();
		dialog.setCancelable(false);
		begin_progressDialog_time = System.currentTimeMillis();
			
		detele_size = 0;
		LogUtil.d(TAG, "before detele_list.SIZE=" + detele_list.size());
		long cache_detele_size = 0;
		long remanent_detele_size = 0;
		long bigfile_detele_size = 0;
		long apkfile_detele_size = 0;
		long audio_detele_size = 0;
		long image_detele_size = 0;
		long vedio_detele_size = 0;
		long systemjunk_detele_size = 0;
		for(CleanDetailedItem eachitem : detele_list) {
			if(eachitem.getmType() == RubbishType.CACHE_SD) {
				if (!eachitem.isChecked()) {
					List<CacheSdFolderInfoItem> delete_list = new ArrayList<CacheSdFolderInfoItem>();
					List<CacheSdFolderInfoItem> nodelete_list = new ArrayList<CacheSdFolderInfoItem>();
					List<File> mList = new ArrayList<File>();
					long temp_size = 0;
					for (CacheSdFolderInfoItem mGarbageItem : eachitem.getGarbageList()) {
						if (mGarbageItem.isChecked()) {
							Log.d(TAG, "check item1.getpathname" + mGarbageItem.getPathName());
							cache_detele_size += mGarbageItem.getFileSize();
							delete_list.add(mGarbageItem);
						} else {
							Log.d(TAG, "not check item1.getpathname" + mGarbageItem.getPathName());
							mList.add(new File(mGarbageItem.getPath()));
							temp_size += mGarbageItem.getFileSize();
							nodelete_list.add(mGarbageItem);
						}
					}
					CleanDetailedItem temp = new CleanDetailedItem(eachitem.getmCleanItemName(), temp_size, eachitem.getmType(), eachitem.getmDrawable(), eachitem.getSummary(), mList, eachitem.getFilePath(), nodelete_list,eachitem.getUser_id());
					
					for(int i=0;i<CacheData.size();i++) {
						if(CacheData.get(i).equals(eachitem)) {
							temp.setChecked(false);
							CacheData.remove(i);
							CacheData.add(i, temp);
							break;
						}
					}
					
					RefreshAllFragmentList(CACHE, false);
					
					eachitem.setGarbageList(delete_list);
				} else {
					cache_detele_size += eachitem.getmCleanItemSize();
					for(int temp_1=0;temp_1<CacheData.size();temp_1++) {
						if(CacheData.get(temp_1).equals(eachitem)) {
							Log.d(TAG, "remove check item" + eachitem.getmCleanItemName());
							CacheData.remove(eachitem);
							if(CacheData.size() == 1) {
								CacheData.clear();
							}
							RefreshAllFragmentList(CACHE, true);
							break;
						}
					}
				}
			} else if(eachitem.getmType() == RubbishType.REMANENT) {
				remanent_detele_size += eachitem.getmCleanItemSize();
				for(int temp_2=0;temp_2<RemanentData.size();temp_2++) {
					if(RemanentData.get(temp_2).equals(eachitem)) {
						Log.d(TAG, "remove check item" + eachitem.getmCleanItemName());
						RemanentData.remove(eachitem);
						break;
					}
				}
				if(RemanentData.size() == 1) {
					RemanentData.clear();
					RefreshAllFragmentList(CACHE, true);
				} else {
					RefreshAllFragmentList(CACHE, false);
				}
			} else if(eachitem.getmType() == RubbishType.BIGFILE) {
				bigfile_detele_size += eachitem.getmCleanItemSize();
				Boolean changed_temp = false;
				for(int temp_3=0;temp_3<BigFileData.size();temp_3++) {
					if(BigFileData.get(temp_3).getName().equals(getResources().getString(R.string.cleanmgr_fm_deepclean_tab_bigfile))) {
						for(int temp_4=0;temp_4<BigFileData.get(temp_3).getDetalList().size();temp_4++) {
							if(BigFileData.get(temp_3).getDetalList().get(temp_4).equals(eachitem)) {
								changed_temp = true;
								BigFileData.get(temp_3).getDetalList().remove(temp_4);
								break;
							}
						}
						if(BigFileData.get(temp_3).getDetalList().size() == 0) {
							BigFileData.remove(temp_3);
							RefreshAllFragmentList(BIGFILE, true);
						} else {
							RefreshAllFragmentList(BIGFILE, false);
						}
					}
					if(changed_temp) {
						break;
					}
				}
			} else if(eachitem.getmType() == RubbishType.APKFILE) {
				apkfile_detele_size += eachitem.getmCleanItemSize();
				Boolean changed_temp = false;
				for(int temp_3=0;temp_3<BigFileData.size();temp_3++) {
					// APK rows live in the group with the big-file title (getBigFileDataFromManage).
					if(BigFileData.get(temp_3).getName().equals(getResources().getString(R.string.cleanmgr_fm_deepclean_tab_bigfile))) {
						for(int temp_4=0;temp_4<BigFileData.get(temp_3).getDetalList().size();temp_4++) {
							if(BigFileData.get(temp_3).getDetalList().get(temp_4).equals(eachitem)) {
								changed_temp = true;
								deepCleanManager.getApkList().remove(BigFileData.get(temp_3).getDetalList().get(temp_4));
								BigFileData.get(temp_3).getDetalList().remove(temp_4);
								break;
							}
						}
						if(BigFileData.get(temp_3).getDetalList().size() == 0) {
							BigFileData.remove(temp_3);
							RefreshAllFragmentList(BIGFILE, true);
						} else {
							RefreshAllFragmentList(BIGFILE, false);
						}
					}
					if(changed_temp) {
						break;
					}
				}
			} else if(eachitem.getmType() == RubbishType.AUDIOFILE) {
				audio_detele_size += eachitem.getmCleanItemSize();
				Boolean changed_temp = false;
				for(int i=0;i<AudioData.size();i++) {
					if(AudioData.get(i).getName().equals(getResources().getString(R.string.cleanmgr_fm_deepclean_tab_audio))) {
						for(int temp_5=0;temp_5<AudioData.get(i).getDetalList().size();temp_5++) {
							if(AudioData.get(i).getDetalList().get(temp_5).equals(eachitem)) {
								changed_temp = true;
								AudioData.get(i).getDetalList().remove(temp_5);
								break;
							}
						}
						if(AudioData.get(i).getDetalList().size() == 0) {
							AudioData.remove(i);
							RefreshAllFragmentList(AUDIO, true);
							
						} else {
							RefreshAllFragmentList(AUDIO, false);
						}
					}
					if(changed_temp) {
						break;
					}
				}
			} else if(eachitem.getmType() == RubbishType.IMAGEFILE) {
				image_detele_size += eachitem.getmCleanItemSize();
				Boolean changed_temp = false;
				for(int temp_3=0;temp_3<ImageData.size();temp_3++) {
					if(ImageData.get(temp_3).getName().equals(getResources().getString(R.string.cleanmgr_fm_recycle_tab_image))) {
						for(int temp_4=0;temp_4<ImageData.get(temp_3).getDetalList().size();temp_4++) {
							if(ImageData.get(temp_3).getDetalList().get(temp_4).equals(eachitem)) {
								changed_temp = true;
								ImageData.get(temp_3).getDetalList().remove(temp_4);
								break;
							}
						}
						if(ImageData.get(temp_3).getDetalList().size() == 0) {
							ImageData.remove(temp_3);
							RefreshAllFragmentList(IMAGE, true);
							
						} else {
							RefreshAllFragmentList(IMAGE, false);
						}
					}
					if(changed_temp) {
						break;
					}
				}
			}  else if(eachitem.getmType() == RubbishType.VIDEOFILE) {
				vedio_detele_size += eachitem.getmCleanItemSize();
				Boolean changed_temp = false;
				for(int i=0;i<VedioData.size();i++) {
					if(VedioData.get(i).getName().equals(getResources().getString(R.string.cleanmgr_fm_deepclean_tab_vedio))) {
						for(int temp_5=0;temp_5<VedioData.get(i).getDetalList().size();temp_5++) {
							if(VedioData.get(i).getDetalList().get(temp_5).equals(eachitem)) {
								changed_temp = true;
								VedioData.get(i).getDetalList().remove(temp_5);
								break;
							}
						}
						// Unlike beginClean, the video and system junk groups are refreshed with
						// reId false even when they are removed.
						if(VedioData.get(i).getDetalList().size() == 0) {
							VedioData.remove(i);
						} 
						RefreshAllFragmentList(VEDIO, false);
					}
					if(changed_temp) {
						break;
					}
				}
			} else if(eachitem.getmType() == RubbishType.SYSTEMJUNK) {
				systemjunk_detele_size += eachitem.getmCleanItemSize();
				Boolean changed_temp = false;
				for(int i=0;i<SystemjunkData.size();i++) {
					if(SystemjunkData.get(i).getName().equals(getResources().getString(R.string.cleanmgr_fm_recycle_tab_systemjunk))) {
						for(int temp_5=0;temp_5<SystemjunkData.get(i).getDetalList().size();temp_5++) {
							if(SystemjunkData.get(i).getDetalList().get(temp_5).equals(eachitem)) {
								changed_temp = true;
								SystemjunkData.get(i).getDetalList().remove(temp_5);
								break;
							}
						}
						if(SystemjunkData.get(i).getDetalList().size() == 0) {
							SystemjunkData.remove(i);
						} 
						RefreshAllFragmentList(SYSTEMJUNK, false);
					}
					if(changed_temp) {
						break;
					}
				}
			}
		}
		
		if(CacheData.size() != 0) {
			CacheData.get(0).setmCleanItemSize(CacheData.get(0).getmCleanItemSize() - cache_detele_size );
			RefreshAllFragmentList(CACHE, false);

		}
		
		if(RemanentData.size() != 0) {
			RemanentData.get(0).setmCleanItemSize(RemanentData.get(0).getmCleanItemSize() - remanent_detele_size );
			RefreshAllFragmentList(CACHE, false);
		}
		
		if(BigFileData.size() != 0) {
			for(int temp_6=0;temp_6<BigFileData.size();temp_6++) {
				if(BigFileData.get(temp_6).getName().equals(getResources().getString(R.string.cleanmgr_fm_deepclean_tab_bigfile))) {
					BigFileData.get(temp_6).setSize(BigFileData.get(temp_6).getSize() - bigfile_detele_size - apkfile_detele_size );	
					RefreshAllFragmentList(BIGFILE, false);
				} else if(BigFileData.get(temp_6).getName().equals(getResources().getString(R.string.cleanmgr_fm_deepclean_tab_apkfile))) {
					BigFileData.get(temp_6).setSize(BigFileData.get(temp_6).getSize() - apkfile_detele_size );	
					RefreshAllFragmentList(BIGFILE, false);
				}
			}
		}
		
		if(AudioData.size() != 0) {
			for(int i=0;i<AudioData.size();i++) {
				if(AudioData.get(i).getName().equals(getResources().getString(R.string.cleanmgr_fm_deepclean_tab_audio))) {
					AudioData.get(i).setSize(AudioData.get(i).getSize() - audio_detele_size );	
					RefreshAllFragmentList(AUDIO, false);
					
				}
			}
		}
		
	    if(VedioData.size() != 0) {
			for(int i=0;i<VedioData.size();i++) {
				if(VedioData.get(i).getName().equals(getResources().getString(R.string.cleanmgr_fm_deepclean_tab_vedio))) {
					VedioData.get(i).setSize(VedioData.get(i).getSize() - vedio_detele_size );	
					RefreshAllFragmentList(VEDIO, false);
				}
			}
		}
	    if(ImageData.size() != 0) {
			for(int i=0;i<ImageData.size();i++) {
				if(ImageData.get(i).getName().equals(getResources().getString(R.string.cleanmgr_fm_recycle_tab_image))) {
					ImageData.get(i).setSize(ImageData.get(i).getSize() - image_detele_size );	
					RefreshAllFragmentList(IMAGE, false);
				}
			}
		}
	    if(SystemjunkData.size() != 0) {
			for(int i=0;i<SystemjunkData.size();i++) {
				if(SystemjunkData.get(i).getName().equals(getResources().getString(R.string.cleanmgr_fm_recycle_tab_systemjunk))) {
					SystemjunkData.get(i).setSize(SystemjunkData.get(i).getSize() - systemjunk_detele_size );	
					RefreshAllFragmentList(SYSTEMJUNK, false);
				}
			}
		}
		detele_size = apkfile_detele_size + audio_detele_size + vedio_detele_size + bigfile_detele_size
				+ cache_detele_size + remanent_detele_size + image_detele_size;
		// System junk is taken off the stored total but left out of detele_size, so the restore
		// toast shows only the other categories.
		junkTotalSize -= detele_size + systemjunk_detele_size;
		LogUtil.d(TAG, "detele_size=" + detele_size);
		detele_list_size = mContext.getResources().getString(R.string.cleanmgr_fm_deepclean_logs,
				FormatsizeToolUtils.newFormat(detele_size).replace(" ", ""));
		
		time = new Timer();
		timetask = new TimerTask(){  
	        public void run(){  
	            finishRestore();  
	        }  
	    };  
	    time.schedule(timetask, 5000);
	    // Cleared on the main thread after the bookkeeping, before the remote restore starts with
	    // restore_list.
	    detele_list.clear();
	    WatchListInterface.restoreJunk(mContext, restore_list, isCover, icallRestore);
	}
	/**
	 * Calls finishRestore on any result, whatever size is reported. Being an AIDL stub, it may be
	 * called off the main thread, so finishRestore reaches the UI only through mHandler.
	 */
	private IRemoteCleanCallback.Stub icallRestore = new IRemoteCleanCallback.Stub() {  
		
		@Override
		public void onStartDeleteFile() throws RemoteException {
			
		}
		
		@Override
		public void onResult(long cleansize) throws RemoteException {
			finishRestore();
		}
	};
	
	@Override  
	protected void onPause() {  
	  super.onPause();  
	 }  

	/**
	 * Records the stats once, stops the fallback timer, and posts MSG_RESTORE_TRANSLATE so the
	 * dialog stays up at least 2 seconds. Example: finishing 500 ms after it appeared delays the
	 * message by 1500 ms, while finishing after 3000 ms sends it at once.
	 */
	private void finishRestore(){
		LogUtil.d(TAG, "detele_list_size=" + detele_list_size);
		// Cleared here, so a second call for the same restore records nothing again.
		synchronized (this) {
			if(!detele_list_size.equals("")) {
				CleanAnalyticsTracker.reportDeepCleanFinish();
				DisPreferenceFile.updateDeepCleanSize(mContext,detele_size);
				detele_list_size = "";
			}
		}
		// Cancelling the timer keeps it from calling again after the real result has come in.
		if(time !=null && timetask!=null){
			time.cancel();
			timetask.cancel();
		}
		if(System.currentTimeMillis() -begin_progressDialog_time>2000){
			mHandler.sendEmptyMessage(MSG_RESTORE_TRANSLATE);
		}else{
			mHandler.sendEmptyMessageDelayed(MSG_RESTORE_TRANSLATE, 2000-(System.currentTimeMillis() -begin_progressDialog_time));
		}
	}
	
	private void finishClean(){
		Log.d("Jamesxyz", "The clean finished ");
		LogUtil.d(TAG, "detele_list_size=" + detele_list_size);
		// detele_list_size stays "" until beginClean or restoreJunk has formatted it, so the saved
		// size is only updated after one of them, and only once, since it is cleared here.
		synchronized (this) {
			if(!detele_list_size.equals("")) {
				CleanAnalyticsTracker.reportDeepCleanFinish();
				DisPreferenceFile.updateDeepCleanSize(mContext,detele_size);
				detele_list_size = "";
			}
		}
		// Stops the 5-second fallback when the delete thread finishes first. When the timer is the
		// caller, the cancel only ends its thread.
		if(time !=null && timetask!=null){
			time.cancel();
			timetask.cancel();
		}
		// Enforces the same 2-second minimum display as finishRestore.
		if(System.currentTimeMillis() -begin_progressDialog_time>2000){
			mHandler.sendEmptyMessage(MSG_TRANSLATE);
		}else{
			mHandler.sendEmptyMessageDelayed(MSG_TRANSLATE, 2000-(System.currentTimeMillis() -begin_progressDialog_time));
		}

	}

    
	/**
	 * Hands the current list objects to the fragment at that index and tells it to redraw. reId is
	 * passed to notifyDataSetChanged, and callers set it true when a whole group or list was
	 * removed. ALL repeats this for indexes 0 to 5. Each cast relies on the order set in
	 * initFragment.
	 */
	private void RefreshAllFragmentList(int index,Boolean reId) {
    	if(index == ALL) {
    		for(int i=0;i<6;i++) {
    			RefreshAllFragmentList(i,reId);
    		}
    	} else if(index == CACHE) {
			DeepCleanCacheFragment cache_1 = (DeepCleanCacheFragment) fragmentsList.get(index);
			cache_1.setData(CacheData,RemanentData);
			cache_1.notifyDataSetChanged(reId);
	   }else if(index == BIGFILE) {
			DeepCleanBigFileFragment bigfile_1 = (DeepCleanBigFileFragment) fragmentsList.get(index);
			bigfile_1.setData(BigFileData);
			bigfile_1.notifyDataSetChanged(reId);
	   }else if(index == AUDIO) {
			DeepCleanAudioNewFragment audio_1 = (DeepCleanAudioNewFragment) fragmentsList.get(index);
			audio_1.setData(AudioData);
			audio_1.notifyDataSetChanged(reId);
	   }else if(index == IMAGE) {
			   TrashImageFileFragment image_1 = (TrashImageFileFragment) fragmentsList.get(index);
			   image_1.setData(ImageData);
			   image_1.notifyDataSetChanged(reId);
		   } else if(index == VEDIO) {
			   	DeepCleanVedioFragment vedio_1 = (DeepCleanVedioFragment) fragmentsList.get(index);
		       vedio_1.setData(VedioData);
		       vedio_1.notifyDataSetChanged(reId);
	   } else if(index == SYSTEMJUNK) {
		   	TrashSystemJunkFragment systemjunk_fragment = (TrashSystemJunkFragment) fragmentsList.get(index);
		   	systemjunk_fragment.setData(SystemjunkData);
		   	systemjunk_fragment.notifyDataSetChanged(reId);
	   }
   }
	
	/**
	 * Builds the result for the caller. Cache is the header total plus the first remanent entry,
	 * and every other category sums its group sizes. Inside each loop the variable reuses a field
	 * name and stands for one group. Result code 0 is used.
	 */
	private void ReturnToCleanMain() {
		Intent data = new Intent();
		Bundle bundle = new Bundle();
		long total_cache = 0;
		long total_bigfile = 0;
		long total_image = 0;
		long total_audio = 0;
		long total_vedio = 0;
		if(CacheData.size() != 0) {
			total_cache += CacheData.get(0).getmCleanItemSize(); 
		}
		if(RemanentData.size() != 0) {
			total_cache += RemanentData.get(0).getmCleanItemSize();
		}
		for(FmDeepCleanItem CacheData: BigFileData) {
			total_bigfile += CacheData.getSize();
		}
		for(FmDeepCleanItem AudioData: AudioData) {
			total_audio += AudioData.getSize();
		}
		for(FmDeepCleanItem VedioData: VedioData) {
			total_vedio += VedioData.getSize();
		}
		for(FmDeepCleanItem ImageData: ImageData) {
			total_image += ImageData.getSize();
		}
		bundle.putLong("cache", total_cache);
		bundle.putLong("bigfile", total_bigfile);
		bundle.putLong("audio", total_audio);
		bundle.putLong("vedio", total_vedio);
		bundle.putLong("image", total_image);
		data.putExtras(bundle);
		setResult(0, data);
	}
	
	/**
	 * Builds an unchecked APK row from a file, or returns null when it is missing; callers check
	 * existence first. Installed, or without a version, counts as installed; otherwise it is old,
	 * new or neither. Without a version the summary becomes the damaged text and the icon the
	 * broken one. Otherwise a leading v or V is stripped and the version is wrapped in a state
	 * string. Example: "v2.1" on an old APK gives the old-version string with "2.1".
	 */
	private CleanDetailedItem getInfos(SdcardApkInfo item) {
		
		CleanDetailedItem mDetailItem = null;
		String apkName = item.getAbsolutepath();
		File file = new File(apkName);
		boolean apkExist = file.exists();
		if (apkExist) {
			CharSequence loadApkLable = item.loadApkLable(mContext);
			// Falls back to the file path as the name when no label can be read.
			if (loadApkLable != null) {
				apkName = loadApkLable.toString();
			}
			mDetailItem = new CleanDetailedItem(apkName, item.getApkSize(), RubbishType.APKFILE, item.getIcon(mContext,item.getAbsolutepath()), item.getVersionName(), null, item.getAbsolutepath());
			if(Tools.apkInstall(mContext, item) || item.getVersionName() == null) {
				mDetailItem.setChecked(false);
				mDetailItem.setApkInstall(true);
				mDetailItem.setDeep(true);
			} else {
				if(Tools.isOldApk(mContext, item)) {
					mDetailItem.setChecked(false);
					mDetailItem.setApkInstall(false);
					mDetailItem.setOldApk(true);
					mDetailItem.setDeep(true);
				} else if(Tools.isNewApk(mContext, item)) {
					mDetailItem.setChecked(false);
					mDetailItem.setApkInstall(false);
					mDetailItem.setNewApk(true);
					mDetailItem.setDeep(true);
				} else {
					mDetailItem.setChecked(false);
					mDetailItem.setApkInstall(false);
					mDetailItem.setDeep(true);
				}
			}
			// This check runs before the state strings, so an APK without a version shows the
			// damaged text even though it was flagged installed above.
			if(mDetailItem.getSummary() == null) {
				mDetailItem.setSummary(mContext.getResources().getString(R.string.cleanmgr_fm_apks_manager_uninstall_damaged_version));
				mDetailItem.setmDrawable(mContext.getResources().getDrawable(R.drawable.cleanmgr_ic_broken));
			} else {
				if(mDetailItem.getSummary()!=null){
					String mSummary = mDetailItem.getSummary();
					if(mSummary.startsWith("v") || mSummary.startsWith("V")){
						mDetailItem.setSummary(mSummary.substring(1));
					}
				}
				String part_1 = mDetailItem.getSummary();
				if(mDetailItem.isApkInstall()) {
					mDetailItem.setSummary(mContext.getResources().getString(R.string.cleanmgr_fm_new_cleanmgr_installed_version, part_1));
				} else if(mDetailItem.isOldApk()) {
					mDetailItem.setSummary(mContext.getResources().getString(R.string.cleanmgr_fm_new_cleanmgr_old_version, part_1));
				} else if(mDetailItem.isNewApk()) {
					mDetailItem.setSummary(mContext.getResources().getString(R.string.cleanmgr_fm_new_cleanmgr_new_version, part_1));
				} else {
					mDetailItem.setSummary(mContext.getResources().getString(R.string.cleanmgr_fm_new_cleanmgr_uninstalled_version, part_1));
				}
			}
		}
	
		return mDetailItem;
	}
	
}
