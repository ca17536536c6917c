/*
 * Plain holder for the audio button's book, cover, track and timing values. Strings default to
 * empty, and numbers and the flag default to zero or false.
 */
package com.tencent.calvaza.accountservice.domain

class AudioGlobalButtonData {
    var bookId: String = ""
    var coverUrl: String = ""
    var avatarUrl: String = ""
    var defaultDrawableId: Int = 0
    var scheme: String = ""
    var reviewId: String = ""
    var isMp: Boolean = false
    var albumId: String = ""
    var trackId: String = ""
    var time: Long = 0

    /**
     * Prints every field, with strings in quotes, so an empty value shows up as ''.
     */
    override fun toString() = "AudioGlobalButtonData(bookId='$bookId', coverUrl='$coverUrl', avatarUrl='$avatarUrl', " +
            "defaultDrawableId=$defaultDrawableId, scheme='$scheme', reviewId='$reviewId', isMp=$isMp, " +
            "albumId='$albumId', trackId='$trackId', time=$time)"
}
