/*
 * Holds a query result's message body: the word, two pronunciations and the result blocks.
 */
package com.tencent.calvaza.dictionary.net

class DictionaryResultMessage {
    var word_name: String? = null
    var spell_en: String? = null
    var spell_am: String? = null
    var result: List<DictionaryResultInfo>? = null
    /**
     * Empty when both pronunciations are blank and result is null, empty or made only of blocks
     * whose isEmpty is true; word_name is not checked.
     */
    fun isEmpty(): Boolean{
        return (spell_en.isNullOrBlank()&&spell_am.isNullOrBlank()
                &&(( result==null || result?.isEmpty()!!) ||
                result?.all { it.isEmpty()}!!))
    }
    override fun toString(): String {
        return "DictionaryResultMessage(word_name=$word_name, spell_en=$spell_en, spell_am=$spell_am, result=$result)"
    }

}
