/*
 * List row for one user. Rows compare by alphabet first, then by madarinLatin ignoring case, so
 * each bucket sorts by those strings.
 */
package com.tencent.calvaza.followservice.domain

import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.serviceholder.ServiceHolder

class UserItem(ch: Char, val user: User) : BaseItem(ch), Comparable<UserItem> {

	override val type: Int
		get() = BaseItem.ITEM_TYPE_USER

	override fun compareTo(another: UserItem): Int {
		if (alphabet != another.alphabet) {
			return alphabet - another.alphabet
		}
		return ServiceHolder.userHelper.compareIgnoreCase(user.madarinLatin, another.user.madarinLatin)
	}

}
