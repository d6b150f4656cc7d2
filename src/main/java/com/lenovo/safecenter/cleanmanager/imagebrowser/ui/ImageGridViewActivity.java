/*
 * Shows one photo group from DeepCleanManager as a thumbnail grid, tracks which photos are
 * checked, and deletes the checked ones. The launching intent picks the group with "groupId" (2
 * other, 3 camera, anything else manual) and its index with "position", and onCreate takes
 * photoList from that group. Deletion runs on a worker thread that updates the manager's totals
 * and the other rubbish lists, then posts MSG_FINISH_DELETEIMAGE so GridHandler runs
 * finishDeleteImage on the main thread. A photo viewer can also return deletions through
 * onActivityResult, and onBackPressed reports the outcome back to the caller.
 */
package com.lenovo.safecenter.cleanmanager.imagebrowser.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.safecenter.cleanmanager.AllRubbishInfoManager;
import com.lenovo.safecenter.cleanmanager.BigFileItem;
import com.lenovo.safecenter.cleanmanager.CacheSdPackageInfoItem;
import com.lenovo.safecenter.cleanmanager.R;
import com.lenovo.safecenter.cleanmanager.deepclean.DeepCleanManager;
import com.lenovo.safecenter.cleanmanager.external.WatchListInterface;
import com.lenovo.safecenter.cleanmanager.imagebrowser.model.Photo;
import com.lenovo.safecenter.cleanmanager.imagebrowser.model.PhotoGroup;
import com.lenovo.safecenter.cleanmanager.imagebrowser.util.ImageCache;
import com.lenovo.safecenter.cleanmanager.imagebrowser.util.ImageFetcher;
import com.lenovo.safecenter.cleanmanager.services.DeleteItemInfo;
import com.lenovo.safecenter.cleanmanager.services.IRemoteCleanCallback;
import com.lenovo.safecenter.cleanmanager.utils.DisPreferenceFile;
import com.lenovo.safecenter.cleanmanager.utils.FormatsizeToolUtils;
import com.zenderen.utils.AnalyticsTracker.EventTrackerUtils;
import com.zenderen.utils.log.LogUtil;
import com.zenderen.utils.ui.ActivityUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import zui.app.MessageDialog;
import zui.app.ProgressDialogX;

/**
 * The adapter calls onSelect whenever a photo's checked state changes, so count and selectSize
 * always come from the Photo objects' own checked flags.
 */
public class ImageGridViewActivity extends Activity implements ImageGridAdapter.OnSelectListener {

	private GridView mGridView;
	private ImageFetcher mImageFetcher;
	private ImageGridAdapter mAdapter;
	/**
	 * Thumbnail edge in pixels, read from the imagegridview_size dimension and passed to
	 * ImageFetcher.
	 */
	private int mImageThumbSize;
	private List<Photo> photoList;
	private TextView tvSelectCount;
	private TextView tvTitle;
	private long selectSize;
	private TextView mClearButton;
	private TextView mClearImage;//清理背景图片
	private View mClearView;//清理布局
	private Context mContext;
	protected ProgressDialogX progressDialog;
	/**
	 * Number of checked photos in photoList, recomputed in full (never adjusted step by step) by
	 * onSelect, dealWithAllCheckBox and onActivityResult.
	 */
	private int count;
	private final long sumSize = 0;
	private boolean isDelete = false;
	private boolean isAllDelete = false;
	private boolean isNotAllSelect = true;
	/**
	 * True while every photo is checked; it decides whether the right-hand label offers "select
	 * all" or "unselect all".
	 */
	private boolean isAllSelect = false;
	
	
	 TextView rightTextView;
	private ImageView mLeftButton;
	private String name;
	/**
	 * Request code whose result onActivityResult handles; the child reports deletions through the
	 * "isdelete" and "isalldelete" extras.
	 */
	public static final int REMOVE_PHOTO = 100;
	public static final int REMOVE_IMAGE_THUMBNAIL = 101;

	private static final String TAG = "ImageGridViewActivity";
	private static boolean DEBUG = true ;
	private boolean mNeedRefreshCacheList = false;
	private boolean mNeedRefreshRemanentList = false;
	private boolean mNeedRefreshBigFileList = false;
	/**
	 * Index of this group inside the group list chosen by mGroupId; the group's size, first photo
	 * and removal all go through this index.
	 */
	private int currentPos = 0;
	private int mGroupId = 0;
	private Handler mHandler = null;
	private boolean isDeleting = false;
	private ProgressBar mProgress;

	private DeepCleanManager deepCleanManager;

	/**
	 * Sent by the delete thread once its work ends, so UI updates happen on the main thread.
	 */
	private static final int MSG_FINISH_DELETEIMAGE = 1000;

	/**
	 * Holds the activity through a WeakReference, so a pending message does not keep a finished
	 * activity alive; if it has been collected, the message is dropped.
	 */
	private static class GridHandler extends Handler {

		WeakReference<ImageGridViewActivity> activityWeakReference;

		GridHandler(ImageGridViewActivity activity) {
			activityWeakReference = new WeakReference<ImageGridViewActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			ImageGridViewActivity activity = activityWeakReference.get();
			if (activity == null) {
				return;
			}
			Bundle bundle = msg.getData();
			switch (msg.what) {
			case MSG_FINISH_DELETEIMAGE:
				activity.finishDeleteImage();
				break;
			}
		}
	}

	/**
	 * Runs on the main thread after the delete thread ends. If no photos remain, it removes the
	 * whole group at currentPos from the matching manager list (same group switch as onCreate) and
	 * returns with isAllDelete set. Otherwise it rebuilds the adapter over the shortened list.
	 */
	private void finishDeleteImage() {
		isDeleting = true;
		LogUtil.d(TAG, "photoList.size()=" + photoList.size());
		if (photoList.size() <= 0) {
			isAllDelete = true;
			switch (mGroupId) {
			case 1:
				deepCleanManager.getManualImageList().remove(currentPos);
				break;
			case 2:
				deepCleanManager.getOtherImageList().remove(currentPos);
				break;
			case 3:
				deepCleanManager.getCameraImageList().remove(currentPos);
				break;
			default:
				deepCleanManager.getManualImageList().remove(currentPos);
				break;
			}
			onBackPressed();
		} else {
			mAdapter = new ImageGridAdapter(mImageFetcher, this, photoList,
					this, mGroupId, currentPos);
			mGridView.setAdapter(mAdapter);

		}
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		// Every checked photo was removed, so the selection starts again from zero; updateClearBn
		// with size 0 hides the clear button.
		count = 0;
		tvSelectCount.setText(String.valueOf(count));
		selectSize = 0;
		updateClearBn(selectSize, count);
		// Resets the button text for the next time a selection makes the button visible.
		mClearButton.setText(getResources().getString(R.string.cleanmgr_fm_select_image));
	}

	private void initView() {
		tvSelectCount = (TextView) findViewById(R.id.cleanmgr_imagegridview_selectcount);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		mGridView = (GridView) findViewById(R.id.cleanmgr_imagegridview_gridview);
		mProgress = (ProgressBar) findViewById(R.id.cleanmgr_imagegridview_progress);
		mLeftButton = (ImageView) findViewById(R.id.img_back);
		
		 // Built before the views are looked up; it only needs photoList, the fetcher and the
		 // group indices set in onCreate.
		 mAdapter = new ImageGridAdapter(mImageFetcher, this,photoList, this,mGroupId,currentPos);

		mClearButton = (TextView) findViewById(R.id.cleanmgr_imagegridview_clearbutton);
		mClearImage = (TextView) findViewById(R.id.cleanmgr_imagegridview_icon_clean);
		mClearView = findViewById(R.id.clean_image_ll);
		findViewById(R.id.img_setting).setVisibility(View.INVISIBLE);
		findViewById(R.id.layout_setting).setVisibility(View.VISIBLE);
		rightTextView = (TextView) findViewById(R.id.right_tv);
		rightTextView.setVisibility(View.VISIBLE);
		rightTextView.setTag(Boolean.valueOf(false));
		rightTextView.setText(R.string.cleanmgr_fm_gallery_select_all);
		rightTextView.setClickable(true);
		rightTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Flips the select-all state and applies it to every photo; the label switches to
				// the opposite action.
				isAllSelect = !isAllSelect;
				if (isAllSelect) {
					rightTextView.setText(R.string.cleanmgr_fm_gallery_un_select_all);
				}else {
					rightTextView.setText(R.string.cleanmgr_fm_gallery_select_all);
				}
				isNotAllSelect = true;
				dealWithAllCheckBox(isAllSelect);
			}
		});
		
		
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int w = dm.widthPixels;
		// Caps the title at 60% of screen width, e.g. 1080 px wide gives a 648 px limit.
		tvTitle.setMaxWidth((int) (w * 0.6));
		tvTitle.setText(name);
		mGridView.setAdapter(mAdapter);
		mProgress.setVisibility(View.INVISIBLE);
		mGridView.setVisibility(View.VISIBLE);
		mLeftButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		mClearView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With nothing checked, a toast is shown and no dialog opens.
				if (count < 1) {
					Toast.makeText(ImageGridViewActivity.this, R.string.cleanmgr_fm_dialog_imagegridview_clear_noclear, Toast.LENGTH_SHORT).show();
					return;
				} else {
					// The confirmation text joins the count with the localized word for image.
					String tempClearMessage = mContext.getResources().getString(R.string.cleanmgr_fm_dialog_imagegridview_clear_description1,
							String.valueOf(count) + mContext.getResources().getString(R.string.cleanmgr_fm_image));
					String formatSize = FormatsizeToolUtils.newFormat(selectSize);
					String item2Label = mContext.getResources().getString(R.string.cleanmgr_fm_dialog_deepclean_tempfile_item2label)
							+ formatSize.replace(" ", "");

					MessageDialog dialog = new MessageDialog.Builder(mContext).setDialogCenter(true).setTitle(R.string.cleanmgr_fm_imagebrowser_dialog_title)
							.setMessage(tempClearMessage).setPositiveButton(R.string.cleanmgr_fm_dialog_imagegridview_clear, new android.content.DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface arg0, int arg1) {
											String deleteString = "";
											// The spinner cannot be cancelled by back or by an
											// outside touch, so the user stays on this screen
											// until finishDeleteImage dismisses it.
											progressDialog = new ProgressDialogX(ImageGridViewActivity.this);
											deleteString = getString(R.string.cleanmgr_fm_gallery_deleting);
											progressDialog.setMessage(deleteString);
											progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
											progressDialog.setCancelable(false);
											progressDialog.setCanceledOnTouchOutside(false);
											progressDialog.show();
											isDeleting = true;
											new Thread("DiskCleanImageGridViewActivityDeleteThread") {
												@Override
												public void run() {
													// delSize sums only the photos actually processed
													// here and is added to the stored deep-clean total
													// after the loop.
													long delSize = 0l;

													String path = "";
													if (photoList != null) {
														ArrayList<DeleteItemInfo> infos = new ArrayList<DeleteItemInfo>();
														// An explicit Iterator is used so iterator.remove
														// can drop each deleted photo during the pass;
														// removing through the list inside a for-each loop
														// would throw ConcurrentModificationException.
														for (Iterator<Photo> iterator = photoList.iterator(); iterator.hasNext();) {
															Photo photo = iterator.next();
															if (photo.isChecked()) {
																delSize += photo.getSize();
																path = photo.getPath();
																// Each deleted path is reported to the cache,
																// remnant and big-file lists so they are not counted
																// twice.
																syncWithDeepItem(path, photo.getSize());
																// While DEBUG is true, deletions are collected and
																// handed to WatchListInterface.cleanJunk in one
																// batch; otherwise each Photo deletes its own file
																// at once.
																if(DEBUG){
																	infos.add(new DeleteItemInfo(photo.getPath(), DeleteItemInfo.IMAGE));
																	
																}else{
																	photo.delete(ImageGridViewActivity.this);
																}
																isDelete = true;
																LogUtil.d(TAG, "remove path=" + path);
																// The manager's total image size and the group's
																// size are both reduced by the photo's size, so the
																// totals shown elsewhere stay in step.
																deepCleanManager.setImageSize(deepCleanManager.getImageSize() - photo.getSize());
																iterator.remove();
																switch (mGroupId) {
																case 1:
																	deepCleanManager.getManualImageList().get(currentPos).setSize(deepCleanManager.getManualImageList().get(currentPos).getSize() - photo.getSize());
																	// After removal the group's first photo, presumably
																	// its cover, is reset to whatever is now at index 0;
																	// with no photos left it is not touched, and
																	// finishDeleteImage removes the group.
																	if (photoList.size() > 0) {
																		deepCleanManager.getManualImageList().get(currentPos).setFirstPhoto(deepCleanManager.getManualImageList().get(currentPos).getPhotoList().get(0));
																	}
																	break;
																case 2:
																	deepCleanManager.getOtherImageList().get(currentPos).setSize(deepCleanManager.getOtherImageList().get(currentPos).getSize() - photo.getSize());
																	if (photoList.size() > 0) {
																		deepCleanManager.getOtherImageList().get(currentPos).setFirstPhoto(deepCleanManager.getOtherImageList().get(currentPos).getPhotoList().get(0));
																	}
																	break;
																case 3:
																	deepCleanManager.getCameraImageList().get(currentPos).setSize(deepCleanManager.getCameraImageList().get(currentPos).getSize() - photo.getSize());
																	if (photoList.size() > 0) {
																		deepCleanManager.getCameraImageList().get(currentPos).setFirstPhoto(deepCleanManager.getCameraImageList().get(currentPos).getPhotoList().get(0));
																	}
																	break;
																default:
																	deepCleanManager.getManualImageList().get(currentPos).setSize(deepCleanManager.getManualImageList().get(currentPos).getSize() - photo.getSize());
																	if (photoList.size() > 0) {
																		deepCleanManager.getManualImageList().get(currentPos).setFirstPhoto(deepCleanManager.getManualImageList().get(currentPos).getPhotoList().get(0));
																	}
																	break;
																}
															}
														}
														
														// cleanJunk is called only when at least one photo
														// was queued, with icall as its callback.
														if(DEBUG && !infos.isEmpty()){
															WatchListInterface.cleanJunk(mContext, true,
																	false, infos, icall);
														}
														DisPreferenceFile.updateDeepCleanSize(mContext, delSize);
													}
													// Converts bytes to whole megabytes with rounding:
													// 3,670,016 bytes is 3.5 MB and rounds to 4. It uses
													// selectSize, the size checked at confirm time.
													int clearsize = (int) Math
															.round((double) selectSize / (1024 * 1024));
													Log.d("Jamesxyz", "Class5 released size" + String.valueOf(clearsize));
													if (mContext != null) {
														EventTrackerUtils.trackZSC123Event(mContext, 0, 0, 0, 0,
																clearsize, 0);
													}
													// Always sent, even when photoList was null, so the
													// progress dialog is dismissed and the selection
													// reset.
													mHandler.sendEmptyMessage(MSG_FINISH_DELETEIMAGE);
												};
											}.start();
										}
									}).setNegativeButton(R.string.cleanmgr_fm_cancel, new android.content.DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface arg0, int arg1) {
										}
									}).create();
					dialog.show();
				}
			}
		});
	}

	/**
	 * Sets every photo's checked flag to flag and recounts; when flag is false, count and
	 * selectSize stay 0, which hides the clear button.
	 */
	protected void dealWithAllCheckBox(boolean flag) {
		if (photoList != null) {
			count = 0;
			selectSize = 0;
			for (Photo photo : photoList) {
				photo.setChecked(flag);

				if (flag) {
					selectSize += photo.getSize();
					count++;
				}
			}
			updateClearBn(selectSize, count);
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		// Tablets and phones use different grid layouts.
		if (ActivityUtil.isPadDevice()) {
			// 判断是否是平板
			setContentView(R.layout.cleanmgr_activity_imagegridlist);
		} else {
			setContentView(R.layout.cleanmgr_activity_imagegridlist_phone);
		}
		ActivityUtil.setNavbarColor(this, R.color.cleanmgr_fm_background3_0);
		ActivityUtil.setStatusBarHeight(this, R.id.cleanmgr_fm_statusbar);
		mHandler = new GridHandler(ImageGridViewActivity.this);
		isDelete = false;
		Intent intent = getIntent();
		// Missing extras default to position 0 and group 0; group 0 takes the default branch, the
		// manual list.
		currentPos = intent.getIntExtra("position", 0);
		mGroupId = intent.getIntExtra("groupId", 0);
		name = intent.getStringExtra("name");
		
		deepCleanManager = DeepCleanManager.getInstance(mContext);
		LogUtil.i("cleanmgr_clearball", "currentPos = " + currentPos);
		LogUtil.i("cleanmgr_clearball", "mGroupId = " + mGroupId);

		photoList = new ArrayList<Photo>();
		
		// Size of the manual list only, used to bounds-check the default branch.
		int count = deepCleanManager.getManualImageList().size();
		
		switch (mGroupId) {
		default:
			// finish() does not end onCreate: when the index is out of range, photoList stays the
			// empty list created above, and initView still runs before the activity closes.
			if (count == 0) {
				finish();
			} else if ((count - 1) < currentPos) {
				finish();
			} else {
				photoList = deepCleanManager.getManualImageList().get(currentPos).getPhotoList();
			}
			break;

		case 2:
			if ((deepCleanManager.getOtherImageList().size() - 1) < currentPos) {
				finish();
			} else {
				photoList = deepCleanManager.getOtherImageList().get(currentPos).getPhotoList();
			}
			break;

		case 3:
			if ((deepCleanManager.getCameraImageList().size() - 1) < currentPos) {
				finish();
			} else {
				photoList = deepCleanManager.getCameraImageList().get(currentPos).getPhotoList();
			}
			break;
		}
		for (Photo photo : photoList) {
			LogUtil.d("photo", "get photo " + photo.getPath() + "check ="
					+ photo.isChecked());
		}

		LogUtil.i("cleanmgr_clearball", "in imageGridView mGroupId = "
				+ mGroupId);
		// 缓存
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(
				this, "thumbs");
		// Set memory cache to 25%
		cacheParams.setMemCacheSizePercent(0.25f);
		// 图片的大小
		mImageThumbSize = getResources().getDimensionPixelSize(
				R.dimen.imagegridview_size);
		// The fetcher loads thumbnails at mImageThumbSize and shows photo_empty_small until each
		// one is ready.
		mImageFetcher = new ImageFetcher(this, mImageThumbSize);
		mImageFetcher.setLoadingImage(R.drawable.photo_empty_small);
		mImageFetcher.addImageCache(cacheParams);

		initView();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REMOVE_PHOTO:
			if (data == null) {
				break;
			}
			// OR-ed with the current value, so a deletion reported earlier is not lost when a
			// later result returns false.
			isDelete = data.getBooleanExtra("isdelete", false) || isDelete;
			// Overwritten each time; when true, the child removed every photo and this screen
			// returns at once.
			isAllDelete = data.getBooleanExtra("isalldelete", false);
			
			LogUtil.i("cleanmgr_ui", "isAllDelete=" + isAllDelete);
			LogUtil.i("cleanmgr_ui", "isDelete=" + isDelete);
			if (isAllDelete) {
				onBackPressed();
				break;
			}
			// The refresh flags only change from false to true, so a need found earlier here or by
			// syncWithDeepItem stays set.
			if(mNeedRefreshCacheList==false){
				mNeedRefreshCacheList = data.getBooleanExtra("needRefreshCache",
						false);
			}
			if(mNeedRefreshRemanentList == false){
				mNeedRefreshRemanentList = data.getBooleanExtra("needRefreshRemanent", false);
			}
			if(mNeedRefreshBigFileList == false){
				mNeedRefreshBigFileList = data.getBooleanExtra("needRefreshBigFile", false);
			}
			
			// The child may have removed photos, so photoList is fetched from the manager again,
			// the adapter rebuilt and the checked count and size recomputed.
			if (isDelete) {
				// 单个删除图片，会返回相关变量，需要重新更新界面
				switch (mGroupId) {
				case 1:
					photoList = deepCleanManager.getManualImageList().get(currentPos).getPhotoList();
					break;

				case 2:
					photoList = deepCleanManager.getOtherImageList().get(currentPos).getPhotoList();
					break;

				case 3:
					photoList = deepCleanManager.getCameraImageList().get(currentPos).getPhotoList();
					break;
				default:
					photoList = deepCleanManager.getManualImageList().get(currentPos).getPhotoList();
					break;
				}
				mAdapter = new ImageGridAdapter(mImageFetcher, this, photoList, this, mGroupId,currentPos);
				mGridView.setAdapter(mAdapter);

				if (photoList != null) {
					count = 0;
					selectSize = 0;
					for (Photo photo : photoList) {
						if (photo.isChecked()) {
							selectSize += photo.getSize();
							count++;
						}
					}
					updateClearBn(selectSize, count);
					
				}
				// When the group is now empty, the screen returns to the caller.
				if (photoList.size() <= 0) {
					onBackPressed();
				}

			}
			break;
		}
	}
	
	/**
	 * Reports one deleted file to the other deep-clean lists. The first remnant or cache entry
	 * whose reduceFolderSizeNeeded accepts the path and size sets its refresh flag, and the first
	 * big-file entry with an equal path is removed.
	 */
	private void syncWithDeepItem(String str, long size){
		CopyOnWriteArrayList<CacheSdPackageInfoItem> mCacheInfos = AllRubbishInfoManager.getInstance().getmCacheSdPackageInfosDeep();
		CopyOnWriteArrayList<CacheSdPackageInfoItem> mRemnantInfos = AllRubbishInfoManager.getInstance().getmCanliuResultInfosDeep();
		List<BigFileItem> mBigFileInfos = AllRubbishInfoManager.getInstance().getmdeepCleanBigFileList();
		boolean remnantMatched = false;
		
		for (CacheSdPackageInfoItem info : mRemnantInfos) {
			if(info.reduceFolderSizeNeeded(str, size)){
				mNeedRefreshRemanentList = true;
				remnantMatched = true;
				break;
			}
		}
		// Cache entries are searched only when no remnant entry matched this path, so a
		// match in the remnant list also skips the cache list.
		if(!remnantMatched)
		for(CacheSdPackageInfoItem info : mCacheInfos){
			if(info.reduceFolderSizeNeeded(str, size)){
				mNeedRefreshCacheList = true;
				break;
			}
		}
		// The loop stops right after the removal, so removing inside the index loop skips no
		// element.
		for(int i = 0; i < mBigFileInfos.size(); i++){
			BigFileItem item = mBigFileInfos.get(i);
			if(item.equalPath(str)){
				mBigFileInfos.remove(item);
				mNeedRefreshBigFileList = true;
				break;
			}
		}
	}
	
	@Override
	public void onSelect() {
		selectSize = 0;
		count = 0;
		// 计算选择的图片的整体大小
		for (Photo item : photoList) {
			if (item.isChecked()) {
				selectSize += item.getSize();
				count++;
			}
		}
		updateSizeUI(selectSize, count);
	}

	/**
	 * Also syncs the select-all label: when count equals the list size, the label offers "unselect
	 * all". An empty list also counts as all selected, since 0 equals 0.
	 */
	private void updateSizeUI(long selectSize, int count) {
		updateClearBn(selectSize, count);
		Log.i("cleanmgr_ui", "in updateSizeUI : " + "isAllSelect = " + isAllSelect +"  isNotAllSelect= " + " " + isNotAllSelect+ " count = " + count);
		if (count == photoList.size()) {
			isAllSelect = true;
			rightTextView.setText(R.string.cleanmgr_fm_gallery_un_select_all);
		} else {
			isAllSelect = false;
			rightTextView.setText(R.string.cleanmgr_fm_gallery_select_all);
		}
	}

	/**
	 * With a positive size, the button shows the count and the formatted size. The size string is
	 * split on a space and its first two parts joined, so "1.5 MB" becomes "1.5MB"; the string
	 * must contain a space or formatSize[1] throws. With size 0 or less, the clear area is
	 * disabled and the button hidden.
	 */
	private void updateClearBn(long selectSize, int count) {
		if (selectSize > 0) {
			String formatSize[];
			String sizeStr = FormatsizeToolUtils.newFormat(selectSize);
			formatSize = sizeStr.split(" ");
			mClearButton.setVisibility(View.VISIBLE);
			mClearButton.setEnabled(true);
			mClearButton.setAlpha(1.0f);
			mClearView.setEnabled(true);
			mClearImage.setEnabled(true);
			mClearButton.setText(getResources().getString(R.string.cleanmgr_fm_deepclean_btn_onekeyclean1, Integer.toString(count),
					formatSize[0]+formatSize[1].trim()));
		} else {
			mClearView.setEnabled(false);
			mClearImage.setEnabled(false);
			mClearButton.setVisibility(View.GONE);
		}
		tvSelectCount.setText(String.valueOf(count));
	}

	/**
	 * Always finishes with RESULT_OK and extras telling the caller whether photos were deleted,
	 * whether the whole group went, its position and group id, and whether all were selected.
	 */
	@Override
	public void onBackPressed() {
		// 点击返回
		Intent intent2 = new Intent();
		intent2.putExtra("isdelete", isDelete);
		intent2.putExtra("isalldelete", isAllDelete);
		intent2.putExtra("position", currentPos);
		intent2.putExtra("isallselect", isAllSelect);
		intent2.putExtra("groupId", mGroupId);

		

		setResult(RESULT_OK, intent2);
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the thumbnail cache opened in onCreate.
		mImageFetcher.closeCache();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Recounts from the photos' checked flags when the screen returns, then lets the fetcher
		// load again and redraws the grid.
		onSelect();
		mImageFetcher.setExitTasksEarly(false);
		mAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Lets pending thumbnail work exit early while paused and writes the cache to storage.
		mImageFetcher.setPauseWork(false);
		mImageFetcher.setExitTasksEarly(true);
		mImageFetcher.flushCache();
	}

	/**
	 * Callback handed to WatchListInterface.cleanJunk; both of its methods are empty, so nothing
	 * here reacts to the clean service's start or result notices.
	 */
	private IRemoteCleanCallback.Stub icall = new IRemoteCleanCallback.Stub() {
		@Override
		public void onStartDeleteFile() throws RemoteException {
		}

		@Override
		public void onResult(long delSize) throws RemoteException {
		}
	};

}
