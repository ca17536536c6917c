/*
 * Holds a name, issue, images, share texts and url; every field except issue, which starts at 0,
 * is nullable.
 */
package com.tencent.calvaza.model.customizeDomain

class SenseExtra {
    var name: String? = null
    var issue: Int = 0
    var avatar: String? = null
    var cover: String? = null
    var shareIcon: String? = null
    var shareTitle: String? = null
    var shareDesc: String? = null
    var url: String? = null
}
