/*
 * Binder-side ICleanService implementation. It keeps one UI callback and forwards each rescan,
 * clean, restore and watch-list request by reflection to a static method of WatchListInterface,
 * passing the application context. The class is looked up by name at call time. A missing class or
 * a signature mismatch shows up only at runtime; it is caught and logged, and the call returns its
 * default (false or nothing).
 */
package com.lenovo.safecenter.cleanmanager.services;

import android.content.Context;
import android.os.RemoteException;

import com.zenderen.utils.log.LogUtil;

import java.lang.reflect.Method;
import java.util.List;

public class BnCleanService extends ICleanService.Stub {
	private static final String TAG = "BnMainService";
	private final Context mContext;
	public static final String JUNK_COLLECTOR = "cleanmgr_junk_collector";

	public BnCleanService(Context mContext) {
		LogUtil.e("MyAIDL", "BnMainService  ");
		// The binder keeps the application context, not the one it was built with.
		this.mContext = mContext.getApplicationContext();
	}

	/**
	 * Only one callback is held; each setUIHandler replaces the previous one.
	 */
	private ICallBack mCallBack = null;

	@Override
	public void setUIHandler(ICallBack handler) throws RemoteException {
		this.mCallBack = handler;
	}

	@Override
	public ICallBack getUIHandler() throws RemoteException {
		return this.mCallBack;
	}

	@Override
	public boolean insertWatchRubbishIntoDataBase() throws RemoteException {
		boolean result = false;
		try {
			Class<?> clazz = Class
					.forName("com.lenovo.safecenter.cleanmanager.external.WatchListInterface");
			// getMethod needs the exact parameter types. invoke with a null receiver works only
			// because the target is static.
			Method method = clazz.getMethod("insertWatchListIntoDB", new Class[] { Context.class});
			// Unboxing the result throws if the method returns null; that exception is caught here
			// and the result stays false.
			result = (Boolean) method.invoke(null, new Object[] { this.mContext});
		} catch (Exception e) {
			LogUtil.e(TAG, "insertWatchRubbishIntoDataBase e.getMessage=" + e.getMessage(), e);
		}
		return result;
	}

	@Override
	public void restartScan(boolean restart) {
		LogUtil.e(TAG, "restartScan");
		try {
			Class<?> clazz = Class.forName("com.lenovo.safecenter.cleanmanager.external.WatchListInterface");
			// Boolean.TYPE matches a primitive boolean parameter; Boolean.class would not find the
			// method.
			Method method = clazz.getMethod("restartScan", new Class[] { Context.class, Boolean.TYPE });
			method.invoke(null, new Object[] { this.mContext, Boolean.valueOf(restart) });
		} catch (Exception e) {
			// Failures are only printed, and the caller gets no sign that the rescan did not
			// start.
			e.printStackTrace();
		}
	}

	@Override
	public void cleanJunk(boolean isCleanAllTrash, boolean isLite,
			List<DeleteItemInfo> delete_list, IRemoteCleanCallback callback)
			throws RemoteException {
		LogUtil.d(TAG, "service android.os.Process="
				+ android.os.Process.myPid());
		LogUtil.d(TAG, "service thread id="
				+ Thread.currentThread().getId());
		LogUtil.d(TAG, "service thread name="
				+ Thread.currentThread().getName());
		LogUtil.e(TAG, "cleanJunk");
		LogUtil.d(TAG, "cleanJunkInterface in main Service binder");
		// A null list is only logged and is still forwarded as-is.
		if (delete_list == null) {
			LogUtil.d(TAG, "delete_list==null");
		}
		else {
			LogUtil.d(TAG, "delete_list.size" + delete_list.size());
		}
		try {
			Class<?> clazz = Class
					.forName("com.lenovo.safecenter.cleanmanager.external.WatchListInterface");
			// The reflective parameter order (Context, boolean, boolean, List, callback) must
			// match the target exactly; the two booleans are passed positionally.
			Method method = clazz.getMethod("cleanJunk", new Class[] {
					Context.class, Boolean.TYPE, Boolean.TYPE, List.class, IRemoteCleanCallback.class });
			method.invoke(null, new Object[] { this.mContext, Boolean.valueOf(isCleanAllTrash),
					Boolean.valueOf(isLite), delete_list, callback });
		} catch (Exception e) {
			// On failure the callback is not notified by this method and no stack trace is logged.
			LogUtil.e(TAG, "e.getMessage=" + e.getMessage());
		}
	}

	@Override
	public void restoreJunk(List<JunkCollectorItemInfo> restore_list,
			IRemoteCleanCallback callback, boolean isLite)
			throws RemoteException {
		LogUtil.d(JUNK_COLLECTOR, "restoreJunk in main Service binder");
		LogUtil.e(TAG, "restoreJunk");
		int pid = android.os.Process.myPid();
		LogUtil.d(JUNK_COLLECTOR, "service android.os.Process=" + pid);
		long id = Thread.currentThread().getId();
		LogUtil.d(JUNK_COLLECTOR, "service thread id=" + id);
		String name = Thread.currentThread().getName();
		LogUtil.d(JUNK_COLLECTOR, "service thread name=" + name);
		if (restore_list == null) {
			LogUtil.d(JUNK_COLLECTOR, "restore_list==null");
		}
		else {
			LogUtil.d(JUNK_COLLECTOR, "restore_list.size" + restore_list.size());
		}
		try {
			Class<?> clazz = Class
					.forName("com.lenovo.safecenter.cleanmanager.external.WatchListInterface");
			// Unlike this binder method, the target takes isLite before the callback, so the
			// arguments are reordered here.
			Method method = clazz.getMethod("restoreJunk", new Class[] { Context.class, List.class,
					Boolean.TYPE, IRemoteCleanCallback.class });
			method.invoke(null, new Object[] { this.mContext, restore_list, Boolean.valueOf(isLite), callback });
		} catch (Exception e) {
			LogUtil.e(JUNK_COLLECTOR, "e.getMessage=" + e.getMessage(),e);
		}
	}
}
