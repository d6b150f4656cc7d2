/*
 * Lists LogInfo records as rows of id, description and time, using the
 * cleanmgr_adapter_deleterecord layout with a ViewHolder cached on each recycled row. Its size
 * methods have the same shape as those in FmCleanItemAdapter but return 0.
 */
package com.lenovo.fmsafe.cleanmanager.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lenovo.safecenter.cleanmanager.R;
import com.zenderen.utils.log.LogInfo;

import java.util.ArrayList;
import java.util.List;

public class FmDeletedLogsAdapter extends BaseAdapter {

    private Context mContext;
    private List<LogInfo> logInfoList = new ArrayList<LogInfo>();

    public FmDeletedLogsAdapter(Context context, List<LogInfo> data) {
        this.mContext = context;
        this.logInfoList = data;
    }

    @Override
    public int getCount() {
        return logInfoList.size();
    }

    @Override
    public Object getItem(int position) {
        return logInfoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * All three size getters return 0, whatever the list holds.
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

        LogInfo logInfo = (LogInfo) getItem(position);

        // A null entry leaves the recycled row showing whatever it displayed last.
        if (logInfo != null) {
            // The id view shows the record's own _id rather than the row position, and the path
            // view carries the record's description.
            holder.id.setText(logInfo._id + "");
            holder.path.setText(logInfo.description);
            holder.time.setText(logInfo.time);
        }

        return convertView;
    }

    class ViewHolder {
        TextView id;
        TextView path;
        TextView time;
    }

}
