/*
 * Builds the sectioned, alphabetical list behind a user index. Users not in excludes are bucketed
 * by the first letter of madarinLatin into 26 letter slots and one catch-all slot, then flattened
 * A to Z with a SectionItem header before each bucket, after an optional preferred-users section.
 * Both header array and flat list go into a UserCollection.
 */
package com.tencent.calvaza.followservice

import android.util.SparseArray
import com.tencent.calvaza.followservice.domain.BaseItem
import com.tencent.calvaza.followservice.domain.SectionItem
import com.tencent.calvaza.followservice.domain.UserCollection
import com.tencent.calvaza.followservice.domain.UserItem
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.serviceholder.ServiceHolder
import kotlin.jvm.JvmStatic

object FollowUserHelper {
	private val TAG: String = "FollowUserHelper"

	@JvmStatic
	fun convertToUserCollection(users: List<User>?, preferUsers : List<User>, preferHint : String, excludes: Set<String>): UserCollection? {
		val begin = System.currentTimeMillis()

		// Null or empty input yields null rather than an empty collection.
		if (users == null || users.size <= 0) {
			return null
		}


		var sectionCount = 0
		val sectionList = SparseArray<MutableList<UserItem>>()
		val friendCount = users.size
		// sectionCount counts one header per non-empty bucket plus the preferred section, so
		// sectionItems below is sized exactly.
		if (!preferUsers.isEmpty()) {
			// first section
			sectionCount += 1
		}

		for (i in 0 until friendCount) {
			val user = users[i]
			if(excludes.contains(user.userVid)) {
				continue
			}

			var section: Char? = null

			val latin = user.madarinLatin

			// Leading LATIN_START or PINYIN_START markers are skipped and the first other
			// character is the section, except that after ESCAPE_CHARACTER the next character is
			// taken; a null madarinLatin leaves section null, sending the user to slot 26.
			if (latin != null) {
				// skip the leading latin/pinyin markers; the char after an escape is the section letter
				var j = 0
				while (j < latin.length) {
					val prefix = latin[j++]
					section = prefix
					if (prefix == ServiceHolder.userHelper.ESCAPE_CHARACTER) {
						if (j < latin.length) {
							section = latin[j]
						}
						break
					} else if (prefix != ServiceHolder.userHelper.LATIN_START && prefix != ServiceHolder.userHelper.PINYIN_START) {
						break
					}
				}
			}

			if (section != null && ServiceHolder.userHelper.isEnLetter(section)) {
				// 用拼音部分做hash
				section = ServiceHolder.userHelper.upCase(section)
				// Slot index is the uppercase letter minus 'A', so 'C' goes to slot 2.
				var list: MutableList<UserItem>? = sectionList.get(section.code - 'A'.code)
				if (list == null) {
					list = ArrayList()
					sectionCount += 1
					sectionList.put(section.code - 'A'.code, list)
				}
				list!!.add(UserItem(section!!, user))
			} else {
				var list: MutableList<UserItem>? = sectionList.get(26)
				if (list == null) {
					list = ArrayList()
					sectionCount += 1
					sectionList.put(26, list)
				}
				list!!.add(UserItem(ServiceHolder.userHelper.UNKNOWN_ALPHABET, user))
			}
		}

		val friendList = ArrayList<BaseItem>()

		val sectionItems = arrayOfNulls<SectionItem>(sectionCount)

		var offset = 0
		if (!preferUsers.isEmpty()) {
			// The preferred section sits at offset 0 and its users keep their given order,
			// unsorted.
			val preferSection = SectionItem(ServiceHolder.userHelper.PREFER_ALPHABET, preferHint, 0)
			sectionItems[offset++] = preferSection
			friendList.add(preferSection)

			for (user in preferUsers) {
				friendList.add(UserItem(ServiceHolder.userHelper.PREFER_ALPHABET, user))
			}
		}

		for (i in 0 until 26 + 1) {
			val items = sectionList.get(i)
			if (items != null) {
				// Offset is the header's own index in friendList; with two preferred users the
				// first letter header gets offset 3.
				val item = SectionItem(if (i == 26) ServiceHolder.userHelper.UNKNOWN_ALPHABET else ('A'.code + i).toChar(), "", friendList.size)
				sectionItems[offset++] = item
				friendList.add(item)
				// All items in a bucket share one alphabet, so UserItem.compareTo orders them by
				// madarinLatin.
				items.sort()
				friendList.addAll(items)
			}
		}


		val end = System.currentTimeMillis()
		String.format("Time consumed of convertToUserCollection:%d", (end - begin))
		return UserCollection(sectionItems, friendList, friendCount)
	}
}
