/*
 * Row with an alphabet; companion holds user and section row type codes.
 */
package com.tencent.calvaza.followservice.domain

abstract class BaseItem(val alphabet: Char) {
	abstract val type: Int

	companion object {
		var ITEM_TYPE_USER = 0
		var ITEM_TYPE_SECTION = 1
		var ITEM_TYPE_COUNT = 2
	}
}
