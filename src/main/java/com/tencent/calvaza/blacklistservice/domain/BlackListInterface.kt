/*
 * Shape of the black-list payload: the raw entries for each direction plus the User lists derived
 * from them.
 */
package com.tencent.calvaza.blacklistservice.domain

import com.tencent.calvaza.model.domain.User

interface BlackListInterface {

    var blacklist: List<BlackListUserInterface>?

    val blackListUser: List<User>

    var blackby: List<BlackListUserInterface>?

    val blackMeListUser: List<User>

}
