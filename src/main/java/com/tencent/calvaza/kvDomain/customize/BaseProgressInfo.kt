/*
 * Holds the progress fields shared by subclasses; updateTime starts at construction time.
 */
package com.tencent.calvaza.kvDomain.customize

import java.util.Date

open class BaseProgressInfo {
    var appId: String? = null
    var summary: String? = null
    var updateTime: Date = Date()
}
