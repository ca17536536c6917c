/*
 * Builds a new toolbar on each call that takes no focus and ignores outside touches. It routes
 * actions to the controller's toolbar listener and resets its selection range to -1 when
 * dismissed.
 */
package com.tencent.calvaza.home.storyFeed.fragment

import android.content.Context
import com.tencent.calvaza.reader.container.popwindow.WeTeXMpToolBar

internal class WeTeXToolbarFactory(
    private val context: Context,
    private val controller: StoryDetailTopMpController
) : () -> WeTeXMpToolBar {

    override fun invoke(): WeTeXMpToolBar {
        return WeTeXMpToolBar(context).apply {
            outsideTouchable = false
            isFocusable = false
            actionListener = controller.mToolbarListener
            onDismiss {
                start = -1
                end = -1
            }
        }
    }
}
