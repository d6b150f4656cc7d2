package com.syteza.safecenter.ui

import android.util.Log

import com.lenovo.safecenter.cleanmanager.services.IRemoteCleanCallback

import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

/**
 * The waiting coroutine resumes once deletion starts, not when the result arrives.
 */
internal class PhoneMainViewModelCleanDiskCallback (
    private val continuation: CancellableContinuation<Unit>
) : IRemoteCleanCallback.Stub() {

    override fun onStartDeleteFile() {
        Log.d("PhoneMainViewModel", "onStartDeleteFile")
        // Must fire at most once; a second resume throws.
        continuation.resume(Unit)
    }

    override fun onResult(result: Long) {
        Log.d("PhoneMainViewModel", "onResult")
    }
}
