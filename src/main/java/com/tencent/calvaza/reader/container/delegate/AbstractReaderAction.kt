/*
 * Contract between the reader container and its host for navigation, status and action bar
 * control, translation, the catalog and Rx subscriptions. Most methods have empty default bodies.
 * Implementers must provide isBestMarkFrameShow, isActionBarShow, scrollCatalog and the three
 * bindObservable overloads.
 */
package com.tencent.calvaza.reader.container.delegate

import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.reader.container.catalog.CatalogLayout
import rx.Observable
import rx.Subscriber
import rx.Subscription
import rx.functions.Action1

interface AbstractReaderAction {
    fun goToTTSFragment() {}

    fun popbackFragment() {}
    fun hideActionBar() {}
    fun setStatusBarMode(dark: Boolean) {}
    fun hideStatusBar() {}
    fun showStatusBar() {}
    fun reloadChapterInfo() {}
    fun reloadChapter(chapterUid: Int) {}
    fun updateTTSInfo(chapterUid: Int, highlight: IntRange) {}

    fun isBestMarkFrameShow():Boolean

    fun isActionBarShow():Boolean

    /**
     * @see CatalogLayout.STATE
     */
    fun scrollCatalog(show: Boolean, state: CatalogLayout.STATE?, keyword:String?=null,onlyBookMark: Boolean = false )

    fun handleScheme(schemeUrl:String) {}

    fun handleTranslateButtonClick(checkUseTranslate:Boolean,userClick:Boolean=false){
    }

    /**
     * By default translation is reported as unavailable.
     */
    fun checkCanUseTranslate():Boolean=false

    fun gotoWebViewExplorer(url:String){

    }

    fun gotoSearchAuthor(author: String?){

    }

    fun gotoBookFragment(bookId: String) {}
    fun bookDetailFragment(book: Book) {}
    /**
     * Each overload returns the Subscription, so the caller can unsubscribe when the reader goes
     * away.
     */
    fun <T> bindObservable(observable: Observable<T>, onNext: Action1<T>): Subscription
    fun <T> bindObservable(observable: Observable<T>, onNext: Action1<T>, onError: Action1<Throwable>): Subscription
    fun <T> bindObservable(observable: Observable<T>, subscriber: Subscriber<T>): Subscription
}
