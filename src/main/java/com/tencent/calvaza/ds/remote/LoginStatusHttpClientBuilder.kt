package com.tencent.calvaza.ds.remote

import com.tencent.calvaza.ds.DataSourceDsl
import com.tencent.calvaza.ds.debugMode
import com.tencent.calvaza.ds.remote.error.HttpErrorHandler

/**
 * Settings of the HTTP clients of a logged-in account: who turns HTTP failures into data-source
 * errors, and whether requests and responses are logged in full (the app's debug mode unless set).
 */
@DataSourceDsl
class LoginStatusHttpClientBuilder {
    var errorHandler: HttpErrorHandler? = null
    var debug: Boolean = runCatching { debugMode }.getOrDefault(false)
}
