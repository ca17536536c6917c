/*
 * Mutable holder for an auto-reply's text, which may be null, and its interval.
 */
package com.tencent.calvaza.chat.domain

class AutoReply {
    var content: String? = null
    var intervaltime: Long = 0
}
