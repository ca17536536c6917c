/*
 * Returns the offline status only for shelfType 0 books, and null otherwise.
 */
package com.tencent.calvaza.bookshelf.view

import com.tencent.calvaza.shelfservice.model.ShelfBook

internal fun ShelfBook?.getShelfOfflineStatus(): Int? {
    return if (this == null) null
    else {
        if (shelfType == 0) offlineBook?.status
        else null
    }
}
