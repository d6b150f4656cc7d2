/*
 * Base for video rows in a list: it inflates the row layout with a VideoViewHolder stored as the
 * view's tag, starts and stops playback through one shared VideoPlayerManager, and reports how
 * much of a row is on screen. setActive reads the holder from that tag, so it needs a view made by
 * createView. Subclasses choose how to play and stop through playNewVideo and stopPlayback. The
 * active flag set here is what subclasses read when binding a row.
 */
package com.lenovo.fmsafe.cleanmanager.model;

import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lenovo.safecenter.cleanmanager.R;
import com.lenovo.safecenter.cleanmanager.mediaplayer.CurrentItemMetaData;
import com.lenovo.safecenter.cleanmanager.mediaplayer.VideoPlayerManager;
import com.lenovo.safecenter.cleanmanager.mediaplayer.VideoPlayerView;

public abstract class BaseVideoItem implements VideoItem {

    private static final String TAG = BaseVideoItem.class.getSimpleName();
    private static final boolean SHOW_LOGS = false;

    /**
     * Scratch rect that getVisibilityPercents fills on each call; the two hidden-edge checks read
     * it, so they are valid only after that fill.
     */
    private final Rect mCurrentViewRect = new Rect();
    private final VideoPlayerManager mVideoPlayerManager;
    /**
     * Set true only after playNewVideo returns and false after stopPlayback, so a throwing call
     * leaves the old value.
     */
    private  Boolean isAcitve=false;

    protected BaseVideoItem(VideoPlayerManager videoPlayerManager) {
        mVideoPlayerManager = videoPlayerManager;
    }

    protected abstract void playNewVideo(CurrentItemMetaData currentItemMetaData, VideoPlayerView player, VideoPlayerManager<CurrentItemMetaData> videoPlayerManager, View currentItemView);
    protected abstract void stopPlayback(VideoPlayerManager videoPlayerManager);

    @Override
    public void setActive(View newActiveView, int newActiveViewPosition) {
        // The cast works only for views inflated by createView, which stores the holder as the
        // tag.
        VideoViewHolder videoViewHolder = (VideoViewHolder) newActiveView.getTag();
        playNewVideo(new CurrentItemMetaData(newActiveViewPosition), videoViewHolder.mPlayer, mVideoPlayerManager, newActiveView);
        isAcitve=true;
    }

    @Override
    public void deactivate(View currentView, int position) {
        stopPlayback(mVideoPlayerManager);
        isAcitve=false;
    }

    public boolean isActive(){
        return isAcitve;
    }

    @Override
    public View createView(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.vedio_item_new, parent, false);
        view.setTag(new VideoViewHolder(view));
        return view;
    }

    @Override
    public int getVisibilityPercents(View currentView) {

        int percents = 100;
        currentView.getLocalVisibleRect(mCurrentViewRect);
        final int height = currentView.getHeight();

        // A clipped top is checked first, so a view clipped at both ends is measured from its top
        // edge.
        if(viewIsPartiallyHiddenTop()){
            percents = (height - mCurrentViewRect.top) * 100 / height;
        } else if(viewIsPartiallyHiddenBottom(height)) {
            percents = mCurrentViewRect.bottom * 100 / height;
        }

        return percents;
    }

    private void setVisibilityPercentsText(View currentView, int percents){
         VideoViewHolder videoViewHolder =  (VideoViewHolder) currentView.getTag();
         String text = "Visibility percents: " + percents;
    }

    private boolean viewIsPartiallyHiddenBottom(int height) {
        return mCurrentViewRect.bottom > 0 && mCurrentViewRect.bottom < height;
    }

    private boolean viewIsPartiallyHiddenTop() {
        return mCurrentViewRect.top > 0;
    }


}
