package com.tencent.calvaza.shelfservice.model

/**
 * Names of the shelf's sync steps, as they show in the shelf log next to the caller's name.
 */
object ProfileKeys {
    /** Sending again which books belong to an archive (resendOfflineShelf). */
    const val FUNCTION_RELATIVE_BOOK_ARCHIVE = "relativeBookArchive"
}
