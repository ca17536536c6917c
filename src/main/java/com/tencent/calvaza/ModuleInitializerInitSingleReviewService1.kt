/*
 * Builds a Glide request for a book cover bitmap at a chosen Covers.Size, delegating the work to
 * WRImgLoaderFix.getCover.
 */
package com.tencent.calvaza

import com.tencent.calvaza.bookreviewlistservice.model.WonderfulBookReviewList

object ModuleInitializerInitSingleReviewService1 : (String) -> String {
    override fun invoke(bookId: String): String = WonderfulBookReviewList.generateListInfoId(bookId)
}
