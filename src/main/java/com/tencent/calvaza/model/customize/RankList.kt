/*
 * Holds one ranking list's category, cover, order and store subtype, which starts at
 * STORE_UNKNOWN.
 */
package com.tencent.calvaza.model.customize

class RankList {
    var categoryId: String? = null
    var rankListCover: RankListCover? = null
    var seq = 0
    var storeSubType = STORE_UNKNOWN

    companion object {
        const val STORE_UNKNOWN = -1
        /**
         * Only the exact category id "audio" counts.
         */
        fun isLectureRankList(categoryId: String) = categoryId == "audio"
    }
}
