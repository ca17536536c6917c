/*
 * Holds a mutable list of word strings that starts empty.
 */
package com.tencent.calvaza.book.domain

class RemindWords {
    var words: MutableList<String> = arrayListOf()
}
