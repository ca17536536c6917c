/*
 * A BookProgressInfo with its own readUpdateTime and totalReadingTime; toString prints
 * readUpdateTime as epoch millis, or -1 when it is null.
 */
package com.tencent.calvaza.reportservice.domain

import com.tencent.calvaza.kvDomain.customize.progress.BookProgressInfo
import java.util.Date

class ReadProgressInfo : BookProgressInfo() {
  var readUpdateTime: Date? = null
  var totalReadingTime: Long = 0

  override fun toString(): String {
    return "ReadProgressInfo(readUpdateTime=${readUpdateTime?.time ?: -1L}, " +
            "chapterUid=$chapterUid, chapterOffset=$chapterOffset, appId=$appId, summary=$summary," +
            " totalReadingTime=$totalReadingTime)"
  }
}
