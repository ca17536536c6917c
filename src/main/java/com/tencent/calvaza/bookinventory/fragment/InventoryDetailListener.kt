/*
 * Handles actions from the book inventory detail list against the state held by
 * BookInventoryDetailFragment: it likes comments found in mBookInventory or mHotComments, opens
 * dialogs and navigates. Deleting a book shows a confirm dialog whose OK action calls
 * removeBookFromInventory to edit, upload and re-render the inventory.
 */
package com.tencent.calvaza.bookinventory.fragment

import android.app.Activity
import android.view.View
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.tencent.calvaza.R
import com.tencent.calvaza.book.BookEntrance
import com.tencent.calvaza.book.detail.fragment.BookDetailFrom
import com.tencent.calvaza.book.detail.model.BookDetailEntranceData
import com.tencent.calvaza.bookinventory.adapter.BookInventoryDetailAdapter
import com.tencent.calvaza.bookinventoryservice.model.BookInventoryService
import com.tencent.calvaza.fragment.base.BaseFragment
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.BookInventoryComment
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.network.WRKotlinService

internal class InventoryDetailListener(private val fragment: BookInventoryDetailFragment) : BookInventoryDetailAdapter.BookInventoryDetailListener,
    com.tencent.calvaza.bookinventory.action.BookInventoryCommentLikeAction {
    override fun gotoFuncAggregation(target: BookInventoryFuncAggregationFragment.TARGET) {
        fragment.goToFuncAggregationFragment(target)
    }

    override fun commentLike(commentId: String, button: View?) {
        // The same comment can sit in both the inventory's comments and the hot list, so both are
        // searched by commentId.
        var comment = fragment.mBookInventory?.comments?.find { comment -> comment.commentId == commentId }
        val hotComment = fragment.mHotComments.find { comment -> comment.commentId == commentId }
        // If both match, only the inventory comment is liked, and its isLike and likesCount are
        // copied onto the hot entry so the two agree; otherwise whichever one matched is liked.
        if (hotComment != null && comment != null) {
            fragment.subscription.add(likeComment(comment, button))
            hotComment.isLike = comment.isLike
            hotComment.likesCount = comment.likesCount
        } else if (hotComment != null || comment != null) {
            fragment.subscription.add(likeComment(hotComment ?: comment!!, button))
        }
        // Unconditional, so the list redraws even when no comment matched.
        fragment.mAdapter.notifyDataSetChanged()
    }

    override fun showCommentDialog(comment: BookInventoryComment) {
        fragment.showCommentDialog(comment)
    }

    /**
     * Returns true when a dialog is shown for a non-null book and false for null; removal waits
     * for the OK action.
     */
    override fun deleteBook(book: Book?): Boolean {
        book?.let {
            val builder = QMUIDialog.MessageDialogBuilder(fragment.activity)
            builder.setTitle(R.string.name_delete)
            builder.setMessage("确认从此书单删除此书吗？")
            builder.addAction(R.string.cancel) { dialog, _ -> dialog.dismiss() }
            builder.addAction(R.string.dialog_ok) { dialog, which -> removeBookFromInventory(fragment, book, dialog, which) }.show()
            return true
        }
        return false
    }

    override fun gotoProfile(user: User) {
        fragment.hideKeyBoard()
    }

    override fun gotoBookDetail(book: Book?) {
        fragment.hideKeyBoard()
        val from = BookDetailFrom.BookInventory
        val bookDetailEntranceData = BookDetailEntranceData(from, from.source.completeSource())
        // 102 is the request code passed for the book detail result.
        BookEntrance.gotoBookDetailFragmentForResult(fragment, book, 102, bookDetailEntranceData);
    }

    companion object {
        /**
         * Removes only the first book with a matching bookId from a mutable copy, which is then
         * assigned back; break ends the loop right after removeAt, so shifted indices are never
         * read. With no inventory, no books or no match, nothing is sent or re-rendered, but the
         * dialog is always dismissed.
         */
        internal fun removeBookFromInventory(fragment: BookInventoryDetailFragment, book: Book, dialog: QMUIDialog, which: Int) {
            val bookInventory = fragment.mBookInventory
            if (bookInventory != null) {
                val books = bookInventory.books?.toMutableList()
                if (books != null) {
                    var removeBook = false
                    for (i in 0 until books.size) {
                        if (book.bookId == books[i].bookId) {
                            books.removeAt(i)
                            removeBook = true
                            break
                        }
                    }
                    if (removeBook) {
                        bookInventory.books = books

                        WRKotlinService.of(BookInventoryService::class.java).updateBookInventory(bookInventory, bookInventory.booklistId)
                        fragment.renderBookInventory()
                        fragment.setFragmentResult(Activity.RESULT_OK, BaseFragment.EMPTY_RESULT)
                    }
                }
            }
            dialog.dismiss()
        }
    }
}
