package com.tencent.calvaza.home.view.reviewitem.view

/**
 * One tappable area of a review list item (header, content, quote, operator bar ...). Pressing
 * one area shows every visible area of the same review pressed, so the others are set through
 * setPressWithoutNotify, which does not pass the change on again.
 */
interface IReviewItemViewArea {
    fun setPressWithoutNotify(pressed: Boolean)
}
