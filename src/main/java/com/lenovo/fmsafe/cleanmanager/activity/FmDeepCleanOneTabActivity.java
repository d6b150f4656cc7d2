/*
 * Shows one deep-clean list and sends the entries the user picks to a clean service. The list
 * holds either APK files (type 0) or apps unused for a given number of days. onCreate starts a
 * loader keyed by the type, and onLoadFinished hands its list to OneTabAdapter. Row and checkbox
 * taps go through CheckItem, which marks items and calls CleanButonRefresh to rebuild detele_list
 * and the button text. Confirming runs beginClean, which removes the chosen items from the shared
 * dataList, starts the service call and shows a progress dialog; finishClean then closes it from
 * the service callback or a five-second timer.
 */
package com.lenovo.fmsafe.cleanmanager.activity;

import android.app.LoaderManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.os.UserHandle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import com.lenovo.safecenter.cleanmanager.CleanDetailedItem;
import com.lenovo.safecenter.cleanmanager.R;
import com.lenovo.safecenter.cleanmanager.deepclean.TabDataLoader;
import com.lenovo.safecenter.cleanmanager.external.WatchListInterface;
import com.lenovo.safecenter.cleanmanager.services.DeleteItemInfo;
import com.lenovo.safecenter.cleanmanager.services.IRemoteCleanCallback;
import com.lenovo.safecenter.cleanmanager.utils.CleanAnalyticsTracker;
import com.lenovo.safecenter.cleanmanager.utils.DisPreferenceFile;
import com.lenovo.safecenter.cleanmanager.utils.FormatsizeToolUtils;
import com.lenovo.safecenter.cleanmanager.utils.Tools;
import com.lenovo.safecenter.cleanmanager.utils.Utils;
import com.zenderen.utils.log.LogUtil;
import com.zenderen.utils.ui.ActivityUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import zui.app.ActionDialog;
import zui.app.MessageDialog;
import zui.app.ProgressDialogX;
import zui.widget.ListViewX;

/**
 * 深度清理——覆盖安装目录、长期未使用应用
 */
public class FmDeepCleanOneTabActivity extends FragmentActivity {
    private Context mContext = null;
    private static final String TAG = "OneTabActivity";
    private LayoutInflater mInflater;
    private ListViewX user_list = null;
    private RelativeLayout title_back_ll;
    private RelativeLayout title_settinggs_ll = null;
    private OneTabAdapter oneTabAdapter = null;
    /**
     * Tab selector read from the intent in onCreate: 0 loads APK files and any other value loads
     * unused apps; it is also the loader id.
     */
    private int type = -1;
    private RelativeLayout clean_ll;
    private TextView clean_text = null;
    /**
     * Day threshold handed to the loader for the non-APK tab.
     */
    private int days = 30;
    private RelativeLayout loading_ll = null;
    /**
     * Total bytes of the current clean, summed in beginClean, stored by finishClean and shown in
     * the finish toast.
     */
    private long detele_size = 0;
    /**
     * Items on screen; after a load it is the very list object the adapter holds, so removing from
     * it changes what the list shows.
     */
    private List<CleanDetailedItem> dataList = new ArrayList<CleanDetailedItem>();
    private String detele_list_size = "";
    /**
     * Time the progress dialog was shown, which finishClean uses to keep it up for at least two
     * seconds.
     */
    private long begin_progressDialog_time = 0;

    //进度条
    private ProgressDialogX dialog;
    private TextView title_text;
    //取消进度条消失的定时器
    private TimerTask timetask;
    private Timer time;

    /**
     * Callback given to the clean service. onStartDeleteFile runs finishClean on whatever thread
     * the service calls it from, which is why finishClean posts UI work to mHandler and locks its
     * reporting; onResult does nothing.
     */
    private IRemoteCleanCallback.Stub icall = new IRemoteCleanCallback.Stub() {

        @Override
        public void onStartDeleteFile() throws RemoteException {
            finishClean();
        }

        @Override
        public void onResult(long totalSize) throws RemoteException {
        }

    };
    /**
     * Created with the activity on the main thread, so Runnables posted here touch the dialog and
     * toast on the UI thread.
     */
    private Handler mHandler = new Handler();
    /**
     * The APK confirmation dialog last shown; CheckItem dismisses an open one before building the
     * next.
     */
    ActionDialog FmDialog = null;

    /**
     * Sets up the title bar, list and clean button, then starts loading. The list stays hidden
     * behind the loading view until onLoadFinished, and the button stays hidden and disabled until
     * CleanButonRefresh finds a selection.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.d(TAG, "FmDeepCleanActivity onCreate");
        ActivityUtil.configureStatusBarStyle(this);
        ActivityUtil.SetStatusIconDark(this, true);
        ActivityUtil.setNavbarColor(this, R.color.cleanmgr_fm_background3_0);
        setContentView(R.layout.appjunk_clean_user_choose_activity);
        ActivityUtil.setStatusBarHeight(this, R.id.cleanmgr_fm_statusbar);
        // A missing "type" extra means the APK tab. A missing "day" extra (the function card's
        // name for it) means 30.
        type = getIntent().getIntExtra("type", 0);
        days = getIntent().getIntExtra("day", 30);


        this.mContext = this;
        this.mInflater = LayoutInflater.from(this);
        loading_ll = (RelativeLayout) this.findViewById(R.id.loading_ll);


        title_back_ll = (RelativeLayout) findViewById(R.id.fmsafe_title_back_ll);
        title_text = (TextView) findViewById(R.id.fmsafe_title);
        title_text.setText(getString(R.string.cleanmgr_fm_deepclean_click));
        title_settinggs_ll = (RelativeLayout) findViewById(R.id.fmsafe_title_settings_ll);
        title_settinggs_ll.setVisibility(View.GONE);
        title_back_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();

            }
        });
        user_list = (ListViewX) findViewById(R.id.user_list);
        user_list.setListItemMode(0);
        oneTabAdapter = new OneTabAdapter();
        user_list.setAdapter(oneTabAdapter);

        clean_ll = (RelativeLayout) this.findViewById(R.id.clean_ll);
        clean_text = (TextView) findViewById(R.id.text_clean);

        // The dialog shows the text last built by CleanButonRefresh; only that method enables this
        // button, so the text has been set before any tap gets through.
        clean_ll.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                LogUtil.w(TAG, "clean_ll onclik");
                new MessageDialog.Builder(mContext)
                        .setTitle(R.string.cleanmgr_fm_deepclean_confirm_clean_dialog_title)
                        .setMessage(clean_dialog_text_list + "")
                        .setPositiveButton(R.string.cleanmgr_fm_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                beginClean();

                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton(R.string.cleanmgr_fm_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .show();
            }
        });

        clean_text.setVisibility(View.GONE);
        clean_ll.setEnabled(false);

        loading_ll.setVisibility(View.VISIBLE);
        user_list.setVisibility(View.GONE);
        // If a loader with this id already exists it is restarted, so the data is loaded again
        // instead of reusing its earlier result.
        Loader<List<CleanDetailedItem>> loader = getLoaderManager().getLoader(type);
        if (loader == null) {
            LogUtil.d("updateAppDetail", "initloader");
            getLoaderManager().initLoader(type, null, mSummaryCallbacks);
        } else {
            LogUtil.d("updateAppDetail", "restartLoader");
            getLoaderManager().restartLoader(type, null, mSummaryCallbacks);
        }


    }

    /**
     * Cleans detele_list, the selection from the last CleanButonRefresh. The chosen items leave
     * the on-screen list at once, before the service reports anything.
     */
    private void beginClean() {
        if (dialog == null) {
            dialog = new ProgressDialogX(mContext);
        }
        dialog.setMessage(mContext.getResources().getString(R.string.cleanmgr_fm_deepclean_title_cleaning));
        // Progress is set to 40 and raised by 10, so the bar shows 50 of 100; nothing here
        // advances it further.
        dialog.setProgress(40);
        dialog.setMax(100);
        dialog.incrementProgressBy(10);
        dialog.show();
        dialog.setCancelable(false);
        begin_progressDialog_time = System.currentTimeMillis();
        // Reset before summing: checked items of 3 MB and 2 MB give a detele_size of 5 MB.
        detele_size = 0;
        LogUtil.d(TAG, "before detele_list.SIZE=" + detele_list.size());
        // Taken before detele_list is cleared further down; after the clear there would be no
        // paths to send.
        List<DeleteItemInfo> detele_list_file = Utils.getPathFromCleanItemList(detele_list);
        for (CleanDetailedItem fileItem : detele_list) {
            detele_size += fileItem.getmCleanItemSize();
        }
        // Filling this string marks a clean as not yet reported for finishClean.
        detele_list_size = mContext.getResources().getString(R.string.cleanmgr_fm_deepclean_logs, FormatsizeToolUtils.newFormat(detele_size).replace(" ", ""));
        //延时关闭进度显示
        time = new Timer();
        timetask = new TimerTask() {

            @Override
            public void run() {
                FmDeepCleanOneTabActivity.this.finishClean();
            }
        };
        // Fallback so finishClean still runs, on the Timer thread, if the service never calls
        // onStartDeleteFile.
        time.schedule(timetask, 5000);//five seconds
        LogUtil.d(TAG, "detele_list.SIZE=" + detele_list.size());
        for (CleanDetailedItem detail_f : detele_list) {
            LogUtil.d(TAG, "item.getFilePath()=" + detail_f.getFilePath());
            // Only the first entry with a matching path is removed for each selected item.
            for (Iterator<CleanDetailedItem> iterator = dataList.iterator(); iterator.hasNext(); ) {
                CleanDetailedItem p = iterator.next();
                if ((p.getFilePath()).equals(detail_f.getFilePath())) {
                    LogUtil.d(TAG, "item1.getFilePath()=" + p.getFilePath());
                    iterator.remove();
                    break;
                }
            }

        }
        // dataList has just been edited in place, so rebinding refreshes the rows.
        oneTabAdapter.BindItems(dataList);
        detele_list.clear();
        // The selection is now empty, so the button is hidden and disabled as CleanButonRefresh
        // would do.
        clean_text.setVisibility(View.GONE);
        clean_ll.setEnabled(false);
        WatchListInterface.cleanJunk(mContext, true, false, detele_list_file, icall);
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    /**
     * May run twice per clean, from the timer and from the service callback, off the main thread.
     * The first call cancels the timer; each posted Runnable sets dialog to null after dismissing
     * it, and both run on the main thread, so the toast appears once.
     */
    private void finishClean() {
        LogUtil.d("BnMainService", "icall android.os.Process=" + android.os.Process.myPid());
        LogUtil.d("BnMainService", "icall thread id=" + Thread.currentThread().getId());
        LogUtil.d("BnMainService", "icall thread name=" + Thread.currentThread().getName());
        // detele_list_size is filled in only by beginClean. The stored deep-clean total and the
        // finish analytics are updated only after a clean has computed its size, and only once
        // per clean, since the field is cleared here.
        synchronized (this) {
            if (!detele_list_size.equals("")) {
                CleanAnalyticsTracker.reportDeepCleanFinish();
                DisPreferenceFile.updateDeepCleanSize(mContext, detele_size);
                detele_list_size = "";
            }
        }
        // Stops the five-second fallback once the service has answered.
        if (time != null && timetask != null) {
            time.cancel();
            timetask.cancel();
        }
        // Keeps the dialog up for at least two seconds. A call 500 ms after beginClean posts the
        // dismissal with a delay of 2000 - 500 = 1500 ms; a call after 3000 ms posts it at once.
        if (System.currentTimeMillis() - begin_progressDialog_time > 2 * 1000) {
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    if (dialog != null) {
                        dialog.dismiss();
                        Toast.makeText(mContext, getResources()
                                        .getString(R.string.cleanmgr_fm_deepclean_finish, FormatsizeToolUtils.newFormat(detele_size)),
                                Toast.LENGTH_LONG).show();
                        dialog = null;
                    }
                }
            });
        } else {

            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (dialog != null) {
                        dialog.dismiss();
                        Toast.makeText(mContext, getResources()
                                        .getString(R.string.cleanmgr_fm_deepclean_finish, FormatsizeToolUtils.newFormat(detele_size)),
                                Toast.LENGTH_LONG).show();
                        dialog = null;
                    }
                }
            }, 2 * 1000 - (System.currentTimeMillis() - begin_progressDialog_time));
        }
    }

    /**
     * Displays the item list and sends taps to CheckItem. The checked state lives on each
     * CleanDetailedItem, not on the views, so a recycled row takes it from its item.
     */
    private class OneTabAdapter extends BaseAdapter {
        private List<CleanDetailedItem> mDatas = new ArrayList<CleanDetailedItem>();

        public OneTabAdapter() {
            super();
        }

        /**
         * Keeps the given list object itself, so after a load it shares the list with dataList.
         */
        private void BindItems(List<CleanDetailedItem> items) {
            mDatas = items;
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mDatas.size();
        }

        @Override
        public CleanDetailedItem getItem(int position) {
            return mDatas.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are positions, so they shift when items are removed.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final CleanDetailedItem item = getItem(position);
            ViewHolder holder;
            // Inflates and caches the child views only for a new row; a recycled row reuses its
            // holder from the tag.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.deep_clean_list_child_normal_item, null);

                holder = new ViewHolder();
                holder.icon = (ImageView) convertView.findViewById(R.id.item_icon);
                holder.check_item = (CheckBox) convertView.findViewById(R.id.item_check);
                holder.text_name = (TextView) convertView.findViewById(R.id.item_name);
                holder.text_size = (TextView) convertView.findViewById(R.id.item_size);
                holder.text_describe = (TextView) convertView.findViewById(R.id.item_describe);
                holder.text_sub = (TextView) convertView.findViewById(R.id.item_sub);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            if (item.getmDrawable() != null) {
                holder.icon.setBackgroundDrawable(item.getmDrawable());
            } else {
                holder.icon.setBackgroundDrawable(null);
            }
            final ViewHolder v = (ViewHolder) convertView.getTag();
            // Listeners are replaced on every bind, so a recycled row reports its current
            // position, not the one it was created for.
            holder.check_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LogUtil.d(TAG, "check_item onclick=" + position);
                    CheckItem(v, position);
                }

            });
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LogUtil.d(TAG, "convertView onclick=" + position);
                    CheckItem(v, position);
                }
            });

            if (item.isChecked()) {
                holder.check_item.setChecked(true);
            } else {
                holder.check_item.setChecked(false);
            }
            holder.text_name.setText(item.getmCleanItemName());
            holder.text_size.setText(FormatsizeToolUtils.newFormat(item.getmCleanItemSize()));
            // A null summary also passes this test, so the describe view shows with null text
            // unless the APK branch below replaces it.
            if (!"".equals(item.getSummary())) {
                holder.text_describe.setVisibility(View.VISIBLE);
                holder.text_describe.setText(item.getSummary());
            } else {
                holder.text_describe.setVisibility(View.GONE);
            }
            // An APK that is neither installed nor old and has a summary hides the sub label. An
            // installed or old APK, or one without a summary, shows it, and a missing summary also
            // sets the damaged-APK string.
            if (item.getmType().equals(CleanDetailedItem.RubbishType.APKFILE)) {
                if (!item.isApkInstall() && !item.isOldApk() && item.getSummary() != null) {
                    holder.text_sub.setVisibility(View.GONE);
                } else {
                    holder.text_sub.setVisibility(View.VISIBLE);
                    if (item.getSummary() == null) {
                        holder.text_describe.setVisibility(View.VISIBLE);
                        holder.text_describe.setText(mContext.getResources().getString(R.string.cleanmgr_fm_deepclean_damage_apk));
                    }
                }
            } else {
                holder.text_sub.setVisibility(View.GONE);
            }

            return convertView;
        }

        /**
         * Holds a row's views through setTag so findViewById runs only when a row is first
         * inflated.
         */
        private final class ViewHolder {
            ImageView icon;
            CheckBox check_item;
            TextView text_name;
            TextView text_size;
            TextView text_describe;
            TextView text_sub;
            ImageView indicator;
        }

        ;
    }

    private final String ACTION_RELEASE_PROCESS = "com.lenovo.safecenter.intent.action.RELEASE_PROCESS";
    private final String ACTION_KEEP_PROCESS = "com.lenovo.safecenter.intent.action.KEEP_PROCESS";
    /**
     * Set by StopSleftKill: the KEEP_PROCESS branch records the type and position, the
     * RELEASE_PROCESS branch resets them to null and -1.
     */
    private CleanDetailedItem.RubbishType stop_type = null;
    private int press_position = -1;

    /**
     * Flips an item's selection from a row or checkbox tap, ending in CleanButonRefresh on each
     * path that changes the item. An APK that is neither installed nor old is not checked
     * directly: a dialog lets the user confirm the check, cancel, or open the installer for the
     * file.
     */
    private void CheckItem(final FmDeepCleanOneTabActivity.OneTabAdapter.ViewHolder holder, int postion) {
        LogUtil.d(TAG, "CheckItem position=" + postion);
        final CleanDetailedItem item = oneTabAdapter.getItem(postion);
        final int position = postion;

        final CheckBox checkBox = holder.check_item;
        // Cleared first so the box only shows checked once the item is actually marked, e.g. after
        // the dialog's check button; on the unchecking path this is the visual uncheck.
        checkBox.setChecked(false);
        if (!item.isChecked()) {
            if (item.getmType().equals(CleanDetailedItem.RubbishType.APKFILE)) {
                //apk首先要判断apk文件是否被已经安装。
                if (!item.isApkInstall() && !item.isOldApk()) {
                    final String path = item.getFilePath();
                    final String pkgName = FormatsizeToolUtils
                            .newFormat(item.getmCleanItemSize())
                            .replace(" ", "");
                    if (null != FmDialog && FmDialog.isShowing()) {
                        FmDialog.dismiss();
                    }
                    FmDialog = new ActionDialog.Builder(mContext)
                            .setNegativeButton(R.string.cleanmgr_fm_dialog_cacel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .setPositiveButton(R.string.cleanmgr_fm_dialog_check, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Marks the item and box only on confirmation, then rebuilds
                                    // the selection.
                                    item.setChecked(true);
                                    checkBox.setChecked(true);
                                    CleanButonRefresh();
                                }
                            })
                            .setNeutralButton(R.string.cleanmgr_fm_dialog_install, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    File file = new File(path);
                                    if (file.exists()) {
                                        Intent intentUpdate = new Intent();
                                        intentUpdate.setAction(Intent.ACTION_VIEW);
                                        // A content URI from the FileProvider, with read and write
                                        // grants, lets the installer activity open the file.
                                        Uri fileUri = FileProvider.getUriForFile(mContext, "com.syteza.safecenter.fileprovider", file);
                                        LogUtil.d(TAG, "fileUri=" + fileUri);
                                        intentUpdate.setDataAndType(fileUri, "application/vnd.android.package-archive");
                                        intentUpdate.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                        try {
                                            intentUpdate.putExtra(Intent.EXTRA_RETURN_RESULT, true);
                                            // Broadcasts RELEASE_PROCESS and resets stop_type and
                                            // press_position, whether or not an installer activity
                                            // is found.
                                            StopSleftKill(true, item.getmType(), position);
                                            // Launched with request code 200.
                                            startActivityForResult(intentUpdate, 200);
                                        } catch (ActivityNotFoundException e) {
                                            StopSleftKill(true, item.getmType(), position);
                                            Toast.makeText(mContext,
                                                    R.string.cleanmgr_fm_apk_activitynotfound_text,
                                                    Toast.LENGTH_SHORT).show();
                                        } catch (Exception ex) {
                                            // Other failures are only logged; the user sees
                                            // nothing.
                                            LogUtil.e("onClickFileBrowser", ex.getMessage(), ex);
                                        }
                                    } else {
                                        // The file may have gone since the list was loaded.
                                        Toast.makeText(mContext, R.string.cleanmgr_fm_file_not_exist, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            })
                            .setMessage(Tools.getDeepCleanString(mContext, mContext.getResources()
                                    .getString(R.string.cleanmgr_fm_apkfile_dialog_des, item.getmCleanItemName())))
                            .show();
                } else {
                    // Installed or old APKs are selected without the dialog.
                    item.setChecked(true);
                    checkBox.setChecked(true);
                    CleanButonRefresh();
                }
            } else {
                // The item is unchecked on this path, so the toggle always checks it.
                item.setChecked(!item.isChecked());
                checkBox.setChecked(item.isChecked());
                CleanButonRefresh();
            }
        } else {
            // Only the item flag changes here; the box was already cleared above.
            item.setChecked(false);
            CleanButonRefresh();
        }


    }

    /**
     * Broadcasts to the current user either RELEASE_PROCESS (isInstall true) or KEEP_PROCESS
     * (false), using the same action strings as the two constants above.
     */
    private void StopSleftKill(boolean isInstall, CleanDetailedItem.RubbishType type, int position) {
        if (isInstall) {
            Intent mIntent = new Intent(
                    "com.lenovo.safecenter.intent.action.RELEASE_PROCESS");
            sendBroadcastAsUser(mIntent, UserHandle.CURRENT);
            stop_type = null;
            press_position = -1;
        } else {
            Intent mIntent = new Intent(
                    "com.lenovo.safecenter.intent.action.KEEP_PROCESS");
            sendBroadcastAsUser(mIntent, UserHandle.CURRENT);
            stop_type = type;
            press_position = position;
        }
    }

    /**
     * Selection rebuilt from scratch by CleanButonRefresh and consumed and cleared by beginClean.
     */
    private List<CleanDetailedItem> detele_list = new ArrayList<CleanDetailedItem>();
    /**
     * Confirmation text; null until CleanButonRefresh first runs.
     */
    private String clean_dialog_text_list = null;

    /**
     * Recomputes the selection from the checked items in dataList, builds the confirm text and
     * updates the button. Two checked items of 10 MB and 5 MB give detele_num 2 and a 15 MB total;
     * the APK tab puts the size in the dialog text, the other tab the count 2.
     */
    private void CleanButonRefresh() {
        clean_dialog_text_list = "";
        // A local that shadows the field, so the field's total from the last clean is left as it
        // was.
        long detele_size = 0L;
        detele_list.clear();
        int detele_num = 0;
        for (CleanDetailedItem item : dataList) {
            if (item.isChecked()) {
                detele_num++;
                detele_list.add(item);
                detele_size += item.getmCleanItemSize();
            }
        }
        if (type == 0) {
            clean_dialog_text_list = mContext.getResources()
                    .getString(R.string.cleanmgr_fm_deepclean_confirm_clean_dialog_text,
                            FormatsizeToolUtils.newFormat(detele_size) + mContext.getResources().getString(R.string.cleanmgr_fm_deepclean_tab_apkfile));
        } else {
            clean_dialog_text_list = mContext.getResources()
                    .getString(R.string.cleanmgr_fm_deepclean_confirm_clean_dialog_text1,
                            detele_num + "");
        }
        // Disabled only when nothing is checked; a selection totalling 0 bytes still enables the
        // button.
        if (detele_size == 0 && detele_list.size() == 0) {
            clean_text.setVisibility(View.GONE);
            clean_ll.setEnabled(false);
        } else {
            clean_ll.setEnabled(true);
            clean_text.setVisibility(View.VISIBLE);
            // The button text gets the count and the size with spaces removed.
            clean_text.setText(getResources().getString(R.string.cleanmgr_fm_deepclean_btn_onekeyclean1,
                    detele_num + "",
                    FormatsizeToolUtils.newFormat(detele_size).replace(" ", "")));
        }
        Log.e(TAG, "detele_list.size cleanbutton refresh=" + detele_list.size());
    }

    /**
     * Supplies the tab's data through a TabDataLoader and puts the result on screen.
     */
    private final LoaderManager.LoaderCallbacks<List<CleanDetailedItem>> mSummaryCallbacks
            = new LoaderManager.LoaderCallbacks<List<CleanDetailedItem>>() {
        @Override
        public Loader<List<CleanDetailedItem>> onCreateLoader(int id, Bundle args) {
            // The loader id is ignored; the type field alone picks what to load.
            if (type == 0) {
                return new TabDataLoader(mContext, CleanDetailedItem.RubbishType.APKFILE);
            } else {
                return new TabDataLoader(mContext, CleanDetailedItem.RubbishType.LESSUSEAPPONEMONTH, days);
            }
        }

        @Override
        public void onLoadFinished(Loader<List<CleanDetailedItem>> loader, List<CleanDetailedItem> datas) {
            // A null result leaves the loading view up and the list hidden.
            if (datas == null) return;
            LogUtil.d(TAG, "datas.size =" + datas.size());
            loading_ll.setVisibility(View.GONE);
            user_list.setVisibility(View.VISIBLE);

            // Only made visible here; it stays disabled until CleanButonRefresh finds a selection.
            clean_ll.setVisibility(View.VISIBLE);
            // Replaces the list, so items from an earlier load or selection are dropped.
            dataList = datas;
            oneTabAdapter.BindItems(dataList);

        }

        @Override
        public void onLoaderReset(Loader<List<CleanDetailedItem>> loader) {
        }
    };
}
