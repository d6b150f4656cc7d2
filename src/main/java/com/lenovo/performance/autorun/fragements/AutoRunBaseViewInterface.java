/*
 * Contract between AutoRunBaseFragment and the views it hosts. The fragment calls init when
 * creating its view and forwards resume, destroy and activity results; the other methods pass
 * search text, post handler messages and return button results.
 */
package com.lenovo.performance.autorun.fragements;

import android.content.Intent;
import android.view.View;

import com.lenovo.performance.autorun.ui.interfaces.AutoRunDataInterface;

public interface AutoRunBaseViewInterface {

    public void init(AutoRunDataInterface interf, AutoRunBaseFragment fragment);

    public void onResume();

    public void onSearchTextChanged(String key);

    public void sendEmptyMessageDelayed(int message, long time);

    public void onDestroy();

    public View getView();

    public int onClickButtonOK();

    public int onBackPressed();

    public void onActivityResult(int requestCode, int resultCode, Intent data);
}
