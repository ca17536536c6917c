/*
 * Builds the list info id for a book's KOL review list by delegating to
 * KOLReviewList.generateListInfoId.
 */
package com.tencent.calvaza

import com.tencent.calvaza.kolreviewservice.model.KOLReviewList
import kotlin.jvm.functions.Function1

object KolReviewListInfoIdGenerator : Function1<String, String> {
    override fun invoke(bookId: String): String {
        return KOLReviewList.generateListInfoId(bookId)
    }
}
