/*
 * Holds mutable conversion options for one book id; chapter uids are optional.
 */
package com.tencent.calvaza.reader.convert

class ConvertConfig (var bookId: String) {
    var isArticle = false

    var story = false

    var chapterUids: List<Int>? = null
}
