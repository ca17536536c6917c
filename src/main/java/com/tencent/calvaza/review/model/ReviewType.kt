/*
 * Integer codes naming review types. The numbers are not contiguous, since 6, 8 and 11 are not
 * assigned. Deprecated codes keep their numbers.
 */
package com.tencent.calvaza.review.model

object ReviewType {
    /**
     * 未知的书评类型
     */
    const val Unknown = 0
    const val Discuss = 1
    const val Favorite = 2
    const val Reading = 3
    const val Recommend = 4
    /**
     * 无书的书评
     */
    const val WithoutBook = 5
    /**
     * 书籍摘录
     */
    const val BookDigest = 7
    /**
     * Deprecated constants stay defined, so their numbers remain taken and any use of them draws a
     * compiler warning.
     */
    @Deprecated("Deprecated")
    const val Article = 9
    const val Audio = 10
    @Deprecated("Deprecated")
    const val AudioReadingDay = 12
    const val AudioLecture = 13
    @Deprecated("Deprecated")
    const val Column = 14
    const val AudioNewLecture = 15
    const val MP = 16
    @Deprecated("Deprecated")
    const val ChatStory = 17
    const val KBReview = 18
    const val ComicChapterReview = 19
    const val SenseReview = 20
    /**
     * 章节评论
     */
    const val BookChapterReview = 21
    /**
     * 小说
     */
    @Deprecated("Deprecated")
    const val Fiction = 22
    /**
     * 视频
     */
    const val Video = 23
    const val Listening = 24
    const val HotBookmark = 25
    /**
     * RN页面
     */
    const val RN = 26
    const val ExternalDoc = 27
    /**
     * 特辑
     */
    const val Feature = 28
}
