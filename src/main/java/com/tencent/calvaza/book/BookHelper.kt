/*
 * Collects the checks and formatters that the reading, shelf and store code use to classify books
 * and to present their dates, progress, authors and covers. Most checks first gate on
 * validBook(book), so a null book or one without an id reads as false. They then test Book.type,
 * the payType bit flags, soldout, bookStatus, or the prefix or fixed value of the book id.
 * Purchase checks build on each other: isChapterCostMoney combines isChapterNeedGotoPayPage and
 * isChapterLimitedFreeButNeedGotoGetPage, and getPrice and getPayingType reuse the same bit tests.
 * The date formatters share sCalendar1, sCalendar2 and hourFormat, overwriting them on every call.
 */
package com.tencent.calvaza.book

import com.tencent.calvaza.bookservice.model.BookHelperInterface
import com.tencent.calvaza.model.domain.Book
import android.content.Context
import android.text.SpannableStringBuilder
import com.tencent.calvaza.WRApplicationContext
import com.tencent.calvaza.account.model.AccountSettingManager
import com.tencent.calvaza.audio.view.AudioUIHelper
import com.tencent.calvaza.bookshelf.model.ShelfBook
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.feature.FeatureShowArticleBookShare
import com.tencent.calvaza.model.customize.LectureInfo
import com.tencent.calvaza.model.domain.BookChapterInfo
import com.tencent.calvaza.model.domain.BookExtra
import com.tencent.calvaza.model.domain.Chapter
import com.tencent.calvaza.pay.fragment.MemberShipPresenter
import com.tencent.calvaza.reader.storage.ReaderStorage
import com.tencent.calvaza.store.domain.StoreBookInfo
import com.tencent.calvaza.store.model.BookIntegration
import com.tencent.calvaza.storeSearch.domain.SearchBook
import com.tencent.calvaza.storeSearch.domain.SearchBookInfo
import com.tencent.calvaza.ui.BookCoverView
import com.tencent.calvaza.user.UserHelper
import com.tencent.calvaza.util.WRUIUtil
import d.c.b.a.k
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import moai.feature.Features

/**
 * True only for a non-null book whose bookId is not empty.
 */
fun Book?.validBook(): Boolean {
    return this != null && !bookId.isNullOrEmpty()
}

object BookHelper {
    /**
     * hourFormat, sCalendar1 and sCalendar2 are scratch objects shared by all the date formatters
     * below. Each call sets them before reading them, so no value carries over from one call to
     * the next. The calendars are created in the init block at the end of the object.
     */
    private val hourFormat = SimpleDateFormat("HH:mm", Locale.getDefault())
    private val sCalendar1: Calendar
    private val sCalendar2: Calendar
    /**
     * Values compared against Book.type. Several checks below compare against the bare literal (5
     * for comic, 8 for self, 4, 3, 7, 0, 1) rather than the constant, so editing a value here does
     * not change those checks.
     */
    const val Book_TYPE_SELF = 8
    const val BOOK_CATEGORY_DEFAULT = 0
    const val BOOK_CATEGORY_INTERNET_NOVEL = 2
    const val BOOK_CATEGORY_PUBLISH = 1
    const val BOOK_FREE = 32
    const val BOOK_PENGUIN_VIDEO = 7
    /**
     * Values of Book.soldout: isNormalSoldOut tests 1, isPermanentSoldOut tests 2, and isSoldOut
     * treats any value other than 0 as sold out.
     */
    const val BOOK_SOLD_OUT_TYPE_NONE = 0
    const val BOOK_SOLD_OUT_TYPE_NORMAL = 1
    const val BOOK_SOLD_OUT_TYPE_PERMANENT = 2
    @Deprecated("")
    const val BOOK_STATUS_ARTICLE = 3
    const val BOOK_STATUS_ARTICLE_CREATING = 4
    @Deprecated("")
    const val BOOK_STATUS_CHAT_STORY_BOOK = 7
    const val BOOK_STATUS_OUTER_BOOK = 5
    @Deprecated("")
    const val BOOK_TYPE_ARTICLE = 1
    @Deprecated("")
    const val BOOK_TYPE_CHATSTORY = 2
    const val BOOK_TYPE_COMIC = 5
    const val BOOK_TYPE_FEATURE = 9
    @Deprecated("")
    const val BOOK_TYPE_FICTION = 6
    const val BOOK_TYPE_KB_ARTICLE = 4
    const val BOOK_TYPE_MP_ARTICLE = 3
    const val BOOK_TYPE_NORMAL = 0
    // The server's type code for PDF books.
    const val BOOK_TYPE_PDF = com.tencent.calvaza.ds.book.BOOK_TYPE_PDF
    /**
     * Values of BookExtra.hideStatus, as read by isHideReview.
     */
    const val HIDE_STATUS_HIDE = 1
    const val HIDE_STATUS_SHOW = 2
    const val HIDE_STATUS_UNDEFINE = 0
    /**
     * payType bit flags, and a book can carry several at once. For example, payType 96 sets both
     * 32 (BOOK_FREE) and 64 (BOOK_LIMITED_FREE), so isFree and isLimitedFree are both true. The
     * checks below test these bits with literal values.
     */
    private const val BOOK_BUY_AND_WIN = 1024
    private const val BOOK_BUY_UNIT_BOOK = 1
    private const val BOOK_BUY_UNIT_CHAPTERS = 2
    private const val BOOK_FREE_GIFT = 512
    private const val BOOK_LIMITED_FREE = 64
    private const val BOOK_MEMBERSHIP = 4096
    private const val BOOK_MEMBERSHIP_PAYING = 1048576
    private const val BOOK_PAPER_BOOK_TRAIL = 524288
    private const val BOOK_PRESELL = 128
    private const val BOOK_STATUS_OTHERS = 2
    @Deprecated("")
    private const val BOOK_STATUS_PUBLISHED = 1
    private const val BOOK_USE_COUPON = 8192
    private const val BOOK_WINWIN_GIFT = 256
    /**
     * Neither prefix is const, and LOCAL_BOOK_ID_PREFIX can be reassigned; isLocalBook reads its
     * current value on every call.
     */
    val IMPORT_BOOK_ID_PREFIX = "CB_"
    /**
     * The %d slots take year, month and day, and %s takes an HH:mm time. The month comes from
     * Calendar's zero-based MONTH, so every formatter adds 1 before filling it in.
     */
    private const val monthDateFormat = "%d/%d"
    private const val monthDateFormat1 = "%d月%d日"
    private const val monthDateSimpleFormat = "%d-%d"
    private const val monthDateTimeFormat = "%d/%d %s"
    private const val monthDateTimeSimpleFormat = "%d-%d %s"
    var LOCAL_BOOK_ID_PREFIX = "LOCAL_BOOK_"
    private const val yearMonthDateFormat = "%d/%d/%d"
    private const val yearMonthDateFormat1 = "%d年%d月%d日"
    private const val yearMonthDateSimpleFormat = "%d-%d-%d"
    private const val yearMonthDateTimeFormat = "%d/%d/%d %s"
    private const val yearMonthDateTimeSimpleFormat = "%d-%d-%d %s"
    /**
     * Fixed ids of virtual books. isMpReadRecord, isStoryFeedBook and isSubscribedMPBook compare
     * against the same text written as literals.
     */
    const val MP_BOOK_ID: String = "mpbook"
    const val STORY_FEED_BOOK_ID: String = "storyFeedbook"
    const val MP_SUBSCRIBE_BOOK_ID: String = "subscribedMPBook"
    /** The book the client files the WeChat floating-window articles under (one for all of them). */
    const val MP_FLOATING_BOOK_ID: String = "floatingMPBook"

    /**
     * Follows bookIntegration to bookLectureExtra, then lectureInfo, then user. A null at any step
     * gives null; otherwise the result is UserHelper's display name for that user.
     */
    fun getLectureUserName(bookIntegration: BookIntegration?): String? {
        var userNameShowForMySelf: String? = null
        val lectureInfo: LectureInfo? = bookIntegration?.bookLectureExtra?.lectureInfo
        val user = lectureInfo?.user
        if (user != null) {
            userNameShowForMySelf = UserHelper.getUserNameShowForMySelf(user)
        }
        return userNameShowForMySelf
    }

    /**
     * An exact, case-sensitive match, so "TXT" is not txt. isJSON and isEPUB match the same way.
     */
    fun isTxt(str: String?): Boolean {
        return str != null && str.isNotEmpty() && "txt" == str
    }

    fun isTxt(book: Book?): Boolean {
        return validBook(book) && isTxt(book!!.format)
    }

    fun isJSON(str: String?): Boolean {
        return str != null && str.isNotEmpty() && "json" == str
    }

    /**
     * Compares the boxed type with 5 (BOOK_TYPE_COMIC); a null type is false.
     */
    fun isComicBook(integer: Int?): Boolean {
        return integer != null && integer.toLong() == 5L
    }

    @JvmStatic
    fun isComicBook(book: Book?): Boolean {
        return validBook(book) && isComicBook(book!!.type)
    }

    fun isPdfBook(integer: Int?): Boolean {
        return integer != null && integer == BOOK_TYPE_PDF
    }

    fun isPdfBook(book: Book?): Boolean {
        return validBook(book) && isPdfBook(book!!.type)
    }

    /**
     * A PDF book the server can also serve as EPUB: its otherType names an "epub" entry (the test
     * ShelfService.getSupportTransPdfBookIds and ReadingProgressReporter use).
     */
    @JvmStatic
    fun isSupportPdf(book: Book?): Boolean {
        // contains is a substring test on the raw otherType text, not a JSON parse as in
        // isTranslateDone, so any occurrence of epub counts. A null otherType gives false.
        return isPdfBook(book) && book!!.otherType?.contains("epub") == true
    }

    /**
     * Whether a book with a translation shows it now (as TranslateHelper reads the mode): true when
     * shown, false when hidden, null when the book has no translation.
     */
    @JvmStatic
    fun isShowTranslateMode(book: Book?): Boolean? =
            when (com.tencent.calvaza.book.domain.TranslateHelper.showingTranslateMode(book)) {
                com.tencent.calvaza.book.domain.TranslateMode.FOREIGN_SHOW_TRANSLATE,
                com.tencent.calvaza.book.domain.TranslateMode.TRADITION_SHOW_TRANSLATE -> true
                com.tencent.calvaza.book.domain.TranslateMode.FOREIGN_HIDE_TRANSLATE,
                com.tencent.calvaza.book.domain.TranslateMode.TRADITION_HIDE_TRANSLATE -> false
                else -> null
            }

    /**
     * The book's first "epub" entry in otherType reports its translation as done (what
     * TranslateHelper reads for the mode). No otherType, no such entry or unreadable JSON: false.
     */
    @JvmStatic
    fun isTranslateDone(book: Book?): Boolean {
        val otherType = book?.otherType
        if (otherType.isNullOrEmpty()) {
            return false
        }
        // runCatching turns a JSON parse failure into false. An epub entry whose translateDone is
        // null or false also gives false.
        return runCatching {
            com.alibaba.fastjson.JSON.parseArray(otherType, com.tencent.calvaza.book.domain.BookOtherType::class.java)
                    .firstOrNull { it.type == "epub" }?.translateDone == true
        }.getOrDefault(false)
    }

    fun isKBArticleBook(book: Book?): Boolean {
        return validBook(book) && book!!.getType() == 4
    }

    fun isStoryFeedBook(str: String?): Boolean {
        return str != null && str.isNotEmpty() && "storyFeedbook" == str
    }

    fun isStoryFeedBook(book: Book?): Boolean {
        return validBook(book) && isStoryFeedBook(book?.bookId)
    }

    fun isFreeGift(book: Book?): Boolean {
        // A sold-out book (isSoldOut) is never a free gift, even when bit 512 is set.
        return validBook(book) && !isSoldOut(book) && book!!.payType and 512 != 0
    }

    fun isWinWinGift(book: Book?): Boolean {
        return validBook(book) && book!!.payType and 256 != 0
    }

    @JvmStatic
    fun isBuyWinGift(str: String?): Boolean {
        return "myzy" == str
    }

    @JvmStatic
    fun isLectureBuyWinGift(str: String?): Boolean {
        return "lecture_myzy" == str
    }

    fun isBookSupportBuyWin(book: Book?): Boolean {
        // Kotlin's infix and binds tighter than > and !=, so these checks read as (payType and
        // bit) > 0 without parentheses.
        return validBook(book) && book!!.payType and 1024 > 0
    }

    fun isSelfBook(integer: Int?): Boolean {
        return integer != null && integer.toLong() == 8L
    }

    fun isSelfBook(book: Book?): Boolean {
        return validBook(book) && book!!.getType() == 8
    }

    @JvmStatic
    fun isFree(book: Book?): Boolean {
        return validBook(book) && book!!.payType and 32 != 0
    }

    @JvmStatic
    fun isLimitedFree(book: Book?): Boolean {
        return validBook(book) && book!!.payType and 64 != 0
    }

    fun isPreSell(book: Book?): Boolean {
        return validBook(book) && book!!.payType and 128 != 0
    }

    /** A book on pre-order (pre-sale): the same as [isPreSell]. */
    fun isPreOrderBook(book: Book?): Boolean = isPreSell(book)

    fun isPaid(book: Book?): Boolean {
        return validBook(book) && book!!.paid
    }

    /**
     * Whether the whole book can be read: bought, or free to read through the membership
     * (MemberShipPresenter's rule, with the book's extra info).
     */
    fun isPaidOrMembership(book: Book?, bookExtra: BookExtra?): Boolean {
        return isPaid(book) || MemberShipPresenter.canBookFreeReading(book, bookExtra)
    }

    fun isGift(book: Book?): Boolean {
        var fromGiftId: String? = null
        return if (validBook(book)) {
            // True when fromGiftId is neither null nor empty; the also block copies it into a
            // local so the emptiness test can read it.
            if (book?.fromGiftId?.also { fromGiftId = it } != null && fromGiftId!!.isNotEmpty()) true else false
        } else false
    }

    fun isAutoBuy(book: Book?): Boolean {
        return validBook(book) && book!!.getIsAutoPay() == 1
    }

    fun isNormalSoldOut(book: Book?): Boolean {
        // A soldout value of 1 on an unpaid paper-book trial (isTrailPaperBook) does not count as
        // sold out here or in isSoldOut.
        return validBook(book) && book!!.soldout == 1 && !isTrailPaperBook(book)
    }

    fun isPermanentSoldOut(book: Book?): Boolean {
        return validBook(book) && book!!.soldout == 2
    }

    fun isSoldOut(book: Book?): Boolean {
        return validBook(book) && book!!.soldout != 0 && !isTrailPaperBook(book)
    }

    /**
     * Tests bit 524288 alone, while isTrailPaperBook also requires the book to be unpaid. A bought
     * trial book is therefore true here and false there.
     */
    fun isOnlyTrailPaperBook(book: Book?): Boolean {
        return validBook(book) && book!!.payType and 524288 > 0
    }

    fun isTrailPaperBook(book: Book?): Boolean {
        return validBook(book) && book!!.payType and 524288 > 0 && !book.paid
    }

    fun isSupportMemberShip(book: Book?): Boolean {
        return validBook(book) && book!!.payType and 4096 > 0
    }

    fun isSupportOnlyPayingMemberShip(book: Book?): Boolean {
        return validBook(book) && book!!.payType and 1048576 > 0
    }

    fun isSupportUseCoupon(book: Book?): Boolean {
        return validBook(book) && book!!.payType and 8192 > 0
    }

    fun isOnMarket(book: Book?): Boolean {
        // On sale only when soldout is 0 and bookStatus is not 5 (BOOK_STATUS_OUTER_BOOK).
        return validBook(book) && book!!.soldout == 0 && book.bookStatus != 5
    }

    fun isBuyUnitChapters(book: Book?): Boolean {
        return validBook(book) && book!!.payType and 2 != 0
    }

    fun isBuyUnitBook(book: Book?): Boolean {
        return validBook(book) && book!!.payType and 1 != 0
    }

    fun isLimitedFreeChapterShouldAutoBuy(book: Book?, chapter: Chapter): Boolean {
        // For books not sold as a whole, an unpaid limited-free chapter past maxFreeChapter should
        // be bought. With maxFreeChapter 10, chapterIdx 12 gives true and chapterIdx 10 gives
        // false. For book-unit books the chapter does not matter: the book only has to be limited
        // free and unpaid.
        return if (!isBuyUnitBook(book)) {
            validBook(book) && isLimitedFree(book) && !chapter.paid && book!!.maxFreeChapter < chapter.chapterIdx
        } else validBook(book) && isLimitedFree(book) && !book!!.paid
    }

    fun isChapterPaid(book: Book?): Boolean {
        return validBook(book) && book!!.getIsChapterPaid()
    }

    fun isChapterNeedGotoPayPage(book: Book?, chapterIdx: Int, price: Float, chapterPaid: Boolean): Boolean {
        // Early returns run in this order: null, free, paid, chapter within maxFreeChapter,
        // auto-buy. After that, a book sold by chapter needs the pay page only for an unpaid
        // chapter priced above 0, and any other book always does. Example: an unpaid, non-free
        // book with maxFreeChapter 3, chapterIdx 5 and chapter price 0.5 gives true; the same
        // chapter at price 0 gives false. Only null is tested here, not validBook.
        return if (book == null) {
            false
        } else if (isFree(book)) {
            false
        } else if (isPaid(book)) {
            false
        } else if (book.maxFreeChapter >= chapterIdx) {
            false
        } else if (isAutoBuy(book)) {
            false
        } else if (isBuyUnitChapters(book)) {
            price > 0.0f && !chapterPaid
        } else {
            true
        }
    }

    fun isChapterLimitedFreeButNeedGotoGetPage(book: Book?, chapterIdx: Int, price: Float, chapterPaid: Boolean): Boolean {
        // True for a limited-free, unpaid book whose chapter lies beyond maxFreeChapter and is not
        // yet paid.
        return isLimitedFree(book) && book != null && !isPaid(book) && !chapterPaid && book.maxFreeChapter < chapterIdx
    }

    fun isChapterCostMoney(book: Book?, chapterIdx: Int, price: Float, chapterPaid: Boolean): Boolean {
        // The third term covers auto-buy books, for which isChapterNeedGotoPayPage returns false.
        // Their chapters still cost money when past maxFreeChapter, priced above 0 and unpaid.
        return validBook(book) && (isChapterNeedGotoPayPage(book, chapterIdx, price, chapterPaid) || isChapterLimitedFreeButNeedGotoGetPage(book, chapterIdx, price, chapterPaid) || (if (isAutoBuy(book)) book!!.maxFreeChapter < chapterIdx && price > 0.0f && !chapterPaid else false))
    }

    fun isChapterCostMoney(book: Book?, chapter: Chapter): Boolean {
        return isChapterCostMoney(book, chapter.chapterIdx, chapter.price, chapter.paid)
    }

    fun simpleFormatUpdateTime(date: Date?): String {
        return formatUpdateTime(date, false, true)
    }

    fun formatBookUpdateTime(date: Date?): String {
        // A null date, or one at epoch 0, gives an empty string. A date in the future gives
        // book_serial. Under 60,000 ms gives the one-minute text, under an hour gives whole
        // minutes, and under a day gives whole hours; for example, 90 minutes prints 1 plus the
        // hour text.
        if (date == null) {
            return ""
        }
        sCalendar1.time = date
        if (sCalendar1.timeInMillis == 0L) {
            return ""
        }
        sCalendar2.time = Date()
        val timeInMillis = sCalendar2.timeInMillis - sCalendar1.timeInMillis
        val application = WRApplicationContext.sharedInstance()
        val applicationContext: Context? = application.applicationContext
        if (timeInMillis < 0) {
            return applicationContext!!.resources.getString(R.string.book_serial)
        }
        // Moves sCalendar2 to today's midnight (hour, minute and second set to 0, milliseconds
        // kept). The seven-day test below then measures from the start of today, while the printed
        // day count still uses the raw difference: 3 days and 5 hours ago prints 3 plus the day
        // text.
        sCalendar2[sCalendar2[1], sCalendar2[2], sCalendar2[5], 0, 0] = 0
        if (timeInMillis < 60000) {
            return applicationContext!!.resources.getString(R.string.update_one_minute_before)
        }
        if (timeInMillis < 3600000) {
            return (timeInMillis / 60000).toString() + applicationContext!!.resources.getString(R.string.update_minute_before)
        } else if (timeInMillis < 86400000) {
            return (timeInMillis / 3600000).toString() + applicationContext!!.resources.getString(R.string.update_hour_before)
        } else if (sCalendar2.timeInMillis - sCalendar1.timeInMillis < 604800000) {
            return (timeInMillis / 86400000).toString() + applicationContext!!.resources.getString(R.string.update_day_before)
        }
        // Anything older than seven days before today's midnight falls back to book_serial, the
        // same text as a future date.
        return applicationContext!!.resources.getString(R.string.book_serial)
    }

    @JvmStatic
    @JvmOverloads
    fun formatUpdateTime(date: Date?, showYear: Boolean = false, simpleFormat: Boolean = false): String {
        // Null or epoch 0 gives an empty string. A date in the current year prints month/day with
        // HH:mm. A date in another year prints year/month/day, with HH:mm only when showYear is
        // true. simpleFormat uses dashes instead of slashes.
        if (date == null) {
            return ""
        }
        sCalendar1.time = date
        if (sCalendar1.timeInMillis == 0L) {
            return ""
        }
        sCalendar2.time = Date()
        // Truncating to midnight leaves sCalendar2's year unchanged, and the year is the only
        // field read from it below.
        sCalendar2[sCalendar2[1], sCalendar2[2], sCalendar2[5], 0, 0] = 0
        return if (sCalendar2[1] == sCalendar1[1]) {
            String.format(if (simpleFormat) monthDateTimeSimpleFormat else monthDateTimeFormat, *arrayOf(Integer.valueOf(sCalendar1[2] + 1), Integer.valueOf(sCalendar1[5]), hourFormat.format(sCalendar1.time)))
        } else if (showYear) {
            String.format(if (simpleFormat) yearMonthDateTimeSimpleFormat else yearMonthDateTimeFormat, Integer.valueOf(sCalendar1[1]), Integer.valueOf(sCalendar1[2] + 1), Integer.valueOf(sCalendar1[5]), hourFormat.format(sCalendar1.time))
        } else {
            String.format(if (simpleFormat) yearMonthDateSimpleFormat else yearMonthDateFormat, *arrayOf(Integer.valueOf(sCalendar1[1]), Integer.valueOf(sCalendar1[2] + 1), Integer.valueOf(sCalendar1[5])))
        }
    }

    @JvmOverloads
    fun formatMonthDate(date: Date?, format: Boolean = false): String {
        // Like formatUpdateTime but without a time: month/day in the current year, year/month/day
        // otherwise. format true picks the 月/日 and 年/月/日 forms instead of slashes. Epoch 0 is not
        // special-cased here.
        if (date == null) {
            return ""
        }
        sCalendar1.time = date
        sCalendar2.time = Date()
        return if (sCalendar2[1] == sCalendar1[1]) {
            String.format(if (format) monthDateFormat1 else monthDateFormat, *arrayOf(Integer.valueOf(sCalendar1[2] + 1), Integer.valueOf(sCalendar1[5])))
        } else String.format(if (format) yearMonthDateFormat1 else yearMonthDateFormat, *arrayOf(Integer.valueOf(sCalendar1[1]), Integer.valueOf(sCalendar1[2] + 1), Integer.valueOf(sCalendar1[5])))
    }

    fun formatYearMonthDate(date: Date?): String {
        // Always year/month/day with slashes, whatever the current year.
        if (date == null) {
            return ""
        }
        sCalendar1.time = date
        return String.format(yearMonthDateFormat, *arrayOf(Integer.valueOf(sCalendar1[1]), Integer.valueOf(sCalendar1[2] + 1), Integer.valueOf(sCalendar1[5])))
    }

    fun getBookReadProgress(book: Book?, progress: Int): Int {
        // Unfinished books sold by chapter (isSerialBook) are capped at 99, so they never show as
        // complete, and any value of 0 or below becomes 1. Examples: 100 on an unfinished serial
        // gives 99, 0 gives 1, and 100 on a finished book stays 100.
        var progress = progress
        if (validBook(book) && isSerialBook(book) && !book!!.finished) {
            progress = Math.min(progress, 99)
        }
        return if (progress <= 0) 1 else progress
    }

    fun getBookReadProgressForShow(book: Book?, progress: Int): Int {
        var bool: Boolean? = null
        // finishReading true overrides the number with 100; otherwise the value comes from
        // getBookReadProgress with its cap.
        return if (book?.finishReading?.also { bool = it } != null && bool == true) 100 else getBookReadProgress(book, progress)
    }

    fun isRelatedBook(book: Book?, relatedBookId: String?): Boolean {
        // True when relatedBookId is the book's own id or appears in relatedBookIds. A null or
        // empty relatedBookId is always false, even when the book is null.
        if (!relatedBookId.isNullOrEmpty()) {
            if (book?.bookId == relatedBookId) {
                return true
            }
            val relatedBookIds: List<String>? = book?.relatedBookIds
            if (!relatedBookIds.isNullOrEmpty()) {
                for (it in book?.relatedBookIds!!) {
                    if (it == relatedBookId) {
                        return true
                    }
                }
            }
        }
        return false
    }

    fun getBookIntroInBookList(book: Book?): String {
        // Returns the first of the formatted lpush name and the formatted intro that is non-empty
        // after WRUIUtil.formatParagraphString, or an empty string when neither is.
        if (book == null) {
            return ""
        }
        if (!book.getLPushName().isNullOrEmpty()) {
            val formatParagraphString: String? = WRUIUtil.formatParagraphString(book.getLPushName(), false)
            if (!formatParagraphString.isNullOrEmpty()) {
                return formatParagraphString
            }
        }
        if (!book.getIntro().isNullOrEmpty()) {
            val formatParagraphString: String? = WRUIUtil.formatParagraphString(book.getIntro(), false)
            if (!formatParagraphString.isNullOrEmpty()) {
                return formatParagraphString
            }
        }
        return ""
    }

    fun getBookLPushNameAndIntro(book: Book?): String {
        if (book == null) {
            return ""
        }
        val strArr: Array<String?> = arrayOfNulls(2)
        strArr[0] = WRUIUtil.formatParagraphString(book.getLPushName(), false)
        strArr[1] = WRUIUtil.formatParagraphString(book.getIntro(), false)
        val joiner = k.a("\n").a()
        return joiner.a(strArr)
    }

    fun getPrice(book: Book, chapter: Chapter): Float {
        // Charges only what isChapterCostMoney says costs money: the chapter's own price for books
        // sold by chapter, the whole book's price otherwise, and 0 when nothing is owed.
        if (isChapterCostMoney(book, chapter.chapterIdx, chapter.price, chapter.paid)) {
            if (isBuyUnitChapters(book)) {
                return chapter.price
            }
            return book.price
        }
        return 0.0f
    }

    fun hasSubscribed(extra: BookExtra?): Boolean {
        // Subscribed when seq is at least 1; a null extra is not subscribed.
        return extra != null && extra.seq >= 1
    }

    fun isOuterBookWithReview(book: Book?): Boolean {
        return book != null && book.bookStatus == 5
    }

    /**
     * The promotion stored for [bookId] (GiftService keeps the promote rows), or null when there
     * is none or no book id.
     */
    fun getPromote(bookId: String?): com.tencent.calvaza.model.domain.Promote? {
        if (bookId.isNullOrEmpty()) return null
        return com.tencent.calvaza.network.WRKotlinService.of(com.tencent.calvaza.gift.model.GiftService::class.java)
                .getPromoteByBookId(bookId)
    }

    /** An article book (type 1): the name the purchase log uses for isArticleBook. */
    fun isArticle(book: Book?): Boolean = isArticleBook(book)

    /**
     * A book bought to listen to (the purchase log counts it apart): it comes with lectures and
     * has no text format to read.
     */
    fun isAudio(book: Book?): Boolean = validBook(book) && book!!.hasLecture && book.format.isNullOrEmpty()

    fun isArticleBookShareLimited(book: Book?): Boolean {
        // Sharing is limited for article books unless the FeatureShowArticleBookShare flag is on.
        // The Features value is cast to Boolean.
        return isArticleBook(book) && !(Features.get(FeatureShowArticleBookShare::class.java) as Boolean)
    }

    @Deprecated("")
    fun isChatStoryBook(book: Book?): Boolean {
        var bookId: String? = null
        if (book?.bookId?.also { bookId = it } != null) {
            bookId?.trim()
        }
        return validBook(book) && book!!.type == 2
    }

    @Deprecated("")
    fun isArticleBook(book: Book?): Boolean {
        return validBook(book) && book!!.getType() == 1
    }

    @Deprecated("")
    fun isFictionBook(book: Book?): Boolean {
        return validBook(book) && book!!.type == 6
    }

    fun isMPArticleBook(book: Book?): Boolean {
        return validBook(book) && book!!.getType() == 3
    }

    fun isPenguinVideo(book: Book?): Boolean {
        return validBook(book) && book!!.getType() == 7
    }

    @JvmStatic
    fun isNormalBook(book: Book?): Boolean {
        return validBook(book) && book!!.getType() == 0
    }

    fun isPublishedBook(book: Book?): Boolean {
        return validBook(book) && book!!.getIspub() == 1
    }

    fun isNetworkNovel(book: Book?): Boolean {
        return validBook(book) && book!!.getIspub() == 2
    }

    fun isSerialBook(book: Book?): Boolean {
        // Here "serial" means sold by chapter (payType bit 2); getBookReadProgress and
        // isShelfBookUpdated rely on this meaning.
        return isBuyUnitChapters(book)
    }

    fun isImportBook(str: String?): Boolean {
        // Groups as (non-empty and starts with CB_) or isLocalBook, so local book ids count as
        // imported too; isUploadedBook applies the prefix test only.
        return str != null && str.isNotEmpty() && str.startsWith(IMPORT_BOOK_ID_PREFIX) || isLocalBook(str)
    }

    /**
     * A book the user uploaded (imported into the cloud shelf): its id carries the import prefix.
     * Books kept only on the device are not uploaded ones.
     */
    fun isUploadedBook(bookId: String?): Boolean {
        return bookId != null && bookId.startsWith(IMPORT_BOOK_ID_PREFIX)
    }

    /** Same rule as [isUploadedBook]: the id carries the import prefix. */
    fun isUploadBook(bookId: String?): Boolean {
        return isUploadedBook(bookId)
    }

    fun isUploadBook(book: Book?): Boolean {
        return book != null && isUploadBook(book.bookId)
    }

    /** Sold only as a whole book: the book-unit bit is set and the chapter-unit bit is not. */
    @JvmStatic
    fun isOnlyUnitBuyBook(book: Book?): Boolean {
        return isBuyUnitBook(book) && !isBuyUnitChapters(book)
    }

    /**
     * Books taken off sale for good (soldout 2): the reader hides their ratings and offers no
     * purchase for them.
     */
    fun isSensitiveBook(book: Book?): Boolean {
        return isPermanentSoldOut(book)
    }

    /** The store does not sell the book: an outer book (status 5) or one taken off sale for good. */
    fun canNotBuy(book: Book?): Boolean {
        return validBook(book) && (book!!.bookStatus == BOOK_STATUS_OUTER_BOOK || isPermanentSoldOut(book))
    }

    /**
     * How the book is read when not bought, from its payType bits: free, limited free, paper-book
     * trial, member card (paying-membership only or any card; by book or by chapter), or bought
     * by book or by chapter. A null or invalid book gives Unknown.
     */
    @JvmStatic
    fun getPayingType(book: Book?): BookHelperInterface.PayingType {
        if (!validBook(book)) return BookHelperInterface.PayingType.Unknown
        // Branches are tried in order and the first match wins: a book with both the free bit 32
        // and the membership bit 4096 gives Free. unitBook chooses between the book and chapter
        // forms of the member-card types.
        val unitBook = isBuyUnitBook(book)
        return when {
            isFree(book) -> BookHelperInterface.PayingType.Free
            isLimitedFree(book) -> BookHelperInterface.PayingType.LimitedFree
            isTrailPaperBook(book) -> BookHelperInterface.PayingType.TrailPaperBook
            isSupportOnlyPayingMemberShip(book) ->
                if (unitBook) BookHelperInterface.PayingType.UnitBookPayingMemberCard else BookHelperInterface.PayingType.ChapterPayingMemberCard
            isSupportMemberShip(book) ->
                if (unitBook) BookHelperInterface.PayingType.UnitBookFreeMemberCard else BookHelperInterface.PayingType.ChapterFreeMemberCard
            unitBook -> BookHelperInterface.PayingType.UnitBookPaying
            isBuyUnitChapters(book) -> BookHelperInterface.PayingType.BuyChapter
            else -> BookHelperInterface.PayingType.Unknown
        }
    }

    fun isLocalBook(str: String?): Boolean {
        // Matches ids that start with the current LOCAL_BOOK_ID_PREFIX, and also one fixed literal
        // id exactly.
        return str != null && str.isNotEmpty() && (str.startsWith(LOCAL_BOOK_ID_PREFIX) || "0123456789_" == str)
    }

    fun isEPUB(format: String?): Boolean {
        return format != null && format.isNotEmpty() && "epub" == format
    }

    fun isEPUB(book: Book?): Boolean {
        return validBook(book) && isEPUB(book!!.getFormat())
    }

    fun isEPubComic(book: Book?): Boolean {
        // A comic by category text containing 漫画. Unlike the type checks this needs no valid book
        // id, and a null category gives false.
        val valueOf = if (book != null) book.getCategory()?.contains("漫画") else null
        return valueOf != null && valueOf == true
    }

    fun isSerialEPUB(book: Book?): Boolean {
        return validBook(book) && isEPUB(book) && book?.bookStatus == 2
    }

    fun isImportBook(book: Book?): Boolean {
        return isImportBook(book?.bookId)
    }

    fun isMpReadRecord(str: String?): Boolean {
        return str != null && str.isNotEmpty() && "mpbook" == str
    }

    fun isMpReadRecord(book: Book?): Boolean {
        return validBook(book) && isMpReadRecord(book!!.bookId)
    }

    fun isAppSupportBook(book: Book?): Boolean {
        // Any type below 9 is supported; BOOK_TYPE_FEATURE (9) and above are not.
        return validBook(book) && book!!.type < 9
    }

    fun isOuterBook(bookId: String?): Boolean {
        // Upper-cases the id first, so ids starting with w and with W both count.
        return bookId != null && bookId.uppercase(Locale.getDefault()).startsWith("W")
    }

    fun isOuterBookWithOutReview(book: Book?): Boolean {
        return book != null && (book.bookId).uppercase(Locale.getDefault()).startsWith("W")
    }

    fun isOuterBook(book: Book?, bookExtra: BookExtra?): Boolean {
        // Outer when the valid book's id starts with W or its status is 5. Failing that, or when
        // there is no valid book, it is outer when bookExtra has seq ≥ 0 or subscribeCount ≥ 0.
        // Example: a normal id, status 0, seq -1 and subscribeCount 0 gives true; with a null
        // extra the same book gives false.
        if (book != null && !book.bookId.isNullOrEmpty()) {
            return if ((if ((book.bookId).uppercase(Locale.getDefault()).startsWith("W")) true else book.bookStatus == 5)) {
                true
            } else bookExtra != null && (0 <= bookExtra.seq || bookExtra.subscribeCount >= 0)
        }
        if (bookExtra != null) {
            return if (0 > bookExtra.seq) 0 <= bookExtra.subscribeCount else true
        }
        return false
    }

    fun isOuterBook(searchBookInfo: SearchBookInfo): Boolean {
        // The same rule as isOuterBook(book, extra), using the search result's own seq and
        // subscribeCount.
        return ((searchBookInfo.bookInfo.bookId).uppercase(Locale.getDefault()).startsWith("W")) || searchBookInfo.bookInfo.bookStatus == 5 || searchBookInfo.seq >= 0 || searchBookInfo.subscribeCount >= 0
    }

    fun isSubscribedMPBook(str: String?): Boolean {
        return str != null && str.isNotEmpty() && "subscribedMPBook" == str
    }

    fun isSubscribedMPBook(book: Book?): Boolean {
        return validBook(book) && isSubscribedMPBook(book!!.bookId)
    }

    fun isShelfBookUpdated(shelfBook: ShelfBook): Boolean {
        // Only shelfType 0 uses the derived rule: not sold out, a kind that receives new chapters,
        // not finished reading, and chapterInfo flagging an update. Story-feed books and all other
        // shelf types use the stored isUpdate.
        if (shelfBook.shelfType == 0) {
            val chapterInfo: BookChapterInfo? = shelfBook.chapterInfo
            return if (isStoryFeedBook(shelfBook)) {
                shelfBook.isUpdate
            } else {
                !isSoldOut(shelfBook) && (isSerialBook(shelfBook) || isMPArticleBook(shelfBook) || isKBArticleBook(shelfBook) || isComicBook(shelfBook)) && !shelfBook.isFinishReading && chapterInfo != null && chapterInfo.isUpdated
            }
        }
        return shelfBook.isUpdate
    }

    fun canReadAllContent(book: Book?): Boolean {
        // Free or paid books can be read in full. Otherwise MemberShipPresenter decides through
        // membership, here without the book's extra info (compare isPaidOrMembership).
        return if (isFree(book)) {
            true
        } else if (isPaid(book)) {
            true
        } else {
            MemberShipPresenter.canBookFreeReading(book)
        }
    }

    fun `typeof`(format: String?): ReaderStorage.BookType {
        // Backticks are needed because typeof is a reserved word in Kotlin. Any format that is not
        // epub or json, null included, maps to TXT.
        return if (isEPUB(format)) ReaderStorage.BookType.EPUB else if (isJSON(format)) ReaderStorage.BookType.JSON else ReaderStorage.BookType.TXT
    }

    fun isMyselfBought(book: Book?): Boolean {
        // Bought by the user: the book or its chapters are paid for, and the book was not received
        // as a gift.
        return (isPaid(book) || isChapterPaid(book)) && !isGift(book)
    }

    fun getBookSecondCategory(book: Book?): String {
        // Keeps the text after the first dash only when that dash is neither first nor last: "A-B"
        // gives "B", "-B" and "A-" come back unchanged, and a null category gives an empty string.
        var category: String = book?.category ?: ""
        var index: Int = category.indexOf("-", 0, false)
        if (index > 0) {
            index += 1
            if (index < category.length) {
                category = category.substring(index)
            }
        }
        return category
    }

    fun buildStoreAuthorStr(book: BookIntegration, authorType: Int, suffixType: Int): SpannableStringBuilder {
        // isAuthorEmpty is taken from the trimmed author before a lecturer name may replace it, so
        // an empty author with a lecturer name gets no " | " before the suffix. suffixType 1
        // appends the second category, 2 to 5 append one of the WRUIUtil price texts, and 0 or any
        // other value appends nothing.
        var author: CharSequence = book.author?.trim() ?: ""
        val isAuthorEmpty = author.length == 0
        val spannableStringBuilder = SpannableStringBuilder()
        if (authorType == 1 && book.isLectureBook()) {
            val lectureUserName = getLectureUserName(book)
            if (lectureUserName != null && lectureUserName.isNotEmpty()) {
                author = String.format("%s%s", *arrayOf("讲书人" + " · ", lectureUserName))
            }
        }
        spannableStringBuilder.append(author)
        if (suffixType != 0) {
            if (suffixType == 1) {
                val bookSecondCategory: String = getBookSecondCategory(book)
                if (bookSecondCategory.isNotEmpty()) {
                    if (!isAuthorEmpty) {
                        spannableStringBuilder.append(" | ")
                    }
                    spannableStringBuilder.append(bookSecondCategory)
                }
            } else if (suffixType == 2 || suffixType == 3 || suffixType == 4 || suffixType == 5) {
                if (!isAuthorEmpty) {
                    spannableStringBuilder.append(" | ")
                }
                if (suffixType == 2) {
                    spannableStringBuilder.append(WRUIUtil.makeBookStoreLimitFreePriceText(book))
                } else if (suffixType == 3) {
                    spannableStringBuilder.append(WRUIUtil.makeBookStoreLimitDiscountPriceText(book))
                } else if (suffixType == 4) {
                    spannableStringBuilder.append(WRUIUtil.makeBookStoreLimitMYZYPriceText(book))
                } else if (suffixType == 5) {
                    spannableStringBuilder.append(WRUIUtil.makeBookStoreLimitZYDYPriceText(book))
                }
            }
        }
        return spannableStringBuilder
    }

    fun renderStoreBookCover(storeBookInfo: StoreBookInfo, bookCoverView: BookCoverView) {
        // showCenterIcon gets 2 while this book's lecture is playing, 1 for other lecture books,
        // and 0 otherwise. Alpha is set only in the non-lecture branch, so lecture books keep
        // whatever cover alpha the view already had. Outer books are dimmed to 0.5, tested without
        // extra info.
        val bookInfo: Book = storeBookInfo.bookInfo
        if (storeBookInfo.isLectureBook) {
            bookCoverView.showCenterIcon(if (AudioUIHelper.isBookLecturePlaying(bookInfo.bookId)) 2 else 1)
        } else {
            bookCoverView.showCenterIcon(0)
            if (isOuterBook(bookInfo, null)) {
                bookCoverView.coverView.alpha = 0.5f
            } else {
                bookCoverView.coverView.alpha = 1.0f
            }
        }
    }

    fun renderStoreBookCover(bookIntegration: BookIntegration, bookCoverView: BookCoverView) {
        // Unlike the overload above, this sets alpha for every book and passes the book's extra
        // info to the outer test; lecture books always get full alpha.
        if (bookIntegration.isLectureBook()) {
            bookCoverView.showCenterIcon(if (AudioUIHelper.isBookLecturePlaying(bookIntegration.bookId)) 2 else 1)
        } else {
            bookCoverView.showCenterIcon(0)
        }
        if (isOuterBook(bookIntegration, bookIntegration.bookExtra) && !bookIntegration.isLectureBook()) {
            bookCoverView.coverView.alpha = 0.5f
        } else {
            bookCoverView.coverView.alpha = 1.0f
        }
    }

    fun formatBookStarToDecimal(score: Int, context: Context): CharSequence {
        // Scores are stored multiplied by ten: 86 prints as 8.6, inside the big-size span with the
        // 分 suffix.
        val scoreString: String = String.format("%.1f", score.toFloat() / 10)
        return WRUIUtil.makeBigSizeSpannableString("%1\$s 分", context.resources.getDimensionPixelSize(R.dimen.book_lightRead_bookScore_textSize), null, scoreString)
    }

    fun isHideReview(bookExtra: BookExtra): Boolean {
        // hideStatus 0 (HIDE_STATUS_UNDEFINE) defers to the account setting. 1 (HIDE_STATUS_HIDE)
        // falls through to true. 2 or any other value shows reviews.
        when (bookExtra.hideStatus) {
            0 -> return AccountSettingManager.getInstance().hideOtherReviewsWhenReading
            1 -> {
            }
            else -> return false
        }
        return true
    }

    fun isLimitedSalesPromotion(book: Book?): Boolean {
        // A promotion needs an original price above 0 and a current price at least 0.01 below it;
        // equal prices or a higher current price give false.
        return validBook(book) && book!!.originalPrice > 0 && book.originalPrice - book.price >= 0.01
    }

    fun isSearchBookInfoOuter(searchBookInfo: SearchBookInfo?): Boolean {
        // The same outer test as isOuterBook(SearchBookInfo), except the status is read from
        // searchBook.book, which may be null. A null info gives false.
        if (searchBookInfo != null) {
            val searchBook: SearchBook = searchBookInfo.bookInfo
            if ((searchBook.bookId).uppercase(Locale.getDefault()).startsWith("W")) {
                return true
            }
            val book = searchBook.book
            if (book != null && book.bookStatus == 5) {
                return true
            }
            if (searchBookInfo.seq >= 0 || searchBookInfo.subscribeCount >= 0) {
                return true
            }
        }
        return false
    }

    init {
        // Runs after the property initializers above, when the object is first used; the calendars
        // take the default time zone and locale at that moment.
        sCalendar1 = Calendar.getInstance()
        sCalendar2 = Calendar.getInstance()
    }
}
