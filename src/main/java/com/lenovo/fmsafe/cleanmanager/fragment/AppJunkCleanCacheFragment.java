/*
 * Shows app junk files grouped by app in an expandable list and lets the user select files to
 * clean. Each group header carries a select-all checkbox, and each group's files are laid out as
 * rows of up to four thumbnails, each with its own checkbox. The groups come in through
 * getInstance or setData. The views are built in onCreateView, and the adapter is attached and
 * every group expanded in onActivityCreated. Checking files or headers changes the checked flags
 * in the shared group objects, keeps each group's flag in line with its files through CheckData,
 * refreshes the adapter and fires the text listener. The host pushes data changes through
 * notifyDataSetChanged and supplies the scroll listener, the text listener and the image fetcher
 * through setters.
 */
package com.lenovo.fmsafe.cleanmanager.fragment;

import android.content.Context;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lenovo.safecenter.cleanmanager.R;
import com.lenovo.safecenter.cleanmanager.database.AppJunkFileGroup;
import com.lenovo.safecenter.cleanmanager.database.AppJunkFileInfo;
import com.lenovo.safecenter.cleanmanager.imagebrowser.util.ImageFetcher;
import com.lenovo.safecenter.cleanmanager.imagebrowser.util.Utils;
import com.lenovo.safecenter.cleanmanager.utils.CleanDateUtil;
import com.lenovo.safecenter.cleanmanager.utils.FormatsizeToolUtils;
import com.lenovo.safecenter.cleanmanager.utils.Tools;
import com.zenderen.utils.log.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The fragment keeps the group list by reference. The adapter reads Data live and checkbox taps
 * write checked flags straight into its items, so the caller's list always reflects the current
 * selection.
 */
public final class AppJunkCleanCacheFragment extends BaseFragment {
    private ExpandableListView listView;
    private OnChildScrollListener listener;
    private LayoutInflater li;
    /**
     * First visible list position, updated on every onScroll call. It is read by the scroll-idle
     * check and by getVisibleItem, and is 0 before any scroll.
     */
    private int VisibleItem = 0;
    private TextChangeListener text_listener;
    private ImageFetcher mImageFetcher;
    private ExpandableAdapter adapter;
    private Context mContext;
    /**
     * Groups to display. Stays null until setData or getInstance supplies a list, and is replaced
     * by an empty list in onActivityCreated if still null. Its size is the adapter's group count.
     */
    private List<AppJunkFileGroup> Data;
    /**
     * Files per child row. getChildrenCount and getChild split each group's file list into rows of
     * this many, and the row layout has exactly four cells to match.
     */
    private static final int numColumns = 4;
    private TextView nothing_text;
    private RelativeLayout nothing_ll;
    private static final String TAG = "FmDeepCleanTabActivity";
    private ProcessKillStopListener processkill_listener;

    public List<AppJunkFileGroup> getData() {
        return Data;
    }

    public void setData(List<AppJunkFileGroup> data) {
        this.Data = data;
    }

    /**
     * Stores the given list directly instead of going through an arguments bundle, so later
     * changes to that list show up after a notifyDataSetChanged call.
     */
    public static AppJunkCleanCacheFragment getInstance(List<AppJunkFileGroup> data) {
        AppJunkCleanCacheFragment fragment = new AppJunkCleanCacheFragment();
        fragment.setData(data);
        return fragment;
    }

    /**
     * Called by the host after Data changes. Empty data shows the placeholder and hides the list.
     * Otherwise the list is shown and either fully rebound when isSelectAll is true, or just
     * refreshed. Data must be non-null here because its size is read first. Every view access is
     * null-checked because this can run before onCreateView has set the views.
     */
    @Override
    public void notifyDataSetChanged(Boolean isSelectAll) {
        LogUtil.d(TAG, "notifyDataSetChanged bigfile=" + isSelectAll);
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
                // Setting the adapter again rebuilds the list, so every group is expanded again
                // afterwards to keep the all-open layout. The plain refresh in the else branch
                // keeps the current expansion.
                if (isSelectAll) {
                    if (listView != null) {
                        listView.setAdapter(adapter);
                        for (int i = 0; i < Data.size(); i++) {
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

    /**
     * Only inflates the layout and looks up views. The adapter is attached later, in
     * onActivityCreated, once the activity context can be read.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.appjunk_cache_fragment, container, false);

        li = LayoutInflater.from(getActivity());

        nothing_ll = (RelativeLayout) view.findViewById(R.id.nothing_ll);
        listView = (ExpandableListView) view.findViewById(R.id.expandable_list_view);
        nothing_text = (TextView) view.findViewById(R.id.nothing_text);
        nothing_text.setText(R.string.cleanmgr_fm_appjunkclean_nothing_app);
        return view;
    }

    /**
     * Relies on onCreateView having set listView and nothing_ll. Also defaults Data so the adapter
     * never sees null.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (Data == null) {
            Data = new ArrayList<AppJunkFileGroup>();
        }
        // The application context is what the adapter uses to inflate child rows.
        mContext = getActivity().getApplicationContext();
        adapter = new ExpandableAdapter();
        listView.setAdapter(adapter);
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // Every group is expanded up front. Together with the group click handler below, this
        // keeps all groups open.
        for (int i = 0; i < Data.size(); i++) {
            listView.expandGroup(i);
        }
        // Returning true consumes the click, so tapping a header never collapses or expands its
        // group.
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // When scrolling stops, tells the listener whether the list sits fully at the top.
                // This holds when the first visible position is 0 and that row's on-screen rect is
                // as tall as the row itself, and is reported with OnSrollEnable; every other case
                // reports OnSrollAble. Example: a 120-pixel row with visible rect top 40, bottom
                // 160 gives 120, a match; a row clipped to 0..80 gives 80 and does not match.
                if (scrollState == SCROLL_STATE_IDLE) {
                    if (listener != null) {
                        if (VisibleItem == 0) {
                            // getChildAt(0) is the first attached child view, which is the row at
                            // position VisibleItem.
                            View firstVisibleItemView = view.getChildAt(0);

                            Boolean result = false;
                            Rect rect = new Rect();
                            result = firstVisibleItemView.getGlobalVisibleRect(rect);

                            if (result && firstVisibleItemView.getHeight() == rect.bottom - rect.top) {
                                listener.OnSrollEnable();
                            } else {
                                listener.OnSrollAble();
                            }
                        } else {
                            listener.OnSrollAble();
                        }
                    }
                }
                // Thumbnail loading pauses only during a fling and only when Utils.hasHoneycomb()
                // is false; every other scroll state resumes it. mImageFetcher is used here
                // without a null check, so setmImageFetcher must be called before the list can
                // scroll.
                if (scrollState == SCROLL_STATE_FLING) {
                    if (!Utils.hasHoneycomb()) {
                        mImageFetcher.setPauseWork(true);
                    }
                } else {
                    mImageFetcher.setPauseWork(false);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {
                // Cached because the idle handler above gets no position argument and needs to
                // know whether position 0 is on top.
                VisibleItem = firstVisibleItem;
            }
        });

        // Empty state at creation time only; later changes reach the views through
        // notifyDataSetChanged.
        if (Data.size() == 0) {
            nothing_ll.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);

        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Returns the last first-visible position seen in onScroll, or 0 if no scroll has happened.
     */
    @Override
    public int getVisibleItem() {
        return VisibleItem;
    }

    /**
     * Brings the group's checked flag in line with its files after one file was toggled. Returns
     * false when the flag changed, because it has already refreshed the adapter; returns true when
     * nothing changed, so the caller must refresh itself. Either way, a click leads to exactly one
     * adapter refresh.
     */
    private boolean CheckData(AppJunkFileGroup group) {
        boolean org_group = group.isChecked();
        boolean text_flag = true;
        List<AppJunkFileInfo> list = group.getFileList();

        // text_flag ends true only if every file is checked. An empty file list leaves it true.
        for (AppJunkFileInfo item : list) {
            if (item.isChecked() == false) {
                text_flag = false;
            }
        }
        // Fires on every call, whether or not the group flag changes, so totals shown elsewhere
        // can update.
        if (text_listener != null) {
            text_listener.OnTextChange();
        }

        // This is the same as org_group != text_flag. Example: a checked group whose user unchecks
        // one of three files gives text_flag false, so the group flag is set to false and false is
        // returned. Checking a second file of three in an unchecked group leaves both flags false
        // and returns true.
        if ((org_group && !text_flag) || (!org_group && text_flag)) {
            group.setChecked(text_flag);
            adapter.notifyDataSetChanged();
            return false;
        } else {
            return true;
        }
    }

    /**
     * Maps each AppJunkFileGroup to a header and each group's files to rows of four cells. The
     * number of rows is the file count divided by 4, rounded up. Row contents are built on demand
     * by getChild, so no row objects are stored.
     */
    private class ExpandableAdapter extends BaseExpandableListAdapter {
        private LayoutInflater li;
        private static final int TYPE_TEXT = 0;
        private static final int TYPE_NORMAL = 1;

        /**
         * Builds a new sub-list for one row. It holds the files from childPosition*4 up to the
         * next multiple of 4, clamped to the list size. Example: with 9 files, childPosition 2
         * gives start 8 and end 12, clamped to 9, so one file. A null file list gives an empty
         * list.
         */
        @Override
        public List<AppJunkFileInfo> getChild(int groupPosition, int childPosition) {
            if (Data.get(groupPosition).getFileList() == null) {
                return new ArrayList<AppJunkFileInfo>();
            }

            List<AppJunkFileInfo> list = new ArrayList<AppJunkFileInfo>();
            int start = childPosition * numColumns;
            int end = start + numColumns;

            if (end >= Data.get(groupPosition).getFileList().size()) {
                end = Data.get(groupPosition).getFileList().size();
            }

            for (int i = start; i < end; i++) {
                list.add(Data.get(groupPosition).getFileList().get(i));
            }
            return list;
        }

        /**
         * The loop adds the size of group groupPosition's own file list once for each i from 0 to
         * groupPosition. The result is (groupPosition + 1) times that size, the same for every row
         * of a group. Example: group 1 with 5 files gives 10. It is used as the thumbnail key in
         * getChildView.
         */
        @Override
        public long getChildId(int groupPosition, int childPosition) {
            int sum = 0;
            for (int i = 0; i <= groupPosition; i++) {
                sum += Data.get(groupPosition).getFileList().size();
            }
            return sum;
        }

        class ViewHolder {
            CheckBox check_item;
            TextView text_name;
            TextView text_describe;
            TextView text_size;
        }

        class ChildViewHolder {
            ImageView groupFirstPhoto1;
            ImageView groupFirstPhoto2;
            ImageView groupFirstPhoto3;
            ImageView groupFirstPhoto4;
            CheckBox checkbox1;
            CheckBox checkbox2;
            CheckBox checkbox3;
            CheckBox checkbox4;
            TextView textView1;
            TextView textView2;
            TextView textView3;
            TextView textView4;
        }

        /**
         * Binds one row of up to four files. A recycled row reuses the ChildViewHolder stored as
         * its tag. Each bind resets the padding, cell visibility, checkbox states and click
         * listeners, so nothing from the row's previous position shows through.
         */
        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                View convertView, ViewGroup parent) {
            ChildViewHolder holder;
            View view = null;
            if (convertView == null) {

                view = LayoutInflater.from(mContext).inflate(R.layout.appjunk_cahe_image_item,
                        null);
                holder = new ChildViewHolder();
                holder.groupFirstPhoto1 = (ImageView) view
                        .findViewById(R.id.cleanmgr_group_firstimage1);
                holder.checkbox1 = (CheckBox) view.findViewById(R.id.checkbox1);
                holder.textView1 = (TextView) view.findViewById(R.id.play_size1);
                holder.groupFirstPhoto2 = (ImageView) view
                        .findViewById(R.id.cleanmgr_group_firstimage2);
                holder.checkbox2 = (CheckBox) view.findViewById(R.id.checkbox2);
                holder.textView2 = (TextView) view.findViewById(R.id.play_size2);
                holder.groupFirstPhoto3 = (ImageView) view
                        .findViewById(R.id.cleanmgr_group_firstimage3);
                holder.checkbox3 = (CheckBox) view.findViewById(R.id.checkbox3);
                holder.textView3 = (TextView) view.findViewById(R.id.play_size3);
                holder.groupFirstPhoto4 = (ImageView) view
                        .findViewById(R.id.cleanmgr_group_firstimage4);
                holder.checkbox4 = (CheckBox) view.findViewById(R.id.checkbox4);
                holder.textView4 = (TextView) view.findViewById(R.id.play_size4);
                view.setTag(holder);

                Log.e("imagetest", "new position =" + childPosition);
            } else {
                holder = (ChildViewHolder) convertView.getTag();
                view = convertView;
                Log.e("imagetest", "old position =" + childPosition);
            }

            // Only a group's last row gets bottom padding. The reset to 0 in the else branch is
            // needed because a recycled last row would otherwise keep its padding.
            if (isLastChild) {
                int paddingRight = getActivity().getResources().getDimensionPixelOffset(
                        R.dimen.list_margin_right);
                view.setPadding(0, 0, 0, paddingRight);
            } else {
                view.setPadding(0, 0, 0, 0);
            }

            List<AppJunkFileInfo> list = getChild(groupPosition, childPosition);
            // Unused cells are made INVISIBLE rather than GONE, so the cells that remain keep
            // their grid positions. Example: a 9-file group's last row has one file, so only ll1
            // shows. An empty list matches no case, and the cells keep whatever visibility they
            // had.
            switch (list.size()) {
                case 1:
                    view.findViewById(R.id.ll1).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.ll2).setVisibility(View.INVISIBLE);
                    view.findViewById(R.id.ll3).setVisibility(View.INVISIBLE);
                    view.findViewById(R.id.ll4).setVisibility(View.INVISIBLE);
                    break;

                case 2:
                    view.findViewById(R.id.ll1).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.ll2).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.ll3).setVisibility(View.INVISIBLE);
                    view.findViewById(R.id.ll4).setVisibility(View.INVISIBLE);
                    break;

                case 3:
                    view.findViewById(R.id.ll1).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.ll2).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.ll3).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.ll4).setVisibility(View.INVISIBLE);
                    break;
                case 4:
                    view.findViewById(R.id.ll1).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.ll2).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.ll3).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.ll4).setVisibility(View.VISIBLE);
                    break;
            }

            // Each index maps to one fixed cell: 0 to ll1, checkbox1 and the first photo, and so
            // on. The four cases differ only in which views they use.
            for (int i = 0; i < list.size(); i++) {

                final AppJunkFileInfo appJunkFileInfo = list.get(i);

                final int index = i;
                switch (index) {
                    case 0: {
                        // Sets the checkbox from the file's stored flag, since a recycled checkbox
                        // may still show another file's state.
                        CheckBox c1 = (CheckBox) view.findViewById(R.id.checkbox1);
                        if (appJunkFileInfo.isChecked()) {
                            c1.setChecked(true);
                        } else {
                            c1.setChecked(false);
                        }

                        final ImageView imageView = holder.groupFirstPhoto1;
                        final ImageView cover = (ImageView) view
                                .findViewById(R.id.cleanmgr_group_cover1);
                        if (appJunkFileInfo != null) {
                            if (appJunkFileInfo != null) {
                                // The image view is tagged with the file path before its thumbnail
                                // load starts.
                                imageView.setTag(appJunkFileInfo.getPath());
                                if (mImageFetcher != null) {
                                    // File type 2 loads a video thumbnail and shows the duration
                                    // formatted from getPlaySize. Type 1 loads an image thumbnail
                                    // and hides the text. Any other type loads nothing and leaves
                                    // the text as it was. The key is getChildId passed through a
                                    // string into Integer.parseInt, which throws
                                    // NumberFormatException if the id is outside int range.
                                    if (appJunkFileInfo.getFileType() == 2) {
                                        holder.textView1.setText(CleanDateUtil
                                                .formatDuring(appJunkFileInfo.getPlaySize(), false));
                                        holder.textView1.setVisibility(View.VISIBLE);
                                        mImageFetcher.loadThumb(appJunkFileInfo.getPath(),
                                                imageView, Utils.FileType.VIDEO, Integer.parseInt(""
                                                        + getChildId(groupPosition, childPosition)));
                                    } else if (appJunkFileInfo.getFileType() == 1) {

                                        mImageFetcher.loadThumb(appJunkFileInfo.getPath(),
                                                imageView, Utils.FileType.IMAGE, Integer.parseInt(""
                                                        + getChildId(groupPosition, childPosition)));
                                        Log.e("imagetest", "loadThumb :" + appJunkFileInfo.getPath());
                                        holder.textView1.setVisibility(View.GONE);
                                    }
                                }
                            } else {
                                LogUtil.d("junkthumb", "group.getFirstPhoto  is null");

                            }

                        }

                        // A final reference to this row's holder, read from the tag, so the
                        // listeners below can reach its checkboxes and photos.
                        final ChildViewHolder vHolder = (ChildViewHolder) view.getTag();
                        // A tap anywhere in the cell is forwarded to the checkbox, so both paths
                        // run the same toggle code.
                        view.findViewById(R.id.ll1).setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View view) {
                                vHolder.checkbox1.performClick();
                            }
                        });
                        // The listener is set again on every bind, so a recycled checkbox acts on
                        // the file it now shows. The click flips the file's stored flag rather
                        // than reading the checkbox, forces the checkbox to match and plays the
                        // cover animation. It then lets CheckData sync the group flag, refreshing
                        // here only when CheckData returns true.
                        holder.checkbox1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (!appJunkFileInfo.isChecked()) {
                                    vHolder.checkbox1.setChecked(true);
                                    appJunkFileInfo.setChecked(true);
                                    Tools.performItemCheckAnimation(vHolder.groupFirstPhoto1, cover,
                                            true);
                                    if (CheckData(getGroup(groupPosition))) {
                                        notifyDataSetChanged();
                                    }
                                } else {
                                    vHolder.checkbox1.setChecked(false);
                                    appJunkFileInfo.setChecked(false);
                                    Tools.performItemCheckAnimation(imageView, cover, false);
                                    if (CheckData(getGroup(groupPosition))) {
                                        notifyDataSetChanged();
                                    }
                                }

                            }
                        });
                    }
                        break;
                    case 1: {
                        // Same binding as the first cell, using the second cell's checkbox, photo,
                        // cover and duration text.
                        CheckBox c2 = (CheckBox) view.findViewById(R.id.checkbox2);
                        if (appJunkFileInfo.isChecked()) {
                            c2.setChecked(true);
                        } else {
                            c2.setChecked(false);
                        }

                        final ImageView imageView = holder.groupFirstPhoto2;
                        final ImageView cover = (ImageView) view
                                .findViewById(R.id.cleanmgr_group_cover2);
                        if (appJunkFileInfo != null) {
                            if (appJunkFileInfo != null) {
                                imageView.setTag(appJunkFileInfo.getPath());
                                if (mImageFetcher != null) {
                                    if (appJunkFileInfo.getFileType() == 2) {
                                        holder.textView2.setText(CleanDateUtil
                                                .formatDuring(appJunkFileInfo.getPlaySize(), false));
                                        holder.textView2.setVisibility(View.VISIBLE);
                                        mImageFetcher.loadThumb(appJunkFileInfo.getPath(),
                                                imageView, Utils.FileType.VIDEO, Integer.parseInt(""
                                                        + getChildId(groupPosition, childPosition)));
                                    } else if (appJunkFileInfo.getFileType() == 1) {

                                        mImageFetcher.loadThumb(appJunkFileInfo.getPath(),
                                                imageView, Utils.FileType.IMAGE, Integer.parseInt(""
                                                        + getChildId(groupPosition, childPosition)));
                                        Log.e("imagetest", "loadThumb :" + appJunkFileInfo.getPath());
                                        holder.textView2.setVisibility(View.GONE);
                                    }
                                }
                            } else {
                                LogUtil.d("junkthumb", "group.getFirstPhoto  is null");

                            }

                        }

                        final ChildViewHolder vHolder = (ChildViewHolder) view.getTag();
                        // Forwards taps on the second cell to its checkbox.
                        view.findViewById(R.id.ll2).setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View view) {
                                vHolder.checkbox2.performClick();

                            }
                        });
                        // Same toggle flow as the first cell, for the second file of the row.
                        holder.checkbox2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (!appJunkFileInfo.isChecked()) {
                                    vHolder.checkbox2.setChecked(true);
                                    appJunkFileInfo.setChecked(true);
                                    Tools.performItemCheckAnimation(vHolder.groupFirstPhoto2, cover,
                                            true);
                                    if (CheckData(getGroup(groupPosition))) {
                                        notifyDataSetChanged();
                                    }
                                } else {
                                    vHolder.checkbox2.setChecked(false);
                                    appJunkFileInfo.setChecked(false);
                                    Tools.performItemCheckAnimation(imageView, cover, false);
                                    if (CheckData(getGroup(groupPosition))) {
                                        notifyDataSetChanged();
                                    }
                                }

                            }
                        });
                    }
                        break;
                    case 2: {

                        // Same binding as the first cell, using the third cell's views.
                        CheckBox c3 = (CheckBox) view.findViewById(R.id.checkbox3);
                        if (appJunkFileInfo.isChecked()) {
                            c3.setChecked(true);
                        } else {
                            c3.setChecked(false);
                        }

                        final ImageView imageView = holder.groupFirstPhoto3;
                        final ImageView cover = (ImageView) view
                                .findViewById(R.id.cleanmgr_group_cover3);
                        if (appJunkFileInfo != null) {
                            if (appJunkFileInfo != null) {
                                imageView.setTag(appJunkFileInfo.getPath());
                                if (mImageFetcher != null) {
                                    if (appJunkFileInfo.getFileType() == 2) {
                                        holder.textView3.setText(CleanDateUtil
                                                .formatDuring(appJunkFileInfo.getPlaySize(), false));
                                        holder.textView3.setVisibility(View.VISIBLE);
                                        mImageFetcher.loadThumb(appJunkFileInfo.getPath(),
                                                imageView, Utils.FileType.VIDEO, Integer.parseInt(""
                                                        + getChildId(groupPosition, childPosition)));
                                    } else if (appJunkFileInfo.getFileType() == 1) {

                                        mImageFetcher.loadThumb(appJunkFileInfo.getPath(),
                                                imageView, Utils.FileType.IMAGE, Integer.parseInt(""
                                                        + getChildId(groupPosition, childPosition)));
                                        Log.e("imagetest", "loadThumb :" + appJunkFileInfo.getPath());
                                        holder.textView3.setVisibility(View.GONE);
                                    }
                                }
                            } else {
                                LogUtil.d("junkthumb", "group.getFirstPhoto  is null");

                            }

                        }

                        final ChildViewHolder vHolder = (ChildViewHolder) view.getTag();
                        // Forwards taps on the third cell to its checkbox.
                        view.findViewById(R.id.ll3).setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View view) {
                                vHolder.checkbox3.performClick();

                            }
                        });
                        // Same toggle flow as the first cell, for the third file of the row.
                        holder.checkbox3.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (!appJunkFileInfo.isChecked()) {
                                    vHolder.checkbox3.setChecked(true);
                                    appJunkFileInfo.setChecked(true);
                                    Tools.performItemCheckAnimation(vHolder.groupFirstPhoto3, cover,
                                            true);
                                    if (CheckData(getGroup(groupPosition))) {
                                        notifyDataSetChanged();
                                    }
                                } else {
                                    vHolder.checkbox3.setChecked(false);
                                    appJunkFileInfo.setChecked(false);
                                    Tools.performItemCheckAnimation(imageView, cover, false);
                                    if (CheckData(getGroup(groupPosition))) {
                                        notifyDataSetChanged();
                                    }
                                }

                            }
                        });
                    }

                        break;
                    case 3: {
                        // Same binding as the first cell, using the fourth cell's views.
                        CheckBox c4 = (CheckBox) view.findViewById(R.id.checkbox4);
                        if (appJunkFileInfo.isChecked()) {
                            c4.setChecked(true);
                        } else {
                            c4.setChecked(false);
                        }

                        final ImageView imageView = holder.groupFirstPhoto4;
                        final ImageView cover = (ImageView) view
                                .findViewById(R.id.cleanmgr_group_cover4);
                        if (appJunkFileInfo != null) {
                            if (appJunkFileInfo != null) {
                                imageView.setTag(appJunkFileInfo.getPath());
                                if (mImageFetcher != null) {
                                    if (appJunkFileInfo.getFileType() == 2) {
                                        holder.textView4.setText(CleanDateUtil
                                                .formatDuring(appJunkFileInfo.getPlaySize(), false));
                                        holder.textView4.setVisibility(View.VISIBLE);
                                        mImageFetcher.loadThumb(appJunkFileInfo.getPath(),
                                                imageView, Utils.FileType.VIDEO, Integer.parseInt(""
                                                        + getChildId(groupPosition, childPosition)));
                                    } else if (appJunkFileInfo.getFileType() == 1) {

                                        mImageFetcher.loadThumb(appJunkFileInfo.getPath(),
                                                imageView, Utils.FileType.IMAGE, Integer.parseInt(""
                                                        + getChildId(groupPosition, childPosition)));
                                        Log.e("imagetest", "loadThumb :" + appJunkFileInfo.getPath());
                                        holder.textView4.setVisibility(View.GONE);
                                    }
                                }
                            } else {
                                LogUtil.d("junkthumb", "group.getFirstPhoto  is null");
                            }

                        }

                        final ChildViewHolder vHolder = (ChildViewHolder) view.getTag();
                        // Forwards taps on the fourth cell to its checkbox.
                        view.findViewById(R.id.ll4).setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View view) {
                                vHolder.checkbox4.performClick();
                            }
                        });
                        // Same toggle flow as the first cell, for the fourth file of the row.
                        holder.checkbox4.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (!appJunkFileInfo.isChecked()) {
                                    vHolder.checkbox4.setChecked(true);
                                    appJunkFileInfo.setChecked(true);
                                    Tools.performItemCheckAnimation(vHolder.groupFirstPhoto4, cover,
                                            true);
                                    if (CheckData(getGroup(groupPosition))) {
                                        notifyDataSetChanged();
                                    }
                                } else {
                                    vHolder.checkbox4.setChecked(false);
                                    appJunkFileInfo.setChecked(false);
                                    Tools.performItemCheckAnimation(imageView, cover, false);
                                    if (CheckData(getGroup(groupPosition))) {
                                        notifyDataSetChanged();
                                    }

                                }

                            }
                        });
                    }
                        break;
                }
            }

            return view;
        }

        /**
         * Number of rows is the file count divided by 4, rounded up. Example: 8 files give 2 rows
         * and 9 files give 3. An empty list gives 0 rows, so the group shows only its header.
         */
        @Override
        public int getChildrenCount(int groupPosition) {

            return (Data.get(groupPosition).getFileList().size() % numColumns == 0) ? Data.get(
                    groupPosition).getFileList().size()
                    / numColumns
                    : Data.get(groupPosition).getFileList().size() / numColumns + 1;
        }

        @Override
        public AppJunkFileGroup getGroup(int groupPosition) {
            return Data.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return Data.size();
        }

        /**
         * Every group reports id 0. hasStableIds returns false, so these ids make no promise to
         * identify a group.
         */
        @Override
        public long getGroupId(int groupPosition) {
            return 0;
        }

        /**
         * Binds a group header: the app path name, the description, the formatted total size and a
         * select-all checkbox. The holder is made once per inflated view and read back from the
         * tag when the view is recycled.
         */
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                ViewGroup parent) {

            final AppJunkFileGroup group = getGroup(groupPosition);
            GroupViewHolder holder = null;
            View view = null;
            if (convertView == null) {
                // Replaces the adapter's own inflater field with one built from the activity each
                // time a header is inflated.
                li = LayoutInflater.from(getActivity());
                view = li.inflate(R.layout.appjunk_clean_cache_list_item, null);
                holder = new GroupViewHolder();
                holder.text_name = (TextView) view.findViewById(R.id.item_name);
                holder.text_describe = (TextView) view.findViewById(R.id.item_describe);
                holder.text_size = (TextView) view.findViewById(R.id.item_size);
                holder.all_check_item = (CheckBox) view.findViewById(R.id.all_check_item);
                holder.all_check_ll = (RelativeLayout) view.findViewById(R.id.all_check_ll);
                holder.all_check_ll.setTag(holder);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (GroupViewHolder) convertView.getTag();
            }
            holder.text_name.setText(group.getAppJunkCleanInfo().getPathName());
            holder.text_size.setText(FormatsizeToolUtils.newFormat(group.getFileSize()));

            holder.all_check_ll.setVisibility(View.VISIBLE);
            holder.text_describe.setText(group.getAppJunkCleanInfo().getDes());
            holder.all_check_item.setVisibility(View.VISIBLE);
            // Shows the stored group flag, so a recycled header, or one whose checkbox changed
            // itself on a tap, is corrected on each bind.
            holder.all_check_item.setChecked(group.isChecked());
            // Select-all: if the group is checked, every file is unchecked; otherwise every file
            // is checked. group.toggle() runs after the files are updated, then the adapter is
            // refreshed and the text listener fired.
            holder.all_check_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (group.isChecked()) {
                        for (AppJunkFileInfo item : group.getFileList()) {
                            item.setChecked(false);
                        }
                    } else {
                        for (AppJunkFileInfo item : group.getFileList()) {
                            item.setChecked(true);
                        }
                    }
                    group.toggle();
                    notifyDataSetChanged();
                    if (text_listener != null) {
                        text_listener.OnTextChange();
                    }
                }
            });
            // Repeats the select-all steps so a tap anywhere on the header's check area behaves
            // the same as tapping the checkbox.
            holder.all_check_ll.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (group.isChecked()) {
                        for (AppJunkFileInfo item : group.getFileList()) {
                            item.setChecked(false);
                        }
                    } else {
                        for (AppJunkFileInfo item : group.getFileList()) {
                            item.setChecked(true);
                        }
                    }
                    group.toggle();
                    notifyDataSetChanged();
                    if (text_listener != null) {
                        text_listener.OnTextChange();
                    }

                }

            });

            // The background color is set again on every bind.
            view.setBackgroundColor(getResources().getColor(R.color.fmsafe_list_item_normal));
            return view;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        /**
         * Caches header subviews. The same holder is stored as the tag of both the header view and
         * all_check_ll.
         */
        private final class GroupViewHolder {
            TextView text_name;
            CheckBox check_item;
            TextView text_sub;
            TextView text_describe;
            TextView text_size;
            ImageView icon;
            ImageView indicator;
            RelativeLayout all_check_ll;
            CheckBox all_check_item;
        }

    }

    @Override
    public void setProgress_kill_listener(ProcessKillStopListener listener) {
        this.processkill_listener = listener;
    }

    /**
     * Receives the scroll-idle callbacks; while null, those callbacks are skipped.
     */
    @Override
    public void setListener(OnChildScrollListener listener) {
        this.listener = listener;
    }

    /**
     * Fired from CheckData and from both select-all handlers after any selection change; may be
     * null.
     */
    @Override
    public void setTextChageListener(TextChangeListener listener) {
        this.text_listener = listener;
    }

    /**
     * Must be set before the list scrolls, since onScrollStateChanged uses it without a null
     * check. getChildView skips thumbnail loading while it is null.
     */
    @Override
    public void setmImageFetcher(ImageFetcher imageFetcher) {
        this.mImageFetcher = imageFetcher;
    }

}
