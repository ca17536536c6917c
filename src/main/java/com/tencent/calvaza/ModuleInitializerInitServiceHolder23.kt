/*
 * Supplies the book detail service through a no-argument function, looking it up by class with
 * WRKotlinService.of.
 */
package com.tencent.calvaza

import com.tencent.calvaza.bookdetailservice.model.BookDetailService
import com.tencent.calvaza.bookdetailservice.model.BookDetailServiceInterface
import com.tencent.calvaza.network.WRKotlinService
import kotlin.jvm.internal.Lambda

internal object ModuleInitializerInitServiceHolder23 : Lambda<BookDetailServiceInterface>(0), Function0<BookDetailServiceInterface> {
    override fun invoke(): BookDetailServiceInterface {
        // The cast to BookDetailService throws if the returned object is not that type.
        return WRKotlinService.of<BookDetailService>(BookDetailService::class.java) as BookDetailService
    }
}
