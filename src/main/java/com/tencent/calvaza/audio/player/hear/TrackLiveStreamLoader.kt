/*
 * Fetches a track's live playback URL on demand and reuses it for up to ten minutes before
 * fetching again. Each loadResponse call either hands off straight to the ContentLoader base, or
 * first blocks on AudioService.fetchUrl. After a fetch it stores the converted gain, updates
 * mResponseType, installs the URL through setAudioUrl and records the fetch time. The only shared
 * state is mLastGetUrlTime, where zero means nothing has been fetched yet.
 */
package com.tencent.calvaza.audio.player.hear

import android.os.SystemClock
import com.tencent.calvaza.audio.player.LiveRequestFactory
import com.tencent.calvaza.audio.player.exo.upstream.DataEmptyException
import com.tencent.calvaza.audio.player.exo.upstream.http.ContentLoader
import com.tencent.calvaza.audio.player.exo.upstream.http.Range
import com.tencent.calvaza.audio.player.track.GainStorage
import com.tencent.calvaza.ds.audio.AudioService
import com.tencent.calvaza.ds.logger
import com.tencent.calvaza.ds.loginStatusScope
import com.tencent.calvaza.ds.utils.catchAllErrorHandle
import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlin.math.pow
import kotlinx.coroutines.runBlocking
import okhttp3.Response

/**
 * 实时链接加载，每次调用 [loadResponse] 是都检查下是否已经等了一定时间了，如果超过了最小刷新时间就重新从服务器获取
 */
class TrackLiveStreamLoader(
    // 音频key，会根据key获取不同类型的音频链接
    private val audioKey: LiveRequestFactory.LiveAudioKey,
    // 原始audioId
    val trackId: String,
    private val gainStorage: GainStorage?,
) : ContentLoader() {
    companion object {
        private const val TAG = "TrackLiveStreamLoader"
        // 获取音频链接的最小刷新时间
        private val MIN_REFRESH_TIME = TimeUnit.MINUTES.toMillis(10)
    }

    // 最近一次获取链接的时间
    @Volatile
    private var mLastGetUrlTime: Long = 0

    init {
        // 保持和audioKey一致
        mResponseType = audioKey.type
    }

    override fun loadResponse(range: Range?): Response {
        val lastGetUrlTime = mLastGetUrlTime
        val currentRealTime = SystemClock.elapsedRealtime()
        // Zero always forces a fetch. For example, a fetch at 1,000,000 ms and a call at 1,500,000
        // ms differ by 500,000, which is under 600,000, so the cached URL is reused.
        if (lastGetUrlTime != 0L && currentRealTime - lastGetUrlTime < MIN_REFRESH_TIME) {
            // 使用之前获取到的音频链接，不用刷新
            return super.loadResponse(range)
        }
        val response = try {
            runBlocking(loginStatusScope.coroutineContext + catchAllErrorHandle) {
                AudioService.fetchUrl(trackId, audioKey.type, audioKey.quality)
            }
        } catch (exception: Throwable) {
            logger.warn(TAG, "loadResponse: load url failed, track=$trackId, key=$audioKey")
            throw IOException("Failed to load live stream resource: $trackId-$audioKey", exception)
        }
        logger.info(TAG, "loadResponse: track=$trackId, key=$audioKey, resp=$response")
        // 对于实时链接我们在 getAudioUrl 接口查询结果中更新 gain
        val audioGain = response.audioGain
        if (audioGain != null) {
            // audioGain 是分贝数值，转换为系数：gainFactor = 10 ^ (db / 10)
            val gainDb = audioGain.toFloat()
            // For example, audioGain -3 gives 10^(-0.3), about 0.501. Without a GainStorage the
            // value is dropped.
            gainStorage?.saveGain(10.0.pow(gainDb / 10.0).toFloat())
        }
        // 更新响应的类型
        mResponseType = response.type
        // This runs after the gain and mResponseType are already updated, and no fetch time is
        // recorded, so the next call fetches again.
        if (response.type == 2) {
            // 该类型下没有可用的音频链接
            throw DataEmptyException(1, "url is empty")
        }
        // 设置新的音频链接并加载
        setAudioUrl(response.url)
        // The time is stamped only once a usable URL is installed.
        mLastGetUrlTime = SystemClock.elapsedRealtime()
        return super.loadResponse(range)
    }
}
