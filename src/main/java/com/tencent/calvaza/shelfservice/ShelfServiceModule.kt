/*
 * Holds the callbacks and limits the shelf service takes from the host app, so the service reads
 * these function slots instead of calling the app directly. Until init runs, the defaults return
 * an empty string, report every chapter as existing and load covers through WRImgLoader. init
 * replaces all four module slots. It also pushes the books-added and sync callbacks into
 * ShelfService, the maximum book count into ShelfCache and the progress lookup into ShelfList, so
 * it must run before any of them is used.
 */
package com.tencent.calvaza.shelfservice

import android.content.Context
import android.graphics.Bitmap
import com.tencent.calvaza.imgloader.Covers
import com.tencent.calvaza.imgloader.WRImgLoader
import com.tencent.calvaza.imgloader.glide.WRGlideRequest
import com.tencent.calvaza.kvDomain.customize.progress.ProgressInfo
import com.tencent.calvaza.shelfservice.model.ShelfCache
import com.tencent.calvaza.shelfservice.model.ShelfList
import com.tencent.calvaza.shelfservice.model.ShelfService

object ShelfServiceModule {

    internal var sqlBookBriefItems: () -> String = {
        ""
    }

    internal var currentReadingBookId: () -> String = {
        ""
    }
    internal var isChapterExist: (String, Int) -> Boolean = { _, _ ->
        true
    }

    internal var imgLoadGetCover: (Context, String?, Covers.Size) -> WRGlideRequest<Bitmap> =
        { context, url, size -> WRImgLoader.getCover(context, url, size) }


    fun init(
            sqlBookBriefItems: () -> String,
            onBooksAdded: () -> Unit,
            onShelfSync: () -> Unit,
            shelfMaxBookCount: Int,
            getLocalReadProgress: (String) -> ProgressInfo?,
            currentReadingBookId: () -> String,
            isChapterExist: (String, Int) -> Boolean,
            imgLoadGetCover: (Context, String?, Covers.Size) -> WRGlideRequest<Bitmap>
    ) {
        ShelfServiceModule.sqlBookBriefItems = sqlBookBriefItems
        ShelfServiceModule.currentReadingBookId = currentReadingBookId
        ShelfServiceModule.isChapterExist = isChapterExist
        ShelfServiceModule.imgLoadGetCover = imgLoadGetCover
        ShelfService.onBooksAdded = onBooksAdded
        ShelfService.onShelfSync = onShelfSync
        ShelfCache.SHELF_MAX_BOOK_COUNT = shelfMaxBookCount
        ShelfList.getLocalReadProgress = getLocalReadProgress
    }


    /**
     * Sync batch sizes and the big-shelf threshold stay mutable and are not set by init.
     */
    var SHELF_SYNC_BOOK_COUNT = 500
    var SECOND_BATCH_SHELF_SYNC_BOOK_COUNT = 500
    var BIG_SHELF_BOOK_CRITICAL_COUNT = 2000
}
