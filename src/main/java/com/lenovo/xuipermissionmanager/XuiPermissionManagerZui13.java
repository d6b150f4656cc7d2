/*
 * Builds a settings menu screen with four fixed rows and sends each tap to another screen.
 * onCreate first checks the main switch through Utils and closes the activity if that fails. It
 * then picks the landscape or portrait layout and attaches PermsSettingsListAdapter, which
 * inflates every row from one item layout. initViewByIndex configures each row by its position.
 * Row 0 shows the black-block feature's on/off text, taken from BlackFunctionController when the
 * row is built and refreshed again in onResume and when the window gains focus. Row 3 opens the
 * privacy space or the unlock-method chooser, based on a global setting and the password state.
 */
package com.lenovo.xuipermissionmanager;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.lenovo.privacyboard.activity.PrivacyBoardActivity;
import com.lenovo.privacyspace.activity.ChooseUnlockMethodActivity;
import com.lenovo.privacyspace.activity.PrivacySpaceActivity;
import com.lenovo.privacyspace.utils.LenovoSharePrefsUtils;
import com.lenovo.privacyspace.utils.SeparatePwdUtils;
import com.lenovo.privacyspace.utils.UnlockUtils;
import com.zenderen.utils.log.LogUtil;
import com.zenderen.utils.ui.ActivityUtil;

import java.util.List;

import zui.widget.ListViewX;

/**
 * Activity hosting the four-row menu; the list rows and their click handlers read the mContext and
 * mBlackMaskStatus fields declared below.
 */
public class XuiPermissionManagerZui13 extends FragmentActivity implements View.OnClickListener {
    private String TAG = "XuiPermissionManagerZui13";
    private boolean DEBUG = true;
    private int index = 0; 
    private ListViewX mListViewX;
    private TextView mPermissionDescrption;
    /**
     * Text view holding the black-block on/off label; it stays null until a row has been built,
     * and both getView and updateBlackMaskStatus reassign it.
     */
    private TextView mBlackMaskStatus;
    /**
     * Set to this activity at the end of onCreate; the adapter and the row click handlers use it
     * to inflate views, read settings and build intents.
     */
    private Context mContext;
    private Switch mSwitchCopyAction;
    private Switch mSwitchSensitiveAction;

    private Handler mHandler = new Handler();
    private int mPermissionCount = 0;
    private PermsSettingsListAdapter mPermsSettingsListAdapter;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityUtil.SetStatusIconDark(this,true);
        // The same check runs again in onNewIntent, so a relaunch with a new intent can also close
        // the screen.
        if (!Utils.checkMainSwitch(this, getIntent())) {
            finish();
            return;
        }
        // Both layouts must contain the status bar stub, title views and perms_settings_ListViewX,
        // because the code below looks them up by id in either case.
        if (ActivityUtil.isUseLandscapeLayout(this)) {
            setContentView(R.layout.pm_activity_main_zui13_land);
        } else {
            setContentView(R.layout.pm_activity_main_zui13);
        }
        // Sizes the stub view to the status bar height, so the custom title bar sits below the
        // system bar.
        ActivityUtil.setStatusBarHeight(this, R.id.statusbar_stub_view);

        ((TextView) findViewById(R.id.fmsafe_title)).setText(R.string.app_name_title_zui13);

        // The title's settings entry is hidden on this screen, and the back area simply closes the
        // activity.
        findViewById(R.id.fmsafe_title_settings_ll).setVisibility(View.GONE);
        findViewById(R.id.fmsafe_title_back_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The adapter only inflates rows when the list lays them out, and getView reads mContext,
        // so mContext must be set before that first layout pass.
        findView();
        Utils.logImportance("onCreate SUCCESS");
        mContext = this;
    }

    /**
     * Positions 0 to 3 match the adapter's count of 4; any other position would leave the inflated
     * row unconfigured.
     */
    private void initViewByIndex(View view, int position) {
        switch (position) {
            case 0://黑屏遮盖
                initBlackblockItem(view);
                break;
            case 1:
                initPermissionUiItem(view);
                break;
            case 2:
                initPermissionPrivacy(view);
                break;
            case 3:
                initPrivacySapce(view);
                break;
        }
    }

    /**
     * Row 0 shows the mode text and an arrow and hides the count, the switch and the secondary
     * line; the on/off text itself is filled in later by getView and updateBlackMaskStatus.
     */
    private void initBlackblockItem(View view) {
        view.findViewById(R.id.listview_item_divider_line).setVisibility(View.VISIBLE);
        view.findViewById(R.id.perms_mode).setVisibility(View.VISIBLE);
        view.findViewById(R.id.perms_app_count).setVisibility(View.GONE);
        view.findViewById(R.id.perms_arrow).setVisibility(View.VISIBLE);
        view.findViewById(R.id.perms_switcher).setVisibility(View.GONE);
        view.findViewById(R.id.never_used_perms).setVisibility(View.GONE);
        ((TextView) view.findViewById(R.id.perms_name)).setText(R.string.pm_settings_blackblock_title_desc_text);

        // The row's perms_mode view is kept so that later status refreshes can change its text.
        mBlackMaskStatus = (TextView) view.findViewById(R.id.perms_mode);
        view.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Utils.startBlackFuntionSettingsUI(XuiPermissionManagerZui13.this);
            }
        });
    }

    /**
     * Row 1 shows a count line and an arrow and opens XuiPermissionManager when tapped.
     */
    private void initPermissionUiItem(View view) {
        view.findViewById(R.id.perms_mode).setVisibility(View.GONE);
        view.findViewById(R.id.perms_app_count).setVisibility(View.VISIBLE);
        view.findViewById(R.id.perms_arrow).setVisibility(View.VISIBLE);
        view.findViewById(R.id.perms_switcher).setVisibility(View.GONE);
        view.findViewById(R.id.never_used_perms).setVisibility(View.GONE);

        ((TextView) view.findViewById(R.id.perms_name)).setText(R.string.app_name_title);

        // The count comes from getPermissionsTotalNumber and is inserted into the total_perms
        // format string, for example 25 on a Wi-Fi-only pad and 29 on any other device.
        mPermissionDescrption = (TextView) view.findViewById(R.id.perms_app_count);
        mPermissionDescrption
                .setText(getResources().getString(R.string.total_perms, getPermissionsTotalNumber()));
       view.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               Intent intent = new Intent(XuiPermissionManagerZui13.this,
                       XuiPermissionManager.class);
               startActivity(intent);
           }
       });
    }

    /**
     * Row 2 shows only its title and an arrow, and opens PrivacyBoardActivity when tapped.
     */
    private void initPermissionPrivacy(View view) {
        ((TextView) view.findViewById(R.id.perms_name)).setText(R.string.pm_activity_main_zui13_privacy_board);
        view.findViewById(R.id.perms_switcher).setVisibility(View.GONE);
        view.findViewById(R.id.perms_mode).setVisibility(View.GONE);
        view.findViewById(R.id.never_used_perms).setVisibility(View.GONE);
        view.findViewById(R.id.perms_arrow).setVisibility(View.VISIBLE);
        view.findViewById(R.id.perms_app_count).setVisibility(View.GONE);
        View itemDividerOnLight = view.findViewById(R.id.item_divider_on_light);
        View itemDividerOnDark = view.findViewById(R.id.item_divider_on_drak);
        // Only one of the two divider views stays visible: the light one under a white theme, the
        // dark one otherwise.
        if(ActivityUtil.isWhiteTheme(this))
        {
            itemDividerOnLight.setVisibility(View.VISIBLE);
            itemDividerOnDark.setVisibility(View.GONE);
        }else {
            itemDividerOnLight.setVisibility(View.GONE);
            itemDividerOnDark.setVisibility(View.VISIBLE);
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(XuiPermissionManagerZui13.this,
                        PrivacyBoardActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Row 3 also shows its item_divider group, then uses the same theme-based divider choice as
     * row 2.
     */
    private void initPrivacySapce(View view) {
        ViewGroup vg = (ViewGroup) view.findViewById(R.id.item_divider);
        vg.setVisibility(View.VISIBLE);
        ((TextView) view.findViewById(R.id.perms_name)).setText(R.string.privacy_model_name);
        view.findViewById(R.id.perms_switcher).setVisibility(View.GONE);
        view.findViewById(R.id.perms_mode).setVisibility(View.GONE);
        view.findViewById(R.id.never_used_perms).setVisibility(View.GONE);
        view.findViewById(R.id.perms_arrow).setVisibility(View.VISIBLE);
        view.findViewById(R.id.perms_app_count).setVisibility(View.GONE);
        View itemDividerOnLight = view.findViewById(R.id.item_divider_on_light);
        View itemDividerOnDark = view.findViewById(R.id.item_divider_on_drak);
        if(ActivityUtil.isWhiteTheme(this))
        {
            itemDividerOnLight.setVisibility(View.VISIBLE);
            itemDividerOnDark.setVisibility(View.GONE);
        }else {
            itemDividerOnLight.setVisibility(View.GONE);
            itemDividerOnDark.setVisibility(View.VISIBLE);
        }
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A non-zero lock type counts as a device password being set.
                boolean isPasswdSet = UnlockUtils.isLockPatternPasswdType(mContext) != 0;
                // With no password set, the stored screen-lock-unlock flag is cleared, so an
                // earlier true value cannot open the space.
                if (!isPasswdSet) {
                    LenovoSharePrefsUtils.putBoolean(mContext, "sp_lockscreen_unlock", false);
                }
                // The global setting defaults to 0 when it is absent, so the space counts as
                // closed until something writes 1.
                int isClose = Settings.Global.getInt(mContext.getContentResolver(),
                        "zui_privacy_space_switch_status", 0);
                boolean isScreenLockUnlocked = LenovoSharePrefsUtils.getBoolean(mContext,
                        "sp_lockscreen_unlock", false);
                Intent intent = new Intent();
                // Because && binds tighter than ||, the space opens when the switch is 1 and
                // either the lock-screen unlock flag and a password are both set, or a separate
                // password exists; for example, a switch value of 1 with no device password but a
                // separate password still leads to PrivacySpaceActivity.
                if (isClose == 1
                        && (isScreenLockUnlocked && isPasswdSet
                        || SeparatePwdUtils.getInstance(mContext).hasSeparatePwd())) {
                    intent.setClass(mContext, PrivacySpaceActivity.class);
                } else {
                    // In every other case the switch is written back to 0 before the chooser
                    // opens, so the global value and the screen shown stay in step.
                    Settings.Global.putInt(mContext.getContentResolver(),
                            "zui_privacy_space_switch_status", 0);
                    intent.setClass(mContext, ChooseUnlockMethodActivity.class);
                }
                startActivity(intent);
            }
        });
    }

    private void startCountPermissionTask() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int count = 0;
                List<PermsManageEntry> list = AppInfoData.getInstance(XuiPermissionManagerZui13.this).getPermsManageList();
                for (PermsManageEntry entry : list) {
                    LogUtil.d(TAG, "Process PermsManageEntry " + entry.getPermKey());
                    if (TextUtils.equals(entry.getPermKey(),"call_related")) {
                        if(!ActivityUtil.isPadWithWifi()){
                            count += 5;
                        }else{
                            count += 4;
                        }

                    } else if(TextUtils.equals(entry.getPermKey(),"message_related")){
                        if(!ActivityUtil.isPadWithWifi()){
                            count += 6;
                        }else{
                            count += 4;
                        }
                    } else {
                        if (!TextUtils.isEmpty(entry.getPermKey())){
                            count++;
                        }
                    }
                }
                mPermissionCount = count;
            }
        }).start();
    }

    /**
     * Returns a fixed figure that depends only on whether ActivityUtil reports a Wi-Fi-only pad;
     * nothing is counted at run time.
     */
    private int getPermissionsTotalNumber() {
        return ActivityUtil.isPadWithWifi() ? 25 : 29;
    }

    private void initClipboardSettingItem(View view) {
        view.findViewById(R.id.listview_item_divider_line).setVisibility(View.VISIBLE);
        view.findViewById(R.id.perms_mode).setVisibility(View.GONE);
        view.findViewById(R.id.perms_app_count).setVisibility(View.GONE);
        view.findViewById(R.id.perms_arrow).setVisibility(View.GONE);
        view.findViewById(R.id.perms_switcher).setVisibility(View.VISIBLE);
        view.findViewById(R.id.never_used_perms).setVisibility(View.VISIBLE);
        ((TextView) view.findViewById(R.id.perms_name)).setText(R.string.pm_activity_main_zui13_copy_past_text);
        TextView mBlackMaskStatus = (TextView) view.findViewById(R.id.never_used_perms);
        mBlackMaskStatus.setText(R.string.pm_activity_main_zui13_copy_past_description_text);
        mSwitchCopyAction = (Switch) view.findViewById(R.id.perms_switcher);
        mSwitchCopyAction.setChecked(SharePrefsUtils.getBoolean(mContext, "permission_copy_action_switch", false));
        mSwitchCopyAction
                .setOnCheckedChangeListener((buttonView, isChecked) -> {
                    if (isChecked) {
                        SharePrefsUtils.putBoolean(mContext,
                                "permission_copy_action_switch", true);
                        setClipboardState(true);
                    } else {
                        SharePrefsUtils.putBoolean(mContext,
                                "permission_copy_action_switch", false);
                        setClipboardState(false);
                    }
                    mPermsSettingsListAdapter.notifyDataSetChanged();
                });
        setClipboardState(SharePrefsUtils.getBoolean(mContext, "permission_copy_action_switch", false));
    }

    private void setClipboardState(boolean state) {
        BlackFunctionController controller = BlackFunctionController.getInstance(mContext);
        controller.setClipboardIsOpen(state);
    }

    private void initPermissionIndicationItem(View view) {
        view.findViewById(R.id.listview_item_divider_line).setVisibility(View.VISIBLE);
        view.findViewById(R.id.perms_mode).setVisibility(View.GONE);
        view.findViewById(R.id.perms_app_count).setVisibility(View.GONE);
        view.findViewById(R.id.perms_arrow).setVisibility(View.GONE);
        view.findViewById(R.id.perms_switcher).setVisibility(View.VISIBLE);
        view.findViewById(R.id.never_used_perms).setVisibility(View.VISIBLE);
        
        ((TextView) view.findViewById(R.id.perms_name)).setText(R.string.pm_activity_main_zui13_sensitive_action_text);
        TextView mBlackMaskStatus = (TextView) view.findViewById(R.id.never_used_perms);
        mBlackMaskStatus.setText(R.string.pm_activity_main_zui13_sensitive_action_description_text);

        mSwitchSensitiveAction = (Switch) view.findViewById(R.id.perms_switcher);
        int isReminder = Settings.System.getInt(
                mContext.getContentResolver(), "permission_sensitivi_action_switch", 1);
        mSwitchSensitiveAction.setChecked(isReminder == 1);
        mSwitchSensitiveAction
                .setOnCheckedChangeListener((buttonView, isChecked) -> {
                    if (isChecked) {
                        Settings.System.putInt(mContext.getContentResolver(),
                                "permission_sensitivi_action_switch", 1);
                    } else {
                        Settings.System.putInt(mContext.getContentResolver(),
                                "permission_sensitivi_action_switch", 0);
                        Settings.System.putString(mContext.getContentResolver(),
                                "zui_private_statusbar_status", "false");
                        LogUtil.w(TAG, "notify setting : " + "false");
                    }
                });
    }

    /**
     * Creates the adapter and attaches it to the list; rows are built later, when the list lays
     * out.
     */
    private void findView() {
        mPermsSettingsListAdapter = new PermsSettingsListAdapter();
        mListViewX = (ListViewX) findViewById(R.id.perms_settings_ListViewX);
        mListViewX.setAdapter(mPermsSettingsListAdapter);
        // The list draws no divider of its own; each row draws its own divider views, which
        // getView sizes.
        mListViewX.setDivider(null);
    }

    /**
     * Fixed-size adapter: it has no data items, and the row position alone decides what a row
     * shows and does.
     */
    public class PermsSettingsListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Four rows, one for each case in initViewByIndex.
            return 4;
        }

        @Override
        public Object getItem(int position) {
            // No backing data exists, so callers must not rely on getItem; getItemId returns the
            // position instead.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated on every call rather than reusing convertView, so each row's
            // visibility and click setup comes only from initViewByIndex.
            View contentView = LayoutInflater.from(mContext).inflate(
                    R.layout.pm_ops_perms_item, parent, false);
            initViewByIndex(contentView, position);
            RelativeLayout contentlayout = (RelativeLayout) contentView
                    .findViewById(R.id.perms_content);
            // Horizontal padding comes from the list margin dimensions, with no vertical padding.
            int leftAndRightPosition = (int) getResources().getDimension(R.dimen.list_margin_left);
            contentlayout.setPadding(leftAndRightPosition, 0,
                    (int) getResources().getDimension(R.dimen.list_margin_right), 0);
            ImageView listviewItemDivider = (ImageView) contentView
                    .findViewById(R.id.listview_item_divider_line);
            LinearLayout rl_pm_ops_perms_item = (LinearLayout) contentView
                    .findViewById(R.id.rl_pm_ops_perms_item);
            // On devices other than pads, the outer row container's padding is removed entirely.
            if (!ActivityUtil.isPadDevice()) {
                rl_pm_ops_perms_item.setPadding(0, 0, 0, 0);
            }

            {
                // Both divider views get the same left and right list margins as the content; the
                // light divider also gets its fixed height from pm_ops_list_divider_heihght.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.leftMargin = (int) getResources()
                        .getDimension(R.dimen.list_margin_left);
                layoutParams.rightMargin = (int) getResources()
                        .getDimension(R.dimen.list_margin_right);
                listviewItemDivider.setLayoutParams(layoutParams);
                View itemDividerOnLight = contentView.findViewById(R.id.item_divider_on_light);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        (int) getResources().getDimension(R.dimen.pm_ops_list_divider_heihght));
                lp.leftMargin = (int) getResources().getDimension(R.dimen.list_margin_left);
                lp.rightMargin = (int) getResources().getDimension(R.dimen.list_margin_right);
                itemDividerOnLight.setLayoutParams(lp);
            }

            // Every row's perms_mode text is set to the black-block status, but only row 0 leaves
            // that view visible; afterwards the field points at the row built most recently.
            mBlackMaskStatus = (TextView) contentView.findViewById(R.id.perms_mode);
            if (BlackFunctionController.getInstance(XuiPermissionManagerZui13.this)
                    .getStaticBlackblockFeatureStatus()) {
                mBlackMaskStatus.setText(R.string.pm_ops_module_switch_on_text);
            } else {
                mBlackMaskStatus.setText(R.string.pm_ops_module_switch_off_text);
            }
            return contentView;
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fmsafe_title_back_ll:
                finish();
                break;
        }
    }

    /**
     * Re-runs the main switch check against the new intent and closes the activity if it fails.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if (!Utils.checkMainSwitch(this, intent)) {
            finish();
            return;
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Utils.log(TAG, "onRestart " + index);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Utils.log(TAG, "");
    }

    /**
     * Refreshes row 0's status when the screen returns, so a change made on the black-block
     * settings screen opened from row 0 is shown.
     */
    @Override
    protected void onResume() {
        super.onResume();
        updateBlackMaskStatus();
        Utils.log(TAG, "onResume " + index);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Utils.log(TAG, "onPause " + index);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Utils.log(TAG, "onStop " + index);
    }

    /**
     * Focus gain also refreshes the status, which covers windows that close over this screen
     * without a pause and resume.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        LogUtil.d(TAG, "onWindowFocusChanged hasFocus = " + hasFocus);
        if (hasFocus) {
            updateBlackMaskStatus();
        }
    }

    /**
     * Re-reads the black-block status from BlackFunctionController and writes the on or off label
     * into the status view.
     */
    private void updateBlackMaskStatus() {
        // The list's first child view is used when one exists; before any layout it is null, and
        // the code falls back to the view stored in the field.
        View view = mListViewX.getChildAt(0);
        if (null != view) {
            mBlackMaskStatus = (TextView) view.findViewById(R.id.perms_mode);
        }
        // Nothing happens if no row has been built yet, for example when focus arrives before the
        // first layout.
        if (null == mBlackMaskStatus) {
            return;
        }
        boolean isOpen = BlackFunctionController.getInstance(this).getStaticBlackblockFeatureStatus();
        if (isOpen) {
            mBlackMaskStatus.setText(R.string.pm_ops_module_switch_on_text);
        } else {
            mBlackMaskStatus.setText(R.string.pm_ops_module_switch_off_text);
        }
    }
}
