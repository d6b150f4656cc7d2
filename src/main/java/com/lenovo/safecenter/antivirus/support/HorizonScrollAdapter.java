/*
 * Turns a list of ResultEntity items into icon-and-name cells for a horizontal list. Entries whose
 * package name ends in ".apk" show the last part of the path with a bundled APK icon. Other
 * entries show the installed app's name and the icon loaded through the package manager. If that
 * lookup throws, the cell falls back to the APK icon and the last part of the path. An item can be
 * clicked only when its type is 1 or 2 and it has not already been deleted.
 */
package com.lenovo.safecenter.antivirus.support;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.safecenter.antivirus.R;
import com.lenovo.safecenter.antivirus.mode.AppInfoData;
import com.zenderen.utils.mode.ResultEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter For Horizontal ListView
 *
 */
public class HorizonScrollAdapter extends BaseAdapter {

    private static final String TAG = "HorizonScrollAdapter";

    private final Context context;
    private final LayoutInflater mInflater;
    private final List<ResultEntity> list;
    /**
     * Display mode: the value 2 gives view type 1, and every other value gives view type 0.
     */
    private final int isShowText;
    private AppInfoData appInfoData = new AppInfoData();
    private List<ViewHolder> holders = new ArrayList<ViewHolder>();
    private ViewHolder holder;

    public HorizonScrollAdapter(Context context, List<ResultEntity> l, int isShowText) {
        mInflater = LayoutInflater.from(context);
        list = l;
        this.context = context;
        this.isShowText = isShowText;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Matches the two values getItemViewType can return. Because the type depends only on
        // isShowText, every position in one adapter shares a single type.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        int type;
        switch (isShowText) {
            case 0:
                type = 0;
                break;

            case 1:
                type = 0;
                break;

            case 2:
                type = 1;
                break;

            default:
                type = 0;
                break;
        }
        return type;
    }

    @Override
    public boolean isEnabled(int position) {
        // For example, type 2 with isAlreadyDel 0 is enabled, while type 2 with isAlreadyDel 1, or
        // type 0, is disabled.
        return (list.get(position).type == 1 || list.get(position).type == 2)
                && list.get(position).isAlreadyDel == 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // New cells store their looked-up views in a holder kept as the view's tag. Recycled cells
        // read that holder back instead of searching for the views again.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.horizonscroll_item, null);
            holder = new ViewHolder();
            holder.appname = (TextView) convertView.findViewById(R.id.appname);
            holder.appicon = (ImageView) convertView.findViewById(R.id.appicon);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ResultEntity ressultEntity = list.get(position);
        // A package name ending in ".apk" is shown as a file name, so "/sdcard/a/Bad.apk" becomes
        // "Bad.apk". The null check comes first because the name is lowercased.
        if (ressultEntity.packageName != null && ressultEntity.packageName.toLowerCase().endsWith(".apk")) {
            String[] parts = ressultEntity.packageName.split("/");
            holder.appname.setText(parts[parts.length - 1]);
            holder.appicon.setImageDrawable(context.getResources().getDrawable(R.drawable.virus_apk));
        } else {
            // Entity data is initialised with the context before the entity's softName and package
            // info are read.
            ressultEntity.initEntityData(context);
            holder.appname.setText(ressultEntity.softName);
            try {
                holder.appicon.setImageDrawable(ressultEntity.getPackageInfo(context).applicationInfo.loadIcon(context.getPackageManager()));
            }catch (Exception ex) {
                // Any exception while loading the icon falls back to the APK look. A null
                // packageName is split as "", which yields one empty part, so the name shown is
                // blank.
                String[] parts = (ressultEntity.packageName == null ? "" : ressultEntity.packageName).split("/");
                holder.appname.setText(parts[parts.length - 1]);
                holder.appicon.setImageDrawable(context.getResources().getDrawable(R.drawable.virus_apk));
            }
        }
        return convertView;
    }

    /**
     * Cached views for one cell, stored as that cell's tag.
     */
    class ViewHolder {
        TextView appname;
        ImageView appicon;
    }
}
