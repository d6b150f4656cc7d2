/*
 * A Quick Settings tile that shows and flips the static blackblock status kept by
 * BlackFunctionController. Both onStartListening and the click path end in updateTileUI, which
 * maps that status to the tile's active or inactive state. A click does its work on a new thread,
 * one click at a time under a class-wide lock, and then posts the tile refresh back through
 * mHandler.
 */
package com.lenovo.xuipermissionmanager.service;

import android.os.Handler;
import android.service.quicksettings.Tile;
import android.service.quicksettings.TileService;

import com.lenovo.BlackBlockUserDataUploadManager;
import com.lenovo.xuipermissionmanager.BlackFunctionController;
import com.lenovo.xuipermissionmanager.Utils;
import com.zenderen.utils.AnalyticsTracker.EventTrackerUtils;
import com.zenderen.utils.log.LogUtil;

public class BlackblockTileService extends TileService {
    private static final String TAG = "BlackblockTileService";

    /**
     * The no-argument Handler binds to the looper of the thread that builds the service, so work
     * posted here runs there and not on the click worker thread.
     */
    private Handler mHandler = new Handler();

    @Override
    public void onStartListening() {
        super.onStartListening();
        // Refreshes on each time the tile becomes visible, so a status changed elsewhere while the
        // panel was closed is shown.
        updateTileUI();
        LogUtil.i(TAG, "onStartListening");
    }

    @Override
    public void onStopListening() {
        super.onStopListening();
        LogUtil.i(TAG, "onStopListening");
    }

    @Override
    public void onClick() {
        super.onClick();
        // The toggle runs on its own thread, so onClick returns at once and its log line may come
        // before the toggle has finished.
        final Thread backgroundThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The class-wide lock makes each click's read-then-flip finish before the next
                // starts; without it two quick clicks could both read off, both write on, and one
                // toggle would be lost.
                synchronized (BlackblockTileService.class) {
                boolean isTileOn = BlackFunctionController.getInstance(
                        getApplicationContext()).getStaticBlackblockFeatureStatus();
                BlackFunctionController.getInstance(
                        getApplicationContext())
                        .setStaticBlackblockFeatureStatus(!isTileOn);

                // The second argument is 1 when the feature is being turned on (old value off) and
                // 0 when it is being turned off; the third is always 2.
                EventTrackerUtils.trackZSC126Event(getApplicationContext(), isTileOn ? 0 : 1, 2);
                // Copies the value just written into the other feature status, so both hold the
                // same value after every click.
                BlackFunctionController.getInstance(BlackblockTileService.this)
                        .setBlackblockFeatureStatus(BlackFunctionController
                                .getInstance(BlackblockTileService.this)
                                .getStaticBlackblockFeatureStatus());

                // Example: the feature was just turned on and audio and GPS are both off, so audio
                // and GPS are each set to !false = true, and camera too unless it is disabled or
                // already on. If audio or GPS is already on, or the feature was turned off, none
                // of the three changes.
                if (BlackFunctionController.getInstance(BlackblockTileService.this).getStaticBlackblockFeatureStatus()
                        && !BlackFunctionController.getInstance(BlackblockTileService.this).getAudioBlackblockStatus()
                        && !BlackFunctionController.getInstance(BlackblockTileService.this).getGpsBlackblockStatus()) {
                    if (!Utils.isDisableCameraBlackFunction() &&
                            !BlackFunctionController.getInstance(BlackblockTileService.this).getCameraBlackblockStatus()) {
                        BlackFunctionController.getInstance(BlackblockTileService.this)
                                .setCameraBlackblockEnabled(!BlackFunctionController.getInstance(
                                        BlackblockTileService.this).getCameraBlackblockStatus());
                    }

                    BlackFunctionController.getInstance(BlackblockTileService.this)
                            .setAudioBlackblockEnabled(!BlackFunctionController.getInstance(
                                    BlackblockTileService.this).getAudioBlackblockStatus());
                    BlackFunctionController.getInstance(BlackblockTileService.this)
                            .setGpsBlackblockEnabled(!BlackFunctionController.getInstance(
                                    BlackblockTileService.this).getGpsBlackblockStatus());
                }

                // Posted to mHandler so updateTileUI runs on the handler's thread after the new
                // status is stored.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        updateTileUI();
                    }
                });

                // Still inside the lock, so one toggle event is recorded per click, in click
                // order.
                BlackBlockUserDataUploadManager.getInstance(
                        getApplicationContext()).addEventToggleStatus();
                }
            }
        });
        backgroundThread.start();
        LogUtil.i(TAG, "onClick");
    }

    @Override
    public void onTileAdded() {
        LogUtil.i(TAG, "onTileAdded");
    }

    @Override
    public void onTileRemoved() {
        LogUtil.i(TAG, "onTileRemoved");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.i(TAG, "onCreate() executed");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.i(TAG, "onDestory() executed");
    }

    /**
     * Reads the stored status fresh each time, then calls updateTile so the system shows the new
     * state.
     */
    private void updateTileUI() {
        Tile tile = getQsTile();
        boolean isOn = BlackFunctionController.getInstance(getApplicationContext())
                .getStaticBlackblockFeatureStatus();
        if (isOn) {
            LogUtil.i(TAG, "updateTileUI set STATE_ACTIVE");
            tile.setState(Tile.STATE_ACTIVE);
        } else {
            LogUtil.i(TAG, "updateTileUI set STATE_INACTIVE");
            tile.setState(Tile.STATE_INACTIVE);
        }
        tile.updateTile();
    }
}
