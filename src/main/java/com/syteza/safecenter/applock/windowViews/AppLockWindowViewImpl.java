/*
 * Pairs one AppLockPatternWindowView with two prepared WindowManager parameter sets and the
 * identity of the app it currently locks: uid, task id and package. Calls that change text or
 * report success go straight to the view. updateView reuses the same view for a new app, and
 * setDefaultValue resets the identity to -1, -1 and an empty package without touching the view.
 */
package com.syteza.safecenter.applock.windowViews;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.syteza.safecenter.applock.interfaces.ILockScreenCallBack;

public class AppLockWindowViewImpl {
    private AppLockPatternWindowView mLockPatternView;
    private int mUID = -1;
    private int mTaskId = -1;
    private String mPkgname = "";

    public WindowManager.LayoutParams getLayoutParams() {
        return mLayoutParams;
    }

    /**
     * Full-screen, focusable window parameters, so key events such as back can reach the view;
     * FLAG_NOT_TOUCH_MODAL lets touches outside the window bounds pass to windows behind.
     */
    private final WindowManager.LayoutParams mLayoutParams;
    private WindowManager.LayoutParams mLayoutParamsNoError;

    public WindowManager.LayoutParams getLayoutParamsNoError() {
        return mLayoutParamsNoError;
    }

    public AppLockWindowViewImpl(Context applicationContext, String pkgName, String appLabel
            , ILockScreenCallBack callback, boolean isSupportFace, int uid, int taskId, boolean showDelay) {
        mUID = uid;
        mTaskId = taskId;
        mPkgname = pkgName;
        mLockPatternView = new AppLockPatternWindowView(applicationContext, pkgName, appLabel, callback, uid, showDelay);

        mLayoutParams = new WindowManager.LayoutParams();
        mLayoutParams.type = WindowManager.LayoutParams.TYPE_SEARCH_BAR;
        mLayoutParams.gravity = Gravity.CENTER;
        mLayoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        mLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        mLayoutParams.format = PixelFormat.RGBA_8888;
        mLayoutParams.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        mLayoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

        // Same size, type and orientation, but not focusable and hardware accelerated, so this
        // window takes no key input and does not request fullscreen.
        mLayoutParamsNoError = new WindowManager.LayoutParams();
        mLayoutParamsNoError.type = WindowManager.LayoutParams.TYPE_SEARCH_BAR;
        mLayoutParamsNoError.gravity = Gravity.CENTER;
        mLayoutParamsNoError.height = WindowManager.LayoutParams.MATCH_PARENT;
        mLayoutParamsNoError.width = WindowManager.LayoutParams.MATCH_PARENT;
        mLayoutParamsNoError.format = PixelFormat.RGBA_8888;
        mLayoutParamsNoError.flags = WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        mLayoutParamsNoError.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }

    public View getView() {
        return mLockPatternView;
    }

    public int getUid() {
        return mUID;
    }

    public String getPackagename() {
        return mPkgname;
    }

    public int getTaksId() {
        return mTaskId;
    }

    /**
     * Replaces the flags instead of adding to them, so FLAG_FULLSCREEN is dropped in both
     * branches. Without focus, layout-in-screen and not-touch-modal are dropped as well. Only
     * mLayoutParams changes, and a window already shown picks this up only when the params are
     * applied to it again.
     */
    public void updateLayoutParams(int height, int width, boolean needFocus) {
        mLayoutParams.height = height;
        mLayoutParams.width = width;
        if (needFocus) {
            mLayoutParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                    | WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        } else {
            mLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        }
    }

    public void updateView(int uid, int taskId, String pkgName, String appLabel, boolean showDelay) {
        mUID = uid;
        mTaskId = taskId;
        mPkgname = pkgName;
        mLockPatternView.updateView(uid, pkgName, appLabel, showDelay);
    }

    public void displayAuthPrompt(int errorCode, String prompt, boolean enableScan) {
        mLockPatternView.displayTryPrompt(errorCode, prompt, enableScan);
    }

    public void AuthOk() {
        mLockPatternView.AuthOk();
    }

    public void updateDelayPrompt(){
        mLockPatternView.updateDelayPrompt();
    }

    /**
     * Restores the identity to its constructor defaults; the view keeps its last text and state.
     */
    public void setDefaultValue() {
        mUID = -1;
        mTaskId = -1;
        mPkgname = "";
    }
}
