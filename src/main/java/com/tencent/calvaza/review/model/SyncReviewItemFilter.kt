/*
 * Filter for a synced review reply. It stores the reply only when its sync key is newer than the
 * known one, and passes the reply on in every case. Inside one database transaction it stores the
 * new sync key under the review id and saves the review through the service. When the reply has a
 * positive book review count, it also updates that book's list total if the total differs. After
 * the transaction, it sends a crash report if the repost and reference counts do not match the
 * list lengths.
 */
package com.tencent.calvaza.review.model

import android.util.Log
import com.tencent.calvaza.listinfo.ListInfoService
import com.tencent.calvaza.model.domain.ListInfo
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.review.book.model.WonderfulBookReviewList
import com.tencent.calvaza.review.model.domain.RichDataReviewItem
import com.tencent.calvaza.util.WRLog
import com.tencent.calvaza.util.rdm.WRCrashReport

import rx.functions.Func1

internal class SyncReviewItemFilter(private val outer: SyncReviewByReviewIdBlock, private val synckey: Long) :
        Func1<RichDataReviewItem, Boolean> {

    override fun call(t: RichDataReviewItem): Boolean {
        // Only a strictly newer sync key leads to a write. An equal or older key passes through
        // without storing anything.
        if (t.synckey > synckey) {
            val writeDB = outer.service.writableDatabase
            // If any step throws, setTransactionSuccessful is skipped and endTransaction in the
            // finally block rolls back every write. This means the sync key is never advanced
            // without the review being saved.
            writeDB.beginTransactionNonExclusive()
            try {
                val listInfo = ListInfo()
                listInfo.listInfoId = outer.reviewId
                listInfo.synckey = t.synckey
                listInfo.updateOrReplace(writeDB)
                val realyReview = outer.service.saveReview(t, true)
                if (t.bookReviewCount > 0 && realyReview.book != null) {
                    val listInfoService = WRKotlinService.of(ListInfoService::class.java)
                    val reviewInfo =
                            listInfoService.getListInfo(WonderfulBookReviewList.generateListInfoId(realyReview.book.bookId))
                    // The list info is written only when the stored total differs from the reply's
                    // count.
                    if (t.bookReviewCount != reviewInfo.totalCount) {
                        reviewInfo.totalCount = t.bookReviewCount
                        reviewInfo.updateOrReplaceAll(writeDB)
                    }
                    WRLog.log(Log.INFO, outer.service.TAG, "book wonderful review total count:" + t.bookReviewCount)
                }
                writeDB.setTransactionSuccessful()
            } finally {
                writeDB.endTransaction()
            }
            val refListSize = t.refList?.size ?: 0
            val repostByListSize = t.repostBy?.size ?: 0
            // Negative counts are treated as 0. For example, repostCount -1 and refCount 2 give a
            // sum of 2, which is compared against the two list sizes.
            val nRepostCount = t.repostCount.let { if (it < 0) 0 else it }
            val nRefCount = t.refCount.let { if (it < 0) 0 else it }
            // For example, counts 3 and 1 against lists of sizes 2 and 1 give 4 against 3, so a
            // report is sent. A null list counts as 0, and the reply is still passed on.
            if (nRepostCount + nRefCount != refListSize + repostByListSize) {
                val msg = StringBuilder()
                msg.append("repost 数量不对等：reviewId = ").append(outer.reviewId).append("; ")
                        .append("repostCount = ").append(nRepostCount).append("; ")
                        .append("refCount = ").append(nRefCount).append("; ")
                        .append("List: refListSize = ").append(refListSize).append("; ")
                        .append("repostByListSize = ").append(repostByListSize)
                WRCrashReport.reportToRDM(msg.toString())
            }
        }
        return true
    }
}
