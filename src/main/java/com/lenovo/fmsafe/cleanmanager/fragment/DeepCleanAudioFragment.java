/*
 * Shows audio files grouped into sections in an always-expanded list, lets the user check single
 * rows or whole groups for cleaning, and plays a tapped file inside its row. Player commands leave
 * the main thread through BackHandler, which runs them on a background HandlerThread against the
 * shared mMediaPlayer. Results, progress ticks and failures come back through mHandler on the main
 * thread. Starting a track runs INIT, then SET_DATA, then INIT_PLAYER on the main thread, then
 * PLAY. A failure at any step posts FAIL_PLAYER, which marks the item unplayable and hands it to
 * an external player through START_OTHER_PALYER.
 */
package com.lenovo.fmsafe.cleanmanager.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.lenovo.fmsafe.cleanmanager.model.FmDeepCleanItem;
import com.lenovo.fmsafe.cleanmanager.model.FmDeepItemType;
import com.lenovo.safecenter.cleanmanager.CleanDetailedItem;
import com.lenovo.safecenter.cleanmanager.R;
import com.lenovo.safecenter.cleanmanager.imagebrowser.ui.AsyncImageLoader;
import com.lenovo.safecenter.cleanmanager.imagebrowser.util.ImageFetcher;
import com.lenovo.safecenter.cleanmanager.mediaplayer.MediaPlayerWrapper;
import com.lenovo.safecenter.cleanmanager.mediaplayer.MediaPlayerWrapperImpl;
import com.lenovo.safecenter.cleanmanager.utils.CleanDateUtil;
import com.lenovo.safecenter.cleanmanager.utils.FormatsizeToolUtils;
import com.lenovo.safecenter.cleanmanager.utils.Tools;
import com.zenderen.utils.log.LogUtil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import zui.app.ActionDialog;

/**
 * Built through getInstance. The host pushes data changes through notifyDataSetChanged and wires
 * scroll, text-change and process listeners through the setters near the end.
 */
public final class DeepCleanAudioFragment extends BaseFragment {
	private static final String TAG = "FmDeepCleanTabActivity";
	// prefix of the player debug log tags
	private static final String DEBUG_TAG = "audiodbg";
	private Context mContext;
	/**
	 * Groups shown by the adapter, each with a detail list of rows. Group and child positions
	 * carried in queued messages index straight into it, so those positions must still be valid
	 * when a message is handled.
	 */
	private List<FmDeepCleanItem> Data;
	private ExpandableAdapter adpter;
	private ExpandableListView listView;
	private static DeepCleanAudioFragment fragment;
	private OnChildScrollListener listener;
	private RelativeLayout nothing_ll;
	private TextChangeListener text_listener;
	private ProcessKillStopListener processkill_listener;
	/**
	 * Bundle keys for the elapsed time and fallback duration carried by REFRESH_TEXT messages.
	 */
	private final String PLAY_TIME = "play_time";
	private final String PLAY_DURATION = "play_duration";
	private MediaPlayerWrapper mMediaPlayer;
	/**
	 * The track whose start succeeded. Only the PLAY step sets it. Stop, completion, error and
	 * release clear it. Pause, resume and REFRESH_TEXT compare against it.
	 */
	private CleanDetailedItem now_play_item = null;
	/**
	 * Row view of the current track. PLAY sets it, and getChildView also reassigns it when the
	 * playing row is rebound to a recycled view, so progress updates land on the view now on
	 * screen.
	 */
	private View now_play_view = null;
	private long last_time_operation = 0;
	/**
	 * Set true when a tap starts a new track. The PLAY step sets it false whether start succeeds
	 * or throws. While it is true, taps on other playable rows only show a toast.
	 */
	private Boolean is_init = false;
	/**
	 * Flat list positions of the first visible row and one past the last visible row, taken from
	 * onScroll. Both stay -1 until the first scroll callback.
	 */
	private int start_index = -1;
	private int end_index = -1;
	private int VisibleItem = 0;
	/**
	 * Confirmation dialog for checking a whole group. Only one is kept: an open one is dismissed
	 * before a new one is built.
	 */
	private ActionDialog FmDialog = null;
	/**
	 * Background thread and its handler, both created lazily by initHanderThread and torn down in
	 * onDestroy.
	 */
	private HandlerThread handlerThread = null;
	private Handler BackHandler = null;

	/**
	 * Message codes shared by both handlers. mHandler on the main thread acts on INIT_PLAYER,
	 * REFRESH_TEXT, FAIL_PLAYER and START_OTHER_PALYER. BackHandler acts on PLAY, PAUSE, STOP,
	 * INIT, RE_START and SET_DATA.
	 */
	private final int INIT_PLAYER = 0;
	private final int REFRESH_TEXT = 1;
	private final int PLAY = 2;
	private final int FAIL_PLAYER = 3;
	private final int PAUSE = 4;
	private final int STOP = 5;
	private final int INIT = 6;
	private final int RE_START = 7;
	private final int SET_DATA = 8;
	private final int START_OTHER_PALYER = 9;

	/**
	 * Main-thread handler, built without a looper argument, so it binds to the looper of the
	 * thread that constructs the fragment. Every message carries group in arg1 and child in arg2,
	 * and player steps also carry the row view in obj.
	 */
	private final WeakReference<Handler> wHd = new WeakReference<Handler>(new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case INIT_PLAYER: {
				// A release that happens between SET_DATA and this step leaves no player, so the
				// step is dropped.
				if (mMediaPlayer == null) {
					return;
				}
				final CleanDetailedItem item = (CleanDetailedItem)adpter.getChild(msg.arg1, msg.arg2);
				final View v = (View) msg.obj;
				final int group = msg.arg1;
				final int child = msg.arg2;
				final ViewHolder tempholder = (ViewHolder) v.getTag();
				// Switches the row to its playing layout before prepare runs, so the progress bar
				// is already visible when ticks arrive.
				showPlyerView(item, tempholder, true);
				// Listeners run on the main thread. Stop and completion clear the current track
				// and restore the row's size text. Errors go through setErrorMsg to FAIL_PLAYER.
				mMediaPlayer.setMainThreadMediaPlayerListener(new MediaPlayerWrapper.MainThreadMediaPlayerListener() {

					@Override
					public void onVideoStoppedMainThread() {
						now_play_view = null;
						now_play_item = null;
						LogUtil.d(DEBUG_TAG + "1", "onVideoStoppedMainThread");
						showPlyerView(item, tempholder, false);
					}

					@Override
					public void onVideoSizeChangedMainThread(int width, int height) {

					}

					@Override
					public void onVideoPreparedMainThread() {

					}

					@Override
					public void onVideoCompletionMainThread() {
						now_play_view = null;
						now_play_item = null;
						LogUtil.d(DEBUG_TAG + "1", "onVideoCompletionMainThread");
						showPlyerView(item, tempholder, false);
					}

					@Override
					public void onErrorMainThread(int what, int extra) {
						setErrorMsg(v, group, child);
					}

					@Override
					public void onBufferingUpdateMainThread(int percent) {

					}
				});
				// Builds a fresh Message because the looper recycles msg once handleMessage
				// returns. copyFrom keeps arg1, arg2 and obj, and only what is changed to PLAY.
				Message recall = new Message();
				recall.copyFrom(msg);
				recall.what = PLAY;
				if (BackHandler != null) {
					BackHandler.sendMessage(recall);
				}
			}
				break;

			// Progress tick posted by the SET_DATA time listener. It updates text and bar only
			// when the track's row lies inside the visible range.
			case REFRESH_TEXT: {
				if (mMediaPlayer == null) {
					return;
				}
				Bundle data = msg.getData();
				int count = data.getInt(PLAY_TIME);
				int duration = data.getInt(PLAY_DURATION);
				LogUtil.d(DEBUG_TAG + "1", "start_index=" + start_index);
				// Converts the flat visible range into packed group and child positions. A group
				// header row yields child -1.
				long top = listView.getExpandableListPosition(start_index);
				int top_gourp = ExpandableListView.getPackedPositionGroup(top);
				int top_item = ExpandableListView.getPackedPositionChild(top);
				long bottom = listView.getExpandableListPosition(end_index);
				int bottom_gourp = ExpandableListView.getPackedPositionGroup(bottom);
				int bottom_item = ExpandableListView.getPackedPositionChild(bottom);
				// end_index is one past the last visible row, so at the end of the list it falls
				// outside and both parts come back -1. The bound then becomes the size of Data and
				// the last group's child count, which keeps every real row inside.
				if (bottom_item == -1 && bottom_gourp == -1) {
					bottom_gourp = Data.size();
					bottom_item = Data.get(Data.size() - 1).getDetalList().size();
				}
				// Rows compare by group first, then child. Example: the top row is group 1 child 2
				// and the message is for group 1 child 0, so the tick is skipped. A header at the
				// top gives child -1, so every child of that group passes.
				if (msg.arg1 < top_gourp ||
						(msg.arg1 == top_gourp && msg.arg2 < top_item)) {

					LogUtil.d(DEBUG_TAG + "1", "int the top of view");
					return;
				}
				if (msg.arg1 > bottom_gourp ||
						(msg.arg1 == bottom_gourp && msg.arg2 > bottom_item)) {

					LogUtil.d(DEBUG_TAG + "1", "int the bottom of view");
					return;
				}
				if (now_play_view == null) {
					LogUtil.d(DEBUG_TAG + "1", "view null return");
					return;
				}
				ViewHolder holder = (ViewHolder) now_play_view.getTag();
				// The player's own duration wins over the duration stored on the item whenever the
				// player reports one.
				if (mMediaPlayer.getDuration() > 0) {
					duration = mMediaPlayer.getDuration();
				}
				// A zero elapsed time is skipped so the text set by showPlyerView is not
				// overwritten with 0.
				if (count == 0) {
					LogUtil.d(DEBUG_TAG + "2", "count=" + count);
					return;
				}
				if (duration > 0 && count > 0) {
					holder.text_size.setText(CleanDateUtil.formatDuring(count,false) + "/" + CleanDateUtil.formatDuring(duration,false));
					// The bar works in percent. For example, count 30 and duration 120 give 30 *
					// 100 / 120 = 25.
					holder.item_progress.setProgress(count * 100 / duration);
				}
			}
				break;

			// Failure path for a row, posted by setErrorMsg from either thread.
			case FAIL_PLAYER: {
				if (mMediaPlayer == null) {
					return;
				}
				CleanDetailedItem item1 = (CleanDetailedItem) adpter.getChild(msg.arg1, msg.arg2);
				// Only the first failure for an item goes on. After it, Can_play is false, so
				// later failures for the same row stop here and the external player is not opened
				// again from this path.
				if(!item1.Can_play()){
					return;
				}
				releasePlayer();
				LogUtil.d(DEBUG_TAG + "1000", "FAIL_PLAYER");
				LogUtil.d(DEBUG_TAG + "1000", "set before item1.Can_play()=" + item1.Can_play());
				item1.setCan_play(false);
				LogUtil.d(DEBUG_TAG + "1000", "after item1.Can_play()=" + item1.Can_play());
				ViewHolder view_holder = (ViewHolder) ((View) msg.obj).getTag();
				showPlyerView(item1, view_holder, false);
				// The external player is reached only through START_OTHER_PALYER, which
				// PlayerByThird queues at most once at a time.
				PlayerByThird(msg.arg1, msg.arg2);
			}
				break;
			case START_OTHER_PALYER: {
				LogUtil.d(DEBUG_TAG + "1000", "START_OTHER_PALYER");
				Toast.makeText(getActivity(), mContext.getResources().getString(R.string.cleanmgr_fm_player_fail_des),
						Toast.LENGTH_SHORT).show();
				startOtherPlyer(msg.arg1, msg.arg2);
			}
				break;
			}
		}
	});
	/**
	 * Strong reference taken from the weak wrapper at construction. This field is what keeps the
	 * main-thread handler reachable.
	 */
	private final Handler mHandler = wHd.get();

	public List<FmDeepCleanItem> getData() {
		return Data;
	}

	public void setData(List<FmDeepCleanItem> data) {
		this.Data = data;
	}

	/**
	 * Each call replaces the static instance. The given list is stored as is, so the caller and
	 * the adapter share the same list object.
	 */
	public static DeepCleanAudioFragment getInstance(List<FmDeepCleanItem> arraylist) {
		fragment = new DeepCleanAudioFragment();
		fragment.setData(arraylist);
		return fragment;
	}

	@Override
	public void notifyDataSetChanged(Boolean have_data) {
		LogUtil.d(TAG, "notifyDataSetChanged audio=" + have_data);

		if(now_play_item != null) {
			LogUtil.d(TAG, "now_play_path=" + now_play_item.getFilePath());
		}
		if ((long) Data.size() == 0) {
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
			if (listView != null) {
				listView.setVisibility(View.VISIBLE);
			}
			if (adpter != null) {
				if (have_data) {
					if (listView != null) {
						// A newly set adapter starts with every group collapsed, so getCount right
						// after it counts only group rows and the loop expands each one.
						listView.setAdapter(adpter);
						int count = listView.getCount();
						for (int i = 0; i < count; i++) {
							listView.expandGroup(i);
						}
					}
				} else {
					adpter.notifyDataSetChanged();
				}
			}
		}
		// Matching uses equals on the detail items, so the playing item must still be present in
		// Data for playback to survive the refresh.
		if (mMediaPlayer != null && mMediaPlayer.getCurrentState().equals(MediaPlayerWrapper.State.STARTED) && now_play_item != null) {
			Boolean if_has_item = false;
			for (FmDeepCleanItem data : Data) {
				for (CleanDetailedItem item1 : data.getDetalList()) {
					LogUtil.d(TAG, "item1.getFilePath()=" + item1.getFilePath());
					if (now_play_item.equals(item1)) {
						if_has_item = true;
						break;
					}
				}
			}
			if (!if_has_item) {
				releasePlayer();
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStop() {
		if (mMediaPlayer != null && mMediaPlayer.getCurrentState().equals(MediaPlayerWrapper.State.STARTED)) {
			mMediaPlayer.pause();
			if (now_play_item != null && now_play_view != null) {
				showPlyerView(now_play_item, (ViewHolder) now_play_view.getTag(), false);
			}
		}
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		releasePlayer();
		if (mHandler != null) {
			mHandler.removeCallbacksAndMessages(null);
		}
		if (BackHandler != null) {
			BackHandler.removeCallbacksAndMessages(null);
		}
		if (handlerThread != null) {
			handlerThread.getLooper().quit();
		}
		if (mMediaPlayer != null) {
			mMediaPlayer.Ondestory();
		}
		if (FmDialog != null && FmDialog.isShowing()) {
			FmDialog.dismiss();
		}
		LogUtil.d(TAG, "OnDestroy audio");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.deep_cache_fragment, container, false);
		listView = (ExpandableListView) v.findViewById(R.id.expandable_list_view);
		nothing_ll = (RelativeLayout) v.findViewById(R.id.nothing_ll);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (Data == null) {
			Data = new ArrayList<FmDeepCleanItem>();
		}
		adpter = new ExpandableAdapter();
		mContext = getActivity().getApplicationContext();
		listView.setAdapter(adpter);
		listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		// Expands each group, and the group click listener below consumes clicks so groups never
		// collapse.
		int count = listView.getCount();
		for (int i = 0; i < count; i++) {
			listView.expandGroup(i);
		}
		listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				return true;
			}
		});
		listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v, final int groupPosition, final int childPosition,
					long id) {
				LogUtil.d(TAG, "last_time_operation=" + last_time_operation);
				CleanDetailedItem item = (CleanDetailedItem) adpter.getChild(groupPosition, childPosition);
				ViewHolder holder = (ViewHolder) v.getTag();
				final int group = groupPosition;
				final int child = childPosition;
				if (item.getmType() == CleanDetailedItem.RubbishType.AUDIOFILE) {
					// Only STARTED and PAUSED react. In any other state, a tap on the current
					// track does nothing.
					if (mMediaPlayer != null && now_play_item != null && now_play_item.equals(item)) {
						if (mMediaPlayer.getCurrentState().equals(MediaPlayerWrapper.State.STARTED)) {
							showPlyerView(item, holder, false);
							puase(v, group, child);
						} else if (mMediaPlayer.getCurrentState().equals(MediaPlayerWrapper.State.PAUSED)) {
							showPlyerView(item, holder, true);
							restart(v, group, child);
						}
						return true;
					}
					// When no start is in flight, every queued step on both handlers is dropped so
					// the new track begins from empty queues. While a start is in flight the
					// queues are left alone so its sequence is not cut.
					if (BackHandler != null && !is_init) {
						BackHandler.removeCallbacksAndMessages(null);
						mHandler.removeCallbacksAndMessages(null);
					}
					if (item.Can_play()) {
						LogUtil.d(DEBUG_TAG + "1000", "is_init=" + String.valueOf(is_init));
						if (is_init) {
							Toast.makeText(getActivity(), "正在初始化，请慢点操作", Toast.LENGTH_LONG).show();
							return true;
						}
						// Only the pointers are cleared here. The INIT step stops and releases the
						// old player on the background thread.
						if (now_play_view != null && now_play_item != null) {
							now_play_view = null;
							now_play_item = null;
						}
						last_time_operation = System.currentTimeMillis();
						is_init = true;
						init(v, group, child);
					} else {
						// Stops inline playback before handing off, so two players never play
						// together.
						if (mMediaPlayer != null
								&& mMediaPlayer.getCurrentState().equals(MediaPlayerWrapper.State.STARTED) && now_play_item != null && now_play_view != null) {
							showPlyerView(now_play_item, (ViewHolder) now_play_view.getTag(), false);
							now_play_view = null;
							now_play_item = null;
							releasePlayer();
						}
						PlayerByThird(group, child);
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
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					adpter.setIsInit(false);
					if (null != listener) {
						// The list counts as at its top when the first row is both first in the
						// list and fully shown. Example: a row 120 pixels high with a visible rect
						// from 0 to 120 passes, and one cut to 0 to 80 does not.
						if (VisibleItem == 0) {
							View startView = view.getChildAt(0);
							Rect rect = new Rect();
							if (startView.getGlobalVisibleRect(rect) && startView.getHeight() == rect.bottom - rect.top)
								listener.OnSrollEnable();// slide to top
							else
								listener.OnSrollAble(); // can't slide to top
						} else {
							listener.OnSrollAble();// can't slide to top
						}
					}
					// Visits the rows from start_index to end_index - 1. Group headers report
					// child -1 and are skipped. Before any scroll both indexes are -1, so the loop
					// does nothing.
					for (int i = start_index; i < end_index; i++) {
						long top = listView.getExpandableListPosition(i);
						int top_item = ExpandableListView.getPackedPositionChild(top);
						int top_gourp = ExpandableListView.getPackedPositionGroup(top);
						if (top_item != -1) {
							adpter.setImage(listView, top_gourp, top_item);
						}
					}
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					adpter.setIsInit(true);
					break;

				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				VisibleItem = firstVisibleItem;
				start_index = firstVisibleItem;
				end_index = firstVisibleItem + visibleItemCount;
			}

		});
		// Shows the empty view when no groups were supplied at creation.
		if (Data.size() == 0) {
			nothing_ll.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		}
	};

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	private class ExpandableAdapter extends BaseExpandableListAdapter {
		private static final int TYPE_TEXT = 0;
		private static final int TYPE_NORMAL = 1;
		private LayoutInflater li;
		/**
		 * True while the list flings. dealWithIcon then starts no loads and uses only cached
		 * bitmaps or the item's drawable.
		 */
		private Boolean isInit = false;
		private final AsyncImageLoader imageLoader = new AsyncImageLoader(mContext);

		public Boolean getIsInit() {
			return isInit;
		}

		public void setIsInit(Boolean isInit) {
			this.isInit = isInit;
		}

		@Override
		public int getGroupTypeCount() {
			// Evaluates to 2: one type for TEXT groups and one for the others.
			return TYPE_NORMAL - TYPE_TEXT + 1;
		}

		@Override
		public int getGroupType(int groupPosition) {
			FmDeepCleanItem stateItem = (FmDeepCleanItem) getGroup(groupPosition);
			if (stateItem.getType() == FmDeepItemType.TEXT) {
				return TYPE_TEXT;
			}
			return TYPE_NORMAL;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			// Indexes Data directly and throws for a position that is no longer in range.
			return Data.get(groupPosition).getDetalList().get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// Ids are always 0, and hasStableIds reports false to match.
			return 0;
		}

		/**
		 * Finds the icon by its file-path tag, which dealWithIcon sets. A row that has been
		 * recycled to another file no longer matches and is skipped. On a cache miss the item's
		 * drawable is shown as a placeholder while the bitmap loads.
		 */
		public void setImage(ExpandableListView v, int groupPosition, int childPosition) {
			final CleanDetailedItem item = (CleanDetailedItem) getChild(groupPosition, childPosition);
			AsyncImageLoader.FileType type = AsyncImageLoader.FileType.AUDIO;
			ImageView holder = (ImageView) v.findViewWithTag(item.getFilePath());
			if (holder == null) {
				return;
			}
			Bitmap bitmap = imageLoader.getBitmapFromMemCache(item.getFilePath());

			if (bitmap == null && type != null) {
				if (item.getmDrawable() != null) {
					holder.setImageDrawable(item.getmDrawable());
				}
				imageLoader.loadBitmap(mContext, holder, new File(item.getFilePath()), type, new AsyncImageLoader.ImageCallback() {

					@Override
					public void imageLoaded(Bitmap bitmap, String path, ImageView holder) {
						if (bitmap == null || bitmap.isRecycled()) {
							return;
						}
						holder.setImageBitmap(bitmap);
					}
				});
			} else if (bitmap != null) {
				if (!bitmap.isRecycled()) {
					holder.setImageBitmap(bitmap);
				} else {
					if (item.getmDrawable() != null) {
						holder.setImageDrawable(item.getmDrawable());
					}
				}
			}
		}

		@Override
		public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			final CleanDetailedItem item = (CleanDetailedItem) getChild(groupPosition, childPosition);
			final FmDeepCleanItem g_item = (FmDeepCleanItem) getGroup(groupPosition);
			if (convertView == null) {
				li = LayoutInflater.from(getActivity());
				convertView = li.inflate(R.layout.deep_clean_list_child_audio_item, null);
				holder = new ViewHolder();
				holder.icon = (ImageView) convertView.findViewById(R.id.item_icon);
				holder.check_item = (CheckBox) convertView.findViewById(R.id.item_check);
				holder.text_name = (TextView) convertView.findViewById(R.id.item_name);
				holder.text_size = (TextView) convertView.findViewById(R.id.item_size);
				holder.text_describe = (TextView) convertView.findViewById(R.id.item_describe);
				holder.text_sub = (TextView) convertView.findViewById(R.id.item_sub);
				holder.all_check_ll = (RelativeLayout) convertView.findViewById(R.id.check_ll);
				// Tagging the row container with the holder lets its click reach the checkbox.
				holder.all_check_ll.setTag(holder);
				holder.item_progress = (ProgressBar) convertView.findViewById(R.id.paly_progress);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (item.getmDrawable() != null) {
				holder.icon.setImageDrawable(item.getmDrawable());
			}
			holder.all_check_ll.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ViewHolder holder = (ViewHolder) v.getTag();
					CheckchildItem(holder.check_item, item, g_item);
				}
			});
			holder.check_item.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					CheckchildItem((CheckBox) v, item, g_item);
				}
			});
			if (item.isChecked()) {
				holder.check_item.setChecked(true);
			} else {
				holder.check_item.setChecked(false);
			}
			holder.text_name.setText(item.getmCleanItemName());
			if (!"".equals(item.getSummary())) {
				holder.text_describe.setVisibility(View.VISIBLE);
				holder.text_describe.setText(item.getSummary());
			} else {
				holder.text_describe.setVisibility(View.GONE);
			}
			// If this row shows the started track, the recycled view becomes now_play_view so
			// progress ticks follow it. Every other row is reset to its idle layout.
			if (mMediaPlayer != null && mMediaPlayer.getCurrentState().equals(MediaPlayerWrapper.State.STARTED) && now_play_item != null
					&& now_play_item.equals(item)) {
				now_play_view = convertView;
				showPlyerView(item, holder, true);
			} else {
				showPlyerView(item, holder, false);
			}
			dealWithIcon(holder.icon, item);
			return convertView;
		}

		/**
		 * Tags the view with the file path for setImage. When not flinging, a cache miss shows the
		 * drawable and starts an async load. While flinging, only the cache or the drawable is
		 * used.
		 */
		private void dealWithIcon(ImageView view, CleanDetailedItem item) {
			AsyncImageLoader.FileType type = AsyncImageLoader.FileType.AUDIO;
			view.setTag(item.getFilePath());
			Bitmap bitmap;
			if (!isInit) {
				bitmap = imageLoader.getBitmapFromMemCache(item.getFilePath());
				if (bitmap == null && type != null) {
					if (item.getmDrawable() != null) {
						view.setImageDrawable(item.getmDrawable());
					}
					imageLoader.loadBitmap(mContext, view, new File(item.getFilePath()), type, new AsyncImageLoader.ImageCallback() {

						@Override
						public void imageLoaded(Bitmap bitmap, String path, ImageView imageview) {
							if (bitmap == null || bitmap.isRecycled()) {
								return;
							}
							// A fling that starts after the request leaves the bitmap unset. The
							// idle pass through setImage handles the row again.
							if (!isInit) {
								imageview.setImageBitmap(bitmap);
							}
						}
					});
				} else if (bitmap != null) {
					if (!bitmap.isRecycled()) {
						view.setImageBitmap(bitmap);
					} else {
						if (item.getmDrawable() != null) {
							view.setImageDrawable(item.getmDrawable());
						}
					}
				}
			} else {
				bitmap = imageLoader.getBitmapFromMemCache(item.getFilePath());
				if (bitmap != null) {
					if (!bitmap.isRecycled()) {
						view.setImageBitmap(bitmap);
					} else {
						if (item.getmDrawable() != null) {
							view.setImageDrawable(item.getmDrawable());
						}
					}
				} else {
					if (item.getmDrawable() != null) {
						view.setImageDrawable(item.getmDrawable());
					}
				}

			}
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// A null detail list counts as zero children.
			if (Data.get(groupPosition).getDetalList() == null) {
				return 0;
			}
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
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			final FmDeepCleanItem item = (FmDeepCleanItem) getGroup(groupPosition);
			ViewHolder holder;
			if (convertView == null) {
				li = LayoutInflater.from(getActivity());
				convertView = li.inflate(R.layout.deep_clean_list_group_text_item, null);
				holder = new ViewHolder();
				holder.text_name = (TextView) convertView.findViewById(R.id.item_name);
				holder.text_size = (TextView) convertView.findViewById(R.id.item_size);
				holder.indicator = (ImageView) convertView.findViewById(R.id.indicator);
				holder.all_check_item = (CheckBox) convertView.findViewById(R.id.all_check_item);
				holder.all_check_ll = (RelativeLayout) convertView.findViewById(R.id.all_check_ll);
				holder.all_check_ll.setTag(holder);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.indicator.setBackgroundResource(R.drawable.deep_clean_grounp_up);

			holder.text_name.setText(item.getName());

			holder.text_size.setText(FormatsizeToolUtils.newFormat(item.getSize()));
			holder.indicator.setVisibility(View.INVISIBLE);
			holder.all_check_ll.setVisibility(View.VISIBLE);
			holder.all_check_item.setVisibility(View.VISIBLE);
			LogUtil.d(DEBUG_TAG + "100", "item.getIs_check()=" + item.getIs_check());
			holder.all_check_item.setChecked(item.getIs_check());
			holder.all_check_item.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					CheckGroupItem((CheckBox) v, item);
				}
			});
			holder.all_check_ll.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ViewHolder holder = (ViewHolder) v.getTag();
					CheckGroupItem(holder.all_check_item, item);
				}
			});
			convertView.setBackgroundColor(getResources().getColor(R.color.fmsafe_list_item_normal));
			return convertView;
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
	 * Shared by group and child rows. Only the fields found in that row's layout are set, and the
	 * rest stay null.
	 */
	private static final class ViewHolder {
		ImageView icon;
		CheckBox check_item;
		TextView text_name;
		TextView text_size;
		TextView text_describe;
		TextView text_sub;
		ImageView indicator;
		CheckBox all_check_item;
		RelativeLayout all_check_ll;
		ProgressBar item_progress;
	}

	private class PlayItem {
		long nowTime;
		String Path;

		public PlayItem(long time, String path) {
			this.nowTime = time;
			this.Path = path;
		}

	}

	@Override
	public int getVisibleItem() {
		return VisibleItem;
	}

	@Override
	public void setmImageFetcher(ImageFetcher mImageFetcher) {
	}

	@Override
	public void setProgress_kill_listener(ProcessKillStopListener progress_kill_listener) {
		this.processkill_listener = progress_kill_listener;
	}

	@Override
	public void setListener(OnChildScrollListener listener) {
		this.listener = listener;
	}

	@Override
	public void setTextChageListener(TextChangeListener listener) {
		this.text_listener = listener;
		if (listener == null) {
			if (mMediaPlayer != null && mMediaPlayer.getCurrentState().equals(MediaPlayerWrapper.State.STARTED)) {
				if (now_play_item != null) {
					if (now_play_view != null) {
						showPlyerView(now_play_item, (ViewHolder) now_play_view.getTag(), false);
						for (int i = 0; i < Data.size(); i++) {
							for (int j = 0; j < Data.get(i).getDetalList().size(); j++) {
								if (Data.get(i).getDetalList().get(j).equals(now_play_item)) {
									puase(now_play_view, i, j);
									return;
								}
							}
						}
					}
				}

			}
		}
	}

	/**
	 * Toggles one row and keeps the group flag in step. The flag is set once every child is
	 * checked and cleared when any child is unchecked. Example: a group of 3 with 2 checked
	 * becomes checked when the third is ticked. A full refresh runs only when the flag flips, so
	 * the group box redraws.
	 */
	private void CheckchildItem(CheckBox checkbox, CleanDetailedItem item, FmDeepCleanItem item_parent) {
		LogUtil.d(DEBUG_TAG + "100", "item.getFilePath()=" + item.getFilePath());
		if (!item.isChecked()) {
			item.setChecked(true);
			checkbox.setChecked(true);
			Boolean is_check = true;
			for (CleanDetailedItem c_item : item_parent.getDetalList()) {
				if (!c_item.isChecked()) {
					is_check = false;
					break;
				}
			}
			if (is_check) {
				item_parent.setIs_check(true);
				adpter.notifyDataSetChanged();
			}
		} else {
			item.setChecked(false);
			checkbox.setChecked(false);
			if (item_parent.getIs_check()) {
				item_parent.setIs_check(false);
				adpter.notifyDataSetChanged();
			}
		}
		if (text_listener != null) {
			text_listener.OnTextChange();
		}
	}

	/**
	 * Checking a whole group needs confirmation, while unchecking applies at once to the group and
	 * all its children.
	 */
	private void CheckGroupItem(final CheckBox checkbox, final FmDeepCleanItem item) {
		if (!item.getIs_check()) {
			// A tap on the box has already toggled it. It is set back to unchecked until the user
			// confirms.
			checkbox.setChecked(false);
			if (FmDialog != null && FmDialog.isShowing()) {
				FmDialog.dismiss();
			}
			// The message names the group and its child count. Confirming checks every child and
			// refreshes the list.
			FmDialog = new ActionDialog.Builder(getActivity())
					.setNegativeButton(R.string.cleanmgr_fm_dialog_cacel, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).setPositiveButton(R.string.cleanmgr_fm_dialog_check, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							item.setIs_check(true);
							for (CleanDetailedItem i_item : item.getDetalList()) {
								i_item.setChecked(true);
							}
							adpter.notifyDataSetChanged();
							if (text_listener != null) {
								text_listener.OnTextChange();
							}
						}
					})
					.setMessage(
							Tools.getDeepCleanString(mContext,
									mContext.getResources().getString(R.string.cleanmgr_fm_all_check_dialog_des, "" + item.getDetalList().size(), item.getName())))
					.show();

		} else {
			item.setIs_check(false);
			for (CleanDetailedItem c_item : item.getDetalList()) {
				c_item.setChecked(false);
			}
			adpter.notifyDataSetChanged();
			if (text_listener != null) {
				text_listener.OnTextChange();
			}
		}
	}

	/**
	 * Creates the thread once, starts it if it is not running, and binds BackHandler to its
	 * looper. Every posting helper calls it first, so repeated calls must be cheap and idempotent.
	 */
	private void initHanderThread() {
		if (handlerThread == null) {
			handlerThread = new HandlerThread("cleanmanager AudioPlayer");
		}
		if (!handlerThread.isAlive()) {
			handlerThread.start();
		}
		if (BackHandler == null) {
			// Background handler. It reads the item at arg1 and arg2 for every message before
			// switching, so the positions must be valid even for PAUSE and STOP.
			BackHandler = new WeakReference<Handler>(new Handler(handlerThread.getLooper()) {
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					if (msg.obj == null) {
						LogUtil.d(DEBUG_TAG + "1000", "msg.obj begin==null");
					}
					final CleanDetailedItem item = (CleanDetailedItem) adpter.getChild(msg.arg1, msg.arg2);
					final View temp_view = (View) msg.obj;
					final int group = msg.arg1;
					final int child = msg.arg2;
					switch (msg.what) {
					case INIT_PLAYER:
						break;
					// Prepare and start run synchronously on this thread. Any exception reports
					// the row through setErrorMsg, and success records the current track. Both
					// paths clear is_init.
					case PLAY: {
						LogUtil.d(DEBUG_TAG + "1000", "PLAY");
						LogUtil.d(DEBUG_TAG + "1000", "childposition=" + child);
						try {
							mMediaPlayer.prepare();
							mMediaPlayer.start();
						} catch (IllegalStateException e) {
							LogUtil.d(DEBUG_TAG + "1000", "PLAY IllegalStateException e=" + e.getMessage());
							setErrorMsg(temp_view, group, child);
							is_init = false;
							return;
						} catch (Exception e) {
							LogUtil.d(DEBUG_TAG + "1000", "PLAY Exception e=" + e.getMessage());
							setErrorMsg(temp_view, group, child);
							is_init = false;
							return;
						}
						LogUtil.d(DEBUG_TAG + "1000", "set now paly view");
						now_play_view = temp_view;
						now_play_item = item;
						is_init = false;
					}
						break;
					// A pause failure is treated like a playback failure and leads to the external
					// player.
					case PAUSE:
						LogUtil.d(DEBUG_TAG + "1000", "PAUSE");
						LogUtil.d(DEBUG_TAG + "1000", "childposition=" + child);
						try {
							mMediaPlayer.pause();
						} catch (IllegalStateException e) {
							setErrorMsg(temp_view, group, child);
							LogUtil.d(DEBUG_TAG + "1000", "PAUSE IllegalStateException e=" + e.getMessage());
							return;
						} catch (Exception e) {
							LogUtil.d(DEBUG_TAG + "1000", "PAUSE Exception e=" + e.getMessage());
							setErrorMsg(temp_view, group, child);
							return;
						}
						break;
					case STOP:
						LogUtil.d(DEBUG_TAG + "1000", "STOP");
						LogUtil.d(DEBUG_TAG + "1000", "childposition=" + child);
						try {
							mMediaPlayer.stop();
						} catch (IllegalStateException e) {
							LogUtil.d(DEBUG_TAG + "1000", "STOP IllegalStateException e=" + e.getMessage());
							setErrorMsg(temp_view, group, child);
							return;
						} catch (Exception e) {
							LogUtil.d(DEBUG_TAG + "1000", "STOP Exception e=" + e.getMessage());
							setErrorMsg(temp_view, group, child);
							return;
						}
						break;
					// If another track is loaded, it is stopped if playing and released first. The new
					// player is then built on a separate short-lived thread, which posts SET_DATA
					// back to this looper through setData. Playback continues as SET_DATA, then
					// INIT_PLAYER on the main thread, then PLAY here.
					case INIT: {
						LogUtil.d(DEBUG_TAG + "1000", "INIT");
						LogUtil.d(DEBUG_TAG + "1000", "childposition=" + child);
						if (mMediaPlayer != null) {
							if (mMediaPlayer.getCurrentState().equals(MediaPlayerWrapper.State.STARTED)) {
								mMediaPlayer.stop();
							}
							mMediaPlayer.release();
							mMediaPlayer = null;
							now_play_item = null;
							now_play_view = null;
						}
						// A short-lived thread builds the new player and posts SET_DATA back to
						// this looper through setData.
						new Thread(new Runnable() {

							@Override
							public void run() {
								mMediaPlayer = new MediaPlayerWrapperImpl();
								setData(temp_view, group, child);
							}
						}).start();
					}

						break;
					case RE_START:
						LogUtil.d(DEBUG_TAG + "1000", "RE_START");
						LogUtil.d(DEBUG_TAG + "1000", "childposition=" + child);
						try {
							mMediaPlayer.start();
						} catch (IllegalStateException e) {
							LogUtil.d(DEBUG_TAG + "1000", "RE_START IllegalStateException e=" + e.getMessage());
							setErrorMsg(temp_view, group, child);
							return;
						} catch (Exception e) {
							LogUtil.d(DEBUG_TAG + "1000", "RE_START Exception e=" + e.getMessage());
							setErrorMsg(temp_view, group, child);
							return;
						}

						break;
					// A file that cannot be set as the source goes straight to the failure path.
					// Otherwise the time listener forwards each tick to the main thread as
					// REFRESH_TEXT, with the item's stored duration as a fallback. INIT_PLAYER
					// then attaches the main-thread listeners before PLAY.
					case SET_DATA: {
						LogUtil.d(DEBUG_TAG + "1000", "SET_DATA");
						LogUtil.d(DEBUG_TAG + "1000", "childposition=" + child);
						try {
							mMediaPlayer.setDataSource(item.getFilePath());
						} catch (Exception e) {
							LogUtil.d(DEBUG_TAG + "1000", "error setdata");
							setErrorMsg(temp_view, group, child);
							LogUtil.d(DEBUG_TAG + "1000", "FAIL_PLAYER send");
							return;
						}
						mMediaPlayer.setVideoStateListener(new MediaPlayerWrapper.VideoStateListener() {

							@Override
							public void onVideoPlayTimeChanged(int second) {
								Message msg = mHandler.obtainMessage();
								msg.arg1 = group;
								msg.arg2 = child;
								Bundle data = new Bundle();
								data.putInt(PLAY_TIME, second);
								data.putInt(PLAY_DURATION, (int) item.getDuration());
								msg.what = REFRESH_TEXT;
								msg.setData(data);
								mHandler.sendMessage(msg);
							}
						});
						Message init_msg = new Message();
						init_msg.obj = temp_view;
						init_msg.arg1 = group;
						init_msg.arg2 = child;
						init_msg.what = INIT_PLAYER;

						mHandler.sendMessage(init_msg);
					}
						break;
					}
				}
			}).get();
		}
	}

	/**
	 * Stops only a started player, then releases it and clears the current track. It does nothing
	 * when no player exists.
	 */
	private void releasePlayer() {
		if (mMediaPlayer != null) {
			if (mMediaPlayer.getCurrentState().equals(MediaPlayerWrapper.State.STARTED)) {
				mMediaPlayer.stop();
			}
			mMediaPlayer.release();
			mMediaPlayer = null;
			now_play_item = null;
			now_play_view = null;
		}
	}

	/**
	 * Switches a row between its idle and playing layouts. Idle zeroes and hides the bar and shows
	 * the file size. Playing shows elapsed over total time, and the bar itself is advanced later
	 * by REFRESH_TEXT.
	 */
	private void showPlyerView(CleanDetailedItem item, ViewHolder holder, Boolean is_playing) {
		int duration = 0;
		if (mMediaPlayer != null && mMediaPlayer.getDuration() > 0) {
			duration = mMediaPlayer.getDuration();
		} else {
			duration = (int) item.getDuration();
		}
		if (!is_playing) {
			holder.item_progress.setProgress(0);
			holder.item_progress.setVisibility(View.GONE);
			holder.text_sub.setVisibility(View.GONE);
			holder.text_describe.setVisibility(View.VISIBLE);
			holder.text_size.setText(FormatsizeToolUtils.newFormat(item.getmCleanItemSize()));
		} else {
			holder.item_progress.setVisibility(View.VISIBLE);
			holder.text_sub.setVisibility(View.INVISIBLE);
			holder.text_describe.setVisibility(View.INVISIBLE);
			holder.text_size.setText(CleanDateUtil.formatDuring(getNowPlayrTime(),false) + "/" + CleanDateUtil.formatDuring(duration,false));
		}
	}

	/**
	 * Missing player or non-positive positions read as 0.
	 */
	private int getNowPlayrTime() {
		if (mMediaPlayer != null && mMediaPlayer.getCurrentPosition() > 0) {
			return mMediaPlayer.getCurrentPosition();
		}
		return 0;
	}

	/**
	 * Callable from either thread. It clears the current track and leaves the rest to FAIL_PLAYER
	 * on the main thread.
	 */
	private void setErrorMsg(View temp_view, int group, int child) {
		if (mHandler == null) {
			return;
		}
		now_play_view = null;
		now_play_item = null;
		Message msg = new Message();
		msg.obj = temp_view;
		msg.arg1 = group;
		msg.arg2 = child;
		msg.what = FAIL_PLAYER;
		mHandler.sendMessage(msg);
	}

	/**
	 * These posting helpers share one shape: ensure the background thread exists, then post a step
	 * with the row view and its position.
	 */
	private void puase(View temp_view, int group, int child) {
		initHanderThread();
		Message msg = new Message();
		msg.obj = temp_view;
		msg.arg1 = group;
		msg.arg2 = child;
		msg.what = PAUSE;
		BackHandler.sendMessage(msg);
	}

	private void init(View temp_view, int group, int child) {
		initHanderThread();
		Message msg = new Message();
		msg.obj = temp_view;
		msg.arg1 = group;
		msg.arg2 = child;
		msg.what = INIT;
		BackHandler.sendMessage(msg);
	}

	private void restart(View temp_view, int group, int child) {
		initHanderThread();
		Message msg = new Message();
		msg.obj = temp_view;
		msg.arg1 = group;
		msg.arg2 = child;
		msg.what = RE_START;
		BackHandler.sendMessage(msg);
	}

	private void setData(View temp_view, int group, int child) {
		initHanderThread();
		Message msg = new Message();
		msg.obj = temp_view;
		msg.arg1 = group;
		msg.arg2 = child;
		msg.what = SET_DATA;
		BackHandler.sendMessage(msg);
	}

	/**
	 * Opens the file in an external app through a content URI with read and write grants. The
	 * process listener is told to stop before launch and to start again if the launch throws. The
	 * result returns to the activity with request code 300.
	 */
	private void startOtherPlyer(int group, int child) {
		CleanDetailedItem item_t = (CleanDetailedItem) adpter.getChild(group, child);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// getUriForFile throws if this authority has no matching provider or the path lies outside
		// its configured roots. It is called before the try, so such a failure is not caught here.
		Uri uri = FileProvider.getUriForFile(mContext,"com.syteza.safecenter.fileprovider",new File(item_t.getFilePath()));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		intent.setDataAndType(uri,"audio/*");
		try {
			if (processkill_listener != null) {
				processkill_listener.ProcessKillStop(item_t.getmType(), child);
			}
			intent.putExtra("android.intent.extra.RETURN_RESULT", true);
			getActivity().startActivityForResult(intent, 300);
		} catch (Exception e) {
			Toast.makeText(mContext, mContext.getResources().getString(R.string.cleanmgr_fm_audio_notexist), Toast.LENGTH_SHORT).show();
			LogUtil.e(TAG, e.getMessage());
			if (processkill_listener != null) {
				processkill_listener.ProcessKillStart(item_t.getmType());
			}
		}
	}

	/**
	 * Skips the post while a START_OTHER_PALYER is already queued, so a burst of failures opens
	 * the external player only once.
	 */
	private void PlayerByThird(int group, int child) {
		if (mHandler == null) {
			return;
		}
		Message msg1 = new Message();
		msg1.arg1 = group;
		msg1.arg2 = child;
		msg1.what = START_OTHER_PALYER;
		if (mHandler.hasMessages(START_OTHER_PALYER)) {
			LogUtil.d(DEBUG_TAG + "1000", "return");
			return;
		}
		LogUtil.d(DEBUG_TAG + "1000", "sendMessage");
		mHandler.sendMessage(msg1);
	}
}
