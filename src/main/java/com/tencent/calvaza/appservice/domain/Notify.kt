/*
 * Holds a notice's title, message, scheme and ok/cancel texts, all nullable.
 */
package com.tencent.calvaza.appservice.domain

class Notify {
    var msg : String? = null
    var scheme : String? = null
    var ok : String? = null
    var cancel : String? = null
    var title : String? = null
}
