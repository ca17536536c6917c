/*
 * Builds and posts the media-style system notification for audio playback. show drops any pending
 * cover load and loads the cover on the shared single-thread notifyScheduler. It then passes the
 * bitmap, or null on failure, through showNotification to updateNotification, which decides
 * whether anything changed. A changed state is rebuilt by getNotification into the inherited
 * mNotification and handed to the base class to post and possibly move the service to the
 * foreground. The last posted lyric and play state sit in the companion object, so every instance
 * shares them.
 */
package com.tencent.calvaza.audio.context

import android.app.Notification
import android.app.Service
import android.graphics.Bitmap
import android.util.Log

import androidx.core.app.NotificationCompat

import com.tencent.calvaza.accountservice.model.AccountSettingManager
import com.tencent.calvaza.audio.controller.AudioMonitor
import com.tencent.calvaza.audio.itor.AudioItem
import com.tencent.calvaza.audio.itor.AudioIterable
import com.tencent.calvaza.easylog.ELog
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.notification.NotificationHelper

import rx.Subscription

class AudioSystemNotification(service: Service): BaseAudioNotification(service) {

    private val style = androidx.media.app.NotificationCompat.MediaStyle()

    init {
        style.setShowCancelButton(true)
        style.setCancelButtonIntent(createCloseAudioIntent())
        // Indices follow the order in addActon (0 fore_back, 1 prev, 2 play, 3 next, 4
        // fore_ahead), so the compact view shows prev, play and next; reordering the actions
        // changes this.
        style.setShowActionsInCompactView(1, 2, 3)
    }

    private fun addActon(builder: NotificationCompat.Builder, isPlaying: Boolean, hasPrev: Boolean, hasNext: Boolean) {
        builder.addAction(R.drawable.s_icon_tts_notification_back, "fore_back", createForeBackAudioIntent())
        // Only the icon depends on hasPrev; the prev intent is attached in both cases, and the
        // same holds for next below.
        builder.addAction(if(hasPrev) R.drawable.s_icon_tts_notification_prev else R.drawable.icon_tts_notification_prev_pressed, "prev", createPrevAudioIntent())
        builder.addAction(if (isPlaying) R.drawable.s_icon_tts_notification_pause else R.drawable.s_icon_tts_notification_play, "play", createPlayAudioIntent())
        builder.addAction(if(hasNext) R.drawable.s_icon_tts_notification_next else R.drawable.icon_tts_notification_next_pressed, "next", createNextAudioIntent())
        builder.addAction(R.drawable.s_icon_tts_notification_ahead, "fore_ahead", createForeAheadAudioIntent())
    }

    private fun getNotification(title: String, subTitle: String, isPlaying: Boolean, hasPrev: Boolean, hasNext: Boolean, largeIcon: Bitmap?, lyric: String?): Notification {
        val notificationBuilder = getNotificationBuilder()
        notificationBuilder.setSmallIcon(com.tencent.calvaza.qr.R.drawable.icon_notification_white_logo)
        addActon(notificationBuilder, isPlaying, hasPrev, hasNext)
        // A non-empty lyric takes the content title's place; the subtitle is shown either way.
        if (lyric.isNullOrEmpty()) {
            notificationBuilder.setContentTitle(title)
        } else {
            notificationBuilder.setContentTitle(lyric)
        }
        notificationBuilder.setContentText(subTitle)
        notificationBuilder.setLargeIcon(largeIcon)
        notificationBuilder.setOngoing(isPlaying)
        return notificationBuilder.build()
    }

    private fun getNotificationBuilder(): NotificationCompat.Builder {
        val mediaSession = AudioMonitor.getInstance().mediaSession
        if (mediaSession != null) {
            // style is one shared field, so a token set here stays for later builds; with no
            // session, any token set earlier is kept.
            style.setMediaSession(mediaSession.sessionToken)
        }
        return NotificationHelper.generateNotificationBuilder()
            .setContentIntent(createToAudioIntent())
            .setShowWhen(false)
            .setProgress(0, 0, false)
            .setUsesChronometer(false)
            .setTicker("正在播放")
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setStyle(style)
    }

    private fun showNotification(bitmap: Bitmap?, item: AudioItem, iterable: AudioIterable, isPlaying: Boolean, forceForegroundInCreate: Boolean = false, lyric: String? = null) {
        updateNotification(bitmap, item.title, item.subTitle, isPlaying, iterable.hasPrev(item.audioId), iterable.hasNext(item.audioId), forceForegroundInCreate, lyric)
    }

    private var subscription: Subscription? = null

    private fun updateNotification(
        icon: Bitmap?,
        title: String,
        subTitle: String,
        isPlaying: Boolean,
        hasPrev: Boolean,
        hasNext: Boolean,
        forceForegroundInCreate: Boolean,
        lyric: String? = null
    ) {
        // The rebuild is skipped only when a non-empty lyric and the play state both match the
        // last posted pair and the album lyric setting is on. Example: lyric "A" while playing,
        // sent twice with the setting on, rebuilds once; a null lyric always rebuilds.
        if (lyric.isNullOrEmpty()
            || lastNotification.first != lyric
            || lastNotification.second != isPlaying
            || !AccountSettingManager.instance.showAlbumLyric
        ) {
            lastNotification = lyric to isPlaying
            mNotification = getNotification(title, subTitle, isPlaying, hasPrev, hasNext, icon, lyric)
            updateNotification(isPlaying, forceForegroundInCreate)
        }
    }

    @Synchronized
    override fun show(item: AudioItem, iterable: AudioIterable, isPlaying: Boolean, lyric: String?) {
        ELog.log(Log.INFO, TAG, "show item iterable:$iterable isPlaying:$isPlaying")
        // Cancels a cover load still pending from an earlier call, so its result cannot post an
        // older item after this one.
        subscription?.unsubscribe()
        // syncBitmapFromItem blocks on the cover URL lookup and image download, so it runs on
        // notifyScheduler instead of the caller's thread.
        subscription = syncBitmapFromItem(item, iterable).subscribeOn(notifyScheduler).subscribe({
                ELog.log(Log.INFO, TAG, "show item bitmap isPlaying:$isPlaying")
                showNotification(it, item, iterable, isPlaying, forceForegroundInCreate = false, lyric = lyric)
            }, { throwable ->
                ELog.log(Log.ERROR, TAG, "show notification error", throwable)
                // On any error the notification is still posted, only without a large icon.
                showNotification(null, item, iterable, isPlaying, forceForegroundInCreate = false, lyric = lyric)
            })
    }

    override fun showInBackgroundCreate(item: AudioItem, iterable: AudioIterable) {
        // Posts synchronously with no cover and a paused state; since isPlaying is false, the base
        // class reaches its foreground branch, and so forceForegroundInCreate, only when the
        // global exit flag is set.
        showNotification(null, item, iterable, false, true)
    }

    companion object {
        /**
         * Shared by all instances; the starting pair can never cause a skip, because an empty
         * lyric always rebuilds.
         */
        private var lastNotification: Pair<String?, Boolean> = "" to false
        private const val TAG = "AudioSystemNotification"
    }

}
