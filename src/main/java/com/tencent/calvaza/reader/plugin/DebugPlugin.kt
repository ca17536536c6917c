/*
 * A toolbar entry for debugging. When clicked, it maps the selection's start and end from UI
 * positions to data positions through the page cursor, and toasts both pairs.
 */
package com.tencent.calvaza.reader.plugin

import androidx.compose.runtime.internal.StabilityInferred
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.reader.container.OnPluginOperator
import com.tencent.calvaza.reader.container.pageview.PageView
import com.tencent.calvaza.reader.container.popwindow.WeTeXToolbar
import com.tencent.calvaza.reader.container.touch.selection.SelectionType
import com.tencent.calvaza.toastutil.Toasts

@StabilityInferred(parameters = 0)
abstract class DebugPlugin : ToolBarPlugin {

    override fun getId(): Int {
        // The content argument is ignored, so the id is always the string resource from title.
        return title("")
    }

    override fun title(content: String): Int {
        return R.string.popup_debug
    }

    override fun icon(): Int {
        return R.drawable.icon_floating_listen
    }

    override fun isSticky(): Boolean {
        return false
    }

    override fun onShowInToolbar(
        pageView: PageView,
        weTeXToolbar: WeTeXToolbar,
        type: SelectionType,
        start: Int,
        end: Int
    ) {

    }

    /**
     * The entry is hidden from guests, unlike the interface default.
     */
    override fun isAvailableWhenGuest(): Boolean {
        return false
    }

    override fun onClickToolbarItem(
        operator: OnPluginOperator,
        pageView: PageView,
        start: Int,
        end: Int
    ) {
        val data = pageView.page
        // If the page has no cursor, nothing is shown.
        data.cursor?.let { cursor ->
            val start2 = cursor.uiPos2dataPosInChar(data.chapterUid, start)
            val end2 = cursor.uiPos2dataPosInChar(data.chapterUid, end)
            // The toast shows the UI range first and the data range second, both computed for the
            // page's chapterUid.
            Toasts.l("$start-$end $start2-$end2")
        }

    }


    override fun dismiss() {
    }

    companion object {
        private const val TAG = "DebugPlugin"
    }
}
