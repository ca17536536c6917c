/*
 * Adds shelf handling to a book detail screen, built on the book, flags and view that the
 * implementing class supplies. A click runs a free purchase for unpaid free or limited-free books.
 * It then either adds the book or, if the book is already shelved, opens an action sheet whose
 * chosen key leads to moving, removing, offline handling or making the book secret. Opening
 * offline mode checks an estimated download size, may ask before a mobile download, and then
 * starts the job. Results and errors pass through bindObservable, which drives toasts, the shelf
 * button and mSheetDialog.
 */
package com.tencent.calvaza.book.detail.fragment.detailaction

import com.tencent.calvaza.offline.model.OfflineType
import android.util.Log
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.tencent.calvaza.account.model.AccountSettingManager
import com.tencent.calvaza.book.BookHelper
import com.tencent.calvaza.bookshelf.ShelfUIHelper
import com.tencent.calvaza.bookshelf.domain.AddToShelfObject
import com.tencent.calvaza.bookshelf.model.ShelfService
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.offline.model.NoLeftSpaceException
import com.tencent.calvaza.offline.model.OfflineDownload
import com.tencent.calvaza.offline.model.OfflineService
import com.tencent.calvaza.prefs.DevicePrefs
import com.tencent.calvaza.prefs.Preferences
import com.tencent.calvaza.ui.DialogHelper
import com.tencent.calvaza.util.Toasts
import com.tencent.calvaza.util.WRLog
import com.tencent.calvaza.util.WRSchedulers
import com.tencent.calvaza.util.action.BookShelfAction
import com.tencent.calvaza.fragment.base.ObservableBindAction
import com.tencent.calvaza.util.log.osslog.OssSourceAction
import com.tencent.calvaza.util.log.osslog.OsslogCollect
import com.tencent.calvaza.util.log.osslog.OsslogDefine
import java.util.Locale
import rx.Observable

/**
 * The default methods depend on state from the inherited interfaces: mBook, mBookId,
 * isBookInMyShelf, mBookDetailView and bindObservable.
 */
interface BookDetailShelfAction : BookDetailBaseData, BookDetailPayAction, BookDetailSecretBookAction, BookShelfAction, ObservableBindAction {

    /**
     * Queried asynchronously when refreshing state and synchronously in the purchase error path.
     */
    val mShelfService: ShelfService

    /**
     * Read only by offlineBook's no-space error path, which dismisses it and then clears it.
     */
    var mSheetDialog: QMUIBottomSheet?

    fun clickAddShelf() {
        OsslogCollect.logReport(OsslogDefine.BookAndDetailClick.BOOKDETAIL_CLICK_AddShelf)
        OsslogCollect.logReport(OsslogDefine.BookDetail.CLICK_ADD_SHELF)
        OsslogCollect.logNewBookDetail(bookDetailFrom.source, mBookId, OssSourceAction.NewBookSourceAction.BookDetail_ClickAddShelf)

        // The purchase is not awaited, so the shelf branch below runs at once on the current
        // isBookInMyShelf, and for such a book both the purchase and the add path can run.
        if (!BookHelper.isPaid(mBook) && (BookHelper.isLimitedFree(mBook) || BookHelper.isFree(mBook))) {
            buyFreeOrLimitFreeBook()
        }
        if (isBookInMyShelf) {
            selfBookOperation(mBook)
        } else {
            // The callback marks the button as shelved, shows the first-add alert or a toast, and
            // logs the add's source.
            addBookIntoShelf(fragment, mBook, 0, constructData.promoteId) {
                mBookDetailView.refreshShelfButtonState(true)
                alertOnAddToShelf()
                bookDetailFrom.logAddBookShelf()
            }
        }
    }

    fun refreshBookInShelfState() {
        // A failed lookup becomes an empty stream, so the stored flag and the button stay as they
        // were.
        val observable = mShelfService.isBookInMyShelfAsync(mBookId).onErrorResumeNext(Observable.empty())
        bindObservable(observable) {isBookInShelf ->
            if (isBookInShelf xor isBookInMyShelf) {
                setBookInMyShelf(isBookInShelf)
                mBookDetailView.refreshShelfButtonState(isBookInMyShelf)
            }
        }
    }

    /**
     * Once the flag is set, every later add only shows a toast. The flag is set only when the
     * dialog appears, which needs addToShelfSecret to be false; with secret adding on, nothing
     * shows and the dialog stays due for a later add.
     */
    private fun alertOnAddToShelf() {
        if (Preferences.of(DevicePrefs::class.java).isAddShelfAlerted) {
            Toasts.l(R.string.book_detail_btn_addtoshelf_added)
            return
        }
        if (!AccountSettingManager.getInstance().addToShelfSecret) {
            Preferences.of(DevicePrefs::class.java).isAddShelfAlerted = true
            QMUIDialog.f(context).setTitle(R.string.book_detail_first_add_shelf_alert_title)
                .dU(R.string.book_detail_first_add_shelf_alert)
                .addAction(R.string.i_know) { dialog, index -> dialog.dismiss() }
                .show()
        }
    }

    private fun selfBookOperation(book: Book) {
        // The sheet's offline entry state on the current offline model (a single offlineStatus,
        // as the live book detail builds it): 1 while offlining, 2 for offlineStatus 3, else 0.
        val offlineService = WRKotlinService.of(OfflineService::class.java)
        var offliningState = if (offlineService.isOfflining(book.offlineStatus)) 1 else 0
        // This check comes after the isOfflining one, so status 3 yields 2 whatever isOfflining
        // returned.
        if (book.offlineStatus == 3) {
            offliningState = 2
        }
        val shelfAddParams = AddToShelfObject(offliningState, true, true)
        // Each emission is one key string, and a key not listed below does nothing.
        ShelfUIHelper.alreadyAddToShelfOperation(context, shelfAddParams).subscribe{
            data ->
            when (data) {
                "moveTo" -> moveBook(book.bookId, 0)
                "moveOut" -> removeBookFromShelf(book, 0) {
                    mBookDetailView.refreshShelfButtonState(isBookInMyShelf)
                }
                "offline" -> offlineBook(book, WRKotlinService.of(OfflineService::class.java).isCanOffline(book.offlineStatus))
                "secret" -> this.secretBook()
            }
        }
    }

    private fun offlineBook(book: Book, openOffline: Boolean) {
        // A book already offlined returns before any logging, whether opening or closing offline mode.
        if (WRKotlinService.of(OfflineService::class.java).isOfflined(book.offlineStatus)) {
            Toasts.s(R.string.turn_on_book_offline_reading_done_tips)
            return
        }
        if (openOffline) {
            OsslogCollect.logReport(OsslogDefine.OfflineMode.offlineMode_book_open)
            OsslogCollect.logReport(OsslogDefine.BookAndDetailClick.BOOKDETAIL_CLICK_SHARE_Open_Offline)
        } else {
            OsslogCollect.logReport(OsslogDefine.OfflineMode.offlineMode_book_close)
            OsslogCollect.logReport(OsslogDefine.BookAndDetailClick.BOOKDETAIL_CLICK_SHARE_Close_Offline)
        }
        // checkNeedTip gives an estimated byte count. A value of zero or less means wifi, and a
        // positive value under 5,242,880 goes straight to mobile. Long.MAX_VALUE shows the tip
        // without a size, and 10,485,760 shows as 10.0 in the size tip.
        var offlineObservable: Observable<Boolean> = if (openOffline) {
            WRKotlinService.of(OfflineService::class.java).checkNeedTip(listOf(book), mutableListOf(), false)
                .flatMap { consume ->
                    if (consume > 0) {
                        if (consume < 1024 * 1024 * 5) { // 小于5M，不提示
                            Observable.just(OfflineType.OFFLINE_IN_MOBILE)
                        } else {
                            // Moves onto the scheduler tied to the detail fragment before building
                            // the dialog.
                            Observable.just(true).observeOn(WRSchedulers.context(bookDetailFragment))
                                .flatMap {
                                    val tip = when (consume) {
                                        Long.MAX_VALUE -> resourcesFetcher.getString(R.string.offline_mode_download_tip)
                                        else -> String.format(
                                            Locale.getDefault(),
                                            resourcesFetcher.getString(R.string.offline_mode_download_tip_with_consume),
                                            consume.toDouble() / 1024 / 1024
                                        )
                                    }
                                    DialogHelper.showMessageDialog(
                                        context, tip,
                                        intArrayOf(R.string.download_in_mobile, R.string.cancel)
                                    )
                                }
                                .map { choice -> if (choice == R.string.download_in_mobile ) {
                                    OfflineType.OFFLINE_IN_MOBILE
                                } else {
                                    OfflineType.FORBIDDEN_OFFLINE
                                } }
                        }
                    } else {
                        Observable.just(OfflineType.OFFLINE_IN_WIFI)
                    }
                }.flatMap {
                    // A forbidden download completes empty, so onNext never runs and no success
                    // toast appears.
                    if (it == OfflineType.FORBIDDEN_OFFLINE) {
                        Observable.empty()
                    } else {
                        WRKotlinService.of(OfflineService::class.java)
                            .offlineBook(book, it == OfflineType.OFFLINE_IN_MOBILE)
                    }
                }
        } else {
            WRKotlinService.of(OfflineService::class.java).stopOfflineBook(book)
        }
        // On success, closing shows one toast; opening shows another and also starts the next
        // queued offline download at once.
        bindObservable(offlineObservable, {
            if (!openOffline) {
                Toasts.s(R.string.close_offline_mode)
            } else {
                Toasts.s(R.string.open_offline_mode_book)
                // 立即执行任务
                OfflineDownload.downloadNextOfflineBook()
            }
        }, { error ->
            WRLog.log(Log.ERROR, TAG, "offline Book failed ", error)
            // A full disk also closes the action sheet; every other error gets the network-error
            // toast.
            if (error is NoLeftSpaceException) {
                Toasts.s(R.string.offline_no_left_space)
                if (mSheetDialog != null) {
                    mSheetDialog?.dismiss()
                    mSheetDialog = null
                }
            } else {
                Toasts.s(R.string.offline_mode_network_error)
            }
        })
    }

    private fun buyFreeOrLimitFreeBook() {
        // If buying fails, the book is added quietly when not already shelved, given the account's
        // secret setting, marked paidFreeOffline and saved.
        val observable = mPayService.buyBook(mBook, mCpName, true).doOnError { e ->
            OsslogCollect.logReport(OsslogDefine.Purchase.BOOK_DETAIL_FAILED, mBook.price)
            if (!mShelfService.isBookInMyShelf(mBook.bookId)) {
                addBookIntoShelfQuietly(mBook, 0)
            }
            mBook.secret = AccountSettingManager.getInstance().addToShelfSecret
            mBook.paidFreeOffline = true
            mBookService.saveBook(mBook)
        }.doOnTerminate {
            alertOnAddToShelf()
            setBookInMyShelf(true)
            mBookDetailView.refreshShelfButtonState(true)
        }
        bindObservable(observable) {result ->
            setBookInMyShelf(true)
            onBuyBookSuccess(result.price, result.redPacket, result.couponPacket)
        }
    }

    companion object {
        /**
         * Tag used when logging offline failures.
         */
        private val TAG = BookDetailShelfAction::class.java.simpleName
    }

}
