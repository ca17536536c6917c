package com.tencent.calvaza

/**
 * Resolves PayService through WRKotlinService.of and exposes it only as its interface.
 */
internal object PayServiceProvider : () -> com.tencent.calvaza.payservice.model.PayServiceInterface {
    override fun invoke(): com.tencent.calvaza.payservice.model.PayServiceInterface = com.tencent.calvaza.network.WRKotlinService.Companion.of(com.tencent.calvaza.payservice.model.PayService::class.java)
}
