/*
 * Invokes the callback directly, on whatever dispatcher the calling coroutine uses.
 */
package com.tencent.calvaza.audio

internal suspend fun invokeFailAction(action: () -> Unit) = action.invoke()
