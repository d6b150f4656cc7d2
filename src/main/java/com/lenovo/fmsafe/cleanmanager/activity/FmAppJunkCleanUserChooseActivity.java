/*
 * Lets the user pick which device user's copy of a package to clean. onCreate calls
 * InitAppInstall, which asks every user known to UserManager whether the package is installed and
 * collects each match as a UserItem with that user's icon and label. With exactly one match, it
 * opens FmAppJunkCleanActivity directly with "userId" and "packageName" extras and finishes.
 * Otherwise the matches appear in a list under a header, and tapping a row opens the same activity
 * for that row's user id.
 */
package com.lenovo.fmsafe.cleanmanager.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.UserInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.UserManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.lenovo.safecenter.cleanmanager.R;
import com.zenderen.utils.iconload.IconAndLableCache;
import com.zenderen.utils.ui.ActivityUtil;

import java.util.ArrayList;
import java.util.List;

import zui.widget.ListViewX;

public class FmAppJunkCleanUserChooseActivity extends FragmentActivity {
    private static final String TAG = "FmAppJunkCleanUserChooseActivity";

    private Context mContext = null;
    private RelativeLayout title_back_ll;
    private TextView title_text;
    private RelativeLayout title_settinggs_ll;
    private ListViewX user_list = null;
    private RelativeLayout loading_ll = null;
    private LayoutInflater mInflater;

    private UserAdapter userAdapter = null;

    /**
     * The package used when the intent has no non-empty "packageName" extra.
     */
    private String packageName = "com.tencent.mm";

    /**
     * Filled by InitAppInstall and shared by reference with UserAdapter.
     */
    private List<UserItem> users = new ArrayList<UserItem>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityUtil.configureStatusBarStyle(this);
        ActivityUtil.setNavbarColor(this, R.color.cleanmgr_fm_background3_0);
        setContentView(R.layout.appjunk_clean_user_choose_activity);
        ActivityUtil.setStatusBarHeight(this, R.id.cleanmgr_fm_statusbar);

        mContext = this;

        // Resolved before anything else, because the title, the install check and the header all
        // use it.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("packageName"))) {
            packageName = getIntent().getStringExtra("packageName");
        }
        mInflater = LayoutInflater.from(mContext);
        loading_ll = (RelativeLayout) findViewById(R.id.loading_ll);
        title_back_ll = (RelativeLayout) findViewById(R.id.fmsafe_title_back_ll);
        title_text = (TextView) findViewById(R.id.fmsafe_title);
        title_text.setText(getString(R.string.cleanmgr_fm_appjuckacitivity_title, IconAndLableCache.getInstance(mContext).getLable(packageName)));
        title_settinggs_ll = (RelativeLayout) findViewById(R.id.fmsafe_title_settings_ll);
        title_settinggs_ll.setVisibility(View.GONE);
        title_back_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        user_list = (ListViewX) findViewById(R.id.user_list);

        loading_ll.setVisibility(View.VISIBLE);
        user_list.setVisibility(View.GONE);

        // With only one user having the app installed, skip the chooser
        if (InitAppInstall(this, packageName) && users.size() == 1) {
            Intent intent = new Intent(this, FmAppJunkCleanActivity.class);
            // The id is the user id taken from UserInfo.id.
            intent.putExtra("userId", users.get(0).getId());
            intent.putExtra("packageName", packageName);
            startActivity(intent);
            finish();
        }

        loading_ll.setVisibility(View.GONE);
        user_list.setVisibility(View.VISIBLE);

        // The adapter reads users directly, so it shows whatever InitAppInstall added.
        userAdapter = new UserAdapter(mContext, users);
        user_list.setAdapter(userAdapter);

        user_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The header added below takes position 0, so with one header, position 2 maps to
                // users index 1.
                int index = position - user_list.getHeaderViewsCount();
                if (index < 0) {
                    return;
                }
                Intent intent = new Intent(FmAppJunkCleanUserChooseActivity.this, FmAppJunkCleanActivity.class);
                intent.putExtra("userId", userAdapter.getItem(index).getId());
                intent.putExtra("packageName", packageName);
                startActivity(intent);
            }
        });


        // The header text takes the package label as its format argument.
        final View header = mInflater.inflate(R.layout.list_item_header, null);
        ((TextView) header.findViewById(R.id.app_list_subtitle)).setText(getString(R.string.cleanmgr_fm_appjuck_list_header, IconAndLableCache.getInstance(mContext).getLable(packageName)));
        header.setPadding(getResources().getDimensionPixelOffset(R.dimen.list_margin_left), 0, getResources().getDimensionPixelOffset(R.dimen.list_margin_right), 0);
        user_list.addHeaderView(header);

    }

    /**
     * Reads from the list it is given without copying it.
     */
    private class UserAdapter extends BaseAdapter {

        private List<UserItem> mDatas;

        public UserAdapter(Context mContext, List<UserItem> appInfos) {
            this.mDatas = appInfos;
        }

        @Override
        public int getCount() {
            return mDatas.size();
        }

        @Override
        public UserItem getItem(int position) {
            return mDatas.get(position);
        }


        @Override
        public long getItemId(int position) {
            return position;
        }


        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(
                        R.layout.user_list_item, parent, false);
                holder = new ViewHolder();
                holder.item_icon = (ImageView) convertView.findViewById(R.id.item_icon);
                holder.item_name = (TextView) convertView.findViewById(R.id.item_name);
                holder.text_sub = (TextView) convertView.findViewById(R.id.text_sub);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Each row shows the per-user icon and label gathered by InitAppInstall; the subtitle
            // view is not set.
            UserItem userItem = mDatas.get(position);

            holder.item_icon.setImageDrawable(userItem.getDrawable());
            holder.item_name.setText(userItem.getName());


            return convertView;
        }

        private class ViewHolder {

            ImageView item_icon;
            TextView item_name;
            TextView text_sub;

        }
    }

    /**
     * An immutable holder of one user id together with that user's icon and label for the package.
     */
    private class UserItem {
        private int id;

        public int getId() {
            return id;
        }

        public Drawable getDrawable() {
            return drawable;
        }

        public String getName() {
            return name;
        }

        private Drawable drawable;
        private String name;

        public UserItem(int id, Drawable drawable, String name) {
            this.id = id;
            this.drawable = drawable;
            this.name = name;
        }
    }

    /**
     * Checks every user returned by UserManager. getPackageInfoAsUser throws NameNotFoundException
     * when that user lacks the package, and that user is then logged and skipped. Each user that
     * has it is appended to users, which is never cleared here, so calling this twice adds
     * duplicates. Returns true when users holds at least one entry.
     */
    public boolean InitAppInstall(Context context, String packageName) {
        List<UserInfo> infos = UserManager.get(context).getUsers();
        PackageManager mPm = context.getPackageManager();
        for (UserInfo ui : infos) {
            try {
                PackageInfo packageInfo = mPm.getPackageInfoAsUser(packageName, 0, ui.id);
                if (packageInfo != null) {
                    // The icon and label are fetched for this specific user, so copies of the same
                    // package under different users can look different.
                    UserItem item = new UserItem(ui.id, IconAndLableCache.getInstance(context).getIconAsUser(packageName, ui.id), IconAndLableCache.getInstance(context).getLableAsUser(packageName, ui.id));
                    users.add(item);
                }

            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return users.size() > 0 ? true : false;
    }
}
