/*
 * An ExpandableListView that paints a pinned group header over the top of the list and turns taps
 * on that header into check or expand actions. The scroll and layout callbacks map the first
 * visible row to a group and child and pass them to configureHeaderView, which asks the adapter
 * for a header state and places the header at the top or partly pushed up with a fading alpha.
 * dispatchDraw then paints the header after the rows. The adapter must also implement
 * QQHeaderAdapter, and the header does nothing until setHeaderView supplies one. Expanded state is
 * mirrored in the adapter's click status, with 1 for expanded and 0 for collapsed, and every
 * toggle path here updates both together.
 */
package com.lenovo.safecenter.cleanmanager.expand;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.lenovo.safecenter.cleanmanager.CleanGroupItem;
import com.lenovo.safecenter.cleanmanager.R;
import com.lenovo.safecenter.cleanmanager.utils.Tools;
import com.zenderen.utils.log.LogUtil;

import java.util.HashMap;
import java.util.List;

public class PhotoListView extends ExpandableListView implements AbsListView.OnScrollListener, ExpandableListView.OnGroupClickListener {
	private static final String TAG = "PhotoListView";
	private final Context mContext;

	private View mHeaderView;
	private QQHeaderAdapter mAdapter;
	/**
	 * Set from the scroll callbacks so a caller can read back a position and offset and restore
	 * the list's scroll later.
	 */
	private int suggestExpandListViewPos;
	private int suggestExpandListViewScrollTop;

	private boolean mHeaderViewVisible;
	private int mHeaderViewWidth;
	private int mHeaderViewHeight;
	/**
	 * Gates all header touch handling in onInterceptTouchEvent and onTouchEvent; while it is
	 * false, touches get the default list behaviour.
	 */
	private boolean isDomove;
	/**
	 * True only while onInterceptTouchEvent is running setGroupCheck; onTouchEvent skips the
	 * header click while it is set.
	 */
	private boolean isClickGroupCheck;
	private static final int MAX_ALPHA = 255;
	/**
	 * The last header state seen by onLayout; starting at -1 makes the first layout always reset
	 * the header's position.
	 */
	private int mOldState = -1;
	/**
	 * Recorded on ACTION_DOWN in onInterceptTouchEvent and compared with the ACTION_UP point in
	 * onTouchEvent to detect a header tap.
	 */
	private float mDownX;
	private float mDownY;

	/**
	 * Contract the list's adapter must meet: it reports a header state for a group and child as
	 * one of the three constants, binds the header view at a given alpha from 0 to 255, keeps the
	 * per-group click status, and toggles a group's check from the header.
	 */
	public static interface QQHeaderAdapter {
		public static final int PINNED_HEADER_GONE = 0;
		public static final int PINNED_HEADER_VISIBLE = 1;
		public static final int PINNED_HEADER_PUSHED_UP = 2;

		int getQQHeaderState(int groupPosition, int childPosition);

		void configureQQHeader(View header, int groupPosition, int childPosition, int alpha);

		void setGroupClickStatus(int groupPosition, int status);

		int getGroupClickStatus(int groupPosition);

		void setGroupCheck(View header, int groupPosition, int childPosition);

	}

	public PhotoListView(Context context) {
		super(context);
		mContext = context;
		registerListener();
	}

	public PhotoListView(Context context, AttributeSet attr) {
		super(context, attr);
		mContext = context;
		registerListener();
	}

	public PhotoListView(Context context, AttributeSet attr, int defStyle) {
		super(context, attr, defStyle);
		mContext = context;
		registerListener();
	}

	/**
	 * The view registers itself as its own listener, so scroll events and group clicks reach the
	 * overrides below.
	 */
	private void registerListener() {
		setOnScrollListener(this);
		setOnGroupClickListener(this);
	}

	public void refreshAdapter(ExpandableListAdapter adapter) {
		// Only the header adapter reference changes; the list keeps showing whatever adapter it
		// already has. An adapter that doesn't implement QQHeaderAdapter fails here with
		// ClassCastException.
		mAdapter = ((QQHeaderAdapter) adapter);
	}

	@Override
	public void setAdapter(ExpandableListAdapter adapter) {
		super.setAdapter(adapter);
		mAdapter = ((QQHeaderAdapter) adapter);
		invalidate();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// The flat index is converted to a packed position so the group and child can be read out;
		// the child is -1 when the top row is a group row.
		long flatPos = getExpandableListPosition(firstVisibleItem);
		int groupPosition = ExpandableListView.getPackedPositionGroup(flatPos);
		int childPosition = ExpandableListView.getPackedPositionChild(flatPos);
		configureHeaderView(groupPosition, childPosition);
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The saved position changes only when scrolling comes to rest, but the top offset is
		// taken on every state change, and is 0 when the list has no children.
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
			suggestExpandListViewPos = getFirstVisiblePosition();
		}
		View itemView = getChildAt(0);
		suggestExpandListViewScrollTop = itemView == null ? 0 : itemView.getTop();
	}

	public void configureHeaderView(int groupPosition, int childPosition) {
		// Without a header, an adapter or any groups there is nothing to pin, so the header keeps
		// its previous visibility.
		if ((null == mHeaderView) || (null == mAdapter) || (((ExpandableListAdapter) mAdapter).getGroupCount() == 0)) {
			return;
		}

		int state = mAdapter.getQQHeaderState(groupPosition, childPosition);

		View itemView = getChildAt(0);
		switch (state) {
		case QQHeaderAdapter.PINNED_HEADER_GONE: {
			mHeaderViewVisible = false;
			break;
		}

		case QQHeaderAdapter.PINNED_HEADER_VISIBLE: {
			mAdapter.configureQQHeader(mHeaderView, groupPosition, childPosition, MAX_ALPHA);
			// The header is laid out again only when it has moved, which avoids repeating layout
			// work on every scroll event.
			if (mHeaderView.getTop() != 0) {
				mHeaderView.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight);
			}

			mHeaderViewVisible = true;
			break;
		}

		// The first visible row's bottom edge pushes the header up. For example, with a 60 px
		// header and a bottom edge at 45, y = -15 and alpha = 255 * 45 / 60 = 191 (integer
		// division). A bottom edge at or below 60 keeps y = 0 and full alpha.
		case QQHeaderAdapter.PINNED_HEADER_PUSHED_UP: {
			int bottom = itemView.getBottom();
			int headerHeight = mHeaderView.getHeight();
			int y = 0;
			int alpha = MAX_ALPHA;
			if (bottom < headerHeight) {
				y = (bottom - headerHeight);
				alpha = MAX_ALPHA * (headerHeight + y) / headerHeight;
			}

			mAdapter.configureQQHeader(mHeaderView, groupPosition, childPosition, alpha);
			if (mHeaderView.getTop() != y) {
				mHeaderView.layout(0, y, mHeaderViewWidth, mHeaderViewHeight + y);
			}

			mHeaderViewVisible = true;
			break;
		}
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// The header is painted after the rows so that it covers them; when the state is GONE, the
		// rows show through.
		if (mHeaderViewVisible) {
			drawChild(canvas, mHeaderView, getDrawingTime());
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mHeaderView != null) {
			LogUtil.d("deletebug", "onMeasure");
			measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
			mHeaderViewWidth = mHeaderView.getMeasuredWidth();
			// The width comes from measurement, but the height is fixed at 60 dp, and every touch
			// test uses these two values.
			mHeaderViewHeight = Tools.getPixelByDip(mContext, 60);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (this.mAdapter == null) {
			return;
		}
		LogUtil.d("deletebug", "onLayout");
		long flatPos = getExpandableListPosition(getFirstVisiblePosition());
		int groupPosition = ExpandableListView.getPackedPositionGroup(flatPos);
		int childPosition = ExpandableListView.getPackedPositionChild(flatPos);
		if (this.mAdapter != null) {
			int state = mAdapter.getQQHeaderState(groupPosition, childPosition);
			// The header is snapped back to the top only when the state changes;
			// configureHeaderView below then sets its final offset and alpha.
			if ((mHeaderView != null) && state != mOldState) {
				mOldState = state;
				mHeaderView.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight);
			}
		}
		configureHeaderView(groupPosition, childPosition);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Header touches are claimed only while the header is drawn and isDomove is on; otherwise
		// the list intercepts as usual.
		if ((mHeaderViewVisible) && (isDomove)) {
			// A touch on the header's check view toggles that group's check right away and takes
			// the whole gesture.
			if (touchEventFilter(ev)) {
				LogUtil.d(TAG, "onInterceptTouchEvent setGroupCheck");
				isClickGroupCheck = true;
				long flatPos = getExpandableListPosition(getFirstVisiblePosition());
				int groupPosition = ExpandableListView.getPackedPositionGroup(flatPos);
				int childPosition = ExpandableListView.getPackedPositionChild(flatPos);
				mAdapter.setGroupCheck(mHeaderView, groupPosition, childPosition);
				isClickGroupCheck = false;
				return true;
			}
			if (touchAutoRunFilter(ev)) {
				long flatPos = getExpandableListPosition(getFirstVisiblePosition());
				int groupPosition = ExpandableListView.getPackedPositionGroup(flatPos);
				Object groupItem = getExpandableListAdapter().getGroup(groupPosition);
				if (groupItem instanceof CleanGroupItem) {
					CleanGroupItem cleanGroupItem = (CleanGroupItem) groupItem;
				}
			}
			// A down inside the header's rectangle is intercepted, so the rest of the gesture
			// reaches this view's onTouchEvent, which decides whether it was a header tap.
			if (ev.getAction() == MotionEvent.ACTION_DOWN) {
				mDownX = ev.getX();
				mDownY = ev.getY();
				if ((mDownX <= mHeaderViewWidth) && (mDownY <= mHeaderViewHeight)) {
					LogUtil.d(TAG, "onInterceptTouchEvent return true;");
					return true;// 拦截ListView以响应HeaderVIew点击事件
				}
			}

		}

		boolean result = super.onInterceptTouchEvent(ev);
		return result;
	}

	/**
	 * The event coordinates, relative to this list, are tested against head_check's bounds
	 * relative to its parent. Rect.contains includes the left and top edges but excludes the right
	 * and bottom edges.
	 */
	private boolean touchEventFilter(MotionEvent event) {
		View filterView = mHeaderView.findViewById(R.id.head_check);
		Rect filterRect = new Rect(filterView.getLeft(), filterView.getTop(), filterView.getRight(),
				filterView.getBottom());
		int x = (int) event.getX();
		int y = (int) event.getY();
		LogUtil.d(TAG, "x=" + x + " y=" + y + " filterRect:left=" + filterRect.left + " filterRect:top="
				+ filterRect.top + " filterRect:right=" + filterRect.right + " filterRect:bottom=" + filterRect.bottom);
		return filterRect.contains(x, y);

	}

	private boolean touchAutoRunFilter(MotionEvent event) {
		View filterView = mHeaderView.findViewById(R.id.cleanmgr_stoprun);
		Rect filterRect = new Rect(filterView.getLeft(), filterView.getTop(), filterView.getRight(),
				filterView.getBottom());
		int x = (int) event.getX();
		int y = (int) event.getY();
		LogUtil.d(TAG, "x=" + x + " y=" + y + " filterRect:left=" + filterRect.left + " filterRect:top="
				+ filterRect.top + " filterRect:right=" + filterRect.right + " filterRect:bottom=" + filterRect.bottom);
		return filterRect.contains(x, y);

	}

	/**
	 * Toggles the group that owns the top row. Groups of type 0 are ignored, and the click status
	 * decides whether to collapse or expand before it is flipped. setSelectedGroup then brings the
	 * group's row to the top.
	 */
	private void headerViewClick() {

		long flatPos = getExpandableListPosition(getFirstVisiblePosition());
		int groupPosition = ExpandableListView.getPackedPositionGroup(flatPos);
		LogUtil.d(TAG, "headerViewClick groupPosition=" + groupPosition);
		Object groupItem = getExpandableListAdapter().getGroup(groupPosition);
		if (groupItem instanceof CleanGroupItem && ((CleanGroupItem) groupItem).getType() == 0) {
			return;
		}
		if (mAdapter.getGroupClickStatus(groupPosition) == 1) {
			collapseGroup(groupPosition);
			LogUtil.d(TAG, "headerViewClick collapseGroup " + groupPosition);
			mAdapter.setGroupClickStatus(groupPosition, 0);
		} else {
			LogUtil.d(TAG, "headerViewClick expandGroup " + groupPosition);
			expandGroup(groupPosition);
			mAdapter.setGroupClickStatus(groupPosition, 1);
		}
		setSelectedGroup(groupPosition);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// This handles only the ACTION_UP of a gesture that onInterceptTouchEvent claimed; every
		// other event goes to the default list handling.
		if (mHeaderViewVisible && (isDomove)) {
			int action = event.getAction();
			if (action == MotionEvent.ACTION_UP) {
				LogUtil.d(TAG, "onTouchEvent up");
				float x = event.getX();
				float y = event.getY();
				float xStep = Math.abs(x - mDownX);
				float yStep = Math.abs(y - mDownY);
				// A down and an up both inside the header that moved less than the header size
				// count as a header tap and are consumed, whether or not they landed on the checkbox.
				if ((x <= mHeaderViewWidth) && (y <= mHeaderViewHeight)
						&& (mDownX <= mHeaderViewWidth) && (mDownY <= mHeaderViewHeight)) {
					if ((xStep <= mHeaderViewWidth) && (yStep <= mHeaderViewHeight)) {
						if ((mHeaderView != null) && !isClickGroupCheck) {
							// 如果点击焦点没有在checkbox上的话，就认为点击的是listViewItem
							boolean isFilter = touchEventFilter(event);
							if (!isFilter) {
								LogUtil.d(TAG, "onTouchEvent up headerViewClick");
								headerViewClick();
							}

						}
						return true;
					}
				}
			}
		}
		boolean result = super.onTouchEvent(event);
		return result;
	}

	/**
	 * The map passed in is only cleared; each group's expanded state is then taken from the
	 * isExpand flag at the same index in grouplist, not from the adapter.
	 */
	public void setGroupStatus(List<CleanGroupItem> grouplist, HashMap<Integer, Integer> mHashMap) {
		int size = grouplist.size();
		if (mHashMap != null) {
			mHashMap.clear();
		}
		for (int i = 0; i < size; i++) {
			if (grouplist.get(i).isExpand()) {
				expandGroup(i);
				mAdapter.setGroupClickStatus(i, 1);
			} else {
				collapseGroup(i);
				mAdapter.setGroupClickStatus(i, 0);
			}
		}
	}

	/**
	 * CleanGroupItem groups follow their own isExpand flag, and any other group type is expanded,
	 * with the click status kept in step in both cases.
	 */
	public void expandAllGroup() {
		int groupcount = getExpandableListAdapter().getGroupCount();
		for (int i = 0; i < groupcount; i++) {
			Object groupItem = getExpandableListAdapter().getGroup(i);
			if (groupItem instanceof CleanGroupItem) {
				if (((CleanGroupItem) groupItem).isExpand()) {
					expandGroup(i);
					mAdapter.setGroupClickStatus(i, 1);
				} else {
					collapseGroup(i);
					mAdapter.setGroupClickStatus(i, 0);
				}
			} else {
				mAdapter.setGroupClickStatus(i, 1);
				expandGroup(i);
			}

		}
	}

	/**
	 * Click status is set to collapsed here.
	 */
	public void collapseAllGroup() {
		int groupcount = getExpandableListAdapter().getGroupCount();
		for (int i = 0; i < groupcount; i++) {
			// Collapsing every group and setting its status to 0 means the next tap on any group
			// expands it.
			collapseGroup(i);
			mAdapter.setGroupClickStatus(i, 0);
		}
	}

	public View getHeaderView() {
		return mHeaderView;
	}

	/**
	 * Gives the header a full-width layout with a height taken from cleanmgr_head_height, turns
	 * off fading edges, and requests layout so that onMeasure picks the header up. The check view
	 * toggles the group's check, and any other click on the header toggles the group's expansion.
	 */
	public void setHeaderView(View headerview) {
		mHeaderView = headerview;
		int height = getResources().getDimensionPixelSize(R.dimen.cleanmgr_head_height);
		mHeaderView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
		setFadingEdgeLength(0);
		requestLayout();
		mHeaderView.findViewById(R.id.head_check).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				long flatPos = getExpandableListPosition(getFirstVisiblePosition());
				int groupPosition = ExpandableListView.getPackedPositionGroup(flatPos);
				int childPosition = ExpandableListView.getPackedPositionChild(flatPos);
				mAdapter.setGroupCheck(mHeaderView, groupPosition, childPosition);
			}
		});
		mHeaderView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LogUtil.d(TAG, "mHeaderView.setOnClickListener headerViewClick();");
				headerViewClick();

			}
		});
	}

	public boolean isDomove() {
		return isDomove;
	}

	/**
	 * Turns the header touch handling in onInterceptTouchEvent and onTouchEvent on or off.
	 */
	public void setDomove(boolean isDomove) {
		this.isDomove = isDomove;
	}

	public int getSuggestExpandListViewPos() {
		return suggestExpandListViewPos;
	}

	public void setSuggestExpandListViewPos(int suggestExpandListViewPos) {
		this.suggestExpandListViewPos = suggestExpandListViewPos;
	}

	public int getSuggestExpandListViewScrollTop() {
		return suggestExpandListViewScrollTop;
	}

	public void setSuggestExpandListViewScrollTop(int suggestExpandListViewScrollTop) {
		this.suggestExpandListViewScrollTop = suggestExpandListViewScrollTop;
	}

	public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
		// groups of type 0 never toggle
		Object groupItem = getExpandableListAdapter().getGroup(groupPosition);
		if (groupItem instanceof CleanGroupItem && ((CleanGroupItem) groupItem).getType() == 0) {
			return true;
		}
		// Status 0 expands and 1 collapses; any other value leaves the group unchanged. Returning
		// true in every case stops the list's own toggle from running as well, so only this code
		// changes the state.
		if (mAdapter.getGroupClickStatus(groupPosition) == 0) {
			mAdapter.setGroupClickStatus(groupPosition, 1);
			parent.expandGroup(groupPosition);
		} else if (mAdapter.getGroupClickStatus(groupPosition) == 1) {
			mAdapter.setGroupClickStatus(groupPosition, 0);
			parent.collapseGroup(groupPosition);
		}
		return true;
	}

}
