/*
 * Holds lock settings that InviteLockEvent compares against a book before allowing invites.
 */
package com.tencent.calvaza.pay.model

class InviteLockInfo {
    var bookId: String? = null
    var chapterShareType: Int = 1
    var lectureShareType: Int = 1
    var chapters: Int = 0
    var lectureVids: List<Int>? = null
}
