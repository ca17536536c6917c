/*
 * Decides whether a PDF book may be force transformed by checking its id against the blackList
 * stored in KVPdfCanTrans.
 */
package com.tencent.calvaza

import android.util.Log
import com.tencent.calvaza.kvDomain.generate.KVPdfCanTrans
import com.tencent.calvaza.util.WRLog
import kotlin.jvm.functions.Function1

object PdfForceTransformChecker : Function1<String, Boolean> {
    override fun invoke(bookId: String): Boolean {
        var result = false
        try {
            // Converting to a set drops duplicate ids, and membership is an exact string match.
            result = KVPdfCanTrans().blackList.toSet().contains(bookId)
        } catch (e: Throwable) {
            // a failed lookup counts as not blacklisted
        }
        // The result is logged at error level on every call, whether true or false.
        WRLog.log(Log.ERROR, "PdfBookDetailFragment", "canForceTransformPdf $result")
        return result
    }
}
