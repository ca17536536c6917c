/*
 * Lecture progress: base fields plus review id, progress and offset.
 */
package com.tencent.calvaza.book.domain

import com.tencent.calvaza.kvDomain.customize.BaseProgressInfo

class LectureProgressInfo: BaseProgressInfo(){
    var reviewId = ""
    var progress = 0
    var offset = 0
}
