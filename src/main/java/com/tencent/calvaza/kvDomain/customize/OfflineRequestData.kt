/*
 * Holds a pending request's class name, payload string and failure count, and toString prints all
 * three.
 */
package com.tencent.calvaza.kvDomain.customize

open class OfflineRequestData {
    var clazz : String = ""
    var errorCount : Int = 0
    var data : String = ""

    override fun toString(): String {
        return "OfflineRequestData(clazz='$clazz', errorCount=$errorCount, data='$data')"
    }
}
