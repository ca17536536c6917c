/*
 * Applies a review filter chosen by index. It records the index in chooseType and rebuilds list
 * from the full reviewList state, keeping either all reviews or only those whose star value maps
 * to the matching rating level.
 */
package com.tencent.calvaza.reader.recommend

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.tencent.calvaza.model.customize.RatingDetail
import com.tencent.calvaza.model.domain.Review
import com.tencent.calvaza.reader.container.pageview.coverpage.ReviewPopupListType

class ReviewTypeFilterClick(
    private val chooseType: MutableState<Int>,
    private val list: MutableState<List<Review>?>,
    private val reviewList: State<List<Review>?>
) : (Int) -> Unit {
    /**
     * Filtering always starts from reviewList, not the list currently shown, so switching from
     * GOOD to POOR yields the POOR reviews rather than an empty list. A null source leaves list
     * null. An index matching none of the four types updates chooseType but leaves list as it was.
     */
    override fun invoke(type: Int) {
        chooseType.value = type
        if (type == ReviewPopupListType.ALL.ordinal) {
            this.list.value = reviewList.value
        } else if (type == ReviewPopupListType.GOOD.ordinal) {
            this.list.value = reviewList.value?.filter {
                RatingDetail.starToLevel(it.star) == RatingDetail.Level.GOOD
            }
        } else if (type == ReviewPopupListType.FAIR.ordinal) {
            this.list.value = reviewList.value
                ?.filter {
                    RatingDetail.starToLevel(it.star) == RatingDetail.Level.FAIR
                }

        } else if (type == ReviewPopupListType.POOR.ordinal) {
            this.list.value = reviewList.value?.filter {
                RatingDetail.starToLevel(it.star) == RatingDetail.Level.POOR
            }
        }
    }
}
