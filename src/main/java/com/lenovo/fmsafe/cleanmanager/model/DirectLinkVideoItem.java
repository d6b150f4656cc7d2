/*
 * Plays a video file described by a CleanDetailedItem and binds its row. The check and can-play
 * flags are read from and written to the wrapped item, so changes show on that shared item. update
 * switches the row between player and thumbnail by the active flag. It always fills size, date and
 * checkbox, and starts a thumbnail load by file path. Playback goes through the manager with the
 * item's file path.
 */
package com.lenovo.fmsafe.cleanmanager.model;

import android.view.View;

import com.lenovo.safecenter.cleanmanager.CleanDetailedItem;
import com.lenovo.safecenter.cleanmanager.imagebrowser.util.ImageFetcher;
import com.lenovo.safecenter.cleanmanager.imagebrowser.util.Utils;
import com.lenovo.safecenter.cleanmanager.mediaplayer.CurrentItemMetaData;
import com.lenovo.safecenter.cleanmanager.mediaplayer.VideoPlayerManager;
import com.lenovo.safecenter.cleanmanager.mediaplayer.VideoPlayerView;
import com.lenovo.safecenter.cleanmanager.utils.FormatsizeToolUtils;

public class DirectLinkVideoItem extends BaseVideoItem {

    private CleanDetailedItem item;

    public DirectLinkVideoItem(CleanDetailedItem item, VideoPlayerManager videoPlayerManager) {
        super(videoPlayerManager);
        this.item = item;
    }

    @Override
    public boolean isCheck() {
        return this.item.isChecked();
    }

    public void setCheck(Boolean check){
        this.item.setChecked(check);
    }

    public CleanDetailedItem getItem() {
        return this.item;
    }

    @Override
    public boolean canPlay() {
        return this.item.Can_play();
    }

    public void setcan_play(Boolean can_play){
        this.item.setCan_play(can_play);
    }

    @Override
    public void update(int position, VideoViewHolder viewHolder, VideoPlayerManager videoPlayerManager, ImageFetcher imageFetcher) {
        // Active rows show the player and hide the thumbnail, fullscreen icon and text block.
        // Inactive rows show the reverse.
        if (isActive()) {
            viewHolder.mPlayer.setVisibility(View.VISIBLE);
            viewHolder.item_icon.setVisibility(View.INVISIBLE);
            viewHolder.text_ll.setVisibility(View.INVISIBLE);
            viewHolder.item_icon_fullscreen.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.mPlayer.setVisibility(View.INVISIBLE);
            viewHolder.item_icon.setVisibility(View.VISIBLE);
            viewHolder.item_icon_fullscreen.setVisibility(View.VISIBLE);
            viewHolder.text_ll.setVisibility(View.VISIBLE);
            // The summary text is written only for inactive rows; an active row keeps whatever
            // text it had.
            viewHolder.item_during.setText(this.item.getSummary());
        }

        // Any spaces in the formatted size are removed before display.
        viewHolder.item_size.setText(FormatsizeToolUtils.newFormat(this.item.getmCleanItemSize()).replace(" ",""));
        viewHolder.item_last_date.setText(this.item.getLastmodifytimeString());
        viewHolder.item_check.setChecked(isCheck());
        // The tag names this row's file before the thumbnail load is started.
        viewHolder.item_icon.setTag(item.getFilePath());
        // With no fetcher the text fields are still bound but no thumbnail is loaded.
        if(imageFetcher!=null) {
            imageFetcher.loadThumb(item.getFilePath(), viewHolder.item_icon, Utils.FileType.VIDEO);
        }
    }

    @Override
    protected void playNewVideo(CurrentItemMetaData currentItemMetaData, VideoPlayerView player, VideoPlayerManager videoPlayerManager, View currentItemView) {
        videoPlayerManager.playNewVideo(currentItemMetaData, player, item.getFilePath(), currentItemView);
    }

    @Override
    protected void stopPlayback(VideoPlayerManager videoPlayerManager) {
        // Stops whatever the manager is playing, not only this item's video.
        videoPlayerManager.stopAnyPlayback();
    }
}
