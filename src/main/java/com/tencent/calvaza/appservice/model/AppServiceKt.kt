/*
 * Gives a top-level appService() accessor that Java sees as AppServiceKt.appService().
 */
@file:JvmName("AppServiceKt")

package com.tencent.calvaza.appservice.model

import com.tencent.calvaza.network.WRKotlinService

fun appService() = 
		WRKotlinService.of(AppService::class.java)
