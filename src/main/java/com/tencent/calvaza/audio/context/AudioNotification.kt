/*
 * Builds and refreshes the audio player notification for a Service from custom RemoteViews, whose
 * prev, play, next, close, fore-back and fore-ahead buttons get PendingIntents from
 * BaseAudioNotification. show builds a key from item fields, neighbour availability and play
 * state, and compares it with the last key. Only when the key differs does it cancel any pending
 * bitmap load, fetch the item bitmap on notifyScheduler, and then rebuild both the compact and big
 * layouts. showInBackgroundCreate skips the key check and the bitmap, and builds at once with
 * forceForegroundInCreate set. The last key and the pending subscription are shared state, and
 * show and the view helpers are synchronized on the instance.
 */
package com.tencent.calvaza.audio.context

import android.app.Service
import android.graphics.Bitmap
import android.util.Log
import android.view.View
import android.widget.RemoteViews
import androidx.annotation.LayoutRes
import com.tencent.calvaza.audio.itor.AudioItem
import com.tencent.calvaza.audio.itor.AudioIterable
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.easylog.ELog
import com.tencent.calvaza.notification.NotificationHelper
import rx.Subscription

class AudioNotification(service: Service) : BaseAudioNotification(service) {
    /**
     * Holds the last key from needReShowNotification. The key always contains underscores, so the
     * first show never matches the empty start value.
     */
    private var mLastKey = ""
    /**
     * Holds the pending bitmap load from the latest show. It is unsubscribed before a new load
     * starts, so an older callback does not build a notification after a newer request.
     */
    private var subscription: Subscription? = null

    /**
     * Each call builds a fresh RemoteViews and wires all six buttons, so every rebuilt
     * notification has its click intents.
     */
    @Synchronized
    private fun createRemoteView(service: Service, @LayoutRes id: Int): RemoteViews {
        val remoteViews = RemoteViews(service.packageName, id)
        remoteViews.setOnClickPendingIntent(R.id.audio_button_prev, createPrevAudioIntent())
        remoteViews.setOnClickPendingIntent(R.id.audio_button_play, createPlayAudioIntent())
        remoteViews.setOnClickPendingIntent(R.id.audio_button_next, createNextAudioIntent())
        remoteViews.setOnClickPendingIntent(R.id.audio_button_close, createCloseAudioIntent())
        remoteViews.setOnClickPendingIntent(R.id.audio_button_fore_back, createForeBackAudioIntent())
        remoteViews.setOnClickPendingIntent(R.id.audio_button_fore_ahead, createForeAheadAudioIntent())
        return remoteViews
    }

    private fun generateRemoteBigBitmap(bitmap: Bitmap?, isBook: Boolean): RemoteViews {
        val remoteViews = createRemoteView(mService, R.layout.audio_notification_player_big)
        updateRemoveViewIcon(remoteViews, isBook, bitmap)
        return remoteViews
    }

    private fun generateRemoteBitmap(bitmap: Bitmap?, isBook: Boolean): RemoteViews {
        val remoteViews = createRemoteView(mService, R.layout.audio_notification_player)
        updateRemoveViewIcon(remoteViews, isBook, bitmap)
        return remoteViews
    }

    /**
     * Example: title A, subTitle B, id 7, a previous item, no next item and playing give
     * A_B_7_true_false_true, and a repeat call with the same values returns false. A null title
     * appears as the text null. The new key is stored before any notification is actually shown.
     */
    private fun needReShowNotification(audioItem: AudioItem, iterable: AudioIterable,
                                       isPlaying: Boolean): Boolean {
        val key = ("" + audioItem.title + "_" + audioItem.subTitle + "_"
                + audioItem.audioId + "_" + iterable.hasPrev(audioItem.audioId) + "_"
                + iterable.hasNext(audioItem.audioId) + "_" + isPlaying)
        ELog.log(Log.INFO, TAG, "notification $key mLastKey:$mLastKey")
        val needShow = key != mLastKey
        mLastKey = key
        return needShow
    }

    private fun showNotification(bitmap: Bitmap?, audioItem: AudioItem, iterable: AudioIterable,
                                 isPlaying: Boolean, forceForegroundInCreate: Boolean = false) {
        // isBook is true when bookId is non-empty; it decides whether the cover or the avatar
        // container is used.
        val remoteViews = generateRemoteBitmap(bitmap, !audioItem.bookId.isNullOrEmpty())
        val remoteBigViews = generateRemoteBigBitmap(bitmap, !audioItem.bookId.isNullOrEmpty())
        updateRemoteViewExceptIcon(remoteViews, audioItem.title, audioItem.subTitle, isPlaying, iterable.hasPrev(audioItem.audioId),
                iterable.hasNext(audioItem.audioId))
        updateRemoteViewExceptIcon(remoteBigViews, audioItem.title,
                audioItem.subTitle, isPlaying, iterable.hasPrev(audioItem.audioId),
                iterable.hasNext(audioItem.audioId))
        // The notification is rebuilt from scratch on each call and stored in mNotification before
        // updateNotification runs.
        mNotification = NotificationHelper.generateNotificationBuilder()
                .setContentIntent(createToAudioIntent())
                .setWhen(System.currentTimeMillis())
                .setTicker("正在播放")
                .setCustomContentView(remoteViews)
                .setCustomBigContentView(remoteBigViews)
                .setOngoing(false)
                .build()
        // forceForegroundInCreate defaults to false here; of the shown callers, only
        // showInBackgroundCreate passes true.
        updateNotification(isPlaying, forceForegroundInCreate)
    }

    @Synchronized
    private fun updateRemoteViewExceptIcon(remoteViews: RemoteViews, title: String?,
                                           subTitle: String?, isPlaying: Boolean,
                                           hasPrev: Boolean, hasNext: Boolean) {
        remoteViews.setTextViewText(R.id.audio_title, title)
        remoteViews.setTextViewText(R.id.audio_subtitle, subTitle)
        remoteViews.setImageViewResource(R.id.audio_button_play,
                if (isPlaying) R.drawable.s_icon_tts_notification_pause else R.drawable.s_icon_tts_notification_play)
        // setEnabled is invoked by method name, so prev and next are disabled when the iterable
        // reports no neighbour.
        remoteViews.setBoolean(R.id.audio_button_prev, "setEnabled", hasPrev)
        remoteViews.setBoolean(R.id.audio_button_next, "setEnabled", hasNext)
    }

    @Synchronized
    private fun updateRemoveViewIcon(remoteViews: RemoteViews, isBook: Boolean, bitmap: Bitmap?) {
        // Exactly one of the two containers is visible. A null bitmap leaves the image view
        // untouched.
        remoteViews.setViewVisibility(R.id.book_cover_container, if (isBook) View.VISIBLE else View.GONE)
        remoteViews.setViewVisibility(R.id.audio_avatar_container, if (isBook) View.GONE else View.VISIBLE)
        if (bitmap != null) {
            val id = if (isBook) R.id.audio_book_cover else R.id.audio_avatar
            // Any exception from setting the bitmap is swallowed, so the notification is still
            // built without the image.
            try {
                remoteViews.setImageViewBitmap(id, bitmap)
            } catch (ignore: Exception) {
            }
        }
    }

    @Synchronized
    override fun show(item: AudioItem, iterable: AudioIterable, isPlaying: Boolean, lyric: String?) {
        if (needReShowNotification(item, iterable, isPlaying)) {
            subscription?.unsubscribe()
            // The notification is built in the load callback. On error it is built with a null
            // bitmap, so it still appears.
            subscription = syncBitmapFromItem(item, iterable)
                    .subscribeOn(notifyScheduler)
                    .subscribe({ bitmap ->
                        showNotification(bitmap, item, iterable, isPlaying)
                    }) { throwable ->
                        showNotification(null, item, iterable, isPlaying)
                        ELog.log(Log.ERROR, TAG, "show notificaiton error", throwable)
                    }
        }
    }

    /**
     * Builds at once with no bitmap and as not playing. It leaves mLastKey unchanged, so the next
     * show still compares against the earlier key.
     */
    override fun showInBackgroundCreate(item: AudioItem, iterable: AudioIterable) {
        showNotification(null, item, iterable, false, true)
    }

    companion object {
        private const val TAG = "AudioNotification"
    }
}
