/*
 * Fragment that hosts an AutoRunSummaryView created in non-search mode. onCreateView builds that
 * view into mView before delegating to the base class. lazyLoad runs the base step and then the
 * view's own lazy-load step.
 */
package com.lenovo.performance.autorun.fragements;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenderen.utils.log.LogUtil;

public class AutoRunSummaryFragment extends AutoRunBaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mView = new AutoRunSummaryView(container.getContext(), false);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void lazyLoad() {
        super.lazyLoad();
        LogUtil.d("AutoRunBaseFragment", "AutoRunSummaryFragment lazyLoad");
        if (mView != null) {
            ((AutoRunSummaryView) mView).viewLazyLoad();
        }
    }
}
