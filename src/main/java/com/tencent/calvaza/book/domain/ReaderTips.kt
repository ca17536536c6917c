package com.tencent.calvaza.book.domain

/**
 * The reader's tips of a book as the server sends them; the comic reader's fuller twin
 * (reader.domain.ReaderTips) extends it with banners and incentives.
 */
open class ReaderTips {
    var bookId = ""

    var shareChapterTips: String? = null

    var lectureTips: String? = null

    /**
     * Nullable Ints tell absent apart from 0, unlike the trial flags below, which default to 0.
     */
    var payingType: Int? = null

    var translationFreeTrialActive = 0

    var cht2sFreeTrialActive = 0

    var showLastPageShareTips = 0

    var canFreeRead: Int? = null

    var readAfterPay: Int? = null

    /**
     * Any nonzero value enables the tips, not only 1.
     */
    fun canShowShareReadingTips(): Boolean {
        return showLastPageShareTips != 0
    }

    /**
     * Leaves out bookId and showLastPageShareTips.
     */
    override fun toString(): String {
        return "ReaderTips:" + "{" +
                "shareChapterTips=" + shareChapterTips +
                "," +
                "lecture=" + lectureTips +
                "," +
                "payingType=" + payingType +
                "," +
                "translationFreeTrialActive=" + translationFreeTrialActive +
                "," +
                "cht2sFreeTrialActive=" + cht2sFreeTrialActive +
                "," +
                "canFreeRead=" + canFreeRead +
                "," +
                "readAfterPay:" +
                readAfterPay
    }
}
