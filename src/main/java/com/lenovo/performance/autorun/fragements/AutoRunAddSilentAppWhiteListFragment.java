/*
 * Supplies the fragment's view by assigning a non-search AutoRunAddSilentAppWhiteListView to mView
 * before handing off to the base class onCreateView.
 */
package com.lenovo.performance.autorun.fragements;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class AutoRunAddSilentAppWhiteListFragment extends AutoRunBaseFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = new AutoRunAddSilentAppWhiteListView(container.getContext(), false);
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
