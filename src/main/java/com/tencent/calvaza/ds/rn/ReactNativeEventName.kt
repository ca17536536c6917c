package com.tencent.calvaza.ds.rn

/**
 * Names an event sent to React Native (ReactNativeService.sendEvent): name is what the bridge
 * sends and what the log prints.
 */
interface ReactNativeEventName {
    val name: String
}
