package com.tencent.calvaza.ds.remote

import com.tencent.calvaza.ds.json.JsonObjectLocalization
import kotlinx.serialization.json.Json

/**
 * Mutable holder for optional response-JSON settings: every field starts null except debug, which
 * starts false, and it has no serializer field.
 */
class ResponseJsonFeatureContextBuilder {

    var json: Json? = null

    var interceptor: JsonExecuteInterceptor? = null

    var localization: JsonObjectLocalization? = null

    var errorExecutor: ErrorExecuteInterceptor? = null

    var debug: Boolean = false

}
