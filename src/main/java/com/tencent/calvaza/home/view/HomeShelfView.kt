/*
 * Adapts the shared shelf view for the home screen. It supplies a HomeShelfAdapter whose edit
 * callback enters edit mode and logs the click. It also sets up a top bar search whose hint comes
 * from the first stored search entry. update() switches between normal and edit layouts. In doing
 * so it changes the recycler's top padding and scroll position so the visible books stay in place.
 * When the scroll comes to rest with the scale flag set, it plays a short bounce on archive items.
 */
package com.tencent.calvaza.home.view

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.view.animation.DecelerateInterpolator

import androidx.recyclerview.widget.RecyclerView

import com.qmuiteam.qmui.kotlin.dip
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.tencent.calvaza.accountservice.model.AccountSettingManager
import com.tencent.calvaza.bookshelf.BaseShelfAdapter
import com.tencent.calvaza.bookshelf.HomeShelfAdapter
import com.tencent.calvaza.bookshelf.view.ArchiveShelfItemView
import com.tencent.calvaza.bookshelf.view.BaseShelfView
import com.tencent.calvaza.buscollect.BusLog
import com.tencent.calvaza.home.fragment.ShelfState
import com.tencent.calvaza.shelfservice.model.ShelfBook
import com.tencent.calvaza.util.WRCoverSizeCalculator
import com.tencent.calvaza.util.WRInterpolator
import com.tencent.calvaza.util.WRUIUtil

/**
 * 首页书架
 */
@SuppressLint("ViewConstructor")
class HomeShelfView(context: Context) : BaseShelfView(context) {
    private var mScaleArchiveShelfItemViewIfNeed = false
    /**
     * The getter always returns 0 and the setter throws away the value it is given.
     */
    override var lastOnResumeOrPauseTime: Long
        get() = 0
        set(timeMillis) {
        }

    override val checkItems: MutableSet<ShelfBook>
        get() = mAdapter.checkBooks

    private fun scaleArchiveShelfItemView(archiveShelfItemView: View) {
        // Waits 50 ms, then plays a 400 ms bounce up to 1.12 times size. The flag is cleared
        // inside the delayed block, so every archive child visited in the same idle pass still
        // gets its own animation.
        postDelayed({
            WRUIUtil.playPraiseAnimation(archiveShelfItemView, 400, WRInterpolator.easeOutSine(), DecelerateInterpolator(), 1.12f)
            mScaleArchiveShelfItemViewIfNeed = false
        }, 50)
    }

    public override fun initAdapter(): BaseShelfAdapter {
        return HomeShelfAdapter(context) {
            onEditClick()
            BusLog.Bookshelf.click_Edit.report()
        }
    }

    override fun onShelfGridViewScrollStateChanged(view: RecyclerView, scrollState: Int) {
        if (scrollState == RecyclerView.SCROLL_STATE_IDLE && mScaleArchiveShelfItemViewIfNeed) {
            // Walks only the children currently attached to the RecyclerView, from last to first.
            var i = mRecyclerView.childCount - 1
            while (i >= 0) {
                val childAt: View = mRecyclerView.getChildAt(i)
                if (childAt is ArchiveShelfItemView) {
                    scaleArchiveShelfItemView(childAt)
                }
                i--
            }
        }
    }

    override fun configView(context: Context) {
        super.configView(context)
        // Gives the normal (not editing) top gap, the same value update() restores. With
        // clipToPadding off, items stay visible while scrolling through that gap.
        QMUIViewHelper.setPaddingTop(mRecyclerView, dip(24) - dip(6) - WRCoverSizeCalculator.coverBgMargin)
        mRecyclerView.clipToPadding = false
    }

    override fun initTopBar() {
        super.initTopBar()
        // The hint stays empty when there is no store search data or no entry at index 0.
        var hint = ""
        AccountSettingManager.getInstance().storeSearchData?.getStoreSearchData(0)?.let {
            hint = it.text
        }
        mTopBar.showSearchBar(true)
        mTopBar.setSearchHint(hint)
        mTopBar.onSearchClick {
            // The hint passed on is the one read when the top bar was set up, not a fresh one.
            mShelfListener?.startShelfSearchFragment(hint)
        }
    }

    override fun update(shelfState: ShelfState) {
        mRecyclerView.visibility = View.VISIBLE
        val isEditing = mTopBar.isEditing
        val isEdit = isEdit()
        mTopBar.setEditing(isEdit, true)
        // Finds the last item in the first visible row; for example, a first visible position of 6
        // with 3 spans gives 8.
        val lastPosition: Int = mGridLayoutManager.findFirstVisibleItemPosition() + mGridLayoutManager.spanCount - 1
        mAdapter.includingTitle = !isEdit
        mAdapter.notifyDataSetChanged()
        if (isEdit) {
            val targetPaddingTop: Int = dip(4)
            if (mRecyclerView.paddingTop != targetPaddingTop) {
                QMUIViewHelper.setPaddingTop(mRecyclerView, targetPaddingTop)
                // The scroll is posted so it runs after the layout that uses the new padding. The
                // offset of 1 keeps that row near the top.
                mRecyclerView.post { mGridLayoutManager.scrollToPositionWithOffset(lastPosition, 1) }
            }
        } else {
            val targetPaddingTop: Int = dip(24) - dip(6) - WRCoverSizeCalculator.coverBgMargin
            if (mRecyclerView.paddingTop != targetPaddingTop) {
                QMUIViewHelper.setPaddingTop(mRecyclerView, targetPaddingTop)
                // Scrolls up by the padding added since edit mode (target minus dip(4)) so the
                // content does not seem to jump down.
                mRecyclerView.scrollBy(0, -(targetPaddingTop - dip(4)))
            }
        }
        // isEditing is the top bar's state before setEditing was called. The scroll to top happens
        // only when entering edit mode while the top bar shows no bottom separator.
        if (!isEditing) {
            if (isEdit && mTopBar.bottomSeparatorHeight == 0) {
                this.scrollTop(false)
            }
        }
        if (!isEdit) {
            resetButtons()
        }
    }


    /**
     *滚动到顶部
     */
    override fun scrollTop() {
        // Jumps straight to the first item with no animation.
        mRecyclerView.scrollToPosition(0)
    }
}
