package com.tencent.calvaza.dictionary.net

/**
 * One meaning of a dictionary entry, an item of the "means" list that DictionaryResultInfo reads
 * from the server's JSON.
 */
class DictionaryResultMean {
    var mean: String? = null

    override fun toString(): String {
        return "DictionaryResultMean(mean=$mean)"
    }
}
