/*
 * Card type and day count; two cards are equal when both fields match, and they print as "type:x
 * day:n".
 */
package com.tencent.calvaza.home.storyFeed.model

class MCardInfo {
    var type: String = ""
    var day: Int = 0
    override fun equals(other: Any?): Boolean {
        return other is MCardInfo && other.type == type && other.day == day
    }

    override fun toString(): String {
        return StringBuilder("type:").append(type).append(" day:").append(day).toString()
    }
}
