/*
 * Names the three kinds of photo identifier: book, album and feedback.
 */
package com.tencent.calvaza.cos

enum class PhotoIdentifierType {
    BOOK, ALBUM, FEEDBACK
}
