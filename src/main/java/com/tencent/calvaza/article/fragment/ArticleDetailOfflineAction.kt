/*
 * Lets a fragment switch offline download of a book on or off and report the result with toasts.
 * offlineBook returns early if the book is already offlined. Otherwise it builds one Observable
 * that either stops offline mode, or gets the download size from the offline service, picks a
 * network mode (after a confirmation dialog for large downloads) and starts the download.
 * bindObservable runs that chain: success shows a toast and, when turning on, starts the next
 * queued offline download; an error shows a toast and, for a full disk, also dismisses and clears
 * mSheetDialog.
 */
package com.tencent.calvaza.article.fragment

import android.util.Log
import com.google.common.collect.Lists
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.fragment.wereadfragment.CalvaZaFragment
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.network.WRKotlinService.Companion.of
import com.tencent.calvaza.offline.model.OfflineDownload
import com.tencent.calvaza.offlineservice.OfflineType
import com.tencent.calvaza.offlineservice.exception.NoLeftSpaceException
import com.tencent.calvaza.offlineservice.model.OfflineService
import com.tencent.calvaza.toastutil.Toasts
import com.tencent.calvaza.ui.DialogHelper
import com.tencent.calvaza.ui.drawer.DrawableWithProgressMask
import com.tencent.calvaza.util.WRLog
import com.tencent.calvaza.util.action.BookSecretAction
import org.jetbrains.anko.AnkoLogger
import rx.Observable
import rx.android.schedulers.AndroidSchedulers

interface ArticleDetailOfflineAction : AnkoLogger, BookSecretAction, com.tencent.calvaza.util.action.InventoryCollectAction,
        com.tencent.calvaza.fragment.base.ObservableBindAction {
    var mOfflineDownloadDrawable: DrawableWithProgressMask?
    var mAddOfflineSetting: Boolean
    var mSheetDialog: QMUIBottomSheet?
    override fun secretBook(book: Book, callback: ((Boolean, Boolean) -> Unit)?) {
        super.secretBook(book, callback)
    }
    fun offlineBook(fragment: CalvaZaFragment, book: Book) {
        val context = fragment.context
        val resources = context.resources
        // An already offlined book only gets a toast, and no Observable is subscribed.
        if (of<OfflineService>().isOfflined(book.offlineStatus)) {
            Toasts.s(R.string.turn_on_book_offline_reading_done_tips)
            return
        }

        // When isCanOffline returns false the chain starts a download; otherwise it stops offline
        // mode. The same flag chooses the toast in the success handler.
        val shouldOffline = !of<OfflineService>().isCanOffline(book.offlineStatus)
        val offlineBook = Observable.just(shouldOffline).flatMap { shouldOffline ->
            if (shouldOffline) {
                of<OfflineService>()
                        .checkNeedTip(Lists.newArrayList(book), ArrayList(), false)
                        .flatMap { store ->
                            // Downloads below 5 MB use mobile data without asking; larger ones ask first.
                            when {
                                // A size of zero or less picks Wi-Fi mode with no dialog, so the
                                // later offlineBook call gets false for its mobile flag.
                                store <= 0 -> Observable.just(OfflineType.OFFLINE_IN_WIFI)
                                // For example, 3,000,000 is below 5,242,880, so mobile data is
                                // picked without a dialog.
                                store < 5 * 1024 * 1024 -> Observable.just(OfflineType.OFFLINE_IN_MOBILE)
                                else -> Observable.just(true)
                                        .compose(fragment.bindToLifecycle())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .flatMap {
                                            // The dialog is shown on the main thread.
                                            // Long.MAX_VALUE gets the message without a size; any
                                            // other size is shown in megabytes, for example
                                            // 10,485,760 / 1024.0 / 1024.0 = 10.0.
                                            DialogHelper.showMessageDialog(context,
                                                    if (store != Long.MAX_VALUE)
                                                        String.format(resources
                                                                .getString(R.string.offline_mode_download_tip_with_consume),
                                                                store / 1024.0 / 1024.0)
                                                    else
                                                        resources.getString(R.string.offline_mode_download_tip),
                                                    R.string.download_in_mobile, com.tencent.calvaza.qr.R.string.cancel)
                                        }
                                        .map {
                                            // Any result other than the download button, including
                                            // null, refuses the download.
                                            if (it == null || it != R.string.download_in_mobile) {
                                                OfflineType.FORBIDDEN_OFFLINE
                                            } else {
                                                OfflineType.OFFLINE_IN_MOBILE
                                            }
                                        }
                            }
                        }
                        .flatMap { offlineType ->
                            if (offlineType == OfflineType.FORBIDDEN_OFFLINE) {
                                // An empty Observable emits no item, so no download is started.
                                Observable.empty<Boolean>()
                            } else {
                                of<OfflineService>()
                                        .offlineBook(book, offlineType == OfflineType.OFFLINE_IN_MOBILE)
                            }
                        }
            } else {
                of<OfflineService>().stopOfflineBook(book)
            }
        }
        bindObservable(offlineBook, {
            if (!shouldOffline) {
                Toasts.s(R.string.close_offline_mode)
            } else {
                Toasts.s(R.string.open_offline_mode_book)
                OfflineDownload.downloadNextOfflineBook()
            }
        }, {
            WRLog.log(Log.ERROR, loggerTag, "offline Book failed ", it)
            // Only a full disk closes the sheet dialog; every other error is reported as a network
            // failure.
            if (it is NoLeftSpaceException) {
                Toasts.s(R.string.offline_no_left_space)
                mSheetDialog?.dismiss()
                mSheetDialog = null
            } else {
                Toasts.s(R.string.offline_mode_network_error)
            }
        })
    }
}
