/*
 * Keeps a single OkHttpClient in a mutable property of a process-wide object, so it can be
 * replaced at runtime.
 */
package com.tencent.calvaza.audio.player.exo.upstream.http

import okhttp3.OkHttpClient

object OkHttpHelper {
        var instance  = OkHttpClient()

}
