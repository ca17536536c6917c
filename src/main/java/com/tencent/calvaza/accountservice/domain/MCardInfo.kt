/*
 * Card type and day count, equal only to another MCardInfo with the same type and day.
 */
package com.tencent.calvaza.accountservice.domain

class MCardInfo : MCardInfoInterface {
    override var day: Int = 0
    override var type: String = ""

    override fun equals(other: Any?): Boolean {
        return if (other is MCardInfo) other.type == type && other.day == day else false
    }

    override fun toString(): String {
        return "type:${type} day:${day}"
    }
}
