/*
 * Extension that waits on a Future and returns default() if get throws anything.
 */
package com.tencent.calvaza.audio.context

import java.util.concurrent.Future

fun <T> Future<T>.getOrElse(default: () -> T): T {
    return try {
        get()
    } catch (throwable: Throwable) {
        throwable.printStackTrace()
        default()
    }
}
