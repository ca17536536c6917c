/*
 * Mutable holder for a photo's URL, ids, type and size; type defaults to BOOK.
 */
package com.tencent.calvaza.cos

import com.tencent.calvaza.review.domain.PhotoIdentifierType

class PhotoIdentifier {
    var url: String = ""
    var bookId: String = ""
    var identifier: String = ""
    var albumId: String = ""
    var type: PhotoIdentifierType = PhotoIdentifierType.BOOK
    var height: Int = 0
    var width: Int = 0
}
