package com.lenovo.safecenter.cleanmanager.mediaplayer;

import android.media.MediaPlayer;

/** The wrapper over a new platform MediaPlayer. */
public class MediaPlayerWrapperImpl extends MediaPlayerWrapper {

    public MediaPlayerWrapperImpl() {
        super(new MediaPlayer());
    }
}
