/*
 * Exposes, under the Java class name OfflineServiceKt, a top-level shortcut returning what
 * WRKotlinService.of gives for OfflineService.
 */
@file:JvmName("OfflineServiceKt")

package com.tencent.calvaza.offlineservice.model

import com.tencent.calvaza.network.WRKotlinService

fun offlineService() = WRKotlinService.of(OfflineService::class.java)
