/*
 * Zero-argument callback that marks the note as modified on the view model, then has the
 * controller refresh its highlight info.
 */
package com.tencent.calvaza.home.storyFeed.fragment

import com.tencent.calvaza.home.storyFeed.model.StoryDetailViewModel

class StoryDetailTopMpHighlightCallback(private val viewModel: StoryDetailViewModel, private val controller: StoryDetailTopMpController) : () -> Unit  {
    override fun invoke() {
        viewModel.notifyNoteModified()
        controller.refreshHighLightInfo()
    }

}
