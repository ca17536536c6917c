/*
 * Request whose id hashes bookIds in list order, e.g. ["1","2"] joins to "1_2"; hideStatus does
 * not affect the id.
 */
package com.tencent.calvaza.offlineresend.domain

import com.tencent.calvaza.offlineresend.OfflineRequests

class BookShowReviewRequest(var bookIds: MutableList<String> = mutableListOf(), var hideStatus: Int = 0): BaseRequestArgs() {

    override val id: Int
        get() = generateId(bookIds)

    companion object {
        fun generateId(bookIds: MutableList<String>): Int =
                OfflineRequests.hashId(*bookIds.toTypedArray())
    }


}
