/*
 * Holds a document's link, source, icon, an optional thumbnail list, and whether its content can
 * be fetched.
 */
package com.tencent.calvaza.review.doc.model

class DocInfo {
    var thumbnails: List<String>? = null
    var docUrl: String = ""
    var source: String = ""
    var icon: String = ""
    var canGetContent: Boolean = false
}
