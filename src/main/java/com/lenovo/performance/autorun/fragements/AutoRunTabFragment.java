/*
 * Hosts a two-page ViewPager for autorun management, with a TabWidget of two TransColorTextView
 * labels above it. Page 0 is an AutoRunSummaryFragment and page 1 an
 * AutoRunSilentStartAppFragment. Title-bar clicks go to whichever page is current: the settings
 * icon calls that page's clickSetting, and the more icon opens a one-item popup whose choice ends
 * in that page's clickMore. The pager adapter stores each page it instantiates in a field so these
 * calls reach the live instances. Scroll callbacks drive the tab label colour progress, and page
 * selection moves the tab highlight and sends an analytics event.
 */
package com.lenovo.performance.autorun.fragements;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabWidget;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.window.embedding.SplitController;

import com.lenovo.performance.autorun.activitys.AutoRunMainActivity;
import com.lenovo.performance.view.MyViewPager;
import com.lenovo.performance.view.TransColorTextView;
import com.lenovo.safecenter.accelerate.R;
import com.zenderen.utils.AnalyticsTracker.EventTrackerUtils;
import com.zenderen.utils.AnalyticsTracker.ZenderenAnalyticsTracker;
import com.zenderen.utils.services.CommonUtils;
import com.zenderen.utils.ui.ActivityUtil;

import zui.app.FloatDialog;
import zui.app.MessageDialog;

public class AutoRunTabFragment extends AutoRunBaseFragment implements
        ViewPager.OnPageChangeListener, View.OnClickListener {

    private static final String TAG = "AutoRunTabFragment";
    // tab
    private TabWidget aurorun_tab;
    /**
     * Index of the leftmost visible page as last reported by onPageScrolled.
     */
    public int oldPage;
    /**
     * Scroll fraction from oldPage toward the next page, from 0 up to but not including 1.
     */
    private float currentPositionOffset;

    // tab 中的内容
    private TransColorTextView autorun_app;
    private TransColorTextView autorun_associate;
    private MyViewPager autorun_vp;
    private AutoRunPagerAdapter autoRunPagerAdapter;
    /**
     * Both page references stay null until the adapter's instantiateItem first runs for that
     * position.
     */
    private AutoRunBaseFragment autoRunSummaryFragment;
    private AutoRunBaseFragment autoRunSilentStartAppFragment;

    private View view;

    /**
     * Used as the adapter's page count and as the loop bound in onPageScrolled; getItem maps every
     * position other than 0 to the silent-start page, so raising this value only adds more
     * silent-start pages.
     */
    private int mTabCount = 2;
    /**
     * Placeholder only; onCreateView replaces it with the autorun_button_unselected resource
     * colour.
     */
    private int tabTextColor = 0xFF999999;
    private AutoRunMainActivity activity;

    private ImageView fmsafe_title_more;
    public ImageView fmsafe_title_settings;
    private FloatDialog popupMenu;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.autorun_tab_fragment, container, false);
        // Throws ClassCastException if this fragment is hosted by any activity other than
        // AutoRunMainActivity.
        activity = (AutoRunMainActivity) getActivity();
        aurorun_tab = view
                .findViewById(R.id.autorun_tab);
        autorun_app = view
                .findViewById(R.id.autorun_app);
        autorun_associate = view
                .findViewById(R.id.autorun_associate);
        autorun_vp = view.findViewById(R.id.autorun_vp);
        ImageView back = view.findViewById(R.id.fmsafe_title_back);

        fmsafe_title_more = view.findViewById(R.id.fmsafe_title_more);
        fmsafe_title_settings = view.findViewById(R.id.fmsafe_title_settings);
        TextView tvTitle = view.findViewById(R.id.fmsafe_title);
        fmsafe_title_settings.setImageResource(R.drawable.autorun_title_whitelist_selector);
        tvTitle.setText(R.string.title_autorun_manage);

        // On non-pad devices in landscape, the tab row is re-laid out: wrap-content width, the
        // tab_height dimension as its height, a left margin, a top margin equal to the title bar
        // height so it sits below the bar, and left, vertically centred gravity.
        if (!ActivityUtil.isPadDevice() && ActivityUtil.isCurrentLandscape(getActivity())) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.height = (int) getResources().getDimension(R.dimen.tab_height);
            int marginLeft = (int) getResources().getDimension(R.dimen.list_margin_left);
            int topMargin = (int) getResources().getDimension(R.dimen.fmsafe_titlebar_height);
            params.setMargins(marginLeft, topMargin, 0, 0);
            aurorun_tab.setGravity(Gravity.LEFT| Gravity.CENTER_VERTICAL);
            aurorun_tab.setLayoutParams(params);
        }

        aurorun_tab.setStripEnabled(false);
        // Selects the first tab so the highlight matches the pager's starting page 0.
        aurorun_tab.setCurrentTab(0);
        autoRunPagerAdapter = new AutoRunPagerAdapter(getChildFragmentManager());
        autorun_vp.setAdapter(autoRunPagerAdapter);
        autorun_vp.addOnPageChangeListener(this);

        autorun_app.setOnClickListener(this);
        autorun_associate.setOnClickListener(this);
        back.setOnClickListener(this);
        fmsafe_title_more.setOnClickListener(this);
        fmsafe_title_settings.setOnClickListener(this);
        tabTextColor = getResources().getColor(R.color.autorun_button_unselected);

        // Back-button visibility is set 10 ms after posting, looking the view up again by id,
        // rather than during view creation.
        view.postDelayed(() -> view.findViewById(R.id.fmsafe_title_back).setVisibility(
                showBackButton(getActivity()) ? View.VISIBLE : View.GONE // 是否显示返回键
        ), 10);

        return view;
    }

    /**
     * The back button is shown unless the launching intent carries extra_show_back_button == 0 and
     * the activity is embedded in a split; a missing extra defaults to 1, which always shows it.
     * With no intent, it is shown only when the passed activity is non-null and not embedded.
     */
    private boolean showBackButton(Activity activity) {
        Intent intent = getActivity() != null ? getActivity().getIntent() : null;
        if (intent != null) {
            int showBackBtn = intent.getIntExtra("extra_show_back_button", 1);
            if (showBackBtn == 0) {
                return !SplitController.getInstance().isActivityEmbedded(activity);
            }
            return true;
        }
        return activity != null && !SplitController.getInstance().isActivityEmbedded(activity);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-enables settings on every resume; while page 1 is showing, onPageScrolled hands its
        // state to the silent-start page via updateSettingStatus.
        fmsafe_title_settings.setEnabled(true);

    }

    /**
     * FragmentStatePagerAdapter builds fresh pages through getItem. Its instantiateItem can also
     * return a fragment restored from saved state without calling getItem, so instantiateItem is
     * the place where the page fields are captured.
     */
    private class AutoRunPagerAdapter extends FragmentStatePagerAdapter {

        public AutoRunPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                return new AutoRunSummaryFragment();
            } else {
                return new AutoRunSilentStartAppFragment();
            }
        }

        @Override
        public int getCount() {
            return mTabCount;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The cast requires both page classes to extend AutoRunBaseFragment.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            if (position == 0) {
                autoRunSummaryFragment = (AutoRunBaseFragment) fragment;
            } else {
                autoRunSilentStartAppFragment = (AutoRunBaseFragment) fragment;
            }

            return fragment;
        }

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.autorun_app) {
            autorun_vp.setCurrentItem(0);
        } else if (id == R.id.autorun_associate) {
            autorun_vp.setCurrentItem(1);
        } else if (id == R.id.fmsafe_title_back) {
            activity.finish();
        } else if (id == R.id.fmsafe_title_more) {
            showDisableAllDialog(fmsafe_title_more);
        } else if (id == R.id.fmsafe_title_settings) {
            // Settings are dispatched by the current pager index, not by which tab label was last
            // clicked.
            if (autorun_vp.getCurrentItem() == 0) {
                autoRunSummaryFragment.clickSetting();
            } else {
                autoRunSilentStartAppFragment.clickSetting();
            }
        }

    }

    /**
     * Any popup still showing is dismissed first, so only one exists at a time. The single item's
     * text depends on the current page.
     */
    private void showDisableAllDialog(View view) {
        if (popupMenu != null && popupMenu.isShowing()) {
            popupMenu.dismiss();
        }
        String disableTitle;
        if (autorun_vp.getCurrentItem() == 0) {
            disableTitle = getResources().getString(R.string.autorun_all_close);
        } else {
            disableTitle = getResources().getString(R.string.autorun_all_close_slient_start);
        }
        // The page is captured when the popup is built and used only to choose the analytics
        // event. The action below re-reads the pager's current item when the item is clicked.
        final int selectionOfDisable = autorun_vp.getCurrentItem() == 0 ? 0 : 1;
        popupMenu = new FloatDialog.Builder(activity).setItems(new CharSequence[]{disableTitle}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (getContext() != null) {
                    if (selectionOfDisable == 0) {
                        EventTrackerUtils.trackZSC144Event(getContext());
                    } else {
                        EventTrackerUtils.trackZSC147Event(getContext());
                    }
                }
                dialog.dismiss();
                // While the static search flag on AutoRunMainActivity is set, the popup closes and
                // nothing is disabled, although the analytics event has already been sent.
                if (AutoRunMainActivity.bSearchStart) {
                    return;
                }

                // On page 0 clickMore runs immediately. On page 1 a confirmation dialog appears
                // first, and only its positive button calls clickMore; cancel just closes the
                // dialog.
                if (autorun_vp.getCurrentItem() == 0) {
                    autoRunSummaryFragment.clickMore();
                } else {
                    new MessageDialog.Builder(activity).setTitle(R.string.autorun_tip).setMessage(R.string.autorun_slient_start_close_all_prompt)
                            .setPositiveButton(R.string.autorun_close_slient_start, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    autoRunSilentStartAppFragment.clickMore();
                                }
                            }).setNegativeButton(activity.getString(R.string.rf_cancel),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).show();
                }
                popupMenu.dismiss();
            }
        }).setShowAsMenuPopup(true).setMaskWindowBackground(new ColorDrawable(Color.argb(0, 0, 0,
                0))).create();
        // The popup is placed at the anchor view's on-screen visible rectangle. In PC mode the
        // rectangle is shifted down by its own height so the popup opens below the anchor; for
        // example, top 100 and height 48 become top 148.
        Rect rect = new Rect();
        view.getGlobalVisibleRect(rect);
        rect.offset(0,
                CommonUtils.isPcMode(activity) ? rect.height() : 0
        );
        popupMenu.showAtLocation(rect);
    }

    /**
     * Records position and offset, then leaves settings enabled on page 0 or lets the silent-start
     * page set its state otherwise. Every label is reset to tab_default_color. The tabs at
     * position and position+1 both get offset*100 as progress, and any other tab gets 0; for
     * example, dragging halfway off page 0 gives offset 0.5, so tabs 0 and 1 both get progress 50.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {
        currentPositionOffset = positionOffset;
        oldPage = position;
        if (position == 0) {
            fmsafe_title_settings.setEnabled(true);
        } else {
            autoRunSilentStartAppFragment.updateSettingStatus();
        }

        for (int i = 0; i < mTabCount; i++) {
            View childAt = aurorun_tab.getChildAt(i);
            if (!(childAt instanceof TransColorTextView)) {
                continue;
            }
            TransColorTextView tab = (TransColorTextView) childAt;
            tab.setTextColor(getResources().getColor(R.color.tab_default_color));
            if (i == oldPage) {
                // The setTranslateData flags on both labels are rewritten on every loop pass, so
                // the branch taken for the last tab index decides their final values.
                autorun_app.setTranslateData(getResources().getColor(R.color.autorun_button_selected), getResources().getColor(R.color.autorun_button_selected), true);
                autorun_associate.setTranslateData(getResources().getColor(R.color.autorun_button_selected), getResources().getColor(R.color.autorun_button_selected), false);
                tab.setProgress((int) (currentPositionOffset * 100));
            } else if (i == oldPage + 1) {
                autorun_app.setTranslateData(getResources().getColor(R.color.autorun_button_selected), getResources().getColor(R.color.autorun_button_selected), false);
                autorun_associate.setTranslateData(getResources().getColor(R.color.autorun_button_selected), getResources().getColor(R.color.autorun_button_selected), true);
                tab.setProgress((int) (currentPositionOffset * 100));
            } else {
                autorun_app.setTranslateData(getResources().getColor(R.color.autorun_button_selected), getResources().getColor(R.color.autorun_button_selected), true);
                autorun_associate.setTranslateData(getResources().getColor(R.color.autorun_button_selected), getResources().getColor(R.color.autorun_button_selected), false);
                tab.setProgress(0);
            }
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Keeps the tab highlight in step with swipes as well as with tab clicks, then logs one
        // analytics event for each page.
        aurorun_tab.setCurrentTab(position);
        switch (position) {
            case 0:
                ZenderenAnalyticsTracker.trackEvent("SQ_SSF", "GenSSF");
                break;
            case 1:
                ZenderenAnalyticsTracker.trackEvent("SQ_SSF", "ConSSF");
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }


}
