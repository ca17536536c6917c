/*
 * The final lookup result: means and baike, plus the SDK and service timings and any SDK exception
 * for metrics.
 */
package com.tencent.calvaza.reader.plugin.dictionary.cishu

class WordSearchResult(var means: Means?, var baike: Baike?, var isTranslate: Boolean = false) {
    var cishuTime: Long = 0                    // 辞书查词时间
    var sougouTime: Long = 0                   // 百科查词时间
    var cishuException: Throwable? = null      // 辞书异常
}
