/*
 * Adapter that feeds health-check results from a HealthForUIControler into an ExpandableListView.
 * Each group is a title row, one per non-empty category, and its children are the controller's
 * items whose weight is the group's weight plus one. addData rebuilds the title list from the
 * controller's counts and then posts a message so that notifyDataSetChanged runs on the handler's
 * thread. When a child row is bound, the item's display text is filled in from its weight. Items
 * that need action get an underlined button that calls click on the matching check item.
 */
package com.lenovo.safecenter.healthcheck;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.safecenter.lib.HealthCheck.HealthForUIControler;
import com.lenovo.safecenter.lib.HealthCheck.model.HealthItemResult;
import com.lenovo.safecenter.lib.HealthCheck.model.HealthKey;
import com.zenderen.utils.log.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class HealthCheckupExpandableAdpter extends BaseExpandableListAdapter {
	private final static String TAG = "HealthCheckupExpandableAdpter";

	/**
	 * Message codes for adapterHandler; REFRESH and PUSH_ITEM both lead to notifyDataSetChanged.
	 */
	private static final int REFRESH = 0;
	private static final int PUSH_ITEM = 1;
	private static final int REMOVE_TITLE = 2;

	/**
	 * Title rows only; it is rebuilt by changeGroup, and child rows are looked up from the
	 * controller on each call.
	 */
	private ArrayList<HealthItemResult> mGroup = new ArrayList<HealthItemResult>();

	/**
	 * Maps category numbers to title labels; changeGroup reads keys 1, 2, 4 and 5.
	 */
	private HashMap<Integer, String> mAllViewType;

	private Context mContext;

	private LayoutInflater mInflater;

	/**
	 * Supplies the per-category counts, the child lists grouped by weight, the scan status and the
	 * clickable check items.
	 */
	private HealthForUIControler mHealthForUIControler;

	public HealthCheckupExpandableAdpter(Context context,
			HealthForUIControler healthForUIControler) {
		mContext = context;
		mHealthForUIControler = healthForUIControler;
		mAllViewType = getViewTypes(context);
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	private static HashMap<Integer, String> getViewTypes(Context context) {
		HashMap<Integer, String> descriptions = new HashMap<Integer, String>();

		descriptions.put(1, context.getString(R.string.danger_item));
		descriptions.put(2, context.getString(R.string.manual_item));
		descriptions.put(3, context.getString(R.string.can_optimization_item));
		descriptions.put(4, context.getString(R.string.has_optimization_item));
		descriptions.put(5, context.getString(R.string.safe_item));

		return descriptions;
	}

	public void refresh() {
		adapterHandler.sendEmptyMessage(REFRESH);
	}

	/**
	 * The Handler is built with no Looper argument, so it is bound to the thread that creates the
	 * adapter; refresh and addData can be called from elsewhere while notifyDataSetChanged still
	 * runs on that thread.
	 */
	private Handler adapterHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH:
				HealthCheckupExpandableAdpter.this.notifyDataSetChanged();
				break;
			// Only msg.what is read; the result object attached by addData is not used here.
			case PUSH_ITEM:
				HealthCheckupExpandableAdpter.this.notifyDataSetChanged();
				break;
			}
		}
	};

	/**
	 * Fills in the text for a finished, safe item. Most keys join a feature label with an
	 * "opened", "set" or "real-time monitor" suffix. Keys not listed leave the content as it was.
	 */
	private void doSetSafeContent(Context context, final HealthItemResult item) {
		LogUtil.d(TAG,
				"doSetSafeContent item.key = " + item.getKey()
						+ " item.weight = " + item.getWeight());
		switch (item.getKey()) {
		case HealthKey.KEY_PROTECT_VIRUS_SWITCH:
			item.setContent(context.getString(R.string.virus_protecting)
					+ context.getString(R.string.opened));
			break;
		case HealthKey.KEY_PROTECT_THIEF_SWITCH:
			item.setContent(context.getString(R.string.against_theft)
					+ context.getString(R.string.opened));
			break;
		case HealthKey.KEY_NO_SET_TRAFFIC_LIMIT:
			item.setContent(context.getString(R.string.traffic_limit)
					+ context.getString(R.string.seted));
			break;
		case HealthKey.KEY_BOOT_SPEED_APP:
			item.setContent(context.getString(R.string.boot_app_safe));

			break;
		case HealthKey.KEY_SCAN_RUNNING_APP_PROCESS:
			item.setContent(context.getString(R.string.no_running_app));

			break;
		case HealthKey.KEY_ANTI_TAPPING:
			item.setContent(context.getString(R.string.antitapping)
					+ context.getString(R.string.opened));
			break;
		case HealthKey.KEY_HARASS_INTERCEPT_SWITCH:
			item.setContent(context.getString(R.string.harass_intercept)
					+ context.getString(R.string.opened));
			break;
		case HealthKey.KEY_SAFE_PAY_MEN_ON:
			item.setContent(context.getString(R.string.safepaymen_protect)
					+ context.getString(R.string.opened));
			break;

		case HealthKey.KEY_SAFE_INPUT_METHOD_ON:
			item.setContent(context.getString(R.string.safeinputmethod_protect)
					+ context.getString(R.string.opened));
			break;

		case HealthKey.KEY_KILL_VIRUS:
			item.setContent(context.getString(R.string.no_virus));
			break;

		case HealthKey.KEY_VIRUS_UPDATE_LIB:
			item.setContent(context.getString(R.string.virus_lib)
					+ context.getString(R.string.updated));
			break;

		case HealthKey.KEY_TRAFFIC_RT_MONITOR:
			item.setContent(context.getString(R.string.traffic)
					+ context.getString(R.string.rt_monitor));
			break;

		case HealthKey.KEY_AD_RT_MONITOR:
			item.setContent(context.getString(R.string.adv)
					+ context.getString(R.string.rt_monitor));
			break;

		case HealthKey.KEY_PRIVATE_RT_MONITOR:
			item.setContent(context.getString(R.string.protect_private)
					+ context.getString(R.string.rt_monitor));
			break;

		case HealthKey.KEY_CHARGE_RT_MONITOR:
			item.setContent(context.getString(R.string.charge_safe)
					+ context.getString(R.string.rt_monitor));
			break;

		case HealthKey.KEY_RUBBISH_RT_MONITOR:
			item.setContent(context.getString(R.string.rubbish)
					+ context.getString(R.string.rt_monitor));
			break;

		case HealthKey.KEY_STORAGE_RT_MONITOR:
			item.setContent(context.getString(R.string.storage)
					+ context.getString(R.string.rt_monitor));
			break;

		case HealthKey.KEY_APP_INSTALL_RT_MONITOR:
			item.setContent(context.getString(R.string.app_install)
					+ context.getString(R.string.rt_monitor));
			break;

		case HealthKey.KEY_UNKNOWN_RT_MONITOR:
			item.setContent(context.getString(R.string.unkonw_number_sign)
					+ context.getString(R.string.rt_monitor));
			break;
		}
	}

	/**
	 * Fills in the text for an item that has already been optimised. For running apps the text
	 * shows the killed count and a formatted size, for cache it shows the cleared size, and for
	 * viruses it shows the kill count. Unlisted keys are left unchanged.
	 */
	private void doSetHasOptimizationContent(Context context,
			final HealthItemResult item) {
		LogUtil.d(TAG,
				"doSetHasOptimizationContent item.key = " + item.getKey()
						+ " item.weight = " + item.getWeight());
		switch (item.getKey()) {
		case HealthKey.KEY_PROTECT_VIRUS_SWITCH:
			item.setContent(context.getString(R.string.virus_protecting)
					+ context.getString(R.string.opened));
			break;

		case HealthKey.KEY_PROTECT_THIEF_SWITCH:
			item.setContent(context.getString(R.string.against_theft)
					+ context.getString(R.string.opened));
			break;
		case HealthKey.KEY_NO_SET_TRAFFIC_LIMIT:
			item.setContent(context.getString(R.string.traffic_limit)
					+ context.getString(R.string.seted));
			break;
		case HealthKey.KEY_BOOT_SPEED_APP:
			item.setContent(context.getString(R.string.boot_app_configed));
			break;
		case HealthKey.KEY_SCAN_RUNNING_APP_PROCESS:
			item.setContent(context.getString(R.string.killed_running_app,
					item.getCount1(), item.getDataFormate()));

			break;
		case HealthKey.KEY_SCAN_CACHE:
			item.setContent(String.format(
					context.getString(R.string.clear_cache_size),
					item.getDataFormate()));

			break;
		case HealthKey.KEY_ANTI_TAPPING:
			item.setContent(context.getString(R.string.antitapping)
					+ context.getString(R.string.opened));
			break;
		case HealthKey.KEY_HARASS_INTERCEPT_SWITCH:
			item.setContent(context.getString(R.string.harass_intercept)
					+ context.getString(R.string.opened));
			break;

		case HealthKey.KEY_SAFE_PAY_MEN_ON:
			item.setContent(context.getString(R.string.safepaymen_protect)
					+ context.getString(R.string.opened));
			break;

		case HealthKey.KEY_SAFE_INPUT_METHOD_ON:
			item.setContent(context.getString(R.string.safeinputmethod_protect)
					+ context.getString(R.string.opened));
			break;

		case HealthKey.KEY_KILL_VIRUS:
			item.setContent(context.getString(R.string.kill_virus,
					item.getCount1()));
			break;

		case HealthKey.KEY_VIRUS_UPDATE_LIB:
			item.setContent(context.getString(R.string.virus_lib)
					+ context.getString(R.string.updated));
			break;

		case HealthKey.KEY_DEEP_CLEAN:
			item.setContent(context.getString(R.string.done)
					+ context.getString(R.string.deep_clean));
			break;
		}
	}

	/**
	 * Sets both the content and the action description for items that need the user to act. The
	 * action description becomes the label of the underlined button in bindItemView. Unlisted keys
	 * get neither value.
	 */
	private void doSetManualContent(Context context, HealthItemResult result) {
		LogUtil.d(TAG, "doSetManualContent result.key = " + result.getKey());
		switch (result.getKey()) {
		case HealthKey.KEY_PROTECT_THIEF_SWITCH:
			result.setContent(context.getString(R.string.against_theft)
					+ context.getString(R.string.no_open));
			result.setActionDescription(context.getString(R.string.open));
			break;
		case HealthKey.KEY_NO_SET_TRAFFIC_LIMIT:
			result.setContent(context.getString(R.string.traffic_limit)
					+ context.getString(R.string.no_set));
			result.setActionDescription(context.getString(R.string.set));
			break;
		case HealthKey.KEY_BOOT_SPEED_APP:
			result.setContent(String.format(
					context.getString(R.string.boot_app_num),
					result.getCount1()));
			result.setActionDescription(context.getString(R.string.set));
			break;
		case HealthKey.KEY_SAFE_INPUT_METHOD_ON:
			result.setContent(context.getString(R.string.safeinputmethod_protect)
					+ context.getString(R.string.no_open));
			result.setActionDescription(context.getString(R.string.open));
			break;
		case HealthKey.KEY_KILL_VIRUS:
			result.setContent(context.getString(R.string.exist_virus,
					result.getCount1()));
			result.setActionDescription(context.getString(R.string.uninstall));
			break;
		case HealthKey.KEY_VIRUS_UPDATE_LIB:
			result.setContent(context.getString(R.string.can_update)
					+ context.getString(R.string.virus_lib));
			result.setActionDescription(context.getString(R.string.update));
			break;

		case HealthKey.KEY_DEEP_CLEAN:
			result.setContent(context.getString(R.string.can_do)
					+ context.getString(R.string.deep_clean));
			result.setActionDescription(context.getString(R.string.clean));
			break;
		}
	}

	/**
	 * View types 1 and 2 share the manual text, 4 uses the optimised text and 5 uses the safe
	 * text. Type 3 and any other value leave the item untouched.
	 */
	public void setContent(Context context, HealthItemResult result) {
		switch (result.getViewType()) {
		case 1:
		case 2:
			doSetManualContent(context, result);
			break;
		case 4:
			doSetHasOptimizationContent(context, result);
			break;
		case 5:
			doSetSafeContent(context, result);
			break;
		}
	}

	/**
	 * A null result does nothing. Otherwise the titles are rebuilt at once on the caller's thread,
	 * while the list only redraws when the posted message is handled.
	 */
	public void addData(HealthItemResult result) {
		if (result != null) {
			changeGroup();

			sendMessage(PUSH_ITEM, result);
		}
	}

	private void sendMessage(int what, Object obj) {
		Message msg = new Message();
		msg.what = what;
		msg.obj = obj;
		adapterHandler.sendMessage(msg);
	}


	/**
	 * Rebuilds the titles in a fixed order: danger (weight 0), manual (4), optimised (6) and safe
	 * (8), leaving out any category whose count is zero. For example, counts 0, 2, 0, 3 give two
	 * groups, manual and then safe, and group 0 lists the children of weight 5.
	 */
	private void changeGroup() {
		int mDangerItem = mHealthForUIControler.getNumDangerItem();
		int mManualItem = mHealthForUIControler.getNumManualItem();
		int mHasOptimizationItem = mHealthForUIControler
				.getNumHasOptimizationItem();
		int mSafeItem = mHealthForUIControler.getNumSafeItem();

		mGroup.clear();

		if (mDangerItem != 0) {
			HealthItemResult result = new HealthItemResult();
			result.setViewType(0);
			result.setWeight(0);
			result.setKey(HealthKey.KEY_DANGER_TITLE);
			result.setContent(mAllViewType.get(1));

			mGroup.add(result);
		}

		if (mManualItem != 0) {
			HealthItemResult result = new HealthItemResult();
			result.setViewType(0);
			result.setWeight(4);
			result.setKey(HealthKey.KEY_MANUAL_TITLE);
			result.setContent(mAllViewType.get(2));

			mGroup.add(result);
		}

		if (mHasOptimizationItem != 0) {
			HealthItemResult result = new HealthItemResult();
			result.setViewType(0);
			result.setWeight(6);
			result.setKey(HealthKey.KEY_HAS_OPTIMIZATION_TITLE);
			result.setContent(mAllViewType.get(4));

			mGroup.add(result);
		}

		if (mSafeItem != 0) {
			HealthItemResult result = new HealthItemResult();
			result.setViewType(0);
			result.setWeight(8);
			result.setKey(HealthKey.KEY_SAFE_TITLE);
			result.setContent(mAllViewType.get(5));

			mGroup.add(result);
		}
	}

	/**
	 * A group weight w is mapped to child weight w+1, so 0 becomes 1 and 8 becomes 9. An unlisted
	 * weight passes -1 to the controller.
	 */
	private ArrayList<HealthItemResult> getChildsByWeightType(int groupPosition) {
		int weight = mGroup.get(groupPosition).getWeight();
		int weightType = -1;

		// Group weights map to the weight of their child items
		switch (weight) {
		case 0:
			weightType = 1;
			break;
		case 2:
			weightType = 3;
			break;
		case 4:
			weightType = 5;
			break;
		case 6:
			weightType = 7;
			break;
		case 8:
			weightType = 9;
			break;
		}
		return mHealthForUIControler.getHealthItemResultByWeightType(weightType);
	}
	
	
	@Override
	public int getChildrenCount(int groupPosition) {
		// A null list from the controller counts as no children.
		if(getChildsByWeightType(groupPosition)==null){
			return 0;
		}
		return getChildsByWeightType(groupPosition).size();
	}

	@Override
	public int getGroupCount() {
		return mGroup.size();
	}

	/**
	 * The title key is used as the group id, and each title type has its own key, which is what
	 * hasStableIds relies on.
	 */
	@Override
	public long getGroupId(int groupPosition) {
		return mGroup.get(groupPosition).getKey();
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		View view;

		// On first inflation the three child views are cached in an array stored as the view's
		// tag, so recycled rows skip findViewById.
		if (convertView == null) {
			view = mInflater.inflate(R.layout.op_health_list_group, parent,
					false);

			View[] arr = new View[3];
			arr[0] = view.findViewById(R.id.name);
			arr[1] = view.findViewById(R.id.count);
			arr[2] = view.findViewById(R.id.healthcheckgroup_icon);
			view.setTag(arr);
		} else {
			view = convertView;
		}

		HealthItemResult item = mGroup.get(groupPosition);
		View[] holder = (View[]) view.getTag();

		TextView name = (TextView) holder[0];
		TextView count = (TextView) holder[1];
		ImageView icon = (ImageView) holder[2];

		name.setText(item.getContent());

		int number = 0;
		// The count and icon come from the group weight. Danger uses the danger icon, weights 2
		// and 4 use the suggest icon, and 6 and 8 use the optimised icon.
		switch (item.getWeight()) {
		case 0:
			number = mHealthForUIControler.getNumDangerItem();
			icon.setBackgroundResource(R.drawable.groupdangeritem);
			break;
		
		case 2:
			number = mHealthForUIControler.getNumCanOptimizationItem();
			icon.setBackgroundResource(R.drawable.groupsuggestitem);
			break;
			
		case 4:
			number = mHealthForUIControler.getNumManualItem();
			icon.setBackgroundResource(R.drawable.groupsuggestitem);
			break;
		case 6:
			number = mHealthForUIControler.getNumHasOptimizationItem();
			icon.setBackgroundResource(R.drawable.groupoptimizeditem);
			break;

		case 8:
			number = mHealthForUIControler.getNumSafeItem();
			icon.setBackgroundResource(R.drawable.groupoptimizeditem);
			break;
		}

		// For example, a manual group with two items shows "(2)" next to its title.
		count.setText("(" + number + ")");

		return view;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mGroup.get(groupPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// The child's position is used as its id, so ids are only unique within one group.
		return childPosition;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		LogUtil.d(TAG, "getChileView");

		View view;

		final HealthItemResult item = (HealthItemResult) getChild(groupPosition,
				childPosition);

		if (convertView == null) {
			view = mInflater
					.inflate(R.layout.op_health_list_child, parent, false);

			View[] arr = new View[3];
			arr[0] = view.findViewById(R.id.name);
			arr[1] = view.findViewById(R.id.state_text);
			arr[2] = view.findViewById(R.id.state_btn);
			view.setTag(arr);
		} else {
			view = convertView;
		}

		View[] holder = (View[]) view.getTag();
		// getChild returns null for an empty list or a bad index; the recycled row is then
		// returned without being rebound.
		if (item != null) {
			LogUtil.d(TAG, "bindItemView");
			bindItemView(holder, item);
		}
		return view;
	}

	/**
	 * Fills in an item's text from its weight before it is shown, then sets the state views.
	 * Weights 1 and 5 use the manual text, but only while the action description is still empty,
	 * so it is filled once. Weight 9 uses the safe text and weight 7 the optimised text.
	 */
	private void bindItemView(final View holder[], final HealthItemResult item) {

		TextView name = (TextView) holder[0];
		TextView stateText = (TextView) holder[1];
		TextView stateBtn = (TextView) holder[2];

		View.OnClickListener listener;

		if (TextUtils.isEmpty(item.getActionDescription())) {
			if (item.getWeight() == 1 || item.getWeight() == 5) {
				doSetManualContent(mContext, item);
			}
		}
		
		if (item.getWeight() == 9) {
			doSetSafeContent(mContext, item);
		}
		
		if (item.getWeight() == 7) {
			doSetHasOptimizationContent(mContext, item);
		}

		name.setText(item.getContent());

		LogUtil.d(TAG, "item.key = " + item.getKey() + " item.weight = "
				+ item.getWeight());

		switch (item.getWeight()) {
		case 1:
			LogUtil.d(TAG,"status = " + mHealthForUIControler.getStatus());
			LogUtil.d(TAG,"item.key = " + item.getKey() + " item.weight = " + item.getWeight());
			// Status 0 leaves the state views as they are. Any other status shows the underlined
			// action and wires its click to the controller's check item for this key.
			if (mHealthForUIControler.getStatus() != 0) {
				setItemState(stateText, stateBtn, true, item.getActionDescription());
				listener = new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// getHealthCheckItemByKey may return nothing for a key, and the
						// NullPointerException from the click is swallowed, so the tap has no
						// effect.
						try {
							mHealthForUIControler.getHealthCheckItemByKey(
									item.getKey()).click();
						} catch (NullPointerException e) {
							
						}
					}
				};
								
				stateBtn.setOnClickListener(listener);
				stateBtn.setClickable(true);
				LogUtil.d(TAG,"stateBtn.setClickable(true);");
			}
			// This runs after the non-zero branch, so status 2 shows the button but makes it
			// unclickable.
			if (mHealthForUIControler.getStatus() == 2) {
				LogUtil.d(TAG,"stateBtn.setClickable(false);");
				stateBtn.setClickable(false);
			}
			break;
		case 5:
			LogUtil.d(TAG,"status = " + mHealthForUIControler.getStatus());
			LogUtil.d(TAG,"item.key = " + item.getKey() + " item.weight = " + item.getWeight());
			if (mHealthForUIControler.getStatus() != 0) {
				setItemState(stateText, stateBtn, true, item.getActionDescription());
				listener = new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						try {
							mHealthForUIControler.getHealthCheckItemByKey(
									item.getKey()).click();
						} catch (NullPointerException e) {
						}
					}
				};
				
				stateBtn.setOnClickListener(listener);
				stateBtn.setClickable(true);
				LogUtil.d(TAG,"stateBtn.setClickable(true);");
			}
			
			if (mHealthForUIControler.getStatus() == 2) {
				LogUtil.d(TAG,"stateBtn.setClickable(false);");
				stateBtn.setClickable(false);
			}
			break;
		// Completed (7, 9) and suggestion (3) rows go through the drawable overload, which leaves
		// only the name visible.
		case 7:
		case 9:
			setItemState(stateText, stateBtn, R.drawable.health_state_ok);
			break;
		
		case 3:
			setItemState(stateText, stateBtn, R.drawable.health_state_yellow);
			break;

		}

	}

	/**
	 * Ends with both state views hidden, whatever the state argument is.
	 */
	private void setItemState(TextView textView1, TextView textView2, int state) {
		textView1.setVisibility(View.VISIBLE);
		textView1.setVisibility(View.GONE);
		textView2.setVisibility(View.GONE);
	}

	private void setItemState(TextView textView1, TextView textView2,
			boolean isChange, String content) {
		LogUtil.d(TAG, "content = " + content);

		// If isChange is true, only the button is shown, with content wrapped in <u> so
		// Html.fromHtml renders it underlined; otherwise both views are hidden and the text goes
		// into the plain state view.
		if (isChange) {
			textView1.setVisibility(View.GONE);
			textView2.setVisibility(View.VISIBLE);
			textView2.setText(Html.fromHtml("<u>" + content + "</u>"));
		} else {
			textView1.setVisibility(View.GONE);
			textView2.setVisibility(View.GONE);
			textView1.setText(content);
		}
	}

	@Override
	public int getChildType(int groupPosition, int childPosition) {
		// Returns view type 1 for weight-5 children and 0 for the rest; this must stay within
		// getChildTypeCount's value of 2 so that recycled rows match their layouts.
		ArrayList<HealthItemResult> list = getChildsByWeightType(groupPosition);
		if (list == null || list.size() == 0) {
			return 0;
		}

		int weight;
		try {
			weight = list.get(childPosition).getWeight();
		} catch (Exception e) {
			// A bad childPosition is logged and reported as type 1, not thrown.
			LogUtil.e(TAG, e.getMessage(), e);
			return 1;
		}

		if (weight == 5) {
			return 1;
		} else {
			return 0;
		}
	}

	@Override
	public int getChildTypeCount() {
		return 2;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// The controller is asked for the list twice; the try block turns an out-of-range index
		// into null.
		ArrayList<HealthItemResult> list = getChildsByWeightType(groupPosition);

		if (list == null || list.size() == 0) {
			return null;
		} else {
			try {
				return getChildsByWeightType(groupPosition).get(childPosition);
			} catch (Exception e) {
				LogUtil.e(TAG, e.getMessage(), e);
				return null;
			}
		}
	}

}
