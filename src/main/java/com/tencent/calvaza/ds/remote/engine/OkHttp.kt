package com.tencent.calvaza.ds.remote.engine

import io.ktor.client.engine.HttpClientEngine
import io.ktor.client.engine.HttpClientEngineFactory

/**
 * Engine factory for `HttpClient(OkHttp) { engine { preconfigured = client } }`: a Ktor client
 * engine that runs its requests on an OkHttp 3 client.
 */
public object OkHttp : HttpClientEngineFactory<OkHttpConfig> {
    override fun create(block: OkHttpConfig.() -> Unit): HttpClientEngine =
        OkHttpEngine(OkHttpConfig().apply(block))
}
