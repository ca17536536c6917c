/*
 * Negative integer codes for dictionary search failures: auth, search, SSL handshake, too-frequent
 * requests, request timeout, network and other errors.
 */
package com.tencent.calvaza.reader.plugin.dictionary.cishu

object ErrorCode {
    const val ERROR_API_AUTH = -1000
    const val ERROR_API_SEARCH = -1001
    const val ERROR_SSL_HANDSHAKE = -1003
    const val ERROR_API_SEARCH_TOO_FREQUENTLY = -1004 // 请求太频繁
    const val ERROR_API_REQUEST_TIMEOUT = -1005        // 请求超时
    const val ERROR_NET = -1006                        // 网络错误
    const val ERROR_OTHER = -1007
}
