package com.tencent.calvaza

/**
 * Resolves FollowService through WRKotlinService.of and exposes it only as its interface.
 */
internal object FollowServiceProvider : () -> com.tencent.calvaza.followservice.model.FollowServiceInterface {
    override fun invoke(): com.tencent.calvaza.followservice.model.FollowServiceInterface = com.tencent.calvaza.network.WRKotlinService.Companion.of(com.tencent.calvaza.followservice.model.FollowService::class.java)
}
