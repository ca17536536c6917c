/*
 * Lists three photo identifier kinds: BOOK, ALBUM and FEEDBACK.
 */
package com.tencent.calvaza.review.domain

enum class PhotoIdentifierType {
    BOOK, ALBUM, FEEDBACK;
}
