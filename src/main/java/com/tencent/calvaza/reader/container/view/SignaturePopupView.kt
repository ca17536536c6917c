/*
 * Builds the popup body: a full-size list of the author header and reviews, fed by its own
 * SignaturePopupAdapter, with a close button laid over it near the bottom. The list pads its top
 * and bottom but turns off clipToPadding, so rows scroll through the padded strips instead of
 * being cut at them. ItemDecoration reads the adapter's view types to decide which rows get a gap.
 */
package com.tencent.calvaza.reader.container.view

import android.content.Context
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.View
import androidx.recyclerview.widget.RecyclerView

import com.qmuiteam.qmui.util.QMUIDrawableHelper
import com.tencent.weread.qr.R
import com.tencent.calvaza.reader.theme.ThemeViewInf
import com.tencent.calvaza.ui.base.MatchParentLinearLayoutManager
import com.tencent.calvaza.ui.topbar.WRImageButton

import org.jetbrains.anko.alignParentBottom
import org.jetbrains.anko.centerHorizontally
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent
import org.jetbrains.anko._RelativeLayout

internal class SignaturePopupView(context: Context) : _RelativeLayout(context), ThemeViewInf {

    val mAdapter = SignaturePopupAdapter()
    val mRecyclerView: PopupRecyclerView
    val mCloseButton: WRImageButton

    /**
     * Both icons load lazily on first access, and init applies only the light one.
     */
    private val mCloseIcon: Drawable? by lazy {
        QMUIDrawableHelper.getVectorDrawable(context, R.drawable.icon_cancel_large)
    }
    private val mCloseIconDark: Drawable? by lazy {
        QMUIDrawableHelper.getVectorDrawable(context, R.drawable.icon_general_cancel_button_black)
    }

    init {
        mRecyclerView = popupRecyclerView {
            clipToPadding = false
            setPadding(0, dip(54), 0, dip(124))
            adapter = mAdapter
            layoutManager = MatchParentLinearLayoutManager(context)
            addItemDecoration(ItemDecoration(context))
        }.lparams(width = matchParent, height = matchParent)

        // The button is added after the list, so it draws on top of the rows scrolling beneath it.
        mCloseButton = ankoView({ WRImageButton(it) }, 0) {
            setImageDrawable(mCloseIcon)
        }.lparams {
            bottomMargin = dip(40)
            alignParentBottom()
            centerHorizontally()
        }
    }

    /**
     * Spacing of the popup's list: the author header (position 0) sits flush at the top, and each
     * review below it is set off from the one above by a gap.
     */
    class ItemDecoration(context: Context) : RecyclerView.ItemDecoration() {
        /**
         * This converts 32dp to pixels once, using the context's density.
         */
        private val reviewTop = context.dip(32)

        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            val holder = parent.getChildViewHolder(view)
            // This compares against the adapter's type constants, so changing how the adapter
            // assigns types changes the spacing too.
            val top = if (holder.itemViewType == SignaturePopupAdapter.ITEM_TYPE_NORMAL) reviewTop else 0
            outRect.set(0, top, 0, 0)
        }
    }
}
