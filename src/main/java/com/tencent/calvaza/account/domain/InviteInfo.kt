/*
 * UserInfo extended with exchanged money, registration time and the recently read books.
 */
package com.tencent.calvaza.account.domain

import com.tencent.calvaza.model.domain.UserInfo

class InviteInfo : UserInfo() {
    var exchangedMoney: Int = 0
    var registTime: Long = 0
    var recentReadingBooks: List<String> = mutableListOf()
}
