/*
 * Looks up and keeps the child views of one inflated video row, so update can set them without
 * searching the tree again. BaseVideoItem.createView builds one per view and stores it as the
 * view's tag. Each field is found once by id in the constructor. An id absent from the layout
 * leaves that field null.
 */
package com.lenovo.fmsafe.cleanmanager.model;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lenovo.safecenter.cleanmanager.R;
import com.lenovo.safecenter.cleanmanager.mediaplayer.VideoPlayerView;
import com.nineoldandroids.view.ViewHelper;

public class VideoViewHolder {
    public final View mListItemView;
    public final VideoPlayerView mPlayer;
    public final TextView item_during;
    public final ImageView item_icon;
    public final TextView item_size;
    public final TextView item_last_date;
    public final CheckBox item_check;
    public final ImageView item_icon_pause;
    public final ImageView item_icon_fullscreen;
    public final RelativeLayout text_ll;
    public VideoViewHolder(View view){
        mListItemView = view;
        mPlayer = (VideoPlayerView) view.findViewById(R.id.item_player);
        item_during = (TextView) view.findViewById(R.id.item_during);
        item_icon = (ImageView) view.findViewById(R.id.item_icon);
        item_size = (TextView) view.findViewById(R.id.item_size);
        item_last_date = (TextView) view.findViewById(R.id.item_last_date);
        item_check = (CheckBox) view.findViewById(R.id.item_check);
        item_icon_pause = (ImageView) view.findViewById(R.id.item_icon_pause);
        item_icon_fullscreen = (ImageView) view.findViewById(R.id.item_icon_fullscreen);
        text_ll = (RelativeLayout) view.findViewById(R.id.text_ll);
        // Both text views start 60% opaque through the nineoldandroids helper. update only changes
        // their visibility, so this alpha stays for the life of the row.
        ViewHelper.setAlpha(item_during, 0.6f);
        ViewHelper.setAlpha(text_ll, 0.6f);
    }
}
