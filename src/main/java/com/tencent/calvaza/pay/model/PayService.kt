/*
 * Buys books, chapters and lectures (reviews) on the server and mirrors each success into local
 * state: the pay database through paySqliteHelper, the shelf, the account balance and the chapter
 * watchers. Each buy is an rx chain: a request call, then LoginCheck, then a map that writes local
 * state, then an error step that turns an HttpException code into a PayOperation and usually a
 * toast. It also syncs account histories, deposit amounts and the membership card summary; these
 * read a stored synckey through ListInfoService and store the answer in the same database. Shared
 * state lives in the AccountManager and AccountSettingManager singletons, keyed by the current
 * login account. The map steps run only when the returned Observable is subscribed.
 */
package com.tencent.calvaza.pay.model

import android.content.Context
import com.alibaba.fastjson.JSON
import com.google.common.primitives.Longs
import com.tencent.calvaza.WRApplicationContext
import com.tencent.calvaza.account.AccountManager
import com.tencent.calvaza.accountservice.domain.remainDays
import com.tencent.calvaza.account.domain.isExpiredToday
import com.tencent.calvaza.account.domain.memberCardValid
import com.tencent.calvaza.account.model.AccountSettingManager
import com.tencent.calvaza.book.BookDownloadRequest
import com.tencent.calvaza.book.BookHelper
import com.tencent.calvaza.book.BookService
import com.tencent.calvaza.book.watcher.BookChapterGetWatcher
import com.tencent.calvaza.bookshelf.model.ShelfService
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.fragment.base.BaseFragment
import com.tencent.calvaza.listinfo.ListInfoService
import com.tencent.calvaza.membership.fragment.MemberCardService
import com.tencent.calvaza.membership.model.MemberCardInfo
import com.tencent.calvaza.model.domain.Account
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.BuyHistory
import com.tencent.calvaza.model.domain.Chapter
import com.tencent.calvaza.model.domain.DepositAmount
import com.tencent.calvaza.model.domain.LectureVidRank
import com.tencent.calvaza.model.domain.PayLecture
import com.tencent.calvaza.model.domain.Review
import com.tencent.calvaza.modelComponent.CalvaZaKotlinService
import com.tencent.calvaza.network.Networks
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.review.ReviewHelper
import com.tencent.calvaza.review.lecture.model.LectureReviewService
import com.tencent.calvaza.review.model.ReviewWithExtra
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.util.Toasts
import com.tencent.calvaza.util.WRLog
import com.tencent.calvaza.util.log.osslog.OsslogCollect
import com.tencent.calvaza.util.log.osslog.OsslogDefine
import com.tencent.calvaza.util.log.osslog.TransformerKeyFunc
import com.tencent.calvaza.util.rxutilies.LoginCheck
import com.tencent.calvaza.util.rxutilies.ObservableWrapper
import com.tencent.calvaza.commonwatcher.BalanceSyncResultWatcher
import moai.core.utilities.Maths
import moai.core.watcher.Watchers
import moai.rx.ObservableResult
import retrofit2.HttpException
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import kotlin.jvm.JvmOverloads
import com.tencent.calvaza.payservice.domain.Welfare
import com.tencent.calvaza.payservice.domain.BuyBookOrChapterResult
import com.tencent.calvaza.payservice.domain.AutoBuyType

/**
 * The BasePayService members are forwarded to imp, and CalvaZaKotlinService supplies
 * readableDatabase, writableDatabase and the sqliteHelper wrapped below. Methods returning
 * Observable do their local writes inside map or doOnNext, so a caller that never subscribes
 * changes nothing.
 */
class PayService(imp: BasePayService): CalvaZaKotlinService(), BasePayService by imp {

    /**
     * Built on the sqliteHelper from CalvaZaKotlinService, so it works on the same database as
     * readableDatabase and writableDatabase.
     */
    private val paySqliteHelper: PaySQLiteHelper = PaySQLiteHelper(sqliteHelper)

    /**
     * Buys one chapter with auto-buy turned on, so the book's local auto-pay flag is set too. Any
     * error is swallowed into an empty Observable: a failed buy completes without emitting, and
     * the caller sees no error or PayOperation. isMCard becomes 1 or 0 for the request.
     */
    fun autoBuyChapter(bookId: String, chapterUid: String, price: Float, isMCard: Boolean): Observable<PayOperation> {
        // The uid goes in as the chapters string, so a single uid such as "12" is parsed by
        // parseChapterUids as [12].
        return buyBookChapters(bookId, chapterUid, AutoBuyType.type_set, price, if (isMCard) 1 else 0)
                .onErrorResumeNext(Observable.empty())
                .map {
                    // Only the server's price is carried on; the null second argument leaves the
                    // coupon packet empty.
                    PayOperation.createSuccessOperation(it.price, null)
                }
    }

    /**
     * The shared chapter purchase behind autoBuyChapter, autoBuyFreeChapters,
     * autoBuyLimitFreeChapterTTS and handleBuyChapters. chapters is a comma list whose items are
     * single uids or inclusive "start-end" ranges. It returns the raw server result and leaves
     * error handling to each caller.
     */
    private fun buyBookChapters(bookId: String, chapters: String, autoBuyType: AutoBuyType, price: Float, isMCard: Int): Observable<BuyBookOrChapterResult> {
        val login = AccountManager.getInstance().currentLoginAccount
        // Logged at level 5 through WRLog.timeLine before the request, so a failed buy still
        // leaves its inputs in the log.
        WRLog.timeLine(5, TAG, StringBuilder("buyBookChapters:")
                .append(login?.vid)
                .append(",chapters:").append(chapters)
                .append(",bookId:").append(bookId)
                .append(",isMCard=").append(isMCard)
                .append(",totalPrice=").append(price)
                .toString())
        // autobuy is the request's string form of AutoBuyType.
        val autobuy: String
        // type_set becomes "1" and type_re_set becomes "0"; any other AutoBuyType becomes "2".
        // Only "1" and "0" also change the local auto-pay flag further down.
        autobuy = when (autoBuyType) {
            AutoBuyType.type_set -> {
                "1"
            }
            AutoBuyType.type_re_set -> {
                "0"
            }
            else -> {
                "2"
            }
        }
        // The flag logged here is the same one sent as the 1/0 argument below, so the log shows
        // which mode the request used.
        WRLog.timeLine(3, TAG, "buyBookChapters isMidasRelease:${MidasPayConfig.isMidasRelease()}")
        // The price goes through Maths.round2 both here and in the balance check below, so the
        // request and that check see the same value. The fixed string and "1" are the same
        // constants that BuyBook and GetAccountBalance pass.
        return BuyChapters(bookId, chapters, autobuy, Maths.round2(price.toDouble()), "wechat_wx-2001-android-100-calvaza", "1", if (MidasPayConfig.isMidasRelease()) 1 else 0, isMCard)
                .compose(LoginCheck(1))
                .map {
                    // Runs only on success; the server's charged price and new balance are logged,
                    // not the requested ones.
                    WRLog.timeLine(5, TAG, "buyBookChapters success:${it.price},${it.balance}")
                    // Read from the database before the shelf check, because addBookToShelf needs
                    // a Book and not just an id.
                    val book = WRKotlinService.of(BookService::class.java).getBookInfoFromDB(bookId)
                    // The local auto-pay flag follows the request: type_set turns it on,
                    // type_re_set turns it off, and any other type leaves it as stored.
                    if (autoBuyType == AutoBuyType.type_set) {
                        paySqliteHelper.updateBookAutoPayStatus(bookId, true)
                    } else if (autoBuyType == AutoBuyType.type_re_set) {
                        paySqliteHelper.updateBookAutoPayStatus(bookId, false)
                    }
                    // A malformed chapters string throws here, inside map, so it reaches the
                    // subscriber as an error even though the server purchase has already gone
                    // through.
                    val chapterUids = parseChapterUids(chapters)
                    // The chapters are marked paid before the watchers are told, so a watcher
                    // reading the database already sees them as paid.
                    paySqliteHelper.updateChaptersPaid(bookId, chapterUids)
                    Watchers.of(BookChapterGetWatcher::class.java).onChapterGet(bookId, chapterUids)
                    // 加到书架
                    if (!WRKotlinService.of(ShelfService::class.java).isBookInMyShelf(bookId)) {
                        // Fire-and-forget: the shelf add is subscribed here and not awaited, so
                        // the purchase result is emitted whether or not it succeeds.
                        WRKotlinService.of(ShelfService::class.java).addBookToShelf(book, 0).subscribe()
                    }
                    // 更新账户余额
                    if (Maths.round2(price.toDouble()) > 0) {
                        // Both the cash and gift balances come from the server's answer, not from
                        // subtracting the price locally.
                        AccountManager.getInstance().setBalance(it.balance, it.giftBalance)
                    }
                    // The server result is passed on unchanged; the callers map it to a
                    // PayOperation.
                    it
                }
                .compose(TransformerKeyFunc(OsslogDefine.KeyFunc.BuyBook))
    }

    /**
     * Claims free chapters at price 0, so buyBookChapters never touches the balance. autobuy 1
     * turns the book's auto-buy on; any other value turns it off. Errors are not caught here and
     * reach the subscriber.
     */
    fun autoBuyFreeChapters(bookId: String, chapters: List<Chapter>, autobuy: Int): Observable<Boolean> {
        // fromCallable together with the filter below makes an empty list complete without a
        // request and without emitting.
        return Observable.fromCallable { chapters }
                .filter { it.isNotEmpty() }
                .flatMap {
                    // The chapter uids are joined into one request string by
                    // BookDownloadRequest.buildChapterIds, then parsed back by parseChapterUids
                    // inside buyBookChapters.
                    buyBookChapters(bookId, BookDownloadRequest.buildChapterIds(it.map { chapter -> chapter.chapterUid }),
                            if (autobuy == 1) AutoBuyType.type_set else AutoBuyType.type_re_set, 0f, 0)
                }
                .map {
                    // Each chapter object is marked paid and written whole, on top of the
                    // uid-based updateChaptersPaid already done in buyBookChapters.
                    chapters.forEach {
                        it.paid = true
                        it.updateOrReplace(writableDatabase)
                    }
                    // Emits true once per successful request; the server result itself is dropped.
                    true
                }
    }

    /**
     * Claims every unpaid free or limit-free lecture among reviews in one request. With none to
     * claim it emits false without a request. On failure each picked review is marked offline-paid
     * and false is emitted instead of an error.
     */
    fun autoBuyFreeLectures(bookId: String, userVid: String, reviews: List<ReviewWithExtra>): Observable<Boolean> {
        // The two lists stay index-aligned: ids go to the request and the Review objects are
        // updated afterwards.
        val freeReviewIds = arrayListOf<String>()
        val freeReviews = arrayListOf<Review>()
        reviews.filter {
            !ReviewHelper.isPaid(it) && (ReviewHelper.isFreeReview(it) || ReviewHelper.isLimitFreeReview(it))
        }.forEach {
            freeReviewIds.add(it.reviewId)
            freeReviews.add(it)
        }
        // No request is made when the list is empty.
        return if (freeReviewIds.isEmpty()) {
            Observable.just(false)
        } else {
            buyFreeReviews(bookId, userVid, freeReviewIds)
                    .map {
                        // All picked reviews are marked paid locally once the batch request
                        // succeeds; the per-review results of the answer are not read.
                        freeReviews.forEach { review ->
                            WRKotlinService.of(LectureReviewService::class.java).updateReviewPaid(review)
                        }
                        true
                    }
                    .onErrorResumeNext {
                        // The error never reaches the subscriber: autoBuyFreeLecturesError marks
                        // each review offline-paid and emits false.
                        autoBuyFreeLecturesError(freeReviews, it)
                    }
        }
    }

    /**
     * With saveToShelf set, the request carries the caller's autoBuy value and autoBuying 1, and a
     * success also updates the shelf. Otherwise both flags go as 0 and userAction is false, so
     * buyReview skips the shelf.
     */
    fun autoBuyLecture(review: Review, autoBuy: Int, saveToShelf: Boolean): Observable<PayOperation> {
        return if (saveToShelf) {
            handleBuyReview(review, autoBuy, 1, true)
        } else {
            handleBuyReview(review, 0, 0, false)
        }
    }

    /**
     * Claims a limit-free book without adding it to the shelf (addToShelf false) and with an empty
     * cpName. Errors from buyBook are passed through unhandled.
     */
    fun autoBuyLimitFreeBookTTS(book: Book): Observable<PayOperation> {
        return buyBook(book, "", false)
                .map {
                    // Marks the book paid in the database once more after buyBook's own update,
                    // then reports the server price.
                    paySqliteHelper.updateBookPaidStatus(book)
                    PayOperation.createSuccessOperation(it.price, null)
                }
    }

    /**
     * Buys one chapter with auto-buy explicitly turned off (type_re_set sends "0" and clears the
     * local flag). A failure completes empty, as in autoBuyChapter.
     */
    fun autoBuyLimitFreeChapterTTS(bookId: String, chapterUid: String, price: Float): Observable<PayOperation> {
        return buyBookChapters(bookId, chapterUid, AutoBuyType.type_re_set, price, 0)
                .onErrorResumeNext(Observable.empty())
                .map { PayOperation.createSuccessOperation(it.price, null) }
    }

    /**
     * Buys a whole book and records it locally; errors pass through to the caller. The member-card
     * discount lowers the requested price, while the balance check further down still uses the
     * undiscounted book.price.
     */
    fun buyBook(book: Book, cpName: String, addToShelf: Boolean): Observable<BuyBookOrChapterResult>{
        // Limited-free is checked before free, so a book that is both counts as
        // BUY_BOOK_TYPE_LIMIT_FREE.
        val type = when {
            BookHelper.isLimitedFree(book) -> BUY_BOOK_TYPE_LIMIT_FREE
            BookHelper.isFree(book) -> BUY_BOOK_TYPE_FREE
            else -> BUY_BOOK_TYPE_DEFAULT
        }
        // Read once here and used for both the discounted price and the 1/0 request flag, so the
        // two always agree.
        val isMCard = AccountManager.isMCard()
        var price = book.price.toDouble()
        // mcardDiscount is a percentage off the price: a price of 10.0 with a discount of 20
        // becomes 10.0 * 80 / 100 = 8.0. A discount of 0 or less leaves the price unchanged.
        if (isMCard && book.mcardDiscount > 0) {
            price = price * (100 - book.mcardDiscount) / 100
        }
        WRLog.timeLine(3, TAG, StringBuilder("buyBook. bookid:")
                .append(book.bookId).append(",title:").append(book.title)
                .append(",type:").append(type).append(",payType:").append(book.payType)
                .append(",isMCard=").append(isMCard)
                .append(",bookPrice=").append(book.price).append("-").append(price)
                .append(",mcardDiscount").append(book.mcardDiscount)
                .toString())
        // The order of arguments is fixed by BuyBook: book id, the fixed string, "1", the rounded
        // price, the Midas release flag, cpName, the book's payType and the member-card flag.
        return BuyBook(book.bookId, "wechat_wx-2001-android-100-calvaza", "1",
                Maths.round2(price),
                if (MidasPayConfig.isMidasRelease()) 1 else 0, cpName, book.payType, if (isMCard) 1 else 0)
                .also {
                    // The also block runs when buyBook builds the chain, not when the request is
                    // sent, so this line is logged even if nobody subscribes.
                    WRLog.log(3, TAG, "buyBook isMidasRelease:${MidasPayConfig.isMidasRelease()}")
                }
                .compose(LoginCheck(1))
                .map {
                    WRLog.log(3, TAG, "buyBook success:${it.price},${it.balance}")
                    // The book is marked paid first, so the shelf add and the onBookGet watchers
                    // that follow see a paid book.
                    paySqliteHelper.updateBookPaidStatus(book)
                    // handleBuyBook and resendOfflinePayFreeBook pass true;
                    // autoBuyLimitFreeBookTTS passes false and keeps the book off the shelf.
                    if (addToShelf) {
                        // 加到书架
                        if (!WRKotlinService.of(ShelfService::class.java).isBookInMyShelf(book.bookId)) {
                            WRKotlinService.of(ShelfService::class.java).addBookToShelf(book, 0).subscribe()
                        }
                    }
                    // Watchers are told about the whole book, unlike chapter buys, which pass the
                    // chapter uids.
                    Watchers.of(BookChapterGetWatcher::class.java).onBookGet(book.bookId)
                    // 更新账户余额
                    if (Maths.round2(book.price.toDouble()) > 0 && type == BUY_BOOK_TYPE_DEFAULT) {
                        AccountManager.getInstance().setBalance(it.balance, it.giftBalance)
                    }
                    // Two reports are sent on each success; the first carries the server's charged
                    // price.
                    OsslogCollect.logReport(OsslogDefine.Purchase.BOOK_DETAIL_SUC, it.price)
                    OsslogCollect.logReport(OsslogDefine.GuestMode.guestBuyBookSucc)
                    it
                }.doOnNext {
                    // Article is checked before audio, so a book matching both is reported as an
                    // article buy.
                    val id = when {
                        BookHelper.isArticle(book) -> OsslogDefine.Article.BUY_ARTICLE_BOOK_SUCCESS
                        BookHelper.isAudio(book) -> OsslogDefine.Audio.BUY_AUDIO_BOOK_SUCCESS
                        else -> OsslogDefine.Book.BUY_BOOK_SUCCESS
                    }
                    OsslogCollect.logReport(id)
                }
                .compose(TransformerKeyFunc<BuyBookOrChapterResult>(OsslogDefine.KeyFunc.BuyBook))
    }

    /**
     * Unlocks chapters with a coupon instead of money, so no balance is touched and the success
     * PayOperation carries price 0. Any error is turned into a PayOperation by onErrorReturn, so
     * the returned Observable emits one result instead of failing.
     */
    fun buyChapterByCoupon(bookId: String, chapterIds: String): Observable<PayOperation> {
        return BuyChapterByCoupon(bookId, chapterIds)
                .map { welfare ->
                    val book = WRKotlinService.of(BookService::class.java).getBookInfoFromDB(bookId)
                    // A malformed chapterIds string throws here, and that error is then handled by
                    // the onErrorReturn below as a non-HTTP error.
                    val chapterUids = parseChapterUids(chapterIds)
                    paySqliteHelper.updateChaptersPaid(bookId, chapterUids)
                    Watchers.of(BookChapterGetWatcher::class.java).onChapterGet(bookId, chapterUids)
                    // 加到书架
                    if (!WRKotlinService.of(ShelfService::class.java).isBookInMyShelf(bookId)) {
                        WRKotlinService.of(ShelfService::class.java).addBookToShelf(book, 0).subscribe()
                    }
                    // The summary is read, its remainCoupon changed and then assigned back, so the
                    // memberCardSummary setter receives the new coupon count.
                    AccountManager.getInstance().apply {
                        val summary = memberCardSummary
                        summary.remainCoupon = welfare.remainCoupon
                        memberCardSummary = summary
                    }
                    PayOperation.createSuccessOperation(0, null)
                }
                .onErrorReturn {
                    // The generic failure text is the default; codes not handled below and
                    // non-HTTP errors keep it and an ERROR_CODE_UNKNOWN operation.
                    var toastStr: String = WRApplicationContext.sharedInstance().getString(R.string.pay_buy_fail)
                    var payOperation = PayOperation.createErrorOperation(ERROR_CODE_UNKNOWN)
                    if (it is HttpException) {
                        // errorCode is read from the HttpException itself, unlike buyLectures and
                        // handleBuyReview, which ask Networks.getErrorCode.
                        val errorCode = it.errorCode
                        when(errorCode){
                            -2202, -2228 -> {
                                toastStr = WRApplicationContext.sharedInstance().getString(R.string.pay_buy_chapters_all_paid_already)
                                val chapterUids = parseChapterUids(chapterIds)
                                paySqliteHelper.updateChaptersPaid(bookId, chapterUids)
                                Watchers.of(BookChapterGetWatcher::class.java).onChapterGet(bookId, chapterUids)
                                payOperation = PayOperation.createDuplicatePayOperation(errorCode)
                            }
                            -2204 -> {
                                toastStr = WRApplicationContext.sharedInstance().getString(R.string.pay_buy_sold_out_book)
                                payOperation = PayOperation.createErrorOperation(errorCode)
                            }
                            -2227 -> {
                                toastStr = WRApplicationContext.sharedInstance().getString(R.string.pay_buy_chapters_part_paid_already)
                                payOperation = PayOperation.createDuplicatePayOperation(errorCode)
                            }
                            -2653 -> {
                                // For -2653 the toast is a fixed text, not a string resource, and
                                // a member-summary refresh is started.
                                toastStr = "解锁券不足"
                                payOperation = PayOperation.createCouponNotEnoughOperation(errorCode)
                                // Fire-and-forget refresh; its errors are swallowed into empty, so
                                // they cannot change the payOperation returned here.
                                loadMemberInfoAndSummary()
                                        .onErrorResumeNext(Observable.empty())
                                        .subscribe()
                            }
                            -2656 -> {
                                toastStr = "书籍变成不可以解锁"
                                // -2656 asks the caller to refresh the book through
                                // createRefreshBookOperation.
                                payOperation = PayOperation.createRefreshBookOperation(errorCode)
                            }
                            else -> payOperation = PayOperation.createErrorOperation(errorCode)
                        }
                        WRLog.timeLine(6, TAG, "buyChapterByCoupon err:$toastStr,errCode:$errorCode")
                    } else {
                        WRLog.timeLine(6, TAG, "buyChapterByCoupon err:$it")
                    }
                    // Shows the toast when its text is not empty; each branch here sets a
                    // non-empty text.
                    if (toastStr.isNullOrEmpty().not()) {
                        Toasts.s(toastStr)
                    }
                    payOperation
                }
    }

    /**
     * A user-started lecture buy: autoBuying is 0 and userAction is true, so a success also
     * updates the shelf in buyReview.
     */
    fun buyLecture(review: Review, autoBuy: Int): Observable<PayOperation> {
        return handleBuyReview(review, autoBuy, 0, true)
    }

    /**
     * Unlocks the given lectures with a coupon; the ids go to the request as one comma-joined
     * string. Errors become a PayOperation through onErrorReturn, so the Observable does not fail.
     */
    fun buyLectureByCoupon(bookId: String, reviews: List<Review>): Observable<PayOperation> {
        // mapNotNull drops reviews with a null reviewId, so those are left out of the request but
        // are still marked paid on success by the loop below.
        val reviewIds = reviews.mapNotNull { it.reviewId }.joinToString(",")
        return BuyLectureByCoupon(bookId, reviewIds)
                .map { welfare ->
                    WRLog.log(3, TAG, "reviewIds:$reviewIds")
                    // Every review passed in is marked paid once the request succeeds.
                    for (review in reviews) {
                        WRKotlinService.of(LectureReviewService::class.java).updateReviewPaid(review)
                    }
                    // 加到书架
                    if (!WRKotlinService.of(ShelfService::class.java).isLectureBookInMyShelf(bookId)) {
                        // Added by book id with the second argument 1, on a background scheduler;
                        // errors are swallowed and the add is not awaited.
                        WRKotlinService.of(ShelfService::class.java).addBookToShelfByBookId(bookId, 1)
                                .subscribeOn(WRSchedulers.background())
                                .onErrorResumeNext(Observable.empty())
                                .subscribe()
                    }
                    else {
                        // When the lecture is already on the shelf, its paid state is updated
                        // using the first review's book, on a background scheduler.
                        WRKotlinService.of(ShelfService::class.java).updateLectureShelfPaid(reviews.first().book)
                                .subscribeOn(WRSchedulers.background())
                                .onErrorResumeNext(Observable.empty())
                                .subscribe()
                    }

                    // Same read, change and assign-back of memberCardSummary as
                    // buyChapterByCoupon, so the remaining coupon count follows the server's
                    // answer.
                    AccountManager.getInstance().apply {
                        val summary = memberCardSummary
                        summary.remainCoupon = welfare.remainCoupon
                        memberCardSummary = summary
                    }
                    PayOperation.createSuccessOperation(0, null)
                }.onErrorReturn {
                    // Defaults to the generic failure text and ERROR_CODE_UNKNOWN for unlisted
                    // codes and non-HTTP errors.
                    var toastStr: String = WRApplicationContext.sharedInstance().getString(R.string.pay_buy_fail)
                    var payOperation = PayOperation.createErrorOperation(ERROR_CODE_UNKNOWN)
                    if (it is HttpException) {
                        val errorCode = it.errorCode
                        when(errorCode){
                            -2284 -> {
                                // For -2284 each review is marked sold out locally and an error
                                // operation is returned.
                                Toasts.s(R.string.pay_buy_sold_out_lecture)
                                for (review in reviews) {
                                    WRKotlinService.of(LectureReviewService::class.java).updateReviewSoldOut(review)
                                }
                                payOperation = PayOperation.createErrorOperation(errorCode)
                            }
                            -2202 -> {
                                // For -2202 each review is marked paid locally and
                                // createAlreadyBuyOperation is returned, unlike chapter buys,
                                // which return a duplicate-pay operation.
                                Toasts.s(R.string.pay_buy_lecture_all_paid_already)
                                for (review in reviews) {
                                    WRKotlinService.of(LectureReviewService::class.java).updateReviewPaid(review)
                                }
                                payOperation = PayOperation.createAlreadyBuyOperation(errorCode)
                            }
                            -2653 -> {
                                toastStr = "解锁券不足"
                                payOperation = PayOperation.createCouponNotEnoughOperation(errorCode)
                                // Same fire-and-forget member-summary refresh as
                                // buyChapterByCoupon, with errors swallowed.
                                loadMemberInfoAndSummary()
                                        .onErrorResumeNext(Observable.empty())
                                        .subscribe()
                            }
                            -2656 -> {
                                toastStr = "该讲书变成不可以解锁"
                                payOperation = PayOperation.createRefreshBookOperation(errorCode)
                            }
                            else -> payOperation = PayOperation.createErrorOperation(errorCode)
                        }
                        WRLog.timeLine(6, TAG, "buyLectureByCoupon err:$toastStr,errCode:$errorCode")
                    } else {
                        WRLog.timeLine(6, TAG, "buyLectureByCoupon err:$it")
                    }
                    // Shows toastStr when it is not empty, after any branch toast above.
                    if (toastStr.isNullOrEmpty().not()) {
                        Toasts.s(toastStr)
                    }
                    payOperation
                }
    }

    /**
     * Buys several lectures in one paid request and reports the requested price with the new
     * balances. buyAll, discount and autoBuy are passed to the server as they come. Errors become
     * a PayOperation through onErrorResumeNext; only the listed codes get a specific operation.
     */
    fun buyLectures(bookId: String, userVid: String, reviewIds: List<String>, price: Int, buyAll: Int, discount: Int, autoBuy: Int): Observable<PayOperation> {
        return buyReviews(bookId, userVid, reviewIds, price, buyAll, discount, autoBuy)
                .map { balanceList ->
                    WRLog.log(3, TAG, "buyReviews success: review Count=" + reviewIds.size)
                    // 加到书架
                    val book = WRKotlinService.of(BookService::class.java).getBook(bookId)!!
                    if (!WRKotlinService.of(ShelfService::class.java).isLectureBookInMyShelf(book.bookId)) {
                        WRKotlinService.of(ShelfService::class.java).addBookToShelf(book, 1)
                                .subscribeOn(WRSchedulers.background()).subscribe()
                    }
                    else {
                        // 已经在书架了 需要更新上书架的 新购买了讲书的 状态(即，从未购买状态变成新购买)
                        WRKotlinService.of(ShelfService::class.java).updateLectureShelfPaid(book)
                                .onErrorResumeNext(Observable.empty())
                                .subscribe()
                    }
                    // When myzy is 1, every bought review id is saved as a lecture gift.
                    if (balanceList.myzy == 1) {
                        for (reviewId in reviewIds) {
                            WRKotlinService.of(LectureReviewService::class.java).saveLectureGift(reviewId)
                        }
                    }
                    WRLog.log(3, TAG, "handleBuyReviews success!")
                    val topicPayment: HashMap<String, Any> = HashMap()
                    // Any myzy above 0 is put into topicPayment under "LECTURE_MYZY", so a value
                    // of 2 is reported here but saves no gifts above.
                    if (balanceList.myzy > 0) {
                        topicPayment["LECTURE_MYZY"] = balanceList.myzy
                    }
                    // The price is the caller's requested price, not one read from the server
                    // answer.
                    PayOperation.createSuccessOperation(price, balanceList.balance, balanceList.giftBalance, topicPayment)
                }
                .onErrorResumeNext {
                    WRLog.log(3, TAG, "handleBuyReviews Error : $it")
                    var payOperation = PayOperation.createErrorOperation(ERROR_CODE_UNKNOWN)
                    if (it is HttpException) {
                        // Codes other than the four listed keep ERROR_CODE_UNKNOWN, and no toast
                        // is shown for them.
                        val errorCode = Networks.getErrorCode(it)
                        when (errorCode) {
                            -2202 -> {
                                Toasts.s(R.string.pay_buy_lecture_all_paid_already)
                                payOperation = PayOperation.createAlreadyBuyOperation(errorCode)
                            }
                            -2281 -> {
                                // For -2281 the new price, discount and lecture list are read from
                                // the error's "info" JSON by handleReviewsPriceChangedError.
                                payOperation = handleReviewsPriceChangedError(it)
                            }
                            -2284 -> {
                                Toasts.s(R.string.pay_buy_sold_out_lecture)
                                payOperation = PayOperation.createErrorOperation(errorCode)
                            }
                            -2112 -> {
                                payOperation = PayOperation.createBalanceNotEnoughOperation(errorCode)
                            }
                        }
                    }
                    // The error is replaced by a normal emission, so subscribers of buyLectures
                    // get a PayOperation instead of onError.
                    Observable.just<PayOperation>(payOperation)
                }
    }

    fun checkAddLimitFreeBookPushTips(fragment: BaseFragment, book: Book?) {
        Observable.just(book)
                .filter { it != null && BookHelper.isLimitedFree(it) }
                .map { it }
                .subscribeOn(WRSchedulers.background())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {

                }
    }

    /**
     * Emits the locally stored balance and the network balance through
     * ObservableWrapper.wrapDBandNetwork. The network side retries once and saves flagged fields
     * to the login account, as loadAccountBalance does.
     */
    fun getAccountBalance(): Observable<ObservableResult<AccountBalance>> {
        return ObservableWrapper.wrapDBandNetwork(
                localAccountBalance,
                networkAccountBalance)
    }

    /**
     * This account's bought books, latest purchase first; each row carries its book and, for a
     * lecture, its review pay record (joined columns, which BuyHistory reads itself).
     */
    val buyBookHistoryCursor: android.database.Cursor
        get() = readableDatabase.rawQuery(sqlQueryBuyBookHistory, arrayOf(getCurrentLoginAccountId().toString()))

    /** How many bought-book records of this account are stored. */
    val buyBookHistoryTotalCountFromDB: Int
        get() = countRows(sqlCountBuyBookHistory)

    /** This account's consume records, latest first, with the lecture pay record joined in. */
    val consumeRecordsCursor: android.database.Cursor
        get() = readableDatabase.rawQuery(sqlQueryConsumeRecords, arrayOf(getCurrentLoginAccountId().toString()))

    /** How many consume records of this account are stored. */
    val consumeRecordsTotalCountFromDB: Int
        get() = countRows(sqlCountConsumeRecords)

    /** This account's books and lectures bought automatically, latest first, with the book joined in. */
    val autoBuyHistoriesCursor: android.database.Cursor
        get() = readableDatabase.rawQuery(sqlQueryAutoBuyHistories, arrayOf(getCurrentLoginAccountId().toString()))

    /** The single number a COUNT query for the current account gives (0 without a row). */
    private fun countRows(sql: String): Int {
        // Stays 0 when the cursor is null or has no first row.
        var count = 0
        readableDatabase.rawQuery(sql, arrayOf(getCurrentLoginAccountId().toString()))?.use { cursor ->
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0)
            }
        }
        return count
    }

    /**
     * Adds up the price column of every stored chapter of bookId and rounds the sum with
     * Maths.round2.
     */
    fun getAllChapterPrice(bookId: String): Double {
        var allChapterPrice = 0.0
        this.readableDatabase.rawQuery("SELECT SUM(price) FROM Chapter WHERE BOOKID=?", arrayOf(bookId))
                ?.use { cursor ->
                    if (cursor.moveToFirst()) {
                        // SUM gives one row even when the book has no chapters, so moveToFirst
                        // succeeds and the column value is read as a double.
                        allChapterPrice = cursor.getDouble(0)
                    }
                }
        return Maths.round2(allChapterPrice)
    }

    /**
     * A getter: each access builds a new Observable, and the account is read when it is
     * subscribed, not when the property is read.
     */
    private val localAccountBalance: Observable<AccountBalance>
        get() = Observable.fromCallable {
            val accountBalance = AccountBalance()
            // Without a login account, the new AccountBalance is emitted as constructed, with none
            // of the three fields copied.
            AccountManager.getInstance().currentLoginAccount?.let {
                accountBalance.balance = it.balance
                accountBalance.giftBalance = it.giftBalance
                accountBalance.peerBalance = it.peerBalance
            }
            accountBalance
        }

    /**
     * retry(1) resubscribes once after an error, so the request is tried at most twice before the
     * error is passed on.
     */
    private val networkAccountBalance: Observable<AccountBalance>
        get() = loadAccountBalance()
                .retry(1)

    /**
     * Loads the member card only for a logged-in account whose refreshTokenExpired is exactly
     * false. A null or true value completes empty without a request.
     */
    fun getNetworkMemberShipInfo(): Observable<MemberCardInfo> {
        val login = AccountManager.getInstance().currentLoginAccount
        return if (login == null || login.refreshTokenExpired == null || login.refreshTokenExpired == true) {
            Observable.empty()
        } else {
            loadMemberInfoAndSummary()
        }
    }

    /**
     * The user vid goes through parseUserVid, so a non-numeric vid is sent as 0.
     */
    private fun getRemotePayLecture(bookId: String, userVid: String): Observable<PayLectureList> {
        return BuyReviewList(bookId, parseUserVid(userVid))
    }

    /**
     * Runs buyReview and maps its success with PayServiceHandleBuyReview1. On error it builds a
     * PayOperation from the HTTP code and picks a toast, then emits it instead of failing.
     */
    private fun handleBuyReview(review: Review, autoBuy: Int, autoBuying: Int, userAction: Boolean): Observable<PayOperation> {
        return buyReview(review, autoBuy, autoBuying, userAction)
                .map(PayServiceHandleBuyReview1(review))
                .onErrorResumeNext {
                    WRLog.timeLine(3, TAG, "buy review err: reviewId:${review.reviewId}", it)
                    // toastWithText is set by every handled code, so the generic toast below is
                    // skipped for it; the server's own message is still shown when
                    // Networks.isShowErrorMsg allows.
                    var toastWithText = false
                    var payOperation: PayOperation = PayOperation.createErrorOperation(ERROR_CODE_UNKNOWN)
                    if (it is HttpException) {
                        val errorCode = Networks.getErrorCode(it)
                        when (errorCode) {
                            -2229 -> {
                                // For -2229 the caller gets an auto-buy-changed operation with no
                                // toast.
                                payOperation = PayOperation.createAutoBuyChangedOperate(errorCode)
                                toastWithText = true
                            }
                            -2281 -> {
                                payOperation = handleReviewPriceChangedError(review, it)
                                toastWithText = true
                            }
                            -2112 -> {
                                payOperation = PayOperation.createBalanceNotEnoughOperation(errorCode)
                                toastWithText = true
                            }
                            -2202 -> {
                                Toasts.s(R.string.pay_buy_lecture_all_paid_already)
                                // For -2202 the review is marked paid locally, since it already
                                // counts as bought.
                                WRKotlinService.of(LectureReviewService::class.java).updateReviewPaid(review)
                                payOperation = PayOperation.createAlreadyBuyOperation(errorCode)
                                toastWithText = true
                            }
                            -2284 -> {
                                Toasts.s(R.string.pay_buy_sold_out_lecture)
                                WRKotlinService.of(LectureReviewService::class.java).updateReviewSoldOut(review)
                                payOperation = PayOperation.createErrorOperation(errorCode)
                                toastWithText = true
                            }
                            else -> {
                            }
                        }
                    }
                    // The server message takes precedence over every other toast, even for codes
                    // handled above.
                    if (Networks.isShowErrorMsg(it)) {
                        Toasts.s(Networks.getErrorMsg(it))
                    } else if (!toastWithText) {
                        // The generic text depends on whether the lecture is free or limit-free:
                        // pay_get_fail for those, pay_buy_fail for paid ones.
                        if (ReviewHelper.isFreeReview(review) || ReviewHelper.isLimitFreeReview(review)) {
                            Toasts.s(R.string.pay_get_fail)
                        } else {
                            Toasts.s(R.string.pay_buy_fail)
                        }
                    }
                    Observable.just<PayOperation>(payOperation)
                }
    }

    /**
     * Reads the server's new price and payType from the error. A changed payType gives an error
     * operation; an unchanged payType gives a refresh operation carrying the new price. Any
     * exception while reading gives a plain error operation with code -2281 and the generic toast.
     */
    private fun handleReviewPriceChangedError(review: Review, error: HttpException): PayOperation {
        try {
            val price = Networks.getErrorInfo(error, "price", Float::class.java) as Int
            val payType = Networks.getErrorInfo(error, "payType", Int::class.java) as Int
            // The new price is written into the review's pay info in memory only; nothing is saved
            // to the database here.
            review.payInfo.price = price
            if (review.payInfo.payType != payType) {
                review.payInfo.payType = payType
                Toasts.s(R.string.pay_buy_book_paytype_changed)
                return PayOperation.createErrorOperation(-2281)
            } else {
                Toasts.s(R.string.pay_buy_review_price_changed)
                return PayOperation.createRefreshPayOperation(-2281, price)
            }
        } catch (e: Exception) {
            WRLog.timeLine(6, TAG, "handle price change error fail", e)
            Toasts.s(R.string.pay_buy_fail)
            return PayOperation.createErrorOperation(-2281)
        }

    }

    /**
     * Builds the -2281 operation for a multi-lecture buy from the error's "info" JSON: discount,
     * price and, when present, the new lecture list.
     */
    private fun handleReviewsPriceChangedError(error: HttpException): PayOperation {
        val operation = PayOperation()
        // operation is set to 2 directly rather than through a PayOperation factory.
        operation.operation = 2
        operation.errorCode = Networks.getErrorCode(error)
        val jsonObject = JSON.parseObject(Networks.getErrorInfoStr(error, "info"))
        // fastjson's getIntValue gives 0 for a missing key, so a missing discount or price becomes
        // 0.
        operation.discount = jsonObject.getIntValue("discount")
        operation.price = jsonObject.getIntValue("price")
        val array = jsonObject.getJSONArray("reviews")
        if (array != null) {
            try {
                // The reviews array is turned back into a string and parsed as PayLecture objects;
                // if that fails the error is logged and newLectures stays as PayOperation left it.
                operation.newLectures = JSON.parseArray(array.toJSONString(), PayLecture::class.java)
            } catch (e: Exception) {
                WRLog.log(6, TAG, "Error while handleReviewsPriceChangedError " + e.toString())
            }

        }
        return operation
    }

    @JvmOverloads
    fun handleBuyBook(context: Context, book: Book, cpName: String = ""): Observable<PayOperation> {
        // addToShelf is true, so a successful buy also puts the book on the shelf if it is not
        // there yet.
        return buyBook(book, cpName, true)
                .map {
                    WRLog.timeLine(3, TAG, "buy book success:${book.bookId} couponPacket = [${it.couponPacket}]")
                    // The fourth argument is false here, unlike handleBuyChapters, which passes
                    // whether auto-buy was turned on.
                    PayOperation.createSuccessOperation(it.price, it.couponPacket, null, false)
                }
                .onErrorResumeNext {
                    WRLog.timeLine(3, TAG, "buy book err:$it")
                    var payOperation = PayOperation.createErrorOperation(ERROR_CODE_UNKNOWN)
                    // handled is set for the three listed codes. Anything else, including non-HTTP
                    // errors, falls through to the generic toast below.
                    var handled = false
                    if (it is HttpException) {
                        val errorCode = it.errorCode
                        when (errorCode) {
                            -2281 -> {
                                payOperation = handlePriceChangedError(book, it)
                                handled = true
                            }
                            -2202 -> {
                                Toasts.s(R.string.pay_buy_book_all_paid_already)
                                // For -2202 the book is marked paid and the watchers are told,
                                // just as after a successful buy, but a duplicate-pay operation is
                                // returned.
                                paySqliteHelper.updateBookPaidStatus(book)
                                Watchers.of(BookChapterGetWatcher::class.java).onBookGet(book.bookId)
                                payOperation = PayOperation.createDuplicatePayOperation(errorCode)
                                handled = true
                            }
                            -2112 -> {
                                payOperation = PayOperation.createBalanceNotEnoughOperation(errorCode)
                                handled = true
                            }
                        }
                        if (handled) {
                            WRLog.timeLine(3, TAG, "buyBook err:,errCode:$errorCode")
                        }
                    }
                    if (!handled) {
                        // Paid books get pay_buy_fail; free or limited-free books get
                        // pay_get_fail. The texts come from the context passed in.
                        val toastStr = if (!BookHelper.isLimitedFree(book) && !BookHelper.isFree(book)) {
                            context.getString(R.string.pay_buy_fail)
                        } else {
                            context.getString(R.string.pay_get_fail)
                        }
                        Toasts.s(toastStr)
                        WRLog.timeLine(3, TAG, "buyBook err:$toastStr")
                    }
                    Observable.just<PayOperation>(payOperation)
                }
    }

    /**
     * User-started chapter buy: wraps buyBookChapters and turns success or failure into exactly
     * one PayOperation. totalPrice goes through the same rounding and balance rules as
     * buyBookChapters. Unlisted HTTP codes and non-HTTP errors keep pay_buy_fail and
     * ERROR_CODE_UNKNOWN.
     */
    fun handleBuyChapters(context: Context, bookId: String, autoBuyType: AutoBuyType, chapters: String, totalPrice: Float, isMCard: Boolean): Observable<PayOperation> {
        return buyBookChapters(bookId, chapters, autoBuyType, totalPrice, if (isMCard) 1 else 0)
                .map {
                    WRLog.timeLine(3, TAG, "buy chapters success. bookId:$bookId,chapters:$chapters,autoBuyType:$autoBuyType,totalPrice:$totalPrice,couponPacket: ${it.couponPacket}")
                    // The last argument is true only for type_set, so the caller can tell that
                    // auto-buy was turned on with this buy.
                    PayOperation.createSuccessOperation(it.price, it.couponPacket, null, autoBuyType == AutoBuyType.type_set)
                }
                .onErrorResumeNext {
                    var toastStr: String = context.getString(R.string.pay_buy_fail)
                    var payOperation = PayOperation.createErrorOperation(ERROR_CODE_UNKNOWN)
                    if (it is HttpException) {
                        val errorCode = it.errorCode
                        when (errorCode) {
                            -2281 -> {
                                // The book is loaded from BookService for the price update; the !!
                                // throws if it is not found.
                                val book = WRKotlinService.of(BookService::class.java).getBook(bookId)!!
                                payOperation = handlePriceChangedError(book, it)
                            }
                            -2204 -> {
                                toastStr = context.getString(R.string.pay_buy_sold_out_book)
                                payOperation = PayOperation.createErrorOperation(errorCode)
                            }
                            -2202, -2228 -> {
                                toastStr = context.getString(R.string.pay_buy_chapters_all_paid_already)
                                val chapterUids = parseChapterUids(chapters)
                                // Handled as already bought: the chapters are marked paid locally
                                // and the watchers are told.
                                paySqliteHelper.updateChaptersPaid(bookId, chapterUids)
                                Watchers.of(BookChapterGetWatcher::class.java).onChapterGet(bookId, chapterUids)
                                payOperation = PayOperation.createDuplicatePayOperation(errorCode)
                            }
                            -2112 -> {
                                payOperation = PayOperation.createBalanceNotEnoughOperation(errorCode)
                                // For -2112 the empty text suppresses the toast.
                                toastStr = ""
                            }
                            -2227 -> {
                                toastStr = context.getString(R.string.pay_buy_chapters_part_paid_already)
                                payOperation = PayOperation.createDuplicatePayOperation(errorCode)
                            }
                        }
                        WRLog.timeLine(3, TAG, "buyBookChapters err:$toastStr,errCode:$errorCode")
                    } else {
                        WRLog.timeLine(3, TAG, "buyBookChapters err:$it")
                    }
                    // Only a non-empty text is toasted, which is how the -2112 case stays silent.
                    if (toastStr.isNullOrEmpty().not()) {
                        Toasts.s(toastStr)
                    }
                    Observable.just<PayOperation>(payOperation)
                }
    }

    /**
     * Applies the price change carried by a -2281 error to the Book object and to the database. A
     * changed, non-zero payType is also stored and gives an error operation. Otherwise a refresh
     * operation with the new price is returned. If reading the error info throws, a plain -2281
     * error operation is returned.
     */
    fun handlePriceChangedError(book: Book, error: HttpException): PayOperation {
        try {
            val price = Networks.getErrorInfo(error, "price", Float::class.java) as Float
            val payType = Networks.getErrorInfo(error, "payType", Int::class.java) as Int
            // Price is saved in memory and in the database before the payType check, so it is kept
            // in both branches.
            book.price = price
            paySqliteHelper.updateBookPrice(book.bookId, price)
            // A server payType of 0 counts as unchanged: with a stored payType of 3 and a server
            // value of 0, only the price is refreshed.
            if (book.payType != payType && payType != 0) {
                book.payType = payType
                paySqliteHelper.updateBookPayType(book.bookId, payType)
                Toasts.s(R.string.pay_buy_book_paytype_changed)
                return PayOperation.createErrorOperation(-2281)
            } else {
                Toasts.s(R.string.pay_buy_book_price_changed)
                return PayOperation.createRefreshPayOperation(-2281, price)
            }
        } catch (e: Exception) {
            WRLog.timeLine(6, TAG, "handle price change error fail", e)
            Toasts.s(R.string.pay_buy_fail)
            return PayOperation.createErrorOperation(-2281)
        }
    }

    /**
     * Fetches the balances and copies onto the current login account only the fields whose set
     * flag is true, saving the account only when at least one was copied.
     */
    private fun loadAccountBalance(): Observable<AccountBalance> {
        WRLog.log(3, TAG, "getNetworkAccountBalance, isMidasRelease:${MidasPayConfig.isMidasRelease()}")
        // The same fixed string and "1" as the buy requests, the Midas release flag as 1/0, and a
        // last argument of 0.
        return GetAccountBalance("wechat_wx-2001-android-100-calvaza", "1", if (MidasPayConfig.isMidasRelease()) 1 else 0, 0)
                .flatMap { Observable.just(it) }
                .map { balance ->
                    WRLog.log(3, TAG, "getNetworkAccountBalance balance:" +
                            balance.balance + ", giftBalance = " + balance.giftBalance)
                    val account: Account? = AccountManager.getInstance().currentLoginAccount
                    // Without a login account nothing is stored, but the balance is still emitted.
                    account?.let {
                        if (balance.setBalance)
                            account.balance = balance.balance
                        if (balance.setGiftBalance)
                            account.giftBalance = balance.giftBalance
                        if (balance.setPeerBalance)
                            account.peerBalance = balance.peerBalance
                        // The account is saved once after all three copies, and not at all when no
                        // flag is set.
                        if (balance.setBalance || balance.setGiftBalance || balance.setPeerBalance)
                            AccountManager.getInstance().saveAccount(account)
                    }
                    balance
                }
    }

    /**
     * Stores when the membership check expires, as a base time in seconds plus a validity in
     * seconds. A base of 1000 with a validity of 3600 stores 4600; a validity of 0 or less stores
     * 0. lastLocalTime takes the base time in both cases.
     */
    private fun saveMemberShipVerifyInfo(headInsertTime: Long, validitySeconds: Long) {
        if (validitySeconds > 0) {
            AccountSettingManager.getInstance().apply {
                expirationDate = validitySeconds + headInsertTime
            }
        } else {
            AccountSettingManager.getInstance().expirationDate = 0
        }
        AccountSettingManager.getInstance().lastLocalTime = headInsertTime
    }

    /**
     * Runs savePayLectureInfo on a background scheduler and does not wait for it; the result is
     * not read and errors are not handled here.
     */
    private fun startSavePayLectureInfo(bookId: String, userVid: String, payLectureList: PayLectureList) {
        Observable.just(true)
                .map { savePayLectureInfo(payLectureList, bookId, userVid) }
                .subscribeOn(WRSchedulers.background())
                .subscribe()
    }

    /**
     * Sends one lecture buy. Free lectures go through BuyFreeReview, which takes no auto-buy
     * flags; all others go through BuyReview with autoBuy and autoBuying. On success local state
     * is updated; errors are passed on to the caller.
     */
    private fun buyReview(review: Review, autoBuy: Int, autoBuying: Int, userAction: Boolean): Observable<LectureBalance> {
        WRLog.timeLine(3, TAG, "buyReview. reviewId:${review.reviewId},audioId:${review.audioId},bookId:${review.book.bookId},payType:${ReviewHelper.getReviewPayType(review)},price:${ReviewHelper.getReviewPrice(review)}")
        val observable: Observable<LectureBalance>
        observable = when {
            ReviewHelper.isFreeReview(review) -> {
                BuyFreeReview(review.reviewId, review.book.bookId,
                        ReviewHelper.getReviewPrice(review), ReviewHelper.getReviewPayType(review), 1)
            }
            else -> {
                BuyReview(review.reviewId, review.book.bookId,
                        ReviewHelper.getReviewPrice(review), ReviewHelper.getReviewPayType(review), 1, autoBuy, autoBuying)
            }
        }

        return observable
                .compose(LoginCheck(4))
                .map {

                    WRLog.log(3, TAG, "buyReview success:${ReviewHelper.getReviewPrice(review)}" + " reviewId:" + review.reviewId)

                    // The review is marked paid before the shelf work, so updateLectureShelfPaid
                    // sees it paid.
                    WRKotlinService.of(LectureReviewService::class.java).updateReviewPaid(review)
                    // Only user-started buys touch the shelf; autoBuyLecture without saveToShelf
                    // passes false.
                    if (userAction) {
                        // add to bookshelf
                        if (!WRKotlinService.of(ShelfService::class.java).isLectureBookInMyShelf(review.book.bookId)) {
                            WRKotlinService.of(ShelfService::class.java).addBookToShelf(review.book, 1)
                                    .subscribeOn(WRSchedulers.background()).subscribe()
                        }
                        else {
                            // 已经在书架了 需要更新上书架的 新购买了讲书的 状态(即，从未购买状态变成新购买)
                            WRKotlinService.of(ShelfService::class.java).updateLectureShelfPaid(review.book)
                                    .onErrorResumeNext(Observable.empty())
                                    .subscribe()
                        }
                    }

                    // update account
                    if (ReviewHelper.getReviewPrice(review) > 0) {
                        AccountManager.getInstance().setBalance(it.balance, it.giftBalance)
                    }

                    // Gifts are saved only for paid lectures whose answer has myzy equal to 1.
                    if (!ReviewHelper.isFreeReview(review) && it.myzy == 1) {
                        WRKotlinService.of(LectureReviewService::class.java).saveLectureGift(review.reviewId)
                    }
                    it
                }
    }

    /**
     * Claims several free lectures in one request; the trailing 0 is passed as given. The vid goes
     * through parseUserVid.
     */
    private fun buyFreeReviews(bookId: String, userVid: String, reviewIds: Iterable<String>): Observable<LectureReviewsBalance> {
        return BuyFreeReviews(bookId, parseUserVid(userVid), reviewIds, 0)
                .compose(LoginCheck(4))
    }

    /**
     * Multi-lecture paid buy; the arguments pass through unchanged apart from the vid, which goes
     * through parseUserVid, and a trailing 0 that is added.
     */
    private fun buyReviews(bookId: String, userVid: String, reviewIds: List<String>, price: Int, buyAll: Int, discount: Int, autoBuy: Int): Observable<LectureReviewsBalanceList> {
        return BuyReviews(bookId, parseUserVid(userVid), reviewIds, price, buyAll, discount, autoBuy, 0)
                .compose(LoginCheck(4))
    }

    /**
     * Collects the ids of lectures that are unpaid and either free or limit-free. A null data list
     * gives an empty list.
     */
    private fun filterAllFreeReviewIds(payLectureList: PayLectureList): List<String> {
        val reviewIds = arrayListOf<String>()
        payLectureList.data?.forEach {
            if (!ReviewHelper.isLecturePaid(it) && (ReviewHelper.isFreeLecture(it) || ReviewHelper.isLimitFreeLecture(it))) {
                reviewIds.add(it.reviewId)
            }
        }
        return reviewIds
    }

    /**
     * Guava's Longs.tryParse gives null for text that is empty, non-numeric or out of Long range,
     * and that becomes 0: "123" gives 123, "abc" gives 0.
     */
    private fun parseUserVid(userVid: String): Long {
        return Longs.tryParse(userVid, 10) ?: 0L
    }

    private fun getCurrentLoginAccountId(): Int {
        return AccountManager.getInstance().currentLoginAccountId
    }

    private fun getCurrentLoginVid(): String {
        return AccountManager.getInstance().currentLoginAccountVid
    }

    fun isNormalBookPaid(bookId: String): Boolean {
        return paySqliteHelper.isNormalBookPaid(bookId)
    }

    /**
     * Turns off automatic buying for one auto-buy record: its book, its kind (0 book, 1 lecture,
     * 2 audio novel, as AutoBuyHistoryList numbers them) and, for lectures, the lecturer's vid
     * (0 when the record has no user). The local state is left to the caller.
     */
    fun cancelAutoBuy(history: com.tencent.calvaza.model.domain.AutoBuyHistory): Observable<com.tencent.calvaza.modelComponent.networkDomain.BooleanResult> {
        return CancelAutoBuy(history.book.bookId, history.type, parseUserVid(history.user?.userVid ?: ""))
    }

    /**
     * The book's auto-buy was switched off (by the server's removed list or by the user): the
     * stored book loses its auto-buy flag. The auto-buy history's product id is the book id.
     */
    fun updateAutoBuyBookClosed(bookId: String) {
        paySqliteHelper.updateBookAutoPayStatus(bookId, false)
    }

    /**
     * The gift history page was left: its red dot (set by a gift push) is cleared.
     */
    fun clearGiftHistoryUnread() {
        AccountSettingManager.getInstance().updateRedDot(AccountSettingManager.RedDot.GIFT_HISTORY, false)
    }

    /**
     * Drops the stored buy history of the logged-in account, as a full history list (clearAll)
     * replaces it.
     */
    fun clearLocalBuyHistory() {
        // The account id is bound as a parameter, so only the logged-in account's rows are
        // removed.
        writableDatabase.execSQL("DELETE FROM " + BuyHistory.tableName + " WHERE " + BuyHistory.fieldNameAccountIdRaw + " = ?",
                arrayOf<Any>(getCurrentLoginAccountId()))
    }

    /**
     * Syncs the bought-books history of the logged-in account and emits how many records are
     * stored. A reload asks from the stored synckey; a load-more pages on from the oldest stored
     * purchase.
     */
    fun loadBookPaidHistories0(isLoadMore: Boolean): Observable<Int> =
            // BookPaidHistoryList names its own list id (with the vid).
            syncHistoryList(BookPaidHistoryList.generateListInfoId(getCurrentLoginVid())) { synckey ->
                if (isLoadMore) LoadMoreBuyBookHistory(synckey, oldestStoredSeconds(sqlOldestBuyBookHistory), HISTORY_PAGE_COUNT)
                else SyncBuyBookHistory(synckey)
            }.map { buyBookHistoryTotalCountFromDB }

    /**
     * Syncs the consume records of the logged-in account and emits how many are stored. A reload
     * asks from the stored synckey; a load-more pages on from the oldest stored record.
     */
    fun loadConsumeRecords(loadMore: Boolean): Observable<Int> =
            syncHistoryList(ConsumeRecordList.generateListInfoId()) { synckey ->
                if (loadMore) LoadMoreConsumeRecords(synckey, oldestStoredSeconds(sqlOldestConsumeRecord), HISTORY_PAGE_COUNT)
                else SyncConsumeRecords(synckey)
            }.map { consumeRecordsTotalCountFromDB }

    /**
     * Syncs the auto-buy settings from the stored synckey and emits how many the logged-in account
     * has stored.
     */
    fun loadAutoBuyHistories(): Observable<Int> =
            syncHistoryList(AutoBuyHistoryList.generateListInfoId()) { SyncAutoBuyHistories(it) }
                    .map { autoBuyHistoriesTotalCountFromDB }

    /**
     * Syncs the membership consume records (a reload from the stored synckey, a load-more from the
     * oldest stored record) and emits whether the server holds more than is stored, with every
     * stored record of the logged-in account, latest first.
     */
    fun loadMemberCardConsumeRecord(loadMore: Boolean): Observable<Pair<Boolean, List<com.tencent.calvaza.membership.model.MemberCardBuyHistory>>> =
            syncHistoryList(MemberCardConsumeList.generateListInfoId()) { synckey ->
                (if (loadMore) LoadMoreMemberCardConsume(synckey, oldestStoredSeconds(sqlOldestMemberCardConsume), HISTORY_PAGE_COUNT)
                else SyncMemberCardConsume(synckey))
                        // The rows take the list's accountId, not the login account, so it is set first.
                        .doOnNext { it.accountId = getCurrentLoginAccountId() }
            }.map {
                // More exists on the server when its total is above what is stored: a total of 45
                // with 40 stored gives true.
                val histories = memberCardBuyHistories
                Pair(it.getTotalCount() > histories.size, histories)
            }

    /**
     * One account-history list: [fetch] gets it from the stored synckey of [listInfoId]; it is
     * stored under that id and handed on.
     */
    private fun <L : com.tencent.calvaza.model.domain.IncrementalDataList<*>> syncHistoryList(listInfoId: String, fetch: (Long) -> Observable<L>): Observable<L> =
            WRKotlinService.of(ListInfoService::class.java).getSynckeyNotNegative(listInfoId)
                    .flatMap { fetch(it) }
                    .map {
                        // The id is set before handleResponse, so the response is saved under the
                        // same list id whose synckey was read.
                        it.listInfoId = listInfoId
                        it.handleResponse(writableDatabase)
                        it
                    }

    /** The membership consume records of this account, latest first, each with its card. */
    val memberCardBuyHistories: List<com.tencent.calvaza.membership.model.MemberCardBuyHistory>
        get() {
            // An empty list results when the cursor is null or has no rows.
            val result = ArrayList<com.tencent.calvaza.membership.model.MemberCardBuyHistory>()
            readableDatabase.rawQuery(sqlQueryMemberCardConsume, arrayOf(getCurrentLoginAccountId().toString()))?.use { cursor ->
                while (cursor.moveToNext()) {
                    // Each row is read into a new MemberCardBuyHistory by its own convertFrom, in
                    // the order the query sorts.
                    result.add(com.tencent.calvaza.membership.model.MemberCardBuyHistory().apply { convertFrom(cursor) })
                }
            }
            return result
        }

    /** How many auto-buy records of this account are stored. */
    val autoBuyHistoriesTotalCountFromDB: Int
        get() = countRows(sqlCountAutoBuyHistories)

    /**
     * The oldest stored time of this account's rows (the MIN query given), in seconds, as the
     * maxIdx a load-more pages on from; 0 when nothing is stored.
     */
    private fun oldestStoredSeconds(sql: String): Long {
        var oldest = 0L
        readableDatabase.rawQuery(sql, arrayOf(getCurrentLoginAccountId().toString()))?.use { cursor ->
            if (cursor.moveToFirst()) {
                // The stored time is in milliseconds and is divided down to seconds: 5000 gives 5.
                oldest = cursor.getLong(0) / 1000
            }
        }
        return oldest
    }

    fun isLectureBookPaid(bookId: String): Boolean {
        return paySqliteHelper.isLectureBookPaid(bookId)
    }

    /**
     * Fetches the lecture list of the book and user. Unpaid free or limit-free lectures in it are
     * claimed in a background request that is not awaited. The list is saved only when it has 5 or
     * more items. It emits true once the list is fetched, whatever the claim's outcome.
     */
    fun load2BuyAllFreeLectures(bookId: String, userVid: String): Observable<Boolean> {
        return getRemotePayLecture(bookId, userVid)
                .map {
                    val allFreeReviewIds = filterAllFreeReviewIds(it)
                    if (allFreeReviewIds.isNotEmpty()) {
                        // Started on a background scheduler and not awaited; its errors are not
                        // handled here and do not affect the true emitted below.
                        buyFreeReviews(bookId, userVid, allFreeReviewIds)
                                .subscribeOn(WRSchedulers.background())
                                .subscribe()
                    }
                    // A null data list counts as 0 items, so nothing is saved.
                    if ((it.data?.size ?: 0) >= 5) {
                        startSavePayLectureInfo(bookId, userVid, it)
                    }
                    true
                }
    }

    /** The deposit amounts stored by the last loadDepositAmounts, cheapest first. */
    val depositAmounts: List<DepositAmount>
        get() = paySqliteHelper.depositAmounts

    /**
     * Reads the stored deposit-amount synckey, never below 0, and loads the amounts from it
     * through loadDepositAmountsFrom.
     */
    fun loadDepositAmounts(): Observable<Boolean> {
        return WRKotlinService.of(ListInfoService::class.java).getSynckeyNotNegative(DepositAmountList.generateListInfoId())
                .flatMap {
                    loadDepositAmountsFrom(it)
                }
    }

    fun loadMemberInfoAndSummary(): Observable<MemberCardInfo> {
        // The no-argument form asks with snapshot 1.
        return loadMemberInfoAndSummary(1)
    }

    fun loadMemberInfoAndSummary(snapshot: Int): Observable<MemberCardInfo> {
        // An empty source is sent, unlike syncMemberCard, which passes the caller's source with
        // snapshot 0.
        return syncMemberCardSummary("", snapshot)
    }

    fun newQueryInfinite(action: String, from: String): Observable<InfiniteResult> {
        // "query" is sent as the first argument, so this is the asking form of the request
        // newReceiveInfinite sends with "recv".
        return NewReceiveInfinite("query", action, from)
    }

    /**
     * Where the membership receive of the lecture player (newReceiveInfinite("get", "reader"))
     * stands: the same recvinfinite query, whose answer carries status ("ok" once granted),
     * errCode (above 0 once it failed) and the days granted.
     */
    fun getReceiveInfiniteStatus(): Observable<InfiniteResult> {
        return newQueryInfinite(InfiniteResult.GET, "reader")
    }

    fun newReceiveInfinite(action: String, from: String): Observable<Int> {
        // Emits only the day count of the answer.
        return NewReceiveInfinite("recv", action, from).map { it.day }
    }

    /**
     * Obtains a book under the member card with the fixed mode "infinite". The remaining count is
     * stored from every answer. All chapters are marked paid only when the answer reports success,
     * and that success flag is emitted. Errors are logged and pass through to the subscriber.
     */
    fun noCostObtainBook(bookId: String): Observable<Boolean> {
        return NoCostObtainBook(bookId, "infinite")
                .map {
                    // The summary is updated even when isSuccess is false, so the stored remaining
                    // count follows the server either way.
                    AccountManager.getInstance().apply {
                        val summary = memberCardSummary
                        summary.remainCount = it.remainCount
                        memberCardSummary = summary
                    }
                    if (it.isSuccess) {
                        paySqliteHelper.updateAllChaptersPaid(bookId)
                    }
                    it.isSuccess
                }
                .doOnError {
                    if (it is HttpException) {
                        val errorCode = it.errorCode
                        if (errorCode == -2653) {
                            // For -2653 a fixed toast text is shown and a member-summary refresh
                            // is started, with its errors swallowed.
                            Toasts.s("无限卡已过期，该书籍领取失败。")
                            loadMemberInfoAndSummary()
                                    .onErrorResumeNext(Observable.empty())
                                    .subscribe()
                        }
                        WRLog.timeLine(6, TAG, "noCostObtainBook errCode:$errorCode")
                    }
                }
    }

    /**
     * Receives the limit-free grant and stores the remaining count, the remaining coupons and the
     * expiry it reports.
     */
    fun obtainLimitFree(): Observable<LimitFreeResult> {
        // Taken when the method is called, not when the answer arrives, and used as the base time
        // saved in saveMemberShipVerifyInfo.
        val currentTimeSeconds = System.currentTimeMillis() / 1000
        return ObtainLimitFree("receive")
                .map {
                    AccountManager.getInstance().apply {
                        val summary = memberCardSummary
                        summary.remainCount = it.remainCount
                        summary.remainCoupon = it.remainCoupon
                        memberCardSummary = summary
                    }
                    // expiredTime is converted to Long and used as the validity in seconds, so a
                    // value of 0 or less clears the stored expiry.
                    saveMemberShipVerifyInfo(currentTimeSeconds, it.expiredTime.toLong())
                    it
                }
    }

    /**
     * Emits true when the answer grants more than 0 days; "receive" is the fixed last argument.
     */
    fun receiveInfinite(bitmapId: String, type: String, source: String): Observable<Boolean> {
        return ReceiveInfinite(bitmapId, type, source, "receive")
                .map { it.day > 0 }
    }

    /**
     * Retries free-book claims that were stored as paid offline. Every stored book has its offline
     * flag cleared and is written back, then only books that are not sold out, free or
     * limited-free and not paid are bought again and added to the shelf. The buys are subscribed
     * without an error handler.
     */
    fun resendOfflinePayFreeBook() {
        val paidFreeOfflineBooks = paySqliteHelper.paidFreeOfflineBooks
        if (paidFreeOfflineBooks.size > 0) {
            Observable.from(paidFreeOfflineBooks)
                    .filter {
                        // The flag is cleared inside filter, before the condition, so it is
                        // cleared for every book, including those that are not resent.
                        it.setPaidFreeOffline(false)
                        it.updateOrReplaceAll(writableDatabase)
                        !BookHelper.isSoldOut(it) && (BookHelper.isFree(it)
                                || BookHelper.isLimitedFree(it)) && !BookHelper.isPaid(it)
                    }
                    .flatMap { buyBook(it, "", addToShelf = true) }
                    .subscribe()
        }
    }

    /**
     * Retries free lecture claims stored as paid offline. Reviews with pay info have their offline
     * flag cleared and are written back, then unpaid, unsold-out free or limit-free ones are
     * bought again as user actions. Reviews whose payInfo is null are dropped without being
     * written.
     */
    fun resendOfflinePayFreeReview() {
        val paidOfflineLecture = paySqliteHelper.paidOfflineLecture
        if (paidOfflineLecture.size > 0) {
            Observable.from(paidOfflineLecture)
                    .filter { review ->
                        review.payInfo?.let {
                            // Cleared before the check, so a review that no longer qualifies is
                            // still written back with the flag off.
                            review.payInfo.isPaidOffline = false
                            review.updateOrReplaceAll(writableDatabase)
                            (ReviewHelper.isFreeReview(review) || ReviewHelper.isLimitFreeReview(review))
                                    && !ReviewHelper.isPaid(review) && !ReviewHelper.isSoldOut(review)
                        }?:false
                    }
                    .flatMap { buyReview(it, 0, 0, true) }
                    .subscribe()
        }
    }

    /**
     * Fetches the network balance (up to two tries), tells BalanceSyncResultWatcher the cash and
     * gift balances, and emits the cash balance.
     */
    fun syncAccountBalance(): Observable<Double> {
        return networkAccountBalance
                .map {
                    WRLog.log(3, TAG, "syncAccountBalance:$it")
                    Watchers.of(BalanceSyncResultWatcher::class.java)
                            .balanceChanged(it.balance, it.giftBalance)
                    it.balance
                }
    }

    /**
     * Fetches the lecture list without a synckey and emits what saveBuyLectureList returns after
     * storing it.
     */
    fun syncBuyLectureList(bookId: String, userVid: String): Observable<Boolean> {
        return getRemotePayLecture(bookId, userVid)
                .map {
                    saveBuyLectureList(it, bookId, userVid)
                }
    }

    /**
     * Reads the stored synckey of this book-and-user lecture list, never below 0, then syncs from
     * it.
     */
    fun syncLectureReviewList(bookId: String, userVid: String): Observable<List<PayLecture>> {
        return WRKotlinService.of(ListInfoService::class.java)
                .getSynckeyNotNegative(PayLectureList.generateListInfoId(bookId, userVid))
                .flatMap {
                    syncLectureReviewListFrom(it, bookId, userVid)
                }
    }

    /**
     * snapshot 0 is sent with the caller's source.
     */
    fun syncMemberCard(source: String): Observable<MemberCardInfo> {
        return syncMemberCardSummary(source, 0)
    }

    /**
     * The lecture list since synckey, saved under the book and user ids; emits the list's data
     * (the body of PayServiceSyncLectureReviewList1Inner1).
     */
    private fun syncLectureReviewListFrom(synckey: Long, bookId: String, userVid: String): Observable<List<PayLecture>> {
        // The vid is parsed by parseUserVid, and the synckey read by syncLectureReviewList is
        // passed on.
        return getBuyReviewList(bookId, parseUserVid(userVid), synckey)
                .map(PayServiceSyncLectureReviewList1Inner1(PayServiceSyncLectureReviewList1(bookId, userVid)))
    }

    private fun saveBuyLectureList(payLectureList: PayLectureList, bookId: String, userVid: String): Boolean {
        // The storing is done by PayServiceSyncBuyLectureList1, which this method only calls.
        return PayServiceSyncBuyLectureList1(bookId, userVid).call(payLectureList)
    }

    private fun savePayLectureInfo(payLectureList: PayLectureList, bookId: String, userVid: String): Boolean {
        // Called by startSavePayLectureInfo on a background scheduler; the argument true is the
        // input that call takes.
        return PayServiceStartSavePayLectureInfo1(payLectureList, bookId, userVid).call(true)
    }

    private fun loadDepositAmountsFrom(synckey: Long): Observable<Boolean> {
        // The helper gets this service and the synckey and produces the Observable returned.
        return PayServiceLoadDepositAmounts1(this).call(synckey)
    }

    /**
     * Lets autoBuyFreeLectures end normally: each review is marked offline-paid and false is
     * emitted in place of the error.
     */
    private fun autoBuyFreeLecturesError(freeReviews: List<Review>, throwable: Throwable): Observable<Boolean> {
        freeReviews.forEach {
            WRKotlinService.of(LectureReviewService::class.java).updateReviewOfflinePaid(it)
        }
        return Observable.just(false)
    }

    /** Receives the shared (reflux) book [bookId] on the server; emits whether it was received. */
    fun receiveRefluxBook(bookId: String): Observable<Boolean> =
        ReceiveRefluxBook(bookId).map { it.isSuccess }

    /**
     * Loads the member card summary and stores it in three places: the login account (card and
     * recharge hints), AccountSettingManager (expiry check times) and the log. Before the new card
     * is applied, it compares the stored summary with the answer to set the new-membership flag.
     * The base time is taken when the method is called.
     */
    fun syncMemberCardSummary(source: String, snapshot: Int): Observable<MemberCardInfo> {
        val currentTimeSeconds = System.currentTimeMillis() / 1000
        return WRKotlinService.of(MemberCardService::class.java).LoadMemberCardSummary("android", snapshot, source)
                .map {
                    // Reads the summary stored before this answer is applied: a card that still
                    // had days left and whose new answer isExpiredToday sets
                    // personalMemberShipHasNew.
                    val mayExpiredToday = AccountManager.getInstance().memberCardSummary.remainDays > 0 && it.isExpiredToday()
                    if (mayExpiredToday) {
                        AccountSettingManager.getInstance().personalMemberShipHasNew = true
                    }
                    // Without a login account the card is not stored, but the check times are
                    // still saved and the card is still emitted.
                    AccountManager.getInstance().currentLoginAccount?.apply {
                        memberCard = it
                        hintsForRecharge = it.hintsForRecharge
                        AccountManager.getInstance().saveAccount(this)
                    }
                    // remainTime is used as the validity in seconds from the call time, so 0
                    // clears the stored expiry.
                    saveMemberShipVerifyInfo(currentTimeSeconds, it.remainTime)
                    val verifyInfo = AccountSettingManager.getInstance()
                    StringBuilder()
                            .append("cardInfo : ").append(it).append(' ')
                            .append("[ source = ").append(source).append(", snapshot = ").append(snapshot).append(" ]").append(", ")
                            .append("memberCardValid:").append(it.memberCardValid()).append(", ")
                            .append("lastLocalTime:").append(verifyInfo.lastLocalTime).append(", ")
                            .append("expiration:").append(verifyInfo.expirationDate)
                            .toString()
                            .let { WRLog.log(3, "syncMemberCardSummary", it) }
                    it
                }
    }

    fun updateChapterPaid(bookId: String, chapterUids: IntArray) {
        // Uses the same paySqliteHelper update as the buy paths, so the chapters are stored as
        // paid just as a purchase would leave them.
        paySqliteHelper.updateChaptersPaid(bookId, chapterUids)
    }

    fun updateChapterUnPaid(bookId: String, chapterUid: Int) {
        // Marks one chapter unpaid in the same stored data that updateChapterPaid sets.
        paySqliteHelper.updateChapterUnPaid(bookId, chapterUid)
    }

    /**
     * Writes the auto-buy flag of one book-and-lecturer pair. A null bookId or vid makes the
     * filter drop the item, so it completes empty; an error while writing also completes empty.
     * Otherwise it emits true.
     */
    fun updateLectureVidRank(bookId: String?, vid: String?, autoBuyType: Boolean): Observable<Boolean> {
        return Observable.just(true).filter{ bookId != null && vid != null}
                .map {
                    var dbRank = LectureVidRank()
                    dbRank.let {
                        it.vid = vid
                        it.bookId = bookId
                        it.autoBuy = autoBuyType
                        // The row is written with update, so it depends on how LectureVidRank
                        // finds an existing row for this vid and bookId.
                        it.update(writableDatabase)
                    }
                    true
                }
                .onErrorResumeNext(Observable.empty())
    }

    companion object {

        /**
         * Each query below binds the account id as its only parameter, passed as a string by the
         * callers above.
         */
        private val sqlQueryBuyBookHistory = "SELECT " + BuyHistory.getAllQueryFields() + "," +
                Book.getAllQueryFields() + "," + com.tencent.calvaza.model.domain.ReviewPayRecord.getAllQueryFields() +
                " FROM BuyHistory LEFT JOIN Book ON BuyHistory.book = Book.id" +
                " LEFT JOIN ReviewPayRecord ON BuyHistory.reviewPayRecord = ReviewPayRecord.id" +
                " WHERE BuyHistory.accountId = ? ORDER BY BuyHistory.latesttime DESC"
        /**
         * Counts rows without joins, so a row whose joined book is missing still counts.
         */
        private const val sqlCountBuyBookHistory = "SELECT COUNT(*) FROM BuyHistory WHERE accountId = ?"

        private val sqlQueryConsumeRecords = "SELECT " + com.tencent.calvaza.model.domain.ConsumeRecord.getAllQueryFields() + "," +
                com.tencent.calvaza.model.domain.ReviewPayRecord.getAllQueryFields() +
                " FROM ConsumeRecord LEFT JOIN ReviewPayRecord ON ConsumeRecord.reviewPayRecord = ReviewPayRecord.id" +
                " WHERE ConsumeRecord.accountId = ? ORDER BY ConsumeRecord.time DESC"
        private const val sqlCountConsumeRecords = "SELECT COUNT(*) FROM ConsumeRecord WHERE accountId = ?"

        private val sqlQueryAutoBuyHistories = "SELECT " + com.tencent.calvaza.model.domain.AutoBuyHistory.getAllQueryFields() + "," +
                Book.getAllQueryFields() +
                " FROM AutoBuyHistory LEFT JOIN Book ON AutoBuyHistory.book = Book.id" +
                " WHERE AutoBuyHistory.accountId = ? ORDER BY AutoBuyHistory.latesttime DESC"

        private const val sqlCountAutoBuyHistories = "SELECT COUNT(*) FROM AutoBuyHistory WHERE accountId = ?"

        private val sqlQueryMemberCardConsume = "SELECT " + com.tencent.calvaza.model.domain.MemberCardConsumeHis.getAllQueryFields() + "," +
                com.tencent.calvaza.model.domain.MemberCardHistory.getAllQueryFields() +
                " FROM MemberCardConsumeHis LEFT JOIN MemberCardHistory ON MemberCardConsumeHis.his = MemberCardHistory.id" +
                " WHERE MemberCardConsumeHis.accountId = ? ORDER BY MemberCardConsumeHis.time DESC"

        // The oldest stored time of the account's rows: where a load-more pages on from.
        private const val sqlOldestBuyBookHistory = "SELECT MIN(latesttime) FROM BuyHistory WHERE accountId = ?"
        private const val sqlOldestConsumeRecord = "SELECT MIN(time) FROM ConsumeRecord WHERE accountId = ?"
        private const val sqlOldestMemberCardConsume = "SELECT MIN(time) FROM MemberCardConsumeHis WHERE accountId = ?"

        /** Records asked for by one load-more of the history lists. */
        private const val HISTORY_PAGE_COUNT = 20

        /**
         * The code given to PayOperation when no server code was matched or the error was not an
         * HttpException.
         */
        const val ERROR_CODE_UNKNOWN = Integer.MIN_VALUE
        /**
         * One above ERROR_CODE_UNKNOWN, so the two codes stay distinct.
         */
        const val ERROR_CODE_CANCEL = Integer.MIN_VALUE + 1
        internal const val TAG = "PayService"

        /**
         * buyBook logs these types and lets only BUY_BOOK_TYPE_DEFAULT replace the account
         * balance.
         */
        private const val BUY_BOOK_TYPE_DEFAULT = 0
        private const val BUY_BOOK_TYPE_LIMIT_FREE = 1
        private const val BUY_BOOK_TYPE_FREE = 2

        /**
         * Turns the comma-separated chapter string into uids, expanding "start-end" items
         * inclusively: "3,5-7" gives [3, 5, 6, 7]. A range whose start is above its end, such as
         * "7-5", throws a RuntimeException, and a non-numeric or empty item throws
         * NumberFormatException.
         */
        private fun parseChapterUids(chapterUids: String): IntArray {
            val result = ArrayList<Int>()
            val split = chapterUids.split(",")
            for (chapterUidStr in split) {
                if (chapterUidStr.contains("-")) {
                    // Only the first two parts of a split item are used as start and end.
                    var eles = chapterUidStr.split("-")
                    val start = eles[0].toInt()
                    val end = eles[1].toInt()
                    if (start > end) {
                        throw RuntimeException("invalid chapterUids. start:$start,end:$end")
                    }
                    var i = start
                    // Inclusive on both ends, so "4-4" adds the single uid 4.
                    while(i <= end) {
                        result.add(i)
                        i++
                    }
                } else {
                    result.add(chapterUidStr.toInt())
                }
            }
            // Order and duplicates are kept as written: "5,5" gives [5, 5].
            return result.toIntArray()
        }
    }
}
