@file:JvmName("CommentContentKt")

package com.tencent.calvaza.singlereviewservice.domain

/**
 * 转化的评论
 */
const val COMMENT_TYPE_TRANSFORM = -1

/**
 * 书评的评论
 */
const val COMMENT_TYPE_REVIEW = 0

/**
 * 书单的评论
 */
const val COMMENT_TYPE_BOOK_LIST = 1

/**
 * 评论的状态 - 已删除
 */
const val COMMENT_DEL_DELETE = 1

/**
 * 评论的状态 - 禁止发言
 */
const val COMMENT_DEL_FORBIDDEN = 2
