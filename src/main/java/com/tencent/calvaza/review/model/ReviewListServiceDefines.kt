/*
 * Shared review-list constants: four list modes numbered 0 to 3 and a load count of 20.
 */
package com.tencent.calvaza.review.model

object ReviewListServiceDefines {
    const val NORMAL_LIST_MODE = 0
    const val INCREMENTAL_UPDATE_EXTRA_LIST_MODE = 1
    const val WITHOUT_EXTRA_LIST_MODE = 2
    const val NEWEST_COMMENT_MODE = 3
    const val LOAD_REVIEW_LIST_COUNT_AT_ONCE = 20
}
