package com.tencent.calvaza.model.domain

/**
 * Why a user is recommended: the [reason] ("阅读时长 ..." for reading time, "共同阅读 ..." for books
 * read in common), a [content] line to show, and the [book] it is about when there is one.
 */
class RecommendReason {
    var reason: String? = null
    var content: String? = null
    var book: Book? = null
}
