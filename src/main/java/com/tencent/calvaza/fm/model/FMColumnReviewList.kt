/*
 * Review list for FM column reviews that adds FM-specific steps to the base ReviewList save. When
 * fmClearAll is set, saving first deletes all stored column reviews and their sort rows and calls
 * saveFmPlayRecord. Sort rows are then written for each review; without fmClearAll, no sort rows
 * are written. Every save stores fmTime as the column update time, and completion passes
 * weekBestFM to the week-best watchers.
 */
package com.tencent.calvaza.fm.model

import android.util.Log
import com.tencent.moai.database.sqlite.SQLiteDatabase
import com.tencent.calvaza.accountservice.model.AccountSettingManager
import com.tencent.calvaza.book.ReaderManager
import com.tencent.calvaza.model.domain.ColumnReviewSort
import com.tencent.calvaza.modelComponent.networkDomain.IncrementalDataList
import com.tencent.calvaza.model.domain.Review
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.review.model.ReviewList
import com.tencent.calvaza.review.model.domain.ReviewItem
import com.tencent.calvaza.util.WRLog
import com.tencent.calvaza.watcher.FmWeekBestWatcher
import moai.core.watcher.Watchers

class FMColumnReviewList: ReviewList() {
    var fmClearAll: Boolean = false
    var weekBestFM: Boolean = false
    var fmTime: Long = 0

    override fun saveReviewList(reviews: List<ReviewItem>, totalCount: Int, reviewList: ReviewList, db: SQLiteDatabase): Boolean {
        // These deletes run before the base class writes the new reviews.
        if(fmClearAll){
            WRKotlinService.of(FMService::class.java).deleteAllFMColumnReview()
            WRKotlinService.of(FMService::class.java).deleteAllFMColumnReviewSort()
            WRKotlinService.of(FMService::class.java).saveFmPlayRecord("","")
        }
        AccountSettingManager.instance.fmColumnUpdateTime = fmTime
        WRLog.log(Log.DEBUG, TAG, "saveReviewList:" + reviews.size)
        return super.saveReviewList(reviews, totalCount, reviewList, db)
    }

    override fun handleSaveListInfo(db: SQLiteDatabase) {
        // Only synckey is copied here, and the id has no user part.
        ReaderManager.getInstance().getListInfo(FMColumnReviewList.generateListInfoId()).apply {
            this.synckey = this@FMColumnReviewList.synckey
            updateOrReplace(db)
        }
    }

    override fun handleReviewSort(db: SQLiteDatabase, review: Review, factor: Int) {
        // Sort rows are replaced only on a full clear, pairing each reviewId with the factor the
        // base class passes in.
        if(fmClearAll){
            ColumnReviewSort().apply {
                this.reviewId = review.reviewId
                this.factor = factor
                replace(db)
            }
        }
    }

    override fun handleReviewComplete(db: SQLiteDatabase, reviews: List<ReviewItem>) {
        Watchers.of(FmWeekBestWatcher::class.java).onChangeWeekBest(weekBestFM)
    }

    /**
     * Builds one debug line that lists each column, or notes a null column list, followed by the
     * review count or a null note.
     */
    fun logForAudio(){
        val sb = StringBuilder()
        if(columns == null){
            sb.append("column is null")
        }else {
            columns?.forEach {
                sb.append(it.toString()).append(" ")
            }
        }
        data?.let{
            sb.append("reviews size:").append(it.size)
        }
        if(data == null){
            sb.append("reviews is null. ")
        }
        WRLog.log(Log.DEBUG,TAG,"return audio column " + sb.toString())
    }

    override fun getReviewListAttr(): Int {
        return 16384
    }

    companion object {
        fun generateListInfoId(): String {
            return IncrementalDataList.generateListInfoId(ReviewItem::class.java,FMColumnReviewList::class.java)
        }
    }
}
