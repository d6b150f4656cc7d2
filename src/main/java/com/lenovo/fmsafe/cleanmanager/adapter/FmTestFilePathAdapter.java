/*
 * Lists file paths in the deleted-record row layout, reusing its three views for a 1-based row
 * number, the path and the file's size. Sizes are read from disk on every getView call, so they
 * reflect the file as it is when the row is drawn.
 */
package com.lenovo.fmsafe.cleanmanager.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lenovo.safecenter.cleanmanager.R;
import com.lenovo.safecenter.cleanmanager.utils.FormatsizeToolUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FmTestFilePathAdapter extends BaseAdapter {

    private Context mContext;
    private List<String> filePathList = new ArrayList<String>();

    public FmTestFilePathAdapter(Context context, List<String> filePathData) {
        this.mContext = context;
        this.filePathList = filePathData;
    }

    @Override
    public int getCount() {
        return filePathList.size();
    }

    @Override
    public Object getItem(int position) {
        return filePathList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * As in FmDeletedLogsAdapter, these size getters always return 0 and ignore the list.
     */
    public long getTotalSize() {
        return 0;
    }

    public long getSdCardSize() {
        return 0;
    }

    public long getMemorySize() {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.cleanmgr_adapter_deleterecord, parent, false);
            holder = new ViewHolder();
            holder.id = (TextView) convertView.findViewById(R.id.tv_infoId);
            holder.path = (TextView) convertView.findViewById(R.id.tv_infoPath);
            holder.time = (TextView) convertView.findViewById(R.id.tv_infoTime);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        String path = (String) getItem(position);

        if (path != null) {
            long size = 0;
            File file = new File(path);
            // Size stays 0 for a missing path or a directory; only an existing regular file
            // reports its length.
            if (file.exists() && file.isFile()) {
                size = file.length();
            }
            // Row numbers count from 1, so position 0 shows "1". The view named for time holds the
            // formatted size.
            holder.id.setText((position + 1) + "");
            holder.path.setText(path);
            holder.time.setText(FormatsizeToolUtils.newFormat(size));
        }

        return convertView;
    }

    class ViewHolder {
        TextView id;
        TextView path;
        TextView time;
    }

}
