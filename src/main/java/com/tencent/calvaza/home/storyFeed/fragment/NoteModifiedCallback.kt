/*
 * Callable that tells the view model a note changed, then refreshes the controller's highlight
 * info.
 */
package com.tencent.calvaza.home.storyFeed.fragment

internal class NoteModifiedCallback(private val controller: StoryDetailTopMpController) : () -> Unit {
    override fun invoke() {
        controller.viewModel.notifyNoteModified()
        controller.refreshHighLightInfo()
    }
}
