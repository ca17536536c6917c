/*
 * Adds membership-card handling to a book lecture screen, as an interface whose default methods
 * sit on top of the book and chapter buying actions. It registers callbacks on a
 * PayOperationHandler, keyed by operation codes. A received membership is routed through these
 * steps: a dialog, a card-summary sync, a re-render and, when the presenter allows it, a free book
 * obtain. The purchase path shows a QR card dialog; on dismiss it syncs the card summary and
 * replays the receive-success path if the card was not valid before. Implementers supply the
 * presenter, pay view rendering and playing-audio rendering.
 */
package com.tencent.calvaza.lecture.action

import android.util.Log
import com.tencent.calvaza.account.AccountManager
import com.tencent.calvaza.accountservice.domain.memberCardValid
import com.tencent.calvaza.account.qrlogin.fragment.QRMemCardDialogFragment
import com.tencent.calvaza.book.BookHelper
import com.tencent.calvaza.membership.fragment.MemberShipReceiveFragment
import com.tencent.calvaza.membership.model.MemberCardInfo
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.Chapter
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.pay.fragment.MemberShipPresenter
import com.tencent.calvaza.pay.model.PayOperation
import com.tencent.calvaza.pay.model.PayOperationHandler
import com.tencent.calvaza.pay.model.PayService
import com.tencent.calvaza.review.ReviewHelper
import com.tencent.calvaza.review.model.ReviewWithExtra
import com.tencent.calvaza.util.WRLog
import com.tencent.calvaza.util.log.kvlog.KVLog
import rx.Observable
import rx.Subscriber

interface BookLectureMemberShipAction : BookLectureBookBuyAction, BookLectureBuyAction {

    val mMemberShipPresenter: MemberShipPresenter

    fun renderPayView()

    fun isMemberShipValid(): Boolean {
        // A null book yields false, so free reading is never assumed without a loaded book.
        return book?.let { MemberShipPresenter.canBookFreeReading(it) } == true
    }

    fun ReviewWithExtra.isLectureMemberShipValid(): Boolean {
        // Both conditions must hold: the review must support membership, and the current account's
        // stored card summary must be valid.
        return ReviewHelper.isSupportMemberShip(this) && AccountManager.getInstance().memberCardSummary.memberCardValid()
    }

    override fun buyBookOrChapter(book: Book, targetChapter: Chapter?, isAutoBuy: Boolean, isGift: Boolean) {
        // Books that BookHelper treats as sold as one unit are bought whole; every other book goes
        // through the per-chapter purchase.
        if (BookHelper.isBuyUnitBook(book)) {
            buyBook(book, targetChapter, isAutoBuy, isGift)
        } else {
            buyChapter(book, targetChapter, isAutoBuy, isGift)
        }
    }

    /**
     * Review lectures use codes 15, 18 and 19; code 18 plays only when the operation's review is a
     * ReviewWithExtra and otherwise does nothing. The same handler is returned so calls can chain.
     */
    fun addBookLectureMemberShipHandleFun(handler: PayOperationHandler): PayOperationHandler {
        return handler
                .addHandleFun(15) { onMemberShipReceiveSuccess(it) }
                .addHandleFun(18) {
                    val review = it.review
                    if (review is ReviewWithExtra) {
                        playReview(review)
                    }
                }
                .addHandleFun(19) { gotoMemberShipBuy() }
    }

    /**
     * The book variant adds code 16 for free-obtain success and an empty handler for 17, and its
     * code 18 plays the current chapter instead of a review.
     */
    fun addBookMemberShipHandleFun(handler: PayOperationHandler): PayOperationHandler {
        return handler
                .addHandleFun(15) { onMemberShipReceiveSuccess(it) }
                .addHandleFun(16) { onMemberShipFreeObtainBookSuccess() }
                .addHandleFun(17) { }
                .addHandleFun(18) { playCurrentChapter() }
                .addHandleFun(19) { gotoMemberShipBuy() }
    }

    /**
     * The card summary is synced only after the QR dialog is dismissed.
     */
    private fun gotoMemberShipBuy() {
        QRMemCardDialogFragment().let { dialog ->
            dialog.setOnDismissListener {
                // Remember the card state before syncing so a newly bought card can be detected
                val cardSummary = AccountManager.getInstance().memberCardSummary

                bindObservable(WRKotlinService.of(PayService::class.java)
                        .syncMemberCardSummary("reader", 1),
                        object : Subscriber<MemberCardInfo>() {
                            override fun onCompleted() {}
                            override fun onError(e: Throwable) {
                                WRLog.log(Log.ERROR, TAG, "Error try sync MemberCard)", e)
                            }

                            override fun onNext(memberCardInfo: MemberCardInfo?) {
                                WRLog.log(Log.INFO, TAG, "try sync MemberCard:${memberCardInfo!!}")
                                // The check uses the summary captured before the sync, so only a
                                // card that was invalid beforehand counts as newly bought; it then
                                // reports and replays receive-success with an empty chapter list.
                                if (!cardSummary.memberCardValid()) {
                                    KVLog.Reader.InfiniteCard_Buy_Success.report("", 1.0, 0)
                                    initBuyChaptersOperationHandler(book!!, IntArray(0))
                                            .handle(PayOperation.createMemberShipReceiveSuccessOperation())
                                }
                            }
                        })
            }
            // Requires a non-null activity.
            dialog.show(activity!!).subscribe { }
        }
    }

    /**
     * Empty by default; implementers override it to start playback.
     */
    fun playReview(review: ReviewWithExtra) {}

    fun playCurrentChapter() {}

    private fun onMemberShipReceiveSuccess(operation: PayOperation) {
        // A book takes priority over reviews; with neither, no dialog is shown, but the sync and
        // the free-obtain check still run.
        var showDialogType: MemberShipReceiveFragment.Type? = null

        if (operation.book != null) {
            showDialogType = MemberShipReceiveFragment.Type.getShowDialogType(operation.book!!)
        } else if (operation.reviews?.isNotEmpty() == true) {
            showDialogType = MemberShipReceiveFragment.Type.getShowDialogType(operation.reviews!!)
        }

        showDialogType?.let { showMemberShipDialog(it) }

        // Sync errors are replaced with an empty stream, so failures do not reach the subscriber.
        bindObservable(WRKotlinService.of(PayService::class.java)
                .syncMemberCardSummary("reader", 1)
                .onErrorResumeNext(Observable.empty())) {
            renderPlayingAudio()
            renderPayView()
        }

        // Requires a non-null book, unlike the null-tolerant membership check above.
        if (MemberShipPresenter.canBookFreeObtain(book!!)) {
            mMemberShipPresenter.freeObtainBook(bookId, true)
        }
    }

    private fun showMemberShipDialog(showDialogType: MemberShipReceiveFragment.Type) {
        val dialog = MemberShipReceiveFragment(showDialogType)
        // Without an activity, the dialog is never shown; an operation of type 1 closes it.
        activity?.let {
            bindObservable(dialog.show(it)) { op ->
                if (op.type == 1) {
                    dialog.dismiss()
                }
            }
        }
    }

    fun renderPlayingAudio()

    private fun onMemberShipFreeObtainBookSuccess() {
        // Marks every chapter as bought on the audio iterator when one exists, then refreshes the
        // pay view.
        mAudioIterator?.successBuyAllChapters()
        renderPayView()
    }

    companion object {
        private val TAG = BookLectureMemberShipAction::class.java.simpleName
    }
}
