/*
 * Serves TTS requests for a book; clearing segment info drops the shared result cached under a
 * book-and-user key at once, skipping the two-hour throttle.
 */
package com.tencent.calvaza.tts.model

import com.tencent.calvaza.ds.album.TTSVoice
import com.tencent.calvaza.modelComponent.CalvaZaKotlinService
import moai.rx.TransformerShareTo
import rx.Observable
import java.util.concurrent.TimeUnit

class TTSService: CalvaZaKotlinService() {

    fun syncWxTTsVoice(bookId: String): Observable<TTSVoice> {
        return Observable.empty()
    }

    fun clearSegInfoCache(bookId: String, uid: Int) {
        // Book "b1" with uid 23 gives key "getSegInfob123".
        TransformDelayTillTwoHourOrCancel<Any?>("getSegInfo$bookId$uid").invalidateImmediately()
    }

    private class TransformDelayTillTwoHourOrCancel<T>(private val key: String) : TransformerShareTo<T>("TTSService", key) {
        /**
         * The first call only records the time; later ones invalidate only after over two hours.
         */
        override fun invalidateKey(key: Any) {
            if (lastInvalidateTime == 0L) {
                lastInvalidateTime = System.currentTimeMillis()
            } else if (System.currentTimeMillis() - lastInvalidateTime > TimeUnit.HOURS.toMillis(2)) {
                lastInvalidateTime = System.currentTimeMillis()
                super.invalidateKey(key)
            }
        }

        fun invalidateImmediately() {
            super.invalidateKey(key)
            lastInvalidateTime = System.currentTimeMillis()
        }

        companion object {
            /**
             * One timestamp is shared by every key and instance.
             */
            private var lastInvalidateTime: Long = 0
        }
    }

    fun prepareSegInfo(bookId: String, uid: Int) {
    }

    companion object {
        private const val TOKEN_KEY = "WXTTSToken"
    }
}
