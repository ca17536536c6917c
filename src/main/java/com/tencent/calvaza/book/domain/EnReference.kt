/*
 * Pairs a uid, defaulting to Int.MIN_VALUE, with a list of texts that starts empty.
 */
package com.tencent.calvaza.book.domain

class EnReference {
    var uid = Int.MIN_VALUE

    var texts: List<String> = arrayListOf()
}
