/*
 * Row contract for the video clean list, on top of ListItem. Each row builds its own view, binds a
 * VideoViewHolder in update, and exposes check, can-play and active state. It also exposes the
 * CleanDetailedItem it wraps.
 */
package com.lenovo.fmsafe.cleanmanager.model;

import android.view.View;
import android.view.ViewGroup;

import com.lenovo.safecenter.cleanmanager.CleanDetailedItem;
import com.lenovo.safecenter.cleanmanager.imagebrowser.util.ImageFetcher;
import com.lenovo.safecenter.cleanmanager.mediaplayer.VideoPlayerManager;
import com.lenovo.safecenter.cleanmanager.mediaplayer.model.ListItem;

public interface VideoItem extends ListItem {
    View createView(ViewGroup parent, int viewType);
    void setCheck(Boolean check);
    void setcan_play(Boolean play);
    CleanDetailedItem getItem();
    boolean isActive();
    boolean isCheck();
    boolean canPlay();
    void update(int position, VideoViewHolder holder, VideoPlayerManager videoPlayerManager, ImageFetcher imageFeighter);
}
