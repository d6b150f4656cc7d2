/*
 * Lists the apps that are not on the performance whitelist, in a third-party group and a system
 * group, and lets the user tick apps to add to it. A worker thread loads the lists through
 * AccelerateController and posts a message to the main-thread handler. The handler fills the
 * lists, rebuilds the adapter and reapplies pending choices. Each row tap flips an item's state
 * and records package → state in mUpdateMap; the confirm button is enabled only while some entry
 * is 1. Confirming writes the map through the controller, broadcasts a change and finishes.
 * Tapping the search header animates the title away, opens the search activity for request 100,
 * and plays the reverse animation when it returns.
 */
package com.lenovo.performancecenter.performance;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.UserHandle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lenovo.performance.external_interface.AccelerateController;
import com.lenovo.performance.util.Utils;
import com.lenovo.performance.whitelist.WhiteListItem;
import com.lenovo.performancecenter.adapter.AbstractGroupListAdapter;
import com.lenovo.performancecenter.adapter.NotWhiteListGroupListAdapter;
import com.lenovo.safecenter.accelerate.R;
import com.zenderen.gadgets.FmSafeSearchView;
import com.zenderen.utils.AnalyticsTracker.EventTrackerUtils;
import com.zenderen.utils.debug.StrictModeHelper;
import com.zenderen.utils.log.LogUtil;
import com.zenderen.utils.ui.ActivityUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import zui.widget.ListViewX;

public class AppNotInWhiteListActivity extends Activity implements View.OnClickListener,
        AbstractGroupListAdapter.OnButtonClickListener {

    private static final String TAG = "AppNotInPerfWhitelist";
    private FmSafeSearchView mSearchView;
    private LinearLayout header;
    private RelativeLayout title_bar;
    private LinearLayout search_view;
    private LinearLayout view_icon;
    private View view_animal;
    private View trans_bg;
    private FrameLayout content_area;
    /**
     * Index of the first visible list row, updated by the scroll listener; the search header is
     * row 0, so a search tap only acts while this is 0.
     */
    private int VisibleItem = 0;

    private ListViewX mListViewX;
    private ArrayList<List<WhiteListItem>> listGroup;
    private LinearLayout progressBar;
    private ImageView imageEmpty;
    private AccelerateController mAccelerateController;
    private NotWhiteListGroupListAdapter mNotWhiteListGroupListAdapter;
    private static final int MSG_HIDDEN_PROGRESS_BAR = 1;

    private List<WhiteListItem> listSystem;
    private List<WhiteListItem> list3Party;
    /**
     * Pending choices keyed by package name, each a one-element array holding 1 (selected) or 0
     * (deselected); it is kept across reloads and passed whole to updateWhiteListDatabase.
     */
    private HashMap<String, int[]> mUpdateMap;
    /**
     * Written by the loader thread and copied into list3Party/listSystem only inside the handler,
     * so the lists the adapter holds change on the main thread.
     */
    private ArrayList<WhiteListItem> tempList3Party;
    private ArrayList<WhiteListItem> tempListSystem;

    @Override
    public void onBackPressed() {
        // Plays the same exit transition as the title-bar buttons and the back key.
        finish();
        overridePendingTransition(R.anim.push_up_out, R.anim.push_down_out);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.layout_back) {
            finish();
        } else if (id == R.id.layout_setting) {
            addToProtectedList();
        }
        // Runs after any click this listener gets, not only the two handled ids.
        overridePendingTransition(R.anim.push_up_out, R.anim.push_down_out);
    }


    /**
     * Reapplies pending choices to freshly loaded items. For example, with mUpdateMap {a:[1],
     * b:[0], c:[1]} and reloaded lists holding a and b: a's item gets state 1, and c is dropped
     * because it is no longer listed. b stays in the map with 0 because only selected packages are
     * checked for removal.
     */
    private void syncUserSelected() {
        List<String> selectedList = new ArrayList<>();
        for (String pkgName : mUpdateMap.keySet()) {
            if (mUpdateMap.get(pkgName)[0] == 1) {
                selectedList.add(pkgName);
            }
        }

        List<String> currentList = new ArrayList<>();

        if (list3Party != null && list3Party.size() > 0) {
            for (WhiteListItem infoItem : list3Party) {
                if (selectedList.contains(infoItem.getPkgName())) {
                    infoItem.setState(1);
                }
                currentList.add(infoItem.getPkgName());
            }
        }

        if (listSystem != null && listSystem.size() > 0) {
            for (WhiteListItem infoItem : listSystem) {
                if (selectedList.contains(infoItem.getPkgName())) {
                    infoItem.setState(1);
                }
                currentList.add(infoItem.getPkgName());
            }
        }

        // Removal walks the separate selectedList rather than the map's keySet, because removing
        // keys while iterating the keySet would throw ConcurrentModificationException.
        for (String selectedPkg : selectedList) {
            if (!currentList.contains(selectedPkg)) {
                mUpdateMap.remove(selectedPkg);
            }
        }

        // Refreshes rows for the states set above and re-evaluates the confirm button, since
        // dropped entries may leave no selection.
        mNotWhiteListGroupListAdapter.notifyDataSetChanged();
        checkAndUpdateConfirmBtn();
    }

    /**
     * Sends every recorded entry, including ones toggled back to 0, to the controller, then logs a
     * tracking event per package. The map is cleared before the broadcast, so a later reload finds
     * no pending choices.
     */
    private void addToProtectedList() {
        mAccelerateController.updateWhiteListDatabase(mUpdateMap);

        for (String pkgName : mUpdateMap.keySet()) {
            EventTrackerUtils.trackZSC115Event(this, 1, pkgName);
        }

        LogUtil.d(TAG, "mUpdateMap.size() = " + mUpdateMap.size());
        mUpdateMap.clear();
        // Announces the whitelist change to receivers running as the current user.
        sendBroadcastAsUser(new Intent("com.lenovo.performancecenter.performance.whitelist_change"), UserHandle.CURRENT);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        StrictModeHelper.enableStrictModeIfNeeded();
        super.onCreate(savedInstanceState);

        setContentView(R.layout.rf_perf_not_white_list);

        mAccelerateController = new AccelerateController(this);

        listGroup = new ArrayList<>();
        listSystem = new ArrayList<>();
        list3Party = new ArrayList<>();
        mUpdateMap = new HashMap<>();

        findTitle();
        findView();
        initSearchTitle();
        // The progress bar stays shown and the list hidden until the handler receives
        // MSG_HIDDEN_PROGRESS_BAR.
        progressBar.setVisibility(View.VISIBLE);
        mListViewX.setVisibility(View.GONE);

        // Sets isLoadRunning before the worker starts, so the onResume that follows onCreate does
        // not start a second load.
        initLoad();

        LinearLayout.LayoutParams emptyLayoutParams = new LinearLayout.LayoutParams(
                (int) getResources().getDimension(R.dimen.empty_page_icon_width),
                (int) getResources().getDimension(R.dimen.empty_page_icon_height));
        // Places the empty-page icon with a top margin from a helper, applied to the view the
        // handler animates when nothing is loaded.
        emptyLayoutParams.topMargin = FmActivityUtils.getEmptyIconMarginTop(this, false);
        imageEmpty.setLayoutParams(emptyLayoutParams);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Finishes with the exit transition, then still passes the key to super.onKeyDown.
            finish();
            overridePendingTransition(R.anim.push_up_out, R.anim.push_down_out);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        LogUtil.i(TAG, "...onPause");
        super.onPause();
    }

    private void findTitle() {
        findViewById(R.id.layout_back).setOnClickListener(this);
        ((ImageView) findViewById(R.id.img_back)).setImageResource(
                R.drawable.fmsafe_titlebar_cancel_selector);

        // The right-hand "setting" slot serves as the confirm button: its icon is hidden and the
        // text view is shown instead.
        RelativeLayout layoutSetting = (RelativeLayout) findViewById(R.id.layout_setting);
        layoutSetting.setVisibility(View.VISIBLE);
        findViewById(R.id.img_setting).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.fm_memory_clean_manage_protect_list_title);

        TextView rightTv = (TextView) findViewById(R.id.right_tv);
        rightTv.setVisibility(View.VISIBLE);
        rightTv.setText(R.string.accelerate_finished);

        layoutSetting.setOnClickListener(this);
        // Disabled until checkAndUpdateConfirmBtn finds a selected entry.
        layoutSetting.setEnabled(false);
    }

    private void findView() {

        imageEmpty = (ImageView) findViewById(R.id.img_empty);

        progressBar = (LinearLayout) findViewById(R.id.progress_bar);

        mListViewX = (ListViewX) findViewById(R.id.ListViewX);

        mListViewX.setDivider(null);

        // Must run after mListViewX is assigned, because it adds the search header and scroll
        // listener to that list.
        initSearchView();
        // the search status bar is only shown in landscape
        if (!Utils.isCurrentLandscape(this)) {
            findViewById(R.id.search_status_bar).setVisibility(View.GONE);
        }

    }

    /**
     * The overlay (activity_ll) holding the search view and title stays invisible until the search
     * animation starts.
     */
    private void initSearchView() {
        activity_ll = (FrameLayout) findViewById(R.id.activity_ll);
        search_view = (LinearLayout) activity_ll.findViewById(R.id.view_search);
        view_icon = (LinearLayout) activity_ll.findViewById(R.id.view_icon);
        view_animal = activity_ll.findViewById(R.id.view_title);

        title_bar = (RelativeLayout) findViewById(R.id.title_bar);
        trans_bg = findViewById(R.id.trans_bg);
        content_area = (FrameLayout) findViewById(R.id.content_area);

        activity_ll.setVisibility(View.INVISIBLE);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent and added as the list header, so it is adapter position 0, the
        // position VisibleItem is compared against.
        header = (LinearLayout) inflater.inflate(R.layout.list_item_search, null);

        header.setOnClickListener(searchViewClickListener);
        mListViewX.addHeaderView(header);

        mListViewX.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                VisibleItem = firstVisibleItem;
            }
        });
    }

    /**
     * Runs on the worker thread. The controller filter with flag 0 fills the third-party list and
     * flag 1 the system list. Empty groups are skipped, so the result holds zero to two groups.
     * Zero groups makes the handler show the empty page.
     */
    private ArrayList<List<WhiteListItem>> initApps() {
        ArrayList<List<WhiteListItem>> listGroup = new ArrayList<>();

        ArrayList<WhiteListItem> listWhiteListItems = mAccelerateController.getNotProtectedWhiteList();

        tempList3Party = mAccelerateController.filterWhiteListApplicationInfo(listWhiteListItems, 0);
        tempListSystem = mAccelerateController.filterWhiteListApplicationInfo(listWhiteListItems, 1);

        if (tempList3Party.size() != 0) {
            listGroup.add(tempList3Party);
        }

        if (tempListSystem.size() != 0) {
            listGroup.add(tempListSystem);
        }

        return listGroup;
    }

    /**
     * Created while the activity is built on the main thread, so handleMessage and the delayed
     * search runnable run there and may touch views.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_HIDDEN_PROGRESS_BAR) {
                progressBar.setVisibility(View.GONE);

                // No group has items: the list and the search overlay are hidden and the
                // empty-page animation is started instead.
                if (listGroup.size() == 0) {
                    LinearLayout emptyView = (LinearLayout) findViewById(R.id.layout_empty);
                    emptyView.setVisibility(View.VISIBLE);
                    ActivityUtil.startEmptyDataAnimation(imageEmpty, R.drawable.no_application, true);
                    mListViewX.setVisibility(View.GONE);
                    activity_ll.setVisibility(View.GONE);
                } else {
                    ActivityUtil.releaseEmptyDataAnimation(imageEmpty);
                    findViewById(R.id.layout_empty).setVisibility(View.GONE);
                    mListViewX.setVisibility(View.VISIBLE);
                    // The lists are refilled in place and a new adapter is built on every load,
                    // including reloads from onResume.
                    listSystem.clear();
                    listSystem.addAll(tempListSystem);
                    list3Party.clear();
                    list3Party.addAll(tempList3Party);

                    mNotWhiteListGroupListAdapter = new NotWhiteListGroupListAdapter(AppNotInWhiteListActivity.this, listSystem, list3Party);
                    mNotWhiteListGroupListAdapter.setOnButtonClickListener(AppNotInWhiteListActivity.this);
                    mListViewX.setAdapter(mNotWhiteListGroupListAdapter);

                    // Called after setAdapter because it calls notifyDataSetChanged on this new
                    // adapter.
                    syncUserSelected();
                }

            }
        }
    };

    /**
     * Volatile because the worker thread writes it and onResume reads it on the main thread.
     */
    private volatile boolean isLoadRunning = false;

    /**
     * Loads off the main thread. isLoadRunning is set before the thread is started.
     */
    private void initLoad() {
        isLoadRunning = true;
        new Thread("Acclerate_AppNotInWhiteListActivity") {
            @Override
            public void run() {
                listGroup = initApps();
                Message msg = mHandler.obtainMessage(MSG_HIDDEN_PROGRESS_BAR);
                mHandler.sendMessage(msg);
                // Cleared only after the message is sent, so an onResume in that short gap skips
                // its reload.
                isLoadRunning = false;
            }
        }.start();
    }

    /**
     * Flips the state 1 → 0 and anything else → 1. It updates the row's checkbox through the
     * AppViewHolder stored as the child view's tag. For apps marked as suggested, the suggestion
     * badge is hidden while the app is selected. The map keeps the latest state, so tapping twice
     * leaves [0] and the confirm button stays disabled unless another entry is 1.
     */
    private void itemReverseOperation(WhiteListItem item, View child) {
        String stPkgName = item.getPkgName();
        item.setState(item.getState() == 1 ? 0 : 1);
        NotWhiteListGroupListAdapter.AppViewHolder ah = (NotWhiteListGroupListAdapter.AppViewHolder) child.getTag();
        ah.appSele.setChecked(item.getState() == 1);
        if (item.getAttrSuggestWhiteList() == 1) {
            ah.appSuggest.setVisibility(item.getState() == 1 ? View.INVISIBLE : View.VISIBLE);
        }
        mUpdateMap.put(stPkgName, new int[]{item.getState()});
        checkAndUpdateConfirmBtn();
    }


    /**
     * Enables the confirm button as soon as any entry is 1; with an empty map, or only 0 entries,
     * it ends disabled.
     */
    private void checkAndUpdateConfirmBtn() {
        for (int[] state : mUpdateMap.values()) {
            if (state[0] == 1) {
                findViewById(R.id.layout_setting).setEnabled(true);
                return;
            }
        }
        findViewById(R.id.layout_setting).setEnabled(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on each resume, for example after returning from search, so item states are
        // fresh; mUpdateMap carries the user's unsaved choices across the reload.
        if (!isLoadRunning) {
            initLoad();// reload to refresh the item states
        }
    }

    @Override
    public void onButtonClick(int groupPosition, int childPosition, View child) {
        // Group 0 maps to the third-party list and any other group to the system list;
        // childPosition indexes into that list.
        List<WhiteListItem> listApps = groupPosition == 0 ? list3Party : listSystem;
        WhiteListItem itemTmp = listApps.get(childPosition);
        itemReverseOperation(itemTmp, child);
    }

    private FrameLayout activity_ll;
    /**
     * Child 0 is the header here because VisibleItem is 0. If its visible rect is as tall as the
     * view, the animation starts at once. Otherwise the list scrolls by the hidden part, for
     * example a 40-pixel visible rect on a 100-pixel header gives scrollListBy(-60), back toward
     * the top. The animation then starts after 300 ms.
     */
    private View.OnClickListener searchViewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (VisibleItem == 0) {
                View _view = mListViewX.getChildAt(0);
                Rect rect = new Rect();
                Boolean isShown = _view.getGlobalVisibleRect(rect);
                if (isShown && _view.getHeight() == rect.bottom - rect.top) {
                    startSearchAni(true);
                } else {
                    mListViewX.scrollListBy(rect.bottom - rect.top - _view.getHeight());
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            startSearchAni(true);
                        }
                    }, 300);
                }
            }
        }
    };

    /**
     * Shows the search view already expanded: the search button is hidden and the edit frame and
     * cancel button are shown.
     */
    private void initSearchTitle() {
        mSearchView = (FmSafeSearchView) findViewById(R.id.fmsafe_search_view);
        mSearchView.setQueryHint(getText(R.string.search_hint));

        mSearchView.findViewById(R.id.search_button).setVisibility(View.GONE);
        mSearchView.findViewById(R.id.search_edit_frame).setVisibility(View.VISIBLE);
        mSearchView.findViewById(R.id.cancel_btn).setVisibility(View.VISIBLE);
    }

    /**
     * With true, the content moves up by the title bar height and the search view fades from 1 to
     * 0.2, only in the second half because of the repeated first keyframe. The title overlay fades
     * in, and the background turns from transparent to the search color while moving up by the
     * search view height, all over 352 ms. With false, each track runs in reverse. Heights are
     * read at call time, so the views must already be laid out.
     */
    private void startSearchAni(Boolean valueAnimator) {
        if (valueAnimator) {
            ObjectAnimator content = ObjectAnimator.ofFloat(content_area,
                    View.TRANSLATION_Y, new float[]{0f, -title_bar.getHeight()});
            ObjectAnimator search = ObjectAnimator.ofFloat(search_view, View.ALPHA, new float[]{1f, 1f, 0.2f});
            ObjectAnimator fade = ObjectAnimator.ofFloat(view_animal, View.ALPHA, new float[]{0.0f, 1f});
            int start = getResources().getColor(android.R.color.transparent);
            int end = getResources().getColor(R.color.fm_clean_search_view_background_color_default);
            ObjectAnimator bgColorAnim = ObjectAnimator.ofInt(trans_bg,
                    "backgroundColor", new int[]{start, end});
            // ArgbEvaluator interpolates each color channel; without it ofInt would interpolate
            // the packed int and pass through unrelated colors.
            bgColorAnim.setEvaluator(new ArgbEvaluator());
            ObjectAnimator bgPosision = ObjectAnimator.ofFloat(trans_bg, View.TRANSLATION_Y, new float[]{0f, -search_view.getHeight()});

            AnimatorSet set = new AnimatorSet();
            set.setDuration(352);
            set.setInterpolator(new AccelerateDecelerateInterpolator());
            set.playTogether(content, search, fade, bgColorAnim, bgPosision);
            set.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    activity_ll.setVisibility(View.VISIBLE);
                    view_animal.setVisibility(View.VISIBLE);
                    header.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    Intent mIntent = new Intent(AppNotInWhiteListActivity.this, AppNotInWhiteListSearchActivity.class);
                    // Request code 100 is what onActivityResult matches to play the reverse
                    // animation; the zero transition keeps the hand-off seamless.
                    startActivityForResult(mIntent, 100);
                    AppNotInWhiteListActivity.this.overridePendingTransition(0, 0);

                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }
            });

            set.start();
        } else {
            ObjectAnimator content = ObjectAnimator.ofFloat(content_area, View.TRANSLATION_Y, new float[]{-title_bar.getHeight(), 0f});
            ObjectAnimator search = ObjectAnimator.ofFloat(search_view, View.ALPHA, new float[]{0.2f, 1f, 1f});
            ObjectAnimator fade = ObjectAnimator.ofFloat(view_animal, View.ALPHA, new float[]{1f, 0.0f});
            int start = getResources().getColor(android.R.color.transparent);
            int end = getResources().getColor(R.color.fm_clean_search_view_background_color_default);
            ObjectAnimator bgColorAnim = ObjectAnimator.ofInt(trans_bg,
                    "backgroundColor", new int[]{end, start});
            bgColorAnim.setEvaluator(new ArgbEvaluator());
            ObjectAnimator bgPosision = ObjectAnimator.ofFloat(trans_bg, View.TRANSLATION_Y, new float[]{-search_view.getHeight(), 0f});

            AnimatorSet set = new AnimatorSet();
            set.setDuration(352);
            set.setInterpolator(new AccelerateDecelerateInterpolator());
            set.playTogether(content, search, fade, bgColorAnim, bgPosision);
            set.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    view_animal.setVisibility(View.VISIBLE);
                    view_icon.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Restores the list header and hides the overlay, putting the screen back in
                    // its pre-search state.
                    view_animal.setVisibility(View.GONE);
                    header.setVisibility(View.VISIBLE);
                    activity_ll.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }
            });
            set.start();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
        // Any return from the search activity plays the reverse animation, whatever the result
        // code.
        case 100:
            startSearchAni(false);
            break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityUtil.releaseEmptyDataAnimation(imageEmpty);
        // Drops a pending load message or delayed search runnable so neither touches views after
        // destroy.
        mHandler.removeCallbacksAndMessages(null);
        sendBroadcast(new Intent("com.syteza.safecenter.system_setting_change"));
    }

}
