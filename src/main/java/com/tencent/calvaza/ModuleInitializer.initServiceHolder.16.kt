package com.tencent.calvaza

/**
 * Resolves LightTimeLineService through WRKotlinService.of on each call and exposes only its
 * interface.
 */
internal object LightTimeLineServiceProvider : () -> com.tencent.calvaza.lighttimelineservice.model.LightTimeLineServiceInterface {
    override fun invoke(): com.tencent.calvaza.lighttimelineservice.model.LightTimeLineServiceInterface = com.tencent.calvaza.network.WRKotlinService.Companion.of(com.tencent.calvaza.lighttimelineservice.model.LightTimeLineService::class.java)
}
