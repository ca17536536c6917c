/*
 * Sentinels for book positions: Int.MIN_VALUE and the two values just above it mark undefined,
 * virtual and last-local-read chapters, while -1 and -2 denote the first two virtual chapters.
 */
package com.tencent.calvaza.book.model

object BookPositionDefine{
	const val UNDEFINED_CHAPTER_UID = Int.MIN_VALUE

	const val UNDEFINED_PAGE = -1001

	const val UNDEFINED_CHAPTER_IDX = Int.MIN_VALUE

	const val UNDEFINED_CHAR_POS = Int.MIN_VALUE
	const val FIRST_CHAPTER_UID = -1

	const val SECOND_CHAPTER_UID = -2

	const val VIRTUAL_CHAPTER_UID = Int.MIN_VALUE + 1
	const val LAST_LOCAL_READ_CHAPTER_UID = Int.MIN_VALUE + 2

	const val FAKE_PAGE_COUNT = 2
	const val FAKE_FIRST_PAGE = 0
	const val FAKE_SECOND_PAGE = 1
}
