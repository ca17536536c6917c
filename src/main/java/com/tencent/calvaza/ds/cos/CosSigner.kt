/*
 * Builds the Authorization value for a COS request from temporary credentials using two chained
 * HMAC-SHA1 steps. genAuthorization derives a key from the sign time and canonicalizes the
 * parameters and headers through getHeadersSig. It then hashes the request description and signs
 * that hash with the derived key. sign passes empty builders for a PUT, then sets the
 * Authorization and x-cos-security-token headers.
 */
package com.tencent.calvaza.ds.cos

import com.soywiz.krypto.HMAC
import com.soywiz.krypto.sha1
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.header
import io.ktor.http.HeadersBuilder
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod
import io.ktor.http.ParametersBuilder
import io.ktor.http.encodeURLParameter
import io.ktor.util.StringValuesBuilder

/**
 * 生成cos请求的Authorization签名
 */
internal fun genAuthorization(startTimestamp: Long,
                              endTimestamp: Long,
                              secretKey: String,
                              secretId: String,
                              paramsBuilder: ParametersBuilder,
                              headerBuilder: HeadersBuilder,
                              method: HttpMethod,
                              path: String): String {
    // The same start;end window, e.g. 100 and 200 giving "100;200", is sent as both q-sign-time
    // and q-key-time.
    val signTime = "$startTimestamp;$endTimestamp"
    // The derived key is the lowercase hex text of this HMAC, and the bytes of that text key the
    // second HMAC.
    val signKey = HMAC.hmacSHA1(
        secretKey.toByteArray(),
        signTime.toByteArray()
    ).hexLower

    val (paramsKeys, paramsString) = getHeadersSig(paramsBuilder)
    val (headersKeys, headerString) = getHeadersSig(headerBuilder)

    val httpString = method.value.lowercase() + "\n" +
            path + "\n" +
            paramsString + "\n" +
            headerString + "\n"

    val stringToSign = "sha1\n" +
            "$signTime\n" +
            httpString.toByteArray().sha1().hex + "\n"

    val signature = HMAC.hmacSHA1(
        signKey.toByteArray(),
        stringToSign.toByteArray()
    ).hex

    return "q-sign-algorithm=sha1" +
            "&q-ak=" + secretId +
            "&q-sign-time=" + signTime +
            "&q-key-time=" + signTime +
            "&q-header-list=" + headersKeys +
            "&q-url-param-list=" + paramsKeys +
            "&q-signature=" + signature
}

private fun getHeadersSig(headersSig: StringValuesBuilder): Pair<String, String>{
    // Names are URL-encoded, lowercased and sorted, then deduplicated. toSet keeps the sorted
    // order for both returned strings.
    val sigKeys = headersSig.names()
        .asSequence()
         .map { it.encodeURLParameter().lowercase() }
        .sorted()
        .toSet() // 除去重复的key
    val sigHeaders = sigKeys.joinToString(";")


    val sigString = sigKeys.joinToString("&"){
        val key = it
        // The lookup uses the transformed name, and a missing value becomes an empty string.
        val value = headersSig[key]?.encodeURLParameter() ?: ""
        "$key=$value"
    }

    return Pair(sigHeaders, sigString)
}

/**
* 对[PutObjectRequest]进行签名
*/
internal fun HttpRequestBuilder.sign(request: PutObjectRequest, credentials: CosSessionCredentials) {
    val (start, end) = credentials.run { startTime to expiredTime }
    // Empty builders make both key lists and both canonical strings empty, so a path "/a.txt"
    // gives httpString "put\n/a.txt\n\n\n".
    val authorization = genAuthorization(
        start, end,
        credentials.secretKey, credentials.secretId,
        ParametersBuilder(),
        HeadersBuilder(),
        HttpMethod.Put, request.cosPath
    )
    header(HttpHeaders.Authorization, authorization)
    header("x-cos-security-token", credentials.token)
}
