/*
 * Lets a lecture (audio) screen buy either the whole book or single chapters, and silently buy
 * limited-free content. buyBookOrChapter chooses the whole-book or chapter path with
 * BookHelper.isBuyUnitBook. Each path either shows a purchase detail fragment (userAction true) or
 * calls PayService's auto-buy (userAction false). The resulting PayOperation stream goes through
 * bindObservable into a handler that the implementer builds in its init…OperationHandler methods.
 * If an automatic purchase fails, the same method runs again with userAction true so the user sees
 * the purchase dialog.
 */
package com.tencent.calvaza.lecture.action

import android.util.Log

import com.tencent.calvaza.book.BookHelper
import com.tencent.calvaza.book.ChapterService
import com.tencent.calvaza.fragment.base.ContextProvider
import com.tencent.calvaza.fragment.base.FragmentActivityProvider
import com.tencent.calvaza.fragment.base.FragmentProvider
import com.tencent.calvaza.fragment.base.ObservableBindAction
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.Chapter
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.pay.fragment.BaseBookBuyDetailFragment.BookPayFrom
import com.tencent.calvaza.pay.fragment.BookBuyDetailForChapterFragment
import com.tencent.calvaza.pay.fragment.BookBuyDetailForWholeBookFragment
import com.tencent.calvaza.pay.model.InviteLockEvent
import com.tencent.calvaza.pay.model.queryInviteLockInfo
import com.tencent.calvaza.pay.model.PayOperation
import com.tencent.calvaza.pay.model.PayOperationHandler
import com.tencent.calvaza.pay.model.PayService
import com.tencent.calvaza.util.Toasts
import com.tencent.calvaza.util.WRLog
import com.tencent.calvaza.util.log.osslog.OsslogCollect
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.CalvaZaFragmentActivity

import rx.Observable

interface BookLectureBookBuyAction : ObservableBindAction, FragmentActivityProvider, ContextProvider, FragmentProvider {

    val book: Book?

    var mAskToBuyChapters: Boolean

    /**
     * Receiver for queryInviteLockInfo in loadInviteLockInfo; the implementer owns its lifetime.
     */
    val mInviteLockEvent: InviteLockEvent

    /**
     * Registers the handler for operation code 8, which opens the chapter-selection pay screen on
     * the main thread after a delay of 100. Both casts throw if "chapterUids" is not an IntArray
     * or "mTotalPrice" is not a Float in the operation map. It sets mAskToBuyChapters to true
     * after launching the screen, and askToPayChapters clears it again.
     */
    fun PayOperationHandler.addChapterCommonHandleFun(book: Book): PayOperationHandler {
        return addHandleFun(8) {
            runOnMainThread({
                OsslogCollect.logPurchaseSerial("Serial_Purchase_Click_More")
                val chapterUids = it.map["chapterUids"] as IntArray
                val totalPrice = it.map["mTotalPrice"] as Float
                val intent = CalvaZaFragmentActivity.createIntentForSelectChapterPayFragment(activity,
                        book.bookId, chapterUids, totalPrice, book.type)
                fragment.startActivityForResult(intent, 2)
                mAskToBuyChapters = true
            }, 100)
        }
    }

    /**
     * 限免且未购买的整本购买书籍，自动购买听书
     */
    fun autoBuyFreeTTSChapters() {
        // Reads the property once so the checks and the purchase all use the same Book instance.
        val book = book
        if (!BookHelper.isBuyUnitBook(book)) {
            return
        }
        // Only limited-free, unpaid books are bought. userAction false sends buyBook down the
        // silent auto-buy path with no playback afterwards.
        if (BookHelper.isLimitedFree(book) && !BookHelper.isPaid(book)) {
            buyBook(book!!, null, false, false)
        }
    }

    fun buyBook(book: Book?, chapter: Chapter?, playAfterBuy: Boolean, userAction: Boolean) {
        book ?: return
        // With no activity attached, nothing happens and no callback fires.
        activity?.let {
            // Trial-only books produce an empty stream. It completes without emitting or failing,
            // so neither the handler nor the retry runs.
            val payFragment: Observable<PayOperation> = if (BookHelper.isTrailPaperBook(book)) {
                Toasts.s("应版权方要求，本书仅支持试读")
                Observable.empty()
            } else {
                if (userAction) {
                    BookBuyDetailForWholeBookFragment(book, BookPayFrom.BOOK_LECTURE).show(it)
                } else {
                    // 限免听书，自动购买
                    mPayService.autoBuyLimitFreeBookTTS(book)
                }
            }
            bindObservable(payFragment, {
                initBuyBookOperationHandler(book, chapter, playAfterBuy, userAction).handle(it)
            }, {
                // Retry only after a silent purchase. The retry passes userAction true, so a
                // dialog failure is never retried and recursion stops after one level.
                if (!userAction) {
                    // 自动购买失败时再次弹出购买弹窗
                    buyBook(book, chapter, playAfterBuy, true)
                }
            })
        }
    }

    fun buyBookOrChapter(book: Book, chapter: Chapter?, playAfterBuy: Boolean, userAction: Boolean) {
        if (BookHelper.isBuyUnitBook(book)) {
            buyBook(book, chapter, playAfterBuy, userAction)
        } else {
            buyChapter(book, chapter, playAfterBuy, userAction)
        }
    }

    fun buyChapter(book: Book?, chapter: Chapter?, playAfterBuy: Boolean, userAction: Boolean) {
        book ?: return
        chapter ?: return
        // An already-paid chapter ends the flow before any UI or network work.
        if (chapter.paid) {
            return
        }
        activity?.let {
            val payFragment: Observable<PayOperation> = if (userAction) {
                // Buys exactly this one chapter. Invite-to-unlock is offered only when the
                // implementer's isBookCanInviteLock allows it.
                BookBuyDetailForChapterFragment(book, intArrayOf(chapter.chapterUid), BookPayFrom.BOOK_LECTURE, false).apply {
                    setCanInviteUnlock(isBookCanInviteLock())
                }.show(it).doOnNext {
                    // Logging only, and the order of checks matters: deposit-needed wins over
                    // success, then coupon success, and anything else is logged as an error code.
                    if (it.isNeedDeposit) {
                        WRLog.log(Log.DEBUG, TAG, "tts buy chapter balance not enough")
                    } else if (it.isSuccess) {
                        WRLog.log(Log.DEBUG, TAG, "tts buy chapter success:" + it.oldPrice + ",map:" + it.map)
                    } else if (it.isUseCouponSuccess) {
                        WRLog.log(Log.DEBUG, TAG, "tts buy use coupon success")
                    } else {
                        WRLog.log(Log.DEBUG, TAG, "tts buy chapter err:" + it.errorCode)
                    }
                }
            } else {
                // On success, the chapter is marked paid through ChapterService inside map. This
                // happens before the operation reaches the handler in bindObservable.
                mPayService.autoBuyLimitFreeChapterTTS(book.bookId, chapter.chapterUid.toString(), chapter.price).map {
                    if (it.isSuccess) {
                        WRKotlinService.of(ChapterService::class.java).updateChapterPaid(chapter)
                    }
                    it
                }
            }
            bindObservable(payFragment, {
                initBuyChapterOperationHandler(book, chapter, playAfterBuy, userAction).handle(it)
            }, {
                if (!userAction) {
                    // 自动购买失败时再次弹出购买弹窗
                    buyChapter(book, chapter, playAfterBuy, true)
                }
            })
        }
    }

    /**
     * Looked up on every access rather than stored, since an interface cannot hold backing fields.
     */
    private val mPayService: PayService
        get() = WRKotlinService.of(PayService::class.java)

    fun isBookCanInviteLock(): Boolean

    fun askToPayChapters(book: Book, chapters: IntArray, price: Float,
                         autoBuyCredits: Int, barrageMode: Boolean) {
        val detailFragment = BookBuyDetailForChapterFragment(book, chapters, price,
                autoBuyCredits, barrageMode, BookPayFrom.BOOK_LECTURE)
        // Invite unlock applies only to a single chapter, so a multi-chapter selection never
        // offers it even when the book allows it.
        detailFragment.setCanInviteUnlock(chapters.size == 1 && this.isBookCanInviteLock())
        activity?.let {
            bindObservable(detailFragment.show(it), {
                initBuyChaptersOperationHandler(book, chapters).handle(it)
                // The flag is reset after the handler has run on success, and also on error, so it
                // never stays set once the dialog stream ends.
                mAskToBuyChapters = false
            }, {
                mAskToBuyChapters = false
                WRLog.log(Log.ERROR, TAG, "Error askToPayChapters()", it)
            })
        }
    }

    fun initBuyBookOperationHandler(book: Book, chapter: Chapter?, playAfterBuy: Boolean, userAction: Boolean): PayOperationHandler
    fun initBuyChapterOperationHandler(book: Book, chapter: Chapter, playAfterBuy: Boolean, userAction: Boolean): PayOperationHandler
    fun initBuyChaptersOperationHandler(book: Book, chapters: IntArray): PayOperationHandler

    fun loadInviteLockInfo() {
        // A missing book queries with an empty id. Errors are swallowed and nothing is consumed
        // here; only the side effects of queryInviteLockInfo on mInviteLockEvent matter. The work
        // is subscribed on the background scheduler.
        mInviteLockEvent.queryInviteLockInfo(book?.bookId ?: "")
                .subscribeOn(WRSchedulers.background())
                .onErrorResumeNext { Observable.empty() }
                .subscribe()
    }

    companion object {
        /**
         * Log tag used by the debug and error logs of the chapter purchase flows.
         */
        private val TAG = BookLectureBookBuyAction::class.java.simpleName
    }
}
