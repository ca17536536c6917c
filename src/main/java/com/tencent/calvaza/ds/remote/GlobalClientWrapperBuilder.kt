/*
 * DSL builder that collects the HTTP clients for a GlobalClientWrapper. Each inline setter runs
 * its creator at once and stores the result, so a later call replaces an earlier one. Once the
 * setters have run, build requires the global and report clients.
 */
package com.tencent.calvaza.ds.remote

import com.tencent.calvaza.ds.DataSourceDsl
import com.tencent.calvaza.ds.error.DataSourceException
import io.ktor.client.HttpClient

class GlobalClientWrapperBuilder {

  /**
   * PublishedApi lets the public inline setters write these internal fields.
   */
  @PublishedApi
  internal var globalClient: HttpClient? = null

  @PublishedApi
  internal var reportClient: HttpClient? = null

  @PublishedApi
  internal var downloadClient: HttpClient? = null

  @DataSourceDsl
  inline fun global(creator: () -> HttpClient) {
    globalClient = creator()
  }

  @DataSourceDsl
  inline fun report(creator: () -> HttpClient) {
    reportClient = creator()
  }

  @DataSourceDsl
  inline fun download(creator: () -> HttpClient) {
    downloadClient = creator()
  }

  @PublishedApi
  internal fun build(): GlobalClientWrapper {
    // A missing global or report client throws DataSourceException with code 10001, and the global
    // check runs first.
    val globalClient = globalClient ?: throw DataSourceException(
      10001,
      "global client should be init"
    )
    val reportClient = reportClient ?: throw DataSourceException(
      10001,
      "report client should be init"
    )
    // Downloads fall back to the global client when none is configured.
    return GlobalClientWrapper(
      globalClient = globalClient,
      reportClient = reportClient,
      downloadClient = downloadClient ?: globalClient
    )
  }
}
