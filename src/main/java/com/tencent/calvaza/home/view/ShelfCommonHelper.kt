package com.tencent.calvaza.home.view

import android.content.Context
import android.content.DialogInterface
import android.text.InputType
import android.widget.EditText
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.shelfservice.model.ArchiveBooks
import com.tencent.calvaza.ui.WRSpecInputDialogBuilder

/**
 * Selection helpers of the shelf pickers. A book and its lecture (audio) edition share a bookId
 * but are different shelf items, so two entries are the same item when bookId and shelf type
 * match; archives (folders) are the same when their archive ids match.
 */
object ShelfCommonHelper {

    interface ArchiveListener {
        fun archive(archiveId: Int, archiveName: String)
    }

    fun containBookWithLectureInfo(books: List<Book>?, book: Book?): Boolean {
        if (books == null || book == null) {
            return false
        }
        return books.any { isSameItem(it, book) }
    }

    /**
     * Removes the entries that are the same item as book; true when one was removed (the book was
     * selected).
     */
    fun deleteBookIfExitWithLectureInfo(books: MutableList<Book>?, book: Book?): Boolean {
        if (books == null || book == null) {
            return false
        }
        return books.removeAll { isSameItem(it, book) }
    }

    private fun isSameItem(a: Book, b: Book): Boolean {
        val archiveA = archiveIdOf(a)
        val archiveB = archiveIdOf(b)
        if (archiveA != null || archiveB != null) {
            return archiveA == archiveB
        }
        return a.bookId == b.bookId && shelfTypeOf(a) == shelfTypeOf(b)
    }

    private fun archiveIdOf(book: Book): Int? = when (book) {
        is com.tencent.calvaza.shelfservice.model.ArchiveBooks -> book.archiveId
        is com.tencent.calvaza.shelfservice.model.ArchiveBooks -> book.archiveId
        else -> null
    }

    private fun shelfTypeOf(book: Book): Int = when (book) {
        is com.tencent.calvaza.shelfservice.model.ShelfBook -> book.shelfType
        is com.tencent.calvaza.shelfservice.model.ShelfBook -> book.shelfType
        else -> 0
    }

    /**
     * The "move to group" menu: a new group (its name asked next), out of the current group back
     * to the shelf (when in one), then the other groups. The choice goes to [listener] as the
     * group's id and name; leaving a group is the unarchive id with no name, and a new group takes
     * the id after the highest one.
     */
    fun showShelfArchiveChooseDialog(
        context: Context?,
        archives: List<ArchiveBooks>?,
        currentArchiveId: Int,
        listener: ArchiveListener
    ) {
        if (context == null) return
        val groups = archives.orEmpty()
            .filter { it.archiveId != ArchiveBooks.UNARCHIVE_ID && it.archiveId != currentArchiveId }
        val inGroup = currentArchiveId != ArchiveBooks.UNARCHIVE_ID
        val nextArchiveId = (archives.orEmpty().maxOfOrNull { it.archiveId } ?: 0).coerceAtLeast(currentArchiveId) + 1

        val builder = QMUIDialog.MenuDialogBuilder(context)
        builder.addItem(context.getString(R.string.bookshelf_group_new), DialogInterface.OnClickListener { dialog, _ ->
            dialog.dismiss()
            showNewArchiveDialog(context, nextArchiveId, listener)
        })
        if (inGroup) {
            builder.addItem(context.getString(R.string.bookshelf_group_remove_out_shelf), DialogInterface.OnClickListener { dialog, _ ->
                dialog.dismiss()
                listener.archive(ArchiveBooks.UNARCHIVE_ID, "")
            })
        }
        for (group in groups) {
            builder.addItem(group.archiveName, DialogInterface.OnClickListener { dialog, _ ->
                dialog.dismiss()
                listener.archive(group.archiveId, group.archiveName)
            })
        }
        builder.create().show()
    }

    /** Asks the new group's name; a blank name archives nothing. */
    private fun showNewArchiveDialog(context: Context, archiveId: Int, listener: ArchiveListener) {
        var input: EditText? = null
        val builder = WRSpecInputDialogBuilder(context) { editText ->
            editText.inputType = InputType.TYPE_CLASS_TEXT
            editText.setHint(R.string.bookshelf_group_new)
            input = editText
        }
        builder.setTitle(R.string.bookshelf_group_new)
        builder.addAction(R.string.cancel) { dialog, _ -> dialog.dismiss() }
        builder.addAction(QMUIDialogAction(context, R.string.sure) { dialog, _ ->
            val name = input?.text?.toString()?.trim().orEmpty()
            if (name.isEmpty()) return@QMUIDialogAction
            dialog.dismiss()
            listener.archive(archiveId, name)
        })
        builder.create().show()
    }
}
