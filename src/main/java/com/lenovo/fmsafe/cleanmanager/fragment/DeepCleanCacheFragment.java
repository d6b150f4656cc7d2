/*
 * Shows deep-clean scan results as an expandable list: cache groups come first, leftover
 * (remanent) groups follow, and groups whose type is null are drawn as text header rows. The lists
 * arrive through getInstance or setData, onActivityCreated builds the adapter and click and scroll
 * listeners, and notifyDataSetChanged rebinds the list and re-expands the CACHE_SD groups recorded
 * in expand_map. Checking a group or folder goes through a confirmation dialog, while unchecking
 * happens at once. Check state spreads between a CACHE_SD group and its folder children, and each
 * change calls the text listener. Scroll position is reported to the child-scroll listener so the
 * enclosing view knows whether the list sits at its top.
 */
package com.lenovo.fmsafe.cleanmanager.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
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

import com.lenovo.fmsafe.cleanmanager.view.SlidingUpPanelLayout;
import com.lenovo.safecenter.cleanmanager.CacheSdFolderInfoItem;
import com.lenovo.safecenter.cleanmanager.CleanDetailedItem;
import com.lenovo.safecenter.cleanmanager.R;
import com.lenovo.safecenter.cleanmanager.filebrowser.ui.FileBrowserActivity;
import com.lenovo.safecenter.cleanmanager.imagebrowser.util.ImageFetcher;
import com.lenovo.safecenter.cleanmanager.utils.FormatsizeToolUtils;
import com.lenovo.safecenter.cleanmanager.utils.Tools;
import com.zenderen.utils.log.LogUtil;
import com.zenderen.utils.ui.ActivityUtil;

import java.util.ArrayList;
import java.util.List;

import zui.app.ActionDialog;
import zui.app.MessageDialog;

public final class DeepCleanCacheFragment extends BaseFragment {
    private static final String TAG = "FmDeepCleanTabActivity";
    /**
     * Cache results. These fill the leading group positions, and getChild and the expand_map keys
     * index this list directly by group position.
     */
    private List<CleanDetailedItem> Data_Cache;
    /**
     * Leftover results, placed after the cache groups by getGroup.
     */
    private List<CleanDetailedItem> Data_Remanent;
    /**
     * Keys of the form userId + ":" + itemName for the CACHE_SD groups that are currently
     * expanded, so expansion can be restored after the adapter is rebound. For example, user 0
     * with item "A" gives "0:A".
     */
    private List<String> expand_map;
    private Context mContext;
    private Boolean is_Expand = true;
    private RelativeLayout nothing_ll;
    private ExpandableListView expandableListView;
    private ExpandableAdapter adapter = null;
    /**
     * First visible list position from the latest onScroll call. getVisibleItem returns it, and
     * the idle scroll check reads it.
     */
    private int VisibleItem = 0;
    private ImageView des_img;
    private OnChildScrollListener listener;
    /**
     * The group-level action dialog on screen. Any showing instance is dismissed before a new one
     * is assigned, so at most one is shown.
     */
    private ActionDialog FmDialog;
    private SlidingUpPanelLayout mLayout;
    private ProcessKillStopListener processkill_listener;
    private TextChangeListener text_listener;
    /**
     * The folder-level message dialog, handled the same way as FmDialog.
     */
    private MessageDialog messageDialog = null;
    private int page;
    private ImageView nothing_image;

    public List<CleanDetailedItem> getData_Cache() {
        return Data_Cache;
    }

    public List<CleanDetailedItem> getData_Remanent() {
        return Data_Remanent;
    }

    /**
     * Stores the lists by reference. The adapter reads these fields on every call, so the next
     * notifyDataSetChanged draws the new lists, and setChecked calls here change the caller's item
     * objects.
     */
    public void setData(List<CleanDetailedItem> data_cache, List<CleanDetailedItem> data_remanent) {
        this.Data_Cache = data_cache;
        this.Data_Remanent = data_remanent;
    }

    /**
     * Creates the fragment with both result lists already set, so onActivityCreated can expand
     * groups and choose between the list and the empty view.
     */
    public static DeepCleanCacheFragment getInstance(List<CleanDetailedItem> data_cache, List<CleanDetailedItem> data_remanent){
        DeepCleanCacheFragment deepCleanCacheFragment =new DeepCleanCacheFragment();
        deepCleanCacheFragment.setData(data_cache,data_remanent);
        return deepCleanCacheFragment;
    }

    /**
     * Replays the empty-page animation when the adapter exists and has zero groups. Before
     * onActivityCreated the adapter is null, so nothing happens.
     */
    @Override
    public void lazyLoad() {
        super.lazyLoad();
        if (adapter!=null&&adapter.getGroupCount() <=0) {
            ActivityUtil.startEmptyDataAnimation(nothing_image, R.drawable.no_data, true);
        }
    }

    /**
     * Redraws after the lists change. Both lists must be non-null, because their sizes are read
     * before any check. When is_setadapter is true the current adapter is reattached; otherwise a
     * fresh adapter is created.
     */
    @Override
    public void notifyDataSetChanged(Boolean is_setadapter) {
        LogUtil.d(TAG, "notifyDataSetChanged cache is_setadapter=" + is_setadapter);
        // With both lists empty, the empty view and its animation replace the list, and the method
        // stops there.
        if(Data_Cache.size() == 0&&Data_Remanent.size()==0){
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            if(nothing_ll != null) {
                nothing_ll.setVisibility(View.VISIBLE);
                ActivityUtil.startEmptyDataAnimation(nothing_image, R.drawable.no_data, true);
            }
            if(expandableListView != null) {
                expandableListView.setVisibility(View.GONE);
            }
            return;
        }
        if (nothing_ll != null) {
            nothing_ll.setVisibility(View.GONE);
        }
        if (expandableListView != null) {
            expandableListView.setVisibility(View.VISIBLE);
        }
        // setAdapter resets the list's expansion state, so each branch below re-expands groups
        // whose keys remain in expand_map.
        if (is_setadapter) {
            if (expandableListView == null) {
                return;
            }
            if (adapter == null) {
                return;
            }
            expandableListView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            if (adapter != null) {
                // Recording is switched off so that the expandGroup calls below, which fire
                // onGroupExpanded, do not append a second copy of keys already held.
                adapter.setNeed_add_expand_map(false);
                for (int i = 0; i < Data_Cache.size(); i++) {
                    // Only for type 0 and 1, where cache group i sits at list position i, matching
                    // Data_Cache index i.
                    if (adapter.getType() < 2 && expand_map.contains(Data_Cache.get(i).getUser_id() + ":" + Data_Cache.get(i).getmCleanItemName())) {
                        expandableListView.expandGroup(i);
                    }
                    // Drops keys whose cache item no longer exists. For example, if the map holds
                    // "0:A" and "0:B" and only A remains in Data_Cache, then "0:B" is removed.
                    List<String> tmp_list = new ArrayList<String>();
                    for (String tmp_data : expand_map) {
                        boolean in_data_cache = false;
                        for (int j = 0; j < Data_Cache.size(); j++) {
                            if (tmp_data.equals(Data_Cache.get(j).getUser_id() + ":" + Data_Cache.get(j).getmCleanItemName())) {
                                in_data_cache = true;
                                break;
                            }
                        }
                        if (!in_data_cache) {
                            tmp_list.add(tmp_data);
                        }
                    }
                    expand_map.removeAll(tmp_list);
                }
                // Recording is switched back on, so later taps by the user update expand_map
                // again.
                adapter.setNeed_add_expand_map(true);
            }
        } else {
            if (expandableListView != null) {
                // Same restore sequence as above, but with a new adapter instance that replaces
                // the field.
                adapter = new ExpandableAdapter();
                adapter.notifyDataSetChanged();
                expandableListView.setAdapter(adapter);
                if (adapter != null) {
                    adapter.setNeed_add_expand_map(false);
                    for (int i = 0; i < Data_Cache.size(); i++) {
                        if (adapter.getType() < 2 && expand_map.contains(Data_Cache.get(i).getUser_id() + ":" + Data_Cache.get(i).getmCleanItemName())) {
                            expandableListView.expandGroup(i);
                        }
                        List<String> tmp_list = new ArrayList<String>();
                        for (String tmp_data : expand_map) {
                            boolean in_data_cache = false;
                            for (int j = 0; j < Data_Cache.size(); j++) {
                                if (tmp_data.equals(Data_Cache.get(j).getUser_id() + ":" + Data_Cache.get(j).getmCleanItemName())) {
                                    in_data_cache = true;
                                    break;
                                }
                            }
                            if (!in_data_cache) {
                                tmp_list.add(tmp_data);
                            }
                        }
                        expand_map.removeAll(tmp_list);
                    }
                    adapter.setNeed_add_expand_map(true);
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.deep_cache_fragment, container, false);
        expandableListView = (ExpandableListView) view.findViewById(R.id.expandable_list_view);
        nothing_ll = (RelativeLayout) view.findViewById(R.id.nothing_ll);
        nothing_image = (ImageView) view.findViewById(R.id.nothing_img);
        des_img = (ImageView) view.findViewById(R.id.des_img);
        des_img.setImageResource(R.drawable.no_cache);
        // The empty-page icon gets a fixed size from dimension resources. It is centered
        // horizontally, with its top margin taken from getEmptyIconMarginTop.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) getResources().getDimension(R.dimen.empty_page_icon_width),
                (int) getResources().getDimension(R.dimen.empty_page_icon_height));
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.topMargin = getEmptyIconMarginTop();
        nothing_image.setLayoutParams(params);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The application context is used below for string lookups and for building file-browser
        // intents.
        mContext = getActivity().getApplicationContext();
        // expand_map and the adapter are created here. notifyDataSetChanged reads both, so it
        // should run only after this method.
        expand_map = new ArrayList<String>();
        adapter = new ExpandableAdapter();

        expandableListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        expandableListView.setAdapter(adapter);
        // Expands groups from position 1 onward and leaves group 0 collapsed. Recording is on at
        // this point, so each CACHE_SD group expanded here adds its key to expand_map.
        if (Data_Cache != null && Data_Cache.size() != 0) {
            for (int i = 1; i < Data_Cache.size(); i++) {
                expandableListView.expandGroup(i);
            }
        }
        // Returning true consumes the tap, so the list does not toggle that group's expansion.
        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                if (adapter == null) {
                    return false;
                }
                CleanDetailedItem item_grounp = (CleanDetailedItem) adapter.getGroup(groupPosition);
                GroupViewHolder v1 = (GroupViewHolder) v.getTag();
                // Header rows have no type: taps on them are swallowed and they never expand.
                if (item_grounp.getmType() == null) {
                    return true;
                }
                // CACHE_SD groups return false, so the list toggles expansion. Every other typed
                // group opens the check flow instead.
                if (item_grounp.getmType().equals(CleanDetailedItem.RubbishType.CACHE_SD)) {
                    return false;
                } else {
                    CheckRemantGrounpItem(v1, groupPosition);
                }
                return true;
            }

        });
        // Tapping a folder row behaves like tapping its check box.
        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {
                CheckCacheChildItem((ChildViewHolder) v.getTag(), groupPosition, childPosition);
                return true;
            }
        });
        expandableListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                VisibleItem = firstVisibleItem;
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Only when scrolling stops: the listener hears OnSrollEnable when position 0 is
                // the first visible row and is fully shown, and OnSrollAble otherwise. Full
                // visibility means the visible rect height equals the view height. For example, a
                // 120px row with 40px clipped gives a rect of 80, so OnSrollAble is sent.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    if (listener != null) {
                        if (VisibleItem == 0) {
                            View firstvisibleView = view.getChildAt(0);
                            Rect rect = new Rect();
                            Boolean fullVisible = firstvisibleView.getGlobalVisibleRect(rect);
                            if (fullVisible && firstvisibleView.getHeight() == (rect.bottom - rect.top)) {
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
        });

        // Null lists, or two empty lists, show the empty view in place of the list.
        if (Data_Cache != null && Data_Remanent != null) {
            if (Data_Cache.size() == 0 && Data_Remanent.size() == 0) {
                nothing_ll.setVisibility(View.VISIBLE);
                ActivityUtil.startEmptyDataAnimation(nothing_image, R.drawable.no_data, true);
                expandableListView.setVisibility(View.GONE);
            }
        } else {
            nothing_ll.setVisibility(View.VISIBLE);
            ActivityUtil.startEmptyDataAnimation(nothing_image, R.drawable.no_data, true);
            expandableListView.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the first visible position seen by the last onScroll call.
     */
    @Override
    public int getVisibleItem() {
        return VisibleItem;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void setProgress_kill_listener(final ProcessKillStopListener killStopListener) {
        this.processkill_listener = killStopListener;
    }

    @Override
    public void setListener(final OnChildScrollListener l) {
        this.listener = l;
    }

    /**
     * Called after every check-state change. The listener may stay null, and each call site checks
     * for that.
     */
    @Override
    public void setTextChageListener(final TextChangeListener text_listener) {
        this.text_listener = text_listener;
    }

    /**
     * Toggles a group's check state from its row or its check box. An unchecked group is checked
     * only through a dialog, while a checked group is unchecked at once.
     */
    private void CheckRemantGrounpItem(final GroupViewHolder v1, final int position) {
        final CleanDetailedItem item = (CleanDetailedItem) adapter.getGroup(position);
        final CheckBox box = v1.check_item;
        // The box is forced off first and set on only by a confirm action, so cancelling the
        // dialog leaves it unchecked.
        box.setChecked(false);
        if (item.isChecked() == false) {
            String clear_path = null;
            // Exactly one path leads to a plain confirm dialog. A null, empty or multi-path list
            // leads to an option list instead.
            if (item.getPathList() != null && item.getPathList().size() == 1) {
                clear_path = item.getPathList().get(0).getPath();
            }
            String description = mContext.getResources().getString(R.string.cleanmgr_fm_dialog_deepclean_remant_description,
                    item.getmCleanItemName(), item.getFileCount() + "");
            final String clear_size = FormatsizeToolUtils.newFormat(item.getmCleanItemSize()).replace(" ", "");
            if (clear_path == null) {
                // Dismisses any dialog still showing before a new one replaces the reference.
                if (FmDialog != null && FmDialog.isShowing()) {
                    FmDialog.dismiss();
                }
                FmDialog = new ActionDialog.Builder(getActivity()).setNegativeButton(R.string.cleanmgr_fm_dialog_cacel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                        .setOptionItems(R.array.cleanmgr_fm_deepclean_group_array1, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Log.e(TAG, "position=" + which);
                                // Option 0 checks the group. Option 1 opens the file browser at
                                // the first path, titled by the item name, and only when the path
                                // list is non-empty.
                                if (which == 0) {
                                    item.setChecked(true);
                                    box.setChecked(true);
                                    if (text_listener != null) {
                                        text_listener.OnTextChange();
                                    }
                                } else if (which == 1 && item.getPathList() != null && !item.getPathList().isEmpty()) {
                                    Intent intent = new Intent(mContext, FileBrowserActivity.class);
                                    intent.putExtra("INIT_PATH", item.getPathList().get(0).getPath());
                                    intent.putExtra("TITLE_NAME", item.getmCleanItemName());
                                    getActivity().startActivity(intent);
                                }
                            }
                        })
                        .setMessageTitle(Tools.getDeepCleanString(mContext, description))
                        .show();
            } else {
                // The single-path case has just cancel and a check button, with no browse option.
                if (FmDialog != null && FmDialog.isShowing()) {
                    FmDialog.dismiss();
                }
                FmDialog = new ActionDialog.Builder(getActivity()).setNegativeButton(R.string.cleanmgr_fm_dialog_cacel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                        .setPositiveButton(R.string.cleanmgr_fm_dialog_check, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                item.setChecked(true);
                                box.setChecked(true);
                                if (text_listener != null) {
                                    text_listener.OnTextChange();
                                }
                            }
                        })
                        .setMessageTitle(Tools.getDeepCleanString(mContext, description))
                        .show();
            }
        } else {
            // Unchecking needs no dialog. For CACHE_SD groups every folder child is cleared too,
            // and the list is redrawn so visible child boxes follow.
            item.setChecked(false);
            if (item.getmType().equals(CleanDetailedItem.RubbishType.CACHE_SD)) {
                List<CacheSdFolderInfoItem> childList = item.getGarbageList();
                for (CacheSdFolderInfoItem child : childList) {
                    child.setChecked(item.isChecked());
                }
                adapter.notifyDataSetChanged();
            }
            if (text_listener != null) {
                text_listener.OnTextChange();
            }
        }

    }

    /**
     * Toggles one folder under a cache group. Checking asks for confirmation and may complete the
     * group, while unchecking always clears the group's check.
     */
    private void CheckCacheChildItem(final ChildViewHolder v2, final int groupPosition, final int childPosition) {
        final CleanDetailedItem item_grounp = (CleanDetailedItem) adapter.getGroup(groupPosition);
        final CacheSdFolderInfoItem item = (CacheSdFolderInfoItem) adapter.getChild(groupPosition, childPosition);
        LogUtil.d(TAG, "CheckCacheChildItem item.name=" + item.getPathName());
        final CheckBox box = v2.check_item;
        // Same pattern as the group flow: the box is shown off until the dialog's check button
        // sets it.
        box.setChecked(false);
        if (item.isChecked() == false) {
            String description;
            // A non-blank alert that contains a full-width comma "，" is split once. The part
            // before it becomes the subject and the rest becomes the closing text, so "X，Y" gives
            // X and Y. An alert without that comma becomes the closing text, and the subject is
            // the group name, a connector string and the folder name.
            if (item.getAlert() != null && !item.getAlert().trim().equals("")) {
                String alert = item.getAlert().trim();
                if (alert.contains("，")) {
                    String[] alerts = alert.split("，", 2);
                    if (alerts.length == 2) {
                        description = mContext.getResources().getString(R.string.cleanmgr_fm_dialog_deepclean_cache_child_description1,
                                alerts[0], item.getFileCount() + "", alerts[1]);
                    } else {
                        String expally_win = mContext.getResources().getString(R.string.cleanmgr_fm_dialog_deepclean_cache_child_description2);
                        description = mContext.getResources().getString(R.string.cleanmgr_fm_dialog_deepclean_cache_child_description1,
                                alert, item.getFileCount() + "", expally_win);
                    }
                } else {
                    description = mContext.getResources().getString(R.string.cleanmgr_fm_dialog_deepclean_cache_child_description1,
                            item_grounp.getmCleanItemName() + mContext.getResources().getString(R.string.cleanmgr_fm_dialog_deepclean_de) + item.getPathName(), item.getFileCount() + "", alert);
                }
            } else {
                // With no alert, or a blank one, the subject gets a leading "this" string and the
                // closing text comes from a default resource.
                String tmp_des = mContext.getResources().getString(R.string.cleanmgr_fm_dialog_deepclean_this) + item_grounp.getmCleanItemName() +
                        mContext.getResources().getString(R.string.cleanmgr_fm_dialog_deepclean_de) + item.getPathName();
                String descriptip_two = mContext.getResources().getString(R.string.cleanmgr_fm_dialog_deepclean_cache_child_description2);
                description = mContext.getResources().getString(R.string.cleanmgr_fm_dialog_deepclean_cache_child_description1,
                        tmp_des, item.getFileCount() + "", descriptip_two);
            }

            final String path = item.getPath();
            final String clear_size = FormatsizeToolUtils.newFormat(item.getFilesSize()).replace(" ", "");

            // Dismisses any folder dialog still showing before it is replaced.
            if (messageDialog != null && messageDialog.isShowing()) {
                messageDialog.dismiss();
            }
            messageDialog = new MessageDialog.Builder(getActivity())
                    .setDialogCenter(true)
                    .setPositiveButton(R.string.cleanmgr_fm_dialog_examine, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                            Intent intent = new Intent(mContext, FileBrowserActivity.class);
                            intent.putExtra("INIT_PATH", path);
                            intent.putExtra("TITLE_NAME", item.getPathName());
                            getActivity().startActivity(intent);
                        }
                    })
                    .setNeutralButton(R.string.cleanmgr_fm_dialog_check, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                            Log.e(TAG, "position=" + paramInt);
                            item.setChecked(true);
                            box.setChecked(true);
                            boolean is_checked = true;
                            List<CacheSdFolderInfoItem> info = item_grounp.getGarbageList();
                            for (CacheSdFolderInfoItem child : info) {
                                if (!child.isChecked()) {
                                    is_checked = false;
                                    break;
                                }
                            }
                            if (is_checked) {
                                item_grounp.setChecked(is_checked);
                                adapter.notifyDataSetChanged();
                            }
                            if (text_listener != null) {
                                text_listener.OnTextChange();
                            }
                        }
                    })
                    .setNegativeButton(R.string.cleanmgr_fm_dialog_cacel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                            paramDialogInterface.dismiss();
                        }
                    })
                    .setCancelable(true)
                    .setTitle(R.string.cleanmgr_fm_clean_dialog_title)
                    .setMessage(Tools.getDeepCleanString(mContext, description))
                    .show();
            LogUtil.d(TAG, "show");
        } else {
            // Once a folder is unchecked, the group can no longer be fully checked, so a checked
            // group is cleared and redrawn.
            item.setChecked(false);
            if (item_grounp.isChecked()) {
                item_grounp.setChecked(false);
                adapter.notifyDataSetChanged();
            }
            if (text_listener != null) {
                text_listener.OnTextChange();
            }
        }
    }

    /**
     * Cached views of a folder row, stored in the row's tag so recycled rows skip findViewById.
     */
    private static final class ChildViewHolder {
        ImageView icon;
        CheckBox check_item;
        TextView text_name;
        TextView text_size;
    }

    /**
     * Shared by both group layouts. Header rows fill the divider fields, normal rows fill icon and
     * itemDivider, and the fields a layout lacks stay null.
     */
    private static final class GroupViewHolder {
        ImageView icon;
        ImageView indicator;
        CheckBox check_item;
        TextView text_name;
        TextView text_size;
        LinearLayout dividerLayout;
        ImageView dividerLight;
        ImageView dividerDark;
        ImageView itemDivider;
    }

    /**
     * Maps list positions onto the two result lists according to type, and builds header, group
     * and folder rows.
     */
    private class ExpandableAdapter extends BaseExpandableListAdapter {
        /**
         * View type for header rows. With getGroupTypeCount returning 2, the list recycles header
         * and normal layouts separately.
         */
        private static final int TYPE_TEXT = 0;
        private static final int TYPE_NORMAL = 1;
        private LayoutInflater li;
        private int type = 0;        // 2: special need , 0 :normal

        public Boolean getNeed_add_expand_map() {
            return need_add_expand_map;
        }

        public void setNeed_add_expand_map(Boolean need_add_expand_map) {
            this.need_add_expand_map = need_add_expand_map;
        }

        /**
         * When false, expand and collapse callbacks leave expand_map unchanged.
         * notifyDataSetChanged clears it while it restores expansion.
         */
        private Boolean need_add_expand_map = true;

        /**
         * Removes this group's key from expand_map. The key is read from Data_Cache at the same
         * position, which assumes the CACHE_SD groups are the leading cache positions.
         */
        @Override
        public void onGroupCollapsed(int groupPosition) {
            CleanDetailedItem item = (CleanDetailedItem) getGroup(groupPosition);
            if (item.getmType().equals(CleanDetailedItem.RubbishType.CACHE_SD)) {
                if (need_add_expand_map) {
                    expand_map.remove(Data_Cache.get(groupPosition).getUser_id() + ":" + Data_Cache.get(groupPosition).getmCleanItemName());
                }
            }
            super.onGroupCollapsed(groupPosition);
        }

        /**
         * Adds the key on expansion. The null-first equals call means a header row with a null
         * type is skipped rather than compared.
         */
        @Override
        public void onGroupExpanded(int groupPosition) {
            CleanDetailedItem item = (CleanDetailedItem) getGroup(groupPosition);
            if (CleanDetailedItem.RubbishType.CACHE_SD.equals(item.getmType())) {
                if (need_add_expand_map) {
                    expand_map.add(Data_Cache.get(groupPosition).getUser_id() + ":" + Data_Cache.get(groupPosition).getmCleanItemName());
                }
            }
            super.onGroupExpanded(groupPosition);
        }

        /**
         * A null item type marks a header row, and every other type uses the normal layout.
         */
        @Override
        public int getGroupType(int groupPosition) {
            CleanDetailedItem item = (CleanDetailedItem) getGroup(groupPosition);
            if (item.getmType() == null) {
                return TYPE_TEXT;
            } else {
                return TYPE_NORMAL;
            }
        }

        @Override
        public int getGroupTypeCount() {
            return 2;
        }

        public void setType(int type) {
            this.type = type;
        }

        public int getType() {
            return this.type;
        }

        /**
         * Reads Data_Cache directly by group position, so children resolve only for groups within
         * the cache range.
         */
        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return Data_Cache.get(groupPosition).getGarbageList().get(childPosition);
        }

        @Override
        public View getChildView(final int groupPosition, final int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {
            ChildViewHolder v2;
            if (convertView == null) {
                li = LayoutInflater.from(getActivity());
                convertView = li.inflate(R.layout.deep_cache_list_child_item, null);
                v2 = new ChildViewHolder();
                v2.icon = (ImageView) convertView.findViewById(R.id.item_icon);
                v2.check_item = (CheckBox) convertView.findViewById(R.id.item_check);
                v2.text_name = (TextView) convertView.findViewById(R.id.item_name);
                v2.text_size = (TextView) convertView.findViewById(R.id.item_size);

                convertView.setTag(v2);
            } else {
                v2 = (ChildViewHolder) convertView.getTag();
            }

            CleanDetailedItem item = (CleanDetailedItem) getGroup(groupPosition);
            // Only CACHE_SD groups fill the name, size and check box. Other groups return the row
            // with its recycled contents.
            if (item.getmType() != null && item.getmType().equals(CleanDetailedItem.RubbishType.CACHE_SD)) {
                CacheSdFolderInfoItem child = (CacheSdFolderInfoItem) getChild(groupPosition, childPosition);
                v2.text_name.setText(child.getPathName());
                v2.text_size.setText(FormatsizeToolUtils.newFormat(child.getFilesSize()));

                final ChildViewHolder c = (ChildViewHolder) convertView.getTag();
                // The click handler is bound again on each call because a recycled row may now
                // stand for a different position.
                v2.check_item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CheckCacheChildItem(c, groupPosition, childPosition);
                    }
                });

                if (child.isChecked()) {
                    v2.check_item.setChecked(true);
                } else {
                    v2.check_item.setChecked(false);
                }
            }
            // The split line is hidden above the first folder of each group and shown for the
            // rest.
            if (childPosition == 0) {
                convertView.findViewById(R.id.split_view).setVisibility(View.GONE);
            } else {
                convertView.findViewById(R.id.split_view).setVisibility(View.VISIBLE);
            }
            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // A group with a null garbage list reports zero children.
            CleanDetailedItem item = (CleanDetailedItem) getGroup(groupPosition);
            if (item.getGarbageList() != null) {
                return item.getGarbageList().size();
            }
            return 0;
        }

        /**
         * For types 0 and 1, positions below the cache size map to cache items and the rest to
         * leftovers offset by that size: with 3 cache items, position 4 gives
         * Data_Remanent.get(1). Type 2 maps position 0 to the first cache item and position p to
         * Data_Remanent.get(p - 1). Any other type shows only the first item of each list.
         */
        @Override
        public Object getGroup(int position) {
            if (type == 0 || type == 1) {
                if (position < Data_Cache.size()) {
                    return Data_Cache.get(position);
                } else {
                    return Data_Remanent.get(position - Data_Cache.size());
                }
            } else if (type == 2) {
                if (position == 0) {
                    return Data_Cache.get(0);
                } else {
                    return Data_Remanent.get(position - 1);
                }
            } else {
                if (position == 0) {
                    return Data_Cache.get(0);
                } else {
                    return Data_Remanent.get(0);
                }
            }

        }

        /**
         * Null lists give zero groups. Type 0 sums both sizes, so 3 and 2 give 5. Type 1 counts
         * all cache items plus one leftover slot if any exist. Type 2 counts all leftovers plus
         * one cache slot. Any other type gives at most 2.
         */
        @Override
        public int getGroupCount() {
            if (Data_Cache != null && Data_Remanent != null) {
                if (type == 0) {
                    return Data_Cache.size() + Data_Remanent.size();
                } else if (type == 1) {
                    return Data_Cache.size() + (Data_Remanent.size() == 0 ? 0 : 1);
                } else if (type == 2) {
                    return Data_Remanent.size() + (Data_Cache.size() == 0 ? 0 : 1);
                } else {
                    return (Data_Cache.size() == 0 ? 0 : 1) + (Data_Remanent.size() == 0 ? 0 : 1);
                }
            } else {
                return 0;
            }
        }


        @Override
        public View getGroupView(final int groupPosition, final boolean isExpanded,
                                 View convertView, ViewGroup parent) {
            GroupViewHolder v;
            final CleanDetailedItem item_grounp = (CleanDetailedItem) getGroup(groupPosition);

            // Header row: the name and formatted size are merged into one string, and the expand
            // indicator is hidden.
            if (getGroupType(groupPosition) == TYPE_TEXT) {
                if (convertView == null) {
                    li = LayoutInflater.from(getActivity());
                    convertView = li.inflate(R.layout.deep_clean_list_group_text_item, null);
                    v = new GroupViewHolder();
                    v.text_name = (TextView) convertView.findViewById(R.id.item_name);
                    v.text_size = (TextView) convertView.findViewById(R.id.item_size);
                    v.indicator = (ImageView) convertView.findViewById(R.id.indicator);
                    v.check_item = (CheckBox) convertView.findViewById(R.id.item_check);
                    v.dividerLayout = (LinearLayout) convertView.findViewById(R.id.stub_line_top);
                    v.dividerLight = (ImageView) convertView.findViewById(R.id.divider_line_on_light);
                    v.dividerDark = (ImageView) convertView.findViewById(R.id.divider_line_on_dark);
                    convertView.setTag(v);
                } else {
                    v = (GroupViewHolder) convertView.getTag();
                }
                v.indicator.setVisibility(View.GONE);
                v.text_name.setText(getResources().getString(R.string.cleanmgr_fm_clean_item,
                        item_grounp.getmCleanItemName(), FormatsizeToolUtils.newFormat(item_grounp.getmCleanItemSize())));
                // Text rows ignore taps on their check box
                v.check_item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
                // Picks the divider drawn for the current theme, light or dark.
                if (ActivityUtil.isWhiteTheme(getActivity())) {
                    v.dividerLight.setVisibility(View.VISIBLE);
                    v.dividerDark.setVisibility(View.GONE);
                } else {
                    v.dividerLight.setVisibility(View.GONE);
                    v.dividerDark.setVisibility(View.VISIBLE);
                }
                // No top divider on the very first row.
                if (groupPosition == 0) {
                    v.dividerLayout.setVisibility(View.GONE);
                } else {
                    v.dividerLayout.setVisibility(View.VISIBLE);
                }
            } else {
                if (convertView == null) {
                    li = LayoutInflater.from(getActivity());
                    convertView = li.inflate(R.layout.deep_clean_list_cache_normal_item, null);
                    v = new GroupViewHolder();
                    v.icon = (ImageView) convertView.findViewById(R.id.item_icon);
                    v.check_item = (CheckBox) convertView.findViewById(R.id.item_check);
                    v.text_name = (TextView) convertView.findViewById(R.id.item_name);
                    v.text_size = (TextView) convertView.findViewById(R.id.item_size);
                    v.indicator = (ImageView) convertView.findViewById(R.id.indicator);
                    v.itemDivider = (ImageView) convertView.findViewById(R.id.split_view);
                    convertView.setTag(v);
                } else {
                    v = (GroupViewHolder) convertView.getTag();
                }
                v.icon.setBackgroundDrawable(item_grounp.getmDrawable());

                final GroupViewHolder v1 = (GroupViewHolder) convertView.getTag();
                // Group check box handler. It reads the group again at click time, and only
                // CACHE_SD and REMANENT types react when unchecked.
                v.check_item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final CleanDetailedItem item = (CleanDetailedItem) getGroup(groupPosition);
                        final CheckBox box = (CheckBox) v;
                        if (item.isChecked() == false) {
                            if (item.getmType().equals(CleanDetailedItem.RubbishType.CACHE_SD)) {
                                // The box stays off until the dialog's check button confirms.
                                box.setChecked(false);
                                List<CacheSdFolderInfoItem> info = item.getGarbageList();
                                StringBuffer buildr = new StringBuffer();
                                // Quotes at most two folder names and adds a trailing string when
                                // a third exists. Folders A, B, C and D give "A" + and-string +
                                // "B" + the trailing string.
                                for (int i = 0; i < info.size(); i++) {
                                    if (i == 0) {
                                        buildr.append("\"").append(info.get(i).getPathName()).append("\"");
                                    } else if (i == 1) {
                                        buildr.append(mContext.getResources().getString(R.string.cleanmgr_fm_dialog_deepclean_and)).append("\"")
                                                .append(info.get(i).getPathName()).append("\"");
                                    } else if (i == 2) {
                                        buildr.append(mContext.getResources().getString(R.string.cleanmgr_fm_dialog_deepclean_so));
                                    }
                                }
                                String description = mContext.getResources().getString(R.string.cleanmgr_fm_dialog_deepclean_cache_parent_description1,
                                        item.getmCleanItemName(), buildr + "");
                                final String clear_size = FormatsizeToolUtils.newFormat(item.getmCleanItemSize()).replace(" ", "");
                                if (FmDialog != null && FmDialog.isShowing()) {
                                    FmDialog.dismiss();
                                }
                                FmDialog = new ActionDialog.Builder(getActivity()).setNegativeButton(R.string.cleanmgr_fm_dialog_cacel, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                        .setPositiveButton(R.string.cleanmgr_fm_dialog_check, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Confirming checks the group and every folder in
                                                // it. The adapter is refreshed only when expanded,
                                                // since folder rows are visible only then.
                                                item.setChecked(true);
                                                box.setChecked(true);
                                                List<CacheSdFolderInfoItem> info = item.getGarbageList();
                                                for (CacheSdFolderInfoItem child : info) {
                                                    child.setChecked(item.isChecked());
                                                }
                                                if (isExpanded) {
                                                    adapter.notifyDataSetChanged();
                                                }

                                                if (text_listener != null) {
                                                    text_listener.OnTextChange();
                                                }
                                            }
                                        })
                                        .setMessageTitle(Tools.getDeepCleanString(mContext, description))
                                        .show();
                            } else if (item.getmType().equals(CleanDetailedItem.RubbishType.REMANENT)) {
                                // Leftover groups use the same flow as tapping the row.
                                CheckRemantGrounpItem(v1, groupPosition);
                            }
                        } else {
                            // Unchecking clears the group and, for CACHE_SD, every folder in it,
                            // with no dialog.
                            item.setChecked(false);
                            if (item.getmType().equals(CleanDetailedItem.RubbishType.CACHE_SD)) {
                                List<CacheSdFolderInfoItem> childList = item.getGarbageList();
                                for (CacheSdFolderInfoItem child : childList) {
                                    child.setChecked(item.isChecked());
                                }
                                if (isExpanded) {
                                    adapter.notifyDataSetChanged();
                                }
                            }
                            if (text_listener != null) {
                                text_listener.OnTextChange();
                            }
                        }


                    }
                });
                if (item_grounp.isChecked()) {
                    v.check_item.setChecked(true);
                } else {
                    v.check_item.setChecked(false);
                }
                // For CACHE_SD groups the box comes from the children: it is checked only if all
                // are checked, and the result is written back to the item, overriding its stored
                // flag. An empty child list leaves it checked.
                if (item_grounp.getmType().equals(CleanDetailedItem.RubbishType.CACHE_SD)) {
                    boolean is_checked = true;
                    List<CacheSdFolderInfoItem> info = item_grounp.getGarbageList();
                    for (CacheSdFolderInfoItem child : info) {
                        if (!child.isChecked()) {
                            is_checked = false;
                        }
                    }
                    item_grounp.setChecked(is_checked);
                    v.check_item.setChecked(is_checked);
                }

                // An arrow shows only on expandable CACHE_SD groups, pointing down when expanded.
                if (item_grounp.getmType().equals(CleanDetailedItem.RubbishType.CACHE_SD)) {
                    v.indicator.setVisibility(View.VISIBLE);
                    if (isExpanded) {
                        v.indicator.setBackgroundResource(R.drawable.deep_clean_grounp_down);
                    } else {
                        v.indicator.setBackgroundResource(R.drawable.deep_clean_grounp_up);
                    }
                } else {
                    v.indicator.setVisibility(View.INVISIBLE);
                }

                v.text_name.setText(item_grounp.getmCleanItemName());
                v.text_size.setText(FormatsizeToolUtils.newFormat(item_grounp.getmCleanItemSize()));

                // The bottom divider is hidden when the next row is a header and this group is
                // collapsed. For example, a collapsed group 2 followed by header 3 shows no
                // divider. The last group always shows it.
                int tmp_groupPosition = groupPosition + 1;
                if (tmp_groupPosition < getGroupCount()) {
                    if (getGroupType(tmp_groupPosition) == TYPE_TEXT && !isExpanded) {
                        v.itemDivider.setVisibility(View.GONE);
                    } else {
                        v.itemDivider.setVisibility(View.VISIBLE);
                    }
                } else {
                    v.itemDivider.setVisibility(View.VISIBLE);
                }
            }

            return convertView;
        }

        /**
         * Every id is 0 and ids are not stable, so the list cannot follow groups by id across data
         * changes. Expansion is instead rebuilt from expand_map in notifyDataSetChanged.
         */
        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return 0;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return 0;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        /**
         * Folder rows must be selectable for the child click listener set in onActivityCreated to
         * receive taps.
         */
        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses both dialogs, if showing, so they do not stay on screen after the fragment is
        // gone, then releases the empty-page animation.
        if (FmDialog != null && FmDialog.isShowing()) {
            FmDialog.dismiss();
        }
        if (messageDialog != null && messageDialog.isShowing()) {
            messageDialog.dismiss();
        }
        ActivityUtil.releaseEmptyDataAnimation(nothing_image);
    }

    /**
     * The fetcher is ignored. No image loading goes through it here.
     */
    @Override
    public void setmImageFetcher(ImageFetcher fetcher) {
    }

}
