/*
 * Clears the EPUB parser's CSS cache for a key, passing the nullable key on unchanged.
 */
package com.tencent.calvaza

import com.tencent.calvaza.reader.parser.epub.EPubParser
import kotlin.jvm.functions.Function1

object ChapterCssCacheClearer : Function1<String?, Unit> {
    override fun invoke(key: String?) {
        EPubParser.clearCssCache(key)
    }
}
