package com.tencent.calvaza.book

import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.serviceholder.ServiceHolder

/**
 * This is the only check here answered locally rather than through ServiceHolder.
 */
fun Book?.isValid(): Boolean {
    return validBook(this)
}

/**
 * Like the other helpers below, this passes a null receiver straight to the shared book helper, so
 * a missing book needs no null check at the call site.
 */
fun Book?.isTxt(): Boolean {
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
    // Any case-insensitive value starting with "en" counts, so "en-US" and "EN_gb" return true,
    // while null and an empty string return false.
    return ("en".equals(this, true) || startsWith("en", true))
}

fun Book?.isSelfBook(): Boolean {
    return ServiceHolder.getBookHelper().isSelfBook(this)
}

fun Book?.isComic(): Boolean {
    // Alias of isComicBook, so both names always agree.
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
    // Alias of isMPArticleBook, so both names always agree.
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
    // A null book and a null id both give false.
    return book != null && !book.getBookId().isNullOrEmpty()
}
