/*
 * Write-review popup that starts with the secret flag of the current review's book, false when any
 * link is null, and shows itself again at the controller's top view on each checkbox change.
 */
package com.tencent.calvaza.home.storyFeed.fragment

import android.content.Context
import com.tencent.calvaza.home.storyFeed.model.StoryDetailViewModel
import com.tencent.calvaza.reader.container.view.WriteReviewPopup

class StoryDetailTopMpWriteReviewPopup(model: StoryDetailViewModel, context: Context,
                                       controller: StoryDetailTopMpController) :
        WriteReviewPopup(context){
    init {
        setOnCheckBoxStateChange {
            show(controller.topView)
        }
        setSecret(model.currentReview?.book?.secret?: false)
    }
}
