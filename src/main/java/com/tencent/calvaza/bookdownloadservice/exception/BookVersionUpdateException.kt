/*
 * Exception for a changed book version; bookVersion stays empty unless the thrower sets it.
 */
package com.tencent.calvaza.bookdownloadservice.exception

class BookVersionUpdateException : RuntimeException() {
    var bookVersion: String = ""
}
