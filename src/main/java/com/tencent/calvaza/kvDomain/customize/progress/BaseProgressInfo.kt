/*
 * Shared mutable fields for progress records; updateTime defaults to the moment the object is
 * created.
 */
package com.tencent.calvaza.kvDomain.customize.progress

import java.util.Date

/**
 * 阅读进度基类，记录一些共有的属性
 */
@Suppress("MemberVisibilityCanBePrivate")
open class BaseProgressInfo {
    var appId: String? = null
    var installId: String? = null
    var summary: String? = null
    var synckey: Long = 0L
    var updateTime = Date()
}
