package com.lenovo.fmsafe.cleanmanager.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.os.UserHandle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.lenovo.fmsafe.cleanmanager.adapter.FMDeepCleanPagerAdapter;
import com.lenovo.fmsafe.cleanmanager.fragment.BaseFragment;
import com.lenovo.fmsafe.cleanmanager.fragment.DeepCleanAudioNewFragment;
import com.lenovo.fmsafe.cleanmanager.fragment.DeepCleanBigFileFragment;
import com.lenovo.fmsafe.cleanmanager.fragment.DeepCleanCacheFragment;
import com.lenovo.fmsafe.cleanmanager.fragment.DeepCleanImageBrowserFragment;
import com.lenovo.fmsafe.cleanmanager.fragment.DeepCleanLessUseAppFragment;
import com.lenovo.fmsafe.cleanmanager.fragment.DeepCleanVedioFragment;
import com.lenovo.fmsafe.cleanmanager.fragment.TextChangeListener;
import com.lenovo.fmsafe.cleanmanager.model.FmDeepCleanItem;
import com.lenovo.fmsafe.cleanmanager.model.FmDeepItemType;
import com.lenovo.fmsafe.cleanmanager.view.TabPageIndicator;
import com.lenovo.safecenter.cleanmanager.CacheSdFolderInfoItem;
import com.lenovo.safecenter.cleanmanager.CleanDetailedItem;
import com.lenovo.safecenter.cleanmanager.R;
import com.lenovo.safecenter.cleanmanager.application.packages.SdcardApkInfo;
import com.lenovo.safecenter.cleanmanager.deepclean.DeepCleanManager;
import com.lenovo.safecenter.cleanmanager.external.DiskCleanInterface;
import com.lenovo.safecenter.cleanmanager.external.WatchListInterface;
import com.lenovo.safecenter.cleanmanager.imagebrowser.model.PhotoGroup;
import com.lenovo.safecenter.cleanmanager.imagebrowser.util.ImageCache;
import com.lenovo.safecenter.cleanmanager.imagebrowser.util.ImageFetcher;
import com.lenovo.safecenter.cleanmanager.services.DeleteItemInfo;
import com.lenovo.safecenter.cleanmanager.services.IRemoteCleanCallback;
import com.lenovo.safecenter.cleanmanager.utils.CleanAnalyticsTracker;
import com.lenovo.safecenter.cleanmanager.utils.Constant;
import com.lenovo.safecenter.cleanmanager.utils.DisPreferenceFile;
import com.lenovo.safecenter.cleanmanager.utils.FormatsizeToolUtils;
import com.lenovo.safecenter.cleanmanager.utils.LenovoSharePrefsUtils;
import com.lenovo.safecenter.cleanmanager.utils.Tools;
import com.lenovo.safecenter.cleanmanager.utils.Utils;
import com.zenderen.utils.AnalyticsTracker.EventTrackerUtils;
import com.zenderen.utils.log.LogUtil;
import com.zenderen.utils.ui.ActivityUtil;
import com.zenderen.utils.ui.StatusBarUtil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import zui.app.ActionDialog;
import zui.app.MessageDialog;
import zui.app.ProgressDialogX;

/**
 * 深度清理主中心
 * FM定制
 */
public class FmDeepCleanTabActivity extends FragmentActivity{
	private static final String TAG = "FmDeepCleanTabActivity";
	private ViewPager pager;
	private TabPageIndicator indicator;
	/**
	 * The six tab fragments in pager order. RefreshAllFragmentList casts fragmentsList.get(type)
	 * to a concrete fragment class, so the order used in initFragment must match the CACHE to
	 * VEDIO index constants.
	 */
	private List<BaseFragment> fragmentsList;
	private FragmentStatePagerAdapter adapter;

	/*存放数据的过程*/
	private List<CleanDetailedItem> CacheData;
	/**
	 * Leftover-file items. Once loaded, index 0 holds a header item whose size is the category
	 * total, and the real items follow, sorted by size. CacheData has the same layout, and
	 * CleanTask and ReturnToCleanMain read get(0) of either list as the total.
	 */
	private List<CleanDetailedItem> RemanentData;
	/**
	 * Holds zero, one or two groups, for big files and for APKs, and each is added only when its
	 * list is non-empty. Groups are found by comparing getName with the localized title string, so
	 * a group's index is not fixed.
	 */
	private List<FmDeepCleanItem> BigFileData;
	private List<FmDeepCleanItem> LessUseAppData;
	private List<FmDeepCleanItem> AudioData;
	private List<FmDeepCleanItem> VedioData;
	/**
	 * Holds three photo-group lists in fixed order: manual, other, camera. getMediaDataFromManage
	 * and the isdelete branch of onActivityResult both fill them in that order, and the groupId
	 * mapping for result code 101 depends on it.
	 */
	private List<List<PhotoGroup>> PhotoGroupData;

	/**
	 * Obtained with the application context. CleanTask edits its lists and sizes in place, so a
	 * later load inside this activity sees the removals.
	 */
	private DeepCleanManager deepCleanManager;		/*获取深度清理数据的操作句柄*/

	private RelativeLayout frameTab;
	private Boolean is_detele_animation_finish = true;
	
	private TextView clean_text = null;			/*清理按钮框*/
	private RelativeLayout clean_ll = null;		/*清理按钮布局*/
	/**
	 * A non-empty value marks a clean whose finish has not been recorded yet. onPostExecute sets
	 * it, and the first finishClean call clears it under the lock.
	 */
	private String detele_list_size = "";		/*清理的大小数据*/
	/**
	 * Created again for each clean in onPostExecute. It calls finishClean after 5000 ms if the
	 * service callback has not already done so, and finishClean cancels it.
	 */
	private Timer time;							/*清理超时定时器*/
	private TimerTask timetask;					/*定时器任务*/
	private ImageFetcher mImageFetcher = null;			/*图片缓存*/
	private int mImageThumbSize;						/*图片缩略图的大小*/
	private int mImageThumbWidth;						/*图片缩略图的长*/
	private int mImageThumbHeight;						/*图片缩略图的宽*/
	protected long mRemanentSize;							/*遗留文件的大小*/
	protected long mPhoneTotalSize;							/*手机存储的总大小*/
	/**
	 * MyHandler bound to the main looper. onDestroy sets it to null, and finishClean and
	 * RefreshInThread check it before sending anything.
	 */
	private Handler mHandler = null;
	/**
	 * Returned by getmInstallHandler. A message with what equal to 1 means the install succeeded;
	 * any other value is handled as a failure.
	 */
	protected Handler mInstallHandler = null;								/*安装异步主线程的handler*/
	private ImageView title_setting = null;					/*设置*/
	private RelativeLayout title_setting_ll = null;					/*设置背景*/
	private RelativeLayout title_back_ll = null;					/*返回背景*/
	private TextView title_text = null;						/*设置标题*/
	private ImageView title_back = null;					/*返回*/
	private int StatusBar;
	/**
	 * Request code for the install screen. onCreate also uses it as the result code when the
	 * activity closes itself because no deep-clean start flag is set.
	 */
	public static final int InstallApk = 200;
	public static final int PlayAudio = 300;
	public static final int PlayVideo = 400;

	/**
	 * The value 3 is matched by the literal case 3 in setViewState, so the two must change
	 * together.
	 */
	private static final int END_CLEAN_STATE = 3;
	private static final int BEGIN_CLEAN_STATE = 2;
	private static final int MSG_TRANSLATE = 4;
	private static final int MSG_CLEAN_FINISH = 5;
	private static final int MSG_REFRESH_TAB_LIST = 7;
	private static final int REFRESH_FRAGMENT_LIST = 11;		/*消息机制通知进行list的更新*/
	/**
	 * Sent to the current user to end the hold requested with ACTION_KEEP_PROCESS. It goes out
	 * when the install, playback or photo screens return, and when ProcessKillStart is called.
	 */
	private final String ACTION_RELEASE_PROCESS = "com.lenovo.safecenter.intent.action.RELEASE_PROCESS";
	private final String ACTION_KEEP_PROCESS = "com.lenovo.safecenter.intent.action.KEEP_PROCESS";
	private ActionDialog sortPopDialog;

	/*各分栏fragment的索引*/
	private final int CACHE = 0;
	private final int BIGFILE = 1;
	private final int LESSAPP = 2;
	private final int IMAGE = 3;
	private final int AUDIO = 4;
	private final int VEDIO = 5;
	/**
	 * RefreshAllFragmentList treats type 6 as all six tabs, and the callers pass the literal 6
	 * rather than this constant.
	 */
	private final int ALL = 6;

	/**
	 * A single progress dialog shared by the install flow (showDialogX) and the clean flow
	 * (CleanTask). MsgTranslate sets it to null after dismissing it, so the next use builds a new
	 * one.
	 */
	private ProgressDialogX dialog;

	private Context mContext;
	private DisplayMetrics mDisplayMetrics;

	/*选择的类型，以及选择的对应index*/
	private CleanDetailedItem.RubbishType stop_type = null;
	/**
	 * Index, within the APK group's list, of the item handed to the installer, or -1 when there is
	 * none. installReturn uses it to find the item again once the install finishes.
	 */
	private	int press_position = -1;

	/**
	 * 进程终止的接口广播，只有在安装的过程中才有效
	 */
	private final BaseFragment.ProcessKillStopListener process_stop_listener = new BaseFragment.ProcessKillStopListener() {
		@Override
		public void ProcessKillStop(CleanDetailedItem.RubbishType type, int position) {
			// Remembers which item is being opened so that onActivityResult and installReturn can
			// find it. The KEEP broadcast is matched by a RELEASE broadcast sent when the external
			// screen returns.
			LogUtil.d("ProcessKiller", " send broadcast ProcessKillStop from fmDeepCleanTabActivity");
			sendBroadcastAsUser(new Intent(ACTION_KEEP_PROCESS), UserHandle.CURRENT);
			stop_type = type;
			press_position = position;
		}

		@Override
		public void ProcessKillStart(CleanDetailedItem.RubbishType type) {

			// Clearing stop_type and press_position means a later InstallApk result will not call
			// installReturn for a stale item.
			LogUtil.d("ProcessKiller", " send broadcast ProcessKillStart from DeepCleanVideoFragment");
			sendBroadcastAsUser(new Intent(ACTION_RELEASE_PROCESS), UserHandle.CURRENT);
			stop_type = null;
			press_position = -1;
		}
	};

	/**
	 * Ends a clean. It is called from icall.onStartDeleteFile, on the service's calling thread,
	 * and from the TimerTask on the Timer's thread, so it can run twice for one clean. The
	 * synchronized check on detele_list_size lets only the first call report analytics and store
	 * detele_size. Dismissal is posted through MSG_TRANSLATE so that it happens on the main
	 * thread.
	 */
	private void finishClean() {
		LogUtil.d("BnMainService","icall android.os.Process="+android.os.Process.myPid());
		LogUtil.d("BnMainService","icall thread id="+Thread.currentThread().getId());
		LogUtil.d("BnMainService","icall thread name="+Thread.currentThread().getName());
		//只有当有垃圾清理的时候，刷新系统和sd卡垃圾所占据的大小,否则就不必要
		// Cleared here, so a second call for the same clean records nothing again.
		synchronized (this) {
			if(!detele_list_size.equals("")) {
				CleanAnalyticsTracker.reportDeepCleanFinish();
				DisPreferenceFile.updateDeepCleanSize(mContext, detele_size);
				detele_list_size = "";
			}
		}

		/*关闭超时定时器*/
		if(time != null && timetask!= null) {
			// Stops the pending timeout when the service callback arrives first. When this call
			// comes from the timer task itself, the task has already run, so cancelling has no
			// further effect.
			time.cancel();
			timetask.cancel();
		}
		is_detele_animation_finish = false;
		// 进度框至少显示两秒钟后再关闭
		if(System.currentTimeMillis() - begin_progressDialog_time > 2000)
		{
			if(mHandler != null)
			{

				// MSG_TRANSLATE dismisses the progress dialog and shows the freed size.
				mHandler.sendEmptyMessage(MSG_TRANSLATE);
			}
		}
		else
		{
			if(mHandler != null)
			{
				// Delays the message by whatever is left of the 2000 ms. For example, if the
				// dialog opened 700 ms ago, MSG_TRANSLATE is sent after another 1300 ms.
				mHandler.sendEmptyMessageDelayed(MSG_TRANSLATE,2000-(System.currentTimeMillis()-begin_progressDialog_time));
			}
		}
	}


	/**
	 * Passed to the fragments so that every check or uncheck in a tab recomputes the clean button
	 * and the confirm text.
	 */
	private final TextChangeListener textChangeListener = new TextChangeListener() {
		@Override
		public void OnTextChange() {
			CleanButonRefresh();
		}
	};

	/**
	 * Shows the shared dialog with the installing message. Progress is set to 40 and then raised
	 * by 10, giving a fixed 50 of 100. It cannot be cancelled by the user and is dismissed in
	 * installReturn.
	 */
	public void showDialogX()
	{

		if (dialog == null) {
			dialog = new ProgressDialogX(mContext);
		}
		dialog.setMessage(mContext.getResources().getString(R.string.cleanmgr_fm_installing));
		dialog.setProgress(40);
		dialog.setMax(100);
		dialog.incrementProgressBy(10);
		dialog.show();
		dialog.setCancelable(false);
	}

	/**
	 * Summed by the four loaders, each of which adds a category total only when that category's
	 * list is non-empty.
	 */
	private long all_size = 0;				/*清理的总大小*/
	/**
	 * Emptied and refilled from the checked items by every CleanButonRefresh. CleanTask walks it,
	 * and it is cleared again in onPostExecute and MsgCleanFinish.
	 */
	private List<CleanDetailedItem> detele_list = new ArrayList<>();					/*需要删除的list*/
	/**
	 * Checked photo groups. They are kept apart from detele_list because PhotoGroup is not a
	 * CleanDetailedItem and is matched by id rather than by equals.
	 */
	private List<PhotoGroup> detele_photo_list = new ArrayList<>();						/*需要删除的图片组*/
	/**
	 * Replaced on every CleanButonRefresh with one line per category that has a nonzero selection.
	 * It stays null until the first refresh, which initDatas posts, and the clean button stays
	 * disabled until then.
	 */
	private List<String> clean_dialog_text_list = null;			/*清理确认对话框相关所需文本段提示*/
	/**
	 * Zeroed in onPreExecute and set at the end of doInBackground to the sum of the nine category
	 * totals. The toasts show it and finishClean stores it.
	 */
	private long detele_size = 0;							/*清理的文件大小*/
	/**
	 * Set in onPreExecute. finishClean compares against it to keep the dialog visible for at least
	 * 2 seconds.
	 */
	private long begin_progressDialog_time = 0;				/*开始progressDialog的时间*/

	/**
	 * 清理服务的回调
	 */
	private IRemoteCleanCallback.Stub icall = new IRemoteCleanCallback.Stub() {
		// onResult does nothing. Completion of a clean is driven only by onStartDeleteFile.
		@Override
		public void onResult(long size) throws RemoteException {
		}

		// Binder callbacks may arrive on a binder thread, so the finishClean called here cannot
		// touch views directly.
		@Override
		public void onStartDeleteFile() throws RemoteException {
			// 开始删除文件时结束清理流程
			finishClean();
		}
	};

	/**
	 * 安装处理
	 */
	private static final class InstallHandler extends Handler
	{
		/**
		 * The weak reference keeps the handler from holding the activity alive. Messages that
		 * arrive after the activity has been collected are dropped at the null check.
		 */
		WeakReference<FmDeepCleanTabActivity> mMainActivityWeakReference;

		public InstallHandler(FmDeepCleanTabActivity mainActivity)
		{
			mMainActivityWeakReference = new WeakReference<FmDeepCleanTabActivity>(mainActivity);
		}

		@Override
		public void handleMessage(Message msg) {
			FmDeepCleanTabActivity mainActivity = mMainActivityWeakReference.get();
			if (null == mainActivity) return;


			// A value of 1 means the install succeeded. Every other what value, including 0, takes
			// the failure path.
			if (msg.what == 1) {
				mainActivity.installReturn(true);
			} else {
				mainActivity.installReturn(false);
			}
			super.handleMessage(msg);
		}
	}

	/**
	 * 安装返回后刷新安装包列表
	 * @param result 安装是否成功
	 */
	private void installReturn(boolean result)
	{
		//安装完成恢复进程
		sendBroadcastAsUser(new Intent(ACTION_RELEASE_PROCESS), UserHandle.CURRENT);
		// On failure the dialog is closed and a toast is shown. The APK list below is still
		// checked, because the file may or may not still exist.
		if(result == false)
		{
			if(dialog != null)
				dialog.dismiss();

			Toast.makeText(mContext,
					getResources().getString(R.string.cleanmgr_fm_install_fail), Toast.LENGTH_LONG).show();
		}             
		
		// Finds the APK group by its localized title. press_position indexes into that group's
		// list and was set by ProcessKillStop when the install began.
		for(int i=0;i<BigFileData.size();i++ )
		{
			if(BigFileData.get(i).getName().equals(getResources().getString(R.string.cleanmgr_fm_deepclean_tab_apkfile)))
			{
				// The item is fetched from the group's list, not from the manager, so
				// press_position must still point at the same item. Any list change between
				// starting and finishing the install would shift it.
				CleanDetailedItem item_del=BigFileData.get(i).getDetalList().get(press_position);
				/*安装包仍存在时更新其显示信息，否则从列表中移除*/
				if (new File(item_del.getFilePath()).exists()){

					CleanDetailedItem item;
					// getInfos re-reads the APK file to get its current install state. Copying
					// just these two fields keeps the existing object, which the fragment lists
					// hold, in place.
					item = getInfos(new SdcardApkInfo(item_del.getFilePath(),mContext.getPackageManager(), mContext));
					item_del.setApkInstall(item.isApkInstall());
					item_del.setSummary(item.getSummary());
					/*重新排序*/
					DataCollections(BigFileData.get(i).getDetalList());
					// Type 1 is the BIGFILE tab. false refreshes the existing adapter, because no
					// group was added or removed.
					RefreshAllFragmentList(1, false);
				}
				else{
					// The file is gone, for example because the installer removed it, so the item
					// is dropped. If its group becomes empty, the group goes too and the adapter
					// is rebuilt with IssetAdapter true.
					BigFileData.get(i).getDetalList().remove(press_position);

					/*分组为空时移除*/
					if (BigFileData.get(i).getDetalList().size() == 0){
						BigFileData.remove(i);
						RefreshAllFragmentList(1, true);
					}
					else{
						RefreshAllFragmentList(1, false);
					}

				}
			}
		}

		// On the success path the dialog is closed here. On failure it was already dismissed
		// above, and a second dismiss does nothing.
		if(dialog != null)
		{
			dialog.dismiss();
		}
	}

	/**
	 * 主线程的更新
	 */
	private static final class MyHandler extends Handler
	{
		WeakReference<FmDeepCleanTabActivity> mMainActivityWeakReference;

		public MyHandler(FmDeepCleanTabActivity mainActivity) {
			mMainActivityWeakReference = new WeakReference<FmDeepCleanTabActivity>(mainActivity);
		}

		@Override
		public void handleMessage(Message msg) {
			FmDeepCleanTabActivity mainActivity = mMainActivityWeakReference.get();
			if (null == mainActivity) return;

			// Dispatches each message code to its handler method. REFRESH_FRAGMENT_LIST carries
			// the tab type and the adapter flag in the message's Bundle.
			switch (msg.what) {
				case MSG_REFRESH_TAB_LIST:
					mainActivity.MsgRefreshTabList();
					break;

				case MSG_CLEAN_FINISH:
					mainActivity.MsgCleanFinish();
					break;

				case MSG_TRANSLATE:
					mainActivity.MsgTranslate();
					break;
				case REFRESH_FRAGMENT_LIST:
					mainActivity.MsgFragmentList(msg);
					break;

				default:
					break;
			}
			super.handleMessage(msg);
		}
	}

	/**
	 * 刷新清理界面的内容
	 */
	private void MsgRefreshTabList() {

		// The first refresh after a load builds the fragments. Later refreshes, such as the one
		// setViewState posts after a clean, push the data into the existing six fragments using
		// type 6.
		if (fragmentsList.size() == 0) {
			initFragment();
		} else {
			RefreshAllFragmentList(6, false);
		}
		CleanButonRefresh();
	}

	/**
	 * 关闭进度框并提示清理结果
	 */
	private void MsgTranslate() {
		// The null check shows the toast once per clean. The first MSG_TRANSLATE dismisses the
		// dialog and sets it to null, so a second message from the other finishClean caller does
		// nothing.
		if (dialog != null) {
			try{
				dialog.dismiss();
			}catch(Exception e){
				// dismiss can throw if the dialog's window is no longer attached, for example
				// after leaving the screen. The exception is logged and the toast is still shown.
				Log.w(TAG, "e",e);
			}
			Toast.makeText(
					mContext,
					getResources().getString(R.string.cleanmgr_fm_deepclean_finish,
							FormatsizeToolUtils.newFormat(detele_size)),
					Toast.LENGTH_LONG).show();
			dialog = null;
		}
	}

    /**
     * 清理完成后的提示与界面刷新
     */
	private void MsgCleanFinish() {
		// Handles MSG_CLEAN_FINISH. It clears the pending list, shows the freed size, and moves to
		// END_CLEAN_STATE, which posts a full tab refresh.
		Log.d("Jamesxyz", "The Msg Clean Finish");
		detele_list.clear();
		is_detele_animation_finish = true;
		Toast.makeText(
				mContext,
				getResources().getString(R.string.cleanmgr_fm_deepclean_finish,
						FormatsizeToolUtils.newFormat(detele_size)),
				Toast.LENGTH_LONG).show();
		setViewState(END_CLEAN_STATE);
	}

	/**
	 * 展示所有的Fragment的更新
	 */
	private void MsgFragmentList(Message msg)
	{
		int type;
		boolean IssetAdapter;
		Bundle bundle;
		// Missing keys fall back to type 6 (all tabs) and no adapter reset.
		bundle = msg.getData();
		type = bundle.getInt("type", 6);
		IssetAdapter = bundle.getBoolean("IssetAdapter", false);
		RefreshAllFragmentList(type, IssetAdapter);

	}




	public Handler getmInstallHandler()
	{
		return mInstallHandler;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogUtil.d("FmDeepCleanTabActivity", "onActivityResult requestCode="+requestCode+" resultCode="+resultCode);
		// Each request code first ends the process hold started by process_stop_listener. The
		// install case does this through installReturn, and the other cases send
		// ACTION_RELEASE_PROCESS directly.
		switch (requestCode) {
			case InstallApk:
				// installReturn(true) runs only when the item handed to the installer came from
				// the APK group. stop_type is cleared afterwards so that a repeated result does
				// nothing.
				if(stop_type != null &&press_position >= 0) {
					if (stop_type == CleanDetailedItem.RubbishType.APKFILE){
						installReturn(true);

					}
				}
				stop_type = null;
				break;
			case PlayAudio:
				LogUtil.d("lvming100","PlayAudio");
				sendBroadcastAsUser(new Intent(ACTION_RELEASE_PROCESS), UserHandle.CURRENT);
				stop_type = null;
				break;
			case PlayVideo:
				LogUtil.d("lvming100","PlayVideo");
				sendBroadcastAsUser(new Intent(ACTION_RELEASE_PROCESS), UserHandle.CURRENT);
				stop_type = null;
				break;
			// Result code 101 reports changes to the photo groups. The RELEASE broadcast goes out
			// before the null check, so the hold ends even when no result data comes back.
			case 101:

				sendBroadcastAsUser(new Intent(ACTION_RELEASE_PROCESS), UserHandle.CURRENT);
				
				if (data==null) return;
				
				List<PhotoGroup> myGroup;
				boolean isDelete=data.getBooleanExtra("isdelete",false);
				// After a deletion, all three photo lists are read again from the manager in the
				// fixed manual, other, camera order. The image tab's adapter is rebuilt because
				// the groups may have changed.
				if(isDelete){

					PhotoGroupData.clear();
					List<PhotoGroup> manualList = deepCleanManager.getManualImageList();
					List<PhotoGroup> otherList = deepCleanManager.getOtherImageList();
					List<PhotoGroup> cameraList = deepCleanManager.getCameraImageList();
					PhotoGroupData.add(manualList);
					PhotoGroupData.add(otherList);
					PhotoGroupData.add(cameraList);
					CleanButonRefresh();
					RefreshAllFragmentList(3, true);
				}
				
				else{
					boolean isAllSelect=data.getBooleanExtra("isallselect",false);
					int groupId=data.getIntExtra("groupId",0);
					int position = data.getIntExtra("position", -1);
					LogUtil.i(TAG, "after return back groupId = " + groupId);

					// Maps groupId onto PhotoGroupData. Both 0 and 1 go to the manual list (index
					// 0), 2 goes to other (index 1), 3 goes to camera (index 2), and any other
					// value falls back to index 0. For example, groupId 3 selects
					// PhotoGroupData.get(2).
					switch(groupId){
						case 0:
							myGroup = PhotoGroupData.get(0);
							break;
						case 1:
							myGroup = PhotoGroupData.get(0);
							break;
						case 2:
							myGroup = PhotoGroupData.get(1);
							break;
						case 3:
							myGroup = PhotoGroupData.get(2);
							break;

						default:
							myGroup = PhotoGroupData.get(0);
					}
					// A position of -1 (extra missing) or one past the end of the list leaves the
					// selection unchanged. Otherwise the group's checked state follows the
					// select-all result from the photo screen.
					if(position >= 0) {
						if (myGroup.size() > position) {
							myGroup.get(position).setChecked(isAllSelect);
						}
					}

					CleanButonRefresh();
					RefreshAllFragmentList(3, false);

				}
			break;
			default:
				break;
		}
	}


	/**
	 * 设置安装包UI界面的显示
	 * 版本信息为null =》apk损坏
	 * @param apkInfo
	 */
	private CleanDetailedItem getInfos(SdcardApkInfo apkInfo) {
		// Builds a display item for an APK file, or returns null if the file no longer exists. The
		// state is chosen in this order: installed (or no version name), then old, then new, then
		// uninstalled. No state is checked by default, and every state is marked deep.
		String path = apkInfo.getAbsolutepath();
		File file = new File(path);
		if (file.exists()) {
			CharSequence charSequence = apkInfo.loadApkLable(mContext);
			String name = path;
			if (charSequence != null)
				name = charSequence.toString();

			CleanDetailedItem deleteitem = null;

			// The label falls back to the file path when the APK's label cannot be loaded.
			deleteitem = new CleanDetailedItem(name, apkInfo.getApkSize(),
					CleanDetailedItem.RubbishType.APKFILE,
					apkInfo.getIcon(mContext,apkInfo.getAbsolutepath()), apkInfo.getVersionName(), null,
					apkInfo.getAbsolutepath());

			/*判断是否是已安装，老版本，新版本*/
			if (Tools.apkInstall(mContext, apkInfo) ||
					apkInfo.getVersionName()==null
					) {
				deleteitem.setChecked(false);
				deleteitem.setApkInstall(true);
				deleteitem.setDeep(true);
			} else {
				if (Tools.isOldApk(mContext,apkInfo)){
					deleteitem.setChecked(false);
					deleteitem.setApkInstall(false);
					deleteitem.setOldApk(true);
					deleteitem.setDeep(true);
				}
				else if (Tools.isNewApk(mContext,apkInfo)){
					deleteitem.setChecked(false);
					deleteitem.setApkInstall(false);
					deleteitem.setNewApk(true);
					deleteitem.setDeep(true);
				}else {
					deleteitem.setChecked(false);
					deleteitem.setApkInstall(false);
					deleteitem.setDeep(true);
				}
			}



			/*apk损坏*/
			if (deleteitem.getSummary()==null)
			{
				// A null summary marks the APK as damaged. It gets the damaged-version text and
				// the broken icon instead of a version label.
				deleteitem.setSummary( mContext.getResources().getString(R.string.cleanmgr_fm_apks_manager_uninstall_damaged_version));
				deleteitem.setmDrawable(mContext.getResources().getDrawable(R.drawable.cleanmgr_ic_broken));
			}
			/*正常的apk*/
			else{

				if (deleteitem.getSummary()!=null){
					String vernum = deleteitem.getSummary();
					// Strips one leading v or V, so "v2.1" becomes "2.1", before the number is put
					// into the state label.
					if (vernum.startsWith("v") || vernum.startsWith("V")) {
						vernum = vernum.substring(1);
						deleteitem.setSummary(vernum);
					}
				}
				String vernum = deleteitem.getSummary();

				// The label uses the same order of precedence as the flags set above. For example,
				// an installed APK with version 2.1 gets the installed-version text with "2.1"
				// filled in.
				if(deleteitem.isApkInstall())
					deleteitem.setSummary(mContext.getResources().getString(R.string.cleanmgr_fm_new_cleanmgr_installed_version,vernum));
				else if(deleteitem.isOldApk())
					deleteitem.setSummary(mContext.getResources().getString(R.string.cleanmgr_fm_new_cleanmgr_old_version,vernum));
				else if(deleteitem.isNewApk())
					deleteitem.setSummary(mContext.getResources().getString(R.string.cleanmgr_fm_new_cleanmgr_new_version,vernum));
				else
					deleteitem.setSummary(mContext.getResources().getString(R.string.cleanmgr_fm_new_cleanmgr_uninstalled_version,vernum));
			}

			return deleteitem;

		} else
			return null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		boolean isPadDevice = ActivityUtil.isPadDevice();
		// Pads and phones get different layouts. onConfigurationChanged repeats the same choice
		// when it rebuilds the screen.
		if (isPadDevice) {
			setContentView(R.layout.deep_clean_tab_activity);
		} else {
			setContentView(R.layout.deep_clean_tab_activity_phone);
		}
		LogUtil.d(TAG, "onCreate");
		StatusBarUtil.getInstance();
		mContext = this;
		// The screen opens only when the stored start flag or the DiskCleanInterface click flag is
		// set. Otherwise it finishes at once with result code 200. Both flags are cleared right
		// after, so each opening needs a fresh trigger.
		if(!DisPreferenceFile.getIsStartDeepClean(this) && !DiskCleanInterface.isClickDeepClean())
		{
			setResult(InstallApk);
			finish();
			return;
		}
		DiskCleanInterface.setClickDeepClean(false);
	    DisPreferenceFile.putIsStartDeepClean(mContext,false);
		// The handlers must exist before initViews, because initDatas posts MSG_REFRESH_TAB_LIST
		// through mHandler.
		mHandler = new MyHandler(this);
		mInstallHandler = new InstallHandler(this);
		 mDisplayMetrics = new DisplayMetrics();
		
		 getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
		initViews();
	}
	

	/**
	 * 初始化视图
	 * 
	 */
	private void initViews() {
		// Binds the title bar, the clean button and the tab views, then loads all data.
		// onConfigurationChanged calls it again to rebuild everything after switching the content
		// view.
		title_back_ll = (RelativeLayout) findViewById(R.id.layout_back);
		title_setting_ll = (RelativeLayout) findViewById(R.id.layout_setting);
		title_setting = (ImageView) findViewById(R.id.img_setting);
		title_text  = (TextView) findViewById(R.id.tv_title);

		title_text.setText(getString(R.string.cleanmgr_fm_deepclean_title));
		title_setting_ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The sort button is visible only on the audio (4) and video (5) tabs. Each of
				// those pages reports a different analytics code before the sort dialog opens.
				Log.d("Jamesxyz", "The Sort Prompt: current" + pager.getCurrentItem());
				if(mContext != null) {
					if (pager.getCurrentItem() == 5) {
						EventTrackerUtils.trackZSC124Event(mContext, 2);
					}
					if (pager.getCurrentItem() == 4) {
						EventTrackerUtils.trackZSC124Event(mContext, 1);
					}
				}
				showPopSortDialog(title_setting);
			}
		});
		title_back_ll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The result must be set before finish so that the caller receives the remaining
				// sizes.
				ReturnToCleanMain();
				finish();
			}
		});


		clean_ll = (RelativeLayout)findViewById(R.id.clean_ll); 
		// Disabled until CleanButonRefresh finds a selection, which also guarantees
		// clean_dialog_text_list has been built before any click reads it.
		clean_ll.setEnabled(false);
		
		icon_clean = (TextView)findViewById(R.id.icon_clean);
		clean_text = (TextView)findViewById(R.id.text_clean);
		clean_ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LogUtil.w(TAG, "clean_ll onclik");

				StringBuffer detele_text = new StringBuffer();
				// Joins the category lines with newlines. For example, two lines A and B produce
				// the message "A\nB".
				for(int i = 0;  i < clean_dialog_text_list.size(); i++) {
					if(i == 0) {
						detele_text.append(clean_dialog_text_list.get(i));
					}
					else {
						detele_text.append("\n");
						detele_text.append(clean_dialog_text_list.get(i));
					}
				}
				MessageDialog.Builder builder = new MessageDialog.Builder(
						mContext);
				builder.setTitle(R.string.cleanmgr_fm_deepclean_confirm_clean_dialog_title);
				builder.setMessage(""+detele_text.toString())
						.setPositiveButton(
								R.string.cleanmgr_fm_ok,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										Log.d("Jamesxyz", "The Begin to Clean");
										// beginClean starts the CleanTask, which edits the lists
										// and sends the paths to the clean service.
										beginClean();
										dialog.dismiss();
									}
								})
						.setNegativeButton(R.string.cleanmgr_fm_cancel,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {

										Log.d("Jamesxyz", "The Cancel to Clean");
										dialog.dismiss();
									}
								}).show();

			}
		});


		frameTab = (RelativeLayout) findViewById(R.id.frame_tab);
		indicator = (TabPageIndicator) findViewById(R.id.indicator);
		pager = (ViewPager) findViewById(R.id.pager);
		tab_ll = (RelativeLayout) findViewById(R.id.tab_ll);
		
		title_setting.setImageResource(R.drawable.fmsafe_titlebar_sort_selector_black);
		title_setting.setContentDescription(getResources().getString(R.string.cleanmgr_fm_sort_talkback));

		// Data loads after every view is bound, because the refresh it posts touches the pager,
		// the indicator and the clean button.
		initDatas();
		if(Tools.isLandSpace(mContext))
		{
			findViewById(R.id.view3).setVisibility(View.GONE);

		}
	}

	
	/**
	 * 各类型数据的初始化
	 */
	private void initDatas() {
		// Creates fresh lists on every call. Because fragmentsList starts empty, the posted
		// MSG_REFRESH_TAB_LIST leads to initFragment, which builds new fragments over the new
		// lists, instead of to a refresh.
		fragmentsList = new ArrayList<BaseFragment>();
		CacheData = new ArrayList<CleanDetailedItem>();
		RemanentData = new ArrayList<CleanDetailedItem>();
		BigFileData = new ArrayList<FmDeepCleanItem>();
		LessUseAppData = new ArrayList<FmDeepCleanItem>();
		AudioData = new ArrayList<FmDeepCleanItem>();
		VedioData = new ArrayList<FmDeepCleanItem>();
		PhotoGroupData = new ArrayList<List<PhotoGroup>>();
		deepCleanManager = DeepCleanManager.getInstance(mContext.getApplicationContext());

		// Each loader clears and fills only its own lists. The refresh is posted rather than
		// called, so the fragments are built on a later turn of the main loop, after initViews has
		// returned.
		getCacheDataFromManage();
		getBigFileDataFromManage();
		getLessUseAppDataFromManage();
		getMediaDataFromManage();
		mHandler.sendEmptyMessage(MSG_REFRESH_TAB_LIST);
	}
	
	/**
	 * 按照大小降序排列
	 */
	private void DataCollections(List<CleanDetailedItem> Data) {
		if (Data.size() == 0 ) return;
		// Sorts largest first, and APK items use the same size rule as every other type. For
		// example, sizes 5, 20 and 10 become 20, 10 and 5. A left item with a null type, such as a
		// header, compares as smaller-first.
		Collections.sort(Data, new Comparator<CleanDetailedItem>() {
			@Override
			public int compare(CleanDetailedItem lhs, CleanDetailedItem rhs) {
				if (lhs.getmType()==null) return -1;
				if (lhs.getmType().equals(CleanDetailedItem.RubbishType.APKFILE)) {
					if (lhs.getmCleanItemSize() > rhs.getmCleanItemSize()) {
						return -1;
					} else if (lhs.getmCleanItemSize() < rhs.getmCleanItemSize()) {
						return 1;
					}
					else
						return 0;
				} else {
					if (lhs.getmCleanItemSize() > rhs.getmCleanItemSize()) {
						return -1;
					} else if (lhs.getmCleanItemSize() < rhs.getmCleanItemSize()) {
						return 1;
					}
					else
						return 0;
				}
			}
		});
	}

	/**
	 * 按照名称排列
	 */
	private void DataCollectionsByName(List<CleanDetailedItem> Data) {
		if (Data.size() == 0 ) return;
		// The Chinese-locale collator orders names by that locale's rules rather than by raw
		// character codes.
		final Collator COLLATOR = Collator.getInstance(Locale.CHINA);
		Collections.sort(Data, new Comparator<CleanDetailedItem>() {
			@Override
			public int compare(CleanDetailedItem lhs, CleanDetailedItem rhs) {
				String lstr = lhs.getmCleanItemName();
				String rstr = rhs.getmCleanItemName();
				return COLLATOR.compare(lstr,rstr);
			}
		});
	}
	
	/**
	 * 按照最后修改时间升序排序
	 * 
	 */
	private void DataCollectionsByLastModifyTime(List<CleanDetailedItem> Data){
		// Sorts by modification time, oldest first. For example, times 300, 100 and 200 become
		// 100, 200 and 300. Equal times return 0.
		if (Data.size() == 0 ) return;
		Collections.sort(Data, new Comparator<CleanDetailedItem>() {
			@Override
			public int compare(CleanDetailedItem lhs, CleanDetailedItem rhs) {
				if ( lhs.getLast_modify_time()> rhs.getLast_modify_time()) {
					return 1;
				} else if (lhs.getLast_modify_time() < rhs.getLast_modify_time()) {
					return -1;
				} else if (lhs.getLast_modify_time() == rhs.getLast_modify_time()) {
				}
				return 0;
		}});
	}
	
	/**
	 * 新版本apk排在前面
	 */
	private int compareApkNew(CleanDetailedItem lhs, CleanDetailedItem rhs) {
		// Returns -1 when only lhs is a newer version, 1 when only rhs is, and 0 when both have
		// the same flag. compareApkOld, compareApkStatus and compareApkIsDamage below follow the
		// same pattern, each with its own flag.
		if(lhs.isNewApk() == rhs.isNewApk())
			return 0;
		else if(lhs.isNewApk())
			return -1;
		else
			return 1;
	}

	/**
	 * 旧版本apk排在前面
	 */
	private int compareApkOld(CleanDetailedItem lhs, CleanDetailedItem rhs) {
		if(lhs.isOldApk() == rhs.isOldApk())
			return 0;
		else if(lhs.isOldApk())
			return -1;
		else
			return 1;
	}

	
	/**
	 * 已安装的apk排在前面
	 */
	private int compareApkStatus(CleanDetailedItem lhs, CleanDetailedItem rhs) {
		if(lhs.isApkInstall() == rhs.isApkInstall())
			return 0;
		else if(lhs.isApkInstall())
			return -1;
		else
			return 1;
	}
	
	/**
	 * 判断损坏，摘要为null的排在前面
	 */
	private int compareApkIsDamage(CleanDetailedItem lhs, CleanDetailedItem rhs) {
		// An item with a null summary, which marks a damaged APK in getInfos, sorts before an item
		// that has one. Two nulls, or two non-null summaries, compare equal.
		if(lhs.getSummary() == null && rhs.getSummary() != null) {
			return -1;
		}
		else if(lhs.getSummary() != null && rhs.getSummary() == null) {
			return 1;
		}
		else
			return 0;
	}
	
	/**
	 * 按照类型进行排列
	 * 
	 */
	private void sortDataByType(int index,List<CleanDetailedItem> Data) {
		// The index matches the sort dialog's choice: 0 sorts by name, 1 by size descending, and 2
		// by oldest first. Any other value leaves the list unchanged.
		switch (index) {
		case 0:
			DataCollectionsByName(Data);
			break;
		case 1:
			DataCollections(Data);
			break;
		case 2:
			DataCollectionsByLastModifyTime(Data);
			break;
		}
	}

	/*所有的fragment实例化*/
	private void initFragment() {
		// Builds the six fragments in tab order over the current data lists, attaches them to the
		// pager, and sets up a single thumbnail fetcher that the image and video tabs share.
		fragmentsList.clear();
		//缓存数据加入到管理过程
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(mContext,"thumbs");
		cacheParams.setMemCacheSizePercent(0.125f);
		/*设置缩略图的大小*/
		mImageThumbWidth = getResources().getDimensionPixelSize(R.dimen.deep_clean_vedio_icon_width);
		mImageThumbHeight =  getResources().getDimensionPixelSize(R.dimen.deep_clean_vedio_icon_height);
		mImageThumbSize = getResources().getDimensionPixelSize(R.dimen.imagebrowser_size);
		// The fetcher is built with the imagebrowser_size thumbnail size. Its loading placeholder
		// is swapped when the image or video page is selected.
		mImageFetcher = new ImageFetcher(mContext, mImageThumbSize);
		mImageFetcher.setLoadingImage(R.drawable.fm_deep_vedio_item_icon);
		mImageFetcher.addImageCache(cacheParams);

		//各分栏的fragment实例化
		BaseFragment cacheFragment =
				DeepCleanCacheFragment.getInstance(CacheData, RemanentData);
		// Each fragment receives the activity's own list objects. CleanTask edits those lists in
		// place, and the refreshes then call setData and notify.
		BaseFragment bigFileFragment =
				DeepCleanBigFileFragment.getInstance(BigFileData);
		BaseFragment lessUseAppFragment =
				DeepCleanLessUseAppFragment.getInstance(LessUseAppData);
		BaseFragment deepCleanImageBrowserFragment=DeepCleanImageBrowserFragment.getInstance(PhotoGroupData);
		deepCleanImageBrowserFragment.setmImageFetcher(mImageFetcher);
		BaseFragment deepCleanAudioFragment  =
				DeepCleanAudioNewFragment.getInstance(AudioData);
		BaseFragment deepCleanVideoFragment =
				DeepCleanVedioFragment.getInstance(VedioData);
		//初始排序的状态值做初始化

		int audio_sort_type = LenovoSharePrefsUtils.getInt(this, "audio_sort_type",
				0,true);
		int vedio_sort_type = LenovoSharePrefsUtils.getInt(this, "vedio_sort_type",
				2,true);

		// Saved sort types default to 0 (name) for audio and 2 (oldest first) for video. These are
		// the same defaults getMediaDataFromManage and showPopSortDialog use, so the choice a
		// fragment shows matches how its list was sorted.
		deepCleanAudioFragment.setSortType(audio_sort_type);
		deepCleanVideoFragment.setSortType(vedio_sort_type);

		deepCleanVideoFragment.setmImageFetcher(mImageFetcher);
		//将fragment列表增加到Fragmentadapter中
		fragmentsList.add(cacheFragment);
		fragmentsList.add(bigFileFragment);
		fragmentsList.add(lessUseAppFragment);
		fragmentsList.add(deepCleanImageBrowserFragment);
		fragmentsList.add(deepCleanAudioFragment);
		fragmentsList.add(deepCleanVideoFragment);

		// Tab titles come from a string array that must list the tabs in the same order as
		// fragmentsList.
		adapter = new FMDeepCleanPagerAdapter(getSupportFragmentManager(), fragmentsList,mContext.getResources().getStringArray(R.array.cleanmgr_fm_deepclean_tab_array));

		pager.setAdapter(adapter);
		// Only logs touch events. Returning false leaves the event to the pager's own handling.
		pager.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				switch (event.getAction()){
					case MotionEvent.ACTION_DOWN:
						Log.d("lvming222","ACTION_DOWN");
						break;
					case MotionEvent.ACTION_UP:
						Log.d("lvming222","ACTION_UP");
						break;
					case MotionEvent.ACTION_MOVE:
						Log.d("lvming222","ACTION_MOVE");
						break;
				}
				return false;
			}
		});
		// Keeping 3 pages on each side means that on page 2 or 3 every page from 0 to 5 stays
		// alive at once.
		pager.setOffscreenPageLimit(3);  // 预加载3个fragment，一共6个分栏显示的fragment


		indicator.setViewPager(pager);
		
		// At first only the cache fragment gets the text listener. The other fragments receive it
		// when their page is selected.
		cacheFragment.setTextChageListener(textChangeListener);
		// This listener is set before setTabContextVisible, so a jump to a non-zero start index
		// runs onPageSelected and hands the listeners to that tab.
		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// Shows the sort button only on the audio and video tabs.
				if (position == 5 || position == 4){
					title_setting_ll.setVisibility(View.VISIBLE);
					title_setting.setVisibility(View.VISIBLE);
				}
				else{
					title_setting_ll.setVisibility(View.GONE);
					title_setting.setVisibility(View.GONE);
				}

				// The image tab uses the photo placeholder and the video tab uses the video
				// placeholder. Other tabs keep whichever placeholder was set last.
				if (position == 3){
					mImageFetcher.setLoadingImage(R.drawable.photo_empty);
				}

				if (position == 5){
					mImageFetcher.setLoadingImage(R.drawable.fm_deep_vedio_item_icon);
				}

				// The selected tab receives the selection and process listeners, so its checks
				// update the clean button and its install or playback actions can start a process
				// hold.
				BaseFragment tempFragment=fragmentsList.get(position);
				tempFragment.setTextChageListener(textChangeListener);
				tempFragment.setProgress_kill_listener(process_stop_listener);
				/*只让当前显示的fragment持有监听，其余fragment清空监听*/
				for(int i = 0; i < fragmentsList.size(); i++) {
					if(i != position) {
						BaseFragment fragment = fragmentsList.get(i);
						fragment.setListener(null);
						fragment.setTextChageListener(null);
						fragment.setProgress_kill_listener(null);
					}
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		setTabContextVisible();

	}


	/**
	 * 设置tab上下文可见
	 */
	private void setTabContextVisible() {
		// Reads the start tab from the intent's "index" extra, defaulting to 0. It applies the
		// same sort-button and placeholder rules as onPageSelected, which covers the case where no
		// page-change callback runs, such as starting on page 0.
		pager.setVisibility(View.VISIBLE);
		frameTab.setVisibility(View.VISIBLE);

		int index=getIntent().getIntExtra("index", 0);

		if (index == 5 || index == 4){
			title_setting_ll.setVisibility(View.VISIBLE);
			title_setting.setVisibility(View.VISIBLE);
		}
		else{
			title_setting_ll.setVisibility(View.GONE);
			title_setting.setVisibility(View.GONE);
		}

		if (index == 3){
			if (mImageFetcher != null)
				mImageFetcher.setLoadingImage(R.drawable.photo_empty);
		}

		if (index == 5){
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
		// While the screen is hidden, pending image loads are told to exit early and the image
		// cache is flushed. onResume clears the exit flag so loading can go on.
		super.onStop();
		if (null != mImageFetcher) {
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
		if(mImageFetcher != null) {
			mImageFetcher.setExitTasksEarly(false);
		}
	}
	@Override
	protected void onDestroy() {
		LogUtil.d(TAG, "onDestroy() activity");
		if(mImageFetcher != null) {
			mImageFetcher.closeCache();
		}
		// With mHandler set to null, later finishClean and RefreshInThread calls, for example from
		// the timeout timer or the service callback, send nothing to the destroyed activity.
		mHandler = null;
		super.onDestroy();
	}
	
	private TextView icon_clean;
	private RelativeLayout tab_ll;
	private void setViewState(int state) {
		// Only state 3 (END_CLEAN_STATE) does more than reset the title: it posts a full tab
		// refresh, recomputes the clean button and shows the tab area.
		TextView title = (TextView) findViewById(R.id.fmsafe_title);
		title.setText(getResources().getString(R.string.cleanmgr_fm_deepclean_title));
		switch (state) {
		case 3:
			// 刷新界面
			mHandler.sendEmptyMessage(MSG_REFRESH_TAB_LIST);
			CleanButonRefresh();
			tab_ll.setVisibility(View.VISIBLE);
			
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
		// The result is set before the default back handling finishes the activity, so the caller
		// receives the remaining sizes.
		ReturnToCleanMain();
		super.onBackPressed();
	}
	
	
	/**
	 * 获取缓存清理对应的数据
	 */

	private void getCacheDataFromManage(){
		// Both lists are cleared before refilling, so a repeated load does not duplicate items or
		// headers.
		CacheData.clear();
		RemanentData.clear();
		List<CleanDetailedItem> CacheList = deepCleanManager.getCacheList();
		if (Constant.DEBUG) {
			for (CleanDetailedItem item : CacheList) {
				Log.d(TAG,"Cache name="+item.getmCleanItemName());
				for (CacheSdFolderInfoItem childItem : item.getGarbageList()) {
					Log.d(TAG,"Cache child item name="+childItem.getPathName());
					Log.d(TAG,"Cache child item PATH="+childItem.getPath());
				}
			}
		}

		// The manager's cache list is sorted by name in place, and then the copy in CacheData is
		// sorted by size. Collections.sort is stable, so the name order breaks ties between
		// entries of equal size.
		sortDataByType(0, deepCleanManager.getCacheList());
		CacheData.addAll(deepCleanManager.getCacheList());
		DataCollections(CacheData);

		/*遗留文件数据*/
		List<CleanDetailedItem> RemanentList = deepCleanManager.getRemanentList();
		if (Constant.DEBUG) {
			for (CleanDetailedItem item : RemanentList) {
				Log.d(TAG,"getRemanentList name="+item.getmCleanItemName());
				Log.d(TAG,"Cache child item PATH="+item.getFilePath());
			}
		}
		RemanentData.addAll(deepCleanManager.getRemanentList());
		DataCollections(RemanentData);

		/*缓存与遗留文件的标题项*/
		CleanDetailedItem cache_item = new CleanDetailedItem(
				getResources().getString(
						R.string.cleanmgr_fm_deepclean_tab_cache),
				deepCleanManager.getCacheSize(), null, null, "", null, "", null, 0);
		// Header items have a null type and a null drawable and user id 0. Their size is the
		// category total, from which CleanTask later subtracts the freed bytes.
		CleanDetailedItem remant_item = new CleanDetailedItem(
				getResources().getString(
						R.string.cleanmgr_fm_deepclean_tab_remant),
				deepCleanManager.getRemanentSize(), null, null, "", null, "", null, 0);
		cache_item.setChecked(false);
		remant_item.setChecked(false);
		/*累计总大小，并将标题项放在第一位*/
		if (CacheData.size() != 0) {
			// A header is inserted at index 0 only when its list is non-empty. CleanTask clears a
			// list that shrinks back to just its header.
			all_size += deepCleanManager.getCacheSize();
			CacheData.add(0, cache_item);
		}
		if (RemanentData.size() != 0) {
			all_size += deepCleanManager.getRemanentSize();
			RemanentData.add(0, remant_item);
		}

	}
	
	/**
	 * 获取大文件与安装包数据
	 */
	private void getBigFileDataFromManage(){
		// BigfileList is a copy, so sorting it does not reorder the manager's list. CleanTask
		// removes each deleted item from both lists.
		BigFileData.clear();
		List<CleanDetailedItem> BigfileList = new ArrayList<CleanDetailedItem>();
		BigfileList.addAll(deepCleanManager.getBigfileList());
		DataCollections(BigfileList);
		List<CleanDetailedItem> ApkFiledList = new ArrayList<CleanDetailedItem>();
		// Keeps only APKs whose summary is present and is not the damaged-version text, so damaged
		// APKs do not appear in the tab.
		for (CleanDetailedItem item : deepCleanManager.getApkList()) {
			if (item.getSummary() != null && !item.getSummary()
					.equals(mContext.getResources()
							.getString(R.string.cleanmgr_fm_apks_manager_uninstall_damaged_version))) {
				ApkFiledList.add(item);
			}
		}

		DataCollections(ApkFiledList);

		/*大文件与安装包的数据的填充*/
		FmDeepCleanItem item1 =
				new FmDeepCleanItem(
						null,
						getResources()
								.getString(R.string.cleanmgr_fm_deepclean_tab_bigfile),
						deepCleanManager.getBigfileSize(), false,
						FmDeepItemType.TEXT, BigfileList);

		FmDeepCleanItem item2 = new FmDeepCleanItem(null,
				getResources().getString(
						R.string.cleanmgr_fm_deepclean_tab_apkfile),
				deepCleanManager.getApkSize(), false, FmDeepItemType.TEXT,
				ApkFiledList);
		if (Constant.DEBUG) {
			for (CleanDetailedItem bigItem : BigfileList) {
				Log.d(TAG,"BigFileData name="+bigItem.getmCleanItemName());
				Log.d(TAG,"BigFileData path="+bigItem.getFilePath());
			}
			for (CleanDetailedItem apkItem : ApkFiledList) {
				Log.d(TAG,"APKData name="+apkItem.getmCleanItemName());
				Log.d(TAG,"APKData path="+apkItem.getFilePath());
			}
		}
		/*列表为空时不显示对应分组*/
		if (BigfileList.size() != 0) {
			all_size += deepCleanManager.getBigfileSize();
			BigFileData.add(item1);
		}
		// Big files are added before APKs, so when both groups exist the APK group sits at index
		// 1. Elsewhere the groups are matched by name, not by index.
		if (ApkFiledList.size() != 0) {
			all_size += deepCleanManager.getApkSize();
			BigFileData.add(item2);
		}

	}
	
	
	/**
	 * 获取一个月/两周未使用应用的数据
	 */
	private void getLessUseAppDataFromManage(){
		// Follows the big-file loader's pattern: copied, size-sorted lists wrapped in titled
		// groups, added only when non-empty.
		LessUseAppData.clear();
		List<CleanDetailedItem> AppList1 = new ArrayList<CleanDetailedItem>();
		AppList1.addAll(deepCleanManager.getAppListMorethan1Months());
		DataCollections(AppList1);
		List<CleanDetailedItem> AppList2 = new ArrayList<CleanDetailedItem>();
		AppList2.addAll(deepCleanManager.getAppListMorethan2Weeks());
		DataCollections(AppList2);
		FmDeepCleanItem item1 =
				new FmDeepCleanItem(
						null,
						getResources()
								.getString(R.string.cleanmgr_fm_deepclean_tab_lessapponemoth),
						deepCleanManager.getMorethan1monthSIze(), false,
						FmDeepItemType.TEXT, AppList1);

		FmDeepCleanItem item2 =
				new FmDeepCleanItem(
						null,
						getResources()
								.getString(R.string.cleanmgr_fm_deepclean_tab_lessapptwoweeks),
						deepCleanManager.getMorethan2weeksSize(), false,
						FmDeepItemType.TEXT, AppList2);
		if (Constant.DEBUG) {
			for (CleanDetailedItem apkItem : AppList1) {
				Log.d(TAG,"getAppListMorethan1Months name="+apkItem.getmCleanItemName());
				Log.d(TAG,"getAppListMorethan1Months path="+apkItem.getFilePath());
			}
			for (CleanDetailedItem apkItem : AppList2) {
				Log.d(TAG,"getMorethan2weeksSize name="+apkItem.getmCleanItemName());
				Log.d(TAG,"getMorethan2weeksSize path="+apkItem.getFilePath());
			}
		}
		/*列表为空时不显示对应分组*/
		if (AppList1.size() != 0) {
			all_size += deepCleanManager.getMorethan1monthSIze();
			LessUseAppData.add(item1);
		}
		if (AppList2.size() != 0) {
			all_size += deepCleanManager.getMorethan2weeksSize();
			LessUseAppData.add(item2);
		}
		
	}


	/**
	 * 获取多媒体(音乐，视频，照片)中的数据
	 */
	private void getMediaDataFromManage() {
		AudioData.clear();
		VedioData.clear();
		PhotoGroupData.clear();

		List<CleanDetailedItem> Audiodata = new ArrayList<CleanDetailedItem>();
		Audiodata.addAll(deepCleanManager.getAudioList());
		// The audio and video groups start unchecked.
		Boolean isCheckSSinga = false;
		// Audio and video use the saved sort type with the same defaults as initFragment, so the
		// lists match the choice the fragments show.
		int audio_sort_type = LenovoSharePrefsUtils.getInt(this, "audio_sort_type",
				0,true);
		sortDataByType(audio_sort_type, Audiodata);
		List<CleanDetailedItem> VedioData_last = new ArrayList<CleanDetailedItem>();
		VedioData_last.addAll(deepCleanManager.getVideoList());

		int vedio_sort_type = LenovoSharePrefsUtils.getInt(this, "vedio_sort_type",
				2,true);
		sortDataByType(vedio_sort_type, VedioData_last);
		FmDeepCleanItem item1 = new FmDeepCleanItem(null, getResources()
				.getString(R.string.cleanmgr_fm_deepclean_tab_audio),
				deepCleanManager.getAudioSize(), isCheckSSinga,
				FmDeepItemType.TEXT, Audiodata);
		FmDeepCleanItem item2 = new FmDeepCleanItem(null, getResources()
				.getString(R.string.cleanmgr_fm_deepclean_tab_vedio),
				deepCleanManager.getVideoSize(), isCheckSSinga,
				FmDeepItemType.TEXT, VedioData_last);
		LogUtil.d("lvming100","item1="+item2.getIs_check());
		List<PhotoGroup> manualList = deepCleanManager.getManualImageList();
		List<PhotoGroup> otherList = deepCleanManager.getOtherImageList();
		List<PhotoGroup> cameraList = deepCleanManager.getCameraImageList();
		PhotoGroupData.add(manualList);
		PhotoGroupData.add(otherList);
		PhotoGroupData.add(cameraList);

		if (Constant.DEBUG) {
			for (CleanDetailedItem audioItem : Audiodata) {
				Log.d(TAG,"getAudioList name="+audioItem.getmCleanItemName());
				Log.d(TAG,"getAudioList path="+audioItem.getFilePath());
			}
			for (CleanDetailedItem videoItem : VedioData_last) {
				Log.d(TAG,"getVideoList name="+videoItem.getmCleanItemName());
				Log.d(TAG,"getVideoList path="+videoItem.getFilePath());
			}
		}
		// The image total is added when it is nonzero. The three photo lists are added even when
		// empty, so PhotoGroupData always holds exactly three lists.
		if (deepCleanManager.getImageSize() != 0) {
			all_size += deepCleanManager.getImageSize();
		}

		/*列表为空时不显示对应分组*/
		if (Audiodata.size() != 0) {

			all_size += deepCleanManager.getAudioSize();
			AudioData.add(item1);

		}

		if (VedioData_last.size() != 0) {
			all_size += deepCleanManager.getVideoSize();
			VedioData.add(item2);
		}
	}

	/**
	 * 刷新清理按钮
	 */
	private void CleanButonRefresh() {
		// Recomputes the selection from scratch. It clears and refills detele_list and
		// detele_photo_list, counts selected entries in size and selected bytes in size1, and
		// builds one confirm line per category whose total is nonzero. Rarely used apps are
		// reported by count instead of by bytes.
		clean_dialog_text_list  = new ArrayList<String>();
		int size = 0;
		long CacheSize = 0;
		long BigFileSize = 0;
		int LessUseAppSize = 0;
		long AudioSize = 0;
		long VedioSize = 0;
		long ImageSize = 0;
		long size1 = 0;
		detele_photo_list.clear();
		detele_list.clear();
		for (FmDeepCleanItem item1 : LessUseAppData) {
			for (CleanDetailedItem item2 : item1.getDetalList()) {
				if (item2.isChecked()) {
					size += 1;
					LessUseAppSize += 1;
					size1 += item2.getmCleanItemSize();
					detele_list.add(item2);
				}
			}
		}
		for (CleanDetailedItem item1 : CacheData) {
			if(item1.isChecked()){
				// A fully checked cache entry counts each of its folders as one item, and its size
				// is the entry's own total.
				size+=item1.getGarbageList().size();
				CacheSize += item1.getmCleanItemSize();
				size1 +=item1.getmCleanItemSize();
				detele_list.add(item1);
			} else{
				// A partly checked entry is still added to detele_list as a whole, and CleanTask
				// then reads each folder's checked flag. For example, a checked 2 MB folder and an
				// unchecked 3 MB folder add one item and 2 MB.
				boolean needAdd = false;
				if(item1.getGarbageList() != null) {
					for (CacheSdFolderInfoItem infoItem : item1.getGarbageList()) {
						if(infoItem.isChecked()){
							size++;
							CacheSize += infoItem.getFileSize();
							size1 += infoItem.getFileSize();
							needAdd = true;
						}
					}
				}

				if(needAdd){
					detele_list.add(item1);
				}
			}


		}
		// Leftover files add to CacheSize, so they appear in the confirm text under the cache line
		// together with cache entries.
		for (CleanDetailedItem item1 : RemanentData) {
			if(item1.isChecked()){
				size+=1;
				CacheSize += item1.getmCleanItemSize();
				size1 +=item1.getmCleanItemSize();
				detele_list.add(item1);
			}

		}
		for (FmDeepCleanItem item1 : BigFileData) {
			for (CleanDetailedItem item2 : item1.getDetalList()) {
				if (item2.isChecked()) {
					size += 1;
					BigFileSize += item2.getmCleanItemSize();
					size1 += item2.getmCleanItemSize();
					detele_list.add(item2);
				}
			}
		}
		for (FmDeepCleanItem item1 : AudioData) {
			if (item1.getDetalList() != null) {
				for (CleanDetailedItem item2 : item1.getDetalList()) {
					if (item2.isChecked()) {
						size += 1;
						AudioSize += item2.getmCleanItemSize();
						size1 += item2.getmCleanItemSize();
						detele_list.add(item2);
					}
				}
			}
		}
		for (FmDeepCleanItem item1 : VedioData) {
			if (item1.getDetalList() != null) {
				for (CleanDetailedItem item2 : item1.getDetalList()) {
					if (item2.isChecked()) {
						size += 1;
						VedioSize += item2.getmCleanItemSize();
						size1 += item2.getmCleanItemSize();
						detele_list.add(item2);
					}
				}
			}
		}
		// Each checked photo group counts as one item, sized by getSize.
		for (List<PhotoGroup> item1 : PhotoGroupData) {
			for (PhotoGroup item2 : item1) {
				if (item2.isChecked()) {
					size += 1;
					ImageSize += item2.getSize();
					size1 += item2.getSize();
					detele_photo_list.add(item2);
				}
			}
		}
		
		Log.d(TAG, "cache_detele_size="+CacheSize);
		Log.d(TAG, "bigfile_detele_size="+BigFileSize);
		Log.d(TAG, "lessapp_count="+LessUseAppSize);
		Log.d(TAG, "audio_detele_size="+AudioSize);
		Log.d(TAG, "vedio_detele_size="+VedioSize);
		Log.d(TAG, "image_detele_size="+ImageSize);
		if(CacheSize !=0)
			clean_dialog_text_list.add(mContext.getResources().getString(R.string.cleanmgr_fm_deepclean_confirm_clean_dialog_text,FormatsizeToolUtils.newFormat(CacheSize)+mContext.getResources().getString(R.string.cleanmgr_fm_deepclean_scanlist_title1)));
		if(BigFileSize !=0)
			clean_dialog_text_list.add(mContext.getResources().getString(R.string.cleanmgr_fm_deepclean_confirm_clean_dialog_text,FormatsizeToolUtils.newFormat(BigFileSize)+mContext.getResources().getString(R.string.cleanmgr_fm_deepclean_scanlist_title2)));
		// This line shows a count instead of a size. For example, 3 checked apps put "3" into the
		// text1 format string.
		if(LessUseAppSize !=0)
			clean_dialog_text_list.add(mContext.getResources().getString(R.string.cleanmgr_fm_deepclean_confirm_clean_dialog_text1,LessUseAppSize+""));
		if(AudioSize !=0)
			clean_dialog_text_list.add(mContext.getResources().getString(R.string.cleanmgr_fm_deepclean_confirm_clean_dialog_text,FormatsizeToolUtils.newFormat(AudioSize)+mContext.getResources().getString(R.string.cleanmgr_fm_deepclean_scanlist_title5)));
		if(VedioSize !=0)
			clean_dialog_text_list.add(mContext.getResources().getString(R.string.cleanmgr_fm_deepclean_confirm_clean_dialog_text,FormatsizeToolUtils.newFormat(VedioSize)+mContext.getResources().getString(R.string.cleanmgr_fm_deepclean_scanlist_title6)));
		if(ImageSize !=0)
			clean_dialog_text_list.add(mContext.getResources().getString(R.string.cleanmgr_fm_deepclean_confirm_clean_dialog_text,FormatsizeToolUtils.newFormat(ImageSize)+mContext.getResources().getString(R.string.cleanmgr_fm_deepclean_scanlist_title4)));

		// Any selected entry enables the button, even when the selected items total zero bytes.
		if (size1 != 0 || detele_list.size() != 0 || detele_photo_list.size() != 0) {
			clean_ll.setEnabled(true);
			clean_text.setVisibility(View.VISIBLE);
			// The button shows the item count and the formatted size with spaces removed.
			clean_text.setText(getResources().getString(R.string.cleanmgr_fm_deepclean_btn_onekeyclean1,"" + size,FormatsizeToolUtils.newFormat(size1).replace(" ", "")));
		} else {
			clean_text.setVisibility(View.GONE);
			clean_ll.setEnabled(false);
		}

		Log.e(TAG, "detele_list.size cleanbutton refresh="+detele_list.size());
	}
	
	
	/**
	 * 跳转到设置页面
	 */
    private void gotoSetting() {
    	Intent intent = new Intent(this, FmCleanSettingActivity.class);
		startActivity(intent); 
	}

	/**
	 * 开始清理
	 */
	private void beginClean(){
		// The task edits the tab lists that the fragments' adapters read, so it runs on the main
		// thread, and RefreshInThread refreshes each tab as soon as its list is edited.
		new CleanTask().executeOnExecutor(getMainExecutor());

	}

	/**
	 * Each long field totals the bytes freed in one category, and doInBackground sums them into
	 * detele_size. deleteItemList holds the paths that onPostExecute passes to the clean service.
	 */
	private class CleanTask extends AsyncTask<String, String, Integer>{
		private long id = 0;
		long detele_cache_size = 0;
		long detele_remant_size = 0;
		long detele_bigfile_size = 0;
		long detele_apkfile_size = 0;
		long detele_app_twoweeks_size = 0;
		long detele_app_onemonth_size = 0;
		long detele_audio_size = 0;
		long detele_vedio_size = 0;
		long detele_image_size = 0;

		List<String> tempPathList;
		List<DeleteItemInfo> deleteItemList = new ArrayList<DeleteItemInfo>();
		/**
		 * Runs after the lists are edited. It stores the text that marks a finish as pending, arms
		 * the 5-second timeout, clears the selection and disables the button, and then hands
		 * deleteItemList and icall to the clean service. The timer is armed before cleanJunk is
		 * called, so a callback that arrives at once still finds it to cancel.
		 */
		@Override
		protected void onPostExecute(Integer integer) {
			if(!isCancelled()) {
				detele_list_size = mContext.getResources().getString(R.string.cleanmgr_fm_deepclean_logs, FormatsizeToolUtils.newFormat(detele_size).replace(" ", ""));
				time = new Timer();
				timetask = new TimerTask() {

					@Override
					public void run() {
						// Runs on the Timer's own thread, not the main thread.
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
				WatchListInterface.cleanJunk(mContext, true, false, deleteItemList, icall);
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Reuses the dialog when one already exists, for example after an install.
			if (dialog == null) {
				dialog = new ProgressDialogX(mContext);
			}

			dialog.setMessage(mContext.getResources().getString(R.string.cleanmgr_fm_deepclean_title_cleaning));
			dialog.setProgress(40);
			dialog.setMax(100);
			dialog.incrementProgressBy(10);
			dialog.show();
			dialog.setCancelable(false);

			// Records the start time for the 2-second minimum and zeroes detele_size, so a pass
			// that frees nothing reports 0.
			begin_progressDialog_time = System.currentTimeMillis();
			detele_size = 0;
			LogUtil.d(TAG, "before detele_list.SIZE="+detele_list.size());
		}

		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
		}

		/**
		 * Runs on the main thread (see beginClean) and edits the tab data lists and the
		 * DeepCleanManager lists in place. Each edit is followed by a RefreshInThread call.
		 * Items are matched with equals() against the group lists, and each removal is repeated on
		 * the manager's list so both stay in step.
		 */
		@Override
		protected Integer doInBackground(String... params) {
			List<String> detele_item_list = new ArrayList<String>();
			for(CleanDetailedItem item1 : detele_list) {
				if(item1.getmType() == CleanDetailedItem.RubbishType.CACHE_SD) {
					Log.d("Jamesxyz", "The Do in background CACHE_SD");
					// A fully checked cache entry is removed from both CacheData and the manager's
					// list, and when only the header remains CacheData is emptied. For example, a
					// header plus one entry leaves size 1 after the removal, so the header goes as
					// well.
					if(item1.isChecked()){
						detele_cache_size += item1.getmCleanItemSize();
						int m = 0;
						while(m < CacheData.size()) {
							if(CacheData.get(m).equals(item1)) {
								/*同步移除管理器中的数据*/
								deepCleanManager.getCacheList().remove(CacheData.get(m));
								Log.d(TAG, "remove check item"+item1.getmCleanItemName());
								CacheData.remove(m);
								/*只剩标题项时清空*/
								if(CacheData.size() == 1) {
									CacheData.clear();
								}
								RefreshInThread(CACHE, true);
								break;
							}
							m++;
						}
						for(CacheSdFolderInfoItem item_path : item1.getGarbageList()) {
							detele_item_list.add(item_path.getPath());
						}	

					}
					else{
						// For a partly checked entry, the unchecked folders form a new item sized
						// by their total, temp_Size, which replaces the original at the same index
						// in CacheData and in the manager's list. The original item, still in
						// detele_list, is then cut down to its checked folders.
						List<File> fileList = new ArrayList<File>();
						List<CacheSdFolderInfoItem> temp_garbageList = new ArrayList<CacheSdFolderInfoItem>();
						List<CacheSdFolderInfoItem> hold_garbageList = new ArrayList<CacheSdFolderInfoItem>();
						long temp_Size = 0;
						for(CacheSdFolderInfoItem item_path : item1.getGarbageList()) {
							if(item_path.isChecked())
							{
								Log.d(TAG, "check item1.getpathname"+item_path.getPathName());
								detele_cache_size += item_path.getFileSize();
								detele_item_list.add(item_path.getPath());
								temp_garbageList.add(item_path);
							}
							else
							{
								Log.d(TAG, "not check item1.getpathname"+item_path.getPathName());
								fileList.add(new File(item_path.getPath()));
								temp_Size += item_path.getFileSize();
								hold_garbageList.add(item_path);
							}
						}

						CleanDetailedItem temp_item = new CleanDetailedItem(item1.getmCleanItemName(),temp_Size,item1.getmType(),item1.getmDrawable(), item1.getSummary(), fileList, item1.getFilePath(), hold_garbageList, item1.getUser_id());

						for(int m = 0; m < CacheData.size(); m++) {
							if(CacheData.get(m).equals(item1)) {
								temp_item.setChecked(false);
								CacheData.remove(m);
								CacheData.add(m, temp_item);
								break;
							}
						}
						for(int m = 0; m < deepCleanManager.getCacheList().size(); m++) {
							if(deepCleanManager.getCacheList().get(m).equals(item1)) {
								temp_item.setChecked(false);
								deepCleanManager.getCacheList().remove(m);
								deepCleanManager.getCacheList().add(m, temp_item);
								break;
							}
						}
						RefreshInThread(CACHE, false);

						// After this line, item1 describes only the checked folders, and it is
						// what Utils.getPathFromCleanItemList reads at the end of this method.
						item1.setGarbageList(temp_garbageList);
						// Rounded to the nearest MB. For example, 3,670,016 bytes (3.5 MB) gives 4.
						int release = (int) Math.round(detele_cache_size / (1024.0 * 1024));
						Log.d("Jamesxyz", "Class1 released size detele_cache_size"+detele_cache_size +"MB:"+release);
						if(mContext != null)
							EventTrackerUtils.trackZSC123Event(mContext,release,0,0,0,0,0);
					}
				}
				else if(item1.getmType() == CleanDetailedItem.RubbishType.REMANENT) {
					// Leftover files are removed from RemanentData and from the manager's leftover
					// list, matched with equals.
					detele_remant_size += item1.getmCleanItemSize();
					detele_item_list.add(item1.getFilePath());

					for(int m = 0; m < RemanentData.size(); m++) {
						if(RemanentData.get(m).equals(item1)) {
							deepCleanManager.getRemanentList().remove(RemanentData.get(m));
							Log.d(TAG, "remove check item"+item1.getmCleanItemName());
							RemanentData.remove(m);
							break;
						}
					}
					// A size of 1 means only the header is left, so the list is emptied and the
					// tab shows no leftover group.
					if(RemanentData.size() == 1) {
						RemanentData.clear();
					}
					RefreshInThread(CACHE, true);
				}
				else if(item1.getmType() == CleanDetailedItem.RubbishType.BIGFILE) {
					detele_bigfile_size += item1.getmCleanItemSize();
					detele_item_list.add(item1.getFilePath());
					Boolean stopSearching_flag = false;
					// Finds the big-file group by its title, removes the first equal item from the
					// group and from the manager's big-file list, and drops the group if it is now
					// empty. The refresh uses IssetAdapter true because the group count may
					// change. The flag stops the outer loop once a match is found.
					for(int m = 0; m <BigFileData.size(); m++) {
						/*找到对应的分组*/
						if(BigFileData.get(m).getName().equals(getResources().getString(R.string.cleanmgr_fm_deepclean_tab_bigfile))) {
							for(int n = 0; n < BigFileData.get(m).getDetalList().size(); n++) {
								/*遍历分组下的数据查找相等项*/
								if(BigFileData.get(m).getDetalList().get(n).equals(item1)) {
									stopSearching_flag = true;
									deepCleanManager.getBigfileList().remove(BigFileData.get(m).getDetalList().get(n));
									BigFileData.get(m).getDetalList().remove(n);
									break;
								}
							}
							/*分组为空时移除*/
							if(BigFileData.get(m).getDetalList().size() == 0) {
								BigFileData.remove(m);
							}
							RefreshInThread(BIGFILE, true);
						}
						if(stopSearching_flag) {
							break;
						}
					}
				}
				else if(item1.getmType() == CleanDetailedItem.RubbishType.APKFILE) {
					// APKs follow the big-file pattern but search the APK-titled group and remove
					// from the manager's APK list.
					detele_apkfile_size += item1.getmCleanItemSize();
					detele_item_list.add(item1.getFilePath());
					Boolean stopSearching_flag = false;
					for(int m = 0; m <BigFileData.size(); m++) {
						if(BigFileData.get(m).getName().equals(getResources().getString(R.string.cleanmgr_fm_deepclean_tab_apkfile))) {
							for(int n = 0; n < BigFileData.get(m).getDetalList().size(); n++) {
								if(BigFileData.get(m).getDetalList().get(n).equals(item1)) {
									stopSearching_flag = true;
									deepCleanManager.getApkList().remove(BigFileData.get(m).getDetalList().get(n));
									BigFileData.get(m).getDetalList().remove(n);
									break;
								}
							}
							/*分组为空时移除*/
							if(BigFileData.get(m).getDetalList().size() == 0) {
								BigFileData.remove(m);
							}
							RefreshInThread(BIGFILE, true);
						}
						if(stopSearching_flag) {
							break;
						}
					}
				}
				else if(item1.getmType() == CleanDetailedItem.RubbishType.LESSUSEAPPONEMONTH) {
					// Apps unused for a month follow the same group search, removing from the
					// month group and the manager's month list.
					detele_app_onemonth_size += item1.getmCleanItemSize();
					detele_item_list.add(item1.getFilePath());
					Boolean stopSearching_flag = false;
					for(int m = 0; m <LessUseAppData.size(); m++) {
						/*找到对应的分组*/
						if(LessUseAppData.get(m).getName().equals(getResources().getString(R.string.cleanmgr_fm_deepclean_tab_lessapponemoth))) {
							for(int n = 0; n < LessUseAppData.get(m).getDetalList().size(); n++) {
								/*遍历分组下的数据查找相等项*/
								if(LessUseAppData.get(m).getDetalList().get(n).equals(item1)) {
									stopSearching_flag = true;
									deepCleanManager.getAppListMorethan1Months().remove(LessUseAppData.get(m).getDetalList().get(n));
									LessUseAppData.get(m).getDetalList().remove(n);
									break;
								}
							}
							/*分组为空时移除*/
							if(LessUseAppData.get(m).getDetalList().size() == 0) {
							  LessUseAppData.remove(m);
							}
							RefreshInThread(LESSAPP, true);
						}
						if(stopSearching_flag) {
							break;
						}
					}
				}
				else if(item1.getmType() == CleanDetailedItem.RubbishType.LESSUSEAPPTWOWEEK) {
					// Apps unused for two weeks use the two-week group and the manager's two-week
					// list.
					detele_app_twoweeks_size += item1.getmCleanItemSize();
					detele_item_list.add(item1.getFilePath());
					Boolean stopSearching_flag = false;
					for(int m = 0; m <LessUseAppData.size(); m++) {
						/*找到对应的分组*/
						if(LessUseAppData.get(m).getName().equals(getResources().getString(R.string.cleanmgr_fm_deepclean_tab_lessapptwoweeks))) {
							for(int n = 0; n < LessUseAppData.get(m).getDetalList().size(); n++) {
								/*遍历分组下的数据查找相等项*/
								if(LessUseAppData.get(m).getDetalList().get(n).equals(item1)) {
									stopSearching_flag = true;
									deepCleanManager.getAppListMorethan2Weeks().remove(LessUseAppData.get(m).getDetalList().get(n));
									LessUseAppData.get(m).getDetalList().remove(n);
									break;
								}
							}
							/*分组为空时移除*/
							if(LessUseAppData.get(m).getDetalList().size() == 0) {
								LessUseAppData.remove(m);
							}
							RefreshInThread(LESSAPP, true);
						}
						if(stopSearching_flag) {
							break;
						}
					}
				}
				else if(item1.getmType() == CleanDetailedItem.RubbishType.AUDIOFILE) {
					// Audio items follow the same pattern with the single audio group and the
					// manager's audio list.
					Log.d("Jamesxyz", "The Audio file");
					detele_audio_size += item1.getmCleanItemSize();
					detele_item_list.add(item1.getFilePath());
					Boolean stopSearching_flag = false;
					for(int m = 0; m <AudioData.size(); m++) {
						/*找到对应的分组*/
						if(AudioData.get(m).getName().equals(getResources().getString(R.string.cleanmgr_fm_deepclean_tab_audio))) {
							for(int n = 0; n < AudioData.get(m).getDetalList().size(); n++) {
								if(AudioData.get(m).getDetalList().get(n).equals(item1)) {
									stopSearching_flag = true;
									deepCleanManager.getAudioList().remove(AudioData.get(m).getDetalList().get(n));
									AudioData.get(m).getDetalList().remove(n);
									break;
								}
							}
							/*分组为空时移除*/
							if(AudioData.get(m).getDetalList().size() == 0) {
								AudioData.remove(m);
							}
							RefreshInThread(AUDIO, true);
						}
						if(stopSearching_flag) {
							break;
						}
					}
				}
				else if(item1.getmType() == CleanDetailedItem.RubbishType.VIDEOFILE) {
					// Video items follow the same pattern with the single video group and the
					// manager's video list.
					detele_vedio_size += item1.getmCleanItemSize();
					detele_item_list.add(item1.getFilePath());
					Boolean stopSearching_flag = false;
					for(int m = 0; m <VedioData.size(); m++) {
						/*找到对应的分组*/
						if(VedioData.get(m).getName().equals(getResources().getString(R.string.cleanmgr_fm_deepclean_tab_vedio))) {
							for(int n = 0; n < VedioData.get(m).getDetalList().size(); n++) {
								/*遍历分组下的数据查找相等项*/
								if(VedioData.get(m).getDetalList().get(n).equals(item1)) {
									stopSearching_flag = true;
									deepCleanManager.getVideoList().remove(VedioData.get(m).getDetalList().get(n));
									VedioData.get(m).getDetalList().remove(n);
									break;
								}
							}
							/*分组为空时移除*/
							if(VedioData.get(m).getDetalList().size() == 0) {
								VedioData.remove(m);
							}
							RefreshInThread(VEDIO, true);
						}
						if(stopSearching_flag) {
							break;
						}
					}
				}
			}
			// Photo groups are matched by id. The labelled break ends both loops after the first
			// removal, so iteration does not continue over the list that was just changed.
			for(PhotoGroup pGrop:detele_photo_list)
			{
				detele_image_size += pGrop.getSize();

				out:
				for(List<PhotoGroup> PGroupList:PhotoGroupData)
				{
					for(PhotoGroup pGrophold:PGroupList)
					{
						if(pGrop.getId() == pGrophold.getId())
						{
							PGroupList.remove(pGrophold);
							RefreshInThread(IMAGE, false);
							break out;
						}

					}
				}

				// The manager's image total drops by each selected group's size, even if no group
				// with that id was found in the lists.
				deepCleanManager.setImageSize(deepCleanManager.getImageSize() - pGrop.getSize());

			}



			// When CacheData is non-empty, index 0 is the header. Its size drops by the freed
			// bytes and the manager's cache size follows it. For example, a 100 MB header with 30
			// MB freed becomes 70 MB.
			if(CacheData.size() != 0) {
				CacheData.get(0).setmCleanItemSize(CacheData.get(0).getmCleanItemSize() - detele_cache_size);
				RefreshInThread(CACHE, false);
				deepCleanManager.setCacheSize(CacheData.get(0).getmCleanItemSize());
			}
			if(RemanentData.size() != 0) {
				RemanentData.get(0).setmCleanItemSize(RemanentData.get(0).getmCleanItemSize() - detele_remant_size);
				RefreshInThread(CACHE, false);
				deepCleanManager.setRemanentSize(RemanentData.get(0).getmCleanItemSize());
			}
			// Group totals are adjusted by matching titles, and each new total is written back to
			// the manager so a later load sees it.
			if(BigFileData.size() != 0) {
				for(int m = 0; m <BigFileData.size(); m++) {
					if(BigFileData.get(m).getName().equals(getResources().getString(R.string.cleanmgr_fm_deepclean_tab_bigfile))) {
						BigFileData.get(m).setSize(BigFileData.get(m).getSize() - detele_bigfile_size);
						RefreshInThread(BIGFILE, false);
						deepCleanManager.setBigfileSize(BigFileData.get(m).getSize());
					}
					else if(BigFileData.get(m).getName().equals(getResources().getString(R.string.cleanmgr_fm_deepclean_tab_apkfile))) {
						BigFileData.get(m).setSize(BigFileData.get(m).getSize() - detele_apkfile_size);
						RefreshInThread(BIGFILE, false);
						deepCleanManager.setApkSize(BigFileData.get(m).getSize());
					}
				}
			}
			if(LessUseAppData.size() != 0) {
				for(int m = 0; m <LessUseAppData.size(); m++) {
					if(LessUseAppData.get(m).getName().equals(getResources().getString(R.string.cleanmgr_fm_deepclean_tab_lessapponemoth))) {
						LessUseAppData.get(m).setSize(LessUseAppData.get(m).getSize() - detele_app_onemonth_size);
						RefreshInThread(LESSAPP, false);
						deepCleanManager.setMorethan1monthSIze(LessUseAppData.get(m).getSize());
					}
					else if(LessUseAppData.get(m).getName().equals(getResources().getString(R.string.cleanmgr_fm_deepclean_tab_lessapptwoweeks))) {
						LessUseAppData.get(m).setSize(LessUseAppData.get(m).getSize() - detele_app_twoweeks_size);
						RefreshInThread(LESSAPP, false);
						deepCleanManager.setMorethan2weeksSize(LessUseAppData.get(m).getSize());
					}
				}
			}

			if(AudioData.size() != 0) {
				for(int m = 0; m <AudioData.size(); m++) {
					if(AudioData.get(m).getName().equals(getResources().getString(R.string.cleanmgr_fm_deepclean_tab_audio))) {
						AudioData.get(m).setSize(AudioData.get(m).getSize() - detele_audio_size);
						deepCleanManager.setAudioSize(AudioData.get(m).getSize());
						RefreshInThread(AUDIO, false);
					}
				}
			}

			if(VedioData.size() != 0) {
				for(int m = 0; m <VedioData.size(); m++) {
					if(VedioData.get(m).getName().equals(getResources().getString(R.string.cleanmgr_fm_deepclean_tab_vedio))) {
						VedioData.get(m).setSize(VedioData.get(m).getSize() - detele_vedio_size);
						RefreshInThread(VEDIO, false);
						deepCleanManager.setVideoSize(VedioData.get(m).getSize());
					}
				}
			}

			// The nine category totals are summed into the size that the finish toasts show.
			detele_size = detele_apkfile_size+detele_audio_size+detele_app_onemonth_size+detele_app_twoweeks_size+detele_vedio_size+detele_bigfile_size
					+detele_cache_size+detele_remant_size+detele_image_size;
			LogUtil.d(TAG, "detele_size="+detele_size);
			// detele_list and detele_photo_list still hold the selection at this point. They are
			// cleared only in onPostExecute, which runs after this method.
			deleteItemList = Utils.getPathFromCleanItemList(detele_list);
			deleteItemList.addAll(Tools.getPathFromPhotoGroupList(detele_photo_list));

			Log.d("Jamesxyz", "detele_apkfile_size:"+detele_apkfile_size+" detele_audio_size:"+detele_audio_size+" detele_app_onemonth_size:"+detele_app_onemonth_size+" detele_app_twoweeks_size:"+detele_app_twoweeks_size+
							" detele_vedio_size:"+detele_vedio_size+" detele_bigfile_size:"+detele_bigfile_size+" detele_cache_size:"+detele_cache_size+" detele_remant_size:"+detele_remant_size+" detele_image_size:"+detele_image_size );
			LogUtil.d(TAG, "detele_size="+detele_size);
			Log.d("Jamesxyz", "Class6 released size"+detele_size);

			if (detele_remant_size+detele_cache_size>0) {
				// The division is done in double, so Math.round rounds to the nearest MB. For
				// example, 1,572,864 bytes (1.5 MB) reports 2.
				int release = (int) Math.round((detele_remant_size + detele_cache_size) / (1024.0 * 1024));
				if (mContext!=null)
					EventTrackerUtils.trackZSC123Event(mContext,release,0,0,0,0,0);
			}

			// Each trackZSC123Event argument position stands for one category: first cache and
			// leftovers, second big files and APKs, third apps, fourth images, fifth audio, sixth
			// video. Each value is rounded to the nearest MB, so 2,621,440 bytes (2.5 MB) reports
			// 3.
			if (detele_bigfile_size+detele_apkfile_size>0) {
				int release = (int) Math.round((detele_bigfile_size + detele_apkfile_size) / (1024.0 * 1024));
				if(mContext!=null)
					EventTrackerUtils.trackZSC123Event(mContext,0,release,0,0,0,0);
			}

			if (detele_audio_size>0) {
				int release = (int) Math.round(detele_audio_size / (1024.0 * 1024));
				if(mContext!=null)
				EventTrackerUtils.trackZSC123Event(mContext,0,0,0,0,release,0);
			}

			if (detele_vedio_size>0) {
				int release = (int) Math.round(detele_vedio_size / (1024.0 * 1024));
				if(mContext!=null)
					EventTrackerUtils.trackZSC123Event(mContext,0,0,0,0,0,release);
			}


			if (detele_app_onemonth_size+detele_app_twoweeks_size>0) {
				int release = (int) Math.round((detele_app_onemonth_size + detele_app_twoweeks_size) / (1024.0 * 1024));
				if(mContext!=null)
					EventTrackerUtils.trackZSC123Event(mContext,0,0,release,0,0,0);
			}

			if (detele_image_size>0) {
				int release = (int) Math.round(detele_image_size / (1024.0 * 1024));
				if(mContext!=null)
					EventTrackerUtils.trackZSC123Event(mContext,0,0,0,release,0,0);
			}
			// onPostExecute ignores the returned value.
			return null;
		}
	}
	

	/**
	 * Packs the tab type and the adapter flag the way MsgFragmentList reads them. dispatchMessage
	 * runs handleMessage on the calling thread instead of queueing, so this must be called on the
	 * main thread, as CleanTask is.
	 */
	private void RefreshInThread(int type, boolean IssetAdapter) {
		
		Bundle m_bundle = new Bundle();
		m_bundle.putInt("type", type);
		m_bundle.putBoolean("IssetAdapter", IssetAdapter);
		Message msg = new Message();
		msg.setData(m_bundle);
		msg.what = REFRESH_FRAGMENT_LIST;
		// 界面销毁后handler已置空
		// Dispatched at once, so no layout pass sees an edited list before its fragment is told.
		Handler handler = mHandler;
		if (handler != null) {
			handler.dispatchMessage(msg);
		}
	}


	@Override
	protected void onPause() {
		super.onPause();
		
	}
  
	
	
	/**
	 * 将当前数据设置到对应的fragment并刷新
	 */
	private void RefreshAllFragmentList(int type, Boolean IssetAdapter) {
		
		// Type 6 recurses over tabs 0 to 5. Each case casts fragmentsList.get(type) to its
		// concrete class, so initFragment must already have run and its order must match the index
		// constants.
		if (type == 6) {
			for (int i = 0 ; i < 6; i++) {
				RefreshAllFragmentList(i, IssetAdapter);
			}
		}
		else {
		// Each case gives the fragment the current list objects before notifying it. IssetAdapter
		// true asks the fragment to rebuild its adapter, which is used when a group was added or
		// removed.
		switch (type) {
		case CACHE:
			DeepCleanCacheFragment CacheFragment = (DeepCleanCacheFragment) fragmentsList.get(type);
			CacheFragment.setData(CacheData, RemanentData);
			CacheFragment.notifyDataSetChanged(IssetAdapter);
			break;
		case BIGFILE:
			DeepCleanBigFileFragment bigFileFragment = (DeepCleanBigFileFragment) fragmentsList.get(type);
			bigFileFragment.setData(BigFileData);
			bigFileFragment.notifyDataSetChanged(IssetAdapter);
			break;
		case LESSAPP:
			DeepCleanLessUseAppFragment LessuseFragment = (DeepCleanLessUseAppFragment) fragmentsList.get(type);
			LessuseFragment.setData(LessUseAppData);
			LessuseFragment.notifyDataSetChanged(IssetAdapter);
			break;
		case IMAGE:
			DeepCleanImageBrowserFragment imageFragment = (DeepCleanImageBrowserFragment) fragmentsList.get(type);
			imageFragment.setData(PhotoGroupData);
			imageFragment.notifyDataSetChanged(IssetAdapter);
			break;
		case AUDIO:
			DeepCleanAudioNewFragment audioFragment = (DeepCleanAudioNewFragment) fragmentsList.get(type);
			audioFragment.setData(AudioData);
			audioFragment.notifyDataSetChanged(IssetAdapter);
			break;
		case VEDIO:
			DeepCleanVedioFragment vedioFragment = (DeepCleanVedioFragment) fragmentsList.get(type);
			vedioFragment.setData(VedioData);
			vedioFragment.notifyDataSetChanged(IssetAdapter);
			break;
		default:
			break;
		}
		}
	}
	
	/**
	 * Puts the remaining size of each category into the result. "cache" is the sum of the cache
	 * and leftover header totals, the other keys sum their group sizes, and "image" sums every
	 * photo group. For example, a 40 MB cache header and a 10 MB leftover header give "cache" = 50
	 * MB.
	 */
	private void ReturnToCleanMain() {

		long cache_size = 0;
		long remant_size = 0;
		long bigfile_size = 0;
		long lessapp_oneweek_size = 0;
		long audio_size = 0;
		long vedio_size = 0;
		long image_size = 0;

		Intent result = new Intent();
		Bundle mBundle = new Bundle();
		if(CacheData.size() != 0)
			cache_size = cache_size +  CacheData.get(0).getmCleanItemSize();
		if(RemanentData.size() != 0)
			remant_size = remant_size + RemanentData.get(0).getmCleanItemSize();
		mBundle.putLong("cache", cache_size+remant_size);
		for(FmDeepCleanItem item1 : BigFileData) {
			bigfile_size += item1.getSize();
		}
		mBundle.putLong("bigfile", bigfile_size);
		for(FmDeepCleanItem item1 : LessUseAppData) {
			lessapp_oneweek_size+= item1.getSize();
		}
		mBundle.putLong("lessapp", lessapp_oneweek_size);
		for(FmDeepCleanItem item1 : AudioData) {
			audio_size += item1.getSize();
		}
		mBundle.putLong("audio", audio_size);
		for(FmDeepCleanItem item1 : VedioData) {
			vedio_size += item1.getSize();
		}
		mBundle.putLong("vedio", vedio_size);
		for(List<PhotoGroup> item1 : PhotoGroupData) {
			for(PhotoGroup item2 : item1){
				image_size += item2.getSize();
			}
		}
		mBundle.putLong("image", image_size);
		result.putExtras(mBundle);

		// The result code is RESULT_CANCELED even after a clean. The caller receives the sizes
		// through the extras.
		setResult(RESULT_CANCELED, result);
	}
	
	
	/**
	 * 显示排序选择对话框
	 */
	private void showPopSortDialog(View v) {
		// Dismisses any open sort dialog first so that only one is shown.
		if (sortPopDialog != null && sortPopDialog.isShowing())
			sortPopDialog.dismiss();
		sortPopDialog = null;
		int select =-1;

		// Preselects the saved choice for audio (default 0) or video (default 2). On any other
		// tab, select stays -1 and no choice is marked.
		switch (pager.getCurrentItem()){
			case 4:
				select = LenovoSharePrefsUtils.getInt(this, "audio_sort_type",
						0,true);
				break;
			case 5:
				select = LenovoSharePrefsUtils.getInt(this, "vedio_sort_type",
						2,true);
				break;
		}

		sortPopDialog = new ActionDialog.Builder(this)
				.setSingleChoiceItems(R.array.cleanmgr_fm_deepclean_compositor_array, select, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

						// Saves the choice, re-sorts each non-empty group's list in place, and
						// tells the current fragment which sort is active. Analytics receive the
						// choice counted from 1, so choice 2 reports 3.
						switch (pager.getCurrentItem()) {

							case 4:
								LenovoSharePrefsUtils.putInt(mContext,"audio_sort_type",which,true);
								for (FmDeepCleanItem audioItem:AudioData){
									if (audioItem.getDetalList()!=null && audioItem.getDetalList().size()!=0)
										sortDataByType(which,audioItem.getDetalList());
								}
								break;
							case 5:
								LenovoSharePrefsUtils.putInt(mContext,"vedio_sort_type",which,true);
								for (FmDeepCleanItem vedioItem:VedioData){
									if (vedioItem.getDetalList()!=null && vedioItem.getDetalList().size()!=0)
								sortDataByType(which,vedioItem.getDetalList());
								}
								break;
						}
						BaseFragment currentFragment=fragmentsList.get(pager.getCurrentItem());
						currentFragment.setSortType(which);
						Log.d("Jamesxyz", "the position" + which);
						Log.d("Jamesxyz", "The Sort Prompt: current" + pager.getCurrentItem());
						if(mContext != null) {
							if (pager.getCurrentItem() == 5) {
								EventTrackerUtils.trackZSC125Event(mContext, 2, which + 1);
							}
							if (pager.getCurrentItem() == 4) {
								EventTrackerUtils.trackZSC125Event(mContext, 1, which + 1);
							}
						}
						// Refreshes only the current tab without resetting its adapter, because
						// sorting does not change the group count.
						RefreshAllFragmentList(pager.getCurrentItem(),false);
					}
				})
				.setNegativeButton(android.R.string.cancel, null)
				.setTitle(R.string.cleanmgr_fm_dialog_compositor)
				.create();

		sortPopDialog.show();
	}
	
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The fetcher's cache is closed before the rebuild, and initFragment creates a new fetcher
		// once the posted refresh runs.
		if (mImageFetcher != null) {
			mImageFetcher.closeCache();
			mImageFetcher = null;
		}
		// After a configuration change, the views and all tab data are rebuilt by initViews, in
		// the layout onCreate chose.
		setContentView(ActivityUtil.isPadDevice() ? R.layout.deep_clean_tab_activity
				: R.layout.deep_clean_tab_activity_phone);
		// initViews binds the new views and reloads every tab list from the manager, which already
		// reflects any earlier removals.
		initViews();
	}

	private static final class ViewHolder {
		ImageView check_icon;
		ImageView icon;
		public boolean needInflate;
		ProgressBar progress;
		TextView text_name;
		TextView text_size;
	}

}
