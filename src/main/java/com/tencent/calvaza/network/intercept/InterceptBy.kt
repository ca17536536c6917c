/*
 * Runtime annotation for functions and property accessors that names one Interceptor
 * implementation by KClass, so it can be read by reflection.
 */
package com.tencent.calvaza.network.intercept

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.AnnotationTarget
import kotlin.annotation.MustBeDocumented
import kotlin.reflect.KClass

@Target(AnnotationTarget.FUNCTION, AnnotationTarget.PROPERTY_GETTER, AnnotationTarget.PROPERTY_SETTER)
@Retention(AnnotationRetention.RUNTIME)
@MustBeDocumented
annotation class InterceptBy(val value: KClass<out Interceptor>)
