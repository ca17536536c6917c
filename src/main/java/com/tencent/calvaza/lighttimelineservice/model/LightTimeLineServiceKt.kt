/*
 * Gives a top-level shortcut to the `LightTimeLineService` returned by `WRKotlinService.of`.
 */
@file:JvmName("LightTimeLineServiceKt")

package com.tencent.calvaza.lighttimelineservice.model

import com.tencent.calvaza.network.WRKotlinService

fun lightTimeLineService(): LightTimeLineService = WRKotlinService.of(LightTimeLineService::class.java)
