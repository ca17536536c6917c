/*
 * Extends Book with recommendation data: reason, market type, lecture info, rating detail, a
 * nested Book and a search count. The fastjson annotations map authorvid to the authorVid key, and
 * cloneFrom copies the extras only from another SuggestBook.
 */
package com.tencent.calvaza.model.customize

import com.alibaba.fastjson.annotation.JSONField
import com.tencent.calvaza.model.domain.Book
import moai.storage.Domain

open class SuggestBook : Book() {
    var reason: String? = null
    var marketType: Int = 0
    var lectureInfo: LectureInfo? = null
    var newRatingDetail: RatingDetail? = null
    var hints: String? = null
    var book: Book? = null
    var searchCount: Int = 0

  // JSON 中使用 authorVid 作为字段名
  @JSONField(name = "authorVid")
  override fun getAuthorvid(): Int {
    return super.getAuthorvid()
  }
  @JSONField(name = "authorVid")
  override fun setAuthorvid(authorVid: Int) {
    super.setAuthorvid(authorVid)
  }
  /**
   * After copying from a SuggestBook, lectureInfo and book are non-null: they are created if
   * missing and filled only when the source has them. reason and marketType are always
   * overwritten, even with null. newRatingDetail shares the source's object, or is kept when the
   * source has none.
   */
  override fun <T : Domain?> cloneFrom(from: T) {
        super.cloneFrom(from)
        if (from is SuggestBook) {
            val suggestBook = from as SuggestBook?
            reason = suggestBook!!.reason
            marketType = suggestBook.marketType
            if (lectureInfo == null) {
                lectureInfo = LectureInfo()
            }
            if (book == null) {
                book = Book()
            }
            suggestBook.book?.let {
                book?.cloneFrom(it)
            }
            suggestBook.lectureInfo?.let {
                lectureInfo?.covertFrom(it)
            }
            suggestBook.newRatingDetail?.let {
                newRatingDetail = suggestBook.newRatingDetail
            }
        }
    }

}
