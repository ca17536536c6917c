package com.tencent.calvaza.comic

import com.tencent.calvaza.article.SimpleRenderSubscriber
import com.tencent.calvaza.comic.ComicFragment.ReaderActionHandler
import com.tencent.calvaza.model.domain.Review
import moai.rx.ObservableResult

class ShowRecommendPopListSubscriber(private val handler: ReaderActionHandler) : SimpleRenderSubscriber<List<Review>>() {

    /**
     * The list, which may be null, goes to the fragment first; the review layout is then shown
     * from mComicSources.topReviews rather than from the rendered list, with true as its second
     * argument.
     */
    override fun render(values: List<Review>?, type: ObservableResult.ResultType) {
        handler.fragment.onTopReviewsLoaded(values)
        handler.fragment.mReaderLayout.showReviewLayout(handler.fragment.mComicSources.topReviews, true)
    }
}
