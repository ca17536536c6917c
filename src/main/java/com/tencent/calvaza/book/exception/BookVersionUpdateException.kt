/*
 * Carries a book version, empty until set after construction.
 */
package com.tencent.calvaza.book.exception

class BookVersionUpdateException : RuntimeException() {
    var bookVersion = ""

}
