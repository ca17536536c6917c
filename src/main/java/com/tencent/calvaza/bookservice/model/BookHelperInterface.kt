/*
 * Defines the contract for classifying books and for deciding purchase and reading facts about
 * them. The interface holds no logic of its own: the id prefixes and the status, category, type,
 * hide and sold-out codes are abstract properties whose values come from the implementing object.
 * Many checks come in pairs, one taking a bookId String and one taking a Book, and nearly all
 * parameters are nullable, so callers can pass lookup results straight in. getPayingType reports
 * its answer as a single PayingType constant.
 */
package com.tencent.calvaza.bookservice.model

import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.BookExtra
import com.tencent.calvaza.model.domain.Chapter

import java.util.Date

interface BookHelperInterface {
    /**
     * The two prefixes are var, unlike every other constant here, so the implementation can change
     * them. The top-level getAlbumIdAsBookId reads ALBUM_BOOK_ID_PREFIX on each call and puts it
     * in front of an album id.
     */
    var ALBUM_BOOK_ID_PREFIX: String
    var LOCAL_BOOK_ID_PREFIX: String
    val MP_BOOK_ID: String
    val MP_FLOATING_BOOK_ID: String
    val MP_SUBSCRIBE_BOOK_ID: String
    val STORY_FEED_BOOK_ID: String

    /**
     * These codes are plain Int values whose numbers the interface does not fix, so callers
     * compare against these properties rather than literals.
     */
    val BOOK_STATUS_ARTICLE: Int
    val BOOK_STATUS_CHAT_STORY_BOOK: Int
    val BOOK_STATUS_ARTICLE_CREATING: Int
    val BOOK_STATUS_OUTER_BOOK: Int

    val BOOK_PENGUIN_VIDEO: Int
    val BOOK_CATEGORY_DEFAULT: Int
    val BOOK_CATEGORY_INTERNET_NOVEL: Int
    val BOOK_CATEGORY_PUBLISH: Int

    val BOOK_TYPE_NORMAL: Int
    val BOOK_TYPE_PDF: Int
    val BOOK_TYPE_ARTICLE: Int
    val BOOK_TYPE_CHATSTORY: Int
    val BOOK_TYPE_MP_ARTICLE: Int
    val BOOK_TYPE_SELF: Int
    val BOOK_TYPE_FICTION: Int
    val BOOK_TYPE_KB_ARTICLE: Int
    val BOOK_TYPE_COMIC: Int
    val BOOK_TYPE_FEATURE: Int

    val HIDE_STATUS_UNDEFINE: Int
    val HIDE_STATUS_HIDE: Int
    val HIDE_STATUS_SHOW: Int

    val BOOK_SOLD_OUT_TYPE_NONE: Int
    val BOOK_SOLD_OUT_TYPE_NORMAL: Int
    val BOOK_SOLD_OUT_TYPE_PERMANENT: Int

    fun isRelatedBook(book: Book?, other: String?): Boolean
    fun isLocalBook(bookId: String?): Boolean
    fun isSerialBook(book: Book?): Boolean
    fun isOuterBook(bookId: String?): Boolean
    fun isUploadBook(bookId: String?): Boolean
    fun isMpBook(bookId: String?): Boolean
    /**
     * isOuterBook has a String form and a Book-plus-BookExtra form, so this check can also draw on
     * the extra record.
     */
    fun isOuterBook(book: Book?, bookExtra: BookExtra?): Boolean
    fun isChapterPaid(book: Book?): Boolean
    fun isMpFloating(bookId: String?): Boolean
    fun isMpSubscribe(bookId: String?): Boolean
    fun isMpCollect(bookId: String?): Boolean
    fun isStoryFeedBook(bookId: String?): Boolean
    fun isMpBook(book: Book?): Boolean
    fun isMpFloating(book: Book?): Boolean
    fun isMpSubscribe(book: Book?): Boolean
    fun isMpCollect(book: Book?): Boolean
    fun isUploadBook(book: Book?): Boolean
    fun isPenguinVideo(book: Book?): Boolean
    fun isStoryFeedBook(book: Book?): Boolean

    fun isTxt(book: Book?): Boolean
    fun isTxt(format: String?): Boolean
    fun isEPUB(book: Book?): Boolean
    fun isPdfBook(book: Book?): Boolean
    fun isPdfBook(bookType: Int?): Boolean
    fun isPublishedBook(book: Book?): Boolean
    fun isEPUB(format: String?): Boolean
    fun isKBArticleBook(book: Book?): Boolean
    fun isChatStoryBook(book: Book?): Boolean
    fun isJSON(format: String?): Boolean
    fun isSerialEPUB(book: Book?): Boolean
    fun isArticleBook(book: Book?): Boolean
    fun isUpdating(book: Book?): Boolean
    fun canUpdate(book: Book?): Boolean
    fun isNormalBook(book: Book?): Boolean
    fun isOuterBookWithOutReview(book: Book?): Boolean
    fun isGift(book: Book?): Boolean
    fun isAutoBuy(book: Book?): Boolean
    fun isMyselfBought(book: Book?): Boolean
    fun canNotBuy(book: Book?): Boolean
    fun canNotShowBuy(book: Book?): Boolean
    fun canNotShowGift(book: Book?): Boolean
    fun isOuterBookWithReview(book: Book?): Boolean
    fun isFictionBook(book: Book?): Boolean
    fun isComicBook(book: Book?): Boolean
    fun isComicBook(bookType: Int?): Boolean
    fun isSelfBook(book: Book?): Boolean
    fun isSelfBook(bookType: Int?): Boolean
    fun isMPArticleBook(book: Book?): Boolean
    fun isEPubComic(book: Book?): Boolean
    fun isWinWinGift(book: Book?): Boolean
    /**
     * Unlike its neighbours, isHideReview takes a non-null BookExtra, so the caller has to resolve
     * the extra record first.
     */
    fun isHideReview(bookExtra: BookExtra): Boolean
    fun isBookSupportBuyWin(book: Book?): Boolean
    fun isSupportMemberShip(book: Book?): Boolean
    fun isSupportOnlyPayingMemberShip(book: Book?): Boolean
    fun isLimitedFree(book: Book?): Boolean
    fun isOnlyTrailPaperBook(book: Book?): Boolean
    fun isTrailPaperBook(book: Book?): Boolean
    fun isOnMarket(book: Book?): Boolean
    fun isFree(book: Book?): Boolean
    fun isLimitedSalesPromotion(book: Book?): Boolean
    /**
     * These chapter checks take the chapter index, its price and a hasOperated flag as separate
     * values. The Chapter overloads below take the Chapter object instead.
     */
    fun isChapterNeedGotoPayPage(book: Book?, idx: Int, price: Float, hasOperated: Boolean): Boolean
    fun isChapterLimitedFreeButNeedGotoGetPage(book: Book?, idx: Int, price: Float, hasOperated: Boolean): Boolean
    fun isChapterCostMoney(book: Book?, chapterIdx: Int, price: Float, hasOperated: Boolean): Boolean
    fun isChapterCostMoney(book: Book?, chapter: Chapter): Boolean
    fun isLimitedFreeChapterShouldAutoBuy(book: Book?, chapter: Chapter): Boolean

    fun getBookIntroInBookList(book: Book?): String
    /**
     * Both progress methods take a raw readProgress Int and return an Int.
     */
    fun getBookReadProgress(book: Book?, readProgress: Int): Int
    fun getBookReadProgressForShow(book: Book?, readProgress: Int): Int

    fun isSoldOut(book: Book?): Boolean
    fun isPreSell(book: Book?): Boolean
    fun isPaid(book: Book?): Boolean
    fun hasSubscribed(bookExtra: BookExtra?): Boolean
    fun isAppSupportBook(book: Book?): Boolean
    fun isSensitiveBook(book: Book?): Boolean
    fun isOnlyChargeBook(book: Book?): Boolean
    fun isUploadedBook(bookId: String?): Boolean
    fun isBuyUnitChapters(book: Book?): Boolean
    fun isBuyUnitBook(book: Book?): Boolean
    fun isSupportUseCoupon(book: Book?): Boolean
    fun getPayingType(book: Book?): PayingType
    /**
     * getPrice is the only member that requires a non-null Book. It returns the chapter's price as
     * a Float.
     */
    fun getPrice(book: Book, chapter: Chapter): Float
    fun getBookLPushNameAndIntro(book: Book?): String

    fun formatBookUpdateTime(date: Date?): String
    fun isNetworkNovel(book: Book?): Boolean
    fun isPaidOrMembership(book: Book?, bookExtra: BookExtra?): Boolean

    /**
     * 判断某本书是在付费阅读还是在读
     */
    enum class PayingType {
        /**
         * getPayingType returns one of these ten values. Unknown comes first, so its ordinal is 0.
         */
        Unknown,
        Free,
        LimitedFree,
        TrailPaperBook,
        ChapterPayingMemberCard,
        UnitBookPayingMemberCard,
        ChapterFreeMemberCard,
        UnitBookFreeMemberCard,
        BuyChapter, // 购买章节
        UnitBookPaying  // 按整本书购买 图书、公众号的 按书购买
    }


}
