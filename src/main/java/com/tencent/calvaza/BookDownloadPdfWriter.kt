/*
 * Writes a downloaded PDF response to a file for the given book through PdfFileUtil.
 */
package com.tencent.calvaza

import com.tencent.calvaza.chapter.domain.LoadingProgress
import com.tencent.calvaza.pdf.PdfFileUtil
import kotlin.jvm.functions.Function3
import okhttp3.ResponseBody
import retrofit2.Response
import rx.Subscriber

object BookDownloadPdfWriter : Function3<Response<ResponseBody>, String, Subscriber<in LoadingProgress>, Unit> {
    override fun invoke(response: Response<ResponseBody>, bookId: String, subscriber: Subscriber<in LoadingProgress>) {
        // The subscriber is passed along for LoadingProgress updates, and its in-projection means
        // a subscriber of any supertype of LoadingProgress fits.
        PdfFileUtil.write2File(response, bookId, subscriber)
    }
}
