/*
 * Enumerates three underline kinds: REVIEW, BOOKMARK and BOOKMARK_REVIEW.
 */
package com.tencent.calvaza.reader.container.viewmodel

enum class UnderLineType {
    REVIEW,
    BOOKMARK,
    BOOKMARK_REVIEW
}
