/*
 * Decides whether a track plays from a streaming URL or from a fully cached local file, and
 * reports download progress to AudioService. getCacheFile checks whether the cache file is
 * complete and stores the answer in mIsAlreadyLoad, which getAudioUrl then reads to return either
 * the local path or loader.audioUrl. When offline and not downloading, it may substitute a
 * complete file of another quality. Tiny-load callbacks update mCurTinyReadSize, and open,
 * progress and close each post an AudioLoadState built from current sizes.
 */
package com.tencent.calvaza.audio.player.exo.upstream.http

import android.content.Context

import com.tencent.calvaza.audio.cache.AudiosPool
import com.tencent.calvaza.audio.player.AudioCacheStatus
import com.tencent.calvaza.audio.player.LiveRequestFactory.LiveAudioKey
import com.tencent.calvaza.audio.player.hear.TrackLiveStreamLoader
import com.tencent.calvaza.ds.dispatcher
import com.tencent.calvaza.ds.logger
import com.tencent.calvaza.ds.loginStatusScope
import com.tencent.calvaza.ds.audio.AudioInfo
import com.tencent.calvaza.ds.audio.AudioLoadState
import com.tencent.calvaza.ds.audio.AudioService
import com.tencent.calvaza.ds.audio.LoadType
import com.tencent.calvaza.ds.audio.OfflineStatus
import com.tencent.calvaza.networkutil.NetworkUtil
import com.tencent.calvaza.tinyfiles.TinyFilesManager

import java.io.File
import java.util.concurrent.ConcurrentHashMap

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking

class TrackAudioRequest(context: Context, private val audioKey: LiveAudioKey, range: Range, private val loader: TrackLiveStreamLoader, private val loadType: LoadType) : TinyFileAudioRequest(context, audioKey, range, loader) {

    /**
     * Bytes reported by the current tiny load, added to the cache file length when progress is
     * reported.
     */
    @Volatile
    private var mCurTinyReadSize: Long = 0
    /**
     * Set only by getCacheFile, so getAudioUrl picks the local path only after getCacheFile has
     * run.
     */
    @Volatile
    private var mIsAlreadyLoad: Boolean = false
    /**
     * Keyed by audioKey.type, not quality, so once a type has an entry, later requests for another
     * quality are skipped.
     */
    private val mAudioInfoMap = ConcurrentHashMap<Int, AudioInfo>()

    init {
        mIsDownload = loadType == LoadType.Download
        logger.info(TAG, "init: ${loader.trackId} $loadType $audioKey")
    }

    private fun createState(status: OfflineStatus): AudioLoadState {
        return AudioLoadState(
                trackId = loader.trackId,
                quality = audioKey.quality,
                type = loadType,
                contentLength = mAudioFileLength,
                downloadLength = readAndDownloadSize,
                status = status)
    }

    /**
     * Blocks the calling thread until AudioService answers. On failure it only logs and leaves no
     * entry, so the next call tries again.
     */
    private fun getAudioInfo(quality: Int) {
        val type = audioKey.type
        if (mAudioInfoMap.containsKey(type)) {
            return
        }
        runBlocking(loginStatusScope.coroutineContext + Dispatchers.Unconfined) {
            try {
                val audioInfo = AudioService.getOrSyncAudioInfo(loader.trackId, type, quality)
                mAudioInfoMap[type] = audioInfo
            } catch (err: Throwable) {
                logger.warn(TAG, "getCacheFile: fetch audio info", err)
            }
        }
    }

    /**
     * Reads -1 for a fully cached file. Otherwise it is the file length plus the in-flight tiny
     * bytes, for example 40000 on disk plus 2048 read gives 42048. With no file it is just the
     * tiny bytes. It goes through getCacheFile, so it can also fetch audio info and reset
     * mIsAlreadyLoad.
     */
    private val readAndDownloadSize: Long
        get() {
            if (isWholeAudioCache() == AudioCacheStatus.FullCache) {
                return -1
            }

            return getCacheFile()?.takeIf {
                it.exists()
            }?.run {
                length() + mCurTinyReadSize
            } ?: mCurTinyReadSize
        }

    /**
     * Returns an empty string when there is no cache file or no loader URL.
     */
    override fun getAudioUrl(): String {
        if (mIsAlreadyLoad) {
            return getCacheFile()?.absolutePath ?: ""
        }
        return loader.audioUrl ?: ""
    }

    override fun getCacheFile(): File? {
        val file = super.getCacheFile()
        val alreadyLoad = isAlreadyLoad(file)
        if (alreadyLoad) {
            val quality = audioKey.quality
            getAudioInfo(quality)
        }
        // The fallback applies only when offline, the own file is incomplete and this is not a
        // download request.
        if (!NetworkUtil.isNetworkConnected() && !alreadyLoad && !mIsDownload) {
            // Offline: fall back to a fully cached file of another quality
            val useCacheFile = sequence {
                // Quality 7 tries 1 and then 0, while any other quality tries only 7. The lazy
                // sequence stops at the first complete file.
                if (audioKey.quality == 7) {
                    yieldAll(sequenceOf(1, 0))
                } else {
                    yield(7)
                }
            }.map { quality ->
                quality to if (mIsDownload) {
                    AudiosPool.instance().getDownloadCachedAudioFile(LiveAudioKey(audioKey.audioId, audioKey.type, quality))
                } else {
                    AudiosPool.instance().getCachedAudioFile(LiveAudioKey(audioKey.audioId, audioKey.type, quality))
                }
            }.firstOrNull { (_, file) ->
                isAlreadyLoad(file)
            }?.also { (quality, file) ->
                mIsAlreadyLoad = true
                getAudioInfo(quality)
                logger.info(TAG, "getCacheFile: network not connected and use other cached file $audioKey ${file?.path}")
            }?.second

            // Without an alternative, the incomplete file is still returned, and either result is
            // stored in mCacheFile.
            return (useCacheFile ?: file).apply {
                mCacheFile = this
            }
        }
        mIsAlreadyLoad = alreadyLoad
        return file
    }

    /**
     * A file counts as complete only if it exists and its TinyFilesManager editor reports
     * isWholeFile. A missing editor means incomplete.
     */
    private fun isAlreadyLoad(file : File?): Boolean {
        if (file == null) {
           return false
        } else if (!file.exists()) {
            return false
        }
        return TinyFilesManager.instance().getEditor(file.path)?.isWholeFile ?: return false
    }

    override fun onOpen() {
        super.onOpen()
        logger.info(TAG, "onOpen: $audioKey")
        notifyState(OfflineStatus.Start)
    }

    override fun onTinyLoadFinished() {
        super.onTinyLoadFinished()
        logger.info(TAG, "onTinyLoadFinished: $audioKey")
        // Cleared so progress falls back to the cache file length alone.
        mCurTinyReadSize = 0
        notifyState(OfflineStatus.Downloading)
    }

    override fun onTinyLoadingReadSize(size: Int) {
        super.onTinyLoadingReadSize(size)
        mCurTinyReadSize = size.toLong()
        notifyState(OfflineStatus.Downloading)
    }

    override fun onTinyLoadingStart() {
        super.onTinyLoadingStart()
        logger.info(TAG, "onTinyLoadingStart: $audioKey")
    }

    override fun close() {
        super.close()
        logger.info(TAG, "close: $audioKey")
        notifyState(OfflineStatus.Finished)
    }

    /**
     * Fire-and-forget on the main dispatcher. The state is built when the coroutine runs, not at
     * call time, and any exception is logged.
     */
    private fun notifyState(status: OfflineStatus) {
        loginStatusScope.async(dispatcher.main) {
            try {
                AudioService.onDownloadStateChanged(createState(status))
            } catch (err: Exception) {
                logger.warn(TAG, "notifyState fail", err)
            }
        }
    }

    companion object {
        private const val TAG = "TrackAudioRequest"
    }
}
