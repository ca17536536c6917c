/*
 * Error callback for the unlock refresh chain that only logs the throwable at error level under
 * the presenter's tag.
 */
package com.tencent.calvaza.lecture

import android.util.Log

import com.tencent.calvaza.util.WRLog

internal class LectureUnLockErrorHandler(private val watcher: LectureLockWatcherImpl): (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) {
        WRLog.log(Log.ERROR, watcher.presenter.TAG, "onLectureUnlock error: ", throwable)
    }
}
