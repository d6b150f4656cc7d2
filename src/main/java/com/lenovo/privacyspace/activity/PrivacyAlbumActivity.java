/*
 * Shows the privacy-album intro screen: a looping demo video chosen for a pad, a landscape phone
 * or a portrait phone. Two buttons start privacy-space verification or open the gallery app.
 * initView sizes the video view and calls setupVideo, which sets the source, a placeholder
 * background and the player listeners. onResume, onPause and onDestroy resume, pause and stop
 * playback. The is_no_go_home preference is set true before opening the gallery and cleared when
 * this screen resumes.
 */
package com.lenovo.privacyspace.activity;

import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.VideoView;

import com.lenovo.privacyspace.base.BaseActivity;
import com.lenovo.privacyspace.utils.LenovoSharePrefsUtils;
import com.lenovo.xuipermissionmanager.R;
import com.zenderen.utils.ui.ActivityUtil;

public class PrivacyAlbumActivity extends BaseActivity {
    private VideoView mVideoView;

    @Override
    protected int getLayoutId() {
        // Pads always use the standard layout; only a phone in landscape gets the landscape
        // layout.
        return (ActivityUtil.isPadDevice() || !ActivityUtil.isCurrentLandscape(this)) ?
                R.layout.activity_privacy_album : R.layout.activity_privacy_album_land;
    }

    @Override
    protected void initView() {
        setTitle(R.string.privacy_privacy_photo_album);
        mVideoView = (VideoView) findViewById(R.id.videoView);
        findViewById(R.id.btn_check_privacy_album).setOnClickListener(this);
        findViewById(R.id.btn_open_album).setOnClickListener(this);

        // On pads the video view is resized: full size with a dp_30 top margin in landscape, or a
        // dp_218 by dp_357 box with a dp_45 top margin in portrait. Phones keep the layout's own
        // sizing.
        if (ActivityUtil.isPadDevice()) {
            LinearLayout.LayoutParams lp;
            if (ActivityUtil.isCurrentLandscape(this)) {
                lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                lp.topMargin = (int) getResources().getDimension(R.dimen.dp_30);
                mVideoView.setLayoutParams(lp);
            } else {
                lp = new LinearLayout.LayoutParams((int) getResources().getDimension(R.dimen.dp_218),
                        (int) getResources().getDimension(R.dimen.dp_357));
                lp.topMargin = (int) getResources().getDimension(R.dimen.dp_45);
                mVideoView.setLayoutParams(lp);
            }
        }
        // AUDIOFOCUS_NONE lets the demo play without requesting audio focus, so other audio is not
        // interrupted.
        mVideoView.setAudioFocusRequest(AudioManager.AUDIOFOCUS_NONE);
        setupVideo();
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        int id = view.getId();
        if (id == R.id.btn_check_privacy_album) {
            // Verification is started through an implicit action, with this class's full name
            // passed as activity_tag.
            Intent verificationIntent = new Intent();
            verificationIntent.setAction("com.lenovo.privacyspace.verification");
            verificationIntent.putExtra("activity_tag",
                    PrivacyAlbumActivity.class.getName());
            startActivity(verificationIntent);
        } else if (id == R.id.btn_open_album) {
            // Set before leaving for the gallery, and reset to false in onResume when this screen
            // comes back.
            LenovoSharePrefsUtils.putBoolean(this, "is_no_go_home", true);
            Intent intent = new Intent();
            intent.putExtra("showBackButton", "true");
            intent.setClassName("com.syteza.gallery", "com.syteza.gallery.main.ui.activity.MainActivity");
            startActivity(intent);
        }
    }

    private void setupVideo() {
        try {
            Uri videoUri = null;
            // Each branch pairs a raw video with a matching placeholder drawable. The placeholder
            // stays as the background until the first frame renders.
            if (ActivityUtil.isPadDevice()) {
                videoUri = Uri.parse("android.resource://" + getPackageName() + "/raw/" +
                        R.raw.privacy_gallery_pad);
                mVideoView.setBackgroundResource(R.drawable.privacy_gallery_placeholder_pad);
            } else if (ActivityUtil.isCurrentLandscape(this)) {
                videoUri = Uri.parse("android.resource://" + getPackageName() + "/raw/" +
                        R.raw.privacy_gallery_land_phone);
                mVideoView.setBackgroundResource(R.drawable.privacy_gallery_placeholder_land_phone);
            } else {
                videoUri = Uri.parse("android.resource://" + getPackageName() + "/raw/" +
                        R.raw.privacy_gallery_portrait_phone);
                mVideoView.setBackgroundResource(R.drawable.privacy_gallery_placeholder_portrait_phone);
            }
            mVideoView.setVideoURI(videoUri);
        } catch (Exception e) {
            e.printStackTrace();
        }

        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                    @Override
                    public boolean onInfo(MediaPlayer mp, int what, int extra) {
                        // 开始渲染视频第一帧的时候隐藏封面
                        if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                            mVideoView.setBackgroundColor(Color.TRANSPARENT);
                        }
                        return true;
                    }
                });
                // Looping is switched on right after playback starts, so the demo repeats.
                mVideoView.start();// 播放
                mp.setLooping(true);// 循环播放
            }
        });

        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
            }
        });

        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Playback is stopped, and returning true marks the error as handled.
                stopPlaybackVideo();
                return true;
            }
        });
    }

    private void stopPlaybackVideo() {
        try {
            mVideoView.stopPlayback();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes only when the video is not already playing.
        if (!mVideoView.isPlaying()) {
            mVideoView.resume();
        }
        boolean is_no_go_home = LenovoSharePrefsUtils.getBoolean(this, "is_no_go_home", false);
        if (is_no_go_home) {
            LenovoSharePrefsUtils.putBoolean(this, "is_no_go_home", false);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses only when the player reports that it can pause.
        if (mVideoView.canPause()) {
            mVideoView.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopPlaybackVideo();
    }

}
