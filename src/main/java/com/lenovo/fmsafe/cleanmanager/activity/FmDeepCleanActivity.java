/*
 * Runs the deep-clean scan screen: it resets a completion flag in shared preferences, restarts the
 * watch-list scan, then polls every 500 ms through MyHandler until the flag is true and starts a
 * DeepCleanManager scan tagged with its start time. The scan listener writes sizes and finished
 * states into a six-item list and posts messages, and handleMessage then updates the views. When
 * all six categories finish, the total minus duplicates is shown and the rows open
 * FmDeepCleanTabActivity, whose returned sizes replace the list and are rendered again. Data,
 * views, listener and result handling all share one six-item index order.
 */
package com.lenovo.fmsafe.cleanmanager.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.lenovo.fmsafe.cleanmanager.model.FmDeepCleanScanItem;
import com.lenovo.safecenter.cleanmanager.R;
import com.lenovo.safecenter.cleanmanager.deepclean.DeepCleanManager;
import com.lenovo.safecenter.cleanmanager.external.DiskCleanInterface;
import com.lenovo.safecenter.cleanmanager.external.WatchListInterface;
import com.lenovo.safecenter.cleanmanager.utils.CleanAnalyticsTracker;
import com.lenovo.safecenter.cleanmanager.utils.DisPreferenceFile;
import com.lenovo.safecenter.cleanmanager.utils.FormatsizeToolUtils;
import com.lenovo.safecenter.cleanmanager.utils.LenovoSharePrefsUtils;
import com.lenovo.safecenter.cleanmanager.utils.Tools;
import com.zenderen.utils.Interpolator.QuadInterpolator;
import com.zenderen.utils.log.LogUtil;
import com.zenderen.utils.ui.ActivityUtil;
import com.zenderen.utils.ui.StatusBarUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class FmDeepCleanActivity extends FragmentActivity {
    private static final String TAG ="FmDeepCleanActivity";
    private Context mContext;
    /**
     * Message codes dispatched in MyHandler.handleMessage; each one maps to a single UI step, so
     * the steps run one at a time in the order they were queued.
     */
    private static final int MSG_RETURN_FROM_TAB  = 0;
    private static final int MSG_FINISH_SCAN  = 1;
    private static final int MSG_REFRESH_TEXT  = 2;
    private static final int MSG_REFRESH_SCAN_LIST  = 3;
    private static final int MSG_INIT_DATA  = 4;
    private static final int MSG_FINISH_SELF  = 5;
    private static final int MSG_DEEP_CLEAN_SCAN  = 6;
    private int StatusBar;
    protected long mPhoneTotalSize;
    protected long mRemanentSize ;
    private DisplayMetrics mDisplayMetrics;

    private LinearLayout loading_below;
    private TextView title_text;
    private ImageView title_back;
    private ImageView title_setting;
    private RelativeLayout title_setting_ll;
    private TextView scan_show_text;
    private TextView text_loading_all_size;
    private TextView text_loading_all_size_unit;

    private TextView scan_cache_text;
    private TextView scan_bigfile_text;
    private TextView scan_lessapp_text;
    private TextView scan_image_text;
    private TextView scan_audio_text;
    private TextView scan_vedio_text;

    private TextView scan_cache_size;
    private TextView scan_bigfile_size;
    private TextView scan_lessapp_size;
    private TextView scan_image_size;
    private TextView scan_audio_size;
    private TextView scan_vedio_size = null;

    private ImageView scan_cache_imageview;
    private ImageView scan_bigfile_imageview;
    private ImageView scan_lessapp_imageview;
    private ImageView scan_image_imageview;
    private ImageView scan_audio_imageview;
    private ImageView scan_vedio_imageview;

    private LinearLayout scan_cache_ll;
    private LinearLayout scan_bigfile_ll;
    private LinearLayout scan_lessuse_ll;
    private LinearLayout scan_image_ll;
    private LinearLayout scan_audio_ll;
    private LinearLayout scan_vedio_ll = null;
    private List<TextView> scan_list_text_view;
    private List<TextView> scan_list_size_view;
    private List<ImageView> scan_list_image_view;
    private TextView goto_tab_btn = null;
    private long all_size = 0;
    /**
     * Running total in bytes of the six item sizes. MsgRefreshScanList rebuilds it from zero and
     * MsgFinishScan then subtracts the duplicate size from it, so a refresh must run before every
     * finish step.
     */
    private long handler_all_size = 0;
    /**
     * When false, the next MsgFinishScan skips the zoom animation; MsgFinishScan sets it back to
     * true after checking it, so clearing it suppresses only one pulse.
     */
    private Boolean is_anmition = true;
    private static   long MB_SIZE = 1024 * 1024 * 1024;
    /**
     * Six items in a fixed order: 0 cache, 1 big files, 2 less-used apps, 3 images, 4 audio, 5
     * video. The view lists, the scan listener, onActivityResult and the row click handlers all
     * index by this order, so a reorder must change every one of them.
     */
    private ArrayList<FmDeepCleanScanItem> scan_list_data;
    private Handler mHandler = null;
    private ImageView loading_image_circle = null;
    /**
     * Set by gotoTabActivity and cleared in onResume, so taps made between launching the tab
     * screen and coming back to this one are ignored.
     */
    private Boolean startActivity = false;

    private RelativeLayout title_back_ll = null;
    /**
     * Start time in milliseconds of the current scan, also passed as its task id; callbacks with
     * another id are ignored, and the five-minute cutoff is measured from this value.
     */
    private long thread_start_time;
    private long current_month_all_size = 0;
    private DeepCleanManager deepCleanManager;

    /**
     * Holds the activity only through a WeakReference so queued or delayed messages do not keep a
     * finished activity reachable; a message that arrives after the activity is collected is
     * dropped.
     */
    private static final class MyHandler extends Handler {
        WeakReference<FmDeepCleanActivity> mMainActivityWeakReference;
        public MyHandler(FmDeepCleanActivity activity) {
            mMainActivityWeakReference = new WeakReference<FmDeepCleanActivity>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            FmDeepCleanActivity activity = mMainActivityWeakReference.get();

            if (activity == null){
                return;
            }
            switch (msg.what){
                case MSG_RETURN_FROM_TAB :
                    activity.MsgReturnFromTab();
                    break;
                case MSG_FINISH_SCAN :
                    activity.MsgFinishScan();
                    break;
                case MSG_REFRESH_TEXT :
                    activity.MsgRefreshText(msg.obj + "");
                    break;
                case MSG_REFRESH_SCAN_LIST:
                    activity.MsgRefreshScanList();
                    break;
                case MSG_FINISH_SELF:
                    activity.finish();
                    break;
                // Polls every 500 ms until the flag that onCreate reset to false becomes true,
                // then starts the deep scan once. If the flag stays false, the polling goes on
                // until onDestroy clears the queue.
                case MSG_DEEP_CLEAN_SCAN:
                    if (LenovoSharePrefsUtils.getBoolean(activity, "complete_scan_and_insert_junk", false)){
                        activity.startDeepCleanScan();
                    }else{
                        this.sendEmptyMessageDelayed(MSG_DEEP_CLEAN_SCAN, 500);
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Receives the sizes sent back by FmDeepCleanTabActivity, which is launched with request code
     * 100; requestCode itself is not checked. Only resultCode 0 with non-null data changes state:
     * the six extras overwrite the item sizes in the fixed index order, with 0 for a missing
     * extra. Result 200 is only logged and any other code is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data == null){
            return;
        }
        switch (resultCode) {
            case 0:
                LogUtil.i(TAG, "cache=" + data.getLongExtra("cache",0));
                LogUtil.i(TAG, "bigfile=" + data.getLongExtra("bigfile",0));
                LogUtil.i(TAG, "lessapp=" + data.getLongExtra("lessapp",0));
                LogUtil.i(TAG, "image=" + data.getLongExtra("image",0));
                LogUtil.i(TAG, "audio=" + data.getLongExtra("audio",0));
                LogUtil.i(TAG, "vedio=" + data.getLongExtra("vedio",0));

                scan_list_data.get(0).setItem_size(data.getLongExtra("cache",0));
                scan_list_data.get(1).setItem_size(data.getLongExtra("bigfile",0));
                scan_list_data.get(2).setItem_size(data.getLongExtra("lessapp",0));
                scan_list_data.get(3).setItem_size(data.getLongExtra("image",0));
                scan_list_data.get(4).setItem_size(data.getLongExtra("audio",0));
                scan_list_data.get(5).setItem_size(data.getLongExtra("vedio",0));
                // Rendering goes through the handler rather than happening here, so it runs after
                // this callback returns, in queue order behind any pending messages.
                if (mHandler != null){
                    mHandler.sendEmptyMessage(MSG_RETURN_FROM_TAB);
                }
                Log.e(TAG, "RESULT_CANCELED");
                break;
            case 200:
                LogUtil.i(TAG,"RESULT_OK");
                break;
        }
    }

    /**
     * Queues a list refresh before the finish step so that handler_all_size is rebuilt from the
     * returned sizes before MsgFinishScan subtracts duplicates. is_anmition is cleared right away,
     * before either message runs, so that finish pass shows no zoom.
     */
    private void MsgReturnFromTab() {
        if (mHandler != null){
            mHandler.sendEmptyMessage(MSG_REFRESH_SCAN_LIST);
            is_anmition = false;
            mHandler.sendEmptyMessage(MSG_FINISH_SCAN);
        }
    }

    /**
     * Final render after a scan or after a return from the tab screen. It subtracts the manager's
     * duplicate size from the freshly summed total instead of summing again; for example, items
     * summing to 300 MB with 20 MB of duplicates give 280 MB. It then enables the six rows, gives
     * each a click action, and repurposes the bottom button.
     */
    private void MsgFinishScan() {
        handler_all_size = handler_all_size - deepCleanManager.getDuplicate_size();
        String public_show_scan_size;
        // A zero total is shown as the literal "0M" in the summary line instead of the formatter's
        // output.
        if ( handler_all_size == 0){
            public_show_scan_size = mContext.getResources().getString(
                    R.string.cleanmgr_fm_deepclean_current_month_size,
                    "0M");
        }else{
            public_show_scan_size = mContext.getResources().getString(
                    R.string.cleanmgr_fm_deepclean_current_month_size,
                    FormatsizeToolUtils.newFormat(handler_all_size)
            );
        }
        current_month_all_size = DisPreferenceFile.getCurrentMonthSize(mContext);
        if (current_month_all_size != 0){
            mContext.getResources().getString(
                    R.string.cleanmgr_fm_deepclean_current_month_size1,
                    FormatsizeToolUtils.newFormat(current_month_all_size));
        }
        // Needs newFormat to separate number and unit with a space: a value formatted as "280 MB"
        // would put "280" in the big number and "MB" into the unit label. Output without a space
        // has no index 1 and would throw.
        String[] size_unit = FormatsizeToolUtils.newFormat(handler_all_size).split(" ");
        String s = mContext.getResources().getString(R.string.cleanmgr_fm_deepclean_current_junk, size_unit[1]);
        text_loading_all_size_unit.setText(s);
        text_loading_all_size.setText(size_unit[0]);
        scan_show_text.setText(public_show_scan_size);
        // Rows start disabled in initViews and are enabled only here, once the sizes are final.
        scan_bigfile_ll.setEnabled(true);
        scan_cache_ll.setEnabled(true);
        scan_lessuse_ll.setEnabled(true);
        scan_image_ll.setEnabled(true);
        scan_audio_ll.setEnabled(true);
        scan_vedio_ll.setEnabled(true);

        scan_cache_imageview.setEnabled(true);
        scan_bigfile_imageview.setEnabled(true);
        scan_lessapp_imageview.setEnabled(true);
        scan_image_imageview.setEnabled(true);
        scan_audio_imageview.setEnabled(true);
        scan_vedio_imageview.setEnabled(true);


        // Each row opens the tab screen at its own index, matching the scan_list_data order;
        // setting the listeners again on a later pass replaces the earlier ones.
        scan_cache_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoTabActivity(0);
            }
        });
        scan_bigfile_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoTabActivity(1);
            }
        });
        scan_lessuse_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoTabActivity(2);
            }
        });
        scan_image_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoTabActivity(3);
            }
        });
        scan_audio_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoTabActivity(4);
            }
        });
        scan_vedio_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoTabActivity(5);
            }
        });

        if (is_anmition){
            AnimationZoomStart(text_loading_all_size);
        }
        is_anmition = true;
        // During the scan this button finishes the activity; from here on it opens the tab screen
        // at the first tab.
        goto_tab_btn.setVisibility(View.VISIBLE);
        goto_tab_btn.setText(R.string.cleanmgr_fm_deepclean_show_tab_activity_btn);
        goto_tab_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoTabActivity(0);
            }
        });
    }

    /**
     * Shows the progress text from onScan. handleMessage builds the string by concatenating
     * msg.obj with "", so a null object shows as "null".
     */
    private void MsgRefreshText(String scan_show) {
        scan_show_text.setText(scan_show);
    }

    /**
     * Sets handler_all_size to the plain sum of the six item sizes, so repeated calls never
     * accumulate. Each row shows its size with the spaces removed, so a value formatted as "12 MB"
     * appears as "12MB". The headline number and unit are split the same way as in MsgFinishScan.
     */
    private void MsgRefreshScanList() {
        handler_all_size = 0;
        for(int i = 0; i < scan_list_data.size(); i ++){
            handler_all_size = handler_all_size + scan_list_data.get(i).getItem_size();
            scan_list_size_view.get(i).setText("" + FormatsizeToolUtils.newFormat(scan_list_data.get(i).getItem_size()).replace(" ", ""));
        }
        String[] size_unit = FormatsizeToolUtils.newFormat(handler_all_size).split(" ");
        text_loading_all_size_unit.setText(mContext.getResources().getString(R.string.cleanmgr_fm_deepclean_current_junk, size_unit[1]));
        text_loading_all_size.setText(size_unit[0]);
    }

    /**
     * The theme is applied before super.onCreate. mContext is assigned before initViews because
     * initDatas reads it to fetch the manager. The handler must exist before the first poll
     * message is sent.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityUtil.setTheme(this);
        super.onCreate(savedInstanceState);
        LogUtil.d(TAG, "FmDeepCleanActivity onCreate");
        ActivityUtil.configureStatusBarStyle(this);
        ActivityUtil.SetStatusIconDark(this,true);
        if (ActivityUtil.isUseLandscapeLayout(this)){
            setContentView(R.layout.deep_clean_main_activity_land);
        }else{
            setContentView(R.layout.deep_clean_main_activity);
        }

        ActivityUtil.setNavbarColor(this,R.color.cleanmgr_fm_background3_0);

        CleanAnalyticsTracker.reportFMDeepCleanMain();
        mHandler = new MyHandler(this);
        StatusBarUtil.getInstance();
        mContext = this;
        ActivityUtil.setStatusBarHeight(this,R.id.cleanmgr_fm_statusbar);
        Tools.setStatusBarDrakIcon(this);
        mDisplayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
        // Cleared here, before the watch-list scan restarts and the poll below begins, so the deep
        // scan starts only after the flag is set true again rather than on a value left from an
        // earlier run.
        LenovoSharePrefsUtils.putBoolean(this, "complete_scan_and_insert_junk", false);
        initViews();
        WatchListInterface.restartScan(this, false);
        mHandler.sendEmptyMessage(MSG_DEEP_CLEAN_SCAN);
        // initViews hides the progress text; it becomes visible only after setup and the first
        // poll are in place.
        scan_show_text.setVisibility(View.VISIBLE);
    }

    /**
     * Opens FmDeepCleanTabActivity at a tab index from 0 to 5, in scan_list_data order, with
     * request code 100, and marks the deep clean as started through DiskCleanInterface first.
     * onResume clears the startActivity flag when this screen is shown again.
     */
    private void gotoTabActivity(int tab) {
        // 防止连续点击启动多个相同Activity
        if (startActivity) {
            return;
        }
        System.gc();
        startActivity = true;
        Intent intent = new Intent(this, FmDeepCleanTabActivity.class);
        intent.putExtra("index", tab);
        DiskCleanInterface.setIsStartDeepClean(mContext, true);
        startActivityForResult(intent, 100);
    }

    /**
     * Binds the views and fills the three parallel view lists in the same 0 to 5 order as
     * scan_list_data. initDatas must run after the lists are filled, because initScanListView
     * writes into them by index.
     */
    private void initViews() {
        loading_below = (LinearLayout) findViewById(R.id.loading_below);

        title_setting_ll = (RelativeLayout) findViewById(R.id.fmsafe_title_settings_ll);
        title_back_ll = (RelativeLayout) findViewById(R.id.fmsafe_title_back_ll);
        title_back = (ImageView) findViewById(R.id.fmsafe_title_back);
        title_setting = (ImageView) findViewById(R.id.fmsafe_title_settings);
        title_setting.setVisibility(View.GONE);
        title_setting_ll.setVisibility(View.GONE);
        title_text = (TextView) findViewById(R.id.fmsafe_title);
        title_text.setText(getString(R.string.cleanmgr_fm_deepclean_title));

        scan_list_data = new ArrayList<FmDeepCleanScanItem>();
        scan_list_text_view = new ArrayList<TextView>();
        scan_list_size_view = new ArrayList<TextView>();
        scan_list_image_view = new ArrayList<ImageView>();

        goto_tab_btn = (TextView) findViewById(R.id.goto_tab_btn);
        // While scanning, the bottom button only finishes the activity; MsgFinishScan later
        // replaces its text and click action.
        goto_tab_btn.setText(android.R.string.cancel);
        goto_tab_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FmDeepCleanActivity.this.finish();
            }
        });
        title_setting_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoSetting();
            }
        });

        title_back_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FmDeepCleanActivity.this.finish();
            }
        });
        title_back_ll.setContentDescription(getResources().getString(R.string.fmsafe_titlebar_back_talkback));
        scan_show_text = (TextView) findViewById(R.id.scan_show_text);
        scan_show_text.setVisibility(View.GONE);

        text_loading_all_size_unit = (TextView) findViewById(R.id.text_loading_all_size_unit);
        text_loading_all_size_unit.setText(getResources().getString(R.string.cleanmgr_fm_deepclean_current_junk,"B"));
        text_loading_all_size = (TextView) findViewById(R.id.text_loading_all_size);

        scan_cache_text = (TextView) findViewById(R.id.scan_cache_text);
        scan_bigfile_text = (TextView) findViewById(R.id.scan_bigfile_text);
        scan_lessapp_text = (TextView) findViewById(R.id.scan_lessuse_text);
        scan_image_text = (TextView) findViewById(R.id.scan_image_text);
        scan_audio_text = (TextView) findViewById(R.id.scan_audio_text);
        scan_vedio_text = (TextView) findViewById(R.id.scan_vedio_text);

        scan_list_text_view.add(scan_cache_text);
        scan_list_text_view.add(scan_bigfile_text);
        scan_list_text_view.add(scan_lessapp_text);
        scan_list_text_view.add(scan_image_text);
        scan_list_text_view.add(scan_audio_text);
        scan_list_text_view.add(scan_vedio_text);

        scan_cache_size = (TextView) findViewById(R.id.scan_cache_size);
        scan_bigfile_size = (TextView) findViewById(R.id.scan_bigfile_size);
        scan_lessapp_size = (TextView) findViewById(R.id.scan_lessuse_size);
        scan_image_size = (TextView) findViewById(R.id.scan_image_size);
        scan_audio_size = (TextView) findViewById(R.id.scan_audio_size);
        scan_vedio_size = (TextView) findViewById(R.id.scan_vedio_size);

        scan_list_size_view.add(scan_cache_size);
        scan_list_size_view.add(scan_bigfile_size);
        scan_list_size_view.add(scan_lessapp_size);
        scan_list_size_view.add(scan_image_size);
        scan_list_size_view.add(scan_audio_size);
        scan_list_size_view.add(scan_vedio_size);

        scan_cache_imageview = (ImageView)findViewById(R.id.scan_cache_imageview);
        scan_bigfile_imageview=(ImageView)findViewById(R.id.scan_bigfile_imageview);
        scan_lessapp_imageview=(ImageView)findViewById(R.id.scan_lessuse_imageview);
        scan_image_imageview=(ImageView)findViewById(R.id.scan_image_imageview);
        scan_audio_imageview=(ImageView)findViewById(R.id.scan_audio_imageview);
        scan_vedio_imageview=(ImageView)findViewById(R.id.scan_vedio_imageview);

        scan_image_ll=(LinearLayout)findViewById(R.id.scan_image_ll);
        scan_audio_ll=(LinearLayout)findViewById(R.id.scan_audio_ll);
        scan_vedio_ll=(LinearLayout)findViewById(R.id.scan_vedio_ll);
        scan_lessuse_ll=(LinearLayout)findViewById(R.id.scan_lessuse_ll);
        scan_bigfile_ll=(LinearLayout)findViewById(R.id.scan_bigfile_ll);
        scan_cache_ll=(LinearLayout)findViewById(R.id.scan_cache_ll);

        // All six rows start disabled and get no click listeners until MsgFinishScan, so the tab
        // screen cannot be opened mid-scan.
        scan_bigfile_ll.setEnabled(false);
        scan_cache_ll.setEnabled(false);
        scan_lessuse_ll.setEnabled(false);
        scan_image_ll.setEnabled(false);
        scan_audio_ll.setEnabled(false);
        scan_vedio_ll.setEnabled(false);
        scan_cache_imageview.setClickable(false);
        scan_bigfile_imageview.setClickable(false);
        scan_lessapp_imageview.setClickable(false);
        scan_image_imageview.setClickable(false);
        scan_audio_imageview.setClickable(false);
        scan_image_ll.setClickable(false);

        scan_list_image_view.add(scan_cache_imageview);
        scan_list_image_view.add(scan_bigfile_imageview);
        scan_list_image_view.add(scan_lessapp_imageview);
        scan_list_image_view.add(scan_image_imageview);
        scan_list_image_view.add(scan_audio_imageview);
        scan_list_image_view.add(scan_vedio_imageview);

        loading_image_circle = (ImageView) findViewById(R.id.loading_image_circle);

        initDatas();
        // Pad devices get a different circle background, and pad devices with the white theme also
        // get different colors for the size texts.
        if(ActivityUtil.isPadDevice() ) {
            loading_image_circle.setBackgroundResource(R.drawable.three_module_blue_circle_pad);
            if (ActivityUtil.isWhiteTheme(this)) {
                text_loading_all_size.setTextColor(getResources().getColor(R.color.cleanmgr_fm_main_text_big_pad));
                text_loading_all_size_unit.setTextColor(getResources().getColor(R.color.cleanmgr_fm_main_text_little_pad));
            }
        }
    }

    /**
     * Fills the six placeholder rows and fetches the shared DeepCleanManager, passing the
     * application context rather than the activity.
     */
    private void initDatas() {
        initScanListView();
        deepCleanManager = DeepCleanManager.getInstance(mContext.getApplicationContext());
    }

    /**
     * Builds a new listener and starts a scan tagged with the current time as task id. The id is
     * stored before setListener and startDeepCleanScan, so callbacks for this run match it, while
     * callbacks carrying an older id are dropped. Listener methods only write scan_list_data and
     * post handler messages; the views change in handleMessage.
     */
    private void startDeepCleanScan(){
        LogUtil.d(TAG, "startDeepCleanScan");
        wListener = new DeepCleanManager.DeepCleanScanListener() {
            @Override
            public void onRefreshState(long taskId, boolean isCacheFinish, boolean isBigFileFinish, boolean isUnuseAppFinish, boolean isAudioFinish, boolean isVedioFinish, boolean isImageFinish) {
                // Each finished flag marks its item by scan_list_data index, which differs from
                // the parameter order: image is 3, audio 4 and video 5.
                if(thread_start_time == taskId){
                    if (isCacheFinish){
                        LogUtil.d(TAG, "isScanDeepCleanCacheFinish");
                        scan_list_data.get(0).setIs_Finish(true);
                    }
                    if (isBigFileFinish){
                        LogUtil.d(TAG, "isScanDeepCleanBigFileFinish");
                        scan_list_data.get(1).setIs_Finish(true);
                    }
                    if (isUnuseAppFinish){
                        LogUtil.d(TAG, "isScanDeepCleanUnuseAppFinish");
                        scan_list_data.get(2).setIs_Finish(true);
                    }
                    if (isImageFinish){
                        LogUtil.d(TAG, "isScanDeepCleanImageFinish");
                        scan_list_data.get(3).setIs_Finish(true);
                    }
                    if (isAudioFinish){
                        LogUtil.d(TAG, "isScanDeepCleanAudioFinish");
                        scan_list_data.get(4).setIs_Finish(true);
                    }
                    if (isVedioFinish){
                        LogUtil.d(TAG, "isScanDeepCleanVedioFinish");
                        scan_list_data.get(5).setIs_Finish(true);
                    }
                    // The final render is queued only when all six categories report done: a list
                    // refresh first, so the total is rebuilt, then the finish step.
                    if (isCacheFinish && isBigFileFinish && isUnuseAppFinish && isImageFinish && isAudioFinish && isVedioFinish){
                        Log.d(TAG,"finish scan=");
                        if (mHandler != null){
                            mHandler.sendEmptyMessage(MSG_REFRESH_SCAN_LIST);
                            mHandler.sendEmptyMessage(MSG_FINISH_SCAN);
                        }
                    }else{
                        //防止崩溃导致无法回调的情况，超过5分钟则结束扫描
                        if (System.currentTimeMillis() - thread_start_time > (1000 * 60 * 5)){
                            if (mHandler != null){
                                mHandler.sendEmptyMessage(MSG_REFRESH_SCAN_LIST);
                                mHandler.sendEmptyMessage(MSG_FINISH_SCAN);
                            }
                        }
                    }
                }
            }

            // Overwrites all six sizes with the latest absolute totals, mapping image to 3, audio
            // to 4 and video to 5 despite the parameter order, then queues a list refresh; values
            // replace earlier ones rather than being added to them.
            @Override
            public void onRefreshSize(long taskId, long cacheSize, long bigFileSize, long lessAppSize, long audioSize, long vedioSize, long imageSize) {
                if (thread_start_time == taskId){
                    scan_list_data.get(0).setItem_size(cacheSize);
                    scan_list_data.get(1).setItem_size(bigFileSize);
                    scan_list_data.get(2).setItem_size(lessAppSize);
                    scan_list_data.get(3).setItem_size(imageSize);
                    scan_list_data.get(4).setItem_size(audioSize);
                    scan_list_data.get(5).setItem_size(vedioSize);
                    if (mHandler != null){
                        mHandler.sendEmptyMessage(MSG_REFRESH_SCAN_LIST);
                    }
                }
            }

            // Forwards the progress text for this task as the message object that MsgRefreshText
            // displays.
            @Override
            public void onScan(long taskId, String msg) {
                if (thread_start_time == taskId && mHandler != null){
                    mHandler.sendMessage(mHandler.obtainMessage(MSG_REFRESH_TEXT, msg));
                }
            }
        };
        thread_start_time = System.currentTimeMillis();
        deepCleanManager.setListener(wListener);
        deepCleanManager.startDeepCleanScan(thread_start_time);
    }

    /**
     * Pulses the view: X and Y scale from 1 to 1.1 over 200 ms, then the end listener scales them
     * back from 1.1 to 1 over another 200 ms, about 400 ms in all. The listener is added after
     * start(), which still takes effect because the end is reported on a later animation frame.
     */
    private void AnimationZoomStart(final View view) {
        PropertyValuesHolder holderX = PropertyValuesHolder.ofFloat("scaleX", 1f, 1.1f);
        PropertyValuesHolder holderY = PropertyValuesHolder.ofFloat("scaleY", 1f, 1.1f);
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view, holderX, holderY);
        animator.setInterpolator(new QuadInterpolator((byte) 2));
        animator.setDuration(200).start();
        animator.addListener(new Animator.AnimatorListener() {
            public void onAnimationStart(Animator animation) {
            }
            public void onAnimationRepeat(Animator animation) {
            }
            public void onAnimationCancel(Animator animation) {
            }
            public void onAnimationEnd(Animator animation) {
                PropertyValuesHolder holderX = PropertyValuesHolder.ofFloat(
                        "scaleX", 1.1f, 1f);
                PropertyValuesHolder holderY = PropertyValuesHolder.ofFloat(
                        "scaleY", 1.1f, 1f);
                ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(
                        view, holderX, holderY);
                animator.setInterpolator(new QuadInterpolator((byte) 2));
                animator.setDuration(200).start();
                animator.addListener(new Animator.AnimatorListener() {
                    public void onAnimationStart(Animator animation) {
                    }
                    public void onAnimationRepeat(Animator animation) {
                    }
                    public void onAnimationCancel(Animator animation) {
                    }
                    public void onAnimationEnd(Animator animation) {
                    }
                });

            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * Clears the launch guard so the rows can open the tab screen again after returning from it.
     */
    @Override
    protected void onResume() {
        startActivity = false;
        super.onResume();
    }

    /**
     * Stops the scan for the current task id, drops the listener field, then removes every pending
     * handler message, including a still-repeating MSG_DEEP_CLEAN_SCAN poll. If the poll never
     * started a scan, thread_start_time is still 0 and that is the id passed to stopDeepCleanScan.
     */
    @Override
    protected void onDestroy() {
        deepCleanManager.stopDeepCleanScan(thread_start_time);
        wListener = null;
        System.gc();
        super.onDestroy();
        if (mHandler != null){
            mHandler.removeCallbacksAndMessages(null);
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
        this.finish();
    }

    /**
     * Rebuilds the six items with zero size and not finished, in the fixed index order, and writes
     * each name and formatted zero size into its row; the view lists from initViews must already
     * hold six entries each.
     */
    private void initScanListView() {
        scan_list_data.clear();
        FmDeepCleanScanItem cache_end = new FmDeepCleanScanItem(0, getResources().getString(R.string.cleanmgr_fm_deepclean_scanlist_title1),0L, false);
        FmDeepCleanScanItem bigfile_end = new FmDeepCleanScanItem(0, getResources().getString(R.string.cleanmgr_fm_deepclean_scanlist_title2),0L, false);
        FmDeepCleanScanItem lessapp_end = new FmDeepCleanScanItem(0, getResources().getString(R.string.cleanmgr_fm_deepclean_scanlist_title3),0L, false);
        FmDeepCleanScanItem image_end = new FmDeepCleanScanItem(0, getResources().getString(R.string.cleanmgr_fm_deepclean_scanlist_title4),0L, false);
        FmDeepCleanScanItem audio_end = new FmDeepCleanScanItem(0, getResources().getString(R.string.cleanmgr_fm_deepclean_scanlist_title5),0L, false);
        FmDeepCleanScanItem vedio_end = new FmDeepCleanScanItem(0, getResources().getString(R.string.cleanmgr_fm_deepclean_scanlist_title6),0L, false);

        scan_list_data.add(cache_end);
        scan_list_data.add(bigfile_end);
        scan_list_data.add(lessapp_end);
        scan_list_data.add(image_end);
        scan_list_data.add(audio_end);
        scan_list_data.add(vedio_end);

        for(int i = 0;i < scan_list_data.size(); i ++){
            scan_list_text_view.get(i).setText(scan_list_data.get(i).getItem_name());
            scan_list_size_view.get(i).setText("" + FormatsizeToolUtils.newFormat(scan_list_data.get(i).getItem_size()).replace(" ", ""));
        }
    }

    /**
     * Opens the settings screen. Its trigger in the title bar is set to GONE by initViews.
     */
    private void gotoSetting() {
        Intent intent = new Intent(this, FmCleanSettingActivity.class);
        this.startActivity(intent);
    }
    /**
     * Listener for the current scan; startDeepCleanScan builds a new one on each call, and
     * onDestroy sets the field to null.
     */
    private DeepCleanManager.DeepCleanScanListener wListener = null;

    @Override
    protected void onPause() {
        super.onPause();
    }
}
