/*
 * Holds document fields; strings default to empty, thumbnails to null.
 */
package com.tencent.calvaza.model.customize

class DocInfo {
    var thumbnails: List<String>? = null
    var canGetContent = false
    var docUrl: String = ""
    var source: String = ""
    var icon: String = ""
}
