/*
 * Shows grouped clean items in an ExpandableListView whose groups are all expanded, and lets the
 * user tick each child item. Each group is an FmDeepCleanItem and each child is a
 * CleanDetailedItem. The caller passes the list through getInstance before the view exists.
 * onActivityCreated then builds the adapter, wires the listeners and uses the FmSafe launch time
 * to choose between the list, a "nothing" panel and a description panel; notifyDataSetChanged
 * makes that choice again once the list is empty. Row clicks and checkbox clicks both go through
 * CheckItem, which flips the item's checked flag and notifies the TextChangeListener.
 */
package com.lenovo.fmsafe.cleanmanager.fragment;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ExpandableListView.OnGroupCollapseListener;
import android.widget.ExpandableListView.OnGroupExpandListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lenovo.fmsafe.cleanmanager.model.FmDeepCleanItem;
import com.lenovo.safecenter.cleanmanager.CleanDetailedItem;
import com.lenovo.safecenter.cleanmanager.R;
import com.lenovo.safecenter.cleanmanager.external.LaunchTime;
import com.lenovo.safecenter.cleanmanager.imagebrowser.util.ImageFetcher;
import com.lenovo.safecenter.cleanmanager.utils.CleanDateUtil;
import com.lenovo.safecenter.cleanmanager.utils.FormatsizeToolUtils;
import com.zenderen.utils.log.LogUtil;
import com.zenderen.utils.ui.ActivityUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public final class DeepCleanLessUseAppFragment extends BaseFragment {
	private ExpandableListView listView;
	private ExpandableAdapter adpter;
	/**
	 * First visible flat position from the latest onScroll call; the idle-scroll check and
	 * getVisibleItem read it.
	 */
	private int VisibleItem = 0;
	private OnChildScrollListener listener;
	private ProcessKillStopListener processkill_listener;
	private TextChangeListener text_listener;
	private Context mContext;
	/**
	 * Threshold in days: only when the launch time is more than 14 days back can the list or the
	 * "nothing" panel be shown instead of the description panel.
	 */
	private static final int TWO_WEEKS = 14;
	/**
	 * The adapter reads this list directly on every call, so later changes to it appear only after
	 * the adapter is notified.
	 */
	private List<FmDeepCleanItem> Data;
	private static final String TAG = "FmDeepCleanTabActivity";
	private TextView nothing_text,des_text;
	private RelativeLayout nothing_ll,des_ll;
	private ImageView nothing_image, des_image;

	public List<FmDeepCleanItem> getData() {
		return Data;
	}

	public void setData(List<FmDeepCleanItem> data) {
		this.Data = data;
	}

	/**
	 * One holder type serves both row kinds: child rows fill icon, check_item, text_name and
	 * text_size, while group rows fill text_name, text_size and indicator.
	 */
	private static final class ViewHolder {
		ImageView icon;
		CheckBox check_item;
		TextView text_name, text_size;
		ImageView indicator;
	}

	/**
	 * Stores the caller's list reference through setData; a null list is replaced by an empty one
	 * in onActivityCreated.
	 */
	public static DeepCleanLessUseAppFragment getInstance(
			List<FmDeepCleanItem> data) {
		DeepCleanLessUseAppFragment f = new DeepCleanLessUseAppFragment();
		f.setData(data);
		return f;
	}

	/**
	 * Restarts the empty-page animation on des_image when the adapter exists but has no groups;
	 * before onActivityCreated the adapter is null and nothing happens.
	 */
	@Override
	public void lazyLoad() {
		super.lazyLoad();

		if (adpter != null && adpter.getGroupCount() <= 0) {
			ActivityUtil.startEmptyDataAnimation(des_image,
					R.drawable.no_application, true);
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.deep_cache_fragment, container,
				false);
		listView = (ExpandableListView) view
				.findViewById(R.id.expandable_list_view);

		nothing_ll = (RelativeLayout) view.findViewById(R.id.nothing_ll);
		nothing_text = (TextView) view.findViewById(R.id.nothing_text);
		nothing_text.setText(R.string.cleanmgr_fm_deepclean_nothing_app);
		nothing_image = (ImageView) view.findViewById(R.id.nothing_img);
		des_ll = (RelativeLayout) view.findViewById(R.id.des_ll);
		des_image = (ImageView) view.findViewById(R.id.des_img);
		des_text = (TextView) view.findViewById(R.id.des_text);
        
        // Sizes the description icon from the empty-page dimension resources, centres it
        // horizontally and pushes it down by getEmptyIconMarginTop.
        RelativeLayout.LayoutParams modi_params = new RelativeLayout.LayoutParams((int)this.getResources().getDimension(R.dimen.empty_page_icon_width), (int)this.getResources().getDimension(R.dimen.empty_page_icon_height));
        modi_params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        modi_params.topMargin = this.getEmptyIconMarginTop();
        des_image.setLayoutParams(modi_params);
        
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// An empty list lets the adapter's getGroupCount and the Data.size checks below run
		// without a null list.
		if (Data == null) {
			Data = new ArrayList<FmDeepCleanItem>();
		}
		mContext = getActivity().getApplicationContext();
		adpter = new ExpandableAdapter();
		if(listView == null)return;
		listView.setAdapter(adpter);
		listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		// No group is expanded yet, so the flat count equals the group count and the loop expands
		// every group.
		int groupCount = listView.getCount();
		for (int i = 0; i < groupCount; i++) {
			listView.expandGroup(i);
		}

		// Returning true consumes group clicks, so the user can never collapse a group.
		listView.setOnGroupClickListener(new OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				return true;
			}
		});
		// A tap anywhere on a child row toggles it through the row's tagged holder, just like a
		// checkbox tap.
		listView.setOnChildClickListener(new OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				ViewHolder item = (ViewHolder) v.getTag();
				CheckItem(item, groupPosition, childPosition);
				return true;
			}
		});
		listView.setOnGroupCollapseListener(new OnGroupCollapseListener() {
			@Override
			public void onGroupCollapse(int groupPosition) {
			}
		});
		listView.setOnGroupExpandListener(new OnGroupExpandListener() {
			@Override
			public void onGroupExpand(int groupPosition) {
			}
		});
		listView.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The parent is told only when scrolling stops, not on every scroll frame.
				if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
					if (listener != null) {
						// Parent may scroll only when the first item is fully visible at the top
						if (VisibleItem == 0) {
							View firstChild = view.getChildAt(0);
							Rect r = new Rect();
							Boolean flag = firstChild
									.getGlobalVisibleRect(r);
							// Compares the on-screen height of the first row with its full height.
							// For example, a 120 px row clipped to 80 px fails the check, so
							// OnSrollAble is called instead of OnSrollEnable.
							int H = r.bottom - r.top;
							int Height = firstChild.getHeight();
							if (flag && (Height == H)) {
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
		// A launch time of 0 shows the description panel with the time-wrong text, hides the list
		// and skips the day count.
		long fmSafeLaunchTime = LaunchTime.getFmSafeLaunchTime(mContext);
		if (fmSafeLaunchTime == 0) {
			// 显示空页面
			if (des_ll != null) {
				des_ll.setVisibility(View.VISIBLE);
				ActivityUtil.startEmptyDataAnimation(des_image,
						R.drawable.no_application, true);
			}
			if(des_text != null){
				des_text.setText(mContext.getResources().getString(R.string.cleanmgr_fm_lessapp_time_wrong_des));
			}
			if(listView != null){
				listView.setVisibility(View.GONE);
			}
			return;
		}
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date(fmSafeLaunchTime));
		// Calendar months start at 0, so one is added before the year, month and day go to
		// computeDaysFrom.
		int DayBetween = CleanDateUtil.computeDaysFrom(
				calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
				calendar.get(Calendar.DAY_OF_MONTH));
		String deepDay = CleanDateUtil.getDateString(new Date(fmSafeLaunchTime),
				CleanDateUtil.STR_DATE1);
		// deepDay is the launch date in STR_DATE1 format after getDtByStep with 15 is applied; it
		// fills the placeholder in the description text.
		deepDay = CleanDateUtil.getDtByStep(deepDay, 15, CleanDateUtil.STR_DATE1);
		// Example: 20 days and no items shows the "nothing" panel; 20 days with items keeps the
		// list; 10 days always shows the description panel and hides the list.
		if (DayBetween > TWO_WEEKS) {
			// 无应用页面
			if (Data.size() == 0) {
				if (nothing_ll != null) {
					nothing_ll.setVisibility(View.VISIBLE);
					ActivityUtil.startEmptyDataAnimation(nothing_image,
							R.drawable.no_application, true);
				}
				if(listView != null){
					listView.setVisibility(View.GONE);
				}
			}

		} else {
			if (des_ll != null) {
				des_ll.setVisibility(View.VISIBLE);
				ActivityUtil.startEmptyDataAnimation(des_image,
						R.drawable.no_application, true);
			}
			if(des_text != null){
				des_text.setText(mContext.getResources().getString(R.string.cleanmgr_fm_lessapp_des,deepDay));
			}
			if(listView != null){
				listView.setVisibility(View.GONE);
			}
			return;
		}

	}

	private class ExpandableAdapter extends BaseExpandableListAdapter {
		private static final int TYPE_NORMAL = 1;

		private static final int TYPE_TEXT = 0;
		private LayoutInflater li;



		@Override
		public Object getChild(int groupPosition, int childPosition) {
			if (Data.get(groupPosition).getDetalList() == null) {
				return 0;
			} else {
				return Data.get(groupPosition).getDetalList().get(childPosition);
			}

		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// Every child and group id is 0, and hasStableIds returns false.
			return 0;
		}



		@Override
		public View getChildView(final int groupPosition,
				final int childPosition, boolean isLastChild, View convertView,
				ViewGroup parent) {
			// Reuses the holder tagged on a recycled row and inflates the child layout only when
			// there is no row to reuse.
			View v = convertView;
			final CleanDetailedItem data = (CleanDetailedItem) getChild(
					groupPosition, childPosition);
			ViewHolder holder = null;
			if (v == null) {
				li = LayoutInflater.from(getActivity());
				v = li.inflate(R.layout.deep_clean_list_cache_normal_item, null);
				holder = new ViewHolder();
				holder.icon = (ImageView) v.findViewById(R.id.item_icon);
				holder.check_item = (CheckBox) v.findViewById(R.id.item_check);
				holder.text_name = (TextView) v.findViewById(R.id.item_name);
				holder.text_size = (TextView) v.findViewById(R.id.item_size);
				v.setTag(holder);
			} else {
				holder = (ViewHolder) v.getTag();
			}
			if (data.getmDrawable() != null) {
				holder.icon.setBackgroundDrawable(data.getmDrawable());
			}
			// The click listener is rebound on every bind so that a recycled row toggles the item
			// at its current positions.
			final ViewHolder item = (ViewHolder) v.getTag();
			holder.check_item.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					CheckItem(item, groupPosition, childPosition);
				}
			});
			// The checkbox is reset from the model on every bind because a recycled row still
			// shows the previous item's state.
			if (data.isChecked()) {
				holder.check_item.setChecked(true);
			} else {
				holder.check_item.setChecked(false);
			}
			holder.text_name.setText(data.getmCleanItemName());
			holder.text_size.setText(FormatsizeToolUtils.newFormat(data
					.getmCleanItemSize()));
			return v;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// Reads the detail list's size directly, so each group here needs a non-null detail
			// list.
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
			return 0;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			View v = convertView;
			final FmDeepCleanItem data = (FmDeepCleanItem) getGroup(groupPosition);
			ViewHolder holder = null;

			if (v == null) {
				li = LayoutInflater.from(getActivity());
				v = li.inflate(R.layout.deep_clean_list_group_text_item, null);
				holder = new ViewHolder();
				holder.text_name = (TextView) v.findViewById(R.id.item_name);
				holder.text_size = (TextView) v.findViewById(R.id.item_size);
				holder.indicator = (ImageView) v.findViewById(R.id.indicator);
				v.setTag(holder);
			} else {
				holder = (ViewHolder) v.getTag();
			}

			// Group rows show only the name; the indicator, the less-app image and the size are
			// hidden on every bind.
			holder.indicator.setVisibility(View.GONE);
			v.findViewById(R.id.less_app_img).setVisibility(View.GONE);

			holder.text_name.setText(data.getName());
			holder.text_size.setVisibility(View.GONE);

			return v;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

	}

	/**
	 * With an empty list this makes the same panel choice as onActivityCreated, but counts days
	 * with getDayBetween from the launch time to now. Because the list is already empty, more than
	 * 14 days always shows the "nothing" panel.
	 */
	@Override
	public void notifyDataSetChanged(Boolean editstatus) {

		LogUtil.d(TAG, "notifyDataSetChanged less="+ editstatus);
		if (Data.size()==0) {
			adpter.notifyDataSetChanged();
			long fmSafeLaunchTime = LaunchTime.getFmSafeLaunchTime(mContext);
			if (fmSafeLaunchTime == 0) {
				// 显示空页面
				if (des_ll != null) {
					des_ll.setVisibility(View.VISIBLE);
					ActivityUtil.startEmptyDataAnimation(des_image,
							R.drawable.no_application, true);
				}
				if(des_text != null){
					des_text.setText(mContext.getResources().getString(R.string.cleanmgr_fm_lessapp_time_wrong_des));
				}
				if(listView != null){
					listView.setVisibility(View.GONE);
				}
				return;
			}
			int DayBetween = CleanDateUtil.getDayBetween(new Date(fmSafeLaunchTime), new Date(System.currentTimeMillis()));
			String deepDay = CleanDateUtil.getDateString(new Date(fmSafeLaunchTime),
					CleanDateUtil.STR_DATE1);
			deepDay = CleanDateUtil.getDtByStep(deepDay, 15, CleanDateUtil.STR_DATE1);
			if(DayBetween > TWO_WEEKS){
				// 无应用页面
				if (nothing_ll != null) {
					nothing_ll.setVisibility(View.VISIBLE);
					ActivityUtil.startEmptyDataAnimation(nothing_image,
							R.drawable.no_application, true);
				}
				if(listView != null){
					listView.setVisibility(View.GONE);
				}
			}else {
				if (des_ll != null) {
					des_ll.setVisibility(View.VISIBLE);
					ActivityUtil.startEmptyDataAnimation(des_image,
							R.drawable.no_application, true);
				}
				if(des_text != null){
					des_text.setText(mContext.getResources().getString(R.string.cleanmgr_fm_lessapp_des,deepDay));
				}
				if(listView != null){
					listView.setVisibility(View.GONE);
				}
			}
		} else {
			// While editstatus is true the adapter is not refreshed, so the visible rows stay as
			// they are.
			if (adpter != null && !editstatus) {
				adpter.notifyDataSetChanged();
			}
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
	public void setProgress_kill_listener(
			ProcessKillStopListener processkill_listener) {
		this.processkill_listener = processkill_listener;
	}

	/**
	 * The image fetcher is ignored; icons come from each item's drawable.
	 */
	@Override
	public void setmImageFetcher(ImageFetcher mImageFetcher) {

	}

	@Override
	public void setListener(OnChildScrollListener listener) {
		this.listener = listener;
	}

	/**
	 * Flips the model's checked flag first and then copies it to the row's checkbox, so both show
	 * the same state. For example, an unchecked item becomes checked in both places, and then the
	 * text listener is notified.
	 */
	private void CheckItem(ViewHolder item, int groupPosition, int childPosition) {

		CleanDetailedItem data = (CleanDetailedItem) adpter.getChild(
				groupPosition, childPosition);
		CheckBox check_item = item.check_item;
		data.setChecked(!data.isChecked());
		check_item.setChecked(data.isChecked());
		if (text_listener != null) {
			text_listener.OnTextChange();
		}

	}

	@Override
	public void setTextChageListener(TextChangeListener listener) {
		this.text_listener = listener;
	}

	/**
	 * Stops the empty-page animations on both panel images when the fragment is destroyed.
	 */
	@Override
    public void onDestroy() {
        super.onDestroy();
        ActivityUtil.releaseEmptyDataAnimation(nothing_image);
        ActivityUtil.releaseEmptyDataAnimation(des_image);
    }

}
