/*
 * Runs the buy flow of a book detail screen as default methods on an interface. It reads and
 * writes shared state (mBook, mBookId, mGiftEvent and the share fields) that comes from
 * BookDetailBaseData and the gift and read actions it extends. A buy click goes through clickBuy
 * to showPayView, which opens either a dialog for an owned book or a whole-book buy dialog. That
 * dialog's Observable results are handled twice: side effects in doOnNext, then UI work after
 * switching to the fragment's scheduler. A successful purchase reaches onBuyBookSuccess, which
 * saves the book as paid and then picks a follow-up prompt: a free-gift share dialog, a coupon
 * share, a red-packet share or an event query. The red-packet path fetches or reuses a packet id
 * and shares it to WeChat, recording the id, share flag and packet type once the network check
 * passes.
 */
package com.tencent.calvaza.book.detail.fragment.detailaction

import android.graphics.BitmapFactory
import android.util.Log
import android.view.View
import com.google.common.a.ai
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import com.tencent.calvaza.account.model.AccountManager
import com.tencent.calvaza.book.BookHelper
import com.tencent.calvaza.book.PreloadManager
import com.tencent.calvaza.book.ReaderManager
import com.tencent.calvaza.book.detail.fragment.BookDetailFrom
import com.tencent.calvaza.book.detail.fragment.BookDetailLightReadFragment
import com.tencent.calvaza.book.fragment.BookRemindDialogFragment
import com.tencent.calvaza.book.fragment.BuyRedPacketDialogFragment
import com.tencent.calvaza.book.fragment.ShareURLToImgHelper
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.feature.FeatureBuyRedPacket
import com.tencent.calvaza.feature.redpacket.FeatureRedPacketShareLink
import com.tencent.calvaza.feature.redpacket.FeatureRedPacketShareLinkText
import com.tencent.calvaza.feature.redpacket.FeatureSharePacketMiniProgram
import com.tencent.calvaza.gift.model.BookGiftFrom
import com.tencent.calvaza.gift.model.GiftType
import com.tencent.calvaza.membership.fragment.MemberCardFragment
import com.tencent.calvaza.membership.fragment.MemberShipCouponSharePresenter
import com.tencent.calvaza.membership.fragment.MemberShipDialogOperation
import com.tencent.calvaza.membership.fragment.MemberShipReceiveFragment
import com.tencent.calvaza.membership.model.CouponPacket
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.BookExtra
import com.tencent.calvaza.network.Networks
import com.tencent.calvaza.pay.fragment.BaseBookBuyDetailFragment
import com.tencent.calvaza.pay.fragment.BookBuyDetailForPaidFragment
import com.tencent.calvaza.pay.fragment.BookBuyDetailForWholeBookFragment
import com.tencent.calvaza.pay.fragment.DepositFragment
import com.tencent.calvaza.pay.fragment.MemberShipPresenter
import com.tencent.calvaza.pay.model.PayService
import com.tencent.calvaza.pay.model.RedPacket
import com.tencent.calvaza.pay.util.BalanceSyncer
import com.tencent.calvaza.ui.GuestOnClickWrapper
import com.tencent.calvaza.ui.webview.WebViewExplorer
import com.tencent.calvaza.util.Toasts
import com.tencent.calvaza.util.WRLog
import com.tencent.calvaza.util.WRSchedulers
import com.tencent.calvaza.util.log.osslog.OssSourceAction
import com.tencent.calvaza.util.log.osslog.OsslogCollect
import com.tencent.calvaza.util.log.osslog.OsslogDefine
import com.tencent.calvaza.scheduler.simpleSubscribe
import com.tencent.calvaza.wxapi.WXEntryActivity
import moai.feature.Features
import rx.Observable

interface BookDetailPayAction : BookDetailBaseData, BookDetailGiftAction, BookDetailReadBookAction {
    /**
     * Gives paid-state lookups, balance and member syncs, and the limit-free push tip check.
     */
    val mPayService: PayService
    /**
     * Holds the last receive dialog opened by showMemberShipDialog so the host can reach it later.
     */
    var memberShipDialog: MemberShipReceiveFragment?
    val mMemberShipPresenter: MemberShipPresenter

    /**
     * fromCallable defers the isNormalBookPaid lookup until bindObservable subscribes. Only a true
     * result refreshes the view; false leaves the current paid state on screen.
     */
    fun refreshBookPaidState() {
        val observable = Observable.fromCallable { mPayService.isNormalBookPaid(mBookId) }
        bindObservable(observable) { isBookPaid ->
            if (isBookPaid) {
                mBookDetailView.refreshBookPaidState()
            }
        }
    }

    fun clickBuy(view: View?) {
        OsslogCollect.logReport(OsslogDefine.BookAndDetailClick.BOOKDETAIL_CLICK_BUY)
        // Books opened from an outer search result are still counted by the click report above,
        // but no pay view opens for them.
        if (bookDetailFrom === BookDetailFrom.SearchOuterBook) {
            return
        }
        // This chain only picks which detail log to write, and paid books write none. Every case
        // that gets past the early return reaches showPayView.
        if (BookHelper.isPaid(mBook)) {
            // do nothing.
        } else if (BookHelper.isFree(mBook) || BookHelper.isLimitedFree(mBook)) {
            OsslogCollect.logNewBookDetail(bookDetailFrom.source, mBookId,
                    OssSourceAction.NewBookSourceAction.BookDetail_ClickBuyFreeBook)
        } else {
            OsslogCollect.logNewBookDetail(bookDetailFrom.source, mBookId,
                    OssSourceAction.NewBookSourceAction.BookDetail_ClickBuyPayBook)
        }
        showPayView(view)
    }

    fun onBuyBookSuccess(oldPrice: Float, redPacket: RedPacket?, couponPacket: CouponPacket?) {
        if (BookHelper.isPublishedBook(mBook)) {
            OsslogCollect.logPurchasePulication("Succ_Publication_Purchase_BookDetail")
        }
        // Adding 0.0 widens the Float price to Double for logReport.
        OsslogCollect.logReport(OsslogDefine.Purchase.BOOK_DETAIL_SUC, oldPrice + 0.0)
        val observable = Observable.fromCallable {
            // When mBook is null, a new Book is saved with only bookId and isPaid set, so the
            // local record is marked paid even without loaded details.
            val book = if (mBook == null) Book() else mBook
            book.bookId = mBookId
            book.isPaid = true
            mBookService.saveBook(book)
            // The shelf is preloaded after the save so that it picks up the book now marked paid.
            PreloadManager.getInstance().preloadBookShelf()
        }
        bindObservable(observable) { mBookDetailView.onBuyBookSuccess() }
        mGiftEvent.setPaidInPage(true)
        val isFreeGift = BookHelper.isFree(mBook) || BookHelper.isLimitedFree(mBook)
        // The red-packet dismiss listener reads this flag: while it is true, closing that dialog
        // without a button click runs queryEventInfo.
        mNeedHandleBuyWin = true
        Log.e(TAG, "Red Package info : " + "redPacket = [" + redPacket
                + "], couponPacket = [" + couponPacket
                + "], feature = " + Features.get(FeatureBuyRedPacket::class.java))
        // Priority order: free or limited-free books first. Next comes a coupon with a non-empty
        // packetId and couponNum above 0, then a red packet with packetNum above 0 while
        // FeatureBuyRedPacket is on, else a plain event query. Example: for a priced book with
        // couponNum 0 and packetNum 2 with the feature on, the red-packet dialog opens.
        if (isFreeGift) {
            showFreeOrLimitFreeGiftTips()
        } else
            if (couponPacket != null && !ai.isNullOrEmpty(couponPacket.packetId) && couponPacket.couponNum > 0) {
                showCouponPacketGiftShareTips(couponPacket)
                if (mNeedHandleBuyWin) {
                    mGiftEvent.setPaidInPage(true)
                }
                // The coupon path queries event info right away, while the red-packet path defers
                // it to the dialog's dismiss listener.
                queryEventInfo(mBook)
            } else
                if (redPacket != null && redPacket.packetNum > 0 && Features.get(FeatureBuyRedPacket::class.java)) {
                    showRedPacketGiftShareTips(redPacket.packetNum, redPacket.packetType, redPacket.packetDescription)
                } else {
                    queryEventInfo(mBook)
                }
    }

    /**
     * Owned books (paid or received as a gift) get the dialog for an owned book. Every other book,
     * free or priced, opens the whole-book buy dialog.
     */
    fun showPayView(view: View?) {
        if (BookHelper.isPaid(mBook) || BookHelper.isGift(mBook)) {
            showPaidView()
        } else if (BookHelper.isLimitedFree(mBook) || BookHelper.isFree(mBook)) {
            gotoPayDetail(view)
        } else {
            gotoPayDetail(view)
        }
    }

    /**
     * Only the Op_Receive_Success_Confirm operation reacts: it closes the dialog and opens the
     * reader. Errors are dropped by the empty handler.
     */
    fun showMemberShipDialog(dialogType: MemberShipReceiveFragment.Type) {
        val receiveRedFragment = MemberShipReceiveFragment(dialogType)
        val observable = receiveRedFragment.show(bookDetailFragment.baseFragmentActivity)
        observable.observeOn(WRSchedulers.context(bookDetailFragment))
                .subscribe({ it ->
                    if (it.type == MemberShipDialogOperation.Op_Receive_Success_Confirm) {
                        receiveRedFragment.dismiss()
                        readBook()
                    }
                }, { })
        // Stored after subscribing, so the field always points at the newest dialog, even if an
        // older one is still showing.
        this.memberShipDialog = receiveRedFragment
    }

    private fun showPaidView() {
        // Returns without any feedback when the book info does not pass validation.
        if (!BookDetailLightReadFragment.isBookInfoValidate(mBook)) {
            return
        }
        val buttons: Array<CharSequence>
        val btnClickActions: Array<BookBuyDetailForPaidFragment.OnDialogActionButtonClick>
        // The gift button is offered only when the book is not sold out and is free, limited-free
        // or flagged as a buy win by mGiftEvent. The buttons and btnClickActions arrays are
        // parallel: action i handles button i.
        if (!BookHelper.isSoldOut(mBook) && (BookHelper.isFree(mBook) || BookHelper.isLimitedFree(mBook)
                        || mGiftEvent.isBuyWin())) {
            buttons = arrayOf("免费赠送", resourcesFetcher.getString(R.string.reading))
            btnClickActions = arrayOf(object : BookBuyDetailForPaidFragment.OnDialogActionButtonClick {
                override fun onClick(dialog: BookBuyDetailForPaidFragment, view: View) {
                    dialog.dismiss()
                    // The dialog is dismissed first either way. Guest users then get the guest
                    // dialog instead of the gift flow, and no FreeSend log is written.
                    if (GuestOnClickWrapper.showDialogWhenGuest(context)) {
                        return
                    }
                    presentToFriends()
                    OsslogCollect.logNewBookDetail(bookDetailFrom.source, mBookId,
                            OssSourceAction.NewBookSourceAction.BookDetail_FreeSend)
                }
            }, object : BookBuyDetailForPaidFragment.OnDialogActionButtonClick {
                override fun onClick(dialog: BookBuyDetailForPaidFragment, view: View) {
                    dialog.dismiss()
                    readBook()
                }
            })
        } else {
            buttons = arrayOf(resourcesFetcher.getString(R.string.reading))
            btnClickActions = arrayOf(object : BookBuyDetailForPaidFragment.OnDialogActionButtonClick {
                override fun onClick(dialog: BookBuyDetailForPaidFragment, view: View) {
                    dialog.dismiss()
                    readBook()
                }
            })
        }
        // Shown under the fragment tag "PayBook".
        BookBuyDetailForPaidFragment(mBook,
                BaseBookBuyDetailFragment.BookPayFrom.BOOK_DETAIL, buttons, btnClickActions)
                .show(bookDetailFragment.baseFragmentActivity.supportFragmentManager, "PayBook")
    }

    /**
     * Implemented by the host; gotoPayDetail calls it to redraw after reloading the book from the
     * database.
     */
    fun renderBookInfo()

    /**
     * Returns early on invalid book info. It then writes source-specific logs and opens the
     * whole-book buy dialog, whose operations drive deposit, success, membership and reload
     * branches.
     */
    private fun gotoPayDetail(view: View?) {
        if (!BookDetailLightReadFragment.isBookInfoValidate(mBook)) {
            return
        }
        if (BookHelper.isPublishedBook(mBook)) {
            OsslogCollect.logPurchasePulication("Publication_Purchase_BookDetail")
        }
        if (bookDetailFrom === BookDetailFrom.ReadTimeExchange) {
            OsslogCollect.logReport(OsslogDefine.ReadingTimeExchange.TO_DETAIL_CLICK_BUY)
        }
        if (bookDetailFrom === BookDetailFrom.StoreZYDYBanner) {
            OsslogCollect.logBookstore(OsslogDefine.BookStore.ZYDY_CLICK_GO_BOOK_DETAIL_BUY)
        }
        OsslogCollect.logClickStream("1014")
        val buyDetailDialog = BookBuyDetailForWholeBookFragment(mBook, BaseBookBuyDetailFragment.BookPayFrom.BOOK_DETAIL)
        buyDetailDialog.setCpName(mCpName)
        // Re-enables the clicked view when the dialog closes; a null view is skipped.
        buyDetailDialog.setOnDismissListener { if (view != null) view.isEnabled = true }
        val observable = buyDetailDialog.show(bookDetailFragment.baseFragmentActivity)
        // doOnNext runs before the observeOn switch, so logging and the background syncs start
        // before the UI handler below sees the same operation.
        observable.doOnNext { operation ->
            if (operation.isNeedDeposit) {
                OsslogCollect.logPrepay("Recharge_Book_Detail_Click")
                // Suspends BalanceSyncer, then starts the balance and member-info loads on the
                // background scheduler without waiting for their results.
                BalanceSyncer.setSuspendSync(true)
                mPayService.syncAccountBalance().subscribeOn(WRSchedulers.background())
                        .simpleSubscribe()
                mPayService.loadMemberInfoAndSummary().subscribeOn(WRSchedulers.background())
                        .simpleSubscribe()
            } else if (operation.isSuccess) {
                if (BookHelper.isFree(mBook)) {
                    ReaderManager.getInstance().logBookLogSourceAction(
                            mBookId, OsslogDefine.BookSourceAction.GetFree)
                }
            } else if (operation.isGotoWinwinH5) {
                val url = operation.url
                if (null != url) {
                    val webViewFragment = WebViewExplorer(url, "")
                    bookDetailFragment.startFragment(webViewFragment)
                }
            } else {
                // A failure is reported with the book price unless errorCode equals
                // -Integer.MAX_VALUE.
                if (operation.errorCode != -Integer.MAX_VALUE) {
                    OsslogCollect.logReport(OsslogDefine.Purchase.BOOK_DETAIL_FAILED, mBook.price + 0.0)
                }
            }
        }.observeOn(WRSchedulers.context(bookDetailFragment))
                .subscribe { operation ->
                    if (operation.isNeedDeposit) {
                        // The branches are checked in the same order as in doOnNext, so an
                        // operation flagged both need-deposit and success only opens the deposit
                        // dialog.
                        val dialogFragment = DepositFragment.createDepositDialogFragment(DepositFragment.DepositSource.DepositType_Book_Detail_Buy_Book)
                        dialogFragment.show(bookDetailFragment.baseFragmentActivity)
                    } else if (operation.isSuccess) {
                        onBuyBookSuccess(operation.oldPrice, operation.redPacket, operation.couponPacket)
                        // After the success handling, PayService decides whether to show the
                        // limit-free push tip for this book.
                        mPayService.checkAddLimitFreeBookPushTips(bookDetailFragment, mBook)
                    } else if (operation.isMemberShipReceiveSuccess) {
                        onMemberShipReceiveSuccess()
                    } else if (operation.isMemberShipFreeObtainSuccess) {
                        // nothing process ...
                    } else if (operation.isMemberShipFreeReading) {
                        // this action leads to the point where reader activity is shown.
                        readBook()
                    } else if (operation.isMemberShipBuy) {
                        gotoBuyMemberShip()
                    } else {
                        // The fallback branch reloads the book and its extra from the database.
                        // Missing records are replaced by empty objects, so mBook and mBookExtra
                        // are set before renderBookInfo redraws.
                        var book = mBookService.getBookInfoFromDB(mBookId)
                        if (book == null) {
                            book = Book()
                            book.bookId = ""
                        }
                        mBook = book
                        var extra = mBookService.getBookExtra(mBookId)
                        if (extra == null) {
                            extra = BookExtra()
                            extra.bookId = ""
                        }
                        mBookExtra = extra
                        renderBookInfo()
                    }
                }
    }

    private fun onMemberShipReceiveSuccess() {
        // A dialog is shown only when getShowDialogType returns a type for this book. The paid
        // state is refreshed either way.
        val type = MemberShipReceiveFragment.Type.getShowDialogType(mBook)
        if (type != null) {
            showMemberShipDialog(type)
        }
        mBookDetailView.refreshBookPaidState()
    }

    private fun gotoBuyMemberShip() {
        bookDetailFragment.startFragment(MemberCardFragment())
    }


    private fun showCouponPacketGiftShareTips(couponPacket: CouponPacket) {
        // The result is stored in mCouponPacket and mShareFlag is set to 3. No error handler is
        // passed to subscribe.
        memberShipCouponSharePresenter.showShareDialog(couponPacket, MemberShipCouponSharePresenter.From.Buy_Book, true)
                .subscribe({ operationAndPacket ->
                    mCouponPacket = operationAndPacket
                    mShareFlag = 3
                })
    }

    private fun showFreeOrLimitFreeGiftTips() {
        // The order matters: the click handler treats buttons[0] as share-to-friend and any other
        // button as share-to-timeline.
        val buttons = arrayOf<CharSequence>("赠送给朋友", "赠送到朋友圈")
        val dialogFragment = BookRemindDialogFragment(mBook, buttons, "hide_title", null
        ) { fragment, view, button ->
            val shareToFriend = buttons[0] === button
            // The default gift message is used both for the present call and for the share text.
            val message = resourcesFetcher.getString(R.string.gift_default_msg)
            // Chooses among four click reports by book type and target. A book that is neither
            // limited-free nor free writes no report.
            if (BookHelper.isLimitedFree(mBook)) {
                if (shareToFriend) {
                    OsslogCollect.logReport(OsslogDefine.FreeGift.LIMIT_FREE_BOOK_REMIND_CLICK_SHARE_FRIEND)
                } else {
                    OsslogCollect.logReport(OsslogDefine.FreeGift.LIMIT_FREE_BOOK_REMIND_CLICK_SHARE_TIMELINE)
                }
            } else if (BookHelper.isFree(mBook)) {
                if (shareToFriend) {
                    OsslogCollect.logReport(OsslogDefine.FreeGift.FREE_BOOK_REMIND_CLICK_SHARE_FRIEND)
                } else {
                    OsslogCollect.logReport(OsslogDefine.FreeGift.FREE_BOOK_REMIND_CLICK_SHARE_TIMELINE)
                }
            }
            // Creates a normal gift first and shares only after a gift id comes back.
            // mIsShareToFriend and mShareFlag (2 for limited-free, else 1) are set only on
            // success. On failure a toast is shown.
            bindObservable(mGiftService.present(
                    mBook, message, "", 0, GiftType.NORMAL), { giftId ->
                mIsShareToFriend = shareToFriend
                mShareFlag = if (BookHelper.isLimitedFree(mBook)) 2 else 1
                WXEntryActivity.sharePresent(context, giftId, shareToFriend, message, "",
                        0, mBook, BookGiftFrom.BOOK_FREE_OR_LIMIT_FREE_GIFT.shareUrl(giftId, message),
                        null, false)
            }, { throwable ->
                // 生成失败
                Toasts.s(R.string.gift_buy_fail)
            })
        }
        dialogFragment.show(bookDetailFragment.baseFragmentActivity.supportFragmentManager, "FreeOrLimitFreeGift")
        // Logged when the dialog is shown, not when a button is clicked.
        OsslogCollect.logNewBookDetail(bookDetailFrom.source, mBookId,
                OssSourceAction.NewBookSourceAction.BookDetail_Send)
    }


    private fun showRedPacketGiftShareTips(totalNum: Int, packetType: Int, packetDescription: String) {
        val buttons = arrayOf<CharSequence>("分享并领取书币")
        // The dialog is kept in mShareRedPacketDialog so the dismiss listener below can read
        // isDismissInClick.
        mShareRedPacketDialog = BuyRedPacketDialogFragment(mBook, buttons, totalNum, packetDescription, false) { f, v, button ->
            if (WXEntryActivity.isWXInstalled()) {
                if (Networks.isNetworkConnected(context)) {
                    getRandomPacketId(mBookId, packetType)
                    OsslogCollect.logReport(OsslogDefine.RedPacket.RED_PACKET_CLICK_SHARE)
                } else {
                    Toasts.s(R.string.network_invalid)
                }
            } else {
                Toasts.l("请先安装微信客户端后重试!")
            }
        }

        mShareRedPacketDialog?.setOnDismissListener {
            // If the dialog reference is null here, inClick is null, which is not false, so no
            // event query runs.
            val inClick = mShareRedPacketDialog?.isDismissInClick
            if (inClick == false && mNeedHandleBuyWin) {
                queryEventInfo(mBook)
            }
        }
        // Logged when the red-packet dialog is about to be shown, before any click.
        OsslogCollect.logReport(OsslogDefine.RedPacket.RED_PACKET_BUY_WHOLE_BOOK)
        mShareRedPacketDialog?.show(bookDetailFragment.baseFragmentActivity.supportFragmentManager, "ShareBalancePacket")
    }

    private fun getRandomPacketId(bookId: String, packetType: Int) {
        // A cached mPacketId is reused together with mShareTitle, so the server is asked only when
        // no id is stored yet.
        if (mPacketId.isNullOrEmpty()) {
            // loading icon type
            val loadingDialog = QMUITipDialog.Builder(context)
                    .dV(1)
                    .tD()
            // The loading dialog is hidden in both the success and the error callback.
            loadingDialog.show()
            bindObservable(mGiftService.getPacketSendId(
                    bookId, 1), { result ->
                loadingDialog.hide()
                WRLog.log(Log.DEBUG, TAG, "random redPacket id :" + result.packetId
                        + " shareTitle : " + result.title)
                sharePacketToWX(result.packetId, result.title, packetType)
            }, { throwable ->
                loadingDialog.hide()
                WRLog.log(Log.ERROR, TAG, "Error while getRandomPacketId()", throwable)
                // The exact message "check network fail" selects the network toast; any other
                // error shows the generic share error.
                if ("check network fail" == throwable.message) {
                    Toasts.s(R.string.network_invalid)
                } else {
                    Toasts.s(R.string.reader_share_error)
                }
            })
        } else {
            sharePacketToWX(mPacketId, mShareTitle, packetType)
        }
    }

    private fun sharePacketToWX(packetId: String, title: String?, packetType: Int) {
        // Returns without sharing when the fragment has no activity.
        val activity = bookDetailFragment.baseFragmentActivity ?: return
        // The share body runs only after checkNetWork lets the Unit item through. A network
        // failure arrives in the error callback instead.
        bindObservable(Networks.checkNetWork(activity, Observable.just(Unit)), {
            val shareToFriend = packetType == RedPacket.SHARE_WX_FRIEND
            // An empty title falls back to a text built from the logged-in account's user name.
            // The result is kept in mShareTitle for reuse.
            mShareTitle = if (ai.isNullOrEmpty(title)) AccountManager.getInstance().currentLoginAccount!!.userName + "送了一个购书红包给你" else title!!
            // With FeatureSharePacketMiniProgram on, the packet is shared as a mini program with
            // source "bookdetail", and a false return shows the share error toast.
            if (Features.get(FeatureSharePacketMiniProgram::class.java)!!) {
                val shareUrl = "https://app.example/wrpage/act/paypacket/detail/" + packetId
                val failed: Boolean = if (Features.get(FeatureSharePacketMiniProgram::class.java)!!) {
                    !WXEntryActivity.shareRedPacketMiniProgramToWX(
                            resourcesFetcher, packetId, mShareTitle, shareUrl, "bookdetail")
                } else {
                    !WXEntryActivity.shareWebPageToWX(
                            context, shareToFriend, mShareTitle,
                            BitmapFactory.decodeResource(resourcesFetcher, R.drawable.icon_pocket_money),
                            shareUrl, "和我一起免费阅读")
                }
                if (failed) {
                    Toasts.s(R.string.reader_share_error)
                }
            } else {
                // With the feature off: friend shares send a web page for the packet. Timeline
                // shares use the link from FeatureRedPacketShareLinkText plus the packet id when
                // FeatureRedPacketShareLink is on. Otherwise ShareURLToImgHelper shares an image
                // to the timeline.
                if (shareToFriend) {
                    val shareUrl = "https://app.example/wrpage/act/paypacket/detail/" + packetId
                    val ret = WXEntryActivity.shareWebPageToWX(context, true, mShareTitle,
                            BitmapFactory.decodeResource(resourcesFetcher, R.drawable.icon_pocket_money),
                            shareUrl, "和我一起免费阅读")
                    if (!ret) {
                        Toasts.s(R.string.reader_share_error)
                    }
                } else if (Features.get(FeatureRedPacketShareLink::class.java)!!) {
                    val link: String = Features.get<String>(FeatureRedPacketShareLinkText::class.java) + packetId
                    val ret = WXEntryActivity.shareWebPageToWX(context, false, mShareTitle,
                            BitmapFactory.decodeResource(resourcesFetcher, R.drawable.icon_pocket_money),
                            link, "和我一起免费阅读")
                    if (!ret) {
                        Toasts.s(R.string.reader_share_error)
                    }
                } else {

                    val handler = ShareURLToImgHelper()

                    val url = ShareURLToImgHelper.urlWithRedPacket(packetId!!)
                    handler.shareToWXTimeline(activity, url, mBookDetailView)
                }
            }
            // These are set after the share attempt even if that share returned false, so the next
            // getRandomPacketId call reuses this id. mShareFlag becomes 0.
            mPacketId = packetId
            mShareFlag = 0
            mPacketType = packetType
        }, { throwable ->
            WRLog.log(Log.ERROR, TAG, "sharePacketToWX error : ", throwable)
            // Only a network failure shows a toast; other errors are just logged.
            if ("check network fail" == throwable.message) {
                Toasts.s(R.string.network_invalid)
            }
        })
    }

    companion object {
        /**
         * Shared log tag for all default methods, taken from the interface's simple name.
         */
        private val TAG = BookDetailPayAction::class.java.getSimpleName()
    }
}
