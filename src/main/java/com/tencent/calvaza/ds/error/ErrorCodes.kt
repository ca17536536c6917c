package com.tencent.calvaza.ds.error

/**
 * The error's code, or null when it carries none.
 */
fun Throwable.getErrorCode(): Int? = errorCode
