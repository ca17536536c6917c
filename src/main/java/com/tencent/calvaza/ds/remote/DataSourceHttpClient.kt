/*
 * Exposes a ktor HttpClient named cosClient that implementations must provide.
 */
package com.tencent.calvaza.ds.remote

import io.ktor.client.HttpClient

interface DataSourceHttpClient {
  val cosClient: HttpClient
}
