/*
 * Throw helpers; their Nothing return type lets callers use them as expressions, such as after ?:.
 */
@file:JvmName("DataSourceExceptionKt")

package com.tencent.calvaza.ds.error

fun dsError(code: Int, message: String = ""): Nothing =
    throw DataSourceException(code, message)

fun loginError(): Nothing =
    throw NeedLoginException()
