/*
 * Mutable note holder: review type, ids, content, and a star value defaulting to -1.
 */
package com.tencent.calvaza.readingstatservice.domain

class Note {
    var reviewType: Int = 0
    var reviewId: String = ""
    var commentId: String = ""
    var content: String = ""
    var star: Int = -1
}
