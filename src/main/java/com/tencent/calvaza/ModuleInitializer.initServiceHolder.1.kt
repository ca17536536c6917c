package com.tencent.calvaza

/**
 * Resolves BlackListService through WRKotlinService.of and exposes it only as its interface.
 */
internal object BlackListServiceProvider : () -> com.tencent.calvaza.blacklistservice.model.BlackListServiceInterface {
    override fun invoke(): com.tencent.calvaza.blacklistservice.model.BlackListServiceInterface = com.tencent.calvaza.network.WRKotlinService.Companion.of(com.tencent.calvaza.blacklistservice.model.BlackListService::class.java)
}
