package com.tencent.calvaza.comic.extra

/**
 * The Java class of [T], the form the service lookups (`WRKotlinService.of`) take.
 */
internal inline fun <reified T : Any> kClass(): Class<T> = T::class.java
