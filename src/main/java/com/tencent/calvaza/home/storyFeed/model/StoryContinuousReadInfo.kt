/*
 * Identifies a story to continue reading by review, title, book and chapter.
 */
package com.tencent.calvaza.home.storyFeed.model

import androidx.compose.runtime.internal.StabilityInferred

@StabilityInferred(parameters = 0)
class StoryContinuousReadInfo(
    var reviewId: String,
    var title: String,
    var bookId: String,
    var chapterUid: Int,
)
