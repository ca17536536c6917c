package com.tencent.calvaza.kvDomain.generate

/**
 * What an entry of the shelf's index list (ShelfIndexIdInfo.type) stands for; the shelf sync keeps
 * the book entries. The numbers are the server's.
 */
enum class IndexIdType(val type: Int) {
    Book(0),
}
