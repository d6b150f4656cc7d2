/*
 * Shows FmCleanItem entries through BaseListViewXAdapter, which uses the
 * cleanmgr_adapter_fmcleanitem layout returned by getLayoutView. onBindView sets the icon by type,
 * then the name and the formatted size. getTotalSize sums the sizes in the base adapter's data
 * list.
 */
package com.lenovo.fmsafe.cleanmanager.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.lenovo.fmsafe.cleanmanager.model.FmCleanItem;
import com.lenovo.fmsafe.cleanmanager.model.FmCleanItemType;
import com.lenovo.safecenter.cleanmanager.R;
import com.lenovo.safecenter.cleanmanager.utils.FormatsizeToolUtils;
import com.zenderen.base.BaseListViewXAdapter;
import com.zenderen.base.BaseViewHolder;

import java.util.List;

public class JunkDataAdapter extends BaseListViewXAdapter<FmCleanItem> {


    public JunkDataAdapter(Context context, List<FmCleanItem> list) {
        super(context, list);
    }

    @Override
    public int getLayoutView(int position) {
        return R.layout.cleanmgr_adapter_fmcleanitem;
    }

    @Override
    public void onBindView(int position, FmCleanItem item, View convertView, ViewGroup parent, BaseViewHolder holder) {
        // Only the four known types set an icon; for any other type, the icon view is left
        // untouched.
        if (item.getType() == FmCleanItemType.CACHE) {
            holder.setImageResource(R.id.cleanmgr_fm_cleanitem_icon, R.drawable.ic_vector_cleanmgr_fm_cache);
        } else if (item.getType() == FmCleanItemType.REMANENT) {
            holder.setImageResource(R.id.cleanmgr_fm_cleanitem_icon, R.drawable.ic_vector_cleanmgr_fm_remanent);
        } else if (item.getType() == FmCleanItemType.SYSTEMJUNK) {
            holder.setImageResource(R.id.cleanmgr_fm_cleanitem_icon, R.drawable.ic_vector_cleanmgr_fm_systemjunk);
        } else if (item.getType() == FmCleanItemType.DAMAGEDAPK) {
            holder.setImageResource(R.id.cleanmgr_fm_cleanitem_icon, R.drawable.ic_vector_cleanmgr_fm_damagedapk);
        }
        holder.setText(R.id.cleanmgr_fm_cleanitem_name, item.getName());
        holder.setText(R.id.cleanmgr_fm_cleanitem_size, FormatsizeToolUtils.newFormat(item.getSize()));
    }

    /**
     * Reads getData() from the base class at call time, so it sums the current entries. Sizes 100
     * and 250 give 350, and an empty list gives 0.
     */
    public long getTotalSize() {
        long totalSize = 0;
        for (FmCleanItem item : getData()) {
            totalSize += item.getSize();
        }
        return totalSize;
    }


}
