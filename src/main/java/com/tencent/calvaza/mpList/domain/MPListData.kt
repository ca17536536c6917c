/*
 * Plain mutable holder for one list entry's text, links, identifiers, position and source flag,
 * all starting null, zero or false.
 */
package com.tencent.calvaza.mpList.domain

import androidx.compose.runtime.internal.StabilityInferred

@StabilityInferred(parameters = 0)
class MPListData {
    var title: String? = null

    var coverUrl: String? = null

    var url: String? = null

    var account: String? = null

    var reviewId: String? = null

    var bookId: String? = null

    var key: String? = null

    var idx = 0

    var fromWeChat = false
}
