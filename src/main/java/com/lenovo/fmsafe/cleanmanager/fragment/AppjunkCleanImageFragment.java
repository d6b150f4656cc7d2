/*
 * Shows found duplicate photos as an expandable list: each group row is one month, and each child
 * row is a GridView of thumbnails for one set of duplicate photos in that month. Both adapters
 * read the shared Data list through getData() on every call, so a caller replaces the list with
 * setData or getInstance and then calls notifyDataSetChanged. Ticking a thumbnail sets that
 * photo's flag and recomputes the month's flag in CheckData. Ticking a whole month goes through
 * CheckGroupItem, which asks for confirmation before selecting. The scroll listener calls
 * mImageFetcher without a null check, so setmImageFetcher must run before the list can be
 * scrolled.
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lenovo.fmsafe.cleanmanager.activity.DuplicationPhotoShowActivity;
import com.lenovo.safecenter.cleanmanager.CleanDetailedItem;
import com.lenovo.safecenter.cleanmanager.R;
import com.lenovo.safecenter.cleanmanager.database.DupulicationPhotoDateGroup;
import com.lenovo.safecenter.cleanmanager.database.DupulicationPhotoGroup;
import com.lenovo.safecenter.cleanmanager.database.DupulicationPhotoInfo;
import com.lenovo.safecenter.cleanmanager.imagebrowser.util.ImageFetcher;
import com.lenovo.safecenter.cleanmanager.imagebrowser.util.Utils;
import com.lenovo.safecenter.cleanmanager.utils.CleanDateUtil;
import com.lenovo.safecenter.cleanmanager.utils.FormatsizeToolUtils;
import com.lenovo.safecenter.cleanmanager.utils.Tools;
import com.zenderen.utils.log.LogUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import zui.app.ActionDialog;

public final class AppjunkCleanImageFragment extends BaseFragment {

    private static final String TAG = "AppjunkCleanImageFragment";
    private String mContent = "???";
    private OnChildScrollListener listener;
    /**
     * Three-level model: date groups hold duplicate sets, and each set holds photo infos. It may
     * be null until onActivityCreated replaces a null value with an empty list.
     */
    private List<DupulicationPhotoDateGroup> Data;
    private ExpandableListView listView;
    private ExpandableAdapter adapter;
    private RelativeLayout nothing_ll;
    private TextView nothing_text;
    private TextChangeListener text_listener;
    private Context mContext;

    /**
     * Written by onScroll on every scroll event. It is read when scrolling stops and by
     * getVisibleItem.
     */
    private int VisibleItem = 0;// 第一个item的位置
    /**
     * Kept so that an open confirmation is dismissed before a new one is built, and again in
     * onDestroy.
     */
    private ActionDialog FmDialog = null;
    private Boolean is_ota_message = false;
    private com.lenovo.fmsafe.cleanmanager.fragment.BaseFragment.ProcessKillStopListener processkill_listener;
    private ImageFetcher mImageFetcher;

    public List<DupulicationPhotoDateGroup> getData() {
        return Data;
    }

    public void setData(List<DupulicationPhotoDateGroup> data) {
        Data = data;
    }

    /**
     * The list is kept in a field, not in the arguments bundle. If the platform recreates the
     * fragment, Data starts as null and onActivityCreated shows an empty list.
     */
    public static AppjunkCleanImageFragment getInstance(List<DupulicationPhotoDateGroup> data) {
        AppjunkCleanImageFragment fm = new AppjunkCleanImageFragment();
        fm.setData(data);
        return fm;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Bundle bData = getArguments();
        super.onCreate(savedInstanceState);

    }

    @Override
    public void notifyDataSetChanged(Boolean is_end) {
        LogUtil.d(TAG, "notifyDataSetChanged bigfile=" + is_end);
        // The adapter is only created in onActivityCreated; before that there is nothing to
        // refresh.
        if(Data.size()==0){
            	if(adapter!=null) adapter.notifyDataSetChanged();
    			if(nothing_ll!=null) nothing_ll.setVisibility(View.VISIBLE);
    			if(listView!=null) listView.setVisibility(View.GONE);
            return;
        }
        if(nothing_ll!=null) nothing_ll.setVisibility(View.GONE);
        if(listView!=null) listView.setVisibility(View.VISIBLE);
        if (adapter != null) {
        	 // Re-setting the adapter resets all groups to collapsed. Directly afterwards
        	 // getCount() equals the number of months, so the loop expands each month once.
        	 if(is_end){
        		 if(listView!=null) {
                     listView.setAdapter(adapter);
                     int count = listView.getCount();
                     for (int i = 0; i < count; i++) {
                     	listView.expandGroup(i);
                     }
        		 }
        	 }else{
        		int   mItemCount=0;
        		  for(DupulicationPhotoDateGroup group:getData()){
        	          	Iterator<DupulicationPhotoGroup> Data2 = group.getPhotoGroupList().iterator();
        	          	while (Data2.hasNext()) {
    	            		Iterator<DupulicationPhotoInfo> Data3 = Data2.next().getPhotoGroupList().iterator();
    	            		while (Data3.hasNext()){
    	            			DupulicationPhotoInfo infod=Data3.next();
    	            				mItemCount++;
    	            		}
        	          	}
        		  	}
        	
            // While results are still arriving, the rows refresh without re-attaching the adapter,
            // so expansion state and scroll position stay as they are.
            adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The panel, list and text views found here are used by onActivityCreated, which the
        // platform calls after this method.
        View v = inflater.inflate(R.layout.deep_cache_fragment, container, false);
        nothing_ll = (RelativeLayout) v.findViewById(R.id.nothing_ll);
        listView = (ExpandableListView) v.findViewById(R.id.expandable_list_view);
        nothing_text = (TextView) v.findViewById(R.id.nothing_text);
        nothing_text.setText(R.string.cleanmgr_fm_deepclean_nothing_sub);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if(Data==null) Data = new ArrayList<DupulicationPhotoDateGroup>();
        // The application context is used for grid inflation, for the viewer intent and for the
        // dialog strings.
        mContext = getActivity().getApplicationContext();
        adapter = new ExpandableAdapter();

        listView.setAdapter(adapter);
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // All groups are collapsed right after setAdapter, so getCount() is the month count here.
        // expandGroup takes group positions, so expanding earlier groups does not shift later
        // indexes.
        int count = listView.getCount();
        for (int i = 0; i < count; i++) {
        	listView.expandGroup(i);
        }
        
        // Returning true consumes header taps, so a month cannot be collapsed by the user.
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				return true;
			}
		});
        // Returning false leaves child taps to default handling; each thumbnail tap is handled by
        // the grid's own item listener.
        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				return false;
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
                // Thumbnail loading pauses during a fling only on devices older than Honeycomb,
                // and any other scroll state resumes it.
                if (scrollState == SCROLL_STATE_FLING) {
                    if (!Utils.hasHoneycomb()) {
                        mImageFetcher.setPauseWork(true);
                    }
                } else {
                    mImageFetcher.setPauseWork(false);
                }
                // When scrolling stops, the parent learns whether the list sits exactly at its
                // top. That is true only if position 0 is first and its view is fully visible. For
                // example, a 120 px first row with 80 px on screen gives a visible height of 80,
                // which is not 120, so OnSrollAble is sent.
                if (scrollState == SCROLL_STATE_IDLE) {
                    if (listener != null) {
                        if (VisibleItem == 0) {
                            View child = view.getChildAt(0);
                            Rect rect = new Rect();
                            if (child.getGlobalVisibleRect(rect) && child.getHeight() == (rect.bottom - rect.top)) {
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
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                VisibleItem = firstVisibleItem;
            }

        });
        if(Data.size()==0){
        nothing_ll.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);
        }
    }


    /**
     * Groups are month entries and children are duplicate sets, each drawn as a GridView. Every id
     * is 0 and hasStableIds is false, so rows are matched by position.
     */
    private class ExpandableAdapter extends BaseExpandableListAdapter {

		@Override
		public boolean hasStableIds() {
			return false;
		}

        private static final int TYPE_TEXT = 0;
        private static final int TYPE_NORMAL = 1;
        private LayoutInflater inflater;
		
		@Override
		public DupulicationPhotoGroup getChild(int groupPosition,
				int childPosition) {
			// A month whose set list is null yields a null child here.
			if (getData().get(groupPosition).getPhotoGroupList() == null) {
				return null;
			}
			return getData().get(groupPosition).getPhotoGroupList()
					.get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return 0;
		}

		@Override
		public View getChildView(final int groupPosition, final int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			
			final DupulicationPhotoGroup group = getChild(groupPosition, childPosition);

			GridView gridView;
            // A recycled child row already holds its GridView in its tag, so only new rows are
            // inflated.
            if (convertView == null) {
				inflater = LayoutInflater.from(getActivity());
                convertView = inflater.inflate(R.layout.appjunk_griwlist_item, null);
                gridView = (GridView) convertView.findViewById(R.id.dupulication_gridview);
                convertView.setTag(gridView);
            } else {
                gridView = (GridView) convertView.getTag();
            }
            // Every set after the first in a month gets top padding; the first one has its padding
            // reset to zero, because recycled rows may carry either.
            if(childPosition!=0)
            gridView.setPadding(0,getActivity().getResources().getDimensionPixelOffset(R.dimen.list_margin_right), 0, 0);
            else
            gridView.setPadding(0, 0, 0, 0);
            // A recycled grid keeps its adapter and is only pointed at the new month and set
            // index, which avoids building a new adapter on every bind.
            if (gridView.getAdapter() != null) {
                ((ImageBrowserGridAdapter) gridView.getAdapter()).bindItem(getGroup(groupPosition),childPosition);
            } else {
                gridView.setAdapter(new ImageBrowserGridAdapter(mContext, getGroup(groupPosition),childPosition));
            }
            // The listener is replaced on each bind, so it captures the current group and child
            // positions of this row.
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                    // The viewer gets the month index, the set index within it and the tapped cell
                    // index. The three values locate a photo in the same three-level model.
                    Intent intent = new Intent(mContext,DuplicationPhotoShowActivity.class);
                    intent.putExtra("groupPosition", groupPosition);
                    intent.putExtra("childPosition", childPosition);
                    intent.putExtra("position", position);
                    	
                    	System.gc();
                    if (processkill_listener != null) {
                        // The registered listener is told that an image item at the tapped cell
                        // position is being opened, before the viewer starts.
                        processkill_listener.ProcessKillStop(CleanDetailedItem.RubbishType.IMAGEFILE,position);
                    }
                   
                    // Started through the activity, so the result for request code 101 reaches the
                    // activity's onActivityResult, not this fragment.
                    getActivity().startActivityForResult(intent,101);

                }
            });
            return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			 return getData().get(groupPosition).getPhotoGroupList().size();
		}

		@Override
		public DupulicationPhotoDateGroup getGroup(int groupPosition) {
            return getData().get(groupPosition);
		}

		@Override
		public int getGroupCount() {
            return getData().size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return 0;
		}



		@Override
		public View getGroupView(final int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			final DupulicationPhotoDateGroup item = getGroup(groupPosition);
			final ViewHolder vHolder;
            if (convertView == null) {
				inflater = LayoutInflater.from(getActivity());
                convertView = inflater.inflate(R.layout.deep_clean_list_group_text_item, null);
                vHolder = new ViewHolder();
                vHolder.text_name = (TextView) convertView.findViewById(R.id.item_name);
                vHolder.text_size = (TextView) convertView.findViewById(R.id.item_size);
                vHolder.indicator = (ImageView) convertView.findViewById(R.id.indicator);
                vHolder.all_check_item = (CheckBox) convertView.findViewById(R.id.all_check_item);
                vHolder.all_check_ll = (RelativeLayout) convertView.findViewById(R.id.all_check_ll);
                vHolder.all_check_ll.setTag(vHolder);
                convertView.setTag(vHolder);
            } else {
                vHolder = (ViewHolder) convertView.getTag();
            }
            convertView.findViewById(R.id.split_view).setVisibility(View.GONE);
            vHolder.indicator.setBackgroundResource(R.drawable.deep_clean_grounp_up);
            // The day is set to 1 before the month. Otherwise, on the 31st a lenient Calendar
            // would roll a shorter month into the next one.
            Calendar c=Calendar.getInstance() ;
            c.set(Calendar.DAY_OF_MONTH, 1);
            Log.e("imagetest","item.getDate().substring(4,5))＝"+item.getDate().substring(4,item.getDate().length()));
		    // The date string holds a four-digit year first; the remaining characters are the
		    // one-based month. Calendar months are zero-based, hence the minus one.
		    c.set(c.YEAR, Integer.parseInt(item.getDate().substring(0, 4)));
		    
		    c.set(c.MONTH, Integer.parseInt(item.getDate().substring(4, item.getDate().length()))-1);
		    String datedes=CleanDateUtil.getDateString(c.getTime(),CleanDateUtil.NOW_DATE);
		    vHolder.text_name.setText(datedes);
            vHolder.text_size.setText(FormatsizeToolUtils.newFormat(item.getFileSize()));
            // The indicator is hidden, and the select-all row and checkbox are gone. Month rows
            // are display-only, although the checkbox state is still bound from the model.
            vHolder.indicator.setVisibility(View.INVISIBLE);
            vHolder.all_check_ll.setVisibility(View.GONE);
            vHolder.all_check_item.setVisibility(View.GONE);
            vHolder.all_check_item.setChecked(item.isChecked());
            vHolder.all_check_item.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    CheckBox c = (CheckBox) v;
                    CheckGroupItem(c, item);

                }
            });
            // The tag of the select-all row is the row's holder, which is how a tap on the row
            // reaches its checkbox.
            vHolder.all_check_ll.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ViewHolder holder = (ViewHolder) v.getTag();
                    CheckBox c = holder.all_check_item;
                    CheckGroupItem(c, item);
                }
            });
            convertView.setBackgroundColor(getResources().getColor(R.color.fmsafe_list_item_normal));

            return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

	

	}

    /**
     * Holds the views of a month row, found once when the row is inflated and then reused through
     * the row's tag.
     */
    private static final class ViewHolder {
        ImageView icon;
        TextView text_name;
        TextView text_size;
        TextView text_describe;
        CheckBox check_item;
        TextView text_sub;
        ImageView indicator;
        CheckBox all_check_item;
        RelativeLayout all_check_ll;
    }

    /**
     * Lists the photos of one duplicate set: mPosition selects the set inside the bound month's
     * list. Each call reads through the model again, so it always reflects current checked flags.
     */
    public class ImageBrowserGridAdapter extends BaseAdapter {
        private final Context mContext;

        private DupulicationPhotoDateGroup dupulicationPhotoDateGroup;
        private int mPosition;
        public ImageBrowserGridAdapter(Context context, DupulicationPhotoDateGroup group,int position) {
            mContext = context;
            this.dupulicationPhotoDateGroup = group;
            this.mPosition = position;
        }
        /**
         * Used when a recycled grid is shown for another month or set. The refresh redraws its
         * cells.
         */
        public void bindItem(DupulicationPhotoDateGroup group,int position) {
            this.dupulicationPhotoDateGroup= group;
            this.mPosition = position;
            notifyDataSetChanged();
        }
        @Override
        public int getCount() {
            // A set with a null photo list shows no cells.
            if (dupulicationPhotoDateGroup.getPhotoGroupList().get(mPosition).getPhotoGroupList() == null) {
                return 0;
            }
            return dupulicationPhotoDateGroup.getPhotoGroupList().get(mPosition).getPhotoGroupList().size();
        }

        @Override
        public DupulicationPhotoInfo getItem(int position) {
            return dupulicationPhotoDateGroup.getPhotoGroupList().get(mPosition).getPhotoGroupList().get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View view = null;

            if (convertView == null) {

                view = LayoutInflater.from(mContext).inflate(R.layout.appjunk_griwlist_image_item, null);
                ViewHolder vHolder=new ViewHolder();
                vHolder.groupFirstPhoto = (ImageView) view.findViewById(R.id.cleanmgr_group_firstimage);
                vHolder.checkbox = (CheckBox) view.findViewById(R.id.checkbox);
                view.setTag(vHolder);
            } else {
                view = convertView;
            }
            
            Log.e("imagetest","position="+position);
            Log.e("imagetest","mPosition="+mPosition);
            final DupulicationPhotoInfo dupulicationPhotoInfo = getItem(position);
            Log.e("imagetest", "-----");
            Log.e("imagetest", "tab dupulicationPhotoInfo.path=" + dupulicationPhotoInfo.getFilePath());
            Log.e("imagetest", "tab dupulicationPhotoInfo.ischeck=" + dupulicationPhotoInfo.isChecked());
            CheckBox checkbox = (CheckBox) view.findViewById(R.id.checkbox);
            // Cells are recycled, so the checkbox is always set from the photo's flag, never left
            // from a previous photo.
            if (dupulicationPhotoInfo.isChecked()) {
                Log.e("imagetest", "setchecked= true");
                checkbox.setChecked(true);
            } else {
                Log.e("imagetest", "setchecked= flase");
                checkbox.setChecked(false);
            }
            
            final ImageView image = ((ViewHolder) view.getTag()).groupFirstPhoto;
            final ImageView cover = (ImageView) view.findViewById(R.id.cleanmgr_group_cover);
            if (dupulicationPhotoInfo != null) {
                if (dupulicationPhotoInfo != null) {
                    // The image view is tagged with the file path before the thumbnail load
                    // starts.
                    image.setTag(dupulicationPhotoInfo.getFilePath());
                    // With no fetcher set, the cell keeps whatever image it showed before.
                    if (mImageFetcher != null) {

                        mImageFetcher.loadThumb(dupulicationPhotoInfo.getFilePath(), image, Utils.FileType.IMAGE, 0);
                    }
                } else {
                    LogUtil.d("hu0hu", "group.getFirstPhoto  is null");
                }
            }

            final ViewHolder vHolder = (ViewHolder) view.getTag();
            checkbox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The toggle reads the model flag, not the checkbox, so the two stay in step
                    // even though the click has already flipped the checkbox.
                    if (!dupulicationPhotoInfo.isChecked()) {

                        vHolder.checkbox.setChecked(true);

                        dupulicationPhotoInfo.setChecked(true);

                        Tools.performItemCheckAnimation(vHolder.groupFirstPhoto, cover, true);
                        // CheckData returns true when the month flag did not change, and only then
                        // is this grid refreshed. When the flag did change, CheckData has already
                        // refreshed the outer adapter, which rebinds the grids.
                        if (CheckData(dupulicationPhotoDateGroup)) {
                            notifyDataSetChanged();
                        }

                    } else {

                        vHolder.checkbox.setChecked(false);
                        dupulicationPhotoInfo.setChecked(false);
                        Tools.performItemCheckAnimation(image, cover, false);
                        if (CheckData(dupulicationPhotoDateGroup)) {
                            notifyDataSetChanged();
                        }

                    }
                }
            });
            return view;
        }
        class ViewHolder {
            ImageView groupFirstPhoto;
            CheckBox checkbox;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps the dialog window from staying attached to a destroyed activity.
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
    public void setProgress_kill_listener(com.lenovo.fmsafe.cleanmanager.fragment.BaseFragment.ProcessKillStopListener processkill_listener) {
        this.processkill_listener = processkill_listener;
    }

    @Override
    public void setListener(OnChildScrollListener listener) {
        this.listener = listener;
    }

    @Override
    public void setTextChageListener(TextChangeListener listener) {
        this.text_listener = listener;
    }

    /**
     * For a month that is not selected, the checkbox is reset to unchecked, and selection happens
     * only when the dialog is confirmed. An already selected month is cleared at once, with no
     * dialog. In both paths the outer list refreshes and the text listener is told.
     */
    private void CheckGroupItem(final CheckBox c, final DupulicationPhotoDateGroup item) {
        if (!item.isChecked()) {// 未选中该分组
            c.setChecked(false);
            // Only one confirmation dialog is open at a time.
            if (FmDialog != null && FmDialog.isShowing()) {
                FmDialog.dismiss();
            }
            // The count covers photos across every set in the month. For example, sets of 3 and 2
            // photos give 5, which goes into the dialog message.
            int mItemCount = 0;
          	
          	Iterator<DupulicationPhotoGroup> Data2 = item.getPhotoGroupList().iterator();
        	while (Data2.hasNext()) {
        		Iterator<DupulicationPhotoInfo> Data3 = Data2.next().getPhotoGroupList().iterator();
        		while (Data3.hasNext()){
        			DupulicationPhotoInfo infod=Data3.next();
        				mItemCount++;
        		}
        		
        	}
            FmDialog = new ActionDialog.Builder(getActivity())
                    .setNegativeButton(R.string.cleanmgr_fm_dialog_cacel,
                            new android.content.DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                    .setPositiveButton(R.string.cleanmgr_fm_dialog_check,
                            new android.content.DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Confirming marks the month and every photo in each of its
                                    // sets, so all of them count as selected.
                                    item.setChecked(true);
                                    Iterator<DupulicationPhotoGroup> Data2 = item.getPhotoGroupList().iterator();
                	            	while (Data2.hasNext()) {
                		            		Iterator<DupulicationPhotoInfo> Data3 = Data2.next().getPhotoGroupList().iterator();
                		            		while (Data3.hasNext()){
                		            			DupulicationPhotoInfo infod=Data3.next();
                		            			infod.setChecked(true);
                		            		}
                                  	}
                                    adapter.notifyDataSetChanged();
                                    if (text_listener != null) {
                                        text_listener.OnTextChange();
                                    }

                                }
                            })
                    .setMessage(Tools.getDeepCleanString(mContext, mContext.getResources().getString(
                    		R.string.cleanmgr_fm_all_check_dialog_des, mItemCount + "",
                            mContext.getResources().getStringArray(R.array.cleanmgr_fm_appjunkclean_tab_array)[1]))).show();

        } else {
            item.setChecked(false);
            Iterator<DupulicationPhotoGroup> Data2 = item.getPhotoGroupList().iterator();
            while (Data2.hasNext()) {
                Iterator<DupulicationPhotoInfo> Data3 = Data2.next().getPhotoGroupList().iterator();
                while (Data3.hasNext()) {
                    DupulicationPhotoInfo infod = Data3.next();
                    infod.setChecked(false);
                }

            }

            adapter.notifyDataSetChanged();
            if (text_listener != null) {
                text_listener.OnTextChange();
            }
        }

    }

    /**
     * The same fetcher serves the scroll pause and resume calls and every thumbnail load in the
     * grids.
     */
    @Override
    public void setmImageFetcher(ImageFetcher fetcer) {
        mImageFetcher = fetcer;

    }

    /**
     * The month counts as selected only when every photo in every set is checked; a month with no
     * sets counts as selected. break leaves only the inner loop, but isChecked stays false once
     * cleared. The text listener is told on every call.
     */
    private boolean CheckData(DupulicationPhotoDateGroup item) {// 若有未选中的将父选择框关闭
        boolean old = item.isChecked();
        boolean isChecked = true;
        Iterator<DupulicationPhotoGroup> Data2 = item.getPhotoGroupList().iterator();
        while (Data2.hasNext()) {
            Iterator<DupulicationPhotoInfo> Data3 = Data2.next().getPhotoGroupList().iterator();
            while (Data3.hasNext()) {
                DupulicationPhotoInfo infod = Data3.next();
                if (!infod.isChecked())
                {
                    isChecked = false;
                    break;
                }
            }
        }

        if (text_listener != null) {
            text_listener.OnTextChange();
        }
        // True exactly when the flag changed. For example, if one photo in a selected month is
        // unticked, old is true and isChecked is false: the month is cleared, the outer list
        // refreshes and false is returned.
        if ((old && !isChecked) || (!old && isChecked)) {
            item.setChecked(isChecked);
            adapter.notifyDataSetChanged();
            return false;
        } else
            return true;
    }

}
