/*
 * Describes one user action on a review list as a mutable holder: type holds one of the TYPE_
 * codes below and the other fields carry what that action needs, filled in by ReviewEventHelper
 * before emission. Fields an action does not use keep their defaults.
 */
package com.tencent.calvaza.review

import com.tencent.calvaza.review.model.ReviewWithExtra

class ReviewListOperation(var type: Int) {

    /**
     * A default of 0 looks the same as a real first item, so a subscriber cannot tell an unset
     * position from position 0.
     */
    var targetReviewPosition = 0
    var targetCommentPosition = 0
    var targetUserPosition = 0
    var itemOffset = 0
    var itemHeight = 0
    var listViewItemPosition = 0
    /**
     * Starts as an empty list rather than null; in ReviewEventHelper only expandReview replaces
     * it.
     */
    var reviews: List<ReviewWithExtra> = ArrayList()
    var userId = 0
    var topic: String? = null
    var review: ReviewWithExtra? = null
    var refReview: ReviewWithExtra? = null

    companion object {
        /**
         * Codes are matched by value, so each must stay unique; 0 is the default and no
         * ReviewEventHelper method sends it.
         */
        const val TYPE_DEFAULT = 0

        const val TYPE_SHOW_DIALOG = 2

        /*
         * 加载之后的
         *
         */
        const val TYPE_LOAD_AFTER = 3

        /*
         * 加载以前的
         *
         */
        const val TYPE_LOAD_BEFORE = 19

        /*
         * 展开weread 的点评
         *
         */
        const val TYPE_EXPAND = 8

        /*
         * 查看点评
         *
         */
        const val TYPE_SHOW_REVIEW = 14

        /*
         * 查看引用的点评
         *
         */
        const val TYPE_GO_REF_REVIEW = 13

        /*
         * 查看讲书列表
         *
         */
        const val TYPE_GO_LECTURE_LIST = 18

        /*
         * 删除Review
         *
         */
        const val TYPE_DELETE_REVIEW = 7

        /*
         * 喜欢review
         *
         */
        const val TYPE_LIKE_REVIEW = 6

        /*
         * repost review
         *
         */
        const val TYPE_REPOST_REVIEW = 9

        /*
         * 查看书的详情
         *
         */
        const val TYPE_SHOW_BOOK_DETAIL = 5

        /*
         * 查看书的章节
         *
         */
        const val TYPE_SHOW_BOOK_CHAPTER = 4

        /*
         * 查看用户
         *
         */
        const val TYPE_SHOW_USER = 1

        /*
         * 跳转到review的详情
         *
         */
        const val TYPE_SHOW_REVIEW_DETAIL = 10

        /*
         * 显示评论编辑框
         *
         */
        const val TYPE_SHOW_COMMENT_EDITOR_NEW = 16

        /*
         * 直接增加一个评论给点评
         *
         */
        const val TYPE_COMMENT_REVIEW_NEW = 15
    }
}
