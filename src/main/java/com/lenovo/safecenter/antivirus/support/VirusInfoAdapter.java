/*
 * Binds scan-result entries to rows of land_list_virus_item, filling in the name, icon and
 * formatted file size. Entries whose packageName ends in .apk are shown as files with a generic
 * icon. Other entries are resolved through initEntityData and their package info, falling back to
 * the file display when that lookup throws. A constructor flag decides whether the detail icon
 * shows, and only undeleted entries of type 1 or 2 are clickable.
 */
package com.lenovo.safecenter.antivirus.support;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.lenovo.safecenter.antivirus.R;
import com.lenovo.safecenter.antivirus.utils.VirusUtils;
import com.zenderen.base.BaseListViewXAdapter;
import com.zenderen.base.BaseViewHolder;
import com.zenderen.utils.log.LogUtil;
import com.zenderen.utils.mode.ResultEntity;

import java.util.List;

public class VirusInfoAdapter extends BaseListViewXAdapter<ResultEntity> {
    private static final String TAG = "VirusInfoAdapter";
    /**
     * This is false when the adapter is built with the two-argument constructor, which hides the
     * detail icon.
     */
    private boolean mShowDetailIcon;

    public VirusInfoAdapter(Context context, List<ResultEntity> data) {
        super(context, data);
    }

    public VirusInfoAdapter(Context context, List<ResultEntity> data, boolean showDetailIcon){
        super(context, data);
        mShowDetailIcon = showDetailIcon;
    }

    @Override
    public int getLayoutView(int position) {
        return R.layout.land_list_virus_item;
    }

    @Override
    public boolean isEnabled(int position) {
        int type = getData().get(position).type;
        return (type == 1 || type == 2) && getData().get(position).isAlreadyDel == 0;
    }

    @Override
    public void onBindView(int position, ResultEntity resultEntity, View v, ViewGroup parent, BaseViewHolder holder) {

        // The check is case-insensitive, so "X.APK" also counts as a file.
        if (resultEntity.packageName != null && resultEntity.packageName.toLowerCase().endsWith(".apk")) {
            String[] pkgs = resultEntity.packageName.split("/");
            // Only the last path segment is shown, e.g. "/sdcard/Download/a.apk" gives "a.apk".
            holder.setText(R.id.appname,  pkgs[pkgs.length - 1]);
            holder.setImageResource(R.id.appicon, R.drawable.virus_apk);
            LogUtil.d(TAG,
                    "LandListVirusAdapter getView app name:"
                            + pkgs[pkgs.length - 1] + ",,size::" + resultEntity.fileSize);
            holder.setVisibile(R.id.appMemorySize, View.VISIBLE);
            holder.setText(R.id.appMemorySize, VirusUtils.FormetFileSize(resultEntity.fileSize));

        } else {
            resultEntity.initEntityData(context);
            holder.setText(R.id.appname,  resultEntity.softName);

            try {
                // Any exception from the package info lookup or the icon load drops to the catch
                // block, including a dereference of a null result. The size is set again there, so
                // the row is filled either way.
                holder.setImageDrawable(R.id.appicon,   resultEntity.getPackageInfo(context).applicationInfo.loadIcon(context.getPackageManager()));
                LogUtil.d(TAG,
                        "LandListVirusAdapter getView app name:"
                                + resultEntity.softName + ",,size::" + resultEntity.fileSize);
                holder.setVisibile(R.id.appMemorySize, View.VISIBLE);
                holder.setText(R.id.appMemorySize, VirusUtils.FormetFileSize(resultEntity.fileSize));
            } catch (Exception ex) {
                // A null packageName becomes "", whose split yields one empty element, so the name
                // is blank instead of causing an index error.
                String[] pkgs = (resultEntity.packageName == null ? "" : resultEntity.packageName).split("/");
                holder.setText(R.id.appname,  pkgs[pkgs.length - 1]);
                holder.setImageDrawable(R.id.appicon,  context.getResources()
                        .getDrawable(R.drawable.virus_apk));
                // if no package info, means system or already deleted, show apk
                // image.
                LogUtil.d(TAG,
                        "LandListVirusAdapter getView app name:"
                                + pkgs[pkgs.length - 1] + ",,size::" + resultEntity.fileSize);
                holder.setVisibile(R.id.appMemorySize, View.VISIBLE);
                holder.setText(R.id.appMemorySize, VirusUtils.FormetFileSize(resultEntity.fileSize));

            }
        }

        // INVISIBLE rather than GONE keeps the icon's space, so rows with and without it lay out
        // alike.
        if (mShowDetailIcon) {
            holder.setVisibile(R.id.detail_icon, View.VISIBLE);
        } else {
            holder.setVisibile(R.id.detail_icon, View.INVISIBLE);
        }
    }
}
