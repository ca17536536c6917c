package com.tencent.exposedclass

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.AnnotationTarget

/**
 * 一个所有public方法均暴露的class（即该calss不使用@skip标记）
 */
@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.SOURCE)
annotation class ExposeClass
