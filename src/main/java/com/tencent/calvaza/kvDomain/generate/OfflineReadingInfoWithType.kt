/*
 * Adds defaulted mutable fields to OfflineReadingInfo. _reportType starts at 1; the others start
 * at zero, false, empty or null.
 */
package com.tencent.calvaza.kvDomain.generate

import com.tencent.calvaza.model.domain.OfflineReadingInfo

class OfflineReadingInfoWithType : OfflineReadingInfo() {
  var _curType: String? = null
  var _recordTime: Long = 0

  var _chapterProgress: Int = 0

  var _reportType: Int = 1

  var _reviewId: String = ""

  var _ttsVoiceType: Int = 0

  var _isAutoRead: Boolean = false

  var _wordCount: Int = 0
}
