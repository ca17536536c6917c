/*
 * Stores a chapter-list sync result. Each chapter item is serialized under its review id. A
 * book-level record then lists those review ids, the requested count, and whether any came back.
 * Both bookId and count params are required. A missing param, or a count that is not an integer,
 * throws DataSourceException 10002 before anything is written. No callback is returned.
 */
package com.tencent.calvaza.ds.sync

import com.tencent.calvaza.ds.error.DataSourceException
import com.tencent.calvaza.ds.json.KotlinxSerializer
import com.tencent.calvaza.ds.kv.BookRelatedMpChaptersContentKey
import com.tencent.calvaza.ds.kv.DataSourceLevelDB
import com.tencent.calvaza.ds.kv.DataSourceWriteBatch
import com.tencent.calvaza.ds.kv.ReviewRelatedMpInfoContentKey
import com.tencent.calvaza.ds.logger
import com.tencent.calvaza.ds.mp.LocalMpChapters
import com.tencent.calvaza.ds.mp.MpChapterList

class MpChaptersSyncUpdateAction(domain: MpChapterList, val params: PathWithParams) : SyncUpdateAction<MpChapterList>(domain) {
  override fun executeInBatch(levelDb: DataSourceLevelDB, batch: DataSourceWriteBatch): (() -> Unit)? {
    logger.info(TAG, "executeInBatch: $domain")
    val bookId = params.get("bookId")?.firstOrNull() ?: throw DataSourceException(10002, "no bookId param")
     val count = params.get("count")?.firstOrNull()?.toIntOrNull() ?: throw DataSourceException(10002, "no count param")

    // The review ids keep the order of domain.data.
    val mpReviewIds = domain.data.map { mpChapterItem ->
      val reviewId = mpChapterItem.reviewId
      batch.put(
        ReviewRelatedMpInfoContentKey(reviewId),
        KotlinxSerializer.encodeToString(mpChapterItem)
      )
      reviewId
    }

    // The flag is false for an empty result, yet the book record is still overwritten with an
    // empty list.
    val mpChapters = LocalMpChapters(mpReviewIds, count, mpReviewIds.isNotEmpty())

    batch.put(
      BookRelatedMpChaptersContentKey(bookId),
      KotlinxSerializer.encodeToString(mpChapters)
    )
    return null
  }

  companion object {
    private const val TAG = "MpChaptersSyncUpdateAction"
  }
}
