/*
 * Reads a bookstore banner's users from a Cursor that StoreService queries by banner, turning each
 * row into a StoreUserInfo. Along with the row's own fields, the follower column holds a
 * comma-separated list of user ids, which getItem resolves to User objects through the User cache.
 * Loading more is allowed while the cursor holds fewer rows than the banner's totalCount.
 */
package com.tencent.calvaza.store.cursor

import android.database.Cursor
import com.google.common.base.Splitter
import com.tencent.calvaza.model.domain.StoreUserInfo
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.store.model.BookStoreBanner
import com.tencent.calvaza.store.model.StoreService
import moai.storage.Cache
import java.util.LinkedList

class StoreSignSpeakerCursor (private val mRecommendBanner: BookStoreBanner) : AbstractListCursor<StoreUserInfo>() {

    override fun queryCanLoadMore(): Boolean {
        return cursor != null && count < mRecommendBanner.totalCount
    }

    override fun queryCursor(): Cursor {
        // The !! throws a NullPointerException if the service returns no cursor.
        return WRKotlinService.of<StoreService>().getBannerUsersCursor(mRecommendBanner)!!
    }

    override fun getItem(i: Int): StoreUserInfo? {
        cursor?.let {cursor ->
            if (cursor.moveToPosition(i)) {
                val gitUserInfo = StoreUserInfo()
                gitUserInfo.convertFrom(cursor)
                // The column is found by the dotted field name with dots turned into underscores;
                // see columnName.
                val followers = cursor.getString(cursor.getColumnIndex(columnName))
                // A null or empty value leaves followers at whatever convertFrom set.
                if (!followers.isNullOrEmpty()) {
                    gitUserInfo.followers = Cache.of(User::class.java).run {
                        // "3,7,9" becomes ids [3, 7, 9], and the cache then lists the matching
                        // Users into a LinkedList; a piece that is not a number makes toInt throw
                        // NumberFormatException.
                        list(Splitter.on(",").split(followers).map { it?.toInt() ?: 0 }, LinkedList<User>())
                    }
                }
                return gitUserInfo
            }
        }
        return null
    }

    companion object {
        /**
         * For example, "a.b" becomes "a_b".
         */
        private val columnName = StoreUserInfo.followers.replace(".", "_")
    }
}
