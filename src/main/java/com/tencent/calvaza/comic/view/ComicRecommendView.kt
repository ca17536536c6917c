/*
 * Shows the recommendation part of a comic's finish page by filling this vertical layout with one
 * FinishReadingRecommendView. On each render, the book under the current cursor fills the inner
 * view's book section, and the page data, when it is an InterestBookList, fills its similar-book
 * list. Taps on a similar book go to clickBookListener. clickMoreListener has no storage of its
 * own and reads and writes the inner view's onClickMore.
 */
package com.tencent.calvaza.comic.view

import android.content.Context
import android.view.ViewManager
import android.widget.LinearLayout
import com.tencent.calvaza.book.model.InterestBookList
import com.tencent.calvaza.comic.domain.ReaderPage
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.reader.container.view.FinishReadingRecommendView
import org.jetbrains.anko.custom.ankoView

class ComicRecommendView(context: Context) : ComicBaseFinishPageView(context) {

    private val recommendView: FinishReadingRecommendView
    var clickBookListener: ((book: Book) -> Unit)? = null

    /** Called when the "see more" button under the similar books is tapped. */
    var clickMoreListener: (() -> Unit)?
        get() = recommendView.onClickMore
        set(value) {
            recommendView.onClickMore = value
        }

    init {
        orientation = VERTICAL
        // The -1 values are MATCH_PARENT, so the inner view fills this layout in both directions.
        recommendView = finishReadingRecommendView {}.apply {
            layoutParams = LinearLayout.LayoutParams(-1, -1)
        }
    }

    private inline fun ViewManager.finishReadingRecommendView(init: FinishReadingRecommendView.() -> Unit): FinishReadingRecommendView {
        // A theme resource of 0 applies no extra theme; ankoView builds the view, runs init on it
        // and adds it to this ViewManager.
        return ankoView({ FinishReadingRecommendView(it) }, 0, init)
    }

    override fun render(page: ReaderPage) {

        // Page data of any other type gives null here, so only the book section is rendered and
        // the similar-book list keeps its previous content.
        val interestBookList = page.data as? InterestBookList

        val book = listener?.getPageViewActionDelegate()?.cursor?.book

        book?.let {
            recommendView.render(it)
        }
        interestBookList?.let {
            // A null data list renders as an empty list rather than skipping the call.
            recommendView.render(it.data ?: ArrayList()) { similarBook, _ ->
                clickBookListener?.let {
                    it(similarBook)
                }
            }
        }
    }
}
