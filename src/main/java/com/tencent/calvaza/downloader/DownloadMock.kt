/*
 * Replays a local file through a HttpRequest's callbacks as if it had been downloaded. start calls
 * onPrepare, sets status 1 and reports empty headers with HTTP 200. It then streams the file in
 * 4096-byte chunks through onReceiveData, passing the file length as the content length, and
 * finishes with status 2 and onSuccess. An IOException instead goes through handleError, which
 * sets status 3 and calls onError. onComplete runs last in both cases, receiving the error or
 * null.
 */
package com.tencent.calvaza.downloader

import com.google.common.io.Closeables
import com.tencent.moai.downloader.delegate.RequestDelegate
import com.tencent.moai.downloader.network.HttpError
import com.tencent.moai.downloader.network.HttpRequest
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.net.HttpURLConnection
import okhttp3.OkHttpClient

/**
 * 使用src做mock数据，文件网络请求
 */

class DownloadMock constructor(private val path: String) : RequestDelegate {

    override fun setClient(okHttpClient: OkHttpClient) {}

    override fun start(httpRequest: HttpRequest) {
        httpRequest.onPrepare()
        httpRequest.getRequestStatus().setStatus(1)
        val headers = emptyMap<String, List<String>>()
        httpRequest.onReceiveHeader(headers, HttpURLConnection.HTTP_OK)
        //发送数据
        var error: HttpError? = null
        var inputStream: FileInputStream? = null
        try {
            val file = File(path)
            inputStream = FileInputStream(file)
            val buffer = ByteArray(4096)
            var n: Int
            val contentLength = file.length()
            do {
                n = inputStream.read(buffer)
                // Stops on end of file so that -1 is never passed to onReceiveData as a byte
                // count.
                if (n == -1) break
                httpRequest.onReceiveData(buffer, n, contentLength)
            } while (n != -1)
            httpRequest.getRequestStatus().setStatus(2)
            httpRequest.onSuccess(null)
        } catch (e: IOException) {
            // Error code 2 is paired with the exception message.
            error = handleError(httpRequest, 2, e.message)
        } finally {
            Closeables.closeQuietly(inputStream)
            httpRequest.onComplete(null, error)
        }
    }

    override fun abort(httpRequest: HttpRequest) {

    }

    private fun handleError(httpRequest: HttpRequest, errorCode: Int, errorMsg: String?): HttpError {
        val error = HttpError(errorCode, errorMsg)
        httpRequest.getRequestStatus().setStatus(3)
        httpRequest.onError(error, null)
        return error
    }

}
