/*
 * Integer score values, one per health-check item, that the checks use as that item's weight. The
 * Chinese comments name each item. Two items are worth 0. The virus-present item is worth 40, the
 * largest value here. The remaining items range from 2 to 10.
 */
package com.lenovo.safecenter.lib.HealthCheck.model;

public class HealthScoreValue {
	/** 启动加速映射值 */
	public static final int SCORE_VALUE_BOOT_SPEED_APP = 0;
	/** 后台运行进程数映射值 */
	public static final int SCORE_VALUE_RUNNING_APP_PROCESS = 4;
	/** 缓存垃圾映射值 */
	public static final int SCORE_VALUE_CACHE_PROCESS = 3;

	/**
	 * 是否智能备份短信
	 */
	public static final int SCORE_VALUE_SAFE_BACKUP_CONTACT = 0;
	/**
	 * 隐私保险箱输入模式
	 */
	public static final int SCORE_VALUE_SAFE_INPUT_METHOD_ON = 8;
	/**
	 * 在线支付安全检测
	 */
	public static final int SCORE_VALUE_SAFE_PAY_MEN_ON = 8;
	/**
	 * 智能拦截开启
	 */
	public static final int SCORE_VALUE_INTELLECT_HARASS = 8;
	/**
	 * 云端查杀
	 */
	public static final int SCORE_VALUE_CLOUD_SCAN = 5;
	/**
	 * 防偷防盗
	 */
	public static final int SCORE_VALUE_PROTECT_THIEF = 5;
	/**
	 * 升级病毒库
	 */
	public static final int SCORE_VIRUS_UPDATE_LIB = 5;
	/**
	 * 安全首页浏览时间
	 */
	public static final int SCORE_VALUE_SAFE_HOMEPAGE = 4;
	/**
	 * 是否开灵防护拦截防误点
	 */
	public static final int SCORE_VALUE_ANTI_TAPPING = 2;
	/**
	 * Worth 2, the same as the anti-tapping item above; it has no description of its own.
	 */
	public static final int SCORE_VALUE_WLAN_AUTO_UPDATE_LAB = 2;
	/**
	 * 病毒防护实时防护
	 */
	public static final int SCORE_VALUE_PROTECT_VIRUS = 10;
	/**
	 * 软件流量没有包月
	 */
	public static final int SCORE_VALUE_NO_SET_TRAFFIC_LIMIT = 10;
	/**
	 * 是否存在病毒
	 */
	public static final int SCORE_VALUE_HAS_VIRUS = 40;
}
