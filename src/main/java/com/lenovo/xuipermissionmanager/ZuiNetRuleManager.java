/*
 * Gates the send-MMS app-op by installing per-uid netfilter rules through the network management
 * service, whose methods are looked up and called by reflection. Deny mode calls
 * setSecurityAdRules with the MMSC domain list. Ask mode adds NFQUEUE rules for the MMSC
 * addresses, so matching outgoing packets arrive through a binder callback and are posted to a
 * handler thread. There, doPopupAsk holds each packet's queue index and launches a prompt. The
 * answer, or a 16-second timeout, comes back through onNotifyOperation, which releases the held
 * indices with accept or drop verdicts. Per-uid state lives in mOpItems, and every path that
 * touches it takes the instance lock.
 */
package com.lenovo.xuipermissionmanager;

import android.Manifest;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.INfQueueCallback;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.INetworkManagementService;
import android.os.Message;
import android.os.ServiceManager;

import com.garmerex.ipparser.HttpParser;
import com.zenderen.utils.log.LogUtil;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class ZuiNetRuleManager {
    private static final String TAG = "ZuiNetRuleManager";
    private Context mContext = null;
    private AppOpsManager mAppOpsManager = null;
    private PackageManager mPackageManager = null;
    private ConnectivityManager mConnectivityManager = null;
    /**
     * Kept as Object because every call on it goes through a cached Method; while it is null, each
     * reflective wrapper below does nothing.
     */
    private Object mNetworkManagementService = null;

    /**
     * One string serves as the queue key for opening, rules, callback registration and verdicts,
     * and also names the handler thread.
     */
    private static final String NF_RULES_KEY = "zui_security_ops_send_mms";
    /**
     * Milliseconds onPackageRemoved waits before deleting the TCP-reset reject rules it inserted
     * for a removed uid.
     */
    private static final int PKG_REMOVED_RETRY_DELAY = 30000;
    private static final int MMS_RETRY_MAX_TIME = 17000;
    /**
     * Forwarded as the last argument of the newer setNfQueueRules signature; the older signature
     * takes no target code.
     */
    private static final int TARGET_CODE_ACCEPT = 1;
    private static final int TARGET_CODE_DROP = 2;
    private static final int TARGET_CODE_REJECT = 3;
    private static final int TARGET_CODE_REJECT_TCP_RESET = 4;
    private static final int TARGET_CODE_REJECT_UNREACHABLE = 5;
    private static final int TARGET_CODE_REJECT_PROHIBITED = 6;
    private static final int TARGET_CODE_NFQUEUE = 7;
    private static final int TARGET_CODE_NFQUEUE_BYPASS = 8;
    /**
     * Forwarded as the operation argument of the newer signature; under the older one only whether
     * it equals OPCODE_ADD_RULE survives, as a boolean.
     */
    private static final int OPCODE_ADD_RULE = 0;
    private static final int OPCODE_INSERT_RULE = 1;
    private static final int OPCODE_DELETE_RULE = 2;
    private static final int OPCODE_FLUSH_RULE = 3;
    private static final int NFQUEUE_DIRECT_INPUT = 0;
    private static final int NFQUEUE_DIRECT_OUTPUT = 1;
    private static final int NF_IP_TARGET_V4 = 0;
    private static final int NF_IP_TARGET_V6 = 1;
    /**
     * Verdict values sent per queued packet; modeToDirect maps MODE_ALLOWED to NF_ACCEPT and every
     * other mode to NF_DROP.
     */
    private static final int NF_DROP = 0;
    private static final int NF_ACCEPT = 1;
    /**
     * Results of isFirstMessage, which doPopupAsk uses to decide whether to prompt, drop or fall
     * through.
     */
    private static final int DATA_TYPE_NOT_MMS = 0;
    private static final int DATA_TYPE_FIRST_OF_MMS = 1;
    private static final int DATA_TYPE_RETRY_OF_MMS = 2;
    private static final int TARGET_CODE_RETURN = 0;
    /**
     * Read in parallel with the IP and port arrays below: entry i of each describes one MMSC, and
     * isFirstMessage checks all three at the same index. setSecurityAdRules receives this domain
     * array together with a uid array of the same length.
     */
    private static final String[] MMS_MSC_CENTER_DOMAIN = new String[]{
            "mmsc.monternet.com",
            "mmsc.myuni.com.cn",
            "mmsc.vnet.mobi"
    };
    private static final String[] MMS_MSC_CENTER_IP = new String[]{
            "10.0.0.172",
            "10.0.0.172",
            "10.0.0.200"
    };
    private static final int[] MMS_MSC_CENTER_PORT = new int[]{
            80,
            80,
            80
    };
    private static final String[] ASK_MSC_CENTER_DOMAIN = new String[]{
            "-m string --string \"mmsc.monternet.com\" --algo bm",
            "-m string --string \"mmsc.myuni.com.cn\" --algo bm",
            "-m string --string \"mmsc.vnet.mobi\" --algo bm"
    };
    /**
     * Each entry is passed as the rule text of one NFQUEUE rule; setMmsOpAskImpl loops over this
     * array's length, so one uid gets one rule call per entry.
     */
    private static final String[] ASK_MSC_CENTER_IP = new String[]{
            "-d 10.0.0.172 -p tcp --dport 80 ",
            "-d 10.0.0.172 -p tcp --dport 80 ",
            "-d 10.0.0.200 -p tcp --dport 80 "
    };

    /**
     * Static, so the lookups are shared by every instance; initClass fills only handles that are
     * still null, and a failed lookup leaves its handle null, which turns the matching wrapper
     * into a no-op.
     */
    private static Method mMethodSetSecurityAdRules = null;
    private static Method mMethodSetNfQueueRules = null;
    private static Method mMethodSendNfQueueVerdict = null;
    private static Method mMethodRegisterNfQueueCallback = null;
    private static Method mMethodUnregisterNfQueueCallback = null;
    private static Method mMethodOpenNfQueue = null;
    private static Method mMethodCloseNfQueue = null;

    private HttpParser mHttpParser = new HttpParser();
    /**
     * Local port and TCP sequence of the last MMS packet seen on the newer API; a later packet
     * with both equal counts as a retransmission. Both start at -1, so the first packet never
     * matches.
     */
    private int mLastLocalPort = -1;
    private int mLastSeq = -1;
    /**
     * Keyed by String.valueOf(uid), so every lookup must convert the uid the same way.
     */
    private HashMap<String, OpItem> mOpItems = new HashMap<>();
    /**
     * Lets openNf skip a second open and registration; closeNf clears it.
     */
    private boolean mHasNfStarted = false;

    private Handler mHandler = null;
    private HandlerThread mHandlerThread = new HandlerThread(NF_RULES_KEY);

    private static ZuiNetRuleManager mInstance = null;

    /**
     * Runs on a binder thread and does no work itself: it copies uid, queue index and payload into
     * a Message so the decision runs on the handler thread. If mHandler is still null, the packet
     * gets no verdict from here.
     */
    private INfQueueCallback mNFCallback = new INfQueueCallback.Stub() {
        @Override
        public void onNfQueuePacket(String key, int uid, int index, byte[] data) {
            LogUtil.d(TAG, "onNfQueuePacket key:" + key + ", uid:" + uid + ", index:" + index);
            try {
                if (mHandler != null) {
                    Message message = new Message();
                    message.arg1 = uid;
                    message.arg2 = index;
                    message.obj = data;
                    mHandler.sendMessage(message);
                }
            }
            catch (Exception e) {
                LogUtil.w(TAG, "mNFCallback onNfQueuePacket Exception " + e);
            }
        }
    };

    /**
     * Per-uid state: mode -1 means not yet read from AppOps; tempOpMode is the answer for the MMS
     * in progress; isMms turns true once an MMS request is seen; indexList holds queue indices
     * awaiting a verdict; timeoutTimer is non-null while a prompt is pending.
     */
    private static class OpItem {
        String pkg;
        int uid;
        int mode = -1;
        int tempOpMode = -1;
        boolean isMms = false; 
        long dataLength = 0;
        long callbackTime = 0; 
        Set<Integer> indexList = new HashSet<Integer>();
        Timer timeoutTimer;
    }

    /**
     * Lazily creates one shared instance, guarded by the class lock; the constructor stays public,
     * so direct construction bypasses this.
     */
    public static synchronized ZuiNetRuleManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new ZuiNetRuleManager(context);
        }
        return mInstance;
    }

    /**
     * Fetches AppOps and connectivity services, resolves the reflective handles, and then starts
     * the handler thread. The thread must start before getLooper is called, because the Handler
     * needs that looper.
     */
    public ZuiNetRuleManager(Context context) {
        mContext = context;
        mAppOpsManager = (AppOpsManager)context.getSystemService(android.content.Context.APP_OPS_SERVICE);
        mConnectivityManager = (ConnectivityManager)context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        // Always true in a fresh instance, since the field starts null, so initClass runs on every
        // construction but only refills Method handles that are still null.
        if (mNetworkManagementService == null) {
            initClass(context);
            LogUtil.d(TAG, "initClass completed");
        }

        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Exceptions from doPopupAsk are dropped here, so a failing packet is left without
                // a verdict from this path.
                super.handleMessage(msg);
                try {
                    LogUtil.d(TAG, "handleMessage " + msg.arg1 + "," + msg.arg2);
                    byte[] data = (byte[])msg.obj;
                    doPopupAsk(NF_RULES_KEY, msg.arg1, msg.arg2, data);
                } catch (Exception e) {
                }
            }
        };
    }

    /**
     * Compares the stored raw op mode with the new one. If they are equal, only the queue's open
     * or closed state is re-evaluated. Otherwise the queue is opened, the rule for the new mode is
     * installed, and with CTA off the rule for the old mode is removed and the queue state
     * re-evaluated.
     */
    public synchronized void onSetSendMmsOp(int uid, String pkg, int mode) {
        try {
            LogUtil.w(TAG, "onSetSendMmsOp " + pkg + ", " + mode);
            int oldMode = getOpMode(uid, pkg);
            if (oldMode == mode) {
                checkShouldStop();
                LogUtil.w(TAG, "onSetSendMmsOp skip same mode " + pkg +", " + mode);
                return;
            }

            openNf();
            if (mode == AppOpsManager.MODE_IGNORED) {
                setSendMmsOpDeny(uid, pkg, true, false);
            } else if (mode == ZuiOpsWrapper.MODE_ASK) {
                // Ask mode adds one NFQUEUE rule per MMSC address, with the bypass target code.
                setSendMmsOpAsk(uid, pkg, false, OPCODE_ADD_RULE, TARGET_CODE_NFQUEUE_BYPASS);
            } else {
                // Any other mode only records MODE_ALLOWED locally; no rule is installed for it.
                OpItem opItem = getOpItem(uid);
                opItem.uid = uid;
                opItem.pkg = pkg;
                opItem.mode = AppOpsManager.MODE_ALLOWED;
                opItem.isMms = false;
            }

            // With CTA on, the old mode's rule is left in place and the queue is not re-evaluated
            // here.
            if (!ZuiOpsServiceHelper.getCtaEnable()) {
                if (oldMode == AppOpsManager.MODE_IGNORED) {
                    setSendMmsOpDeny(uid, pkg, false, false);
                } else if (oldMode == ZuiOpsWrapper.MODE_ASK) {
                    setSendMmsOpAsk(uid, pkg, false, OPCODE_DELETE_RULE, TARGET_CODE_NFQUEUE_BYPASS);
                }
                checkShouldStop();
            }

        } catch (Exception e) {
            LogUtil.w(TAG, "onSetSendMmsOp Exception " + e);
        }
    }

    /**
     * Applies an answer from the prompt or the timeout. tempOp decides the current MMS; persist
     * also stores it as the uid's mode and writes it to AppOps. Every held queue index is released
     * with modeToDirect(tempOp), e.g. MODE_ALLOWED sends NF_ACCEPT and MODE_IGNORED sends NF_DROP.
     */
    public synchronized void onNotifyOperation(int uid, String pkg, int tempOp,
            boolean persist) {
        try {
            LogUtil.w(TAG, "onNotifyOperation " + uid + "," + pkg + ", " + tempOp + ", " + persist);

            LogUtil.d(TAG, "onNotifyOperation mOpItems " + mOpItems.size());
            OpItem opItem = mOpItems.get(String.valueOf(uid));
            if (opItem != null) {
                if(persist) {
                    opItem.mode = tempOp;
                }
                opItem.tempOpMode = tempOp;
                // Cancelling here stops a pending timeout from later overriding an answer already
                // given.
                if (opItem.timeoutTimer != null) {
                    opItem.timeoutTimer.cancel();
                    opItem.timeoutTimer = null;
                }

                Iterator<Integer> it = opItem.indexList.iterator();
                while (it.hasNext()) {
                    Integer index = it.next();
                    sendNfQueueVerdict(NF_RULES_KEY, uid, index, modeToDirect(tempOp));
                }
                opItem.indexList.clear();
            } else {
                LogUtil.w(TAG, "onNotifyOperation Error for " + pkg);
            }

            if(persist) {
                mAppOpsManager.setMode(ZuiOpsWrapper.OP_SEND_MMS, uid, pkg, tempOp);
            }

        } catch (Exception e) {
            LogUtil.w(TAG, "onNotifyOperation Exception " + e);
        }
    }

    /**
     * Rebuilds the items from the installed packages, opens the queue and reapplies every rule
     * with force, so the stored AppOps mode does not suppress the calls. It closes the queue again
     * when no item is in ask mode.
     */
    public synchronized void start() {
        try {
            LogUtil.d(TAG, "start");
            initSendMmsOp();

            openNf();
            boolean shouldNotClose = false;
            Iterator<OpItem> it = mOpItems.values().iterator();
            while (it.hasNext()) {
                OpItem item = it.next();
                if (item.mode == AppOpsManager.MODE_IGNORED) {
                    // Deny rules are removed and then added, so the state is refreshed rather than
                    // stacked.
                    setSendMmsOpDeny(item.uid, item.pkg, false, true);
                    setSendMmsOpDeny(item.uid, item.pkg, true, true);
                } else if (item.mode == ZuiOpsWrapper.MODE_ASK) {
                    // On the older API, the ask rule is deleted before it is added again; on the
                    // newer API it is only added.
                    if (!isNewNetApi()) {
                        setSendMmsOpAsk(item.uid, item.pkg, true, OPCODE_DELETE_RULE, TARGET_CODE_NFQUEUE_BYPASS);
                    }
                    setSendMmsOpAsk(item.uid, item.pkg, true, OPCODE_ADD_RULE, TARGET_CODE_NFQUEUE_BYPASS);
                    shouldNotClose = true;
                }
            }

            if (!shouldNotClose) {
                closeNf();
            }
        } catch(Exception e) {
            LogUtil.w(TAG, "start Exception " + e);
        }
    }

    /**
     * Tears down the rules and held packets for the first item whose package matches. It then
     * drops that uid's entry and closes the queue when no item in ask mode was seen.
     */
    public synchronized void onPackageRemoved(String pkg) {
        try {
            LogUtil.d(TAG, "onPackageRemoved " + pkg);

            if (pkg == null) {
                return;
            }

            // Accepts names such as "package:com.example.app" and keeps the part after the first
            // colon, here "com.example.app".
            if (pkg.contains(":")) {
                String[] pkgs = pkg.split(":");
                if (pkgs != null && pkgs.length > 1) {
                    pkg = pkgs[1];
                }
                LogUtil.d(TAG, "onPackageRemoved real name " + pkg);
            }

            boolean hasRule = false;
            int targetUid = -1;
            Iterator<OpItem> it = mOpItems.values().iterator();
            while (it.hasNext()) {
                OpItem item = it.next();
                // The targetUid check limits teardown to the first matching item; other items only
                // count toward hasRule.
                if (targetUid == -1 && pkg.equalsIgnoreCase(item.pkg)) {
                    targetUid = item.uid;

                    if (item.mode == AppOpsManager.MODE_IGNORED) {
                        setSendMmsOpDeny(item.uid, item.pkg, false, true);
                    } else if (item.mode == ZuiOpsWrapper.MODE_ASK) {
                        if (isNewNetApi()) {
                            // On the newer API, TCP-reset reject rules are inserted before the
                            // queue rules are deleted, and the delayed task below removes them
                            // later.
                            setMmsOpAskImpl(item.uid, false, OPCODE_INSERT_RULE, TARGET_CODE_REJECT_TCP_RESET);
                        }
                        setSendMmsOpAsk(item.uid, item.pkg, true, OPCODE_DELETE_RULE, TARGET_CODE_NFQUEUE_BYPASS);
                        // Set for the removed item too, so removing an app in ask mode keeps the
                        // queue open on this call.
                        hasRule = true;
                    }

                    // Held packets of the removed uid are dropped rather than left waiting.
                    for (Integer index : item.indexList) {
                        sendNfQueueVerdict(NF_RULES_KEY, item.uid, index, NF_DROP);
                    }
                    item.indexList.clear();
                    if (item.timeoutTimer != null) {
                        item.timeoutTimer.cancel();
                        item.timeoutTimer = null;
                    }
                } else {
                    if (item.mode == ZuiOpsWrapper.MODE_ASK) {
                        hasRule = true;
                    }
                }
            }

            if (targetUid != -1) {
                mOpItems.remove(String.valueOf(targetUid));
                LogUtil.w(TAG, "onPackageRemoved mOpItems remove " + targetUid);
                if (isNewNetApi()) {
                    final int tmpUid = targetUid;
                    // Runs on the handler thread after the delay, outside the instance lock.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setMmsOpAskImpl(tmpUid, false, OPCODE_DELETE_RULE, TARGET_CODE_REJECT_TCP_RESET);
                        }
                    }, PKG_REMOVED_RETRY_DELAY);
                }
            }

            if (!hasRule) {
                closeNf();
            }

        } catch(Exception e) {
            LogUtil.w(TAG, "onPackageRemoved Exception " + e);
        }
    }

    /**
     * Opens the queue before registering the callback. The flag is set even when the wrappers only
     * log an exception, since they never throw.
     */
    private synchronized void openNf() {
        try {
            LogUtil.w(TAG, "openNf");
            if (mHasNfStarted) {
                return;
            }
            openNfQueue(NF_RULES_KEY, true);
            registerNfQueueCallback(NF_RULES_KEY, mNFCallback);
            mHasNfStarted = true;
        } catch(Exception e) {
            LogUtil.w(TAG, "openNf Exception " + e);
        }
    }

    /**
     * Reverses openNf's order, unregistering before closing. It is not guarded by the flag, so
     * repeated calls repeat the service calls.
     */
    private void closeNf() {
        try {
            LogUtil.w(TAG, "closeNf");
            unregisterNfQueueCallback(NF_RULES_KEY);
            closeNfQueue(NF_RULES_KEY);
            mHasNfStarted = false;
        } catch(Exception e) {
            LogUtil.w(TAG, "closeNf Exception " + e);
        }
    }

    /**
     * Rescans installed packages and then opens the queue if any item is in ask mode, or closes it
     * otherwise.
     */
    private void checkShouldStop() {
        try {
            LogUtil.d(TAG, "checkShouldStop");
            initSendMmsOp();

            boolean hasRule = false;
            Iterator<OpItem> it = mOpItems.values().iterator();
            while (it.hasNext()) {
                OpItem item = it.next();
                if (item.mode == ZuiOpsWrapper.MODE_ASK) {
                    hasRule = true;
                }
            }

            if (hasRule) {
                openNf();
            } else {
                closeNf();
            }
        } catch(Exception e) {
            LogUtil.w(TAG, "checkShouldStop Exception " + e);
        }
    }

    /**
     * Gets the binder proxy for "network_management" and resolves each method in its own try
     * block, so one missing method leaves only its own handle null.
     */
    private void initClass(Context context) {
        synchronized(this) {
            try {
                LogUtil.d(TAG, "initClass begin");

                mNetworkManagementService = INetworkManagementService.Stub.asInterface(
                        ServiceManager.getService("network_management"));
                LogUtil.d(TAG, "initClass NWS " + mNetworkManagementService);

                Class<?> mNetworkClazz = Class.forName("android.os.INetworkManagementService");

                try {
                    if (mMethodSetSecurityAdRules == null) {
                        mMethodSetSecurityAdRules = mNetworkClazz.getMethod("setSecurityAdRules",
                                int[].class, String[].class, boolean.class, int.class);
                        mMethodSetSecurityAdRules.setAccessible(true);
                    }
                } catch (Exception  e) {
                    LogUtil.w(TAG, "setSecurityAdRules Exception " + e);
                }

                try {
                    if (mMethodSetNfQueueRules == null) {
                        // The newer signature takes key, IP target, opcode, direction, uid array,
                        // rule text and target code. The older one takes key, add flag, direction,
                        // uid array and rule text, matching the two invoke calls in
                        // setNfQueueRulesImpl.
                        if (isNewNetApi()) {
                            mMethodSetNfQueueRules = mNetworkClazz.getMethod("setNfQueueRules",
                                    String.class, int.class, int.class, int.class, int[].class, String.class, int.class);
                        } else {
                            mMethodSetNfQueueRules = mNetworkClazz.getMethod("setNfQueueRules",
                                     String.class, boolean.class, int.class, int[].class, String.class);
                        }
                        mMethodSetNfQueueRules.setAccessible(true);
                    }
                } catch (Exception  e) {
                    LogUtil.w(TAG, "setNfQueueRules Exception " + e);
                }

                try {
                    if (mMethodSendNfQueueVerdict == null) {
                        mMethodSendNfQueueVerdict = mNetworkClazz.getMethod("sendNfQueueVerdict",
                                String.class, int.class, int.class, int.class);
                        mMethodSendNfQueueVerdict.setAccessible(true);
                    }
                } catch (Exception  e) {
                    LogUtil.w(TAG, "sendNfQueueVerdict Exception " + e);
                }

                try {
                    if (mMethodRegisterNfQueueCallback == null) {
                        mMethodRegisterNfQueueCallback = mNetworkClazz.getMethod("registerNfQueueCallback",
                                String.class, INfQueueCallback.class);
                        mMethodRegisterNfQueueCallback.setAccessible(true);
                    }
                } catch (Exception  e) {
                    LogUtil.w(TAG, "registerNfQueueCallback Exception " + e);
                }

                try {
                    if (mMethodUnregisterNfQueueCallback == null) {
                        mMethodUnregisterNfQueueCallback = mNetworkClazz.getMethod("unregisterNfQueueCallback",
                                String.class);
                        mMethodUnregisterNfQueueCallback.setAccessible(true);
                    }
                } catch (Exception  e) {
                    LogUtil.w(TAG, "unregisterNfQueueCallback Exception " + e);
                }

                try {
                    if (mMethodOpenNfQueue == null) {
                        mMethodOpenNfQueue = mNetworkClazz.getMethod("openNfQueue",
                                String.class, boolean.class);
                        mMethodOpenNfQueue.setAccessible(true);
                    }
                } catch (Exception  e) {
                    LogUtil.w(TAG, "openNfQueue Exception " + e);
                }

                try {
                    if (mMethodCloseNfQueue == null) {
                        mMethodCloseNfQueue = mNetworkClazz.getMethod("closeNfQueue",
                                String.class);
                        mMethodCloseNfQueue.setAccessible(true);
                    }
                } catch (Exception  e) {
                    LogUtil.w(TAG, "closeNfQueue Exception " + e);
                }

                LogUtil.d(TAG, "initClass success");
            } catch (Exception e) {
                LogUtil.w(TAG, "initClass Exception " + e);
            }
        }
    }

    /**
     * Unless force is set, the call is skipped when AppOps already agrees: deny=true with raw mode
     * IGNORED, or deny=false with any mode other than IGNORED. Only deny sets the local mode;
     * clearing leaves it as it was. MMS tracking is reset in both cases.
     */
    private void setSendMmsOpDeny(int uid, String pkg, boolean deny, boolean force) {
        try {
            LogUtil.w(TAG, "setSendMmsOpDeny " + pkg + "," + deny);
            int oldMode  = getOpMode(uid, pkg);
            if (!force && ((deny && (oldMode == AppOpsManager.MODE_IGNORED))
                    || (!deny && oldMode != AppOpsManager.MODE_IGNORED))) {
                LogUtil.w(TAG, "setSendMmsOpDeny op duplicate " + pkg + "," + oldMode + "," + deny);
                return;
            }

            OpItem opItem = getOpItem(uid);
            opItem.uid = uid;
            opItem.pkg = pkg;
            if (deny) {
                opItem.mode = AppOpsManager.MODE_IGNORED;
            }
            opItem.isMms = false;
            opItem.dataLength = 0;
            opItem.callbackTime = 0;

            if (mNetworkManagementService != null && mMethodSetSecurityAdRules != null) {
                // One uid per domain entry, so the two arrays passed together have equal length.
                int[] uids = {uid, uid, uid};
                mMethodSetSecurityAdRules.invoke(mNetworkManagementService, uids, MMS_MSC_CENTER_DOMAIN, deny, 0);
                LogUtil.w(TAG, "setSendMmsOpDeny success " + pkg + "," + deny);
            }
        } catch (Exception e) {
            LogUtil.w(TAG, "setSendMmsOpDeny Exception " + e);
        }
    }

    /**
     * Follows the same duplicate check as setSendMmsOpDeny, keyed on whether optCode is an add.
     * uid 0 goes on even when the check says duplicate. Only an add sets the local mode to ask.
     */
    private void setSendMmsOpAsk(final int uid, final String pkg, boolean force, final int optCode, final int targetCode) {
        final boolean isAdd = (optCode == OPCODE_ADD_RULE);
        try {
            LogUtil.w(TAG, "setSendMmsOpAsk " + pkg + "," + isAdd + "," + optCode);
            int oldMode  = getOpMode(uid, pkg);
            if (!force && ((isAdd && oldMode == ZuiOpsWrapper.MODE_ASK)
                    || (!isAdd && oldMode != ZuiOpsWrapper.MODE_ASK))) {
                LogUtil.w(TAG, "setSendMmsOpAsk op duplicate " + pkg + "," + oldMode + "," + isAdd);
                if (uid != 0) {
                    return;
                }
            }

            OpItem opItem = getOpItem(uid);
            opItem.uid = uid;
            opItem.pkg = pkg;
            if (isAdd) {
                opItem.mode = ZuiOpsWrapper.MODE_ASK;
            }
            opItem.isMms = false;
            opItem.dataLength = 0;
            opItem.callbackTime = 0;

            setMmsOpAskImpl(uid, isAdd, optCode, targetCode);
            LogUtil.w(TAG, "setSendMmsOpAsk success " + pkg + "," + optCode);
        } catch (Exception e) {
            LogUtil.w(TAG, "setSendMmsOpAsk Exception " + e);
        }
    }

    /**
     * With CTA on, the rules are set on the caller's thread while it holds the lock. Otherwise
     * they are set on a new thread, so the caller returns before the service calls finish, and two
     * such threads may run in either order.
     */
    private void setMmsOpAskImpl(final int uid, final boolean isAdd, final int optCode, final int targetCode) {
        try {
            if (mNetworkManagementService != null && mMethodSetNfQueueRules != null) {
                if (ZuiOpsServiceHelper.getCtaEnable()) {
                    for (int index = 0; index < ASK_MSC_CENTER_IP.length; index++) {
                        setNfQueueRulesImpl(uid, isAdd, optCode, index, targetCode);
                    }
                } else {
                    new Thread() {
                         @Override
                         public void run() {
                            try {
                                for (int index = 0; index < ASK_MSC_CENTER_IP.length; index++) {
                                    setNfQueueRulesImpl(uid, isAdd, optCode, index, targetCode);
                                }
                            } catch (Exception e) {
                                LogUtil.w(TAG, "setSendMmsOpAsk Exception " + e);
                            }
                         }
                    }.start();
                }

                LogUtil.d(TAG, "setMmsOpAskImpl success " + uid + "," + isAdd);
            }
        } catch(Exception e) {
            LogUtil.w(TAG, "setMmsOpAskImpl Exception " + e);
        }
    }

    /**
     * Sends one rule for entry index of ASK_MSC_CENTER_IP on the output direction. The newer API
     * also gets the IPv4 target, the opcode and the target code; the older one only gets whether
     * this is an add.
     */
    private void setNfQueueRulesImpl(int uid, boolean isAdd, int optCode, int index, int targetCode) {
        try {
            if (mMethodSetNfQueueRules == null) {
                return;
            }

            LogUtil.d(TAG, "setNfQueueRulesImpl " + uid + "," + isAdd + "," + optCode);
            int[] uids = {uid};
            if (isNewNetApi()) {
                mMethodSetNfQueueRules.invoke(mNetworkManagementService, NF_RULES_KEY, NF_IP_TARGET_V4, optCode,
                        NFQUEUE_DIRECT_OUTPUT, uids, ASK_MSC_CENTER_IP[index], targetCode);
            } else {
                mMethodSetNfQueueRules.invoke(mNetworkManagementService, NF_RULES_KEY, isAdd, NFQUEUE_DIRECT_OUTPUT,
                        uids, ASK_MSC_CENTER_IP[index]);
            }
        } catch (Exception e) {
            LogUtil.w(TAG, "setNfQueueRulesImpl Exception " + e);
        }
    }

    /**
     * Parses the payload as an HTTP request and tests it against each MMSC domain, IP and port
     * triple in turn. No match, or a parse exception, yields DATA_TYPE_NOT_MMS.
     */
    private int isFirstMessage(int uid, byte[] data) {
        try {
            LogUtil.d(TAG, "isFirstMessage for uid " + uid);

            mHttpParser.parseHttpRequest(data, 0);

            for (int index = 0; index < MMS_MSC_CENTER_DOMAIN.length; index++) {
                if (mHttpParser.isMmsRequest(MMS_MSC_CENTER_DOMAIN[index], MMS_MSC_CENTER_IP[index], MMS_MSC_CENTER_PORT[index])) {
                    if (isNewNetApi()) {
                        LogUtil.d(TAG, "isFirstMessage localPort " + mHttpParser.getLocalPort() + ", " + mLastLocalPort);
                        LogUtil.d(TAG, "isFirstMessage getSeq " + mHttpParser.getSeq() + ", " + mLastSeq);

                        // E.g. two packets from local port 40000 with sequence 100 make the second
                        // a retry; a packet from port 40001 replaces the remembered pair instead.
                        // On the older API every match counts as first.
                        if (mHttpParser.getLocalPort() == mLastLocalPort && mHttpParser.getSeq() == mLastSeq) {
                            LogUtil.w(TAG, "isFirstMessage retry data of an MMS " + uid);
                            return DATA_TYPE_RETRY_OF_MMS;
                        } else {
                            mLastLocalPort = mHttpParser.getLocalPort();
                            mLastSeq = mHttpParser.getSeq();
                        }
                    }

                    LogUtil.w(TAG, "isFirstMessage first data of an MMS " + uid);
                    return DATA_TYPE_FIRST_OF_MMS;
                }
            }

        } catch (Exception e) {
            LogUtil.w(TAG, "isFirstMessage Exception " + e);
        }
        return DATA_TYPE_NOT_MMS;

    }

    private boolean isRetry(int uid, OpItem opItem, byte[] data) {
        try {
            long curTime = System.currentTimeMillis();
            if (data == null) {
                opItem.dataLength = 0;
                opItem.callbackTime = curTime;
                return false;
            }

            int len = (data != null ? data.length : 0);
            LogUtil.w(TAG, "isRetry for uid " + uid + ", len: " + len + ", " + opItem.dataLength);
            if (opItem.dataLength != len) {
                opItem.dataLength = len;
                opItem.callbackTime = curTime;
                return false;
            }

            LogUtil.w(TAG, "isRetry check time cur " + curTime + ", last: " + opItem.callbackTime);
            if (curTime - opItem.callbackTime < MMS_RETRY_MAX_TIME) {
                opItem.callbackTime = curTime;
                return true;
            } else {
                opItem.dataLength = len;
                opItem.callbackTime = curTime;
            }
        } catch (Exception e) {
            LogUtil.w(TAG, "isRetry Exception " + e);
        }
        return false;
    }

    /**
     * Decides one queued packet. Unknown uid gives drop. A mode other than ask gives accept for
     * allowed and drop otherwise. A retransmitted MMS gives drop. Data before any MMS gives
     * accept. Once the MMS is answered, tempOpMode decides. Otherwise the index is held, and the
     * first held index starts the timer and the prompt.
     */
    private synchronized void doPopupAsk(String key, final int uid, int index, byte[] data) {
        try {
            LogUtil.w(TAG, "doPopupAsk " + uid + "," + index);
            OpItem opItem2 = mOpItems.get(String.valueOf(uid));
            if (opItem2 == null || opItem2.indexList == null) {
                LogUtil.w(TAG, "doPopupAsk error " + uid);
                sendNfQueueVerdict(key, uid, index, NF_DROP);
                return;
            }

            if (opItem2.mode != ZuiOpsWrapper.MODE_ASK) {
                LogUtil.d(TAG, "doPopupAsk already set for " + uid + " mode = " + opItem2.mode);
                if (opItem2.mode == AppOpsManager.MODE_ALLOWED) {
                    sendNfQueueVerdict(key, uid, index, NF_ACCEPT);
                } else {
                    sendNfQueueVerdict(key, uid, index, NF_DROP);
                }
                return;
            }

            int isMMSData = isFirstMessage(uid, data);
            if (isMMSData == DATA_TYPE_FIRST_OF_MMS) {
                // Marking isMms makes later packets of this uid skip the non-MMS accept below
                // until a setSendMmsOp call resets it.
                opItem2.tempOpMode = ZuiOpsWrapper.MODE_ASK;
                opItem2.isMms = true;
            } else if (isMMSData == DATA_TYPE_RETRY_OF_MMS) {
                LogUtil.w(TAG, "doPopupAsk retrans msg " + uid);
                sendNfQueueVerdict(key, uid, index, NF_DROP);
                return;
            }

            if (!opItem2.isMms) {
                LogUtil.d(TAG, "doPopupAsk not MMS of " + uid);
                sendNfQueueVerdict(key, uid, index, NF_ACCEPT);
                return;
            }

            if (opItem2.tempOpMode != ZuiOpsWrapper.MODE_ASK) {
                LogUtil.d(TAG, "doPopupAsk already set for " + uid);
                sendNfQueueVerdict(key, uid, index, modeToDirect(opItem2.tempOpMode));
                return;
            }

            // Indices added while a prompt is pending join the same batch and are released
            // together by onNotifyOperation.
            opItem2.indexList.add(index);

            if (opItem2.timeoutTimer != null) {
                LogUtil.d(TAG, "doPopupAsk started already " + uid);
                return;
            }
            LogUtil.w(TAG, "doPopupAsk startActivity begin " + uid);

            // Without an answer in time the pending packets are denied
            opItem2.timeoutTimer = new Timer();
            opItem2.timeoutTimer.schedule(new TimerTask() {
                // Runs on the Timer's own thread and blocks on the instance lock inside
                // onNotifyOperation; the deny is not persisted, so the next MMS prompts again.
                @Override
                public void run() {
                    try {
                        LogUtil.d(TAG, "delayTimer timeout");
                        onNotifyOperation(uid, uidToPackage(uid), AppOpsManager.MODE_IGNORED, false);
                        LogUtil.d(TAG, "delayTimer timeout onNotifyOperation");
                    } catch (Exception e) {
                        LogUtil.e(TAG, "delayTimer Exception " + e);
                    }
                }
            }, 16000);

            // The package name comes from the stored item, because the queue callback supplies
            // only the uid.
            ZuiOpsServiceHelper.getInstance(mContext).startActivity(ZuiOpsWrapper.OP_SEND_MMS, uid, uidToPackage(uid), false);
            LogUtil.w(TAG, "doPopupAsk startActivity success " + uid);
            LogUtil.d(TAG, "doPopupAsk success " + uid);
        } catch (Exception e) {
            LogUtil.w(TAG, "doPopupAsk Exception " + e);
        }
    }

    /**
     * This and the wrappers below call through only when both the service proxy and their Method
     * are present, and they log exceptions instead of throwing.
     */
    private void sendNfQueueVerdict(String key, int uid, int index, int allow) {
        try {
            if (mNetworkManagementService != null && mMethodSendNfQueueVerdict != null) {
                mMethodSendNfQueueVerdict.invoke(mNetworkManagementService, key, uid, index, allow);
                LogUtil.d(TAG, "sendNfQueueVerdict success " + uid + ", allow: " + allow);
            }
        } catch(Exception e) {
            LogUtil.w(TAG, "sendNfQueueVerdict Exception " + e);
        }
    }

    private void registerNfQueueCallback(String key, INfQueueCallback callback) {
        try {
            if (mNetworkManagementService != null && mMethodRegisterNfQueueCallback != null) {
                mMethodRegisterNfQueueCallback.invoke(mNetworkManagementService, key, callback);
                LogUtil.d(TAG, "registerNfQueueCallback success " + key);
            }
        } catch(Exception e) {
            LogUtil.w(TAG, "registerNfQueueCallback Exception " + e);
        }
    }

    private void unregisterNfQueueCallback(String key) {
        try {
            if (mNetworkManagementService != null && mMethodUnregisterNfQueueCallback != null) {
                mMethodUnregisterNfQueueCallback.invoke(mNetworkManagementService, key);
                LogUtil.d(TAG, "unregisterNfQueueCallback success " + key);
            }
        } catch(Exception e) {
            LogUtil.w(TAG, "unregisterNfQueueCallback Exception " + e);
        }
    }

    private void openNfQueue(String key, boolean ipv4) {
        try {
            if (mNetworkManagementService != null && mMethodOpenNfQueue != null) {
                mMethodOpenNfQueue.invoke(mNetworkManagementService, key, ipv4);
                LogUtil.d(TAG, "openNfQueue success " + key);
            }
        } catch(Exception e) {
            LogUtil.w(TAG, "openNfQueue Exception " + e);
        }
    }

    private void closeNfQueue(String key) {
        try {
            if (mNetworkManagementService != null && mMethodCloseNfQueue != null) {
                mMethodCloseNfQueue.invoke(mNetworkManagementService, key);
                LogUtil.d(TAG, "closeNfQueue success " + key);
            }
        } catch(Exception e) {
            LogUtil.w(TAG, "closeNfQueue Exception " + e);
        }
    }

    /**
     * Reads the raw AppOps mode; if the check throws, the result falls back to MODE_ALLOWED.
     */
    private int getOpMode(int uid, String pkg) {
        int opMode = AppOpsManager.MODE_ALLOWED;
        try {
            opMode = mAppOpsManager.unsafeCheckOpRawNoThrow(ZuiOpsWrapper.OP_SEND_MMS, uid, pkg);
        } catch (Exception e) {
            LogUtil.w(TAG, "getOpMode Exception " + e);
        }
        return opMode;
    }

    /**
     * Returns an empty string for a uid with no item.
     */
    private String uidToPackage(int uid) {
        try {
            OpItem opItem2 = mOpItems.get(String.valueOf(uid));
            if (opItem2 != null) {
                return opItem2.pkg;
            }
        }catch(Exception e) {
            LogUtil.w(TAG, "uidToPackage Exception " + e);
        }
        return "";
    }

    /**
     * Creates and stores an empty item on first use, so callers can fill in uid and package; it
     * returns null only if the map access throws.
     */
    private OpItem getOpItem(int uid) {
        try {
            OpItem opItem = mOpItems.get(String.valueOf(uid));
            if (opItem == null) {
                opItem = new OpItem();
                mOpItems.put(String.valueOf(uid), opItem);
                LogUtil.d(TAG, "getOpItem new OpItem " + uid);
            }
            return opItem;
        } catch (Exception e) {
            LogUtil.w(TAG, "getOpItem Exception " + e);
        }
        return null;
    }

    /**
     * Scans installed packages, skipping those with flag bit 0x80 or FLAG_SYSTEM set. For each
     * package requesting SEND_SMS it ensures an item exists. An item's mode is read from AppOps
     * only while it is still -1, so modes already set locally survive a rescan.
     */
    private void initSendMmsOp() {
        try {
            LogUtil.d(TAG, "initSendMmsOp ");

            if (mPackageManager == null) {
                mPackageManager = mContext.getPackageManager();
            }

            List<PackageInfo> pkgList = mPackageManager.getInstalledPackages(0);
            for (int i = 0; i < pkgList.size(); i++) {
                PackageInfo pinfo = pkgList.get(i);
                if (((pinfo.applicationInfo.flags & 0x80) != 0)
                        || ((pinfo.applicationInfo.flags&ApplicationInfo.FLAG_SYSTEM) != 0)) {
                    continue;
                }

                PackageInfo packageInfo;
                try {
                    packageInfo = mPackageManager.getPackageInfo(pinfo.packageName, PackageManager.GET_PERMISSIONS);
                } catch (PackageManager.NameNotFoundException e) {
                    continue;
                }
                if (packageInfo.requestedPermissions == null) {
                    continue;
                }

                for(int j = 0; j < packageInfo.requestedPermissions.length; j++) {
                    if (Manifest.permission.SEND_SMS.equalsIgnoreCase(packageInfo.requestedPermissions[j]) ) {
                        LogUtil.d(TAG, "SEND_MMS for pkg " +  pinfo.packageName + "," + pinfo.applicationInfo.uid);

                        OpItem opItem = getOpItem(pinfo.applicationInfo.uid);
                        opItem.uid = pinfo.applicationInfo.uid;
                        opItem.pkg = pinfo.packageName;

                        if (opItem.mode == -1) {
                            opItem.mode = mAppOpsManager.unsafeCheckOpRawNoThrow(ZuiOpsWrapper.OP_SEND_MMS, pinfo.applicationInfo.uid, pinfo.packageName);
                        }
                        LogUtil.d(TAG, "SEND_MMS for mode " + opItem.mode + "," + opItem.uid);

                        // Stops at the first matching permission, since one match is enough for
                        // the package.
                        break;
                    }
                }
            }

        } catch (Exception e){
        }
    }

    /**
     * SDK levels above O_MR1 select the newer setNfQueueRules signature and the port and sequence
     * retransmission check.
     */
    private static boolean isNewNetApi() {
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1;
    }

    private int modeToDirect(int mode) {
        return (mode == AppOpsManager.MODE_ALLOWED ? NF_ACCEPT : NF_DROP);
    }
}
