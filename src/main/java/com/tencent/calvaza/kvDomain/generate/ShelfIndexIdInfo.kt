/*
 * Holds a book id and an index type, defaulting to IndexIdType.Book.
 */
package com.tencent.calvaza.kvDomain.generate

class ShelfIndexIdInfo {
  var bookId: String = ""

  var type: Int = IndexIdType.Book.type
}
