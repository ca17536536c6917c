/*
 * Plays an audio clip identified by mAudioId, fetching it on demand. A later start resumes the
 * existing nested player. Otherwise it plays a cached file directly, or shows loading and
 * downloads the file through AudiosPool on mLoadScheduler, finishing on the main thread. In both
 * play paths the new player gets the stored listeners, any pending seek and the stored volume.
 */
package com.tencent.calvaza.audio.player

import android.content.Context
import com.tencent.calvaza.audio.AudioResService
import com.tencent.calvaza.audio.AudioUtils
import com.tencent.calvaza.audio.cache.AudiosPool
import java.io.File
import rx.Scheduler
import rx.android.schedulers.AndroidSchedulers

class RemotePlayer(
        context: Context,
        private val mService: AudioResService,
        private val mLoadScheduler: Scheduler,
        audioId: String,
        ui: AudioPlayUi
) : UIRelatedPlayer(context, audioId, ui) {

    override fun createNestedPlayer(file: File): AudioPlayer {
        return AudioUtils.playSilkAudio(file.absolutePath)
    }

    override fun start() {
        // Resuming clears mIsStop so a later load completion is not discarded.
        if (mPlayer != null) {
            mIsStop = false
            mPlayer?.start()
        } else {
            val cacheFile = AudiosPool.instance().getCachedAudioFile(mAudioId)
            if (cacheFile != null && cacheFile.exists() && !cacheFile.isDirectory) {
                mPlayer = AudioUtils.playSilkAudio(cacheFile.absolutePath)
                // Listeners kept in mStateListeners are copied onto the newly created player so
                // they receive its state changes.
                mStateListeners.entries.forEach {
                    mPlayer?.addStateListener(it.key, it.value)
                }
                mPlayer?.seekTo(mPostSeek)
                // The pending seek is cleared once applied so it is not reused by a later player.
                mPostSeek = 0
                mPlayer?.setVolume(mVolume)
                mPlayUi.start(0)
            } else {
                mPlayUi.loading(0)
                AudiosPool.instance().loadAudioFile(mAudioId, mService, mLoadScheduler)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({
                            // Results for a clip the UI no longer shows are ignored entirely. The
                            // else binds to the inner if, so it runs only for the current clip
                            // when stopped or when the file is missing.
                            if (mAudioId == mPlayUi.audioId)
                                if (!mIsStop && it != null && it.exists()) {
                                    mPlayer = AudioUtils.playSilkAudio(it.absolutePath)
                                    mStateListeners.entries.forEach {
                                        mPlayer?.addStateListener(it.key, it.value)
                                    }
                                    mPlayer?.seekTo(mPostSeek)
                                    mPostSeek = 0
                                    mPlayer?.setVolume(mVolume)
                                    mPlayUi.start(0)
                                } else {
                                    mPlayUi.stop()
                                }
                        }
                        ) {
                            if (mAudioId == mPlayUi.audioId) {
                                mPlayUi.stop()
                            }
                            // On a load error every stored listener gets state code 5, even when
                            // the UI has moved to another clip.
                            mStateListeners.values.forEach { it.stateChanged(5, null) }
                        }
            }
        }
    }
}
