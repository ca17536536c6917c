/*
 * Top-level accessor for the PayService instance that WRKotlinService builds. Java code sees it
 * through class PayServiceKt.
 */
@file:JvmName("PayServiceKt")

package com.tencent.calvaza.payservice.model

import com.tencent.calvaza.network.WRKotlinService

fun payService(): PayService = WRKotlinService.of(PayService::class.java)
