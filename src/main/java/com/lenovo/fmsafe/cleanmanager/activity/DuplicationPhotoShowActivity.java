/*
 * Shows one group of duplicate photos from a date-grouped list as a swipeable full-size pager
 * above a horizontal thumbnail strip, and lets the user tick photos and delete them. The intent
 * picks the date group, the photo group inside it and the starting page. The list comes either
 * from the intent (type 1) or from the shared junk-clean manager. Both adapters hold the same
 * inner list object that CleanTask edits, so each removal is followed by a handler refresh of the
 * pager, strip, title and clean button. After removal the paths go to the clean service, a timer
 * later closes the progress dialog through the handler, and back returns the edited list as the
 * result.
 */
package com.lenovo.fmsafe.cleanmanager.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.lenovo.safecenter.cleanmanager.R;
import com.lenovo.safecenter.cleanmanager.database.DupulicationPhotoDateGroup;
import com.lenovo.safecenter.cleanmanager.database.DupulicationPhotoGroup;
import com.lenovo.safecenter.cleanmanager.database.DupulicationPhotoInfo;
import com.lenovo.safecenter.cleanmanager.external.WatchListInterface;
import com.lenovo.safecenter.cleanmanager.filebrowser.widget.HorizontalListView;
import com.lenovo.safecenter.cleanmanager.imagebrowser.ui.ImageDetailFragment;
import com.lenovo.safecenter.cleanmanager.imagebrowser.util.ImageCache;
import com.lenovo.safecenter.cleanmanager.imagebrowser.util.ImageFetcher;
import com.lenovo.safecenter.cleanmanager.imagebrowser.util.Utils;
import com.lenovo.safecenter.cleanmanager.imagebrowser.widget.HackyViewPager;
import com.lenovo.safecenter.cleanmanager.services.DeleteItemInfo;
import com.lenovo.safecenter.cleanmanager.services.IRemoteCleanCallback;
import com.lenovo.safecenter.cleanmanager.utils.DisPreferenceFile;
import com.lenovo.safecenter.cleanmanager.utils.FormatsizeToolUtils;
import com.lenovo.safecenter.cleanmanager.utils.Tools;
import com.zenderen.utils.log.LogUtil;
import com.zenderen.utils.ui.ActivityUtil;
import com.syteza.safecenter.cleanmanager.appjunkclean.AppJunkCleanManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import zui.app.MessageDialog;
import zui.app.ProgressDialogX;

public class DuplicationPhotoShowActivity extends FragmentActivity{
    private static final String TAG = "DuplicationPhotoShowActivity";
    private static boolean DEBUG = true;
    private Context mContext;
    private HorizontalListView horizontalListView;
    private HackyViewPager mViewPager;
    /**
     * Index of the page shown in the pager. PhotoAdapter also reads and writes this same field to
     * mark the highlighted thumbnail, and CleanTask resets it to 0 when the shown photo is
     * deleted.
     */
    private int mPosition;
    private ImagePagerAdapter pagerAdapter;
    private PhotoAdapter photoAdapter;
    /**
     * Date groups, each holding photo groups, each holding photos. Only the group at
     * mGroupPosition/mChildPosition is shown, but CleanTask searches and prunes every level.
     */
    private List<DupulicationPhotoDateGroup> photoList;
    private TextView fmsafe_title;
    private AppJunkCleanManager appJunkCleanManager;
    private RelativeLayout fmsafe_title_back_ll;
    private static final String IMAGE_CACHE_DIR = "images";
    private int mGroupPosition;
    private int mChildPosition;
    private ImageFetcher mImageFetcher;
    private CheckBox checkbox;
    /**
     * Ticked photos of the shown group, rebuilt by CleanButtonRefresh on each check change;
     * CleanTask copies it when the task is created.
     */
    private List<DupulicationPhotoInfo> delete_list = new ArrayList<DupulicationPhotoInfo>();
    /**
     * Total size and count of delete_list, kept by CleanButtonRefresh for the button text and the
     * dialog text.
     */
    private long all_size = 0;
    private int count = 0;
    private TextView clean_text = null;
    private RelativeLayout clean_ll = null;
    /**
     * Confirmation text; it is only rewritten when the selected size is non-zero, so otherwise it
     * keeps its earlier value.
     */
    private String clean_dialog_text_list;
    private Dialog alertDialog;
    /**
     * Created in onCreate on the UI thread, so messages sent from the timer thread are handled on
     * the UI thread.
     */
    private Handler mHandler = null;
    /**
     * Callback passed to the clean service. Both methods do nothing, so the dialog is closed by
     * the timer started in onPostExecute, not by this callback.
     */
    private IRemoteCleanCallback.Stub icall = new IRemoteCleanCallback.Stub() {
        @Override
        public void onStartDeleteFile() throws RemoteException {

        }

        public void onResult(long filesize) throws RemoteException {

        }
    };
    /**
     * Fires finishClean 5000 ms after a clean is handed to the service; finishClean cancels it.
     */
    private Timer time;
    private TimerTask timetask;
    private ProgressDialogX dialog;
    private static final int MSG_TRANSLATE = 4;
    private static final int REFRESH_FRAGMENT_LIST = 11;
    /**
     * 1 means photoList came with the intent. Any other value means the list belongs to the
     * junk-clean manager, whose image size total is then reduced on each removal.
     */
    private int type = -1;
    private View deleteButton;
    /**
     * Empty until a clean posts its result; finishClean stores detele_size only when this is
     * non-empty.
     */
    private String detele_list_size = "";
    /**
     * Set when the photo on screen is among those deleted, so that the view moves to page 0
     * afterwards.
     */
    private boolean isNeedChangeSelection = false;
    /**
     * Time the progress dialog was shown; finishClean uses it to keep the dialog up for at least
     * 2000 ms.
     */
    private long begin_progressDialog_time = 0;
    /**
     * Sum of the deleted sizes, shown in the final toast and stored in preferences.
     */
    private long detele_size = 0;

    /**
     * Holds the activity only weakly, so a queued message does not keep a finished activity alive;
     * messages that arrive after it is collected are dropped.
     */
    private static final class MyHandler extends Handler {
        WeakReference<DuplicationPhotoShowActivity> mMainActivityWeakReference;
        public MyHandler(DuplicationPhotoShowActivity activity) {
            mMainActivityWeakReference = new WeakReference<DuplicationPhotoShowActivity>(activity);
        }
        @Override
        public void handleMessage(Message msg){
            DuplicationPhotoShowActivity reference = mMainActivityWeakReference.get();
            if (reference == null) return;
            // REFRESH_FRAGMENT_LIST arrives synchronously from RefreshInThread; MSG_TRANSLATE
            // comes through the queue from finishClean.
            switch (msg.what) {
                case REFRESH_FRAGMENT_LIST:
                    reference.MsgRefreshTabList();
                    break;
                case MSG_TRANSLATE:
                    reference.MsgTranslate();
                    break;
            }
            super.handleMessage(msg);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        ActivityUtil.configureStatusBarStyle(this);
            setContentView(R.layout.activity_dupulicationphoto);

        ActivityUtil.setStatusBarHeight(this, R.id.cleanmgr_fm_statusbar);
        ActivityUtil.setNavbarColor(this, R.color.cleanmgr_fm_background3_0);
        View statusbar = findViewById(R.id.cleanmgr_fm_statusbar);
        RelativeLayout fmsafe_title_bar = (RelativeLayout) findViewById(R.id.fmsafe_title_bar);
        // Anchors the title bar below the status bar view, whose height is set to match the system
        // bar.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) fmsafe_title_bar.getLayoutParams();

        params.addRule(RelativeLayout.BELOW, statusbar.getId());

        statusbar.setVisibility(View.VISIBLE);
        ActivityUtil.setStatusBarHeight(this, R.id.cleanmgr_fm_statusbar);

        mHandler = new MyHandler(DuplicationPhotoShowActivity.this);
        fmsafe_title_back_ll = (RelativeLayout) findViewById(R.id.fmsafe_title_back_ll);
        fmsafe_title = (TextView) findViewById(R.id.fmsafe_title);
        checkbox = (CheckBox)findViewById(R.id.checkbox);
        horizontalListView = (HorizontalListView)findViewById(R.id.horizontalListView);

        fmsafe_title_back_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        mContext = this;
        // The strip's thumbnails are loaded by this fetcher at the imagebrowser_size dimension,
        // with photo_empty shown until each one loads.
        ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(mContext,"thumbs");
        cacheParams.setMemCacheSizePercent(0.125f);	// Set memory cache to 12.5% of app memory
        mImageFetcher = new ImageFetcher(mContext, getResources().getDimensionPixelSize(R.dimen.imagebrowser_size));
        mImageFetcher.setLoadingImage(R.drawable.photo_empty);
        mImageFetcher.addImageCache(cacheParams);

        // All three indices are required. If any extra is missing, the activity ends with
        // RESULT_CANCELED before it touches the list.
        mGroupPosition = getIntent().getIntExtra("groupPosition", -1);
        mChildPosition = getIntent().getIntExtra("childPosition", -1);
        mPosition = getIntent().getIntExtra("position", -1);
        if (mGroupPosition == -1||mChildPosition == -1||mPosition == -1) {
            setResult(Activity.RESULT_CANCELED);
            finish();
            return;
        }

        type = getIntent().getIntExtra("type", -1);
        // With type 1 the list is the one unpacked from the intent extra. Otherwise it is the
        // manager's own list, so removals made here also change the manager's data.
        if (type == 1) {
            photoList = getIntent().getParcelableArrayListExtra("data");
        } else {
            appJunkCleanManager = AppJunkCleanManager.getInstance(mContext.getApplicationContext());
            photoList = appJunkCleanManager.getImageList();
        }

        // The title is the one-based position over the group size; for example, position 2 in a
        // group of 5 shows 3/5.
        fmsafe_title.setText((mPosition+1) + "/" + photoList.get(mGroupPosition).getPhotoGroupList().get(mChildPosition).getPhotoGroupList().size());
        // Both adapters get the very same inner list object, so removals that CleanTask makes
        // through photoList change what they report.
        pagerAdapter = new ImagePagerAdapter(getSupportFragmentManager(), photoList.get(mGroupPosition).getPhotoGroupList().get(mChildPosition).getPhotoGroupList());
        photoAdapter = new PhotoAdapter(mContext, photoList.get(mGroupPosition).getPhotoGroupList().get(mChildPosition).getPhotoGroupList(), mPosition);

        horizontalListView.setAdapter(photoAdapter);
        horizontalListView.setOnScrollListener(new HorizontalListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AdapterView<?> adapterView, int scrollState) {
                // Image loading is resumed once the strip comes to rest.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                        // Before Honeycomb pause image loading on scroll to help with performance
                        if (!Utils.hasHoneycomb()) {
                            mImageFetcher.setPauseWork(true);
                        }
                    } else {
                        mImageFetcher.setPauseWork(false);
                    }
                }
            }

            @Override
            public void onScroll(AdapterView<?> adapterView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        horizontalListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping a thumbnail moves the pager; onPageSelected below then syncs the strip,
                // title and checkbox.
                mViewPager.setCurrentItem(position);
            }
        });

        // mViewPager is assigned just below; the click listener only reads it when a tap happens
        // later.
        horizontalListView.setSelection(mPosition);

        mViewPager = (HackyViewPager)findViewById(R.id.cleanmgr_galleryviewer);
        // Keeps one page on each side alive besides the current one.
        mViewPager.setOffscreenPageLimit(1);
        mViewPager.setAdapter(pagerAdapter);
        mViewPager.setCurrentItem(mPosition);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int pos) {
                horizontalListView.setSelection(pos);
                mPosition = pos;
                photoAdapter.selectImage(mPosition);
                checkbox.setChecked(photoList.get(mGroupPosition).getPhotoGroupList().get(mChildPosition).getPhotoGroupList().get(mPosition).isChecked());
                fmsafe_title.setText((mPosition+1) + "/" + photoList.get(mGroupPosition).getPhotoGroupList().get(mChildPosition).getPhotoGroupList().size());

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // The initial state is set before the listener is attached, so it triggers no recount; the
        // CleanButtonRefresh call at the end of onCreate covers that.
        checkbox.setChecked(photoList.get(mGroupPosition).getPhotoGroupList().get(mChildPosition).getPhotoGroupList().get(mPosition).isChecked());
        checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Stores the tick on the photo at mPosition, then rebuilds delete_list and the
                // button text.
                photoList.get(mGroupPosition).getPhotoGroupList().get(mChildPosition).getPhotoGroupList().get(mPosition).setChecked(isChecked);
                CleanButtonRefresh();
            }
        });

        clean_ll = (RelativeLayout) findViewById(R.id.clean_ll);
        clean_text = (TextView) findViewById(R.id.text_clean);
        // A tap asks for confirmation with clean_dialog_text_list, and only the positive button
        // starts CleanTask. CleanButtonRefresh disables this view while nothing is ticked.
        clean_ll.setOnClickListener(new View.OnClickListener() {
                 @Override
                 public void onClick(View view) {
                     LogUtil.w(TAG, "clean_ll onclik");

                     MessageDialog.Builder dialogBuilder = new MessageDialog.Builder(mContext);
                     dialogBuilder.setTitle(R.string.cleanmgr_fm_deepclean_confirm_clean_dialog_title);
                     dialogBuilder.setMessage(clean_dialog_text_list);
                     dialogBuilder.setPositiveButton(R.string.cleanmgr_fm_ok, new DialogInterface.OnClickListener() {
                                 @Override
                                 public void onClick(DialogInterface dialogInterface, int which) {
                                     beginClean();
                                     dialogInterface.dismiss();
                                 }
                            });
                     dialogBuilder.setNegativeButton(R.string.cleanmgr_fm_cancel, new DialogInterface.OnClickListener() {
                                 @Override
                                 public void onClick(DialogInterface dialogInterface, int which) {
                                     dialogInterface.dismiss();
                                 }
                            });
                     dialogBuilder.show();
                 }
             });
        CleanButtonRefresh();
    }

    public void onBackPressed() {
        Intent intent = new Intent();
        // The cast needs photoList to be an ArrayList at run time. The caller receives the edited
        // list, with deleted photos and emptied groups removed.
        intent.putParcelableArrayListExtra("data", (ArrayList<? extends Parcelable>) photoList);
        setResult(Activity.RESULT_OK, intent);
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
     * Recounts the ticked photos of the shown group from scratch. For example, ticked sizes 100
     * and 250 give count 2 and all_size 350, enable the button and show both values. With nothing
     * ticked, the text is hidden and the button disabled, so the dialog cannot open.
     */
    private void CleanButtonRefresh () {
        delete_list.clear();
        all_size = 0;
        count = 0;
        for (DupulicationPhotoInfo info : photoList.get(mGroupPosition).getPhotoGroupList().get(mChildPosition).getPhotoGroupList()) {
            if (info.isChecked()) {
                delete_list.add(info);
                all_size += info.getFileSize();
                count++;
            }
        }
        if (all_size == 0 && count == 0) {
            clean_text.setVisibility(View.GONE);
            clean_ll.setEnabled(false);
        } else {
            clean_ll.setEnabled(true);
            clean_text.setVisibility(View.VISIBLE);
            clean_text.setText(getResources().getString(
                    R.string.cleanmgr_fm_deepclean_btn_onekeyclean1,
                    ""+count,FormatsizeToolUtils.newFormat(all_size).replace(" ","")));
        }
        if (all_size != 0) {
            clean_dialog_text_list = mContext.getResources().getString(R.string.cleanmgr_fm_deepclean_confirm_clean_dialog_text,
                    FormatsizeToolUtils.newFormat(all_size) + mContext.getResources().getString(R.string.cleanmgr_fm_deepclean_scanlist_title4));
        }
    }

    /**
     * The task edits photoList, whose inner lists the pager and strip adapters read, so the task
     * runs on the UI thread, and RefreshInThread refreshes them after each removal.
     */
    private void beginClean() {
        // A new task is made for each clean, and it snapshots delete_list at that moment.
        new CleanTask().executeOnExecutor(getMainExecutor());
    }
    /**
     * Dispatched at once through mHandler, so no layout pass sees the shrunk list before the
     * pager and strip adapters are told.
     */
    private void RefreshInThread() {
        Message msg = new Message();
        msg.what = REFRESH_FRAGMENT_LIST;
        mHandler.dispatchMessage(msg);
    }

    /**
     * Removes the selected photos from the lists and hands their paths to the clean service. All
     * three steps run on the UI thread (see beginClean).
     */
    private class CleanTask extends AsyncTask<String,String,Integer> {
        /**
         * Total of the deleted sizes, summed before removal starts.
         */
        long detele_image_size = 0;
        /**
         * Paths for the clean service, filled at the end of doInBackground.
         */
        List<DeleteItemInfo> deleteItemList = new ArrayList<DeleteItemInfo>();
        /**
         * Snapshot of delete_list taken when the task is created. The refresh after each removal
         * may call CleanButtonRefresh, which clears delete_list, so iterating the original list
         * during removal would fail.
         */
        List<DupulicationPhotoInfo> deleteInfoList = new ArrayList<DupulicationPhotoInfo>(delete_list);

        protected void onPostExecute(Integer f) {
            if (isCancelled()) {
                return;
            }
            // A non-empty value marks the clean as finished for finishClean, which then records
            // the size.
            detele_list_size = mContext.getResources().getString(R.string.cleanmgr_fm_deepclean_logs,FormatsizeToolUtils.newFormat(all_size).replace(" ",""));
            time = new Timer();
            timetask = new TimerTask() {
                public void run() {
                    finishClean();
                }
            };
            // finishClean runs on the Timer's own thread after 5000 ms and posts to mHandler for
            // any UI work.
            time.schedule(timetask, 5000);

            LogUtil.d(TAG,"detele_list.SIZE="+count);
            clean_text.setVisibility(View.GONE);
            clean_ll.setEnabled(false);
            // The paths handed over here were built in doInBackground from the task's copy of delete_list.
            WatchListInterface.cleanJunk(mContext, true, false,deleteItemList, icall);
            // Once the removals are done, moves the pager to page 0 (mPosition was reset in
            // onPreExecute). It clears the flag so that later refreshes recount normally.
            if (isNeedChangeSelection) {
                isNeedChangeSelection = false;
                mViewPager.setCurrentItem(mPosition);
            }
        }

        protected void onCancelled() {
            super.onCancelled();
        }

        protected void onPreExecute() {
            super.onPreExecute();
            // A dialog not yet dismissed by MsgTranslate is reused. The dialog cannot be
            // cancelled, so it stays until the timer path closes it.
            if (dialog == null) {
                dialog = new ProgressDialogX(mContext);
            }
            dialog.setMessage(mContext.getResources().getString(R.string.cleanmgr_fm_deepclean_title_cleaning));
            dialog.setProgress(40);
            dialog.setMax(100);
            dialog.incrementProgressBy(10);
            dialog.show();
            dialog.setCancelable(false);
            begin_progressDialog_time = System.currentTimeMillis();
            // If the shown photo is about to be deleted, the view is moved to page 0 for the
            // refreshes that follow, because its old index may point past the shrunk list.
            if (photoList.get(mGroupPosition).getPhotoGroupList().get(mChildPosition).getPhotoGroupList().get(mPosition).isChecked()) {
                isNeedChangeSelection = true;
                mPosition = 0;
            }
            detele_size = 0;
        }

        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
        }

        protected Integer doInBackground(String... sUrl) {
            // Sums the sizes first (for example, 100 + 250 gives 350), so the total does not
            // depend on whether each path is found below.
            for (DupulicationPhotoInfo info : deleteInfoList) {
                detele_image_size = detele_image_size + info.getFileSize();
            }

            // For each deleted photo, the first photo anywhere in photoList whose path ends with
            // its path is removed. The labelled continue ends the search after that match, so each
            // snapshot entry removes at most one photo.
            nextDeleted:
            for (DupulicationPhotoInfo info : deleteInfoList) {
                for(Iterator dateGroupIterator = photoList.iterator(); dateGroupIterator.hasNext();) {
                    DupulicationPhotoDateGroup dateGroup = (DupulicationPhotoDateGroup)dateGroupIterator.next();
                    for (Iterator photoGroupIterator = dateGroup.getPhotoGroupList().iterator(); photoGroupIterator.hasNext();) {
                        DupulicationPhotoGroup photoGroup = (DupulicationPhotoGroup)photoGroupIterator.next();
                        for(Iterator photoIterator = photoGroup.getPhotoGroupList().iterator(); photoIterator.hasNext();) {
                            DupulicationPhotoInfo dupulicationPhotoInfo = (DupulicationPhotoInfo)photoIterator.next();
                            if (dupulicationPhotoInfo.getFilePath().endsWith(info.getFilePath())) {
                                    if (type != 1) {
                                        // Keeps the manager's image size total in step when the
                                        // list is the manager's own.
                                        appJunkCleanManager.setImageSize(appJunkCleanManager.getImageSize() - dupulicationPhotoInfo.getFileSize());
                                    }
                                    photoIterator.remove();
                                    // A photo group left empty is removed, and then a date group
                                    // left empty, so no empty level remains for the adapters or
                                    // the caller.
                                    if (photoGroup.getPhotoGroupList().size() == 0) {
                                        photoGroupIterator.remove();
                                    }
                                if (dateGroup.getPhotoGroupList().size() == 0) {
                                    dateGroupIterator.remove();
                                }
                                // Refreshes the adapters right after each removal, before the next
                                // search starts.
                                RefreshInThread();
                                continue nextDeleted;
                            }
                        }
                    }
                }
            }
            detele_size = detele_image_size;
            LogUtil.d(TAG,"detele_size="+detele_size);
            // Built from the snapshot rather than from photoList, because those entries have
            // already been removed from photoList.
            deleteItemList.addAll(Tools.getPathFromDupulicationPhotoInfoList(deleteInfoList));
            return null;
        }
    }


    // 通知主线程，操作完毕，准备更新界面
    private void finishClean () {
        // Runs on the Timer thread. It records the deleted size when a result was posted, stops
        // the timer, and then hands the UI work to mHandler.
        LogUtil.d("BnMainService", "icall android.os.Process=" + android.os.Process.myPid());
        LogUtil.d("BnMainService", "icall thread id=" + Thread.currentThread().getId());
        LogUtil.d("BnMainService", "icall thread name=" + Thread.currentThread().getName());
        if (!detele_list_size.equals("")) {
            DisPreferenceFile.updateWeixinCleanSize(mContext, detele_size);
        }
        if (time != null && timetask != null) {
            time.cancel();
            timetask.cancel();
        }
        //进度条至少显示2秒
        if (System.currentTimeMillis() - begin_progressDialog_time > 2000) {
            mHandler.sendEmptyMessage(MSG_TRANSLATE);
        } else {
            // Waits out the rest of 2000 ms; for example, 1500 ms elapsed gives a 500 ms delay.
            // When this is reached through the 5000 ms timer, more than 2000 ms have passed since
            // onPreExecute, so the immediate branch is taken.
            mHandler.sendEmptyMessageDelayed(MSG_TRANSLATE,2000 - (System.currentTimeMillis() - begin_progressDialog_time));
        }
    }

    private void MsgTranslate() {
        // The null check makes a repeated message do nothing, and clearing dialog lets the next
        // clean build a fresh one.
        if (dialog != null) {
            dialog.dismiss();
            Toast.makeText(mContext, getResources().getString(R.string.cleanmgr_fm_deepclean_finish, FormatsizeToolUtils.newFormat(detele_size)), Toast.LENGTH_LONG).show();
            dialog = null;
        }
    }

    private void MsgRefreshTabList() {
        // The pager counts the shown group's list. When the last photo in it is gone, the screen
        // closes and returns the list, as back does.
        if (pagerAdapter.getCount() == 0) {
            onBackPressed();
            return;
        }
        // If the shown photo was deleted, the box is cleared and the title is recomputed against
        // page 0; clearing the box runs its listener, which recounts. Otherwise the selection is
        // recounted directly.
        if (isNeedChangeSelection) {
            checkbox.setChecked(false);
            fmsafe_title.setText((mPosition+1) + "/" + photoList.get(mGroupPosition).getPhotoGroupList().get(mChildPosition).getPhotoGroupList().size());
        } else {
            CleanButtonRefresh();
        }
        // Both adapters must be told once the list shrinks; the pager's POSITION_NONE makes it
        // rebuild every page.
        pagerAdapter.notifyDataSetChanged();
        photoAdapter.notifyDataSetChanged();
    }

    private void syncWithDeepItem (String path,long size) {

    }


    /**
     * Pages through the shown group at full size, with each page a fresh ImageDetailFragment for
     * that photo's URI.
     */
    private class ImagePagerAdapter extends FragmentStatePagerAdapter {

        private final List<DupulicationPhotoInfo> photoList;

        public ImagePagerAdapter(FragmentManager fm, List<DupulicationPhotoInfo> photoList) {
            super(fm);
            this.photoList = photoList;
        }

        @Override
        public int getCount() {
            return photoList.size();
        }

        @Override
        public Fragment getItem(int position) {
            return ImageDetailFragment.newInstance(photoList.get(position).getPathUri());
        }

        @Override
        public int getItemPosition(Object object) {
            // Reporting every item as gone makes notifyDataSetChanged recreate all pages, so after
            // a removal each picture appears at its new index.
            return POSITION_NONE;
        }

    }

    /**
     * Thumbnail strip for the shown group. It has no position field of its own and uses the
     * activity's mPosition for the highlighted item.
     */
    public class PhotoAdapter extends BaseAdapter {
        private final Context mContext;
        private final List<DupulicationPhotoInfo> photoList;

        /**
         * Besides storing the list, the constructor sets the activity's mPosition to select.
         */
        public PhotoAdapter(Context context, List<DupulicationPhotoInfo> photoList, int select) {
            mContext = context;
            this.photoList = photoList;
            mPosition = select;
        }

        /**
         * Moves the highlight and redraws the strip.
         */
        public void selectImage(int position) {
            mPosition = position;
            notifyDataSetChanged();
        }

        public int getSelect() {
            return mPosition;
        }
        @Override
        public int getCount() {
            return photoList.size();
        }

        @Override
        public DupulicationPhotoInfo getItem(int position) {
            return photoList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Reuses rows through ViewHolder. The selected item gets padding_img on all four sides and
         * every other item gets none, so only one thumbnail shows the border.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext)
                        .inflate(R.layout.dupulication_photo_show_grid_item, null);
                holder = new ViewHolder();
                holder.imageview = (ImageView) convertView.findViewById(R.id.imageview);
                holder.imageview_ll = (RelativeLayout) convertView.findViewById(R.id.imageview_ll);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            DupulicationPhotoInfo file = getItem(position);
            mImageFetcher.loadThumb(file.getFilePath(), holder.imageview, Utils.FileType.IMAGE, 0);
            if (mPosition == position) {
                holder.imageview_ll.setPadding(getResources().getDimensionPixelOffset(R.dimen.padding_img),
                        getResources().getDimensionPixelOffset(R.dimen.padding_img),
                        getResources().getDimensionPixelOffset(R.dimen.padding_img),
                        getResources().getDimensionPixelOffset(R.dimen.padding_img));
            } else {
                holder.imageview_ll.setPadding(0,0,0,0);
            }
            return convertView;
        }

        class ViewHolder {
            ImageView imageview;
            RelativeLayout imageview_ll;
        }
    }
}
