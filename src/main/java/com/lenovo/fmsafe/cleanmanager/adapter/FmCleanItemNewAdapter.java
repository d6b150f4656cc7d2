/*
 * Shows the same FmCleanItem rows through a RecyclerView adapter. onCreateViewHolder inflates
 * cleanmgr_adapter_fmcleanitem, and the ViewHolder looks up its icon, name and size views once.
 * onBindViewHolder then fills them by position from the list passed to the constructor, and
 * getTotalSize sums the sizes of that same list.
 */
package com.lenovo.fmsafe.cleanmanager.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lenovo.fmsafe.cleanmanager.model.FmCleanItem;
import com.lenovo.fmsafe.cleanmanager.model.FmCleanItemType;
import com.lenovo.safecenter.cleanmanager.R;
import com.lenovo.safecenter.cleanmanager.utils.FormatsizeToolUtils;

import java.util.ArrayList;
import java.util.List;

public class FmCleanItemNewAdapter extends RecyclerView.Adapter<FmCleanItemNewAdapter.ViewHolder> {

    private Context mContext;
    /**
     * Replaced by the constructor argument and kept by reference, so getItemCount and getTotalSize
     * see any changes the caller makes to the list. This class itself never calls a notify method.
     */
    private List<FmCleanItem> fmCleanItemList = new ArrayList<FmCleanItem>();
    private RecyclerView recyclerView;

    public FmCleanItemNewAdapter(Context context, List<FmCleanItem> data, RecyclerView recyclerView) {
        this.mContext = context;
        this.fmCleanItemList = data;
        this.recyclerView = recyclerView;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cleanmgr_adapter_fmcleanitem, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        FmCleanItem fmcleanitem = fmCleanItemList.get(position);
        // Only the icon depends on type; unlike FmCleanItemAdapter, no background is set. An item
        // of any other type keeps the icon the recycled holder last showed.
        if (fmcleanitem.getType() == FmCleanItemType.CACHE) {
            holder.icon.setImageResource(R.drawable.ic_vector_cleanmgr_fm_cache);
        } else if (fmcleanitem.getType() == FmCleanItemType.REMANENT) {
            holder.icon.setImageResource(R.drawable.ic_vector_cleanmgr_fm_remanent);
        } else if (fmcleanitem.getType() == FmCleanItemType.SYSTEMJUNK) {
            holder.icon.setImageResource(R.drawable.ic_vector_cleanmgr_fm_systemjunk);
        } else if (fmcleanitem.getType() == FmCleanItemType.DAMAGEDAPK) {
            holder.icon.setImageResource(R.drawable.ic_vector_cleanmgr_fm_damagedapk);
        }
        holder.name.setText(fmcleanitem.getName());
        holder.size.setText(FormatsizeToolUtils.newFormat(fmcleanitem.getSize()));
    }

    @Override
    public int getItemCount() {
        return fmCleanItemList.size();
    }

    /**
     * Sums item sizes in list order: sizes 100 and 250 give 350, and an empty list gives 0.
     */
    public long getTotalSize() {
        long totalSize = 0;
        for (FmCleanItem item : fmCleanItemList) {
            totalSize += item.getSize();
        }
        return totalSize;
    }

    protected class ViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView name;
        TextView size;

        /**
         * Looks up the three child views once per holder, so binding only has to set their
         * content.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.cleanmgr_fm_cleanitem_icon);
            name = (TextView) itemView.findViewById(R.id.cleanmgr_fm_cleanitem_name);
            size = (TextView) itemView.findViewById(R.id.cleanmgr_fm_cleanitem_size);
        }
    }
}
