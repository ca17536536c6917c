package com.tencent.calvaza

/**
 * Resolves MemberCardService through WRKotlinService.of and returns only its interface type.
 */
internal object MemberCardServiceProvider : () -> com.tencent.calvaza.membercardservice.model.MemberCardServiceInterface {
    override fun invoke(): com.tencent.calvaza.membercardservice.model.MemberCardServiceInterface = com.tencent.calvaza.network.WRKotlinService.Companion.of(com.tencent.calvaza.membercardservice.model.MemberCardService::class.java)
}
