/*
 * Base for search results, holding the match type and matched character range and ordering results
 * by them. Match types fold into Name, Remark or Nick categories, each Latin variant sharing its
 * plain type's category.
 */
package com.tencent.calvaza.followservice.domain

import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.userservice.domain.MatchCategory
import com.tencent.calvaza.userservice.domain.MatchType

abstract class UserSearchItem protected constructor(val matchType: MatchType, val matchedStart: Int, val matchedEnd: Int) : Comparable<UserSearchItem> {

	private fun getMatchTypeCategory(): MatchCategory {
		when (matchType) {
			MatchType.Name, MatchType.NameLatin -> return MatchCategory.Name
			MatchType.Remark, MatchType.RemarkLatin -> return MatchCategory.Remark
			MatchType.Nick, MatchType.NickLatin -> return MatchCategory.Nick
			else -> return MatchCategory.None
		}
	}

	override fun compareTo(another: UserSearchItem): Int {
		val myCategory = this.getMatchTypeCategory()
		val anotherCategory = another.getMatchTypeCategory()

		// Same category, or either being None, orders by matchedStart alone, so a match at 0
		// precedes one at 3; otherwise the higher category value sorts later.
		if (myCategory === MatchCategory.None || anotherCategory === MatchCategory.None || myCategory === anotherCategory) {
			if (matchedStart == another.matchedStart) {
				return 0
			}
			return if (matchedStart < another.matchedStart) -1 else 1
		}

		return if (myCategory.value > anotherCategory.value) 1 else -1
	}

	abstract val user: User
}
