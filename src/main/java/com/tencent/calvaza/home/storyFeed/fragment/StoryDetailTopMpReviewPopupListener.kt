/*
 * Gives each of the five overridden ReaderReviewListPopup.ActionListener callbacks an empty body,
 * so profile, review detail, best-mark navigation, secret-state and send actions from the popup do
 * nothing.
 */
package com.tencent.calvaza.home.storyFeed.fragment

import com.tencent.calvaza.model.domain.Review
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.reader.container.extra.RangedBestMarkContent
import com.tencent.calvaza.reader.container.view.ReaderReviewListPopup

class StoryDetailTopMpReviewPopupListener : ReaderReviewListPopup.ActionListener {
    override fun goProfile(user: User) { }

    override fun goReviewDetail(review: Review, scrollToComment: String?) { }

    override fun goToReadOnlyBestMark(bookId: String, chapterUid: Int, bestMark: RangedBestMarkContent) { }

    override fun onSecretStateChange(secretType: Int) { }

    override fun onSendClick(text: String, secretType: Int) { }
}
