/*
 * Always answers plain http, unlike HttpsOn, which checks the endpoint.
 */
package com.tencent.calvaza.feature.network

class HttpsOff : Https {

    override fun schema(): String {
        return "http"
    }
}
