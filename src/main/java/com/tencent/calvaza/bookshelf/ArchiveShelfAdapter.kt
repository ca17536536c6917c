/*
 * Shelf adapter for one archive, identified by archiveId and carrying an archiveName.
 */
package com.tencent.calvaza.bookshelf

import android.content.Context

class ArchiveShelfAdapter(context: Context, archiveId: Int)
    : BaseShelfAdapter(context, false, null, archiveId) {
    var archiveName = ""
}
