/*
 * Declares every store-page click the adapters forward to their host: search, banners, categories,
 * topics, rank lists, speakers, lectures, the bookshelf, login and bonus. onBookClick is the only
 * member with a body, so implementers may leave it out.
 */
package com.tencent.calvaza.store.cursor

import android.view.View
import com.tencent.calvaza.audio.player.AudioPlayUi
import com.tencent.calvaza.shelfservice.model.HomeShelf
import com.tencent.calvaza.shelfservice.model.ArchiveBooks
import com.tencent.calvaza.model.domain.Banner
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.Category
import com.tencent.calvaza.model.domain.Topic
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.store.model.BookIntegration
import com.tencent.calvaza.store.model.BookStoreBanner

interface BookStoreClickCallback {
    fun onSearchClick(keyword: String?)
    fun onRightActionClick(banner: BookStoreBanner, view: View?)
    fun onCategoriesBannerClick(banner: BookStoreBanner, view: View)
    fun onCategoryClick(category: Category)

    /**
     * The empty default makes this click do nothing unless it is overridden.
     */
    fun onBookClick(book: Book): Unit {

    }

    // The clicks the store adapters hand on besides the ones above.
    fun onSearchClick()
    /**
     * Overloads the category click above and also passes the banner and the item's index within
     * it.
     */
    fun onCategoryClick(banner: BookStoreBanner, index: Int, category: Category)
    fun onTopicClick(banner: BookStoreBanner, index: Int, topic: Topic)
    fun onBannerClick(banner: Banner)
    fun onSignSpeakerClick(user: User?, bannerType: Int)
    fun onRankListClick(banner: BookStoreBanner, category: Category)
    fun onSubStoreClick(subStore: Int)
    fun onLectureBookClick(book: BookIntegration, bannerType: Int)
    fun onLectureListenClick(book: BookIntegration, bannerType: Int, ui: AudioPlayUi)
    fun onBookshelfClick(archiveBooks: ArchiveBooks?)
    fun onLoginClick()
    fun onStartBonus()
}
