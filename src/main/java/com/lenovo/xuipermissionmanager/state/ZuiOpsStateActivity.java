/*
 * Shows, in a dialog, the apps whose record-audio or monitor-location app op is currently active,
 * and lets the user force-stop each one. Each onResume starts a worker thread that reads every row
 * from ZuiOpsActiveProvider and builds two new lists. Those lists are swapped in on the handler's
 * thread, and then MSG_NOTIFY_DATA_CHANGED makes dataChanged rebuild both adapters. notifyUI hides
 * an empty section and finishes the activity once both lists are empty. A close click force-stops
 * the package, deletes its provider rows for that op and drops it from the list, and onDestroy
 * starts a thread that prunes rows older than one day.
 */
package com.lenovo.xuipermissionmanager.state;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lenovo.xuipermissionmanager.R;
import com.zenderen.utils.log.LogUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import zui.app.MessageDialog;

/**
 * @desc 显示用户正在使用录音、定位权限的界面
 */
public class ZuiOpsStateActivity extends Activity {
    private static final String TAG = "ZuiOpsStateActivity";

    /**
     * Message code that makes mHandler rebuild the adapters from the current lists.
     */
    private static final int MSG_NOTIFY_DATA_CHANGED = 1;

    /**
     * Both lists are replaced as a whole on the handler's thread after each query, and close
     * clicks shrink them in place. Each adapter is built over the same list instance, so a removal
     * shows up in it.
     */
    private List<ProbeApp> mRecordAppList;
    private List<ProbeApp> mLocationAppList;

    private Context mContext;
    /**
     * This is fetched lazily by initData on the UI thread, and deleteTimeOutData may also fetch
     * it.
     */
    private ContentResolver mResolver;
    /**
     * The handler is built during field initialisation with the no-arg Handler constructor, so it
     * is bound to the looper of the thread creating the activity. It keeps only a weak reference
     * to the activity.
     */
    private Handler mHandler = new OpsStateHandler(this);

    private LinearLayout llRecord;
    private LinearLayout llLocation;
    private TextView tvUseRecord;
    private TextView tvUseLocation;
    private MonitorOpsStateAdapter recordAdapter;
    private MonitorOpsStateAdapter locationAdapter;
    private RecyclerView rvRecord;
    private RecyclerView rvLocation;
    /**
     * The whole UI lives in this dialog, since the activity never sets a content view of its own.
     */
    private MessageDialog mDialog = null;

    /**
     * Rebuilds both adapters and layout managers from the lists current at the time it is called.
     * It runs only from the handler, after initData has swapped in fresh lists.
     */
    private void dataChanged(Context context) {
        if (null != mRecordAppList) {
            LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            recordAdapter = new MonitorOpsStateAdapter(context, mRecordAppList);
            // The adapter passes the clicked row's index, which is also the index into
            // mRecordAppList, because the adapter wraps that same list.
            recordAdapter.setOnCloseClickListener((view, position) -> {
                if (mRecordAppList.size() > 0) {
                    ProbeApp probeApp = mRecordAppList.get(position);
                    if (null != probeApp) {
                        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                        // The package is stopped first. Then the provider rows for this package
                        // and RECORD_AUDIO are deleted, so a later query no longer returns them.
                        activityManager.forceStopPackage(probeApp.getPkgName());
                        mResolver.delete(ZuiOpsActiveProvider.CONTENT_URI_DELETE, "(pkgName=? and opName=?)", new String[]{probeApp.getPkgName(), AppOpsManager.OPSTR_RECORD_AUDIO});
                        LogUtil.w(TAG, "Force stop package " + probeApp.getPkgName() + ", bacause used record permission");
                        // Removing the item and notifying the adapter at the same index keeps the
                        // adapter in step with the list. notifyUI may then close the screen if
                        // this was the last app.
                        mRecordAppList.remove(position);
                        recordAdapter.notifyItemRemoved(position);
                        notifyUI();
                    }
                }
            });
            rvRecord.setLayoutManager(layoutManager);
            rvRecord.setAdapter(recordAdapter);
        }

        if (null != mLocationAppList) {
            LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            locationAdapter = new MonitorOpsStateAdapter(context, mLocationAppList);
            // Works the same way as the record handler, but acts on the location list and on
            // OPSTR_MONITOR_LOCATION rows.
            locationAdapter.setOnCloseClickListener((view, position) -> {
                if (mLocationAppList.size() > 0) {
                    ProbeApp probeApp = mLocationAppList.get(position);
                    if (null != probeApp) {
                        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                        activityManager.forceStopPackage(probeApp.getPkgName());
                        mResolver.delete(ZuiOpsActiveProvider.CONTENT_URI_DELETE, "(pkgName=? and opName=?)", new String[]{probeApp.getPkgName(), AppOpsManager.OPSTR_MONITOR_LOCATION});
                        LogUtil.w(TAG, "Force stop package " + probeApp.getPkgName() + ", bacause used Location permission");
                        mLocationAppList.remove(position);
                        locationAdapter.notifyItemRemoved(position);
                        notifyUI();
                    }
                }
            });
            rvLocation.setLayoutManager(layoutManager);
            rvLocation.setAdapter(locationAdapter);
        }

        // Refreshes section visibility and the count headers for the new lists.
        notifyUI();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature must be requested before any content is attached. Here the visible
        // content is the dialog shown next.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mContext = getApplicationContext();
        mRecordAppList = new ArrayList<>();
        mLocationAppList = new ArrayList<>();
        // The lists start empty and stay empty until the first query's results arrive from
        // onResume.
        showDialog();
    }

    private void showDialog() {
        View view = getLayoutInflater().inflate(R.layout.pm_ops_state, null);
        initView(view);
        MessageDialog.Builder builder = new MessageDialog.Builder(this);
        builder.setView(view);
        // The dialog is created only once; later calls reuse the existing instance.
        if (mDialog == null) {
            mDialog = builder.create();
        }
        // A touch outside the dialog, or the back key, cancels it, and the cancel listener then
        // finishes the activity.
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
                finish();
            }
        });
        mDialog.show();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        LogUtil.d(TAG, "onRestart is called." + mDialog);
        // Shows the dialog again when returning from the stopped state, building one only if none
        // is held.
        if (mDialog == null) {
            showDialog();
        } else {
            mDialog.show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the lists are re-queried each time the screen comes back.
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pruning runs on its own thread and may keep running after the activity is destroyed.
        deleteTimeOutData();
        if (mDialog != null) {
            mDialog.cancel();
            mDialog = null;
        }
    }

    private void initView(View view) {

        // These views come from the dialog's inflated layout, not from the activity window.
        llLocation = (LinearLayout) view.findViewById(R.id.ll_location);
        llRecord = (LinearLayout) view.findViewById(R.id.ll_record);
        tvUseLocation = (TextView) view.findViewById(R.id.tv_location);
        tvUseRecord = (TextView) view.findViewById(R.id.tv_record);
        rvRecord = (RecyclerView) view.findViewById(R.id.rv_record);
        rvLocation = (RecyclerView) view.findViewById(R.id.rv_location);
        view.findViewById(R.id.btn_i_know).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initData() {
        if (null == mResolver) {
            mResolver = getContentResolver();
        }

        // Provider access and package lookups run off the UI thread. Fields shared with the UI are
        // only written back through mHandler.
        new Thread() {
            @Override
            public void run() {
                super.run();
                // No selection is passed, so every row is read and filtered here.
                Cursor query = mResolver.query(ZuiOpsActiveProvider.CONTENT_URI_QUERY, new String[]{"_id",
                        "changeTime",
                        "clientUid",
                        "pkgName",
                        "opName",
                        "active",
                        "ground"}, null, null, null);
                if (query == null) {
                    LogUtil.w(TAG, "query cursor is null");
                    return;
                }

                // New lists are filled on this worker thread, then swapped in and rendered on the
                // UI thread.
                List<ProbeApp> recordList = new ArrayList<>();
                List<ProbeApp> locationList = new ArrayList<>();
                PackageManager packageManager = ZuiOpsStateActivity.this.getPackageManager();

                while (query.moveToNext()) {
                    long changeTime = query.getLong(query.getColumnIndex("changeTime"));
                    int clientUid = query.getInt(query.getColumnIndex("clientUid"));
                    String pkgName = query.getString(query.getColumnIndex("pkgName"));
                    String opName = query.getString(query.getColumnIndex("opName"));
                    // Only rows whose active column reads "1" are used. Any other value, or null,
                    // counts as inactive.
                    boolean isActive = "1".equals(query.getString(query.getColumnIndex("active")));
                    boolean isGround = "1".equals(query.getString(query.getColumnIndex("ground")));

                    if (isActive) {
                        ProbeApp probeApp = new ProbeApp();

                        try {
                            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(pkgName, PackageManager.GET_META_DATA);
                            String label = packageManager.getApplicationLabel(applicationInfo).toString();
                            Drawable icon = packageManager.getApplicationIcon(applicationInfo);
                            probeApp.setName(label);
                            probeApp.setIcon(icon);
                            probeApp.setPkgName(pkgName);
                            probeApp.setUid(clientUid);
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                            continue;
                        }

                        // Rows for any op other than these two are ignored.
                        switch (opName) {
                            case AppOpsManager.OPSTR_RECORD_AUDIO:
                                // This skips an app already in the list, as judged by
                                // ProbeApp.equals.
                                if (!recordList.contains(probeApp)) {
                                    recordList.add(probeApp);
                                    LogUtil.d(TAG, AppOpsManager.OPSTR_RECORD_AUDIO + " add " + pkgName);
                                }
                                break;

                            case AppOpsManager.OPSTR_MONITOR_LOCATION:
                                if (!locationList.contains(probeApp)) {
                                    locationList.add(probeApp);
                                    LogUtil.d(TAG, AppOpsManager.OPSTR_MONITOR_LOCATION + " add " + pkgName);
                                }
                                break;

                            default:
                                break;
                        }
                    }
                }
                query.close();

                // The post and the message go onto the same handler queue in order. As a result,
                // the swap always runs before dataChanged reads the lists.
                mHandler.post(() -> {
                    mRecordAppList = recordList;
                    mLocationAppList = locationList;
                });
                mHandler.sendEmptyMessage(MSG_NOTIFY_DATA_CHANGED);
            }
        }.start();
    }

    private void notifyUI() {
        // An empty list hides the whole section. Otherwise the header shows the count, so two
        // location apps format the location string with 2.
        if (mLocationAppList.size() < 1) {
            rvLocation.setVisibility(View.GONE);
            tvUseLocation.setVisibility(View.GONE);
            llLocation.setVisibility(View.GONE);
        } else {
            rvLocation.setVisibility(View.VISIBLE);
            tvUseLocation.setVisibility(View.VISIBLE);
            llLocation.setVisibility(View.VISIBLE);
            tvUseLocation.setText(String.format(getResources().getString(R.string.pm_ops_state_use_location), mLocationAppList.size()));
        }

        if (mRecordAppList.size() < 1) {
            rvRecord.setVisibility(View.GONE);
            tvUseRecord.setVisibility(View.GONE);
            llRecord.setVisibility(View.GONE);
        } else {
            rvRecord.setVisibility(View.VISIBLE);
            tvUseRecord.setVisibility(View.VISIBLE);
            llRecord.setVisibility(View.VISIBLE);
            tvUseRecord.setText(String.format(getResources().getString(R.string.pm_ops_state_use_record), mRecordAppList.size()));
        }

        // With nothing left to show, the screen closes itself. This also happens when the first
        // query returns no active apps.
        if (mLocationAppList.size() == 0 && mRecordAppList.size() == 0) {
            finish();
        }
    }

    /**
     * Deletes every provider row whose changeTime is more than one day older than now.
     */
    private void deleteTimeOutData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (this) {
                    if (null == mResolver) {
                        mResolver = getContentResolver();
                    }

                    Cursor cursor = mResolver.query(ZuiOpsActiveProvider.CONTENT_URI_QUERY, new String[]{"_id",
                            "changeTime",
                            "clientUid",
                            "pkgName",
                            "opName",
                            "active",
                            "ground"}, null, null, null);

                    if (cursor == null) {
                        LogUtil.w(TAG, "cursor is null");
                        return;
                    }

                    long currentTime = System.currentTimeMillis();
                    int count = 0;
                    while (cursor.moveToNext()) {
                        long changeTime = cursor.getLong(cursor.getColumnIndex("changeTime"));
                        String pkgName = cursor.getString(cursor.getColumnIndex("pkgName"));
                        String opName = cursor.getString(cursor.getColumnIndex("opName"));
                        // Remove records older than one day
                        if (currentTime - changeTime > 24 * 60 * 60 * 1000) {
                            // The cutoff is 86,400,000 ms. For example, a row changed 25 hours ago
                            // differs by 90,000,000 ms and is deleted. The delete matches on
                            // package and op, so every row for that pair goes.
                            mResolver.delete(ZuiOpsActiveProvider.CONTENT_URI_DELETE, "(pkgName=? and opName=?)", new String[]{pkgName, opName});
                            count++;
                            LogUtil.d(TAG, "delete pkg : " + pkgName + ", op : " + opName);
                        }
                    }
                    cursor.close();
                    LogUtil.w(TAG, "Delete count : " + count);
                }
            }
        }).start();
    }

    /**
     * Holds the activity weakly, so queued messages do not keep a destroyed activity in memory.
     * Messages that arrive after it has been collected are dropped.
     */
    private static final class OpsStateHandler extends Handler {
        WeakReference<ZuiOpsStateActivity> mMainActivityWeakReference;

        public OpsStateHandler(ZuiOpsStateActivity activity) {
            mMainActivityWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ZuiOpsStateActivity activity = mMainActivityWeakReference.get();
            if (null == activity) return;

            if (msg.what == MSG_NOTIFY_DATA_CHANGED)
                activity.dataChanged(activity);

            super.handleMessage(msg);
        }
    }
}
