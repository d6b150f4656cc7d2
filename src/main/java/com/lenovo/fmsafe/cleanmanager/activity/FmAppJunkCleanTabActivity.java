/*
 * Shows the junk found for one app in two tabs, cached files and duplicate photos, and lets the
 * user tick items and pass their paths to a cleaning service. onCreate finishes at once with
 * result 200 unless a deep-clean request flag is set; otherwise it loads both lists from
 * AppJunkCleanManager and posts MSG_REFRESH_TAB_LIST, whose handler builds the fragments. The
 * activity and the fragments share the CacheData and dupulicationPhotoDateGroups lists, and
 * CleanButonRefresh rebuilds the selection from their checked flags. Confirming the dialog runs
 * CleanTask, which builds the delete paths, prunes the shared lists and calls
 * WatchListInterface.cleanJunk. finishClean, reached from the service callback or a 5-second
 * timer, records the size and closes the progress dialog.
 */
package com.lenovo.fmsafe.cleanmanager.activity;

import static com.lenovo.safecenter.cleanmanager.utils.FormatsizeToolUtils.newFormat;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.os.UserHandle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager.widget.ViewPager.OnPageChangeListener;

import com.lenovo.fmsafe.cleanmanager.adapter.FMDeepCleanPagerAdapter;
import com.lenovo.fmsafe.cleanmanager.fragment.AppJunkCleanCacheFragment;
import com.lenovo.fmsafe.cleanmanager.fragment.AppjunkCleanImageFragment;
import com.lenovo.fmsafe.cleanmanager.fragment.BaseFragment;
import com.lenovo.fmsafe.cleanmanager.fragment.BaseFragment.ProcessKillStopListener;
import com.lenovo.fmsafe.cleanmanager.fragment.TextChangeListener;
import com.lenovo.fmsafe.cleanmanager.view.TabPageIndicator;
import com.lenovo.safecenter.cleanmanager.CleanDetailedItem.RubbishType;
import com.lenovo.safecenter.cleanmanager.R;
import com.lenovo.safecenter.cleanmanager.database.AppJunkFileGroup;
import com.lenovo.safecenter.cleanmanager.database.AppJunkFileInfo;
import com.lenovo.safecenter.cleanmanager.database.DupulicationPhotoDateGroup;
import com.lenovo.safecenter.cleanmanager.database.DupulicationPhotoGroup;
import com.lenovo.safecenter.cleanmanager.database.DupulicationPhotoInfo;
import com.lenovo.safecenter.cleanmanager.external.DiskCleanInterface;
import com.lenovo.safecenter.cleanmanager.external.WatchListInterface;
import com.lenovo.safecenter.cleanmanager.imagebrowser.util.ImageCache.ImageCacheParams;
import com.lenovo.safecenter.cleanmanager.imagebrowser.util.ImageFetcher;
import com.lenovo.safecenter.cleanmanager.services.DeleteItemInfo;
import com.lenovo.safecenter.cleanmanager.services.IRemoteCleanCallback;
import com.lenovo.safecenter.cleanmanager.utils.DisPreferenceFile;
import com.lenovo.safecenter.cleanmanager.utils.Tools;
import com.zenderen.utils.iconload.IconAndLableCache;
import com.zenderen.utils.log.LogUtil;
import com.zenderen.utils.ui.ActivityUtil;
import com.zenderen.utils.ui.StatusBarUtil;
import com.syteza.safecenter.cleanmanager.appjunkclean.AppJunkCleanManager;

import java.lang.ref.WeakReference;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import zui.app.MessageDialog;
import zui.app.ProgressDialogX;

public class FmAppJunkCleanTabActivity extends FragmentActivity{
	private static final String TAG = "FmDeepCleanTabActivity";
	/**
	 * Message codes dispatched by MyHandler; BEGIN_CLEAN_STATE and END_CLEAN_STATE are states
	 * passed to setViewState, which acts only on END_CLEAN_STATE.
	 */
	private static final int MSG_CLEAN_FINISH = 5;
	private static final int BEGIN_CLEAN_STATE = 2;
	private static final int END_CLEAN_STATE = 3;
	private static final int MSG_TRANSLATE = 4;
	private static final int MSG_REFRESH_TAB_LIST = 7;
	private Context mContext;
	private RelativeLayout tab_ll;
	private DisplayMetrics mDisplayMetrics;
	private FragmentStatePagerAdapter adapter;
	private RelativeLayout clean_ing_ll;
	private Timer time;
	private TimerTask timetask;
	private ProgressDialogX dialog;
	/**
	 * Set to false by the timer task and by finishClean, and back to true by MsgCleanFinish.
	 */
	private Boolean is_detele_animation_finish = true;
	private TextView clean_text = null;
	private RelativeLayout clean_ll = null;
	/**
	 * Formatted summary set for each clean in CleanTask.onPostExecute; while non-empty it tells
	 * finishClean that this clean's size has not yet been recorded.
	 */
	private String detele_list_size = "";
	private ImageFetcher mImageFetcher = null;
	/**
	 * Message code for a fragment refresh whose Bundle carries "type" and "IssetAdapter"; it is
	 * sent by RefreshInThread.
	 */
	private static final int REFRESH_FRAGMENT_LIST = 0xb;
	private Handler mHandler = null;
	private TabPageIndicator indicator;
	private ViewPager pager;
	private ListView clean_ing_list;
	private ImageView title_setting = null;
	private RelativeLayout title_back_ll = null;
	private TextView title_text = null;
	private int StatusBar;
    private final String ACTION_RELEASE_PROCESS = "com.lenovo.safecenter.intent.action.RELEASE_PROCESS";
	private final String ACTION_KEEP_PROCESS = "com.lenovo.safecenter.intent.action.KEEP_PROCESS";
    /**
     * Remembered by process_stop_listener: the type and position from the last ProcessKillStop,
     * reset to null and -1 by ProcessKillStart.
     */
    private RubbishType stop_type = null;
    private int press_position = -1;
    protected long mRemanentSize;
	protected long mPhoneTotalSize;
	private AppJunkCleanManager appJunkCleanManager;

    /**
     * Handed only to the selected fragment in onPageSelected. Stop broadcasts KEEP_PROCESS and
     * Start broadcasts RELEASE_PROCESS, each to the current user, using literals equal to the two
     * action constants above.
     */
    private final ProcessKillStopListener process_stop_listener = new ProcessKillStopListener() {
        @Override
        public void ProcessKillStop(RubbishType rtype, int position) {
            LogUtil.d("ProcessKiller", " send broadcast ProcessKillStop from fmDeepCleanTabActivity");
            FmAppJunkCleanTabActivity.this.sendBroadcastAsUser(new Intent("com.lenovo.safecenter.intent.action.KEEP_PROCESS"), UserHandle.CURRENT);
            FmAppJunkCleanTabActivity.this.stop_type = rtype;
            FmAppJunkCleanTabActivity.this.press_position = position;
        }

        @Override
        public void ProcessKillStart(RubbishType rtype) {
            LogUtil.d("ProcessKiller", " send broadcast ProcessKillStart from DeepCleanVideoFragment");
            FmAppJunkCleanTabActivity.this.sendBroadcastAsUser(new Intent("com.lenovo.safecenter.intent.action.RELEASE_PROCESS"), UserHandle.CURRENT);
            FmAppJunkCleanTabActivity.this.stop_type = null;
            FmAppJunkCleanTabActivity.this.press_position = -1;
        }
    };
	private int mImageThumbSize;
	
	/**
	 * Per-app file groups shared with the cache fragment; replaced by the manager's list on load
	 * and pruned in place by removeCleanedItems after a clean.
	 */
	private List<AppJunkFileGroup> CacheData;
	/**
	 * Default package, replaced by a non-empty "packageName" extra; in this code it is used only
	 * to look up the label shown in the title.
	 */
	private String packageName = "com.tencent.mm";
	private List<BaseFragment> fragmentsList;
	/**
	 * Three levels deep: date groups hold photo groups, which hold the individual photos; shared
	 * with the image fragment.
	 */
	private List<DupulicationPhotoDateGroup> dupulicationPhotoDateGroups;
	/**
	 * Fragments call this when checks change, so the clean button count and size are recomputed
	 * from the shared lists.
	 */
	private final TextChangeListener textChangeListener = new TextChangeListener(){
		@Override
		public void OnTextChange() {
			CleanButonRefresh();
		}
	};
	
	/**
	 * Selection state rebuilt by CleanButonRefresh and read by CleanTask: the selected files, the
	 * selected photos, their total size, and one confirm-dialog line for each non-empty category.
	 */
	private long all_size = 0;
	private List<AppJunkFileInfo> detele_list = new ArrayList<AppJunkFileInfo>();
	private List<DupulicationPhotoInfo> detele_photo_list = new ArrayList<DupulicationPhotoInfo>();
	private List<String> clean_dialog_text_list = null;
	/**
	 * Size removed by the last clean, set in removeCleanedItems and shown in the finish toast.
	 */
	private long detele_size = 0;
	/**
	 * Time the progress dialog opened; finishClean uses it to keep the dialog up for at least 2
	 * seconds.
	 */
	private long begin_progressDialog_time = 0;

	/**
	 * Callback given to cleanJunk. onResult ignores the size; onStartDeleteFile runs finishClean,
	 * so the dialog closes when the service starts deleting rather than when it finishes.
	 */
	private IRemoteCleanCallback.Stub icall = new IRemoteCleanCallback.Stub() {
		@Override
        public void onResult(long mDeletedSize) throws RemoteException {
        }

        @Override
        public void onStartDeleteFile() throws RemoteException {
            finishClean();
        }
	};
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogUtil.d(TAG, "onActivityResult requestCode="+requestCode+" resultCode="+resultCode);
        if( requestCode == 101){
            sendBroadcastAsUser(new Intent("com.lenovo.safecenter.intent.action.RELEASE_PROCESS"), UserHandle.CURRENT);
            RefreshAllFragmentList(IMAGE, false);
            CleanButonRefresh();
        }
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityUtil.configureStatusBarStyle(this);
		setContentView(R.layout.deep_clean_tab_activity);
		ActivityUtil.setNavbarColor(this, R.color.cleanmgr_fm_background3_0);
		LogUtil.d(TAG, "onCreate");
		StatusBarUtil.getInstance();
		mContext = this ;
		if(!DisPreferenceFile.getIsStartDeepClean(this) && !DiskCleanInterface.isClickDeepClean()) {
			setResult(200);
			finish();  
			return ;
		}
		DiskCleanInterface.setClickDeepClean(false);
		DisPreferenceFile.putIsStartDeepClean(this,false);
		
		getWindow().setBackgroundDrawableResource(android.R.color.white);//back ground colour
		View statusBar = findViewById(R.id.cleanmgr_fm_statusbar);
		RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.title);
		LayoutParams statusBarParams = (LayoutParams) relativeLayout.getLayoutParams();
		// Places the title bar below the status-bar view, which is made visible and sized to the
		// status bar height.
		statusBarParams.addRule(RelativeLayout.BELOW, statusBar.getId());
		statusBar.setVisibility(View.VISIBLE);

		ActivityUtil.setStatusBarHeight(this, R.id.cleanmgr_fm_statusbar);


		// The handler must exist before initViews, because initDatas posts MSG_REFRESH_TAB_LIST to
		// it.
		mHandler = new MyHandler(this);
		mDisplayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
		initViews();
	}
	/**
	 * Binds the title and clean button and caches the tab views; then loads data. Both back paths
	 * call ReturnToCleanMain before finishing so the result is set.
	 */
	private	void initViews(){
		if(!TextUtils.isEmpty(getIntent().getStringExtra("packageName"))) 
    		packageName = getIntent().getStringExtra("packageName");
        findViewById(R.id.title).setBackgroundColor(mContext.getResources().getColor(R.color.fmsafe_title_bg));
		title_back_ll = (RelativeLayout) this.findViewById(R.id.fmsafe_title_back_ll);
        title_setting_ll = (RelativeLayout) this.findViewById(R.id.fmsafe_title_settings_ll);
        title_back= (ImageView) this.findViewById(R.id.fmsafe_title_back);
        title_setting = (ImageView) this.findViewById(R.id.fmsafe_title_settings);
        title_text = (TextView) this.findViewById(R.id.fmsafe_title);


		// The title is formatted with the app label looked up for packageName.
		title_text.setText(getString(R.string.cleanmgr_fm_appjuckacitivity_title,
				IconAndLableCache.getInstance(mContext).getLable(packageName)));
        title_setting_ll.setVisibility(View.GONE);//hide settings button
        title_back_ll.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View view) {
				ReturnToCleanMain();
				finish();
			}
		});
		clean_ll = (RelativeLayout) this.findViewById(R.id.clean_ll);
		clean_text = (TextView) this.findViewById(R.id.text_clean);
		// Joins clean_dialog_text_list with newlines, so entries "A" and "B" give "A\nB"; the list
		// is first built by CleanButonRefresh, which MsgRefreshTabList runs after the tabs are set
		// up.
		clean_ll.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View view) {
				LogUtil.w(TAG, "clean_ll onclik");
				StringBuffer dialog_text = new StringBuffer();
				for(int i = 0;i < clean_dialog_text_list.size();i++){
					if(i == 0)
						dialog_text.append(clean_dialog_text_list.get(i));
					else
						dialog_text.append("\n").append(clean_dialog_text_list.get(i));
				}
				new MessageDialog.Builder(mContext)  
				.setTitle(R.string.cleanmgr_fm_deepclean_confirm_clean_dialog_title)  
				.setMessage(dialog_text+"") 
				.setPositiveButton(R.string.cleanmgr_fm_ok, new DialogInterface.OnClickListener() {  
					@Override  
					public void onClick(DialogInterface dialogInterface, int which) {  
						
						beginClean();
						dialogInterface.dismiss();  
					}


				}).setNegativeButton(R.string.cleanmgr_fm_cancel, new DialogInterface.OnClickListener() {  
					@Override  
					public void onClick(DialogInterface dialogInterface, int which) {                            
						dialogInterface.dismiss();  
					}
				}).show();  


			}
		});
		indicator = (TabPageIndicator) this.findViewById(R.id.indicator);
		pager = (ViewPager) this.findViewById(R.id.pager);
		clean_ing_ll = (RelativeLayout) this.findViewById(R.id.clean_ing_ll);
		tab_ll = (RelativeLayout) this.findViewById(R.id.tab_ll);
		clean_ing_list = (ListView) this.findViewById(R.id.clean_ing_list);
		title_text.setTextColor(mContext.getResources().getColor(R.color.fmsafe_title_subtitle));
        initDatas();
	}
	/**
	 * Loads both lists synchronously from the manager singleton, which is bound to the application
	 * context. The message posted at the end runs after onCreate returns, and that is where the
	 * fragments are built.
	 */
	private void initDatas() {
		fragmentsList = new ArrayList<BaseFragment>();
		CacheData = new ArrayList<AppJunkFileGroup>();
		dupulicationPhotoDateGroups = new ArrayList<DupulicationPhotoDateGroup>();
		appJunkCleanManager = AppJunkCleanManager.getInstance(mContext.getApplicationContext());
		getCacheDataFromManage();
        getDupulicationPhotoDataFromManage();
        mHandler.sendEmptyMessage(MSG_REFRESH_TAB_LIST);
			
	}
	//按文件大小降序
	private void DataCollections(List<AppJunkFileGroup> c) {
		if (c.size() == 0)
			return;
		// Explicit comparisons give a descending order without the overflow of subtracting longs;
		// Collections.sort is stable, so sizes 5, 9, 5 become 9, 5, 5 with the two 5s kept in
		// their order.
		Collections.sort(c, new Comparator<AppJunkFileGroup>(){
			@Override
			public int compare(AppJunkFileGroup lhs, AppJunkFileGroup rhs) 
			{
				if(lhs.getFileSize() > rhs.getFileSize())
					return -1;
				else if (lhs.getFileSize() < rhs.getFileSize())
					return 1;
				else 
					return 0;
			}});

	}
	/***
	 * 按名字进行排序,用于展示
	 */
	private void DataCollectionsByName(List<AppJunkFileGroup> c)
	{

		if (c.size() == 0)
			return;
		// The collator orders path names by the rules of the Chinese locale instead of by raw char
		// codes.
		final Collator COLLATOR = Collator.getInstance(Locale.CHINA);

		Collections.sort(c, new Comparator<AppJunkFileGroup>(){
			@Override
			public int compare(AppJunkFileGroup lhs, AppJunkFileGroup rhs) 
			{
				return COLLATOR.compare(lhs
							.getAppJunkCleanInfo().getPathName(), 
							rhs.getAppJunkCleanInfo().getPathName()        
							);
			}});
	}
	/**
	 * Type 0 sorts by name and type 1 by size; any other value leaves the list as it is.
	 */
	private void sortDataByType(int type,List<AppJunkFileGroup> c)
	{
		
		switch(type)
		{
		case 0:
				DataCollectionsByName(c);
			break;
		case 1:
				DataCollections(c);
			break;
      
		}
	}
	@Override
	protected void onStop() {
		super.onStop();
		if (mImageFetcher != null) {
			mImageFetcher.setPauseWork(false);
			mImageFetcher.setExitTasksEarly(true);
			mImageFetcher.flushCache();
		}
	}
	private ImageView title_back;
	/**
	 * Builds one ImageFetcher with a memory cache of 25% of app memory and shares it between both
	 * tabs. The cache tab must be index 0 and the image tab index 1, because CACHE and IMAGE are
	 * used as indexes with casts in RefreshAllFragmentList. An offscreen limit of 2 keeps both
	 * pages alive. At first only tab1 gets the text listener; the selection callback assigns
	 * listeners later.
	 */
	private void initFragment(){
		fragmentsList.clear();
		ImageCacheParams cacheParams = new ImageCacheParams(mContext, "thumbs");
		cacheParams.setMemCacheSizePercent(0.25f); // Set memory cache to 25% of app memory

		mImageThumbSize = getResources().getDimensionPixelSize(R.dimen.imagegridview_size);
		mImageFetcher = new ImageFetcher(mContext, mImageThumbSize);
		mImageFetcher.setLoadingImage(R.drawable.fm_deep_vedio_item_icon);
		mImageFetcher.addImageCache(cacheParams);




		BaseFragment tab1 = AppJunkCleanCacheFragment.getInstance(CacheData);
		BaseFragment tab2 = AppjunkCleanImageFragment.getInstance(dupulicationPhotoDateGroups);
		tab2.setmImageFetcher(mImageFetcher);
		tab1.setmImageFetcher(mImageFetcher);
		fragmentsList.add(tab1);
		fragmentsList.add(tab2);
		adapter = new FMDeepCleanPagerAdapter(getSupportFragmentManager(), fragmentsList,
				mContext.getResources()
				.getStringArray(R.array.cleanmgr_fm_appjunkclean_tab_array));
		pager.setAdapter(adapter);
		pager.setOffscreenPageLimit(2);
		indicator.setViewPager(pager);
		tab1.setTextChageListener(textChangeListener);
		indicator.setOnPageChangeListener(new OnPageChangeListener(){

			@Override
			public void onPageScrollStateChanged(int state) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {


			}

			@Override
			public void onPageSelected(int position) {
				// The selected fragment gets the text and process listeners, and every other
				// fragment has all three listeners cleared, so only the visible tab reports
				// changes.
				BaseFragment nowFragment = fragmentsList.get(position);
				nowFragment.setTextChageListener(textChangeListener);
		        nowFragment.setProgress_kill_listener(process_stop_listener);
				for(int i = 0;i < fragmentsList.size();i++){
					if(i == position)
						continue;
					fragmentsList.get(i).setListener(null);
					fragmentsList.get(i).setTextChageListener(null);
					fragmentsList.get(i).setProgress_kill_listener(null);
				}
			}
		});
		setTabContextVisible();
	}
	/**
	 * The "index" extra chooses the first tab shown, 0 by default.
	 */
	private void setTabContextVisible(){
		pager.setVisibility(View.VISIBLE);
		indicator.setVisibility(View.VISIBLE);
		int index = getIntent().getIntExtra("index", 0); //tab to show first
	
		title_setting_ll.setVisibility(View.GONE);
		title_setting.setVisibility(View.GONE);
		mImageFetcher.setLoadingImage(R.drawable.photo_empty);
		indicator.setCurrentItem(index);
	}
	@Override
	protected void onStart() {
		super.onStart();
	}
	@Override
	protected void onRestart() {
		super.onRestart();
	}
	@Override
	protected void onResume() {
		super.onResume();
		LogUtil.d(TAG, "onResume");
		if (mImageFetcher != null)
			mImageFetcher.setExitTasksEarly(false);
	}
	@Override
	protected void onDestroy() {
		LogUtil.d(TAG, "onDestroy() activity");
		if (mImageFetcher != null) {
			mImageFetcher.closeCache();
		}
		super.onDestroy();
	}

	/**
	 * Resets the title text; for END_CLEAN_STATE it refreshes every tab and the button, then hides
	 * the cleaning layout and shows the tabs.
	 */
	private void setViewState(int state){
		TextView top_view = (TextView) findViewById(R.id.fmsafe_title);
		top_view.setText(getResources().getString(R.string.cleanmgr_fm_deepclean_title));
		if (state == END_CLEAN_STATE) {
			mHandler.sendEmptyMessage(MSG_REFRESH_TAB_LIST);
			CleanButonRefresh();
			clean_ing_ll.setVisibility(View.GONE);
			tab_ll.setVisibility(View.VISIBLE);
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
		ReturnToCleanMain();
		super.onBackPressed();
	}
	/**
	 * Clears the old list and then takes the manager's list as CacheData; fragments created before
	 * this receive the new reference only through setData in RefreshAllFragmentList.
	 */
	private void getCacheDataFromManage() {


		CacheData.clear();
		CacheData = appJunkCleanManager.getCacheList();
		Log.d(TAG,"CacheData.size="+CacheData.size());

	}
	private void getDupulicationPhotoDataFromManage(){
		dupulicationPhotoDateGroups.clear();
		dupulicationPhotoDateGroups = appJunkCleanManager.getImageList();

	}

	/**
	 * Rebuilds the selection each time. A checked group adds all of its files whatever their own
	 * checks; otherwise only checked files count. Photos count only by their own check. Example: a
	 * checked group with files of 3 MB and 2 MB plus one checked 1 MB photo gives count 3, cache 5
	 * MB, image 1 MB and all_size 6 MB.
	 */
	private void CleanButonRefresh() {
		clean_dialog_text_list=new ArrayList<String>();
		long cache_detele_size = 0;
		long image_detele_size = 0;
		detele_photo_list.clear();
		detele_list.clear();
		int count = 0;
		for (AppJunkFileGroup mGroup : CacheData) {
			if (mGroup.isChecked()) {
				List<AppJunkFileInfo> fileList = mGroup.getFileList();
				for (AppJunkFileInfo info : fileList) {
					count++;
					detele_list.add(info);
					cache_detele_size += info.getFilesize();
				}
			}else {
				List<AppJunkFileInfo> fileList = mGroup.getFileList();
				for (AppJunkFileInfo info : fileList) {
					if (info.isChecked()) {
						count++;
						detele_list.add(info);
						cache_detele_size += info.getFilesize();
					}

				}
			}
		}


		for (DupulicationPhotoDateGroup DateGroup : dupulicationPhotoDateGroups) {
			List<DupulicationPhotoGroup> photoGroupList = DateGroup.getPhotoGroupList();
			for (DupulicationPhotoGroup photoGroup : photoGroupList) {
				List<DupulicationPhotoInfo> photoInfoList = photoGroup.getPhotoGroupList();
				for (DupulicationPhotoInfo photoInfo : photoInfoList) {
					if (photoInfo.isChecked()) {
						count++;
						detele_photo_list.add(photoInfo);
						image_detele_size += photoInfo.getFileSize();
					}
				}
			}
		}
		Log.d(TAG, "cache_detele_size="+cache_detele_size);
		Log.d(TAG, "image_detele_size="+image_detele_size);
		// Only a category with a non-zero size gets a dialog line, so a checked zero-byte file
		// raises the count but adds no text.
		if(cache_detele_size!=0){
				clean_dialog_text_list.add(mContext.getResources().getString(R.string.cleanmgr_fm_deepclean_confirm_clean_dialog_text, 
						newFormat(cache_detele_size) + mContext.getResources().getString(R.string.cleanmgr_fm_deepclean_scanlist_title1)));
			
		}
		if(image_detele_size!=0){
			clean_dialog_text_list.add(mContext.getResources().getString(R.string.cleanmgr_fm_deepclean_confirm_clean_dialog_text, 
					newFormat(image_detele_size) + mContext.getResources().getString(R.string.cleanmgr_fm_deepclean_scanlist_title4)));

		}

		all_size = (cache_detele_size + image_detele_size);
		
		// The button is disabled and its text hidden only when nothing at all is selected;
		// selected zero-byte files keep it enabled.
		if (all_size == 0&&detele_list.size() == 0&&detele_photo_list.size()==0) {
			clean_text.setVisibility(View.GONE);
			clean_ll.setEnabled(false);
		} else {
			clean_ll.setEnabled(true);
			clean_text.setVisibility(View.VISIBLE);
			// The count is formatted as text, and spaces are removed from the formatted size.
			clean_text.setText(getResources().getString(R.string.cleanmgr_fm_deepclean_btn_onekeyclean1, "" + count, 
					newFormat(all_size).replace(" ", "")));
			
		}
		Log.e(TAG, "detele_list.size cleanbutton refresh="+detele_list.size());
	}

	private void beginClean() {
		CleanTask cleanTask = new CleanTask();
		// Runs on the shared thread pool rather than the serial executor; no parameters are
		// passed.
		cleanTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
				new String[0]);
	}
	/**
	 * Flow: onPreExecute shows the progress dialog, doInBackground turns the selections into
	 * DeleteItemInfo paths, and onPostExecute prunes the shared lists, arms the fallback timer and
	 * asks the service to delete.
	 */
	private class CleanTask extends AsyncTask<String, String, Integer>{
		long detele_cache_size = 0;
		long detele_image_size = 0;
		List<DeleteItemInfo> deleteItemList = new ArrayList<DeleteItemInfo>();
		@Override
		protected void onPostExecute(Integer result) {
			if (isCancelled()) { 
				return; 
			} 
			// Must run before the two selection lists are cleared below, because it walks them to
			// find what to remove.
			removeCleanedItems();
			detele_list_size = mContext.getResources().getString(R.string.cleanmgr_fm_deepclean_logs, newFormat(detele_size).replace(" ", ""));


			// Fallback: if the service callback has not come within 5 seconds, the timer thread
			// calls finishClean; finishClean cancels the timer when it runs first.
			time = new Timer();
			timetask = new TimerTask() {
				@Override
				public void run() {
					is_detele_animation_finish = false;
					finishClean();
				}
			};
			time.schedule(timetask, 5000);
			
			LogUtil.d(TAG, "detele_list.SIZE="+detele_list.size());
			detele_photo_list.clear();
			detele_list.clear();
			clean_text.setVisibility(View.GONE);
			clean_ll.setEnabled(false);
			// Hands over the paths built in doInBackground together with icall, whose
			// onStartDeleteFile ends the clean.
			WatchListInterface.cleanJunk(mContext, true, false,
					deleteItemList, icall);
			
		}

		protected void onCancelled() {
			super.onCancelled();  

		};
		/**
		 * Reuses an existing dialog. Progress is set to 40 and then raised by 10, a fixed 50 of
		 * 100; the dialog cannot be cancelled. The start time is recorded and detele_size is reset
		 * for this clean.
		 */
		protected void onPreExecute() {
			super.onPreExecute();
			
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
			LogUtil.d(TAG, "before detele_list.SIZE="+detele_list.size());
		};

		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);


		};
		@Override
		protected Integer doInBackground(String... params) {
			// Paths are built from detele_list and detele_photo_list. This works because those
			// lists are cleared only later, in onPostExecute.
			deleteItemList = Tools.getPathFromAppJunkFileInfoList(detele_list);
			deleteItemList.addAll(Tools.getPathFromDupulicationPhotoInfoList(detele_photo_list));
			// The result is not used; onPostExecute ignores it.
			return null;
		}

		// Runs on the main thread, because the fragments read these lists.
		private void removeCleanedItems() {
			List<AppJunkFileGroup> clean_detele_group_list = new ArrayList<AppJunkFileGroup>();
			// For each deleted file, the first entry with the same path in any group is removed,
			// and the group is dropped once it is empty. The labeled continue moves on to the next
			// deleted file, so each one removes at most one entry. Its size is counted even when
			// no match is found.
			out_first_for:for(Iterator<AppJunkFileInfo> it_detele_list = detele_list.iterator();it_detele_list.hasNext();){
			
			AppJunkFileInfo detele_info = it_detele_list.next();
            detele_cache_size +=detele_info.getFilesize();
			for(Iterator<AppJunkFileGroup> it = CacheData.iterator(); it.hasNext();){// 从数据库中删除缓存
					AppJunkFileGroup mGroup = it.next();
					for(Iterator<AppJunkFileInfo> it_info = mGroup.getFileList().iterator(); it_info.hasNext();){
						AppJunkFileInfo info = it_info.next();
						if(info.getPath().equals(detele_info.getPath())){
							it_info.remove();
							if(mGroup.getFileList().size() == 0){
								it.remove();
							}
							// Posts a refresh message instead of refreshing directly, so the cache
							// tab updates after this method returns, once for each removed entry.
							RefreshInThread(CACHE, false);
							continue out_first_for;
						}
					}
				}
			}
			// Photos are matched by file path. The manager's image total is lowered, an emptied
			// photo group is removed, then an emptied date group is removed; otherwise the date
			// group's size is lowered. Example: removing a 2 MB photo from a 10 MB date group that
			// still holds photos leaves it at 8 MB.
			out_date:for(Iterator<DupulicationPhotoInfo> it_detele_photo_list = detele_photo_list.iterator();it_detele_photo_list.hasNext();){
				DupulicationPhotoInfo detele_photo_info = it_detele_photo_list.next();
				detele_image_size+=detele_photo_info.getFileSize();
				for(Iterator<DupulicationPhotoDateGroup> it_dateGroup = dupulicationPhotoDateGroups.iterator(); it_dateGroup.hasNext();){
					DupulicationPhotoDateGroup dateGroup = it_dateGroup.next();
					List<DupulicationPhotoGroup> photoGroupList = dateGroup.getPhotoGroupList();
					for (Iterator<DupulicationPhotoGroup> it_photo_group = photoGroupList.iterator(); it_photo_group.hasNext();) {
						DupulicationPhotoGroup photoGroup  = it_photo_group.next();
						List<DupulicationPhotoInfo> photoInfoList =photoGroup.getPhotoGroupList();
						for(Iterator<DupulicationPhotoInfo> it_photo = photoInfoList.iterator(); it_photo.hasNext();){
							DupulicationPhotoInfo photoInfo = it_photo.next();
							if(photoInfo.getFilePath().equals(detele_photo_info.getFilePath())){
								appJunkCleanManager.setImageSize(appJunkCleanManager.getImageSize() - photoInfo.getFileSize());
								it_photo.remove();
								if(photoGroup.getPhotoGroupList().size() == 0){
									it_photo_group.remove();
								}
								if(dateGroup.getPhotoGroupList().size() == 0){

									it_dateGroup.remove();
								}else{
									dateGroup.setFileSize(dateGroup.getFileSize()-photoInfo.getFileSize());
								}
								
								RefreshInThread(IMAGE, false);
								continue out_date;
							}
						}
					}
				}
			}
			// Total reported in the finish toast and added to the stored clean size by
			// finishClean.
			detele_size = (detele_cache_size + detele_image_size);
			LogUtil.d(TAG, "detele_size="+detele_size);
		}
	}
	private static final class ViewHolder {

		public boolean needInflate;

		ProgressBar progress;

		ImageView icon;

		TextView text_name;

		TextView text_size;

		ImageView check_icon;


	}
	/**
	 * Keeps only a weak reference, so queued messages do not hold the activity; a message arriving
	 * after the activity is collected is dropped.
	 */
	private static final class MyHandler extends Handler {
		WeakReference<FmAppJunkCleanTabActivity> mMainActivityWeakReference;

		public MyHandler(FmAppJunkCleanTabActivity mainActivity) {
			mMainActivityWeakReference = new WeakReference<FmAppJunkCleanTabActivity>(
					mainActivity);
		}
		@Override
		public void handleMessage(Message msg) {
			FmAppJunkCleanTabActivity mainActivity = mMainActivityWeakReference
					.get();
			if (mainActivity == null)
				return;
			switch (msg.what) {
				case REFRESH_FRAGMENT_LIST:
					mainActivity.MsgFragmentList(msg);
					break;
				case MSG_TRANSLATE:
					mainActivity.MsgTranslate();
					break;
				case MSG_CLEAN_FINISH:
					mainActivity.MsgCleanFinish();
					break;
				case MSG_REFRESH_TAB_LIST:
					mainActivity.MsgRefreshTabList();
					break;
				default:
					break;
			}

			super.handleMessage(msg);
		}

	}
	/**
	 * The first call builds the fragments; later calls push the current lists into the existing
	 * fragments. The clean button is recomputed in both cases.
	 */
	private void MsgRefreshTabList(){
		if(fragmentsList.size() == 0)
			initFragment();
		else{
			RefreshAllFragmentList(ALL,false);//各个fragment刷新数据，true代表是否切换fragment 
		}
		CleanButonRefresh();
	}
	/**
	 * Dismisses the dialog and shows the finish toast, then clears the reference so the next clean
	 * creates a new dialog; if the dialog is already null, a second message does nothing.
	 */
	private void MsgTranslate(){
		if(dialog != null){	
			dialog.dismiss();
			Toast.makeText(mContext,getResources().getString(R.string.cleanmgr_fm_deepclean_finish,newFormat( detele_size)), Toast.LENGTH_LONG).show();
			dialog = null;
		}
	}
	/**
	 * Clears the file selection and shows the finish toast, then restores the tab view with
	 * refreshed lists.
	 */
	private void MsgCleanFinish(){
		detele_list.clear();
		is_detele_animation_finish = true;
		Toast.makeText(mContext,getResources().getString(R.string.cleanmgr_fm_deepclean_finish,newFormat( detele_size)), Toast.LENGTH_LONG).show();
		setViewState(END_CLEAN_STATE);
	}
	/**
	 * A missing type means ALL, and a missing flag means false.
	 */
	private void MsgFragmentList(Message msg){
		Bundle data = msg.getData();
		int type = data.getInt("type", ALL);
		boolean issetAdapter = data.getBoolean("IssetAdapter", false);
		RefreshAllFragmentList(type, issetAdapter);
	}
	/**
	 * Packs the type and flag into a Bundle and posts it, so the call can be made from any thread
	 * while the refresh itself runs on the handler's thread.
	 */
	private void RefreshInThread(int type,boolean issetAdapter){
		Bundle bundle = new Bundle();
		bundle.putInt("type", type);
		bundle.putBoolean("IssetAdapter", issetAdapter);
		Message msg = new Message();
		msg.setData(bundle);
		msg.what = REFRESH_FRAGMENT_LIST;
		mHandler.sendMessage(msg);
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
	/**
	 * CACHE and IMAGE are also the fragment indexes in fragmentsList; ALL selects every fragment.
	 */
	private final static int CACHE = 0;
	private final static int IMAGE = 1;
	private final static int ALL = 6;

	private RelativeLayout title_setting_ll;

	/***
	 * 清理开始后，记录清理大小并关闭进度框
	 */
	private void finishClean(){
		// This may run on a binder thread from icall or on the timer thread, so the process and
		// thread are logged.
		LogUtil.d("BnMainService","icall android.os.Process="+android.os.Process.myPid());
		LogUtil.d("BnMainService","icall thread id="+Thread.currentThread().getId());
		LogUtil.d("BnMainService","icall thread name="+Thread.currentThread().getName());
		// Only a positive deleted size is added to the stored clean total, once per clean:
		// detele_list_size is set for each clean and cleared here.
		synchronized (this) {
			if(detele_size > 0 && !detele_list_size.equals("")) {
				DisPreferenceFile.updateWeixinCleanSize(mContext, detele_size);
				LogUtil.d(TAG, "update weixin clean="+detele_size);
			}
			detele_list_size = "";
		}
		
		// Stops the 5-second fallback so finishClean does not run a second time for this clean.
		if(time != null && timetask != null){
			time.cancel();
			timetask.cancel();
		}

		is_detele_animation_finish = false;
		
		// Keeps the dialog visible for at least 2 seconds: a callback after 500 ms delays
		// MSG_TRANSLATE by 1500 ms, while one after 3000 ms sends it at once.
		if ((System.currentTimeMillis() - begin_progressDialog_time) > 2000)
			mHandler.sendEmptyMessage(MSG_TRANSLATE);
		else
			mHandler.sendEmptyMessageDelayed(MSG_TRANSLATE,
					2000 - (System.currentTimeMillis() - begin_progressDialog_time));
	}
	/***
	 * 刷新所有的fragment,这里不应该更新fragment list
	 * @param issetAdapter 是否更新所有的fragment
	 */
	private void RefreshAllFragmentList(int type, Boolean issetAdapter) {
		// ALL calls this again with each index from 0 to size-1, and those indexes equal CACHE and
		// IMAGE. Each case casts the fragment at its index and hands it the current list
		// reference.
		if(type == ALL)
			for(int i = 0 ;i < fragmentsList.size();i++)
				RefreshAllFragmentList(i, issetAdapter);
		else
			switch(type)
			{
				case CACHE:
					AppJunkCleanCacheFragment cacheFragment = (AppJunkCleanCacheFragment) fragmentsList
							.get(type);
					cacheFragment.setData(CacheData);
					cacheFragment.notifyDataSetChanged(issetAdapter);//如果不设置true ,fragment不会切换
					break;
				case IMAGE:
					AppjunkCleanImageFragment imageFragment = (AppjunkCleanImageFragment) fragmentsList
							.get(type);
					imageFragment.setData(dupulicationPhotoDateGroups);
					imageFragment.notifyDataSetChanged(issetAdapter); //如果不设置true ,fragment不会切换
				break;
				default:
					break;
			}
	}
	/***
	 * 当按下back键时，要返回上一级目录时，发送消息
	 * 返回app的缓存大小给父目录
	 */
	private void ReturnToCleanMain(){
		// Sums every remaining file and photo, checked or not, and returns them with result code 0
		// under the "cache" and "image" extras. Example: two groups with 4 MB and 1 MB left and
		// one 3 MB photo give cache 5 MB and image 3 MB.
		Intent intent = new Intent();
		Bundle b = new Bundle();
		Long cache = 0l,image = 0l;
		for(AppJunkFileGroup mGroup:CacheData)
		{
			Log.e("ReturnToCleanMain", mGroup.getAppJunkCleanInfo().getPathName());
			for(AppJunkFileInfo mInfo:mGroup.getFileList())
			{
				cache+= mInfo.getFilesize();
			}
		}
		b.putLong("cache", cache);
		for (DupulicationPhotoDateGroup mDateGroup : dupulicationPhotoDateGroups) {
			List<DupulicationPhotoGroup> photoGroupList = mDateGroup.getPhotoGroupList();
			for (DupulicationPhotoGroup mGroup :photoGroupList) {
				List<DupulicationPhotoInfo> photoInfoList = mGroup.getPhotoGroupList();
				for (DupulicationPhotoInfo mInfo : photoInfoList) {
					image+=mInfo.getFileSize();
				}
			}
		}
		b.putLong("image", image);
		LogUtil.d("imagetest", "put imagesize="+image);
		intent.putExtras(b);
		setResult(0,intent);
	}
}
