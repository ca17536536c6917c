/*
 * Declares two file-private constants, a true flag and a log tag.
 */
package com.tencent.calvaza.review.detail.fragment

private const val FLAG_ADD_AFTER_TO_COMMENT = true

private val TAG = "MultiCommentListViewModule"
