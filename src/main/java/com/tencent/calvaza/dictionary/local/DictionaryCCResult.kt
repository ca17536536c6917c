/*
 * Holds one local dictionary entry as raw string fields, and exposes two derived values whose
 * source field depends on the integer type code.
 */
package com.tencent.calvaza.dictionary.local

class DictionaryCCResult : DictionaryBaseResult() {
    var name: String? = null
    var mark: String? = null
    var ampersand: String? = null
    var sharp: String? = null
    var percent: String? = null
    var backslash: String? = null
    var polo: String? = null
    var star: String? = null
    /**
     * Defaults to None (0), so until it is set, dictMean returns an empty string and wordSymbol
     * returns ampersand.
     */
    var type = None
    var sentence: String? = null

    companion object {
        private const val None = 0
        private const val Word = 1
        private const val Words = 2
        private const val Phrase = 3
    }
    val wordSymbol: String?
        get() = if (type == Phrase) {
            percent
        } else {
            ampersand
        }
    /**
     * Type 1 reads sentence, 2 reads backslash and 3 reads sharp; any other value returns ""
     * rather than null.
     */
    val dictMean: String?
        get() = when(type) {
            Word -> sentence
            Words -> backslash
            Phrase -> sharp
            else -> ""
        }
}
