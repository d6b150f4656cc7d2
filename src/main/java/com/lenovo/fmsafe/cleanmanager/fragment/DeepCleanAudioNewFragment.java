/*
 * Shows the audio files found by a deep clean in an expandable list, lets the user check files,
 * and plays a tapped file inline with a progress bar. Playback is a relay between two handlers. A
 * tap posts INIT to a background looper, which releases the old player and spawns a thread that
 * builds a new one and posts SET_DATA; that sets the source and sends INIT_PLAYER to the main
 * handler, which posts PLAY back. Position ticks return as REFRESH_TEXT to redraw the row, and any
 * failure becomes FAIL_PLAYER, which opens the file in another app. playitem, mMediaPlayer and
 * is_init are shared by both threads.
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
import android.widget.LinearLayout;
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
import com.zenderen.utils.ui.ActivityUtil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import zui.app.ActionDialog;

/**
 * Audio page of the deep-clean screen. Its list is handed in through getInstance or setData and
 * read in place by the adapter, so changes the caller makes to that same list appear after
 * notifyDataSetChanged(Boolean).
 */
public final class DeepCleanAudioNewFragment extends BaseFragment{
    private static final String TAG = "FmDeepCleanTabActivity";
    private long last_time_operation = 0;
    private ExpandableListView listView;
    private ExpandableAdapter adpter;
    private Context mContext;
    /**
     * True from a tap that starts a new playback until PLAY finishes or SET_DATA gives up. While
     * it is set, every child click is swallowed, so a second tap cannot start another setup chain.
     */
    private Boolean is_init = false;
    /**
     * Snapshot of the row being played: its file path, current position and duration as the player
     * reports them, plus the group and child indices used to find its row again and to hand it to
     * an external player.
     */
    private class PlayItem {
        private long nowTime;
        private String Path;
        private long duration;
        private int groupPosition;
        private int childPosition;
        public PlayItem(long nowTime, long duration, String path, int groupPosition, int childPosition) {
            this.nowTime = nowTime;
            Path = path;
            this.duration = duration;
            this.groupPosition = groupPosition;
            this.childPosition = childPosition;
        }
        public String getPath() {
            return Path;
        }
        public long getNowTime() {
            return nowTime;
        }
        public void setNowTime(long nowTime) {
            this.nowTime = nowTime;
        }
        public long getDuration() {
            return duration;
        }
        public void setDuration(long duration) {
            this.duration = duration;
        }
        public int getGroupPosition() {
            return groupPosition;
        }
        public int getChildPosition() {
            return childPosition;
        }
    }
    /**
     * Null when nothing is loaded for playback. It is set on a tap and cleared by completion, by
     * releasePlayer or by a tap on another row. Both the main and the background handler read it.
     */
    private PlayItem playitem = null;
    /**
     * Created on a short-lived worker thread during INIT and released from either thread. It is
     * null between a release and the next INIT, which is why most callers null-check it first.
     */
    private MediaPlayerWrapper mMediaPlayer;
    private int time = 0;
    /**
     * Flat list positions of the first visible row and one past the last, written by onScroll.
     * Both start at -1, which leaves the row scan in the click handler empty before onScroll has
     * run.
     */
    private int start_index = -1;
    private int end_index = -1;
    /**
     * First visible flat position. getVisibleItem reports it, and the idle-scroll check uses it to
     * decide whether the list sits at its very top.
     */
    private int VisibleItem = 0;
    private Thread getMediaPlayerThread;
    /**
     * Groups of audio items; each FmDeepCleanItem carries a detail list of CleanDetailedItem rows.
     * The caller of setData shares this list by reference, and the adapter reads it directly.
     */
    private List<FmDeepCleanItem> Data;
    /**
     * At most one confirmation dialog is kept. CheckGroupItem dismisses a showing one before
     * building the next, and onDestroy dismisses it too.
     */
    private ActionDialog FmDialog = null;
    /**
     * Background looper that runs player calls one at a time, in the order they were sent.
     * initHanderThread creates and starts it lazily, and onDestroy quits it.
     */
    private HandlerThread handlerThread = null;
    private Handler BackHandler = null;
    /**
     * Message codes. INIT_PLAYER, REFRESH_TEXT, FAIL_PLAYER and START_OTHER_PALYER are handled by
     * mHandler on the main thread; INIT, PLAY, PAUSE, STOP, RE_START and SET_DATA are handled by
     * BackHandler on the background looper.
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
     * Set under the fragment lock in onDestroy. The player-creating thread checks it under the
     * same lock, so once the fragment is destroyed no new player is made and no SET_DATA follows.
     */
    private Boolean stopThread = false;
    /**
     * The main-thread handler. Its no-argument constructor binds it to the looper of the thread
     * that constructs the fragment. It keeps last_duration and count across REFRESH_TEXT ticks to
     * detect stalled playback.
     */
    private final WeakReference<Handler> wHd = new WeakReference<>(
            new Handler() {
                int last_duration = 0;
                int count = 0;
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        // A player call failed: the current row is handed to an external player
                        // and the internal player is released. If the player was already released,
                        // nothing happens.
                        case FAIL_PLAYER:
                            {
                                if (mMediaPlayer == null) {
                                    break;
                                }
                                // PlayerByThird only posts START_OTHER_PALYER; the Intent is built
                                // later, from the indices captured here before releasePlayer
                                // clears playitem.
                                if (playitem != null) {
                                    PlayerByThird(playitem.getGroupPosition(), playitem.getChildPosition());
                                }
                                releasePlayer();
                            }
                            break;
                        case REFRESH_TEXT:
                            {
                                LogUtil.d("audiodbg1000", "mHandler REFRESH_TEXT");
                                // Late ticks that arrive after playback ended or the player was
                                // released are ignored.
                                if (playitem == null) {
                                    break;
                                }
                                int nowPalyTime = msg.arg1;
                                LogUtil.d("audiodbg1000", "mHandler " +  msg.arg1);
                                // Once the player knows the duration, it replaces the value taken
                                // from the list item at tap time.
                                if (mMediaPlayer.getDuration() > 0) {
                                    playitem.setDuration(mMediaPlayer.getDuration());
                                }
                                // Playback position has not moved: after a few stalled ticks, pause and restart the player
                                if (last_duration == nowPalyTime) {
                                    LogUtil.d("audiodbg2", "count=" + count);
                                    // count grows on each unchanged tick. Starting from 0, the
                                    // fourth unchanged tick in a row sees count 3 and triggers the
                                    // pause-and-start kick, after which counting starts over.
                                    // Unchanged ticks never redraw the row.
                                    if (count > 2) {
                                        puase();
                                        restart();
                                        count = 0;
                                    }else {
                                        count++;
                                    }
                                    break;
                                } else if (last_duration < nowPalyTime) {
                                    last_duration = nowPalyTime;
                                    count = 0;
                                } else if (last_duration > nowPalyTime) {
                                    last_duration = 0;
                                }
                                // getChildView uses the stored position to draw the text and
                                // progress bar of the playing row.
                                playitem.setNowTime(nowPalyTime);
                                adpter.notifyDataSetChanged();
                            }
                            break;
                        // Runs after SET_DATA has given the player its source. The listeners are
                        // wired here on the main thread before PLAY is posted, so completion and
                        // error callbacks arrive on this thread.
                        case INIT_PLAYER:
                            {
                                LogUtil.d("audiodbg1000", "mHandler INIT_PLAYER");

                                if (playitem == null) {
                                    LogUtil.d("audiodbg1000", "playitem ==null ");
                                }
                                if (mMediaPlayer == null) {
                                    break;
                                }

                                // On completion, playitem is cleared and the list is redrawn, so
                                // the row goes back to showing its size. An error is routed
                                // through setErrorMsg into FAIL_PLAYER.
                                mMediaPlayer.setMainThreadMediaPlayerListener(
                                        new MediaPlayerWrapper.MainThreadMediaPlayerListener() {
                                            @Override
                                            public void onVideoPreparedMainThread() {

                                            }
                                            @Override
                                            public void onVideoCompletionMainThread() {
                                                LogUtil.d("audiodbg1000", "onVideoStoppedMainThread");
                                                playitem = null;
                                                adpter.notifyDataSetChanged();
                                            }

                                            @Override
                                            public void onVideoStoppedMainThread() {
                                            }

                                            @Override
                                            public void onErrorMainThread(int what, int extra) {
                                                setErrorMsg();
                                            }

                                            @Override
                                            public void onBufferingUpdateMainThread(int percent) {
                                            }

                                            @Override
                                            public void onVideoSizeChangedMainThread(int width, int height) {
                                            }});
                                // PLAY goes back to the background looper, so prepare and start
                                // run off the main thread. last_duration is reset so the first
                                // tick of the new file is not compared with the old file's
                                // position.
                                Message mge = new Message();
                                mge.what = PLAY;
                                BackHandler.sendMessage(mge);
                                last_duration = 0;
                            }
                            break;
                        // Shows a toast that inline playback failed, then launches the external
                        // player for the row given in arg1 (group) and arg2 (child).
                        case START_OTHER_PALYER:
                            {
                                LogUtil.d("audiodbg1000", "START_OTHER_PALYER");
                                Toast.makeText(getActivity(), mContext.getResources().getString(R.string.cleanmgr_fm_player_fail_des), Toast.LENGTH_SHORT).show();
                                startOtherPlyer(msg.arg1, msg.arg2);
                            }
                        default:
                            break;
                    }
                }
            });
    /**
     * Strong reference to the main handler, taken once at construction. It keeps the handler
     * reachable for as long as the fragment exists.
     */
    private final Handler mHandler = wHd.get();
    public List<FmDeepCleanItem> getData() {
        return Data;
    }
    /**
     * Stores the list by reference; the adapter and every row lookup read this same list.
     */
    public void setData(List<FmDeepCleanItem> data) {
        this.Data = data;
    }
    /**
     * Creates the fragment with its group list already set.
     */
    public static DeepCleanAudioNewFragment getInstance(List<FmDeepCleanItem> data) {
        DeepCleanAudioNewFragment fragment = new DeepCleanAudioNewFragment();
        fragment.setData(data);
        return fragment;
    }
    public DeepCleanAudioNewFragment() {
    }

    @Override
    public void notifyDataSetChanged(Boolean audio) {
        LogUtil.d(TAG, "notifyDataSetChanged audio="+ audio);
        if (playitem != null) {
            LogUtil.d(TAG, "now_play_path="+ playitem.getPath());
        }
        if (Data.size() == 0) {
            if (adpter != null) {
                adpter.notifyDataSetChanged();
            }
            if (nothing_ll != null) {
                nothing_ll.setVisibility(View.VISIBLE);
                ActivityUtil.startEmptyDataAnimation(des_img, R.drawable.no_music, true);
            }
            if (listView != null) {
                listView.setVisibility(View.GONE);
            }
        } else if (adpter != null) {
            if (nothing_ll != null) {
                nothing_ll.setVisibility(View.GONE);
            }
            if (listView != null) {
                listView.setVisibility(View.VISIBLE);
            }
            if (audio) {
                if (listView != null) {
                    listView.setAdapter(adpter);
                    // Right after setAdapter every group is collapsed, so getCount equals the
                    // group count. It is read once, so the rows added by each expandGroup do not
                    // lengthen the loop.
                    int groupCount = listView.getCount();
                    for (int i = 0; i < groupCount; i++) {
                        listView.expandGroup(i);
                    }
                }
            }else {
                adpter = new ExpandableAdapter();
                if (adpter != null) {
                    adpter.notifyDataSetChanged();
                }
                if (listView != null) {
                    listView.setAdapter(adpter);
                    int groupCount = listView.getCount();
                    for (int i = 0; i < groupCount; i++) {
                        listView.expandGroup(i);
                    }
                }
            }
        }
        // If the file now playing is no longer in any group, the player is released.
        if (mMediaPlayer != null && mMediaPlayer.getCurrentState().equals(MediaPlayerWrapper.State.STARTED)) {
            boolean lastPlayExist = false;
            for (FmDeepCleanItem group_item : Data) {

                // break leaves only the inner loop, but once the flag is true the outcome is
                // fixed.
                for (CleanDetailedItem item1 : group_item.getDetalList()) {
                    LogUtil.d(TAG, "item1.getFilePath()="+ item1.getFilePath());
                    if (isNowPlaying(item1)) {
                        lastPlayExist = true;
                        break;
                    }
                }
            }
            if (!lastPlayExist) {
                releasePlayer();
            }
        }
    }

    @Override
    public void lazyLoad() {
        super.lazyLoad();
        if (adpter != null && adpter.getGroupCount() <= 0) {
            ActivityUtil.startEmptyDataAnimation(des_img, R.drawable.no_music, true);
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
            adpter.notifyDataSetChanged();
        }
        super.onStop();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        synchronized (this) {
            stopThread = true;
            releasePlayer();
        }
        mHandler.removeCallbacksAndMessages(null);
        if (BackHandler != null) {
            BackHandler.removeCallbacksAndMessages(null);
        }
        if (handlerThread != null) {
            handlerThread.getLooper().quit();
        }
        if (getMediaPlayerThread != null && getMediaPlayerThread.isAlive() && !stopThread) {
            stopThread = true;
            getMediaPlayerThread = null;
        }
        if (FmDialog != null && FmDialog.isShowing()) {
            FmDialog.dismiss();
        }
        LogUtil.d(TAG, "OnDestroy audio");
        ActivityUtil.releaseEmptyDataAnimation(des_img);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflates the shared deep-cache layout and sets up its empty state with the audio text
        // and icon. The icon is sized from dimension resources and offset by
        // getEmptyIconMarginTop.
        View view = inflater.inflate(R.layout.deep_cache_fragment, container, false);
        listView = (ExpandableListView) view.findViewById(R.id.expandable_list_view);
        nothing_ll = (RelativeLayout) view.findViewById(R.id.nothing_ll);
        nothing_text = (TextView) view.findViewById(R.id.nothing_text);
        nothing_text.setText(R.string.cleanmgr_fm_deepclean_nothing_audio);
        des_img = (ImageView) view.findViewById(R.id.nothing_img);
        des_img.setImageResource(R.drawable.no_music);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int) getResources().getDimension(R.dimen.empty_page_icon_width),
                (int) getResources().getDimension(R.dimen.empty_page_icon_height));
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lp.topMargin = getEmptyIconMarginTop();
        des_img.setLayoutParams(lp);
        return view;
    }

    /**
     * Matches by file path rather than by position, so the playing row is found again after the
     * list is rebuilt or its items shift.
     */
    private Boolean isLastPlayItem(CleanDetailedItem item) {
        if (playitem != null && playitem.getPath().equals(item.getFilePath())) {
            return true;
        }
        return false;
    }
    /**
     * Dereferences mMediaPlayer, so callers check it for null first.
     */
    private Boolean isNowPlaying(CleanDetailedItem item) {
        if (isLastPlayItem(item) && mMediaPlayer.getCurrentState().equals(MediaPlayerWrapper.State.STARTED)) {
            return true;
        }
        return false;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // With no list from getInstance or setData, an empty list is used so the adapter's size
        // calls work.
        if (Data == null) {
            Data = new ArrayList<FmDeepCleanItem>();
        }
        adpter = new ExpandableAdapter();
        mContext = getActivity().getApplicationContext();
        listView.setAdapter(adpter);
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        int groupCount = listView.getCount();
        for (int i = 0; i < groupCount; i++) {
            listView.expandGroup(i);
        }
        // Returning true consumes group clicks, so groups stay expanded.
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }});
        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition,
                    long id) {

                LogUtil.d("audiodbg1000", "is_init=" + String.valueOf(is_init));
                // A playback setup is in progress, so taps are ignored until PLAY completes or the
                // setup stops.
                if (is_init == true) {
                    return true;
                }
                CleanDetailedItem item = (CleanDetailedItem) adpter.getChild(groupPosition, childPosition);
                ViewHolder holder = (ViewHolder) v.getTag();
                // Only audio items respond; for other types the click is simply consumed.
                if (item.getmType() == CleanDetailedItem.RubbishType.AUDIOFILE) {
                    // A tap on the row already loaded: STARTED pauses and PAUSED resumes, with the
                    // row's view switched before the background call runs. Any other state
                    // releases the player.
                    if (mMediaPlayer != null && isLastPlayItem(item)) {
                        if (mMediaPlayer.getCurrentState().equals(MediaPlayerWrapper.State.STARTED)) {
                            showPlyerView(item, holder, false);
                            puase();
                        } else if (mMediaPlayer.getCurrentState().equals(MediaPlayerWrapper.State.PAUSED)) {
                            showPlyerView(item, holder, true);
                            restart();
                        } else {
                            releasePlayer();
                        }
                        return true;
                    }else {
                        // A tap on a different row. The old playitem is copied, then cleared, and
                        // all pending messages on both handlers are dropped, so no late tick or
                        // step of the old chain acts on the new row.
                        PlayItem tmp_play_item = null;
                        if (playitem != null) {
                            tmp_play_item = new PlayItem(playitem.getNowTime(), playitem.getDuration(), playitem.getPath(),
                                    playitem.getGroupPosition(), playitem.getChildPosition());
                        }
                        playitem = null;
                        if (BackHandler != null) {
                            BackHandler.removeCallbacksAndMessages(null);
                        }
                        if (mHandler != null) {
                            mHandler.removeCallbacksAndMessages(null);
                        }
                        // Scans the visible rows for the previously playing one and switches its
                        // view back to the size display. index counts the rows scanned before the
                        // match, so it equals the match's offset among visible children. With
                        // start_index 5 and the old row at flat position 7, index is 2 and
                        // getChildAt(2) is that row. Group rows report child -1 and never match.
                        if (tmp_play_item != null) {
                            int index = 0;
                            for (int i = start_index; i < end_index; i++) {
                                long packedpositon = listView.getExpandableListPosition(i);
                                int child_position = ExpandableListView.getPackedPositionChild(packedpositon);
                                int group_position = ExpandableListView.getPackedPositionGroup(packedpositon);
                                // A position that is neither a group nor a child is mapped past
                                // the last group, so it can never match a real row.
                                if (child_position == -1 && group_position == -1) {
                                    group_position = Data.size();
                                    child_position = Data.get(Data.size() - 1).getDetalList().size();
                                }
                                if (group_position == tmp_play_item.getGroupPosition() && child_position == tmp_play_item.getChildPosition()) {
                                    View last_view = listView.getChildAt(index);
                                    CleanDetailedItem last_item = (CleanDetailedItem) adpter.getChild(group_position, child_position);
                                    ViewHolder last_holder = (ViewHolder) last_view.getTag();
                                    showPlyerView(last_item, last_holder, false);
                                    LogUtil.d("audiodbg000", "set last=false");
                                } else {
                                    index++;
                                }

                            }
                        }
                    }
                    // A playable file starts the inline chain. is_init blocks further taps,
                    // playitem starts at position 0 with the item's duration, the row shows its
                    // progress view, and init posts INIT.
                    if (item.Can_play()) {
                        LogUtil.d("audiodbg1000", "showPlyerView=true");
                        is_init = true;
                        playitem = new PlayItem(0, item.getDuration(), item.getFilePath(),
                                groupPosition, childPosition);
                        showPlyerView(item, holder, true);
                        LogUtil.d("audiodbg1000", "not adapter=true");
                        init();
                    }else {
                        // A file the internal player cannot handle goes straight to an external
                        // app; any running internal playback is released first.
                        if (mMediaPlayer != null && mMediaPlayer.getCurrentState().equals(MediaPlayerWrapper.State.STARTED)) {
                            releasePlayer();
                        }
                        PlayerByThird(groupPosition, childPosition);
                    }
                }
                return true;
            }
        });
        listView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {
            }});
        listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {

            }});
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    // When scrolling stops, full icon loading is enabled again and the host
                    // listener is told whether the list is at its top. OnSrollEnable is called
                    // only when the first flat row is position 0 and fully on screen (visible
                    // height equals view height); otherwise OnSrollAble is called.
                    case SCROLL_STATE_IDLE:
                        {
                            adpter.setIsInit(false);
                            if (listener != null) {
                                if (VisibleItem == 0) {
                                    View itemView = view.getChildAt(0);
                                    Boolean visibleY;
                                    Rect rect = new Rect();
                                    visibleY = itemView.getGlobalVisibleRect(rect);
                                    if ((visibleY) && itemView.getHeight() == rect.bottom - rect.top) {
                                        listener.OnSrollEnable();
                                    } else {
                                        listener.OnSrollAble();
                                    }
                                } else {
                                    listener.OnSrollAble();
                                }
                            }

                            for (int i = start_index; i < end_index; i++) {
                                long packedpositon = listView.getExpandableListPosition(i);
                                int child_position = ExpandableListView.getPackedPositionChild(packedpositon);
                                int group_position = ExpandableListView.getPackedPositionGroup(packedpositon);
                            }
                        }

                        break;
                    case SCROLL_STATE_TOUCH_SCROLL:
                        break;
                    case SCROLL_STATE_FLING:
                        // While flinging, the adapter loads icons from the memory cache only, until
                        // the list is idle again.
                        adpter.setIsInit(true);
                        break;
                    default:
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
        if (Data.size() == 0) {
            nothing_ll.setVisibility(View.VISIBLE);
            ActivityUtil.startEmptyDataAnimation(des_img, R.drawable.no_music, true);
            listView.setVisibility(View.GONE);
        }
    }
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public int getVisibleItem() {

        return VisibleItem;
    }
    private ImageView des_img;
    private OnChildScrollListener listener;

    private TextView nothing_text;

    private RelativeLayout nothing_ll;
    private ProcessKillStopListener processkill_listener;

    private TextChangeListener text_listener;
    @Override
    public void setProgress_kill_listener(ProcessKillStopListener listener) {
        this.processkill_listener = listener;
    }
    @Override
    public void setmImageFetcher(ImageFetcher mImageFetcher) {
    }
    @Override
    public void setListener(OnChildScrollListener listener) {
        this.listener = listener;
    }
    /**
     * Clearing the listener (passing null) also pauses any running playback and redraws the list.
     */
    @Override
    public void setTextChageListener(TextChangeListener listener) {
        this.text_listener = listener;
        if (text_listener == null) {
            if (mMediaPlayer != null && mMediaPlayer.getCurrentState().equals(MediaPlayerWrapper.State.STARTED)) {
                adpter.notifyDataSetChanged();
                mMediaPlayer.pause();
            }
        }
    }
    /**
     * One holder type serves both group and child rows. Each row fills only the views its own
     * layout has and leaves the rest null.
     */
    private static final class ViewHolder{
        ImageView icon;
        CheckBox check_item;
        CheckBox all_check_item;
        RelativeLayout all_check_ll;
        TextView text_name;
        TextView text_size;
        TextView text_describe;
        ProgressBar item_progress;
        TextView text_sub;
        ImageView indicator;
        LinearLayout dividerLayout;
        ImageView dividerLight;
        ImageView dividerDark;
        ImageView itemDivider;
    }
    /**
     * Toggles one item and keeps the group flag consistent. Checking sets the group flag only when
     * every item is then checked: with three items, checking the last unchecked one turns the
     * group on. Unchecking any item clears it. The checkbox is set by hand because the row-area
     * click also comes here without touching the box. text_listener is told after every toggle.
     */
    private void CheckchildItem(CheckBox checkbox,CleanDetailedItem item, FmDeepCleanItem group_item) {
        LogUtil.d("audiodbg100", "item.getFilePath()=" + item.getFilePath());
        Boolean group_all_check = true;
        if (!item.isChecked()) {
            item.setChecked(true);
            checkbox.setChecked(true);
            for (CleanDetailedItem tmp_item : group_item.getDetalList()) {
                if (!tmp_item.isChecked()) {
                    group_all_check = false;
                    break;
                }
            }
            if (group_all_check) {
                group_item.setIs_check(true);
                adpter.notifyDataSetChanged();
            }
        } else {
            item.setChecked(false);
            checkbox.setChecked(false);
            if (group_item.getIs_check()) {
                group_item.setIs_check(false);
                adpter.notifyDataSetChanged();
            }
        }
        if (text_listener != null) {
            text_listener.OnTextChange();
        }
    }
    /**
     * Group toggle. Clearing happens at once, while checking every item first asks the user to
     * confirm.
     */
    private void CheckGroupItem(final CheckBox checkbox,final FmDeepCleanItem group_item) {
        if (group_item.getIs_check()) {
            group_item.setIs_check(false);
            for (CleanDetailedItem item : group_item.getDetalList()) {
                item.setChecked(false);
            }
            adpter.notifyDataSetChanged();
            if (text_listener != null) {
                text_listener.OnTextChange();
            }
        }else {
            // The tap has already ticked the box, so it is unticked until the user confirms; the
            // positive button's redraw then shows the group as checked.
            checkbox.setChecked(false);
            if (FmDialog != null && FmDialog.isShowing()) {
                FmDialog.dismiss();
            }
            // The message shows the number of items and the group name. Cancel only dismisses the
            // dialog, leaving every item as it was.
            FmDialog = new ActionDialog.Builder(getActivity())
                    .setNegativeButton(R.string.cleanmgr_fm_dialog_cacel,new DialogInterface.OnClickListener(){
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }})
                        .setPositiveButton(R.string.cleanmgr_fm_dialog_check,new DialogInterface.OnClickListener(){
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                group_item.setIs_check(true);
                                for (CleanDetailedItem item : group_item.getDetalList()) {
                                    item.setChecked(true);
                                }
                                adpter.notifyDataSetChanged();
                                if (text_listener != null) {
                                    text_listener.OnTextChange();
                                }
                            }}).setMessageTitle(Tools.getDeepCleanString(mContext, mContext.getResources().getString(R.string.cleanmgr_fm_all_check_dialog_des, "" + group_item.getDetalList().size(),
                                    group_item.getName()))).show();
        }
    }
    /**
     * Adapter that reads Data directly: groups are FmDeepCleanItem entries and children are their
     * detail lists. Child rows show a name, a summary, either the size or the playback progress,
     * and a checkbox. Group rows show the name with the formatted total size.
     */
    private class ExpandableAdapter extends BaseExpandableListAdapter {

        private static final int TYPE_TEXT = 0;
        private static final int TYPE_NORMAL = 1;
        private LayoutInflater li;
        /**
         * True while the list flings. dealWithIcon then uses only the memory cache, and its async
         * callback skips setting the bitmap.
         */
        private Boolean isInit = false;
        private final AsyncImageLoader imageLoader;

        public ExpandableAdapter() {
            imageLoader = new AsyncImageLoader(mContext);
        }     
        /**
         * Refreshes the icon of one row, found through its file-path tag; if no view carries that
         * tag, nothing happens. A cached, non-recycled bitmap is used directly. Otherwise the
         * item's drawable is shown as a placeholder while the bitmap loads asynchronously.
         */
        public void setImage(ExpandableListView expendList,int group_position, int child_position) {
            CleanDetailedItem item = (CleanDetailedItem) getChild(group_position, child_position);
            AsyncImageLoader.FileType type = AsyncImageLoader.FileType.AUDIO;
            ImageView imageView = (ImageView)expendList.findViewWithTag(item.getFilePath());

            if(imageView == null) {
                return;
            }
            Bitmap bitmap = imageLoader.getBitmapFromMemCache(item.getFilePath());
            if (bitmap == null && type != null) {
                if (item.getmDrawable() != null) {
                    imageView.setImageDrawable(item.getmDrawable());
                }
                imageLoader.loadBitmap(mContext, imageView, new File(item.getFilePath()), type, new AsyncImageLoader.ImageCallback() {
                    @Override
                    public void imageLoaded(Bitmap bitmap, String path ,
                            ImageView imageView) {
                        if (bitmap != null && !bitmap.isRecycled() ) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });
            } else {
                if (bitmap == null) {
                    return;
                }
                if (!bitmap.isRecycled()) {
                    imageView.setImageBitmap(bitmap);
                }else if(item.getmDrawable() != null) {
                    imageView.setImageDrawable(item.getmDrawable());
                }
            }
        }
        public Boolean getIsInit() {
            return isInit;
        }
        public void setIsInit(Boolean isInit) {
            this.isInit = isInit;
        }
        @Override
        public int getGroupType(int groupPosition) {
            FmDeepCleanItem item = (FmDeepCleanItem) getGroup(groupPosition);
            int type = -1;
            if (item.getType() == FmDeepItemType.TEXT) {
                type = TYPE_TEXT;
            }else {
                type = TYPE_NORMAL;
            }
            return type;
        }
        @Override
        public int getGroupTypeCount() {
            return 2;
        }
        @Override
        public Object getChild(int groupPosition, int childPosition) {
            if (Data.get(groupPosition).getDetalList().size() == 0) {
                return null;
            } else {
                return Data.get(groupPosition).getDetalList().get(childPosition);
            }
        }
        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return 0;
        }
        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                ViewGroup parent) {
            ViewHolder holder;
            final CleanDetailedItem item = (CleanDetailedItem) getChild(groupPosition, childPosition);
            if (item == null) {
                return null;
            }
            final FmDeepCleanItem g_item = (FmDeepCleanItem)getGroup(groupPosition);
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
                holder.all_check_ll.setTag(holder);
                holder.item_progress = (ProgressBar) convertView.findViewById(R.id.paly_progress);
                holder.itemDivider = (ImageView) convertView.findViewById(R.id.split_view);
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
                    CheckchildItem(holder.check_item,item,g_item);
                }});
            holder.check_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CheckchildItem(((CheckBox)v),item,g_item);
                }});
            if (item.isChecked()) {
                holder.check_item.setChecked(true);
            } else {
                holder.check_item.setChecked(false);
            }
            holder.text_name.setText(item.getmCleanItemName());
            // The summary is shown only when it is non-empty.
            if (!"".equals(item.getSummary())) {
                holder.text_describe.setVisibility(View.VISIBLE);
                holder.text_describe.setText(item.getSummary());
            }else {
                holder.text_describe.setVisibility(View.GONE);
            }
            // The playing row shows position/duration and a percentage bar: 30000 of 120000 gives
            // 25. Both values must be positive, which also rules out a division by zero. Every
            // other row is reset to the size display, because a recycled view may still carry an
            // old progress state.
            if (mMediaPlayer != null && isNowPlaying(item)) {
                if (playitem.getDuration() > 0 && playitem.getNowTime() > 0) {
                    holder.text_size.setText(CleanDateUtil.formatDuring(playitem.getNowTime(), false) + "/" + CleanDateUtil.formatDuring(playitem.getDuration(), false));
                    holder.item_progress.setProgress((int) (playitem.getNowTime() * 100 / playitem.getDuration()));
                }
                showPlyerView(item, holder, true);
            }else {
                showPlyerView(item, holder, false);
            }
            holder.icon.setImageDrawable(item.getmDrawable());
            // A divider shows under every child except the last of a group, and also under the
            // very last child of the last group. With group sizes 2 and 3, only the second child
            // of the first group has none.
            if ((groupPosition + 1 == Data.size() && childPosition + 1 == Data.get(groupPosition).getDetalList()
                    .size()) || childPosition + 1 < Data.get(groupPosition).getDetalList()
                    .size()) {
                holder.itemDivider.setVisibility(View.VISIBLE);
            } else {
                holder.itemDivider.setVisibility(View.GONE);
            }
            return convertView;
        }
        // Loads the item icon; while the list is flinging only the memory cache is used
        private void dealWithIcon(ImageView imageView, CleanDetailedItem item) {
            AsyncImageLoader.FileType type = AsyncImageLoader.FileType.AUDIO;
            // setImage finds the view through the file-path tag set here.
            imageView.setTag(item.getFilePath());
            if (!isInit) {
                Bitmap bitmap = imageLoader.getBitmapFromMemCache(item.getFilePath());
                if (bitmap == null && type != null) {
                    if (item.getmDrawable() != null) {
                        imageView.setImageDrawable(item.getmDrawable());
                    }
                    imageLoader.loadBitmap(mContext, imageView, new File(item.getFilePath()), type, new AsyncImageLoader.ImageCallback() {
                        @Override
                        public void imageLoaded(Bitmap bitmap, String path,
                                ImageView imageView) {
                            // A load that finishes during a fling leaves the placeholder in place.
                            if (bitmap != null && !bitmap.isRecycled() && !isInit) {
                                imageView.setImageBitmap(bitmap);
                            }
                        }
                    });
                } else {
                    if (bitmap == null) {
                        return;
                    }
                    if (!bitmap.isRecycled()) {
                        imageView.setImageBitmap(bitmap);
                    }else if(item.getmDrawable() != null) {
                        imageView.setImageDrawable(item.getmDrawable());
                    }
                }
            } else {
                Bitmap bitmap = imageLoader.getBitmapFromMemCache(item.getFilePath());
                if (bitmap != null && !bitmap.isRecycled()) {
                    imageView.setImageBitmap(bitmap);
                }else if(item.getmDrawable() != null) {
                    imageView.setImageDrawable(item.getmDrawable());
                }
            }
        }
        @Override
        public int getChildrenCount(int groupPosition) {
            // A null detail list counts as an empty group.
            if (Data.get(groupPosition).getDetalList() == null) {
                return 0;

            } else {
                return Data.get(groupPosition).getDetalList()
                        .size();
            }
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
            final ViewHolder holder;
            final FmDeepCleanItem item = (FmDeepCleanItem) getGroup(groupPosition);
            if (convertView == null) {
                li = LayoutInflater.from(getActivity());
                convertView = li.inflate(R.layout.deep_clean_list_group_text_item, null);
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
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.indicator.setBackgroundResource(R.drawable.deep_clean_grounp_up);
            holder.indicator.setVisibility(View.GONE);
            holder.text_name.setText(getResources().getString(R.string.cleanmgr_fm_clean_item, item.getName(), FormatsizeToolUtils.newFormat(item.getSize())));
            holder.indicator.setVisibility(View.GONE);
            holder.all_check_ll.setVisibility(View.GONE);
            holder.all_check_item.setVisibility(View.GONE);
            holder.all_check_item.setChecked(item.getIs_check());
            holder.all_check_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CheckGroupItem(((CheckBox)v),item);
                }});
            holder.all_check_ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ViewHolder holder = (ViewHolder) v.getTag();
                    CheckGroupItem(holder.all_check_item,item);
                }
            });

            if(ActivityUtil.isWhiteTheme(getActivity())){
                holder.dividerLight.setVisibility(View.VISIBLE);
                holder.dividerDark.setVisibility(View.GONE);
            }else{
                holder.dividerLight.setVisibility(View.GONE);
                holder.dividerDark.setVisibility(View.VISIBLE);
            }
            if (groupPosition > 0) {
                holder.dividerLayout.setVisibility(View.VISIBLE);
            }else{
                holder.dividerLayout.setVisibility(View.GONE);
            }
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
     * Creates and starts the background looper and its handler on first use. Every sender (puase,
     * init, restart, setData) calls this first, so any of them may be the first to run.
     */
    private void initHanderThread() {
        if (handlerThread == null) {
            handlerThread = new HandlerThread("cleanmanager AudioPlayer");
        }
        if (!handlerThread.isAlive()) {
            handlerThread.start();
        }
        if (BackHandler == null) {
            // The handler is taken out of the WeakReference at once and stored in BackHandler,
            // which keeps it reachable.
            BackHandler = new WeakReference<>(
                    new Handler(handlerThread.getLooper()) {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            switch (msg.what) {
                                case INIT:
                                    {
                                        LogUtil.d("audiodbg1000", "BackHandler INIT");

                                        if (playitem == null) {
                                            LogUtil.d("audiodbg1000", "playitem ==null ");
                                        }
                                        // A loaded player is released (stopped first if playing)
                                        // before a new one is made. Pending REFRESH_TEXT is dropped
                                        // so its last position does not reach the new row.
                                        if (mMediaPlayer != null) {
                                            if (mMediaPlayer.getCurrentState().equals(MediaPlayerWrapper.State.STARTED)) {
                                                mMediaPlayer.stop();
                                            }
                                            mMediaPlayer.release();
                                            if (mHandler != null) {
                                                mHandler.removeMessages(REFRESH_TEXT);
                                            }
                                            mMediaPlayer = null;
                                        }
                                        // The new player is built on a separate thread that holds
                                        // the fragment lock, so it cannot interleave with
                                        // onDestroy. If stopThread is already set, no player is
                                        // made and no SET_DATA follows.
                                        getMediaPlayerThread = new Thread(new Runnable() {

                                            @Override
                                            public void run() {
                                                synchronized (DeepCleanAudioNewFragment.this) {
                                                    if (!stopThread) {
                                                        mMediaPlayer = new MediaPlayerWrapperImpl();
                                                        setData();
                                                    }
                                                }
                                            }
                                        }, "getMeiaHander");
                                        getMediaPlayerThread.start();
                                    }
                                    break;
                                // Prepares and starts the player on this looper. is_init is
                                // cleared on success and on every failure, so taps work again;
                                // failures become FAIL_PLAYER through setErrorMsg.
                                case PLAY:
                                    {
                                        if (playitem == null) {
                                            LogUtil.d("audiodbg1000", "playitem ==null ");
                                        }

                                        LogUtil.d("audiodbg1000", "BackHandler PLAY");
                                        try {
                                            mMediaPlayer.prepare();
                                            mMediaPlayer.start();
                                            LogUtil.d("audiodbg1000", "set now paly view");

                                            is_init = false;
                                        } catch (IllegalStateException e) {
                                            LogUtil.d("audiodbg1000", "PLAY IllegalStateException e=" + e.getMessage());
                                            setErrorMsg();
                                            is_init = false;
                                        } catch (Exception e) {
                                            LogUtil.d("audiodbg1000", "PLAY Exception e=" + e.getMessage());
                                            setErrorMsg();
                                            is_init = false;
                                            return;
                                        }

                                    }
                                    break;
                                // PAUSE, RE_START and STOP each make one player call. An exception
                                // is reported through setErrorMsg, which ends with an external
                                // player and a released internal one.
                                case PAUSE:
                                    {
                                        LogUtil.d("audiodbg1000", "BackHandler PAUSE");
                                        try {
                                            mMediaPlayer.pause();
                                        } catch (IllegalStateException e) {
                                            setErrorMsg();
                                            LogUtil.d("audiodbg1000", "PAUSE IllegalStateException e=" + e.getMessage());
                                        } catch (Exception e) {
                                            LogUtil.d("audiodbg1000", "PAUSE Exception e=" + e.getMessage());
                                            setErrorMsg();
                                        }
                                    }
                                    break;
                                case RE_START:
                                    {
                                        LogUtil.d("audiodbg1000", "BackHandler RE_START");
                                        try {
                                            mMediaPlayer.start();
                                        } catch (IllegalStateException e) {
                                            LogUtil.d("audiodbg1000", "RE_START IllegalStateException e=" + e.getMessage());
                                            setErrorMsg();
                                        } catch (Exception e) {
                                            LogUtil.d("audiodbg1000", "RE_START Exception e=" + e.getMessage());
                                            setErrorMsg();
                                        }
                                    }
                                    break;
                                case STOP:
                                    {
                                        LogUtil.d("audiodbg1000", "BackHandler STOP");
                                        try {
                                            mMediaPlayer.stop();
                                        } catch (IllegalStateException e) {
                                            LogUtil.d("audiodbg1000", "STOP IllegalStateException e=" + e.getMessage());
                                            setErrorMsg();
                                        } catch (Exception e) {
                                            LogUtil.d("audiodbg1000", "STOP Exception e=" + e.getMessage());
                                            setErrorMsg();
                                        }
                                    }
                                    break;
                                // Gives the new player its source, installs the tick listener and
                                // hands over to INIT_PLAYER on the main thread. A null or empty
                                // path clears is_init and ends the chain, and a failing
                                // setDataSource also reports FAIL_PLAYER. With no playitem, the
                                // source is skipped but the chain continues.
                                case SET_DATA:
                                    {
                                        LogUtil.d("audiodbg1000", "BackHandler SET_DATA");
                                        if (playitem == null) {
                                            LogUtil.d("audiodbg1000", "playitem ==null ");
                                        }
                                        try {
                                            if (playitem != null) {
                                                if (playitem.getPath() != null && !playitem.getPath().equals("")) {
                                                    mMediaPlayer.setDataSource(playitem.getPath());
                                                } else {
                                                    LogUtil.d("audiodbg1000", "playitem.getPath() ==null");
                                                    is_init = false;
                                                    return;
                                                }
                                            }
                                        } catch (Exception e) {
                                            setErrorMsg();
                                            is_init = false;
                                            return;
                                        }
                                        mMediaPlayer.setVideoStateListener(
                                                new MediaPlayerWrapper.VideoStateListener() {

                                                    @Override
                                                    public void onVideoPlayTimeChanged(int time) {
                                                        if (mMediaPlayer == null && mHandler == null) {
                                                            return;
                                                        }
                                                        if (mMediaPlayer != null && mMediaPlayer.getCurrentState().equals(MediaPlayerWrapper.State.ERROR)) {
                                                            return;
                                                        }
                                                        Message msg = mHandler.obtainMessage();
                                                        msg.arg1 = time;
                                                        msg.what = REFRESH_TEXT;
                                                        mHandler.removeMessages(msg.what);
                                                        mHandler.sendMessage(msg);
                                                    }

                                                });
                                        Message msge = new Message();
                                        msge.what = INIT_PLAYER;
                                        if (mHandler != null) {
                                            mHandler.sendMessage(msge);
                                        }
                                        LogUtil.d("audiodbg1000", "setMessageTitle to mHandler");
                                    }
                                    break;

                            }
                        }
                    }).get();
        }
    }
    /**
     * Stops a playing player, releases it and clears both the player and playitem. With no player
     * it does nothing, and playitem keeps its value. It is called from both threads.
     */
    private void releasePlayer() {
        if (mMediaPlayer != null) {
            if(mMediaPlayer.getCurrentState().equals(MediaPlayerWrapper.State.STARTED)) {
                mMediaPlayer.stop();
            }
            mMediaPlayer.release();
            mMediaPlayer.Ondestory();
            playitem = null;
            mMediaPlayer = null;
        }
    }
    /**
     * Switches a row between the size display and the playback display. The duration comes from
     * playitem when there is one, otherwise from the item. With start true, playitem must be
     * non-null because its position is read.
     */
    private void showPlyerView(CleanDetailedItem item,ViewHolder holder,Boolean start) {
        long duration = item.getDuration();
        duration = (playitem != null) ? playitem.getDuration() : duration;
        if (!start) {
            holder.item_progress.setProgress(0);
            holder.item_progress.setVisibility(View.GONE);
            holder.text_sub.setVisibility(View.GONE);
            holder.text_describe.setVisibility(View.VISIBLE);
            holder.text_size.setText(FormatsizeToolUtils.newFormat(item.getmCleanItemSize()));
        }else {
            holder.item_progress.setVisibility(View.VISIBLE);
            holder.text_sub.setVisibility(View.INVISIBLE);
            holder.text_describe.setVisibility(View.INVISIBLE);
            holder.text_size.setText(CleanDateUtil.formatDuring(playitem.getNowTime(), false) + "/" + CleanDateUtil.formatDuring((int) duration, false));
        }
    }
    /**
     * Returns the player's position, or 0 when there is no player or the position is not positive.
     */
    private int getNowPlayrTime() {
        int time = 0;
        if (mMediaPlayer != null && mMediaPlayer.getCurrentPosition() > 0) {
            time = mMediaPlayer.getCurrentPosition();
        }
        return time;
    }

    /**
     * Can be called from the background looper; FAIL_PLAYER is then handled on the main thread.
     */
    private void setErrorMsg() {
        if (mHandler == null) {
            return;
        }
        Message msg = new Message();
        msg.what = FAIL_PLAYER;
        mHandler.sendMessage(msg);
    }
    /**
     * puase, init, restart and setData only post a code to the background looper. The player call
     * itself runs there later, in the order the codes were sent.
     */
    private void puase() {
        initHanderThread();
        Message msge = new Message();
        msge.what = PAUSE;
        BackHandler.sendMessage(msge);
    }
    private void init() {
        initHanderThread();
        Message msge = new Message();
        msge.what = INIT;
        BackHandler.sendMessage(msge);
    }
    private void restart() {
        initHanderThread();
        Message msge = new Message();
        msge.what = RE_START;
        BackHandler.sendMessage(msge);
    }
    /**
     * Called from the player-creating thread once the new player exists.
     */
    private void setData() {
        initHanderThread();
        Message msge = new Message();
        msge.what = SET_DATA;
        BackHandler.sendMessage(msge);
    }
    private void startOtherPlyer(int groupPosition,int childPosition) {
        CleanDetailedItem item = (CleanDetailedItem) adpter.getChild(groupPosition, childPosition);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri=FileProvider.getUriForFile(mContext,"com.syteza.safecenter.fileprovider",new File(item.getFilePath()));
        int flag = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
        intent.addFlags(flag);
        intent.setDataAndType(uri, "audio/*");
        try {
            if (processkill_listener != null) {
                processkill_listener.ProcessKillStop(item.getmType(), childPosition);
            }
            intent.putExtra(Intent.EXTRA_RETURN_RESULT, true);
            getActivity().startActivityForResult(intent, 300);
        } catch (Exception e) {
            Toast.makeText(mContext, mContext.getResources().getString(R.string.cleanmgr_fm_audio_notexist),Toast.LENGTH_SHORT).show();
            LogUtil.e(TAG, e.getMessage());
            if (processkill_listener != null) {
                processkill_listener.ProcessKillStart(item.getmType());
            }
        }
    }
    /**
     * Posts START_OTHER_PALYER for the given row unless one is already pending, so a burst of
     * failures opens only one external player.
     */
    private void PlayerByThird(int groupPosition,int childPosition) {
        if (mHandler == null) {
            return;
        }
        Message msg = new Message();
        msg.arg1 = groupPosition;
        msg.arg2 = childPosition;
        msg.what =START_OTHER_PALYER;
        if (mHandler.hasMessages(START_OTHER_PALYER)) {
            LogUtil.d("audiodbg1000", "return");
            return;
        }
        LogUtil.d("audiodbg1000", "sendMessage");
        mHandler.sendMessage(msg);
    }

}
