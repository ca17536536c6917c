/*
 * Supplies the endpoint set that makes HttpsOn fall back to http; its general host carries an
 * explicit port, and its micro-service host matches Beta.
 */
package com.tencent.calvaza.feature.network

class NoLoginState: ServiceEndPoint {

    override fun toString(): String {
        return "不校验登录态"
    }

    override fun url(): String {
        return "nologin-api.example:8080"
    }

    override fun microServiceURL(): String {
        return "test-web.example"
    }

    override fun aeServiceURL(): String {
        return "events.example"
    }
}
