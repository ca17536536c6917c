/*
 * Builds a BookRelated snapshot of the friends linked to one book and passes it to the optional
 * onRefresh callback. Recommend and reading friends come from ReadingListeningUsers. When a cached
 * recommend list exists and no forced update is asked for, only the reading list is loaded;
 * otherwise updateReadingAndRecommend runs first and both lists are read afterwards. Both paths go
 * through bindObservable into the local refresh lambda, and a failure is only logged, so onRefresh
 * is not called.
 */
package com.tencent.calvaza.util.action

import android.util.Log
import com.tencent.calvaza.fragment.base.ObservableBindAction
import com.tencent.calvaza.model.domain.BookRelatedUser
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.readingstat.ReadingListeningUsers
import com.tencent.calvaza.readingstatservice.model.BookRelated
import com.tencent.calvaza.util.WRLog
import rx.Observable

interface RefreshReadingInfoAction : ObservableBindAction {
    fun refreshReadingInfo(bookId: String, forceUpdate: Boolean = false,
                                       onRefresh: ((BookRelated) -> Unit)? = null) {
        // Merges the two lists: reading friends who also appear as recommend friends are removed,
        // so each user is listed once and the recommend list wins. For example, recommend [A, B]
        // and reading [B, C] give recommend A, B with type 1 and reading C with type 2. With both
        // lists empty, an empty BookRelated is still delivered.
        val refresh: (List<User>, List<User>) -> Unit = { recommendFriends, readingFriends ->
            val reviewFriends = ArrayList(recommendFriends)
            val readingUsers = ArrayList(readingFriends)
            readingUsers.removeAll(reviewFriends)
            val relatedUserInfo = BookRelated(bookId)
            if (readingUsers.size + reviewFriends.size > 0) {
                relatedUserInfo.recommendUsers.addAll(reviewFriends.map {
                    val bookRelatedUser = BookRelatedUser()
                    bookRelatedUser.user = it
                    bookRelatedUser.type = 1
                    bookRelatedUser
                })
                relatedUserInfo.readingUsers.addAll(readingUsers.map {
                    val bookRelatedUser = BookRelatedUser()
                    bookRelatedUser.user = it
                    bookRelatedUser.type = 2
                    bookRelatedUser
                })
                relatedUserInfo.leftRepeat()
            }
            onRefresh?.invoke(relatedUserInfo)
        }
        // Reuse the cached recommend friends unless forced; otherwise update from the server first
        val friends = ReadingListeningUsers.recommendFriends(bookId)
        if (friends.isPresent && forceUpdate.not()) {
            // fromCallable defers the reading-friends lookup until bindObservable subscribes.
            val fromCallable = Observable.fromCallable { ReadingListeningUsers.readingFriends(bookId) }
            bindObservable(fromCallable,
                    { friendLists ->
                        refresh(friends.get(), friendLists)
                    },
                    { WRLog.log(Log.ERROR, TAG, "updateBookRelatedUserInfo failed", it) })

        } else {
            val observable = ReadingListeningUsers.updateReadingAndRecommend(bookId)
            bindObservable(observable,
                    {
                        val recommendFriends = ReadingListeningUsers.recommendFriends(bookId)
                        // Falls back to an empty list when the recommend cache is still absent
                        // after the update.
                        val recommends = if (recommendFriends.isPresent) {
                            recommendFriends.get()
                        } else {
                            ArrayList<User>()
                        }
                        val readingFriends = ReadingListeningUsers.readingFriends(bookId)
                        refresh(recommends, readingFriends)
                    },
                    { WRLog.log(Log.ERROR, TAG, "updateBookRelatedUserInfo failed", it) })
        }
    }
    companion object {
        private val TAG: String = RefreshReadingInfoAction::class.java.simpleName
    }
}
