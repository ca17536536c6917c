/*
 * Defines a payment mixin for book pages. Its hooks have empty or false defaults that implementers
 * override, and the interface declares the state it needs: book, dialog flags, gift and
 * invite-lock events. After a membership is received, onMemberShipReceiveSuccess may show a
 * membership dialog. It then either finishes the paid flow or relayouts the reader, and may obtain
 * the book for free. The dialog helper stores the shown fragment in memberShipDialog.
 */
package com.tencent.calvaza.pay

import com.tencent.calvaza.book.watcher.ReaderWatcher
import com.tencent.calvaza.fragment.base.FragmentCommendAction
import com.tencent.calvaza.fragment.base.ObservableBindAction
import com.tencent.calvaza.giftservice.GiftEvent
import com.tencent.calvaza.membership.fragment.MemberShipReceiveFragment
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.pay.fragment.BaseBookBuyDetailFragment
import com.tencent.calvaza.pay.fragment.MemberShipPresenter
import com.tencent.calvaza.pay.model.InviteLockEvent
import org.jetbrains.anko.AnkoLogger as Loggable
import moai.core.watcher.Watchers
import rx.android.schedulers.AndroidSchedulers

interface BookPayAction : Loggable, ObservableBindAction, FragmentCommendAction {
    /**
     * Steps run in this sequence. First the dialog, which is skipped when no type applies to the
     * book. Then either afterPaid for a book that can be read free or relayout(false) otherwise.
     * Last, a free obtain with recall true when the book can be obtained free.
     */
    fun onMemberShipReceiveSuccess() {
        val dialogType = MemberShipReceiveFragment.Type.getShowDialogType(book)
        dialogType?.let {
            showMemberShipDialog(it)
        }
        if (MemberShipPresenter.canBookFreeReading(book) ) {
            afterPaid()
        } else {
            Watchers.of(ReaderWatcher::class.java).relayout(false)
        }
        if (MemberShipPresenter.canBookFreeObtain(book)) {
            memberShipFreeObtainBook(book.bookId, true)
        }
    }

    fun memberShipFreeObtainBook(bookId: String, recall: Boolean) {
    }

    fun afterPaid() {}
    fun extraSubscribeActionIfSuccessOrUseCouponSuccess() {}
    fun extraSubscribeActionIfError(uid: Int, errorCode: Int) {}
    fun extraSideActionIfSuccessOrUseCouponSuccess(bookInfo: HashMap<String, Any>, position: Int) {}
    fun extraSideActionIfSuccessBook(payFrom: BaseBookBuyDetailFragment.BookPayFrom) {}
    fun supportWin(): Boolean {
        return false
    }

    fun extraSideActionIfNeedDeposit() {}

    /** Opens buying a membership; nothing unless the implementer overrides it. */
    fun gotoBuyMemberShip() {}

    /**
     * Abstract state that every implementer must provide; the default methods read book and write
     * memberShipDialog.
     */
    var book: Book
    var isBuyDialogShowing: Boolean
    var currentNeedPayChapterUid: Int
    var memberShipDialog: MemberShipReceiveFragment?
    private fun showMemberShipDialog(type: MemberShipReceiveFragment.Type) {
        val memberShipReceiveFragment = MemberShipReceiveFragment(type)
        // Without an activity this returns before showing or storing the fragment, so
        // memberShipDialog keeps its previous value.
        val activity = activity ?: return
        val bRetain = memberShipReceiveFragment.show(activity)
        // Dialog operations are handled on the Android main thread because dismissing changes the
        // UI.
        bRetain.observeOn(AndroidSchedulers.mainThread())
                .subscribe { operation ->
                    // Operation type 1 closes the dialog
                    if (operation.type == 1) {
                        memberShipReceiveFragment.dismiss()
                    }
                }
        memberShipDialog = memberShipReceiveFragment
    }

    var mNeedHandleBuyWinGiftTipsShow: Boolean
    val mGiftEvent: GiftEvent
    val mInviteLockEvent: InviteLockEvent
}
