/*
 * Works out which TranslateMode to show for a book by reading its otherType JSON. A null or
 * invalid book, an empty otherType, a parse failure and a missing epub entry all give
 * NONE_TRANSLATE. Otherwise the first epub entry's flags pick the mode, and the Chinese-script
 * fields take precedence over the foreign translation fields.
 */
package com.tencent.calvaza.book.domain

import android.text.TextUtils
import com.alibaba.fastjson.JSON
import com.tencent.calvaza.book.validBook
import com.tencent.calvaza.model.domain.Book

object TranslateHelper {
    fun showingTranslateMode(book: Book?): TranslateMode {
        var translateMode: TranslateMode = TranslateMode.NONE_TRANSLATE
        if (book == null || !book.validBook()) {
            return translateMode
        }
        if (book.otherType != null && !TextUtils.isEmpty(book.otherType)) {
            // Parsing and filtering both count as failure and fall back to no translation
            val o = runCatching {
                // Only the first entry whose type is epub is used, and any later epub entries are
                // ignored.
                JSON.parseArray(
                    book.otherType,
                    BookOtherType::class.java
                ).filter { it.type == "epub" }.firstOrNull()
            }
            if (!o.isSuccess) {
                return translateMode
            }
            val filterList: BookOtherType? = o.getOrNull()
            if (filterList == null) {
                return translateMode
            }
            val bookOtherType = filterList
            // cht2sShowType is checked first, so when it and showType are both true,
            // translateStatus is never read. For example, cht2sShowType true with cht2sStatus
            // "traditional" gives TRADITION_HIDE_TRANSLATE.
            translateMode = if (bookOtherType.cht2sShowType) {
                if (bookOtherType.cht2sStatus == "simplified") {
                    TranslateMode.TRADITION_SHOW_TRANSLATE
                } else if (bookOtherType.cht2sStatus == "traditional") {
                    TranslateMode.TRADITION_HIDE_TRANSLATE
                } else {
                    TranslateMode.NONE_TRANSLATE
                }
            } else if (bookOtherType.showType) {
                // Any status other than "open" or "close" falls through to NONE_TRANSLATE, even
                // though showType is true.
                if (bookOtherType.translateStatus == "open") {
                    TranslateMode.FOREIGN_SHOW_TRANSLATE
                } else if (bookOtherType.translateStatus == "close") {
                    TranslateMode.FOREIGN_HIDE_TRANSLATE
                } else {
                    TranslateMode.NONE_TRANSLATE
                }
            } else {
                TranslateMode.NONE_TRANSLATE
            }
        }
        return translateMode
    }
}
