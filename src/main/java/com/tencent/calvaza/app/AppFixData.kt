/*
 * Reads a remote data-fix setting, parses it as JSON into FixModel and, when its timestamp beats
 * the stored sync key and it lists any ids, refetches those books and reviews in the background.
 * fixAppData returns at once and swallows every error.
 */
package com.tencent.calvaza.app

import com.alibaba.fastjson.JSON
import com.tencent.calvaza.account.model.AccountSettingManager
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.book.BookService
import com.tencent.calvaza.feature.app.FeatureAppDataFix
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.review.model.SingleReviewService
import moai.feature.Features
import rx.Observable

class AppFixData {
    class FixModel {
        var timestamp: Long = 0
        var reviewIds = mutableListOf<String>()
        var bookIds = mutableListOf<String>()
    }

    companion object {

        @JvmStatic
        fun fixAppData() {
            Observable.fromCallable { Features.get<String>(FeatureAppDataFix::class.java) }
                    .filter { !it.isNullOrEmpty() }
                    .map { JSON.parseObject(it, FixModel::class.java) }
                    // only apply fixes newer than the last applied one
                    .filter {
                        // Example: a stored key of 100 and a timestamp of 120 pass; a later run
                        // with the same 120 is dropped once the key equals it.
                        AccountSettingManager.instance.fixDataSynckey < it.timestamp
                    }
                    .filter { !(it.bookIds.isEmpty() && it.reviewIds.isEmpty()) }
                    .doOnNext {
                        // Stored before any request starts, so this fix is not applied again
                        // however its requests end.
                        AccountSettingManager.instance.fixDataSynckey = it.timestamp
                        if (!it.bookIds.isEmpty()) {
                            Observable.from(it.bookIds)
                                    .flatMap {
                                        WRKotlinService.of(BookService::class.java).getNetworkBookInfo(it)
                                    }
                                    .subscribeOn(WRSchedulers.background())
                                    .onErrorResumeNext {
                                        Observable.empty()
                                    }
                                    .subscribe()
                        }
                        if (!it.reviewIds.isEmpty()) {
                            Observable.from(it.reviewIds)
                                    .flatMap {
                                        WRKotlinService.of(SingleReviewService::class.java).syncReviewByReviewId(it)
                                    }
                                    .subscribeOn(WRSchedulers.background())
                                    .onErrorResumeNext {
                                        Observable.empty()
                                    }
                                    .subscribe()
                        }
                    }
                    .subscribeOn(WRSchedulers.background())
                    .onErrorResumeNext {
                        // Bad JSON or a failing settings read just completes the chain.
                        Observable.empty<FixModel>()
                    }
                    .subscribe()
        }
    }
}
