/*
 * Lists the four book types that storage code can distinguish between.
 */
package com.tencent.calvaza.storage

enum class BookType {
    TXT,
    EPUB,
    JSON,
    PDF

}
