/*
 * A reading report body that adds the last chapter position (uid, index and offset) to the base
 * fields.
 */
package com.tencent.calvaza.reportservice.domain

// 阅读上报的body
class BookReadPostBody(bookId: String,
                       bookVersion: Int) : BaseBookReadPostBody(bookId, bookVersion) {

  var chapterUid: Int = 0  // 上次阅读到的章节的uid
  var chapterIdx: Int = 0  // 上次阅读到的章节的index
  var chapterOffset: Long = 0  //上次阅读到的章节的offset

  /**
   * Puts the chapter fields first and leaves out all timing fields except readingTime, as well as
   * device and signature data.
   */
  override fun toString(): String {
    return "BookReadPostBody( chapterUid=$chapterUid, chapterIdx=$chapterIdx, " +
            "chapterOffset=$chapterOffset, bookId='$bookId', " +
            "bookVersion=$bookVersion, summary='$summary', " +
            "progress=$progress, readingTime=$readingTime, " +
            "isResendReadingInfo=$resendReadingInfo,)"
  }

}
