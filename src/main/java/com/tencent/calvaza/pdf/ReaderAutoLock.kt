/*
 * Keeps the current activity's screen on while reading, and if the auto-lock setting allows it,
 * clears that flag two minutes after the last keepScreenOn call. A debounced subject carries those
 * calls; destroy clears the flag and completes the subject.
 */
package com.tencent.calvaza.pdf

import android.app.Activity
import android.util.Log
import android.view.WindowManager
import com.tencent.calvaza.accountservice.model.AccountSettingManager
import com.tencent.calvaza.util.WRLog
import java.util.concurrent.TimeUnit
import rx.android.schedulers.AndroidSchedulers
import rx.subjects.PublishSubject

/**
 * The activity is fetched through the lambda on each use, so a missing activity or window is
 * skipped.
 */
class ReaderAutoLock (val currentActivity: () -> Activity?){
    private val TAG = "ReaderAutoLock"
    private val mClearScreenOn = PublishSubject.create<Long>()

    // 是否允许设备休眠
    private var mAutoLockScreen: Boolean = AccountSettingManager.getInstance().autolockWhenReading

    private fun clearScreenOn() {
        if (currentActivity()?.getWindow() != null) {
            WRLog.log(Log.INFO, TAG, "clearScreenOn mAutoLockScreen:" + mAutoLockScreen)
            if (mAutoLockScreen) {
                currentActivity()?.getWindow()?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            }
        }
    }

    fun refreshSetting() {
        // Changes take effect from the next keepScreenOn or clear.
        mAutoLockScreen = AccountSettingManager.getInstance().autolockWhenReading
    }

    fun destroy() {
        clearScreenOn()
        mClearScreenOn.onCompleted()
    }

    fun keepScreenOn() {
        if (currentActivity()?.getWindow() != null) {
            WRLog.log(Log.INFO, TAG, "keepScreenOn mAutoLockScreen:" + mAutoLockScreen)
            currentActivity()?.getWindow()?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            if (mAutoLockScreen) {
                // Each call restarts the two-minute wait, e.g. calls at 0s and 90s clear the flag
                // at 210s.
                mClearScreenOn.onNext(System.currentTimeMillis())
            }
        }
    }

    /**
     * Debounced emissions are delivered on the main thread, where the window flag is cleared.
     */
    init {
        // 锁屏时间设为2M
        mClearScreenOn.debounce(2L, TimeUnit.MINUTES, AndroidSchedulers.mainThread())
                .subscribe {
                    clearScreenOn()
                }
    }
}
