package com.tencent.calvaza.ds.remote.engine

import io.ktor.client.engine.HttpClientEngineConfig
import okhttp3.OkHttpClient

/**
 * Configuration of the [OkHttp] engine.
 */
public class OkHttpConfig : HttpClientEngineConfig() {
    /**
     * A client already set up by the app (interceptors, timeouts, connection pool). When set, the
     * engine sends every request through it; when null the engine builds a plain client of its own.
     */
    public var preconfigured: OkHttpClient? = null

    internal var configBlocks: MutableList<OkHttpClient.Builder.() -> Unit> = mutableListOf()

    /**
     * Adjusts the client the engine uses (applied on top of [preconfigured] when it is set).
     */
    public fun config(block: OkHttpClient.Builder.() -> Unit) {
        configBlocks.add(block)
    }
}
