/*
 * Shows the photos of one deep-clean image group in a swipeable pager and lets the user delete the
 * photo on screen. onCreate uses the mGroupId extra to pick a group list from DeepCleanManager and
 * the mPosition extra to pick a group in it, then opens the pager at the photo index from the
 * position extra. A confirmed delete takes the photo out of the list and deletes the file. It
 * lowers the group and total sizes in DeepCleanManager, prunes matching entries in
 * AllRubbishInfoManager's deep lists and rebuilds the pager. When the group becomes empty it is
 * dropped from its list. Going back returns RESULT_OK with flags that tell the caller what
 * changed.
 */
package com.lenovo.safecenter.cleanmanager.imagebrowser.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.lenovo.safecenter.cleanmanager.AllRubbishInfoManager;
import com.lenovo.safecenter.cleanmanager.BigFileItem;
import com.lenovo.safecenter.cleanmanager.CacheSdPackageInfoItem;
import com.lenovo.safecenter.cleanmanager.R;
import com.lenovo.safecenter.cleanmanager.deepclean.DeepCleanManager;
import com.lenovo.safecenter.cleanmanager.external.WatchListInterface;
import com.lenovo.safecenter.cleanmanager.imagebrowser.model.Photo;
import com.lenovo.safecenter.cleanmanager.imagebrowser.model.PhotoGroup;
import com.lenovo.safecenter.cleanmanager.imagebrowser.widget.HackyViewPager;
import com.lenovo.safecenter.cleanmanager.services.DeleteItemInfo;
import com.lenovo.safecenter.cleanmanager.services.IRemoteCleanCallback;
import com.lenovo.safecenter.cleanmanager.utils.DisPreferenceFile;
import com.zenderen.utils.AnalyticsTracker.EventTrackerUtils;
import com.zenderen.utils.ui.ActivityUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import zui.app.MessageDialog;

public class GalleryFileActivity extends FragmentActivity {
	private static final String TAG = "GalleryFileActivity";
	private static final String IMAGE_CACHE_DIR = "images";

	private ViewPager mViewPager;

	private ImagePagerAdapter pagerAdapter;

	private ImageView mLeftButton;

	private List<Photo> photoList;

	private View deleteButton;
	/**
	 * Index of the photo to show first, read from the "position" extra; currentPos is the index of
	 * the group, not of a photo.
	 */
	private int mPosition;
	/**
	 * Set once any delete is confirmed, including the case where there is nothing to delete, and
	 * returned as "isdelete".
	 */
	private boolean isDelete;
	/**
	 * These three flags go back to the caller in onBackPressed; only the big-file flag is set
	 * here, by syncWithDeepItem.
	 */
	private boolean mNeedRefreshCacheList = false;
	private boolean mNeedRefreshRemanentList = false;
	private boolean mNeedRefreshBigFileList = false;

	private DeepCleanManager deepCleanManager;
	/**
	 * Chooses how a photo is deleted: through WatchListInterface.cleanJunk when true, or by
	 * Photo.delete when false.
	 */
	private static boolean DEBUG = true;

	private MessageDialog alertDialog;

	/**
	 * Callback passed to cleanJunk; both methods have empty bodies, so the clean's progress and
	 * result are not used by this screen.
	 */
	private IRemoteCleanCallback.Stub icall = new IRemoteCleanCallback.Stub() {

		@Override
		public void onStartDeleteFile() throws RemoteException {
		}

		@Override
		public void onResult(long totalcleaned) throws RemoteException {
		}
	};


	private Context mContext ;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Pads and phones get different layouts, and each layout must hold the title, pager, back
		// and delete views looked up below.
		if(ActivityUtil.isPadDevice()) {
			setContentView(R.layout.cleanmgr_activity_galleryfile);
		} else {
			setContentView(R.layout.cleanmgr_activity_galleryfile_phone);
		}
		mContext = this;
		isDelete = false;

		TextView mTitleText = (TextView) findViewById(R.id.tv_title);
		mTitleText.setText(R.string.picture_browsing);

		// currentPos picks the group inside the chosen list; for example mGroupId 3 with
		// currentPos 1 shows the photos of the second camera group.
		currentPos = getIntent().getIntExtra("mPosition", 0);
		mGroupId = getIntent().getIntExtra("mGroupId",0);
		deepCleanManager = DeepCleanManager.getInstance(mContext);
		// Group ids: 2 = other images, 3 = camera images, anything else = manual images
		switch (mGroupId) {
		case 2:
			// size - 1 < currentPos means the index is past the end; with 2 groups, currentPos 2
			// gives 1 < 2 and the activity finishes. onCreate still runs to the end with photoList
			// null, which the adapter treats as no pages.
			if (deepCleanManager.getOtherImageList().size() - 1 < currentPos) {
				finish();
			} else {
				photoList = deepCleanManager.getOtherImageList().get(currentPos).getPhotoList();
			}
			break;
		case 3:
			if (deepCleanManager.getCameraImageList().size() - 1 < currentPos) {
				finish();
			} else {
				photoList = deepCleanManager.getCameraImageList().get(currentPos).getPhotoList();
			}
			break;
		case 1:
		default:
			if (deepCleanManager.getManualImageList().size() - 1 < currentPos) {
				finish();
			} else {
				photoList = deepCleanManager.getManualImageList().get(currentPos).getPhotoList();
			}
			break;
		}

		mPosition = getIntent().getIntExtra("position", 0);
		pagerAdapter = new ImagePagerAdapter(getSupportFragmentManager(),
				photoList);

		mViewPager = (HackyViewPager) findViewById(R.id.cleanmgr_galleryviewer);
		// Keeps one page on each side of the current one alive while swiping.
		mViewPager.setOffscreenPageLimit(1);
		mViewPager.setAdapter(pagerAdapter);
		mViewPager.setCurrentItem(mPosition);

		mLeftButton = (ImageView) findViewById(R.id.img_back);
		mLeftButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		deleteButton = findViewById(R.id.cleanmgr_imagegridview_clearbutton);
		deleteButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// A second tap while the dialog is open does not stack another dialog.
				if (alertDialog != null && alertDialog.isShowing()) {
					return;
				}
				String msg = getResources().getString(
						R.string.cleanmgr_fm_dialog_imagegridview_clear_description1, 
						getResources().getString(R.string.cleanmgr_fm_this_image));
				alertDialog = new MessageDialog.Builder(
						GalleryFileActivity.this).setDialogCenter(true)
						.setTitle(R.string.cleanmgr_fm_imagebrowser_dialog_title)
						.setMessage(msg).setPositiveButton(
								R.string.cleanmgr_fm_dialog_imagegridview_clear,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {

										// The page on screen is the index of the photo to delete
										// in photoList.
										int currentItem = mViewPager
												.getCurrentItem();
										List<DeleteItemInfo> pathArray = new ArrayList<DeleteItemInfo>();
										// If the list is null or the index is out of range, the
										// else branch only marks a delete and leaves the screen.
										if (photoList != null
												&& (currentItem < photoList
														.size())) {
											Photo removePhoto = photoList
													.remove(currentItem);
											long size = removePhoto.getSize();
											String itemPath = removePhoto.getPath();
											syncWithDeepItem(itemPath,size);
											// With DEBUG set, the path goes to cleanJunk as a
											// one-item list.
											if (DEBUG) {
												pathArray.add(new DeleteItemInfo(removePhoto
														.getPath(), 17));
												WatchListInterface.cleanJunk(mContext,true,false,
														pathArray, icall);
											} else {
												removePhoto.delete(getApplicationContext());
											}
											
											switch (mGroupId) {
											case 2:
												// The group's size drops by the removed photo's
												// size; for example 5,000,000 minus 1,200,000 gives
												// 3,800,000. If photos remain, the group's first
												// photo is reset to the new head of its list.
												deepCleanManager.getOtherImageList()
														.get(currentPos).setSize(
																deepCleanManager
																		.getOtherImageList()
																		.get(currentPos)
																		.getSize()
																		- removePhoto
																				.getSize());
												if (photoList.size() > 0) {
													deepCleanManager.getOtherImageList().get(
															currentPos).setFirstPhoto(
															deepCleanManager.getOtherImageList()
																	.get(currentPos).getPhotoList().get(
																			0));
												}
												break;
											case 3:
												deepCleanManager.getCameraImageList()
														.get(currentPos).setSize(
																deepCleanManager
																		.getCameraImageList()
																		.get(currentPos)
																		.getSize()
																		- removePhoto
																				.getSize());
												if (photoList.size() > 0) {
													deepCleanManager.getCameraImageList().get(
															currentPos).setFirstPhoto(
															deepCleanManager.getCameraImageList()
																	.get(currentPos).getPhotoList().get(
																			0));
												}
												break;
											case 1:
											default:
												deepCleanManager.getManualImageList()
														.get(currentPos).setSize(
																deepCleanManager
																		.getManualImageList()
																		.get(currentPos)
																		.getSize()
																		- removePhoto
																				.getSize());
												if (photoList.size() > 0) {
													deepCleanManager.getManualImageList().get(
															currentPos).setFirstPhoto(
															deepCleanManager.getManualImageList()
																	.get(currentPos).getPhotoList().get(
																			0));
												}
												break;
											}
											// The total image size in DeepCleanManager drops by
											// the same amount.
											deepCleanManager.setImageSize(deepCleanManager
													.getImageSize()
													- removePhoto.getSize());

											// A new adapter is built so the pager drops the
											// removed page. The same index then shows the photo
											// that moved into it, and ViewPager clamps it to the
											// last page when the last photo was removed.
											pagerAdapter = new ImagePagerAdapter(
													getSupportFragmentManager(),
													photoList);
											mViewPager
													.setAdapter(pagerAdapter);
											mViewPager
													.setCurrentItem(currentItem);

											isDelete = true;
											// Passes the freed byte count to
											// DisPreferenceFile.updateDeepCleanSize.
											DisPreferenceFile.updateDeepCleanSize(GalleryFileActivity.this.getApplicationContext(), size);
											// isAllRemove must be set before onBackPressed, which
											// copies it into the result intent; the now empty
											// group is then removed from its list.
											if (photoList.size() <= 0) {
												isAllRemove = true;
												switch (mGroupId) {
												case 2:
													deepCleanManager.getOtherImageList()
															.remove(currentPos);
													break;
												case 3:
													deepCleanManager.getCameraImageList()
															.remove(currentPos);
													break;
												case 1:
												default:
													deepCleanManager.getManualImageList()
															.remove(currentPos);
													break;
												}
												onBackPressed();
											}
											// The division is done in double, so Math.round rounds
											// to the nearest MiB. For example, 3,500,000 bytes
											// gives 3, and 600,000 bytes gives 1.
											int releasedBySimpleClean = (int) Math
													.round(size / (1024.0 * 1024));
											Log.d("CleanTrace", "Class5 released size"
													+ releasedBySimpleClean);

											// The freed size in MiB is sent to the analytics
											// tracker; all other counters are zero.
											if (mContext != null) {
												EventTrackerUtils.trackZSC123Event(mContext,0,0,0,0,
														releasedBySimpleClean,0);
											}

										} else {
											GalleryFileActivity.this.isDelete = true;
											onBackPressed();
										}
									}
								}).setNegativeButton(
								R.string.cleanmgr_fm_cancel,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// Cancel only closes the dialog; nothing is removed.
										alertDialog.dismiss();
									}
								}).create();
				alertDialog.show();
			}
		});
	}
	/**
	 * Keeps AllRubbishInfoManager's deep lists in step after a photo is deleted. Every item in the
	 * mCanliuResultInfosDeep list is asked to reduce its folder size by the deleted path and size.
	 * The cache list gets the same call only while mNeedRefreshRemanentList is false. The big-file
	 * list loses its first entry whose path matches.
	 */
	private void syncWithDeepItem(String itemPath , long size){
		CopyOnWriteArrayList<CacheSdPackageInfoItem> mCacheSdPackageInfosDeep = AllRubbishInfoManager.getInstance().getmCacheSdPackageInfosDeep();
		CopyOnWriteArrayList<CacheSdPackageInfoItem> mCanliuResultInfosDeep   = AllRubbishInfoManager.getInstance().getmCanliuResultInfosDeep();
		List<BigFileItem> mBigFileListDeep = AllRubbishInfoManager.getInstance().getmdeepCleanBigFileList();
		for (CacheSdPackageInfoItem item : mCanliuResultInfosDeep) {
			item.reduceFolderSizeNeeded(itemPath, size);
		}
		if(!mNeedRefreshRemanentList){
			for (CacheSdPackageInfoItem item : mCacheSdPackageInfosDeep) {
				item.reduceFolderSizeNeeded(itemPath, size);
			}
		}
		for (int i = 0; i < mBigFileListDeep.size(); i++) {
			BigFileItem item = mBigFileListDeep.get(i);
			// The loop stops right after the removal, so at most one big file is removed and
			// indexing never continues over the shifted list; finding one marks the big-file list
			// for refresh.
			if(item.equalPath(itemPath)){
				mBigFileListDeep.remove(item);
				mNeedRefreshBigFileList = true;
				break;
			}
		}
		
	}

	/**
	 * currentPos and mGroupId are -1 until onCreate reads the intent; isAllRemove becomes true
	 * only when the last photo of the group is deleted.
	 */
	private int currentPos = -1;
	private int mGroupId = -1;
	private boolean isAllRemove = false;

	/**
	 * The back key, the back image and the delete of the last photo all end here. The result is
	 * always RESULT_OK, and the caller tells what happened from the five boolean extras.
	 */
	@Override
	public void onBackPressed() {
		Intent data = new Intent();
		data.putExtra("isdelete", isDelete);
		data.putExtra("isalldelete", isAllRemove);
		data.putExtra("needRefreshCache", mNeedRefreshCacheList);
		data.putExtra("needRefreshRemanent", mNeedRefreshRemanentList);
		data.putExtra("needRefreshBigFile", mNeedRefreshBigFileList);
		setResult(Activity.RESULT_OK, data);
		finish();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	/**
	 * The adapter that backs the ViewPager, one detail fragment per photo.
	 */
	private class ImagePagerAdapter extends FragmentStatePagerAdapter {
		/**
		 * Holds the same list object as the activity, so removals made there show up in getCount
		 * once the adapter is rebuilt.
		 */
		private final List<Photo> photoList;

		public ImagePagerAdapter(FragmentManager fm, List<Photo> fileList) {
			super(fm);
			this.photoList = fileList;
		}

		@Override
		public int getCount() {

			// A null list, as after the early finish in onCreate, gives zero pages.
			return photoList != null ? photoList.size() : 0;
		}

		@Override
		public Fragment getItem(int position) {

			// Each page is a new ImageDetailFragment built from the photo's path URI; the state
			// adapter can destroy and rebuild these as pages move out of range.
			return ImageDetailFragment.newInstance(photoList.get(position)
					.getPathUri());
		}

	}

}
