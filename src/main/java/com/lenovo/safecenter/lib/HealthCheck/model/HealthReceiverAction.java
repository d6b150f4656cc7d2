/*
 * Broadcast intent action strings for state changes of safety features such as antivirus,
 * anti-theft, safe payment, safe input and harassment interception. Senders and receivers must use
 * the same string exactly.
 */
package com.lenovo.safecenter.lib.HealthCheck.model;

public class HealthReceiverAction {
	public static final String ACTION_VIRUS_RTM = "com.lenovo.safecenter.intent.action.ANTIVIRUS_STATE_CHANGED";/*查询病毒监控状态*/
	public static final String ACTION_VIRUS_COUNT = "com.lenovo.safecenter.intent.action.ANTIVIRUS_VIRUS_COUNT";/*查询病毒数量*/
	public static final String ACTION_PROTECT_THIEF = "com.lenovo.safecenter.intent.action.ANTITHEFT_STATE_CHANGED";/*查询防盗状态*/
	public static final String ACTION_ANTI_TAPPING = "com.lenovo.safecenter.intent.action.ANTITAPPING_STATE_CHANGED";/*查询防误操作状态*/
	public static final String ACTION_SAFE_PAYMENT = "com.lenovo.safecenter.intent.action.SAFEPAYMENT_STATE_CHANGED";/*查询安全支付状态*/
	public static final String ACTION_SAFE_INPUT = "com.lenovo.safecenter.intent.action.SAFEINPUT_STATE_CHANGED";/*查询安全键盘状态*/
	public static final String ACTION_HARASSMENT_INTERCEPT = "com.lenovo.safecenter.intent.action.HARASS_INTERCEPT_STATE_CHANGED";/*查询骚扰拦截状态*/
	public static final String ACTION_BOOT_APP = "com.lenovo.safecenter.intent.action.AUTOSTART_APP_STATE_CHANGED";/*查询开启自启应用个数*/
	public static final String ACTION_TRAFFIC_LIMIT = "com.lenovo.safecenter.intent.action.TRAFFIC_LIMIT_STATE_CHANGED";
	/**
	 * Unlike the others, this one has no intent.action segment, so it must be matched as written.
	 */
	public static final String ACTION_VIRUS_UPDATELIB = "com.lenovo.safecenter.virusupdatelib";
}
