package com.tencent.calvaza.ds.remote

import com.tencent.calvaza.ds.json.JsonObjectLocalization
import com.tencent.calvaza.ds.json.KotlinxSerializer
import kotlinx.serialization.json.Json

/**
 * Bundles the JSON codec, serializer, success and error interceptors, localization and debug flag
 * that response JSON handling works with; debug defaults to false.
 */
internal class ResponseJsonFeatureContext(
    val json: Json,
    val serializer: KotlinxSerializer,
    val interceptor: JsonExecuteInterceptor,
    val localization: JsonObjectLocalization,
    val errorExecutor: ErrorExecuteInterceptor,
    val debug: Boolean = false
)
