/*
 * Holds one rank list's category, order, optional cover and store subtype, plus a category check.
 */
package com.tencent.calvaza.store.model

import org.jetbrains.annotations.NotNull
import org.jetbrains.annotations.Nullable

class RankList {
    @Nullable
    var categoryId: String? = null
    var seq: Int = 0
    @Nullable
    var rankListCover: RankListCover? = null
    var storeSubType: Int = -1

    companion object {
        /**
         * True only for the exact, case-sensitive string "audio".
         */
        fun isLectureRankList(@NotNull categoryId: String): Boolean {
            return "audio" == categoryId
        }
    }
}
