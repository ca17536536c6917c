/*
 * Search result for one user that also carries optional followingTime and followerTime dates and
 * an isNew flag. Equality compares user and the three match fields; hashCode leaves user out, so
 * items equal by equals still hash alike.
 */
package com.tencent.calvaza.followservice.domain

import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.userservice.domain.MatchType
import java.util.Date

class FollowSearchItem : UserSearchItem {
		override val user: User
		var followingTime: Date? = null
		var followerTime: Date? = null
		var isNew: Boolean = false

		constructor(user: User, type: MatchType = MatchType.None, matchedStart: Int = 0, matchedEnd: Int = 0) : super(type, matchedStart, matchedEnd) {
			this.user = user
		}

		override fun equals(other: Any?): Boolean {
			if (other is FollowSearchItem) {
				return user == other.user && matchType == other.matchType && matchedStart == other.matchedStart && matchedEnd == other.matchedEnd
			}

			return false
		}

		override fun hashCode(): Int {
			var result = 17
			result = 31 * result + matchType.hashCode()
			result = 31 * result + matchedStart
			result = 31 * result + matchedEnd
			return result
		}
	}
