/*
 * Runtime-visible marker for functions; it has no values, so only its presence can be checked.
 */
package com.tencent.calvaza.network.annotation

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.AnnotationTarget
import kotlin.annotation.MustBeDocumented

@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
@MustBeDocumented
annotation class Offline
