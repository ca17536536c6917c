/*
 * Stores each caller-supplied function on the matching BookDownloadService property, so the
 * download code gets payment checks, the image disk cache, unzipping, file writing and the current
 * book id from outside. None of the functions is called here, and calling init again replaces
 * every stored function.
 */
package com.tencent.calvaza.bookdownloadservice

import com.tencent.calvaza.bookdownloadservice.domain.ConvertConfig
import com.tencent.calvaza.bookdownloadservice.model.BookDownloadService
import com.tencent.calvaza.chapter.domain.LoadingProgress
import com.tencent.calvaza.imgloader.diskcache.WRBookImageDiskCache
import com.tencent.calvaza.imgloader.glide.BookImageUrl
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.storage.BookType
import okhttp3.ResponseBody
import retrofit2.Response
import rx.Subscriber

object BookDownloadServiceModule {
    fun init(isMidasRelease: () -> Boolean,
             isBookHasMemberCardDiscount: (Book) -> Boolean,
             canBookFreeReading: (Book) -> Boolean,
             BookImageDiskCache: () -> WRBookImageDiskCache<BookImageUrl>,
             unzipBook: (Pair<Response<ResponseBody>, ByteArray?>, ConvertConfig, BookType) -> Unit,
             currentReadingBookId: () -> String,
             write2File: (Response<ResponseBody>, String, Subscriber<in LoadingProgress>) -> Unit) {
        BookDownloadService.isMidasRelease = isMidasRelease
        BookDownloadService.isBookHasMemberCardDiscount = isBookHasMemberCardDiscount
        BookDownloadService.canBookFreeReading = canBookFreeReading
        // The factory itself is stored, not a cache it returns.
        BookDownloadService.bookImageDiskCache = BookImageDiskCache
        BookDownloadService.unzipBook = unzipBook
        BookDownloadService.currentReadingBookId = currentReadingBookId
        BookDownloadService.write2File = write2File
    }
}
