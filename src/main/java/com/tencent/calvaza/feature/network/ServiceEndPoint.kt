/*
 * Defines the three hosts an environment supplies, implemented by Beta, Official, IpV6State and
 * NoLoginState.
 */
package com.tencent.calvaza.feature.network

import moai.feature.Feature

interface ServiceEndPoint : Feature {

    /**
     * 普通服务域名
     */
    fun url(): String

    /**
     * 微服务域名
     */
    fun microServiceURL(): String

    /**
     * ae服务域名
     */
    fun aeServiceURL(): String
}
