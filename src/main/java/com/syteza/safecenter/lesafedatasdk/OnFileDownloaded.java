package com.syteza.safecenter.lesafedatasdk;

import android.content.Context;

/**
 * @brief 文件下载结果回调
 */
public abstract class OnFileDownloaded {

	/**
	 * <p>下载结果回调函数，实现类必须覆盖此方法<p>
	 * @param context
     * @param downloadpath 下载文件的路径
     * @param updateinfo 更新信息，可能为null
     *
     * @return       实现了_文件下载_方法则返回true
     */
	public abstract boolean onFileDownloaded(Context context, String downloadpath, UpdateInfo updateinfo);

}
