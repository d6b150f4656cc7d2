/*
 * Runs a device-wide deep storage scan, shows what it finds, and deletes what the user selects.
 * onCreate lets the screen through only when a preference flag or a static click flag is set, and
 * clears both. initDatas starts the scan on the shared DeepCleanManager and a background thread
 * that measures storage for the ring chart. When the manager reports that all four categories are
 * finished, the results are copied into five model lists that the tab fragments share. After that,
 * check changes recompute detele_list and size. The clean button runs beginClean, which prunes the
 * model lists, asks the external cleaner to delete the files, and animates the rows away through a
 * chain of MSG_TRANSLATE messages that ends in MSG_CLEAN_FINISH.
 */
package com.lenovo.fmsafe.cleanmanager.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.Transformation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager.widget.ViewPager.OnPageChangeListener;

import com.lenovo.fmsafe.cleanmanager.adapter.FMDeepCleanPagerAdapter;
import com.lenovo.fmsafe.cleanmanager.fragment.BaseFragment;
import com.lenovo.fmsafe.cleanmanager.fragment.DeepCleanBigFileFragment;
import com.lenovo.fmsafe.cleanmanager.fragment.DeepCleanCacheFragment;
import com.lenovo.fmsafe.cleanmanager.fragment.DeepCleanLessUseAppFragment;
import com.lenovo.fmsafe.cleanmanager.fragment.DeepCleanMediaFragment;
import com.lenovo.fmsafe.cleanmanager.fragment.OnChildScrollListener;
import com.lenovo.fmsafe.cleanmanager.fragment.TextChangeListener;
import com.lenovo.fmsafe.cleanmanager.model.FmDeepCleanItem;
import com.lenovo.fmsafe.cleanmanager.model.FmDeepCleanScanItem;
import com.lenovo.fmsafe.cleanmanager.model.FmDeepItemType;
import com.lenovo.fmsafe.cleanmanager.view.CircleIcon;
import com.lenovo.fmsafe.cleanmanager.view.DeepCleanHorizontalScrollView;
import com.lenovo.fmsafe.cleanmanager.view.MagnificentChart;
import com.lenovo.fmsafe.cleanmanager.view.MagnificentChartItem;
import com.lenovo.fmsafe.cleanmanager.view.SlidingUpPanelLayout;
import com.lenovo.fmsafe.cleanmanager.view.SlidingUpPanelLayout.PanelSlideListener;
import com.lenovo.fmsafe.cleanmanager.view.SlidingUpPanelLayout.PanelState;
import com.lenovo.fmsafe.cleanmanager.view.TabPageIndicator;
import com.lenovo.safecenter.cleanmanager.CacheSdFolderInfoItem;
import com.lenovo.safecenter.cleanmanager.CleanDetailedItem;
import com.lenovo.safecenter.cleanmanager.CleanDetailedItem.RubbishType;
import com.lenovo.safecenter.cleanmanager.R;
import com.lenovo.safecenter.cleanmanager.application.packages.SdcardApkInfo;
import com.lenovo.safecenter.cleanmanager.deepclean.DeepCleanManager;
import com.lenovo.safecenter.cleanmanager.deepclean.DeepCleanManager.DeepCleanScanListener;
import com.lenovo.safecenter.cleanmanager.diskinfo.DiskInfoEntry;
import com.lenovo.safecenter.cleanmanager.external.DiskCleanInterface;
import com.lenovo.safecenter.cleanmanager.external.WatchListInterface;
import com.lenovo.safecenter.cleanmanager.services.IRemoteCleanCallback;
import com.lenovo.safecenter.cleanmanager.utils.Constant;
import com.lenovo.safecenter.cleanmanager.utils.DisPreferenceFile;
import com.lenovo.safecenter.cleanmanager.utils.FmDeepCleanDataUtil;
import com.lenovo.safecenter.cleanmanager.utils.FormatsizeToolUtils;
import com.lenovo.safecenter.cleanmanager.utils.Tools;
import com.lenovo.safecenter.cleanmanager.utils.Utils;
import com.zenderen.utils.OpRecorder.OpRecordUtil;
import com.zenderen.utils.storage.NewDeviceDisk;
import com.zenderen.utils.storage.myStorageVolume;
import com.zenderen.utils.ui.ActivityUtil;
import com.zenderen.utils.ui.StatusBarUtil;
import com.nineoldandroids.view.ViewHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class FmDeepCleanActivityOld extends FragmentActivity{

	/**
	 * Message codes for mHandler. It is built on the thread that creates the activity, so the scan
	 * listener and the delete callback post these messages to move their UI work onto that thread.
	 */
	private static final int MSG_FINISH_LOAD_FINISH = 0;
	private static final int MSG_FINISH_SCAN = 1;
	private static final int MSG_REFRESH_TEXT = 2;
	private static final int MSG_REFRESH_SCAN_LIST = 3;
	private static final int MSG_TRANSLATE = 4;
	private static final int MSG_CLEAN_FINISH = 5;
	private static final int MSG_CLEAN_BEGIN = 6;
	private static final int MSG_REFRESH_TAB_LIST = 7;
	
	/**
	 * Screen states passed to both setViewState and setPanelVisibleState. The flow in this class
	 * goes BEGIN_SCAN_STATE, then END_SCAN_STATE when the scan completes, then BEGIN_CLEAN_STATE
	 * while rows animate away, then back to END_SCAN_STATE through MSG_CLEAN_FINISH.
	 */
	private static final int BEGIN_SCAN_STATE = 0;
	private static final int END_SCAN_STATE = 1;
	private static final int BEGIN_CLEAN_STATE = 2;
	private static final int END_CLEAN_STATE = 3;
	
	private RelativeLayout main1;
	private Context mContext;
	private DeepCleanHorizontalScrollView scrollView;
	private ImageView image_left;
	private ImageView image_right;
	/**
	 * Fallback that starts the deletion animation 5 seconds after beginClean if onStartDeleteFile
	 * has not arrived yet; onStartDeleteFile cancels this pair.
	 */
	private TimerTask timetask;
	private Timer time;
	private FragmentStatePagerAdapter adapter;

	/**
	 * Row holder shared by the scan adapter and the cleaning adapter. needInflate marks a row
	 * whose height, alpha and translation were changed by removeListItem, so cleanAdapter inflates
	 * a fresh view instead of reusing it.
	 */
	private static final class ViewHolder{
		ImageView icon ;
		TextView text_name ;
		TextView text_size ;
		ProgressBar progress;
		ImageView check_icon;
		public boolean needInflate = false;
	}

	private RelativeLayout clean_ing_bottom = null;
	private LinearLayout dragView1 = null;
    private TextView scan_show_text;
    private ListView scan_list;
    private ArrayList<FmDeepCleanScanItem> scan_list_data;
    private Adapter scan_adapter;
    private ListView clean_ing_list;
    private cleanAdapter clean_adapter;
    private RelativeLayout finish_layout;
    private TextView cleanmgr_fm_clean_junk_size;
    private TextView cleanmgr_fm_clean_junk_text;
    private TextView cleanmgr_fm_finish_text;
    /**
     * Set in beginClean to all_size minus the selected size, that is, the bytes left after the
     * clean; starts at -100 before any clean.
     */
    private long residue_size = -100;
    /**
     * Sum of the group totals of every non-empty group found by the last scan. It is reset to 0
     * just before the four *FromManage methods add to it again.
     */
    private long all_size = 0 ;
    private RelativeLayout continue_clean_ll;
    private RelativeLayout clean_after_bottom;
    private RelativeLayout clean_before_bottom;
    private MagnificentChart magnificentChart;
    private DeepCleanManager deepCleanManager;
    private ImageView title_back;
    
    /**
     * Model lists handed to the tab fragments by reference through getInstance and setData.
     * beginClean and onActivityResult edit them in place and then tell the fragments to refresh.
     */
    private List<FmDeepCleanItem> MediaData;
    private List<FmDeepCleanItem> LessUseAppData;
    private List<FmDeepCleanItem> BigFileData;
    private List<CleanDetailedItem> RemanentData;
    private List<CleanDetailedItem> CacheData;
    private List<BaseFragment> fragmentsList;
    private DisplayMetrics mDisplayMetrics;
    private Button clean_btn;
    private int StatusBar;
    private boolean isFinishLoadSystem = false;
    protected long mPhoneTotalSize,mRemanentSize;
    private long mSyspkgsize = 0, mUserpkgsize = 0,mUserpkgsizeOnSDCard = 0;

    /**
     * False from the moment the deletion animation chain starts until MSG_CLEAN_FINISH. onResume
     * reads it to finish a clean that was interrupted while the activity was in the background.
     */
    private Boolean is_detele_animation_finish = true;
    private boolean isStartLoadPhone;
    private long mInnerSdcardTotalSize;
    private long mOuterSdcardTotalSize;
    private List<DiskInfoEntry> allPhoneList = new ArrayList<DiskInfoEntry>();// 内置sdcard+外置sdcard+System的数据
    private List<DiskInfoEntry> systemList = new ArrayList<DiskInfoEntry>();// 底层应用统计的数据
    private List<DiskInfoEntry> innerSdcardList = new ArrayList<DiskInfoEntry>();// 内置sdcard数据
    private List<DiskInfoEntry> outerSdcardList = new ArrayList<DiskInfoEntry>();// 外置sdcard数据
    private LinearLayout sub_ll = null;
    /**
     * Shared indices: the positions of the scan rows, the fragments in fragmentsList, the pager
     * tabs and the type codes of RefreshAllFragmentList. initScanListView and initFragment must
     * add their entries in this order. ALL is not a position; it only tells RefreshAllFragmentList
     * to refresh every tab.
     */
    private final int CACHE = 0;
    private final int BIGFILE = 1;
    private final int LESSAPP = 2;
    private final int MEDIA = 3;
    private final int ALL = 4;
    private ViewPager pager;
    private TabPageIndicator indicator;
    /**
     * Record text built by beginClean. onStartDeleteFile saves it as an op record only when it is
     * not empty, so before the first clean nothing is recorded.
     */
    private String detele_list_size = "";
    
	/**
	 * Runs every UI step of scanning and cleaning in the order the messages are posted. Several
	 * callers post two messages back to back, and they rely on the first being handled before the
	 * second.
	 */
	private final Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_FINISH_LOAD_FINISH:
				// systemList has been filled by the totalPhone thread, which posts this message
				// only after it adds its last entry.
				initCircel(systemList);
				break;
			case MSG_FINISH_SCAN:
				setViewState(END_SCAN_STATE);
				break;
			case MSG_REFRESH_TEXT:
				// Concatenating with an empty string makes a null payload show as the text "null"
				// instead of throwing.
				scan_show_text.setText("" + msg.obj);
				break;
			case MSG_REFRESH_SCAN_LIST:
				scan_adapter.setScan_list_data(scan_list_data);
				scan_adapter.notifyDataSetChanged();
				break;
			case MSG_TRANSLATE:
				// Starts removing the first visible row of the cleaning list. The end callback in
				// removeListItem posts this message again after 33 ms while items remain, so the
				// list empties one row at a time.
				if(clean_ing_list != null){
					
					if(clean_ing_list.getChildCount() >0){
						
						View rowView = clean_ing_list.getChildAt(0);
						removeListItem(rowView, 0);
					}
				}
				break;
			case MSG_REFRESH_TAB_LIST:
				// Later scans and cleans reuse the fragments already built and only push the
				// current lists back into them.
				if (fragmentsList.size() == 0) { // first scan finish when get data from manage
					initFragment();
				}
				else {
					RefreshAllFragmentList(ALL, false);
				}
				break;
			case MSG_CLEAN_FINISH:
				// Clears the pending list first, so the cleaning list shows empty. size still
				// holds the total chosen before the clean, because END_SCAN_STATE only recomputes
				// it later, when MSG_FINISH_SCAN is handled.
				detele_list.clear();
				clean_adapter.notifyDataSetChanged();
				is_detele_animation_finish = true;
				if( isExistAcitity ) {//Activity是否存活
					// Expects the formatted size to have a single space between number and unit.
					// For example, "1.2 GB" splits into "1.2" and "GB", and the toast receives
					// "1.2GB".
					String [] info = FormatsizeToolUtils.newFormat(size).split(" ");
					Toast.makeText(mContext,getResources().getString(R.string.cleanmgr_fm_deepclean_finish,info[0] + info[1]),Toast.LENGTH_LONG).show();
					mHandler.sendEmptyMessage(MSG_REFRESH_TAB_LIST);
					mHandler.sendEmptyMessage(MSG_FINISH_SCAN);
				}
				break;
			case MSG_CLEAN_BEGIN:
				if( isExistAcitity ) {//Activity是否存活
					setViewState(BEGIN_CLEAN_STATE);
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	} ;

	/**
	 * Callback handed to the external cleaner in beginClean; it starts the row animation when
	 * deletion begins.
	 */
	private IRemoteCleanCallback.Stub icall = new IRemoteCleanCallback.Stub() {
		
		@Override
		public void onStartDeleteFile() throws RemoteException {
		    //record size
			if( !detele_list_size.equals(""))
				OpRecordUtil.saveOpRecord(mContext.getApplicationContext(), 2, detele_list_size);
			// TimerTask.cancel returns false when the task has already run. In that case the 5
			// second fallback has already started the animation chain, and returning here keeps a
			// second chain from starting.
			if (time != null && timetask != null) {
				boolean has_fired = !timetask.cancel();
				time.cancel();
				if (has_fired) {
					return;
				}
			}
			is_detele_animation_finish = false;
			// BEGIN_CLEAN_STATE expands the panel. If the panel has not finished expanding, the
			// first removal waits one second so it plays on the expanded list.
			if (mLayout.getPanelState() == PanelState.EXPANDED) {
				mHandler.sendEmptyMessage(MSG_TRANSLATE);
			}
			else {
				mHandler.sendEmptyMessageDelayed(MSG_TRANSLATE, 1000);
			}
		}
		
		@Override
		public void onResult(long size) throws RemoteException {
		
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result code of 0 is Activity.RESULT_CANCELED. requestCode is used as the index of the
		// item within the APK group's detail list.
		if (resultCode == 0) {
			sendBroadcast(new Intent("com.lenovo.safecenter.intent.action.RELEASE_PROCESS"));
			
			for (int i = 0; i < BigFileData.size(); i++) {
				if (BigFileData.get(i).getName().equals(getResources().getString(R.string.cleanmgr_fm_deepclean_tab_apkfile))) {
					CleanDetailedItem item = BigFileData.get(i).getDetalList().get(requestCode);

					File file = new File(item.getFilePath());
					if (file.exists()) {
						// Reads the APK again after the other screen returns, because its install
						// state and version label may have changed. The list is then sorted again
						// and only the BIGFILE tab is refreshed.
						SdcardApkInfo apkInfo = new SdcardApkInfo(item.getFilePath(), mContext.getPackageManager(), mContext);
						CleanDetailedItem item_ = getInfos(apkInfo);
						item.setApkInstall(item_.isApkInstall());
						item.setSummary(item_.getSummary());
						
						DataCollections(BigFileData.get(i).getDetalList());
						RefreshAllFragmentList(BIGFILE, false);
					}
				}
			}
		}
	}
	
	/**
	 * Builds an unchecked, deep APK entry whose summary starts as the version name and is then
	 * turned into a labelled string. Returns null only when the file no longer exists.
	 */
	private CleanDetailedItem getInfos(SdcardApkInfo sdapkinfo){
		
		String apkpath = sdapkinfo.getAbsolutepath();
		
		 File file= new File(sdapkinfo.getAbsolutepath());
		 if(file.exists()){
	
			String itemName = null;
			 itemName = sdapkinfo.getAbsolutepath();
			CharSequence appname = sdapkinfo.loadApkLable(mContext);
			if(appname != null){
				itemName = appname.toString();
			}
			CleanDetailedItem CleanItem = new CleanDetailedItem(itemName,
					sdapkinfo.getApkSize(),
					RubbishType.APKFILE,
					sdapkinfo.getIcon(mContext,apkpath),
					sdapkinfo.getVersionName(),
					null,
					sdapkinfo.getAbsolutepath());
			
			if (Tools.apkInstall(mContext, sdapkinfo) || sdapkinfo.getVersionName() == null) {//补充已安装APK兼容解析不出apk包名和包版本号
				CleanItem.setChecked(false);
				CleanItem.setApkInstall(true);
				CleanItem.setDeep(true);
			}else {
				// Runs only when the APK is not installed and has a version name. The old-version
				// test comes before the new-version test, so an APK that matches both is labelled
				// old.
				if (Tools.isOldApk(mContext, sdapkinfo)) {
					CleanItem.setChecked(false);
					CleanItem.setApkInstall(false);
					CleanItem.setOldApk(true);
					CleanItem.setDeep(true);
				} else if (Tools.isNewApk(mContext, sdapkinfo)) {
					CleanItem.setChecked(false);
					CleanItem.setApkInstall(false);
					CleanItem.setNewApk(true);
					CleanItem.setDeep(true);
				} else {
					CleanItem.setChecked(false);
					CleanItem.setApkInstall(false);
					CleanItem.setDeep(true);
				}
			}
			
			
			// A null version name reaches this point through the installed branch above, so an
			// unreadable APK ends up with apkInstall set but with the damaged label and the broken
			// icon.
			if (CleanItem.getSummary() == null) {
				CleanItem.setSummary(mContext.getResources().getString(R.string.cleanmgr_fm_apks_manager_uninstall_damaged_version));
				CleanItem.setmDrawable(mContext.getResources().getDrawable(R.drawable.cleanmgr_ic_broken));
			} else {
				if (CleanItem.getSummary() != null) {
					String ver = CleanItem.getSummary();
					// Drops one leading "v" or "V", so "v2.3" becomes "2.3" before it is put into
					// the localized label.
					if (ver.startsWith("v") || ver.startsWith("V")) {
						CleanItem.setSummary(ver.substring(1));
					}
				}
				
				String s = CleanItem.getSummary();
				if (CleanItem.isApkInstall()) {
					CleanItem.setSummary(mContext.getResources().getString(R.string.cleanmgr_fm_new_cleanmgr_installed_version,s));
				} else if (CleanItem.isOldApk()) {
					CleanItem.setSummary(mContext.getResources().getString(R.string.cleanmgr_fm_new_cleanmgr_old_version,s));
				} else if (CleanItem.isNewApk()) {
					CleanItem.setSummary(mContext.getResources().getString(R.string.cleanmgr_fm_new_cleanmgr_new_version,s));
				}else {
					CleanItem.setSummary(mContext.getResources().getString(R.string.cleanmgr_fm_new_cleanmgr_uninstalled_version,s));
				}
			}
			return CleanItem;
		 }else{
			 return null;
		 }
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityUtil.configureStatusBarStyle(this);
		setContentView(R.layout.deep_clean_activity);
        StatusBarUtil instance = StatusBarUtil.getInstance();
		mContext = this;
		
		Log.d("lvming", "flag =="+(DisPreferenceFile.getIsStartDeepClean(mContext) || DiskCleanInterface.isClickDeepClean()));
		// The screen proceeds only when either launch flag is set, and both are cleared at once,
		// so a later launch without a fresh flag finishes at once. After the early finish, the
		// view fields and data lists stay null, which is why onResume and onDestroy test for null.
		if((!(DisPreferenceFile.getIsStartDeepClean(mContext) || DiskCleanInterface.isClickDeepClean()))){
			finish();
			return;
		}else{
			DiskCleanInterface.setClickDeepClean(false);
			DisPreferenceFile.putIsStartDeepClean(mContext, false);
			Log.d("lvming", "flag false =="+(DisPreferenceFile.getIsStartDeepClean(mContext) || DiskCleanInterface.isClickDeepClean()));
		}
		
		// When the status bar utility is supported, the title is placed below a status-bar spacer
		// and StatusBar holds that height. setPanelVisibleState subtracts it from the panel
		// height.
		if (instance.isSupport()) {
			StatusBar = ActivityUtil.getStatusBarHeight(mContext);
			View statubar = findViewById(R.id.cleanmgr_fm_statusbar);
			RelativeLayout title = (RelativeLayout) findViewById(R.id.title);
			RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) title.getLayoutParams(); 
			param.addRule(RelativeLayout.BELOW, statubar.getId());
			statubar.setVisibility(View.VISIBLE);
			ActivityUtil.setStatusBarHeight(this,R.id.cleanmgr_fm_statusbar);
		}
		else {
			StatusBar = 0;
		}

        mDisplayMetrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);

		// Two lists of storage roots. pathlist drops the inner volume when it is FUSE-backed,
		// while pathlistForFuse keeps it; both are passed to the media size queries in totalPhone.
		pathlist = NewDeviceDisk.getRealExpath(this);
        pathlistForFuse = NewDeviceDisk.getRealExpath(this);
		myStorageVolume volume = NewDeviceDisk.isFuse(this);
		if (volume.fuse()) {
			isFuse = true;
			innerfile =new File(volume.getPath());
			pathlist.remove(innerfile);
		}
		
		initViews();
		setViewState(BEGIN_SCAN_STATE);
	}

	private void initViews(){
		
		bg_ll = (RelativeLayout) findViewById(R.id.bg);
		final Drawable bg_default = bg_ll.getBackground();
		title_back = (ImageView) findViewById(R.id.fmsafe_title_back);
        title_setting = (ImageView) findViewById(R.id.fmsafe_title_settings);
        title_text = (TextView) findViewById(R.id.fmsafe_title);
        
		scan_list_data = new ArrayList<FmDeepCleanScanItem>();

        mLayout = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
		// background_state records which title style is on, so the drawables and colours are
		// swapped only on a transition. A fully expanded panel (offset 1) gets the light
		// background and dark icons; any other offset restores the default background.
		mLayout.setPanelSlideListener(new PanelSlideListener() {

			@Override
			public void onPanelSlide(View panel, float slideOffset) {
				mSlideOffset = slideOffset;
				if (slideOffset != 1f && background_state != 0) {
					ActivityUtil.SetStatusIconDark(FmDeepCleanActivityOld.this, false);
					bg_ll.setBackgroundDrawable(bg_default);
					title_back.setImageResource(R.drawable.fmsafe_titlebar_back_selector);
		            title_setting.setImageResource(R.drawable.fmsafe_titlebar_setting_selector);
		            title_text.setTextColor(android.graphics.Color.WHITE);
		            
		            background_state = 0;
				}
				else if (slideOffset == 1f && background_state == 0) {
					ActivityUtil.SetStatusIconDark(FmDeepCleanActivityOld.this, true);
					bg_ll.setBackgroundResource(R.color.fmsafe_title_bg);
					title_back.setImageResource(R.drawable.fmsafe_titlebar_back_selector_black);
		            title_setting.setImageResource(R.drawable.fmsafe_titlebar_setting_selector_black);
		            title_text.setTextColor(android.graphics.Color.parseColor("#191919"));
		            
		            background_state = 1;
				}
			}

			@Override
			public void onPanelExpanded(View panel) {

			}

			@Override
			public void onPanelCollapsed(View panel) {
			}

			@Override
			public void onPanelAnchored(View panel) {
			}

			@Override
			public void onPanelHidden(View panel) {
			}
		});
		
		clean_before_bottom = (RelativeLayout) findViewById(R.id.clean_before_bottom);
		clean_after_bottom = (RelativeLayout) findViewById(R.id.clean_after_bottom);
		continue_clean_ll = (RelativeLayout) findViewById(R.id.continue_clean_ll);
		finish_layout = (RelativeLayout)findViewById(R.id.finish_layout);
		
		clean_ing_bottom = (RelativeLayout )findViewById(R.id.clean_ing_bottom);
		main1 = (RelativeLayout )findViewById(R.id.main1);
		dragView1 = (LinearLayout) findViewById(R.id.dragView1);
		scan_show_text = (TextView) findViewById(R.id.scan_show_text);
		ViewHelper.setAlpha(scan_show_text, 0.8f);
		cleanmgr_fm_clean_junk_size = (TextView)findViewById(R.id.cleanmgr_fm_clean_junk_size);
		cleanmgr_fm_clean_junk_text = (TextView)findViewById(R.id.cleanmgr_fm_clean_junk_text);
		cleanmgr_fm_finish_text = (TextView)findViewById(R.id.cleanmgr_fm_finish_text);
		title_setting.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				gotoSetting();
			}
		});
		title_back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ReturnToCleanMain();
			}
		});
		scan_list = (ListView) findViewById(R.id.scan_listview);
		clean_ing_list = (ListView) findViewById(R.id.clean_ing_list);
		pager = (ViewPager) findViewById(R.id.pager);
		indicator = (TabPageIndicator) findViewById(R.id.indicator);
		fragmentsList = new ArrayList<BaseFragment>();
		clean_btn = (Button) findViewById(R.id.clean_btn);
		magnificentChart = (MagnificentChart) findViewById(R.id.magnificentChart);
		sub_ll = (LinearLayout) findViewById(R.id.sub_ll);
		scrollView = (DeepCleanHorizontalScrollView) findViewById(R.id.scrollview);
		image_left = (ImageView)findViewById(R.id.deep_clean_action_left);
		image_right = (ImageView)findViewById(R.id.deep_clean_action_right);
		// On finger lift it hands over to the scroll view's own stop detection. Returning false
		// leaves the event unconsumed, so normal scrolling still runs.
		scrollView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					scrollView.startScrollerTask();
				}
				return false;
			}
		});
		// The edge arrows show the directions in which the legend row can still scroll.
		scrollView.setOnScrollStopListner(new DeepCleanHorizontalScrollView.OnScrollStopListner() {
			
			@Override
			public void onScrollToRightEdge() {
				image_left.setVisibility(View.VISIBLE);
				image_right.setVisibility(View.INVISIBLE);
			}
			
			@Override
			public void onScrollToMiddle() {
				image_left.setVisibility(View.VISIBLE);
				image_right.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onScrollToLeftEdge() {
				image_left.setVisibility(View.INVISIBLE);
				image_right.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onScrollStoped() {
			}
		});
		setViewState(0);
		initDatas();
	}
	
	private void initDatas(){
		CacheData = new ArrayList<CleanDetailedItem>();
		RemanentData = new ArrayList<CleanDetailedItem>();
		BigFileData = new ArrayList<FmDeepCleanItem>();
		LessUseAppData = new ArrayList<FmDeepCleanItem>();
		MediaData = new ArrayList<FmDeepCleanItem>();
		initScanListView();
		deepCleanManager = DeepCleanManager.getInstance(mContext.getApplicationContext());

		// The start time is the token for this scan. Every callback compares it, so reports from
		// an earlier scan on the shared manager are ignored.
		thread_start_time = System.currentTimeMillis();
		deepCleanManager.setListener(new DeepCleanScanListener() {
			
			@Override
			public void onScan(long startTime, String data) {
				if (thread_start_time == startTime) {
					mHandler.sendMessage(mHandler.obtainMessage(MSG_REFRESH_TEXT, data));
				}
			}
			
			@Override
			public void onRefreshSize(long startTime, long size1, long size2,
					long size3, long size4, long size5, long size6) {
				if (thread_start_time == startTime) {
					// The first four reported sizes go to the rows at CACHE, BIGFILE, LESSAPP and
					// MEDIA; size5 and size6 are not shown. The row data is changed here and
					// redrawn later by MSG_REFRESH_SCAN_LIST.
					scan_list_data.get(CACHE).setItem_size(size1);
					scan_list_data.get(BIGFILE).setItem_size(size2);
					scan_list_data.get(LESSAPP).setItem_size(size3);
					scan_list_data.get(MEDIA).setItem_size(size4);
					mHandler.sendEmptyMessage(MSG_REFRESH_SCAN_LIST);
				}
			}
			
			@Override
			public void onRefreshState(long startTime, boolean is_cache_scan_finish,
					boolean is_bigfile_scan_finish,
					boolean is_morethan1month_scan_finish,
					boolean is_media_scan_finish, boolean state4, boolean state5) {
				if (thread_start_time == startTime) {
					if (is_cache_scan_finish)
						scan_list_data.get(CACHE).setIs_Finish(true);
					if (is_bigfile_scan_finish)
						scan_list_data.get(BIGFILE).setIs_Finish(true);
					if (is_morethan1month_scan_finish)
						scan_list_data.get(LESSAPP).setIs_Finish(true);
					if (is_media_scan_finish)
						scan_list_data.get(MEDIA).setIs_Finish(true);
					mHandler.sendEmptyMessage(MSG_REFRESH_SCAN_LIST);
					
					// Runs only when all four categories are finished. Each *FromManage method
					// adds to all_size, so it is zeroed first. MSG_REFRESH_TAB_LIST is queued
					// before MSG_FINISH_SCAN so the fragments exist before END_SCAN_STATE sums the
					// checked items.
					if (is_cache_scan_finish && is_bigfile_scan_finish && is_morethan1month_scan_finish && is_media_scan_finish) {
						all_size = 0;
						getCacheDataFromManage();
				    	getBigFileDataFromManage();
				    	getLessUseAppDataFromManage();
				    	getMediaDataFromManage();
						mHandler.sendEmptyMessage(MSG_REFRESH_TAB_LIST);
						mHandler.sendEmptyMessage(MSG_FINISH_SCAN);
					}
				}
			}
		});
		deepCleanManager.startDeepCleanScan(thread_start_time); // for check thread_start_time when task is interrupted
		
		// The storage breakdown thread is started at most once per activity, because totalPhone
		// sets isStartLoadPhone before it starts the thread.
		if (!(isFinishLoadSystem || isStartLoadPhone)) {
			totalPhone();
		}
	}
	
	@SuppressWarnings("unchecked")
	private void DataCollections(List<CleanDetailedItem> list){
		
		if(list.size() == 0)
			return;
		Collections.sort(list, new Comparator<CleanDetailedItem>() {
			public int compare(CleanDetailedItem lhs, CleanDetailedItem rhs) {
		        // The rule is chosen from lhs's type alone. A null type sorts first.
		        if(lhs.getmType() == null){
		        	return -1;
		        }else{
		        	if(lhs.getmType().equals(RubbishType.APKFILE)){
		        		// APK items are compared by a chain of keys: damaged first, then
		        		// installed, then old, then new, then by size, largest first. The first
		        		// key that differs decides the order.
		        		int ret = compareApkIsDamage(lhs,rhs);
		        		if(ret == 0)
		        			ret = compareApkStatus(lhs,rhs);
		        		if(ret == 0)
		        			ret = compareApkOld(lhs,rhs);
		        		if(ret == 0)
		        			ret = compareApkNew(lhs,rhs);
		        		if(ret == 0){
		        			// 从大到小
		    		        if(lhs.getmCleanItemSize() > rhs.getmCleanItemSize()){
		    		        	return -1;
		    		        }else if(lhs.getmCleanItemSize() < rhs.getmCleanItemSize()){
		    		        	return 1;
		    		        }else {
		    		        	return 0;
		    		        }
		        		}
		        		
		        		return ret;
		        	}else {
		        		// 从大到小
		    	        if(lhs.getmCleanItemSize() > rhs.getmCleanItemSize()){
		    	        	return -1;
		    	        }else if(lhs.getmCleanItemSize() < rhs.getmCleanItemSize()){
		    	        	return 1;
		    	        }else {
		    	        	return 0;
		    	        }
		        	}
		        }
			}

			// Each of these three helpers puts an item whose flag is true ahead of one whose flag
			// is false, and returns 0 when the flags are equal.
			private int compareApkNew(CleanDetailedItem lhs,
					CleanDetailedItem rhs) {
				if (lhs.isNewApk() == rhs.isNewApk()) {
					return 0;
				}else if (lhs.isNewApk()) {
					return -1;
				}else {
					return 1;
				}
			}

			private int compareApkOld(CleanDetailedItem lhs,CleanDetailedItem rhs) {
		        if(lhs.isOldApk() == rhs.isOldApk()){
		        	return 0;
		        }else if(lhs.isOldApk()){
		        	return -1;
		        }else{
		        	return 1;
		        }
			}

			private int compareApkStatus(CleanDetailedItem lhs,CleanDetailedItem rhs) {
		        if(lhs.isApkInstall() == rhs.isApkInstall()){
		        	return 0;
		        }else if(lhs.isApkInstall()){
		        	return -1;
		        }else {
		        	return 1;
		        }
			}

			// A null summary marks a damaged APK, so it sorts ahead of any APK that has a summary.
			private int compareApkIsDamage(CleanDetailedItem lhs,
					CleanDetailedItem rhs) {
				if (lhs.getSummary() == null && rhs.getSummary() != null) {
					return -1;
				}else if (lhs.getSummary() != null && rhs.getSummary() == null) {
					return 1;
				}else {
					return 0;
				}
			}

		});
	}

    /**
     * The fragments are added in CACHE, BIGFILE, LESSAPP, MEDIA order because
     * RefreshAllFragmentList and onPageSelected cast fragmentsList entries by index. Only the
     * selected tab keeps the scroll and text listeners; the others are set to null, so only the
     * visible tab drives the panel and the button.
     */
    private void initFragment(){
    	fragmentsList.clear();
    	BaseFragment fragment1 = DeepCleanCacheFragment.getInstance(CacheData, RemanentData);
    	DeepCleanBigFileFragment fragment2 = (DeepCleanBigFileFragment) DeepCleanBigFileFragment.getInstance(BigFileData);
    	DeepCleanLessUseAppFragment fragment3 = (DeepCleanLessUseAppFragment) DeepCleanLessUseAppFragment.getInstance(LessUseAppData);
    	DeepCleanMediaFragment fragment4 = (DeepCleanMediaFragment) DeepCleanMediaFragment.getInstance(MediaData);
    	fragmentsList.add(fragment1);
    	fragmentsList.add(fragment2);
    	fragmentsList.add(fragment3);
    	fragmentsList.add(fragment4);
        adapter = new FMDeepCleanPagerAdapter(getSupportFragmentManager(),
        		fragmentsList,mContext.getResources().getStringArray(R.array.cleanmgr_fm_deepclean_tab_array));
        pager.setAdapter(adapter);
        indicator.setViewPager(pager);
        fragment1.setListener(childScrolllistener);//初始化设置滑动监听
        fragment1.setTextChageListener(textChangeListener);
      	//监听当前选中的page
    	indicator.setOnPageChangeListener(new OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				BaseFragment fragment = (BaseFragment) fragmentsList.get(position);
				//设置当前选中的监听
				fragment.setListener(childScrolllistener);
				fragment.setTextChageListener(textChangeListener);
				//除选中外 其他都设置为空
				for (int i = 0; i < fragmentsList.size(); i++) {
					if (i != position) {
						BaseFragment fragment1 = (BaseFragment) fragmentsList.get(i);
						fragment1.setListener(null);
						fragment1.setTextChageListener(null);
					}
				}
				
				// For the selected tab: an empty tab passes false to setChildViewScroll. A
				// non-empty tab whose first visible item is not 0 passes true. A non-empty tab
				// that is at its top leaves the panel's setting as it was.
				switch (position) {
				case CACHE://缓存在顶部就让preview的滑动响应 否则响应preview本身的滑动
					if ((CacheData != null && CacheData.size() != 0) || (RemanentData != null && RemanentData.size() != 0)){
						boolean isScroll = fragmentsList.get(position).getVisibleItem() == 0;
						if (!isScroll) {
							mLayout.setChildViewScroll(true);
						}
					}else {
						mLayout.setChildViewScroll(false);
					}
					break;
				case BIGFILE:
					if (BigFileData != null && BigFileData.size() != 0) {					
						boolean isScroll = fragmentsList.get(position).getVisibleItem() == 0;
						if (!isScroll) {
							mLayout.setChildViewScroll(true);
						}
					}else {
						mLayout.setChildViewScroll(false);
					}
					break;
				case LESSAPP:
					if (LessUseAppData != null && LessUseAppData.size() != 0) {					
						boolean isScroll = fragmentsList.get(position).getVisibleItem() == 0;
						if (!isScroll) {
							mLayout.setChildViewScroll(true);
						}
					}else {
						mLayout.setChildViewScroll(false);
					}
					break;
				case MEDIA:
					if (MediaData != null && MediaData.size() != 0) {					
						boolean isScroll = fragmentsList.get(position).getVisibleItem() == 0;
						if (!isScroll) {
							mLayout.setChildViewScroll(true);
						}
					}else {
						mLayout.setChildViewScroll(false);
					}
					break;
				default:
					break;
				}
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
   
    }
    
    /**
     * Fragments report whether their list can scroll; the panel takes the report into account only
     * while it is fully expanded.
     */
    private final OnChildScrollListener childScrolllistener = new OnChildScrollListener() {
		
		@Override
		public void OnSrollEnable() {
			if (mLayout.getPanelState() == PanelState.EXPANDED) {
				mLayout.setChildViewScroll(false);
			}
		}
		
		@Override
		public void OnSrollAble() {
			if (mLayout.getPanelState() == PanelState.EXPANDED) {
				mLayout.setChildViewScroll(true);
			}
		}
	};
	
	private final TextChangeListener textChangeListener = new TextChangeListener() {
		
		@Override
		public void OnTextChange() {
			// Any check change in the selected tab rebuilds the selection and the button label.
			CleanButonRefresh();
		}
	};
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		stop_time = System.currentTimeMillis();
		super.onStop();
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
	}
	
	@Override
	protected void onResume() {
		isExistAcitity = true;
		
		// The image group, when present, is always at index 0 of MediaData, because
		// getMediaDataFromManage adds it first. Its size is read again on each resume, and
		// fragment index 3 is the MEDIA tab.
		if (MediaData != null && MediaData.size() != 0 && fragmentsList != null && fragmentsList.size() != 0
				&& MediaData.get(0).getName().equals(getResources().getString(R.string.cleanmgr_fm_deepclean_tab_imagemanage))) {
				
			MediaData.get(0).setSize(deepCleanManager.getImageSize());
			DeepCleanMediaFragment fragment4 = (DeepCleanMediaFragment) fragmentsList.get(3);
			fragment4.setData(MediaData);
			fragment4.notifyDataSetChanged(false);
		}
		// A clean whose animation was cut short is finished here. CleanButonRefresh sets size to 0
		// and sums only the items still in the lists, so the cleaned total is saved and put back
		// for the toast shown by MSG_CLEAN_FINISH.
		if (!is_detele_animation_finish) {
			detele_list.clear();
			long cleaned_size = size;
			CleanButonRefresh();
			size = cleaned_size;
			mHandler.sendEmptyMessage(MSG_CLEAN_FINISH);
		}
		// A panel left partly slid is snapped to fully expanded.
		if (mSlideOffset != 0 && mSlideOffset != 1f) {
			mLayout.setPanelState(PanelState.EXPANDED);
		}
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		// Clearing the flag makes the handler skip its toast and state changes for late messages,
		// and detaching the listener stops the shared manager from calling into this activity.
		isExistAcitity = false;
		if (deepCleanManager != null) {
			deepCleanManager.setListener(null);
		}
		super.onDestroy();
	}
	
	/**
	 * The title is reset on each call because BEGIN_CLEAN_STATE replaces it. setPanelVisibleState
	 * runs first so panel height and button state are set before the layouts are shown or hidden.
	 */
	private void setViewState(int state){
		TextView title_text = (TextView) findViewById(R.id.fmsafe_title);
		title_text.setText(getResources().getString(R.string.cleanmgr_fm_deepclean_title));
		
		setPanelVisibleState(state);
		switch (state) {
		case BEGIN_SCAN_STATE:
			
			main1.setVisibility(View.VISIBLE);
			finish_layout.setVisibility(View.GONE);
			clean_ing_bottom.setVisibility(View.GONE);
			mLayout.setTouchEnabled(false);
			dragView1.setVisibility(View.GONE);
			clean_before_bottom.setVisibility(View.VISIBLE);
			clean_after_bottom.setVisibility(View.GONE);
			
			break;
		case END_SCAN_STATE:
			scan_show_text.setVisibility(View.GONE);
			clean_ing_bottom.setVisibility(View.GONE);
			clean_before_bottom.setVisibility(View.GONE);
			finish_layout.setVisibility(View.GONE);
			clean_after_bottom.setVisibility(View.GONE);
			mLayout.setTouchEnabled(true);
			main1.setVisibility(View.VISIBLE);
			finish_layout.setVisibility(View.GONE);
			dragView1.setVisibility(View.VISIBLE);
			CleanButonRefresh();
			// The panel is expanded 200 ms later instead of at once.
			mHandler.postDelayed(new Runnable() { 
			     @Override 
			     public void run() { 
			    	if (mLayout.getPanelState() != PanelState.EXPANDED) {
				    	mLayout.setPanelState(PanelState.EXPANDED);
				    }
			     } 
			 }, 200); 
			
			break;
		case BEGIN_CLEAN_STATE:
			
			((TextView) findViewById(R.id.fmsafe_title)).setText(getResources().getString(R.string.cleanmgr_fm_deepclean_title_cleaning));
		
			finish_layout.setVisibility(View.GONE);
			dragView1.setVisibility(View.GONE);
			clean_after_bottom.setVisibility(View.GONE);
			clean_before_bottom.setVisibility(View.GONE);
			
			// The cleaning adapter wraps detele_list itself, so it is created once and afterwards
			// only notified. Rows removed by removeListItem disappear through that shared list.
			if (clean_adapter != null) { //modify the progress bar position
				clean_adapter.notifyDataSetChanged();
			}
			else {
				clean_adapter = new cleanAdapter(detele_list);
				clean_ing_list.setAdapter(clean_adapter);
			}
			clean_ing_bottom.setVisibility(View.VISIBLE);
			main1.setVisibility(View.VISIBLE);
			mLayout.setTouchEnabled(false);
			break;
		case END_CLEAN_STATE:
			main1.setVisibility(View.GONE);
			clean_ing_bottom.setVisibility(View.GONE);
			dragView1.setVisibility(View.GONE);
			clean_before_bottom.setVisibility(View.GONE);
			finish_layout.setVisibility(View.VISIBLE);
			clean_after_bottom.setVisibility(View.VISIBLE);
			// "Continue" reposts the same pair as a finished scan: refresh the tabs, then go back
			// to END_SCAN_STATE.
			continue_clean_ll.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mHandler.sendEmptyMessage(MSG_REFRESH_TAB_LIST);
					mHandler.sendEmptyMessage(MSG_FINISH_SCAN);
				}
			});
			mLayout.setTouchEnabled(false);
			String [] info = FormatsizeToolUtils.newFormat(size).split(" ");
			cleanmgr_fm_clean_junk_size.setText(info[0]);
			cleanmgr_fm_clean_junk_text.setText(getResources().getString(R.string.cleanmgr_fm_release,info[1]));
			cleanmgr_fm_finish_text.setText(getResources().getString(R.string.cleanmgr_fm_deepclean_finish,info[0] + info[1]));
			break;
		default:
			break;
		}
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
		super.onBackPressed();
	}
	@Override
	protected void onPause() {
		super.onPause();
	}

    /**
     * Panel height is the window height minus the top margin and status bar, and after a scan also
     * minus the bottom margin. For example, a 1920 px window with a 150 px top margin and a 72 px
     * status bar gives 1698 px while scanning.
     */
    private void setPanelVisibleState(int state){
        final int windiw_height = mDisplayMetrics.heightPixels;
        int activity_top_margin = getResources().getDimensionPixelSize(R.dimen.activity_top_margin);
        switch (state) {
		case BEGIN_SCAN_STATE:
		    clean_btn.setVisibility(View.GONE);
			findViewById(R.id.view3).setVisibility(View.GONE);
            mLayout.setPanelHeight(windiw_height-activity_top_margin- StatusBar);
			break;
		case END_SCAN_STATE:
		    clean_btn.setVisibility(View.VISIBLE);
		    findViewById(R.id.view3).setVisibility(View.VISIBLE);
		    int activity_bottom_margin = getResources().getDimensionPixelSize(R.dimen.activity_bottom_margin);
		    
		    int real_statusbar_height = StatusBar;
		    
		    mLayout.setPanelHeight(windiw_height-activity_top_margin- real_statusbar_height-activity_bottom_margin);
		    clean_btn.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					beginClean();

				}
			});
		    clean_btn.setEnabled(true);
		    // BEGIN_CLEAN_STATE forces the panel open and sets this flag when it had to, so the
		    // next END_SCAN_STATE collapses the panel again.
		    if (need_recover_panel_state) {
		    	need_recover_panel_state = false;
		    	mLayout.setPanelState(PanelState.COLLAPSED);
		    }
			break;
		case BEGIN_CLEAN_STATE:
            clean_btn.setEnabled(false);
            if (mLayout.getPanelState() != PanelState.EXPANDED) {
            	need_recover_panel_state = true;
            	mLayout.setPanelState(PanelState.EXPANDED);
            }
			break;
		case END_CLEAN_STATE:
			clean_btn.setText(getResources().getString(R.string.cleanmgr_fm_deepclean_btn_finish));
			clean_btn.setEnabled(true);
			mLayout.setPanelHeight(getResources().getDimensionPixelSize(R.dimen.activity_deep_finish_pan));
			mLayout.setPanelState(PanelState.COLLAPSED);
			clean_btn.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ReturnToCleanMain();
				}
			});
			break;

		default:
			break;
		}
	}
	/**
	 * Each disk entry becomes one chart slice and one legend dot with a label; only the first
	 * legend dot gets no left margin. Legend views are appended to sub_ll, which this method does
	 * not clear.
	 */
	private void initCircel(List<DiskInfoEntry> list){
		magnificentChart.setText(mPhoneTotalSize, mRemanentSize);
		List<MagnificentChartItem> mChartList = new ArrayList<MagnificentChartItem>();
		for (int i = 0; i < list.size(); i++) {
			DiskInfoEntry item = (DiskInfoEntry) list.get(i);
			CircleIcon mCircleIcon = null;
			if (!item.getName().equals(getResources().getString(R.string.cleanmgr_fm_diskinfo_remanent))) {
				item.getPercent();
			}
			mChartList.add(new MagnificentChartItem(item.getName(), item.getPercent(), item.getColor()));
			
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					getResources().getDimensionPixelSize(R.dimen.deep_clean_circle_icon_ll),
					getResources().getDimensionPixelSize(R.dimen.deep_clean_circle_icon_ll));
			LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			lp1.setMargins(getResources().getDimensionPixelSize(R.dimen.deep_clean_circle_text_margin_left), 0, 0, 0);
			lp1.gravity = Gravity.CENTER_VERTICAL;
			lp.gravity = Gravity.CENTER_VERTICAL;
			if (i != 0) {
				lp.setMargins(getResources().getDimensionPixelSize(R.dimen.deep_clean_circle_icon_margin_left), 0, 0, 0);
			}
			mCircleIcon = new CircleIcon(mContext);
			TextView text = new TextView(mContext);
			text.setAlpha(0.8f);
			text.setText(item.getName());
			text.setTextSize(12);
			text.setTextColor(this.getResources().getColor(R.color.fmsafe_list_item_normal));
			sub_ll.addView(mCircleIcon,lp);
			mCircleIcon.setColor(item.getColor());
			sub_ll.addView(text,lp1);
		}
		
		magnificentChart.setChartItemsList(mChartList);	
	}
	//采用自定义adapter设置listview的scan数据
	private void initScanListView(){
		scan_list_data.clear();
		FmDeepCleanScanItem item1 = new FmDeepCleanScanItem(R.drawable.deep_scan_cache_item,
				getResources().getString(R.string.cleanmgr_fm_deepclean_scanlist_title1),
				0L,
				false);
		FmDeepCleanScanItem item2 = new FmDeepCleanScanItem(R.drawable.deep_scan_bigfile_item,
				getResources().getString(R.string.cleanmgr_fm_deepclean_scanlist_title2),
				0L,
				false);
		FmDeepCleanScanItem item3 = new FmDeepCleanScanItem(R.drawable.deep_scan_lessuse_item,
				getResources().getString(R.string.cleanmgr_fm_deepclean_scanlist_title3),
				0L,
				false);
		FmDeepCleanScanItem item4 = new FmDeepCleanScanItem(R.drawable.deep_scan_media_item,
				getResources().getString(R.string.cleanmgr_fm_deepclean_scanlist_title4),
				0L,
				false);
		
		scan_list_data.add(item1);
		scan_list_data.add(item2);
		scan_list_data.add(item3);
		scan_list_data.add(item4);
		scan_adapter=  new Adapter(scan_list_data);
		scan_list.setAdapter(scan_adapter);
	}
    /**
     * Adapter for the four scan progress rows. It holds the same list object that the scan
     * callbacks change, so notifyDataSetChanged is enough to show new sizes and finished states.
     */
    private class Adapter extends BaseAdapter {
    	private LayoutInflater li;
    	private ViewHolder  holder;
    	private ArrayList<FmDeepCleanScanItem> scan_list_data ; 
    	
		public Adapter(ArrayList<FmDeepCleanScanItem> scan_list_data ){
			this.scan_list_data = scan_list_data ;
		}
		
		@Override
		public int getCount() {
			return scan_list_data.size();
		}
		
		public void setScan_list_data(ArrayList<FmDeepCleanScanItem> scan_list_data) {
			this.scan_list_data = scan_list_data;
		}
		@Override
		public Object getItem(int position) {
			return scan_list_data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		
		/**
		 * Views are reused through the holder in the tag. A finished category shows the check icon
		 * in place of the spinner, and spaces are removed from the size, so "1.5 MB" shows as
		 * "1.5MB".
		 */
		public View getView(int position, View view, ViewGroup parent) {
			holder = null ;
			FmDeepCleanScanItem ItemData = (FmDeepCleanScanItem)getItem(position);
			if(view == null){
				li = LayoutInflater.from(mContext);
				view = li.inflate(R.layout.deep_clean_scan_list_item,null);
				holder = new ViewHolder();
			    holder.icon = (ImageView) view.findViewById(R.id.icon_img);
			    holder.text_name = (TextView) view.findViewById(R.id.text_name) ;
			    holder.text_size = (TextView) view.findViewById(R.id.text_size) ;
			    holder.progress = (ProgressBar) view.findViewById(R.id.progress) ;
			    holder.check_icon = (ImageView) view.findViewById(R.id.progress_finish) ;
			    
				view.setTag(holder);
			}else{
				
				holder = (ViewHolder) view.getTag();
			}
			
			holder.icon.setImageResource(ItemData.getIcon());
			holder.text_name.setText(ItemData.getItem_name());
			holder.text_size.setText(FormatsizeToolUtils.newFormat(ItemData.getItem_size()).replace(" ", ""));
		    if (ItemData.getIs_Finish()) {
		    	holder.progress.setVisibility(View.INVISIBLE);
		    	holder.check_icon.setVisibility(View.VISIBLE);
			}else {
				holder.progress.setVisibility(View.VISIBLE);
				holder.check_icon.setVisibility(View.INVISIBLE);
			}
			return view;
		}
		/**
		 * Redraws a single row in place when it is on screen, and returns without doing anything
		 * for positions outside the visible range.
		 */
		private void updateVieible(int position){
			int visiblePosition = scan_list.getFirstVisiblePosition();
			int lastpo = scan_list.getLastVisiblePosition();
			if (position < visiblePosition || position > lastpo) {
				return;
			}
			View view = scan_list.getChildAt(position - visiblePosition);
			Object object = view.getTag();
			if (object instanceof ViewHolder) {
				FmDeepCleanScanItem ItemData = (FmDeepCleanScanItem)getItem(position);
				holder = (ViewHolder) view.getTag();
				holder.icon.setImageResource(ItemData.getIcon());
				holder.text_name.setText(ItemData.getItem_name());
				holder.text_size.setText(FormatsizeToolUtils.newFormat(ItemData.getItem_size()).replace(" ", ""));
				if (ItemData.getIs_Finish()) {
				   	holder.progress.setVisibility(View.INVISIBLE);
					holder.check_icon.setVisibility(View.VISIBLE);
				}else {
					holder.progress.setVisibility(View.VISIBLE);
					holder.check_icon.setVisibility(View.INVISIBLE);
				}	
			}
		}
	}
    
    /**
     * Adapter for the rows being deleted, over detele_list. It hides both the spinner and the
     * check icon.
     */
    private class cleanAdapter extends BaseAdapter {
    	private LayoutInflater li;
    	private ViewHolder  holder;
    	private List<CleanDetailedItem> clean_list_data ; 
    	
		public cleanAdapter(List<CleanDetailedItem> clean_list_data){
			this.clean_list_data = clean_list_data ;
		}
		@Override
		public int getCount() {
			return clean_list_data.size();
		}
		@Override
		public Object getItem(int position) {
			return clean_list_data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
		public View getView(int position, View view, ViewGroup parent) {
			holder = null ;
			
			CleanDetailedItem ItemData = (CleanDetailedItem)getItem(position);
			if(view == null){
				li = LayoutInflater.from(mContext);
				view = li.inflate(R.layout.deep_clean_scan_list_item,null);
				holder = new ViewHolder();
				holder.needInflate = false;
			    holder.icon = (ImageView) view.findViewById(R.id.icon_img);
			    holder.text_name = (TextView) view.findViewById(R.id.text_name) ;
			    holder.text_size = (TextView) view.findViewById(R.id.text_size) ;
			    holder.progress = (ProgressBar) view.findViewById(R.id.progress) ;
			    holder.check_icon = (ImageView) view.findViewById(R.id.progress_finish) ;
			    
				view.setTag(holder);
			}else{
				ViewHolder vh = (ViewHolder) view.getTag();
				// A row that removeListItem has collapsed and faded cannot be reused as is, so a
				// new row is inflated in its place.
				if(vh.needInflate){
					li = LayoutInflater.from(mContext);
					view = li.inflate(R.layout.deep_clean_scan_list_item,null);
					holder = new ViewHolder();
					holder.needInflate = false;
				    holder.icon = (ImageView) view.findViewById(R.id.icon_img);
				    holder.text_name = (TextView) view.findViewById(R.id.text_name) ;
				    holder.text_size = (TextView) view.findViewById(R.id.text_size) ;
				    holder.progress = (ProgressBar) view.findViewById(R.id.progress) ;
				    holder.check_icon = (ImageView) view.findViewById(R.id.progress_finish) ;
				    
					view.setTag(holder);
				}else{
					holder = (ViewHolder) view.getTag();
				}
			}
			
			holder.icon.setBackgroundDrawable(ItemData.getmDrawable());
			holder.text_name.setText(ItemData.getmCleanItemName());
			holder.text_size.setText(FormatsizeToolUtils.newFormat(ItemData.getmCleanItemSize()).replace(" ", ""));
			holder.progress.setVisibility(View.INVISIBLE);
	    	holder.check_icon.setVisibility(View.INVISIBLE);

			return view;
		}
	}

	/**
	 * Sorts the cache and leftover lists and then puts a header item at index 0 of each non-empty
	 * list. Sorting first keeps the header on top. beginClean relies on index 0 being that header
	 * when it subtracts the deleted bytes.
	 */
	private void getCacheDataFromManage() {
		CacheData.clear();
		RemanentData.clear();
		
		List<CleanDetailedItem> data = new ArrayList<CleanDetailedItem>();
		data = deepCleanManager.getCacheList();
		if (Constant.DEBUG) {
			for (CleanDetailedItem item:data) {
				Log.d("lvming", "Cache name=" + item.getmCleanItemName());
				List<CacheSdFolderInfoItem> item_list = new ArrayList<CacheSdFolderInfoItem>();
				item_list = item.getGarbageList();
				for (CacheSdFolderInfoItem pathitem:item_list) {
					Log.d("lvming", "Cache child item name=" + pathitem.getPathName());
					Log.d("lvming", "Cache child item PATH=" + pathitem.getPath());
				}
				
			}
		}
		CacheData.addAll(deepCleanManager.getCacheList());
		DataCollections(CacheData);
		data = deepCleanManager.getRemanentList();
		if (Constant.DEBUG) {
			for (CleanDetailedItem item:data) {
				Log.d("lvming", "getRemanentList name=" + item.getmCleanItemName());
				Log.d("lvming", "Cache child item PATH=" + item.getFilePath());
				
			}
		}
		RemanentData.addAll(deepCleanManager.getRemanentList());
		DataCollections(RemanentData);
		
		// The header rows are created unchecked, so CleanButonRefresh never selects a header as a
		// whole.
		CleanDetailedItem item1=new CleanDetailedItem(getResources().getString(R.string.cleanmgr_fm_deepclean_tab_cache),
				deepCleanManager.getCacheSize(), null, null, "", null,"", null,0);
		CleanDetailedItem item2=new CleanDetailedItem(getResources().getString(R.string.cleanmgr_fm_deepclean_tab_remant),
				deepCleanManager.getRemanentSize(), null, null, "", null,"",null,0);
		item1.setChecked(false);
		item2.setChecked(false);
		if (CacheData.size() != 0) {
			all_size = all_size + deepCleanManager.getCacheSize();
			CacheData.add(0, item1);
		}
		if (RemanentData.size() != 0) {
			all_size = all_size + deepCleanManager.getRemanentSize();
			RemanentData.add(0, item2);
		}
	}
	
	private void getBigFileDataFromManage(){
		BigFileData.clear();
		
		List<CleanDetailedItem> data = new ArrayList<CleanDetailedItem>();
		List<CleanDetailedItem> apkdata = new ArrayList<CleanDetailedItem>();
		data.addAll(deepCleanManager.getBigfileList());
		DataCollections(data);
		// APKs whose summary is null are left out of the APK group.
		List<CleanDetailedItem> apklist = deepCleanManager.getApkList();
		
		for(CleanDetailedItem item : apklist) {
			if(item.getSummary() != null){
				apkdata.add(item);
			}
		}
		DataCollections(apkdata);
		FmDeepCleanItem filedata = new FmDeepCleanItem(null,
				getResources().getString(R.string.cleanmgr_fm_deepclean_tab_bigfile),
				deepCleanManager.getBigfileSize(), 
				false,
				FmDeepItemType.TEXT, data);
		
		FmDeepCleanItem apkdatas = new FmDeepCleanItem(null,
				getResources().getString(R.string.cleanmgr_fm_deepclean_tab_apkfile),
				deepCleanManager.getApkSize(), 
				false,
				FmDeepItemType.TEXT, apkdata);
		
		if (Constant.DEBUG) {
			for (CleanDetailedItem item:data) {
				Log.d("lvming", "BigFileData name=" + item.getmCleanItemName());
				Log.d("lvming", "BigFileData path=" + item.getFilePath());
			}
			for (CleanDetailedItem item:apkdata) {
				Log.d("lvming", "APKData name=" + item.getmCleanItemName());
				Log.d("lvming", "APKData path=" + item.getFilePath());
			}
		}
		// A group is added only when it has items, so BigFileData can hold zero, one or two
		// groups. For example, with no big files and three APKs, the APK group sits at index 0,
		// which is why later code finds groups by name.
		if (data.size() != 0) {
			all_size = all_size + deepCleanManager.getBigfileSize();
			BigFileData.add(filedata);
		}
		if (apkdata.size() != 0) {
			all_size = all_size + deepCleanManager.getApkSize();
			BigFileData.add(apkdatas);
		}
	}
	
	/**
	 * Builds the two less-used-app groups, each sorted largest first. As with the big-file tab,
	 * each group is added only when it has items, and its total is added to all_size.
	 */
	private void getLessUseAppDataFromManage(){
		LessUseAppData.clear();
		
		List<CleanDetailedItem> data = new ArrayList<CleanDetailedItem>();
		List<CleanDetailedItem> data1 = new ArrayList<CleanDetailedItem>();
		data.addAll(deepCleanManager.getAppListMorethan1Months());
		DataCollections(data);
		data1.addAll(deepCleanManager.getAppListMorethan2Weeks());
		DataCollections(data1);
		FmDeepCleanItem filearr = new FmDeepCleanItem(null,
				getResources().getString(R.string.cleanmgr_fm_deepclean_tab_lessapponemoth),
				deepCleanManager.getMorethan1monthSIze(), 
				false,
				FmDeepItemType.TEXT, data);
		
		FmDeepCleanItem filearrs = new FmDeepCleanItem(null,
				getResources().getString(R.string.cleanmgr_fm_deepclean_tab_lessapptwoweeks),
				deepCleanManager.getMorethan2weeksSize(), 
				false,
				FmDeepItemType.TEXT, data1);
		if (Constant.DEBUG) {
			for (CleanDetailedItem item:data) {
				Log.d("lvming", "getAppListMorethan1Months name=" + item.getmCleanItemName());
				Log.d("lvming", "getAppListMorethan1Months path=" + item.getFilePath());
			}
			for (CleanDetailedItem item:data1) {
				Log.d("lvming", "getMorethan2weeksSize name=" + item.getmCleanItemName());
				Log.d("lvming", "getMorethan2weeksSize path=" + item.getFilePath());
			}
		}
		if (data.size() != 0) {
			all_size = all_size + deepCleanManager.getMorethan1monthSIze();
			LessUseAppData.add(filearr);
		}
		if (data1.size() != 0) {
			all_size = all_size + deepCleanManager.getMorethan2weeksSize();
			LessUseAppData.add(filearrs);
		}
	}
	private void getMediaDataFromManage(){
		MediaData.clear();
		
		List<CleanDetailedItem> data = new ArrayList<CleanDetailedItem>();
		List<CleanDetailedItem> data2 = new ArrayList<CleanDetailedItem>();
		data.addAll(deepCleanManager.getAudioList());
		DataCollections(data);
		data2.addAll(deepCleanManager.getVideoList());
		DataCollections(data2);
		
		FmDeepCleanItem typedata = new FmDeepCleanItem(null,
				getResources().getString(R.string.cleanmgr_fm_deepclean_tab_audio),
				deepCleanManager.getAudioSize(), 
				false,
				FmDeepItemType.TEXT, data);
		
		FmDeepCleanItem typedata1 = new FmDeepCleanItem(null,
				getResources().getString(R.string.cleanmgr_fm_deepclean_tab_vedio),
				deepCleanManager.getVideoSize(), 
				false,
				FmDeepItemType.TEXT, data2);
		
		// The image group has no detail list; that tab opens a separate image manager instead.
		// CleanButonRefresh tests the detail list for null, and beginClean skips this group by
		// name.
		FmDeepCleanItem typedata2 = new FmDeepCleanItem(null,
				getResources().getString(R.string.cleanmgr_fm_deepclean_tab_imagemanage),
				deepCleanManager.getImageSize(), 
				false,
				FmDeepItemType.IMAGE_MANAGE, null);
		
		if (Constant.DEBUG) {
			for (CleanDetailedItem item:data) {
				Log.d("lvming", "getAudioList name=" + item.getmCleanItemName());
				Log.d("lvming", "getAudioList path=" + item.getFilePath());
			}
			for (CleanDetailedItem item:data2) {
				Log.d("lvming", "getVideoList name=" + item.getmCleanItemName());
				Log.d("lvming", "getVideoList path=" + item.getFilePath());
			}
		}
		// The image group is tested by size rather than by item count, and it is added before
		// audio and video so that onResume can find it at index 0.
		if (typedata2.getSize() != 0) {
			all_size = all_size + deepCleanManager.getImageSize();
			MediaData.add(typedata2);
		}
		if (data.size() != 0) {
			all_size = all_size + deepCleanManager.getAudioSize();
			MediaData.add(typedata);
		}
		if (data2.size() != 0) {
			all_size = all_size + deepCleanManager.getVideoSize();
			MediaData.add(typedata1);
		}
	}
	
	/**
	 * Measures storage on a worker thread. remanent_size holds used bytes: data partition used
	 * plus, for each SD root, total minus available. For example, 32 GB data with 20 GB used plus
	 * a 16 GB card with 6 GB free gives a 48 GB total, 30 GB used, and mRemanentSize of 18 GB
	 * free.
	 */
	private void totalPhone(){
		isStartLoadPhone = true;
		new Thread(new Runnable() {

			@Override
			public void run() {
				long remanent_size = 0;
				systemList.clear();
				mPhoneTotalSize = NewDeviceDisk.getTotalDataStorageSize(mContext);
				remanent_size = NewDeviceDisk.getUsedDataStorageSize(mContext);
				boolean isHaveSdcard = pathlist.size() >= 1? true: false;

				if (isHaveSdcard) {

					File file = pathlist.get(0);
					long size = 0;

					mInnerSdcardTotalSize = NewDeviceDisk
							.getTotalSdcardSize(file);
					size = NewDeviceDisk.getAvailableSdcardSize(file);
					mUserpkgsizeOnSDCard = FmDeepCleanDataUtil.getAllPkgSizeOnSDCard(mContext);
					mPhoneTotalSize += mInnerSdcardTotalSize;
					remanent_size += mInnerSdcardTotalSize - size;
				}

				boolean isHaveExSdcard = pathlist.size() >= 2? true:false;
				if (isHaveExSdcard) {
					File file; 
						file = pathlist.get(1);
					long size = 0;
					mOuterSdcardTotalSize = NewDeviceDisk
							.getTotalSdcardSize(file);
					size = NewDeviceDisk.getAvailableSdcardSize(file);
					mPhoneTotalSize += mOuterSdcardTotalSize;

					remanent_size += mOuterSdcardTotalSize - size;
				}

				mRemanentSize = mPhoneTotalSize - remanent_size;
				List<Long> sysSize = new ArrayList<Long>();
				sysSize = FmDeepCleanDataUtil
						.getAllPkgSize(mContext, isFuse);
				int index = 0;
				// getAllPkgSize returns user apps first and system apps second. App bytes stored
				// on the SD card are added to the user share.
				mUserpkgsize = sysSize.get(index++)+ mUserpkgsizeOnSDCard;
				mSyspkgsize = sysSize.get(index++);

				DiskInfoEntry item = new DiskInfoEntry();
				item.setName(getResources().getString(R.string.cleanmgr_fm_diskinfo_user_app));
				item.setColor(getResources().getColor(R.color.user_app_color));
				item.setSize(mUserpkgsize);
				item.setTotalSize(mPhoneTotalSize);
				Tools.writeLog("DiskInfo totalPhone user app=" 
						+ FormatsizeToolUtils.newFormat(mUserpkgsize)
						+ " total="
						+ FormatsizeToolUtils.newFormat(mPhoneTotalSize));
				systemList.add(item);
				item = new DiskInfoEntry();
				item.setName(getResources().getString(R.string.cleanmgr_fm_diskinfo_system_app));
				item.setColor(getResources().getColor(R.color.system_app_color));
				item.setSize(mSyspkgsize);
				item.setTotalSize(mPhoneTotalSize);
				systemList.add(item);

				long audioSize = FmDeepCleanDataUtil.getMeidaSize(
						MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, pathlistForFuse, false, true,pathlist,mContext);
				long videoSize = FmDeepCleanDataUtil.getVideoMeidaSize(mContext,
						pathlistForFuse, false, true,pathlist);
				long imageSize = FmDeepCleanDataUtil.getMeidaSize(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pathlistForFuse, false ,true,pathlist,mContext);
				long apkSize = FmDeepCleanDataUtil.getApkSize(mContext,pathlistForFuse,pathlist,false,true);

				// "Other" is what is left of the used bytes after the known categories. For
				// example, 30 GB used minus 4 system, 6 user, 1 audio, 3 video, 5 image and 1 APK
				// gives 10 GB. A negative result is shown as 0.
				long system = remanent_size-mSyspkgsize-mUserpkgsize-audioSize- videoSize-imageSize- apkSize;
				if (system < 0) {
					system = 0;
				}

				item = new DiskInfoEntry();
				item.setName(getResources().getString(R.string.cleanmgr_fm_other));
				item.setColor(getResources().getColor(R.color.other_color));
				item.setSize(system);
				item.setTotalSize(mPhoneTotalSize);
				systemList.add(item);
				item = new DiskInfoEntry();
				item.setName(getResources().getString(R.string.cleanmgr_fm_deepclean_tab_audio));
				item.setColor(getResources().getColor(R.color.audio_color));
				item.setSize(audioSize);
				item.setTotalSize(mPhoneTotalSize);
				systemList.add(item);
				item = new DiskInfoEntry();
				item.setName(getResources().getString(R.string.cleanmgr_fm_deepclean_tab_vedio));
				item.setColor(getResources().getColor(R.color.video_color));
				item.setSize(videoSize);
				item.setTotalSize(mPhoneTotalSize);
				systemList.add(item);
				item = new DiskInfoEntry();
				item.setName(getResources().getString(R.string.cleanmgr_fm_diskinfo_image));
				item.setColor(getResources().getColor(R.color.image_color));
				item.setSize(imageSize);
				item.setTotalSize(mPhoneTotalSize);
				systemList.add(item);
				// The APK slice is only added when Tools.hasICS() is true, although apkSize is
				// still subtracted from "other" above.
				if (Tools.hasICS()) {
					item = new DiskInfoEntry();
					item.setName(getResources().getString(R.string.cleanmgr_fm_deepclean_tab_apkfile));
					item.setColor(getResources().getColor(R.color.apk_color));
					item.setSize(apkSize);
					item.setTotalSize(mPhoneTotalSize);

					systemList.add(item);
				}
				item = new DiskInfoEntry();
				item.setName(getResources().getString(R.string.cleanmgr_fm_diskinfo_remanent));
				item.setColor(getResources().getColor(R.color.remanent_color));
				item.setSize(mPhoneTotalSize - remanent_size);
				item.setTotalSize(mPhoneTotalSize);

				systemList.add(item);

				// The flag is set before the message is posted, so initDatas cannot start a second
				// measuring thread once the chart data is ready.
				isFinishLoadSystem = true;
				
				mHandler.sendEmptyMessage(MSG_FINISH_LOAD_FINISH);
			}
		} ,"DiskCleanTotalPhoneThread").start();
	}
	/**
	 * Rebuilds detele_list and size from scratch out of every checked item in all five lists. A
	 * checked cache item counts in full. An unchecked cache item with checked children adds only
	 * those children's bytes but is still listed. For example, children of 5 MB checked and 3 MB
	 * unchecked add 5 MB.
	 */
	private void CleanButonRefresh(){
		detele_list.clear();
		size = 0;
		for (FmDeepCleanItem dataItem:LessUseAppData) {
			for (CleanDetailedItem item:dataItem.getDetalList()) {//App list
				if (item.isChecked()) {
					detele_list.add(item);
					size = size + item.getmCleanItemSize();
				}
			}
		}
		for (Iterator<CleanDetailedItem> iterator = CacheData.iterator(); iterator.hasNext();) {
			CleanDetailedItem item = iterator.next();
			if (item.isChecked()) {
				detele_list.add(item);
				size = size + item.getmCleanItemSize();
			}
			else {
				if (item.getGarbageList() != null && item.getGarbageList().size() != 0) {
					Boolean hasChecked = false;
					for (Iterator<CacheSdFolderInfoItem> iterator2 = item.getGarbageList().iterator(); iterator2.hasNext();) {
						CacheSdFolderInfoItem sonitem = iterator2.next();
						if (sonitem.isChecked()) {
							size = size + sonitem.getFileSize();
							hasChecked = true;
						}
					}
					if (hasChecked) {
						detele_list.add(item);
					}
				}
			}
		}
		for (Iterator<CleanDetailedItem> iterator = RemanentData.iterator(); iterator.hasNext();) {
			CleanDetailedItem item = iterator.next();
			if (item.isChecked()) {
				detele_list.add(item);
				size = size + item.getmCleanItemSize();
			}
		}
		for (FmDeepCleanItem dataItem:BigFileData) {
			for (CleanDetailedItem item:dataItem.getDetalList()) {
				if (item.isChecked()) {
					detele_list.add(item);
					size = size + item.getmCleanItemSize();
				}
			}
		}
		for (Iterator<FmDeepCleanItem> iterator = MediaData.iterator(); iterator.hasNext();) {
			FmDeepCleanItem dataItem = iterator.next();
			if (dataItem.getDetalList() != null) {
				for (Iterator<CleanDetailedItem> iterator2 = dataItem.getDetalList().iterator(); iterator2.hasNext();) {
					CleanDetailedItem item = iterator2.next();
					if (item.isChecked()) {
						detele_list.add(item);
						size = size + item.getmCleanItemSize();
					}
				}
			}
		}
		// With nothing selected the button shows the plain label and is disabled. Otherwise it
		// shows the formatted total.
		if (size == 0 && detele_list.size() == 0) {
			clean_btn.setText(getResources().getString(R.string.cleanmgr_fm_deepclean_btn_onekeyclean));
			clean_btn.setEnabled(false);
		}
		else {
			clean_btn.setEnabled(true);
			clean_btn.setText(getResources().getString(R.string.cleanmgr_fm_deepclean_btn_onekeyclean1,FormatsizeToolUtils.newFormat(size)));
		}
	}
	private void gotoSetting(){
		Intent intent = new Intent(FmDeepCleanActivityOld.this, FmCleanSettingActivity.class);
        startActivity(intent);
	}
	
	private void beginClean(){
		// The message is handled only after this method returns, so BEGIN_CLEAN_STATE builds its
		// list from the pruned detele_list.
		mHandler.sendEmptyMessage(MSG_CLEAN_BEGIN);
		long detele_cache_size = 0;
		
		residue_size = 0;
		residue_size = all_size - size;
		long detele_remanent_size = 0;
		long detele_bigfile_size = 0;
		long detele_apkfile_size = 0;
		long detele_morethanonemonth_size = 0;
		long detele_morethantwoweeks_size = 0;
		long detele_audio_size = 0;
		long detele_video_size = 0;
		
		List<String> delete_files = new ArrayList<String>();
		for (Iterator<CleanDetailedItem> iterator = detele_list.iterator(); iterator.hasNext();) {
			CleanDetailedItem item = iterator.next();
			CleanDetailedItem.RubbishType type = item.getmType();
			// A fully checked cache item is removed from CacheData. A partly checked one keeps
			// only its checked children, so the paths sent to the cleaner cover just those. In
			// CacheData it is replaced by a copy that holds the unchecked children, and its size
			// is reduced: an 8 MB item with 5 MB checked leaves a 3 MB copy.
			if (type == RubbishType.CACHE_SD) { //for Cache child item
				if (item.isChecked()) {
					detele_cache_size = detele_cache_size + item.getmCleanItemSize();
					for (int i = 0; i < CacheData.size(); i++) {
						if (CacheData.get(i).equals(item)) {
							CacheData.remove(i);
							break;
						}
					}
					for (Iterator<CacheSdFolderInfoItem> iterato_sub = item.getGarbageList().iterator(); iterato_sub.hasNext();) {
						CacheSdFolderInfoItem item_son = iterato_sub.next();
						delete_files.add(item_son.getPath());
					}
				}
				else {
					//modify the cache data
					List<CacheSdFolderInfoItem> delete_list = new ArrayList<CacheSdFolderInfoItem>();
					List<CacheSdFolderInfoItem> delete_list_lefts = new ArrayList<CacheSdFolderInfoItem>();
					long detele_son_size = 0;
					for (Iterator<CacheSdFolderInfoItem> iterato_sub = item.getGarbageList().iterator(); iterato_sub.hasNext();) {
						CacheSdFolderInfoItem item_son = iterato_sub.next();
						if (item_son.isChecked()) {
							detele_cache_size = detele_cache_size + item_son.getFileSize();
							detele_son_size = detele_son_size + item_son.getFileSize();
							delete_files.add(item_son.getPath());
							delete_list.add(item_son);
						}
						else {
							delete_list_lefts.add(item_son);
						}
					}
					item.setGarbageList(delete_list);
					for (int a = 0; a < CacheData.size(); a++) {
						if (CacheData.get(a).equals(item)) {
							CacheData.remove(a);
							CleanDetailedItem item2 = new CleanDetailedItem(item.getmCleanItemName(),
									item.getmCleanItemSize() - detele_son_size,
									item.getmType(), 
									item.getmDrawable(), 
									item.getSummary(), 
									item.getPathList(),
									item.getFilePath(), 
									delete_list_lefts,
									item.getUser_id());
							CacheData.add(a, item2);
							break;
						}
					}
				}
			}
			else if (item.getmType() == RubbishType.REMANENT) {
				detele_remanent_size = detele_remanent_size + item.getmCleanItemSize();
				delete_files.add(item.getFilePath());
				for (int i = 0; i < RemanentData.size(); i++) {
					if (RemanentData.get(i).equals(item)) {
						RemanentData.remove(i);
						break;
					}
				}
			}
			else if (item.getmType() == RubbishType.BIGFILE) {
				detele_bigfile_size = detele_bigfile_size + item.getmCleanItemSize();
				delete_files.add(item.getFilePath());
				// The item is removed from whichever group has the matching localized name, not
				// from a fixed index, because groups that were empty were never added.
				for (int i = 0; i < BigFileData.size(); i++) {
					if (BigFileData.get(i).getName().equals(getResources().getString(R.string.cleanmgr_fm_deepclean_tab_bigfile))) {
						for (int j = 0; j < BigFileData.get(i).getDetalList().size(); j++) {
							if (BigFileData.get(i).getDetalList().get(j).equals(item)) {
								BigFileData.get(i).getDetalList().remove(j);
								break;
							}
						}
					}
				}
			}
			else if (item.getmType() == RubbishType.APKFILE) {
				detele_apkfile_size = detele_apkfile_size + item.getmCleanItemSize();
				delete_files.add(item.getFilePath());
				for (int i = 0; i < BigFileData.size(); i++) {
					if (BigFileData.get(i).getName().equals(getResources().getString(R.string.cleanmgr_fm_deepclean_tab_apkfile))) {
						for (int j = 0; j < BigFileData.get(i).getDetalList().size(); j++) {
							if (BigFileData.get(i).getDetalList().get(j).equals(item)) {
								BigFileData.get(i).getDetalList().remove(j);
								break;
							}
						}
					}
				}
			}
			else if (item.getmType() == RubbishType.LESSUSEAPPONEMONTH) {
				detele_morethanonemonth_size = detele_morethanonemonth_size + item.getmCleanItemSize();
				delete_files.add(item.getFilePath());
				for (int i = 0; i < LessUseAppData.size(); i++) {
					if (LessUseAppData.get(i).getName().equals(
							getResources().getString(R.string.cleanmgr_fm_deepclean_tab_lessapponemoth))) {
						for (int j = 0; j < LessUseAppData.get(i).getDetalList().size(); j++) {
							if (LessUseAppData.get(i).getDetalList().get(j).equals(item)) {
								LessUseAppData.get(i).getDetalList().remove(j);
								break;
							}
						}
					}
				}
			}
			else if (item.getmType() == RubbishType.LESSUSEAPPTWOWEEK) {
				detele_morethantwoweeks_size = detele_morethantwoweeks_size + item.getmCleanItemSize();
				delete_files.add(item.getFilePath());
				for (int i = 0; i < LessUseAppData.size(); i++) {
					if (LessUseAppData.get(i).getName().equals(
							getResources().getString(R.string.cleanmgr_fm_deepclean_tab_lessapptwoweeks))) {
						for (int j = 0; j < LessUseAppData.get(i).getDetalList().size(); j++) {
							if (LessUseAppData.get(i).getDetalList().get(j).equals(item)) {
								LessUseAppData.get(i).getDetalList().remove(j);
								break;
							}
						}
					}
				}
			}
			else if (item.getmType() == RubbishType.AUDIOFILE) {
				detele_audio_size = detele_audio_size + item.getmCleanItemSize();
				delete_files.add(item.getFilePath());
				for (int i = 0; i < MediaData.size(); i++) {
					if (MediaData.get(i).getName().equals(
							getResources().getString(R.string.cleanmgr_fm_deepclean_tab_audio))) {
						for (int j = 0; j < MediaData.get(i).getDetalList().size(); j++) {
							if (MediaData.get(i).getDetalList().get(j).equals(item)) {
								MediaData.get(i).getDetalList().remove(j);
								break;
							}
						}
					}
				}
			}
			else if (item.getmType() == RubbishType.VIDEOFILE) {
				detele_video_size = detele_video_size + item.getmCleanItemSize();
				delete_files.add(item.getFilePath());
				for (int i = 0; i < MediaData.size(); i++) {
					if (MediaData.get(i).getName().equals(
							getResources().getString(R.string.cleanmgr_fm_deepclean_tab_vedio))) {
						for (int j = 0; j < MediaData.get(i).getDetalList().size(); j++) {
							if (MediaData.get(i).getDetalList().get(j).equals(item)) {
								MediaData.get(i).getDetalList().remove(j);
								break;
							}
						}
					}
				}
			}
			// Every selected item, whole or partial, is also handed to the manager's delete list.
			deepCleanManager.addDeleteItem(item);
		}
		if (CacheData.size() != 0) {
			// Index 0 is the header inserted by getCacheDataFromManage, so its total drops by the
			// deleted bytes. When only the header is left, the list is cleared and the section
			// disappears.
			CacheData.get(0).setmCleanItemSize(CacheData.get(0).getmCleanItemSize() - detele_cache_size);
			if (CacheData.size() == 1) {
				CacheData.clear();
			}
		}
		if (RemanentData.size() != 0) {
			RemanentData.get(0).setmCleanItemSize(RemanentData.get(0).getmCleanItemSize() - detele_remanent_size);
			if (RemanentData.size() == 1) {
				RemanentData.clear();
			}
		}
		if (Constant.DEBUG) {
			for (CleanDetailedItem item:CacheData) {
				Log.d("lvming", "Cache name=" + item.getmCleanItemName());
				List<CacheSdFolderInfoItem> item_list = new ArrayList<CacheSdFolderInfoItem>();
				item_list = item.getGarbageList();
				if (item_list != null) {
					for (CacheSdFolderInfoItem pathitem:item_list) {
						Log.d("lvming", "Cache child item name=" + pathitem.getPathName());
					}
				}
			}
		}
		if (Constant.DEBUG) {
			for (CleanDetailedItem item:RemanentData) {
				Log.d("lvming", "getRemanentList name=" + item.getmCleanItemName());
			}
		}
		
		Log.d("lvming", "detele_apkfile_size="+detele_apkfile_size);
		// Groups are matched by their localized name, not by position, because either group may be
		// absent. An emptied group is removed and the loop goes on with the next one.
		if (BigFileData.size() != 0) {
			for (int i = 0; i < BigFileData.size(); i++) {
				if (BigFileData.get(i).getName().equals(
						getResources().getString(R.string.cleanmgr_fm_deepclean_tab_bigfile))) {
					BigFileData.get(i).setSize(BigFileData.get(i).getSize() - detele_bigfile_size);
					if (BigFileData.get(i).getDetalList().size() == 0) {
						BigFileData.remove(i);
						i--;
						continue;
					}
				}
				else if (BigFileData.get(i).getName().equals(
						getResources().getString(R.string.cleanmgr_fm_deepclean_tab_apkfile))) {
					// The APK group is added after the big-file group, so it is the last entry.
					// After it is removed, the loop ends with break.
					BigFileData.get(i).setSize(BigFileData.get(i).getSize() - detele_apkfile_size);
					if (BigFileData.get(i).getDetalList().size() == 0) {
						BigFileData.remove(i);
						break;
					}
				}
				if (Constant.DEBUG) {
					for (CleanDetailedItem item:BigFileData.get(i).getDetalList()) {
						Log.d("lvming", "BigFileData name=|" + i + "|" + item.getmCleanItemName());
					}
				}
			}
		}
		if (LessUseAppData.size() != 0) {
			for (int i = 0; i < LessUseAppData.size(); i++) {
				if (LessUseAppData.get(i).getName().equals(
						getResources().getString(R.string.cleanmgr_fm_deepclean_tab_lessapponemoth))) {
					LessUseAppData.get(i).setSize(LessUseAppData.get(i).getSize() - detele_morethanonemonth_size);
				}
				else if (LessUseAppData.get(i).getName().equals(
						getResources().getString(R.string.cleanmgr_fm_deepclean_tab_lessapptwoweeks))) {
					LessUseAppData.get(i).setSize(LessUseAppData.get(i).getSize() - detele_morethantwoweeks_size);
				}
				// Removing at i shifts the next group down into slot i, so i-- makes the loop
				// visit that group too. For example, if the one-month group empties in [month,
				// weeks], the weeks group is checked next at index 0.
				if (LessUseAppData.get(i).getDetalList().size() == 0) {
					LessUseAppData.remove(i);
					i--;
					continue;
				}
				if (Constant.DEBUG) {
					for (CleanDetailedItem item:LessUseAppData.get(i).getDetalList()) {
						Log.d("lvming", "getAppListname=|"+i+"|" + item.getmCleanItemName());
					}
				}
			}
		}
		
		if (MediaData.size() != 0) {
			for (int i = 0; i < MediaData.size(); i++) {
				// The image group has no detail list, so it is skipped both for size changes and
				// for removal.
				if (!MediaData.get(i).getName().equals(getResources().getString(R.string.cleanmgr_fm_deepclean_tab_imagemanage))) {
					if (MediaData.get(i).getName().equals(
							getResources().getString(R.string.cleanmgr_fm_deepclean_tab_audio))) {
						MediaData.get(i).setSize(MediaData.get(i).getSize() - detele_audio_size);
					}
					else if (MediaData.get(i).getName().equals(
							getResources().getString(R.string.cleanmgr_fm_deepclean_tab_vedio))) {
						MediaData.get(i).setSize(MediaData.get(i).getSize() - detele_video_size);
					}
					if (MediaData.get(i).getDetalList().size() == 0) {
						MediaData.remove(i);
						break;
					}
					if (Constant.DEBUG) {
						for (CleanDetailedItem item:MediaData.get(i).getDetalList()) {
							Log.d("lvming", "getMediaList name=|"+i+"|" + item.getmCleanItemName());
						}
					}
				}
			}
		}
		// Total deleted bytes of all categories after a fixed text prefix, with spaces removed
		// from the formatted size. onStartDeleteFile saves this as the op record.
		detele_list_size = 
					"深度清理垃圾文件" + 
					FormatsizeToolUtils.newFormat(detele_apkfile_size + detele_audio_size + 
					detele_morethanonemonth_size + detele_morethantwoweeks_size + 
					detele_video_size + detele_bigfile_size + 
					detele_cache_size + detele_remanent_size).replace(" ", "");
		Log.d("lvming", "end begin clean");
		time = new Timer();
		timetask = new TimerTask() {
			
			@Override
			public void run() {
				is_detele_animation_finish = false;
				if (mLayout.getPanelState() == PanelState.EXPANDED) {
					mHandler.sendEmptyMessage(MSG_TRANSLATE);
				}
				else {
					mHandler.sendEmptyMessageDelayed(MSG_TRANSLATE, 1000);
				}
			}
		};
		// If the cleaner has not called onStartDeleteFile within 5 seconds, this task starts the
		// row animation itself.
		time.schedule(timetask, 5000);
		
		// Paths are taken from detele_list after the pruning above, so each partly checked cache
		// item contributes only its checked children.
		WatchListInterface.cleanJunk(mContext, true, false, Utils.getPathFromCleanItemList(detele_list), icall);
	}
	
	/**
	 * Storage roots from onCreate. Index 0 is read as the inner SD root and index 1 as the outer
	 * one when measuring.
	 */
	private ArrayList<File> pathlist = new ArrayList<File>();
    private ArrayList<File> pathlistForFuse = new ArrayList<File>();
	
	private boolean isFuse;
	private File innerfile;
	/**
	 * True between onResume and onDestroy; the handler only shows toasts and changes state while
	 * it is set.
	 */
	private boolean isExistAcitity = false;
    
    private SlidingUpPanelLayout mLayout;
    
    /**
     * Items chosen for deletion. The same list object backs cleanAdapter, and removeListItem takes
     * items from its front as the rows animate out.
     */
    private List<CleanDetailedItem> detele_list = new ArrayList<CleanDetailedItem>();
    
    /**
     * Bytes selected by the last CleanButonRefresh; the finish toast and the END_CLEAN_STATE text
     * also show it.
     */
    private long size = 0;
    /**
     * Token for the current scan, compared against the start time in every scan callback.
     */
    private long thread_start_time;
    private ImageView title_setting ;
    private TextView title_text ;
    /**
     * Last panel slide offset, from 0 to 1, kept so onResume can tell whether the panel was left
     * partly open.
     */
    private float mSlideOffset = 0;
	
    private void ReturnToCleanMain() {
    	finish();
	}
	
	/**
	 * type is also the index into fragmentsList, so this only works after initFragment. ALL
	 * recurses over every index, and those indices equal CACHE through MEDIA. need_stop is passed
	 * on to each fragment's notifyDataSetChanged.
	 */
	private void RefreshAllFragmentList(int type, Boolean need_stop){
		
		switch (type) {
		case CACHE:
			DeepCleanCacheFragment fragment = (DeepCleanCacheFragment) fragmentsList.get(type);
			fragment.setData(CacheData, RemanentData);
			fragment.notifyDataSetChanged(need_stop);
			break;
		case BIGFILE:
			DeepCleanBigFileFragment fragment2 = (DeepCleanBigFileFragment) fragmentsList.get(type);
			fragment2.setData(BigFileData);
			fragment2.notifyDataSetChanged(need_stop);
			break;
		case LESSAPP:
			DeepCleanLessUseAppFragment fragment3 = (DeepCleanLessUseAppFragment) fragmentsList.get(type);
			fragment3.setData(LessUseAppData);
			fragment3.notifyDataSetChanged(need_stop);
			break;
		case MEDIA:
			DeepCleanMediaFragment fragment4 = (DeepCleanMediaFragment) fragmentsList.get(type);
			fragment4.setData(MediaData);
			fragment4.notifyDataSetChanged(need_stop);
			break;
		case ALL:
			for (int i = 0; i < fragmentsList.size(); i++) {
				RefreshAllFragmentList(i,need_stop);
			}
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * Rounds to the nearest pixel. For example, 7 dp at density 3.0 gives 21.5, truncated to 21,
	 * and at density 1.5 gives 11.
	 */
	private int dip2px(Context context,float dpValue){  
        float scale = context.getResources().getDisplayMetrics().density;  
        return (int) (dpValue*scale + 0.5f);  
    }
	private AnimationSet animationSet ;
	/**
	 * Two 266 ms phases. The first grows the row by 7 dp. When it ends, animationSet slides the
	 * row up by its height, shrinks it to zero and fades it out. The finishing callback then
	 * removes the item at positon, which is always 0 when called from MSG_TRANSLATE, and either
	 * queues the next removal or ends the clean.
	 */
	protected void removeListItem(final View rowView,final int positon) {
		final int initialHeight = rowView.getMeasuredHeight();
		animationSet = new AnimationSet(false);// 不共享同一个Interpolator  
		Animation animation = new Animation() {
			@Override
			protected void applyTransformation(float interpolatedTime,
					Transformation t) {
				rowView.getLayoutParams().height = initialHeight + (int)(dip2px(mContext, 7 ) * interpolatedTime);
				rowView.requestLayout();
			}

			@Override
			public boolean willChangeBounds() {
				return true;
			}
		};
		// 创建另外一个自定义动画，用于执行实际的移除操作
		Animation animation2 = new Animation() {
			@Override
			protected void applyTransformation(float interpolatedTime,
					Transformation t) {
				int measuredHeight = rowView.getMeasuredHeight();

				// On the last frame the row is hidden and its height is put back, so the view can
				// be laid out normally. needInflate, set in the end callback, still keeps it from
				// being reused.
				if (interpolatedTime == 1) {
					rowView.setVisibility(View.GONE);
					rowView.getLayoutParams().height = initialHeight;    
				} else {
					rowView.setTranslationY(-(int) (measuredHeight * interpolatedTime));
					rowView.getLayoutParams().height = measuredHeight
							- (int) (measuredHeight * interpolatedTime);
					rowView.requestLayout();
					rowView.setAlpha(1 - interpolatedTime);//设置透明度渐变
				}
			}
			@Override
			public boolean willChangeBounds() {
				return true;
			}

		};

		animation.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				rowView.clearAnimation();
				rowView.startAnimation(animationSet);
			}
		});
		
		animation2.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				
				if(detele_list.size() > 0){
					((ViewHolder)rowView.getTag()).needInflate = true;
					CleanDetailedItem item = detele_list.remove(positon);
					clean_adapter.notifyDataSetChanged();
					// This local is the list's new first row after the notify. When there is none
					// while items remain, the chain cannot continue, so the clean finishes at
					// once.
					View rowView = clean_ing_list.getChildAt(0);
					if(detele_list.size() > 0){
						if(rowView == null){
							mHandler.sendEmptyMessage(MSG_CLEAN_FINISH);
							
						}else{
							// A 33 ms gap gives the list time to lay out its new first row before
							// the next removal starts.
							mHandler.sendEmptyMessageDelayed(MSG_TRANSLATE,33);
						}
					}else{
						mHandler.sendEmptyMessage(MSG_CLEAN_FINISH);
					}
				
				}else{
					mHandler.sendEmptyMessage(MSG_CLEAN_FINISH);
				}
			}
		});
		animationSet.addAnimation(animation2);
		animationSet.setDuration(266);
		animation.setDuration(266);
		
		// 开始第一个动画
		rowView.startAnimation(animation);
		
	}
	
    private boolean need_recover_panel_state = false;
    
    private long stop_time = 0;
    
	private RelativeLayout bg_ll;
	/**
	 * 0 while the default title style is on, 1 while the expanded-panel style is on.
	 */
	private int background_state = 0 ;

	private final static String ACTION_RELEASE_PROCESS = "com.lenovo.safecenter.intent.action.RELEASE_PROCESS";
}
