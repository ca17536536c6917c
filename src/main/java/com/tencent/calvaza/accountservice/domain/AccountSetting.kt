/*
 * Marker annotation that is kept at runtime so reflection can detect it.
 */
package com.tencent.calvaza.accountservice.domain

@kotlin.annotation.Retention(AnnotationRetention.RUNTIME)
annotation class AccountSetting
