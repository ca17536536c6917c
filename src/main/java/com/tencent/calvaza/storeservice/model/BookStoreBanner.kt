/*
 * Extends a recommendation banner with the items a store screen shows. setBannerData fills them:
 * for the guess-you-like type it turns each row of the given cursor into a BookIntegration, and
 * for any other type it asks the store service for the banner's categories. Until that call, the
 * show count is 0 and the lookups find nothing. The object holds on to the cursor and closes the
 * previous one when setBannerData is called again.
 */
package com.tencent.calvaza.storeservice.model

import android.database.Cursor

import com.tencent.calvaza.model.domain.Banner
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.Category
import com.tencent.calvaza.model.domain.RecommendBanner
import com.tencent.calvaza.model.domain.Topic
import com.tencent.calvaza.serviceholder.ServiceHolder
import com.tencent.calvaza.storeservice.domain.BannerType
import com.tencent.calvaza.storeservice.domain.BookIntegration

import java.util.ArrayList

open class BookStoreBanner : RecommendBanner() {

    var categoryIds: String? = null
    var topicIds: String? = null
    var bannerIds: String? = null
    var userIds: String? = null

    /**
     * For guess-you-like, the cursor's row count. Otherwise, the book count of the first category.
     * It keeps its previous value when that category list is empty.
     */
    private var mMaxCount: Int = 0
    private var mBookListCursor: Cursor? = null
    private val mBookIntegrations = ArrayList<BookIntegration>()
    var subStores: List<Int> = emptyList()

    fun disableShowSeeMore() = false

    private val bannersCount: Int
        get() = banners?.size ?: 0

    private val categoriesCount: Int
        get() = categories?.size ?: 0

    private fun getCategoryBookCount(category: Category?): Int {
        return category?.books?.size ?: 0
    }

    private val topicsCount: Int
        get() = topics?.size ?: 0

    private fun getCategoryTopicBannerCount(): Int {
        return categoriesCount + topicsCount + bannersCount
    }

    fun getBookIntegration(position: Int): BookIntegration? {
        // getOrNull returns null for an index out of range instead of throwing.
        return mBookIntegrations?.getOrNull(position)
    }

    val bookIntegrations: List<BookIntegration>
        get() = mBookIntegrations

    fun getCategoryItem(position: Int): Category? {
        return categories?.getOrNull(position)
    }

    fun getShowItemCount(): Int {
        return mMaxCount
    }

    /**
     * On the first call no cursor is stored yet, so nothing is reset. On later calls the old
     * cursor is closed and all item lists are cleared before the new data is read.
     */
    fun setBannerData(bookListCursor: Cursor?) {
        if (mBookListCursor != null) {
            mBookListCursor?.close()
            mBookIntegrations.clear()
            books = null
            categories = null
            banners = null
            topics = null
            users = null
        }

        mBookListCursor = bookListCursor
        if (type == BannerType.GuessYouLike) {
            bookListCursor?.let { cursor ->
                mMaxCount = cursor.count
                val items = ArrayList<Book>()
                // A cursor with 5 rows gives mMaxCount 5 and visits indices 0 to 4.
                for (index in (0 until mMaxCount)) {
                    // When moveToPosition returns false, the row is skipped, so books can hold
                    // fewer items than mMaxCount.
                    val item = mBookListCursor?.moveToPosition(index)?.takeIf { it }?.let {
                        BookIntegration().apply {
                            convertFrom(mBookListCursor!!)
                        }
                    }
                    item?.let {
                        items.add(it)
                        mBookIntegrations.add(it)
                    }
                }
                books = items
            }
        } else {
            // This branch stores the cursor but does not read from it.
            val items = ServiceHolder.storeService().getBannerCategory(this@BookStoreBanner)
            categories = items
            if (!items.isEmpty()) {
                items[0]?.books?.let {
                    mMaxCount = it.size
                }
            }
        }
    }

    override fun toString(): String {
        return "[name=$name,type=$type]"
    }
}
