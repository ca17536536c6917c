/*
 * Extension helpers and string or integer constants for book records. They read a book's type,
 * read and write the translation status strings, and make altered copies of `PageCountReq` and
 * `BookOtherType`. Status checks compare against the "open" and "simplified" constants, and the
 * Boolean properties map back onto those same strings. The update helpers return the same instance
 * when nothing needs to change.
 */
package com.tencent.calvaza.ds.book

import com.tencent.calvaza.book.domain.TranslateMode

fun BookInfo.isPdf(): Boolean = type == BOOK_TYPE_PDF

fun BookInfo.isMp(): Boolean = type == BOOK_TYPE_MP

/**
 * Yields null rather than false when `translateStatus` is null. The match ignores case, so "OPEN"
 * counts as open.
 */
fun BookOtherType.isForeignTranslateOpen(): Boolean? {
  return translateStatus?.equals(BOOK_FOREIGN_TRANSLATE_STATUS_OPEN, ignoreCase = true)
}

/**
 * True only when `cht2sStatus` equals "simplified", ignoring case; null when it is unset.
 */
fun BookOtherType.isTraditionalTranslateOpen(): Boolean? {
  return cht2sStatus?.equals(BOOK_TRADITION_STATUS_SIMPLIFIED, ignoreCase = true)
}

/**
 * Reverse of `isForeignTranslateOpen`: true gives "open", false gives "close".
 */
val Boolean.foreignTranslateStatus: String
  get() = if (this) BOOK_FOREIGN_TRANSLATE_STATUS_OPEN else BOOK_FOREIGN_TRANSLATE_STATUS_CLOSE

val Boolean.traditionalTranslateStatue: String
  get() = if (this) BOOK_TRADITION_STATUS_SIMPLIFIED else BOOK_TRADITION_STATUS_TRADITION

/**
 * Rebuilds the request with every other listed field copied, replacing only `reqKey`.
 */
fun PageCountReq.updateReqKey(reqKey: String): PageCountReq {
  return PageCountReq(
    bookId = bookId,
    bookVersion = bookVersion,
    chapterUids = chapterUids,
    platform = platform,
    appVersion = appVersion,
    app = app,
    userVid = userVid,
    width = width,
    height = height,
    larger = larger,
    fontName = fontName,
    fontSize = fontSize,
    lineHeight = lineHeight,
    indentFirstLine = indentFirstLine,
    fontScale = fontScale,
    localCached = localCached,
    reqKey = reqKey,
  )
}

/**
 * When the flag already matches, the same instance is returned, so no copy is made.
 */
fun BookOtherType.updateShowType(showType: Boolean): BookOtherType {
  return if (showType != this.showType) {
    BookOtherType(
      type = type,
      showType = showType,
      translateStatus = translateStatus,
      translateDone = translateDone,
      cht2sShowType = cht2sShowType,
      cht2sStatus = cht2sStatus,
    )
  } else {
    this
  }
}

fun BookOtherType.updateTranslateStatus(
  status: String,
  translateMode: TranslateMode
): BookOtherType {
  // `translateMode` decides whether the foreign field (`translateStatus`) or the traditional field
  // (`cht2sStatus`) receives the new status.
  val ret = if (translateMode.isForeignTranslate) {
    if (status != translateStatus) {
      // A status is only replaced, never set from blank. For example, "close" to "open" yields a
      // copy, while a null `translateStatus` returns this unchanged.
      if (translateStatus.isNullOrEmpty()) {
        this
      } else {
        BookOtherType(
          type = type,
          showType = showType,
          translateStatus = status,
          translateDone = translateDone,
        )
      }
    } else {
      this
    }
  } else {
    if (status != cht2sStatus) {
      if (cht2sStatus.isNullOrEmpty()) {
        this
      } else {
        // The copy sets only `type`, `translateDone`, `cht2sShowType` and the new `cht2sStatus`.
        BookOtherType(
          type = type,
          translateDone = translateDone,
          cht2sShowType = cht2sShowType,
          cht2sStatus = status,
        )
      }
    } else {
      this
    }
  }
  return ret
}

const val BOOK_LIST_ITEM_TYPE_BOOK = 0
const val BOOK_LIST_ITEM_TYPE_ALBUM = 1

const val BOOK_FOREIGN_TRANSLATE_STATUS_OPEN = "open"
const val BOOK_FOREIGN_TRANSLATE_STATUS_CLOSE = "close"

const val BOOK_TRADITION_STATUS_SIMPLIFIED = "simplified"
const val BOOK_TRADITION_STATUS_TRADITION = "traditional"

const val BOOK_OTHER_TYPE_EPUB_TRANSLATE = "epubTranslate"
const val BOOK_OTHER_TYPE_TRADITION_TRANSLATE = "cht2s"
const val BOOK_OTHER_TYPE_EPUB = "epub"
const val BOOK_OTHER_TYPE_PDF = "pdf"

const val BOOK_PDF_TO_EPUB_STATUS_SUCC = "succ"
const val BOOK_PDF_TO_EPUB_STATUS_FAIL = "fail"
const val BOOK_PDF_TO_EPUB_STATUS_TRANSING = "transing"

const val PAGE_COUNT_CODE_SUCCESS = 0
const val PAGE_COUNT_CODE_ERROR = 1
const val PAGE_COUNT_CODE_REJECT = 2

const val BOOK_TYPE_PDF = 11
const val BOOK_TYPE_MP = 3
