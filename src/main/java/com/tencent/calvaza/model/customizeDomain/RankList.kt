/*
 * Describes one store rank list. A companion check treats the category "audio" as a lecture list.
 */
package com.tencent.calvaza.model.customizeDomain

class RankList {
    var categoryId: String? = null
    var rankListCover: RankListCover? = null
    var seq: Int = 0
    /**
     * Starts as -1, the same value as STORE_UNKNOWN.
     */
    var storeSubType = -1

    companion object {
        fun isLectureRankList(categoryId: String): Boolean {
            return categoryId == "audio"
        }

        const val STORE_UNKNOWN = -1
        
    }
}
