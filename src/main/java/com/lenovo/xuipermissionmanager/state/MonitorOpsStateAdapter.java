/*
 * A RecyclerView adapter that shows the caller's ProbeApp list as rows with an icon, a name and a
 * close button. The close listener is handed to each ViewHolder when it is created. It must
 * therefore be set through setOnCloseClickListener before the list builds its rows, or earlier
 * holders keep the old or null listener. A click reports the row and its position, then relabels
 * the button. A later bind puts back the label captured from the layout.
 */
package com.lenovo.xuipermissionmanager.state;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lenovo.xuipermissionmanager.R;

import java.util.List;

public class MonitorOpsStateAdapter extends RecyclerView.Adapter<MonitorOpsStateAdapter.ViewHolder> {

    private Context mContext;
    private List<ProbeApp> mAppList;
    private OnCloseClickListener mOnCloseClickListener;

    public interface OnCloseClickListener {
        void onButtonClicked(View view, int position);
    }

    public MonitorOpsStateAdapter(Context context, List<ProbeApp> apps) {
        // Holds the caller's list itself, so changes to it show only after the caller notifies the
        // adapter.
        mAppList = apps;
        mContext = context;
    }

    public void setOnCloseClickListener(OnCloseClickListener onCloseClickListener) {
        mOnCloseClickListener = onCloseClickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.pm_item_rv_privacy_probe, parent, false);
        // The listener is read now, not at click time, which gives the ordering rule on
        // setOnCloseClickListener.
        final ViewHolder holder = new ViewHolder(view, mOnCloseClickListener, mContext);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ProbeApp app = mAppList.get(position);
        holder.ivIcon.setImageDrawable(app.getIcon());
        holder.tvName.setText(app.getName());
        // Resets the label on every bind, because recycled holders would otherwise show another
        // item's "already closed" text.
        holder.btnClose.setText(holder.defaultCloseText);
    }

    @Override
    public int getItemCount() {
        return mAppList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        Button btnClose;
        CharSequence defaultCloseText;
        ImageView ivIcon;
        TextView tvName;

        public ViewHolder(@NonNull View itemView, final OnCloseClickListener listener, final Context context) {
            super(itemView);
            ivIcon = itemView.findViewById(R.id.img_item_icon);
            tvName = itemView.findViewById(R.id.tv_item_app_name);
            btnClose = itemView.findViewById(R.id.btn_item_close);
            // Captured before any click changes the label, so it is always the layout's original
            // text.
            defaultCloseText = btnClose.getText();
            btnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This can be RecyclerView.NO_POSITION (-1) if the row is being removed; the
                    // value is passed on as is.
                    int position = getAdapterPosition();
                    if (listener != null) {
                        // The whole row view is passed, not the button.
                        listener.onButtonClicked(itemView, position);
                    }
                    // Relabels even when no listener is set.
                    btnClose.setText(context.getResources().getString(
                            R.string.pm_ops_state_item_btn_already_close));
                }
            });
        }
    }
}
