/*
 * Holds the account vid and access token that request interceptors attach.
 */
package com.tencent.calvaza.network.interceptor

data class LoginInfo (
        var vid: String?,
        var accessToken: String?
)
