/*
 * Converts a downloaded book body into stored reader content, choosing the conversion by book
 * type, with results written through BookStorage.
 */
package com.tencent.calvaza

import com.tencent.calvaza.bookdownloadservice.domain.ConvertConfig
import com.tencent.calvaza.bookservice.domain.ParagraphConfig
import com.tencent.calvaza.bookservice.domain.ReadConfig
import com.tencent.calvaza.reader.convert.ReaderConvert
import com.tencent.calvaza.storage.BookStorage
import com.tencent.calvaza.storage.BookType
import kotlin.jvm.functions.Function3
import okhttp3.ResponseBody
import retrofit2.Response

object BookDownloadConvertAction : Function3<Pair<Response<ResponseBody>, ByteArray>, ConvertConfig, BookType,
        Unit> {
    override fun invoke(
            chapterResp: Pair<Response<ResponseBody>, ByteArray>,
            convertConfig: ConvertConfig,
            bookType: BookType
    ) {
        val response = chapterResp.first
        val md5 = chapterResp.second
        // Only EPUB takes the unzip path, and any other BookType falls through to the tar path.
        if (bookType == BookType.EPUB) {
            // A fresh ReadConfig is built on each call, so the paragraph config comes from its
            // defaults.
            val globalConfig = ReadConfig()
            ReaderConvert.unzipEPUB(response, md5, convertConfig, BookStorage,
                    ParagraphConfig.generateConfig(globalConfig, null))
        } else {
            // The byte array from the pair is used only on the EPUB path.
            ReaderConvert.untarTXT(response, convertConfig, BookStorage)
        }
    }
}
