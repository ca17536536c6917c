/*
 * An immutable pair of content text and the isCommentWithRepost flag.
 */
package com.tencent.calvaza.review.domain

class Draft(val content: String, val isCommentWithRepost: Boolean) {

}
