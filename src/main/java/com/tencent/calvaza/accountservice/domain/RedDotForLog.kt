/*
 * Log red-dot kinds, each a bit by ordinal: Discover 1, Shelf 2, PersonalCount 64.
 */
package com.tencent.calvaza.accountservice.domain

enum class RedDotForLog {
    Discover, Shelf, TimeLine, TimeLineCount, Personal, OsslogDefine, PersonalCount;

    private val bit: Int

    init {
        bit = 1 shl ordinal
    }

    fun bit(): Int {
        return bit
    }
}
