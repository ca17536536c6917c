/*
 * Mutable record of a class name, an error count and a data string.
 */
package com.tencent.calvaza.offlineresend

open class OfflineRequestData {
    var clazz = ""
    var errorCount = 0
    var data = ""

    override fun toString(): String {
        return "OfflineRequestData(clazz='$clazz', errorCount=$errorCount, data='$data')"
    }
}
