/*
 * Reads a JSON repair instruction from the FeatureAppDataFix feature and, when it is newer than
 * the last one applied and names any book or review ids, refetches those items in the background.
 * The chain runs in this order: read the feature string, drop null or empty values, parse it into
 * FixModel, compare its timestamp with AccountSettingManager's fixDataSynckey, and require at
 * least one id list to be non-empty. The accepted timestamp is stored, and then separate
 * subscriptions fetch books and reviews. Each stream ends quietly on error, because every
 * onErrorResumeNext hands back an empty Observable.
 */
package com.tencent.calvaza.account.model

import com.alibaba.fastjson.JSON
import com.tencent.calvaza.accountservice.model.AccountSettingManager
import com.tencent.calvaza.bookservice.model.BookService
import com.tencent.calvaza.feature.app.FeatureAppDataFix
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.singlereviewservice.model.SingleReviewService
import moai.feature.Features
import rx.Observable
import rx.functions.Func1

class AppFixData {
    companion object {
        @JvmStatic
        fun fixAppData() {
            Observable.fromCallable {
                Features.get(FeatureAppDataFix::class.java) as String?
            }
                    .filter { str ->
                        str != null && str.isNotEmpty()
                    }
                    .map { str ->
                        JSON.parseObject(str, FixModel::class.java)
                    }
                    .filter {
                        // Only a fix newer than the last applied one passes. For example, with a
                        // stored key of 100, a timestamp of 120 passes and a timestamp of 100 is
                        // dropped, so the same fix does not run twice.
                        it.timestamp > AccountSettingManager.getInstance().fixDataSynckey
                    }
                    .filter { fix ->
                        (fix.bookIds.isNotEmpty() || fix.reviewIds.isNotEmpty())
                    }
                    .doOnNext { fix ->
                        AccountSettingManager.getInstance().fixDataSynckey = fix.timestamp
                        // The sync key is written before any request starts, so a fix whose
                        // refetch fails is not tried again by a later call that sees the same
                        // timestamp.
                        if (fix.bookIds.isNotEmpty()) {
                            // The getNetworkBookInfo streams for each book id are merged into one.
                            // The first failure ends the merged stream, so ids that are still
                            // pending may never finish.
                            Observable.from(fix.bookIds).flatMap { bookId ->
                                WRKotlinService.of(BookService::class.java).getNetworkBookInfo(bookId)
                            }.subscribeOn(WRSchedulers.background()).onErrorResumeNext(
                                    object : Func1<Throwable, Observable<Nothing>> {
                                        var doOnError: ((Throwable) -> Unit)? = null

                                        // Returning empty turns the error into a normal
                                        // completion, because the bare subscribe() below has no
                                        // error callback.
                                        override fun call(t: Throwable): Observable<Nothing> {
                                            doOnError?.invoke(t)
                                            return Observable.empty()
                                        }

                                    }
                            ).subscribe()
                        }
                        if (fix.reviewIds.isNotEmpty()) {
                            // Reviews are fetched in their own subscription, so a failure here
                            // does not stop the book refetch, and the reverse holds too.
                            Observable.from(fix.reviewIds).flatMap { id ->
                                WRKotlinService.of(SingleReviewService::class.java).syncReviewByReviewId(id)
                            }.subscribeOn(WRSchedulers.background()).onErrorResumeNext(
                                    object : Func1<Throwable, Observable<Nothing>> {
                                        var doOnError: ((Throwable) -> Unit)? = null

                                        override fun call(t: Throwable): Observable<Nothing> {
                                            doOnError?.invoke(t)
                                            return Observable.empty()
                                        }

                                    }
                            ).subscribe()
                        }
                    }
                    .subscribeOn(WRSchedulers.background())
                    .onErrorResumeNext(
                            object : Func1<Throwable, Observable<Nothing>> {
                                // This handler covers failures earlier in the chain, such as
                                // reading the feature or a JSON parse error.
                                var doOnError: ((Throwable) -> Unit)? = null

                                override fun call(t: Throwable): Observable<Nothing> {
                                    doOnError?.invoke(t)
                                    return Observable.empty()
                                }

                            }
                    ).subscribe()
        }
    }

    /**
     * FixModel is the target that fastjson fills in. If a field is missing, its default of 0 or an
     * empty list remains, and the filters above drop that case.
     */
    class FixModel {
        var timestamp = 0L
        var reviewIds: List<String> = ArrayList()
        var bookIds: List<String> = ArrayList()
    }
}
