/*
 * Collects OkHttp clients through DSL calls and turns them into ktor HttpClients with the parse
 * function when build runs. The global and report clients are required, and build throws
 * DataSourceException 10001 if either is unset. A missing download client falls back to the parsed
 * global client. Calling a setter again replaces the earlier client.
 */
package com.tencent.calvaza.ds.remote

import com.tencent.calvaza.ds.DataSourceDsl
import com.tencent.calvaza.ds.error.DataSourceException
import io.ktor.client.HttpClient
import okhttp3.OkHttpClient

class AndroidGlobalClientBuilder(private val parse: (OkHttpClient, GlobalClientType) -> HttpClient) {
  var globalClient: OkHttpClient? = null
  var downloadClient: OkHttpClient? = null
  var reportClient: OkHttpClient? = null

  @DataSourceDsl
  fun global(creator: () -> OkHttpClient) {
    globalClient = creator()
  }

  @DataSourceDsl
  fun download(creator: () -> OkHttpClient) {
    downloadClient = creator()
  }

  @DataSourceDsl
  fun report(creator: () -> OkHttpClient) {
    reportClient = creator()
  }

  fun build(): GlobalClientWrapper {
    val globalClient =
      this.globalClient?.let { parse(it, GlobalClientType.Global) } ?: throw DataSourceException(
        10001,
        "global client should be init"
      )
    val reportClient =
      this.reportClient?.let { parse(it, GlobalClientType.Report) } ?: throw DataSourceException(
        10001,
        "report client should be init"
      )
    val downloadClient =
      this.downloadClient?.let { parse(it, GlobalClientType.Download) } ?: globalClient
    return GlobalClientWrapper(globalClient, reportClient, downloadClient)
  }
}
