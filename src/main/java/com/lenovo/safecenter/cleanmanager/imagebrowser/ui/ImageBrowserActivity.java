/*
 * Shows image groups from DeepCleanManager in three grids (manual, camera, other), lets the user
 * check groups, and deletes the checked ones. onCreate loads the three lists and builds one
 * adapter per grid, all sharing one ImageFetcher. It then posts MSG_FINISH_LOADIMAGE so that
 * BrowserHandler attaches the adapters on the main thread. Selection changes come back through
 * onSelect, which recomputes the checked count and size for the clear button. Deletion runs on a
 * worker thread, and finishDeleteImage then drops the checked groups on the main thread. Tapping a
 * group opens ImageGridViewActivity with request 101, and onActivityResult updates that group from
 * the returned photo list.
 */
package com.lenovo.safecenter.cleanmanager.imagebrowser.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.safecenter.cleanmanager.R;
import com.lenovo.safecenter.cleanmanager.deepclean.DeepCleanManager;
import com.lenovo.safecenter.cleanmanager.imagebrowser.model.Photo;
import com.lenovo.safecenter.cleanmanager.imagebrowser.model.PhotoGroup;
import com.lenovo.safecenter.cleanmanager.imagebrowser.util.ImageCache;
import com.lenovo.safecenter.cleanmanager.imagebrowser.util.ImageFetcher;
import com.lenovo.safecenter.cleanmanager.imagebrowser.util.Utils;
import com.lenovo.safecenter.cleanmanager.utils.DisPreferenceFile;
import com.lenovo.safecenter.cleanmanager.utils.FormatsizeToolUtils;
import com.zenderen.utils.log.LogUtil;
import com.zenderen.utils.ui.ActivityUtil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import zui.app.ActionDialog;

/**
 * Passed as the select listener to each of the three adapters, so onSelect is the single place
 * where the selection totals are rebuilt.
 */
public class ImageBrowserActivity extends Activity implements ImageBrowserGridAdapter.OnBrowserSelectListener {

    private Context mContext;
    protected ProgressDialog progressDialog;
    private boolean isDeleting;
    private TextView mClearButton;
    private View mClearView;
    private ImageView mClearImage;
    /**
     * Message codes handled by BrowserHandler; both are sent through mHandler so their work runs
     * on the main thread.
     */
    private static final int MSG_FINISH_LOADIMAGE = 50;
    private static final int MSG_FINISH_DELETEIMAGE = 1000;
    public static final int IMAGE_SUMSIZE = 102;
    /**
     * Grid ids travel to ImageGridViewActivity as the "groupId" extra and come back in the result,
     * where they choose which list and adapter to update.
     */
    private static final int MANUAL_GRID = 1;
    private static final int OTHER_GRID = 2;
    private static final int CAMERA_GRID = 3;

    private TextView mTitle;
    private ImageView mLeftButton;
    public List<File> pathlist;
    /**
     * Byte total and number of checked groups across all three lists. onSelect recomputes both,
     * and finishDeleteImage resets them to 0.
     */
    private long selectSize;
    private int count;
    private boolean isDelete;
    /**
     * Total size of every group still listed. It starts from the caller's "imagesumsize" extra (0
     * if absent), is rebuilt by recountSumSize after each deletion, and is returned on back.
     */
    private long mSumSize;
    /**
     * One fetcher serves all three adapters, so the lifecycle and scroll calls made on it affect
     * every grid at once.
     */
    private ImageFetcher mImageFetcher;


    private int mImageThumbSize;
    
    private ScrollView mScrollView;
    private GridView mManualGridView;
    private GridView mOtherGridView;
    private GridView mCameraGridView;
    private ImageBrowserGridAdapter gridManualAdapter;
    private ImageBrowserGridAdapter gridOtherAdapter;
    private ImageBrowserGridAdapter gridCameraAdapter;
    private ProgressBar progress;
    /**
     * Copied from the latest ImageGridViewActivity result (each result overwrites them) and passed
     * back unchanged when leaving this screen.
     */
    private boolean mNeedRefreshCacheList = false;
    private boolean mNeedRefreshRemanentList = false;
    private boolean mNeedRefreshBigFileList = false;
    final private Map<Integer, Long> groupSize = new HashMap<Integer, Long>();

    /**
     * The empty initial lists are replaced in onCreate, and the adapters receive these same list
     * objects. Removing groups here therefore shows in the grids after notifyDataSetChanged.
     */
    ArrayList<PhotoGroup> manualGroups = new ArrayList<PhotoGroup>();
    ArrayList<PhotoGroup> otherGroups = new ArrayList<PhotoGroup>();
    ArrayList<PhotoGroup> cameraGroups = new ArrayList<PhotoGroup>();

    /**
     * Created in onCreate, before any message is sent to it by onCreate or by the delete thread.
     */
    private Handler mHandler = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext=this;
        ActivityUtil.configureStatusBarStyle(this);
        setContentView(R.layout.cleanmgr_activity_imagebrowser);
        ActivityUtil.setStatusBarHeight(this, R.id.cleanmgr_fm_statusbar);
        // The handler is built on the main thread, so its no-argument Handler constructor binds it
        // to the main looper, where all its messages run.
        mHandler = new BrowserHandler(this);

        ImageCache.ImageCacheParams cacheParams =
                new ImageCache.ImageCacheParams(this, "thumbs");

        // Set memory cache to 25%
        cacheParams.setMemCacheSizePercent(0.25f);

        mImageThumbSize = getResources().getDimensionPixelSize(R.dimen.imagebrowser_size);


        // The thumbnail size in pixels comes from the imagebrowser_size dimension; photo_empty is
        // set as the fetcher's loading image.
        mImageFetcher = new ImageFetcher(this, mImageThumbSize);
        mImageFetcher.setLoadingImage(R.drawable.photo_empty);
        mImageFetcher.addImageCache(cacheParams);
        // The casts require DeepCleanManager to return ArrayList instances, otherwise a
        // ClassCastException is thrown. The lists must be loaded before initView, which reads
        // their sizes to show or hide each section.
        manualGroups = (ArrayList<PhotoGroup>) DeepCleanManager.
                getInstance(mContext.getApplicationContext()).getManualImageList();
        otherGroups = (ArrayList<PhotoGroup>) DeepCleanManager.
                getInstance(mContext.getApplicationContext()).getOtherImageList();
        cameraGroups = (ArrayList<PhotoGroup>) DeepCleanManager.getInstance(mContext.getApplicationContext()).getCameraImageList();
        initView();
        // The adapters are created here, but they are attached to the grids only when the queued
        // MSG_FINISH_LOADIMAGE is handled after onCreate returns.
        gridManualAdapter = new ImageBrowserGridAdapter(mImageFetcher, this, manualGroups, this);
        gridOtherAdapter = new ImageBrowserGridAdapter(mImageFetcher, this, otherGroups, this);
        gridCameraAdapter = new ImageBrowserGridAdapter(mImageFetcher, this, cameraGroups, this);

        mSumSize = this.getIntent().getLongExtra("imagesumsize",0);

        mHandler.sendEmptyMessage(MSG_FINISH_LOADIMAGE);
    }

    @Override
    public void onBackPressed() {
        // Result code -1 is Activity.RESULT_OK; the caller receives the current total and the
        // three refresh flags.
        Intent intent = new Intent();
        intent.putExtra("imagesumsize",mSumSize);
        intent.putExtra("needRefreshCache", mNeedRefreshCacheList);
        intent.putExtra("needRefreshRemanent", mNeedRefreshRemanentList);
        intent.putExtra("needRefreshBigFile", mNeedRefreshBigFileList);
        ImageBrowserActivity.this.setResult(-1,intent);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the image cache shared by all three grids; no fetch may use it after this.
        mImageFetcher.closeCache();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Lets fetcher tasks run again after onPause stopped them, and refreshes every grid so
        // group changes made while paused are drawn.
        mImageFetcher.setExitTasksEarly(false);
        gridManualAdapter.notifyDataSetChanged();
        gridOtherAdapter.notifyDataSetChanged();
        gridCameraAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unpausing first keeps queued work from waiting on a paused flag, then pending tasks are
        // told to exit early and the cache is flushed.
        mImageFetcher.setPauseWork(false);
        mImageFetcher.setExitTasksEarly(true);
        mImageFetcher.flushCache();
    }


    /**
     * Runs from BrowserHandler: it swaps the progress bar for the scroll view and attaches each
     * adapter to its grid.
     */
    private void finishLoadImage(){
        progress.setVisibility(View.INVISIBLE);
        mScrollView.setVisibility(View.VISIBLE);
        mManualGridView.setAdapter(gridManualAdapter);
        mCameraGridView.setAdapter(gridCameraAdapter);
        mOtherGridView.setAdapter(gridOtherAdapter);
    }

    /**
     * Runs on the main thread after the delete thread finishes. Groups are removed before
     * recountSumSize so the total leaves them out. Count and selectSize are zeroed so updateSizeUI
     * hides the button. Example: checked groups of 3 MB and 2 MB out of 10 MB leave mSumSize at 5
     * MB.
     */
    private void finishDeleteImage() {

        isDeleting = false;

        if (null != progressDialog) {
            progressDialog.dismiss();
        }

        count = 0;
        selectSize = 0;

        removeCheckedGroups(manualGroups);
        removeCheckedGroups(cameraGroups);
        removeCheckedGroups(otherGroups);
        recountSumSize();
        gridManualAdapter.notifyDataSetChanged();
        gridOtherAdapter.notifyDataSetChanged();
        gridCameraAdapter.notifyDataSetChanged();
        updateSizeUI(selectSize, count);
    }

    /** Rebuilds the total from all three lists and stores it in DeepCleanManager. */
    private void recountSumSize() {
        // Empty lists add nothing, so with no groups left the stored image size becomes 0.
        mSumSize = 0;
        for (PhotoGroup photoGroup1 : otherGroups) {
            mSumSize += photoGroup1.getSize();
        }
        for (PhotoGroup photoGroup2 : manualGroups) {
            mSumSize += photoGroup2.getSize();
        }
        for (PhotoGroup photoGroup3 : cameraGroups) {
            mSumSize += photoGroup3.getSize();
        }
        DeepCleanManager.getInstance(mContext.getApplicationContext()).setImageSize(mSumSize);
    }

    /**
     * Walks from the end so that removing index i never shifts an element that has not been
     * visited yet. Example: [A checked, B checked, C]: i=2 keeps C, i=1 removes B, i=0 removes A,
     * leaving [C].
     */
    private void removeCheckedGroups(ArrayList<PhotoGroup> photoGroups) {
        for (int i = photoGroups.size() - 1; i >= 0; i--) {
            if (photoGroups.get(i).isChecked()) {
                photoGroups.remove(i);
            }
        }
    }

    /**
     * Only request 101 from the group click listener is handled, and the result code is not
     * checked. A null data intent leaves everything as it was.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            case 101:
                if (data == null) {
                    return;
                }
                final boolean isdelete = data.getBooleanExtra("isdelete", false);
                mNeedRefreshCacheList = data.getBooleanExtra("needRefreshCache", false);
                mNeedRefreshRemanentList = data.getBooleanExtra("needRefreshRemanent", false);
                mNeedRefreshBigFileList = data.getBooleanExtra("needRefreshBigFile", false);
                // A missing or unknown groupId falls back to manualGroups, because tempGroup
                // starts there and the default branch keeps it.
                int groupid = data.getIntExtra("groupId", 0);
                ArrayList<PhotoGroup> tempGroup = manualGroups;
                switch (groupid) {
                    case MANUAL_GRID:
                        tempGroup = manualGroups;
                        break;
                    case OTHER_GRID:
                        tempGroup = otherGroups;
                        break;
                    case CAMERA_GRID:
                        tempGroup = cameraGroups;
                        break;
                    default:
                        break;
                }
                LogUtil.i("cleanmgr_clearball", "after return back groupId = " + groupid);
                if (isdelete) {

                    int position = data.getIntExtra("position", -1);
                    // When all three lists are already empty, this returns the result to the
                    // caller. The method does not return here, so the steps below still run.
                    if (otherGroups.size() <= 0 && manualGroups.size() <= 0 && cameraGroups.size() <= 0) {
                        onBackPressed();
                    }

                    // A default position of -1, or an index that no longer fits the chosen list,
                    // skips the update entirely.
                    if (position >= 0 && tempGroup.size() > position) {
                        PhotoGroup photoGroup = tempGroup.get(position);
                        // The group's photos are replaced with the list sent back by
                        // ImageGridViewActivity.
                        List<Photo> photoList = data.getParcelableArrayListExtra("photolist");
                        photoGroup.setPhotoList(photoList);
                        LogUtil.i("cleanmgr_clearball", "after back photolist.size = " + photoList.size());
                        long groupsize = 0;
                        // An empty returned list removes the group, and groupsize stays 0.
                        // Otherwise the size is the sum of the photo sizes and the first photo
                        // becomes the cover. Example: photos of 1.5 MB and 0.5 MB give a group
                        // size of 2 MB.
                        if (photoGroup.getPhotoList().size() <= 0) {
                            tempGroup.remove(position);
                        } else {
                            for (Photo photo : photoList) {
                                groupsize += photo.getSize();
                            }

                            photoGroup.setSize(groupsize);
                            photoGroup.setFirstPhoto(photoList.get(0));
                        }
                        // Rebuilt from every list even though only one group changed, so mSumSize
                        // and DeepCleanManager match what is shown.
                        recountSumSize();
                        // Leaves only when all three lists are empty.
                        if (otherGroups.size() <= 0 && manualGroups.size() <= 0 && cameraGroups.size() <= 0) {
                            onBackPressed();
                        } else {
                            // Only the adapter of the returned grid is refreshed. An unknown id
                            // refreshes the manual grid, matching the tempGroup fallback above.
                            switch (groupid) {
                                case MANUAL_GRID:
                                    LogUtil.i("cleanmgr_clearball", "need to update the photogroup size = " + groupsize);
                                    gridManualAdapter.notifyDataSetChanged();
                                    break;
                                case OTHER_GRID:
                                    LogUtil.i("cleanmgr_clearball", "need to update the photogroup size = " + groupsize);
                                    gridOtherAdapter.notifyDataSetChanged();
                                    break;
                                case CAMERA_GRID:
                                    LogUtil.i("cleanmgr_clearball", "need to update the photogroup size = " + groupsize);
                                    gridCameraAdapter.notifyDataSetChanged();
                                    break;
                                default:
                                    gridManualAdapter.notifyDataSetChanged();
                                    break;
                            }
                        }
                    }
                }

                break;
        }
    }

    private void initView() {

        mTitle = (TextView) findViewById(R.id.fmsafe_title);
        mTitle.setText(R.string.cleanmgr_fm_gallery_title);
        mScrollView = (ScrollView) findViewById(R.id.cleanmgr_image_scrollview);
        mManualGridView = (GridView) findViewById(R.id.cleanmgr_image_gridview_manual);
        mOtherGridView = (GridView) findViewById(R.id.cleanmgr_image_gridview_other);
        mCameraGridView = (GridView) findViewById(R.id.cleanmgr_image_gridview_camera);
        progress = (ProgressBar) findViewById(R.id.cleanmgr_filelist_progress);
        LogUtil.i("cleanmgr_ui","manualGroups.size() = "+manualGroups.size());
        LogUtil.i("cleanmgr_ui","otherGroups.size() = "+otherGroups.size());
        LogUtil.i("cleanmgr_ui","cameraGroups.size() = "+cameraGroups.size());

        View tableview = findViewById(R.id.cleanmgr_image_manual_layout);
        // A section whose list is empty is hidden and gets no click or scroll listener; this check
        // runs once, at creation.
        if (null != manualGroups && manualGroups.size() != 0) {
            LogUtil.i("cleanmgr_ui","manualGroups.size() = "+manualGroups.size());
            tableview.setVisibility(View.VISIBLE);
            mManualGridView.setOnItemClickListener(itemManualClickListener);
            mManualGridView.setOnScrollListener(scrollListener);
            // A transparent ColorDrawable removes the grid's pressed highlight.
            mManualGridView.setSelector(new ColorDrawable(0));
        } else {
            tableview.setVisibility(View.GONE);
        }
        tableview = findViewById(R.id.cleanmgr_image_other_layout);
        if (null != otherGroups && otherGroups.size() != 0) {
            tableview.setVisibility(View.VISIBLE);
            mOtherGridView.setSelector(new ColorDrawable(0));
            mOtherGridView.setOnItemClickListener(itemOtherClickListener);
            mOtherGridView.setOnScrollListener(scrollListener);
        } else {
            tableview.setVisibility(View.GONE);
        }
        tableview = findViewById(R.id.cleanmgr_image_camera_layout);
        if (null != cameraGroups && cameraGroups.size() != 0) {
            tableview.setVisibility(View.VISIBLE);
            mCameraGridView.setSelector(new ColorDrawable(0));
            mCameraGridView.setOnItemClickListener(itemCameraClickListener);
            mCameraGridView.setOnScrollListener(scrollListener);
        } else {
            tableview.setVisibility(View.GONE);
        }

        findViewById(R.id.fmsafe_title_settings).setVisibility(View.INVISIBLE);
        mLeftButton = (ImageView) findViewById(R.id.fmsafe_title_back);
        mLeftButton.setImageResource(R.drawable.fmsafe_titlebar_back_selector_black);
        mTitle.setTextColor(Color.parseColor("#191919"));
        mLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through onBackPressed so the title-bar back button returns the same result
                // as the system back key.
                onBackPressed();
            }
        });

        mClearButton = (TextView) findViewById(R.id.cleanmgr_imagegridview_clearbutton_temp);
        mClearImage = (ImageView) findViewById(R.id.cleanmgr_imagegridview_icon_clean_temp);
        mClearView = findViewById(R.id.clean_image_temp);
        mClearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Count is the number of checked groups; with none checked, a toast is shown and
                // no dialog opens.
                if (count < 1) {
                    Toast.makeText(ImageBrowserActivity.this,R.string.cleanmgr_fm_dialog_imagegridview_clear_noclear,Toast.LENGTH_SHORT).show();
                    return;
                }
                String imageCount = ImageBrowserActivity.this.mContext.getResources().getString(R.string.cleanmgr_fm_image);
                // The dialog message uses the checked group count followed by the localized image
                // word.
                String description1 = ImageBrowserActivity.this.mContext.getResources().getString(R.string.cleanmgr_fm_dialog_imagegridview_clear_description1, String.valueOf(count) + imageCount);
                String description2 = FormatsizeToolUtils.newFormat(selectSize).replace(" ", "");
                String imageTempSize = ImageBrowserActivity.this.mContext.getResources().getString(R.string.cleanmgr_fm_dialog_deepclean_tempfile_item2label) + description2;
                new ActionDialog.Builder(ImageBrowserActivity.this.mContext)
                        .setTitle(R.string.cleanmgr_fm_imagebrowser_dialog_title)
                        .setMessage(description1)
                        .setPositiveButton(R.string.cleanmgr_fm_dialog_imagegridview_clear, new DialogInterface.OnClickListener() {
                            private boolean isDeleting;

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The spinner cannot be cancelled by back or by an outside touch.
                                // It blocks the screen until finishDeleteImage dismisses it.
                                progressDialog = new ProgressDialog(ImageBrowserActivity.this);
                                String deleteMessage = getString(R.string.cleanmgr_fm_gallery_deleting);
                                progressDialog.setMessage(deleteMessage);
                                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                                progressDialog.setCancelable(false);
                                progressDialog.setCanceledOnTouchOutside(false);
                                progressDialog.show();
                                isDeleting = true;

                                // The worker only empties the photo lists of checked groups.
                                // Removing the groups themselves is left to the main thread
                                // through MSG_FINISH_DELETEIMAGE.
                                new Thread("DiskCleanImageGridViewActivityDeleteThread") {
                                    @Override
                                    public void run() {
                                        deletePhotoGroupList(manualGroups);
                                        deletePhotoGroupList(cameraGroups);
                                        deletePhotoGroupList(otherGroups);
                                        mHandler.sendEmptyMessage(MSG_FINISH_DELETEIMAGE);
                                    }
                                }.start();
                            }
                        })
                        .setNegativeButton(R.string.cleanmgr_fm_cancel, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .create().show();

            }
        });
    }

    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView absListView, int scrollState) {
            // The fetcher is paused while flinging only below Honeycomb; on later versions a fling
            // never pauses it. Any other scroll state resumes work.
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                if (!Utils.hasHoneycomb()) {
                    mImageFetcher.setPauseWork(true);
                }
            } else {
                mImageFetcher.setPauseWork(false);
            }
        }

        @Override
        public void onScroll(AbsListView absListView, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
        }
    };

    /**
     * Only the photo lists of checked groups are emptied here; finishDeleteImage then removes
     * those groups from the lists. The cast requires getPhotoList to return an ArrayList, or a
     * ClassCastException is thrown.
     */
    private void deletePhotoGroupList(ArrayList<PhotoGroup> photoGroups){
        List<PhotoGroup> tempGroup = new ArrayList<PhotoGroup>();
        for (PhotoGroup photoGroup : photoGroups){
            if (photoGroup.isChecked()){
                ArrayList<Photo> delPhotoList = (ArrayList<Photo>)photoGroup.getPhotoList();
                deletePhotoList(delPhotoList);
                delPhotoList.clear();
            }else {
                tempGroup.add(photoGroup);
            }
        }
    }

    /**
     * Runs on the delete thread. It adds up each photo's size, deletes the photo, and reports the
     * sum to DisPreferenceFile. A null list reports 0. Example: photos of 100 and 250 bytes report
     * 350.
     */
    private long deletePhotoList(ArrayList<Photo> photoList) {
        long sizeDeleted = 0;
        if(photoList!=null){
            for (Photo photo : photoList) {
                sizeDeleted += photo.getSize();
                photo.getPath();
                photo.delete(this);
                isDelete = true;
            }
        }
        DisPreferenceFile.updateDeepCleanSize(mContext, sizeDeleted);
        return sizeDeleted;
    }

    /**
     * One listener per grid, each carrying the grid id used to find the group and sent on to
     * ImageGridViewActivity.
     */
    private CustomOnItemClickListener itemManualClickListener = new CustomOnItemClickListener(MANUAL_GRID);
    private CustomOnItemClickListener itemOtherClickListener = new CustomOnItemClickListener(OTHER_GRID);
    private CustomOnItemClickListener itemCameraClickListener = new CustomOnItemClickListener(CAMERA_GRID);

    public class CustomOnItemClickListener implements AdapterView.OnItemClickListener {

        protected int groupId = 0;

        public CustomOnItemClickListener(int groupId) {
            this.groupId = groupId;
        }

        /**
         * The click position is used directly as an index into the matching list, so adapter
         * positions must line up with list order.
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            PhotoGroup photoGroup;
            switch (groupId) {
                case MANUAL_GRID:
                    photoGroup = manualGroups.get(position);
                    break;
                case OTHER_GRID:
                    photoGroup = otherGroups.get(position);
                    break;
                case CAMERA_GRID:
                    photoGroup = cameraGroups.get(position);
                    break;
                default:
                    photoGroup = manualGroups.get(position);
                    break;
            }
            Intent intent = new Intent(ImageBrowserActivity.this, ImageGridViewActivity.class);
            intent.putExtra("name", photoGroup.getName());
            intent.putExtra("position", position);
            intent.putExtra("groupId", groupId);
            // The cast needs the photo list to be an ArrayList of Parcelable photos. The child
            // gets a copy of this list, and its changes come back only through onActivityResult.
            intent.putParcelableArrayListExtra("photolist", (ArrayList<? extends Parcelable>) photoGroup.getPhotoList());
            LogUtil.i("cleanmgr_clearball", "groupId = " + groupId + "before go into gridview photolist.size = " + photoGroup.getPhotoList().size());
            System.gc();
            // Request code 101 is the only one that onActivityResult handles.
            startActivityForResult(intent, 101);
        }
    }


    /**
     * Static and holding only a WeakReference, so queued messages do not keep a finished activity
     * reachable. Messages that arrive after it has been collected are dropped.
     */
    private static class BrowserHandler extends Handler {
        WeakReference<ImageBrowserActivity> activityWeakReference;

        BrowserHandler(ImageBrowserActivity activity) {
            activityWeakReference = new WeakReference<ImageBrowserActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ImageBrowserActivity activity = activityWeakReference.get();
            if (activity != null) {
                switch (msg.what) {
                    case MSG_FINISH_LOADIMAGE:
                        activity.finishLoadImage();
                        break;
                    case MSG_FINISH_DELETEIMAGE:
                        activity.finishDeleteImage();
                        break;
                    default:
                        break;
                }

            }
        }
    }

    /**
     * Rebuilt from scratch over all three lists on every call, so repeated or duplicate
     * notifications give the same totals. Example: checked manual groups of 4 MB and an other
     * group of 1 MB give a selectSize of 5 MB and a count of 2.
     */
    @Override
    public void onSelect() {
        selectSize = 0;
        count = 0;

        for (PhotoGroup photoGroup : manualGroups) {
            if (photoGroup.isChecked()) {
                selectSize += photoGroup.getSize();
                count++;
            }
        }

        for (PhotoGroup photoGroup : cameraGroups) {
            if (photoGroup.isChecked()) {
                selectSize += photoGroup.getSize();
                count++;
            }
        }

        for (PhotoGroup photoGroup : otherGroups) {
            if (photoGroup.isChecked()) {
                selectSize += photoGroup.getSize();
                count++;
            }
        }

        Log.i("ImageBrowser", "get a change selectSize = " + selectSize);
        updateSizeUI(selectSize, count);
    }

    private void updateSizeUI(long cleanSize, final int count) {
        updateClearBn(cleanSize, count);
    }

    /**
     * The button depends on the byte size, not the count, so checked groups that total 0 bytes
     * still hide it. The formatted size must contain a space, because index 1 is read and joined
     * to the number with no space between them.
     */
    private void updateClearBn(long cleanSize, final int count) {
        if (cleanSize > 0) {
            String[] cleannumunit = FormatsizeToolUtils.newFormat(cleanSize).split(" ");
            mClearView.setEnabled(true);
            mClearImage.setEnabled(true);
            mClearButton.setVisibility(View.VISIBLE);
            mClearButton.setEnabled(true);
            String clearbutton = getResources().getString(R.string.cleanmgr_fm_deepclean_btn_onekeyclean1, Integer.toString(count), cleannumunit[0] + cleannumunit[1].trim());
            mClearButton.setText(clearbutton);
        } else {
            mClearView.setEnabled(false);
            mClearImage.setEnabled(false);
            mClearButton.setVisibility(View.GONE);
        }
    }
}
