package com.tencent.calvaza

/**
 * Resolves GiftService through WRKotlinService.of and returns it as GiftServiceInterface.
 */
internal object GiftServiceProvider : () -> com.tencent.calvaza.giftservice.GiftServiceInterface {
    override fun invoke(): com.tencent.calvaza.giftservice.GiftServiceInterface = com.tencent.calvaza.network.WRKotlinService.Companion.of(com.tencent.calvaza.giftservice.GiftService::class.java)
}
