/*
 * Shows a search box above one of several auto-run list views, chosen by the viewID extra, and
 * passes each query change to that view. setSearchContent builds the content view, binds it to the
 * data interface owned by AutoRunMainActivity, and keeps it hidden until the query is non-empty.
 * Closing the search or pressing back asks the content view for a result code and returns it
 * through setResult. When the activity is recreated from saved state, it backs out at once instead
 * of rebuilding.
 */
package com.lenovo.performance.autorun.activitys;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lenovo.performance.autorun.fragements.AutoRunAddSilentAppWhiteListView;
import com.lenovo.performance.autorun.fragements.AutoRunAddUserWhiteListView;
import com.lenovo.performance.autorun.fragements.AutoRunBaseViewInterface;
import com.lenovo.performance.autorun.fragements.AutoRunMainSlientAppWhiteListView;
import com.lenovo.performance.autorun.fragements.AutoRunMainUserWhiteListView;
import com.lenovo.performance.autorun.fragements.AutoRunSilentStartAppView;
import com.lenovo.performance.autorun.fragements.AutoRunSummaryView;
import com.lenovo.performance.autorun.utils.AutoRunLog;
import com.lenovo.performancecenter.performance.FmActivityUtils;
import com.lenovo.safecenter.accelerate.R;
import com.zenderen.gadgets.FmSafeSearchView;
import com.zenderen.utils.ui.ActivityUtil;

public class AutoRunSearchActivity extends Activity {
    private static final String TAG = "AutoRunSearchActivity";

    /**
     * Intent extra naming which content view to show, using the VIEW_ID constants below. A missing
     * or unknown value leaves no content view.
     */
    public static final String EXTRA_VIEW_ID = "viewID";
    public static final int SEARCH_REQUEST = 10001;
    public static final int SEARCH_RESULT_DATA_CHANGED = 1;
    public static final int VIEW_ID_SUMMARY_VIEW = 1;
    public static final int VIEW_ID_ADD_USER_WHITELIST_VIEW = 2;
    public static final int VIEW_ID_MAIN_SILENT_APP_WHITELIST_VIEW = 3;
    public static final int VIEW_ID_MAIN_USER_WHITELIST_VIEW = 4;
    public static final int VIEW_ID_SILENT_APP_WHITELIST_SELECT = 5;
    public static final int VIEW_ID_SILENT_START_APP = 6;

    private LinearLayout mLayout = null;
    private FmSafeSearchView mSearchView = null;
    /**
     * Stays null when the viewID matched no case, and every use below checks for that.
     */
    private AutoRunBaseViewInterface mContentView = null;

    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        AutoRunLog.v(TAG, "onCreate called.");
        boolean backgrounded = false;
        // onSaveInstanceState stores 100 under "STATE", so a bundle holding that value means the
        // system is recreating this activity. The activity then returns result 0 and backs out
        // with no transition instead of building the search UI.
        if (icicle != null) {
            int viewID = icicle.getInt("STATE", 0);
            if (viewID == 100) {
                backgrounded = true;
            }
        }
        if (backgrounded) {
            setResult(0);
            super.onBackPressed();
            overridePendingTransition(0, 0);
            return;
        }
        ActivityUtil.configureStatusBarStyle(AutoRunSearchActivity.this);
        setContentView(R.layout.autorun_search_activity_layout);
        ActivityUtil.setNavbarColor(this, R.color.background_zui);
        FmActivityUtils.setStatusBarHeight(this, R.id.fm_statusbar_stub_view);

        mLayout = (LinearLayout) findViewById(R.id.search_layout);
        mSearchView = (FmSafeSearchView) findViewById(R.id.searchView);
        // Replaces the search view's layout params with full width, 20dp side margins, and
        // vertical centring in its RelativeLayout parent.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        params.setMargins(getResources().getDimensionPixelSize(R.dimen.dp_20),0,
                getResources().getDimensionPixelSize(R.dimen.dp_20),0);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        mSearchView.setLayoutParams(params);

        // The search box starts expanded, and the keyboard is requested further down, so typing
        // can begin at once.
        mSearchView.setIconified(false);
        mSearchView.setQueryHint(getText(R.string.search_hint));
        mSearchView.setOnQueryTextListener(new FmSafeSearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                AutoRunLog.v(TAG, "setOnQueryTextListener: onQueryTextSubmit called. query = "
                        + query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                AutoRunLog.v(TAG, "setOnQueryTextListener: onQueryTextChange called. text = "
                        + newText);

                if (mContentView != null) {
                    // Non-empty text shows the content view and labels the button OK. Empty text
                    // hides the view and labels the button Cancel. The text is passed to the view
                    // in both cases.
                    if (newText.length() > 0) {
                        mContentView.getView().setVisibility(View.VISIBLE);
                        mSearchView.setCancelButtonText(R.string.zenderen_ok);
                    } else {
                        mContentView.getView().setVisibility(View.GONE);
                        mSearchView.setCancelButtonText(R.string.zenderen_cancel);
                    }

                    mContentView.onSearchTextChanged(newText);
                }
                return false;
            }
        });
        mSearchView.setOnCloseListener(new FmSafeSearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                AutoRunLog.v(TAG, "setOnCloseListener: onClose called.");
                // Closing through the search view's button uses the content view's onClickButtonOK
                // result, whereas the back key uses its onBackPressed result. Without a content
                // view, both return 0.
                mSearchView.setImeVisibility(false);
                int result = 0;
                if (mContentView != null) {
                    result = mContentView.onClickButtonOK();
                }
                setResult(result);
                finish();
                overridePendingTransition(0, 0);
                return false;
            }
        });
        mSearchView.setImeVisibility(true);

        // A missing extra defaults to 0, which matches no case and leaves only the search box on
        // screen.
        setSearchContent(getIntent().getIntExtra(EXTRA_VIEW_ID, 0));
    }

    private void setSearchContent(int viewID) {
        AutoRunLog.v(TAG, "setSearchContent: called. viewID = " + viewID);

        switch (viewID) {
            case VIEW_ID_SUMMARY_VIEW:
                mContentView = new AutoRunSummaryView(this, true);
                break;
            case VIEW_ID_ADD_USER_WHITELIST_VIEW:
                mContentView = new AutoRunAddUserWhiteListView(this, true);
                break;
            case VIEW_ID_MAIN_SILENT_APP_WHITELIST_VIEW:
                mContentView = new AutoRunMainSlientAppWhiteListView(this, true);
                break;
            case VIEW_ID_MAIN_USER_WHITELIST_VIEW:
                mContentView = new AutoRunMainUserWhiteListView(this, true);
                break;
            case VIEW_ID_SILENT_APP_WHITELIST_SELECT:
                mContentView = new AutoRunAddSilentAppWhiteListView(this, true);
                break;
            case VIEW_ID_SILENT_START_APP:
                mContentView = new AutoRunSilentStartAppView(this, true);
                break;
            default:
                break;
        }

        if (mContentView != null) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The view is added to the layout before init and stays hidden until a query arrives.
            // init receives AutoRunMainActivity's static data interface, which is still null if
            // that activity has never been created.
            mLayout.addView(mContentView.getView(), params);
            mContentView.init(AutoRunMainActivity.mDataInterface, null);
            mContentView.getView().setVisibility(View.GONE);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        AutoRunLog.v(TAG, "onResume: called.");

        ActivityUtil.SetStatusIconDark(AutoRunSearchActivity.this, true);
        // Reloads data through the shared interface on every resume. If AutoRunMainActivity never
        // created it, the screen closes through onBackPressed.
        if (AutoRunMainActivity.mDataInterface != null) {
            AutoRunMainActivity.mDataInterface.onResume();
        } else {
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        AutoRunLog.v(TAG, "onBackPressed: called.");
        if (mSearchView != null) {
            mSearchView.setImeVisibility(false);
        }

        int result = 0;
        if (mContentView != null) {
            result = mContentView.onBackPressed();
        }
        setResult(result);
        // The result is set before super.onBackPressed finishes the activity, so the caller
        // receives it. The transition is disabled, as in onClose.
        super.onBackPressed();
        overridePendingTransition(0, 0);
    }

    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        AutoRunLog.v(TAG, "onSaveInstanceState: called.");
        // Marker that onCreate reads back to detect recreation.
        outState.putInt("STATE", 100);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Hides the keyboard whenever the activity leaves the screen.
        InputMethodManager imm = getSystemService(InputMethodManager.class);
        imm.hideSoftInputFromWindow(mSearchView.getWindowToken(), 0);
    }

    @Override
    protected void onDestroy() {
        AutoRunLog.v(TAG, "onDestroy: called.");
        super.onDestroy();
    }
}
