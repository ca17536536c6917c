/*
 * Zero-argument factory that builds a new StoryDetailTopMpWriteReviewPopup from its stored
 * context, view model and controller on every call, so no popup is reused.
 */
package com.tencent.calvaza.home.storyFeed.fragment

import android.content.Context
import com.tencent.calvaza.home.storyFeed.model.StoryDetailViewModel

class StoryDetailTopMpWriteReviewPopupFactory(private val context: Context,  private val viewModel: StoryDetailViewModel, private val controller: StoryDetailTopMpController) : () -> StoryDetailTopMpWriteReviewPopup {
    override fun invoke(): StoryDetailTopMpWriteReviewPopup {
        return StoryDetailTopMpWriteReviewPopup(viewModel, context, controller)
    }
}
