/*
 * Runs a callback on the main dispatcher and suspends the caller until it returns.
 */
package com.tencent.calvaza.audio

import com.tencent.calvaza.ds.getDispatcher
import kotlinx.coroutines.withContext

suspend fun invokeOnMain(action: () -> Unit) {
    withContext(getDispatcher().main) {
        action.invoke()
    }
}
