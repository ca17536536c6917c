/*
 * Adds paging to the cursor adapter. When a bound row is within ten of the end and the cursor can
 * load more, it asks the ActionListener for the next page. While paging is still possible, one
 * extra footer row is appended. A load-state flag, set by loadMoreFailed or
 * loadMoreWithOutDataReturn, decides whether that footer shows and whether it opens in the error
 * state with tap-to-retry. Other rows get a one-pixel transparent placeholder unless a subclass
 * supplies its own views.
 */
package com.tencent.calvaza.store.adapter

import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.internal.StabilityInferred
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.qmuiteam.qmui.arch.QMUIFragmentActivity
import com.tencent.calvaza.ui.imgloader.ImageFetcher
import com.tencent.weread.qr.R
import com.tencent.calvaza.ui.LoadMoreItemView
import com.tencent.calvaza.ui.recyclerview.VH
import org.jetbrains.anko.dimen

@StabilityInferred(parameters = 0)
abstract class AbstractSearchCursorAdapter<T> (protected var mContext: QMUIFragmentActivity,
                                               protected var mActionListener: ActionListener?) : AbstractCursorAdapter<T>() {


    /**
     * 0 is normal. LOAD_ERROR is consumed by the next footer creation. LOAD_WITHOUT_DATA_RETURN
     * hides the footer and stops paging until loadMoreFailed overwrites it.
     */
    private var mLoadStateFlag = 0

    /** Loads the rows' covers and avatars for the subclasses. */
    protected val mImageFetcher: ImageFetcher = ImageFetcher(mContext)

    open val dataCount: Int
        get() = cursor?.count ?: 0

    interface ActionListener {
        fun loadMore()
    }

    private fun tryLoadMoreAction(pos: Int) {
        // Counts rows from pos to the end, footer included: with itemCount 30 and pos 20 this is
        // 10, which meets the threshold and triggers loadMore.
        val invisibleItemCount = itemCount - pos
        if (invisibleItemCount <= MIN_UNVISIABLE_ITEM_COUNT && mLoadStateFlag != LOAD_WITHOUT_DATA_RETURN) {
            if (cursor?.canLoadMore() == true) {
                mActionListener?.loadMore()
            }
        }
    }

    override fun getItemCount(): Int {
        val moreThanOne = cursor?.canLoadMore() == true && mLoadStateFlag != LOAD_WITHOUT_DATA_RETURN
        // The extra slot is the footer: 25 data rows that can still page give 26, with the footer
        // at position 25.
        return if (moreThanOne) dataCount + 1 else dataCount
    }

    override fun getItemViewType(position: Int): Int {
        var type = ITEM_VIEW_TYPE_DEFAULT
        if (position == itemCount - 1) {
            if (cursor?.canLoadMore() == true && mLoadStateFlag != LOAD_WITHOUT_DATA_RETURN) {
                type = ITEM_VIEW_TYPE_LOAD_MORE
            }
        }
        return type
    }

    fun loadMoreFailed() {
        mLoadStateFlag = LOAD_ERROR
        notifyDataSetChanged()
    }

    fun loadMoreWithOutDataReturn() {
        mLoadStateFlag = LOAD_WITHOUT_DATA_RETURN
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        if (getItemViewType(position) != ITEM_VIEW_TYPE_LOAD_MORE) {
            tryLoadMoreAction(position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, itemViewType: Int): VH {
        if (itemViewType == ITEM_VIEW_TYPE_LOAD_MORE) {
            val loadMoreItemView = LoadMoreItemView(mContext)
            loadMoreItemView.layoutParams = ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    mContext.dimen(R.dimen.loadmore_item_height))
            loadMoreItemView.showLoading(true)
            // reset error flag
            if (mLoadStateFlag == LOAD_ERROR) {
                mLoadStateFlag = 0
                loadMoreItemView.showError(true)
                loadMoreItemView.setOnClickListener {
                    if (it is LoadMoreItemView) {
                        it.showError(false)
                        it.showLoading(true)
                        it.setOnClickListener(null)

                        // The retry goes through the same canLoadMore check as automatic paging.
                        if (cursor?.canLoadMore() == true) {
                            mActionListener?.loadMore()
                        }
                    }
                }
            }
            return VH(loadMoreItemView)
        } else {
            val dummyView = View(mContext)
            dummyView.setBackgroundColor(ContextCompat.getColor(mContext, com.tencent.qbar.R.color.transparent))
            dummyView.layoutParams = ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1)
            return VH(dummyView)
        }
    }

    companion object {
        const val ITEM_VIEW_TYPE_LOAD_MORE = -1
        const val ITEM_VIEW_TYPE_DEFAULT = 0
        private const val LOAD_ERROR = 1
        private const val LOAD_WITHOUT_DATA_RETURN = 2
        private const val MIN_UNVISIABLE_ITEM_COUNT = 10
    }
}
