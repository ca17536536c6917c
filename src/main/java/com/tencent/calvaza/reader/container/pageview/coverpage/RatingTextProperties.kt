/*
 * Chooses the title and image used to present a rating. A detail carrying the fixed special title
 * returns fixed values at once, whatever the score. Otherwise the account's rate style maps rating
 * and count to an index into its titles and large covers. The result is null when there is no
 * style or the index is -1.
 */
package com.tencent.calvaza.reader.container.pageview.coverpage

import com.tencent.calvaza.accountservice.domain.RateStyleInterface
import com.tencent.calvaza.accountservice.model.AccountSettingManager
import com.tencent.calvaza.model.customize.RatingDetail

class RatingTextProperties{
    var title:String?=null
    var image:String?=null

    companion object {
        fun of(rating: Int, ratingCount: Long, ratingDetail:RatingDetail?): RatingTextProperties? {
            if (ratingDetail?.title == "神作潜力") {
                return RatingTextProperties().apply {
                    title = "神作潜力"
                    image = "https://cdn.example/app/assets/einkbookinfo/new_rating_870.png"
                }
            }
            var properties: RatingTextProperties? = null
            val rateStyle: RateStyleInterface? = AccountSettingManager.getInstance().rateStyle
            val index = rateStyle?.ratingIndex( rating.toInt(), ratingCount)
            if (rateStyle != null && index != null && index != -1) {
                properties = RatingTextProperties()
                // getOrNull leaves a field null, instead of throwing, when the index is past the
                // end of that list.
                properties.title = rateStyle.titles.getOrNull(index)
                properties.image = rateStyle.largeCovers.getOrNull(index)
            }
            return properties
        }
    }
}
