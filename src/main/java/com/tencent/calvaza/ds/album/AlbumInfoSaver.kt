/*
 * Puts a string value into a DataSourceWriteBatch under a BookRelatedAlbumAuthorVidContentKey,
 * built from the bookId and vidStr fixed at construction.
 */
package com.tencent.calvaza.ds.album

import com.tencent.calvaza.ds.kv.BookRelatedAlbumAuthorVidContentKey
import com.tencent.calvaza.ds.kv.DataSourceWriteBatch

private class AlbumInfoSaver(private val bookId: String, private val vidStr: String) : (DataSourceWriteBatch, String) -> Unit {
    override fun invoke(saveAlbumInfo: DataSourceWriteBatch, it: String) {
        // Every call with the same instance uses the same key, so later values overwrite earlier
        // ones for that key.
        saveAlbumInfo.put(BookRelatedAlbumAuthorVidContentKey(bookId, vidStr), it)
    }
}
