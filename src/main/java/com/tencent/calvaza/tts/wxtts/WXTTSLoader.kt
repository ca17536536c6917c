/*
 * Loads the native TTS libraries and builds the TTS engine. loadTTS loads calvaza-tts and then
 * hwTTS through NativeSafeLoader and reports the load times from a coroutine. It then blocks until
 * the offline TTS resources finish downloading. Last, it wraps a WXTTSOfflineProxy in a
 * WXTTSProxy, and both share the given speed component.
 */
package com.tencent.calvaza.tts.wxtts

import android.content.Context
import android.os.Build
import android.os.Looper
import android.util.Log
import com.tencent.calvaza.brandutil.BrandUtil
import com.tencent.calvaza.buscollect.WRBusCollect
import com.tencent.calvaza.ds.loginStatusScopeNullable
import com.tencent.calvaza.ds.tts.TTSOfflineResourceLoader
import com.tencent.calvaza.soloader.NativeSafeLoader
import com.tencent.calvaza.tts.TTSInterface
import com.tencent.calvaza.tts.TTSLoader
import com.tencent.calvaza.tts.wxtts.offline.WXTTSOfflineProxy
import com.tencent.calvaza.tts.wxtts.online.WXTTSProxy
import com.tencent.calvaza.util.WRLog
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

class WXTTSLoader : TTSLoader() {

	@Throws(InterruptedException::class)
	override fun loadTTS(context: Context, sc: WXTTSSpeedComponent): TTSInterface {
		// Loading on the main thread only logs a warning with a stack trace; the work still runs,
		// so the runBlocking wait below would block the main thread.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			WRLog.tts(Log.WARN, "TTSLoader", "loadTTS: at main thread", Throwable())
		}
		val startTime = System.currentTimeMillis()
		NativeSafeLoader.safeLoadLibrary(context) {
			System.loadLibrary("calvaza-tts")
			val calvazaEndTime = System.currentTimeMillis()
			System.loadLibrary("hwTTS")
			val hwEndTime = System.currentTimeMillis()

			// The report runs asynchronously and is skipped when loginStatusScopeNullable is null;
			// the catch swallows any failure, so reporting cannot break loading. Example:
			// timestamps 0, 40 and 100 give a calvaza cost of 40, an hwTTS cost of 60 and a total
			// of 100.
			loginStatusScopeNullable?.launch{
				try {
					val calvazaCost = calvazaEndTime-startTime
					val hwCost = hwEndTime - calvazaEndTime
					val totalCost = hwEndTime - startTime
					WRLog.log(Log.INFO, "WXTTSLoader", "loadLibrary calvaza cost:$calvazaCost hwTTS cost:$hwCost total cost:$totalCost")
					//log to bus
					WRBusCollect.logPerformance(
							"WXTTSLoader",
							calvazaCost,
							hwCost,
							BrandUtil.getBrandName(),
							Build.VERSION.SDK_INT.toString(),
							totalCost)
				}catch (e:Throwable){

				}
			}
		}

		// Suspends the calling thread until the current offline resource download is over; the
		// returned state is only logged below.
		val fileState = runBlocking {
			TTSOfflineResourceLoader.curWxTTSSourceType.waitingDownloadOver()
		}
        WRLog.tts(Log.DEBUG,"TTSLoader","loadTTS: load res over $fileState")
        val offline = WXTTSOfflineProxy(sc)
		return WXTTSProxy(offline, sc)
	}
}
