/*
 * Shows a book's chapter progress header with a bottom divider whose visibility and side insets
 * can change at runtime. setCursor supplies the cursor that renderProgress later reads to count
 * chapters before handing book and count to the base render. Each divider setter updates the
 * shared fields and then calls renderDivider to reapply the divider.
 */
package com.tencent.calvaza.reader.container.catalog

import android.content.Context
import androidx.core.content.ContextCompat
import com.tencent.qbar.R
import com.tencent.calvaza.book.BookHelper
import com.tencent.calvaza.chapterservice.model.ChapterService
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.reader.cursor.WRBookCursor
import com.tencent.calvaza.reader.cursor.WRReaderCursor
import com.tencent.calvaza.storage.ChapterIndex
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip

class BookProgressBar(context: Context) : BaseBookChapterHeaderView(context) {
    private var mCursor: WRBookCursor? = null
    private var dividerLeftInset: Int
    private var dividerRightInset: Int
    private var showDivider: Boolean = false
    private var insetDivider: Boolean = false

    init {
        this.dividerLeftInset = context.dip(20)
        this.dividerRightInset = context.dip(20)
        showDivider = true
        insetDivider = true

        renderDivider()
    }

    private fun renderDivider() {
        // Insets apply only when the divider is both shown and inset. A hidden divider also gets
        // height 0, so nothing is drawn.
        val leftInset = if (showDivider && insetDivider) dividerLeftInset else 0
        val rightInset = if (showDivider && insetDivider) dividerRightInset else 0
        val dividerHeight = if (showDivider) {
            context.dimen(R.dimen.list_divider_height)
        } else {
            0
        }
        onlyShowBottomDivider(
            leftInset, rightInset, dividerHeight,
            ContextCompat.getColor(context, R.color.black)
        )
    }

    /**
     * setCursor must be called first or the !! dereference throws. For EPUB books the cursor must
     * also be a WRReaderCursor.
     */
    fun renderProgress() {
        val book = mCursor!!.book
        val chaptersSize = if (BookHelper.isEPUB(book)) {
            val chapterService = WRKotlinService.of<ChapterService>()
            // For EPUB books the count is the size of the expanded index list built from the
            // cursor's chapters and chapter batches, not chapterCount.
            val chapters = ChapterIndex.expandChapterIndexes(
                (mCursor as WRReaderCursor).chapters() as List<ChapterIndex>, (mCursor as WRReaderCursor).chapterBatchs, true
            )
            chapters.size
        } else {
            mCursor!!.chapterCount
        }
        super.render(book, chaptersSize)
    }

    fun setCursor(cursor: WRBookCursor) {
        mCursor = cursor
    }

    fun setDividerInset(leftInset: Int, rightInset: Int) {
        dividerLeftInset = leftInset
        dividerRightInset = rightInset
        renderDivider()
    }

    fun toggleDividerWithInset(show: Boolean, needInset: Boolean) {
        // Redraws only when a flag actually changes, so repeated calls with the same values do
        // nothing.
        if (this.showDivider != show || insetDivider != needInset) {
            this.showDivider = show
            this.insetDivider = needInset
            renderDivider()
        }
    }

    companion object {
        private const val TAG = "BookProgressBar"
    }
}
