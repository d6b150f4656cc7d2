/*
 * Holds global flags and constants: debug switches, timing and count values, server URLs, and
 * lists of package and class names. Most are compile-time constants. DEBUG and DEBUG_LF_DETAIL are
 * mutable statics that can change at runtime, and AppRunningRecord.getProcessLog reads
 * DEBUG_LF_DETAIL on each call.
 */
package com.lenovo.policycenter.profile;

import android.os.Build;

import com.lenovo.policycenter.utils.StringUtils;

public class Constant {

	/**
	 * Not final, so checks against it are evaluated at runtime, unlike the final flags below,
	 * whose branches the compiler can fold away.
	 */
	static public boolean DEBUG = false;
	public static boolean DEBUG_LF_DETAIL = true;
	public static final boolean DEBUG_LF = true;
	public static final boolean DEBUG_LF_TIME = true;
	public static final boolean DEBUG_TOAST = false;
	public static final boolean DEBUG_CODE = false;
	public static final boolean DEBUG_CHARGED = true;

	public static final boolean LOG_OUTPUT = true;

	public static final int DUMP_TIME = 200;

	public static final int KILL_MIN = 5;

	public static final String URL_HTTPS = "https";
	public static final String URL_HOST = "https://policy.example";

	public static final String URL_TYPE_HOST = "https://apptype.example/avatarapi/app/getAppType.action";
	/**
	 * Every server URL is built by concatenating onto URL_HOST, so changing the host moves all of
	 * them. URL_POLICY and URL_POLICY_FILE end in a parameter with no value, which the caller must
	 * append.
	 */
	public static final String URL_KV = URL_HOST + "/PG/dynamic1";
	public static final String URL_POLICY = URL_HOST + "/PG/policy?version=";
	public static final String URL_POLICY_FILE = URL_HOST + "/PG/policy?file=";

	public static final String URL_PROJECT = "test";
	/**
	 * Built once at class initialisation: spaces in Build.MODEL become %20 so the model fits in a
	 * query string, and the URL ends at policy= for the caller to fill in.
	 */
	public static final String URL_INFO = URL_HOST + "/PG/info?model=" + StringUtils.replace(Build.MODEL, " ", "%20") + "&policy=";
    public static final String URL_LINKAGE_START = URL_HOST + "/PG/family";

	public static final String INIT_TIME = "20010101121212" ;

	public static final String[] DONT_SHOW_LIST = new String[]{
		"com.lenovo.powerguard", "com.lenovo.euservice",
		"com.lenovo.ue.service"
	};

    /**
     * Fully qualified names of third-party SDK service classes, mostly push services; the two
     * arrays below hold the matching provider and receiver classes.
     */
    public static final String[] SDK_FAMILY_SERVICE = new String[]{
        "com.igexin.sdk.PushService",
        "com.igexin.sdk.PushServiceUser",
        "cn.jpush.android.service.DaemonService",
        "com.xiaomi.mipush.sdk.PushMessageHandler",
		"com.baidu.sapi2.share.ShareService",
        "com.baidu.android.pushservice.PushService",
        "com.baidu.android.pushservice.CommandService",
        "com.sogou.udp.push.PushService",
        "com.huawei.android.pushagent.PushService",  // huawei
        "com.ixintui.push.PushService",
        "com.avos.avoscloud.PushService",
		"io.rong.push.PushService",
		"com.taobao.agoo.PushService",
		"com.sogou.udp.push.SGPushMessageService",
		"com.tencent.android.tpush.service.XGPushService",
		"com.tencent.news.push.PushService",
		"com.youku.pushsdk.service.PushService",
		"com.sina.push.service.SinaPushService",
		"com.sina.push.receiver.PushSDKReceiver",
		"com.umeng.message.UmengService",
		 "com.sankuai.mtmp.service.MtmpService",
    };

    public static final String[] SDK_FAMILY_PROVIDER = new String[]{
        "com.igexin.download.DownloadProvider"
    };

    public static final String[] SDK_FAMILY_RECEIVER = new String[]{
        "com.huawei.android.pushagent.PushEventReceiver",  // huawei
        "com.baidu.android.pushservice.RegistrationReceiver", // baidu
		"com.netease.pushservice.receiver.PushServicePackageReceiver", //网易
    };
}
