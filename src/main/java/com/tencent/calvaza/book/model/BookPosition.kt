/*
 * Holds a reader's mutable location in a book (chapter uid, chapter index, character position and
 * page offset) plus side records: a saved reading position, a style-change position, an anchor and
 * a pending jump to a chapter's last page. The convert methods fill the main location from local
 * progress, server progress, virtual pages or chapters. The recovery methods then reconcile it
 * against a WRReaderCursor: they fill placeholders from an old page, move to an existing chapter
 * and resolve anchors. Int.MIN_VALUE marks undefined uid, index and character fields, so
 * resetJumpPos followed by recoverPos rebuilds the location from the page that was shown.
 */
package com.tencent.calvaza.book.model

import android.util.Log
import androidx.compose.runtime.internal.StabilityInferred
import com.tencent.calvaza.kvDomain.customize.progress.BookProgressInfo
import com.tencent.calvaza.kvDomain.customize.progress.ProgressInfo
import com.tencent.calvaza.model.domain.Chapter
import com.tencent.calvaza.reader.cursor.VirtualPage
import com.tencent.calvaza.reader.cursor.WRReaderCursor
import com.tencent.calvaza.reader.cursor.WRReaderCursorImpl
import com.tencent.calvaza.util.WRLog

@StabilityInferred(parameters = 0)
class BookPosition {
	/**
	 * Every assignment, including those in constructors and convert methods, sets userActionPos
	 * back to true; only recoverPos sets it to false, after it derives the chapter from a page.
	 */
	var chapterUid = Int.MIN_VALUE
		set(value) {
			userActionPos = true
			field = value
		}
	var chapterIdx = Int.MIN_VALUE
	/**
	 * Treated as an HTML position by resetCharPosTranslateChange; Integer.MAX_VALUE means the
	 * chapter's end and -1 is handled by recoverPos as an invalid position.
	 */
	var charPos = Int.MIN_VALUE
	var pageOffset = 0

	/**
	 * Set by markJumpToChapterLastPage and read by recoverPos only when charPos is -1; cleared by
	 * resetJumpToChapterLastPage.
	 */
	var jumpToChapterUid = Int.MIN_VALUE
	var jumpToChapterLastPage = false
	/**
	 * Page offset saved with the reading record; checkRecoverPosition copies it back into
	 * pageOffset.
	 */
	var currentPageOffset = 0
	/**
	 * While true, resetCharPosTranslateChange leaves charPos alone; resetJumpPos clears it.
	 */
	var translatedPos = false

	// track last userAction position
	var userActionPos = true


	// record reading pos for recover
	var currentReadingUid = Int.MIN_VALUE
	var currentReadingIdx = Int.MIN_VALUE
	var currentReadingCharPos = Int.MIN_VALUE


	// record current anchor
	var anchorChapterUid = Int.MIN_VALUE
	/**
	 * A blank anchor is never resolved by checkRecoverAnchor.
	 */
	var anchor = ""
	// record style change pos for recover
	var styleChangeCharPos = Int.MIN_VALUE
	var styleChangeChapterUid = Int.MIN_VALUE

	/**
	 * Copies only chapterUid, charPos and pageOffset; chapterIdx and every side record start
	 * undefined in the copy.
	 */
	fun clone() = BookPosition(chapterUid, charPos, pageOffset)

	constructor()

	constructor(chapterUid: Int, charPos: Int) {
		this.chapterUid = chapterUid
		this.charPos = charPos
	}

	constructor(chapterUid: Int, charPos: Int, pageOffset: Int) {
		this.chapterUid = chapterUid
		this.charPos = charPos
		this.pageOffset = pageOffset
	}

	fun convertFormPos(chapterUid: Int, charPos: Int) = apply {
		this.chapterUid = chapterUid
		this.charPos = charPos
	}

	fun convertFormPos(chapterUid: Int, charPos: Int, pageOffset: Int) = apply {
		this.chapterUid = chapterUid
		this.charPos = charPos
		this.pageOffset = pageOffset
	}

	/**
	 * Takes the other object's reading record only if its uid is a real chapter and its char
	 * position is non-negative; the offset copied is that object's pageOffset, not its
	 * currentPageOffset.
	 */
	fun recordReadingPosition(bookPosition: BookPosition) {
		// 记录阅读位置
		if (WRReaderCursorImpl.isRealChapterUid(bookPosition.currentReadingUid)) {
			if (bookPosition.currentReadingCharPos >= 0) {
				WRLog.log(Log.INFO, TAG, "record readingPos:$bookPosition")
				currentReadingUid = bookPosition.currentReadingUid
				currentReadingIdx = bookPosition.currentReadingIdx
				currentReadingCharPos = bookPosition.currentReadingCharPos
				currentPageOffset = bookPosition.pageOffset
			}
		}
	}

	/**
	 * Copies the four main fields only; side records on this object stay as they are.
	 */
	fun convertFormPos(position: BookPosition) = apply {
		this.chapterUid = position.chapterUid
		this.chapterIdx = position.chapterIdx
		this.charPos = position.charPos
		this.pageOffset = position.pageOffset
	}


	/**
	 * Without usable progress, the position goes to the first virtual chapter and charPos is left
	 * unchanged; a stored virtual-chapter uid is likewise redirected to FIRST_CHAPTER_UID.
	 */
	fun convertFromLocalProgress(progressInfo: BookProgressInfo?): BookPosition {
		if (progressInfo != null && progressInfo.hasProgress()) {
			this.chapterUid = progressInfo.chapterUid
			this.charPos = progressInfo.chapterOffset
			this.pageOffset = progressInfo.pageOffset
			this.chapterIdx = progressInfo.chapterIdx

			if (this.chapterUid == BookPositionDefine.VIRTUAL_CHAPTER_UID) {
				this.chapterUid = BookPositionDefine.FIRST_CHAPTER_UID
			}
		} else {
			this.chapterUid = BookPositionDefine.FIRST_CHAPTER_UID
		}
		return this
	}


	/**
	 * Unlike the local variant, pageOffset is left unchanged and virtual uids are not remapped.
	 */
	fun convertFromServeProgress(progressInfo: ProgressInfo): BookPosition {
		this.chapterUid = progressInfo.chapterUid
		this.charPos = progressInfo.chapterOffset
		this.chapterIdx = progressInfo.chapterIdx
		return this
	}

	/**
	 * chapterIdx is made undefined, so tryFixInvalidUid would fall back to matching by uid.
	 */
	fun convertFromVirtualPage(virtualPage: VirtualPage): BookPosition {
		this.chapterUid = virtualPage.chapterUid()
		this.chapterIdx = UNDEFINED_CHAPTER_IDX
		this.charPos = virtualPage.data()
		return this
	}

	fun convertFromChapter(chapter: Chapter): BookPosition {
		this.chapterUid = chapter.chapterUid
		this.chapterIdx = chapter.chapterIdx
		this.charPos = 0
		return this
	}


	val isValid: Boolean
		get() = WRReaderCursorImpl.isRealChapterUid(this.chapterUid)

	fun isFirstVirtualChapter(): Boolean = chapterUid == BookPositionDefine.FIRST_CHAPTER_UID || chapterUid == BookPositionDefine.SECOND_CHAPTER_UID
	val isJumpToLastRead: Boolean
		get() = chapterUid == BookPositionDefine.LAST_LOCAL_READ_CHAPTER_UID
	val isJumpToUndefineChapter: Boolean get() = chapterUid == UNDEFINED_CHAPTER_UID

	/**
	 * Restores the pair saved by markStyleChangePos; after resetSupportPos both become undefined,
	 * which recoverPos can refill from a page.
	 */
	fun convertFromStylePos() {
		chapterUid = styleChangeChapterUid
		charPos = styleChangeCharPos
	}

	fun markJumpToChapterLastPage(jumpToChapterUid: Int) {
		WRLog.log(Log.INFO, TAG, "markJumpToChapterLastPage $jumpToChapterUid")
		this.jumpToChapterUid = jumpToChapterUid
		jumpToChapterLastPage = true
	}

	/**
	 * Unlike the other overload, currentReadingIdx is left unchanged and negative char positions
	 * are accepted.
	 */
	fun recordReadingPosition(readingChapterUid: Int, readingCharPos: Int, readingPageOffset: Int) {
		if (WRReaderCursorImpl.isRealChapterUid(readingChapterUid)) {
			currentReadingUid = readingChapterUid
			currentReadingCharPos = readingCharPos
			currentPageOffset = readingPageOffset
		}
	}


	fun markStyleChangePos(chapterUid: Int, charPos: Int) {
		styleChangeChapterUid = chapterUid
		styleChangeCharPos = charPos
	}


	/**
	 * Resolves placeholders against the layout of the page shown earlier. An undefined uid comes
	 * from oldPage's chapter, with virtual mapped to first, and userActionPos drops to false. An
	 * undefined charPos comes from getCharPosInPage. A charPos of -1 becomes the end of the marked
	 * chapter, or 0 if no mark exists.
	 */
	fun recoverPos(readerCursor: WRReaderCursor, oldPage: Int, vertical: Boolean) {
		// 位置未定义时从旧页码取回章节和字符位置
		if (chapterUid == UNDEFINED_CHAPTER_UID) {
			chapterUid = readerCursor.getChapterUidByPage(oldPage)
			if (chapterUid == BookPositionDefine.VIRTUAL_CHAPTER_UID) {
				chapterUid = BookPositionDefine.FIRST_CHAPTER_UID
			}
			userActionPos = false
			chapterIdx = UNDEFINED_CHAPTER_IDX
		}
		if (charPos == UNDEFINED_CHAR_POS) {
			charPos = readerCursor.getCharPosInPage(oldPage)
		}
		when (charPos) {
			-1 -> {
				// 无效字符位置：有标记时跳到标记章节末尾，否则跳到章首
				if (jumpToChapterLastPage) {
					chapterUid = jumpToChapterUid
					charPos = Integer.MAX_VALUE
				} else {
					charPos = 0
				}
			}
			else -> {
				// Horizontal mode only: if a chapter spans pages 10 to 14 and oldPage is 14,
				// charPos becomes MAX_VALUE so the reader stays on the last page; for a one-page
				// chapter firstPage equals lastPage and charPos is kept.
				if (!vertical) {
					val lastPage = readerCursor.getPageWithChapterAtPosition(create(chapterUid, Integer.MAX_VALUE))
					val firstPage = readerCursor.getPageWithChapterAtPosition(create(chapterUid, 0))
					if (oldPage == lastPage && lastPage != firstPage) {
						charPos = Integer.MAX_VALUE
					}
				}
			}
		}
	}


	/**
	 * Maps the HTML position to a char position, shifts it with estimateTranslateCharPos for the
	 * simplified/traditional switch, and maps it back. The style-change record is then cleared so
	 * that convertFromStylePos cannot restore a pre-switch position. Nothing happens if charPos is
	 * undefined, translatedPos is set, or the chapter has no index.
	 */
	fun resetCharPosTranslateChange(readerCursor: WRReaderCursor, isSimplify: Boolean) {
		if (charPos != UNDEFINED_CHAR_POS && !translatedPos) { // 原始htmlPos
			val charIndex = readerCursor.getChapterIndex(chapterUid)
			if (charIndex != null) {
				val preHtmlPos = charPos
				val preCharPos = charIndex.htmlPos2charPos(charPos)
				val convertChapterPos = charIndex.estimateTranslateCharPos(preCharPos, isSimplify, readerCursor.getChapterCSSMap(charIndex.id))
				val convertHtmlPos = charIndex.charPos2htmlPos(convertChapterPos)
				WRLog.log(Log.INFO, "BookAnchor", "resetCharPosTranslateChange preHtmlPos:${preHtmlPos} preCharPos:${preCharPos} convertHtmlPos:${convertHtmlPos} convertCharPos:${convertChapterPos} ch2s:$isSimplify")
				charPos = convertHtmlPos
				resetSupportPos()
			}

		}
	}

	fun recordAnchorPos(anchorChapterUid: Int, anchor: String) {
		this.anchorChapterUid = anchorChapterUid
		this.anchor = anchor
	}

	/**
	 * Without an index for chapterUid, picks the chapter whose sequence is nearest chapterIdx or,
	 * if the index is undefined, whose id is nearest the uid. Only a strictly smaller delta wins,
	 * so with idx 7 and sequences 5 and 9 the earlier chapter in the list is taken. An empty list
	 * keeps the uid, and chapterIdx is never updated.
	 */
	fun tryFixInvalidUid(readerCursor: WRReaderCursor) {
		// 章节不存在时跳到最近的章节
		val chapterIndex = readerCursor.getChapterIndex(chapterUid)
		if (chapterIndex == null) {
			val chapters = readerCursor.chapters()
			var deltaIndex = Int.MAX_VALUE
			var nearUid = chapterUid
			// 优先按照 chapterIdx 定位章节
			if (chapterIdx != UNDEFINED_CHAPTER_IDX) {
				for (ci in chapters) {
					val delta = Math.abs(ci.sequence - chapterIdx)
					if (delta < deltaIndex) {
						deltaIndex = delta
						nearUid = ci.id
					}
				}
			} else {
				for (ci in chapters) {
					val delta = Math.abs(ci.id - chapterUid)
					if (delta < deltaIndex) {
						deltaIndex = delta
						nearUid = ci.id
					}
				}
			}
			WRLog.log(Log.INFO, TAG, "fixInvalidUid not find chapterUid:$chapterUid jump to nearBy:" + nearUid)
			chapterUid = nearUid
		}
	}

	fun resetSupportPos() {
		styleChangeChapterUid = UNDEFINED_CHAPTER_UID
		styleChangeCharPos = UNDEFINED_CHAR_POS
	}


	/**
	 * Overwrites the main location, pageOffset included, with the reading record whenever that
	 * record holds a real chapter uid; clearReadingPosition resets the record to its initial
	 * values.
	 */
	fun checkRecoverPosition() {
		if (WRReaderCursorImpl.isRealChapterUid(currentReadingUid)) {
			WRLog.log(Log.INFO, "BookAnchor", "checkRecover uid:$currentReadingUid charPos:$currentReadingCharPos idx:$currentReadingIdx oriUid:$chapterUid")
			chapterUid = currentReadingUid
			charPos = currentReadingCharPos
			chapterIdx = currentReadingIdx
			pageOffset = currentPageOffset
		}
	}

	/**
	 * Acts only while still in the anchor's chapter; a getAnchorPos result of -1 leaves charPos
	 * unchanged.
	 */
	fun checkRecoverAnchor(readerCursor: WRReaderCursor) {
		if (chapterUid == anchorChapterUid) {
			if (anchor.isNotBlank()) {
				val chapterIndex = readerCursor.getChapterIndex(chapterUid)
				if (chapterIndex != null) {
					var anchorPos = chapterIndex.getAnchorPos(anchor)
					if (anchorPos != -1) {
						charPos = anchorPos
					}
				}
			}
		}
	}

	fun clearReadingPosition() {
		currentReadingUid = Int.MIN_VALUE
		currentReadingIdx = Int.MIN_VALUE
		currentReadingCharPos = Int.MIN_VALUE
		currentPageOffset = 0
	}

	fun resetJumpToChapterLastPage() {
		jumpToChapterUid = Int.MIN_VALUE
		jumpToChapterLastPage = false
	}

	/**
	 * charPos is compared with the chapter-uid sentinel as well, so both fields must hold
	 * LAST_LOCAL_READ_CHAPTER_UID.
	 */
	fun needRestoreProgress(): Boolean =
			chapterUid == BookPositionDefine.LAST_LOCAL_READ_CHAPTER_UID && charPos == BookPositionDefine.LAST_LOCAL_READ_CHAPTER_UID

	fun jumpToFirstUid() {
		chapterUid = BookPositionDefine.FIRST_CHAPTER_UID
	}

	/**
	 * Clears the main location and the anchor so recoverPos can rebuild them; the reading record,
	 * style record and last-page mark are kept.
	 */
	fun resetJumpPos() {
		chapterUid = UNDEFINED_CHAPTER_UID
		chapterIdx = UNDEFINED_CHAPTER_IDX
		charPos = UNDEFINED_CHAR_POS
		translatedPos = false
		anchorChapterUid = UNDEFINED_CHAPTER_UID
		pageOffset = 0
		anchor = ""
	}

	override fun toString() =
			"chapterUid:$chapterUid,chapterIdx:$chapterIdx,charPos:$charPos"

	/**
	 * These values equal the matching constants in BookPositionDefine.
	 */
	companion object {
		const val UNDEFINED_PAGE = -1001
		const val UNDEFINED_CHAPTER_UID = Int.MIN_VALUE

		@JvmStatic
		fun create(chapterUid: Int, charPos: Int): BookPosition{
			return BookPosition(chapterUid, charPos)
		}

		const val UNDEFINED_CHAPTER_IDX = Int.MIN_VALUE
		const val UNDEFINED_CHAR_POS = Int.MIN_VALUE
		const val TAG = "BookAnchor"
	}
}
