/*
 * Backs an expandable cleanup list whose groups are CleanGroupItem objects and whose children are
 * the CleanDetailedItem lists at the same index of a parallel list; both lists are the caller's
 * own objects and are edited in place. Each child row hosts a SwipeListView driven by an inner
 * GarbageItemAdapter, which shows the item itself and, in type 2 groups, one extra row per
 * CacheSdFolderInfoItem entry. Checkbox changes flow down from group to items to entries, and a
 * parent is marked checked only when every member below it is checked. Sizes are re-summed from
 * those flags on each bind. Swipe dismissals, the memory dialog and clicks delete files, stop apps
 * or whitelist them, drop emptied groups by type, and report through the abstract hooks
 * deleteFinish, refeshView, refreshAdapter and cleanFinish that a subclass supplies.
 */
package com.lenovo.safecenter.cleanmanager.expand;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.lenovo.safecenter.cleanmanager.AppContext;
import com.lenovo.safecenter.cleanmanager.CacheSdFolderInfoItem;
import com.lenovo.safecenter.cleanmanager.CleanDetailedItem;
import com.lenovo.safecenter.cleanmanager.CleanDetailedItem.RubbishType;
import com.lenovo.safecenter.cleanmanager.CleanGroupItem;
import com.lenovo.safecenter.cleanmanager.R;
import com.lenovo.safecenter.cleanmanager.ui.BaseSwipeListViewListener;
import com.lenovo.safecenter.cleanmanager.ui.SettingsManager;
import com.lenovo.safecenter.cleanmanager.ui.SwipeListView;
import com.lenovo.safecenter.cleanmanager.utils.FileHelper;
import com.lenovo.safecenter.cleanmanager.utils.FormatsizeToolUtils;
import com.lenovo.safecenter.cleanmanager.utils.ReflectClass;
import com.lenovo.safecenter.cleanmanager.utils.Tools;
import com.zenderen.utils.log.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * Abstract: a concrete subclass must implement the four hooks near the end. The list view's header
 * machinery calls configureQQHeader, getQQHeaderState, setGroupCheck and the click-status methods
 * through the implemented interface.
 */
public abstract class PhotoListAdapter1 extends BaseExpandableListAdapter
		implements PhotoListView.QQHeaderAdapter {
	protected Context mContext;
	/**
	 * Becomes true the first time a group is dropped and stays true until
	 * setAlreadyRemoveGroupItem clears it. While it is true, refreshes go through refreshAdapter
	 * instead of notifyDataSetChanged.
	 */
	private boolean alreadyRemoveGroupItem;
	/**
	 * Read by getChildView. While true, a row's SwipeListView keeps its installed adapter if that
	 * adapter wraps the same item, instead of getting a new adapter and a new height.
	 */
	public boolean isMoving = false;
	protected LayoutInflater mInflater;
	protected PhotoListView mListView;
	/**
	 * Group i owns the child list at index i of mchildlist. Removals below take out the child list
	 * at a position and then every group sharing that position's type.
	 */
	protected List<CleanGroupItem> mgrouplist;
	protected List<List<CleanDetailedItem>> mchildlist;
	/**
	 * Maps a group position to the click status given to setGroupClickStatus; positions that are
	 * absent read as 0.
	 */
	public final HashMap<Integer, Integer> groupStatusMap;
	private View clearFocusView;
	/**
	 * Guards the one-time notifyDataSetChanged in configureQQHeader on API levels below 14.
	 */
	private boolean isAlreadyConfigHeader;// 已经调整好位置

	/**
	 * Built with the no-argument constructor, so it posts to the looper of the thread that creates
	 * the adapter; the delayed refreshes in onIgnoreChanged run there.
	 */
	Handler handler = new Handler();

	/**
	 * Sorts each group's child list once, in place, so the order that getChild and the inner
	 * adapters see is fixed here. mchildlist must hold at least as many lists as mgrouplist has
	 * groups, or the loop throws.
	 */
	public PhotoListAdapter1(Context context, PhotoListView listView,
			List<CleanGroupItem> groupList,
			List<List<CleanDetailedItem>> childList) {
		groupStatusMap = new HashMap<Integer, Integer>();
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mListView = listView;
		mgrouplist = groupList;
		mchildlist = childList;
		for (int j = 0; j < mgrouplist.size(); j++) {
			Collections.sort(mchildlist.get(j),
					new Comparator<CleanDetailedItem>() {
						@Override
						public int compare(CleanDetailedItem lhs,
								CleanDetailedItem rhs) {
							// The branch is chosen by the left item's type alone. APK files sort
							// installed first, then old, then new. Cache items sort by the enum
							// order of their types. A tie, or any other type, falls back to larger
							// size first. Example: two uninstalled, non-old APKs where only the
							// right one is new give compareApkNew = 1, so the new one sorts ahead.
							int ret = 0;
							if (lhs.getmType().equals(RubbishType.APKFILE)) {
								ret = compareApkStatus(lhs, rhs);
								if (ret == 0) {
									ret = compareApkOld(lhs, rhs);
									if (ret == 0) {
										ret = compareApkNew(lhs, rhs);
									}
								}
							} else if (lhs.getmType().equals(
									RubbishType.CACHE_SYSTEM)
									|| lhs.getmType().equals(
											RubbishType.CACHE_SD)
									|| lhs.getmType().equals(
											RubbishType.CACHE_AD)) {
								ret = compareType(lhs, rhs);
							}
							return ret != 0 ? ret : compareSize(lhs, rhs);
						}
					});
		}
	}

	/**
	 * Puts items whose flag is true ahead of items where it is false. Equal flags give 0, so the
	 * next key decides.
	 */
	private int compareApkNew(CleanDetailedItem lhs, CleanDetailedItem rhs) {
		return lhs.isNewApk() == rhs.isNewApk() ? 0 : lhs.isNewApk() ? -1 : 1;
	}

	private int compareApkOld(CleanDetailedItem lhs, CleanDetailedItem rhs) {
		return lhs.isOldApk() == rhs.isOldApk() ? 0 : lhs.isOldApk() ? -1 : 1;
	}

	/**
	 * First APK key: installed packages come before uninstalled ones.
	 */
	private int compareApkStatus(CleanDetailedItem lhs, CleanDetailedItem rhs) {
		return lhs.isApkInstall() == rhs.isApkInstall() ? 0
				: lhs.isApkInstall() ? -1 : 1;
	}

	/**
	 * Sorts by size, largest first. 5,000,000 against 2,000,000 returns -1, so the larger item
	 * comes first; equal sizes return 0.
	 */
	private int compareSize(CleanDetailedItem lhs, CleanDetailedItem rhs) {
		return lhs.getmCleanItemSize().longValue() > rhs
				.getmCleanItemSize().longValue() ? -1 : lhs
				.getmCleanItemSize().longValue() < rhs.getmCleanItemSize()
				.longValue() ? 1 : 0;
	}

	/**
	 * Enum compareTo returns the difference of declaration positions, which can be any int. It is
	 * clamped to -1, 0 or 1 to match the other keys.
	 */
	private int compareType(CleanDetailedItem lhs, CleanDetailedItem rhs) {
		int ret = lhs.getmType().compareTo(rhs.getmType());
		if (ret < 0) {
			ret = -1;
		} else if (ret > 0) {
			ret = 1;
		}
		return ret;
	}

	/**
	 * Rebinds the floating header for groupPosition with the same rules getGroupView uses for a
	 * group row, but on the header's own view ids. A null group, as getGroup returns for a
	 * position past the end, leaves the header unchanged.
	 */
	@Override
	public void configureQQHeader(View header, int groupPosition,
			int childPosition, int alpha) {

		View autolaunchLayout = header
				.findViewById(R.id.cleanmgr_autolaunch_layout);
		View commonLayout = header
				.findViewById(R.id.cleanmgr_common_group_layout);
		TextView autoLaunchtext = (TextView) header
				.findViewById(R.id.cleanmgr_autolaunch_text);
		TextView mStopRunTextView = (TextView) header
				.findViewById(R.id.cleanmgr_stoprun);
		CleanGroupItem grouptem = (CleanGroupItem) getGroup(groupPosition);
		if (grouptem != null) {
			if (grouptem.getType() == 0) {
				autolaunchLayout.setVisibility(View.VISIBLE);
				commonLayout.setVisibility(View.GONE);
				// A positive count shows the formatted count text. Zero shows the text and
				// switches the stop label to the all-banned wording. A negative count only hides
				// the count text.
				if (grouptem.getAutoLaunchCount() > 0) {
					autoLaunchtext.setText(mContext.getString(
							R.string.cleanmgr_fm_new_cleanmgr_autolaunch,
							grouptem.getAutoLaunchCount()));
					autoLaunchtext.setVisibility(View.VISIBLE);
					mStopRunTextView
							.setText(R.string.cleanmgr_fm_autolaunch_stop_text);
				} else {
					if (grouptem.getAutoLaunchCount() == 0) {
						autoLaunchtext.setVisibility(View.VISIBLE);
						mStopRunTextView
								.setText(R.string.cleanmgr_fm_autolaunch_stop_text_allban);
					} else {
						autoLaunchtext.setVisibility(View.GONE);
					}
				}

			} else {
				autolaunchLayout.setVisibility(View.GONE);
				commonLayout.setVisibility(View.VISIBLE);
				String groupname = ((CleanGroupItem) getGroup(groupPosition))
						.getmGroupName();
				ImageView mIcon = (ImageView) header
						.findViewById(R.id.check_icon);
				mIcon.setImageDrawable(((CleanGroupItem) getGroup(groupPosition))
						.getIcon());

				TextView mName = (TextView) header
						.findViewById(R.id.head_groupname);
				mName.setText(groupname + "       ");// 末尾补空格，与右侧保持间距
				mName.invalidate();
				TextView mSize = (TextView) header
						.findViewById(R.id.head_groupsize);
				autolaunchLayout.setVisibility(View.GONE);
				commonLayout.setVisibility(View.VISIBLE);
				mSize.setVisibility(View.VISIBLE);

				// Totals are recomputed from the current check flags on every header bind and
				// written back into the group, so the stored group size follows deletions.
				CheckSize checkSize = getSizeOfGroup(groupPosition);
				long mfileSize = checkSize.size;
				long mSelectedfileSize = checkSize.checkSize;
				((CleanGroupItem) getGroup(groupPosition))
						.setmGroupSize(mfileSize);

				// A partly selected group shows selected/total, with the selected part wrapped in
				// a font tag for Html.fromHtml; for example, 3 MB selected of 10 MB shows the two
				// formatted sizes, spaces removed, around a slash. A checked group, or one with
				// nothing selected, shows only the total.
				if (!grouptem.isChecked() && mSelectedfileSize > 0) {
					String str = "<font color=#298a12>"
							+ FormatsizeToolUtils.newFormat(mSelectedfileSize)
									.replace(" ", "") + "</font>" + "/"
							+ FormatsizeToolUtils.newFormat(mfileSize).replace(
									" ", "");
					mSize.setText(Html.fromHtml(str));
				} else {
					mSize.setText(FormatsizeToolUtils.newFormat(mfileSize)
							.replace(" ", ""));
				}

				RelativeLayout.LayoutParams utpl = (RelativeLayout.LayoutParams) mSize
						.getLayoutParams();
				utpl.rightMargin = Tools.getPixelByDip(mContext, 8);
				mSize.setLayoutParams(utpl);
				mSize.invalidate();

				CheckBox mCheckbox = (CheckBox) header
						.findViewById(R.id.head_check);
				mCheckbox.setChecked(grouptem.isChecked());
				// On API levels below 14 the whole list is refreshed once, on the first header
				// bind of a non-type-0 group. The flag stops later binds from triggering it again.
				if (Build.VERSION.SDK_INT < 14 && !isAlreadyConfigHeader) {
					isAlreadyConfigHeader = true;
					notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * Scales by densityDpi / 160 and truncates. 48 dp at 240 dpi gives 48 * 1.5 = 72 px; 10.5 dp
	 * at 160 dpi gives 10 px.
	 */
	public int convertDpToPixel(float dp) {
		Resources resources = mContext.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		float px = dp
				* (metrics.densityDpi / 160.0F);
		return (int) px;
	}

	/**
	 * Sums the bytes currently selected across all groups. An item whose mCacheGarbageList is
	 * non-empty (collapsing moves its entries there) or whose garbage list is non-null contributes
	 * only its checked entries, and its own flag is ignored. An entry counts getFileSize when isAd
	 * is set and getFilesSize otherwise. Only items with neither list add their own size, and only
	 * when checked.
	 */
	public long getAllSelectedSize() {
		long filesize = 0;
		for (int i = 0; i < mgrouplist.size(); i++) {
			for (int j = 0; j < mchildlist.get(i).size(); j++) {
				CleanDetailedItem child = mchildlist.get(i).get(j);
				// mCacheGarbageList must not be null here, since its size is read without a check.
				if (child.mCacheGarbageList.size() > 0) {
					for (CacheSdFolderInfoItem item : child.mCacheGarbageList) {
						if (item.isChecked()) {
							filesize += item.isAd ? item.getFileSize() : item
									.getFilesSize();
						}
					}
				} else if (child.getGarbageList() != null) {
					for (CacheSdFolderInfoItem item : child.getGarbageList()) {
						if (item.isChecked()) {
							filesize += item.isAd ? item.getFileSize() : item
									.getFilesSize();
						}
					}
				} else {
					if (child.isChecked()) {
						filesize += child.getmCleanItemSize().longValue();
					}
				}
			}
		}
		return filesize;
	}

	/**
	 * Plain total of every item's own size in every group, checked or not; entry lists are not
	 * consulted.
	 */
	public long getAllSize() {
		long filesize = 0;
		for (int i = 0; i < mgrouplist.size(); i++) {
			for (int j = 0; j < mchildlist.get(i).size(); j++) {
				CleanDetailedItem child = mchildlist.get(i).get(j);
				filesize += child.getmCleanItemSize().longValue();
			}
		}
		return filesize;
	}

	/**
	 * Same walk as getAllSelectedSize, except that items without entry lists count in full whether
	 * checked or not. Entries still count only when checked.
	 */
	public long getAllSizeAfterDismiss() {
		long filesize = 0;
		for (int i = 0; i < mgrouplist.size(); i++) {
			for (int j = 0; j < mchildlist.get(i).size(); j++) {
				CleanDetailedItem child = mchildlist.get(i).get(j);
				if (child.mCacheGarbageList.size() > 0) {
					for (CacheSdFolderInfoItem item : child.mCacheGarbageList) {
						if (item.isChecked()) {
							filesize += item.isAd ? item.getFileSize() : item
									.getFilesSize();
						}
					}
				} else if (child.getGarbageList() != null) {
					for (CacheSdFolderInfoItem item : child.getGarbageList()) {
						if (item.isChecked()) {
							filesize += item.isAd ? item.getFileSize() : item
									.getFilesSize();
						}
					}
				} else {
					filesize += child.getmCleanItemSize().longValue();
				}
			}
		}
		return filesize;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Throws for out-of-range positions, unlike getChildrenCount and getGroup, which guard
		// them.
		return mchildlist.get(groupPosition).get(childPosition);
	}

	/**
	 * Ids are all 0 and hasStableIds is false, so the list view cannot match rows by id.
	 */
	@Override
	public long getChildId(int arg0, int arg1) {
		return 0;
	}

	/**
	 * Returns 0 instead of throwing for a negative or past-the-end position. getQQHeaderState
	 * calls this before it tests for -1.
	 */
	@Override
	public int getChildrenCount(int groupPosition) {
		int count = 0;
		if (groupPosition >= 0 && mchildlist != null
				&& mchildlist.size() > groupPosition) {
			count = mchildlist.get(groupPosition).size();
		}
		return count;
	}

	/**
	 * Every call builds a new GarbageItemAdapter for the item at (groupPosition, childPosition)
	 * and installs a new swipe listener that captures both positions, the item and that adapter.
	 * The listener turns clicks, swipes and ignores into model changes. Whether the new inner
	 * adapter replaces the installed one is decided after the listener is set, and the swipe
	 * settings are reapplied on each bind.
	 */
	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Recycled rows keep their ViewHolder in the view tag. A new row inflates the layout that
		// contains the nested SwipeListView.
		if (convertView == null) {
			holder = new ViewHolder();
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.cleanmgr_appgarbage_item,
					parent, false);
			holder.swipelistview = (SwipeListView) convertView
					.findViewById(R.id.appgarbage_listview);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final ViewHolder holder1 = holder;
		final CleanDetailedItem appItem = (CleanDetailedItem) getChild(
				groupPosition, childPosition);

		GarbageItemAdapter itemAdapter = new GarbageItemAdapter(appItem,
				groupPosition, childPosition);
		holder1.swipelistview.setSwipeListViewListener(new BaseSwipeListViewListener() {
					@Override
					public void onOpened(int pos1, boolean toRight) {
						LogUtil.d("swipe",
								String.format("onOpened %d", pos1) + toRight);
					}

					@Override
					public void onClosed(int pos1, boolean fromRight) {
						LogUtil.d("swipe", String.format("onClosed %d", pos1)
								+ fromRight);
					}

					@Override
					public void onListChanged() {

					}

					@Override
					public void onMove(int position, float x) {
						LogUtil.d("swipe", String.format("onMove %d - x %f",
								position, x));
						holder1.swipelistview.resetScrolling();
					}

					@Override
					public void onStartOpen(int pos1, int action,
							boolean right) {
						LogUtil.d("swipe", String.format(
								"onStartOpen %d - action %d", pos1, action));
					}

					@Override
					public void onStartClose(int position, boolean right) {
						LogUtil.d("swipe", String.format("onStartClose %d",
								position));
					}

					@Override
					public void onClickFrontView(int pos) {
						// Nothing below runs, not even the logging, when the list reports
						// isMyActionUp.
						if (holder1.swipelistview.isMyActionUp()) {
							return;
						}
						LogUtil.d("swipe", String.format("onClickFrontView %d", pos));
						itemAdapter.setClickFrontView(true);

						// In type 2 groups, row 0 is the item itself and toggles it between
						// expanded and collapsed; later rows are entries. Type 1 opens a dialog
						// for the item. Every other type just toggles the item's checkbox.
						if (mgrouplist.get(groupPosition).getType() == 2) {
							if (pos == 0) {
								// 点击应用本身时展开或收起其垃圾目录
								if (appItem.getGarbageList() != null) {
									// Collapsing moves every entry from the garbage list into
									// mCacheGarbageList and clears the garbage list; expanding
									// moves them back. The size sums in this class test
									// mCacheGarbageList first, so the moved entries are counted
									// either way.
									if (appItem.isShrink()) {
										appItem.setShrink(false);
										appItem.getGarbageList().addAll(
												appItem.mCacheGarbageList);
										appItem.mCacheGarbageList.clear();
									} else {
										appItem.setShrink(true);
										appItem.mCacheGarbageList
												.addAll(appItem
														.getGarbageList());
										appItem.getGarbageList().clear();
									}
									itemAdapter.notifyDataSetChanged();
									// After a group has been removed, the subclass rebuilds
									// through refreshAdapter; otherwise notifyDataSetChanged is
									// used.
									if (alreadyRemoveGroupItem) {
										holder1.swipelistview.resetScrolling();
										refreshAdapter(
												PhotoListAdapter1.this,
												mgrouplist,
												mchildlist,
												groupStatusMap,
												alreadyRemoveGroupItem);
									} else {
										notifyDataSetChanged();
									}
									holder1.swipelistview.resetScrolling();
								}
							} else {
								CacheSdFolderInfoItem chitem = (CacheSdFolderInfoItem) itemAdapter
										.getItem(pos);
								// System cache entries do not toggle on click. For other entries,
								// a throwaway row is built with getView so that performClick on
								// its checkbox runs the same listener a tap would, updating the
								// entry, its item and the group.
								if (!chitem.isSystemCache()) {
									View mcheckbox = itemAdapter.getView(pos, null,
											null);
									CheckBox mCheckBox = (CheckBox) mcheckbox
											.findViewById(R.id.cleanmgr_child_checkbox);
									mCheckBox.performClick();
								}
								holder1.swipelistview.resetScrolling();
							}
						} else if (mgrouplist.get(groupPosition).getType() == 1) {
							final CleanDetailedItem item = (CleanDetailedItem) itemAdapter
									.getItem(pos);
							String filePath = item.getFilePath();
							final long cleanSize = item.getmCleanItemSize()
									.longValue();
							// The dialog is given the row position, and both callbacks re-read the
							// item from the inner adapter by that position.
							MemoryCleanDialog dialog = new MemoryCleanDialog(
									mContext, filePath, cleanSize, pos);
							dialog.setListener(new MemoryCleanDialog.CleanMemoryDialogListener() {
								@Override
								public void onClean(int position) {
									// Removes the item from its group first. If the group is now
									// empty, the child list at groupPosition is dropped along with
									// every group of the same type. The type is read before
									// mgrouplist is rebuilt, because the rebuild shifts positions.
									// Only then is the freed size reported, the app stopped and
									// the total redrawn.
									final CleanDetailedItem item = (CleanDetailedItem) itemAdapter
											.getItem(position);
									List<CleanDetailedItem> childs = mchildlist
											.get(groupPosition);
									String path = item.getFilePath();
									if (childs != null) {
										childs.remove(item);
									}
									if (childs == null || childs.size() <= 0) {
										mchildlist.remove(groupPosition);
										if (groupStatusMap
												.containsKey(groupPosition)) {
											groupStatusMap.remove(groupPosition);
										}
										int type = mgrouplist.get(groupPosition)
												.getType();
										// mgrouplist is cleared and refilled rather than replaced,
										// so the caller's list object, which refreshAdapter also
										// receives, sees the removal.
										List<CleanGroupItem> templist = new ArrayList<CleanGroupItem>();
										for (CleanGroupItem citem : mgrouplist) {
											if (citem.getType() != type) {
												templist.add(citem);
											}
										}
										mgrouplist.clear();
										mgrouplist.addAll(templist);
										alreadyRemoveGroupItem = true;
									}
									deleteFinish(item.getmCleanItemSize()
											.longValue());
									ReflectClass.stopApp(mContext, path);
									refeshView(getAllSelectedSize());
									if (mgrouplist.size() <= 1) {
										cleanFinish();
									}
									itemAdapter.notifyDataSetChanged();
									if (alreadyRemoveGroupItem) {
										holder1.swipelistview
												.resetScrolling();
										refreshAdapter(
												PhotoListAdapter1.this,
												mgrouplist,
												mchildlist,
												groupStatusMap,
												alreadyRemoveGroupItem);
									} else {
										notifyDataSetChanged();
									}
									holder1.swipelistview.resetScrolling();
								}

								@Override
								public void onAddWhiteList(int position) {
									// Same removal and refresh steps as onClean, but the item's
									// path is written to the whitelist database through the
									// application-wide context instead of stopping the app.
									final CleanDetailedItem item = (CleanDetailedItem) itemAdapter
											.getItem(position);
									String path = item.getFilePath();
									List<CleanDetailedItem> childs = mchildlist
											.get(groupPosition);
									if (childs != null) {
										childs.remove(item);
									}
									if (childs == null || childs.size() <= 0) {
										mchildlist.remove(groupPosition);
										if (groupStatusMap
												.containsKey(groupPosition)) {
											groupStatusMap.remove(groupPosition);
										}
										int type = mgrouplist.get(groupPosition)
												.getType();
										List<CleanGroupItem> templist = new ArrayList<CleanGroupItem>();
										for (CleanGroupItem citem : mgrouplist) {
											if (citem.getType() != type) {
												templist.add(citem);
											}
										}
										mgrouplist.clear();
										mgrouplist.addAll(templist);
										alreadyRemoveGroupItem = true;
									}
									deleteFinish(item.getmCleanItemSize()
											.longValue());
									ReflectClass.addAppToWhiteListDatabase(
											AppContext.getInstance()
													.getContext(), path);
									refeshView(getAllSelectedSize());
									if (mgrouplist.size() <= 1) {
										cleanFinish();
									}
									itemAdapter.notifyDataSetChanged();
									if (alreadyRemoveGroupItem) {
										holder1.swipelistview
												.resetScrolling();
										refreshAdapter(
												PhotoListAdapter1.this,
												mgrouplist,
												mchildlist,
												groupStatusMap,
												alreadyRemoveGroupItem);
									} else {
										notifyDataSetChanged();
									}
									holder1.swipelistview.resetScrolling();
								}
							});
							dialog.show();
							holder1.swipelistview.resetScrolling();
						} else {
							// Types other than 1 and 2 have one row per item, so a click toggles
							// that item's checkbox through a throwaway row built by getView.
							View mcheckbox = itemAdapter.getView(
									pos, null, null);
							CheckBox mCheckBox = (CheckBox) mcheckbox
									.findViewById(R.id.cleanmgr_child_checkbox);
							mCheckBox.performClick();
							holder1.swipelistview.resetScrolling();
						}
					}

					@Override
					public void onClickBackView(int pos) {
						LogUtil.d("swipe", String.format("onClickBackView %d",
								pos));
						holder1.swipelistview.resetScrolling();
						onClickFrontView(pos);
					}

					@Override
					public void onDismiss(int[] reverseSortedPositions1) {
						for (int pos : reverseSortedPositions1) {
							if (mgrouplist.get(groupPosition).getType() == 2) {

								// Row 0 removes the whole item. A system cache item frees the
								// system cache through FileHelper. Otherwise each entry of
								// mCacheGarbageList, or else of the garbage list, is deleted and
								// reported: ad entries delete their file list, other entries
								// delete their path with the extra true argument.
								if (pos == 0) {
									CleanDetailedItem body = (CleanDetailedItem) itemAdapter
											.getItem(pos);
									if (body.isSystemCache()) {
										FileHelper.getInstance()
												.freeSystemCacheAndNotify(
														mContext);
										deleteFinish(body.getmCleanItemSize()
												.longValue());
									} else if (body.mCacheGarbageList.size() > 0) {
										for (CacheSdFolderInfoItem cbody : body.mCacheGarbageList) {
											if (cbody.isAd) {
												List<File> filelist = ((CacheSdFolderInfoItem) cbody).mFileList;
												FileHelper.getInstance()
														.cleanFile(filelist);
											} else {
												String pathname = ((CacheSdFolderInfoItem) cbody)
														.getPath();
												FileHelper.getInstance()
														.cleanFile(pathname,
																true);
											}
											deleteFinish(cbody.getFileSize());
										}
									} else if (body.getGarbageList() != null) {
										for (CacheSdFolderInfoItem cbody : body.getGarbageList()) {
											if (cbody.isAd) {
												List<File> filelist = cbody.mFileList;
												FileHelper.getInstance()
														.cleanFile(filelist);
											} else {
												String pathname = cbody
														.getPath();
												FileHelper.getInstance()
														.cleanFile(pathname,
																true);
											}
											deleteFinish(cbody.getFileSize());
										}
									}

									// The item leaves its group, and an emptied group is dropped
									// together with every group of the same type, as in the dialog
									// callbacks.
									List<CleanDetailedItem> childs = mchildlist
											.get(groupPosition);
									if (childs != null) {
										childs.remove(body);
									}
									if (childs == null || childs.size() <= 0) {
										mchildlist.remove(groupPosition);
										if (groupStatusMap
												.containsKey(groupPosition)) {
											groupStatusMap.remove(groupPosition);
										}
										int type = mgrouplist.get(groupPosition)
												.getType();
										List<CleanGroupItem> templist = new ArrayList<CleanGroupItem>();
										for (CleanGroupItem citem : mgrouplist) {
											if (citem.getType() != type) {
												templist.add(citem);
											}
										}
										mgrouplist.clear();
										mgrouplist.addAll(templist);
										alreadyRemoveGroupItem = true;
									}
									// The item's own size is also reported when positive, after
									// the entry sizes above.
									if (body.getmCleanItemSize().longValue() > 0) {
										deleteFinish(body.getmCleanItemSize()
												.longValue());
									}
									refeshView(getAllSelectedSize());
									// The item's own file path is deleted only for items that are
									// neither system cache nor ad.
									if (!body.isSystemCache() && !body.isAd()) {
										FileHelper.getInstance().cleanFile(
												body.getFilePath(), true);
									}
									Log.d("clearmemory", "size="+mgrouplist.size());
									if (mgrouplist.size() <= 1) {
										Log.d("clearmemory", "cleanFinish "+mgrouplist.size());
										cleanFinish();
									}
								} else {
									// An entry row: the entry is taken out of the item's garbage
									// list, the item's size is reset, and the entry's size is
									// reported. An item left with no entries is removed from its
									// group, which may drop the group.
									CacheSdFolderInfoItem body = (CacheSdFolderInfoItem) itemAdapter
											.getItem(pos);
									appItem.getGarbageList().remove(body);
									appItem.resetCleanItemSize();
									deleteFinish(body.getFileSize());
									if (appItem.getGarbageList().size() <= 0) {
										// A null mchildlist returns at once, skipping the file
										// deletion and the refresh at the end of the method.
										if (mchildlist == null) {
											return;
										}
										List<CleanDetailedItem> childs = mchildlist
												.get(groupPosition);
										if (childs != null) {
											childs.remove(appItem);
										}
										if (childs == null || childs.size() <= 0) {
											mchildlist.remove(groupPosition);
											if (groupStatusMap
													.containsKey(groupPosition)) {
												groupStatusMap
														.remove(groupPosition);
											}
											int type = mgrouplist
													.get(groupPosition)
													.getType();
											List<CleanGroupItem> templist = new ArrayList<CleanGroupItem>();
											for (CleanGroupItem citem : mgrouplist) {
												if (citem.getType() != type) {
													templist.add(citem);
												}
											}
											mgrouplist.clear();
											mgrouplist.addAll(templist);
											alreadyRemoveGroupItem = true;
										}
									}
									refeshView(getAllSelectedSize());
									if (body.isAd) {
										List<File> filelist = body.mFileList;
										FileHelper.getInstance().cleanFile(
												filelist);
									} else {
										String pathname;
										pathname = body
												.getPath();
										FileHelper.getInstance().cleanFile(
												pathname, true);
									}
									if (mgrouplist.size() <= 1) {
										cleanFinish();
									}
								}
							} else {
								// Other group types: the item is removed and reported, then
								// cleaned by type. REMANENT and JUNKFILE delete their path lists,
								// MEMORY stops the app named by its path, and every other type
								// deletes its single file path.
								CleanDetailedItem body = (CleanDetailedItem) itemAdapter
										.getItem(pos);
								List<CleanDetailedItem> childs = mchildlist
										.get(groupPosition);
								if (childs != null) {
									childs.remove(body);
								}
								if (childs == null || childs.size() <= 0) {
									mchildlist.remove(groupPosition);
									if (groupStatusMap
											.containsKey(groupPosition)) {
										groupStatusMap.remove(groupPosition);
									}
									int type = mgrouplist.get(groupPosition)
											.getType();
									List<CleanGroupItem> templist = new ArrayList<CleanGroupItem>();
									for (CleanGroupItem citem : mgrouplist) {
										if (citem.getType() != type) {
											templist.add(citem);
										}
									}
									mgrouplist.clear();
									mgrouplist.addAll(templist);
									alreadyRemoveGroupItem = true;
								}
								deleteFinish(body.getmCleanItemSize()
										.longValue());
								if (body.getmType() == RubbishType.REMANENT) {
									List<String> filelist = body.getPathList();
									FileHelper.getInstance().cleanFile(filelist);
								} else if (body.getmType() == RubbishType.JUNKFILE) {
									List<String> filelist = body.getPathList();
									FileHelper.getInstance().cleanFile(filelist);
								} else if (body.getmType() == RubbishType.MEMORY) {
									String path = body.getFilePath();
									ReflectClass.stopApp(mContext, path);
								} else {
									FileHelper.getInstance().cleanFile(
											body.getFilePath());
								}
								refeshView(getAllSelectedSize());
								if (mgrouplist.size() <= 1) {
									cleanFinish();
								}
							}
						}
						// The inner adapter is notified first so its row count follows the trimmed
						// lists. The outer list is refreshed next, through the subclass if a group
						// was dropped.
						itemAdapter.notifyDataSetChanged();
						if (alreadyRemoveGroupItem) {
							holder1.swipelistview.resetScrolling();
							refreshAdapter(PhotoListAdapter1.this,
									mgrouplist, mchildlist, groupStatusMap,
									alreadyRemoveGroupItem);
						} else {
							notifyDataSetChanged();
						}
						holder1.swipelistview.resetScrolling();
					}

					@Override
					public void onIgnoreChanged(int position, boolean ignore) {
						// 忽略即取消勾选
						boolean checked = ignore == true ? false : true;
						// Ignoring a row unchecks it, and un-ignoring checks it. The model object
						// is read from the checkbox tag of a throwaway row built by getView.
						// Nothing happens when the flag already matches.
						Object obj = itemAdapter.getItem(position);
						if (obj instanceof CleanDetailedItem) {
							View view = itemAdapter.getView(position, null, null);
							CheckBox checkBox = (CheckBox) view
									.findViewById(R.id.cleanmgr_child_checkbox);
							CleanDetailedItem item = (CleanDetailedItem) checkBox
									.getTag();
							if (item.isChecked() != checked) {
								// Swiping is switched off and the list disabled until the next
								// bind; getChildView re-enables the list and reapplies the swipe
								// mode from SettingsManager.
								holder1.swipelistview.setSwipeMode(0);
								holder1.swipelistview.setEnabled(false);
								// The model flag is set before the checkbox, so the checkbox
								// listener, which compares the two, sees no change and does not
								// repeat the propagation.
								item.setChecked(checked);
								checkBox.setChecked(checked);
								if (item.mCacheGarbageList.size() > 0) {
									if (item.isChecked()) {
										for (CacheSdFolderInfoItem cbody : item.mCacheGarbageList) {
											cbody.setChecked(true);
										}
									} else {
										for (CacheSdFolderInfoItem cbody : item.mCacheGarbageList) {
											cbody.setChecked(false);
										}
									}
								}
								if (item.getGarbageList() != null) {
									if (item.isChecked()) {
										for (CacheSdFolderInfoItem child : item
												.getGarbageList()) {
											child.setChecked(true);
										}
									} else {
										for (CacheSdFolderInfoItem child : item
												.getGarbageList()) {
											child.setChecked(false);
										}
									}
								}
								// The group is checked only when every item in it is checked: 3 of
								// 3 checked sets it, and 2 of 3 clears it.
								int g = getSeclectnum(groupPosition);
								CleanGroupItem groupitem = (CleanGroupItem) getGroup(groupPosition);
								if (g == mchildlist.get(groupPosition).size()) {
									groupitem.setChecked(true);
								} else {
									groupitem.setChecked(false);
								}
								// The list refresh and the total update are posted to the handler
								// and run 100 ms later, not inside the swipe callback.
								handler.postDelayed(new Runnable() {
									@Override
									public void run() {
										notifyDataSetChanged();
										refeshView(getAllSelectedSize());
										holder1.swipelistview
												.resetScrolling();
									}
								}, 100);
							}
						} else if (obj instanceof CacheSdFolderInfoItem) {
							View view = itemAdapter.getView(position,
									null, null);
							CheckBox checkBox = (CheckBox) view
									.findViewById(R.id.cleanmgr_child_checkbox);
							CacheSdFolderInfoItem item = (CacheSdFolderInfoItem) checkBox
									.getTag();
							// For an entry, the model flag changes but the throwaway checkbox is
							// left as is. The parent item becomes checked only when all of its
							// garbage entries are checked, and the group only when all of its
							// items are.
							if (item.isChecked() != checked) {
								item.setChecked(checked);
								holder1.swipelistview.setSwipeMode(0);
								holder1.swipelistview.setEnabled(false);
								if (!item.isChecked()) {
									itemAdapter.getApp().setChecked(false);
								}
								if (getSeclectnum(groupPosition, childPosition) == itemAdapter
										.getApp().getGarbageList().size()) {
									itemAdapter.getApp().setChecked(true);
								} else {
									itemAdapter.getApp().setChecked(false);
								}
								int g = getSeclectnum(groupPosition);
								CleanGroupItem groupitem = (CleanGroupItem) getGroup(groupPosition);
								if (g == mchildlist.get(groupPosition).size()) {
									groupitem.setChecked(true);
								} else {
									groupitem.setChecked(false);
								}
								handler.postDelayed(new Runnable() {
									@Override
									public void run() {
										notifyDataSetChanged();
										refeshView(getAllSelectedSize());
										holder1.swipelistview.resetScrolling();
									}
								}, 100);
							}
						}
					}
				});
		// Re-enables a list that onIgnoreChanged disabled.
		holder.swipelistview.setEnabled(true);
		Object tempObj = holder.swipelistview.getTag();
		GarbageItemAdapter adapter = null;
		// The inner adapter installed earlier is kept in the list's tag. A new adapter is
		// installed and the list height recalculated unless three things hold: isMoving is set,
		// the list reports it already has an adapter, and that adapter equals the new one, meaning
		// it wraps an equal item.
		if (tempObj != null) {
			adapter = (GarbageItemAdapter) tempObj;
		}
		if (adapter == null) {// 为空，则set
			holder.swipelistview.setAdapter(itemAdapter);
			holder.swipelistview.setTag(itemAdapter);
			Tools.setListViewHeightBasedOnChildren(holder.swipelistview);
		} else {
			if (!isMoving) {
				holder.swipelistview.setAdapter(itemAdapter);
				holder.swipelistview.setTag(itemAdapter);
				Tools.setListViewHeightBasedOnChildren(holder.swipelistview);
			} else {
				if (!holder.swipelistview.isSetAdaper()) {
					holder.swipelistview.setAdapter(itemAdapter);
					holder.swipelistview.setTag(itemAdapter);
					Tools.setListViewHeightBasedOnChildren(holder.swipelistview);
				} else {
					if (!adapter.equals(itemAdapter)) {
						holder.swipelistview.setAdapter(itemAdapter);
						holder.swipelistview.setTag(itemAdapter);
						Tools.setListViewHeightBasedOnChildren(holder.swipelistview);
					}
				}
			}
		}
		// The left swipe action is fixed at 1. Both offsets come from the left-offset setting
		// converted from dp, and long-press opening is off.
		SettingsManager settings = SettingsManager.getInstance();
		holder.swipelistview.setSwipeMode(settings.getSwipeMode());
		holder.swipelistview.setSwipeActionLeft(1);
		holder.swipelistview.setSwipeActionRight(settings.getSwipeActionRight());
		holder.swipelistview.setOffsetLeft(convertDpToPixel(settings.getSwipeOffsetLeft()));
		holder.swipelistview.setOffsetRight(convertDpToPixel(settings.getSwipeOffsetLeft()));
		holder.swipelistview.setAnimationTime(settings.getSwipeAnimationTime());
		holder.swipelistview.setSwipeOpenOnLongPress(false);
		return convertView;
	}

	public View getClearFocusView() {
		return clearFocusView;
	}

	/**
	 * Returns null for a position at or past the end, which configureQQHeader checks for. The
	 * position must not be negative.
	 */
	@Override
	public Object getGroup(int groupPosition) {
		Object group = null;
		if (mgrouplist != null && mgrouplist.size() > groupPosition) {
			group = mgrouplist.get(groupPosition);
		}
		return group;
	}

	/**
	 * Positions never passed to setGroupClickStatus report 0.
	 */
	@Override
	public int getGroupClickStatus(int groupPosition) {
		if (groupStatusMap.containsKey(groupPosition)) {
			return groupStatusMap.get(groupPosition);
		} else {
			return 0;
		}
	}

	@Override
	public int getGroupCount() {
		if (mgrouplist == null) {
			return 0;
		}
		return mgrouplist.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	/**
	 * Returns null when mgrouplist is null. Type 0 groups show the autolaunch layout with the same
	 * count rules as the header. Every other group shows name, icon, size and a group checkbox,
	 * with sizes recomputed and stored back as in configureQQHeader.
	 */
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupHolder holder = null;
		if (mgrouplist == null) {
			return null;
		}
		CleanGroupItem grouptem = mgrouplist.get(groupPosition);
		if (convertView == null) {
			holder = new GroupHolder();
			LayoutInflater inflater = LayoutInflater.from(mContext);
			convertView = inflater.inflate(R.layout.new_cleanmgr_group, parent,false);
			holder.autoLaunchLayout = (View) convertView
					.findViewById(R.id.cleanmgr_autolaunch_layout);
			holder.commonLayout = (View) convertView
					.findViewById(R.id.cleanmgr_common_group_layout);
			holder.stopRunView = (View) convertView
					.findViewById(R.id.cleanmgr_stoprun);
			holder.mIcon = (ImageView) convertView
					.findViewById(R.id.check_icon);
			holder.mName = (TextView) convertView
					.findViewById(R.id.one_groupname);
			holder.mSize = (TextView) convertView
					.findViewById(R.id.one_groupsize);
			holder.mCheckbox = (CheckBox) convertView
					.findViewById(R.id.one_check);
			holder.mAutoLaunchText = (TextView) convertView
					.findViewById(R.id.cleanmgr_autolaunch_text);
			holder.mStopRunTextView = (TextView) convertView
					.findViewById(R.id.cleanmgr_stoprun);
			convertView.setTag(holder);

		} else {
			holder = (GroupHolder) convertView.getTag();
		}
		if (grouptem.getType() == 0) {
			holder.autoLaunchLayout.setVisibility(View.VISIBLE);
			holder.commonLayout.setVisibility(View.GONE);
			if (grouptem.getAutoLaunchCount() > 0) {
				holder.mAutoLaunchText.setText(mContext.getString(
						R.string.cleanmgr_fm_new_cleanmgr_autolaunch,
						grouptem.getAutoLaunchCount()));
				holder.mAutoLaunchText.setVisibility(View.VISIBLE);
				holder.mStopRunTextView
						.setText(R.string.cleanmgr_fm_autolaunch_stop_text);
			} else {
				if (grouptem.getAutoLaunchCount() == 0) {
					holder.mAutoLaunchText.setVisibility(View.VISIBLE);
					holder.mStopRunTextView
							.setText(R.string.cleanmgr_fm_autolaunch_stop_text_allban);
				} else {
					holder.mAutoLaunchText.setVisibility(View.GONE);
				}
			}
		} else {
			holder.autoLaunchLayout.setVisibility(View.GONE);
			holder.commonLayout.setVisibility(View.VISIBLE);
			holder.mName.setText(grouptem.getmGroupName() + "       ");// 末尾补空格，与右侧保持间距
			holder.mIcon.setImageDrawable(grouptem.getIcon());
			holder.mSize.setVisibility(View.VISIBLE);
			holder.mCheckbox.setVisibility(View.VISIBLE);
			CheckSize checkSize = getSizeOfGroup(groupPosition);
			long mfileSize = checkSize.size;
			long mSelectedfileSize = checkSize.checkSize;
			grouptem.setmGroupSize(mfileSize);
			if (!grouptem.isChecked() && mSelectedfileSize > 0) {
				String str = "<font color=#298a12>"
						+ FormatsizeToolUtils.newFormat(mSelectedfileSize)
								.replace(" ", "") + "</font>" + "/"
						+ FormatsizeToolUtils.newFormat(mfileSize).replace(" ",
								"");
				holder.mSize.setText(Html.fromHtml(str));
			} else {
				holder.mSize.setText(FormatsizeToolUtils.newFormat(mfileSize)
						.replace(" ", ""));
			}
			holder.mCheckbox.setVisibility(View.VISIBLE);
			// The tag is set before setChecked because a recycled row still carries the previous
			// listener. That listener reads the new tag, finds the flag already equal and does
			// nothing.
			holder.mCheckbox.setTag(grouptem);
			holder.mCheckbox.setChecked(grouptem.isChecked());
			holder.mCheckbox
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							CleanGroupItem item = (CleanGroupItem) ((CheckBox) buttonView)
									.getTag();
							LogUtil.d("yhh",
									"holder.mCheckbox setOnCheckedChangeListeneritem.ischecked = "
											+ item.isChecked()
											+ " isChecked + "
											+ isChecked
											+ " item = "
											+ item.getmGroupName());
							// A real toggle pushes the flag to every item of the group and all of
							// their entries, then refreshes the list and the selected total. The
							// child list is found by the group's current index in mgrouplist, not
							// by the position the row was bound with.
							if (item.isChecked() != isChecked) {
								item.setChecked(isChecked);
								for (int i = 0; i < mchildlist.get(
										mgrouplist.indexOf(item)).size(); i++) {
									CleanDetailedItem child = mchildlist.get(
											mgrouplist.indexOf(item)).get(i);
									child.setChecked(isChecked);
									if (child.mCacheGarbageList.size() > 0) {
										for (CacheSdFolderInfoItem cbody : child.mCacheGarbageList) {
											cbody.setChecked(isChecked);
										}
									} else if (child.getGarbageList() != null) {
										for (CacheSdFolderInfoItem cbody : child.getGarbageList()) {
											cbody.setChecked(isChecked);
										}
									}
								}
								if (alreadyRemoveGroupItem) {
									refreshAdapter(PhotoListAdapter1.this,
											mgrouplist, mchildlist,
											groupStatusMap,
											alreadyRemoveGroupItem);
								} else {
									notifyDataSetChanged();
								}
								refeshView(getAllSelectedSize());
							}
						}
					});
		}
		return convertView;
	}

	/**
	 * Returns 0 for no group or the first group, 2 when childPosition equals childCount - 1, 0 for
	 * the row of a collapsed group, and 1 otherwise. Example: group 3 with 4 children and
	 * childPosition 3 gives 2. An empty group's own row (-1) also gives 2, because -1 equals 0 -
	 * 1.
	 */
	@Override
	public int getQQHeaderState(int groupPosition, int childPosition) {
		final int childCount = getChildrenCount(groupPosition);
		if (groupPosition == -1 || groupPosition == 0) {
			return 0;
		} else if (childPosition == childCount - 1) {
			return 2;
		} else if (childPosition == -1
				&& !mListView.isGroupExpanded(groupPosition)) {
			return 0;
		} else {
			return 1;
		}
	}

	/**
	 * Counts the checked items of a group, or returns 0 for a position past the end. Callers
	 * compare it with the group's item count to set the group flag.
	 */
	private int getSeclectnum(int groupPosition) {
		int index = 0;
		if (mchildlist != null && mchildlist.size() > groupPosition) {
			for (int i = 0; i < mchildlist.get(groupPosition).size(); i++) {
				if (mchildlist.get(groupPosition).get(i).isChecked()) {
					index++;
				}
			}
		}
		return index;
	}

	/**
	 * Counts the checked entries in one item's garbage list; that item must have a non-null
	 * garbage list. Entries held in mCacheGarbageList are not counted.
	 */
	private int getSeclectnum(int groupPosition, int childPosition) {
		int index = 0;
		if (mchildlist != null && mchildlist.size() > groupPosition) {
			List<CacheSdFolderInfoItem> childList = mchildlist.get(
					groupPosition).get(childPosition).getGarbageList();
			for (CacheSdFolderInfoItem child : childList) {
				if (child.isChecked()) {
					index++;
				}
			}
		}
		return index;
	}

	/**
	 * Returns the group's total and selected byte counts under the same entry-first rules as
	 * getAllSelectedSize, except that totals include unchecked members. Example: an item with a
	 * checked 4 MB entry and an unchecked 6 MB entry, plus a checked 1 MB item without entries,
	 * gives size 11 MB and checkSize 5 MB.
	 */
	public CheckSize getSizeOfGroup(int groupPosition) {
		long size = 0;
		long selectedsize = 0;
		CheckSize checkSize = new CheckSize();
		for (int i = 0; i < mchildlist.get(groupPosition).size(); i++) {
			CleanDetailedItem childItem = mchildlist.get(groupPosition).get(i);
			if (childItem.mCacheGarbageList.size() > 0) {
				List<CacheSdFolderInfoItem> childList = childItem.mCacheGarbageList;
				for (CacheSdFolderInfoItem child : childList) {
					long sizeTemp = child.isAd ? child.getFileSize() : child
							.getFilesSize();
					if (child.isChecked()) {
						selectedsize += sizeTemp;
					}
					size += sizeTemp;
				}
			} else if (childItem.getGarbageList() != null) {
				List<CacheSdFolderInfoItem> childList = childItem
						.getGarbageList();
				for (CacheSdFolderInfoItem child : childList) {
					long sizeTemp = child.isAd ? child.getFileSize() : child
							.getFilesSize();
					if (child.isChecked()) {
						selectedsize += sizeTemp;
					}
					size += sizeTemp;
				}
			} else {
				if (childItem.isChecked()) {
					selectedsize += childItem.getmCleanItemSize().longValue();
				}
				size += childItem.getmCleanItemSize().longValue();
			}
		}
		checkSize.size = size;
		checkSize.checkSize = selectedsize;
		return checkSize;
	}

	public boolean hasStableIds() {
		return false;
	}

	public boolean isAlreadyRemoveGroupItem() {
		return alreadyRemoveGroupItem;
	}

	/**
	 * Children are not selectable by the outer list; taps go to the nested SwipeListView and its
	 * listener.
	 */
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

	/**
	 * Called with the current selected byte total whenever checks or contents change, for the
	 * subclass to display.
	 */
	public abstract void refeshView(long selectsize);

	/**
	 * Called instead of notifyDataSetChanged once a group has been removed. It receives this
	 * adapter plus the shared lists and map after they were edited in place.
	 */
	public abstract void refreshAdapter(PhotoListAdapter1 adapter,
			List<CleanGroupItem> mgrouplist,
			List<List<CleanDetailedItem>> mchildlist,
			HashMap<Integer, Integer> groupStatusMap,
			boolean alreadyRemoveGroupItem2);

	/**
	 * Clearing the flag sends later refreshes back to notifyDataSetChanged.
	 */
	public void setAlreadyRemoveGroupItem(boolean alreadyRemoveGroupItem) {
		this.alreadyRemoveGroupItem = alreadyRemoveGroupItem;
	}

	public void setClearFocusView(View clearFocusView) {
		this.clearFocusView = clearFocusView;
	}

	/**
	 * Flips the group flag and pushes the new state to every item and its entries, then refreshes
	 * and reports the selected total. The group at groupPosition must exist, since its flag is
	 * read without a null check.
	 */
	@Override
	public void setGroupCheck(View v, int groupPosition, int gompatiblePostion) {
		LogUtil.d("yhh", " group = " + groupPosition + " child = " + gompatiblePostion);
		CleanGroupItem item = (CleanGroupItem) getGroup(groupPosition);
		item.setChecked(!item.isChecked());
		for (int i = 0; i < mchildlist.get(mgrouplist.indexOf(item)).size(); i++) {
			CleanDetailedItem child = mchildlist.get(mgrouplist.indexOf(item))
					.get(i);
			child.setChecked(item.isChecked());
			child.setChecked(item.isChecked());
			if (child.mCacheGarbageList.size() > 0) {
				for (CacheSdFolderInfoItem cbody : child.mCacheGarbageList) {
					cbody.setChecked(item.isChecked());
				}
			} else if (child.getGarbageList() != null) {
				for (CacheSdFolderInfoItem cbody : child.getGarbageList()) {
					cbody.setChecked(item.isChecked());
				}
			}
		}

		if (alreadyRemoveGroupItem) {
			refreshAdapter(PhotoListAdapter1.this, mgrouplist, mchildlist,
					groupStatusMap, alreadyRemoveGroupItem);
		} else {
			notifyDataSetChanged();
		}
		refeshView(getAllSelectedSize());
	}

	/**
	 * Stores the status by position. Status 1 also marks the group expanded, and any other value
	 * marks it collapsed.
	 */
	@Override
	public void setGroupClickStatus(int groupPosition, int status) {
		groupStatusMap.put(groupPosition, status);
		if (status == 1) {
			mgrouplist.get(groupPosition).setExpand(true);
		} else {
			mgrouplist.get(groupPosition).setExpand(false);
		}
	}

	/**
	 * Receives the byte count freed by each deletion, possibly several times for one dismissal:
	 * once per entry and once for the item.
	 */
	public abstract void deleteFinish(long size);

	/**
	 * Called after a removal when mgrouplist holds one group or none.
	 */
	public abstract void cleanFinish();

	/**
	 * Inner adapter for one item's SwipeListView. It keeps the item, the item's garbage list as
	 * read at construction and the outer positions. It reads the outer group list live to choose
	 * its rows, so it follows group removals.
	 */
	public class GarbageItemAdapter extends BaseAdapter {
		private final CleanDetailedItem mApp;
		private final List<CacheSdFolderInfoItem> mGarbageList;
		private final int groupPosition, childPosition;
		private boolean isClickFrontView;

		public GarbageItemAdapter(CleanDetailedItem mapp, int groupPosition,
				int childPosition) {
			mApp = mapp;
			// Read once here. Because getChildView builds a new adapter on every bind, a rebind
			// picks up the current list.
			mGarbageList = (List<CacheSdFolderInfoItem>) mApp.getGarbageList();
			this.groupPosition = groupPosition;
			this.childPosition = childPosition;
		}

		/**
		 * Two inner adapters are equal when they wrap equal items. getChildView relies on this to
		 * keep the installed adapter while isMoving is set.
		 */
		@Override
		public boolean equals(Object o) {
			if (o instanceof GarbageItemAdapter) {
				return ((GarbageItemAdapter) o).mApp.equals(mApp);
			}
			return false;
		}

		public CleanDetailedItem getApp() {
			return mApp;
		}

		/**
		 * Type 2 groups show one row for the item plus one per entry, so three entries give 1 + 3
		 * = 4 rows. A null list or any other type gives a single row, and so does a group position
		 * past the end, as after a removal.
		 */
		@Override
		public int getCount() {
			if (groupPosition >= mgrouplist.size()) {
				return 1;
			}
			int count = 1;
			// 应用缓存分组：首项为应用本身，其后为各垃圾目录
			if (mgrouplist.get(groupPosition).getType() == 2) {
				if (mGarbageList == null) {
					count = 1;
				} else {
					count = mGarbageList.size() + 1;
				}
			} else {
				count = 1;
			}
			return count;
		}

		/**
		 * Row 0 of a type 2 group, and the only row of other types, map to the item; row n of a
		 * type 2 group maps to entry n - 1.
		 */
		@Override
		public Object getItem(int position) {
			Object result = null;
			if (mgrouplist.get(groupPosition).getType() == 2) {
				if (position == 0) {
					result = mApp;
				} else {
					result = mGarbageList.get(position - 1);
				}
			} else {
				result = mApp;
			}
			return result;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Item rows and entry rows use different layouts and holders, so a recycled convertView
		 * must come from a row of the same kind as the object at this position.
		 */
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View childView = convertView;
			Object groupitem = getItem(position);
			if (groupitem instanceof CleanDetailedItem) {
				final CleanDetailedItem item = (CleanDetailedItem) groupitem;
				VideoViewHolder childHolder;
				if (convertView == null) {
					childHolder = new VideoViewHolder();
					childView = LayoutInflater.from(mContext).inflate(
							R.layout.new_cleanmgr_child_list_item, parent,
							false);
					childHolder.mFrontView = (View) childView
							.findViewById(R.id.front);
					childHolder.mImage = (ImageView) childView
							.findViewById(R.id.cleanmgr_child_icon);
					childHolder.mName = (TextView) childView
							.findViewById(R.id.cleanmgr_child_textname);
					childHolder.mSize = (TextView) childView
							.findViewById(R.id.cleanmgr_child_textsize);
					childHolder.mSummary = (TextView) childView
							.findViewById(R.id.cleanmgr_child_textsummary);
					childHolder.mCheckbox = (CheckBox) childView
							.findViewById(R.id.cleanmgr_child_checkbox);
					childHolder.mSuggestCleanTextView = (TextView) childView
							.findViewById(R.id.tv_suggestclean_tip);
					childView.setTag(childHolder);
				} else {
					childHolder = (VideoViewHolder) convertView.getTag();
				}
				// Cache items use the folder icon, memory items hide the summary and the suggest
				// tip, and all others use the item's own drawable.
				if (item.getmType() == RubbishType.CACHE_AD
						|| item.getmType() == RubbishType.CACHE_SYSTEM) {
					childHolder.mImage
							.setBackgroundResource(R.drawable.icon_filefolder);
					childHolder.mName.setText(item.getmCleanItemName());
					childHolder.mSummary.setVisibility(View.GONE);
				} else if (item.getmType() == RubbishType.MEMORY) {
					childHolder.mSummary.setVisibility(View.GONE);
					childHolder.mSuggestCleanTextView.setVisibility(View.GONE);
					childHolder.mImage.setBackgroundDrawable(item.getmDrawable());
					childHolder.mName.setText(item.getmCleanItemName());
				} else {
					childHolder.mImage.setBackgroundDrawable(item.getmDrawable());
					childHolder.mName.setText(item.getmCleanItemName());
				}
				childHolder.mSize.setText(FormatsizeToolUtils.newFormat(
						item.getmCleanItemSize().longValue()).replace(" ", ""));
				// Tapping an audio or video item opens it in a viewer through a FileProvider
				// content URI with read and write grants. If starting the activity throws, the
				// exception is caught and a toast is shown. Other types ignore the tap here.
				childView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(final View v) {
						if (item.getmType().equals(RubbishType.AUDIOFILE)) {
							Intent intent = new Intent("android.intent.action.VIEW");
							Uri uri = FileProvider.getUriForFile(mContext,"com.syteza.safecenter.fileprovider",new File(item.getFilePath()));
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
							intent.setDataAndType(uri, "audio/*");
							try {
								mContext.startActivity(intent);
							} catch (Exception e) {
								new Toast(mContext);
								Toast.makeText(mContext, mContext.getResources().
										getString(R.string.cleanmgr_fm_audio_notexist), Toast.LENGTH_SHORT).show();
								LogUtil.e("cleanmanager_", e.getMessage());
							}
						} else if (item.getmType().equals(RubbishType.VIDEOFILE)) {
							Intent intent = new Intent("android.intent.action.VIEW");
							Uri uri = FileProvider.getUriForFile(mContext,"com.syteza.safecenter.fileprovider",new File(item.getFilePath()));
							intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
							intent.setDataAndType(uri,"video/mp4");
							try {
								mContext.startActivity(intent);
							} catch (Exception e) {
								new Toast(mContext);
								Toast.makeText(mContext, mContext.getResources().
										getString(R.string.cleanmgr_fm_video_notexist), Toast.LENGTH_SHORT).show();
								LogUtil.e("cleanmanager_", e.getMessage());
							}
						}
					}
				});
				if (item.getmType().equals(RubbishType.CACHE_SD)) {
					childHolder.mSummary.setVisibility(View.VISIBLE);
					childHolder.mCheckbox.setVisibility(View.VISIBLE);
					childHolder.mSummary.setText(mContext.getResources().getString(R.string.cleanmgr_fm_new_cleanmgr_file_num,
									item.getSummary()));
				} else if (item.getmType().equals(RubbishType.REMANENT)) {
					childHolder.mSummary.setVisibility(View.VISIBLE);
					childHolder.mCheckbox.setVisibility(View.VISIBLE);
					childHolder.mSummary.setText(mContext.getResources().getString(R.string.cleanmgr_fm_new_cleanmgr_canliu_dir,
							item.getSummary()));
				} else if (item.getmType().equals(RubbishType.JUNKFILE)) {
					childHolder.mSummary.setVisibility(View.VISIBLE);
					childHolder.mCheckbox.setVisibility(View.VISIBLE);
					childHolder.mSummary.setText(mContext.getResources().getString(R.string.cleanmgr_fm_new_cleanmgr_file_num,
									item.getSummary()));
				} else if (item.getmType().equals(RubbishType.AUDIOFILE)
						|| item.getmType().equals(RubbishType.VIDEOFILE)
						|| item.getmType().equals(RubbishType.BIGFILE)) {
					childHolder.mSummary.setVisibility(View.VISIBLE);
					childHolder.mCheckbox.setVisibility(View.VISIBLE);
					childHolder.mSummary.setText(item.getSummary());
				} else if (item.getmType().equals(RubbishType.APKFILE)) {
					childHolder.mSummary.setVisibility(View.VISIBLE);
					childHolder.mCheckbox.setVisibility(View.VISIBLE);
					// The suggest-clean tip is hidden for APKs that are neither installed nor old.
					if (!item.isApkInstall() && !item.isOldApk()) {
						childHolder.mSuggestCleanTextView
								.setVisibility(View.GONE);
					}
					// A null summary marks a damaged package, so the damaged-version text and the
					// broken icon are shown.
					if (item.getSummary() == null) {
						childHolder.mSummary
								.setText(mContext.getResources()
										.getString(
												R.string.cleanmgr_fm_apks_manager_uninstall_damaged_version));
						childHolder.mImage
								.setBackgroundResource(R.drawable.cleanmgr_ic_broken);
					} else {
						if (item.getSummary() != null) {
							String version = item.getSummary();
							// A leading v or V is stripped and written back to the item, so 'v2.1'
							// becomes '2.1' on screen and in later binds.
							if (version.startsWith("v")
									|| version.startsWith("V")) {
								version = version.substring(1);
								item.setSummary(version);
							}
						}
						// The version text uses the first of installed, old and new that is set,
						// and falls back to the uninstalled wording.
						if (item.isApkInstall()) {
							childHolder.mSummary.setText(mContext
									.getResources()
									.getString(
											R.string.cleanmgr_fm_new_cleanmgr_installed_version,
											item.getSummary()));
						} else if (item.isOldApk()) {
							childHolder.mSummary.setText(mContext
									.getResources()
									.getString(
											R.string.cleanmgr_fm_new_cleanmgr_old_version,
											item.getSummary()));
						} else if (item.isNewApk()) {
							childHolder.mSummary.setText(mContext
									.getResources()
									.getString(
											R.string.cleanmgr_fm_new_cleanmgr_new_version,
											item.getSummary()));
						} else {
							childHolder.mSummary.setText(mContext
									.getResources()
									.getString(
											R.string.cleanmgr_fm_new_cleanmgr_uninstalled_version,
											item.getSummary()));
						}

						childHolder.mImage.setBackgroundDrawable(item
								.getmDrawable());
					}
				}
				// As with the group row, the tag is set before setChecked, so a listener left from
				// the previous bind sees the flag already equal and does nothing.
				childHolder.mCheckbox.setTag(item);
				childHolder.mCheckbox.setChecked(item.isChecked());
				childHolder.mCheckbox
						.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(
									CompoundButton buttonView,
									boolean isChecked) {
								CleanDetailedItem item = (CleanDetailedItem) ((CheckBox) buttonView)
										.getTag();
								// A real change pushes the flag to the item's entries in both
								// lists, then re-derives the group flag from all items and
								// refreshes both adapters and the selected total.
								if (item.isChecked() != isChecked) {
									item.setChecked(isChecked);
									if (item.mCacheGarbageList.size() > 0) {
										if (item.isChecked()) {
											for (CacheSdFolderInfoItem cbody : item.mCacheGarbageList) {
												cbody.setChecked(true);
											}
										} else {
											for (CacheSdFolderInfoItem cbody : item.mCacheGarbageList) {
												cbody.setChecked(false);
											}
										}
									}
									if (item.getGarbageList() != null) {
										if (item.isChecked()) {
											for (CacheSdFolderInfoItem child : item.getGarbageList()) {
												child.setChecked(true);
											}
										} else {
											for (CacheSdFolderInfoItem child : item.getGarbageList()) {
												child.setChecked(false);
											}
										}
									}
									int g = getSeclectnum(groupPosition);
									CleanGroupItem groupitem = (CleanGroupItem) getGroup(groupPosition);
									if (g == mchildlist.get(groupPosition)
											.size()) {
										groupitem.setChecked(true);
									} else {
										groupitem.setChecked(false);
									}
									notifyDataSetChanged();
									if (alreadyRemoveGroupItem) {
										refreshAdapter(PhotoListAdapter1.this,
												mgrouplist, mchildlist,
												groupStatusMap,
												alreadyRemoveGroupItem);
									} else {
										PhotoListAdapter1.this.notifyDataSetChanged();
									}
									refeshView(getAllSelectedSize());
								}
							}
						});
			} else if (groupitem instanceof CacheSdFolderInfoItem) {
				GarbageHolder holder = null;
				if (convertView == null) {
					holder = new GarbageHolder();
					childView = LayoutInflater.from(mContext).inflate(
							R.layout.cleanmgr_appcheck_layout, parent, false);
					holder.icon = (ImageView) childView
							.findViewById(R.id.appicon);
					holder.name = (TextView) childView
							.findViewById(R.id.appcheck_name);
					holder.size = (TextView) childView
							.findViewById(R.id.cleanmgr_child_textsize);
					holder.checkbox = (CheckBox) childView
							.findViewById(R.id.cleanmgr_child_checkbox);
					holder.frontView = (View) childView
							.findViewById(R.id.front);
					childView.setTag(holder);
				} else {
					holder = (GarbageHolder) childView.getTag();
					
				}
				final CacheSdFolderInfoItem garbage = (CacheSdFolderInfoItem) groupitem;
				if (garbage.getPathName() != null) {
					String pathName = Tools.trim(garbage.getPathName());
					holder.name.setText(pathName);
				} else {
					holder.name.setText("");
				}
				if (garbage.isAd) {
					holder.size.setText(FormatsizeToolUtils
							.newFormat(garbage.getFileSize()).replace(" ", ""));
				} else {
					holder.size.setText(FormatsizeToolUtils
							.newFormat(garbage.getFilesSize())
							.replace(" ", ""));
				}
				// System cache entries get an invisible checkbox, which keeps its space, so they
				// cannot be checked from this row.
				if (garbage.isSystemCache()) {
					holder.checkbox.setVisibility(View.INVISIBLE);
				}
				holder.checkbox.setTag(garbage);
				holder.checkbox.setChecked(garbage.isChecked());
				holder.checkbox
						.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(
									CompoundButton buttonView,
									boolean isChecked) {
								CacheSdFolderInfoItem item = (CacheSdFolderInfoItem) ((CheckBox) buttonView)
										.getTag();
								// Unchecking an entry clears the item. Then the item is checked
								// only when every entry of its garbage list is, and the group only
								// when every item is. Example: 2 of 3 entries checked leaves the
								// item, and so its group, unchecked.
								if (item.isChecked() != isChecked) {
									item.setChecked(isChecked);
									if (!item.isChecked()) {
										CleanDetailedItem root = getApp();
										root.setChecked(false);
									}
									if (getSeclectnum(groupPosition,
											childPosition) == getApp()
											.getGarbageList().size()) {
										CleanDetailedItem root = getApp();
										root.setChecked(true);
									} else {
										CleanDetailedItem root = getApp();
										root.setChecked(false);
									}
									int g = getSeclectnum(groupPosition);
									CleanGroupItem groupitem = (CleanGroupItem) getGroup(groupPosition);
									if (g == mchildlist.get(groupPosition)
											.size()) {
										groupitem.setChecked(true);
									} else {
										groupitem.setChecked(false);
									}
									notifyDataSetChanged();
									if (alreadyRemoveGroupItem) {
										refreshAdapter(PhotoListAdapter1.this,
												mgrouplist, mchildlist,
												groupStatusMap,
												alreadyRemoveGroupItem);
									} else {
										PhotoListAdapter1.this.notifyDataSetChanged();
									}
									refeshView(getAllSelectedSize());
								}
							}
						});
			}
			return childView;
		}

		/**
		 * Set by onClickFrontView before any click action is taken.
		 */
		public boolean isClickFrontView() {
			return isClickFrontView;
		}

		public void setClickFrontView(boolean isClickFrontView) {
			this.isClickFrontView = isClickFrontView;
		}
	}

	/**
	 * Cached views of a group row; mStopRunTextView and stopRunView are found by the same view id.
	 */
	public class GroupHolder {
		TextView mName;
		TextView mSize;
		CheckBox mCheckbox;
		ImageView mIcon;
		TextView mAutoLaunchText;
		TextView mStopRunTextView;
		View autoLaunchLayout;
		View commonLayout;
		View stopRunView;
	}

	/**
	 * Holds the nested SwipeListView of a child row.
	 */
	static class ViewHolder {
		public SwipeListView swipelistview;
	}

	/**
	 * Total and selected byte counts of one group, as filled by getSizeOfGroup.
	 */
	static class CheckSize {
		public long size;
		public long checkSize;
	}

	/**
	 * Cached views of an entry row in the inner list.
	 */
	static class GarbageHolder {
		CheckBox checkbox;
		TextView name;
		TextView size;
		ImageView icon;
		View frontView;
	}
}
