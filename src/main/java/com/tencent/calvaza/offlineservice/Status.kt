/*
 * The two queue states: Pending lets canDownload() return true, while Working means a download was
 * started.
 */
package com.tencent.calvaza.offlineservice

enum class Status {
    Pending,
    Working
}
