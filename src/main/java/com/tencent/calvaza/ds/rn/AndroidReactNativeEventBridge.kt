/*
 * Turns native events into React Native maps and queues them for delivery, and forwards calls from
 * the JavaScript side to ReactNativeService, with their parameters converted to JSON only when the
 * service asks for them. sendEvent drops the event while SoLoader is not initialized, and also
 * drops it when the JSON cannot be converted. Otherwise it tags the writable map with the event
 * name under "subevent" and suspends on the channel until there is room.
 */
package com.tencent.calvaza.ds.rn

import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableMap
import com.facebook.soloader.SoLoader
import com.tencent.calvaza.ds.logger

import kotlinx.coroutines.channels.Channel
import kotlinx.serialization.json.JsonObject

object AndroidReactNativeEventBridge : ReactNativeEventBridge {

    @Volatile
    private var isInit = false

    private const val TAG = "AndroidReactNativeEventBridge"

    /**
     * Buffers up to five events; once it is full, send suspends, so a slow consumer holds up every
     * sender.
     */
    val eventChannel = Channel<ReactNativeEvent>(5)

    // Caches a positive result; keeps asking SoLoader until it reports initialized.
    private fun checkReactNativeIsInitialized(): Boolean {
        if (isInit) return true
        isInit = SoLoader.isInitialized()
        return isInit
    }

    class ReactNativeEvent(val originEvent: Any, val eventMap: WritableMap)

    fun onMethodCalled(name: String, params: ReadableMap): Boolean {
        return ReactNativeService.onMethodCalled(name) { params.toJson() }
    }

    fun onMethodCalled(name: String, params: ReadableMap, promise: ReactNativePromise): Boolean {
        return ReactNativeService.onMethodCalled(name, promise) { params.toJson() }
    }

    override suspend fun sendEvent(name: String, event: Any, eventJson: JsonObject) {
        if (!checkReactNativeIsInitialized()) {
            logger.debug(TAG, "sendEvent: not init $name $eventJson, just ignored")
            return
        }
        val rnEvent = try {
            eventJson.getRnWriteableMap()
        } catch (t: Throwable) {
            logger.warn(TAG, "sendEvent: $name $eventJson failed", t)
            return
        }.apply {
            putString("subevent", name)
        }
        eventChannel.send(ReactNativeEvent(event, rnEvent))
    }
}
