/*
 * Draws one archive (a group of shelf books) as a grid cell: a stacked cover drawable, a title, an
 * optional pinned-top marker and a selection checkbox. initView inflates the layout and attaches
 * the drawable, and render fills the cell from an ArchiveBooks. setChecked changes the checkbox
 * and then triggers onCreateDrawableState, which adds the checked state to the cell's own drawable
 * state.
 */
package com.tencent.calvaza.bookshelf.view

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewStub
import android.widget.CheckBox
import android.widget.TextView
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.fontsize.FontSizeManager
import com.tencent.calvaza.imgloader.Covers
import com.tencent.calvaza.shelfservice.model.ArchiveBooks
import com.tencent.calvaza.shelfservice.model.ShelfBook
import com.tencent.calvaza.ui.base.bindView
import com.tencent.calvaza.ui.bookcover.BookCoverView
import org.jetbrains.anko.bottomPadding
import org.jetbrains.anko.dimen
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.topPadding

/**
 * 书架中归档的封面条目
 */
class ArchiveShelfItemView(context: Context) : ShelfItemView(context) {
    private val mCoverView: BookCoverView by bindView(R.id.archive_book_cover)
    val mArchiveTop: ViewStub by bindView(R.id.archive_cover_top)
    private val mTitleView: TextView by bindView(R.id.book_grid_item_name)
    private val mCheckBox: CheckBox by bindView(R.id.book_grid_item_checkbox)
    /**
     * Built on first use at the large cover size and reused across renders; recycle releases it.
     */
    private val mArchiveDrawable: BookArchiveCoverDrawable by lazy {
        BookArchiveCoverDrawable(this.context, Covers.Size.Large.width(), Covers.Size.Large.height())
    }

    override fun initView(context: Context) {
        LayoutInflater.from(context)
            .inflate(R.layout.book_grid_archive_item, this, true)

        // Turning off clipping lets the cover background, which is inset by the same margin as the
        // padding, draw outside the children's bounds.
        clipChildren = false
        clipToPadding = false
        horizontalPadding = this.context.dimen(com.tencent.calvaza.qr.R.dimen.book_cover_bg_margin)
        topPadding = this.context.dimen(com.tencent.calvaza.qr.R.dimen.book_cover_bg_margin)
        bottomPadding = this.context.dimen(R.dimen.bookshelf_item_gap_vertical)
        mCoverView.setBookCover(mArchiveDrawable)
        FontSizeManager.fontAdaptive(mTitleView) {
            mTitleView.textSize = FontSizeManager.toFontSize(13f).toFloat()
        }

        // Keeps the checkbox from taking focus, so focus stays on the cell itself.
        mCheckBox.isFocusable = false
    }

    /**
     * Reserves room for the checked states up front because mergeDrawableStates writes into the
     * array returned by super.
     */
    override fun onCreateDrawableState(extraSpace: Int): IntArray {
        val drawableState = super.onCreateDrawableState(extraSpace + HomeShelfItemView.CHECKED_STATE_SET.size)
        if (mCheckBox.isChecked) {
            mergeDrawableStates(drawableState, HomeShelfItemView.CHECKED_STATE_SET)
        }
        return drawableState
    }

    override fun recycle() {
        mArchiveDrawable.recycle()
    }

    /**
     * 根据Mode渲染View
     *
     * @param shelfBook   需要渲染的对象，仅处理归档
     * @param mode    渲染模式，编辑状态下显示选择框
     * @param state   选中状态，最低位表示是否选中
     */
    override fun render(shelfBook: ShelfBook?,
                        mode: ShelfGridAdapter.RenderMode,
                        state: Int) {
        // Any other ShelfBook type leaves the view exactly as it was last rendered.
        if (shelfBook is ArchiveBooks) {
            val archiveBook = shelfBook
            val hasNewUpdate = archiveBook.isUpdate
            mCoverView.showPromptNewIcon(hasNewUpdate)
            // The checkbox appears only when the view is enabled and the mode is one of the two
            // edit modes.
            val showCheckBox = (isEnabled
                    && (mode == ShelfGridAdapter.RenderMode.EDIT_MANAGER
                    || mode == ShelfGridAdapter.RenderMode.EDIT_OFFLINE))
            showView(mCheckBox, showCheckBox)
            if (showCheckBox) {
                // Only the lowest bit matters: state 3 checks the box, state 2 leaves it
                // unchecked.
                setChecked((state and 1) > 0)
            } else {
                setChecked(false)
            }
            mCoverView.showCenterIcon(0)
            var name = archiveBook.archiveName
            // An archive without a name falls back to the generic archive label, which is also
            // used for accessibility.
            if (name.isEmpty()) {
                name = resources.getString(R.string.archive)
            }

            mTitleView.text = name
            mTitleView.contentDescription = resources
                .getString(R.string.bookshelf_group_content_desc) + name
            showArchiveTopIcon(archiveBook.isTop == 1)
            // Erasing clears covers drawn for a previous archive, since this view may be reused
            // for another item.
            if (archiveBook.isEmpty()) {
                mArchiveDrawable.eraseAll()
                return
            }
            val books = archiveBook.list
            mArchiveDrawable.updateCovers(books)

        }
    }

    /**
     * Returns early when nothing changes, so the drawable state is refreshed only on a real
     * toggle.
     */
    fun setChecked(checked: Boolean) {
        if (checked == mCheckBox.isChecked) {
            return
        }
        mCheckBox.isChecked = checked
        refreshDrawableState()
    }

    fun showArchiveTopIcon(show: Boolean) {
        showView(mArchiveTop, show)
    }
}
