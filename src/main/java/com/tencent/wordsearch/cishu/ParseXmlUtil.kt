/*
 * Turns dictionary lookups into display text held in Means objects. contentParaphrase reads the
 * first JSON entry into a SearchContentBean and passes it to parseXmlContent, which has
 * TextRegexUtils parse the XML and then adds the source and language flag. parseToWordSearchResult
 * takes either a local or a network result and builds one text of pronunciations and meanings.
 * Along the way it records where each pronunciation sits in that text. appendSpell keeps those
 * recorded ranges in step with the StringBuilder, so it must write into the same builder that
 * becomes the content.
 */
package com.tencent.wordsearch.cishu

import android.util.Log
import com.tencent.calvaza.dictionary.local.DictionaryBaseResult
import com.tencent.calvaza.dictionary.local.DictionaryCCResult
import com.tencent.calvaza.dictionary.local.DictionaryECResult
import com.tencent.calvaza.dictionary.local.DictionaryLocalResult
import com.tencent.calvaza.dictionary.net.DictionaryQueryResult
import com.tencent.calvaza.dictionary.net.DictionaryResultInfo
import com.tencent.calvaza.reader.plugin.dictionary.cishu.Baike
import com.tencent.calvaza.reader.plugin.dictionary.cishu.Means
import com.tencent.calvaza.reader.plugin.dictionary.cishu.WordSearchResult
import com.tencent.calvaza.util.WRLog
import org.json.JSONException
import org.json.JSONObject

class ParseXmlUtil {
    companion object {
        private val logTag = "ParseXmlUtil"

        /**
         * Records the inclusive range of spell at the builder's current end, then appends it. For
         * example, with sb length 5 and the 3-character "hǎo", it records (5, 7). A null or blank
         * spell adds neither a range nor text.
         */
        private fun appendSpell(spell: String?, pinyinList: MutableList<Pair<Int, Int>>, sb: StringBuilder) {
            if (spell.isNullOrBlank()) {
                return
            }
            pinyinList.add(Pair(sb.length, sb.length + spell!!.length - 1))
            sb.append(spell)
        }

        /**
         * Blank content, or a missing or empty "entries" array, returns an empty Means. After a
         * JSONException the partly filled bean still goes to parseXmlContent, which returns empty
         * content while docXml is null.
         */
        @JvmStatic
        fun contentParaphrase(content: String, type: String): Means {
            if (content.isBlank()) {
                return Means("", null, null)
            }
            val searchContentBean = SearchContentBean()
            try {
                val entries = JSONObject(content).optJSONArray("entries")
                if (entries == null || entries.length() <= 0) {
                    return Means("", null, null)
                }
                // Only the first entry is read. If it is not an object, the bean stays empty.
                val firstItem = entries.optJSONObject(0)
                if (firstItem != null) {
                    searchContentBean.docXml = firstItem.optString("xml")
                    searchContentBean.docProvider = firstItem.optString("bookName")
                    val docSourceBuilder = StringBuilder("《")
                    val bookName = searchContentBean.docProvider
                    // Wraps the book name in 《》 and turns full-width parentheses into ASCII, so
                    // "词典（第7版）" becomes "《词典(第7版)》". A missing bookName gives "《》", because
                    // optString returns "" for it.
                    searchContentBean.docSource = docSourceBuilder.append(bookName).append("》").toString().replace('（','(').replace('）',')')
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            return parseXmlContent(searchContentBean, type)
        }

        @JvmStatic
        fun parseNetResult(networkQueryResult: DictionaryQueryResult, baike: Baike?) : WordSearchResult {
            return parseToWordSearchResult(networkQueryResult, baike)
        }

        /**
         * Only DictionaryLocalResult and DictionaryQueryResult are handled. Any other T yields
         * empty content and no ranges.
         */
        @JvmStatic
        fun<T> parseToWordSearchResult(originResult: T, baike: Baike?) : WordSearchResult {
            val result = StringBuilder()
            val pinyinList = arrayListOf<Pair<Int, Int>>()
            var isEn = false
            var isSingleSpell = false
            var resultExtra : Iterable<Any> = listOf()
            if (originResult is DictionaryLocalResult) {
                isEn = originResult.isEn
                if (isEn && !originResult.means.isEmpty()) {
                    // In English mode the first mean is cast to DictionaryECResult. British
                    // phonetics come before American, e.g. "[英][ə][美][ɚ]", and the combined string
                    // is tracked as a single range.
                    val ecResult = originResult.means[0] as DictionaryECResult
                    // True only for an EC translation that has neither American nor British
                    // phonetics.
                    isSingleSpell = ((ecResult.transType == DictionaryBaseResult.TransType.EC) &&
                            (ecResult.spell_am.isNullOrEmpty()) &&
                            (ecResult.spell_en.isNullOrEmpty()))
                    var spell = ""
                    if(!ecResult.spell_en.isNullOrEmpty()) {
                        spell += "[英][${ecResult.spell_en}]"
                    }
                    if (!ecResult.spell_am.isNullOrEmpty()) {
                        spell += "[美][${ecResult.spell_am}]"
                    }
                    appendSpell(spell, pinyinList, result)
                }
                resultExtra = originResult.means
            } else if (originResult is DictionaryQueryResult) {
                // Type 4 marks an English result.
                isEn = (originResult.type == 4)
                if (isEn) {
                    val messageEntity = originResult.message
                    // A null message leaves both checks true, so isSingleSpell becomes true. For
                    // non-English results the flag stays false, so the spell is appended.
                    isSingleSpell = messageEntity?.spell_am.isNullOrEmpty() && messageEntity?.spell_en.isNullOrEmpty()
                }
                // 处理拼音，无英文音标时不追加拼音
                if (!isSingleSpell) {
                    val spell = originResult.spell
                    appendSpell(spell, pinyinList, result)
                }

                // A null message or result falls back to an empty list.
                resultExtra = originResult.message?.result ?: emptyList<Any>()
            }

            // Each item becomes a (label, meaning) pair. A non-blank label is tracked as a range
            // after a break. The meaning follows, with a break before it only in non-English mode.
            // Items of unknown type become ("", "") and add nothing.
            resultExtra.forEach {
                val pair = if (it is DictionaryBaseResult) {
                    if (isEn) {
                        val entity = it as DictionaryECResult
                        Pair<String?, String?>(entity.category, entity.means)
                    } else {
                        val entity = it as DictionaryCCResult
                        Pair<String?, String?>(entity.wordSymbol, entity.dictMean)
                    }
                } else if (it is DictionaryResultInfo) {
                    if (isEn) {
                        // Part of speech is followed by a space; a blank part shows "· " instead.
                        val part = StringBuilder().let { partSB ->
                            if (it.part.isNullOrBlank()) {
                                partSB.append("· ")
                            } else {
                                partSB.append(it.part).append(" ")
                            }
                        }.toString()
                        Pair<String?, String?>(part, it.mean)
                    } else {
                        Pair<String?, String?>(it.spell, it.cNMeans)
                    }
                } else {
                    Pair("", "")
                }
                if (!pair.first.isNullOrBlank()) {
                    // 拼音增加一个换行
                    TextRegexUtils.addBr(result)
                    appendSpell(pair.first, pinyinList, result)
                }
                // The label is already appended when an empty meaning skips the rest.
                if (pair.second.isNullOrEmpty()) {
                    return@forEach
                }
                if (!isEn) {
                    // 英文释义不增加换行
                    TextRegexUtils.addBr(result)
                }
                result.append(pair.second)
            }
            // The third Means argument stays null, and docSource is not set on this path.
            return WordSearchResult(Means(result.toString(), pinyinList, null), baike, isSingleSpell)
        }

        @JvmStatic
        fun parseXmlContent(contentBean: SearchContentBean, type: String): Means {
            val means: Means
            val xml = contentBean.docXml
            if (xml != null) {
                // Newline characters are dropped before TextRegexUtils parses the markup.
                val replaceCrlf = xml.replace("\n","").replace("[\\r\\n\\t]", "")
                means = TextRegexUtils.parseWordStr(replaceCrlf, type)
                WRLog.log(Log.INFO, logTag, "xml解析结果:" + means.content)
                means.docSource = contentBean.docSource
                // isEn is true only when type is exactly "ENGLISH".
                means.isEn = (type == "ENGLISH")
            } else {
                means = Means("", null, null)
            }
            return means
        }
    }
}
