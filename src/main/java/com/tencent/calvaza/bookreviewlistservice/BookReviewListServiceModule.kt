/*
 * Lets the host install the sort-direction supplier that BookReviewListService puts into its
 * wonderful-review queries.
 */
package com.tencent.calvaza.bookreviewlistservice

import com.tencent.calvaza.bookreviewlistservice.model.BookReviewListService

object BookReviewListServiceModule {

    fun init(getOrder: () -> String) {
        BookReviewListService.getOrder = getOrder
    }
}
