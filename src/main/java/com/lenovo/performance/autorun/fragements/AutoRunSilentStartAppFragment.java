/*
 * Hosts the silent-start app view in non-search mode. onCreateView stores the new view in mView
 * before the base class builds on it, and lazyLoad logs the call and then forwards it to the
 * view's own lazy load.
 */
package com.lenovo.performance.autorun.fragements;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenderen.utils.log.LogUtil;

public class AutoRunSilentStartAppFragment extends AutoRunBaseFragment {


    @Override
    public View onCreateView(LayoutInflater inflater,  ViewGroup container,
            Bundle savedInstanceState) {
        mView = new AutoRunSilentStartAppView(container.getContext(),false);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void lazyLoad() {
        super.lazyLoad();
        LogUtil.d("AutoRunBaseFragment","AutoRunSilentStartAppFragment lazyLoad");
        if (mView != null) {
            ((AutoRunSilentStartAppView)mView).viewLazyLoad();
        }
    }
}
