/*
 * Right-side drawer whose content area is filled by a SenseChapterView. The chapter view is given
 * the current review id and the listener at construction, but chapters are only loaded each time
 * the drawer is shown.
 */
package com.tencent.calvaza.review.sense.view

import android.annotation.SuppressLint
import android.content.Context
import android.view.Gravity
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import com.tencent.calvaza.model.domain.SenseChapter
import com.tencent.calvaza.reader.container.catalog.CatalogContainer
import com.tencent.calvaza.ui.DrawerLayout
import com.tencent.calvaza.ui.imgloader.ImageFetcher
import rx.Observable
import rx.Subscriber
import rx.Subscription

@SuppressLint("ViewConstructor")
class SenseDrawLayout(context: Context, private val senseReviewId: String, val listener: ActionListener,
                      val imageFetcher: ImageFetcher)
    : DrawerLayout(context, Gravity.RIGHT), CatalogContainer {

    val chapterView = SenseChapterView(context, listener, imageFetcher)

    init {
        chapterView.currentSenseReviewId = senseReviewId
        contentContainer.addView(chapterView, MATCH_PARENT, MATCH_PARENT)
    }

    /**
     * Reports that no child can scroll horizontally, in either direction.
     */
    override fun canChildScrollHorizontally(direction: Int): Boolean {
        return false
    }

    override fun isCatalogOpen(): Boolean = isDrawerOnScreen

    override fun show() {
        super.show()
        chapterView.loadSenseChapter()
    }

    /**
     * Passed to SenseChapterView at construction. It supplies chapter data, navigation to a
     * review, a hide action and a way to bind an observable to a subscriber.
     */
    interface ActionListener{
        fun gotoSenseReview(reviewId: String)
        val loadSenseObs: Observable<List<SenseChapter>>
        fun hide()
        fun <T> bindObservable(obs: Observable<T>, subscriber: Subscriber<T>): Subscription
    }
}
