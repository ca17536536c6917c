/*
 * Builds the popup shown over a text selection with two items: an underline item that adds or
 * removes a highlight, and a dictionary item that looks up the selected range. Callers set start,
 * end, showForSelection and the flags, then call show. A tap reads those fields at that moment and
 * passes them to actionListener. Each show drops the item views and rebuilds both items from the
 * plugins' own title and icon before the base class places the window.
 */
package com.tencent.calvaza.reader.container.popwindow

import android.content.Context
import android.graphics.Rect
import android.view.View
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.reader.WTPlugin
import com.tencent.calvaza.reader.container.QuickActionPopupViewAction
import com.tencent.calvaza.reader.plugin.dictionary.DictionaryPlugin
import com.tencent.calvaza.reader.plugin.underline.UnderlinePlugin

/**
 * @file WeTeXMpToolBar
 * @brief 文字选中按钮Bar
 * */
class WeTeXMpToolBar(val context: Context) : WeTeXGeneralToolBar(context) {
    interface ActionListener {
        fun addHighlight()
        fun query(start: Int, end: Int, showForSelection: Boolean)
        fun writeReview(start: Int, end: Int)
        fun removeHighlight(start: Int, end: Int)
        fun copy(start: Int, end: Int, showForSelection: Boolean)
    }

    private var mIsRemoveHighLight: Boolean = false
    /**
     * Selection bounds handed to the listener. They stay -1 until the caller assigns them, and -1
     * is passed on unchanged.
     */
    var start = -1
    var end = -1
    /**
     * Setting true hides both the underline and the dictionary item, found by their plugin ids.
     * Setting false shows them again.
     */
    var onlyImage: Boolean = false
        set(value) {
            field = value
            toggleItemViewHidden(WTPlugin.of(UnderlinePlugin::class.java).id, value)
            toggleItemViewHidden(WTPlugin.of(DictionaryPlugin::class.java).id, value)
        }

    /**
     * Swaps the underline item's title and icon between the remove and add forms. The stored flag
     * also decides which listener call a tap on that item makes.
     */
    var isRemove: Boolean
        get() = mIsRemoveHighLight
        set(value) {
            mIsRemoveHighLight = value
            val plugin = WTPlugin.of(UnderlinePlugin::class.java)
            val pluginId = plugin.id
            if (value) {
                setItemTitle(pluginId, context.resources.getString(R.string.reader_remove_underline))
                setItemIcon(pluginId, R.drawable.icon_reading_menu_delete_underline)
            } else {
                setItemTitle(pluginId, context.resources.getString(R.string.reader_underline))
                setItemIcon(pluginId, R.drawable.icon_reading_menu_underline)
            }
        }

    var showForSelection: Boolean = false
    var actionListener: ActionListener? = null

    init {
        updateItems()
    }

    private fun updateItems() {
        val highlightPlugin = WTPlugin.of(UnderlinePlugin::class.java)
        val highlightAction = buildActionItem(context,
                highlightPlugin.title(""),
                highlightPlugin.icon(),
                highlightPlugin.isSticky())
        // The branch is checked at tap time, so changing isRemove after the items are built still
        // switches between addHighlight and removeHighlight(start, end). With no listener set, the
        // tap does nothing.
        addActionItem(highlightAction, object : QuickActionPopupViewAction.OnItemClickListener {
            override fun onItemClick(v: View, actionId: Int) {
                if (!isRemove) {
                    actionListener?.addHighlight()
                } else {
                    actionListener?.removeHighlight(start, end)
                }
            }

            override fun dismiss() {}
        })

        val dictPlugin = WTPlugin.of(DictionaryPlugin::class.java)
        val dictAction = buildActionItem(context,
                dictPlugin.title(""),
                dictPlugin.icon(),
                dictPlugin.isSticky())
        addActionItem(dictAction, object : QuickActionPopupViewAction.OnItemClickListener {
            override fun onItemClick(v: View, actionId: Int) {
                actionListener?.query(start, end, showForSelection)
            }

            override fun dismiss() {}
        })
    }

    override fun show(parent: View, rect: Rect, topFirst: Boolean) {
        // Clearing first keeps the two items from being appended again on every show.
        clearItemViews()
        updateItems()
        super.show(parent, rect, topFirst)
    }

}
