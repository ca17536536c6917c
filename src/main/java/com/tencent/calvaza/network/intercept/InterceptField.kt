package com.tencent.calvaza.network.intercept

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.AnnotationTarget
import kotlin.annotation.MustBeDocumented

/**
 * Marks a request parameter that an [Interceptor] looks at. InterceptFunc reads it from the
 * method's parameter annotations at run time and hands the argument to [Interceptor.check] under
 * [value] ("Vid", "Vids", "reviewId", "bookInventoryId", "undo").
 */
@Target(AnnotationTarget.VALUE_PARAMETER)
@Retention(AnnotationRetention.RUNTIME)
@MustBeDocumented
annotation class InterceptField(val value: String)
