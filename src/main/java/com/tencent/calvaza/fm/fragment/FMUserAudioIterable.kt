/*
 * Supplies FM audio for one user's column. The column is found by the user's vid in the local
 * database, and that column's reviews are then read in batches. Switching users with changeUser
 * drops the reviews already loaded.
 */
package com.tencent.calvaza.fm.fragment

import com.tencent.calvaza.audio.itor.AudioItem
import com.tencent.calvaza.fm.FMArrayList
import com.tencent.calvaza.fm.model.FMService
import com.tencent.calvaza.model.domain.AudioColumn
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.review.model.ReviewWithExtra

import rx.Observable

class FMUserAudioIterable : FMAudioIterable() {

    private var mAudioColumn: AudioColumn? = null
    var user: User? = null

    fun changeUser(user: User) {
        this.user = user
        // A fresh list is used so that the previous user's reviews are not carried over.
        reviews = FMArrayList()
    }

    override fun getMoreColumnReview(length: Int): Observable<List<ReviewWithExtra>> {
        val user = this.user
        // A missing user, a null vid or a blank vid all fall through to an empty stream, because a
        // null vid makes the comparison with false fail.
        if (user != null && user.userVid?.isBlank() == false) {
            return Observable
                    .fromCallable {
                        WRKotlinService.of(FMService::class.java).getUserColumnFromDB(user.userVid)
                    }
                    .flatMap {
                        // The column found is cached, or set to null when the user has none, and
                        // in that case the stream completes without items.
                        mAudioColumn = it
                        if (it == null) {
                            Observable.empty<List<ReviewWithExtra>>()
                        } else {
                            WRKotlinService.of(FMService::class.java).getColumnReviewListFromDB(length, it.columnId)
                        }
                    }
        }
        return Observable.empty()
    }

    override fun getGlobalScheme(audioItem: AudioItem): String {
        // With no user set, the uId parameter is left empty.
        return "calvaza://fm?uId=${user?.userVid ?: ""}&style=1"
    }

    override fun isUserFM(): Boolean {
        return true
    }
}
