/*
 * Provides a one-row settings list for automatic junk cleaning: the row shows the current
 * threshold text and, when tapped, opens a single-choice dialog. The dialog preselects the entry
 * that getCurrentCheckId derives from the "clean_auto_clean_switch" and
 * "clean_auto_clean_size_value" preferences. A choice writes those preferences, passes the on/off
 * state to ReflectClass.setAutoCleanJunk, sends a tracking event and refreshes the row. The
 * AUTO_CLEAN constants are the dialog's item indexes, so their order must match
 * R.array.cleanmgr_fm_cleansetting_autoclean_array.
 */
package com.lenovo.fmsafe.cleanmanager.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lenovo.safecenter.cleanmanager.R;
import com.lenovo.safecenter.cleanmanager.utils.LenovoSharePrefsUtils;
import com.lenovo.safecenter.cleanmanager.utils.ReflectClass;
import com.lenovo.safecenter.cleanmanager.utils.Tools;
import com.zenderen.utils.AnalyticsTracker.EventTrackerUtils;
import com.zenderen.utils.log.LogUtil;

import zui.app.ActionDialog;

public class FmCleanSettingItemAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private Context mContext;

    /**
     * Indexes into the dialog's choice array. They are also the values that getCurrentCheckId
     * returns and that setCurrentSize takes.
     */
    static final int AUTO_CLEAN_20M = 0;
    static final int AUTO_CLEAN_50M = 1;
    static final int AUTO_CLEAN_100M = 2;
    static final int AUTO_CLEAN_NONE = 3;

    /**
     * Kept so that a second tap while the dialog is still showing does not open another one.
     */
    private ActionDialog fmSafeDialog;
    private View autoClean;

    public FmCleanSettingItemAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
        mContext = context;
    }

    @Override
    public int getCount() {
        // Always a single row, so getView is only asked for position 0.
        return 1;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
                // Inflated with no parent, so layout parameters declared on the layout's root
                // element are not applied.
                convertView = mInflater.inflate(R.layout.cleanmgr_activity_fmcleanset_item, null);
        }
        if (position == 0) {
            autoClean = convertView
                    .findViewById(R.id.cleanmgr_fm_autoclean_layout);
            TextView text = (TextView) convertView
                    .findViewById(R.id.cleanmgr_fm_autoclean_text);
            // The text is re-read from the stored setting on every bind, including the bind
            // triggered by notifyDataSetChanged after a choice.
            text.setText(Tools.getCurrentAutoCleanSizeText(mContext));

            TextView title = (TextView) convertView.findViewById(R.id.cleanmgr_fm_autoclean_title);
            title.setText(R.string.cleanmgr_fm_cleansetting_autoclean);
            // A fresh listener is set on each bind; the shared fmSafeDialog field keeps the
            // already-showing check working across them.
            autoClean.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (fmSafeDialog != null && fmSafeDialog.isShowing()) {
                        return;
                    }
                    fmSafeDialog = new ActionDialog.Builder(mContext)
                            .setTitle(R.string.cleanmgr_fm_cleansetting_autoclean)
                            .setSingleChoiceItems(
                                    R.array.cleanmgr_fm_cleansetting_autoclean_array,
                                    getCurrentCheckId(),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int whichButton) {
                                            // Choosing AUTO_CLEAN_NONE only turns the switch off
                                            // and leaves the stored size as it was; any other
                                            // index turns the switch on and stores the matching
                                            // size. Preferences are written before
                                            // notifyDataSetChanged, so the redrawn row text shows
                                            // the new choice.
                                            if (whichButton == AUTO_CLEAN_NONE) {
                                                LenovoSharePrefsUtils.putBoolean(mContext, "clean_auto_clean_switch", false);
                                                LogUtil.d("autoclean", "set Switch false");
                                                ReflectClass.setAutoCleanJunk(false);
                                            } else {
                                                LenovoSharePrefsUtils.putBoolean(mContext, "clean_auto_clean_switch", true);
                                                LogUtil.d("autoclean", "set Switch true");
                                                setCurrentSize(whichButton);
                                                ReflectClass.setAutoCleanJunk(true);
                                            }
                                            notifyDataSetChanged();
                                            dialog.dismiss();
                                            // Tracks the chosen threshold in megabytes, with 0 for
                                            // the off choice. An index outside the four constants
                                            // sends no event.
                                            switch (whichButton) {
                                                case AUTO_CLEAN_20M:
                                                    EventTrackerUtils.trackZSC118Event(mContext, 20);
                                                    break;
                                                case AUTO_CLEAN_50M:
                                                    EventTrackerUtils.trackZSC118Event(mContext, 50);
                                                    break;
                                                case AUTO_CLEAN_100M:
                                                    EventTrackerUtils.trackZSC118Event(mContext, 100);
                                                    break;
                                                case AUTO_CLEAN_NONE:
                                                    EventTrackerUtils.trackZSC118Event(mContext, 0);
                                                    break;
                                            }
                                        }
                                    })
                            .setNegativeButton(
                                    mContext.getString(R.string.cleanmgr_fm_dialog_cacel),
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            dialog.dismiss();
                                        }
                                    }).show();
                }
            });
        }
        return convertView;
    }

    /**
     * Reads the switch (default on) and the size (default 20971520, which is 20 × 1024 × 1024
     * bytes). With the switch off, the result is AUTO_CLEAN_NONE whatever the size. With it on,
     * 20971520 maps to AUTO_CLEAN_20M and 104857600 to AUTO_CLEAN_100M; any other value, including
     * 52428800, maps to AUTO_CLEAN_50M.
     */
    private int getCurrentCheckId() {
        Boolean isSwitchOn = LenovoSharePrefsUtils.getBoolean(mContext, "clean_auto_clean_switch", true);
        long size = LenovoSharePrefsUtils.getLong(mContext, "clean_auto_clean_size_value", 20971520L);
        if (isSwitchOn) {
            if (size == 20971520L) {
                return AUTO_CLEAN_20M;
            } else if (size == 104857600L) {
                return AUTO_CLEAN_100M;
            } else {
                return AUTO_CLEAN_50M;
            }
        } else {
            return AUTO_CLEAN_NONE;
        }
    }

    /**
     * Stores the byte threshold for a dialog index: 0 stores 20971520, 1 stores 52428800 (50 ×
     * 1024 × 1024) and 2 stores 104857600. The dialog only calls it for indexes other than
     * AUTO_CLEAN_NONE.
     */
    private void setCurrentSize(int whichButton) {
        switch (whichButton) {
            case AUTO_CLEAN_20M:
                LenovoSharePrefsUtils.putLong(mContext, "clean_auto_clean_size_value", 20971520L);
                break;
            case AUTO_CLEAN_50M:
                LenovoSharePrefsUtils.putLong(mContext, "clean_auto_clean_size_value", 52428800L);
                break;
            case AUTO_CLEAN_100M:
                LenovoSharePrefsUtils.putLong(mContext, "clean_auto_clean_size_value", 104857600L);
                break;
            default:
                LenovoSharePrefsUtils.putLong(mContext, "clean_auto_clean_size_value", 52428800L);// any other choice falls back to 50M
                break;
        }
    }

}
