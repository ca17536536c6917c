/*
 * Supplies an OkHttpClient built by Networks.newHttpClientWithIntercept on each call.
 */
package com.tencent.calvaza

import com.tencent.calvaza.network.Networks
import okhttp3.OkHttpClient

object DownloaderHttpClientProvider : () -> OkHttpClient {
    override fun invoke() = Networks.newHttpClientWithIntercept()
}
