/*
 * Serializable comment page with count, list and commentsHasMore as Int; parent, topComments and
 * hotComments are var, so they can be set after decoding.
 */
package com.tencent.calvaza.ds.read.comment.dm

import kotlinx.serialization.Serializable

@Serializable
data class CommentLoadMoreResult(
    val commentsCount: Int = 0,
    val comments: List<CommentContent> = emptyList(),
    val commentsHasMore: Int = 0,

    var parent: CommentContent? = null,
    var topComments: List<CommentContent> = emptyList(),
    var hotComments: List<CommentContent> = emptyList()
)
