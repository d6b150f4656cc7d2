/*
 * Fragment that hosts an AutoRunMainSlientAppWhiteListView, created in non-search mode from the
 * container's context before AutoRunBaseFragment detaches, initializes and returns it.
 */
package com.lenovo.performance.autorun.fragements;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class AutoRunMainSilentAppWhiteListFragment extends AutoRunBaseFragment{

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = new AutoRunMainSlientAppWhiteListView(container.getContext(), false);
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
