/*
 * Extends ReaderStorageInterface with a check for whether a book's chapter list is cached.
 */
package com.tencent.calvaza.storage

/**
 * BookStorage的接口
 */
interface BookStorageInterface : ReaderStorageInterface {
    fun hasBookCache(bookId: String): Boolean;
}
