/*
 * OkHttp interceptor that points requests for three placeholder hosts at the endpoint values from
 * the ServiceEndPoint feature and strips the ktor default user agent. Requests to any other host
 * go through unchanged. A request to the TTS placeholder also gets an extra Host header when the
 * endpoint is a Beta one.
 */
package com.tencent.calvaza.ds.remote

import com.tencent.calvaza.ds.getLogger
import com.tencent.calvaza.feature.network.Beta
import com.tencent.calvaza.feature.network.ServiceEndPoint
import moai.feature.Features
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

/**
 * Rewrites placeholder hosts to the configured service endpoints and cleans up the ktor user agent.
 */
class DataSourceHostInterceptor : Interceptor {
  companion object {
    private const val TAG = "DataSourceHostInterceptor"
    private const val KTOR_DEFAULT_USER_AGENT = "Ktor client"
    private const val HEADER_KEY_AGENT = "user-agent"
    private const val HEADER_TTS_TEST_HOST = "Host"
    private const val HEADER_TTS_TEST_HOST_VALUE = "ae.host.example"

    /**
     * Only the host part of the URL is replaced, so scheme, path and query stay as they are. The
     * user-agent header is set when agent is non-null and removed otherwise.
     */
    private fun updateHost(orig: Request, host: String, agent: String?): Request {
      return orig.newBuilder().url(
        orig.url()
          .newBuilder()
          .host(host)
          .build()
      ).run {
        agent?.let {
          header(HEADER_KEY_AGENT, it)
        } ?: removeHeader(HEADER_KEY_AGENT)
      }.build()
    }
  }

  override fun intercept(chain: Interceptor.Chain): Response = chain.run {
    val request = request()

    // An empty agent or one equal to "Ktor client" becomes null, so the header is dropped. "Ktor
    // client;X" becomes "X" because the prefix and its semicolon are cut off. Any other agent is
    // kept as it is.
    val userAgent = request
      .header(HEADER_KEY_AGENT)
      ?.let { agent ->
        if (agent.isEmpty() || agent == KTOR_DEFAULT_USER_AGENT) {
          null
        } else if (agent.startsWith("$KTOR_DEFAULT_USER_AGENT;")) {
          agent.substring(KTOR_DEFAULT_USER_AGENT.length + 1)
        } else {
          agent
        }
      }

    val host = request.url().host()

    val url = when (host) {
      "service.placeholder.com" -> {
        Features.of(ServiceEndPoint::class.java).url()
      }
      "cloud.placeholder.com" -> {
        Features.of(ServiceEndPoint::class.java).microServiceURL()
      }
      "tts.placeholder.com" -> {
        Features.of(ServiceEndPoint::class.java).aeServiceURL()
      }
      else -> {
        getLogger().info(TAG, "intercept: no need changed host $host")
        // This early return means the user agent of a non-placeholder request is not changed.
        return@run proceed(request)
      }
    }

    getLogger().debug(TAG, "intercept: change $host to $url")

    val targetRequest = updateHost(request, url, userAgent).run {
      // The extra Host header is added only when the host is the TTS placeholder and the endpoint
      // is Beta.
      if (host != "tts.placeholder.com" || Features.of(ServiceEndPoint::class.java) !is Beta) {
        this
      } else {
        newBuilder()
          .addHeader(HEADER_TTS_TEST_HOST, HEADER_TTS_TEST_HOST_VALUE)
          .build()
      }
    }
    proceed(targetRequest)
  }
}
