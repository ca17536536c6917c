/*
 * Publishes the current audio item's playback state and metadata to an Android media session, and
 * skips updates that would repeat the last one. updateMediaSession is the entry point: it compares
 * the item, playing flag and lyric with the previous call, then calls updateMediaData.
 * updateMediaData waits up to 600 ms for the player status, sets the playback state, and then
 * either reuses the cached cover bitmap or loads a cover asynchronously. Every path ends in
 * addMediaSessionState, which builds the metadata. The last* fields are state shared across these
 * calls; seekPosition is a separate command that toggles a paused album item before seeking.
 */
package com.tencent.calvaza.audio.controller

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.util.Log
import com.tencent.calvaza.WRApplicationContext
import com.tencent.calvaza.audio.WRAudioUtils
import com.tencent.calvaza.audio.context.AudioPlayService
import com.tencent.calvaza.audio.context.AudioToggleContext
import com.tencent.calvaza.audio.itor.AudioItem
import com.tencent.calvaza.audio.player.AudioPlayState
import com.tencent.calvaza.ds.dispatcher
import com.tencent.calvaza.ds.loginStatusScope
import com.tencent.calvaza.ds.logger
import com.tencent.calvaza.ds.player.ReactNativePlayerService
import com.tencent.calvaza.ds.player.RnGetPlayStatusResult
import com.tencent.calvaza.ds.tts.AudioChangeWatcher
import com.tencent.calvaza.imgloader.BitmapTarget
import com.tencent.calvaza.imgloader.Covers
import com.tencent.calvaza.imgloader.WRImgLoader
import com.tencent.weread.qr.R
import com.tencent.calvaza.util.WRLog
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout

class AudioMediaDataUpdate {
    val TAG = "AudioMediaDataUpdate"
    private var lastItem: AudioItem? = null
    private var lastLyric: String? = null
    /**
     * Starts as an empty string rather than null; it holds the lyric last written into the
     * metadata title.
     */
    private var lastNotification: String? = ""
    private var lastPlaying: Boolean? = null
    /**
     * Cover from the most recent load, reused while the same item keeps updating; it holds null
     * when only a placeholder was delivered.
     */
    private var lastBitmap: Bitmap? = null

    companion object {
        // 控制通知栏歌词展示
        val SHOW_NOTIFICATION_LYRIC = true
    }

    /**
     * Synchronized on the instance, so direct calls and image-loader callbacks cannot interleave
     * their reads and writes of lastNotification.
     */
    @Synchronized private fun addMediaSessionState(
        bitmap: Bitmap?,
        mediaSession: MediaSessionCompat,
        audioItem: AudioItem,
        url: String?,
        lyric: String?) {
        // Only a non-empty lyric equal to the last one is deduplicated; a null or empty lyric
        // always rebuilds the metadata.
        if (!lyric.isNullOrEmpty() && lastNotification == lyric) {
            return
        }
        lastNotification = lyric
        val metaData = MediaMetadataCompat.Builder()
        if (bitmap != null) {
            metaData.putBitmap(MediaMetadataCompat.METADATA_KEY_ART, bitmap)
        }
        // Without a lyric the title falls back to the item title, so the lyric line takes the
        // title slot whenever one exists.
        if (lyric.isNullOrEmpty()) {
            metaData.putString(MediaMetadataCompat.METADATA_KEY_TITLE, audioItem.title)
        } else {
            metaData.putString(MediaMetadataCompat.METADATA_KEY_TITLE, lyric)
        }
        metaData.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, audioItem.subTitle)
        metaData.putString(MediaMetadataCompat.METADATA_KEY_ALBUM, audioItem.album)
        metaData.putLong(MediaMetadataCompat.METADATA_KEY_DURATION, audioItem.duration.toLong())
        if (!url.isNullOrEmpty()) {
            // Rewrites the first match of t plus a digit 0–8 plus underscore, e.g.
            // ".../t6_abc.jpg" becomes ".../t9_abc.jpg"; t9_ itself is left unchanged.
            metaData.putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI,
                url.replaceFirst("t[0-8]_".toRegex(), "t9_"))
        }
        // Any Throwable, including out-of-memory from a large bitmap, is logged and swallowed,
        // leaving the previous metadata in place.
        try {
            mediaSession.setMetadata(metaData.build())
        } catch (e: Throwable) {
            WRLog.log(Log.ERROR, TAG, "send Media Session OOM", e)
        }
    }

    private fun updateMediaData(audioItem: AudioItem, isPlaying: Boolean, mediaSession: MediaSessionCompat, playbackStateBuilder: PlaybackStateCompat.Builder, cacheBitmap: Bitmap?, lyric: String?) {
        // Blocks the calling thread until the IO-dispatched call finishes. A timeout or any error
        // yields null, and the method then returns without touching the session.
        val playStatus: RnGetPlayStatusResult = runBlocking {
            loginStatusScope.async(dispatcher.io) {
                try {
                    withTimeout(600) {
                        ReactNativePlayerService.getCurrentPlayStatus()
                    }
                } catch (e: Throwable) {
                    WRLog.log(Log.ERROR, TAG, "updateMediaData getCurrentPlayStatus timeout", e)
                    null
                }
            }.await()
        } ?: return
        val state = if (isPlaying) PlaybackStateCompat.STATE_PLAYING else PlaybackStateCompat.STATE_PAUSED
        // Elapse is scaled by 1000 and clamped at zero, e.g. elapse 12 gives position 12000 and
        // elapse -3 gives 0.
        playbackStateBuilder.setState(state, playStatus.elapse.coerceAtLeast(0L) * 1000, playStatus.speed.toFloat())
        WRLog.log(Log.INFO, TAG, "updateMediaData $playStatus , isPlaying $isPlaying, lyric $lyric")
        // Mutates the passed item, and only for positive values, e.g. 180 becomes 180000;
        // otherwise the item's own duration is kept.
        if (playStatus.duration > 0) {
            audioItem.duration = playStatus.duration * 1000
        }
        // The playback state is published before any cover work, so it is not delayed by a pending
        // image load.
        mediaSession.setPlaybackState(playbackStateBuilder.build())
        if (cacheBitmap != null) {
            addMediaSessionState(cacheBitmap, mediaSession, audioItem, null, lyric)
        } else {
            val url = WRAudioUtils.blockingGetAudioCoverUrl(audioItem)
            // With no cover URL the default avatar drawable is loaded instead, and no album-art
            // URI is set.
            if (url.isNullOrEmpty()) {
                WRImgLoader.with(WRApplicationContext.sharedContext()).asBitmap()
                        .load(R.drawable.avatar_default_medium).into(object : BitmapTarget() {
                    override fun renderPlaceHolder(placeholder: Drawable?) {
                        emit(null)
                    }

                    override fun renderBitmap(bitmap: Bitmap) {
                        emit(bitmap)
                    }

                    private fun emit(bitmap: Bitmap?) {
                        // Placeholder and final bitmap both pass through here, so lastBitmap ends
                        // up holding whichever arrived last.
                        lastBitmap = bitmap
                        addMediaSessionState(bitmap, mediaSession, audioItem, null, lyric)
                    }
                })
            } else {
                WRImgLoader.getCover(WRApplicationContext.sharedContext(), url, Covers.Size.Size_207_300).into(object : BitmapTarget() {
                    override fun renderPlaceHolder(placeholder: Drawable?) {
                        emit(null)
                    }

                    override fun renderBitmap(bitmap: Bitmap) {
                        emit(bitmap)
                    }

                    private fun emit(bitmap: Bitmap?) {
                        lastBitmap = bitmap
                        addMediaSessionState(bitmap, mediaSession, audioItem, url, lyric)
                    }

                })
            }
        }
    }

    fun seekPosition(seekTime: Long) {
        val audioContext = AudioPlayService.getGlobalContext()
        // Without a global audio context the seek is dropped after a warning.
        if (audioContext == null) {
            logger.warn("RnPlayerCommand", "withPlayer: no context")
            return
        }
        // Negative seek times are ignored entirely.
        if (seekTime >= 0) {
            val item = audioContext.curAudioItem
            if (item != null) {
                // Only items with an albumId that are currently Paused are toggled before seeking;
                // every other item seeks in its current state.
                if (item.albumId != null) {
                    val audioPlayer = AudioPlayService.getCurAudioPlayer()
                    if (audioPlayer?.state == AudioPlayState.Paused) {
                        audioContext.toggle(item.audioId, AudioToggleContext(AudioChangeWatcher.From.GLOBAL))
                    }
                }
                audioContext.seek(item.audioId, seekTime)
            }
        }
    }

    fun updateMediaSession(audioItem: AudioItem, isPlaying: Boolean, mediaSession: MediaSessionCompat, playbackStateBuilder: PlaybackStateCompat.Builder, lyric: String?) {
        // Any change in item, playing flag or lyric triggers a full update, including the blocking
        // status fetch.
        if (audioItem.isSameItem(lastItem) && lastPlaying == isPlaying && lastLyric == lyric) {
            return
        }
        lastPlaying = isPlaying
        lastLyric = lyric
        if (audioItem.isSameItem(lastItem)) {
            // The same item reuses the cached cover; if that cache is null, updateMediaData loads
            // the cover again.
            updateMediaData(audioItem, isPlaying, mediaSession, playbackStateBuilder, lastBitmap, lyric)
        } else {
            lastItem = audioItem
            // Clears the previous item's cover so it is never shown as the new item's art.
            lastBitmap = null
            updateMediaData(audioItem, isPlaying, mediaSession, playbackStateBuilder, null, lyric)
        }

    }
}
