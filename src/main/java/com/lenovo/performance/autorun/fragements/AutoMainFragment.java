/*
 * Builds the autorun management screen: two tappable counters that open the summary and
 * silent-start fragments, and a list of log entries backed by a paging QuickAdapter. onCreateView
 * fetches a first batch of log entries as two lists. If the second list is not empty, the list is
 * disabled and mHandler runs a chain of messages: insert the new rows at the top, scroll up in
 * half-row steps, bounce, then fade the icons row by row. When the fades finish, MSG_LIST_ENABLE
 * clears mInit and re-enables the list. onResume fills the counters and headline from mUiListener,
 * and the title bar carries a hidden eight-tap toggle of a system property.
 */
package com.lenovo.performance.autorun.fragements;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemProperties;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.lenovo.performance.autorun.AutoRunDataLayerManager;
import com.lenovo.performance.autorun.activitys.AutoRunMainActivity;
import com.lenovo.performance.autorun.adapter.BaseAdapterHelper;
import com.lenovo.performance.autorun.adapter.QuickAdapter;
import com.lenovo.performance.autorun.beans.AutoRunLogItem;
import com.lenovo.performance.autorun.ui.interfaces.AutoRunDataInterface;
import com.lenovo.performance.autorun.utils.AutoRunLog;
import com.lenovo.performance.autorun.utils.Utils;
import com.lenovo.safecenter.accelerate.R;
import com.zenderen.utils.AnalyticsTracker.ZenderenAnalyticsTracker;
import com.zenderen.utils.OpRecorder.OpRecordUtil;
import com.zenderen.utils.ui.ActivityUtil;

import java.text.SimpleDateFormat;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class AutoMainFragment extends AutoRunBaseFragment implements View.OnClickListener,
    AbsListView.OnScrollListener {

    /**
     * Set from getActivity in onCreateView; the adapter's convert returns early while it is null.
     */
    protected FragmentActivity mActivity;
    private static final String TAG = "AutoMainFragment";

    private TextView mAutoRunNumber;
    private TextView mAutoRunDesc;
    private TextView mSilentStartNumber;
    private TextView mSilentStartDesc;
    private TextView mTopDesc, mSubTopDesc;

    private ListView mLogList;
    private AutoRunDataInterface mUiListener;
    /**
     * Two lists from the data layer. Index 0 is bound directly, and index 1 is the list the code
     * counts as unread and inserts at the top. MSG_LOAD_DATA replaces this field, so after a page
     * load index 1 belongs to that page's result.
     */
    private List<LinkedList<AutoRunLogItem>> mLogData;
    private QuickAdapter<AutoRunLogItem> mAdapter;
    private AutoRunDataLayerManager mAutoRunDataLayerManager;

    /**
     * Message codes dispatched by mHandler; they must stay distinct because the switch keys on
     * them.
     */
    private final int MSG_DYN_ADD = 0;
    private final int MSG_LOAD_DATA = 1;
    private final int MSG_LIST_ENABLE = 2;
    private final int MSG_START_ANIM = 3;
    private final int MSG_SCROLL_LIST = 4;
    private final int MSG_SCROLL_OVERLOAD = 5;
    private final int MSG_SCROLL_OVERLOAD_RESUME = 6;

    /**
     * Formats item.mTime for OpRecordUtil.formatDisplayTime; it is only used while binding rows on
     * the UI thread.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH.mm:ss", Locale.getDefault());
    /**
     * mLogDataCount is the total count from the data layer, and mLoadLogDataCount is how many
     * entries have been fetched so far. The load row keeps paging while fetched < total. For
     * example, with a total of 45 and 20 fetched, the next request covers 20 to 39.
     */
    private int mLogDataCount = 0, mLoadLogDataCount = 0;

    /**
     * True while the new-entry animation runs. Rows keep the old icon opaque, the load row does
     * not page, and onClick does not reset the selection.
     */
    private boolean mInit = true;
    /**
     * mAnimCount counts finished icon fade-outs. mNewCount is the number of rows to animate; when
     * mAnimCount reaches it, the list is enabled again.
     */
    private int mAnimCount = 0, mNewCount = 0;

    /**
     * Half of a 36dp row in pixels; for example, 108px at density 3 gives 54. MSG_DYN_ADD divides
     * by twice this value, so it is set in onCreateView before any message is sent.
     */
    private int scrollOffset = 0;

    /**
     * Bound to the main looper so list and animation calls run on the UI thread. Delayed messages
     * can arrive after the fragment detaches, hence the getActivity check before any view is
     * touched.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            if (getActivity() == null) {
                return;
            }

            switch (msg.what) {
                case MSG_DYN_ADD:
                    // Puts the second list's entries above the rows already bound from the first
                    // list.
                    mAdapter.addAllToTop(mLogData.get(1));
                    mLogList.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // With exactly three entries across both lists, it jumps to the top.
                            // Otherwise it selects the first older row; for example, 5 new rows
                            // gives setSelection(5), so the following scroll travels up over the
                            // new rows.
                            if (mLogData.get(0).size() + mLogData.get(1).size() == 3) {
                                mLogList.setSelection(0);
                            } else {
                                mLogList.setSelection(mLogData.get(1).size());
                            }
                        }
                    }, 200);
                    // Runs 100ms after the selection runnable, so the scroll starts from the
                    // selected position.
                    mLogList.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Estimates how many 36dp rows fit in the list height; for example,
                            // 1080 / 108 = 10. The last adapter position is left out, as convert
                            // does for the trailing load row. If every row already fits, scrolling
                            // is skipped and the fade sequence starts directly.
                            int headerVisibleNum = (mLogList.getMeasuredHeight()
                                / (scrollOffset * 2));
                            if (mAdapter.getCount() - 1 <= headerVisibleNum) {
                                mHandler.sendEmptyMessageDelayed(MSG_SCROLL_OVERLOAD_RESUME, 100);
                                return;
                            } else {
                                // Starts the scroll loop: half a row upward, then MSG_SCROLL_LIST
                                // repeats every 50ms.
                                mLogList.smoothScrollBy(scrollOffset * -1, 0);
                                Message scrollMsg = mHandler.obtainMessage(MSG_SCROLL_LIST);
                                mHandler.sendMessageDelayed(scrollMsg, 50);
                            }
                        }
                    }, 300);
                    break;
                case MSG_LOAD_DATA:
                    // Fetches the next page starting at mLoadLogDataCount, ending 19 further on,
                    // with the flag false where the first fetch passed true. Only index 0 of the
                    // result is appended to the adapter.
                    mLogData = mAutoRunDataLayerManager.getAutoRunLogItem(
                        mLoadLogDataCount,
                        mLoadLogDataCount + 19, false);
                    // Advances by the number of rows actually returned, not by the requested span.
                    mLoadLogDataCount += mLogData.get(0).size();
                    mAdapter.addAll(mLogData.get(0));
                    break;
                case MSG_LIST_ENABLE:
                    // Clearing mInit makes later rebinds draw icons by item.mState and lets the
                    // load row page again.
                    mInit = false;
                    mLogList.setEnabled(true);
                    break;
                case MSG_START_ANIM:
                    // arg1 is a child index among the visible rows, counting down one every 100ms.
                    // With mNewCount 3, children 2, 1 and 0 start fading at 0, 100 and 200ms; a
                    // negative index ends the chain.
                    int position = msg.arg1;
                    if (position < 0) {
                        break;
                    }
                    playIconAnim(position);
                    Message msg2 = mHandler.obtainMessage(MSG_START_ANIM);
                    msg2.arg1 = position - 1;
                    mHandler.sendMessageDelayed(msg2, 100);
                    break;
                case MSG_SCROLL_LIST:
                    // Once the first row is visible, it makes one last full-row scroll and then
                    // plays the bounce.
                    if (mLogList.getFirstVisiblePosition() == 0) {
                        mLogList.smoothScrollBy(scrollOffset * 2 * -1, 0);
                        mHandler.sendEmptyMessageDelayed(MSG_SCROLL_OVERLOAD, 50);
                        break;
                    }
                    // Not at the top yet: it scrolls another half row and re-posts itself, so the
                    // loop only stops when getFirstVisiblePosition reaches 0.
                    mLogList.smoothScrollBy(scrollOffset * -1, 0);
                    Message scrollMsg = mHandler.obtainMessage(MSG_SCROLL_LIST);
                    mHandler.sendMessageDelayed(scrollMsg, 50);
                    break;
                case MSG_SCROLL_OVERLOAD:
                    // Slides the list 20px down over 300ms; resume is scheduled after the same
                    // 300ms so the fades start once the slide ends.
                    TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, 20);
                    translateAnimation.setDuration(300);
                    translateAnimation.setRepeatMode(Animation.REVERSE);
                    mLogList.startAnimation(translateAnimation);
                    mHandler.sendEmptyMessageDelayed(MSG_SCROLL_OVERLOAD_RESUME, 300);
                    break;
                case MSG_SCROLL_OVERLOAD_RESUME:
                    // Handler.postDelayed on this handler; the 500ms pause lets the list settle
                    // before counting its children.
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Message msg2 = mHandler.obtainMessage(MSG_START_ANIM);
                            // playIconAnim can only reach existing child views, so mNewCount is
                            // clamped to the smaller of the visible children and the new rows. For
                            // example, 8 new rows with 6 children gives 6, and the fades start at
                            // child 5. This overwrites the value set in onCreateView and decides
                            // when MSG_LIST_ENABLE fires.
                            int visibleCount = mLogList.getChildCount();
                            int unreadLogCnt = mLogData.get(1).size();
                            if (visibleCount <= unreadLogCnt) {
                                mNewCount = visibleCount;
                            } else {
                                mNewCount = unreadLogCnt;
                            }
                            msg2.arg1 = mNewCount - 1;
                            mHandler.sendMessageDelayed(msg2, 50);
                        }
                    }, 500);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Fades the new icon in over 160ms, and when that ends fades the old icon of the same child
     * out over 500ms. Each completed fade-out bumps mAnimCount; the call that reaches mNewCount
     * re-enables the list. The position is a child index, not an adapter position, and a missing
     * child returns without counting.
     */
    public void playIconAnim(final int position) {
        PropertyValuesHolder pvhIn = PropertyValuesHolder.ofFloat(View.ALPHA, 0, 1);
        if (mLogList.getChildAt(position) == null) {
            return;
        }
        final ImageView in = (ImageView) mLogList.getChildAt(position).findViewById(
            R.id.icon_img_new);
        final ImageView out = (ImageView) mLogList.getChildAt(position).findViewById(
            R.id.icon_img);
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(in, pvhIn);
        animator.setDuration(160);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                PropertyValuesHolder pvhOut = PropertyValuesHolder.ofFloat(View.ALPHA,
                        1, 0);
                ObjectAnimator animatorOut = ObjectAnimator.ofPropertyValuesHolder(out, pvhOut);
                animatorOut.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        mAnimCount++;
                        if (mAnimCount >= mNewCount) {
                            mHandler.sendEmptyMessage(MSG_LIST_ENABLE);
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {
                    }
                });
                animatorOut.setDuration(500);
                // A NullPointerException from start is swallowed, so that row never reaches
                // onAnimationEnd and is not counted.
                try {
                    animatorOut.start();
                } catch (NullPointerException e) {
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        // Same handling as the fade-out: if start throws, the fade-out for this row is never
        // scheduled.
        try {
            animator.start();
        } catch (NullPointerException e) {
        }

    }

    /**
     * Outside the animation, any click first returns the list to the top. A counter click dims
     * that counter to alpha 50, records an analytics event and opens the matching fragment. Other
     * views, including the hidden settings button that setTitle wires to this listener, only log
     * their resource name.
     */
    @Override
    public void onClick(View v) {
        if (!mInit) {
            mLogList.setSelection(0);
        }
        if (v == mAutoRunNumber) {
            mAutoRunNumber.setTextColor(mAutoRunNumber.getTextColors().withAlpha(50));
            ZenderenAnalyticsTracker.trackEvent("SQ_SSF", "GenSSF");
            createNewFragment(new AutoRunSummaryFragment(), AutoRunBaseFragment.AnimType.DEFAULT);
        } else if (v == mSilentStartNumber) {
            mSilentStartNumber.setTextColor(mSilentStartNumber.getTextColors().withAlpha(50));
            ZenderenAnalyticsTracker.trackEvent("SQ_SSF", "ConSSF");
            createNewFragment(new AutoRunSilentStartAppFragment(), AutoRunBaseFragment.AnimType.DEFAULT);
        } else {
            AutoRunLog.e(TAG, "UnHandled onClick view: "
                + v.getResources().getResourceEntryName(v.getId()));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Returns null without a container. It wires views and computes scrollOffset before building
     * the adapter over the first list, then decides between the animated path and the plain path.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (null == container) {
            return null;
        }
        mActivity = getActivity();
        mAutoRunDataLayerManager = AutoRunDataLayerManager.getInstance(mActivity);
        // Static field on AutoRunMainActivity; onResume reads every counter from it.
        mUiListener = AutoRunMainActivity.mDataInterface;
        RelativeLayout view = (RelativeLayout) inflater.inflate(R.layout.autorun_main_fragment_layout, container, false);
        mAutoRunNumber = (TextView) view.findViewById(R.id.autorun_number);
        mAutoRunDesc = (TextView) view.findViewById(R.id.autorun_desc);

        mAutoRunNumber.setOnClickListener(this);
        mSilentStartNumber = (TextView) view.findViewById(R.id.slient_number);
        mSilentStartDesc = (TextView) view.findViewById(R.id.slient_start_desc);

        mSilentStartNumber.setOnClickListener(this);
        mLogList = (ListView) view.findViewById(R.id.autolog);

        scrollOffset = Utils.dip2px(mActivity, 36.0f) / 2;

        mTopDesc = (TextView) view.findViewById(R.id.top_desc);
        mSubTopDesc = (TextView) view.findViewById(R.id.sub_top_desc);

        setTitle(view);
        setStatusBarHeight(view.findViewById(R.id.fm_statusbar_stub_view));

        // Dims the text to alpha 200 on press and restores 255 on release. Returning false lets
        // the click still reach onClick.
        mSilentStartNumber.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mSilentStartNumber
                            .setTextColor(mSilentStartNumber.getTextColors().withAlpha(200));
                        break;
                    case MotionEvent.ACTION_MOVE:
                        break;
                    case MotionEvent.ACTION_UP:
                        mSilentStartNumber
                            .setTextColor(mSilentStartNumber.getTextColors().withAlpha(255));
                        break;
                    default:
                        break;
                }
                return false;
            }
        });

        // Same press feedback as the silent-start counter, with the same non-consuming return.
        mAutoRunNumber.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mAutoRunNumber.setTextColor(mAutoRunNumber.getTextColors().withAlpha(200));
                        break;
                    case MotionEvent.ACTION_MOVE:
                        break;
                    case MotionEvent.ACTION_UP:
                        mAutoRunNumber.setTextColor(mAutoRunNumber.getTextColors().withAlpha(255));
                        break;
                    default:
                        break;
                }
                return false;
            }
        });

        // Reads the total used for paging, then the first batch from offset 0.
        mLogDataCount = mAutoRunDataLayerManager.getAutoRunLogCount();
        mLogData = mAutoRunDataLayerManager.getAutoRunLogItem(0, 20, true);

        mAdapter = new QuickAdapter<AutoRunLogItem>(mActivity, R.layout.autorun_log_item_layout,
            mLogData.get(0), true, false, false) {

            @Override
            protected void convert(BaseAdapterHelper helper, AutoRunLogItem item) {
                if (mActivity == null) {
                    return;
                }
                // Position getCount()-2 is handled as the last log row, before the trailing load
                // row, and hides split_view_bottom. Position 0 hides split_view, and every other
                // row shows both.
                if (helper.getPosition() == mAdapter.getCount() - 2) {
                    helper.setVisible(R.id.split_view, true);
                    helper.setVisible(R.id.split_view_bottom, false);
                } else if (helper.getPosition() == 0) {
                    helper.setVisible(R.id.split_view, false);
                    helper.setVisible(R.id.split_view_bottom, true);
                } else {
                    helper.setVisible(R.id.split_view, true);
                    helper.setVisible(R.id.split_view_bottom, true);
                }

                // Picks one of two format strings by whether item.mType is 0 and fills in the
                // package name; a row with mDbId 1 shows the welcome string instead.
                String tmp = String.format(
                    item.mType == 0 ? mActivity.getResources().getString(
                        R.string.autorun_prevent_self_run)
                        : mActivity.getResources().getString(R.string.autorun_prevent_other_run),
                    new Object[] {
                        item.mPkgName
                    });
                if (item.mDbId == 1) {
                    tmp = mActivity.getResources().getString(R.string.autorun_welcome);
                }

                helper.setText(R.id.text_sub, tmp);
                // Rows whose package name starts with "Hi" get an empty time field.
                if (item.mPkgName.startsWith("Hi")) {
                    helper.setText(R.id.text_time, "");
                } else {
                    helper.setText(R.id.text_time,
                            OpRecordUtil.formatDisplayTime(mActivity,
                            sdf.format(item.mTime), null));
                }

                // While mInit is true, every row shows the old icon and a transparent new icon, so
                // playIconAnim alone drives the switch. Afterwards, mState 1 selects the normal
                // icon with gray text, and any other state selects the new icon with the normal
                // color.
                if (mInit) {
                    helper.setAlpha(R.id.icon_img_new, 0.0f);
                    helper.setAlpha(R.id.icon_img, 1.0f);
                } else {
                    if (item.mState == 1) {
                        helper.setAlpha(R.id.icon_img, 1.0f);
                        helper.setImageDrawable(R.id.icon_img_new, null);
                        helper.setImageDrawable(R.id.icon_img, mActivity.getDrawable(R.drawable.autorun_log_icon_normal));
                        helper.setTextColorRes(R.id.text_sub, R.color.autorun_list_text_gray_color);
                    } else {
                        helper.setAlpha(R.id.icon_img_new, 1.0f);
                        helper.setImageDrawable(R.id.icon_img_new, mActivity.getDrawable(R.drawable.autorun_log_icon_new));
                        helper.setImageDrawable(R.id.icon_img, null);
                        helper.setTextColorRes(R.id.text_sub, R.color.autorun_list_text_color);
                    }
                }
            }

            @Override
            protected View convertSearch(View convertView, ViewGroup parent,
                    int position) {
                return null;
            }

            @Override
            protected View convertLoad(View convertView, ViewGroup parent) {
                FrameLayout layout;
                // While entries remain and no animation runs, each bind of the load row posts
                // MSG_LOAD_DATA and shows the loading text, reusing convertView when one is
                // passed. Otherwise it always builds a fresh, empty-text frame.
                if (mLoadLogDataCount < mLogDataCount && !mInit) {
                    mHandler.sendEmptyMessage(MSG_LOAD_DATA);
                    if (convertView == null) {
                        layout = new FrameLayout(mContext);
                        convertView = layout;
                        layout.setForegroundGravity(Gravity.CENTER);
                        TextView text = new TextView(mContext);
                        text.setTextColor(mContext.getColor(R.color.white));
                        text.setTextColor(text.getTextColors().withAlpha(100));
                        text.setText(R.string.zenderen_loading);
                        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                        text.setGravity(Gravity.CENTER_HORIZONTAL);
                        layout.addView(text);
                    }
                } else {
                    layout = new FrameLayout(mContext);
                    convertView = layout;
                    layout.setForegroundGravity(Gravity.CENTER);
                    TextView text = new TextView(mContext);
                    text.setTextColor(mContext.getColor(R.color.white));
                    text.setTextColor(text.getTextColors().withAlpha(100));
                    text.setText("");
                    text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                    text.setGravity(Gravity.CENTER_HORIZONTAL);
                    layout.addView(text);
                }
                return convertView;
            }
        };

        int readLogCnt = mLogData.get(0).size();
        int unReadLogCnt = mLogData.get(1).size();
        AutoRunLog.d(TAG, "readLogCnt = " + readLogCnt + ", unReadLogCnt = " + unReadLogCnt);

        // Paging continues after everything fetched so far, both lists included.
        mLoadLogDataCount = readLogCnt + unReadLogCnt;
        // The new rows must be animated: mNewCount starts as their count, input is blocked, and
        // MSG_DYN_ADD starts the sequence.
        if (unReadLogCnt != 0) {
            mInit = true;
            mNewCount = unReadLogCnt;
            mLogList.setEnabled(false);
            mHandler.sendEmptyMessage(MSG_DYN_ADD);
            // The state write runs on its own thread so the data layer call stays off the UI
            // thread; nothing waits for it.
            new Thread() {
                @Override
                public void run() {
                    // mark the loaded logs as read
                    mAutoRunDataLayerManager.setAutoRunLogState(1);
                }
            }.start();
        } else {
            mInit = false;
        }

        // MSG_DYN_ADD was only queued above, so it runs after the adapter is attached and the view
        // is returned.
        mLogList.setAdapter(mAdapter);

        return view;
    }

    /**
     * Hides the settings and more buttons, makes the bar transparent, and makes back finish the
     * activity. It also installs the hidden title gestures and resets their tap counter.
     */
    public void setTitle(View view) {
        titleBar_set = (ImageView) view.findViewById(R.id.fmsafe_title_settings);
        titleBar_set.setImageResource(R.drawable.title_menu_selector);
        titleBar_set.setVisibility(View.GONE);
        titleBar_set.setOnClickListener(this);

        View titlemoreBtn = view.findViewById(R.id.fmsafe_title_more);
        if (titlemoreBtn != null) {
            titlemoreBtn.setVisibility(View.GONE);
        }

        View title = view.findViewById(R.id.fmsafe_title_bar);
        // Uses getActivity, so this must run while the fragment is attached, as it is from
        // onCreateView.
        int color = this.getActivity().getColor(R.color.transparent_background);
        title.setBackgroundColor(color);

        final TextView mTitle = (TextView) view.findViewById(R.id.fmsafe_title);
        mTitle.setText(R.string.title_autorun_manage);

        final ImageView back = (ImageView) view.findViewById(R.id.fmsafe_title_back);
        back.setImageResource(R.drawable.fmsafe_titlebar_back_selector);
        view.findViewById(R.id.fmsafe_title_back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mActivity.finish();
            }
        });
        back.setVisibility(View.VISIBLE);
        mLegacyRestrictTouchCount = 0;

        // eight taps on the title toggle the legacy restrict property
        mTitle.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only ACTION_DOWN counts. On the eighth press, "disabled" flips to "enable", and
                // any other value, including unset, flips to "disabled". The counter then restarts
                // at zero.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mLegacyRestrictTouchCount++;
                    if (mLegacyRestrictTouchCount >= 8) {
                        if ("disabled".equals(SystemProperties.get("persist.sys.legacyrestrict.status", ""))) {
                            SystemProperties.set("persist.sys.legacyrestrict.status", "enable");
                            Toast.makeText(v.getContext(), v.getResources().getText(R.string.legacy_restrict_enable_toast),
                                    Toast.LENGTH_LONG).show();
                        } else {
                            SystemProperties.set("persist.sys.legacyrestrict.status", "disabled");
                            Toast.makeText(v.getContext(), v.getResources().getText(
                                    R.string.legacy_restrict_disable_toast), Toast.LENGTH_LONG).show();
                        }
                        mLegacyRestrictTouchCount = 0;
                    }
                }
                // Returning false leaves the long-click listener below able to fire.
                return false;
            }
        });
        // Shows the current property state without changing it. The press that starts a long click
        // also counts toward the eight taps.
        mTitle.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if ("disabled".equals(SystemProperties.get("persist.sys.legacyrestrict.status", ""))) {
                    Toast.makeText(v.getContext(), v.getResources().getText(
                            R.string.legacy_restrict_status_disable_toast), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(v.getContext(), v.getResources().getText(
                            R.string.legacy_restrict_status_enable_toast), Toast.LENGTH_LONG).show();
                }
                return false;
            }
        });
    }

    /**
     * Kept across touches so taps accumulate until the eighth; setTitle resets it.
     */
    private int mLegacyRestrictTouchCount = 0;

    /**
     * Refreshes the counters on each resume. The autorun number shows count 1 plus count 5, else
     * count 5, else count 2 with its own text and color. The silent number shows count 4 (negative
     * values shown as 0), else count 6, else 0.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Asks for dark status bar icons over the transparent title bar.
        ActivityUtil.SetStatusIconDark(mActivity, true);
        if (mUiListener.getDataCount(1) != 0) {
            mAutoRunNumber.setText(""
                + (mUiListener.getDataCount(1) + mUiListener
                .getDataCount(5)));
            mAutoRunDesc.setText(R.string.autorun_normal_app_title);
            mAutoRunNumber.setTextColor(this.getActivity().getColor(R.color.autorun_not_manager_app_color));
        } else if (mUiListener.getDataCount(5) != 0) {
            mAutoRunNumber.setText(""
                + mUiListener.getDataCount(5));
            mAutoRunDesc.setText(R.string.autorun_normal_app_title);

            mAutoRunNumber.setTextColor(this.getActivity().getColor(R.color.autorun_not_manager_app_color));
        } else {
            mAutoRunNumber.setText("" + mUiListener.getDataCount(2));
            mAutoRunDesc.setText(R.string.non_autorun);
            mAutoRunNumber.setTextColor(this.getActivity().getColor(R.color.autorun_hava_manager_app_color));
            mAutoRunNumber.setTextColor(mAutoRunNumber.getTextColors().withAlpha(200));
        }

        if (mUiListener.getDataCount(4) != 0) {
            mSilentStartNumber.setText(""
                + (mUiListener.getDataCount(4) >= 0 ? mUiListener
                    .getDataCount(4) : 0));
            mSilentStartDesc.setText(R.string.autorun_slient_start_app_title);
            mSilentStartNumber.setTextColor(this.getActivity().getColor(R.color.autorun_not_manager_app_color));
        } else if (mUiListener.getDataCount(6) != 0) {
            mSilentStartNumber.setText(""
                + mUiListener.getDataCount(6));
            mSilentStartDesc.setText(R.string.autorun_slient_start_all_close_desc);
            mSilentStartNumber.setTextColor(this.getActivity().getColor(R.color.autorun_hava_manager_app_color));
            mSilentStartNumber.setTextColor(mSilentStartNumber.getTextColors().withAlpha(200));
        } else {
            mSilentStartNumber.setText("" + 0);
            mSilentStartDesc.setText(R.string.autorun_slient_start_app_title);
            mSilentStartNumber.setTextColor(this.getActivity().getColor(R.color.autorun_hava_manager_app_color));
            mSilentStartNumber.setTextColor(mSilentStartNumber.getTextColors().withAlpha(200));
        }

        // With counts 1, 4 and 5 all zero, the headline says there are none. Otherwise their sum
        // picks the text; for example, 3 + 2 + 4 = 9 is below ten, so the sub-headline is shown
        // too.
        if (mUiListener.getDataCount(1) == 0
            && mUiListener.getDataCount(4) == 0
            && mUiListener.getDataCount(5) == 0) {
            mTopDesc.setText(R.string.autorun_top_desc_no_autorun_app);
            mSubTopDesc.setText("");
        } else {
            int total = mUiListener.getDataCount(1)
                + mUiListener.getDataCount(4)
                + mUiListener.getDataCount(5);
            if (total >= 10) {
                mTopDesc.setText(R.string.autorun_top_desc_autorun_app_greater_ten);
                mSubTopDesc.setText("");
            } else {
                mTopDesc.setText(R.string.autorun_top_desc_autorun_app_less_ten);
                mSubTopDesc.setText(R.string.autorun_top_desc_autorun_app_less_sub);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Both scroll callbacks are empty; list motion on this screen comes from mHandler messages.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }
}
