/*
 * Supplies the test-environment endpoints: hosts for the general, micro-service and ae services,
 * plus a display name from toString.
 */
package com.tencent.calvaza.feature.network

class Beta: ServiceEndPoint {

    override fun toString(): String {
        return "测试环境"
    }

    override fun url(): String {
        return "test-api.example"
    }

    override fun microServiceURL(): String {
        return "test-web.example"
    }

    override fun aeServiceURL(): String {
        return "203.0.113.10"
    }
}
