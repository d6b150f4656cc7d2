/*
 * Shows image-file cleanup candidates as an expandable list of groups, each child row carrying a
 * name, size, optional summary and an asynchronously loaded thumbnail. A caller hands in the list
 * through getInstance or setData, onActivityCreated builds the inner ExpandableAdapter over that
 * same list, and notifyDataSetChanged later refreshes or rebinds the adapter and switches between
 * the list and an empty view. Checking an unchecked child or group first opens a confirmation
 * ActionDialog, and only its positive button sets the checked flag, while unchecking takes effect
 * at once; each confirmed change is reported through the TextChangeListener. Scroll position is
 * tracked so an OnChildScrollListener can learn whether the list rests at its very top, and the
 * FmDialog field keeps at most one dialog shown at a time.
 */
package com.lenovo.fmsafe.cleanmanager.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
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

public final class TrashImageFileFragment extends BaseFragment {
    private static final String TAG = "TrashImageFileFragment";
    private String mContent = "???";
    private Context mContext;
    /**
     * Shared by the fragment and the adapter, which read it by reference on every bind. It may
     * still be null until onActivityCreated swaps in an empty list, and notifyDataSetChanged calls
     * Data.size() directly, so data must be set or the activity created before that method runs.
     */
    private List<FmDeepCleanItem> Data;

    public List<FmDeepCleanItem> getData() {
        return Data;
    }

    public void setData(List<FmDeepCleanItem> data) {
        Data = data;
    }

    /**
     * Stores the given list reference as is, so later changes the caller makes to that list appear
     * after the next notifyDataSetChanged call.
     */
    public static TrashImageFileFragment getInstance(List<FmDeepCleanItem> fm_data){
        TrashImageFileFragment fragment=new TrashImageFileFragment();
        fragment.setData(fm_data);
        return fragment;
    }
    /**
     * The null checks on views and adapter let this run before onCreateView or onActivityCreated
     * has filled those fields; it then only updates whichever parts exist.
     */
    @Override
    public void notifyDataSetChanged(Boolean isbigFile) {
        LogUtil.d(TAG,"notifyDataSetChanged bigfile="+isbigFile);
        // An empty list swaps the list view for the empty view. The list view is switched back here
        // when data returns.
        if (Data.size() == 0) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            if(nothing_ll!=null){
                nothing_ll.setVisibility(View.VISIBLE);
            }
            if(listView!=null){
                listView.setVisibility(View.GONE);
            }
        } else {
            if(nothing_ll!=null)nothing_ll.setVisibility(View.GONE);
            if(listView!=null)listView.setVisibility(View.VISIBLE);
            if (adapter != null) {
                if(isbigFile){
                    if(listView!=null){
                        // Setting the adapter again rebuilds the list with every group collapsed,
                        // so getCount right after it equals the group count. The loop captures
                        // that count once and expands groups 0 to count-1; with 3 groups it
                        // expands 0, 1 and 2, even though expanding makes the visible row count
                        // grow.
                        listView.setAdapter(adapter);
                        for (int i = 0, count = listView.getCount(); i < count; i++) {
                            listView.expandGroup(i);
                        }
                    }
                }else{
                    adapter.notifyDataSetChanged();
                }

            }
        }

    }

    /**
     * Binds Data to the list: each FmDeepCleanItem is a group and each CleanDetailedItem in its
     * detail list is a child. Both row kinds reuse the same ViewHolder class but fill different
     * fields.
     */
    private class ExpandableAdapter extends BaseExpandableListAdapter {

        private static final int TYPE_TEXT = 0;
        private static final int TYPE_NORMAL = 1;

        /**
         * Built when the adapter is constructed, so mContext must already be assigned;
         * onActivityCreated sets mContext before it creates the adapter.
         */
        private final AsyncImageLoader imageLoader=new AsyncImageLoader(mContext);
        private LayoutInflater li;
        /**
         * Picks the branch in dealWithIcon. While it is false, missing thumbnails are requested
         * from the loader and the callback only applies a bitmap under the same condition.
         */
        private Boolean isInit=false;

        public ExpandableAdapter() {
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            if(Data.get(groupPosition).getDetalList()==null){
                return 0;
            }
            return Data.get(groupPosition).getDetalList().get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return 0;
        }

        /**
         * Recycles row views through the ViewHolder stored as the view tag. Every field is rebound
         * on each call because a reused row still shows the state of the item it displayed last.
         */
        @Override
        public View getChildView(final int groupPosition, final int childPosition,
                boolean isLastChild, View view, ViewGroup parent) {
            final CleanDetailedItem item = (CleanDetailedItem) getChild(groupPosition,
                    childPosition);
            final FmDeepCleanItem group=(FmDeepCleanItem) getGroup(groupPosition);
            ViewHolder v;
            if (view == null) {
                li = LayoutInflater.from(getActivity());
                //关联资源子项
                view = li.inflate(R.layout.deep_clean_list_child_normal_item, null);
                v = new ViewHolder();

                v.icon = (ImageView) view.findViewById(R.id.item_icon);
                v.check_item = (CheckBox) view.findViewById(R.id.item_check);
                v.text_name = (TextView) view.findViewById(R.id.item_name);
                v.text_size = (TextView) view.findViewById(R.id.item_size);
                v.text_describe = (TextView) view.findViewById(R.id.item_describe);
                // Truncating at the start keeps the end of a long summary, such as the tail of a
                // file path, visible.
                v.text_describe.setEllipsize(TextUtils.TruncateAt.START);//省略模式
                v.text_sub=(TextView) view.findViewById(R.id.item_sub);
                v.all_check_ll=(RelativeLayout) view.findViewById(R.id.check_ll);
                v.all_check_ll.setTag(v);
                view.setTag(v);
            } else {
                v = (ViewHolder) view.getTag();
            }
            item.getmDrawable();


            // This is the same holder as v; the final copy lets the click listener below pass it
            // to CheckItem.
            final ViewHolder temp=(ViewHolder) view.getTag();
            v.all_check_ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    ViewHolder holder=(ViewHolder) arg0.getTag();
                }
            });
            // A tap on the box does not toggle it directly: CheckItem resets the box to unchecked
            // and only checks it again after the dialog is confirmed.
            v.check_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    CheckItem(temp, groupPosition, childPosition);
                }
            });
            // The box state comes from the model on each bind, so a recycled row never keeps the
            // previous item's tick.
            if (item.isChecked()) {
                v.check_item.setChecked(true);
            } else {
                v.check_item.setChecked(false);
            }
            v.text_name.setText(item.getmCleanItemName());
            v.text_size.setText(FormatsizeToolUtils.newFormat(item.getmCleanItemSize().longValue()));
            // The description row is hidden only when the summary equals the empty string; any
            // other value, null included, leaves it visible.
            if(!"".equals(item.getSummary())){
                v.text_describe.setVisibility(View.VISIBLE);
                v.text_describe.setText(item.getSummary());
            }else{
                v.text_describe.setVisibility(View.GONE);
            }
            if(item.getmType().equals(CleanDetailedItem.RubbishType.IMAGEFILE)){
                v.text_sub.setVisibility(View.GONE);
            }else{
                v.text_sub.setVisibility(View.GONE);
            }
            //项的图标，这个图标是异步加载的
            dealWithIcon(v.icon, item);

            return view;
        }

        /**
         * Tags the ImageView with the file path of the row it now shows. A cached, non-recycled
         * bitmap is shown directly; otherwise the item's own drawable serves as a placeholder
         * while the loader fetches the file as an IMAGE.
         */
        private void dealWithIcon(ImageView icon,final CleanDetailedItem item){
            AsyncImageLoader.FileType type = AsyncImageLoader.FileType.IMAGE;
            icon.setTag(item.getFilePath());
                        if(isInit==false){
                            Bitmap cachedImage1 = imageLoader.getBitmapFromMemCache(item.getFilePath());
                            // type is always IMAGE here, so this branch depends only on whether
                            // the memory cache holds a bitmap for the path.
                            if (cachedImage1 == null && type != null) {
                                if (item.getmDrawable() != null) {
                                    icon.setImageDrawable(item.getmDrawable());
                                }

                                imageLoader.loadBitmap(mContext, icon, new File(item.getFilePath()), type,
                                        new AsyncImageLoader.ImageCallback() {
                                            public void imageLoaded(Bitmap imageBitmap,
                                                    String imagePath, ImageView imageView) {
                                                // The callback skips recycled bitmaps, since drawing
                                                // one would fail, and it also stops applying results
                                                // once isInit is true.
                                                if (imageBitmap != null
                                                        && !imageBitmap.isRecycled()&&!isInit) {
                                                    imageView.setImageBitmap(imageBitmap);
                                                }
                                            }
                                        });
                            } else if (cachedImage1 != null) {
                                // A cached but recycled bitmap cannot be drawn, so the placeholder
                                // drawable is shown instead and nothing new is requested.
                                if (cachedImage1.isRecycled()) {
                                    if (item.getmDrawable() != null) {
                                        icon.setImageDrawable(item.getmDrawable());
                                    }
                                    LogUtil.d(TAG,"cachedImage1 isRecycled() ");
                                } else {

                                    icon.setImageBitmap(cachedImage1);
                                    LogUtil.d(TAG," icon.setImageBitmap(cachedImage1) ");
                                }
                            }
                        }else{
                            // In this branch only the cache and the placeholder are used, and no
                            // new load is started.
                            Bitmap cachedImage1 = imageLoader.getBitmapFromMemCache(item.getFilePath());
                            if(cachedImage1!=null&&(!cachedImage1.isRecycled())){
                                icon.setImageBitmap(cachedImage1);
                            }else{
                                if (item.getmDrawable() != null) {
                                    icon.setImageDrawable(item.getmDrawable());
                                }
                            }
                        }

        }

        /**
         * Needs every group's detail list to be non-null, because size() is called on it directly.
         */
        @Override
        public int getChildrenCount(int groupPosition) {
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

        /**
         * Every group and child id is 0, and hasStableIds returns false, so the list view tracks
         * rows by position only.
         */
        @Override
        public long getGroupId(int groupPosition) {
            return 0;
        }

        /**
         * Group rows show name and total size, and the whole check area selects or clears all
         * children through CheckGroupItem.
         */
        @Override
        public View getGroupView(final int groupPosition, boolean isExpanded,
                                 View view, ViewGroup parent) {
            final FmDeepCleanItem item = (FmDeepCleanItem) getGroup(groupPosition);
            ViewHolder v;
            if (view == null) {
                li = LayoutInflater.from(getActivity());
                // 关联分组名称（一级菜单）
                view = li.inflate(R.layout.deep_clean_list_group_text_item, null);
                v = new ViewHolder();
                v.text_name = (TextView) view.findViewById(R.id.item_name);
                v.text_size = (TextView) view.findViewById(R.id.item_size);
                v.indicator=(ImageView) view.findViewById(R.id.indicator);
                v.all_check_item=(CheckBox) view.findViewById(R.id.all_check_item);
                v.all_check_ll=(RelativeLayout) view.findViewById(R.id.all_check_ll);
                v.all_check_ll.setTag(v);
                view.setTag(v);
            } else {
                v = (ViewHolder) view.getTag();
            }

            // INVISIBLE rather than GONE keeps the indicator's space in the layout, so the text
            // does not shift.
            v.indicator.setVisibility(View.INVISIBLE);
            v.text_name.setText(item.getName());
            v.text_size.setText(FormatsizeToolUtils.newFormat(item.getSize().longValue()));

            v.all_check_ll.setVisibility(View.VISIBLE);
            v.all_check_item.setVisibility(View.VISIBLE);
            // The group box mirrors the group's own flag, which CheckGroupItem keeps in step with
            // its children.
            v.all_check_item.setChecked(item.getIs_check());
            v.all_check_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    CheckGroupItem((CheckBox)arg0,item);
                }
            });
            // The surrounding area gets the holder back from the tag set when the row was
            // inflated, so tapping the area acts on the same checkbox as tapping the box itself.
            v.all_check_ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    ViewHolder holder=(ViewHolder) arg0.getTag();
                    CheckGroupItem(holder.all_check_item,item);
                }
            });

            return view;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition,
                int childPosition) {
            return true;
        }
    }

    private ExpandableAdapter adapter;
    private RelativeLayout nothing_ll;
    private ExpandableListView listView;
    private ActionDialog FmDialog=null;
    private Boolean is_ota_message=false;
    private int VisibleItem=0;
    private OnChildScrollListener listener;
    private TextChangeListener text_listener;
    private ProcessKillStopListener processkill_listener;

    @Override
    public void onCreate(Bundle savedInsatnceState) {
        Bundle bundle = getArguments();
        super.onCreate(savedInsatnceState);
    }

    /**
     * Only inflates the layout and finds the empty view and the list; the adapter and listeners
     * wait for onActivityCreated, where the activity context exists.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.deep_cache_fragment, container, false);
        nothing_ll = (RelativeLayout) contentView.findViewById(R.id.nothing_ll);
        listView=(ExpandableListView) contentView.findViewById(R.id.expandable_list_view);
        return contentView;
    }
    @Override
    public void setmImageFetcher(ImageFetcher imageFetcher) {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (Data==null ) {
            Data = new ArrayList<FmDeepCleanItem>();
        }

        // The application context outlives the activity, and it is used for the image loader, for
        // resource strings and for the file browser intent.
        mContext=getActivity().getApplicationContext();

        adapter = new ExpandableAdapter();
        listView.setAdapter(adapter);
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // On the first bind every group is expanded, so all children show without user action.
        for (int i = 0, count = listView.getCount(); i < count; i++) {
            listView.expandGroup(i);
        }

        // Returning false leaves the list view's default expand and collapse behaviour for group
        // taps in place.
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                    int groupPosition, long id) {
                return false;
            }
        });
        // Tapping anywhere on a child row works like tapping its checkbox; returning true marks
        // the click as handled.
        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View view,
                                        final int groupPosition, final int childPosition, long id) {
                ViewHolder v = (ViewHolder)view.getTag();

                CheckItem(v, groupPosition, childPosition);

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
        //判断列表的滑动位置
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                // Once scrolling stops, the listener is told whether the list sits fully at its
                // top. If position 0 is first and its row is wholly visible, OnSrollEnable is
                // called; otherwise OnSrollAble is called.
                if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
                    //数据滚动停止
                    if(listener!=null){
                        if(VisibleItem==0){
                            View firstVisibleItemView = view.getChildAt(0);
                            Rect rect = new Rect();
                            Boolean flag=firstVisibleItemView.getGlobalVisibleRect(rect);
                            // Compares the row's height with the height of its visible rectangle.
                            // A 120-pixel row whose visible rectangle runs from 200 to 320 is
                            // fully shown; if only 40 pixels are visible, the row is clipped and
                            // the list is not at its top.
                            if(flag == true && firstVisibleItemView.getHeight() == rect.bottom - rect.top){
                                listener.OnSrollEnable();
                            }else{
                                listener.OnSrollAble();
                            }
                        }else{
                            listener.OnSrollAble();
                        }
                    }
                }

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {
                // Kept up to date on every scroll event so onScrollStateChanged and getVisibleItem
                // can read the latest first visible position.
                VisibleItem=firstVisibleItem;
            }
        });

        // Starts on the empty view when no data exists; notifyDataSetChanged switches back once
        // items arrive.
        if(Data.size()==0){
            nothing_ll.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A dialog still showing would otherwise outlive the fragment that created it.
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
        return VisibleItem;
    }

    @Override
    public void setProgress_kill_listener(ProcessKillStopListener listener) {
        processkill_listener=listener;
    }

    @Override
    public void setListener(OnChildScrollListener l) {
        listener=l;
    }

    @Override
    public void setTextChageListener(TextChangeListener l) {
        text_listener=l;
    }

    /**
     * Unchecking happens at once, but checking an image file first needs a confirmation dialog.
     * The box is cleared up front so the tap never leaves it ticked unless the positive button is
     * pressed; items of other types that are not checked are left unchecked.
     */
    private void CheckItem(ViewHolder v,int groupPosition,final int childPosition){
        final CleanDetailedItem item = (CleanDetailedItem) adapter.getChild(
                groupPosition, childPosition);
            final CheckBox checkBox = v.check_item;
            checkBox.setChecked(false);

            if (!item.isChecked()) {
                String message="";
                if(item.getmType().equals(CleanDetailedItem.RubbishType.IMAGEFILE)){
                    is_ota_message=false;
                    // Files under the .zuiota folder at the root of external storage get their own
                    // message, and their neutral button opens the system upgrade screen instead of
                    // the file browser.
                    if(item.getFilePath().startsWith(Environment.getExternalStorageDirectory().getAbsolutePath()+"/.zuiota/")){
                        is_ota_message=true;
                        message=mContext.getResources().getString(R.string.cleanmgr_fm_deep_clean_otafile_check_dialog_text);
                    }else{
                        message=mContext.getResources().getString(R.string.cleanmgr_fm_dialog_deepclean_image_description);
                    }
                    String sub_message=FormatsizeToolUtils.newFormat(item.getmCleanItemSize());
                    sub_message=sub_message.replace(" ","");

                // Dismisses any earlier dialog so FmDialog refers to the only one showing, which
                // also keeps is_ota_message in step with the dialog on screen.
                if(FmDialog!=null&&FmDialog.isShowing()){
                    FmDialog.dismiss();
                }
                FmDialog=new ActionDialog.Builder(getActivity())
                .setNegativeButton(R.string.cleanmgr_fm_dialog_cacel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })

                .setPositiveButton(R.string.cleanmgr_fm_dialog_check, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Sets both the model and the box, because the box was cleared at
                                // the start of CheckItem.
                                item.setChecked(true);
                                checkBox.setChecked(true);
                                if(text_listener!=null)text_listener.OnTextChange();
                            }
                        })

                .setNeutralButton((is_ota_message)?R.string.cleanmgr_fm_dialog_ota_upgrade:R.string.cleanmgr_fm_dialog_examine, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Reads the field when clicked; because any earlier dialog is
                                // dismissed first, it still holds the value set for this dialog.
                                if(is_ota_message){

                                    Intent intent = new Intent("com.syteza.intent.SystemUpgradeClient");
                                    String pkgname = mContext.getApplicationContext().getPackageName();
                                    intent.putExtra("start_pkg_name", pkgname);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    try{
                                        // The listener is told to stop with the item's type and
                                        // child position before the upgrade screen starts, and to
                                        // start again if the launch throws, so the stop does not
                                        // stay in effect after a failure.
                                        if(processkill_listener!=null){
                                            processkill_listener.ProcessKillStop(item.getmType(),childPosition);
                                        }
                                        getActivity().startActivity(intent);
                                    }catch(Exception e ){
                                        if(processkill_listener!=null){
                                            processkill_listener.ProcessKillStart(item.getmType());
                                        }
                                        LogUtil.e(TAG,"start ota up error="+e.getMessage());
                                    }
                                }else{
                                    // Opens the file browser at the item's path, titled with the
                                    // item's name; NEW_TASK is added because the intent is built
                                    // on the application context.
                                    Intent intent = new Intent(mContext, FileBrowserActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                                    intent.putExtra("INIT_PATH", item.getFilePath());
                                    intent.putExtra("TITLE_NAME", item.getmCleanItemName());
                                    getActivity().startActivity(intent);
                                }
                            }
                        })
                 .setMessage((is_ota_message)?message:Tools.getDeepCleanString(mContext,message))
                 .show();
                }
            } else {
                // Clears the item without a dialog and tells the listener so displayed totals can
                // update.
                item.setChecked(false);
                if(text_listener!=null)text_listener.OnTextChange();
            }

    }

    /**
     * Applies the same confirm-before-check rule to a whole group. The dialog message is formatted
     * with the number of children and the group name, for example 12 files in a group named
     * Screenshots.
     */
    private void CheckGroupItem(CheckBox dial,final FmDeepCleanItem item){
        if(item.getIs_check()==false){
            // The box is cleared first, so it only turns on through the redraw that follows
            // confirmation.
            dial.setChecked(false);
            if(FmDialog!=null&&FmDialog.isShowing()){
                FmDialog.dismiss();
            }
            FmDialog=new ActionDialog.Builder(getActivity())
            .setNegativeButton(R.string.cleanmgr_fm_dialog_cacel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            })

            .setPositiveButton(R.string.cleanmgr_fm_dialog_check, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Sets the group flag and every child's flag, then redraws so each child
                    // checkbox picks up its new state from the model.
                    item.setIs_check(true);
                    for(CleanDetailedItem sub: item.getDetalList()){
                        sub.setChecked(true);
                    }
                    adapter.notifyDataSetChanged();
                    if(text_listener!=null)text_listener.OnTextChange();
                }
            })
             .setMessage(Tools.getDeepCleanString(mContext,mContext.getResources().getString(R.string.cleanmgr_fm_all_check_dialog_des,
                     ""+item.getDetalList().size(),item.getName())))
             .show();
        }else{
            // Clearing a group clears every child at once, with no dialog.
            item.setIs_check(false);
            for(CleanDetailedItem sub: item.getDetalList()){
                sub.setChecked(false);
            }
            adapter.notifyDataSetChanged();
            if(text_listener!=null)text_listener.OnTextChange();
        }
    }

    /**
     * One holder class serves both row layouts: group rows use the name, size, indicator, group
     * checkbox and check area, while child rows use the icon, child checkbox, name, size,
     * description, sub text and check area.
     */
    private static final class ViewHolder {
        ImageView icon;

        CheckBox check_item;

        TextView text_name;

        TextView text_size;

        ImageView indicator;

        TextView text_describe;

        TextView text_sub;

        RelativeLayout all_check_ll;
        CheckBox all_check_item;
    }
}
