/*
 * Builds bookshelf action menus and reports the user's choice as a stream of tag strings. Each
 * method creates a PublishSubject and shows a dialog or action sheet. Its items push "offline",
 * "moveTo" or "moveOut" into the subject, and the subject completes when the dialog is dismissed.
 * A PublishSubject delivers only items emitted after subscription, so callers should subscribe to
 * the returned Observable right away.
 */
package com.tencent.calvaza.bookshelf

import android.content.Context

import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIDrawableHelper
import com.qmuiteam.qmui.util.QMUISpanHelper
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogMenuItemView
import com.tencent.calvaza.bookshelf.domain.AddToShelfObject
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.ui.bottomsheet.showBookMoveOutActionSheet

import rx.Observable
import rx.subjects.PublishSubject

object ShelfUIHelper {
    const val OFFLINE_STATUS_NORMAL = 0
    const val OFFLINE_STATUS_ING = 1
    const val OFFLINE_STATUS_DONE = 2
    /**
     * Any status outside 0, 1 and 2, such as this one, leaves the offline item out of the menu.
     */
    const val OFFLINE_STATUS_NONE = 100

    fun alreadyAddToShelfOperation(context: Context, addToShelfObject: AddToShelfObject): Observable<String> {
        val selectTag = PublishSubject.create<String>()
        val sideDp = QMUIDisplayHelper.dp2px(context, 8)
        // Starts as the stop-offline text, which is kept for OFFLINE_STATUS_ING because that when
        // branch is empty.
        var offlineObject: CharSequence = QMUISpanHelper.generateSideIconText(true, sideDp, context.getString(R.string.stop_offline), QMUIDrawableHelper.getVectorDrawable(context, R.drawable.icon_book_detail_offline_cancel))
        val offlineOpen: CharSequence = QMUISpanHelper.generateSideIconText(true, sideDp, context.getString(R.string.open_offline), QMUIDrawableHelper.getVectorDrawable(context, R.drawable.icon_book_detail_offline))
        val offlineDone: CharSequence = QMUISpanHelper.generateSideIconText(true, sideDp, context.getString(R.string.finish_offline), QMUIDrawableHelper.getVectorDrawable(context, R.drawable.icon_book_detail_offline_done))
        val shelfMoveOperation: CharSequence = QMUISpanHelper.generateSideIconText(true, sideDp, context.getString(R.string.shelf_operation_move), QMUIDrawableHelper.getVectorDrawable(context, R.drawable.icon_book_detail_move))
        val shelfMoveOutOperation: CharSequence = QMUISpanHelper.generateSideIconText(true, sideDp, context.getString(com.tencent.calvaza.qr.R.string.shelf_operation_remove_from_shelf), QMUIDrawableHelper.getVectorDrawable(context, R.drawable.icon_book_detail_remove))
        val builder = QMUIDialog.MenuDialogBuilder(context)
        when (addToShelfObject.offlineStatus) {
            OFFLINE_STATUS_NORMAL -> offlineObject = offlineOpen
            OFFLINE_STATUS_ING -> {
            }
            OFFLINE_STATUS_DONE -> offlineObject = offlineDone
        }

        // Only the three known statuses add the offline item; a status of 100 shows a menu with at
        // most the move items.
        if (addToShelfObject.offlineStatus == OFFLINE_STATUS_NORMAL || addToShelfObject.offlineStatus == OFFLINE_STATUS_ING || addToShelfObject.offlineStatus == OFFLINE_STATUS_DONE) {
            builder.addItem(offlineObject) { di, _ -> di.dismiss(); selectTag.onNext("offline") }
        }
        if (addToShelfObject.moveTo) {
            builder.addItem(shelfMoveOperation) { dialog, index -> dialog.dismiss(); selectTag.onNext("moveTo") }
        }
        if (addToShelfObject.moveOut) {
            // The move-out item is built as a TextItemView so its text can be colored red, unlike
            // the other items, which are plain text.
            builder.addItem(QMUIDialogMenuItemView.TextItemView(context, shelfMoveOutOperation).apply {
                setTextColor(context.resources.getColor(com.tencent.calvaza.qr.R.color.config_color_red))
            }) { dialog, index -> dialog.dismiss(); selectTag.onNext("moveOut") }
        }
        // Completion is tied to dismissal, so a dialog closed without choosing any item yields a
        // stream that completes with no tags.
        builder.show().setOnDismissListener { selectTag.onCompleted() }
        return selectTag
    }

    /**
     * Overload for a single Book that shows only a move-out sheet asking whether to move the book,
     * named by its title, off the shelf. It emits "moveOut" when the sheet's action runs and
     * completes on dismiss.
     */
    fun alreadyAddToShelfOperation(context: Context, book: Book): Observable<String> {
        val selectTag = PublishSubject.create<String>()

        context.showBookMoveOutActionSheet("是否将《" + book.title + "》移出书架？") {
            selectTag.onNext("moveOut")
        }.setOnDismissListener { selectTag.onCompleted() }
        return selectTag
    }
}
