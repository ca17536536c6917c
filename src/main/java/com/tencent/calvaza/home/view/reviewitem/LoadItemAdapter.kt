/*
 * Renders the single status row at the top or bottom of a review list: a loading/retry row, or a
 * one-pixel separator when there is nothing more to load. It claims only null data and adds one
 * item per call, picking the row kind from the holder's mHasBefore and mHasAfter flags and the
 * item's indexOfData. Binding a loading row is what requests the next page through
 * ReviewEventHelper, so getView both draws the row and drives paging, guarded by the holder's
 * loading and failure flags.
 */
package com.tencent.calvaza.home.view.reviewitem

import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import androidx.compose.runtime.internal.StabilityInferred
import androidx.core.content.ContextCompat
import com.tencent.weread.qr.R
import com.tencent.calvaza.review.ReviewEventHelper
import com.tencent.calvaza.review.model.ReviewWithExtra
import com.tencent.calvaza.ui.LoadMoreItemView

@StabilityInferred(parameters = 0)
class LoadItemAdapter(holder: BaseArgumentHolder, viewTypeStartIndex: Int) : BaseItemAdapter(holder, viewTypeStartIndex) {

    enum class ItemViewType {
        LOAD_BEFORE, LOAD_AFTER, LOAD_END
    }

    /**
     * Position 0 becomes the top loader only when earlier pages exist, and any other position
     * becomes the bottom loader only when later pages exist. Everything else falls to LOAD_END,
     * including a null holder. Example: mHasBefore false, mHasAfter true and pos 0 give LOAD_END,
     * while pos 3 gives LOAD_AFTER.
     */
    private fun getItemViewType(pos: Int): ItemViewType {
        mHolder?.let {
            return if (it.mHasBefore && pos == 0) ItemViewType.LOAD_BEFORE else
                if (it.mHasAfter && pos != 0) ItemViewType.LOAD_AFTER else ItemViewType.LOAD_END
        }
        return ItemViewType.LOAD_END
    }

    /**
     * Claims only null entries, which act as the placeholder for this status row.
     */
    override fun canHandle(data: ReviewWithExtra?): Boolean {
        return data == null
    }

    override fun getItemDataList(data: ReviewWithExtra?, indexOfData: Int): List<BaseItemInfo> {
        return mutableListOf<BaseItemInfo>().apply {
            add(
                    BaseItemInfo(mViewTypeStartIndex).apply {
                        // The ordinal of the chosen kind is stored as the item type, matching the
                        // three types reported by getViewTypeCount.
                        itemType = getItemViewType(indexOfData).ordinal
                        itemAdapter = this@LoadItemAdapter
                        this.data = data
                        posForItemAdapter = 0
                        this.indexOfData = indexOfData
                    }
            )
        }
    }

    override fun getCount(data: ReviewWithExtra?): Int {
        return 1
    }

    override fun getViewTypeCount(): Int {
        return ItemViewType.values().size
    }

    override fun getView(convertView: View?, parent: ViewGroup, listViewItemPosition: Int, parentAdapter: LineListComplexAdapter, itemInfo: BaseItemInfo): View {
        val type = getItemViewType(itemInfo.indexOfData)
        var resultView = convertView
        when (type) {
            ItemViewType.LOAD_END -> {
                // A recycled view is reused as it is; only a new view gets the separator color and
                // the 1px height.
                if (null == resultView) {
                    resultView = View(mHolder.mContext)
                    resultView.setBackgroundColor(ContextCompat.getColor(mHolder.mContext, R.color.config_color_separator))
                    resultView.layoutParams = AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1)
                }
            }
            ItemViewType.LOAD_AFTER -> {
                // A recycled view of another class is replaced, and a new view starts in its
                // loading state.
                if (null == resultView || resultView !is LoadMoreItemView) {
                    resultView = LoadMoreItemView(mHolder.mContext)
                    resultView.layoutParams = AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mHolder.mContext.resources.getDimensionPixelSize(R.dimen.loadmore_item_height))
                    (resultView as LoadMoreItemView).showLoading(true)
                }
                // The failure flag is cleared as soon as the error is shown, so a later getView
                // for this row takes the else branch and requests loading again without a tap.
                if (mHolder.mLoadAfterFail) {
                    mHolder.mLoadAfterFail = false
                    (resultView as LoadMoreItemView).showError(true)
                    // Tapping the error state switches back to loading and removes the listener so
                    // repeated taps do nothing. It then requests the next page unless a request is
                    // already running.
                    resultView.setOnClickListener {
                        (it as LoadMoreItemView).showError(false)
                        it.showLoading(true)
                        it.setOnClickListener(null)
                        if (!mHolder.mLoadingAfter) {
                            ReviewEventHelper.loadAfter(mHolder.mObservable)
                        }
                    }
                } else {
                    (resultView as LoadMoreItemView).showError(false)
                    // Binding the row is enough to start the next load; the mLoadingAfter check
                    // stops duplicate requests when the row is rebound while a load is running.
                    if (!mHolder.mLoadingAfter) {
                        ReviewEventHelper.loadAfter(mHolder.mObservable)
                    }
                    resultView.setOnClickListener(null)
                }
            }
            ItemViewType.LOAD_BEFORE -> {
                // Mirrors the LOAD_AFTER branch, using the before flags and loadBefore.
                if (null == resultView || resultView !is LoadMoreItemView) {
                    resultView = LoadMoreItemView(mHolder.mContext)
                    resultView.layoutParams = AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mHolder.mContext.resources.getDimensionPixelSize(R.dimen.loadmore_item_height))
                    (resultView as LoadMoreItemView).showLoading(true)
                }
                if (mHolder.mLoadBeforeFail) {
                    mHolder.mLoadBeforeFail = false
                    (resultView as LoadMoreItemView).showError(true)
                    resultView.setOnClickListener {
                        (it as LoadMoreItemView).showError(false)
                        it.showLoading(true)
                        it.setOnClickListener(null)
                        if (!mHolder.mLoadingBefore) {
                            ReviewEventHelper.loadBefore(mHolder.mObservable)
                        }
                    }
                } else {
                    (resultView as LoadMoreItemView).showError(false)
                    if (!mHolder.mLoadingBefore) {
                        ReviewEventHelper.loadBefore(mHolder.mObservable)
                    }
                    resultView.setOnClickListener(null)
                }
            }
        }
        return resultView!!
    }
}
