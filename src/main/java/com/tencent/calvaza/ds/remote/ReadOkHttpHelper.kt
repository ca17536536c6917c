/*
 * Builds Ktor HttpClients on top of preconfigured OkHttp clients for the data-source DSL. For the
 * Android context, a factory is handed to AndroidGlobalClientBuilder: download clients only get
 * request-cost tracking, and every other type gets the read feature. The result is stored in
 * clientWrapper. For the login-status wrapper, the caller's block builds one OkHttpClient, and
 * that client is wrapped twice, as an async and a sync Ktor client sharing the same error handler
 * and debug flag.
 */
package com.tencent.calvaza.ds.remote

import com.tencent.calvaza.ds.AndroidContextBuilder
import com.tencent.calvaza.ds.DataSourceDsl
import com.tencent.calvaza.ds.LoginStatusWrapperBuilder
import com.tencent.calvaza.ds.debugMode
import com.tencent.calvaza.ds.json.JsonObjectLocalization
import com.tencent.calvaza.ds.remote.engine.OkHttp
import com.tencent.calvaza.ds.remote.error.HttpErrorHandler
import io.ktor.client.HttpClient
import okhttp3.OkHttpClient

@DataSourceDsl
fun AndroidContextBuilder.client(
    localization: JsonObjectLocalization,
    block: AndroidGlobalClientBuilder.() -> Unit
) {
    // Non-download clients are built with no error handler and with debug set to true, whatever
    // debugMode is.
    val builder = AndroidGlobalClientBuilder { okHttpClient, type ->
        if (type == GlobalClientType.Download) {
            HttpClient(OkHttp) {
                engine { preconfigured = okHttpClient }
                install("RequestCostFeature", RequestCostFeature(debugMode))
            }
        } else {
            okHttpClient.parseKtorClient(localization, null, true)
        }
    }
    // The caller's block must finish configuring the builder before build() runs, so its settings
    // reach the wrapper.
    block(builder)
    clientWrapper = builder.build()
}

fun OkHttpClient.parseKtorClient(
    localization: JsonObjectLocalization,
    errorHandler: HttpErrorHandler?,
    debug: Boolean
): HttpClient {
    return HttpClient(OkHttp) {
        engine { preconfigured = this@parseKtorClient }
        installReadFeature(localization, errorHandler, debug)
    }
}

fun OkHttpClient.parseSyncKtorClient(
    localization: JsonObjectLocalization,
    errorHandler: HttpErrorHandler?,
    debug: Boolean
): HttpClient {
    return HttpClient(OkHttp) {
        engine { preconfigured = this@parseSyncKtorClient }
        installReadSyncFeature(localization, errorHandler, debug)
    }
}

@DataSourceDsl
fun LoginStatusWrapperBuilder.client(
    localization: JsonObjectLocalization,
    creator: LoginStatusHttpClientBuilder.() -> OkHttpClient,
) {
    val builder = LoginStatusHttpClientBuilder()
    // The creator runs against this builder, so errorHandler and debug are read only after the
    // creator has set them.
    val loginStatusClient = builder.creator()
    client = loginStatusClient.parseKtorClient(
        localization,
        builder.errorHandler,
        builder.debug
    )
    syncClient = loginStatusClient.parseSyncKtorClient(
        localization,
        builder.errorHandler,
        builder.debug
    )
}
