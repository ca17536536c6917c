/*
 * Abstract source of the speech engine, with one shared WXTTSLoader picked in the companion. It
 * starts the offline model preload, checks whether the current offline source has loaded, and
 * reads preload sentence counts and durations from feature flags.
 */
package com.tencent.calvaza.tts

import android.content.Context
import com.tencent.calvaza.ds.tts.TTSOfflineResourceLoader
import com.tencent.calvaza.tts.wxtts.FeatureInitPreloadDuration
import com.tencent.calvaza.tts.wxtts.FeatureInitPreloadNumber
import com.tencent.calvaza.tts.wxtts.FeatureLeadingPreloadDuration
import com.tencent.calvaza.tts.wxtts.FeaturePreloadDuration
import com.tencent.calvaza.tts.wxtts.FeaturePreloadNumber
import com.tencent.calvaza.tts.wxtts.WXTTSLoader
import com.tencent.calvaza.tts.wxtts.WXTTSSpeedComponent
import kotlinx.coroutines.runBlocking
import moai.feature.Features
import rx.Observable

abstract class TTSLoader {
    /**
     * The preload runs inside this call, and the returned Observable is empty, so subscribers only
     * see completion and never a Boolean.
     */
    fun downloadTTSModel(): Observable<Boolean> {
        TTSOfflineResourceLoader.preload()
        return Observable.empty()
    }

    fun checkModelError() {}
    abstract fun loadTTS(context: Context, sc: WXTTSSpeedComponent): TTSInterface
    /**
     * runBlocking blocks the calling thread until the suspending hasLoad() check returns.
     */
    open fun isTTSOfflineModelExist(): Boolean {
        return runBlocking { TTSOfflineResourceLoader.curWxTTSSourceType.hasLoad() }
    }

    fun ttsFirstPreloadSentence(): Int {
        return Features.get(FeatureInitPreloadNumber::class.java)
    }

    fun ttsLeadingPreloadSecond(): Int {
        return Features.get(FeatureLeadingPreloadDuration::class.java)
    }

    fun ttsInitPreloadSecond(): Int {
        return Features.get(FeatureInitPreloadDuration::class.java)
    }

    fun ttsPreloadSecond(): Int {
        return Features.get(FeaturePreloadDuration::class.java)
    }

    fun ttsPreloadSentence(): Int {
        return Features.get(FeaturePreloadNumber::class.java)
    }

    companion object {
        const val TAG = "TTSLoader"
        private val ttsLoader = arrayOf<WXTTSLoader>(
            WXTTSLoader()
        )

        /**
         * Always returns the array's single entry, which is created when the companion is first
         * initialised.
         */
        fun currentTTSLoader(): TTSLoader = ttsLoader[0]
    }
}
