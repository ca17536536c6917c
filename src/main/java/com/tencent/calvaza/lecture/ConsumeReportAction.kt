/*
 * Lets implementers keep a set of consumption keys already reported; the default consumeReport
 * does nothing.
 */
package com.tencent.calvaza.lecture

interface ConsumeReportAction {
    /**
     * 已上报过的消费记录
     */
    val mConsumeReported: MutableSet<String>

    /**
     * 上报消费，默认不做处理
     */
    fun consumeReport(
        bookId: String,
        chapterUid: Int,
        price: Int,
        payType: Int,
    ) {
    }
}
