/*
 * Supplies the production endpoint set; toString gives the display name, and the three methods
 * return hosts without a scheme.
 */
package com.tencent.calvaza.feature.network

class Official: ServiceEndPoint {

    override fun toString(): String {
        return "正式环境"
    }

    override fun url(): String {
        return "api.example"
    }

    override fun microServiceURL(): String {
        return "micro.example"
    }

    override fun aeServiceURL(): String {
        return "events.example"
    }
}
