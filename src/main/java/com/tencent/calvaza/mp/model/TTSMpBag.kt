/*
 * Holds one speakable chunk of an MP review for TTS playback, identified by its MpTTSAudioKey and
 * start position. The companion builds and parses the '^'-separated utterance ids that tie spoken
 * text back to a book and paragraph index.
 */
package com.tencent.calvaza.mp.model

import com.google.common.base.Splitter
import com.tencent.calvaza.ds.tts.MpTTSAudioKey
import com.tencent.calvaza.tts.model.OrderedBag

class TTSMpBag(val mpKey: MpTTSAudioKey, val startPos: Int, queueIndex: Int): OrderedBag(mpKey, startPos) {
  val bookId: String
    get() = mpKey.bookId
  val reviewId: String
    get() = mpKey.reviewId

  var index = -1

  override val queueIndex = queueIndex

  /**
   * Carries the playback state over along with the constructor values, so the clone can stand in
   * for this bag in a queue.
   */
  public override fun clone(): TTSMpBag {
    return TTSMpBag(mpKey, startPos, this.queueIndex).also {
      it.utteranceId = this.utteranceId
      it.text = this.text
      it.ranges = this.ranges
      it.ssmlRanges = this.ssmlRanges
      it.index = this.index
      it.isLast = this.isLast
      it.isLast = this.isLast
      it.isLastContentBag = this.isLastContentBag
    }
  }

  override fun toString(): String {
    return "TTSMpBag(utteranceId='$utteranceId', text='$text', ranges=$ranges, bookId='$bookId', reviewId=$reviewId, index=$index, startPos=$startPos, isLast=$isLast)"
  }

  companion object {
    fun generateUtteranceId(bookId: String, pIndex: Int, text: String): String {
      // Only the first 10 characters of the text go into the id; for example, "Hello world!"
      // contributes "Hello worl".
      return if (text.length > 10) {
        "${bookId}^unused^$pIndex^${text.substring(0, 10)}"
      } else {
        "${bookId}^unused^$pIndex^${text}"
      }
    }
    fun getBookId(utteranceId: String): String? {
      return Splitter.on('^').splitToList(utteranceId).getOrNull(0)
    }
    fun getIndex(utteranceId: String): String? {
      // Segment 2 is the pIndex written by generateUtteranceId, returned as a string.
      return Splitter.on('^').splitToList(utteranceId).getOrNull(2)
    }
  }
}
