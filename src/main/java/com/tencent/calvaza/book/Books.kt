/*
 * Answers yes-or-no questions about a possibly null Book, mostly by handing the book to the helper
 * that ServiceHolder.getBookHelper() returns, which is fetched again on every call, so nothing is
 * cached here. Only the validity check and the English-language check work out their answer
 * locally, and only they decide a null input themselves; every other check passes null straight on
 * to the helper. The same checks are also offered as plain top-level functions and as extension
 * properties. The functions and all but the last two properties call back into the extension
 * functions, so changing one extension function changes its other forms too.
 */
package com.tencent.calvaza.book

import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.serviceholder.ServiceHolder

/**
 * Unlike the checks below, this never consults the helper: a null book or an empty id makes it
 * false, as decided in validBook.
 */
fun Book?.isValid(): Boolean {
    return validBook(this)
}

fun Book?.isTxt(): Boolean {
    // Each delegating check works this way: the helper is looked up at call time, so the answer
    // depends on whatever getBookHelper() returns at that moment.
    return ServiceHolder.getBookHelper().isTxt(this)
}

fun Book?.isUpload(): Boolean {
    return ServiceHolder.getBookHelper().isUploadBook(this)
}

fun Book?.isPaid(): Boolean {
    return ServiceHolder.getBookHelper().isPaid(this)
}

fun Book?.isAutoBuy(): Boolean {
    return ServiceHolder.getBookHelper().isAutoBuy(this)
}

fun Book?.isFree(): Boolean {
    return ServiceHolder.getBookHelper().isFree(this)
}

fun Book?.isSoldOut(): Boolean {
    return ServiceHolder.getBookHelper().isSoldOut(this)
}

fun Book?.isOnMarket(): Boolean {
    return ServiceHolder.getBookHelper().isOnMarket(this)
}

fun String?.isEnLanguage(): Boolean {
    if (this == null) {
        return false
    }
    // Case is ignored and only the prefix counts, so "en", "EN-us" and "english" all give true,
    // while "fr" or "" give false.
    return ("en".equals(this, true) || startsWith("en", true))
}

fun Book?.isSelfBook(): Boolean {
    return ServiceHolder.getBookHelper().isSelfBook(this)
}

fun Book?.isComic(): Boolean {
    // An alias that only calls isComicBook, so the two always agree and a change to isComicBook
    // changes both.
    return isComicBook()
}

fun Book?.isComicBook(): Boolean {
    return ServiceHolder.getBookHelper().isComicBook(this)
}

fun Book?.isEPubComic(): Boolean {
    return ServiceHolder.getBookHelper().isEPubComic(this)
}

fun Book?.isMPArticleBook(): Boolean {
    return ServiceHolder.getBookHelper().isMPArticleBook(this)
}

fun Book?.isMPArticle(): Boolean {
    // Likewise an alias that only calls isMPArticleBook.
    return isMPArticleBook()
}

fun Book?.isTrailPaperBook(): Boolean {
    return ServiceHolder.getBookHelper().isTrailPaperBook(this)
}

fun Book?.isMpFloating(): Boolean {
    return ServiceHolder.getBookHelper().isMpFloating(this)
}

fun Book?.isMpSubscribe(): Boolean {
    return ServiceHolder.getBookHelper().isMpSubscribe(this)
}

fun Book?.isMpCollect(): Boolean {
    return ServiceHolder.getBookHelper().isMpCollect(this)
}

fun Book?.isKBArticleBook(): Boolean {
    return ServiceHolder.getBookHelper().isKBArticleBook(this)
}

fun Book?.isArticleBook(): Boolean {
    return ServiceHolder.getBookHelper().isArticleBook(this)
}

fun Book?.isStoryFeedBook(): Boolean {
    return ServiceHolder.getBookHelper().isStoryFeedBook(this)
}

fun Book?.isOuterBookWithOutReview(): Boolean {
    return ServiceHolder.getBookHelper().isOuterBookWithOutReview(this)
}

fun Book?.isNetworkNovel(): Boolean {
    return ServiceHolder.getBookHelper().isNetworkNovel(this)
}

fun Book?.isSerialBook(): Boolean {
    return ServiceHolder.getBookHelper().isSerialBook(this)
}

fun Book?.isNormalBook(): Boolean {
    return ServiceHolder.getBookHelper().isNormalBook(this)
}

fun Book?.isOnlyChargeBook(): Boolean {
    return ServiceHolder.getBookHelper().isOnlyChargeBook(this)
}

fun Book?.isLimitedFree(): Boolean {
    return ServiceHolder.getBookHelper().isLimitedFree(this)
}

fun Book?.isOnlyTrailPaperBook(): Boolean {
    return ServiceHolder.getBookHelper().isOnlyTrailPaperBook(this)
}

fun Book?.isPenguinVideo(): Boolean {
    return ServiceHolder.getBookHelper().isPenguinVideo(this)
}

fun Book?.isBuyUnitBook(): Boolean {
    return ServiceHolder.getBookHelper().isBuyUnitBook(this)
}

fun Book?.isBuyUnitChapters(): Boolean {
    return ServiceHolder.getBookHelper().isBuyUnitChapters(this)
}

// A book is valid when it exists and has a non-empty id.
fun validBook(book: Book?): Boolean {
    // For example, a book whose getBookId() returns null or "" gives false, while one with id
    // "123" gives true. The null test on book runs first, so getBookId() is never called on a null
    // book.
    return book != null && !book.getBookId().isNullOrEmpty()
}

// Callers that pass the book (or language) as an argument reach the same checks through these.
@JvmName("isBuyUnitBookOf") fun isBuyUnitBook(value: Book?): Boolean = value.isBuyUnitBook()
@JvmName("isBuyUnitChaptersOf") fun isBuyUnitChapters(value: Book?): Boolean = value.isBuyUnitChapters()
@JvmName("isComicOf") fun isComic(value: Book?): Boolean = value.isComic()
@JvmName("isComicBookOf") fun isComicBook(value: Book?): Boolean = value.isComicBook()
@JvmName("isEnLanguageOf") fun isEnLanguage(value: String?): Boolean = value.isEnLanguage()
@JvmName("isKBArticleBookOf") fun isKBArticleBook(value: Book?): Boolean = value.isKBArticleBook()
@JvmName("isMPArticleOf") fun isMPArticle(value: Book?): Boolean = value.isMPArticle()
@JvmName("isMPArticleBookOf") fun isMPArticleBook(value: Book?): Boolean = value.isMPArticleBook()
@JvmName("isMpCollectOf") fun isMpCollect(value: Book?): Boolean = value.isMpCollect()
@JvmName("isMpFloatingOf") fun isMpFloating(value: Book?): Boolean = value.isMpFloating()
@JvmName("isMpSubscribeOf") fun isMpSubscribe(value: Book?): Boolean = value.isMpSubscribe()
@JvmName("isNetworkNovelOf") fun isNetworkNovel(value: Book?): Boolean = value.isNetworkNovel()
@JvmName("isNormalBookOf") fun isNormalBook(value: Book?): Boolean = value.isNormalBook()
@JvmName("isOnMarketOf") fun isOnMarket(value: Book?): Boolean = value.isOnMarket()
@JvmName("isOnlyChargeBookOf") fun isOnlyChargeBook(value: Book?): Boolean = value.isOnlyChargeBook()
@JvmName("isOnlyTrailPaperBookOf") fun isOnlyTrailPaperBook(value: Book?): Boolean = value.isOnlyTrailPaperBook()
@JvmName("isOuterBookWithOutReviewOf") fun isOuterBookWithOutReview(value: Book?): Boolean = value.isOuterBookWithOutReview()
@JvmName("isSerialBookOf") fun isSerialBook(value: Book?): Boolean = value.isSerialBook()
@JvmName("isSoldOutOf") fun isSoldOut(value: Book?): Boolean = value.isSoldOut()
@JvmName("isStoryFeedBookOf") fun isStoryFeedBook(value: Book?): Boolean = value.isStoryFeedBook()
@JvmName("isTrailPaperBookOf") fun isTrailPaperBook(value: Book?): Boolean = value.isTrailPaperBook()
@JvmName("isTxtOf") fun isTxt(value: Book?): Boolean = value.isTxt()
@JvmName("isUploadOf") fun isUpload(value: Book?): Boolean = value.isUpload()
@JvmName("isValidOf") fun isValid(value: Book?): Boolean = value.isValid()

// Property forms of the same checks, as Kotlin callers also write them (book.isUpload).
val Book?.isComic: Boolean @JvmName("isComicProperty") get() = isComic()
/**
 * A property named isX gets a getter that is also named isX and takes a Book, which would clash
 * with the extension function of that name, so each getter is renamed with a Property suffix.
 */
val Book?.isFree: Boolean @JvmName("isFreeProperty") get() = isFree()
val Book?.isLimitedFree: Boolean @JvmName("isLimitedFreeProperty") get() = isLimitedFree()
val Book?.isMPArticle: Boolean @JvmName("isMPArticleProperty") get() = isMPArticle()
val Book?.isMpCollect: Boolean @JvmName("isMpCollectProperty") get() = isMpCollect()
val Book?.isMpFloating: Boolean @JvmName("isMpFloatingProperty") get() = isMpFloating()
val Book?.isMpSubscribe: Boolean @JvmName("isMpSubscribeProperty") get() = isMpSubscribe()
val Book?.isNormalBook: Boolean @JvmName("isNormalBookProperty") get() = isNormalBook()
val Book?.isOnlyChargeBook: Boolean @JvmName("isOnlyChargeBookProperty") get() = isOnlyChargeBook()
val Book?.isPaid: Boolean @JvmName("isPaidProperty") get() = isPaid()
val Book?.isPenguinVideo: Boolean @JvmName("isPenguinVideoProperty") get() = isPenguinVideo()
val Book?.isSelfBook: Boolean @JvmName("isSelfBookProperty") get() = isSelfBook()
val Book?.isSoldOut: Boolean @JvmName("isSoldOutProperty") get() = isSoldOut()
val Book?.isStoryFeedBook: Boolean @JvmName("isStoryFeedBookProperty") get() = isStoryFeedBook()
val Book?.isTrailPaperBook: Boolean @JvmName("isTrailPaperBookProperty") get() = isTrailPaperBook()
val Book?.isUpload: Boolean @JvmName("isUploadProperty") get() = isUpload()
val Book?.isValid: Boolean @JvmName("isValidProperty") get() = isValid()
/**
 * No function in this file shares these two names, so their getters keep the default names. They
 * also ask BookHelper directly instead of going through ServiceHolder.getBookHelper().
 */
val Book?.isMpReadRecord: Boolean get() = BookHelper.isMpReadRecord(this)
val Book?.isSubscribedMPBook: Boolean get() = BookHelper.isSubscribedMPBook(this)
