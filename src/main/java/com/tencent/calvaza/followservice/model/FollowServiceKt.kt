/*
 * Returns the FollowService from WRKotlinService; Java calls it through FollowServiceKt.
 */
@file:JvmName("FollowServiceKt")

package com.tencent.calvaza.followservice.model

import com.tencent.calvaza.network.WRKotlinService

fun followService(): FollowService = WRKotlinService.of(FollowService::class.java)
