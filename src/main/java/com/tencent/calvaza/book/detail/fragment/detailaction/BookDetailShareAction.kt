/*
 * Builds and runs the bottom sheet of share and book actions on the book detail screen, as default
 * methods on an interface that the detail fragment implements. onShareClick reads mBook,
 * mBookExtra and mGiftEvent to decide which grid items appear. It sends each tap to a handler by
 * comparing the tapped view's tag with resource strings. The offline download item is handled
 * apart from the others: its view is found after build(), gets its own click listener, and is
 * updated through mSheetDialog, mOfflineDownLoadItemView and mOfflineDownloadDrawable, which the
 * sheet's dismiss listener clears again. offlineBook, shareToDiscover, selectFriendAndSendBook and
 * onCopyRightClick carry out the chosen actions through the mixed-in action interfaces.
 */
package com.tencent.calvaza.book.detail.fragment.detailaction

import com.tencent.calvaza.storesearchservice.domain.SearchFrom
import android.app.Activity
import android.content.Context
import android.util.Log
import android.view.View
import android.view.ViewGroup
import com.qmuiteam.qmui.c.g
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheetItemView
import com.tencent.calvaza.account.model.AccountManager
import com.tencent.calvaza.book.BookHelper
import com.tencent.calvaza.book.detail.fragment.BookCopyRightDialogFragment
import com.tencent.calvaza.book.detail.fragment.BookDetailLightReadFragment
import com.tencent.calvaza.book.view.ShareBookPictureView
import com.tencent.calvaza.bookinventory.fragment.BookInventoryEditFragment
import com.tencent.calvaza.build.AppConfig
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.feature.FeatureShareBookToMiniProgram
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.network.WRService
import com.tencent.calvaza.offline.model.NoLeftSpaceException
import com.tencent.calvaza.offline.model.OfflineDownload
import com.tencent.calvaza.offline.model.OfflineService
import com.tencent.calvaza.offline.model.OfflineType
import com.tencent.calvaza.qqapi.QZoneShareActivity
import com.tencent.calvaza.storeSearch.fragment.SearchFragment
import com.tencent.calvaza.ui.AntiTrembleClickListener
import com.tencent.calvaza.ui.BottomGridSheetBuilder
import com.tencent.calvaza.ui.DialogHelper
import com.tencent.calvaza.ui.DrawableWithProgressMask
import com.tencent.calvaza.user.model.UserService
import com.tencent.calvaza.util.Toasts
import com.tencent.calvaza.util.WRLog
import com.tencent.calvaza.util.WRSchedulers
import com.tencent.calvaza.util.action.InventoryCollectAction
import com.tencent.calvaza.fragment.base.ObservableBindAction
import com.tencent.calvaza.util.action.SelectFriendAndSendAction
import com.tencent.calvaza.util.action.ShareBookToDiscoverAction
import com.tencent.calvaza.util.action.ShareCoverPrepareAction
import com.tencent.calvaza.util.log.osslog.OsslogCollect
import com.tencent.calvaza.util.log.osslog.OsslogDefine
import com.tencent.calvaza.util.log.osslog.OsslogDefine.BookAndDetailClick
import com.tencent.calvaza.util.log.osslog.OsslogDefine.BookDetail
import com.tencent.calvaza.util.log.osslog.OsslogDefine.BookInventory
import com.tencent.calvaza.util.log.osslog.OsslogDefine.BuyWin
import com.tencent.calvaza.util.log.osslog.OsslogDefine.OfflineMode
import com.tencent.calvaza.wbapi.WBShareActivity
import com.tencent.calvaza.wxapi.WXEntryActivity
import moai.feature.Features
import moai.fragment.base.BaseFragment
import moai.fragment.base.LifeDetection
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import java.util.Locale
import java.util.concurrent.TimeUnit

interface BookDetailShareAction : BookDetailBaseData, BookDetailGiftAction, BookDetailSecretBookAction,
        CopyrightAppeal, InventoryCollectAction, ObservableBindAction, SelectFriendAndSendAction,
        ShareBookToDiscoverAction, ShareCoverPrepareAction {
    /**
     * Holds the sheet while it is open; set in onShareClick, and reset to null by the dismiss
     * listener or by offlineBook when storage runs out.
     */
    var mSheetDialog: QMUIBottomSheet?
    var mOfflineDownLoadItemView: QMUIBottomSheetItemView?
    var mOfflineDownloadDrawable: DrawableWithProgressMask?
    fun afterShareSuccess()

    /**
     * Must run with the host attached; it builds a new sheet and new offline item state on every
     * call, replacing the three fields above.
     */
    fun onShareClick() {
        // Without an activity, the share handlers below would fail at their `activity as Activity`
        // casts, so nothing is built.
        if (activity == null) return
        // Covers are prepared before the sheet opens so that mSmallCover and mCoverForMiniProgram
        // can be used once a share item is tapped.
        prepareSmallCover(mBook.cover)
        prepareCoverForMiniProgram(mBook, mBook.getCover())
        val builder = BottomGridSheetBuilder(context)
        // The gift item appears only for books that are not outer books, not sold out and not
        // article books.
        if (!BookHelper.isOuterBook(mBook, mBookExtra) && !BookHelper.isSoldOut(mBook) && !BookHelper.isArticleBook(mBook)) {
            if (mGiftEvent.isBuyWin) {
                OsslogCollect.logReport(BuyWin.BOOK_DETAIL_BUY_WIN_BUTTON)
            }
            // For example, a free or limited-free book, or a buy-win event, shows the promote_free
            // label. The tag stays gift_to_friends, so the click handler reaches the same gift
            // branch whichever label is shown.
            val sharePromoteFreeOrNot =
                    if (mGiftEvent.isBuyWin || BookHelper.isFree(mBook) || BookHelper.isLimitedFree(mBook))
                        resourcesFetcher.getString(R.string.promote_free)
                    else resourcesFetcher.getString(R.string.gift_to_friends)
            builder.addItem(R.drawable.icon_more_operation_book_send, sharePromoteFreeOrNot, resourcesFetcher.getString(R.string.gift_to_friends), QMUIBottomSheet.BottomGridSheetBuilder.FIRST_LINE)
        }
        // The discover item toggles: a book that is already recommended shows the cancel icon and
        // text, and each text maps to its own branch in the click handler.
        if (!BookHelper.isSoldOut(mBook)) {
            val shareDiscoverText =
                    if (mBook.recommended) R.string.share_book_to_discover_cancel
                    else R.string.share_book_to_discover
            builder.addItem(if (mBook.recommended) R.drawable.icon_more_operation_discover_not else R.drawable.icon_more_operation_discover, resourcesFetcher.getString(shareDiscoverText), QMUIBottomSheet.BottomGridSheetBuilder.FIRST_LINE)
        }
        builder.addItem(R.drawable.icon_more_operation_share_friend, resourcesFetcher.getString(R.string.share_to_friend), QMUIBottomSheet.BottomGridSheetBuilder.FIRST_LINE)
        builder.addItem(R.drawable.icon_more_operation_share_moment, resourcesFetcher.getString(R.string.share_to_wechat_moment), QMUIBottomSheet.BottomGridSheetBuilder.FIRST_LINE)
        builder.addItem(R.drawable.icon_more_operation_share_chat, resourcesFetcher.getString(R.string.share_to_calvaza_friend), QMUIBottomSheet.BottomGridSheetBuilder.FIRST_LINE)
        // Weibo and QZone items are added only when the matching app is detected, so the first
        // line can hold a different number of items on different devices.
        if (WBShareActivity.isWeiboInstalled()) {
            builder.addItem(R.drawable.icon_more_operation_share_weibo, resourcesFetcher.getString(R.string.share_to_weibo), QMUIBottomSheet.BottomGridSheetBuilder.FIRST_LINE)
        }
        if (QZoneShareActivity.isQZoneInstalled()) {
            builder.addItem(R.drawable.icon_more_operation_share_qzone, resourcesFetcher.getString(R.string.share_to_qzone), QMUIBottomSheet.BottomGridSheetBuilder.FIRST_LINE)
        }
        builder.addItem(R.drawable.icon_more_operation_booklist, resourcesFetcher.getString(R.string.book_inventory_collect), QMUIBottomSheet.BottomGridSheetBuilder.SECOND_LINE)
        // The three flags pick the offline item's state: not local offline shows the turn-on text;
        // local offline with offlineStatus 0 shows cancel; local offline with any other status
        // shows done. For example, localOffline true with offlineStatus 1 gives the done icon and
        // text.
        val turnOnOffline = !mBook.localOffline
        val turnDownOffline = mBook.localOffline && mBook.offlineStatus != 0
        val turnOffOffline = mBook.localOffline && mBook.offlineStatus == 0
        // The turn-on text is the default, so the turnOnOffline check below leaves it unchanged.
        var offineText = resourcesFetcher.getString(R.string.turn_on_book_offline_reading)
        if (turnOnOffline) {
            offineText = resourcesFetcher.getString(R.string.turn_on_book_offline_reading)
        }
        var offlineIcon = R.drawable.icon_more_operation_offline
        if (turnOffOffline) {
            offlineIcon = R.drawable.icon_more_operation_offline_cancel
            offineText = resourcesFetcher.getString(R.string.turn_on_book_offline_reading_cancel)
        }
        if (turnDownOffline) {
            offlineIcon = R.drawable.icon_more_operation_offline_done
            offineText = resourcesFetcher.getString(R.string.turn_on_book_offline_reading_done)
        }
        // The drawable starts at progress 0 and carries the offline mask colour; it is kept in a
        // field so the animator listener and the offline click handler can change its icon and
        // percent later.
        mOfflineDownloadDrawable = DrawableWithProgressMask(g.v(context, offlineIcon), 0f, resourcesFetcher.getColor(R.color.bottom_sheet_offline_mask))
        // Created through the item view factory instead of the plain addItem call; its text also
        // serves as its tag, which the search after build() relies on.
        builder.addItem(builder.createItemViewFactory(mOfflineDownloadDrawable, offineText, offineText, 0), QMUIBottomSheet.BottomGridSheetBuilder.SECOND_LINE)

        // When the progress animation ends at 360, the item switches to the done icon, label and
        // tag, and the sheet closes 200 ms later on the main thread.
        mOfflineDownloadDrawable?.setDrawableAnimatorListener(object : DrawableWithProgressMask.DrawableAnimatorListener {
            override fun onAnimateEnd(value: Float) {
                // The null check skips the update once the dismiss listener has cleared the
                // drawable.
                if (value == 360f && mOfflineDownloadDrawable != null) {
                    mOfflineDownloadDrawable?.setDrawableInfo(g.v(context, R.drawable.icon_more_operation_offline_done), 0f)
                    mOfflineDownLoadItemView?.textView?.text = resourcesFetcher.getString(R.string.turn_on_book_offline_reading_done)
                    mOfflineDownLoadItemView?.tag = resourcesFetcher.getString(R.string.turn_on_book_offline_reading_done)
                    Observable.timer(200, TimeUnit.MILLISECONDS)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe{mSheetDialog?.dismiss()}
                }
            }
        })
        // The secret state is read once, at build time, so the label and the tag compared in the
        // click handler stay in step even if mBook.secret changes while the sheet is open.
        val mIsSecpt = mBook.secret
        val secretTagResId = if (mIsSecpt) R.drawable.icon_more_operation_secret_remove else R.drawable.icon_more_operation_secret
        val shareSecretText = resourcesFetcher.getString(if (mIsSecpt) R.string.reader_secret_remove else R.string.reader_secret)
        builder.addItem(secretTagResId, shareSecretText, shareSecretText, QMUIBottomSheet.BottomGridSheetBuilder.SECOND_LINE)
        if (!BookHelper.isArticleBook(mBook) && !BookHelper.isOuterBook(mBook, mBookExtra)) {
            builder.addItem(R.drawable.icon_more_operation_copyright,
                    resourcesFetcher.getString(R.string.copyright_info), QMUIBottomSheet.BottomGridSheetBuilder.SECOND_LINE)
        }
        // Dispatches on the tapped item's tag; any tag that matches no branch still falls through
        // to the dismiss at the end.
        builder.setOnSheetItemClickListener { sheet, view ->
            val tag = view.tag as String
            when {
                tag == resourcesFetcher.getString(R.string.share_to_friend) -> {
                    OsslogCollect.logReport(BookAndDetailClick.BOOKDETAIL_CLICK_SHARE_WXFriend)
                    // In a limited build, sharing only shows a toast and skips the share and its
                    // share logs; the click log above is still sent.
                    if (AppConfig.isLimited()) {
                        Toasts.s(R.string.beta_not_allow_share)
                    } else {
                        // The mini program share is used only when the feature flag is on and the
                        // book is a normal book; otherwise a web page share using the small cover
                        // is sent. Both use the book's share page URL built from mBookId.
                        if (Features.get<Boolean>(FeatureShareBookToMiniProgram::class.java) && BookHelper.isNormalBook(mBook)) {
                            WXEntryActivity.shareBookMiniProgramToWX(mBookId,
                                    "《" + mBook.title + "》",
                                    mCoverForMiniProgram, String.format("https://calvaza.example/wrpage/book/share/%s", mBookId),
                                    resourcesFetcher.getString(R.string.share_wechat_book_description),
                                    "bookdetail")
                        } else {
                            WXEntryActivity.shareWebPageToWX(context, true,
                                    "《" + mBook.title + "》",
                                    mSmallCover,
                                    String.format("https://calvaza.example/wrpage/book/share/%s", mBookId),
                                    resourcesFetcher.getString(R.string.share_wechat_book_description))
                        }
                        OsslogCollect.logBookShare("ShareBook_Contact_BookDetail")
                        OsslogCollect.logKeyIndicators("KeyIndicators_Activity_User_Action")
                    }
                }
                tag == resourcesFetcher.getString(R.string.share_to_wechat_moment) -> {
                    OsslogCollect.logReport(BookAndDetailClick.BOOKDETAIL_CLICK_SHARE_WXTimeline)
                    if (AppConfig.isLimited()) {
                        Toasts.s(R.string.beta_not_allow_share)
                    } else {
                        // The picture is rendered for the current login account's user, and the
                        // actual share happens only in onReady with the rendered view.
                        ShareBookPictureView(context).render(mBook,
                                WRService.of(UserService::class.java).getUserByUserVid(AccountManager.getInstance().currentLoginAccountVid),
                                object : ShareBookPictureView.Callback {
                                    override fun onReady(shareBookPictureView: ShareBookPictureView?) {
                                        ShareBookPictureView.ShareItem.WECHAT_MOMENT
                                                .share(activity as Activity, shareBookPictureView!!, mBook)
                                    }
                                })
                        OsslogCollect.logBookShare("ShareBook_FriendCircle_BookDetail")
                        OsslogCollect.logKeyIndicators("KeyIndicators_Activity_User_Action")
                    }
                }
                tag == resourcesFetcher.getString(R.string.share_to_calvaza_friend) -> {
                    OsslogCollect.logReport(BookAndDetailClick.BOOKDETAIL_CLICK_SHARE_WRFriend)
                    // Opens friend selection; the chosen user is sent this book by
                    // selectFriendAndSendBook.
                    selectFriendAndSendBook(this)
                }
                tag == resourcesFetcher.getString(R.string.share_to_weibo) -> {
                    OsslogCollect.logReport(BookAndDetailClick.BOOKDETAIL_CLICK_SHARE_WeiBo)
                    ShareBookPictureView(context).render(mBook,
                            WRService.of(UserService::class.java).getUserByUserVid(AccountManager.getInstance().currentLoginAccountVid),
                            object: ShareBookPictureView.Callback {
                                override fun onReady(shareBookPictureView: ShareBookPictureView?) {
                                    ShareBookPictureView.ShareItem.WEIBO
                                            .share(activity as Activity, shareBookPictureView!!, mBook)
                                }
                            })
                    OsslogCollect.logReport(BookDetail.SHARE_BOOK_WEIBO)
                }
                tag == resourcesFetcher.getString(R.string.share_to_qzone) -> {
                    OsslogCollect.logReport(BookAndDetailClick.BOOKDETAIL_CLICK_SHARE_QQZone)
                    ShareBookPictureView(context).render(mBook,
                            WRService.of(UserService::class.java).getUserByUserVid(AccountManager.getInstance().currentLoginAccountVid),
                            object: ShareBookPictureView.Callback {
                                override fun onReady(shareBookPictureView: ShareBookPictureView?) {
                                    ShareBookPictureView.ShareItem.QZONE
                                            .share(activity as Activity, shareBookPictureView!!, mBook)
                                }
                            })
                    OsslogCollect.logReport(BookDetail.SHARE_BOOK_QZONE)
                }
                tag == resourcesFetcher.getString(R.string.gift_to_friends) -> {
                    OsslogCollect.logReport(BookAndDetailClick.BOOKDETAIL_CLICK_SHARE_Gift2Friend)
                    if (mGiftEvent.isBuyWin) {
                        OsslogCollect.logReport(BuyWin.BOOK_DETAIL_CLICK_BUY_WIN)
                    }
                    OsslogCollect.logBookPresent("BookGiven_Friend")
                    WRLog.log(Log.INFO, TAG, "goto buy gift fragment in BookDetailLightReadFragment")
                    // The gift click is logged before the limited-build check, so it is recorded
                    // even when presenting is refused.
                    if (AppConfig.isLimited()) {
                        Toasts.s(R.string.beta_not_allow_present)
                    } else {
                        presentToFriends()
                    }
                }
                tag == resourcesFetcher.getString(R.string.book_inventory_collect) -> {
                    OsslogCollect.logReport(BookAndDetailClick.BOOKDETAIL_CLICK_SHARE_AddInventory)
                    OsslogCollect.logReport(BookInventory.Add_To_Booklist_In_BookDetail)
                    // The collect action is posted to the main thread with a delay of 50. Its
                    // trailing lambda opens a new BookInventoryEditFragment already holding this
                    // book, and its log entry marks the new booklist path.
                    runOnMainThread({
                        collectToInventory(bookDetailFragment, mBook, BookInventory.Add_To_Booklist_In_BookDetail_Suc) {
                            val newBookInventoryFragment = BookInventoryEditFragment()
                            newBookInventoryFragment.addBook(mBook)
                            bookDetailFragment.startFragment(newBookInventoryFragment)
                            OsslogCollect.logReport(BookInventory.Add_To_NewBooklist_In_BookDetail)
                        }
                    }, 50)
                }

                // Both discover branches pass the inverse of the current recommended flag, which
                // decides only which event shareToDiscover logs.
                tag == resourcesFetcher.getString(R.string.share_book_to_discover) -> {
                    OsslogCollect.logReport(BookAndDetailClick.BOOKDETAIL_CLICK_SHARE_Add_Discover)
                    shareToDiscover(this, !mBook.recommended)
                }
                tag == resourcesFetcher.getString(R.string.share_book_to_discover_cancel) -> {
                    OsslogCollect.logReport(BookAndDetailClick.BOOKDETAIL_CLICK_SHARE_Cancel_Discover)
                    shareToDiscover(this, !mBook.recommended)
                }
                tag == resourcesFetcher.getString(R.string.copyright_info) -> {
                    OsslogCollect.logReport(BookAndDetailClick.BOOKDETAIL_CLICK_SHARE_CopyRight)
                    onCopyRightClick(this)
                }
                tag == shareSecretText -> {
                    secretBook()
                }
            }
            // Closes the sheet after any handled tap; the offline item has its own click listener,
            // so this dismiss does not run for it.
            sheet.dismiss()
        }
        mSheetDialog = builder.build()
        // Clearing the fields releases the closed sheet's views, and the null-safe calls in the
        // animator and click listeners then do nothing. If offline was just turned on but has not
        // started (status 0), a tip is shown on close.
        mSheetDialog?.setOnDismissListener{
            mSheetDialog = null
            mOfflineDownLoadItemView = null
            mOfflineDownloadDrawable = null
            if (mBook.localOffline && mBook.offlineStatus == 0) {
                Toasts.s(R.string.turn_on_book_offline_reading_open_tips)
            }
        }

        // The offline item view exists only after build(), so it is found by scanning the second
        // line container for a child whose tag is one of the three offline strings.
        val secondContainer: ViewGroup? = mSheetDialog?.findViewById(builder.getSecondLineContainerId())
        if (secondContainer != null) {
            val childCount = secondContainer.childCount
            for (i in 0 until childCount) {
                val childAt = secondContainer.getChildAt(i)
                val context = childAt.context
                val tag = childAt.tag as? String
                if (isOfflineTag(this, context, tag)) {
                    // If the matching child is not a QMUIBottomSheetItemView, the field stays null
                    // and no offline click listener is attached.
                    mOfflineDownLoadItemView = if (childAt is QMUIBottomSheetItemView) childAt else null
                    break
                }
            }
        }

        // Setting this listener replaces the one the builder attached, so the sheet stays open
        // after a turn-on tap to show download progress.
        mOfflineDownLoadItemView?.setOnClickListener(object: AntiTrembleClickListener() {
            override fun onAntiTrembleClick(view: View): Boolean {
                val text = mOfflineDownLoadItemView?.tag as String
                val bottomSheet = mSheetDialog
                // Any state other than turn-on closes the sheet 200 ms after the tap; a turn-on
                // tap leaves it open.
                if (text != resourcesFetcher.getString(R.string.turn_on_book_offline_reading)) {
                    if (bottomSheet != null) {
                        Observable.timer(200, TimeUnit.MILLISECONDS)
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe{ mSheetDialog?.dismiss() }
                    }
                }
                // Turn-on and cancel taps go to offlineBook; a turn-on tap first switches the item
                // to the cancel icon, a zero percent and the cancel label and tag, so a second tap
                // asks to stop. A done tap only shows a tip: status 2 means fully done, and local
                // offline with status 1 means partly done.
                if (text != resourcesFetcher.getString(R.string.turn_on_book_offline_reading_done)) {
                    if (text == resourcesFetcher.getString(R.string.turn_on_book_offline_reading)) {
                        mOfflineDownloadDrawable?.setDrawable(g.v(context, R.drawable.icon_more_operation_offline_cancel))
                        mOfflineDownloadDrawable?.setPercent(0f)
                        mOfflineDownLoadItemView?.textView?.text = resourcesFetcher
                                .getString(R.string.turn_on_book_offline_reading_cancel)
                        mOfflineDownLoadItemView?.tag = resourcesFetcher
                                .getString(R.string.turn_on_book_offline_reading_cancel)
                    }
                    // The open flag is true only for the turn-on text, so a cancel tap stops the
                    // offline download.
                    offlineBook(this@BookDetailShareAction,
                            mBook, text == resourcesFetcher.getString(R.string.turn_on_book_offline_reading))
                } else if (mBook.offlineStatus == 2) {
                    Toasts.s(R.string.turn_on_book_offline_reading_done_tips)
                } else if (mBook.localOffline && mBook.offlineStatus == 1) {
                    Toasts.s(R.string.turn_on_book_offline_reading_half_done_tips)
                }
                return false
            }
        })
        mSheetDialog?.show()
        OsslogCollect.logClickStream("2005")
    }

    /**
     * Matches a tag against the three offline labels using the child view's own context; a null
     * tag never matches.
     */
    private fun isOfflineTag(
        action: BookDetailShareAction,
        context: Context, tag: String?): Boolean {
        return (tag == context.getString(R.string.turn_on_book_offline_reading)
                || tag == context.getString(R.string.turn_on_book_offline_reading_cancel)
                || tag == context.getString(R.string.turn_on_book_offline_reading_done))
    }

    /**
     * Opens or stops offline download for the book and reports the outcome through toasts.
     */
    private fun offlineBook(action: BookDetailShareAction, book: Book, openOffline: Boolean) {
        if (!BookDetailLightReadFragment.isBookInfoValidate(action.mBook)) {
            return
        }
        // A book already at status 2 is not opened or stopped again; the tip is shown instead.
        if (book.getOfflineStatus() == 2) {
            Toasts.s(R.string.turn_on_book_offline_reading_done_tips)
            return
        }
        if (openOffline) {        // open offline book
            OsslogCollect.logReport(OfflineMode.offlineMode_book_open)
            OsslogCollect.logReport(BookAndDetailClick.BOOKDETAIL_CLICK_SHARE_Open_Offline)
        } else {  // close offline book
            OsslogCollect.logReport(OfflineMode.offlineMode_book_close)
            OsslogCollect.logReport(BookAndDetailClick.BOOKDETAIL_CLICK_SHARE_Close_Offline)
        }
        // Opening first asks the offline service how many bytes are needed. Zero or less downloads
        // over wifi, under 5 * 1024 * 1024 = 5,242,880 bytes goes over mobile data, and anything
        // larger asks the user first.
        val observable = if (openOffline)
            WRKotlinService.of(OfflineService::class.java).checkNeedTip(listOf(book), arrayListOf<Book>(), false)
                    .flatMap { consumeByte ->
                        if (consumeByte > 0) {
                            // small downloads go over mobile data directly, larger ones ask the user first
                            if (consumeByte < 5 * 1024 * 1024) {
                                Observable.just<OfflineType>(OfflineType.OFFLINE_IN_MOBILE)
                            } else {
                                // The dialog is moved onto the fragment's scheduler before it is
                                // shown. Long.MAX_VALUE gets the message without a size; any other
                                // size is shown in MB, for example 12,582,912 bytes as 12.0.
                                Observable.just(true).
                                        observeOn(WRSchedulers.context(action.bookDetailFragment as LifeDetection)).
                                        flatMap {
                                            DialogHelper.showMessageDialog(action.context, if (consumeByte != Long.MAX_VALUE) {
                                                String.format(Locale.getDefault(),
                                                        action.resourcesFetcher.getString(R.string.offline_mode_download_tip_with_consume),
                                                        consumeByte.toDouble() / 1024.0 / 1024.0)
                                            } else {
                                                action.resourcesFetcher.getString(R.string.offline_mode_download_tip)
                                            }, intArrayOf(R.string.download_in_mobile, R.string.cancel))
                                        }.map{ result ->
                                            if (result == null || result != R.string.download_in_mobile) OfflineType.FORBIDDEN_OFFLINE else OfflineType.OFFLINE_IN_MOBILE
                                        }
                            }
                        } else Observable.just(OfflineType.OFFLINE_IN_WIFI)
                    }.flatMap { type ->
                        if (type == OfflineType.FORBIDDEN_OFFLINE) {
                            // A forbidden download emits nothing, so offlineBook on the service is
                            // never called for it.
                            Observable.empty<Boolean>()
                        } else {
                            WRKotlinService.of(OfflineService::class.java).offlineBook(book, type == OfflineType.OFFLINE_IN_MOBILE)
                        }
                    }
        else
            WRKotlinService.of(OfflineService::class.java).stopOfflineBook(book)
        // On a value, closing shows the close toast, and opening shows the open toast and starts
        // the next queued offline book download.
        action.bindObservable(observable, {
            if (!openOffline) {
                Toasts.s(R.string.close_offline_mode)
            } else {
                Toasts.s(R.string.open_offline_mode_book)
                OfflineDownload.downloadNextOfflineBook()
            }
        }, {
            throwable ->
            WRLog.log(Log.ERROR, TAG, "offline Book failed ", throwable)
            // Running out of space also closes and forgets the sheet; every other error is
            // reported as a network error.
            if (throwable is NoLeftSpaceException) {
                Toasts.s(R.string.offline_no_left_space)
                if (action.mSheetDialog != null) {
                    action.mSheetDialog?.dismiss()
                    action.mSheetDialog = null
                }
            } else {
                Toasts.s(R.string.offline_mode_network_error)
            }
        })

    }

    /**
     * The recommended flag only chooses which discover event is logged; the share call itself is
     * the same for both directions.
     */
    private fun shareToDiscover(action: BookDetailShareAction, recommended: Boolean) {
        action.shareBookToDiscover(action.mBook, { action.afterShareSuccess() })
        OsslogCollect.logReport(if (recommended) OsslogDefine.Discover.BOOK_DETAIL_RECOMMEND else OsslogDefine.Discover.BOOK_DETAIL_CANCEL_RECOMMEND)
    }

    private fun selectFriendAndSendBook(action: BookDetailShareAction) {
        // Passes true and the chat share log constant to friend selection; the chosen user
        // receives this book by user vid.
        action.selectFriendAndSend(true, OsslogDefine.Chat.Chat_Share_Book_Click) {
                user -> action.sendBookToUser(user.userVid, action.mBook)
        }
    }

    private fun onCopyRightClick(action: BookDetailShareAction) {
        // Opens nothing when the book info fails validation.
        if (!BookDetailLightReadFragment.isBookInfoValidate(action.mBook)) {
            return
        }
        // The book id is captured once, before the dialog opens, so both dialog callbacks use the
        // same id.
        val bookId = action.mBookId
        val copyright = BookCopyRightDialogFragment(action.mBook)
        copyright.show(action.bookDetailFragment.baseFragmentActivity.supportFragmentManager, "CopyRight")
        copyright.copyrightAppealCallback = View.OnClickListener {
            copyright.dismiss()
            action.showCopyrightAppealDialog(action.context, bookId, action.mBook.title)
        }
        // Tapping a publisher closes the dialog and opens a publisher search started from book
        // detail, passing true and the book id.
        copyright.onPublisherListener = object : BookCopyRightDialogFragment.OnPublisherClickListener {
            override fun onPublisherClick(publisher: String) {
                copyright.dismiss()
                action.bookDetailFragment.startFragment(SearchFragment.createSearchFragmentForPublisher(publisher,
                        SearchFrom.SEARCH_FROM_BOOK_DETAIL,
                        true,
                        bookId) as BaseFragment)
            }
        }
        OsslogCollect.logReport(OsslogDefine.BookDetail.VIEW_COPYRIGHT)
    }

    companion object {
        /**
         * Log tag taken from the interface's simple class name and used for the info and error
         * logs above.
         */
        private val TAG = BookDetailShareAction::class.java.simpleName
    }
}
