/*
 * Caches one TTS speed in a volatile field, keyed by either a book id or an MpListType. On a key
 * change it reads the stored speed from TTSService with a blocking call. getSpeed returns the
 * cached speed or loads and re-caches it, and getSpeedAsCommon converts it to a common player
 * speed. setSpeed only updates the cache when the key matches.
 */
package com.tencent.calvaza.tts.wxtts

import com.tencent.calvaza.ds.mp.MpListType
import com.tencent.calvaza.ds.player.ReactNativePlayerService
import com.tencent.calvaza.ds.tts.TTSAudioLoadService
import com.tencent.calvaza.ds.tts.TTSService

class WXTTSSpeedComponent {
	/**
	 * The cache key: at most one of bookId and mpListType is set, and both null stands for the
	 * default speed.
	 */
	private data class TtsSpeed(val bookId: String?, val mpListType: MpListType?, val speed: Int)

	/**
	 * Initialised with a blocking lookup of the default speed when the component is constructed.
	 */
	@Volatile
	private var mSpeed: TtsSpeed = (TTSService.blockingGetTTSSpeed(null, null).first as Number).let { TtsSpeed(null, null, it.toInt()) }
		set(value) {
			TTSAudioLoadService.ttsLogger.debug(TAG, "setSpeed: $value")
			field = value
		}
	val curSpeed: Int
		get() = mSpeed.speed

	/**
	 * A non-null mpListType takes precedence over bookId. An empty bookId misses a (null, null)
	 * cache but then reloads the default speed, so repeated empty ids always query TTSService.
	 */
	fun getSpeed(bookId: String?, mpListType: MpListType?): Int {
		val cache = mSpeed
		if (mpListType != null) {
			if (cache.mpListType == mpListType) {
				return cache.speed
			}
		} else if (cache.bookId == bookId) {
			return cache.speed
		}
		return if (mpListType != null) {
			(TTSService.blockingGetTTSSpeed(null, mpListType).first as Number).let {
				mSpeed = TtsSpeed(null, mpListType, it.toInt())
				it.toInt()
			}
		} else if (bookId.isNullOrEmpty()) {
			TTSService.blockingGetTTSSpeed(null, null).first.let {
				(it as Number).let {
					mSpeed = TtsSpeed(null, null, it.toInt())
					it.toInt()
				}
			}
		} else TTSService.blockingGetTTSSpeed(bookId, null).first.let {
			(it as Number).let {
				mSpeed = TtsSpeed(bookId, null, it.toInt())
				it.toInt()
			}
		}
	}

	/**
	 * CUSTOM_ID always yields 1 without touching the cache.
	 */
	fun getSpeedAsCommon(bookId: String?, mpListType: MpListType?): Float {
		if (bookId == "CUSTOM_ID") {
			return 1f
		}
		return ReactNativePlayerService.getTtsSpeedAsCommonSpeed(getSpeed(bookId, mpListType)).toFloat()
	}

	/**
	 * A speed for any other key is dropped, not cached, so a later getSpeed for that key reads it
	 * from TTSService.
	 */
	fun setSpeed(bookId: String?, mpListType: MpListType?, speed: Int) {
		if (mpListType != null) {
			if (mSpeed.mpListType == mpListType) {
				mSpeed = TtsSpeed(null, mpListType, speed)
			}
		} else {
			if (mSpeed.bookId == bookId) {
				mSpeed = TtsSpeed(bookId, null, speed)
			}
		}
	}

	companion object {
		private const val TAG = "WXTTSSpeedComponent"
	}
}
