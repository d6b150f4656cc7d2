package com.lenovo.safecenter.Model;

import android.os.Handler;
import android.os.Looper;

/**
 * Handler of the main thread: TransactionController posts the results of its worker thread
 * through it.
 */
public class DeferredHandler extends Handler {
	public DeferredHandler() {
		super(Looper.getMainLooper());
	}
}
