package com.tencent.calvaza.bookinventory

import android.content.Context
import android.util.Log
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.tencent.calvaza.bookinventory.fragment.BookInventoryEditFragment
import com.tencent.calvaza.bookinventoryservice.model.BookInventoryService as InventoryService
import com.tencent.calvaza.fragment.base.BaseFragment
import com.tencent.calvaza.model.customize.BookInventory
import com.tencent.calvaza.model.customize.InventoryAddItem
import com.tencent.calvaza.model.customize.StoreBookInfo
import com.tencent.calvaza.account.AccountManager
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.BookInventoryComment
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.toastutil.Toasts
import com.tencent.calvaza.ui.WRBookInventoryCollectDialogBuilder
import com.tencent.calvaza.util.WRLog
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.subjects.PublishSubject

object BookInventoryCommonHelper {
    private const val TAG = "BookInventoryCommonHelper"
    /**
     * Plain book entries (type 0) match only store info with no lecture data.
     */
    private fun readInfoMatch(addItem: InventoryAddItem, bookInfo: StoreBookInfo): Boolean {
        return bookInfo.lectureInfo == null && addItem.type == 0
    }

    /**
     * Lecture entries (type 1) match only when the lecturer vid, as a string, equals the lecture
     * user's vid.
     */
    private fun lectureInfoMatch(addItem: InventoryAddItem, bookInfo: StoreBookInfo): Boolean {
        return addItem.lecturerVid.toString() == bookInfo.lectureInfo?.user?.userVid && addItem.type == 1
    }

    /**
     * False for a null inventory or book list, a null or empty bookId, or an empty list.
     */
    fun isBookInventoryContainBook(bookInventory: BookInventory?, bookId: String?): Boolean {
        val books = bookInventory?.books
        if (books != null && !bookId.isNullOrEmpty() && books.isNotEmpty()) {
            if (books.any { it.bookId == bookId }) {
                return true
            }
        }
        return false
    }

    /**
     * Book ids must be equal first; the entry type then decides which store info matches.
     */
    fun match(item: InventoryAddItem, storeBookInfo: StoreBookInfo): Boolean {
        if (item.bookId != storeBookInfo.bookInfo.bookId) return false
        return readInfoMatch(item, storeBookInfo) || lectureInfoMatch(item, storeBookInfo)
    }

    fun match(item: InventoryAddItem, book: Book): Boolean {
        return item.bookId == book.bookId
    }

    /**
     * Shows the limit toast and returns true once count reaches max, so callers stop adding.
     */
    fun showMaxCountToast(count: Int, max: Int = BookInventoryEditFragment.BOOK_MAX_COUNT): Boolean {
        if (count >= max) {
            Toasts.s("书籍数量已达上限，添加失败")
            return true
        }

        return false
    }

    /**
     * The item a book gets in an inventory when no existing item matches it: a plain book entry
     * (type 0) with no description.
     */
    fun generateInventoryAddItem(book: Book): InventoryAddItem {
        return InventoryAddItem().apply {
            bookId = book.bookId ?: ""
            type = 0
        }
    }

    /**
     * Shows the user's own inventories to collect a book into; the listener gets the choice (a list
     * item or "new"). The list is read off the main thread, the dialog shown on it.
     */
    fun collectToInventory(context: Context?, fragment: BaseFragment, book: Book,
                           listener: WRBookInventoryCollectDialogBuilder.BookInventoryCollectListener) {
        val ctx = context ?: fragment.context ?: return
        fragment.bindObservable(WRKotlinService.of(InventoryService::class.java)
                .getBookInventoryList(InventoryService.INVENTORY_LIST_TYPE_MINE)
                .subscribeOn(WRSchedulers.background())
                .observeOn(AndroidSchedulers.mainThread()), { list: List<BookInventory> ->
            WRBookInventoryCollectDialogBuilder(ctx, list, book.bookId)
                    .setListener(listener)
                    .show()
        }, { e: Throwable ->
            WRLog.log(Log.ERROR, TAG, "collectToInventory: load inventories failed", e)
        })
    }

    /**
     * Asks for a yes/no on the main thread; emits true when confirmed, false when cancelled, then
     * completes.
     */
    private fun confirm(context: Context?, message: String, confirmText: String): Observable<Boolean> {
        val ctx = context ?: return Observable.empty()
        val subject = PublishSubject.create<Boolean>()
        return subject.doOnSubscribe {
            QMUIDialog.MessageDialogBuilder(ctx)
                    .setMessage(message)
                    .addAction("取消") { dialog, _ ->
                        dialog.dismiss()
                        subject.onNext(false)
                        subject.onCompleted()
                    }
                    .addAction(confirmText) { dialog, _ ->
                        dialog.dismiss()
                        subject.onNext(true)
                        subject.onCompleted()
                    }
                    .show()
        }.subscribeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Asks before deleting the user's inventory. On confirm the inventory is deleted (on the server
     * and locally) and the stream emits once the delete is done; a cancel emits nothing.
     */
    fun showDeleteDialog(context: Context?, bookInventory: BookInventory): Observable<Boolean> =
            confirmDelete(context) { WRKotlinService.of(InventoryService::class.java).deleteBookInventory(bookInventory) }

    /** The same for an inventory of the older model, deleted through the older service. */
    fun showDeleteDialog(context: Context?, bookInventory: com.tencent.calvaza.model.customizeDomain.BookInventory): Observable<Boolean> =
            confirmDelete(context) { WRKotlinService.of(BookInventoryService::class.java).deleteBookInventory(bookInventory) }

    /** Asks before deleting an inventory; on confirm runs [delete] in the background and emits its result on the main thread. */
    private fun confirmDelete(context: Context?, delete: () -> Observable<Boolean>): Observable<Boolean> =
            confirm(context, "确定删除该书单？", "删除")
                    .filter { it }
                    .observeOn(WRSchedulers.background())
                    .flatMap { delete() }
                    .observeOn(AndroidSchedulers.mainThread())

    /**
     * Asks before removing a collected inventory from the user's collection: true when confirmed,
     * false when cancelled. The caller does the uncollecting.
     */
    fun showUnCollectDialog(context: Context?, bookInventory: com.tencent.calvaza.model.customizeDomain.BookInventory): Observable<Boolean> {
        return confirm(context, "确定取消收藏该书单？", "取消收藏")
    }

    /** True when the signed-in user wrote the comment. */
    fun isMyBookInventoryComment(comment: BookInventoryComment?): Boolean {
        val authorVid = comment?.author?.userVid ?: return false
        return authorVid == AccountManager.getInstance().currentLoginAccountVid
    }

    /** True when the signed-in user has collected the inventory. */
    fun isCollect(bookInventory: BookInventory?): Boolean {
        return bookInventory?.isCollected ?: false
    }

    /** True when the signed-in user is among the inventory's reposters. */
    fun isRePosted(bookInventory: BookInventory?): Boolean {
        val vid = AccountManager.getInstance().currentLoginAccountVid
        return bookInventory?.shares?.any { it.userVid == vid } ?: false
    }

    /** Drops every entry of the user (matched by vid) from the list; a null list is left alone. */
    fun removeUserFromList(user: User?, users: MutableList<User>?) {
        val vid = user?.userVid ?: return
        users?.removeAll { it.userVid == vid }
    }

    /**
     * Offers to delete the user's own comment of the inventory. On confirm the comment is removed
     * from the inventory and deleted through the service, then true is emitted; a cancel emits
     * false.
     */
    fun showCommentDialog(context: Context?, bookInventory: BookInventory, comment: BookInventoryComment): Observable<Boolean> {
        return confirm(context, "确定删除这条评论？", "删除")
                .observeOn(WRSchedulers.background())
                .map { confirmed ->
                    if (confirmed) {
                        bookInventory.comments = bookInventory.comments?.filter { it.commentId != comment.commentId }
                        WRKotlinService.of(InventoryService::class.java).deleteBookInventoryComment(comment)
                    }
                    confirmed
                }
    }
}
