/*
 * Shows the video files from a list of deep-clean groups in a grid and lets the user check them
 * one by one or all at once. Only one video plays inline at a time, and any video can be handed to
 * an external player. setData flattens every group's detail items into mList. That one list
 * instance is shared by the visibility calculator, the adapter and the click handlers, so it is
 * only ever cleared and refilled. Scroll events feed the calculator, which uses the
 * ItemsPositionGetter methods and calls back to activate or deactivate items. The header name,
 * size and all-check state always come from group 0 of Data.
 */
package com.lenovo.fmsafe.cleanmanager.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.lenovo.fmsafe.cleanmanager.model.DirectLinkVideoItem;
import com.lenovo.fmsafe.cleanmanager.model.FmDeepCleanItem;
import com.lenovo.fmsafe.cleanmanager.model.SingleListViewItemActiveCalculator;
import com.lenovo.fmsafe.cleanmanager.model.VideoItem;
import com.lenovo.fmsafe.cleanmanager.model.VideoViewHolder;
import com.lenovo.safecenter.cleanmanager.CleanDetailedItem;
import com.lenovo.safecenter.cleanmanager.R;
import com.lenovo.safecenter.cleanmanager.imagebrowser.util.ImageFetcher;
import com.lenovo.safecenter.cleanmanager.imagebrowser.util.Utils;
import com.lenovo.safecenter.cleanmanager.mediaplayer.ItemsPositionGetter;
import com.lenovo.safecenter.cleanmanager.mediaplayer.ListItemsVisibilityCalculator;
import com.lenovo.safecenter.cleanmanager.mediaplayer.MediaPlayerWrapper;
import com.lenovo.safecenter.cleanmanager.mediaplayer.SingleVideoPlayerManager;
import com.lenovo.safecenter.cleanmanager.mediaplayer.VideoPlayerManager;
import com.lenovo.safecenter.cleanmanager.mediaplayer.model.ListItem;
import com.lenovo.safecenter.cleanmanager.utils.CleanDateUtil;
import com.lenovo.safecenter.cleanmanager.utils.FormatsizeToolUtils;
import com.lenovo.safecenter.cleanmanager.utils.Tools;
import com.zenderen.utils.log.LogUtil;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import zui.app.ActionDialog;

public final class DeepCleanVedioNewFragment extends BaseFragment implements AbsListView.OnScrollListener, SingleListViewItemActiveCalculator.Callback<ListItem>, ItemsPositionGetter {
    private static final String TAG = "DeepCleanVedioFragment";
    /**
     * Groups handed in by setData; only index 0 drives the header text and the all-check flag.
     */
    private List<FmDeepCleanItem> Data;
    private CheckBox all_check;
    private RelativeLayout all_check_ll;
    private GridView grid_view;
    private OnChildScrollListener listener;
    private Context mContext;
    private ImageFetcher mImageFetcher;
    private int mImageThumbHeight;
    private int mImageThumbWidth;
    /**
     * Flat list of per-file items; the same instance is handed to the calculator below and to the
     * adapter, so it must be changed in place, never reassigned.
     */
    private ArrayList<VideoItem> mList = new ArrayList<>();
    /**
     * Last state reported by onScrollStateChanged, forwarded to the calculator on each onScroll.
     */
    private int mScrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
    /**
     * Field initialisers run in textual order, so mList is already assigned here, and this
     * calculator is assigned before the manager on the next line is built from it.
     */
    private final ListItemsVisibilityCalculator mVideoVisibilityCalculator = new SingleListViewItemActiveCalculator(this, this.mList);
    /**
     * One manager is shared by every DirectLinkVideoItem and the adapter, so stopAnyPlayback on it
     * halts whichever item is playing.
     */
    private final VideoPlayerManager mVideoPlayerManager = new SingleVideoPlayerManager(this.mVideoVisibilityCalculator);
    private VideoListViewAdapter mVideoListViewAdapter;
    private String mContent = "???";
    private BaseFragment.ProcessKillStopListener processkill_listener;

    public List<FmDeepCleanItem> getData() {
        return this.Data;
    }

    private int start_index = -1;
    private int end_index = -1;
    private TextChangeListener text_listener;
    private int VisibleItem = 0;
    private RelativeLayout nothing_ll;
    private RelativeLayout top_ll;

    private TextView name;
    private TextView size;
    /**
     * Kept so that a dialog already showing can be dismissed before a new one opens, and again in
     * onDestroy.
     */
    private ActionDialog FmDialog = null;

    /**
     * True from onResume until onStop; the player error branch in the adapter checks it before
     * reacting.
     */
    private Boolean is_need = true;

    /**
     * Data is set directly on the new instance, so the video items exist before onActivityCreated
     * builds the adapter over them.
     */
    public static DeepCleanVedioNewFragment getInstance(List<FmDeepCleanItem> list) {
        DeepCleanVedioNewFragment fragment = new DeepCleanVedioNewFragment();
        fragment.setData(list);
        return fragment;
    }

    public void setmImageFetcher(ImageFetcher imageFetcher) {
        this.mImageFetcher = imageFetcher;
    }

    /**
     * list must be non-null. Each CleanDetailedItem of each group becomes one item bound to the
     * shared manager, in group order: groups with 3 and 2 details give 5 items, the first group's
     * 3 first.
     */
    public void setData(List<FmDeepCleanItem> list) {
        this.Data = list;
        ArrayList<VideoItem> beans = new ArrayList<>();
        for (FmDeepCleanItem tmpItem : list) {
            Iterator<CleanDetailedItem> it_item = tmpItem.getDetalList().iterator();
            while (it_item.hasNext()) {
                beans.add(new DirectLinkVideoItem(it_item.next(), this.mVideoPlayerManager));
            }
        }
        // Playback is stopped before the list is replaced, so no item that is about to be dropped
        // is left playing.
        if (this.mVideoPlayerManager != null) {
            this.mVideoPlayerManager.stopAnyPlayback();
        }
        // clear and addAll keep the list instance that the calculator and adapter already hold;
        // assigning a new list would leave them on the old items.
        this.mList.clear();
        this.mList.addAll(beans);
    }

    /**
     * The views are null until onCreateView runs, hence the null checks. The header is refreshed
     * from group 0 and the adapter is redrawn. Only an empty mList changes visibility here: the
     * empty view is shown and the grid and header are hidden. The argument is only logged.
     */
    public void notifyDataSetChanged(Boolean is_media) {
        LogUtil.d(TAG, "notifymListSetChanged media=" + is_media);
        if (this.size != null && this.Data != null && this.Data.size() > 0) {
            this.size.setText(FormatsizeToolUtils.newFormat(this.Data.get(0).getSize().longValue()));
            this.all_check.setChecked(this.Data.get(0).getIs_check().booleanValue());
        }
        if (this.mVideoListViewAdapter != null) {
            this.mVideoListViewAdapter.notifyDataSetChanged();
        }
        if (this.mList.size() == 0) {
            if (this.nothing_ll != null) {
                this.nothing_ll.setVisibility(View.VISIBLE);
            }
            if (this.grid_view != null) {
                this.grid_view.setVisibility(View.GONE);
            }
            if (this.top_ll != null) {
                this.top_ll.setVisibility(View.GONE);
            }
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        getArguments();
        super.onCreate(savedInstanceState);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.deep_vedio_fragment, container, false);
        this.grid_view = (GridView) rootView.findViewById(R.id.grid_view);
        this.nothing_ll = (RelativeLayout) rootView.findViewById(R.id.nothing_ll);
        this.name = (TextView) rootView.findViewById(R.id.item_name);
        this.size = (TextView) rootView.findViewById(R.id.item_size);
        this.all_check = (CheckBox) rootView.findViewById(R.id.all_check_item);
        this.all_check_ll = (RelativeLayout) rootView.findViewById(R.id.all_check_ll);
        this.top_ll = (RelativeLayout) rootView.findViewById(R.id.top_ll);
        // The CheckBox has already toggled itself when onClick runs. If it is now checked,
        // showAllCheckDialog unchecks it again and items are selected only if the user confirms.
        // If it is now unchecked, the group flag and every item are cleared at once. text_listener
        // must be set before any click.
        this.all_check.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (DeepCleanVedioNewFragment.this.all_check.isChecked()) {
                    DeepCleanVedioNewFragment.this.showAllCheckDialog();
                    return;
                }
                DeepCleanVedioNewFragment.this.Data.get(0).setIs_check(false);
                for (VideoItem each : DeepCleanVedioNewFragment.this.mList) {
                    each.setCheck(false);
                }
                DeepCleanVedioNewFragment.this.text_listener.OnTextChange();
                DeepCleanVedioNewFragment.this.mVideoListViewAdapter.notifyDataSetChanged();
            }
        });
        // A tap on the surrounding row does not toggle the box, so the test is inverted relative
        // to the box's own listener: unchecked opens the dialog, while checked clears everything
        // and unchecks the box by hand.
        this.all_check_ll.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!DeepCleanVedioNewFragment.this.all_check.isChecked()) {
                    DeepCleanVedioNewFragment.this.showAllCheckDialog();
                    return;
                }
                DeepCleanVedioNewFragment.this.Data.get(0).setIs_check(false);
                DeepCleanVedioNewFragment.this.all_check.setChecked(false);
                for (VideoItem each : DeepCleanVedioNewFragment.this.mList) {
                    each.setCheck(false);
                }
                DeepCleanVedioNewFragment.this.text_listener.OnTextChange();
                DeepCleanVedioNewFragment.this.mVideoListViewAdapter.notifyDataSetChanged();
            }
        });
        // Restores the header box from group 0 each time the view is recreated.
        if (this.Data != null && this.Data.size() != 0) {
            this.all_check.setChecked(this.Data.get(0).getIs_check());
        }
        return rootView;
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The application context is kept for toasts, resources and the FileProvider call, so that
        // work does not hold the activity.
        this.mContext = getActivity().getApplicationContext();
        // With no groups, the empty state is shown, but the adapter is still built over the empty
        // list so the grid always has one.
        if (this.Data == null || this.Data.size() <= 0) {
            if (this.nothing_ll != null) {
                this.nothing_ll.setVisibility(View.VISIBLE);
            }
            if (this.grid_view != null) {
                this.grid_view.setVisibility(View.GONE);
            }
            if (this.top_ll != null) {
                this.top_ll.setVisibility(View.GONE);
            }
        } else {
            this.name.setText(this.Data.get(0).getName());
            this.size.setText(FormatsizeToolUtils.newFormat(this.Data.get(0).getSize().longValue()));
        }
        this.mVideoListViewAdapter = new VideoListViewAdapter(this.mVideoPlayerManager, getActivity(), this.mList);
        this.grid_view.setOverScrollMode(View.OVER_SCROLL_NEVER);
        this.grid_view.setAdapter(this.mVideoListViewAdapter);
        // The fragment itself receives scroll events and forwards them to the visibility
        // calculator.
        this.grid_view.setOnScrollListener(this);
        this.mVideoListViewAdapter.notifyDataSetChanged();
    }

    /**
     * Adapter over the shared item list. mBoundItems maps each recycled holder to the item it last
     * bound, so player callbacks that are registered once per view can find the current item.
     */
    private class VideoListViewAdapter extends BaseAdapter {
        private final Context mContext;
        private final List<VideoItem> mList;
        private final VideoPlayerManager mVideoPlayerManager;
        private final Map<VideoViewHolder, VideoItem> mBoundItems = new HashMap<>();

        public VideoListViewAdapter(VideoPlayerManager videoPlayerManager, Context context, List<VideoItem> list) {
            this.mVideoPlayerManager = videoPlayerManager;
            this.mContext = context;
            this.mList = list;
        }

        public int getCount() {
            return this.mList.size();
        }

        public Object getItem(int position) {
            return this.mList.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * A new cell is sized from the screen width in pixels; a recycled cell reuses its view and
         * the VideoViewHolder kept in its tag.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            View theConvertView;
            final VideoItem item = this.mList.get(position);
            if (convertView == null) {
                theConvertView = item.createView(parent, this.mContext.getResources().getDisplayMetrics().widthPixels);
            } else {
                theConvertView = convertView;
            }
            // Views are recycled, so each click listener below is set again on each bind for the
            // holder's current position. The click handlers look up the item by position when they
            // run.
            final VideoViewHolder holder = (VideoViewHolder) theConvertView.getTag();
            // Reset on every bind so a recycled view carries no tag value from the item it showed
            // before.
            holder.text_ll.setTag(false);
            final View view = theConvertView;
            // Toggles inline playback: an active item is stopped, a playable one is started, and
            // one already marked unplayable gets a failure toast and is opened in an external
            // player.
            holder.item_icon_pause.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (VideoListViewAdapter.this.mList.get(position).isActive()) {
                        VideoListViewAdapter.this.mList.get(position).deactivate(view, position);
                        LogUtil.d(DeepCleanVedioNewFragment.TAG, "deactivate=" + position);
                    } else if (item.canPlay()) {
                        VideoListViewAdapter.this.mList.get(position).setActive(view, position);
                        LogUtil.d(DeepCleanVedioNewFragment.TAG, "setActive=" + position);
                    } else {
                        Toast.makeText(DeepCleanVedioNewFragment.this.getActivity(), VideoListViewAdapter.this.mContext.getResources().getString(R.string.cleanmgr_fm_player_fail_des), Toast.LENGTH_SHORT).show();
                        LogUtil.d(DeepCleanVedioNewFragment.TAG, "can not play=" + position);
                        DeepCleanVedioNewFragment.this.startThirdAtivity(position);
                    }
                }
            });
            // A tap on the playing surface first fades the overlay text in from 0 to 0.6 alpha if
            // it is hidden, then fades it out after 6000 ms if the item is still active. A tap
            // while the overlay is visible stops playback. Taps on an idle item behave as on the
            // pause icon.
            holder.mPlayer.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (VideoListViewAdapter.this.mList.get(position).isActive()) {
                        if (holder.text_ll.getVisibility() == View.INVISIBLE) {
                            DeepCleanVedioNewFragment.this.Ani(holder.text_ll, new Float(0.0f), new Float(0.6f));
                            holder.text_ll.postDelayed(new Runnable() {
                                public void run() {
                                    if (VideoListViewAdapter.this.mList.get(position).isActive()) {
                                        DeepCleanVedioNewFragment.this.Ani(holder.text_ll, new Float(0.6f), new Float(0.0f));
                                    }
                                }
                            }, 6000);
                            return;
                        }
                        VideoListViewAdapter.this.mList.get(position).deactivate(view, position);
                        LogUtil.d(DeepCleanVedioNewFragment.TAG, "deactivate=" + position);
                    } else if (item.canPlay()) {
                        VideoListViewAdapter.this.mList.get(position).setActive(view, position);
                        LogUtil.d(DeepCleanVedioNewFragment.TAG, "setActive=" + position);
                    } else {
                        LogUtil.d(DeepCleanVedioNewFragment.TAG, "can not play=" + position);
                        Toast.makeText(DeepCleanVedioNewFragment.this.getActivity(), VideoListViewAdapter.this.mContext.getResources().getString(R.string.cleanmgr_fm_player_fail_des), Toast.LENGTH_SHORT).show();
                        DeepCleanVedioNewFragment.this.startThirdAtivity(position);
                    }
                }
            });
            // Inline playback is stopped before the external player opens, so the file is not
            // played twice.
            holder.item_icon_fullscreen.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    VideoListViewAdapter.this.mList.get(position).deactivate(view, position);
                    DeepCleanVedioNewFragment.this.startThirdAtivity(position);
                }
            });
            // Checking an item scans the whole list, and the header box is checked only if every
            // item is now checked: with 4 items and 3 checked, checking the fourth checks the
            // header. Unchecking any item always unchecks the header. text_listener is told in
            // both cases.
            holder.item_check.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Boolean is_all_true = true;
                    CheckBox mCheckBox = (CheckBox) v;
                    if (!item.isCheck()) {
                        mCheckBox.setChecked(true);
                        item.setCheck(true);
                        Iterator<VideoItem> it = VideoListViewAdapter.this.mList.iterator();
                        while (true) {
                            if (it.hasNext()) {
                                if (!it.next().isCheck()) {
                                    is_all_true = false;
                                    break;
                                }
                            } else {
                                break;
                            }
                        }
                        if (is_all_true.booleanValue()) {
                            DeepCleanVedioNewFragment.this.all_check.setChecked(true);
                        }
                    } else {
                        mCheckBox.setChecked(false);
                        item.setCheck(false);
                        DeepCleanVedioNewFragment.this.all_check.setChecked(false);
                    }
                    DeepCleanVedioNewFragment.this.text_listener.OnTextChange();
                }
            });
            // Records which item this holder now shows, for the player callbacks below.
            this.mBoundItems.put(holder, item);
            // The holder lives as long as its view, so the listener is added only when the view is
            // first created; adding it on each bind would stack duplicates. The callbacks read
            // mBoundItems rather than the captured item, so they act on whatever the view
            // currently shows.
            if (convertView == null) {
            holder.mPlayer.addMediaPlayerListener(new MediaPlayerWrapper.MainThreadMediaPlayerListener() {
                public void onVideoSizeChangedMainThread(int width, int height) {
                    LogUtil.d(DeepCleanVedioNewFragment.TAG, "onVideoPreparedMainThread");
                }

                public void onVideoPreparedMainThread() {
                    LogUtil.d(DeepCleanVedioNewFragment.TAG, "onVideoPreparedMainThread");
                    DeepCleanVedioNewFragment.this.showPlayerView(holder, VideoListViewAdapter.this.mBoundItems.get(holder), true);
                }

                public void onVideoCompletionMainThread() {
                    LogUtil.d(DeepCleanVedioNewFragment.TAG, "onVideoStoppedMainThread");
                    DeepCleanVedioNewFragment.this.showPlayerView(holder, VideoListViewAdapter.this.mBoundItems.get(holder), false);
                }

                public void onErrorMainThread(int what, int extra) {
                    LogUtil.d(DeepCleanVedioNewFragment.TAG, "onErrorMainThread");
                }

                public void onBufferingUpdateMainThread(int percent) {
                    LogUtil.d(DeepCleanVedioNewFragment.TAG, "percent=" + percent);
                }

                public void onVideoStoppedMainThread() {
                    LogUtil.d(DeepCleanVedioNewFragment.TAG, "onVideoStoppedMainThread");
                    DeepCleanVedioNewFragment.this.showPlayerView(holder, VideoListViewAdapter.this.mBoundItems.get(holder), false);
                }
            });
            }

            // The handler is replaced on every bind, so messages reach the closure for this item
            // and position. Case 0 stores the player's duration once, only while the item's own
            // duration is negative and the player reports a positive one, and then shows msg.arg1
            // formatted as a duration.
            holder.mPlayer.setHander(new Handler() {
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case 0:
                            if (item.getItem().getDuration() < 0 && holder.mPlayer.getDuration() > 0) {
                                item.getItem().setDuration(holder.mPlayer.getDuration());
                                item.getItem().setSummary(CleanDateUtil.formatDuring(item.getItem().getDuration(), true));
                            }
                            holder.item_during.setText(CleanDateUtil.formatDuring(msg.arg1, Boolean.valueOf(true)));
                            return;
                        case 1:
                            LogUtil.d(DeepCleanVedioNewFragment.TAG, "MSG_DATAERROR");
                            // is_need becomes false in onStop, so a playback error that arrives
                            // after the fragment has stopped neither opens an external player nor
                            // shows a toast. onResume sets it back to true.
                            if (!DeepCleanVedioNewFragment.this.is_need.booleanValue()) {
                                LogUtil.d(DeepCleanVedioNewFragment.TAG, "return");
                                return;
                            } else if (item.canPlay()) {
                                item.setcan_play(false);
                                DeepCleanVedioNewFragment.this.startThirdAtivity(position);
                                item.deactivate(view, position);
                                DeepCleanVedioNewFragment.this.showPlayerView(holder, item, false);
                                Toast.makeText(DeepCleanVedioNewFragment.this.getActivity(), VideoListViewAdapter.this.mContext.getResources().getString(R.string.cleanmgr_fm_player_fail_des), Toast.LENGTH_SHORT).show();
                                return;
                            } else {
                                return;
                            }
                        default:
                            return;
                    }
                }
            });
            // Binds the item's data and thumbnail into the holder last, after all listeners point
            // at it.
            item.update(position, holder, this.mVideoPlayerManager, DeepCleanVedioNewFragment.this.mImageFetcher);
            return theConvertView;
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    public int getVisibleItem() {
        return this.VisibleItem;
    }

    /**
     * The manager is always a SingleVideoPlayerManager here, so it is always terminated. An open
     * dialog is dismissed so its window does not outlive the activity.
     */
    public void onDestroy() {
        if (this.mVideoPlayerManager instanceof SingleVideoPlayerManager) {
            ((SingleVideoPlayerManager) this.mVideoPlayerManager).terminate();
        }
        if (this.FmDialog != null && this.FmDialog.isShowing()) {
            this.FmDialog.dismiss();
        }
        super.onDestroy();
    }

    public void setProgress_kill_listener(BaseFragment.ProcessKillStopListener processKillListener) {
        this.processkill_listener = processKillListener;
    }

    public void setListener(OnChildScrollListener mListener) {
        this.listener = mListener;
    }

    /**
     * Passing null stops any playback before the listener is dropped.
     */
    public void setTextChageListener(TextChangeListener textListener) {
        if (textListener == null) {
            this.mVideoPlayerManager.stopAnyPlayback();
        }
        this.text_listener = textListener;
    }

    /**
     * Image loading pauses during a fling only on platforms without Honeycomb; every other scroll
     * state resumes it.
     */
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.mScrollState = scrollState;
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
            if (!Utils.hasHoneycomb() && this.mImageFetcher != null) {
                this.mImageFetcher.setPauseWork(true);
            }
        } else if (this.mImageFetcher != null) {
            this.mImageFetcher.setPauseWork(false);
        }
    }

    /**
     * The calculator runs only when there are items, and is given this fragment to map list
     * positions onto grid children.
     */
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (!this.mList.isEmpty()) {
            this.mVideoVisibilityCalculator.onScroll(this, firstVisibleItem, visibleItemCount, this.mScrollState);
        }
    }

    /**
     * Called by the calculator when a newly visible item should become active; delegates to the
     * item.
     */
    public void onActivateNewCurrentItem(ListItem item, View view, int position) {
        item.setActive(view, position);
    }

    /**
     * Called by the calculator when the current item leaves view; delegates to the item.
     */
    public void onDeactivateCurrentItem(ListItem item, View view, int position) {
        item.deactivate(view, position);
    }

    /**
     * Index among the grid's visible child views, not an adapter position: child 0 is the item at
     * getFirstVisiblePosition.
     */
    public View getChildAt(int position) {
        return this.grid_view.getChildAt(position);
    }

    public int indexOfChild(View view) {
        return this.grid_view.indexOfChild(view);
    }

    public int getChildCount() {
        return this.grid_view.getChildCount();
    }

    public int getLastVisiblePosition() {
        return this.grid_view.getLastVisiblePosition();
    }

    public int getFirstVisiblePosition() {
        return this.grid_view.getFirstVisiblePosition();
    }

    public void onResume() {
        super.onResume();
        this.is_need = true;
    }

    /**
     * Playback stops when the fragment is no longer visible, and is_need turns false so later
     * player errors are ignored.
     */
    public void onStop() {
        super.onStop();
        this.mVideoPlayerManager.stopAnyPlayback();
        LogUtil.d(TAG, "onStop");
        this.is_need = false;
    }

    /**
     * Fades the view's alpha between the two values over 1000 ms. The view is made visible when
     * the fade starts. When a fade to 0 ends, the view is hidden and its alpha reset to 0.6, so a
     * later setVisibility(VISIBLE), as in showPlayerView, shows it at 0.6 rather than fully
     * transparent.
     */
    private void Ani(final View view, Float Statr, Float end) {
        ObjectAnimator mObjectAnimator = ObjectAnimator.ofFloat(view, "alpha", new float[]{Statr.floatValue(), end.floatValue()});
        mObjectAnimator.addListener(new Animator.AnimatorListener() {
            public void onAnimationStart(Animator animation) {
                if (view.getVisibility() == View.INVISIBLE || view.getVisibility() == View.GONE) {
                    view.setVisibility(View.VISIBLE);
                }
            }

            public void onAnimationRepeat(Animator animation) {
            }

            public void onAnimationEnd(Animator animation) {
                if (view.getVisibility() == View.VISIBLE && end.floatValue() == 0.0f) {
                    view.setVisibility(View.INVISIBLE);
                    ViewHelper.setAlpha(view, 0.6f);
                }
            }

            public void onAnimationCancel(Animator animation) {
            }
        });
        mObjectAnimator.setDuration(1000);
        mObjectAnimator.start();
    }

    /**
     * The header and group flag are unchecked first, so they stay unchecked unless the positive
     * button is pressed. Any dialog already showing is dismissed to avoid stacking. The message is
     * filled with the item count as text (5 items give "5") and group 0's name. mContext must
     * already be set by onActivityCreated.
     */
    private void showAllCheckDialog() {
        this.all_check.setChecked(false);
        this.Data.get(0).setIs_check(false);
        if (this.FmDialog != null && this.FmDialog.isShowing()) {
            this.FmDialog.dismiss();
        }
        this.FmDialog = new ActionDialog.Builder(getActivity()).setNegativeButton(R.string.cleanmgr_fm_dialog_cacel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setPositiveButton(R.string.cleanmgr_fm_dialog_check, new DialogInterface.OnClickListener() {
            // Confirmation checks the header, the group flag and every item, then tells
            // text_listener and redraws the grid.
            public void onClick(DialogInterface dialog, int which) {
                DeepCleanVedioNewFragment.this.all_check.setChecked(true);
                DeepCleanVedioNewFragment.this.Data.get(0).setIs_check(true);
                for (VideoItem each : DeepCleanVedioNewFragment.this.mList) {
                    each.setCheck(true);
                }
                DeepCleanVedioNewFragment.this.text_listener.OnTextChange();
                DeepCleanVedioNewFragment.this.mVideoListViewAdapter.notifyDataSetChanged();
            }
        }).setMessage(Tools.getDeepCleanString(this.mContext, this.mContext.getResources().getString(R.string.cleanmgr_fm_all_check_dialog_des, new Object[]{"" + this.mList.size(), this.Data.get(0).getName()}))).show();
    }

    /**
     * Any running overlay animation is cleared first, so a pending fade cannot undo these
     * visibility changes. Showing hides the thumbnail and every control behind the player. Hiding
     * restores them and puts back the stored summary, replacing the elapsed time written by
     * handler case 0.
     */
    private void showPlayerView(VideoViewHolder holder, VideoItem item, Boolean is_show) {
        LogUtil.d(TAG, "showPlayerView = " + is_show);
        holder.text_ll.clearAnimation();
        if (is_show.booleanValue()) {
            holder.mPlayer.setVisibility(View.VISIBLE);
            holder.item_icon.setVisibility(View.INVISIBLE);
            holder.item_icon_pause.setVisibility(View.INVISIBLE);
            holder.text_ll.setVisibility(View.INVISIBLE);
            holder.item_icon_fullscreen.setVisibility(View.INVISIBLE);
            return;
        }
        holder.mPlayer.setVisibility(View.INVISIBLE);
        holder.item_icon.setVisibility(View.VISIBLE);
        holder.item_icon_fullscreen.setVisibility(View.VISIBLE);
        holder.item_icon_pause.setVisibility(View.VISIBLE);
        holder.text_ll.setVisibility(View.VISIBLE);
        holder.item_during.setText(item.getItem().getSummary());
    }

    private void startThirdAtivity(int position) {
        // Builds a view intent for the file as a content URI, which the receiving app can open
        // only through the grant flags below.
        Intent intent = new Intent("android.intent.action.VIEW");
        File file = new File(this.mList.get(position).getItem().getFilePath());
        Uri uri = FileProvider.getUriForFile(this.mContext, "com.syteza.safecenter.fileprovider", file);
        // Read and write grants give the receiving app access to the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.setDataAndType(uri, "video/mp4");
        // The catch covers the extra, the listener call and the start. If no activity accepts the
        // intent, a toast is shown and ProcessKillStart reverses the ProcessKillStop called just
        // before.
        try {
            intent.putExtra("android.intent.extra.RETURN_RESULT", true);
            if (this.processkill_listener != null) {
                this.processkill_listener.ProcessKillStop(this.mList.get(position).getItem().getmType(), position);
            }
            // Started from the hosting activity, so the result reaches that activity's
            // onActivityResult with request code 400, not this fragment.
            getActivity().startActivityForResult(intent, 400);
        } catch (Exception e) {
            Toast.makeText(this.mContext, this.mContext.getResources().getString(R.string.cleanmgr_fm_video_notexist), Toast.LENGTH_SHORT).show();
            if (this.processkill_listener != null) {
                this.processkill_listener.ProcessKillStart(this.mList.get(position).getItem().getmType());
            }
            LogUtil.e("cleanmanager_", e.getMessage());
        }
    }
}
