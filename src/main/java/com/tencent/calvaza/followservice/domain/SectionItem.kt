package com.tencent.calvaza.followservice.domain

class SectionItem(ch: Char, description: String = "", val offset: Int = 0) : BaseItem(ch) {// offset: index in the item list where this section starts
	public var description: String = description // shown for the section, falls back to the alphabet when empty
		get() = if (field.isEmpty()) alphabet.toString() else field
		/**
		 * Only the constructor sets this. An empty value reads back as the letter, so the getter
		 * never returns empty.
		 */
		private set

	override val type: Int
		get() = BaseItem.ITEM_TYPE_SECTION

	override fun toString(): String {
		return alphabet.toString()
	}
}
