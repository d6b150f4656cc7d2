/*
 * Shows the device's duplicate photos grouped by month and then by duplicate set, lets the user
 * tick photos, and deletes the ticked ones through a clean service. onCreate leaves at once unless
 * a deep-clean flag is set. Otherwise a background thread scans for duplicates and posts the
 * result to MyHandler, which binds it to an ExpandableAdapter. Each child row of that adapter is a
 * GridView backed by ImageBrowserGridAdapter. Checkbox changes mutate the shared photo objects in
 * dupulicationPhotoDateGroups, and CleanButonRefresh rebuilds detele_photo_list and the button
 * text from those flags. CleanTask prunes the selection from the tree, hands the paths to
 * WatchListInterface.cleanJunk, and ends in finishClean, reached from the service callback or from
 * a 5 second timer.
 */
package com.lenovo.fmsafe.cleanmanager.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.os.RemoteException;
import android.os.UserHandle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ExpandableListView.OnGroupCollapseListener;
import android.widget.ExpandableListView.OnGroupExpandListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.lenovo.safecenter.cleanmanager.R;
import com.lenovo.safecenter.cleanmanager.database.AppJunkFileInfo;
import com.lenovo.safecenter.cleanmanager.database.DupulicationPhotoDateGroup;
import com.lenovo.safecenter.cleanmanager.database.DupulicationPhotoGroup;
import com.lenovo.safecenter.cleanmanager.database.DupulicationPhotoInfo;
import com.lenovo.safecenter.cleanmanager.external.DiskCleanInterface;
import com.lenovo.safecenter.cleanmanager.external.WatchListInterface;
import com.lenovo.safecenter.cleanmanager.filewatcher.DupulucationPhotoManager;
import com.lenovo.safecenter.cleanmanager.imagebrowser.util.ImageCache;
import com.lenovo.safecenter.cleanmanager.imagebrowser.util.ImageFetcher;
import com.lenovo.safecenter.cleanmanager.imagebrowser.util.Utils;
import com.lenovo.safecenter.cleanmanager.services.DeleteItemInfo;
import com.lenovo.safecenter.cleanmanager.services.IRemoteCleanCallback;
import com.lenovo.safecenter.cleanmanager.utils.CleanDateUtil;
import com.lenovo.safecenter.cleanmanager.utils.DisPreferenceFile;
import com.lenovo.safecenter.cleanmanager.utils.FormatsizeToolUtils;
import com.lenovo.safecenter.cleanmanager.utils.Tools;
import com.zenderen.utils.log.LogUtil;
import com.zenderen.utils.ui.ActivityUtil;
import com.zenderen.utils.ui.StatusBarUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import zui.app.ActionDialog;
import zui.app.MessageDialog;
import zui.app.ProgressDialogX;

/**
 * All UI work runs on the main thread; background threads, the timer and the service callback
 * reach the views only by posting to mHandler.
 */
public class FmDupulicationPhotoActivity extends FragmentActivity {
	/**
	 * Message codes handled by MyHandler; MSG_REFRESH_TAB_LIST and END_CLEAN_STATE are used only
	 * inside setViewState.
	 */
	private final static int MSG_TRANSLATE = 4;
	private final static int MSG_CLEAN_FINISH = 5;
	private final static int END_CLEAN_STATE = 3;
	private final static int REFRESH_FRAGMENT_LIST = 11;
	private final static int MSG_BIND_DATA = 12;
	private final static int MSG_REFRESH_TAB_LIST = 7;
	private static final String TAG = "OnePhotoActivity";
	private Context mContext;
	private ImageFetcher mImageFetcher = null;
	private Handler mHandler = null;
	private ImageView title_setting, title_back;
	private RelativeLayout title_back_ll, title_setting_ll, tab_ll;
	private TextView title_text;
	private ListView clean_ing_list;
	private DisplayMetrics mDisplayMetrics;
	private RelativeLayout clean_ing_ll;
	private RelativeLayout clean_ll;
	private TextView clean_text;
	/**
	 * Summary text of the last clean; while non-empty it marks a freed size that finishClean has
	 * not yet recorded, and finishClean resets it to "".
	 */
	private String detele_list_size = "";
	private int StatusBar;
	private ExpandableListView expandableListView;
	private ProgressBar loading;
	private ExpandableAdapter mExpandableAdapter;
	/**
	 * The displayed tree: month groups contain duplicate sets, which contain photos; adapters and
	 * the viewer activity share these same objects.
	 */
	private List<DupulicationPhotoDateGroup> dupulicationPhotoDateGroups;
	private int mImageThumbSize;
	private Timer time;
	private TimerTask timetask;
	private ActionDialog FmDialog;
	// 退出进程
	private final String ACTION_RELEASE_PROCESS = "com.lenovo.safecenter.intent.action.RELEASE_PROCESS";
	private final String ACTION_KEEP_PROCESS = "com.lenovo.safecenter.intent.action.KEEP_PROCESS";
	/**
	 * Total bytes of the checked photos, recomputed by CleanButonRefresh.
	 */
	private long all_size = 0;
	private List<AppJunkFileInfo> detele_list = new ArrayList<AppJunkFileInfo>();
	/**
	 * Photos whose checked flag was set at the last CleanButonRefresh; CleanTask deletes exactly
	 * this list.
	 */
	private List<DupulicationPhotoInfo> detele_photo_list = new ArrayList<DupulicationPhotoInfo>();
	/**
	 * Lines for the confirm dialog; stays null until the first CleanButonRefresh, which is fine
	 * because the clean button is disabled until then.
	 */
	private List<String> clean_dialog_text_list = null;
	/**
	 * Bytes freed by the running clean, set in CleanTask.doInBackground and shown in the finish
	 * toast.
	 */
	private long detele_size = 0;
	/**
	 * Used by finishClean to keep the progress dialog visible for at least 2000 ms.
	 */
	private long begin_progressDialog_time = 0;
	private ProgressDialogX dialog;

	/**
	 * Handles the return from the photo viewer started with request code 101; the keep-process
	 * broadcast sent on launch is released whether or not the viewer changed anything.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogUtil.d(TAG, "onActivityResult requestCode=" + requestCode
				+ " resultCode=" + resultCode);
		if (requestCode == 101) {
			sendBroadcastAsUser(new Intent(ACTION_RELEASE_PROCESS),
					UserHandle.CURRENT);
			// A result code of 0 (RESULT_CANCELED) keeps the current list; any other code replaces
			// it with the list the viewer returns under "data" and recomputes the selection.
			if (resultCode == 0) {
				return;
			} else {
				dupulicationPhotoDateGroups = data
						.getParcelableArrayListExtra("data");
				mExpandableAdapter.bindItems(dupulicationPhotoDateGroups);
				CleanButonRefresh();

			}

		}
	}

	/**
	 * Sets up the window, checks the deep-clean entry flag and builds the views; the list data
	 * arrives later through MSG_BIND_DATA.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityUtil.configureStatusBarStyle(this);
		setContentView(R.layout.dupulication_clean_tab_activity);
		ActivityUtil.setNavbarColor(this, R.color.cleanmgr_fm_background3_0);
		LogUtil.d(TAG, "onCreate");
		StatusBarUtil.getInstance();
		mContext = this;
		boolean isDeepClean = DisPreferenceFile.getIsStartDeepClean(this)
				|| DiskCleanInterface.isClickDeepClean();
		// Neither the stored preference nor the in-memory flag is set, so the activity returns
		// result 200 and closes before any view is initialised.
		if (!isDeepClean) {
			setResult(200);
			finish();
			return;
		}
		// Both flags are cleared so the next launch needs them set again.
		DiskCleanInterface.setClickDeepClean(false);
		DisPreferenceFile.putIsStartDeepClean(mContext, false);
		StatusBar = ActivityUtil.getStatusBarHeight(mContext);
		View status_bar = findViewById(R.id.cleanmgr_fm_statusbar);
		RelativeLayout title_rl = (RelativeLayout) findViewById(R.id.title);
		((RelativeLayout.LayoutParams) title_rl.getLayoutParams()).addRule(RelativeLayout.BELOW, status_bar.getId());
		status_bar.setVisibility(View.VISIBLE);
		ActivityUtil.setStatusBarHeight(this, R.id.cleanmgr_fm_statusbar);
		mHandler = new MyHandler(this);
		mDisplayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(
				mDisplayMetrics);
		initViews();
	}

	/**
	 * Binds the title bar and clean button, hides the clean text until a selection exists, then
	 * continues into initDatas.
	 */
	private void initViews() {
		findViewById(R.id.title).setBackgroundColor(mContext.getResources().getColor(R.color.fmsafe_title_bg));
		title_back_ll = (RelativeLayout) findViewById(R.id.fmsafe_title_back_ll);
		title_setting_ll = (RelativeLayout) findViewById(R.id.fmsafe_title_settings_ll);
		title_back = (ImageView) findViewById(R.id.fmsafe_title_back);
		title_setting = (ImageView) findViewById(R.id.fmsafe_title_settings);
		title_text = (TextView) findViewById(R.id.fmsafe_title);
		title_text.setText(getString(R.string.cleanmgr_fm_appjuckacitivity_title));
		title_setting_ll.setVisibility(View.GONE);
		title_back_ll.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				FmDupulicationPhotoActivity.this.finish();
			}
		});
		clean_ll = (RelativeLayout) findViewById(R.id.clean_ll);
		clean_text = (TextView) findViewById(R.id.text_clean);
		// Joins the dialog lines with newlines and asks for confirmation; only the positive button
		// starts CleanTask.
		clean_ll.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				LogUtil.w(TAG, "clean_ll onclik");
				StringBuffer stringBuffer = new StringBuffer();
				for (int i = 0; i < clean_dialog_text_list.size(); i++) {
					if (i == 0) {
						stringBuffer.append(clean_dialog_text_list.get(i));
					} else {
						stringBuffer.append("\n").append(
								clean_dialog_text_list.get(i));
					}

				}
				new MessageDialog.Builder(mContext)
						.setTitle(
								R.string.cleanmgr_fm_deepclean_confirm_clean_dialog_title)
						.setMessage(stringBuffer.toString())
						.setPositiveButton(R.string.cleanmgr_fm_ok,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										beginClean();
										dialog.dismiss();
									}
								})
						.setNegativeButton(R.string.cleanmgr_fm_cancel,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										dialog.dismiss();

									}
								}).show();

			}

		});
		clean_ing_ll = (RelativeLayout) findViewById(R.id.clean_ing_ll);
		tab_ll = (RelativeLayout) findViewById(R.id.tab_ll);
		clean_ing_list = (ListView) findViewById(R.id.clean_ing_list);
		title_text.setTextColor(mContext.getResources().getColor(
				R.color.fmsafe_title_subtitle));
		expandableListView = (ExpandableListView) findViewById(R.id.expandable_list_view);
		loading = (ProgressBar) findViewById(R.id.loading);

		// The clean button starts disabled; CleanButonRefresh enables it once something is
		// checked.
		clean_text.setVisibility(View.GONE);
		clean_ll.setEnabled(false);
		initDatas();

	}

	/**
	 * Creates the thumbnail loader and the list adapter, installs list listeners, then starts the
	 * duplicate scan.
	 */
	private void initDatas() {
		dupulicationPhotoDateGroups = new ArrayList<DupulicationPhotoDateGroup>();
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(mContext, "thumbs");
		// Set memory cache to .125 of mContext memory class
		cacheParams.setMemCacheSizePercent(0.125f);
		mImageThumbSize = this.getResources().getDimensionPixelSize(
				R.dimen.imagebrowser_size);
		// Thumbnails are decoded at the imagebrowser_size dimension and backed by a memory and
		// disk cache named "thumbs".
		mImageFetcher = new ImageFetcher(mContext, mImageThumbSize);
		mImageFetcher.setLoadingImage(R.drawable.fm_deep_vedio_item_icon);
		mImageFetcher.addImageCache(cacheParams);
		mExpandableAdapter = new ExpandableAdapter();
		expandableListView.setAdapter(mExpandableAdapter);
		expandableListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		// Returning true consumes the group click, so the user cannot collapse a month group;
		// RefreshData expands all groups.
		expandableListView.setOnGroupClickListener(new OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {

				return true;
			}
		});

		expandableListView
				.setOnChildClickListener(new OnChildClickListener() {

					// Returning false leaves child clicks unhandled here; taps inside a row are
					// handled by the grid's own item listener.
					@Override
					public boolean onChildClick(ExpandableListView parent,
							View v, int groupPosition, int childPosition,
							long id) {
						return false;

					}
				});

		expandableListView
				.setOnGroupCollapseListener(new OnGroupCollapseListener() {

					@Override
					public void onGroupCollapse(int groupPosition) {

					}
				});

		expandableListView
				.setOnGroupExpandListener(new OnGroupExpandListener() {

					@Override
					public void onGroupExpand(int groupPosition) {

					}
				});
		// Resumes thumbnail loading once scrolling becomes idle.
		expandableListView.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
						// Before Honeycomb pause image loading on scroll to help
						// with performance
						if (!Utils.hasHoneycomb()) {
							mImageFetcher.setPauseWork(true);
						}
					} else {
						mImageFetcher.setPauseWork(false);
					}
				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}

		});

		/** 获取图片信息 **/
		getDupulicationPhotoDataFromManage();
	}

	protected void onStart() {
		super.onStart();
	}

	/**
	 * Pending thumbnail work is told to stop early and the cache is flushed while the activity is
	 * hidden; onResume lets loading run again.
	 */
	protected void onStop() {
		super.onStop();
		if (mImageFetcher != null) {
			mImageFetcher.setPauseWork(false);
			mImageFetcher.setExitTasksEarly(true);
			mImageFetcher.flushCache();
		}
	}

	protected void onRestart() {
		super.onRestart();
	}

	protected void onResume() {
		super.onResume();
		LogUtil.d(TAG, "onResume");
		if (mImageFetcher != null) {
			mImageFetcher.setExitTasksEarly(false);
		}
	}

	/**
	 * Closes the image cache before the activity is torn down.
	 */
	protected void onDestroy() {
		LogUtil.d(TAG, "onDestroy() activity");
		if (mImageFetcher != null) {
			mImageFetcher.closeCache();
		}
		super.onDestroy();
	}

	/**
	 * Runs one clean: onPreExecute shows progress and removes the selection from the tree,
	 * doInBackground totals sizes and collects paths, and onPostExecute hands the paths to the
	 * clean service.
	 */
	private class CleanTask extends AsyncTask<String, String, Integer> {

		/**
		 * Only detele_image_size is accumulated; the cache size stays 0, so detele_size equals the
		 * summed photo sizes.
		 */
		long detele_cache_size = 0;
		long detele_image_size = 0;
		/**
		 * Filled in doInBackground and passed to WatchListInterface.cleanJunk on the main thread.
		 */
		List<DeleteItemInfo> deleteItemList = new ArrayList<DeleteItemInfo>();

		@Override
		protected void onPostExecute(Integer result) {
			// A cancelled task does not start the deletion.
			if (isCancelled())
				return;
			// Builds the summary text; its being non-empty is what lets finishClean record the
			// freed size once.
			detele_list_size = mContext.getResources().getString(
					R.string.cleanmgr_fm_deepclean_logs,
					FormatsizeToolUtils.newFormat(detele_size).replace(" ", ""));
			// Fallback so the progress dialog is closed after 5000 ms even if the service callback
			// never arrives; finishClean cancels this timer when it runs first.
			time = new Timer();
			timetask = new TimerTask() {
				@Override
				public void run() {

					finishClean();
				}

			};
			time.schedule(timetask, 5000);
			LogUtil.d(TAG, "detele_list.SIZE=" + detele_list.size());
			// The selection lists are cleared before the call, but deleteItemList already holds
			// the paths collected in doInBackground.
			detele_photo_list.clear();
			detele_list.clear();
			clean_text.setVisibility(View.GONE);
			clean_ll.setEnabled(false);
			WatchListInterface.cleanJunk(mContext, true, false, deleteItemList,
					icall);

		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (dialog == null) {
				dialog = new ProgressDialogX(mContext);
			}
			dialog.setMessage(mContext.getResources().getString(
					R.string.cleanmgr_fm_deepclean_title_cleaning));
			dialog.setProgress(40);
			dialog.setMax(100);
			dialog.incrementProgressBy(10);
			dialog.show();
			dialog.setCancelable(false);
			begin_progressDialog_time = System.currentTimeMillis(); // 记录清理进度框开始显示的时间
			// Reset so a second clean does not add to the first one's total.
			detele_size = 0;
			LogUtil.d(TAG, "before detele_list.SIZE=" + detele_list.size());
			DupulicationPhotoInfo dupulicationPhotoInfo;
			// For each selected photo, its size is added and the first photo in the tree whose
			// path ends with the selected path is removed.
			deleteLoop:
			for (DupulicationPhotoInfo tempdupulicationPhotoInfo : detele_photo_list) {
				detele_image_size = detele_image_size
						+ tempdupulicationPhotoInfo.getFileSize();
				Iterator ditor = dupulicationPhotoDateGroups.iterator();

				while (ditor.hasNext()) {
					DupulicationPhotoDateGroup dupulicationPhotoDateGroup = (DupulicationPhotoDateGroup) ditor
							.next();
					Iterator it = dupulicationPhotoDateGroup
							.getPhotoGroupList().iterator();
					while (it.hasNext()) {
						DupulicationPhotoGroup dupulicationPhotoGroup = (DupulicationPhotoGroup) it
								.next();
						dupulicationPhotoInfo = null;
						Iterator pictor = dupulicationPhotoGroup
								.getPhotoGroupList().iterator();
						while (pictor.hasNext()) {
							dupulicationPhotoInfo = (DupulicationPhotoInfo) pictor
									.next();
							// The match uses endsWith, so a selected path of "a/b.jpg" also
							// matches a stored "x/a/b.jpg".
							if (dupulicationPhotoInfo
									.getFilePath()
									.endsWith(tempdupulicationPhotoInfo.getFilePath()))
							{
								// Removing a photo can empty its duplicate set, and that can empty
								// its month group; both are removed through their iterators so the
								// loops stay valid.
								pictor.remove();
								if (dupulicationPhotoGroup.getPhotoGroupList()
										.size() == 0) {
									it.remove();
								}
								if (dupulicationPhotoDateGroup.getPhotoGroupList().size()==0) {
									ditor.remove();
								}
								RefreshInThread();
								// Jumps to the next selected photo right after a removal, so the
								// iterators whose elements were just removed are not advanced
								// again.
								continue deleteLoop;
							}
						}

					}

				}

			}
		}

		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected Integer doInBackground(String... params) {

			List<String> detele_listpath = new ArrayList<String>();
			// With detele_cache_size 0 and two selected photos of 1 MB and 3 MB, detele_size
			// becomes 4 MB.
			detele_size = detele_cache_size + detele_image_size;
			LogUtil.d(TAG, "detele_size=" + detele_size);

			deleteItemList
					.addAll(Tools
							.getPathFromDupulicationPhotoInfoList(detele_photo_list));
			return null;
		}
	}

	/**
	 * Row holder for month group headers; only the name, size, indicator and all-check fields are
	 * filled by getGroupView.
	 */
	private final static class ViewHolder {
		ImageView indicator, icon;
		TextView text_name, text_size, text_sub, text_describe;
		CheckBox check_item, all_check_item;
		RelativeLayout all_check_ll;

	}

	/**
	 * Two-level adapter: each group is a month group and each child is one duplicate set, drawn as
	 * a grid of thumbnails.
	 */
	private class ExpandableAdapter extends BaseExpandableListAdapter {

		private LayoutInflater li;
		/**
		 * An internal copy of the list itself; its elements are the same objects as in
		 * dupulicationPhotoDateGroups, so checkbox changes show without rebinding.
		 */
		private List<DupulicationPhotoDateGroup> datas = new ArrayList<DupulicationPhotoDateGroup>();

		/**
		 * Replaces the list contents and redraws; callers rebind after the tree has been pruned or
		 * replaced.
		 */
		public void bindItems(List<DupulicationPhotoDateGroup> datas) {
			this.datas.clear();
			this.datas.addAll(datas);
			notifyDataSetChanged();
		}

		@Override
		public DupulicationPhotoGroup getChild(int groupPosition, int childPosition) {
			if (datas.get(groupPosition).getPhotoGroupList() == null) {
				return null;
			}
			return datas.get(groupPosition).getPhotoGroupList().get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return 0;
		}

		@Override
		public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
				View convertView, ViewGroup parent) {
				getChild(groupPosition, childPosition);
			GridView mDupulicationGridView = null;
			if (convertView == null) {
				li = LayoutInflater.from(mContext);
				convertView = li.inflate(R.layout.appjunk_griwlist_item, null);
				mDupulicationGridView = (GridView) convertView.findViewById(R.id.dupulication_gridview);
				convertView.setTag(mDupulicationGridView);
			} else {
				mDupulicationGridView = (GridView) convertView.getTag();
			}
			// Every set after the first gets top padding to separate it from the set above.
			if (childPosition != 0) {
				mDupulicationGridView.setPadding(
						0,
						mContext.getResources().getDimensionPixelOffset(
								R.dimen.list_margin_right), 0, 0);
			} else {
				mDupulicationGridView.setPadding(0, 0, 0, 0);
			}

			// Rebinding an existing grid adapter avoids creating a new adapter each time a
			// recycled row is reused.
			if (mDupulicationGridView.getAdapter() != null) {
				((ImageBrowserGridAdapter) mDupulicationGridView.getAdapter()).bindItem(getGroup(groupPosition),
						childPosition);
			} else {
				mDupulicationGridView.setAdapter(new ImageBrowserGridAdapter(mContext, getGroup(groupPosition),
						childPosition));
			}

			// A thumbnail tap opens the viewer at this month group, set and photo index, with the
			// whole tree attached; the reply is handled in onActivityResult under code 101.
			mDupulicationGridView
					.setOnItemClickListener(new OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							Intent intent = new Intent(mContext, DuplicationPhotoShowActivity.class);
							intent.putExtra("groupPosition", groupPosition);
							intent.putExtra("childPosition", childPosition);
							intent.putExtra("position", position);
							intent.putExtra("type", 1);
							System.gc();
							// Announces that the process should be kept while the viewer is open.
							// onActivityResult releases it when the viewer returns.
							sendBroadcastAsUser(new Intent(ACTION_KEEP_PROCESS),
									UserHandle.CURRENT);
							intent.putParcelableArrayListExtra("data",
									(ArrayList<? extends Parcelable>) dupulicationPhotoDateGroups);
							startActivityForResult(intent, 101);
						}

					});

			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return datas.get(groupPosition).getPhotoGroupList().size();
		}

		@Override
		public DupulicationPhotoDateGroup getGroup(int groupPosition) {
			return datas.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return datas.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return 0;
		}

		@Override
		public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			final DupulicationPhotoDateGroup item = getGroup(groupPosition);
			final ViewHolder holder;
			if (convertView == null) {
				li = LayoutInflater.from(mContext);
				convertView = li.inflate(R.layout.deep_clean_list_group_text_item, null);
				holder = new ViewHolder();
				holder.text_name = (TextView) convertView.findViewById(R.id.item_name);
				holder.text_size = (TextView) convertView.findViewById(R.id.item_size);
				holder.indicator = (ImageView) convertView.findViewById(R.id.indicator);
				holder.all_check_item = (CheckBox) convertView.findViewById(R.id.all_check_item);
				holder.all_check_ll = (RelativeLayout) convertView.findViewById(R.id.all_check_ll);
				holder.all_check_ll.setTag(holder);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			convertView.findViewById(R.id.split_view).setVisibility(View.GONE);
			holder.indicator.setBackgroundResource(R.drawable.deep_clean_grounp_up);

			Calendar calendar = Calendar.getInstance();
			Log.e("imagetest","item.getDate()＝"+item.getDate());
			Log.e("imagetest","item.getDate().substring(4))＝"+item.getDate().substring(4));
			Log.e("imagetest", "item.getDate().substring(0,4))＝"
					+ item.getDate().substring(0, 4));
			// getDate() is read as four year digits followed by a 1-based month; for example a
			// month part of "3" sets Calendar.MONTH to 2. Any other format makes substring or
			// parseInt throw.
			calendar.set(Calendar.YEAR, Integer.parseInt(item.getDate()
					.substring(0, 4)));
			calendar.set(Calendar.MONTH,
					Integer.parseInt(item.getDate().substring(4)) - 1);
			holder.text_name.setText(CleanDateUtil.getDateString(
					calendar.getTime(), CleanDateUtil.NOW_DATE));

			holder.text_size.setText(FormatsizeToolUtils.newFormat(item
					.getFileSize() ));

			holder.indicator.setVisibility(View.INVISIBLE);
			holder.all_check_ll.setVisibility(View.VISIBLE);
			holder.all_check_item.setVisibility(View.VISIBLE);
			// The box mirrors the group's own checked flag, which CheckData keeps in line with the
			// photos.
			holder.all_check_item.setChecked(item.isChecked());
			holder.all_check_item.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					CheckGroupItem((CheckBox) v, item);
				}

			});
			// The surrounding layout carries the holder as its tag, so a tap anywhere on it acts
			// like a tap on the checkbox.
			holder.all_check_ll.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ViewHolder tagHolder = (ViewHolder) v.getTag();
					CheckGroupItem(tagHolder.all_check_item, item);
				}

			});
			convertView.setBackgroundColor(getResources().getColor(
					R.color.fmsafe_list_item_normal));
			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	}

	/**
	 * Recomputes the selection from the photos' checked flags and updates the clean button and
	 * confirm text; it is called after every check change and after every rebind.
	 */
	private void CleanButonRefresh() {
		clean_dialog_text_list = new ArrayList<String>();
		int num = 0;
		long image_detele_size = 0;
		detele_photo_list.clear();
		detele_list.clear();
		// Walks every photo; for example two checked photos of 1 MB and 3 MB give num 2 and 4 MB.
		for (DupulicationPhotoDateGroup dupulicationPhotoDateGroup : dupulicationPhotoDateGroups) {
			
			for (DupulicationPhotoGroup tmpdupulicationPhotoGroup : dupulicationPhotoDateGroup
					.getPhotoGroupList()) {
				for (DupulicationPhotoInfo dupulicationPhotoInfo : tmpdupulicationPhotoGroup
						.getPhotoGroupList()) {
					if (dupulicationPhotoInfo.isChecked()) {
						num++;
						detele_photo_list.add(dupulicationPhotoInfo);
						image_detele_size += dupulicationPhotoInfo.getFileSize();
					}
				}

			}
		}

		all_size = image_detele_size;
		Log.d(TAG, "image_detele_size=" + image_detele_size);
		// The confirm dialog gets a line only when the checked photos have a non-zero total.
		if (image_detele_size != 0) {
			String pic_text = FormatsizeToolUtils.newFormat(image_detele_size)
					+ mContext.getResources().getString(
							R.string.cleanmgr_fm_deepclean_scanlist_title4);
			clean_dialog_text_list
					.add(mContext
							.getResources()
							.getString(
									R.string.cleanmgr_fm_deepclean_confirm_clean_dialog_text,
									pic_text));
		}

		// With nothing to clean the button is disabled and its text hidden.
		if (all_size == 0 && detele_list.size() == 0
				&& detele_photo_list.size() == 0) {
			clean_text.setVisibility(View.GONE);
			clean_ll.setEnabled(false);

		} else {
			clean_ll.setEnabled(true);
			clean_text.setVisibility(View.VISIBLE);
			// The button text gets the photo count and the size with spaces stripped.
			String CleanButton_text = mContext.getResources().getString(
					R.string.cleanmgr_fm_deepclean_btn_onekeyclean1, ""+num,
					FormatsizeToolUtils.newFormat(all_size).replace(" ", ""));
			clean_text.setText(CleanButton_text);
		}
		Log.e(TAG, "detele_list.size cleanbutton refresh=" + detele_list.size());
	}

	/**
	 * Holds the activity weakly so messages still queued after the activity is destroyed are
	 * dropped instead of reaching it.
	 */
	private static final class MyHandler extends Handler {
		WeakReference<FmDupulicationPhotoActivity> mMainActivityWeakReference;

		public MyHandler(FmDupulicationPhotoActivity mmMainActivity) {
			mMainActivityWeakReference = new WeakReference<FmDupulicationPhotoActivity>(
					mmMainActivity);
		}

		/**
		 * Runs on the main thread and forwards each code to the matching activity method; unknown
		 * codes are ignored.
		 */
		public void handleMessage(Message msg) {
			FmDupulicationPhotoActivity activity = mMainActivityWeakReference
					.get();
			if (activity == null) {
				return;
			}
			switch (msg.what) {
			case MSG_TRANSLATE:
				activity.MsgTranslate();
				break;
			case MSG_CLEAN_FINISH:
				activity.MsgCleanFinish();
				break;
			case REFRESH_FRAGMENT_LIST:
				activity.MsgFragmentList(msg);
				break;
			// The scan result travels as a parcelable list under the key "data".
			case MSG_BIND_DATA:
				Bundle bundle = msg.getData();
				ArrayList<DupulicationPhotoDateGroup> mArrayList = bundle
						.getParcelableArrayList("data");
				activity.RefreshData(mArrayList);
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}
	}

	/**
	 * 关闭清理进度框并提示清理结果
	 */
	private void MsgTranslate() {
		// The null check and the reset below make the dialog dismiss and toast happen once, even
		// if finishClean is reached both from the service callback and from the timer.
		if (dialog != null) {
			dialog.dismiss();
			Toast.makeText(
					mContext,
					getResources()
							.getString(
									R.string.cleanmgr_fm_deepclean_finish,
									FormatsizeToolUtils
											.newFormat(detele_size)), 1)
					.show();
			dialog = null;
		}
	}

	/**
	 * Shows the freed size and switches the screen to its end-of-clean state.
	 */
	private void MsgCleanFinish() {
		detele_list.clear();
		Toast.makeText(
				mContext,
				getResources()
						.getString(
								R.string.cleanmgr_fm_deepclean_finish,
								FormatsizeToolUtils.newFormat(detele_size)), 1)
				.show();
		setViewState(END_CLEAN_STATE);

	}

	/**
	 * Rebinds the adapter to the current tree after CleanTask has removed photos; the message
	 * bundle is not read.
	 */
	private void MsgFragmentList(Message msg) {
		Bundle bundle = msg.getData();
		mExpandableAdapter.bindItems(dupulicationPhotoDateGroups);
	}

	/**
	 * Receives the scan result on the main thread, swaps the loading spinner for the list, stores
	 * the tree and selects nothing new beyond existing flags.
	 */
	private void RefreshData(
			List<DupulicationPhotoDateGroup> dupulicationPhotoDateGroups) {
		if (null == dupulicationPhotoDateGroups) {
			return;
		}
		loading.setVisibility(View.GONE);
		expandableListView.setVisibility(View.VISIBLE);
		this.dupulicationPhotoDateGroups = dupulicationPhotoDateGroups;
		mExpandableAdapter.bindItems(dupulicationPhotoDateGroups);
		// All groups are collapsed right after the first bind, so the row count equals the number
		// of groups and each one is expanded.
		int groupCount = expandableListView.getCount();
		for (int i = 0; i < groupCount; i++) {

			expandableListView.expandGroup(i);
		}
		CleanButonRefresh();

	}

	/**
	 * 根据清理状态刷新界面
	 */
	private void setViewState(int state) {
		((TextView) findViewById(R.id.fmsafe_title)).setText(getResources()
				.getString(R.string.cleanmgr_fm_deepclean_title));
		// In the end state the selection is recomputed, the cleaning list is hidden and the tabs
		// are shown again.
		if (state == END_CLEAN_STATE) {
			mHandler.sendEmptyMessage(MSG_REFRESH_TAB_LIST);
			CleanButonRefresh();
			clean_ing_ll.setVisibility(View.GONE);
			tab_ll.setVisibility(View.VISIBLE);

		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

	}

	/** 获取重复照片数据 */
	private void getDupulicationPhotoDataFromManage() {

		// Scans on a plain thread so the UI is not blocked; the result returns only through
		// mHandler.
		new Thread(new Runnable() {

			@Override
			public void run() {
				List<DupulicationPhotoDateGroup> dupulicationPhotoDateGroups = DupulucationPhotoManager
						.getInstance().scanDupulicationImage(mContext,
								-1, null);
				// The cast to ArrayList requires the scan to return an ArrayList at runtime.
				Message msg = mHandler.obtainMessage(MSG_BIND_DATA);
				Bundle bundle = new Bundle();
				bundle.putParcelableArrayList("data",
						(ArrayList<? extends Parcelable>) dupulicationPhotoDateGroups);
				msg.setData(bundle);
				mHandler.sendMessage(msg);
				LogUtil.d(TAG, "dupulicationPhotoDateGroups.size="
						+ FmDupulicationPhotoActivity.this.dupulicationPhotoDateGroups.size());

			}
		}).start();

	}

	/**
	 * Runs on the shared thread pool so a clean is not queued behind other AsyncTasks.
	 */
	private void beginClean() {
		new CleanTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

	}

	/**
	 * Asks the main thread to rebind the adapter after the tree has been pruned.
	 */
	private void RefreshInThread() {

		Message msg = new Message();
		msg.what = REFRESH_FRAGMENT_LIST;
		mHandler.sendMessage(msg);
	}

	protected void onPause() {
		super.onPause();
	}

	/**
	 * Ends a clean, called from the timer thread or the service callback thread; it records the
	 * freed size, stops the fallback timer and asks the main thread to close the progress dialog.
	 */
	private void finishClean() {
		LogUtil.d("BnMainService", "icall android.os.Process="
				+ android.os.Process.myPid());
		LogUtil.d("BnMainService", "icall thread id="
				+ Thread.currentThread().getId());
		LogUtil.d("BnMainService", "icall thread name="
				+ Thread.currentThread().getName());
		// Records the freed size only after a clean has produced its summary text, and only once,
		// since the text is cleared here.
		synchronized (this) {
			if (!detele_list_size.equals("")) {
				DisPreferenceFile.updateWeixinCleanSize(mContext, detele_size);
				detele_list_size = "";
			}
		}
		// Cancels the 5 s fallback so it does not call finishClean again.
		if (time != null && timetask != null) {
			time.cancel();
			timetask.cancel();
		}
		// Keeps the dialog up for at least 2000 ms: if it was shown 500 ms ago, MSG_TRANSLATE is
		// sent after 1500 ms.
		if ((System.currentTimeMillis() - begin_progressDialog_time) > 2000) {
			mHandler.sendEmptyMessage(MSG_TRANSLATE);
		} else {
			mHandler.sendEmptyMessageDelayed(MSG_TRANSLATE,
					2000 - (System.currentTimeMillis() - begin_progressDialog_time));
		}
	}

	/**
	 * Callback passed to the clean service; the start of file deletion is treated as the end of
	 * the clean for this screen, and the reported result is ignored.
	 */
	private IRemoteCleanCallback.Stub icall = new IRemoteCleanCallback.Stub() {

		@Override
		public void onStartDeleteFile() throws RemoteException {
			finishClean();
		}

		@Override
		public void onResult(long deleteSize) throws RemoteException {

		}
	};

	/**
	 * Brings a month group's checked flag in line with its photos: the flag should be true exactly
	 * when every photo is checked. Returns false after correcting the flag and redrawing the outer
	 * list, and true when no correction was needed so the caller redraws only its grid.
	 */
	private boolean CheckData(final DupulicationPhotoDateGroup data) {
		boolean isDataChecked = data.isChecked();
		boolean allChilChecked = true;
		Iterator ditor;
		Iterator it = data.getPhotoGroupList().iterator();
		while (it.hasNext()) {
			DupulicationPhotoGroup  mDupulicationPhotoGroup = (DupulicationPhotoGroup) it.next();
			ditor = mDupulicationPhotoGroup.getPhotoGroupList().iterator();
			// Stops at the first unchecked photo of a set; the outer loop goes on but cannot set
			// the result back to true.
			while (ditor.hasNext()) {
				if (!((DupulicationPhotoInfo) ditor.next()).isChecked()) {
					allChilChecked = false;
					break;
				}

			}

		}
		// The selection is recomputed before any correction, so the button reflects the photo
		// flags that were just changed.
		CleanButonRefresh();
		// Example: the group is unchecked and its last unchecked photo is now ticked, so the group
		// becomes checked and false is returned.
		if ((isDataChecked && !allChilChecked)
				|| (!isDataChecked && allChilChecked)) {
			data.setChecked(allChilChecked);
			mExpandableAdapter.notifyDataSetChanged();
			return false;
		}
		return true;

	}

	/**
	 * Toggles a whole month group. Checking asks for confirmation first, while unchecking applies
	 * at once.
	 */
	private void CheckGroupItem(CheckBox v, final DupulicationPhotoDateGroup item) {
		if (!item.isChecked()) {
			// The click has already ticked the box, so it is reverted until the user confirms; an
			// older dialog still showing is closed.
			v.setChecked(false);
			if (FmDialog != null && FmDialog.isShowing()) {
				FmDialog.dismiss();
			}
			// Counts all photos in the group for the confirmation message.
			int num = 0;
			Iterator it = item.getPhotoGroupList().iterator();
			DupulicationPhotoGroup mDupulicationPhotoGroup;
			DupulicationPhotoInfo mDupulicationPhotoInfo;
			while (it.hasNext()) {
				mDupulicationPhotoGroup = (DupulicationPhotoGroup) it.next();
				Iterator cit = mDupulicationPhotoGroup.getPhotoGroupList()
						.iterator();
				while (cit.hasNext()) {
					mDupulicationPhotoInfo = (DupulicationPhotoInfo) cit.next();
					num++;
				}
			}

			FmDialog = new ActionDialog.Builder(mContext)
					.setNegativeButton(R.string.cleanmgr_fm_dialog_cacel,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();

								}
							})
					.setPositiveButton(R.string.cleanmgr_fm_dialog_check,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Marks the group and every photo in it as checked, then
									// redraws and recomputes the selection.
									item.setChecked(true);
									Iterator it = item.getPhotoGroupList()
											.iterator();
									DupulicationPhotoGroup mDupulicationPhotoGroup;
									DupulicationPhotoInfo mDupulicationPhotoInfo;
									while (it.hasNext()) {
										mDupulicationPhotoGroup = (DupulicationPhotoGroup) it.next();
										Iterator cit = mDupulicationPhotoGroup.getPhotoGroupList().iterator();
										while (cit.hasNext()) {
											mDupulicationPhotoInfo = (DupulicationPhotoInfo) cit.next();
											mDupulicationPhotoInfo.setChecked(true);
										}
									}
									mExpandableAdapter.notifyDataSetChanged();
									CleanButonRefresh();

								}
							})
					.setMessage(Tools.getDeepCleanString(
									mContext,
									mContext.getResources().getString(
											R.string.cleanmgr_fm_all_check_dialog_des_pic, "" + num))).show();
		} else {
			// Unchecking needs no confirmation: the group and all its photos are unticked right
			// away.
			item.setChecked(false);
			Iterator it = item.getPhotoGroupList().iterator();
			while (it.hasNext()) {
				DupulicationPhotoGroup  mDupulicationPhotoGroup = (DupulicationPhotoGroup) it.next();
				Iterator cit = mDupulicationPhotoGroup.getPhotoGroupList().iterator();
				while (cit.hasNext()) {
					((DupulicationPhotoInfo) cit.next()).setChecked(false);
				}
			}
			mExpandableAdapter.notifyDataSetChanged();
			CleanButonRefresh();
		}
	}

	/**
	 * Grid adapter for one duplicate set, the set at index mPosition of a month group; tapping a
	 * checkbox toggles that photo.
	 */
	public class ImageBrowserGridAdapter extends BaseAdapter {
		private final Context mContext;
		/**
		 * Index of the shown set inside the month group's set list.
		 */
		private int mPosition;
		private DupulicationPhotoDateGroup dupulicationPhotoDateGroup;

		public ImageBrowserGridAdapter(Context context, DupulicationPhotoDateGroup dupulicationPhotoDateGroup, int position) {
			mContext = context;
			this.dupulicationPhotoDateGroup = dupulicationPhotoDateGroup;
			this.mPosition = position;
		}

		/**
		 * Lets a recycled row show a different set without creating a new adapter.
		 */
		public void bindItem(DupulicationPhotoDateGroup dupulicationPhotoDateGroup,
				int position) {
			this.dupulicationPhotoDateGroup = dupulicationPhotoDateGroup;
			this.mPosition = position;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			if (dupulicationPhotoDateGroup.getPhotoGroupList().get(mPosition)
					.getPhotoGroupList() == null) {
				return 0;
			}
			return dupulicationPhotoDateGroup
					.getPhotoGroupList().get(mPosition).getPhotoGroupList().size();
		}

		@Override
		public DupulicationPhotoInfo getItem(int position) {
			return dupulicationPhotoDateGroup
					.getPhotoGroupList().get(mPosition).getPhotoGroupList().get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.appjunk_griwlist_image_item, null);
				holder = new ViewHolder();
				holder.groupFirstPhoto = (ImageView) convertView.findViewById(R.id.cleanmgr_group_firstimage);
				holder.checkbox = (CheckBox) convertView.findViewById(R.id.checkbox);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Log.e("imagetest", "position=" + position);
			Log.e("imagetest", "mPosition=" + mPosition);
			// Reads the photo through the month group each time, so a pruned tree is seen after a
			// rebind.
			final DupulicationPhotoInfo dupulicationPhotoInfo = getItem(position);
			Log.e("imagetest", "-----");
			Log.e("imagetest", "tab dupulicationPhotoInfo.path="+ dupulicationPhotoInfo.getFilePath());
			Log.e("imagetest", "tab dupulicationPhotoInfo.ischeck="+ dupulicationPhotoInfo.isChecked());
			CheckBox checkbox = (CheckBox) convertView
					.findViewById(R.id.checkbox);
			if (dupulicationPhotoInfo.isChecked()) {
				Log.e("imagetest", "setchecked= true");
				checkbox.setChecked(true);
			} else {
				Log.e("imagetest", "setchecked= flase");
				checkbox.setChecked(false);
			}

			final ImageView image = holder.groupFirstPhoto;
			final ImageView cover = (ImageView) convertView
					.findViewById(R.id.cleanmgr_group_cover);
			if (dupulicationPhotoInfo != null) {
				if (dupulicationPhotoInfo != null) {
					// The image view is tagged with the photo's path before the thumbnail load is
					// requested for it.
					image.setTag(dupulicationPhotoInfo.getFilePath());
					if (mImageFetcher != null) {
						mImageFetcher.loadThumb(
								dupulicationPhotoInfo.getFilePath(),
								image, Utils.FileType.IMAGE,0);
					}

				} else {
					LogUtil.d("photo0log", "group.getFirstPhoto  is null");
				}
			}

			final ViewHolder vHolder = (ViewHolder) convertView.getTag();

			// Toggles the photo's checked flag and plays the check animation, then lets CheckData
			// sync the group flag and the clean button.
			holder.checkbox.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					if (!dupulicationPhotoInfo.isChecked()) {
						vHolder.checkbox.setChecked(true);
						dupulicationPhotoInfo.setChecked(true);
						Tools.performItemCheckAnimation(
								vHolder.groupFirstPhoto, cover, true);
						// When CheckData already redrew the outer list it returns false, so the
						// grid is not redrawn twice.
						if(CheckData(dupulicationPhotoDateGroup)){
							notifyDataSetChanged();
						}
					} else {
						vHolder.checkbox.setChecked(false);
						dupulicationPhotoInfo.setChecked(false);
						Tools.performItemCheckAnimation(image, cover, false);
						if(CheckData(dupulicationPhotoDateGroup)){
							notifyDataSetChanged();
						}
					}
				}
			});

			return convertView;
		}

		/**
		 * Row holder for one thumbnail: the image and its checkbox.
		 */
		class ViewHolder {
			ImageView groupFirstPhoto;
			CheckBox checkbox;
		}

	}

}
