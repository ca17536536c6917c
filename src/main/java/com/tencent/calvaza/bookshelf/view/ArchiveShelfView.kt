/*
 * Shows the books of one archive, selected by archiveId, as a full-screen shelf with its own
 * bottom bar. The init block places the bar under the recycler view and wires its paging buttons
 * to it. render(HomeShelf) looks up the archive and wraps it in a HomeShelf holding only that
 * archive before handing it to the base view. update switches the bar between a lone back button
 * and edit check info.
 */
package com.tencent.calvaza.bookshelf.view

import android.content.Context
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import com.qmuiteam.qmui.kotlin.constraintParentId
import com.qmuiteam.qmui.kotlin.dip
import com.qmuiteam.qmui.kotlin.matchParent
import com.qmuiteam.qmui.kotlin.wrapContent
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.tencent.calvaza.bookshelf.ArchiveShelfAdapter
import com.tencent.calvaza.bookshelf.BaseShelfAdapter
import com.tencent.calvaza.home.fragment.ShelfState
import com.tencent.calvaza.shelfservice.model.ArchiveBooks
import com.tencent.calvaza.shelfservice.model.HomeShelf
import com.tencent.calvaza.ui.bottombar.BottomBar

class ArchiveShelfView(context: Context, archiveId: Int, private val mArchiveName: String)
    : BaseShelfView(context, true, archiveId) {
    /**
     * Gets a generated id so it can take part in the parent's constraint layout.
     */
    private val mBottomBar: BottomBar = BottomBar(context).apply { id = QMUIViewHelper.generateViewId()}

    /**
     * The getter always returns a lambda yielding this view's bar, and assignments are ignored.
     */
    override var getBottomBar: () -> BottomBar?
        get() = { mBottomBar }
        set(value) {}

    /**
     * Assumes the recycler view's parent is a ViewGroup that accepts constraint layout params; the
     * bar is pinned to the parent's bottom.
     */
    init {
        (mRecyclerView.parent as ViewGroup).addView(
            mBottomBar, ConstraintLayout.LayoutParams(matchParent, wrapContent).apply {
                bottomToBottom = constraintParentId
            })
        mBottomBar.addPagingButtonToScrollView(mRecyclerView)
    }

    override fun configView(context: Context) {
        super.configView(context)
        mRecyclerView.setPadding(0, dip(12), 0, 0)
        mRecyclerView.clipToPadding = false
        mTopBar.setSelectPartAlwaysShow(true)
    }

    override fun scrollTop() {

    }

    /**
     * Always reads as 0, and writes are dropped.
     */
    override var lastOnResumeOrPauseTime: Long
        get() = 0L
        set(value) {}

    override fun initAdapter(): BaseShelfAdapter {
        return ArchiveShelfAdapter(context, archiveId)
    }

    fun setTitle(title: String) {
       mTopBar.setTitle(title)
    }

    /**
     * Outside edit mode the bar shows only the back button on the left; in edit mode the selection
     * info is refreshed instead.
     */
    override fun update(state: ShelfState) {
        mTopBar.setEditing(isEdit, false)
        if (!isEdit) {
            getBottomBar()?.setButtons(listOf(backButton), BottomBar.BottomBarButtonPosition.Left)
        } else {
            updateCheckInfo()
        }
    }

    override fun render(data: HomeShelf) {
        render(data.getArchiveById(archiveId))
    }

    fun render(data: ArchiveBooks?) {
        // A missing archive, for example an unknown id, shows the empty view.
        if (data == null) {
            renderEmptyView()
        } else {
            // The name is passed to the adapter before super.render so the rendered items can use
            // it.
            if (mAdapter is ArchiveShelfAdapter) {
                (mAdapter as ArchiveShelfAdapter).archiveName = mArchiveName
            }
            super.render(WrapMyShelf(data))
        }
    }

    /**
     * Presents one archive as a HomeShelf that reports it was not produced by a search.
     */
    private class WrapMyShelf(data: ArchiveBooks?): HomeShelf() {
        init {
            addArchiveBooks(data)
        }
        override fun searched(): Boolean = false
    }
}
