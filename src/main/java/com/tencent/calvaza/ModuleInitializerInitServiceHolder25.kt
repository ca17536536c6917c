/*
 * Supplies the book download service through a no-argument function, looking it up by class with
 * WRKotlinService.of.
 */
package com.tencent.calvaza

import com.tencent.calvaza.bookdownloadservice.model.BookDownloadService
import com.tencent.calvaza.bookdownloadservice.model.BookDownloadServiceInterface
import com.tencent.calvaza.network.WRKotlinService
import kotlin.jvm.internal.Lambda

internal object ModuleInitializerInitServiceHolder25 : Lambda<BookDownloadServiceInterface>(0), Function0<BookDownloadServiceInterface> {
    override fun invoke(): BookDownloadServiceInterface {
        // The result is cast to BookDownloadService and returned as BookDownloadServiceInterface.
        return WRKotlinService.of<BookDownloadService>(BookDownloadService::class.java) as BookDownloadService
    }
}
