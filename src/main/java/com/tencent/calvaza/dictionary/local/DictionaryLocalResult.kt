/*
 * Pairs a list of dictionary meanings with the isEn flag.
 */
package com.tencent.calvaza.dictionary.local

class DictionaryLocalResult(var means: List<DictionaryBaseResult>,
                                                       var isEn: Boolean) {

}
