/*
 * Top-level accessor for UserService through WRKotlinService.of, exposed to Java as
 * UserServiceKt.userService().
 */
@file:JvmName("UserServiceKt")

package com.tencent.calvaza.userservice.model

import com.tencent.calvaza.network.WRKotlinService

fun userService() = WRKotlinService.of(UserService::class.java)
