/*
 * Book subtype that adds a lecture read time and lecture secret and paid flags.
 */
package com.tencent.calvaza.shelfservice.domain

import com.tencent.calvaza.model.domain.Book
import java.util.Date

class ShelfLectureBook : Book() {
    var lectureReadUpdateTime: Date? = null
    var isLectureSecret = false
    var isLecturePaid = false
}
