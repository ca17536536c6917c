package com.tencent.calvaza.ds.book

import com.tencent.calvaza.ds.logger
import com.tencent.calvaza.ds.mp.MpCover

internal suspend fun syncOrGetMpCoverCoverBlock(bookId: String, cover: MpCover){
    logger.debug("ReadBookService", "syncOrGetMpCover: $bookId update")
    // Passing cache = false redraws the cover even when its file already exists.
    ReadBookService.saveMpCover(bookId, cover, cache = false)
}
