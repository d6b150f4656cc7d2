/*
 * Measures two junk sizes for one user off the UI thread, then on the UI thread offers a clean-up
 * prompt when their total reaches a threshold. doInBackground stores the results of
 * DiskCleanInterface.getWeChatJunkSize and getDupulicationPhotoSize in cacheDeepSize and
 * cacheImageSize. The size results travel through those two fields, not through the Integer
 * result. AsyncTask runs onPostExecute only after doInBackground has returned, so the fields are
 * filled before they are read. onPostExecute reads the threshold from system settings and, if the
 * total reaches it, builds a dialog with a custom title and message and shows it as a system alert
 * window. Both dialog buttons only dismiss the dialog.
 */
package com.lenovo.safecenter.cleanmanager.controller;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.lenovo.safecenter.cleanmanager.external.DiskCleanInterface;
import com.lenovo.safecenter.cleanmanager.utils.Constant;
import com.lenovo.safecenter.cleanmanager.utils.FormatsizeToolUtils;
import com.lenovo.safecenter.cleanmanager.utils.Utils;
import com.zenderen.utils.log.LogUtil;

import java.util.List;

public class WeChatScannerTask extends AsyncTask<Void, Void, Integer> {

    private static final String TAG = "WeChatScannerTask";
    /**
     * The constructor always overwrites the -1 default, and the value is passed unchanged to both
     * size queries.
     */
    int userId = -1;
    List<String> delete_list;
    private Context mContext;
    private long cacheDeepSize = 0L;
    private long cacheImageSize = 0L;
    private String pkg = "";

    public WeChatScannerTask(Context context, int userId, String Pkg) {
        mContext = context;
        this.userId = userId;
        this.pkg = Pkg;
    }

    @Override
    protected Integer doInBackground(Void... params) {
        // Only element [0] of each returned array is kept; any other elements are discarded.
        cacheDeepSize = DiskCleanInterface.getWeChatJunkSize(mContext, userId)[0];
        cacheImageSize = DiskCleanInterface.getDupulicationPhotoSize(mContext, userId)[0];
        // The returned 0 carries no information, because onPostExecute reads the fields and never
        // looks at result.
        return 0;
    }

    //垃圾总量达到自动清理阈值时弹出提示框
    @Override
    protected void onPostExecute(Integer result) {
        LogUtil.d(TAG, " cacheDeepSize=" + FormatsizeToolUtils.newFormat(cacheDeepSize));
        LogUtil.d(TAG, " cacheImageSize=" + FormatsizeToolUtils.newFormat(cacheImageSize));
        // If the setting "wechat_auto_clean_size" is missing or cannot be read as a long,
        // Constant.WEIXIN_AUTO_DEFAULT_CLEAN_SIZE is used.
        long weChatAutoCleanSize = Settings.System.getLong(mContext.getContentResolver(),
                "wechat_auto_clean_size", Constant.WEIXIN_AUTO_DEFAULT_CLEAN_SIZE);
        // The comparison is strictly less-than, so reaching the threshold exactly shows the
        // dialog. With a threshold of 100 and sizes 60 + 40 = 100, the method does not return and
        // the dialog appears.
        if ((cacheDeepSize + cacheImageSize) < weChatAutoCleanSize) {
            return;
        }
        // Any exception from the resource lookups, the window type or show() is logged here and
        // not rethrown, so a failure means no prompt.
        try {

            TextView tv_title = new TextView(mContext);
            tv_title.setText(mContext.getString(Utils.getStringId(mContext, "cleanmgr_fm_appjunkclean_wechat_dialog_title")));
            tv_title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
            tv_title.setTextColor(Color.parseColor("#333333"));
            tv_title.setGravity(Gravity.CENTER);
            // Each padding value comes from a dimension resource that is looked up by name through
            // Utils.getDimenId.
            tv_title.setPadding(mContext.getResources().getDimensionPixelSize(Utils.getDimenId(mContext, "message_title_marginLeft")),
                    mContext.getResources().getDimensionPixelSize(Utils.getDimenId(mContext, "message_title_marginTop")),
                    mContext.getResources().getDimensionPixelSize(Utils.getDimenId(mContext, "message_title_marginRight")),
                    mContext.getResources().getDimensionPixelSize(Utils.getDimenId(mContext, "message_title_marginBottom")));

            TextView tv_content = new TextView(mContext);
            // The formatted total fills the single argument of the content string, with every
            // space removed. A formatted value such as "12 MB" appears as "12MB".
            tv_content.setText(mContext.getString(Utils.getStringId(mContext, "cleanmgr_fm_appjunkclean_wechat_dialog_content"),
                    FormatsizeToolUtils.newFormat(cacheDeepSize + cacheImageSize).replace(" ", "")));
            tv_content.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
            tv_content.setTextColor(Color.parseColor("#333333"));
            tv_content.setGravity(Gravity.LEFT);
            // The top padding is 0 so the message sits directly under the title, which already has
            // its own bottom padding.
            tv_content.setPadding(mContext.getResources().getDimensionPixelSize(Utils.getDimenId(mContext, "message_title_marginLeft")),
                    0,
                    mContext.getResources().getDimensionPixelSize(Utils.getDimenId(mContext, "message_title_marginRight")),
                    mContext.getResources().getDimensionPixelSize(Utils.getDimenId(mContext, "message_content_marginBottom")));

            AlertDialog alertDialog = new AlertDialog.Builder(mContext)
                    .setPositiveButton("清理", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton("忽略", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setView(tv_content)
                    .setCustomTitle(tv_title)
                    .create();

            // A system-alert window type lets the dialog appear from a non-activity Context. It
            // must be set before show(), and it needs the platform's overlay permission.
            alertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            alertDialog.show();

            // getButton returns the buttons only once the dialog has been shown, so all of this
            // button styling has to come after show().
            Button btn_ok = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
            btn_ok.setPadding(0, 0, 0, mContext.getResources()
                    .getDimensionPixelSize(Utils.getDimenId(mContext, "message_title_marginBottom")));
            Button btn_cancel = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            btn_cancel.setPadding(0, 0, 0, mContext.getResources()
                    .getDimensionPixelSize(Utils.getDimenId(mContext, "message_title_marginBottom")));

            btn_ok.setTextColor(Color.parseColor("#1BAD1A"));
            btn_cancel.setTextColor(Color.parseColor("#7D7D7D"));
            btn_ok.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
            btn_cancel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        } catch (Exception e) {
            LogUtil.e(TAG, e.getMessage(), e);
        }
    }

    //onCancelled()方法，是在执行该方法时取消线程执行
    @Override
    protected void onCancelled() {
    }

}
