/*
 * Shows junk-clean categories of type CACHE, REMANENT, SYSTEMJUNK and DAMAGEDAPK as ListView rows,
 * and sums their byte sizes for callers. getView inflates cleanmgr_adapter_fmcleanitem only when
 * no recycled row is offered. It caches the row's views and original background in a ViewHolder
 * kept as the row's tag, then picks the icon and background by item type. getTotalSize,
 * getSdCardSize and getMemorySize all read the list passed to the constructor, so they reflect any
 * later changes the caller makes to it.
 */
package com.lenovo.fmsafe.cleanmanager.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.fmsafe.cleanmanager.model.FmCleanItem;
import com.lenovo.fmsafe.cleanmanager.model.FmCleanItemType;
import com.lenovo.safecenter.cleanmanager.R;
import com.lenovo.safecenter.cleanmanager.utils.FormatsizeToolUtils;

import java.util.ArrayList;
import java.util.List;

public class FmCleanItemAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * The initial empty list is replaced by the constructor argument, which is kept by reference
     * rather than copied.
     */
    private List<FmCleanItem> fmCleanItemList = new ArrayList<FmCleanItem>();

    public FmCleanItemAdapter(Context context, List<FmCleanItem> data) {
        this.mContext = context;
        this.fmCleanItemList = data;
    }

    @Override
    public int getCount() {
        return fmCleanItemList.size();
    }

    @Override
    public Object getItem(int position) {
        return fmCleanItemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, whatever its position.
        return 0;
    }

    /**
     * Sums every item's size in list order; an empty list gives 0.
     */
    public long getTotalSize() {
        long totalSize = 0;
        for (FmCleanItem item : fmCleanItemList) {
            totalSize += item.getSize();
        }
        return totalSize;
    }

    /**
     * Counts every item whose type is not MEMORY, so all file-based types add in. For example, a
     * CACHE item of 10 and a MEMORY item of 5 give 10.
     */
    public long getSdCardSize() {
        long sdcardSize = 0;
        for (FmCleanItem item : fmCleanItemList) {
            if (item.getType() != FmCleanItemType.MEMORY) {
                sdcardSize += item.getSize();
            }
        }
        return sdcardSize;
    }

    /**
     * Adds only the first MEMORY item it meets and then stops, so MEMORY items of 5 and 7 give 5.
     * A list with no MEMORY item gives 0.
     */
    public long getMemorySize() {
        long sdcardSize = 0;
        for (FmCleanItem item : fmCleanItemList) {
            if (item.getType() == FmCleanItemType.MEMORY) {
                sdcardSize += item.getSize();
                break;
            }
        }
        return sdcardSize;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.cleanmgr_adapter_fmcleanitem, parent, false);
            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.cleanmgr_fm_cleanitem_icon);
            holder.name = (TextView) convertView.findViewById(R.id.cleanmgr_fm_cleanitem_name);
            holder.size = (TextView) convertView.findViewById(R.id.cleanmgr_fm_cleanitem_size);
            // The background is captured right after inflation, before any type branch changes it,
            // so a DAMAGEDAPK row can later put back the layout's own background on a recycled
            // view.
            holder.background = convertView.getBackground();
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        FmCleanItem fmcleanitem = (FmCleanItem) getItem(position);


            // Each of the four known types gets its own icon. The first three also set their own
            // row background; DAMAGEDAPK restores the row's original background.
            if (fmcleanitem.getType() == FmCleanItemType.CACHE) {
                holder.icon.setImageResource(R.drawable.ic_vector_cleanmgr_fm_cache);
                convertView.setBackgroundResource(R.color.black);
            } else if (fmcleanitem.getType() == FmCleanItemType.REMANENT) {
                convertView.setBackgroundResource(R.color.dialog_text_color);
                holder.icon.setImageResource(R.drawable.ic_vector_cleanmgr_fm_remanent);
            } else if (fmcleanitem.getType() == FmCleanItemType.SYSTEMJUNK) {
                holder.icon.setImageResource(R.drawable.ic_vector_cleanmgr_fm_systemjunk);
                convertView.setBackgroundResource(R.color.list_expand_background_pressed);
            } else if (fmcleanitem.getType() == FmCleanItemType.DAMAGEDAPK) {
                holder.icon.setImageResource(R.drawable.ic_vector_cleanmgr_fm_damagedapk);
                convertView.setBackgroundDrawable(holder.background);
            }

        // Name and size are set for every item. An item whose type matches none of the four
        // branches above keeps whatever icon and background the recycled view last had.
        holder.name.setText(fmcleanitem.getName());
        holder.size.setText(FormatsizeToolUtils.newFormat(fmcleanitem.getSize()));

        return convertView;
    }

    /**
     * Holds the three child views and the inflated background, so a recycled row needs no
     * findViewById lookups.
     */
    class ViewHolder {

        ImageView icon;
        TextView name;
        TextView size;
        Drawable background;
    }

}
