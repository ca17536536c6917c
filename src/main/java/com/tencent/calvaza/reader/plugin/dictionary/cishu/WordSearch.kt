/*
 * Looks up a word in two sources at once, merges the answers into one WordSearchResult, and falls
 * back to a local dictionary. searchWordAndBaike zips the DictionaryService network query, which
 * also supplies the baike text, with the cihai SDK search. Both streams turn their errors into
 * values, so one failing source does not fail the zip. searchWord picks a type from the word's
 * characters, bridges the SDK callback through a PublishSubject, and parses the returned XML into
 * Means. Each step logs its elapsed milliseconds, and the timings and any SDK error are copied
 * onto the final result.
 */
package com.tencent.calvaza.reader.plugin.dictionary.cishu

import android.content.Context
import android.util.Log
import com.cihai.wordsearchlib.search.WordSearchCallback
import com.cihai.wordsearchlib.search.WordSearchContentBean
import com.cihai.wordsearchlib.search.WordSearchManager
import com.tencent.calvaza.dictionary.DictionaryService
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.util.WRLog
import com.tencent.wordsearch.cishu.ParseXmlUtil
import rx.Observable
import rx.subjects.PublishSubject

object WordSearch {
    const val CHINESE = "WORDS"
    const val ENGLISH = "ENGLISH"
    internal const val TAG = "WordSearch"

    /**
     * This SDK payload means no entries, so onSuccess treats it like blank content and emits an
     * empty string.
     */
    private const val EMPTY_CONTENT = "{\"entries\":[]}"

    var searchWord: String = ""
    var bookId: String = ""

    /**
     * This fallback runs on the calling thread, since queryLocalDictionary returns directly. An
     * empty means list is only logged, and parsing still runs with the given baike.
     */
    fun queryLocal(word: String, baike: Baike?): WordSearchResult {
        val localQueryStartTime = System.currentTimeMillis()
        val localResult = WRKotlinService.of(DictionaryService::class.java).queryLocalDictionary(word)
        if (localResult.means.isEmpty()) {
            WRLog.log(Log.INFO, TAG, "query local word $word no result")
        }
        val result = ParseXmlUtil.parseToWordSearchResult(localResult, baike)
        WRLog.log(Log.INFO, TAG, "queryLocal 查词时间：${System.currentTimeMillis() - localQueryStartTime}")
        return result
    }

    fun searchWordAndBaike(context: Context, word: String): Observable<WordSearchResult> {
        val startTime = System.currentTimeMillis()
        // Pairs each service response with its elapsed time. Any error becomes a single null, so
        // the zip still gets a value from this side.
        val queryObs = WRKotlinService.of(DictionaryService::class.java)
                .query(word)
                .map {
                    val queryTime = System.currentTimeMillis() - startTime
                    WRLog.log(Log.INFO, TAG, "百科 查词时间：$queryTime")
                    it to queryTime
                }
                .onErrorResumeNext(Observable.just(null))

        // An SDK failure becomes a CiShuResult with null content that keeps the exception. It then
        // reaches the metrics instead of ending the stream.
        val cishuObs = searchWord(context, word)
                .map {
                    val cishuTime = System.currentTimeMillis() - startTime
                    CiShuResult(means = it, time = cishuTime, exception = null)
                }
                .onErrorResumeNext {e ->
                    Observable.fromCallable {
                        CiShuResult(
                                means = Means(content = null, pinyinList = null, docSource = null),
                                time = System.currentTimeMillis() - startTime,
                                exception = e)
                    }
                }

        return Observable.zip(
                queryObs,
                cishuObs,
                { dictionary, ciShuResult ->
                    val baike = if (dictionary != null) {
                        Baike(dictionary.first.baike, dictionary.first.baikeUrl)
                    } else {
                        null
                    }

                    // A value of -1 marks that the service query produced no response.
                    val dictionaryTime = dictionary?.second ?: -1L

                    WRLog.log(Log.INFO, TAG, "辞书+百科 查词时间：${System.currentTimeMillis() - startTime}")

                    // The sources are tried in priority order: non-blank SDK content first, then a
                    // service response with status 1 and a message, then the local dictionary. For
                    // example, if the SDK fails and the service returns status 0, the local query
                    // runs.
                    if (ciShuResult.means.content != null &&
                            !ciShuResult.means.content.isNullOrBlank()) {
                        // 查词网络版命中
                        WordSearchResult(means = ciShuResult.means, baike = baike, isTranslate = false)
                    } else if (dictionary != null &&
                            dictionary.first.status == 1 &&
                            dictionary.first.message != null) {
                        ParseXmlUtil.parseNetResult(dictionary.first, baike)
                    } else {
                        // 查词本地版
                        queryLocal(word, baike)
                    }.apply {
                        // 观察指标
                        cishuTime = ciShuResult.time
                        // Timings and the SDK exception are set on whichever branch's result was
                        // chosen, so a hit in one source still records how the others went.
                        cishuException = ciShuResult.exception
                        sougouTime = dictionaryTime
                    }
                }
        )
    }

    /**
     * The type is computed once and used for both the SDK call and parsing, so the two always
     * agree.
     */
    fun searchWord(context: Context, word: String): Observable<Means> {
        val type = getType(word)
        return searchWithType(context, word, type, "").map { parseContent(it, type) }
    }

    private fun searchWithType(context: Context, w: String, type: String, params: String): Observable<String> {
        val startTime = System.currentTimeMillis()
        // The search starts inside this call, not on subscription. The subject passes on only the
        // events that arrive after a subscriber attaches.
        val resultPublish = PublishSubject.create<String>()
        WRLog.log(Log.INFO, TAG, "查询类型: $type")
        try {
            WordSearchManager.getInstance().sdkSearchContent(context, w, object : WordSearchCallback {
                override fun onFailed(errorCode: Int, message: String?) {
                    WRLog.log(Log.ERROR, TAG, errorCode.toString() + ":" + message)
                    // A null message becomes an empty string, because the exception requires a
                    // non-null message.
                    resultPublish.onError(DictSearchException(errorCode, message ?: ""))
                }

                override fun onSuccess(contentBean: WordSearchContentBean) {
                    // Blank content and EMPTY_CONTENT both become "", so the parser receives the
                    // same empty input for either case.
                    val result = if (contentBean.content.isNullOrBlank() || contentBean.content == EMPTY_CONTENT) {
                        ""
                    } else {
                        contentBean.content
                    }
                    WRLog.log(Log.INFO, TAG, "辞书回调 查词时间：${System.currentTimeMillis() - startTime}")
                    resultPublish.onNext(result)
                    // Completing after the single value lets zip in searchWordAndBaike finish.
                    resultPublish.onCompleted()
                }
            }, type, params)
        } catch (e: Exception) {
            WRLog.log(Log.ERROR, TAG, e.toString())
            // A synchronous throw from the SDK call is routed into the stream as an error, so
            // searchWordAndBaike's error handler covers it too.
            resultPublish.onError(RuntimeException(e))
        }

        return resultPublish
    }

    /**
     * Returns CHINESE as soon as any character lies in U+4E00 to U+9FA5, and ENGLISH otherwise.
     * For example, "ab中" gives CHINESE, while "abc" or an empty string gives ENGLISH.
     */
    fun getType(word: String): String {
        for (i in 0 until word.length) {
            val charAt = word[i]
            if ('\u4e00' <= charAt && charAt < '\u9fa6')
                return CHINESE
        }
        return ENGLISH
    }

    /**
     * Runs inside searchWord's map on the thread that emits the SDK result, and logs only the
     * parse duration.
     */
    private fun parseContent(xmlContent: String, type: String): Means {
        val startParseTime = System.currentTimeMillis()
        val means = ParseXmlUtil.contentParaphrase(xmlContent, type)
        val parseTime = System.currentTimeMillis() - startParseTime
        WRLog.log(Log.INFO, TAG, "parseXml 查词时间：$parseTime")
        return means
    }

}
