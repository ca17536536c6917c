/*
 * Sends an HTTPS PUT for one object through the shared report client, using the request's host and
 * path. The built request, the PutObjectRequest and the credentials then go to `sign`. The
 * response body text is wrapped as the result.
 */
package com.tencent.calvaza.ds.cos

import com.tencent.calvaza.ds.getReportClient
import io.ktor.client.request.request
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpMethod
import io.ktor.http.URLProtocol
import io.ktor.http.encodedPath
import io.ktor.http.userAgent

class CosService(
    val credentials: CosSessionCredentials,
) {
    suspend fun putObject(request: PutObjectRequest): PutObjectResult {
        val rsp = getReportClient().request {
            method = HttpMethod.Put
            userAgent("WeHear")
            url {
                protocol = URLProtocol.HTTPS
                host = request.requestHost
                // Assigned as-is, so cosPath must already be percent-encoded; Ktor does not encode
                // it again.
                encodedPath = request.cosPath
            }
            this.sign(request, credentials)
        }
        return PutObjectResult(rsp.bodyAsText())
    }
}
