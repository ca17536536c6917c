package com.tencent.exposedclass

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.AnnotationTarget

/**
 * 给List ArrayList HashSet 等官方类指定接口。默认情况下ArrayList会继承java.util.ArrayList,但有的时候我们希望它继承java.util.List
 * 只给出简单名称的情况下，必须在包下的NeedProcessTypes中才能生效
 * */
@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.SOURCE)
annotation class SupperInterface(val className: Array<String>)
