/*
 * Picks the URL scheme: plain http when the current endpoint feature is NoLoginState, and https
 * otherwise.
 */
package com.tencent.calvaza.feature.network

import moai.feature.Features

class HttpsOn : Https {

    override fun schema(): String {

        if (Features.of(ServiceEndPoint::class.java) is NoLoginState) {
            return "http"
        }

        return "https"
    }
}
