/*
 * Builds the share panel for a two-panel dialog. getBottomPanelView inflates one grid cell for
 * each ShareItem index that is not excluded and adds it to the panel's bottom sheet layout. It
 * then gives every cell the same width, computed by calculateItemWidth. Tapping a cell runs that
 * item's share action, which dismisses the dialog and hands off to the subclass's shareToChat. The
 * minimum cell width is read from resources once and cached in mMiniItemWidth.
 */
package com.tencent.calvaza.profile.view

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.google.common.collect.Lists
import com.qmuiteam.qmui.c.f
import com.tencent.calvaza.WRApplicationContext
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.review.view.SharePictureBottomPanel
import com.tencent.calvaza.ui.DoublePanelDialog
import com.tencent.calvaza.util.UIUtil

abstract class RichShareDialog(context: Context) : DoublePanelDialog(context) {

    /**
     * Minimum cell width in pixels. -1 means it has not yet been read from resources; see
     * calculateItemWidth.
     */
    private var mMiniItemWidth = -1
    /**
     * Each constant holds a label resource, an icon resource and its own share action.
     */
    protected enum class ShareItem(nameRes: Int, val iconRes: Int) {
        CALVAZA_CHAT(R.string.share_to_calvaza_friend,
                R.drawable.icon_more_operation_share_chat) {
            override fun share(context: Context, dialog: RichShareDialog) {
                // The dialog is dismissed first, so shareToChat starts with the dialog already
                // closed.
                dialog.dismiss()
                dialog.shareToChat()
            }
        }
        ;

        /**
         * Resolved once from the application resources when each constant is created, not per
         * dialog.
         */
        val itemName = WRApplicationContext.sharedInstance().resources.getString(nameRes)

        abstract fun share(context: Context, dialog: RichShareDialog)

        companion object {
            private val items = values()

            fun count(): Int {
                return items.size
            }

            fun from(index: Int): ShareItem {
                return CALVAZA_CHAT
            }
        }
    }

    override fun getBottomPanelView(): View {
        val panelView = SharePictureBottomPanel(context)
        val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        params.gravity = Gravity.BOTTOM
        panelView.layoutParams = params

        val bottomSheetLayout = panelView.bottomSheetLayout
        val screenWidth = f.getScreenWidth(context)
        val screenHeight = f.getScreenHeight(context)
        // The shorter screen side is used, so the row width is the same in portrait and landscape.
        val minWidth = if (screenWidth < screenHeight) screenWidth else screenHeight
        val paddingLeftAndRight = bottomSheetLayout.paddingLeft + bottomSheetLayout.paddingRight
        // Width left for the cells after the bottom sheet's horizontal padding.
        val actualWidth = minWidth - paddingLeftAndRight

        val items = Lists.newArrayList<View>()
        val exclude = excludeShareItems()
        for (i in 0 until ShareItem.count()) {
            val item = ShareItem.from(i)
            if (exclude != null && exclude.contains(item)) {
                continue
            }

            val itemView = LayoutInflater
                    .from(context)
                    .inflate(R.layout.bottom_sheet_grid_item, bottomSheetLayout as ViewGroup?, false)

            (itemView.findViewById(R.id.grid_item_image) as ImageView).setImageResource(item.iconRes)

            val titleTv = itemView.findViewById(R.id.grid_item_title) as TextView
            titleTv.text = item.itemName
            bottomSheetLayout.addView(itemView)
            items.add(itemView)
            // The lambda captures this iteration's item, so each cell triggers its own ShareItem.
            itemView.setOnClickListener {
                item.share(context, this@RichShareDialog)
            }
        }

        // Widths are assigned only after the loop, because the shared width depends on how many
        // items passed the exclusion filter.
        val itemWidth = calculateItemWidth(actualWidth, items.size)
        for (itemView in items) {
            setItemWidth(itemView, itemWidth)
        }
        return panelView
    }

    // Stretches items to fill the row when one more would not fit, and shrinks them when they overflow.
    private fun calculateItemWidth(panelWidth: Int, itemCount: Int): Int {
        if (mMiniItemWidth == -1) {
            mMiniItemWidth = context.resources.getDimensionPixelSize(R.dimen.bottom_sheet_grid_item_width)
        }
        var itemWidth = mMiniItemWidth
        // Example with a 100 px minimum: 4 items on a 450 px row satisfy 400 < 450 < 500, so each
        // cell becomes 450 / 4 = 112 px. With fewer than 3 items, cells keep the minimum width.
        if (itemCount >= 3 && itemWidth * itemCount < panelWidth && panelWidth < (itemCount + 1) * itemWidth) {
            itemWidth = panelWidth / itemCount
        }
        // Example: 5 items of 100 px on a 450 px row overflow, so each cell is reduced by 6 dp.
        // The reduction is applied once, whatever the size of the overflow.
        if (itemCount * itemWidth > panelWidth) {
            itemWidth -= UIUtil.dpToPx(6)
        }
        return itemWidth
    }

    private fun setItemWidth(itemView: View, width: Int) {
        // Reuses the params the inflater generated from the bottom sheet layout when present.
        // Otherwise it creates LinearLayout params with wrap-content height.
        if (itemView.layoutParams != null) {
            val lp = itemView.layoutParams as LinearLayout.LayoutParams
            lp.width = width
        } else {
            itemView.layoutParams = LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }

    /**
     * Returning null keeps every item. A non-null set removes those constants from the panel.
     */
    protected fun excludeShareItems(): Set<ShareItem>? {
        return null
    }

    /**
     * Called by the chat share item after the dialog has been dismissed.
     */
    protected abstract fun shareToChat()
}
