/*
 * Shows deep-clean video results as an ExpandableListView of groups (FmDeepCleanItem), each
 * holding CleanDetailedItem children. It lets the user tick single videos or, after a confirmation
 * dialog, a whole group, and it opens a tapped video in a gallery app. The inner adapter reads the
 * Data list directly, and check state is stored on the items themselves. CheckchildItem and
 * CheckGroupItem keep a group's flag in step with its children and then fire TextChangeListener so
 * the host can refresh its totals. Data comes from getInstance or setData; notifyDataSetChanged
 * switches between the empty placeholder and the list, building a new adapter and re-expanding
 * every group when needed. The host injects the image fetcher and the listeners through setters.
 */
package com.lenovo.fmsafe.cleanmanager.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.lenovo.fmsafe.cleanmanager.model.FmDeepCleanItem;
import com.lenovo.fmsafe.cleanmanager.model.FmDeepItemType;
import com.lenovo.safecenter.cleanmanager.CleanDetailedItem;
import com.lenovo.safecenter.cleanmanager.R;
import com.lenovo.safecenter.cleanmanager.imagebrowser.util.ImageFetcher;
import com.lenovo.safecenter.cleanmanager.imagebrowser.util.Utils;
import com.lenovo.safecenter.cleanmanager.utils.FormatsizeToolUtils;
import com.lenovo.safecenter.cleanmanager.utils.Tools;
import com.zenderen.utils.log.LogUtil;
import com.zenderen.utils.ui.ActivityUtil;
import com.nineoldandroids.view.ViewHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import zui.app.ActionDialog;

public final class DeepCleanVedioFragment extends BaseFragment
{

    private static final String TAG = "DeepCleanVedioFragment";

    private OnChildScrollListener	listener;
    private ExpandableListView		listView;
    /**
     * Group list shared by reference with the adapter; setData stores the caller's list itself, so
     * the caller's later changes show up after a notify.
     */
    private List<FmDeepCleanItem>	Data;

    /**
     * First visible flat position from the last onScroll; stays -1 until the list has scrolled
     * once.
     */
    private int						start_index	= -1;
    /**
     * Exclusive end of the visible range: firstVisibleItem + visibleItemCount, so 3 + 5 gives 8.
     */
    private int						end_index	= -1;
    /**
     * Reported to the host through getVisibleItem; stays 0 until the first onScroll.
     */
    private int						VisibleItem	= 0;

    /**
     * Null until onActivityCreated, and replaced with a new instance when notifyDataSetChanged
     * rebuilds the list.
     */
    private ExpandableAdapter		adpter;
    private ImageFetcher			mImageFetcher;
    private Context					mContext;
    private TextChangeListener		text_listener;
    /**
     * Only the latest group-confirmation dialog is kept, so an older one can be dismissed before a
     * new one opens and again in onDestroy.
     */
    private ActionDialog			FmDialog	= null;

    private RelativeLayout			nothing_ll;
    private TextView				nothing_text;
    private ImageView				des_img;

    /**
     * Shared by group rows and child rows; each row type fills only the fields it uses and leaves
     * the rest null.
     */
    private final static class ViewHolder
    {
        ImageView	icon;
        TextView	text_name;
        TextView	text_size;
        TextView	text_describe;
        TextView	text_sub;
        CheckBox	check_item;
        CheckBox	all_check_item;
        RelativeLayout all_check_ll;
        ImageView	indicator;
        ImageView	itemDivider;
        LinearLayout dividerLayout;
        ImageView	dividerLight;
        ImageView	dividerDark;
    }

    private ProcessKillStopListener	processkill_listener;

    public List<FmDeepCleanItem> getData()
    {
        return Data;
    }

    public void setData(List<FmDeepCleanItem> data)
    {
        this.Data = data;
    }

    /**
     * Creates the fragment and hands it the group list; a fragment built any other way gets an
     * empty list in onActivityCreated.
     */
    public static DeepCleanVedioFragment getInstance(List<FmDeepCleanItem> data)
    {

        DeepCleanVedioFragment fm = new DeepCleanVedioFragment();
        fm.setData(data);
        return fm;
    }

    /**
     * adpter is null before onActivityCreated, so the empty-data animation only runs once the list
     * exists and has no groups.
     */
    @Override
    public void lazyLoad()
    {
        super.lazyLoad();
        if(adpter!=null&&adpter.getGroupCount()<=0){
        	ActivityUtil.startEmptyDataAnimation(des_img, R.drawable.no_data, true);
        }
    }
    
    /**
     * Calls Data.size(), so Data must already be set, by setData or by onActivityCreated. With
     * rescan true, or with no adapter yet, a new adapter is built and every group expanded; with
     * rescan false only a refresh is sent.
     */
    @Override
    public void notifyDataSetChanged(Boolean rescan)
    {
        LogUtil.d(TAG,"notifyDataSetChanged media=" + rescan);
        
        // No groups: the placeholder is shown with its animation and the list is hidden; each view
        // is null-checked because this can run before onCreateView.
        if(Data.size() == 0){
        	if(adpter != null){
            	adpter.notifyDataSetChanged();
            }
            if(nothing_ll != null){
            	nothing_ll.setVisibility(View.VISIBLE);
            	ActivityUtil.startEmptyDataAnimation(des_img, R.drawable.no_data, true);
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
        	if(adpter != null){
            	if(rescan){
            		if(listView != null){
		                // setAdapter starts with every group collapsed, so each new adapter is
		                // followed by expanding all groups.
		                adpter = new ExpandableAdapter();
		                listView.setAdapter(adpter);
		                // All groups are collapsed at this point, so getCount equals the group
		                // count and the loop reaches each group once.
		                int count = listView.getCount();
		                for (int i = 0; i < count; i++)
		                {
		                    listView.expandGroup(i);
		                }
			        }
            	}else{
            		// The adapter is kept, so groups that are already expanded stay as they are.
            		adpter.notifyDataSetChanged();
            	}
            }else{
            	if(listView != null){
	                adpter = new ExpandableAdapter();
	                listView.setAdapter(adpter);
	                int count = listView.getCount();
	                for (int i = 0; i < count; i++)
	                {
	                    listView.expandGroup(i);
	                }
		        }
            }
        }
        
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        @SuppressWarnings("unused")
        Bundle args = getArguments();
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
    	View view = inflater.inflate(R.layout.deep_cache_fragment, container, false);
    	
    	listView = (ExpandableListView) view.findViewById(R.id.expandable_list_view);
    	
    	nothing_ll = (RelativeLayout) view.findViewById(R.id.nothing_ll);
    	nothing_text = (TextView) view.findViewById(R.id.nothing_text);
    	nothing_text.setText(R.string.cleanmgr_fm_deepclean_nothing_vedio);
        
        des_img = (ImageView) view.findViewById(R.id.nothing_img);
        des_img.setImageResource(R.drawable.no_vedio);
        
        // The empty-state icon gets a fixed size from dimension resources, is centred horizontally
        // and is placed below a top margin supplied by the base class.
        RelativeLayout.LayoutParams params  = new RelativeLayout.LayoutParams((int)getResources().getDimension(R.dimen.empty_page_icon_width), (int)getResources().getDimension(R.dimen.empty_page_icon_height));
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.topMargin = getEmptyIconMarginTop();
        des_img.setLayoutParams(params);
        
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        
	// Stands in for a fragment that never got data, so the adapter and the size checks below have
	// a list to read.
	if(Data == null) {
		Data = new ArrayList<FmDeepCleanItem>();
	}
        adpter = new ExpandableAdapter();
        // The application context is used for the FileProvider URI, toasts and strings, so it is
        // not bound to the activity's lifetime.
        mContext = getActivity().getApplicationContext();
        
        listView.setAdapter(adpter);

        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        // Expands every group on first display; nothing in the UI collapses them afterwards.
        int count = listView.getCount();
        for (int i = 0; i < count; i++)
        {
            listView.expandGroup(i);
        }
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener()
        {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id)
            {
                // Consuming the group click stops the list from collapsing or expanding a group on
                // tap.
                return true;
            }
        });

        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener()
        {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id)
            {
                CleanDetailedItem item = (CleanDetailedItem) adpter.getChild(groupPosition, childPosition);
                // Only VIDEOFILE children open a player; taps on any other child are consumed and
                // do nothing.
                if (item.getmType() == CleanDetailedItem.RubbishType.VIDEOFILE)
                {
                    // A content URI from the FileProvider, plus the read-grant flag below, lets
                    // the player app read the private file.
                    Uri imageUri = FileProvider.getUriForFile(mContext, "com.syteza.safecenter.fileprovider", new File(item.getFilePath()));
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.setDataAndType(imageUri, "video/*");
                    // The intent is limited to one gallery package; if that app is missing the
                    // launch throws and the catch shows a toast.
                    intent.setPackage("com.syteza.gallery");
                    // The matching enable call sits after the catch, so it runs whether the launch
                    // succeeds or throws an Exception.
                    Tools.disableDeathOnFileUriExposure();
                    try
                    {
                        intent.putExtra(Intent.EXTRA_RETURN_RESULT, true);
                        // The host is told, with the item type and child position, before the
                        // player starts.
                        if (processkill_listener != null)
                        {
                            LogUtil.d("ProcessKiller","before send broadcast ProcessKillStop from DeepCleanVideoFragment");
                            processkill_listener.ProcessKillStop(item.getmType(),childPosition);
                        }
                        // Started from the activity, so the result for request code 400 goes to
                        // the activity, not to this fragment.
                        getActivity().startActivityForResult(intent, 400);
                    }
                    catch (Exception e)
                    {
                    	Toast.makeText(mContext,mContext.getResources().getString(R.string.cleanmgr_fm_video_notexist), Toast.LENGTH_SHORT).show();
                        LogUtil.e("cleanmanager_", e.getMessage());
                    }
                    Tools.enableDeathOnFileUriExposure();
                }
                return true;
            }
        });

        listView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener()
        {
            @Override
            public void onGroupCollapse(int groupPosition)
            {
            }
        });

        listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener()
        {
            @Override
            public void onGroupExpand(int groupPosition)
            {
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener()
        {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
                // When scrolling goes idle, paused thumbnail loading resumes; a fling only sets
                // the adapter's isInit flag.
                switch (scrollState)
                {
                case SCROLL_STATE_IDLE:
                    mImageFetcher.setPauseWork(false);
                    break;
                case SCROLL_STATE_TOUCH_SCROLL:
                    break;
                case SCROLL_STATE_FLING:
                    adpter.setIsInit(true);
                    break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {
                // Records the visible window on every scroll callback, so getVisibleItem reflects
                // the latest position.
                VisibleItem = firstVisibleItem;
                start_index = firstVisibleItem;
                end_index = firstVisibleItem + visibleItemCount;
            }
        });
        
        if(Data.size() == 0){
        	nothing_ll.setVisibility(View.VISIBLE);
        	ActivityUtil.startEmptyDataAnimation(des_img, R.drawable.no_data, true);
        	listView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
    }

    /**
     * Reads Data on each call rather than a copy, so any change to the list needs
     * notifyDataSetChanged to show.
     */
    private class ExpandableAdapter extends BaseExpandableListAdapter
    {
        private static final int TYPE_TEXT = 0;
        private static final int TYPE_NORMAL = 1;
        private LayoutInflater inflater;
        private Boolean isInit = false;

        public ExpandableAdapter()
        {

        }

        public void setIsInit(Boolean isInit)
        {
            this.isInit = isInit;
        }

        @Override
        public int getGroupTypeCount()
        {
            return 2;
        }

        /**
         * TEXT groups get type 0 and every other group type 1, so a recycled group view is only
         * reused for a group of the same type.
         */
        @Override
        public int getGroupType(int groupPosition)
        {
            FmDeepCleanItem item = (FmDeepCleanItem) getGroup(groupPosition);
            return (item.getType() == FmDeepItemType.TEXT) ? TYPE_TEXT : TYPE_NORMAL;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition)
        {
            // Never reached for a group whose detail list is null, because getChildrenCount
            // reports 0 for it.
            return Data.get(groupPosition).getDetalList().get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition)
        {
            // Every id is 0; hasStableIds returns false, so the list does not rely on ids.
            return 0;
        }

        @Override
        public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
        {
            final CleanDetailedItem item = (CleanDetailedItem) getChild(groupPosition, childPosition);
            final FmDeepCleanItem g_item = (FmDeepCleanItem) getGroup(groupPosition);
            ViewHolder holder = null;
            // A new row stores its holder both on itself and on the check area, so the area's
            // click handler can find the row's checkbox.
            if (convertView == null)
            {
                inflater = LayoutInflater.from(getActivity());
                convertView = inflater.inflate(R.layout.deep_clean_list_child_vedio_item, null);
                holder = new ViewHolder();
                holder.icon = (ImageView) convertView.findViewById(R.id.item_icon);
                holder.check_item = (CheckBox) convertView.findViewById(R.id.item_check);
                holder.text_name = (TextView) convertView.findViewById(R.id.item_name);
                holder.text_size = (TextView) convertView.findViewById(R.id.item_size);
                holder.text_describe = (TextView) convertView.findViewById(R.id.item_describe);
                holder.text_sub = (TextView) convertView.findViewById(R.id.item_sub);
                holder.all_check_ll = (RelativeLayout) convertView.findViewById(R.id.check_ll);
                holder.itemDivider = (ImageView) convertView.findViewById(R.id.split_view);
                holder.all_check_ll.setTag(holder);
                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder) convertView.getTag();
            }
            // Listeners are bound again on every call because a recycled row now shows a different
            // item and group.
            holder.all_check_ll.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    ViewHolder holder = (ViewHolder) view.getTag();
                    CheckchildItem(holder.check_item, item, g_item);
                }
            });

            holder.check_item.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View view)
                {
                    CheckBox check_box = (CheckBox) view;
                    CheckchildItem(check_box, item, g_item);
                }
            });
            // The checkbox is set from the model on every bind; otherwise a recycled row would
            // keep the previous item's tick.
            if (item.isChecked())
            {
                holder.check_item.setChecked(true);
            }
            else
            {
                holder.check_item.setChecked(false);
            }

            holder.text_name.setText(item.getmCleanItemName());
            holder.text_size.setText(FormatsizeToolUtils.newFormat(item.getmCleanItemSize()));
            // An empty summary hides the description line, so the name and size rows close up.
            if (!"".equals(item.getSummary()))
            {
                holder.text_describe.setVisibility(View.VISIBLE);
                holder.text_describe.setText(item.getSummary());
            }
            else
            {
                holder.text_describe.setVisibility(View.GONE);
            }
            // The description is drawn at 60% opacity through nineoldandroids ViewHelper.
            ViewHelper.setAlpha(holder.text_describe, (float) 0.6);
            holder.text_sub.setText(item.getLastmodifytimeString());
            // Thumbnails load only after the host has injected an ImageFetcher through
            // setmImageFetcher.
            if (mImageFetcher != null)
            {
                mImageFetcher.loadThumb(item.getFilePath(), holder.icon, Utils.FileType.VIDEO);
            }

            // The divider shows under every child except the last child of a group that is not the
            // final group. With two groups of three children, group 0 child 2 hides it and group 1
            // child 2 shows it.
            if (((groupPosition + 1) == Data.size()) && ((childPosition + 1) == Data.get(groupPosition).getDetalList().size()))
            {
                holder.itemDivider.setVisibility(View.VISIBLE);
            }
            else if ((childPosition + 1) < Data.get(groupPosition).getDetalList().size())
            {
                holder.itemDivider.setVisibility(View.VISIBLE);
            }
            else
            {
                holder.itemDivider.setVisibility(View.GONE);
            }

            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition)
        {
            // A group with a null detail list shows no children instead of throwing.
            if (Data.get(groupPosition).getDetalList() == null)
            {
                return 0;
            }
            else
            {
                return Data.get(groupPosition).getDetalList().size();
            }
        }

        @Override
        public Object getGroup(int groupPosition)
        {
            return Data.get(groupPosition);
        }

        @Override
        public int getGroupCount()
        {
            return Data.size();
        }

        @Override
        public long getGroupId(int groupPosition)
        {
            return 0;
        }

        @Override
        public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
        {
            final FmDeepCleanItem item = (FmDeepCleanItem) getGroup(groupPosition);
            ViewHolder holder = null;
            if (convertView == null)
            {
                inflater = LayoutInflater.from(getActivity());
                convertView = inflater.inflate(R.layout.deep_clean_list_group_text_item, null);
                holder = new ViewHolder();
                holder.text_name = (TextView) convertView.findViewById(R.id.item_name);
                holder.text_size = (TextView) convertView.findViewById(R.id.item_size);
                holder.indicator = (ImageView) convertView.findViewById(R.id.indicator);
                holder.all_check_item = (CheckBox) convertView.findViewById(R.id.all_check_item);
                holder.all_check_ll = (RelativeLayout) convertView.findViewById(R.id.all_check_ll);
                holder.dividerLayout = (LinearLayout) convertView.findViewById(R.id.stub_line_top);
                holder.dividerLight = (ImageView) convertView.findViewById(R.id.divider_line_on_light);
                holder.dividerDark = (ImageView) convertView.findViewById(R.id.divider_line_on_dark);
                holder.all_check_ll.setTag(holder);
                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder) convertView.getTag();
            }

            // The indicator is given a drawable and then hidden; the final INVISIBLE keeps its
            // space so titles line up.
            holder.indicator.setBackgroundResource(R.drawable.deep_clean_grounp_up);
            holder.indicator.setVisibility(View.GONE);

            // The title combines the group name with its total size formatted by
            // FormatsizeToolUtils.
            holder.text_name.setText(getResources().getString(R.string.cleanmgr_fm_clean_item, item.getName(), FormatsizeToolUtils.newFormat(item.getSize())));
            holder.indicator.setVisibility(View.INVISIBLE);
            // The select-all controls are hidden on group rows, but the checked state and
            // listeners are still bound to them.
            holder.all_check_ll.setVisibility(View.GONE);
            holder.all_check_item.setVisibility(View.GONE);
            holder.all_check_item.setChecked(item.getIs_check());
            holder.all_check_item.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View view)
                {
                    CheckBox check_box = (CheckBox) view;
                    CheckGroupItem(check_box, item);
                } 
            });

            holder.all_check_ll.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View view)
                {
                    ViewHolder holder = (ViewHolder) view.getTag();
                    CheckGroupItem(holder.all_check_item, item);
                }
            });
            
            // dividers
            if (ActivityUtil.isWhiteTheme(getActivity())) {
            		holder.dividerLight.setVisibility(View.VISIBLE);
            		holder.dividerDark.setVisibility(View.GONE);
            	} else {
            		holder.dividerLight.setVisibility(View.GONE);
            		holder.dividerDark.setVisibility(View.VISIBLE);
            	}
            // A top divider separates groups and is left off the first group.
            if(groupPosition > 0) {
            		holder.dividerLayout.setVisibility(View.VISIBLE);
            	} else {
            		holder.dividerLayout.setVisibility(View.GONE);
            	}
        
            return convertView;
        }

        @Override
        public boolean hasStableIds()
        {
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition)
        {
            // Children must be selectable for onChildClick to fire.
            return true;
        }
    }

    @Override
    public int getVisibleItem()
    {
        return VisibleItem;
    }

    @Override
    public void setProgress_kill_listener(ProcessKillStopListener listener)
    {
        processkill_listener = listener;
    }

    @Override
    public void setListener(OnChildScrollListener ListView_scroll)
    {
        listener = ListView_scroll;
    }

    @Override
    public void setTextChageListener(TextChangeListener text_listener)
    {
        this.text_listener = text_listener;
    }

    /**
     * Toggles one child. Checking a child marks the group checked once every child is checked; for
     * example, with two of three checked, ticking the third sets the group flag. Unchecking a
     * child clears the group flag. The adapter is refreshed only when the group flag changes,
     * because the tapped checkbox is set directly.
     */
    private void CheckchildItem(CheckBox cb, CleanDetailedItem child_item, FmDeepCleanItem parent_item)
    {
        if (!child_item.isChecked())
        {
            child_item.setChecked(true);
            cb.setChecked(true);
            Boolean Tag = true;
            // Stops at the first unchecked child; an empty detail list leaves Tag true, which
            // marks the group checked.
            for (CleanDetailedItem detal_item : parent_item.getDetalList())
            {

                if (!detal_item.isChecked())
                {
                    Tag = false;
                    break;
                }
            }
            if (Tag)
            {
                parent_item.setIs_check(true);
                adpter.notifyDataSetChanged();
            }
        }
        else
        {
            child_item.setChecked(false);
            cb.setChecked(false);
            if (parent_item.getIs_check())
            {
                parent_item.setIs_check(false);
                adpter.notifyDataSetChanged();
            }
        }
        // Fires after every toggle so the host can recompute the selected total.
        if (text_listener != null)
        {
            text_listener.OnTextChange();
        }
    }

    /**
     * Checking a whole group goes through a confirmation dialog, and only its positive button
     * ticks the group and all its children. Unchecking a group clears them at once, with no
     * dialog.
     */
    private void CheckGroupItem(CheckBox cb, final FmDeepCleanItem parent_item)
    {
        if (!parent_item.getIs_check())
        {
            // Undoes the tick the click just made; the box turns on only through the adapter
            // refresh after confirmation.
            cb.setChecked(false);
            // Dismisses any earlier dialog so only one confirmation is on screen.
            if (FmDialog != null && FmDialog.isShowing())
            {
                FmDialog.dismiss();
            }
            FmDialog = new ActionDialog.Builder(getActivity())
            .setNegativeButton(R.string.cleanmgr_fm_dialog_cacel, new DialogInterface.OnClickListener()
            {

                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                dialog.dismiss();
            }
            })
            .setPositiveButton(R.string.cleanmgr_fm_dialog_check, new DialogInterface.OnClickListener()
            {

                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    parent_item.setIs_check(true);
                    for (CleanDetailedItem detal_item : parent_item.getDetalList())
                    {
                        detal_item.setChecked(true);
                    }
                    adpter.notifyDataSetChanged();
                    if (text_listener != null)
                    {
                        text_listener.OnTextChange();
                    }
                }
            })
            .setMessageTitle(com.lenovo.safecenter.cleanmanager.utils.Tools.getDeepCleanString(mContext, mContext.getResources().getString(R.string.cleanmgr_fm_all_check_dialog_des, parent_item.getDetalList().size()+"",parent_item.getName())))
            .show();
        }
        else
        {
            parent_item.setIs_check(false);
            for (CleanDetailedItem detal_item : parent_item.getDetalList())
            {
                detal_item.setChecked(false);
            }
            adpter.notifyDataSetChanged();
            if (text_listener != null)
            {
                text_listener.OnTextChange();
            }
        }
    }

    @Override
    public void setmImageFetcher(ImageFetcher mImageFater)
    {
        mImageFetcher = mImageFater;
    }

    @Override
    public void onDestroy()
    {
    	super.onDestroy();
    	// Dismisses an open dialog so it does not outlive the fragment, then releases the
    	// empty-state animation.
    	if (FmDialog != null && FmDialog.isShowing())
    	{
    	    FmDialog.dismiss();
    	}
    	LogUtil.d(TAG,"OnDestroy vedio");
    	ActivityUtil.releaseEmptyDataAnimation(des_img);
    }

    @Override
    public void onResume()
    {
        LogUtil.d(TAG,"onResume vedio");

        super.onResume();
    }
    
    
}
