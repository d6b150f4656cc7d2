/*
 * Binds deep-clean scan results into list rows through BaseListViewXAdapter, which calls
 * getLayoutView to get the row layout and onBindView to fill each row from its
 * FmDeepCleanScanItem.
 */
package com.lenovo.fmsafe.cleanmanager.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.lenovo.fmsafe.cleanmanager.model.FmDeepCleanScanItem;
import com.lenovo.safecenter.cleanmanager.R;
import com.lenovo.safecenter.cleanmanager.utils.FormatsizeToolUtils;
import com.zenderen.base.BaseListViewXAdapter;
import com.zenderen.base.BaseViewHolder;

import java.util.List;

public class DeepCleanAdapter extends BaseListViewXAdapter<FmDeepCleanScanItem> {

    public DeepCleanAdapter(Context context, List<FmDeepCleanScanItem> data) {
        super(context, data);
    }

    @Override
    public int getLayoutView(int position) {
        return R.layout.item_deep_clean;
    }

    @Override
    public void onBindView(int position, FmDeepCleanScanItem item, View convertView, ViewGroup parent, BaseViewHolder holder) {
        holder.setImageResource(R.id.img_icon, item.getIcon());
        holder.setText(R.id.tv_name, item.getItem_name());
        // The size text is the item's byte count run through FormatsizeToolUtils.newFormat with
        // every space removed, so a result such as "12 MB" would show as "12MB".
        holder.setText(R.id.tv_size, "" +
                FormatsizeToolUtils.newFormat(item.getItem_size()).replace(" ", ""));
    }
}
