package com.syteza.safecenter.lesafedatasdk;

import android.content.Context;

/**
 * @brief 检查指定文件更新结果
 */
public abstract class OnCheckResult {

	/**
	 * 检查有新版本
	 */
	public static final int STATUS_HAS_NEW_VERSION = 1;

	/**
	 * 检查无新版本
	 */
	public static final int STATUS_NO_NEW_VERSION = 2;
	
	/**
	 * 检查异常
	 */
	public static final int STATUS_CHECK_FAILED = 3;
	
	/**
	 * <p>检查结果回调函数，实现类必须覆盖此方法<p>
	 * @param context
     * @param statusCode 返回值，可取值 STATUS_HAS_NEW_VERSION，STATUS_NO_NEW_VERSION，STATUS_CHECK_FAILED，
     * 如果为STATUS_HAS_NEW_VERSION，可在info当中查看文件详细信息
     * @param info 文件信息，当且仅当statusCode为STATUS_HAS_NEW_VERSION时，才能查看文件信息，否则为null
     *
     * @return       检查结果
     */
	public abstract boolean onCheckResult(Context context, int statusCode, UpdateInfo info);

}
