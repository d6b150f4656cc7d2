/*
 * Hosts detail screens of the permission manager and picks the fragment from the launching Intent.
 * A "package" extra opens that app's permission list for the given user. Otherwise a "perms_key"
 * extra opens the app list for that permission, with a message or call detail fragment first for
 * the two related keys. The title comes from the "title" extra. The activity registers with
 * PackageChangeIntentReceiver and finishes through dataChanged when notified. On destroy it
 * unregisters and sets AppInfoData.needFresh.
 */
package com.lenovo.xuipermissionmanager;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.zenderen.utils.log.LogUtil;
import com.zenderen.utils.ui.ActivityUtil;

public class StateListActivity extends FragmentActivity implements IDataChangeListener {

    private static final String TAG = "StateListActivity";
    ImageView mButtonBack;
    PermsStateListFragment mPStateFrag;
    AppStateListFragment mAStateFrag;
    MessageCallPermsDetailFragment mMCPermsDetailFrag;
    public TextView mEmptyNote;
    private TextView mTilte;
    /**
     * Holds the title of the last Intent processed; onNewIntent replaces it.
     */
    private String title;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Passing null instead of savedInstanceState skips restoring saved fragments, so
        // initFragment below is the only source of fragments after recreation.
        super.onCreate(null);
        ActivityUtil.setTheme(this);
        ActivityUtil.configureStatusBarStyle(this);
        ActivityUtil.SetStatusIconDark(this, true);
        setContentView(R.layout.pm_app_perms_list);

        // Must be looked up before initFragment, which writes the title into it.
        mTilte = findViewById(R.id.fmsafe_title);
        RelativeLayout mSettingLayout =  findViewById(R.id.fmsafe_title_settings_ll);
        // Hides the settings button in the title bar on this screen.
        mSettingLayout.setVisibility(View.GONE);
        View mBackLayout = findViewById(R.id.fmsafe_title_back_ll);
        mBackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        PackageChangeIntentReceiver.registDataChangeListener(this);
        initFragment(getIntent());
        Utils.logImportance("StateListActivity onCreate SUCCESS");
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        // Only the app permission list fragment is told about configuration changes; the other
        // fragments are not.
        super.onConfigurationChanged(newConfig);
        if (mPStateFrag != null) {
            LogUtil.d(TAG, "onConfigurationChanged mPStateFrag != null");
            mPStateFrag.setIsConfigChange();
        } else {
            LogUtil.d(TAG, "onConfigurationChanged mPStateFrag == null");
        }
    }

    /**
     * Reads the extras "package", "perms_key", "userid" (default 0) and "title". If both "package"
     * and "perms_key" are missing, no fragment is added.
     */
    private void initFragment(Intent intent) {
        String packageName = intent.getStringExtra("package");
        String permsKey = intent.getStringExtra("perms_key");
        int userid = intent.getIntExtra("userid", 0);
        title = intent.getStringExtra("title");
        mTilte.setText(title);
        if (packageName != null) {
            mPStateFrag = new PermsStateListFragment(packageName, this);
            mPStateFrag.setUserId(userid);
            mEmptyNote =  findViewById(R.id.empty_perms);
            getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.fragment_slide_left_enter,
                    R.anim.fragment_slide_left_exit, 0, R.anim.fragment_slide_right_exit)
                    .add(R.id.app_perms_list_fragment, mPStateFrag, "PermissionStateList").commit();
        } else {
            if (permsKey != null) {
                // For these two keys, the detail fragment and then the app list are both added to
                // the same container. For any other key, only the app list is added.
                if (TextUtils.equals("call_related", permsKey) || TextUtils.equals("message_related", permsKey)) {
                    mMCPermsDetailFrag = new MessageCallPermsDetailFragment(permsKey);
                    getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.fragment_slide_left_enter,
                            R.anim.fragment_slide_left_exit, 0, R.anim.fragment_slide_right_exit)
                            .add(R.id.app_perms_list_fragment, mMCPermsDetailFrag, "MessafeCallPermsDetailList").commit();
                }
                mAStateFrag = new AppStateListFragment(permsKey);
                getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.fragment_slide_left_enter,
                        R.anim.fragment_slide_left_exit, 0, R.anim.fragment_slide_right_exit)
                        .add(R.id.app_perms_list_fragment, mAStateFrag, "AppStateList").commit();
            }

        }
    }

    @Override
    public void onBackPressed() {
        // This tag must match the one used when initFragment added the detail fragment.
        MessageCallPermsDetailFragment fragment = (MessageCallPermsDetailFragment) getSupportFragmentManager().findFragmentByTag("MessafeCallPermsDetailList");
        // With exactly one back stack entry and the detail fragment present, the title is set back
        // to that fragment's preTitle before the default back handling runs.
        if (getSupportFragmentManager().getBackStackEntryCount() == 1 && fragment != null) {
            if (mTilte != null) {
                mTilte.setText(fragment.preTitle);
            }
        }
        super.onBackPressed();
    }

    @Override
    public void onAttachFragment(@NonNull Fragment fragment) {
        super.onAttachFragment(fragment);
    }

    @Override
    protected void onStart() {
        super.onStart();

        Intent intent = getIntent();
        intent.getStringExtra("package");
        intent.getStringExtra("perms_key");
        intent.getIntExtra("userid", 0);

        Utils.log(TAG, "onStart");
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        Intent intent = getIntent();
        intent.getStringExtra("package");
        intent.getStringExtra("perms_key");
        intent.getIntExtra("userid", 0);

        Utils.log(TAG, "onRestart");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Utils.log(TAG, "onResume");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Utils.log(TAG, "onPause");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Utils.logImportance(TAG + " onStop without call finish() " + this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            LogUtil.d(TAG, "in onNewIntent " + "packageName = " + intent.getStringExtra("package")
                    + " permsKey = " + intent.getStringExtra("perms_key") + " USER_ID = "
                    + intent.getIntExtra("userid", 0));
            // Runs fragment setup again for the new extras; fragments added for earlier intents
            // are not removed first.
            initFragment(intent);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Utils.log(TAG, "onDestroy");
        PackageChangeIntentReceiver.unregisterReceiver(this);

        // Set to true on every destroy, whatever the reason for it.
        AppInfoData.needFresh = true;
        LogUtil.d(TAG, "set needFresh = true");
    }

    @Override
    public void dataChanged() {
        // Any data change reported by PackageChangeIntentReceiver closes this screen instead of
        // refreshing it.
        finish();
    }
}
