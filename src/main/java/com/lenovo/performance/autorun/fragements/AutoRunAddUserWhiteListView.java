/*
 * Shows a checkable list of apps that the user can add to the user white list. It runs either as a
 * normal page with a title bar or in search mode without one. The hosting fragment calls init,
 * which builds the views and stores the data interface. Loading is driven by MESSAGE_INIT_COMPLETE
 * on a main-thread handler, which polls until the data interface reports its init is complete and
 * then fills the adapter. Taps toggle items in mCheckData, and the title bar's text button or
 * onClickButtonOK hands that list to the data interface.
 */
package com.lenovo.performance.autorun.fragements;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lenovo.performance.autorun.AutoRunItem;
import com.lenovo.performance.autorun.activitys.AutoRunMainActivity;
import com.lenovo.performance.autorun.activitys.AutoRunSearchActivity;
import com.lenovo.performance.autorun.adapter.BaseAdapterHelper;
import com.lenovo.performance.autorun.adapter.QuickAdapter;
import com.lenovo.performance.autorun.ui.interfaces.AutoRunDataInterface;
import com.lenovo.performancecenter.performance.FmActivityUtils;
import com.lenovo.safecenter.accelerate.R;
import com.zenderen.utils.ui.ActivityUtil;

import java.util.ArrayList;
import java.util.List;

import zui.widget.ListViewX;

public class AutoRunAddUserWhiteListView extends RelativeLayout implements AutoRunBaseViewInterface {

    private static final String TAG = "AutoRunAddUserWhiteListView";

    private AutoRunBaseFragment mFragment = null;

    private ListViewX mList = null;
    private QuickAdapter<AutoRunItem> mAdapter = null;
    private AutoRunDataInterface mUiListener = null;
    /**
     * Count of checked rows, raised and lowered together with mCheckData in the item click
     * listener; it is only used to enable or disable the title bar text button.
     */
    private int mCheckCount = 0;
    private List<AutoRunItem> mCheckData = new ArrayList<AutoRunItem>();
    private View mListEmptyView;
    private LinearLayout mProcessBar;
    /**
     * Time of the last completed load, passed to isDataChanged in onResume to decide whether to
     * reload.
     */
    private long mUpdateTime = 0;
    protected ImageView titleBar_set;
    private TextView titleBar_set_text;
    private ImageView emptyImage;
    private boolean isSearchMode = false;
    /**
     * Current search key; in search mode, a load with a null or empty key stops after clearing the
     * list.
     */
    private String mKey = null;

    /**
     * Builds no child views; init must run before the list, adapter or title bar fields exist.
     */
    public AutoRunAddUserWhiteListView(Context context, boolean isSearch) {
        super(context);
        this.isSearchMode = isSearch;
    }

    private void initView(Context context) {
        // Inflates into this layout first, because setTitle and the findViewById calls below look
        // up views from it.
        inflate(context, R.layout.autorun_add_user_white_fragment_layout, this);
        setTitle();
        mProcessBar = (LinearLayout) findViewById(R.id.progress_bar);
        mList = (ListViewX) findViewById(R.id.user_white_list);
        mListEmptyView = findViewById(R.id.empty);
        emptyImage = findViewById(R.id.empty_image);
        // Sizes the empty-page icon from dimension resources and centres it horizontally, with a
        // top margin taken from FmActivityUtils.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                (int) getResources().getDimension(R.dimen.empty_page_icon_width),
                (int) getResources().getDimension(R.dimen.empty_page_icon_height));
        params.topMargin = FmActivityUtils.getEmptyIconMarginTop(context, false);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        emptyImage.setLayoutParams(params);

        // Rows use the white-list item layout; the last constructor flag is true only outside
        // search mode.
        mAdapter = new QuickAdapter<AutoRunItem>(getContext(), R.layout.autorun_add_user_whitelist_item, false,
                false, !isSearchMode) {

            @Override
            protected void convert(BaseAdapterHelper helper, AutoRunItem item) {

                helper.setImageBitmap(R.id.app_icon, item.getAppIcon() == null ? BitmapFactory.decodeResource(
                        getResources(), R.drawable.unknown_app) : item.getAppIcon());

                helper.setText(R.id.app_name, item.getAppLabel());
                // Checkbox state is rebuilt from mCheckData on every bind, so recycled rows don't
                // keep a stale check; contains relies on AutoRunItem equality.
                if (AutoRunAddUserWhiteListView.this.mCheckData.contains(item)) {
                    helper.setChecked(R.id.select_all, true);
                } else {
                    helper.setChecked(R.id.select_all, false);
                }
            }

            @Override
            protected View convertSearch(View view, ViewGroup parent, final int position) {
                if (view == null) {
                    view = LayoutInflater.from(AutoRunAddUserWhiteListView.this.getContext()).inflate(
                            R.layout.autorun_spec_search_tag_view, parent, false);
                }
                // Tapping the search tag starts the search animation on the title and search hint
                // views, but only when a fragment is attached.
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (mFragment != null) {
                            AutoRunSummaryView.startSearchAnimation(true, 2,
                                    mFragment, AutoRunAddUserWhiteListView.this,
                                    AutoRunAddUserWhiteListView.this.findViewById(R.id.title),
                                    AutoRunAddUserWhiteListView.this.findViewById(R.id.search_hint));
                        }
                    }
                });
                return view;
            }

            @Override
            protected View convertLoad(View view, ViewGroup parent) {
                // Returns null, so no load row view is supplied.
                return null;
            }
        };

        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tapped row without the select_all checkbox changes nothing.
                CheckBox box = (CheckBox) view.findViewById(R.id.select_all);
                if (box != null) {
                    if (box.isChecked()) {
                        box.setChecked(false);
                        // Each toggle keeps mCheckData and mCheckCount in step: unchecking removes
                        // the adapter item at this position and checking appends it. For example,
                        // checking two apps and then unchecking one leaves a count of 1.
                        mCheckData.remove(mAdapter.getItem(position));
                        mCheckCount--;
                    } else {
                        box.setChecked(true);
                        mCheckData.add(mAdapter.getItem(position));
                        mCheckCount++;
                    }
                    // titleBar_set_text is only assigned outside search mode, where the button is
                    // enabled only while at least one row is checked.
                    if (!isSearchMode) {
                        if (mCheckCount > 0) {
                            titleBar_set_text.setEnabled(true);
                        } else {
                            titleBar_set_text.setEnabled(false);
                        }
                    }
                }
            }
        });
    }

    private void setTitle() {
        // In search mode the whole title bar is hidden, and none of the title bar fields are
        // assigned.
        if (isSearchMode) {
            ((LinearLayout) findViewById(R.id.title)).setVisibility(View.GONE);
        } else {
            titleBar_set = (ImageView) findViewById(R.id.fmsafe_title_settings);
            titleBar_set.setVisibility(View.GONE);
            ((TextView) findViewById(R.id.fmsafe_title)).setText(R.string.autorun_user_white_list_add_title);

            ImageView img = (ImageView) findViewById(R.id.fmsafe_title_back);
            img.setImageResource(R.drawable.fmsafe_titlebar_cancel_selector);
            img.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Closing is ignored while a search started from the main activity is running.
                    if (!AutoRunMainActivity.bSearchStart && mFragment != null) {
                        mFragment.removeThisFragment(true);
                    }
                }
            });

            titleBar_set_text = (TextView) findViewById(R.id.fmsafe_title_settings_text_style);
            titleBar_set_text.setVisibility(View.VISIBLE);
            titleBar_set_text.setText(R.string.accelerate_finished);
            // Stays disabled until the first row is checked.
            titleBar_set_text.setEnabled(false);
            titleBar_set_text.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    if (!AutoRunMainActivity.bSearchStart) {
                        // Hands the checked items to the data interface, then pops this fragment
                        // with a status-change broadcast; mUiListener comes from init, which must
                        // already have run.
                        mUiListener.addUserWhiteListData(mCheckData);
                        if (mFragment != null) {
                            mFragment.removeThisFragment(true);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void init(AutoRunDataInterface interf, AutoRunBaseFragment fragment) {
        mUiListener = interf;
        mFragment = fragment;
        initView(getContext());
    }

    @Override
    public void onResume() {
        // 长时间后返回判断数据是否改变
        if (mUiListener != null && mUiListener.isDataChanged(mUpdateTime)) {
            // Clears the list and queues a reload through the handler instead of loading inline;
            // with a delay of 0, the reload runs after onResume returns.
            if (mAdapter != null) {
                mAdapter.clear();
            }
            mHandler.sendEmptyMessageDelayed(AutoRunBaseFragment.MESSAGE_INIT_COMPLETE, 0);
        }

        // If a search is still running when this page resumes, the title bar gets the search mask
        // again.
        if (!isSearchMode && AutoRunMainActivity.bSearchStart) {
            AutoRunSummaryView.createSearchMask(true, this, findViewById(R.id.title));
        }
    }

    @Override
    public void onSearchTextChanged(String key) {
        // A reload is queued when either key is non-empty, or when the stored key is non-null and
        // differs from the new one. For example, stored "ab" and new "ab" still reload because the
        // stored key is non-empty, while a null stored key and an empty new key do not.
        if (mKey != null && !mKey.equals(key) || !TextUtils.isEmpty(mKey) || !TextUtils.isEmpty(key)) {
            this.mKey = key;
            mHandler.sendEmptyMessageDelayed(AutoRunBaseFragment.MESSAGE_INIT_COMPLETE, 0);
        }
    }

    @Override
    public void sendEmptyMessageDelayed(int what, long time) {
        // Lets callers trigger a load, such as MESSAGE_INIT_COMPLETE, through this view's handler.
        mHandler.sendEmptyMessageDelayed(what, time);
    }

    /**
     * Bound to the main looper, so every load touches views on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case AutoRunBaseFragment.MESSAGE_INIT_COMPLETE:
                // Loads only once the data interface reports its init is complete; until then, the
                // else branch shows the progress bar and re-posts this message every 1000 ms.
                if (mUiListener != null && mUiListener.isInitComplete()) {
                    mAdapter.clear();
                    // Each load drops the current selection and disables the button, so checks
                    // made before a reload are lost.
                    mCheckData.clear();
                    mCheckCount = 0;
                    if (!isSearchMode) {
                        titleBar_set_text.setEnabled(false);
                    }
                    // The empty view and its animation are set up before data is added, so an
                    // empty result leaves the empty view showing.
                    mListEmptyView.setVisibility(View.VISIBLE);
                    ActivityUtil.startEmptyDataAnimation(emptyImage, R.drawable.no_application, true);
                    mProcessBar.setVisibility(View.GONE);
                    mList.setEmptyView(mListEmptyView);

                    List<AutoRunItem> mlist;
                    if (isSearchMode) {
                        if (TextUtils.isEmpty(mKey)) {
                            // In search mode, an empty key ends the load here, with the list
                            // cleared and the empty view shown.
                            return;
                        }
                        // Search mode asks for data filtered by mKey; both calls pass 0 as the
                        // first argument.
                        mlist = mUiListener.getData(0, mKey);
                    } else
                        mlist = mUiListener.getData(0);
                    mAdapter.addAll(mlist);
                    mList.setAdapter(mAdapter);
                    // Records the load time that onResume compares against.
                    mUpdateTime = System.currentTimeMillis();
                } else {
                    mListEmptyView.setVisibility(View.GONE);
                    mProcessBar.setVisibility(View.VISIBLE);
                    mHandler.sendEmptyMessageDelayed(AutoRunBaseFragment.MESSAGE_INIT_COMPLETE, 1000);
                    // Stops the empty-page animation while waiting for init to complete.
                    ActivityUtil.releaseEmptyDataAnimation(emptyImage);
                }
                break;
            default:
                break;
            }
        }

    };

    @Override
    public void onDestroy() {
        // Removes every pending message, ending the 1000 ms polling loop once the view is
        // destroyed.
        mHandler.removeCallbacksAndMessages(null);
        ActivityUtil.releaseEmptyDataAnimation(emptyImage);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public int onClickButtonOK() {
        // Returns 1 when at least one item was handed to the data interface, otherwise 0; unlike
        // the title button, it does not close the fragment.
        if (mCheckData.size() > 0) {
            mUiListener.addUserWhiteListData(mCheckData);
            return 1;
        }
        return 0;
    }

    @Override
    public int onBackPressed() {
        // Always returns 0, leaving back handling to the caller.
        return 0;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reacts only to SEARCH_REQUEST while a search is running. It first reverses the search
        // animation, if both animated views exist.
        if (requestCode == AutoRunSearchActivity.SEARCH_REQUEST && AutoRunMainActivity.bSearchStart) {
            View v = findViewById(R.id.title);
            View v2 = findViewById(R.id.search_hint);
            if (v != null && v2 != null) {
                AutoRunSummaryView.startSearchAnimation(false, 2, mFragment,
                        this, v, v2);
            }
            // When the search screen reports changed data, the data interface reloads, and the
            // list is cleared and reloaded through the handler.
            if (resultCode == AutoRunSearchActivity.SEARCH_RESULT_DATA_CHANGED) {
                if (mAdapter != null) {
                    mUiListener.reLoadData(false);
                    mAdapter.clear();
                    mHandler.sendEmptyMessageDelayed(AutoRunBaseFragment.MESSAGE_INIT_COMPLETE, 0);

                }
            }
        }
    }

}
