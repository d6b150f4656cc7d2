/*
 * Shows groups of large files and installer packages as an always-expanded list and lets the user
 * mark single entries for cleaning. The group list is handed in through getInstance or setData
 * before the view exists; onActivityCreated builds the adapter, expands every group and wires the
 * click and scroll listeners, and notifyDataSetChanged later switches between the empty-state
 * panel and the list. Tapping a child row or its checkbox goes through CheckItem, which unchecks
 * at once or opens a dialog that marks the entry, opens the file, or launches an upgrade screen.
 * The host hears about changes through the registered text, scroll and process-kill listeners.
 */
package com.lenovo.fmsafe.cleanmanager.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lenovo.fmsafe.cleanmanager.model.FmDeepCleanItem;
import com.lenovo.safecenter.cleanmanager.CleanDetailedItem;
import com.lenovo.safecenter.cleanmanager.R;
import com.lenovo.safecenter.cleanmanager.filebrowser.ui.FileBrowserActivity;
import com.lenovo.safecenter.cleanmanager.imagebrowser.util.ImageFetcher;
import com.lenovo.safecenter.cleanmanager.utils.FileHelper;
import com.lenovo.safecenter.cleanmanager.utils.FormatsizeToolUtils;
import com.lenovo.safecenter.cleanmanager.utils.Tools;
import com.zenderen.utils.PackageManager.PackageManagerUtil;
import com.zenderen.utils.log.LogUtil;
import com.zenderen.utils.ui.ActivityUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import zui.app.ActionDialog;

public final class DeepCleanBigFileFragment extends BaseFragment {
    private ImageView nothing_image;
    private ImageView des_img;
    private TextView nothing_text;
    private RelativeLayout nothing_ll;
    private ExpandableListView listView;
    /**
     * Group list read live by the adapter; it is shared with the caller, never copied, and
     * replaced by an empty list in onActivityCreated when nothing was set, so callers mutate it
     * and then call notifyDataSetChanged.
     */
    private List<FmDeepCleanItem> Data;
    private ExpandableAdapter adapter;
    /**
     * Host callback told on scroll idle whether the list sits at its very top.
     */
    private OnChildScrollListener listener;
    /**
     * Host callback fired after any check state change so the host can recompute its totals.
     */
    private TextChangeListener text_listener;
    private String mContent = "???";
    /**
     * First visible flat-list position, refreshed on every onScroll call and read when scrolling
     * goes idle.
     */
    private int VisibleItem = 0;
    /**
     * Holds at most one confirmation dialog; any open one is dismissed before a new one is built
     * and again in onDestroy.
     */
    private ActionDialog FmDialog = null;
    private Context mContext;
    /**
     * Set each time a large-file dialog is built and read later inside that dialog's option
     * callback, so it reflects the most recently built dialog.
     */
    private Boolean is_ota_message = false;
    /**
     * Host callback paired around launching the upgrade screen or an install, keyed by item type
     * and child position.
     */
    private ProcessKillStopListener processkill_listener;

    private static final String TAG = "FmDeepCleanTabActivity.DeepCleanBigFileFragment";

    public List<FmDeepCleanItem> getData() {
        return Data;
    }

    public void setData(List<FmDeepCleanItem> data) {
        Data = data;
    }

    /**
     * Stores the caller's list as is, so the fragment and the caller work on the same list object.
     */
    public static DeepCleanBigFileFragment getInstance(List<FmDeepCleanItem> data) {
        DeepCleanBigFileFragment fragment = new DeepCleanBigFileFragment();
        fragment.setData(data);
        return fragment;
    }

    @Override
    public void lazyLoad() {
        super.lazyLoad();
        if(adapter != null && adapter.getGroupCount() <= 0){
            ActivityUtil.startEmptyDataAnimation(nothing_image, R.drawable.no_big_file, true);
        }
    }

    @Override
    public void notifyDataSetChanged(Boolean ifExpandAll) {
        LogUtil.d(TAG, "notifyDataSetChanged bigfile=" + ifExpandAll);
        if (Data.size() == 0) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            if(nothing_ll != null){
                nothing_ll.setVisibility(View.VISIBLE);
                ActivityUtil.startEmptyDataAnimation(nothing_image, R.drawable.no_big_file, true);
            }
            if(listView != null){
                listView.setVisibility(View.GONE);
            }
        }else{
            if(nothing_ll != null){
                nothing_ll.setVisibility(View.GONE);
            }
            if(listView != null){
                listView.setVisibility(View.VISIBLE);
            }
            if (adapter != null) {
                if (ifExpandAll) {
                    if (listView != null) {
                        // Setting the adapter again resets the list so all groups start collapsed;
                        // getCount then equals the number of groups and the loop expands each by
                        // group index, newly added groups included.
                        listView.setAdapter(adapter);
                        int count = listView.getCount();
                        for (int i = 0; i < count; i++) {
                            listView.expandGroup(i);
                        }
                    }
                } else {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Bundle args = getArguments();
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the shared deep-clean layout, puts the big-file empty text in place, and sizes
        // the empty icon from dimension resources with a top margin supplied by the base class.
        View v = inflater.inflate(R.layout.deep_cache_fragment, container, false);
        nothing_ll = (RelativeLayout) v.findViewById(R.id.nothing_ll);
        nothing_image = (ImageView)v.findViewById(R.id.nothing_img);
        listView = (ExpandableListView) v.findViewById(R.id.expandable_list_view);
        nothing_text = (TextView) v.findViewById(R.id.nothing_text);
        nothing_text.setText(R.string.cleanmgr_fm_deepclean_nothing_bigfile);
        des_img = (ImageView) v.findViewById(R.id.des_img);
        RelativeLayout.LayoutParams params_icon = new RelativeLayout.LayoutParams(
                (int)getResources().getDimension(R.dimen.empty_page_icon_width), (int)getResources().getDimension(R.dimen.empty_page_icon_height));
        params_icon.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params_icon.topMargin = getEmptyIconMarginTop();
        nothing_image.setLayoutParams(params_icon);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (Data == null) {
            Data = new ArrayList<FmDeepCleanItem>();
        }
        // Application context kept for string lookups and for building the file-browser intent in
        // the dialogs.
        mContext = getActivity().getApplicationContext();
        adapter = new ExpandableAdapter();
        listView.setAdapter(adapter);
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // Right after setAdapter every group is collapsed, so this count is the group count and
        // each group is expanded by index.
        int count = listView.getCount();
        for (int i = 0; i < count; i++) {
            listView.expandGroup(i);
        }
        // Consuming group clicks keeps groups from being collapsed by a tap, so they stay
        // expanded.
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });

        // The row's holder comes from its tag, so the same CheckItem path runs as for a direct
        // checkbox tap; returning true marks the click handled.
        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                ViewHolder holder = (ViewHolder) v.getTag();
                CheckItem(holder, groupPosition, childPosition);
                return true;
            }
        });
        listView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {
            }

        });
        listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    if (listener != null) {
                        // At idle, position 0 first and its first child fully on screen means the
                        // list is at its top; for example a 120 px row with only 80 px visible
                        // gives 80 not equal to 120 and reports OnSrollAble. getChildAt(0) needs
                        // at least one child, and the list is only shown when Data has groups.
                        if (VisibleItem == 0) {
                            View v = view.getChildAt(0);
                            Rect rect = new Rect();
                            Boolean b = v.getGlobalVisibleRect(rect);
                            if (b && v.getHeight() == (rect.bottom - rect.top)) {
                                listener.OnSrollEnable();
                            } else {
                                listener.OnSrollAble();
                            }
                        } else {
                            listener.OnSrollAble();
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                VisibleItem = firstVisibleItem;
            }
        });
        // With no groups at start, the empty panel and its animation replace the list.
        if(Data.size() == 0){
            nothing_ll.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            ActivityUtil.startEmptyDataAnimation(nothing_image, R.drawable.no_big_file, true);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public int getVisibleItem() {
        return VisibleItem;
    }

    @Override
    public void setProgress_kill_listener(ProcessKillStopListener listener) {
        processkill_listener = listener;
    }

    @Override
    public void setListener(OnChildScrollListener listener) {
        this.listener = listener;
    }

    @Override
    public void setTextChageListener(TextChangeListener listener) {
        text_listener = listener;
    }

    /**
     * Toggles one child's checked state. An already checked item is unchecked directly; an
     * unchecked large file always gets a dialog, an unchecked package gets one only when it is
     * neither installed nor old, and other types are left unchecked. Only a confirming dialog
     * option or the direct package branch sets the item checked.
     */
    private void CheckItem(final ViewHolder holder, final int groupPosition, final int childPosition) {
        final CleanDetailedItem item = (CleanDetailedItem) adapter.getChild(groupPosition, childPosition);
        final CheckBox checkBox = holder.check_item;
        // The box is cleared first, so a tap never leaves it ticked until the item is actually
        // marked; cancelling a dialog therefore keeps it cleared.
        checkBox.setChecked(false);
        if (!item.isChecked()) {
            if (item.getmType().equals(CleanDetailedItem.RubbishType.BIGFILE)) {
                is_ota_message = false;
                String message;
                String path = item.getFilePath();
                long size = FileHelper.getFileSizes(new File(path));
                // A file under this hidden folder of the external storage root is handled as an
                // upgrade package: it gets its own message, shown without the deep-clean wrapper,
                // and the second option launches the system upgrade screen instead of the file
                // browser.
                if(path.startsWith(Environment.getExternalStorageDirectory().getAbsolutePath()+"/.zuiota/")){
                    is_ota_message = true;
                    message = mContext.getResources().getString(R.string.cleanmgr_fm_deep_clean_otafile_check_dialog_text);
                }else{
                    if(size < 512*1024*1024){
                        message = mContext.getResources().getString(R.string.cleanmgr_fm_dialog_deepclean_bigfile_description);
                    }else{
                        message = mContext.getResources().getString(R.string.cleanmgr_fm_dialog_deepclean_bigfile_description);
                    }
                }
                String s = FormatsizeToolUtils.newFormat(item.getmCleanItemSize()).replace(" ", "");
                // Closes any earlier dialog so two confirmations never stack.
                if (FmDialog != null && FmDialog.isShowing()) {
                    FmDialog.dismiss();
                }
                // Option 0 always marks the item; option 1 opens either the upgrade screen or the
                // file browser, depending on is_ota_message.
                String[] options;
                if(is_ota_message){
                    options = new String[]{getString(R.string.cleanmgr_fm_dialog_check), getString(R.string.cleanmgr_fm_dialog_ota_upgrade)};
                }else{
                    options = new String[]{getString(R.string.cleanmgr_fm_dialog_check), getString(R.string.cleanmgr_fm_dialog_examine)};
                }

                // The cancel button only dismisses, so the item stays unchecked because the box
                // was already cleared.
                FmDialog = new ActionDialog.Builder(getActivity())
                        .setNegativeButton(R.string.cleanmgr_fm_dialog_cacel, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setOptionItems(options,new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Marks both the model and the visible box, then tells the host to
                                // recount.
                                if (which == 0) {
                                    item.setChecked(true);
                                    checkBox.setChecked(true);
                                    if (text_listener != null) {
                                        text_listener.OnTextChange();
                                    }
                                } else if (which == 1) {
                                    if(is_ota_message) {
                                        Intent intent = new Intent("com.syteza.intent.SystemUpgradeClient");
                                        intent.putExtra("start_pkg_name", mContext.getApplicationContext().getPackageName());
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        try {
                                            // The host is told to stop process killing before the
                                            // upgrade screen starts; if starting throws, it is
                                            // told to start again and the error is logged, and the
                                            // item stays unchecked.
                                            if (processkill_listener != null) {
                                                processkill_listener.ProcessKillStop(item.getmType(), childPosition);
                                            }
                                            getActivity().startActivity(intent);
                                        } catch (Exception e) {
                                            if (processkill_listener != null) {
                                                processkill_listener.ProcessKillStart(item.getmType());
                                            }
                                            LogUtil.e(TAG, "start ota up error=" + e.getMessage());
                                        }
                                    }else{
                                        // Opens the file browser at the file's own path with the
                                        // entry name as the title.
                                        Intent intent = new Intent(mContext,FileBrowserActivity.class);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        intent.putExtra("INIT_PATH", item.getFilePath());
                                        intent.putExtra("TITLE_NAME", item.getmCleanItemName());
                                        getActivity().startActivity(intent);
                                    }

                                }
                            }
                        }).setMessageTitle(is_ota_message ? message :Tools.getDeepCleanString(mContext,message)).show();
            } else if (item.getmType().equals(CleanDetailedItem.RubbishType.APKFILE)) {
                // Only packages that are neither installed nor old need confirmation; installed or
                // old ones are marked at once in the else branch.
                if (!item.isApkInstall() && !item.isOldApk()) {
                    final String apkPath = item.getFilePath();
                    String s = FormatsizeToolUtils.newFormat(item.getmCleanItemSize()).replace(" ", "");
                    if (FmDialog != null && FmDialog.isShowing()) {
                        FmDialog.dismiss();
                    }
                    String[] options = new String[]{getString(R.string.cleanmgr_fm_dialog_check)};
                    FmDialog = new ActionDialog.Builder(getActivity())
                            .setNegativeButton(R.string.cleanmgr_fm_dialog_cacel,new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .setOptionItems(options,new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (which == 0) {
                                        item.setChecked(true);
                                        checkBox.setChecked(true);
                                        if(text_listener != null){
                                            text_listener.OnTextChange();
                                        }
                                    } else if (which == 1) {
                                        boolean isSuccess = PackageManagerUtil.getInstance(getActivity()).installAppByPacakgeInstaller(getActivity(), 200, apkPath);

                                        if(isSuccess && processkill_listener != null){
                                            processkill_listener.ProcessKillStop(item.getmType(), childPosition);
                                        }
                                        LogUtil.d(TAG, "install stateL : " + isSuccess);
                                    }
                                }
                            }).setMessageTitle(Tools.getDeepCleanString(mContext,mContext.getResources().getString(R.string.cleanmgr_fm_apkfile_dialog_des,item.getmCleanItemName()))).show();

                } else {
                    // Installed or old packages are marked directly and the host is told to
                    // recount.
                    item.setChecked(true);
                    checkBox.setChecked(true);
                    if (text_listener != null) {
                        text_listener.OnTextChange();
                    }
                }
            }
        } else {
            // Unchecking needs no confirmation; the visible box was already cleared above.
            item.setChecked(false);
            if (text_listener != null) {
                text_listener.OnTextChange();
            }
        }
    }

    /**
     * Used by both row kinds: group rows fill name, size, indicator and the three divider views,
     * child rows fill icon, checkbox, the three texts and itemDivider; fields of the other kind
     * stay null.
     */
    private final static class ViewHolder {
        ImageView itemDivider, indicator, icon, dividerLight, dividerDark;
        TextView text_name;
        TextView text_size;
        TextView text_describe;
        TextView text_sub;
        CheckBox check_item;
        LinearLayout dividerLayout;
    }

    /**
     * Reads Data directly on every call, so changes to the list show up after notifyDataSetChanged
     * or a reset of the adapter.
     */
    private class ExpandableAdapter extends BaseExpandableListAdapter {

        private LayoutInflater inflater;
        private final static int TYPE_TEXT = 0;
        private final static int TYPE_NORMAL = 1;

        @Override
        public int getChildrenCount(int groupPosition) {
            // Child count is the size of the group's detail list.
            return Data.get(groupPosition).getDetalList().size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return Data.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return Data.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Every id is 0, which matches hasStableIds returning false.
            return 0;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            FmDeepCleanItem item = (FmDeepCleanItem) getGroup(groupPosition);
            if (convertView == null) {
                inflater = LayoutInflater.from(getActivity());
                convertView = inflater.inflate(R.layout.deep_clean_list_group_text_item, null);
                holder = new ViewHolder();
                holder.text_name = (TextView) convertView.findViewById(R.id.item_name);
                holder.text_size = (TextView) convertView.findViewById(R.id.item_size);
                holder.indicator = (ImageView) convertView.findViewById(R.id.indicator);
                holder.dividerLayout = (LinearLayout) convertView.findViewById(R.id.stub_line_top);
                holder.dividerLight = (ImageView) convertView.findViewById(R.id.divider_line_on_light);
                holder.dividerDark = (ImageView) convertView.findViewById(R.id.divider_line_on_dark);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.indicator.setVisibility(View.GONE);
            // The label combines the group name and its size formatted for display through one
            // string resource.
            holder.text_name.setText(getResources().getString(R.string.cleanmgr_fm_clean_item, item.getName(),
                    FormatsizeToolUtils.newFormat(item.getSize())));

            if(ActivityUtil.isWhiteTheme(getActivity())){
                holder.dividerLight.setVisibility(View.VISIBLE);
                holder.dividerDark.setVisibility(View.GONE);
            }else{
                holder.dividerLight.setVisibility(View.GONE);
                holder.dividerDark.setVisibility(View.VISIBLE);
            }
            if (groupPosition > 0) {
                holder.dividerLayout.setVisibility(View.VISIBLE);
            } else {
                holder.dividerLayout.setVisibility(View.GONE);
            }

            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return Data.get(groupPosition).getDetalList() == null ? 0
                    : Data.get(groupPosition).getDetalList().get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return 0;
        }

        @Override
        public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            final CleanDetailedItem item = (CleanDetailedItem) getChild(groupPosition, childPosition);
            ViewHolder holder = null;
            if (convertView == null) {
                inflater = LayoutInflater.from(getActivity());
                convertView = inflater.inflate(R.layout.deep_clean_list_child_normal_item, null);
                holder = new ViewHolder();
                holder.icon = (ImageView) convertView.findViewById(R.id.item_icon);
                holder.check_item = (CheckBox) convertView.findViewById(R.id.item_check);
                holder.text_name = (TextView) convertView.findViewById(R.id.item_name);
                holder.text_size = (TextView) convertView.findViewById(R.id.item_size);
                holder.text_describe = (TextView) convertView.findViewById(R.id.item_describe);
                holder.text_sub = (TextView) convertView.findViewById(R.id.item_sub);
                holder.itemDivider = (ImageView) convertView.findViewById(R.id.split_view);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            if (item.getmDrawable() != null) {
                holder.icon.setBackgroundDrawable(item.getmDrawable());
            }
            // Listener is rebound on every bind so a recycled checkbox always acts on the current
            // group and child position.
            final ViewHolder h = (ViewHolder) convertView.getTag();
            holder.check_item.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    CheckItem(h, groupPosition, childPosition);
                }
            });
            // The box is set from the model each time because recycled rows keep the previous
            // state.
            if (item.isChecked()) {
                holder.check_item.setChecked(true);
            } else {
                holder.check_item.setChecked(false);
            }
            holder.text_name.setText(item.getmCleanItemName());
            holder.text_size.setText(FormatsizeToolUtils.newFormat(item.getmCleanItemSize()));
            // A null summary also passes this test and gets no text; for packages it is replaced
            // below by the damaged-package text.
            if (!"".equals(item.getSummary())) {
                holder.text_describe.setVisibility(View.VISIBLE);
                holder.text_describe.setText(item.getSummary());
            } else {
                holder.text_describe.setVisibility(View.GONE);
            }
            if (item.getmType().equals(CleanDetailedItem.RubbishType.APKFILE)) {// apk file
                // Installed, old or summary-less packages show the extra sub label; a null summary
                // means a damaged package and gets that description.
                if (item.isApkInstall() || item.isOldApk() || item.getSummary() == null) {
                    holder.text_sub.setVisibility(View.VISIBLE);
                    if (item.getSummary() == null) {
                        holder.text_describe.setVisibility(View.VISIBLE);
                        holder.text_describe.setText(mContext.getResources().getString(R.string.cleanmgr_fm_deepclean_damage_apk));
                    }
                } else {
                    holder.text_sub.setVisibility(View.GONE);
                }
            } else {
                holder.text_sub.setVisibility(View.GONE);
            }

            // Every child gets a divider except the last child of a group, unless that group is
            // the last one; with groups of 3 and 2 children, group 0 child 2 has none while group
            // 1 child 1 has one.
            if ((groupPosition + 1 == Data.size()) && (childPosition + 1 == Data.get(groupPosition).getDetalList().size())) {
                holder.itemDivider.setVisibility(View.VISIBLE);
            } else if (childPosition + 1 < Data.get(groupPosition).getDetalList().size()) {
                holder.itemDivider.setVisibility(View.VISIBLE);
            } else {
                holder.itemDivider.setVisibility(View.GONE);
            }

            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Returning true lets the list deliver onChildClick, which routes row taps into
            // CheckItem.
            return true;
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (FmDialog != null && FmDialog.isShowing()) {
            FmDialog.dismiss();
        }
        ActivityUtil.releaseEmptyDataAnimation(nothing_image);
    }

    @Override
    public void setmImageFetcher(ImageFetcher imageFetcher) {
    }
}
