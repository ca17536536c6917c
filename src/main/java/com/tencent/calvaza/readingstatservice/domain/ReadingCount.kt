/*
 * Mutable holder of one book's reading counts and related users.
 */
package com.tencent.calvaza.readingstatservice.domain

import com.tencent.calvaza.model.domain.User

class ReadingCount {
    var bookId: String? = null
    var totalCount: Int = 0
    var users: List<User>? = null
    /**
     * Both today counts start at -1, while totalCount starts at 0.
     */
    var todayReadingCount: Int = -1
    var todayListenCount: Int = -1
}
