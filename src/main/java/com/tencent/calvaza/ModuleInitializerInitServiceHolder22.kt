/*
 * Supplies the book review list service as BookReviewListServiceInterface, a type from another
 * package, through a no-argument function.
 */
package com.tencent.calvaza

import com.tencent.calvaza.bookreviewlistservice.model.BookReviewListService
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.review.book.model.BookReviewListServiceInterface
import kotlin.jvm.internal.Lambda

internal object ModuleInitializerInitServiceHolder22 : Lambda<BookReviewListServiceInterface>(0), Function0<BookReviewListServiceInterface> {
    override fun invoke(): BookReviewListServiceInterface {
        // The concrete BookReviewListService comes from WRKotlinService.of, and a failed cast
        // throws.
        return WRKotlinService.of<BookReviewListService>(BookReviewListService::class.java) as BookReviewListService
    }
}
