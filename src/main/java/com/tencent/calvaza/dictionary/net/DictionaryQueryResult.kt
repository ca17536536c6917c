/*
 * Holds a parsed dictionary query response: status, source, a type code matching the TYPE_
 * constants, the baike fields and the message body.
 */
package com.tencent.calvaza.dictionary.net

class DictionaryQueryResult {

  var status = 0
  var source = 0
  var type = 0
  var baike: String? = null
  var baikeUrl: String? = null

  companion object {
    const val TYPE_WORD = 1
    const val TYPE_TERMS = 2
    const val TYPE_PHRASE = 3
    const val TYPE_EN = 4
  }
  /**
   * Builds the pronunciation text from message, with spell_en first and then spell_am. Each
   * appears as a bracketed label followed by its bracketed value. Null or empty parts are skipped,
   * so the result is "" when both are missing.
   */
  val spell: String get() {
    val spellString = StringBuilder()
    if (message?.spell_en?.isNotEmpty() == true) {
      spellString.append("[英][${message?.spell_en}]")
    }
    if (message?.spell_am?.isNotEmpty() == true) {
      spellString.append("[美][${message?.spell_am}]")
    }
    return spellString.toString()
  }

  var message: DictionaryResultMessage? = null
  override fun toString(): String {
    return "DictionaryQueryResult(status=$status, source=$source, type=$type, baike=$baike, baikeUrl=$baikeUrl, message=$message)"
  }

}
