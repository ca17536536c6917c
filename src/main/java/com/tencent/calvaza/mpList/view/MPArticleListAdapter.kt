/*
 * Shows a list of MPListData articles in a RecyclerView, with an optional auth header row in front
 * of them. getItemViewType marks position 0 as the header when showAuth is on. onCreateViewHolder
 * builds an MpListAuthItemView or an MPListItemView from that type, and onBindViewHolder picks its
 * branch by the view's class. getItem shifts each position back by one while the header is shown.
 * setData and setShowAuth only store values, so callers must notify the adapter themselves.
 */
package com.tencent.calvaza.mpList.view

import android.view.ViewGroup
import android.view.View
import androidx.compose.runtime.internal.StabilityInferred
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.qmuiteam.qmui.kotlin.dimen
import com.qmuiteam.qmui.kotlin.onClick
import com.tencent.qbar.R
import com.tencent.calvaza.mpList.domain.MPListData
import com.tencent.calvaza.ui._QMUIConstraintLayout
import com.tencent.calvaza.ui.recyclerview.VH

@StabilityInferred(parameters = 0)
class MPArticleListAdapter: RecyclerView.Adapter<VH>() {

    private var showAuth: Boolean = false
    var isCollect: Boolean = false
    var onItemClick: (MPListData) -> Unit = {}
    var onItemLongClick: (MPListData) -> Unit = {}
    var onItemShow: (View, MPListData) -> Unit = { _, _ -> }
    private var onAuthClick: () -> Unit = {}

    /** Puts the auth header row before the articles (or takes it away). */
    fun setShowAuth(show: Boolean) {
        showAuth = show
    }

    fun setOnAuthClick(action: () -> Unit) {
        onAuthClick = action
    }
    private var mData: List<MPListData>? = null

    private val ITEM_TYPE_AUTH = 1
    private var ITEM_TYPE_NORMAL = 0

    /**
     * Only called for article rows. For example, with showAuth on, position 3 reads mData[2].
     */
    fun getItem(position: Int): MPListData? {
        // The auth header occupies position 0 when shown
        val itemIndex = if (showAuth) position - 1 else position
        return mData?.get(itemIndex)
    }

    /**
     * Empty or null data gives 0 rows, so the header is hidden too. With 5 articles and showAuth
     * on, the count is 6.
     */
    override fun getItemCount(): Int {
        val base = mData?.size ?: 0
        return if (base > 0) {
            if (showAuth) {
                base + 1
            } else {
                base
            }
        } else {
            0
        }
    }

    override fun getItemViewType(position: Int): Int {
        return if (showAuth && position == 0) {
            ITEM_TYPE_AUTH
        } else {
            ITEM_TYPE_NORMAL
        }
    }

    fun setData(data: List<MPListData>) {
        mData = data
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        when (val itemView = holder.itemView) {
            is MpListAuthItemView -> {
                itemView.onClick {
                    onAuthClick.invoke()
                }
            }
            is MPListItemView -> {
                // The item may be null when no data has been set, and the bind then does nothing.
                val item = getItem(position) ?: return
                (holder.itemView as MPListItemView).let {
                    it.render(item, isCollect)
                    // The last row gets a divider height of 0, so no line is drawn under the final
                    // article. Every other row gets the standard divider height and color.
                    it.onlyShowBottomDivider(it.paddingLeft, it.paddingRight, if (position == itemCount - 1) 0 else it.dimen(R.dimen.list_divider_height), ContextCompat.getColor(it.context, R.color.divider))
                    // Listeners are set again on each bind, so a recycled view always reports the
                    // item it shows now.
                    it.onClick {
                        onItemClick.invoke(item)
                    }
                    it.setOnLongClickListener {
                        onItemLongClick.invoke(item)
                        true
                    }
                    // This runs on every bind, including rebinds of the same item, so onItemShow
                    // can fire more than once per article.
                    onItemShow.invoke(holder.itemView, item)
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val itemView: _QMUIConstraintLayout = if (viewType == ITEM_TYPE_AUTH) {
            MpListAuthItemView(parent.context)
        } else {
            MPListItemView(parent.context)
        }
        return VH(itemView)
    }
}
