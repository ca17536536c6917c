/*
 * One black-list entry: a time value and the user it concerns.
 */
package com.tencent.calvaza.blacklistservice.domain

import com.tencent.calvaza.model.domain.User

interface BlackListUserInterface {

    var time: Long

    var user: User?

}
