/*
 * Supplies the book service through a no-argument function, looking it up by class with
 * WRKotlinService.of.
 */
package com.tencent.calvaza

import com.tencent.calvaza.bookservice.model.BookService
import com.tencent.calvaza.bookservice.model.BookServiceInterface
import com.tencent.calvaza.network.WRKotlinService
import kotlin.jvm.internal.Lambda

internal object ModuleInitializerInitServiceHolder6 : Lambda<BookServiceInterface>(0), Function0<BookServiceInterface> {
    override fun invoke(): BookServiceInterface {
        // The cast to BookService throws if the lookup returns another type.
        return WRKotlinService.of<BookService>(BookService::class.java) as BookService
    }
}
