/*
 * Integer codes for kinds of review, kept as compile-time constants so they can feed annotation
 * arguments. The numbering has gaps, and some codes are marked deprecated but remain defined.
 */
package com.tencent.calvaza.model.domain

object ReviewType {
    const val Unknown = 0
    const val Discuss = 1
    const val Favorite = 2
    const val Reading = 3
    const val Recommend = 4
    const val WithoutBook = 5
    /**
     * The codes jump from 5 to 7, so 6 is not assigned.
     */
    const val BookDigest = 7
    @Deprecated("")
    const val Article = 9
    const val Audio = 10
    @Deprecated("")
    const val AudioReadingDay = 12
    const val AudioLecture = 13
    @Deprecated("")
    const val Column = 14
    const val AudioNewLecture = 15
    const val MP = 16
    @Deprecated("")
    const val ChatStory = 17
    const val KBReview = 18
    const val ComicChapterReview = 19
    const val SenseReview = 20
    const val BookChapterReview = 21
    @Deprecated("")
    const val Fiction = 22
    const val Video = 23
    const val Listening = 24
    const val HotBookmark = 25
    const val RN = 26
    const val ExternalDoc = 27
    const val Feature = 28

}
