package com.tencent.exposedclass

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.AnnotationTarget

/**
 * 指定override的interface需要跳过
 * 当一个个interface以全名给出时，代表该interface下的所有方法都需要跳过
 * 以 类名#方法名 方式给出时，只有该方法需要跳过
 */
@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.SOURCE)
annotation class SkipOverride(val className: Array<String>)
