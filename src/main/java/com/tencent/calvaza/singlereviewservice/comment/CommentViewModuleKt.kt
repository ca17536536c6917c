/*
 * Defines the view types and fixed row ids of the comment list, the divider alignment modes, and a
 * helper that turns a Review into a Comment for display.
 */
@file:JvmName("CommentViewModuleKt")

package com.tencent.calvaza.singlereviewservice.comment

import com.tencent.calvaza.model.domain.Comment
import com.tencent.calvaza.model.domain.Review

const val COMMENT_MODULE_TYPE_COUNT = 8

/** 占位视图.  */
const val TYPE_EMPTY = 4
/**
 * The ids put a value in the upper 32 bits and a small one in the lower. The four ids with 7 in
 * the upper bits use low values 0, 1, 2 and 3, and each divider row adds its index to 3.
 */
const val ID_EMPTY = 0x7L shl 32

/** 主加载中视图.  */
const val TYPE_LOADING_MAIN = 2
const val ID_LOADING_MAIN = (0x7L shl 32) or 0x1L

/** 次加载中视图 */
const val TYPE_LOADING_SUB = 3
const val ID_LOADING_SUB = 0x2L shl 32

/** 分割线.  */
const val TYPE_DIVIDER = 7
const val ID_DIVIDER = (0x7L shl 32) or 0x3L

/** 占位符.  */
const val TYPE_GAP = 8
const val ID_GAP = 0x8L shl 32

/** 更多或收起视图.  */
const val TYPE_MORE = 5
const val ID_MORE = 0x4L shl 32

/** Header评论视图.  */
const val TYPE_HEADER = 6
const val ID_HEADER = (0x7L shl 32) or 0x2L

/** 标题a视图.  */
const val TYPE_TITLE = 1
const val ID_TITLE_HOT = 0x6L shl 32

/** 标题b视图.  */
const val ID_TITLE_PRESENT = (0x6L shl 32) or 0x1L

/** 普通评论视图.  */
const val TYPE_NORMAL = 0

const val COMMENT_DIVIDER_ALIGN_TYPE_NONE = 0
const val COMMENT_DIVIDER_ALIGN_TYPE_TITLE = 1
const val COMMENT_DIVIDER_ALIGN_TYPE_AVATAR = 2


/**
 * Copies only author, creation time, like state, like count and content; every other Comment field
 * keeps its default.
 */
internal fun parseReviewToViewComment(review: Review) = Comment().also {
    it.author = review.getAuthor()
    it.createTime = review.createTime
    it.isLike = review.isLike
    it.likesCount = review.likesCount
    it.content = review.content
}
