/*
 * Picks a BookType from a file name, checking EPUB before JSON and defaulting to TXT.
 */
package com.tencent.calvaza.storage

import com.tencent.calvaza.serviceholder.ServiceHolder

object ReaderStorages {

    fun type(fileName: String?): BookType = when {
        ServiceHolder.bookHelper.isEPUB(fileName) -> BookType.EPUB
        ServiceHolder.bookHelper.isJSON(fileName) -> BookType.JSON
        else -> BookType.TXT
    }

}
