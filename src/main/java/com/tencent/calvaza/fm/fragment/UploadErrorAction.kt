package com.tencent.calvaza.fm.fragment

import android.os.Handler
import android.os.Looper

import rx.functions.Action1

/**
 * The error callback of the recording's upload, which runs off the main thread: the failure is
 * handled (dialog closed, toast, log) by an UploadErrorRunnable posted to the main thread.
 */
class UploadErrorAction(val fragment: FMRecordFragment) : Action1<Throwable> {
    override fun call(throwable: Throwable) {
        Handler(Looper.getMainLooper()).post(UploadErrorRunnable(this, throwable))
    }
}
