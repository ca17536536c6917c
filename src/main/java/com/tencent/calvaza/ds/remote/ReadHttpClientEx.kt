/*
 * Extensions that install the read pipeline on an HttpClient config. Both register
 * ResponseJsonFeature with the debug flag, the localization and an error executor that wraps the
 * optional handler, and both finish with RequestCostFeature. The sync variant also sets
 * SyncKeyJsonExecuteInterceptor as the JSON interceptor and installs SyncKeyRequestFeature between
 * the two.
 */
package com.tencent.calvaza.ds.remote

import com.tencent.calvaza.ds.json.JsonObjectLocalization
import com.tencent.calvaza.ds.remote.error.ErrorHandlerExecuteInterceptor
import com.tencent.calvaza.ds.remote.error.HttpErrorHandler
import com.tencent.calvaza.ds.sync.SyncKeyJsonExecuteInterceptor
import com.tencent.calvaza.ds.sync.SyncKeyRequestFeature
import io.ktor.client.HttpClientConfig

fun HttpClientConfig<*>.installReadFeature(
  localization: JsonObjectLocalization,
  errorHandler: HttpErrorHandler?,
  debugMode: Boolean,
) {
  install("ResponseJsonFeature", ResponseJsonFeature {
    debug = debugMode
    this.localization = localization
    // The handler may be null; it goes as is into ErrorHandlerExecuteInterceptor.
    errorExecutor = ErrorHandlerExecuteInterceptor(errorHandler)
  })
  install("RequestCostFeature", RequestCostFeature(debugMode))
}

fun HttpClientConfig<*>.installReadSyncFeature(
  localization: JsonObjectLocalization,
  errorHandler: HttpErrorHandler?,
  debugMode: Boolean,
) {
  install("ResponseJsonFeature", ResponseJsonFeature {
    debug = debugMode
    interceptor = SyncKeyJsonExecuteInterceptor()
    this.localization = localization
    errorExecutor = ErrorHandlerExecuteInterceptor(errorHandler)
  })
  install("SyncKeyRequestFeature", SyncKeyRequestFeature())
  install("RequestCostFeature", RequestCostFeature(debugMode))
}
