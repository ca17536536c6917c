package com.tencent.calvaza.cos

import com.tencent.calvaza.review.domain.PhotoIdentifierType

/**
 * Each check compares against a single enum constant.
 */
val PhotoIdentifierType.isBook: Boolean
    get() = this == PhotoIdentifierType.BOOK

val PhotoIdentifierType.isFeedback: Boolean
    get() = this == PhotoIdentifierType.FEEDBACK

val PhotoIdentifierType.isAlbum: Boolean
    get() = this == PhotoIdentifierType.ALBUM
