/*
 * Adapts a lazily supplied ByteReadChannel into an OkHttp request body, and streams all of its
 * bytes into the sink each time OkHttp writes the request.
 */
package com.tencent.calvaza.ds.remote.engine

import io.ktor.utils.io.ByteReadChannel
import io.ktor.utils.io.jvm.javaio.toInputStream
import okhttp3.MediaType
import okhttp3.RequestBody
import okio.BufferedSink
import okio.source

/**
 * Request body that writes the content from a [ByteReadChannel].
 */
public class StreamRequestBody(
    private val contentLength: Long?,
    private val block: () -> ByteReadChannel
) : RequestBody() {
    /**
     * A null length becomes -1, which OkHttp reads as unknown length.
     */
    override fun contentLength(): Long = contentLength ?: -1

    override fun contentType(): MediaType? = null

    override fun writeTo(sink: BufferedSink) {
        block().toInputStream().source().use { source ->
            sink.writeAll(source)
        }
    }
}
