/*
 * Wraps one MediaPlayer and registers itself as all five of its listeners in the constructor. The
 * control methods call the player and then record the matching State. Player callbacks set the
 * state and forward to MainThreadMediaPlayerListener through a main-looper Handler. A Timer
 * started by start sends the play position to VideoStateListener once a second, on the timer's own
 * thread; pause, stop, release, completion and error cancel it.
 */
package com.lenovo.safecenter.cleanmanager.mediaplayer;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import java.util.Timer;
import java.util.TimerTask;

/**
 * A MediaPlayer with a tracked state, listeners called on the main thread and a play-time
 * callback once a second while playing.
 */
public abstract class MediaPlayerWrapper implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnVideoSizeChangedListener {

    public enum State { IDLE, INITIALIZED, PREPARED, STARTED, PAUSED, STOPPED, PLAYBACK_COMPLETED, END, ERROR }

    public interface MainThreadMediaPlayerListener {
        void onVideoSizeChangedMainThread(int width, int height);
        void onVideoPreparedMainThread();
        void onVideoCompletionMainThread();
        void onErrorMainThread(int what, int extra);
        void onBufferingUpdateMainThread(int percent);
        void onVideoStoppedMainThread();
    }

    public interface VideoStateListener {
        void onVideoPlayTimeChanged(int time);
    }

    private final MediaPlayer mMediaPlayer;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Volatile because both the caller and the player callbacks write it, and the timer thread
     * reads it.
     */
    private volatile State mState = State.IDLE;
    private MainThreadMediaPlayerListener mListener;
    private VideoStateListener mVideoStateListener;
    private Timer mTimer;

    protected MediaPlayerWrapper(MediaPlayer mediaPlayer) {
        mMediaPlayer = mediaPlayer;
        mMediaPlayer.setOnCompletionListener(this);
        mMediaPlayer.setOnErrorListener(this);
        mMediaPlayer.setOnPreparedListener(this);
        mMediaPlayer.setOnBufferingUpdateListener(this);
        mMediaPlayer.setOnVideoSizeChangedListener(this);
    }

    public void setMainThreadMediaPlayerListener(MainThreadMediaPlayerListener listener) {
        mListener = listener;
    }

    public void setVideoStateListener(VideoStateListener listener) {
        mVideoStateListener = listener;
    }

    public State getCurrentState() {
        return mState;
    }

    /** Sets the file to play; a failure puts the player in the ERROR state. */
    public void setDataSource(String path) {
        try {
            mMediaPlayer.setDataSource(path);
            mState = State.INITIALIZED;
        } catch (Exception e) {
            mState = State.ERROR;
            // Any failure is rethrown unchecked after the state is set, so getCurrentState then
            // reports ERROR.
            throw new IllegalStateException(e);
        }
    }

    public void prepare() {
        try {
            // Only an IOException is caught here; any other exception passes through and leaves
            // the state unchanged.
            mMediaPlayer.prepare();
            mState = State.PREPARED;
        } catch (java.io.IOException e) {
            mState = State.ERROR;
            throw new IllegalStateException(e);
        }
    }

    public void start() {
        mMediaPlayer.start();
        mState = State.STARTED;
        // startTimer cancels any earlier timer first, so repeated starts leave only one ticking.
        startTimer();
    }

    public void pause() {
        mMediaPlayer.pause();
        mState = State.PAUSED;
        stopTimer();
    }

    public void stop() {
        mMediaPlayer.stop();
        mState = State.STOPPED;
        stopTimer();
        if (mListener != null) {
            // The listener is checked again inside the post because Ondestory may clear it before
            // the message runs.
            mMainHandler.post(() -> { if (mListener != null) mListener.onVideoStoppedMainThread(); });
        }
    }

    public void release() {
        // Sets END under the same monitor the timer tick holds while reading the position. Once
        // this block exits, later ticks see END and do not touch the released player.
        synchronized (this) {
            mState = State.END;
        }
        stopTimer();
        mMediaPlayer.release();
    }

    /** Drops the listeners so no callback reaches a destroyed screen. */
    public void Ondestory() {
        stopTimer();
        mListener = null;
        mVideoStateListener = null;
        // Also drops events already posted but not yet run.
        mMainHandler.removeCallbacksAndMessages(null);
    }

    public int getCurrentPosition() {
        return mState == State.END || mState == State.ERROR ? 0 : mMediaPlayer.getCurrentPosition();
    }

    public int getDuration() {
        switch (mState) {
            // Only these states ask the player for the duration; IDLE, INITIALIZED, END and ERROR
            // give 0.
            case PREPARED: case STARTED: case PAUSED: case STOPPED: case PLAYBACK_COMPLETED:
                return mMediaPlayer.getDuration();
            default:
                return 0;
        }
    }

    private void startTimer() {
        stopTimer();
        mTimer = new Timer("MediaPlayerWrapper");
        // Ticks at once, then every 1000 ms, until cancelled.
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Read once into a local so a concurrent Ondestory cannot clear it between the
                // check and the call.
                VideoStateListener l = mVideoStateListener;
                int time;
                synchronized (MediaPlayerWrapper.this) {
                    if (l == null || mState != State.STARTED) {
                        return;
                    }
                    time = getCurrentPosition();
                }
                // Called on the timer thread, outside the lock, not on the main thread.
                l.onVideoPlayTimeChanged(time);
            }
        }, 0, 1000);
    }

    private void stopTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        mState = State.PLAYBACK_COMPLETED;
        stopTimer();
        mMainHandler.post(() -> { if (mListener != null) mListener.onVideoCompletionMainThread(); });
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        mState = State.ERROR;
        stopTimer();
        mMainHandler.post(() -> { if (mListener != null) mListener.onErrorMainThread(what, extra); });
        // Returning true marks the error as handled, so MediaPlayer does not go on to call
        // onCompletion.
        return true;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mMainHandler.post(() -> { if (mListener != null) mListener.onVideoPreparedMainThread(); });
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        mMainHandler.post(() -> { if (mListener != null) mListener.onBufferingUpdateMainThread(percent); });
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        mMainHandler.post(() -> { if (mListener != null) mListener.onVideoSizeChangedMainThread(width, height); });
    }
}
