/*
 * Adds boolean checks for each PhotoIdentifierType value, as extension properties and as
 * call-style functions.
 */
package com.tencent.calvaza.cos

import com.tencent.calvaza.review.domain.PhotoIdentifierType

val PhotoIdentifierType.isBook: Boolean
    get() = this == PhotoIdentifierType.BOOK

val PhotoIdentifierType.isFeedback: Boolean
    get() = this == PhotoIdentifierType.FEEDBACK

val PhotoIdentifierType.isAlbum: Boolean
    get() = this == PhotoIdentifierType.ALBUM

/** Call forms of the checks above, as the uploader uses them: `isBook(type)`. */
@JvmName("isBookType")
fun isBook(type: PhotoIdentifierType): Boolean = type.isBook

/**
 * The property's getter already compiles to isFeedback(PhotoIdentifierType), so the function needs
 * a distinct JVM name.
 */
@JvmName("isFeedbackType")
fun isFeedback(type: PhotoIdentifierType): Boolean = type.isFeedback

@JvmName("isAlbumType")
fun isAlbum(type: PhotoIdentifierType): Boolean = type.isAlbum
