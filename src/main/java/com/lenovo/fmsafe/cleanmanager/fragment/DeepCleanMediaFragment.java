/*
 * Shows deep-clean media entries as an expandable list, with one group per FmDeepCleanItem and one
 * child row per CleanDetailedItem in that group's detail list. The data arrives through
 * getInstance or setData before the view exists. onActivityCreated then builds the adapter,
 * expands every group except the image-manage one, and wires up click and scroll handling. Tapping
 * the image-manage group opens ImageBrowserActivity, and tapping an audio or video child hands the
 * file to another app as a content URI. Thumbnails load through AsyncImageLoader while the list is
 * idle, and a fling switches the adapter to cache-only binding until scrolling stops.
 */
package com.lenovo.fmsafe.cleanmanager.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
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
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.lenovo.fmsafe.cleanmanager.model.FmDeepCleanItem;
import com.lenovo.fmsafe.cleanmanager.model.FmDeepItemType;
import com.lenovo.safecenter.cleanmanager.CleanDetailedItem;
import com.lenovo.safecenter.cleanmanager.R;
import com.lenovo.safecenter.cleanmanager.imagebrowser.ui.AsyncImageLoader;
import com.lenovo.safecenter.cleanmanager.imagebrowser.ui.ImageBrowserActivity;
import com.lenovo.safecenter.cleanmanager.imagebrowser.util.ImageFetcher;
import com.lenovo.safecenter.cleanmanager.utils.FormatsizeToolUtils;
import com.zenderen.utils.log.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * This class is responsible to process the main page fragment,which is constructed by expandable list.
 */

public final class DeepCleanMediaFragment extends BaseFragment {
    private static final String TAG = "DeepCleanMediaFragment";
    private ExpandableListView listView;
    /**
     * Groups shown by the adapter, which reads this list directly on every call, so callers change
     * it and then call notifyDataSetChanged to refresh the views.
     */
    private List<FmDeepCleanItem> Data;
    private ExpandableAdapter adpter;
    private ViewHolder clickHolder;
    private RelativeLayout nothing_ll;
    private Context mContext;
    private String mContent = "???";
    /**
     * Flat list range from the last onScroll: the first visible position and one past the last.
     * The idle branch consumes it by advancing start_index up to end_index, so a second idle event
     * without new scrolling loads nothing. While both are still -1 the loop condition is false.
     */
    private int start_index = -1;
    private int end_index = -1;
    private TextChangeListener text_listener;
    private OnChildScrollListener listener;
    /**
     * First visible flat position from the last onScroll; zero means the top row may be fully
     * shown, which the idle branch checks before calling the child scroll listener.
     */
    private int VisibleItem = 0;
    private ProcessKillStopListener processkill_listener;

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public DeepCleanMediaFragment() {
        super();
    }

    public List<FmDeepCleanItem> getData() {
        return Data;
    }

    public void setData(List<FmDeepCleanItem> data) {
        Data = data;
    }

    // construction function
    public static DeepCleanMediaFragment getInstance(List<FmDeepCleanItem> data) {
        DeepCleanMediaFragment newFragment = new DeepCleanMediaFragment();
        newFragment.setData(data);
        return newFragment;
    }

    @Override
    public void notifyDataSetChanged(Boolean flag) {
        LogUtil.d(TAG, "notifyDataSetChanged media=" + flag);
        if (Data.size() == 0) {
            if (adpter != null) {
                adpter.notifyDataSetChanged();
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
            if (adpter != null && listView != null) {
                listView.setVisibility(View.VISIBLE);
                listView.setAdapter(adpter);
                // Right after setAdapter every group is collapsed, so the flat count equals the
                // group count; with three groups, size is 3 and i runs 0 to 2. The bound is read
                // once, so expanding groups inside the loop does not change it.
                int size = listView.getCount();
                for (int i = 0; i < size; i++) {
                    if (Data.get(i).getType() != FmDeepItemType.IMAGE_MANAGE) {
                        listView.expandGroup(i);
                    }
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.deep_cache_fragment, container, false);
        listView = (ExpandableListView) view.findViewById(R.id.expandable_list_view);
        nothing_ll = (RelativeLayout) view.findViewById(R.id.nothing_ll);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Data is null when neither getInstance nor setData supplied a list, for example after
        // recreation.
        if (Data == null) {
            Data = new ArrayList<FmDeepCleanItem>();
        }
        adpter = new ExpandableAdapter();
        // The application context is used for the image loader and for launching viewers, which is
        // why the child click intents need FLAG_ACTIVITY_NEW_TASK.
        mContext = getActivity().getApplicationContext();
        listView.setAdapter(adpter);
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // Same expansion pass as in notifyDataSetChanged: the count is taken before any group
        // opens, so it matches the number of groups.
        int size = listView.getCount();
        for (int i = 0; i < size; i++) {
            if (Data.get(i).getType() != FmDeepItemType.IMAGE_MANAGE) {
                listView.expandGroup(i);
            }
        }
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition,
                    long id) {
                // Returning true consumes the click, so the image-manage group never toggles and
                // opens the browser instead. Returning false lets the list expand or collapse
                // other groups as usual.
                if (Data.get(groupPosition).getType() == FmDeepItemType.IMAGE_MANAGE) {
                    Intent intent = new Intent(getActivity(), ImageBrowserActivity.class);
                    startActivity(intent);
                    return true;
                }
                return false;
            }
        });
        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                    int childPosition, long id) {
                // Every child row holds a CleanDetailedItem, which carries the type and file path
                // used to choose a viewer.
                CleanDetailedItem item = (CleanDetailedItem) adpter.getChild(groupPosition,
                        childPosition);
                if (item.getmType() == CleanDetailedItem.RubbishType.AUDIOFILE) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // FileProvider turns the file path into a content URI, and the read and write
                    // grant flags let the receiving app open it. When no app handles the intent,
                    // startActivity throws and a toast reports the audio file as unavailable.
                    Uri uri = FileProvider.getUriForFile(mContext, "com.syteza.safecenter.fileprovider",
                            new File(item.getFilePath()));
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                            | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                            | Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setDataAndType(uri, "audio/*");
                    try {
                        mContext.startActivity(intent);
                    } catch (Exception e) {
                        Toast.makeText(
                                mContext,
                                mContext.getResources().getString(
                                        R.string.cleanmgr_fm_audio_notexist), Toast.LENGTH_SHORT)
                                .show();
                        LogUtil.e("cleanmanager_", e.getMessage());
                    }
                } else if (item.getmType() == CleanDetailedItem.RubbishType.VIDEOFILE) {
                    // Same handling as audio, but with a fixed video/mp4 MIME type and a
                    // video-specific toast. Children of other types get no action, yet the click
                    // is still consumed by the return below.
                    LogUtil.d("audiovideo", "CleanItem.TYPE_DEEP_VIDEO");
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    Uri uri = FileProvider.getUriForFile(mContext, "com.syteza.safecenter.fileprovider",
                            new File(item.getFilePath()));
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                            | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                            | Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setDataAndType(uri, "video/mp4");
                    try {
                        mContext.startActivity(intent);
                    } catch (Exception e) {
                        Toast.makeText(
                                mContext,
                                mContext.getResources().getString(
                                        R.string.cleanmgr_fm_video_notexist), Toast.LENGTH_SHORT)
                                .show();
                        LogUtil.e("cleanmanager_", e.getMessage());
                    }
                }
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
                // Idle starts image loading for the visible rows, a fling switches binding to
                // cache-only, and a touch scroll changes nothing.
                switch (scrollState) {
                // When the scroll is stopped, load the images of the items
                // from start_index to end_index
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    adpter.setIsInit(false);
                    if (listener != null) {
                        // At the top position, the first child's visible rectangle is compared
                        // with its height. With a 120 px row whose upper 30 px are off screen, the
                        // rectangle is 90 px high, so OnSrollAble is called; a fully shown row
                        // calls OnSrollEnable.
                        if (VisibleItem == 0) {
                            View v = view.getChildAt(0);
                            Rect r = new Rect();
                            Boolean isvisible = v.getGlobalVisibleRect(r);
                            if (isvisible && v.getHeight() == (r.bottom - r.top)) {
                                listener.OnSrollEnable();
                            } else {
                                listener.OnSrollAble();
                            }

                        } else {
                            listener.OnSrollAble();
                        }
                    }
                    // Flat positions cover both headers and children. With group 0 expanded and
                    // holding two children, flat 0 is its header, 1 and 2 are children (0,0) and
                    // (0,1), and 3 is group 1. Header rows unpack to child -1 and are skipped.
                    for (; start_index < end_index; start_index++) {
                        long pos = listView.getExpandableListPosition(start_index);
                        final int childposition = ExpandableListView.getPackedPositionChild(pos);
                        final int groupPosition = ExpandableListView.getPackedPositionGroup(pos);
                        if (childposition != -1) {// is child
                            adpter.setImage(listView, groupPosition, childposition);
                        }
                    }
                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                    // Once a fling starts, getChildView stops requesting new loads and binds only
                    // from the memory cache or the item's drawable. The idle branch above clears
                    // the flag and requests images for the rows the fling stops on through setImage.
                    adpter.setIsInit(true);
                    break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {
                // Recorded on every scroll so that the idle branch knows which flat rows to load.
                VisibleItem = firstVisibleItem;
                start_index = firstVisibleItem;
                end_index = firstVisibleItem + visibleItemCount;
            }
        });
        // The placeholder replaces the list when there is nothing to show on first display.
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
     * Left empty because the adapter creates its own AsyncImageLoader and takes no external
     * fetcher.
     */
    @Override
    public void setmImageFetcher(ImageFetcher fetcher) {
    }

    // Declare and process the expandable list
    private class ExpandableAdapter extends BaseExpandableListAdapter {

        /**
         * Group view types: text groups use a layout with an expand indicator, and all other
         * groups use the image layout. getGroupTypeCount must return 2 so that convertView is
         * recycled only into a layout of the same type.
         */
        private static final int TYPE_TEXT = 0;
        private static final int TYPE_NORMAL = TYPE_TEXT + 1;
        private LayoutInflater li;
        /**
         * True while a fling is in progress. getChildView then binds only cached bitmaps or item
         * drawables, and load callbacks discard their results.
         */
        private Boolean isInit = false;
        private final AsyncImageLoader imageLoader;

        public ExpandableAdapter() {
            imageLoader = new AsyncImageLoader(mContext);
        }

        /**
         * Reloads one child's thumbnail after scrolling stops. The row's ImageView is found
         * through the file-path tag that getChildView sets. A row that is no longer attached
         * returns early, and if two rows share a path, only the first view found is updated.
         */
        public void setImage(ExpandableListView listView, final int groupPosition,
                final int childPosition) {
            ImageView icon;
            CleanDetailedItem item = (CleanDetailedItem) getChild(groupPosition, childPosition);
            AsyncImageLoader.FileType type = null;
            // Only video files get the VIDEO loader type; every other child type is loaded as
            // AUDIO.
            if (item.getmType().equals(CleanDetailedItem.RubbishType.VIDEOFILE)) {
                type = AsyncImageLoader.FileType.VIDEO;
            } else {
                type = AsyncImageLoader.FileType.AUDIO;
            }

            icon = (ImageView) listView.findViewWithTag(item.getFilePath());
            if (icon == null) {
                return;
            }
            // On a cache miss, the item's drawable is shown first and a load is started whose
            // callback sets the bitmap unless it was recycled. On a hit, the cached bitmap is
            // used, or the drawable if the bitmap was recycled. Unlike the callback in
            // getChildView, this one does not check isInit.
            Bitmap bitmap = imageLoader.getBitmapFromMemCache(item.getFilePath());
            if (bitmap == null && type != null) {
                if (item.getmDrawable() != null) {
                    icon.setImageDrawable(item.getmDrawable());
                }
                imageLoader.loadBitmap(mContext, icon, new File(item.getFilePath()), type,
                        new AsyncImageLoader.ImageCallback() {

                            @Override
                            public void imageLoaded(Bitmap bitmap, String path, ImageView imageView) {
                                if (bitmap != null && !bitmap.isRecycled()) {
                                    imageView.setImageBitmap(bitmap);
                                }
                            }
                        });
            } else if (bitmap != null) {
                if (!bitmap.isRecycled()) {
                    icon.setImageBitmap(bitmap);
                } else {

                    if (item.getmDrawable() != null) {
                        icon.setImageDrawable(item.getmDrawable());
                    }
                }
            }
        }

        public Boolean getIsInit() {
            return isInit;
        }

        public void setIsInit(Boolean init) {
            isInit = init;
        }

        @Override
        public int getGroupType(int groupPosition) {
            FmDeepCleanItem mSection = (FmDeepCleanItem) getGroup(groupPosition);
            // Only TEXT groups get the text layout; IMAGE_MANAGE and every other type use the
            // image layout.
            return mSection.getType() == FmDeepItemType.TEXT ? TYPE_TEXT : TYPE_NORMAL;
        }

        @Override
        public int getGroupTypeCount() {
            return 2;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // Child lookup goes straight into the group's detail list, so positions must come from
            // the current Data.
            return Data.get(groupPosition).getDetalList().get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Ids are all zero, which matches hasStableIds returning false.
            return 0;
        }

        @Override
        public View getChildView(final int groupPosition, final int childPosition,
                boolean isLastChild, View convertView, ViewGroup parent) {
            // Recycled rows keep their ViewHolder in the view tag, so the findViewById calls run
            // only once per inflated row.
            final CleanDetailedItem item = (CleanDetailedItem) getChild(groupPosition,
                    childPosition);
            ViewHolder holder = null;
            if (convertView == null) {
                li = LayoutInflater.from(getActivity());
                convertView = li.inflate(R.layout.deep_clean_list_child_normal_item, null);
                holder = new ViewHolder();
                holder.icon = (ImageView) convertView.findViewById(R.id.item_icon);

                holder.check_item = (CheckBox) convertView.findViewById(R.id.item_check);

                holder.text_name = (TextView) convertView.findViewById(R.id.item_name);
                holder.text_size = (TextView) convertView.findViewById(R.id.item_size);
                holder.text_describe = (TextView) convertView.findViewById(R.id.item_describe);
                holder.text_sub = (TextView) convertView.findViewById(R.id.item_sub);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The item's own drawable is set first so that a recycled row does not keep showing
            // the previous item's icon while a thumbnail loads.
            if (item.getmDrawable() != null) {
                holder.icon.setImageDrawable(item.getmDrawable());
            }

            // set OnclickListener for the CheckBox
            holder.check_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CheckBox box = (CheckBox) v;
                    item.setChecked(!item.isChecked());
                    if (text_listener != null) {
                        text_listener.OnTextChange();
                    }
                }
            });

            // Recycled rows carry the previous item's box state, so the state is always set from
            // the model.
            if (item.isChecked()) {
                holder.check_item.setChecked(true);
            } else {
                holder.check_item.setChecked(false);
            }

            holder.text_name.setText(item.getmCleanItemName());
            holder.text_size.setText(FormatsizeToolUtils.newFormat(item.getmCleanItemSize()
                    .longValue()));

            // An empty summary hides the description line; any other value shows it.
            if (!("").equals(item.getSummary())) {
                holder.text_describe.setVisibility(View.VISIBLE);
                holder.text_describe.setText(item.getSummary());
            } else {
                holder.text_describe.setVisibility(View.GONE);
            }
            // The secondary text line appears only for APK children.
            if (item.getmType().equals(CleanDetailedItem.RubbishType.APKFILE)) {
                holder.text_sub.setVisibility(View.VISIBLE);
            } else {
                holder.text_sub.setVisibility(View.GONE);
            }
            AsyncImageLoader.FileType type = null;
            if (item.getmType().equals(CleanDetailedItem.RubbishType.VIDEOFILE)) {
                type = AsyncImageLoader.FileType.VIDEO;
            } else {
                type = AsyncImageLoader.FileType.AUDIO;
            }
            // The file-path tag lets setImage find this ImageView again later through
            // findViewWithTag.
            holder.icon.setTag(item.getFilePath());
            // Outside a fling, a cache miss shows the drawable and starts a load, and a hit shows
            // the cached bitmap unless it was recycled.
            if (!isInit) {
                Bitmap bitmap = imageLoader.getBitmapFromMemCache(item.getFilePath());
                if (bitmap == null && type != null) {
                    if (item.getmDrawable() != null) {
                        holder.icon.setImageDrawable(item.getmDrawable());
                    }
                    imageLoader.loadBitmap(mContext, holder.icon, new File(item.getFilePath()),
                            type, new AsyncImageLoader.ImageCallback() {

                                @Override
                                public void imageLoaded(Bitmap bitmap, String path,
                                        ImageView imageView) {
                                    // If a fling began after the load started, the result is
                                    // dropped; when the list goes idle, setImage requests the
                                    // image again for the rows still on screen.
                                    if (bitmap != null && !bitmap.isRecycled() && !isInit) {
                                        imageView.setImageBitmap(bitmap);
                                    }
                                }
                            });
                } else if (bitmap != null) {
                    if (!bitmap.isRecycled()) {
                        holder.icon.setImageBitmap(bitmap);
                    } else {
                        if (item.getmDrawable() != null) {
                            holder.icon.setImageDrawable(item.getmDrawable());
                        }
                    }
                }
            } else {
                // During a fling no load is started: only a live cached bitmap or the item
                // drawable is used.
                Bitmap bitmap = imageLoader.getBitmapFromMemCache(item.getFilePath());
                if (bitmap != null && !bitmap.isRecycled()) {
                    holder.icon.setImageBitmap(bitmap);
                } else {
                    if (item.getmDrawable() != null) {
                        holder.icon.setImageDrawable(item.getmDrawable());
                    }
                }
            }
            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // A group with a null detail list reports zero children instead of failing.
            if (Data.get(groupPosition).getDetalList() == null) {
                return 0;
            }
            return Data.get(groupPosition).getDetalList().size();
        }

        @Override
        public Object getGroup(int position) {
            return Data.get(position);
        }

        @Override
        public int getGroupCount() {
            return Data.size();
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                ViewGroup parent) {
            ViewHolder holder = null;
            final FmDeepCleanItem typeItem = (FmDeepCleanItem) getGroup(groupPosition);
            // Image groups and text groups inflate different layouts, and each fills only the
            // ViewHolder fields that its layout contains.
            if (getGroupType(groupPosition) == TYPE_NORMAL) {
                if (convertView == null) {
                    li = LayoutInflater.from(getActivity());
                    convertView = li.inflate(R.layout.deep_clean_list_group_image_item, null);
                    holder = new ViewHolder();
                    holder.icon = (ImageView) convertView.findViewById(R.id.item_icon);
                    holder.check_item = (CheckBox) convertView.findViewById(R.id.item_check);
                    holder.text_name = (TextView) convertView.findViewById(R.id.item_name);
                    holder.text_size = (TextView) convertView.findViewById(R.id.item_size);
                    holder.text_describe = (TextView) convertView.findViewById(R.id.item_describe);
                    holder.text_sub = (TextView) convertView.findViewById(R.id.item_sub);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                holder.text_name.setText(typeItem.getName());

                holder.text_size.setText(FormatsizeToolUtils.newFormat(typeItem.getSize()
                        .longValue()));

                // The image-manage row uses fixed icons, and its disabled check box serves only as
                // a background image, so tapping it changes no state.
                holder.icon.setBackgroundResource(R.drawable.icon_image_manage);
                holder.text_describe.setVisibility(View.GONE);
                holder.text_sub.setVisibility(View.GONE);
                holder.check_item.setEnabled(false);
                holder.check_item.setBackgroundResource(R.drawable.icon_image_manage_right);

            } else {
                if (convertView == null) {
                    li = LayoutInflater.from(getActivity());
                    convertView = li.inflate(R.layout.deep_clean_list_group_text_item, null);
                    holder = new ViewHolder();
                    holder.text_name = (TextView) convertView.findViewById(R.id.item_name);
                    holder.text_size = (TextView) convertView.findViewById(R.id.item_size);
                    holder.indicator = (ImageView) convertView.findViewById(R.id.indicator);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }

                // The indicator shows the up image while the group is expanded and the down image
                // while it is collapsed; it is refreshed on each bind.
                if (isExpanded) {
                    holder.indicator.setBackgroundResource(R.drawable.deep_clean_grounp_up);
                } else {
                    holder.indicator.setBackgroundResource(R.drawable.deep_clean_grounp_down);
                }
                holder.text_name.setText(typeItem.getName());
                holder.text_size.setText(FormatsizeToolUtils.newFormat(typeItem.getSize()
                        .longValue()));
            }

            return convertView;
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Group ids are all zero, in line with hasStableIds returning false.
            return 0;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Children must be selectable for the child click listener to receive taps.
            return true;
        }
    }

    // ViewHolder is used for getting object
    private static final class ViewHolder {
        ImageView icon;
        CheckBox check_item;
        TextView text_name;
        TextView text_size;
        TextView text_describe;
        ImageView indicator;
        TextView text_sub;
    }

    @Override
    public int getVisibleItem() {
        return VisibleItem;
    }

    @Override
    public void setProgress_kill_listener(ProcessKillStopListener processkill_listener) {
        // The process-kill listener is stored in this field when set.
        this.processkill_listener = processkill_listener;
    }

    @Override
    public void setListener(OnChildScrollListener obj) {
        listener = obj;
    }

    @Override
    public void setTextChageListener(TextChangeListener obj) {
        text_listener = obj;
    }
}
