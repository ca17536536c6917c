/*
 * Tells DiffUtil how rows of the flattened section list changed. Each adapter position maps
 * through two sparse arrays to a section index and a position inside that section, and both the
 * old and new mappings must cover every position from zero up to their size. Rows are matched by
 * view type and item. Their contents are then compared per type: book rows list-wise and
 * light-read rows by review counts.
 */
package com.tencent.calvaza.book.detail.view

import android.util.SparseArray

import androidx.recyclerview.widget.DiffUtil

import com.tencent.calvaza.book.model.BookLightReadList

internal class DiffCallback(
        private val oldList: List<Section>,
        private val oldPosToSectionIndex: SparseArray<Int>,
        private val oldPosToSectionInnerIndex: SparseArray<Int>,
        private val newList: List<Section>,
        private val newPosToSectionIndex: SparseArray<Int>,
        private val newPosToSectionInnerIndex: SparseArray<Int>
) : DiffUtil.Callback() {
    /**
     * The list size is the number of mapped positions, not the number of sections.
     */
    override fun getOldListSize(): Int = oldPosToSectionIndex.size()

    override fun getNewListSize(): Int = newPosToSectionIndex.size()

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val oldSectionIndex = oldPosToSectionIndex[oldItemPosition]
        val newSectionIndex = newPosToSectionIndex[newItemPosition]
        // A negative section index marks a row outside any section, and such rows match only when
        // both indices are equal.
        return if (oldSectionIndex >= 0 && newSectionIndex >= 0) {
            val oldSection = oldList[oldSectionIndex]
            val oldSectionInnerIndex = oldPosToSectionInnerIndex[oldItemPosition]
            val newSection = newList[newSectionIndex]
            val newSectionInnerIndex = newPosToSectionInnerIndex[newItemPosition]
            val oldItem = oldSection.getItem(oldSectionInnerIndex)
            val newItem = newSection.getItem(newSectionInnerIndex)
            val oldType = oldSection.getItemViewType(oldSectionInnerIndex)
            val newType = newSection.getItemViewType(newSectionInnerIndex)
            if (oldType != newType) {
                false
            } else {
                // Book and article rows of the same type always count as the same item, which
                // leaves areContentsTheSame to decide whether the row is rebound.
                if (oldType == BookDetailAdapter.ITEM_TYPE_BOOK || oldType == BookDetailAdapter.ITEM_TYPE_MP_ARTICLE) {
                    true
                } else oldItem == newItem
            }
        } else {
            oldSectionIndex == newSectionIndex
        }
    }

    /**
     * Checks size first so other[index] stays in range; [a, b] against [a, b, c] is false without
     * comparing any elements.
     */
    fun <T> List<T>.allItemTheSame(other: List<T>): Boolean {
        return this.size == other.size && this.withIndex().all { (index, element) -> element == other[index] }
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val oldSectionIndex = oldPosToSectionIndex[oldItemPosition]
        val newSectionIndex = newPosToSectionIndex[newItemPosition]
        return if (oldSectionIndex >= 0 && newSectionIndex >= 0) {
            val oldSection = oldList[oldSectionIndex]
            val oldSectionInnerIndex = oldPosToSectionInnerIndex[oldItemPosition]
            val newSection = newList[newSectionIndex]
            val newSectionInnerIndex = newPosToSectionInnerIndex[newItemPosition]
            val oldItem = oldSection.getItem(oldSectionInnerIndex)
            val newItem = newSection.getItem(newSectionInnerIndex)
            val oldType = oldSection.getItemViewType(oldSectionInnerIndex)
            val newType = oldSection.getItemViewType(oldSectionInnerIndex)
            if (oldType != newType) {
                false
            } else {
                when {
                    // When both sections are BookSection, the item at inner index 1 is the whole
                    // data list, so the two lists are compared element by element with equals.
                    oldType == BookDetailAdapter.ITEM_TYPE_BOOK && oldSection is BookSection && newSection is BookSection -> {
                        oldSection.data.allItemTheSame(newSection.data)
                    }
                    oldItem is BookLightReadList.BookLightReadData && newItem is BookLightReadList.BookLightReadData -> {
                        val oldReview = oldItem.reviewData
                        val newReview = newItem.reviewData
                        when {
                            // A different review id means changed content. With the same id only
                            // the likes, comments, ref and repost counts are compared, so a change
                            // to any other review field does not cause a rebind.
                            oldReview.reviewId != newReview.reviewId -> false
                            else -> (oldReview.likesCount == newReview.likesCount
                                    && oldReview.commentsCount == newReview.commentsCount
                                    && oldReview.refCount == newReview.refCount
                                    && oldReview.repostCount == newReview.repostCount)

                        }
                    }
                    else -> oldItem == newItem
                }
            }
        } else {
            oldSectionIndex == newSectionIndex
        }
    }
}
