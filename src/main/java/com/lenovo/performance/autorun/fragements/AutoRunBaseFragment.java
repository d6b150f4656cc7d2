/*
 * Base fragment that hosts a view implementing AutoRunBaseViewInterface in mView. Subclasses
 * assign mView before calling this onCreateView, which detaches the view from any old parent,
 * calls init with the activity's shared data interface and returns it. Resume, destroy and
 * activity results are forwarded to mView, and setting or more clicks are dispatched by the view's
 * runtime type. It also pushes and pops fragments on the activity's fragment_container back stack
 * and tracks a once-per-view lazy-load flag.
 */
package com.lenovo.performance.autorun.fragements;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lenovo.performance.autorun.activitys.AutoRunMainActivity;
import com.lenovo.performance.autorun.utils.AutoRunLog;
import com.lenovo.performancecenter.performance.FmActivityUtils;
import com.lenovo.safecenter.accelerate.R;
import com.zenderen.utils.services.CommonUtils;
import com.zenderen.utils.ui.ActivityUtil;

public class AutoRunBaseFragment extends Fragment {
    public static final String TAG = "AutoRunBaseFragment";
    protected ImageView titleBar_set;
    protected AutoRunBaseViewInterface mView = null;
    private boolean viewIsCreated = false;
    private boolean isLoaded = false;

    public enum AnimType {
        DEFAULT, PUSH_UP
    }

    /**
     * Message code that the hosted views' handlers use to trigger a data load.
     */
    public static final int MESSAGE_INIT_COMPLETE = 1;

    public void removeThisFragment(boolean statusChanged) {
        AutoRunLog.v(TAG, "removeThisFragment call in. Send FRAGMENT_UPDATE_ACTION = " + statusChanged);
        // Pops the activity's top back stack entry; when statusChanged is true, a local
        // FRAGMENT_UPDATE_ACTION broadcast is sent so in-process receivers can react.
        getActivity().getSupportFragmentManager().popBackStack();
        if (statusChanged)
            LocalBroadcastManager.getInstance(getActivity())
                    .sendBroadcast(new Intent("com.syteza.safecenter.FRAGMENT_UPDATE_ACTION"));
    }

    public void createNewFragment(Fragment future, AnimType anim) {
        AutoRunLog.v(TAG, "createNewFragment call in.");
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();

        // DEFAULT sets all four transitions, while PUSH_UP passes 0 for pop-enter, so the fragment
        // below reappears without animation; any other value, including null, keeps the default
        // transitions.
        if (anim == AnimType.DEFAULT)
            transaction.setCustomAnimations(R.anim.autorun_fragment_enter, R.anim.autorun_fragment_exit,
                    R.anim.autorun_fragment_pop_enter, R.anim.autorun_fragment_pop_exit);
        else if (anim == AnimType.PUSH_UP)
            transaction.setCustomAnimations(R.anim.autorun_push_up_in, R.anim.autorun_push_up_exit, 0,
                    R.anim.autorun_push_up_out);
        // The new fragment replaces the container content, tagged with its simple class name, and
        // the back stack entry lets removeThisFragment pop back to this one.
        transaction.replace(R.id.fragment_container, future, future.getClass().getSimpleName());
        transaction.addToBackStack(null);
        transaction.commit();
    }

    @Override
    public void onResume() {
        AutoRunLog.v(TAG, "onResume call in.");
        super.onResume();

        // Sets dark status bar icons every time the fragment resumes.
        ActivityUtil.SetStatusIconDark(getActivity(), true);

        if (mView != null) {
            mView.onResume();
        }
    }

    @Override
    public void onDestroy() {
        AutoRunLog.v(TAG, "onDestroy call in.");
        // mView is told first, so its pending handler messages are dropped before the fragment
        // itself is destroyed.
        if (mView != null) {
            mView.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AutoRunLog.v(TAG, "onCreateView call in.");
        // Returns null, leaving the fragment without a view, when there is no container or no
        // subclass has set mView.
        if (container != null && mView != null) {
            // 若view已有父容器，则移除后再添加
            if (mView.getView().getParent() != null) {
                ((ViewGroup) mView.getView().getParent()).removeView(mView.getView());
            }
            // init runs on every view creation and receives the static data interface held by
            // AutoRunMainActivity.
            mView.init(AutoRunMainActivity.mDataInterface, this);
            return mView.getView();
        }

        return null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);//you must call super
        viewIsCreated = true;
        // lazyLoad runs at most once per view lifetime: here if the fragment is already visible,
        // otherwise from setUserVisibleHint once both conditions hold.
        if (getUserVisibleHint() && !isLoaded) {
            lazyLoad();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        //当view被创建并可见且数据尚未被加载时才加载
        if (isVisibleToUser && viewIsCreated && !isLoaded) {
            lazyLoad();
        }
    }

    /**
     * 懒加载
     */
    public void lazyLoad() {
        // Only marks the data as loaded; subclasses can override it to do the actual load.
        isLoaded = true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        AutoRunLog.v(TAG, "onActivityResult call in. requestCode = " + requestCode + "resultCode = " + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        if (mView != null)
            mView.onActivityResult(requestCode, resultCode, data);
    }

    public void setStatusBarHeight(View statusBar) {
        AutoRunLog.v(TAG, "setStatusBarHeight call in. statusBar = " + statusBar);
        if (statusBar == null) {
            return;
        }
        // The status bar spacer is hidden in PC mode or when status bar customization isn't
        // supported; otherwise it is sized to the real status bar height.
        if (CommonUtils.isPcMode(statusBar.getContext())) {
            statusBar.setVisibility(View.GONE);
        } else if (!ActivityUtil.isStatusBarCustomizeSupported()) {
            statusBar.setVisibility(View.GONE);
        } else {
            ViewGroup.LayoutParams layoutParams = statusBar.getLayoutParams();
            layoutParams.height = FmActivityUtils.getStatusBarHeight(getActivity());
            statusBar.setLayoutParams(layoutParams);
        }
    }

    public void clickSetting() {
        // Dispatches by the hosted view's runtime type; views of any other type ignore the click.
        if (mView != null && mView.getView() instanceof AutoRunSummaryView) {
            ((AutoRunSummaryView) mView.getView()).clickSetting();
        } else if (mView != null && mView.getView() instanceof AutoRunSilentStartAppView) {
            ((AutoRunSilentStartAppView) mView.getView()).clickSetting();
        }
    }

    public void updateSettingStatus() {
        if (mView != null && mView.getView() instanceof AutoRunSilentStartAppView) {
            ((AutoRunSilentStartAppView) mView.getView()).updateStatus();
        }
    }

    public void clickMore() {
        if (mView != null && mView.getView() instanceof AutoRunSummaryView) {
            ((AutoRunSummaryView) mView.getView()).clickMore();
        } else if (mView != null && mView.getView() instanceof AutoRunSilentStartAppView) {
            ((AutoRunSilentStartAppView) mView.getView()).clickMore();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Resets both flags so a recreated view can lazy-load again.
        viewIsCreated = false;
        isLoaded = false;
    }
}
