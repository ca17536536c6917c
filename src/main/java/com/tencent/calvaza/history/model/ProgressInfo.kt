/*
 * Mutable holder for a chapter uid and title, defaulting to Int.MIN_VALUE and empty.
 */
package com.tencent.calvaza.history.model

class ProgressInfo {
    var chapterUid = Int.MIN_VALUE
    var chapterTitle = ""
}
