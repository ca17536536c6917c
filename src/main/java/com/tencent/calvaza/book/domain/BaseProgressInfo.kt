/*
 * Shared progress fields; updateTime defaults to the moment of construction.
 */
package com.tencent.calvaza.book.domain

import java.util.Date

open class BaseProgressInfo {
    var appId: String? = null
    var summary: String? = null
    var updateTime: Date = Date()
}
