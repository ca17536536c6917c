/*
 * Shows a horizontal quick-action popup for a text selection in review mode: it fills a scrolling
 * track with one item per toolbar plugin and sends taps back to those plugins. The constructor
 * inflates the layout and looks up the child views that the shared QuickActionPopupViewAction
 * logic works on. It then stretches the scroller and track to fill the popup and starts in the
 * no-arrow state. Callers then use setup, which rebuilds items only when the toolbar type changes
 * and then syncs the underline item, or setMpUp, which always rebuilds and hands clicks to the
 * supplied listener. Both entries share mLastToolBarType and mToolbar.
 */
package com.tencent.calvaza.ui

import android.content.Context
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout

import com.qmuiteam.qmui.layout.QMUILinearLayout
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.model.domain.Bookmark
import com.tencent.calvaza.reader.WTPlugin
import com.tencent.calvaza.reader.container.QuickActionPopupViewAction
import com.tencent.calvaza.reader.container.QuickActionPopupViewAction.State
import com.tencent.calvaza.reader.container.popwindow.PwContext
import com.tencent.calvaza.reader.container.popwindow.WeTeXToolbar
import com.tencent.calvaza.reader.container.view.ReaderActionItem
import com.tencent.calvaza.reader.plugin.Plugins
import com.tencent.calvaza.reader.plugin.ToolBarPlugin
import com.tencent.calvaza.reader.plugin.underline.UnderlinePlugin
import com.tencent.calvaza.reader.plugin.underline.UnderlineStyle
import com.tencent.calvaza.reader.plugin.underline.UnderlineUIData

import java.util.ArrayList

import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.dimen

class ReviewQuickActionPopupView(context: Context, var mToolbarListener: WeTeXToolbar.ToolbarListener) : QMUILinearLayout(context), QuickActionPopupViewAction, AnkoLogger {
    override lateinit var mScroller: WRObservableHorizontalScrollView
    override lateinit var mTrack: ViewGroup
    override lateinit var mSubMenuContainer: LinearLayout
    override lateinit var mAnchorLeftView: View
    override lateinit var mAnchorRightView: View

    var mOnClickBestMarkEntrance: (() -> Unit)? = null
    override val mInflater: LayoutInflater

    private var mLastToolBarType: Plugins.ToolBarType? = null

    override val mItemViews = SparseArray<View>()

    private var mToolbar: WTPlugin.Group<ToolBarPlugin>? = null

    override var mReaderActionItems: MutableList<ReaderActionItem> = ArrayList()
    private val itemWidth: Int
    override val maxShowItem: Int
        get() {
            // Integer division of the popup's measured width by the fixed item width, e.g. 600 px
            // / 120 px gives 5 items. Before the popup has been measured the width is 0, so this
            // yields 0.
            return popupView.getMeasuredWidth() / itemWidth
        }

    override var itemPadding: Int = 0

    override var arrowWidth: Int = 0
    override var mShowItemsCount = Integer.MAX_VALUE
    override var mCurrentStatus: State
    override var mTargetStatus: State

    override var mInsertPos = 0
    override var mChildPos = 0
    override var canShowAll = false
    override var mHiddenItemCount = 0
    override var mIsFromScrollTag = false
    override lateinit var mSelectArrowLeft: RelativeLayout
    override lateinit var mSelectArrowRight: RelativeLayout
    private val popupView: QuickActionPopupView
    private val mMenuContainer: RelativeLayout


    /**
     * Must run after mScroller, mTrack and mMenuContainer are assigned in init. Fill-viewport
     * makes the track stretch to the scroller's width even when the items are narrower than it.
     */
    private fun adjustChildView() {
        mScroller.layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        mTrack.layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        val mMenuContainerLayoutParams = mMenuContainer.layoutParams as ViewGroup.MarginLayoutParams
        mMenuContainerLayoutParams.leftMargin = 0
        val mMenuContainerLayoutParams2 = mMenuContainer.layoutParams as ViewGroup.MarginLayoutParams
        mMenuContainerLayoutParams2.rightMargin = 0
        mScroller.setFillViewport(true)
    }

    private fun createToolBar(toolBarType: Plugins.ToolBarType, hasUnderline: Boolean) {
        // Identity check on the toolbar type, so repeated calls with the same type keep the
        // existing item views and their state instead of rebuilding them.
        if (mLastToolBarType !== toolBarType) {
            mLastToolBarType = toolBarType
            clearItemViews()
            mToolbar = Plugins.createToolBarWithoutReviewPlugin(toolBarType)
            mToolbar?.let{
                for (t in it.types()) {
                    val plugin: ToolBarPlugin = WTPlugin.of(t)
                    addActionItem(buildActionItem(getContext(), plugin.title(""), plugin.icon(), plugin.isSticky()))
                }
            }
        }
        // This runs on every call, even when the toolbar was not rebuilt, so the underline item's
        // title and icon always follow the current hasUnderline. A toolbar with no underline entry
        // skips it entirely.
        mToolbar?.get(R.string.reader_underline)?.let{ t ->
            val ulPlugin = WTPlugin.of(t) as UnderlinePlugin
            if (hasUnderline) {
                setItemTitle(ulPlugin.getId(), getResources().getString(R.string.reader_remove_underline))
                setItemIcon(ulPlugin.getId(), R.drawable.icon_reading_menu_delete_underline)
                val context: PwContext = mToolbarListener.onGetContext()
                val ulData: UnderlineUIData? = UnderlinePlugin.findUnderline(context.pageView, context.start, context.end, false)
                val underline: Bookmark? = ulData?.underline
                // Takes the style of the underline found in the selected range, or else the last
                // used style, so the style picker highlights a sensible entry.
                val defStyle: Int = if (underline != null) underline.getStyle() else UnderlineStyle.lastStyle().styleId
                // 8 and 0 are View.GONE and View.VISIBLE. Highlighting runs only when the submenu
                // is INVISIBLE, or is VISIBLE and already has children, so a hidden or empty
                // submenu is left alone.
                if (!(mSubMenuContainer.getVisibility() == 8 || (mSubMenuContainer.getVisibility() == 0 && mSubMenuContainer.getChildCount() == 0))) {
                    val styles: Array<UnderlineStyle> = UnderlineStyle.values()
                    var index = 0
                    for (itemView in styles) {
                        // Children are matched to styles by position; the bounds check skips
                        // styles that have no child view yet. For example, if defStyle is the id
                        // of the third style, only child 2 is selected.
                        if (mSubMenuContainer.getChildCount() > index) {
                            mSubMenuContainer.getChildAt(index).setSelected(itemView.styleId == defStyle)
                        }
                        ++index
                    }
                }
            } else {
                setItemTitle(ulPlugin.getId(), getResources().getString(R.string.reader_underline))
                setItemIcon(ulPlugin.getId(), R.drawable.icon_reading_menu_underline)
                // Without an underline, the style submenu is hidden.
                onClearUnderLine()
            }
        }
    }

    override fun onBookMarkMake() {
        mToolbarListener.onDismiss()
    }

    override fun onClearUnderLine() {
        // 8 is View.GONE, so the submenu takes no space in the layout.
        mSubMenuContainer.setVisibility(8)
    }

    override fun onShowDictionary() {
        mToolbarListener.onDismiss()
    }

    override fun createActionItemView(): View {
        // Inflated with attachToRoot false, so mTrack supplies the layout params but the view is
        // not added here; adding it is left to the caller.
        val view: View = mInflater.inflate(R.layout.review_quick_action_item_horizontal, mTrack, false)
        return view
    }

    init {
        val layoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)
        mInflater = layoutInflater as LayoutInflater
        itemWidth = context.dimen(R.dimen.reader_quick_action_menu_item_width)
        itemPadding = context.dimen(R.dimen.reader_quick_action_menu_item_padding)
        arrowWidth = context.dimen(R.dimen.reader_quick_action_menu_arrow_width)
        mCurrentStatus = State.STATUS_NO_ARROW
        mTargetStatus = State.STATUS_UNKNOWN
        // Attaches the layout to this view, and every findViewById below depends on that.
        // initQuickActionEvent and adjustChildView are called only after all lateinit views are
        // assigned.
        mInflater.inflate(R.layout.quick_action_popup_horizontal, this)
        popupView = this.findViewById(R.id.quick_action_root_view)
        mTrack = popupView.findViewById(R.id.tracks)
        mSubMenuContainer = popupView.findViewById(R.id.quick_action_submenu_container)
        mAnchorLeftView = popupView.findViewById(R.id.anchor_left)
        mAnchorRightView = popupView.findViewById(R.id.anchor_right)
        mMenuContainer = popupView.findViewById(R.id.quick_action_menu_container)
        // Both pointer arrows are hidden, which matches the STATUS_NO_ARROW state set at the end
        // of init.
        popupView.findViewById<View>(R.id.arrow_up).visibility = View.GONE
        popupView.findViewById<View>(R.id.arrow_down).visibility = View.GONE
        mSelectArrowLeft = popupView.findViewById(R.id.selected_arrow_left)
        mSelectArrowRight = popupView.findViewById(R.id.selected_arrow_right)
        mScroller = popupView.findViewById(R.id.scroller)
        initQuickActionEvent()
        adjustChildView()
        setCurrentStatus(State.STATUS_NO_ARROW)
    }

    /**
     * Unlike setup, this always clears and rebuilds the items, whatever the previous type was.
     * Clicks go to the given listener rather than to the plugins.
     */
    fun setMpUp(length: Int, actionListener: QuickActionPopupViewAction.OnItemClickListener) {
        val toolBarType = Plugins.ToolBarType.fromContentLength(length)
        (mSubMenuContainer.getLayoutParams() as? FrameLayout.LayoutParams)?.gravity = 48
        (mMenuContainer.getLayoutParams() as? ViewGroup.MarginLayoutParams)?.bottomMargin = 0
        (mMenuContainer.getLayoutParams() as? ViewGroup.MarginLayoutParams)?.topMargin = 0
        // Recording the type means a later setup call with the same type keeps these items and
        // does not rebuild them with plugin-routed clicks.
        mLastToolBarType = toolBarType
        clearItemViews()
        mToolbar = Plugins.createToolBarWithoutReviewPlugin(toolBarType)
        mToolbar?.let{
            for (t in it.types()) {
                val plugin: ToolBarPlugin = WTPlugin.of(t)
                var title = plugin.title("")
                var icon = plugin.icon()
                // The remove-underline swap is applied only while building; a later change in
                // hasUnderline needs another setMpUp call to show.
                if (plugin is UnderlinePlugin && actionListener.hasUnderline()) {
                    title = R.string.reader_remove_underline
                    icon = R.drawable.icon_reading_menu_delete_underline
                }
                addActionItem(buildActionItem(getContext(), title, icon, plugin.isSticky()), actionListener)
            }

        }
    }

    /**
     * Uses the overload that also takes bookId. After the toolbar is built or reused, the submenu
     * gravity is set to 80, Gravity.BOTTOM.
     */
    fun setup(bookId: String, length: Int, hasUnderline: Boolean) {
        val toolBarType = Plugins.ToolBarType.fromContentLength(bookId, length)
        createToolBar(toolBarType, hasUnderline)
        (mSubMenuContainer.getLayoutParams() as? FrameLayout.LayoutParams)?.gravity = 80
    }

    // Clicks are routed to the toolbar plugin registered under the clicked item's id.
    private fun addActionItem(action: ReaderActionItem) {
        // Taps are dropped unless mToolbarListener.canClick() allows them; dismiss does nothing
        // for these items.
        addActionItem(action, object : QuickActionPopupViewAction.OnItemClickListener {
            override fun onItemClick(v: View, actionId: Int) {
                if (mToolbarListener.canClick()) {
                    val context: PwContext = mToolbarListener.onGetContext()
                    // mToolbar is read at click time, so after a rebuild the taps reach the
                    // current group. An actionId with no entry in the group is ignored.
                    mToolbar?.get(actionId)?.let { t ->
                        val plugin: ToolBarPlugin = WTPlugin.of(t)
                        plugin.onClickToolbarItem(this@ReviewQuickActionPopupView, context.pageView, context.start, context.end)
                    }
                }
            }

            override fun dismiss() {}
        })
    }
}
