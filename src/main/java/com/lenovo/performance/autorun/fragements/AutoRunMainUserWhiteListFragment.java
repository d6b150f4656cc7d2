/*
 * Fragment that shows the user whitelist page, storing a non-search AutoRunMainUserWhiteListView
 * in mView before the base class creates the view.
 */
package com.lenovo.performance.autorun.fragements;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class AutoRunMainUserWhiteListFragment extends AutoRunBaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mView = new AutoRunMainUserWhiteListView(container.getContext(), false);
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
