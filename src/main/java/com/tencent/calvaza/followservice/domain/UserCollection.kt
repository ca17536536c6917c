/*
 * Serves a sectioned user list to an indexed list view and searches it. sectionItems holds the
 * headers in display order and friendList the flat run of headers and UserItems built by
 * FollowUserHelper; positions map to sections through each header's offset and each row's
 * alphabet. search scans only the UserItems and returns matches grouped by match type.
 */
package com.tencent.calvaza.followservice.domain

import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.serviceholder.ServiceHolder
import com.tencent.calvaza.userservice.domain.MatchType

class UserCollection(private val sectionItems: Array<SectionItem?>, private val friendList: List<BaseItem>?, val friendCount: Int) : UserSearchList<UserSearchItem> {

	val sections: Array<out Any?>
		get() = sectionItems

	val count: Int
		get() = friendList?.size ?: 0

	fun getItem(position: Int): BaseItem {
		return friendList!![position] as BaseItem
	}

	/**
	 * Out-of-range indexes and null headers both map to position 0.
	 */
	fun getPositionForSection(sectionIndex: Int): Int {
		return if (sectionIndex < 0 || sectionIndex >= sectionItems.size) {
			0
		} else sectionItems[sectionIndex]?.offset ?: 0

	}

	/**
	 * Returns the first header whose alphabet equals the row's, by linear scan, so preferred users
	 * map to the prefer header; empty lists, bad positions and unmatched letters give 0.
	 */
	fun getSectionForPosition(position: Int): Int {
		if (!isEmpty && position >= 0 && position < count) {
			val alphabet = getItem(position).alphabet
			val len = sectionItems.size
			for (i in 0 until len) {
				val item = sectionItems[i]
				if (item != null && item.alphabet == alphabet) {
					return i
				}
			}
		}
		return 0
	}

	val isEmpty: Boolean
		get() = count == 0

	override fun search(target: String): List<UserSearchItem> {
		if (target.length == 0 || sectionItems.size == 0 || friendList == null || friendList.isEmpty()) {
			return ArrayList()
		}

		val searchNameList = ArrayList<FriendSearchItem>()
		val searchNameLatinList = ArrayList<FriendSearchItem>()
		val searchRemarkList = ArrayList<FriendSearchItem>()
		val searchRemarkLatinList = ArrayList<FriendSearchItem>()
		val searchNickList = ArrayList<FriendSearchItem>()
		val searchNickLatinList = ArrayList<FriendSearchItem>()

		// matchUser writes the match start and end into this shared array on each call; the two
		// values are copied into each new item at once.
		val matchedRange = IntArray(2)
		for (i in friendList.indices) {
			val baseItem = friendList[i]
			if (baseItem !is UserItem) {
				continue
			}
			val user = baseItem.user

			val type = ServiceHolder.userHelper.matchUser(user, target, matchedRange)
			when (type) {
				MatchType.Name -> searchNameList.add(FriendSearchItem(user, type, matchedRange[0], matchedRange[1]))
				MatchType.NameLatin -> searchNameLatinList.add(FriendSearchItem(user, type, matchedRange[0], matchedRange[1]))
				MatchType.Remark -> searchRemarkList.add(FriendSearchItem(user, type, matchedRange[0], matchedRange[1]))
				MatchType.RemarkLatin -> searchRemarkLatinList.add(FriendSearchItem(user, type, matchedRange[0], matchedRange[1]))
				MatchType.Nick -> searchNickList.add(FriendSearchItem(user, type, matchedRange[0], matchedRange[1]))
				MatchType.NickLatin -> searchNickLatinList.add(FriendSearchItem(user, type, matchedRange[0], matchedRange[1]))
				else -> {
				}
			}
		}

		// Each group is sorted by matchedStart, then appended in the fixed order Name, NameLatin,
		// Remark, RemarkLatin, Nick, NickLatin; users whose type is none of these are dropped.
		if (!searchNameList.isEmpty()) {
			searchNameList.sort()
		}

		if (!searchNameLatinList.isEmpty()) {
			searchNameLatinList.sort()
		}

		if (!searchRemarkList.isEmpty()) {
			searchRemarkList.sort()
		}

		if (!searchRemarkLatinList.isEmpty()) {
			searchRemarkLatinList.sort()
		}

		if (!searchNickList.isEmpty()) {
			searchNickList.sort()
		}

		if (!searchNickLatinList.isEmpty()) {
			searchNickLatinList.sort()
		}

		var ret = ArrayList<UserSearchItem>()
		ret.addAll(searchNameList)
		ret.addAll(searchNameLatinList)
		ret.addAll(searchRemarkList)
		ret.addAll(searchRemarkLatinList)
		ret.addAll(searchNickList)
		ret.addAll(searchNickLatinList)

		return ret
	}

}
