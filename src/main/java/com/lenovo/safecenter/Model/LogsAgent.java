/*
 * Fills the main-screen log list and animates newly arrived entries into it. refreshLogs loads
 * read records into a fresh LogsAdapter, then loads unread ones and adds prompt rows for a
 * disabled smart memory clean or auto clean. It then starts a chain of messages on mUiHandler:
 * addNewLogs prepends the batch and jumps the list, and smoothList slides it back. The scroll
 * listener fires once the top row is half shown, and setListIcon then fades in the new-entry icon
 * row by row. ListViewScroll drives the list from raw touch events and snaps it to a row on
 * release, sharing mIsExtendScrollLogList with the scroll listener.
 */
package com.lenovo.safecenter.Model;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.lenovo.safecenter.MainTab.LogsAdapter;
import com.lenovo.safecenter.utils.CommonUtils;
import com.lenovo.safecenter.utils.ReflectUtils;
import com.zenderen.utils.OpRecorder.OpRecordInfo;
import com.zenderen.utils.OpRecorder.OpRecordUtil;
import com.zenderen.utils.log.LogUtil;
import com.syteza.safecenter.R;

import java.util.List;

public class LogsAgent {

    private final String TAG = "LogsAgent";
    private final static int INVALID_POINTER = -1;

    /**
     * Message codes for mUiHandler; each case in handleMessage runs one step of the new-log chain
     * or a snap to a row.
     */
    public static final int HANDLER_SMOOTH_LIST = 0;

    public static final int HANDLER_SET_LIST_ICON = 1;

    public static final int HANDLER_ADD_NEW_LOGS = 4;

    private static final int HANDLER_REFRESH = 21;

    /**
     * This message expects an Integer adapter position in obj, as built by
     * sendMessageDelayToHandler.
     */
    public static final int HANDLER_SMOOTH_TO_POS = 20;

    private Context mContext = null;

    private Handler mHandler = null;

    /**
     * Recreated on every refresh by getReadedLogs; addNewLogs and setListIcon dereference it, so
     * getReadedLogs must have run first.
     */
    private LogsAdapter logs_Adapter = null;

    /**
     * Backing list shared with the adapter; addNewLogs inserts the unread batch at its front.
     */
    List<OpRecordInfo> logs_list_data;

    /**
     * Unread records plus any prompt rows; non-null whenever is_contain_new is true, since
     * smoothList sets that flag only after getUnReadedLogs filled this.
     */
    private List<OpRecordInfo> add_list_data;

    /**
     * The no-argument Handler binds to the looper of the thread that constructs LogsAgent, so the
     * view calls below run on that thread.
     */
    private Handler mUiHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case HANDLER_SMOOTH_LIST:
                    smoothList();
                    
                    break;

                case HANDLER_SET_LIST_ICON:
                    setListIcon();
                    break;

                case HANDLER_ADD_NEW_LOGS:
                    addNewLogs();
                    break;

                case HANDLER_SMOOTH_TO_POS:
                    int pos = (Integer)msg.obj;
                    LogUtil.d("Touch", "smooth pos = " + pos);
                    // Brings the given row to the top edge over 200 ms.
                    mainui_logs.smoothScrollToPositionFromTop(pos, 0, 200);
                    break;
                case HANDLER_REFRESH:
                    refreshLogs();
                    break;

                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Set by smoothList and cleared by the first onScroll that sees the top row at least half
     * shown, so the icon sequence starts once per batch.
     */
    private Boolean is_contain_new = false;

    private LogsDataListener listener = null;
    
    /**
     * Child index of the next row whose icon animates; setListIcon counts it down and stops once
     * it is below 0.
     */
    private int visible_position = -1;

    /**
     * True when the batch holds only prompt rows, in which case setListIcon skips the icon fade.
     */
    private Boolean mNewLogsOnlySwitch = false;
    
    private float mListViewLastMotionX = 0.0f;
    private float mListViewLastMotionY = 0.0f;
    /**
     * True from touch down to up in ListViewScroll; while set, the idle-state snap in the scroll
     * listener is skipped, so only the release snaps.
     */
    private boolean mIsExtendScrollLogList=false;
    private ListView mainui_logs = null;
    private int mActivePointerId = INVALID_POINTER;
    private long lastMoveEvenTime = 0;

    private final Rect normal = new Rect();
    private long lastEvenTime = 0;

    public LogsAgent(Context mContext, Handler mHandler, ListView listview) {
        this.mContext = mContext;
        this.mHandler = mHandler;
        this.mainui_logs = listview;
    }

    public void refreshLogs() {
        // getReadedLogs must come first: it creates logs_list_data and the adapter that the
        // delayed addNewLogs step writes into.
        getReadedLogs();
       getUnReadedLogs();
    }

    public void notifyDataChange(){
        if (logs_Adapter != null){
            logs_Adapter.notifyDataSetChanged();
        }
    }
    
    private void getReadedLogs() {
        logs_list_data = OpRecordUtil.getReadedLogFromDB(mContext.getApplicationContext());
        for (int i = 0; i < logs_list_data.size(); i++) {
            LogUtil.i(TAG, logs_list_data.get(i).toString());
        }

        logs_Adapter = new LogsAdapter(logs_list_data, mContext, mHandler);

        mainui_logs.setAdapter(logs_Adapter);
        
        if (listener != null) {
            listener.logsData(logs_list_data);
        }

        LogUtil.i(TAG, "oldLogsAnimate 1");

        // 滚动停止时对齐到最近的item
         mainui_logs.setOnScrollListener(new AbsListView.OnScrollListener() {
             @Override
             public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                 switch(scrollState) {
                     case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                         if(mIsExtendScrollLogList) {
                             return;
                         }
                         LogUtil.d("Touch", "SCROLL_STATE_IDLE");
                         smoothScrollToPos(absListView);
                     default:
                 }
             }

             @Override
             public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                 //判断第一个item是否显示超过一半，如果是且有新日志, 开始更新图标
                 if(absListView.getChildCount() == 0) {
                     return;
                 }
                 View firstView = absListView.getChildAt(0);
                 Rect firstRect = new Rect();

                 Boolean firstVisible = firstView.getGlobalVisibleRect(firstRect);
                 // Example: a 108 px row passes once at least 54 px of it is on screen.
                 if (firstVisible && (firstView.getHeight())/2 <= (firstRect.bottom - firstRect.top)) {
                    if(is_contain_new) {
                        LogUtil.d("LogsAgent", "is_contain_new = "+String.valueOf(is_contain_new));
                        is_contain_new = false;
                        // With 3 new entries and 5 rows on screen, visible_position becomes 2, so
                        // rows 2, 1, 0 animate; with 8 entries it becomes 4, the last child shown.
                        if(add_list_data.size() > mainui_logs.getChildCount()) {
                            // The first add_list_data.size() items of logs_list_data are the batch
                            // addNewLogs just prepended, so this marks those, bounded by the list
                            // length.
                            for(int pos = 0; pos < add_list_data.size(); pos++) {
                                if(logs_list_data.size() > pos) {
                                    logs_list_data.get(pos).setIs_anim(true);
                                }
                            }
                            visible_position = mainui_logs.getChildCount() - 1;
                            mUiHandler.sendEmptyMessage(HANDLER_SET_LIST_ICON);
                        } else {
                            visible_position = add_list_data.size() - 1;
                            mUiHandler.sendEmptyMessage(HANDLER_SET_LIST_ICON);
                        }
                    }
                 }
             }
         });
    }

    private void getUnReadedLogs() {
        add_list_data = OpRecordUtil.getUnReadLogFromDB(mContext.getApplicationContext());
        // Prompt rows go in with add(0), so with both features off and unread [A, B] the batch
        // becomes [disk clean prompt, memory prompt, A, B].
        if (add_list_data.size() > 0) {
            
            //智能加速
            if(!ReflectUtils.isSmartMemoryCleanEnabled(mContext)){
                OpRecordInfo memoryinfo = new OpRecordInfo(
                    		mContext.getResources().getString(R.string.manui_log_memory_close),
                            mContext.getResources().getString(R.string.manui_log_open_atonce),
                            0);
                memoryinfo.setIs_anim(true);
                add_list_data.add(0,memoryinfo);
            }
            
            if(!ReflectUtils.getIsStartAutoClean(mContext)){
                OpRecordInfo memoryinfo = new OpRecordInfo(
                        mContext.getResources().getString(R.string.manui_log_diskclean_close),
                        mContext.getResources().getString(R.string.manui_log_open_atonce),
                        0);
                memoryinfo.setIs_anim(true);
                add_list_data.add(0,memoryinfo);
            }
            LogUtil.i(TAG,"add_list_data.size = "+ add_list_data.size());
            mNewLogsOnlySwitch = false;
            // The 50 ms delay runs the insert on a later message-loop pass instead of inside
            // refreshLogs.
            mUiHandler.sendEmptyMessageDelayed(HANDLER_ADD_NEW_LOGS, 50);
        } else {
        	// With no unread records the prompts are appended instead, memory first, and the
        	// animation is scheduled only if at least one was added.
        	if(!ReflectUtils.isSmartMemoryCleanEnabled(mContext)){
                OpRecordInfo memoryinfo = new OpRecordInfo(
                		mContext.getResources().getString(R.string.manui_log_memory_close),
                        mContext.getResources().getString(R.string.manui_log_open_atonce),
                        0);
                memoryinfo.setIs_anim(true);
                add_list_data.add(memoryinfo);
            }
        	LogUtil.i("Mira", "getIsStartAutoClean = "+ReflectUtils.getIsStartAutoClean(mContext));
        	if(!ReflectUtils.getIsStartAutoClean(mContext)){
                OpRecordInfo memoryinfo = new OpRecordInfo(
                        mContext.getResources().getString(R.string.manui_log_diskclean_close),
                        mContext.getResources().getString(R.string.manui_log_open_atonce),
                        0);
                memoryinfo.setIs_anim(true);
                add_list_data.add(memoryinfo);
            }
        	LogUtil.i("Mira", "no new logs add_list_data.size = "+ add_list_data.size());
        	if (add_list_data.size() > 0) {
                // Marks the batch as prompts only, so setListIcon skips the icon fade.
                mNewLogsOnlySwitch = true;
                mUiHandler.sendEmptyMessageDelayed(HANDLER_ADD_NEW_LOGS, 50);
            }
            LogUtil.i(TAG,"size = " + add_list_data.size());
        }
        for (int i = 0; i < add_list_data.size(); i++) {
        	OpRecordInfo current = add_list_data.get(i);
            LogUtil.i(TAG, "unRead " + current.toString()
                    + " timeDes = "  + current.getTimeDes());
        }
    }

    public  void ListViewScroll(MotionEvent event) {
        final int action = event.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN: {
            float x = event.getX();
            float y = event.getY();
            mIsExtendScrollLogList = true;
            // A second down within 200 ms of the previous one becomes a cancel; its time and
            // position are still recorded.
            if((System.currentTimeMillis() - lastEvenTime) < 200) {
                event.setAction(MotionEvent.ACTION_CANCEL);
            }
            lastEvenTime = System.currentTimeMillis();
            mListViewLastMotionY = y;
            mListViewLastMotionX = x;
            mActivePointerId = event.getPointerId(0);
        } break;
        case MotionEvent.ACTION_MOVE:{
            final float y = event.getY();
            final float dy = y - mListViewLastMotionY;
            // Moves are throttled to one per 100 ms; skipped events leave mListViewLastMotionY
            // unchanged, so dy covers the full travel since the last applied move.
            if(System.currentTimeMillis() - lastMoveEvenTime < 100) {
                return;
            }
            lastMoveEvenTime = System.currentTimeMillis();
           LogUtil.d(TAG, "dy = " + dy);
            // Content follows the finger at 1.2 times its travel: a 50 px drag down gives
            // smoothScrollBy(-60, 10), toward the top.
            mainui_logs.smoothScrollBy((int) -(dy*1.2), 10);
            mListViewLastMotionY = y;
        } break;
        case MotionEvent.ACTION_UP:{
            //判断是第几个item移动，若第一个移动小于1/2则滚回，否则第二个item滚到顶
            smoothScrollToPos((AbsListView)mainui_logs);
            mIsExtendScrollLogList = false;
        } break;
        }
        
    }

    private void setListIcon() {
        // Each pass fades in icon_new on one row and re-posts itself after 200 ms. The list gets
        // its pass-through touch listener and the chain ends once visible_position is below 0, the
        // row is missing, or the batch is prompts only.
        if(visible_position >= 0) {
            Log.e("Mira","visible_position="+visible_position);
            if(mNewLogsOnlySwitch){
                setMainLogsListener();
                return;
            }
            if(mainui_logs.getChildAt(visible_position) == null) {
                setMainLogsListener();
                return;
            }
            final LogsAdapter.ViewHolder holder_vh = (LogsAdapter.ViewHolder) mainui_logs.getChildAt(visible_position).getTag();//对应即将隐藏图标的View
            PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat(View.ALPHA, 0 ,1);
            ObjectAnimator icon_appear = ObjectAnimator.ofPropertyValuesHolder(holder_vh.icon_new,alpha);
            icon_appear.setDuration(160);

            icon_appear.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                	((OpRecordInfo) logs_Adapter.getItem(visible_position)).setIs_anim(true);
                    // Decremented when the fade starts, well before the next pass 200 ms later
                    // reads visible_position.
                    visible_position --;
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    // After icon_new appears, the row's old icon fades out over 500 ms; holder_vh
                    // is captured, so both fades target the same row.
                    PropertyValuesHolder ph = PropertyValuesHolder.ofFloat(View.ALPHA,1 , 0);
                    ObjectAnimator icon_disappear = ObjectAnimator.ofPropertyValuesHolder(holder_vh.icon, ph);
                    icon_disappear.setDuration(500);
                    icon_disappear.start();
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
            icon_appear.start();
            mUiHandler.sendEmptyMessageDelayed(HANDLER_SET_LIST_ICON, 200);
        }else {
            setMainLogsListener();
        }
    }

    /**
     * list 向下滑动add_list_size * 36DP
     */
    private void smoothList() {
        LogUtil.d(TAG, "HANDLER_SMOOTH_LIST ");
        is_contain_new = true;
        // Scrolls toward the top by one 36 dp step per entry, over 130 ms per entry; 3 entries at
        // 3 px per dp give -324 px over 390 ms, undoing the jump from addNewLogs.
        mainui_logs.smoothScrollBy(
                -add_list_data.size() * CommonUtils.dip2px(mContext, 36), 130 * add_list_data.size());//滚动时间为130*data_size
        
        View firstView = mainui_logs.getChildAt(0);
        Rect firstRect = new Rect();
        // smoothScrollByOffset counts adapter positions, so when the top row is only partly shown,
        // -108 asks for up to 108 rows toward the start.
        if (Boolean.valueOf(firstView != null) && Boolean.valueOf(firstView.getGlobalVisibleRect(firstRect)) && firstView.getHeight() != (firstRect.bottom - firstRect.top)) {
            mainui_logs.smoothScrollByOffset(-108);
        }

    }

    private void addNewLogs() {
        LogUtil.d(TAG, "HANDLER_ADD_NEW_LOGS");
        // New entries become the first rows, matching the positions onScroll marks and the
        // children setListIcon animates.
        logs_list_data.addAll(0, add_list_data);
        LogUtil.d(TAG, "logs_list_data = " + logs_list_data.size());

        logs_Adapter.setData(logs_list_data);
        logs_Adapter.notifyDataSetChanged();
        LogUtil.i(TAG, "HANDLER_ADD_NEW_LOGS 1");
        if (listener != null) {
            listener.logsData(logs_list_data);
        }
        // Jumps the content by the height the new rows add, in 1 ms, so the rows shown before the
        // insert stay in view until smoothList slides them down.
        mainui_logs.smoothScrollBy(CommonUtils.dip2px(mContext, 36)*add_list_data.size(), 1);
        mUiHandler.sendEmptyMessageDelayed(HANDLER_SMOOTH_LIST, 200);
    }

    /**
     * 下滑list移除touch监听
     */
    private void setMainLogsListener() {
        // Returning false leaves every touch to the list's own handling.
        mainui_logs.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                LogUtil.d(TAG, "false");
                motionEvent.getAction();
                return false;
            }
        });
        
    }
    
    private void smoothScrollToPos(AbsListView absListView) {
        int firstPos  = absListView.getFirstVisiblePosition();
        int lastPos = absListView.getLastVisiblePosition();
        //firstpos 等于lastpos时
        if(firstPos == lastPos) {
            return;
        }
        // Fewer than two items leaves no pair of rows to choose between.
        if(absListView.getCount() < 2) {
            return;
        }
        LogUtil.d("Touch", "firstpos = " + firstPos + ", lastpos = " + lastPos);
        // Children 0 and 1 are the first two visible rows, at firstPos and firstPos + 1.
        View firstView = absListView.getChildAt(0);
        View lastView = absListView.getChildAt(1);
        Rect firstRect = new Rect();
        Rect lastRect = new Rect();
        
        if(firstView != null && lastView != null) {
            Boolean firstVisible = firstView.getLocalVisibleRect(firstRect);
            LogUtil.d("Touch", "fist visible = " + firstVisible + ", bottom-top = " + (firstRect.bottom-firstRect.top));
            LogUtil.d("Touch", "firstView.getHeight() = " + firstView.getHeight());
            if(!firstVisible) {
                return;
            }
            
            // The top row wins if at least half its height less 3 dp is shown: a 108 px row with 3
            // dp as 9 px needs 49 px. Otherwise the second row is tested the same way and, if it
            // passes, scrolled to the top; if neither passes, nothing is sent.
            if(firstVisible && (firstView.getHeight() - CommonUtils.dip2px(mContext, 3))/2 <= (firstRect.bottom - firstRect.top)) {
                sendMessageDelayToHandler(HANDLER_SMOOTH_TO_POS, firstPos, mUiHandler, 100);
            } else {
                Boolean lastVisible = lastView.getLocalVisibleRect(lastRect);
                LogUtil.d("Touch", "last visible = " + lastVisible + ", bottom-top = " + (lastRect.bottom-lastRect.top));
                LogUtil.d("Touch", "lastView.getHeight() = " + lastView.getHeight());
                if(lastVisible && (lastView.getHeight() - CommonUtils.dip2px(mContext, 3))/2 <= (lastRect.bottom - lastRect.top)) {
                    sendMessageDelayToHandler(HANDLER_SMOOTH_TO_POS, firstPos+1, mUiHandler, 100);
                }
            }
        }
    }
    
    private void sendMessageDelayToHandler(int message, Object obj, Handler handler, long dleayTimes) {
        // With no handler the message is dropped.
        if(handler == null) {
            return;
        }
        Message msg = new Message();
        msg.what = message;
        msg.obj = obj;
        handler.sendMessageDelayed(msg, dleayTimes);
    }
    
    public void setLogsDataListener(LogsDataListener listener) {
        // Called with the full list after the read load and again after new entries are prepended;
        // set it before refreshLogs to receive both calls.
        this.listener = listener;
    }
    
    public interface LogsDataListener{
        public void logsData(List<OpRecordInfo> list);
    }

}
