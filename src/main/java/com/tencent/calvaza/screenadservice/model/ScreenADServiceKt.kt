/*
 * Top-level accessor returning the ScreenADService that WRKotlinService.of supplies for that
 * class.
 */
@file:JvmName("ScreenADServiceKt")

package com.tencent.calvaza.screenadservice.model

import com.tencent.calvaza.network.WRKotlinService

fun screenADService(): ScreenADService {
    return WRKotlinService.of(ScreenADService::class.java)
}
