/*
 * Mutable holder for an audio global button: book id, cover and avatar URLs, a fallback drawable
 * id, a scheme, a visibility flag and a review id. Each starts empty, zero or false.
 */
package com.tencent.calvaza.account.domain

class AudioGlobalButtonData {
    var bookId: String = ""
    var coverUrl: String = ""
    var avatarUrl: String = ""
    var defaultDrawableId: Int = 0
    var scheme: String = ""
    var isGlobalButtonShow: Boolean = false
    var reviewId: String = ""

    /**
     * reviewId is left out of this string.
     */
    override fun toString(): String {
        return """AudioGlobalButtonData(bookId='$bookId', coverUrl='$coverUrl', avatarUrl='$avatarUrl', defaultDrawableId=$defaultDrawableId, scheme='$scheme', isGlobalButtonShow=$isGlobalButtonShow)"""
    }
}
