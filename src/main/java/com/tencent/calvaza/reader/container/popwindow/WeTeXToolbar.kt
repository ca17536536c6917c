/*
 * Shows a popup toolbar of plugin actions over a text selection on a reader page. show() logs the
 * menu exposure, places the frame above the selected characters and picks a ToolBarType from the
 * selection length. Item views are rebuilt only when that type changes. A click on an item is sent
 * to the plugin with the same action id. Dismissal notifies the listener and every plugin in the
 * group, so mToolbar must first be built by show().
 */
package com.tencent.calvaza.reader.container.popwindow

import android.content.Context
import android.content.res.Configuration
import android.graphics.Rect
import android.view.View
import com.tencent.calvaza.buscollect.BusLog
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.osslog.kvLog.KVLog
import com.tencent.calvaza.reader.WTPlugin
import com.tencent.calvaza.reader.WTPlugin.Group
import com.tencent.calvaza.reader.container.QuickActionPopupViewAction
import com.tencent.calvaza.reader.container.touch.selection.SelectionType
import com.tencent.calvaza.reader.container.view.ReaderActionItem
import com.tencent.calvaza.reader.plugin.Plugins
import com.tencent.calvaza.reader.plugin.Plugins.ToolBarType
import com.tencent.calvaza.reader.plugin.ToolBarPlugin
import com.tencent.calvaza.reader.theme.ThemeManager
import com.tencent.calvaza.reader.theme.ThemeViewInf
import com.tencent.wrbus.pb.WrEinkReadingActionOuterClass

class WeTeXToolbar(context: Context, private val mToolbarListener: ToolbarListener?) : WeTeXGeneralToolBar(context) {
    /**
     * Type of the last built toolbar, which createToolBar compares against so that repeated shows
     * of the same type keep the existing item views.
     */
    private var mLastToolBarType: ToolBarType? = null
    private var mToolbar: Group<ToolBarPlugin>? = null

    private fun addActionItem(action: ReaderActionItem) {
        super.addActionItem(action, object : QuickActionPopupViewAction.OnItemClickListener {
            override fun dismiss() {
                this@WeTeXToolbar.dismiss()
            }

            // A click does nothing when there is no listener or canClick refuses it. Otherwise the
            // action id is looked up in the current plugin group, and an id with no plugin is
            // ignored.
            override fun onItemClick(v: View, actionId: Int) {
                val listener = mToolbarListener
                if (listener == null || !listener.canClick()) {
                    return
                }
                val context = listener.onGetContext()
                mToolbar!!.get(actionId)?.let { plugin ->
                    WTPlugin.of(plugin).onClickToolbarItem(this@WeTeXToolbar, context.pageView, context.start, context.end)
                }
            }

            override fun hasUnderline(): Boolean {
                return false
            }
        })
    }

    private fun createToolBar(toolBarType: ToolBarType) {
        if (mLastToolBarType != toolBarType) {
            mLastToolBarType = toolBarType
            // Old items are cleared before the new group's items are added, so the popup never
            // mixes items from two toolbar types.
            clearItemViews()
            mToolbar = Plugins.createToolBar(toolBarType)
            for (type in mToolbar!!.types()) {
                val p = WTPlugin.of(type)
                addActionItem(buildActionItem(mContext, p.title(""), p.icon(), p.isSticky()))
            }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        mToolbarListener?.onConfigurationChanged()
    }

    override fun onDismiss() {
        super.onDismiss()
        // Both the listener and mToolbar are forced non-null here, so a dismiss before any show()
        // has built a toolbar throws.
        mToolbarListener!!.onDismiss()
        for (type in mToolbar!!.types()) {
            WTPlugin.of(type).dismiss()
        }
    }

    override fun onShowDictionary() {
        dismiss()
    }

    fun show(type: SelectionType, startUIPos: Int, endUIPos: Int, hasIconMark: Boolean) {
        val listener = mToolbarListener ?: throw NullPointerException("listener should not be null")
        KVLog.EInkLauncher.Reading_Menu_Activate.report()
        BusLog.Reading.contentPage.report(WrEinkReadingActionOuterClass.WrEinkReadingAction.exposure_menu, "book_id:" + listener.getBookId())
        val context = listener.onGetContext()
        // When no frame can be computed for the selection, the method returns without building or
        // showing anything, but the exposure logs above have already been reported.
        val rect = WeTeXPopWindow.calculateFrameInPageInChar(context.pageView, context.start, context.end, mContext.resources.getDimensionPixelSize(R.dimen.reader_quick_action_menu_height), context.pageView.page.containedHeader(context.end), hasIconMark)?: return
        mSubMenuContainer.visibility = View.GONE
        // The length is inclusive: a selection from UI position 10 to 14 counts 5 characters.
        val toolbarType = ToolBarType.fromContentLength(context.pageView.page.bookId, endUIPos - startUIPos + 1)
        createToolBar(toolbarType)
        val toolbar = mToolbar ?: throw NullPointerException("mToolbar should not be null")
        for (pluginType in toolbar.types()) {
            WTPlugin.of(pluginType).onShowInToolbar(context.pageView, this, type, context.start, context.end)
        }
        if (rootView is ThemeViewInf) {
            (rootView as ThemeViewInf).updateTheme(ThemeManager.getInstance().currentThemeResId)
        }
        show(context.pageView, rect, true)
        // When mChildPos minus mHiddenItemCount is zero or less, for example 3 and 3, the popup
        // that was just shown is dismissed again at once.
        if (mChildPos - mHiddenItemCount <= 0) {
            dismiss()
        }
    }

    /**
     * Callbacks supplied by the host. onGetContext must return the page view and the selection
     * start and end, which both show() and item clicks read.
     */
    interface ToolbarListener {
        fun getBookId(): String?
        fun onGetContext(): PwContext
        fun onConfigurationChanged()
        fun onDismiss()
        fun canClick(): Boolean
    }
}
