/*
 * Holds the three HTTP clients that GlobalClientWrapperBuilder.build assembles.
 */
package com.tencent.calvaza.ds.remote

import io.ktor.client.HttpClient

class GlobalClientWrapper(
  val globalClient: HttpClient,
  val reportClient: HttpClient,
  val downloadClient: HttpClient,
)
