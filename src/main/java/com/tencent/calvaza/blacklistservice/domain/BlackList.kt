/*
 * Wraps a server black-list payload and turns its entries into User lists, newest first, marking
 * each user with the flag for its list.
 */
package com.tencent.calvaza.blacklistservice.domain

import com.tencent.calvaza.model.domain.User
import java.util.Date

class BlackList(blackListModal: BlackListInterface) : BlackListInterface by blackListModal {

    /**
     * Starts null, and while null blackListUser returns an empty list.
     */
    override var blacklist: List<BlackListUserInterface>? = null

    override var blackby: List<BlackListUserInterface>? = null

    override val blackListUser: List<User>
        get() {
            return blacklist?.map { blackList ->
                BlackListUser(blackList)
            }?.sorted()?.mapNotNull {
                it.user?.let { user ->
                    user.blackTime = Date(it.time * 1000)
                    user.isBlackList = true
                    user
                }
            } ?: listOf()
        }

    override val blackMeListUser: List<User>
        get() {
            return blackby?.map { blackMeList ->
                BlackListUser(blackMeList)
            }?.sorted()?.mapNotNull {
                it.user?.let { user ->
                    user.isBlackMe = true
                    user
                }
            } ?: listOf()
        }

}
