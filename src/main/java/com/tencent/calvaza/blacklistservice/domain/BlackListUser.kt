/*
 * Wraps one black-list entry so entries can be sorted by time; compareTo returns 1 when the other
 * entry is later, so sorted() puts time 9 before 5.
 */
package com.tencent.calvaza.blacklistservice.domain

import com.tencent.calvaza.model.domain.User

class BlackListUser (blackListUserModel: BlackListUserInterface):
        Comparable<BlackListUser>, BlackListUserInterface by blackListUserModel{

    override var time: Long = 0

    override var user: User? = null

    override fun compareTo(another: BlackListUser): Int {
        return if (another.time > time) 1 else -1
    }

}
