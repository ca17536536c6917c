/*
 * Gives callers an MpService instance obtained through WRKotlinService.
 */
@file:JvmName("MpServiceKt")

package com.tencent.calvaza.mpservice

import com.tencent.calvaza.network.WRKotlinService

fun mpService(): MpService {
    return WRKotlinService.of(MpService::class.java)
}
