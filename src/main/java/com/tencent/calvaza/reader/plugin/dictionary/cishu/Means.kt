/*
 * A parsed definition with nullable content, a list of pinyin integer pairs, a source, and an isEn
 * flag.
 */
package com.tencent.calvaza.reader.plugin.dictionary.cishu

import kotlin.Pair

class Means(var content:String?, var pinyinList: List<Pair<Int, Int>>?, var docSource:String?, var isEn: Boolean = false)
