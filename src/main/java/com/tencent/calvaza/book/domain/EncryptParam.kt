/*
 * Holds a token with its timestamp, empty and zero by default.
 */
package com.tencent.calvaza.book.domain

class EncryptParam{
    var token = ""
    var timestamp = 0L

}
