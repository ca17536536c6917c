/*
 * Adds a book to one of the user's book lists through a picker dialog. The default method hands
 * the book and a listener to BookInventoryCommonHelper.collectToInventory. Choosing "new"
 * dismisses the dialog and calls the caller's onClickNew. Choosing an existing list prepends the
 * book and sends the updated list to the server in the background, with an optional KV log report.
 */
package com.tencent.calvaza.util.action

import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.tencent.calvaza.book.isValid
import com.tencent.calvaza.bookinventory.BookInventoryCommonHelper
import com.tencent.calvaza.bookinventoryservice.model.BookInventoryService
import com.tencent.calvaza.fragment.base.BaseFragment
import com.tencent.calvaza.fragment.base.ContextProvider
import com.tencent.calvaza.scheduler.simpleBackgroundSubscribe
import com.tencent.calvaza.model.customize.BookInventory
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.util.log.osslog.OsslogDefine.KVItemName
import com.tencent.calvaza.toastutil.Toasts
import com.tencent.calvaza.ui.WRBookInventoryCollectDialogBuilder
import com.tencent.calvaza.util.log.osslog.OsslogCollect
import rx.Observable

interface InventoryCollectAction : ContextProvider {
    fun collectToInventory(
        fragment: BaseFragment,
        collectBook: Book,
        kvItemName: KVItemName? = null,
        onClickNew: (()->Unit)? = null) {
        BookInventoryCommonHelper.collectToInventory(context, fragment, collectBook,
            object : WRBookInventoryCollectDialogBuilder.BookInventoryCollectListener {
                override fun onClickNew(dialog: QMUIDialog) {
                    dialog.dismiss()
                    // An invalid book skips onClickNew, but the dialog has already been dismissed.
                    if (!collectBook.isValid()) {
                        return
                    }
                    onClickNew?.invoke()
                }

                override fun onClickListItem(dialog: QMUIDialog, bookInventory: BookInventory) {
                    dialog.dismiss()
                    // If the list already holds this bookId, nothing is changed or sent, yet the
                    // success toast below still shows.
                    if (!BookInventoryCommonHelper.isBookInventoryContainBook(
                            bookInventory,
                            collectBook.bookId
                        )
                    ) {
                        // A null books field starts a new empty list, so an empty list is treated
                        // the same as a missing one.
                        val books = bookInventory.books?.toMutableList() ?: mutableListOf()
                        // The count is checked before adding; when this returns true the method
                        // stops, and no success toast is shown.
                        if (BookInventoryCommonHelper.showMaxCountToast(books.size)) {
                            return
                        }
                        if (collectBook.isValid()) {
                            // Index 0 puts the new book first, e.g. [A, B] becomes [collectBook,
                            // A, B]; the caller's bookInventory object is changed before the
                            // request is sent.
                            books.add(0, collectBook)
                            bookInventory.books = books
                            // The update and log report run only once simpleBackgroundSubscribe
                            // subscribes, and the toast does not wait for their result.
                            Observable.fromCallable {
                                WRKotlinService.of(BookInventoryService::class.java)
                                    .updateBookInventory(bookInventory, bookInventory.booklistId)
                                if (kvItemName != null) {
                                    OsslogCollect.logReport(kvItemName)
                                }
                                return@fromCallable kvItemName
                            }.simpleBackgroundSubscribe()
                        }
                    }
                    // Also shown when the book is invalid or already in the list.
                    Toasts.s("成功添加到书单")
                }
            })
    }
}
