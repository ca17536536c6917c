/*
 * Shared base for audio notifications: it creates the PendingIntents behind the notification
 * buttons, loads cover bitmaps, and posts or hides the notification under one fixed id. Subclasses
 * build mNotification and then call updateNotification. That method posts it through
 * NotificationManager and, depending on play state and API level, moves mService to the
 * foreground. hideNotification undoes both. Once mStop is set, later updates do nothing.
 */
package com.tencent.calvaza.audio.context

import android.app.ForegroundServiceStartNotAllowedException
import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Build
import android.util.Log

import androidx.core.content.ContextCompat

import com.qmuiteam.qmui.util.QMUIDrawableHelper
import com.tencent.calvaza.audio.NotificationDelegateClickActivity
import com.tencent.calvaza.audio.WRAudioUtils
import com.tencent.calvaza.audio.itor.AudioItem
import com.tencent.calvaza.audio.itor.AudioIterable
import com.tencent.calvaza.crashreport.WRCrashReport
import com.tencent.calvaza.easylog.ELog
import com.tencent.calvaza.imgloader.Covers
import com.tencent.calvaza.imgloader.WRImgLoader
import com.tencent.calvaza.modulecontext.ModuleContext

import java.util.concurrent.Executors

import rx.Observable
import rx.schedulers.Schedulers

abstract class BaseAudioNotification(service: Service) {

    @JvmField
    var mService: Service = service
    /**
     * Volatile so a value set on one thread is seen by updateNotification running on the
     * notifyScheduler thread; once true, updates are dropped.
     */
    @Volatile
    var mStop = false
    /**
     * Limits logging of notify failures to the first one for this instance.
     */
    var notifyErrorCached = false
    protected var mNotification: Notification? = null
    protected var manager: NotificationManager? = mService.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    private fun createPendingIntent(service: Service, action: String): PendingIntent {
        val intent = Intent(service, AudioPlayService::class.java)
        intent.action = action
        // The action's hashCode is the request code, so each button gets its own PendingIntent;
        // FLAG_UPDATE_CURRENT refreshes an existing one instead of adding another.
        return PendingIntent.getService(service, action.hashCode(), intent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
    }

    protected fun createCloseAudioIntent(): PendingIntent {
        return createPendingIntent(mService, "audio_player_action_close")
    }

    protected fun createForeAheadAudioIntent(): PendingIntent {
        return createPendingIntent(mService, "audio_player_action_fore_ahead")
    }

    protected fun createForeBackAudioIntent(): PendingIntent {
        return createPendingIntent(mService, "audio_player_action_fore_back")
    }

    protected fun createNextAudioIntent(): PendingIntent {
        return createPendingIntent(mService, "audio_player_action_next")
    }

    protected fun createPlayAudioIntent(): PendingIntent {
        return createPendingIntent(mService, "audio_player_action_play")
    }

    protected fun createPrevAudioIntent(): PendingIntent {
        return createPendingIntent(mService, "audio_player_action_pre")
    }

    protected fun createToAudioIntent(): PendingIntent {
        // From Android 12 a tap on the notification opens NotificationDelegateClickActivity, which
        // is given the AudioPlayService class as an extra; earlier versions send the jump action
        // straight to the service.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            val intent = Intent(mService, NotificationDelegateClickActivity::class.java)
            intent.action = "audio_player_action_jump"
            intent.putExtra(NotificationDelegateClickActivity.DELEGATE_SERVICE, AudioPlayService::class.java)
            PendingIntent.getActivity(
                mService, 1648381762,
                intent,
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            )
        } else {
            createPendingIntent(mService, "audio_player_action_jump")
        }
    }

    open fun hideNotification() {
        if (manager == null) {
            manager = mService.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        }
        manager?.cancel(NOTIFICATION_ID)
        // Passing true also removes the notification when leaving the foreground state.
        mService.stopForeground(true)
    }

    /**
     * Returns a cold Observable; nothing runs until subscription, and both steps block. A null or
     * empty URL, or a failed download, yields the iterable's default drawable as a bitmap; an
     * exception from the URL lookup itself is not caught here and reaches the subscriber's error
     * callback.
     */
    fun syncBitmapFromItem(item: AudioItem, iterable: AudioIterable): Observable<Bitmap> {
        return Observable.just(item)
            .map { WRAudioUtils.blockingGetAudioCoverUrl(it) }
            .map {
                if (!it.isNullOrEmpty()) {
                    val futureTarget = WRImgLoader.with(ModuleContext.app.context).asBitmap().load(it).setSize(Covers.Size.Large).submit()
                    futureTarget.getOrElse {
                        QMUIDrawableHelper.drawableToBitmap(ContextCompat.getDrawable(ModuleContext.app.context, iterable.provideGlobalDefaultDrawable()))
                    }
                } else {
                    QMUIDrawableHelper.drawableToBitmap(ContextCompat.getDrawable(ModuleContext.app.context, iterable.provideGlobalDefaultDrawable()))
                }
            }
    }

    @Synchronized
    protected fun updateNotification(isPaying: Boolean, forceForegroundInCreate: Boolean) {
        // Nothing is posted after stop or before a subclass has built mNotification.
        if (mStop) {
            return
        }
        if (mNotification == null) {
            return
        }
        if (manager == null) {
            manager = (mService.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        }
        ELog.log(Log.INFO, TAG, "updateNotification isPaying:$isPaying exit:${AudioPlayService.isGlobalContextExit()} forceForegroundInCreate:$forceForegroundInCreate")
        try {
            manager?.notify(NOTIFICATION_ID, mNotification)
        } catch (e: Exception) {
            // notify failures are swallowed so the foreground logic below still runs.
            if (!notifyErrorCached) {
                notifyErrorCached = true
                ELog.log(Log.ERROR, TAG, "manager?.notify fail", e)
            }
        }
        // Foreground promotion happens only while playing or when the global exit flag is set; a
        // paused update only refreshes the notification.
        if (AudioPlayService.isGlobalContextExit() || isPaying) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ELog.log(Log.INFO, TAG, "current foreground type:${mService.foregroundServiceType}")
                // On Q and later the service is promoted only while it has no foreground type, or
                // when forceForegroundInCreate asks again. Example: on Android 13 with a nonzero
                // type and force false, a playing update only calls notify.
                if (mService.foregroundServiceType == 0) {
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        try {
                            mService.startForeground(NOTIFICATION_ID, mNotification)
                        } catch (exception: ForegroundServiceStartNotAllowedException) { // android 12
                            ELog.log(Log.INFO, TAG, "start foreground failed", exception)
                            WRCrashReport.reportToRDM("foreground service fail", exception)
                        }

                    } else {
                        mService.startForeground(NOTIFICATION_ID, mNotification)
                    }
                } else if(forceForegroundInCreate) {
                    mService.startForeground(NOTIFICATION_ID, mNotification)
                }
            } else {
                mService.startForeground(NOTIFICATION_ID, mNotification)
            }
        }
    }

    abstract fun show(item: AudioItem, iterable: AudioIterable, isPlaying: Boolean, lyric: String? = null)

    abstract fun showInBackgroundCreate(item: AudioItem, iterable: AudioIterable)

    companion object {

        private const val TAG = "BaseAudioNotification"
        // notify, cancel and startForeground all use this id, so they act on one notification.
        const val NOTIFICATION_ID = 1001
        // 创建一个 notify 单线程的线程池，避免多线程同时去更新同一份资源。
        val notifyScheduler = Schedulers.from(Executors.newSingleThreadExecutor())

    }

}
