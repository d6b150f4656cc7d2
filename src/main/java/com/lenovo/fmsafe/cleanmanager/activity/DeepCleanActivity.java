/*
 * Runs a deep-clean scan screen over six categories. onCreate clears the
 * complete_scan_and_insert_junk flag and polls every 500 ms until the flag reads true, then starts
 * a DeepCleanManager scan tagged with its start time. Scan callbacks write sizes and finished
 * flags into the six list items and post messages to mHandler, and mainHandleMessage applies every
 * view update. When all categories report finished, or five minutes pass, the duplicate-adjusted
 * total is shown and the button switches from cancel to opening FmDeepCleanTabActivity. That
 * screen returns edited sizes through onActivityResult, which replays the finish display without
 * the zoom animation.
 */
package com.lenovo.fmsafe.cleanmanager.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import androidx.window.embedding.SplitController;

import com.lenovo.fmsafe.cleanmanager.adapter.DeepCleanAdapter;
import com.lenovo.fmsafe.cleanmanager.model.FmDeepCleanScanItem;
import com.lenovo.safecenter.cleanmanager.R;
import com.lenovo.safecenter.cleanmanager.deepclean.DeepCleanManager;
import com.lenovo.safecenter.cleanmanager.external.DiskCleanInterface;
import com.lenovo.safecenter.cleanmanager.external.WatchListInterface;
import com.lenovo.safecenter.cleanmanager.utils.CleanAnalyticsTracker;
import com.lenovo.safecenter.cleanmanager.utils.DisPreferenceFile;
import com.lenovo.safecenter.cleanmanager.utils.FormatsizeToolUtils;
import com.lenovo.safecenter.cleanmanager.utils.LenovoSharePrefsUtils;
import com.zenderen.base.BaseActivity;
import com.zenderen.utils.AnalyticsTracker.EventTrackerUtils;
import com.zenderen.utils.Interpolator.QuadInterpolator;
import com.zenderen.utils.log.LogUtil;
import com.zenderen.utils.services.SafeCenterSharedPrefs;

import java.util.ArrayList;

import zui.widget.ListViewX;

/**
 * Scan callbacks only update scan_list_data and post message codes, so each view change below
 * happens in mainHandleMessage rather than inside the listener.
 */
public class DeepCleanActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private static final String TAG = "DeepCleanActivity";

	private Button btn_next;

	private Context mContext;

	private TextView tv_junk_size, tv_junk_size_detail, tv_junk_info;

	private ListViewX lv_junk_info;

	/**
	 * Six items in the fixed order cache, big file, unused app, image, audio, video. The listener
	 * and onActivityResult address them by index 0 to 5, so the order built in initData must stay
	 * in step with them.
	 */
	private ArrayList<FmDeepCleanScanItem> scan_list_data;

	/**
	 * False until MSG_FINISH_SCAN is handled. While it is false, the bottom button closes the
	 * screen and list taps are ignored.
	 */
	private boolean isScanComplete;

	private DisplayMetrics mDisplayMetrics;

	private DeepCleanAdapter adapter;

	private long current_month_all_size = 0;

	private DeepCleanManager deepCleanManager;
	private DeepCleanManager.DeepCleanScanListener wListener = null;
	/**
	 * Token for the current scan. Callbacks carrying a different start time are dropped, and
	 * onDestroy passes this value to stopDeepCleanScan.
	 */
	private long thread_start_time;

	private static final int MSG_RETURN_FROM_TAB = 0;
	private static final int MSG_FINISH_SCAN = 1;
	private static final int MSG_REFRESH_TEXT = 2;
	private static final int MSG_REFRESH_SCAN_LIST = 3;
    private static final int MSG_INIT_DATA = 4;
	private static final int MSG_FINISH_SELF = 5;
    private static final int MSG_DEEP_CLEAN_SCAN = 6;

	/**
	 * Byte total last shown on screen. It holds the raw item sum after MSG_REFRESH_SCAN_LIST and
	 * the sum minus the duplicate size after MSG_FINISH_SCAN.
	 */
	private long handler_all_size = 0;
    private Handler mHandler;

    // 从其他页面进入不需要动画，标志位
    private Boolean is_anmition = true;
    /**
     * Set when a list tap launches the tab screen and cleared in onResume, so repeated taps before
     * returning launch it only once.
     */
    private boolean startActivity = false;

    @Override
    protected int inflateLayout() {
        return R.layout.activity_deep_clean;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
	    LogUtil.d(TAG, "FmDeepCleanActivity onCreate");
        CleanAnalyticsTracker.reportFMDeepCleanMain();
        mContext = this;
        mDisplayMetrics = new DisplayMetrics();

        // Cleared here so MSG_DEEP_CLEAN_SCAN keeps waiting until the flag is set to true again
        // after the watch list restart below.
        LenovoSharePrefsUtils.putBoolean(this, "complete_scan_and_insert_junk", false);
        SafeCenterSharedPrefs.putLongValue(mContext, "deepclean_clicktime", System.currentTimeMillis());
        deepCleanManager = DeepCleanManager.getInstance(mContext.getApplicationContext());
		WatchListInterface.restartScan(this, false);
		mHandler = createMainHandler(this);
        // The first check goes through the handler rather than a direct call, so the deep scan
        // starts only once the flag above reads true.
        mHandler.sendEmptyMessage(MSG_DEEP_CLEAN_SCAN);
    }

	@Override
    protected void onResume() {
        super.onResume();
	    startActivity = false;
    }

    @Override
	protected void mainHandleMessage(Message msg) {
        super.mainHandleMessage(msg);
	    switch (msg.what) {
			case MSG_FINISH_SELF:
				finish();
				break;
			case MSG_REFRESH_SCAN_LIST:
				MsgRefreshScanList();
				break;
			case MSG_REFRESH_TEXT:
			    // msg.obj is the progress text from onScan. The concatenation turns a null object
			    // into the text null instead of throwing.
			    String junkSize = msg.obj + "";
                tv_junk_info.setText(junkSize);
				break;
			case MSG_FINISH_SCAN:
			    isScanComplete = true;
                btn_next.setText(R.string.cleanmgr_fm_deepclean_title);
                MsgFinishScan();
				break;
			case MSG_RETURN_FROM_TAB:
                MsgReturnFromTab();
				break;
            case MSG_DEEP_CLEAN_SCAN:
                // Polling loop: until the flag is true, the watch list scan is restarted and this
                // message is re-posted after 500 ms. For example, a flag set at 1.2 s is first
                // seen on the fourth check, at about 1.5 s. The loop has no limit on the number of
                // checks.
                isScanComplete = false;
                if (LenovoSharePrefsUtils.getBoolean(mContext, "complete_scan_and_insert_junk", false)) {
                    startDeepCleanScan();
                } else {
                    WatchListInterface.restartScan(this, false);
                    mHandler.sendEmptyMessageDelayed(MSG_DEEP_CLEAN_SCAN, 500);
                }
                break;
	    }
    }

    @Override
	protected void initView() {
        tv_junk_size = (TextView) findViewById(R.id.tv_junk_size);
        tv_junk_size_detail = (TextView) findViewById(R.id.tv_junk_size_detail);
        tv_junk_info = (TextView) findViewById(R.id.tv_junk_info);
        lv_junk_info = (ListViewX) findViewById(R.id.lv_junk_info);
        btn_next = (Button) findViewById(R.id.btn_next);

        findViewById(R.id.layout_back).setOnClickListener(this);

        // The back button's visibility is applied on a 10 ms post to the decor view, not
        // immediately, so until then it keeps the visibility set in the layout.
        getWindow().getDecorView().postDelayed(() -> {
            findViewById(R.id.layout_back).setVisibility(showBackButton(DeepCleanActivity.this) ? View.VISIBLE:View.GONE);}, 10L);
        lv_junk_info.setOnItemClickListener(this);
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        btn_next.setOnClickListener(this);
        tv_title.setText(R.string.cleanmgr_fm_deepclean_title);

        lv_junk_info.setListItemMode(0);
        // Until the first size refresh, the header shows the unit B.
        tv_junk_size_detail.setText(getResources().getString(R.string.cleanmgr_fm_deepclean_current_junk, "B"));
        // The button reads cancel while the scan runs, and onClick finishes the activity until
        // isScanComplete becomes true.
        btn_next.setText(android.R.string.cancel);
    }

    /**
     * Hides the button only when extra_show_back_button is 0 and Jetpack WindowManager reports the
     * activity as embedded in a split. A missing extra defaults to 1, which always shows it, and a
     * null intent is treated like 0.
     */
    private boolean showBackButton(Activity activity){
        Intent it = getIntent();
        if(it != null){
            if(it.getIntExtra("extra_show_back_button",1) == 0){
                return !SplitController.getInstance().isActivityEmbedded(activity);
            } else {
                return true;
            }
        }
        return !SplitController.getInstance().isActivityEmbedded(activity);
    }

	@Override
	protected void initData(){
        FmDeepCleanScanItem cacheItem = null, bigfileItem = null, lessAppItem = null, imageItem = null, audioItem = null,
                vedioItem = null;
        // Every item starts at 0 bytes and not finished. The positions added here are the indices
        // that the scan listener and onActivityResult write to.
        scan_list_data = new ArrayList<FmDeepCleanScanItem>();
        cacheItem = new FmDeepCleanScanItem(R.drawable.deep_scan_cache_item_selector,
                getResources().getString(R.string.cleanmgr_fm_deepclean_scanlist_title1), 0L, false);
        bigfileItem = new FmDeepCleanScanItem(R.drawable.deep_scan_bigfile_item_selector,
                getResources().getString(R.string.cleanmgr_fm_deepclean_scanlist_title2), 0L, false);
        lessAppItem = new FmDeepCleanScanItem(R.drawable.deep_scan_lessapp_item_selector,
                getResources().getString(R.string.cleanmgr_fm_deepclean_scanlist_title3), 0L, false);
        imageItem = new FmDeepCleanScanItem(R.drawable.deep_scan_image_item_selector,
                getResources().getString(R.string.cleanmgr_fm_deepclean_scanlist_title4), 0L, false);
        audioItem = new FmDeepCleanScanItem(R.drawable.deep_scan_audio_item_selector,
                getResources().getString(R.string.cleanmgr_fm_deepclean_scanlist_title5), 0L, false);
        vedioItem = new FmDeepCleanScanItem(R.drawable.deep_scan_vedio_item_selector,
                getResources().getString(R.string.cleanmgr_fm_deepclean_scanlist_title6), 0L, false);

        scan_list_data.add(cacheItem);
        scan_list_data.add(bigfileItem);
        scan_list_data.add(lessAppItem);
        scan_list_data.add(imageItem);
        scan_list_data.add(audioItem);
        scan_list_data.add(vedioItem);
        adapter = new DeepCleanAdapter(this, scan_list_data);
		lv_junk_info.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
        // Before the scan completes, the button acts as cancel. Afterwards it opens the tab screen
        // at index 0 with request code 100, and the result comes back in onActivityResult.
        if (v.getId() == R.id.btn_next) {
                if (isScanComplete) {
                    Intent intent = new Intent(this, FmDeepCleanTabActivity.class);
                    intent.putExtra("index", 0);
                    DiskCleanInterface.setIsStartDeepClean(mContext, true);
                    startActivityForResult(intent, 100);
                } else {
                    finish();
                }
        } else if (v.getId() == R.id.layout_back) {
                finish();
        }
	}
	@Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps during the scan are ignored. The row position, 0 to 5, is passed as the index
        // extra.
        if (isScanComplete) {
            if(startActivity) {
                return;
            }
	        System.gc();
	        startActivity = true;
            Intent intent = new Intent(this, FmDeepCleanTabActivity.class);
            intent.putExtra("index", position);
            DiskCleanInterface.setIsStartDeepClean(mContext, true);
            startActivityForResult(intent, 100);
        }
	}
	private void startDeepCleanScan() {
        LogUtil.d(TAG, "startDeepCleanScan");
        // Each callback first compares its threadStart with thread_start_time, so reports from an
        // earlier or stopped scan cannot touch the list or post messages.
        wListener = new DeepCleanManager.DeepCleanScanListener() {
			@Override
			public void onScan(long threadStart, String message) {
				if(thread_start_time == threadStart) {
    				if (mHandler != null) {
    					mHandler.sendMessage(mHandler.obtainMessage(MSG_REFRESH_TEXT, message));
    				}
    			}
			}

			@Override
			public void onRefreshState(long threadStart, boolean iscache, boolean isbigfile, boolean isunuseapp, boolean isaudio, boolean isvedio, boolean isimage) {
			    // Finished flags build up on the items across calls, but completion is judged only
			    // from this call's six booleans, so one report must carry all six as true for the
			    // normal finish.
			    if (thread_start_time == threadStart) {
    			    if (iscache) {// scan deep clean cache
                        LogUtil.d(TAG, "isScanDeepCleanCacheFinish");
    					scan_list_data.get(0).setIs_Finish(true);
    				}
    				if (isbigfile) {// scan deep clean bigfile
                        LogUtil.d(TAG, "isScanDeepCleanBigFileFinish");
    					scan_list_data.get(1).setIs_Finish(true);
    				}
    				if (isunuseapp) {// scan deep clean unuseapp
                        LogUtil.d(TAG, "isScanDeepCleanUnuseAppFinish");
    					scan_list_data.get(2).setIs_Finish(true);
    				}
    				if (isimage) {// scan deep clean image
                        LogUtil.d(TAG, "isScanDeepCleanImageFinish");
    					scan_list_data.get(3).setIs_Finish(true);
    				}
    				if (isaudio) {// scan deep clean audio
                        LogUtil.d(TAG, "isScanDeepCleanAudioFinish");
    					scan_list_data.get(4).setIs_Finish(true);
    				}
    				if (isvedio) {// scan deep clean vedio
                        LogUtil.d(TAG, "isScanDeepCleanVedioFinish");
    					scan_list_data.get(5).setIs_Finish(true);
    				}

    				if (iscache && isbigfile && isunuseapp && isimage && isaudio && isvedio) {
    					Log.d(TAG,"finish scan=") ;
    					if (mHandler != null) {
    						mHandler.sendEmptyMessage(MSG_FINISH_SCAN);
    					}
    				} else if ((System.currentTimeMillis() - thread_start_time) > 1000 * 60 * 5) {
    					// stop waiting after five minutes
    					if (mHandler != null) {
    						mHandler.sendEmptyMessage(MSG_FINISH_SCAN);
    					}
    				}
			    }
		    }

			@Override
			public void onRefreshSize(long threadStart, long cache, long bigfile, long unuseapp, long audio, long vedio, long image) {
				if (thread_start_time == threadStart) {
    				// Parameters arrive in the order cache, big file, unused app, audio, video,
    				// image, but are stored by name, so image goes to index 3 and video to index
    				// 5.
    				scan_list_data.get(0).setItem_size(cache);
    				scan_list_data.get(1).setItem_size(bigfile);
    				scan_list_data.get(2).setItem_size(unuseapp);
    				scan_list_data.get(3).setItem_size(image);
    				scan_list_data.get(4).setItem_size(audio);
    				scan_list_data.get(5).setItem_size(vedio);
    				if (mHandler != null) {
    					mHandler.sendEmptyMessage(MSG_REFRESH_SCAN_LIST);
    				}
    			}
			}

		};
		// The token must be set before the manager starts scanning, so that the first callbacks
		// carrying this start time match it and are not dropped.
		thread_start_time = System.currentTimeMillis();
		deepCleanManager.setListener(wListener);
		deepCleanManager.startDeepCleanScan(thread_start_time);
	}

	private void MsgReturnFromTab() {
		if (mHandler != null) {
			// Both messages run in queue order. The list refresh first shows the raw sum, then the
			// finish step overwrites it with the duplicate-adjusted total. is_anmition is cleared
			// before that finish runs, which suppresses the zoom.
			mHandler.sendEmptyMessage(MSG_REFRESH_SCAN_LIST);
	        is_anmition = false;
			mHandler.sendEmptyMessage(MSG_FINISH_SCAN);
		}
    }

	private void MsgFinishScan() {
		// handler_all_size is summed again from the items here, so the duplicate size is taken
		// off only once even when completion is reported more than once.
		long itemsSum = 0;
		for (int i = 0; i < scan_list_data.size(); i++) {
			itemsSum = itemsSum + scan_list_data.get(i).getItem_size();
		}
		// For example, items summing 500 MB with 120 MB reported as duplicates show 380 MB.
		handler_all_size = itemsSum - deepCleanManager.getDuplicate_size();
		String finishstr = "";
		// A zero total uses the fixed text 0M instead of the formatter's output.
		if (handler_all_size == 0) {
		    finishstr = mContext.getResources().getString(R.string.cleanmgr_fm_deepclean_current_month_size, "0M");
		} else {
			finishstr = mContext.getResources().getString(R.string.cleanmgr_fm_deepclean_current_month_size,
                    FormatsizeToolUtils.newFormat(handler_all_size));
		}
		current_month_all_size = DisPreferenceFile.getCurrentMonthSize(mContext);
		if (current_month_all_size != 0) {
		        mContext.getResources().getString(
                    R.string.cleanmgr_fm_deepclean_current_month_size1, FormatsizeToolUtils.newFormat(current_month_all_size));
		}
		// The formatter's output is expected as a number and a unit separated by one space.
		// tsize[0] holds the number and tsize[1] the unit, and the detail line joins them without
		// the space.
		String[] tsize = FormatsizeToolUtils.newFormat(handler_all_size).split(" ");
        tv_junk_size.setText(tsize[0]);
        tv_junk_size_detail.setText(mContext.getResources().getString(R.string.cleanmgr_fm_deepclean_current_junk,
                tsize[0] + tsize[1]));
        tv_junk_info.setText(finishstr);
        if(is_anmition) {
            AnimationZoomStart(tv_junk_size);
        }
        // Reset so that later finishes animate again, unless MsgReturnFromTab clears it first.
        is_anmition = true;
        btn_next.setText(R.string.cleanmgr_fm_autolaunch_stop_text_allban);

        // Rounded to the nearest MB. For example, 3,000,000 bytes (2.86 MB) gives 3.
        int cleanSize = (int) Math.round(handler_all_size / (1024.0 * 1024));
        // The event records 2 when the screen was launched with this action and 1 otherwise,
        // together with the rounded MB size.
        if (TextUtils.equals("com.syteza.safecenter.other.deepcleanactivity", getIntent().getAction())) {
            EventTrackerUtils.trackZSC122Event(this, 2, cleanSize);
        } else {
            EventTrackerUtils.trackZSC122Event(this, 1, cleanSize);
        }

    }

	private void MsgRefreshScanList() {
		// Shows the raw sum of item sizes, without the duplicate deduction made in MsgFinishScan,
		// so the displayed number can drop when the scan finishes.
		adapter.notifyDataSetChanged();
		handler_all_size = 0;
		for (int i = 0; i < scan_list_data.size(); i++) {
			handler_all_size = handler_all_size + scan_list_data.get(i).getItem_size();
		}
		String[] tsize = FormatsizeToolUtils.newFormat(handler_all_size).split(" ");
        tv_junk_size.setText(tsize[0]);
        tv_junk_size_detail.setText(mContext.getResources().getString(R.string.cleanmgr_fm_deepclean_current_junk,
                tsize[0]+tsize[1]));
	}

    /**
     * Pulses the view: it scales up to 110% over 200 ms, and the end listener then runs a second
     * 200 ms animation back to 100%. Adding the listener after start still works because the end
     * callback fires in a later frame on the main thread.
     */
    private void AnimationZoomStart(final View view) {
        PropertyValuesHolder pvh1 = PropertyValuesHolder.ofFloat("scaleX", 1.0f, 1.1f);
        PropertyValuesHolder pvh2 = PropertyValuesHolder.ofFloat("scaleY", 1.0f, 1.1f);
        final ObjectAnimator anim1 = ObjectAnimator.ofPropertyValuesHolder(view, pvh1, pvh2);
        anim1.setInterpolator(new QuadInterpolator((byte) 2));
        anim1.setDuration(200).start();
        anim1.addListener(new Animator.AnimatorListener() {
            public void onAnimationCancel(Animator animation) {
            }

            public void onAnimationEnd(Animator animation) {

                PropertyValuesHolder pvh1 = PropertyValuesHolder.ofFloat("scaleX", 1.1f, 1.0f);
                PropertyValuesHolder pvh2 = PropertyValuesHolder.ofFloat("scaleY", 1.1f, 1.0f);
                ObjectAnimator anim1 = ObjectAnimator.ofPropertyValuesHolder(view, pvh1, pvh2);
                anim1.setInterpolator(new QuadInterpolator((byte) 2));
                anim1.setDuration(200).start();
                anim1.addListener(new Animator.AnimatorListener() {
                    public void onAnimationCancel(Animator animation) {
                    }

                    public void onAnimationEnd(Animator animation) {
                    }

                    public void onAnimationRepeat(Animator animation) {
                    }

                    public void onAnimationStart(Animator animation) {
                    }
                });
            }

            public void onAnimationRepeat(Animator animation) {
            }

            public void onAnimationStart(Animator animation) {

            }
        });
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result without an Intent is ignored, and the list keeps its current sizes.
		if (data == null) {
			return;
		}
		switch (resultCode) {
			// The tab screen's sizes replace all six items, and a missing extra sets that item to
			// 0. MSG_RETURN_FROM_TAB then redraws the list and the total.
			case Activity.RESULT_CANCELED:
			    LogUtil.i(TAG, "cache=" + data.getLongExtra("cache", 0));
			    LogUtil.i(TAG, "bigfile=" + data.getLongExtra("bigfile", 0));
			    LogUtil.i(TAG, "lessapp=" + data.getLongExtra("lessapp", 0));
			    LogUtil.i(TAG, "image=" + data.getLongExtra("image", 0));
			    LogUtil.i(TAG, "audio=" + data.getLongExtra("audio", 0));
			    LogUtil.i(TAG, "vedio=" + data.getLongExtra("vedio", 0));
				scan_list_data.get(0).setItem_size(data.getLongExtra("cache", 0));
				scan_list_data.get(1).setItem_size(data.getLongExtra("bigfile", 0));
				scan_list_data.get(2).setItem_size(data.getLongExtra("lessapp", 0));
				scan_list_data.get(3).setItem_size(data.getLongExtra("image", 0));
				scan_list_data.get(4).setItem_size(data.getLongExtra("audio", 0));
				scan_list_data.get(5).setItem_size(data.getLongExtra("vedio", 0));
				if (mHandler != null) {
					mHandler.sendEmptyMessage(MSG_RETURN_FROM_TAB);
				}
				Log.e(TAG, "RESULT_CANCELED");
			break;
			// Result code 200 only logs, so the list keeps its current sizes.
			case 200:
				LogUtil.i(TAG, "RESULT_OK");
			break;
		}
	}


	@Override
	protected void onDestroy() {
		// Stops the scan named by the current token. If no scan was ever started, the token is
		// passed as 0.
		deepCleanManager.stopDeepCleanScan(thread_start_time);
		wListener = null;
        System.gc();
		super.onDestroy();
	}
}
