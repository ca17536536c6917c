package com.tencent.calvaza.share

import java.net.URLEncoder

/**
 * Builds the web link of a shared story chapter or article: the review's share page with the
 * book, chapter and position as query parameters. Values passed with encode = true (free text
 * such as hints or selected content) are URL-encoded.
 */
class ShareChapterURLBuilder private constructor(private val reviewId: String) {

    private val params = LinkedHashMap<String, String>()

    fun addParamBookAndChapter(bookId: String?, chapterUid: Int): ShareChapterURLBuilder {
        if (!bookId.isNullOrEmpty()) {
            params["bookId"] = bookId
        }
        params["chapterUid"] = chapterUid.toString()
        return this
    }

    /**
     * Same as the Int form, for chapter ids kept as text (as reviews keep them); a null id is left out.
     */
    fun addParamBookAndChapter(bookId: String?, chapterUid: String?): ShareChapterURLBuilder {
        if (!bookId.isNullOrEmpty()) {
            params["bookId"] = bookId
        }
        if (chapterUid != null) {
            params["chapterUid"] = chapterUid
        }
        return this
    }

    @JvmOverloads
    fun addParam(key: String, value: String, encode: Boolean = false): ShareChapterURLBuilder {
        params[key] = if (encode) URLEncoder.encode(value, "UTF-8") else value
        return this
    }

    fun build(): String {
        val sb = StringBuilder(SHARE_PAGE).append(URLEncoder.encode(reviewId, "UTF-8"))
        var first = true
        for ((key, value) in params) {
            sb.append(if (first) '?' else '&').append(key).append('=').append(value)
            first = false
        }
        return sb.toString()
    }

    companion object {
        private const val SHARE_PAGE = "https://calvaza.qq.com/wrpage/book/review/"

        @JvmStatic
        fun of(reviewId: String): ShareChapterURLBuilder = ShareChapterURLBuilder(reviewId)

        /** The dataType parameter: which kind of content the shared page shows. */
        enum class DataTypeVal(val value: String) {
            MP("mp"),
            Comic("comic")
        }
    }
}
