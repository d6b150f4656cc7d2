/*
 * Base class for app-lock list fragments. It holds the adapter, list, progress and empty views,
 * theme flag and callback that subclasses fill in. It also offers two navigation helpers on the
 * host activity's support FragmentManager. createNewFragment replaces the contents of
 * R.id.fragment_container and pushes the transaction onto the back stack, so removeThisFragment's
 * popBackStack undoes the most recent replacement. Both helpers call getActivity and need the
 * fragment to be attached.
 */
package com.syteza.safecenter.applock.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.syteza.safecenter.applock.R;
import com.lenovo.performance.autorun.adapter.QuickAdapter;
import com.syteza.safecenter.applock.beans.AppInfo;
import com.syteza.safecenter.applock.interfaces.FragmentCallBack;

import zui.widget.ListViewX;

public class AppLockBaseFragment extends Fragment {

    protected QuickAdapter<AppInfo> mAdapter;
    protected FragmentActivity mActivity;
    protected ImageView titleBar_set;
    protected LinearLayout mProcessBar;
    protected ListViewX mList;
    protected View mListEmptyView;
    /**
     * Shared message code that subclasses can use to signal that initial loading has finished.
     */
    protected static final int MESSAGE_INIT_COMPLETE = 1;
    protected boolean isDarkTheme = false;
    protected FragmentCallBack mCallBack;

    public void removeThisFragment() {
        getActivity().getSupportFragmentManager().popBackStack();
    }

    public void createNewFragment(Fragment fragment, boolean isAnim) {
        FragmentTransaction transaction = getActivity().getSupportFragmentManager()
                .beginTransaction();
        if (isAnim) {
            // The two animation sets differ only in direction, vertical here and horizontal below.
            // The popEnter slot is 0, so the fragment revealed on back gets no enter animation.
            transaction.setCustomAnimations(R.anim.anim_push_up_in, R.anim.anim_push_up_exit, 0,
                    R.anim.anim_push_up_out);
            // The tag is the fragment's simple class name, so two fragments of the same class
            // share one tag.
            transaction.replace(R.id.fragment_container, fragment, fragment.getClass().getSimpleName());
        } else {
            transaction.setCustomAnimations(R.anim.anim_slide_in_right, R.anim.anim_slide_normal, 0,
                    R.anim.anim_slide_out_right);
            transaction.replace(R.id.fragment_container, fragment, fragment.getClass().getSimpleName());
        }
        // Adding the transaction to the back stack is what lets popBackStack restore the previous
        // fragment. A null name means it is only popped by position.
        transaction.addToBackStack(null);
        // commit is asynchronous, and it throws IllegalStateException if called after the activity
        // has saved its state.
        transaction.commit();
    }
}
