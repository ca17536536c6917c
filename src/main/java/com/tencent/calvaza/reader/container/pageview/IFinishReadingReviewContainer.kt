/*
 * Callbacks a finish-reading review container exposes for taps on more, an author, a review, or a
 * like, each nullable.
 */
package com.tencent.calvaza.reader.container.pageview

import com.tencent.calvaza.model.domain.Review
import com.tencent.calvaza.model.domain.User

interface IFinishReadingReviewContainer {

    var onClickMore: (() -> Unit)?
    var onClickAuthor: ((User) -> Unit)?
    var onClickReview: ((Review) -> Unit)?
    var onClickLike: ((Review) -> Unit)?
}
