/*
 * Streams an HTTP GET body through a caller-supplied callback and builds two consumers on top of
 * it: one that collects the body into memory and one that writes it to a file. download runs the
 * request, lets headerDecoder turn status and headers into a value T, then feeds each chunk read
 * from the body to block together with that value, and returns T when the stream ends.
 * downloadAsBytes and downloadToFile both make T a pair of the status and their sink, and check
 * the status only after the whole body has been read.
 */
package com.tencent.calvaza.ds.remote

import android.os.SystemClock
import com.tencent.calvaza.ds.downloadClient
import com.tencent.calvaza.ds.io.DataSourceByteVector
import com.tencent.calvaza.ds.io.DataSourceFileHandle
import com.tencent.calvaza.ds.io.DirPath
import com.tencent.calvaza.ds.io.use
import com.tencent.calvaza.ds.logger
import com.tencent.calvaza.ds.remote.error.ErrorInfo
import com.tencent.calvaza.ds.remote.error.HearHttpException
import com.tencent.calvaza.ds.utils.getCost
import io.ktor.client.request.prepareGet
import io.ktor.client.request.url
import io.ktor.client.statement.bodyAsChannel
import io.ktor.client.statement.request
import io.ktor.http.Headers
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpStatusCode
import io.ktor.http.isSuccess
import io.ktor.utils.io.ByteReadChannel
import kotlin.text.Charsets
import kotlinx.coroutines.withTimeout

object DownloadService {

    const val TAG = "DownloadService"

    /**
     * T is produced once from the response status and headers, passed unchanged to every block
     * call, and returned as the result, so it can carry a sink that block fills.
     */
    suspend fun <T> download(
        url: String,
        timeout: Long?,
        headerDecoder: (response: HttpStatusCode, Headers) -> T,
        block: suspend (header: T, bufferSize: Int, buffer: ByteArray) -> Unit,
    ): T {
        checkNetworkConnected()
        val startMills = SystemClock.elapsedRealtime()
        logger.info(TAG, "download: start $timeout $url")
        val operation: suspend () -> T = {
            val result = downloadClient.prepareGet { this.url(url) }.execute { response ->
                val module = response.request.url.encodedPath
                logger.debug(TAG, "download: get resp ${response.status.value} $module ${getCost(startMills)}")
                val header = headerDecoder(response.status, response.headers)
                logger.debug(TAG, "download: decode header $module ${getCost(startMills)}")
                val responseChannel: ByteReadChannel = response.bodyAsChannel()
                logger.debug(TAG, "download: ready to read content $module ${response.headers[HttpHeaders.ContentLength]} ${getCost(startMills)}")
                // 8 * 1024 + 4 gives a 8196-byte buffer, allocated once per request and reused for
                // every chunk.
                val bufferSize = 8 * 1024 + 4
                val buffer = ByteArray(bufferSize)
                //当readAvailable返回-1的时候说明读取完毕
                while (true) {
                    // A return of 0 skips block but keeps looping, and any positive value loops
                    // again, so only -1 ends the read.
                    val readLength = responseChannel.readAvailable(buffer, 0, buffer.size)
                    if (readLength > 0) {
                        // The same buffer array is refilled on the next read, so block must
                        // consume bytes 0 until readLength before it returns.
                        block(header, readLength, buffer)
                    }
                    if (readLength > -1) {
                        continue
                    }
                    break
                }
                header
            }
            logger.info(TAG, "download: end ${getCost(startMills)} $url")
            result
        }
        // The timeout spans connecting, header decoding and reading the whole body; when it
        // expires, withTimeout cancels the work and throws.
        return if (timeout != null) {
            withTimeout(timeout) {
                operation()
            }
        } else {
            operation()
        }
    }

    suspend fun downloadAsBytes(url: String): ByteArray {
        val resultPair = download(
            url = url,
            timeout = null,
            headerDecoder = { response, headers ->
                val contentLength = headers[HttpHeaders.ContentLength]?.toIntOrNull()
                response to DataSourceByteVector(contentLength ?: 16384)
            }
        ) { headerPair, readLength, buffer ->
            headerPair.second.write(buffer, 0, readLength)
        }
        val (response, buffer) = resultPair
        // The body is read in full before this check, so an error response's body ends up in
        // buffer as well.
        if (response.isSuccess()) {
            return buffer.toData()
        } else {
            // The error body is decoded as UTF-8 text for the message; if decoding throws or
            // yields an empty string, the status description is used instead.
            val msg = runCatching {
                String(buffer.toData(), Charsets.UTF_8)
            }.onFailure {
                logger.warn(TAG, "downloadAsBytes: encode msg failed", it)
            }.getOrDefault("").ifEmpty {
                response.description
            }
            throw HearHttpException(
                error = ErrorInfo(errorCode = response.value, errorMsg = msg),
                url = url,
            )
        }
    }

    suspend fun downloadToFile(url: String, filePath: DirPath): String? {
        val file = DataSourceFileHandle(filePath.absolutePath, true, true)
        try {
            // use closes the handle whether download returns or throws.
            return file.use {
                val (response, _) = download(
                    url,
                    null,
                    headerDecoder = { response, _ ->
                        response to file
                    }
                ) { _, readLength, buffer ->
                    file.write(buffer, 0, readLength)
                }
                // A non-success status returns null, and the bytes already written stay in the
                // file.
                if (response.isSuccess()) {
                    filePath.absolutePath
                } else {
                    null
                }
            }
        } catch (e: Throwable) {
            // Any failure, including a timeout, deletes the partial file; a failed delete is only
            // logged, so the original exception is always the one rethrown.
            runCatching {
                filePath.delete()
            }.onFailure {
                logger.warn(TAG, "downloadToFile: download failed and delete failed ${filePath.absolutePath}", it)
            }
            throw e
        }
    }
}
