/*
 * Chapter reading position; chapterUid starts at Int.MIN_VALUE and chapterTitle starts empty.
 */
package com.tencent.calvaza.model.customizeDomain.history

class ProgressInfo {

    var chapterUid = Int.MIN_VALUE
    var chapterTitle = ""

}
