/*
 * Shows system-junk groups (FmDeepCleanItem), each holding CleanDetailedItem children, in an
 * expandable list with check boxes, and asks for confirmation before an unchecked entry becomes
 * checked. getInstance stores the group list, onCreateView finds the views, and onActivityCreated
 * builds the adapter, expands the groups and wires the listeners; notifyDataSetChanged later
 * refreshes or rebinds the list. Ticking a child goes through CheckItem and ticking a group goes
 * through CheckGroupItem; both share one dialog field, so at most one confirmation dialog is open
 * at a time, and both report changes to the text-change listener. The first visible position is
 * tracked and passed to the scroll listener so a parent can decide whether it may scroll.
 */
package com.lenovo.fmsafe.cleanmanager.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lenovo.fmsafe.cleanmanager.model.FmDeepCleanItem;
import com.lenovo.safecenter.cleanmanager.CleanDetailedItem;
import com.lenovo.safecenter.cleanmanager.R;
import com.lenovo.safecenter.cleanmanager.filebrowser.ui.FileBrowserActivity;
import com.lenovo.safecenter.cleanmanager.imagebrowser.ui.AsyncImageLoader;
import com.lenovo.safecenter.cleanmanager.imagebrowser.util.ImageFetcher;
import com.lenovo.safecenter.cleanmanager.utils.FormatsizeToolUtils;
import com.lenovo.safecenter.cleanmanager.utils.Tools;
import com.zenderen.utils.log.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import zui.app.ActionDialog;

public final class TrashSystemJunkFragment extends BaseFragment {
    private String mContent = "???";
    private Context mContext;
    private ExpandableListView listView;

    /**
     * Groups shown by the adapter, which indexes straight into this list, so it must be non-null
     * before the list view asks for rows; onActivityCreated puts in an empty list when none was
     * given.
     */
    private List<FmDeepCleanItem> Data;
    private ExpandableAdapter adapter;
    private RelativeLayout nothing_ll;
    public List<FmDeepCleanItem> getData() {
        return Data;
    }

    /**
     * Only swaps the reference; the adapter sees the new list the next time it is queried, so call
     * notifyDataSetChanged afterwards to redraw.
     */
    public void setData(List<FmDeepCleanItem> data) {
        Data = data;
    }
    private static final String TAG = "TrashSystemJunkFragment";

    /**
     * Create a new instance of TrashSystemJunkFragment showing the given list.
     */
    public static TrashSystemJunkFragment getInstance(List<FmDeepCleanItem> lst) {
        // setData stores the caller's list itself, so later edits the caller makes to that list
        // become visible here after notifyDataSetChanged.
        TrashSystemJunkFragment f = new TrashSystemJunkFragment();

        f.setData(lst);

        return f;
    }

    /**
     * The fetcher is ignored; the adapter builds its own AsyncImageLoader for icons.
     */
    @Override
    public void setmImageFetcher(ImageFetcher mImageLoader){
    }

    @Override
    public void notifyDataSetChanged(Boolean bigFile) {
        // This may run before onCreateView or onActivityCreated, so each view and the adapter is
        // null-checked and only what already exists is updated. Empty data shows the "nothing"
        // layout and hides the list; non-empty data does the reverse.
        LogUtil.d(TAG, "notifyDataSetChanged bigfile=" + bigFile);
        if (Data.size() == 0) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            if (nothing_ll != null) {
                nothing_ll.setVisibility(View.VISIBLE);
            }
            if (listView != null) {
                listView.setVisibility(View.GONE);
            }
        } else {
            if (nothing_ll != null) {
                nothing_ll.setVisibility(View.GONE);
            }
            if (listView != null) {
                listView.setVisibility(View.VISIBLE);
            }
            if (adapter != null) {
                // When true, the adapter is set on the list again, which rebuilds the group rows
                // with every group collapsed, so each group is expanded again. When false, only
                // the rows are refreshed and the current expansion is kept.
                if (bigFile) {
                    if (listView != null) {
                        listView.setAdapter(adapter);
                        // The count is read once before the loop, while all groups are collapsed,
                        // so it equals the group count; for example, 3 groups expand positions 0,
                        // 1 and 2.
                        int mCount = listView.getCount();
                        for (int i = 0; i < mCount; i++) {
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
        getArguments();
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment framework attaches the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.deep_cache_fragment, container, false);
        nothing_ll =(RelativeLayout)v.findViewById(R.id.nothing_ll);
        listView = (ExpandableListView) v.findViewById(R.id.expandable_list_view);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Data is null when the fragment was created without getInstance; an empty list keeps the
        // adapter's size calls and the empty-state check below working.
        if (Data == null)
            Data = new ArrayList<FmDeepCleanItem>();
        // The application context is used for resources, intents and the image loader; it must be
        // set before the adapter is built, because the adapter's constructor passes it to
        // AsyncImageLoader.
        mContext = this.getActivity().getApplicationContext();
        adapter = new ExpandableAdapter();
        listView.setAdapter(adapter);
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        // Right after setAdapter every group is collapsed, so getCount is the group count and each
        // group is expanded once, leaving every child visible at start.
        int mCount = listView.getCount();
        for (int i = 0; i < mCount; i++) {
            listView.expandGroup(i);
        }

        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {
                // Returning false lets the list handle the click itself, so tapping a group header
                // still collapses or expands it.
                return false;
            }
        });
        // List view onClicked for sub-item behavior
        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView lst, View v,
                                        int groups, int childs, long id) {
                // The tag is the ViewHolder stored by getChildView. Returning true marks the click
                // as handled, so the row does not also change its selection.
                ViewHolder vh = (ViewHolder) v.getTag();
                CheckItem(vh,groups, childs);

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
                // The decision is made only once scrolling has stopped, using the first visible
                // position saved by onScroll.
                if (scrollState == SCROLL_STATE_IDLE) {
                    if (listener != null) {
                        // Position 0 being first is not enough, because the top row may be partly
                        // scrolled off. For example, a 120 px row with only 80 px of it visible on
                        // screen counts as not at the top, so OnSrollAble is called.
                        if (VisibleItem == 0) {
                            View subView = view.getChildAt(0);
                            Rect localRect = new Rect();
                            // Parent scrolling is enabled only when the first row is fully visible
                            if (subView.getGlobalVisibleRect(localRect)
                                    && (subView.getHeight() == (localRect.bottom - localRect.top))) {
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

                // Kept for the idle check above and for getVisibleItem.
                VisibleItem = firstVisibleItem;

            }
        });
        // Starts in the empty state when there is nothing to show; notifyDataSetChanged switches
        // it later.
        if (Data.size() == 0) {
            nothing_ll.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A confirmation dialog still open is dismissed so it does not outlive the fragment's
        // activity.
        if (FmDialog != null && FmDialog.isShowing()) {
            FmDialog.dismiss();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public int getVisibleItem() {
        // The last first-visible position reported by onScroll, or 0 before any scroll.
        return VisibleItem;
    }

    private int VisibleItem = 0;

    /**
     * Confirmation dialog shared by CheckItem and CheckGroupItem; each dismisses any dialog still
     * showing before it builds a new one.
     */
    private ActionDialog FmDialog = null;
    /**
     * When the child is unchecked, its box is first forced off, so the tap alone never checks it.
     * Only SYSTEMJUNK items then get a dialog, and only the positive button marks the item and box
     * checked. An already-checked item is unchecked at once with no dialog. An unchecked item of
     * another type stays unchecked.
     */
    private void CheckItem(ViewHolder vh,int groups,int childs){
        final CleanDetailedItem item = (CleanDetailedItem) adapter.getChild(groups,childs);
        final CheckBox checkBox = vh.check_item;
        final int child =childs;
        checkBox.setChecked(false);
        if (!item.isChecked()) {
            if (item.getmType().equals(CleanDetailedItem.RubbishType.SYSTEMJUNK)) {
                LogUtil.d(TAG, "CACHE_SYSTEM = " + item.getFilePath());
                // The flag is reset for every dialog and set only for paths under the special
                // directory checked below; both the neutral button's label and its click handler
                // read it.
                is_ota_message = false;
                String message ;
                // Files under that directory at the external storage root get their own message
                // and a neutral button that starts another app. All other files get the
                // description message and a button that opens the file browser.
                if (item.getFilePath().startsWith(
                        Environment.getExternalStorageDirectory().getAbsolutePath()
                                + "/.zuiota/")) {
                    is_ota_message = true;
                    message = mContext.getResources().getString(
                            R.string.cleanmgr_fm_deep_clean_otafile_check_dialog_text);
                } else {
                    message = mContext.getResources().getString(
                            R.string.cleanmgr_fm_dialog_deepclean_image_description);
                }
                FormatsizeToolUtils.newFormat(item
                        .getmCleanItemSize()).replace(" ", "");
                // Closes a dialog still open from an earlier tap so two confirmations never stack.
                if (FmDialog != null && FmDialog.isShowing()) {
                    FmDialog.dismiss();
                }
                FmDialog = new ActionDialog.Builder(
                        getActivity())

                        .setNegativeButton(
                                R.string.cleanmgr_fm_dialog_cacel,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        dialog.dismiss();
                                    }
                                })
                        .setPositiveButton(R.string.cleanmgr_fm_dialog_check,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        // Updates both the model and the box captured when the
                                        // dialog was built, then tells the host so totals shown
                                        // elsewhere can be recomputed.
                                        item.setChecked(true);
                                        checkBox.setChecked(true);
                                        if (text_listener != null) {
                                            text_listener.OnTextChange();
                                        }
                                    }
                                })
                        .setNeutralButton(is_ota_message == true ? R.string.cleanmgr_fm_dialog_ota_upgrade
                                        : R.string.cleanmgr_fm_dialog_examine,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        // Reads the shared flag when the button is clicked, which
                                        // still holds the value set while this dialog was being
                                        // built.
                                        if (is_ota_message) {
                                            Intent upgrade_in;
                                            // Implicit intent for the upgrade client; the calling
                                            // package name goes in the start_pkg_name extra.
                                            upgrade_in = new Intent(
                                                    "com.syteza.intent.SystemUpgradeClient");
                                            upgrade_in.putExtra("start_pkg_name",
                                                    mContext.getApplicationContext()
                                                            .getPackageName());
                                            upgrade_in
                                                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            try {
                                                // The host is told with the item type and child
                                                // position before the activity starts. If starting
                                                // it throws, ProcessKillStart is called with the
                                                // same type and the error is logged.
                                                if (processkill_listener != null) {
                                                    processkill_listener.ProcessKillStop(item.getmType(),child);
                                                }
                                                getActivity().startActivity(
                                                        upgrade_in);
                                            } catch (Exception e) {
                                                processkill_listener.ProcessKillStart(item.getmType());
                                                LogUtil.e(TAG, "start ota up error="
                                                        + e.getMessage());

                                            }
                                        } else {
                                            // Opens the file browser at the item's path, with the
                                            // item's display name passed under TITLE_NAME as the
                                            // title.
                                            Intent intent = new Intent(
                                                    mContext,
                                                    FileBrowserActivity.class);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            intent.putExtra(
                                                    "INIT_PATH",
                                                    item.getFilePath());
                                            intent.putExtra(
                                                    "TITLE_NAME",
                                                    item.getmCleanItemName());
                                            getActivity().startActivity(intent);

                                        }

                                    }

                                })
                        .setMessage(
                                is_ota_message == true ? message : Tools
                                        .getDeepCleanString(mContext, message))
                        .show();
            }
        } else {
            // An item that is already checked is unchecked directly, with no confirmation.
            item.setChecked(false);
            if (text_listener != null) {
                text_listener.OnTextChange();
            }
        }
    }
    /**
     * Same pattern for a whole group. An unchecked group forces its box off and asks first;
     * confirming checks the group and every child. A checked group clears itself and every child
     * at once. The message carries the child count as text and the group name; for example, a
     * group with 4 children passes "4".
     */
    private void CheckGroupItem(CheckBox cb,final FmDeepCleanItem item){
        if (!item.getIs_check()) {
            cb.setChecked(false);
            if (FmDialog != null && FmDialog.isShowing()) {
                FmDialog.dismiss();
            }
            FmDialog = new ActionDialog.Builder(
                    getActivity())

                    .setNegativeButton(
                            R.string.cleanmgr_fm_dialog_cacel,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.dismiss();
                                }
                            })
                    .setPositiveButton(R.string.cleanmgr_fm_dialog_check,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    item.setIs_check(true);
                                    for (CleanDetailedItem child : item
                                            .getDetalList()) {
                                        child.setChecked(true);
                                    }
                                    // Child boxes are drawn from the model, so the rows must be
                                    // rebound before they show the new state.
                                    adapter.notifyDataSetChanged();
                                    if (text_listener != null) {
                                        text_listener.OnTextChange();
                                    }
                                }
                            })
                    .setMessage(
                            Tools.getDeepCleanString(mContext, mContext
                                    .getResources()
                                    .getString(
                                            R.string.cleanmgr_fm_all_check_dialog_des,
                                            "" + item.getDetalList().size(),
                                            item.getName()))).show();
        } else {
            item.setIs_check(false);
            for (CleanDetailedItem child : item.getDetalList()) {
                child.setChecked(false);
            }
            adapter.notifyDataSetChanged();
            if (text_listener != null) {
                text_listener.OnTextChange();
            }
        }
    }

    /**
     * Groups are Data entries and children are each group's detail list. Every id is 0, so
     * hasStableIds reports false.
     */
    private class ExpandableAdapter extends BaseExpandableListAdapter {

        /**
         * Created once per adapter with mContext, so the adapter must be built after mContext is
         * assigned.
         */
        private final AsyncImageLoader imageLoader;
        private LayoutInflater li;
        private static final int TYPE_TEXT = 0;
        private static final int TYPE_NORMAL = 1;
        private Boolean isInit = false;
        public ExpandableAdapter() {
            imageLoader = new AsyncImageLoader(mContext);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            if (Data.get(groupPosition).getDetalList() == null)
                return 0;
            return Data.get(groupPosition).getDetalList().get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return 0;
        }


        @Override
        public View getChildView(final int groupPosition,final int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {
            // Rows are inflated only when there is no recycled view, and their subviews are cached
            // in a ViewHolder tag. Everything is rebound on each call, because a recycled row may
            // have shown another position.
            final CleanDetailedItem item = (CleanDetailedItem) getChild(
                    groupPosition, childPosition);
            final FmDeepCleanItem group = (FmDeepCleanItem) getGroup(groupPosition);
            final ViewHolder v;
            if (convertView == null) {
                li =  LayoutInflater.from(TrashSystemJunkFragment.this.getActivity());
                convertView = li.inflate(
                        R.layout.deep_clean_list_child_normal_item, null);
                v = new ViewHolder();
                v.icon = (ImageView) convertView.findViewById(R.id.item_icon);
                v.check_item = (CheckBox) convertView
                        .findViewById(R.id.item_check);

                v.text_name = (TextView) convertView
                        .findViewById(R.id.item_name);
                v.text_size = (TextView) convertView
                        .findViewById(R.id.item_size);
                v.text_describe = (TextView) convertView
                        .findViewById(R.id.item_describe);
                v.text_sub = (TextView) convertView
                        .findViewById(R.id.item_sub);
                v.all_check_ll =(RelativeLayout)convertView.findViewById(R.id.check_ll);
                v.all_check_ll.setTag(v);
                convertView.setTag(v);
            } else {
                v = (ViewHolder) convertView.getTag();
            }
            item.getmDrawable();
            // The same holder as v, read back from the tag; the check box listener captures it.
            final ViewHolder vh = (ViewHolder) convertView.getTag();
            v.all_check_ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clicking the check area only reads its holder; toggling is done by the check box
                    ViewHolder vh = (ViewHolder)view.getTag();
                }
            });
            // The listener is replaced on every bind so the captured group and child positions
            // match the row's current item.
            v.check_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CheckItem(vh,groupPosition,childPosition);
                }
            });
            // The box state comes from the model, because a recycled row may still show another
            // item's state.
            if (item.isChecked())
                v.check_item.setChecked(true);
            else
                v.check_item.setChecked(false);
            v.text_name.setText(item.getmCleanItemName());
            v.text_size.setText(FormatsizeToolUtils.newFormat(item
                    .getmCleanItemSize().longValue()));
            // An empty summary hides the description line; any other value is shown.
            if(!("").equals(item.getSummary())){
                v.text_describe.setVisibility(View.VISIBLE);
                v.text_describe.setText(item.getSummary());

            }else{
                v.text_describe.setVisibility(View.GONE);
            }
            // The sub line is always hidden for child rows.
            v.text_sub.setVisibility(View.GONE);
            dealWithIcon(v.icon, item);

            return convertView;
        }

        /**
         * The icon is tagged with the file path so the loaded image can be matched to its view.
         * With isInit false, a memory-cache miss shows the item's drawable as a placeholder, then
         * loads the file asynchronously; the callback skips null or recycled bitmaps. A cache hit
         * is used unless it was recycled, and then the drawable is used instead. With isInit true,
         * only the cache or the drawable is used and nothing is loaded.
         */
        private void dealWithIcon(ImageView icon, CleanDetailedItem item) {
            AsyncImageLoader.FileType type = AsyncImageLoader.FileType.IMAGE;
            icon.setTag(item.getFilePath());
            if (!isInit) {
                Bitmap cachedImage1 = imageLoader.getBitmapFromMemCache(item
                        .getFilePath());
                // type is set to IMAGE just above, so this branch depends only on a cache miss.
                if (cachedImage1 == null && type != null) {
                    if (item.getmDrawable() != null) {
                        icon.setImageDrawable(item.getmDrawable());
                    }
                    imageLoader.loadBitmap(mContext, icon,
                            new File(item.getFilePath()), type,
                            new AsyncImageLoader.ImageCallback() {
                                @Override
                                public void imageLoaded(Bitmap imageBitmap,
                                                        String imageUrl, ImageView imageView) {

                                    if (imageBitmap == null
                                            || imageBitmap.isRecycled()) {
                                        return;
                                    }
                                    // isInit is checked again because it is read when the load
                                    // finishes, not when the load starts.
                                    if (!isInit)
                                        imageView.setImageBitmap(imageBitmap);

                                }
                            });
                }
                else {
                    if (cachedImage1 == null) {
                        return;
                    }
                    if (!cachedImage1.isRecycled()) {

                        icon.setImageBitmap(cachedImage1);

                        LogUtil.d(TAG,
                                " icon.setImageBitmap(cachedImage1) ");
                    } else {
                        if (item.getmDrawable() != null) {
                            icon.setImageDrawable(item.getmDrawable());
                        }
                        LogUtil.d(TAG, "cachedImage1 isRecycled() ");
                    }

                }
            } else {
                Bitmap cachedImage1 = imageLoader.getBitmapFromMemCache(item
                        .getFilePath());
                if (cachedImage1 != null && !cachedImage1.isRecycled())
                    icon.setImageBitmap(cachedImage1);
                else if (item.getmDrawable() != null) {
                    icon.setImageDrawable(item.getmDrawable());
                }

            }

        }
        @Override
        public int getChildrenCount(int groupPosition) {

            // Each group must have a non-null detail list, since size() is called on it directly.
            return Data.get(groupPosition).getDetalList().size();
        }

        @Override
        public Object getGroup(int groupPosition) {

            return Data.get(groupPosition);
        }


        @Override
        public int getGroupCount() {

            // The group count is the current size of Data, so the list must be non-null whenever
            // the list view queries the adapter.
            return Data.size();
        }

        @Override
        public long getGroupId(int groupPosition) {

            return 0;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {
            // Group rows use their own layout. The expand indicator is always hidden, and the
            // group box mirrors the group's is_check flag.
            final FmDeepCleanItem item = (FmDeepCleanItem) getGroup(groupPosition);
            ViewHolder v;
            if (convertView == null) {
                li =  LayoutInflater.from(TrashSystemJunkFragment.this.getActivity());
                convertView = li.inflate(
                        R.layout.deep_clean_list_group_text_item, null);
                v = new ViewHolder();
                v.text_name = (TextView) convertView
                        .findViewById(R.id.item_name);
                v.text_size = (TextView) convertView
                        .findViewById(R.id.item_size);
                v.indicator = (ImageView) convertView.findViewById(R.id.indicator);
                v.all_check_item = (CheckBox)convertView.findViewById(R.id.all_check_item);
                v.all_check_ll = (RelativeLayout)convertView.findViewById(R.id.all_check_ll);
                v.all_check_ll.setTag(v);
                convertView.setTag(v);

            } else {

                v = (ViewHolder) convertView.getTag();
            }
            v.indicator.setVisibility(View.INVISIBLE);
            v.text_name.setText(item.getName());
            v.text_size.setText(FormatsizeToolUtils.newFormat(item.getSize().longValue()));
            v.all_check_ll.setVisibility(View.VISIBLE);
            v.all_check_item.setVisibility(View.VISIBLE);
            v.all_check_item.setChecked(item.getIs_check());
            // Both the box and the area around it call CheckGroupItem for the same group, so
            // either tap starts the same confirm-or-clear flow.
            v.all_check_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CheckBox checkBox = (CheckBox)view;
                    CheckGroupItem(checkBox,item);
                }

            });
            v.all_check_ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ViewHolder vh = (ViewHolder)view.getTag();
                    // Gets the box from the holder tagged on the area at inflation, so the dialog
                    // path updates the box this row shows.
                    CheckBox checkBox = vh.all_check_item;
                    CheckGroupItem(checkBox,item);
                }

            });

            return convertView;
        }

        @Override
        public boolean hasStableIds() {

            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {

            // Children must be selectable, or child clicks would not reach the
            // OnChildClickListener set in onActivityCreated.
            return true;
        }

    }

    /**
     * Shared by both row kinds, each filling only its own fields: child rows set icon,
     * text_describe, text_sub and check_item, group rows set indicator and all_check_item, and
     * both set name, size and all_check_ll.
     */
    private static final class ViewHolder {
        ImageView icon;
        TextView text_describe;
        CheckBox check_item;
        TextView text_name;
        TextView text_size;
        TextView text_sub;
        RelativeLayout all_check_ll;
        CheckBox all_check_item;
        ImageView indicator;
    }
    /**
     * Host callbacks set through the setters below; they stay null until a setter is called.
     */
    private ProcessKillStopListener processkill_listener;
    private OnChildScrollListener listener;
    private TextChangeListener text_listener;
    /**
     * Set by CheckItem before it builds a dialog, and read by that dialog's neutral button label
     * and click handler.
     */
    private Boolean is_ota_message = false;

    @Override
    public void setProgress_kill_listener(ProcessKillStopListener processkill_listener) {
        this.processkill_listener = processkill_listener;
    }
    @Override
    public void setListener(OnChildScrollListener listener){
        this.listener = listener;
    }
    @Override
    public void setTextChageListener(TextChangeListener listener){
        this.text_listener = listener;
    }
}
