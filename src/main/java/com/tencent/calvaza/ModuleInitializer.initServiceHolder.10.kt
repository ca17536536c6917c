package com.tencent.calvaza

/**
 * Resolves MpService through WRKotlinService.of and returns it as MpServiceInterface.
 */
internal object MpServiceProvider : () -> com.tencent.calvaza.mpservice.MpServiceInterface {
    override fun invoke(): com.tencent.calvaza.mpservice.MpServiceInterface = com.tencent.calvaza.network.WRKotlinService.Companion.of(com.tencent.calvaza.mpservice.MpService::class.java)
}
