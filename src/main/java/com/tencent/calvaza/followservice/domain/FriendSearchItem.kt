/*
 * Plain UserSearchItem for a user found by a UserCollection search; adds nothing else.
 */
package com.tencent.calvaza.followservice.domain

import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.userservice.domain.MatchType

class FriendSearchItem(override val user: User, type: MatchType, matchedStart: Int, matchedEnd: Int) : UserSearchItem(type, matchedStart, matchedEnd) {


}
