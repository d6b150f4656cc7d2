/*
 * Hosts the app-lock unlock layout and restyles the status bar on each resume: theme 0 gets dark
 * icons and one icon color, and any other theme gets light icons and the other color. A new intent
 * carrying the dismiss action finishes the activity and removes its task; a null or different
 * action is ignored.
 */
package com.syteza.safecenter.applock.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zenderen.utils.ui.ActivityUtil;
import com.syteza.safecenter.applock.R;

public class AppLockVerifyActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityUtil.configureStatusBarStyle(this);
        setContentView(R.layout.applock_unlock_view);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (ActivityUtil.getAppLockCurrentTheme(this) == 0){
            setDarkStatusIcon(true);
            ActivityUtil.setStatusBarIconColor(this, R.color.applock_statusbar_icon_color);
        }else{
            setDarkStatusIcon(false);
            ActivityUtil.setStatusBarIconColor(this, R.color.applock_statusbar_color);
        }
    }

    /**
     * Toggles only the light-status-bar flag and keeps the other system UI flags.
     */
    private void setDarkStatusIcon(boolean bDrak) {
        View decorView = getWindow().getDecorView();
        if (decorView != null) {
            int vis = decorView.getSystemUiVisibility();
            if (bDrak) {
                vis |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                vis &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            decorView.setSystemUiVisibility(vis);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        String action = intent.getAction();
        if (action == null) {
            return;
        }
        if ("com.syteza.safecenter.LAUNCHER_APPLOCK_DISMISS".equals(action)) {
            // finishAndRemoveTask also removes the task from recents, so the unlock screen does
            // not stay listed there.
            finishAndRemoveTask();
        }
    }

}
