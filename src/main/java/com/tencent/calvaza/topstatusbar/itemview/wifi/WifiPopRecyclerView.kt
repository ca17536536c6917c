/*
 * Shows a vertical, non-scrolling list of Wi-Fi networks under a bold title row, for a status bar
 * pop-up. WifiPopRecyclerView holds a private Adapter whose network list is replaced by render or
 * extended by add, and every change goes through the adapter's notify calls. Adapter position 0 is
 * the title, so the network at position p is wifis[p - 1]. Each network row is an ItemView that
 * picks a signal icon from connection state and signal level, shows a lock when the security mode
 * is not blank, and on click reports the network to two watchers.
 */
package com.tencent.calvaza.topstatusbar.itemview.wifi

import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.StateListDrawable
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import androidx.annotation.DrawableRes
import androidx.annotation.IntRange
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.qmuiteam.qmui.kotlin.alignParentVer
import com.qmuiteam.qmui.kotlin.alignViewVer
import com.qmuiteam.qmui.kotlin.constraintParentId
import com.qmuiteam.qmui.kotlin.dip
import com.qmuiteam.qmui.kotlin.matchParent
import com.qmuiteam.qmui.kotlin.onClick
import com.qmuiteam.qmui.kotlin.wrapContent
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.tencent.calvaza.topstatusbar.R
import com.tencent.calvaza.eink.sfbd.wifi.WifiDevice
import com.tencent.calvaza.fontsize.FontSizeManager
import com.tencent.calvaza.maskview.TopStatusMaskClickWatcher
import com.tencent.calvaza.topstatusbar.watch.TopStatusClickWatcher
import com.tencent.calvaza.ui._QMUIConstraintLayout
import com.tencent.calvaza.ui.base.Drawables
import com.tencent.calvaza.ui.base.WRRecyclerView
import com.tencent.calvaza.ui.base.WRStateListImageView
import com.tencent.calvaza.ui.base.WRTextView
import com.tencent.calvaza.ui.recyclerview.VH
import moai.core.watcher.Watchers
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.singleLine
import kotlin.math.roundToInt

class WifiPopRecyclerView(context: Context) : WRRecyclerView(context)
{
    /**
     * Built on first access, which happens when init assigns it as the adapter.
     */
    private val myAdapter: Adapter by lazy {
        Adapter()
    }

    init
    {
        // Both scroll directions are turned off, so every row is laid out at once. Rows without
        // their own layout params fill the width and wrap their height.
        layoutManager = object : LinearLayoutManager(context)
        {
            init
            {
                orientation = RecyclerView.VERTICAL
            }

            override fun generateDefaultLayoutParams(): RecyclerView.LayoutParams
            {
                return RecyclerView.LayoutParams(matchParent, wrapContent)
            }

            override fun canScrollHorizontally(): Boolean
            {
                return false
            }

            override fun canScrollVertically(): Boolean
            {
                return false
            }
        }
        adapter = myAdapter
    }

    /**
     * Appends the network and then refreshes. After the first add, dataSize is 1, so the whole set
     * is refreshed and itemCount goes from 0 to 2, bringing in the title row too. With three
     * networks, dataSize is 3, and notifyItemChanged(3) targets adapter position 3, which is
     * wifis[2], the one just added.
     */
    fun add(wifi: WifiDevice)
    {
        myAdapter.wifis.add(wifi)
        if (dataSize > 1)
        {
            myAdapter.notifyItemChanged(dataSize)
        }
        else
        {
            myAdapter.notifyDataSetChanged()
        }
    }

    /**
     * Counts networks only; the title row is not included.
     */
    val dataSize: Int
        get()
        {
            return myAdapter.wifis.size
        }

    /**
     * True only when at least one network is present, since an empty list yields no rows at all,
     * not even the title.
     */
    val needShow: Boolean
        get()
        {
            return myAdapter.itemCount > 0
        }

    /**
     * toMutableList builds a new list, so a later add does not modify the caller's list.
     */
    fun render(wifis: List<WifiDevice>)
    {
        myAdapter.wifis = wifis.toMutableList()
        myAdapter.notifyDataSetChanged()
    }

    /**
     * Triggers no refresh. The title is copied into the title row only when that row's view is
     * created in onCreateViewHolder.
     */
    fun setTitle(title: String)
    {
        myAdapter.title = title
    }

    private class Adapter : RecyclerView.Adapter<VH>()
    {
        var wifis: MutableList<WifiDevice> = mutableListOf()
        var title: String = ""

        // The first row is the title, so there is one more row than wifis.
        override fun getItemCount(): Int
        {
            // An empty list gives 0 rather than 1, so a lone title is never shown. Three networks
            // give four rows.
            return if (wifis.isEmpty()) 0 else wifis.size + 1
        }

        override fun onBindViewHolder(holder: VH, position: Int)
        {
            val itemView = holder.itemView
            // The title row is not an ItemView, so binding skips it; its text is set only when it
            // is created.
            if (itemView is ItemView)
            {
                // Position 0 maps to index -1, and getOrNull then returns null. That case, or any
                // out-of-range index, hides the row instead of throwing.
                val wifi = wifis.getOrNull(position - 1)
                if (wifi != null)
                {
                    itemView.render(wifi)
                    // The listener is set again on every bind so that it captures the network
                    // currently bound. It reports that network first and then notifies the mask
                    // watcher.
                    itemView.onClick {
                        Watchers.of(TopStatusClickWatcher::class.java).clickWifiItem(wifi)
                        Watchers.of(TopStatusMaskClickWatcher::class.java).onClick()
                    }
                    itemView.visibility = View.VISIBLE
                }
                else
                {
                    itemView.visibility = View.GONE
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH
        {
            val ctx = parent.context
            val itemView: View
            if (viewType == TITLE_TYPE)
            {
                // A title row: bold 13-point-based text pinned to the left, with 24 dp side
                // padding and 7 dp bottom padding.
                itemView = _QMUIConstraintLayout(ctx).apply {
                    setPadding(dip(24), 0, dip(24), dip(7))
                    val titleView = ankoView(::WRTextView, 0) {
                        FontSizeManager.fontAdaptive(this) {
                            textSize = FontSizeManager.toFontSize(13f)
                        }
                        setTextColor(ContextCompat.getColor(ctx, com.tencent.qbar.R.color.black))
                        typeface = Typeface.DEFAULT_BOLD
                        text = title
                    }
                    titleView.layoutParams = ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                        leftToLeft = constraintParentId
                    }
                }
            }
            else
            {
                itemView = ItemView(ctx)
            }
            return VH(itemView)
        }

        /**
         * Only position 0 is the title. Every other position is a network row.
         */
        override fun getItemViewType(position: Int): Int
        {
            return if (position == 0)
            {
                TITLE_TYPE
            }
            else
            {
                ITEM_TYPE
            }
        }

        /**
         * A network row with the signal icon at the left, the single-line, end-ellipsized name to
         * the icon's right and vertically aligned with it, and the lock icon at the right edge.
         */
        private class ItemView(context: Context) : _QMUIConstraintLayout(context)
        {
            private val icon: WRStateListImageView
            private val textView: AppCompatTextView
            private val lock: WRStateListImageView

            init
            {
                setPadding(dip(22), dip(10), dip(24), dip(10))
                setBackground(ContextCompat.getDrawable(context, com.tencent.qbar.R.drawable.eink_s_normal_bg_drawable))
                icon = ankoView(::WRStateListImageView, 0) {
                    id = QMUIViewHelper.generateViewId()
                }
                icon.layoutParams = ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                    leftToLeft = constraintParentId
                    alignParentVer()
                }
                textView = ankoView(::WRTextView, 0) {
                    FontSizeManager.fontAdaptive(this) {
                        textSize = FontSizeManager.toFontSize(15f)
                    }
                    setTextColor(ContextCompat.getColorStateList(context, R.color.eink_s_normal_text_color))
                    typeface = Typeface.DEFAULT_BOLD
                    singleLine = true
                    ellipsize = TextUtils.TruncateAt.END
                }
                textView.layoutParams = ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                    leftToRight = icon.id
                    leftMargin = dip(10)
                    alignViewVer(icon.id)
                }
                lock = ankoView(::WRStateListImageView, 0) {
                    id = QMUIViewHelper.generateViewId()
                }
                lock.layoutParams = ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                    rightToRight = constraintParentId
                    alignParentVer()
                }
            }

            /**
             * Connected networks get the plain drawable. Others get a state list whose pressed
             * state is tinted white and whose disabled state is drawn at half alpha. For example,
             * an unconnected network at level 1 gets ic_icon_preference_wifi_small_weak wrapped in
             * those three states.
             */
            private fun setWifiDrawable(wifi: WifiDevice)
            {
                val isConnected = wifi.isConnected
                // The level is expected to be within 0 to 3, per the parameter annotation on
                // getWifiDrawableRes.
                val icRes = getWifiDrawableRes(isConnected = isConnected, wifi.signalDB.toSignalLevel())
                // stateListImageView is just icon or null, acting as a flag for the connected
                // case.
                val stateListImageView = if (isConnected) icon else null
                if (stateListImageView != null)
                {
                    icon.setImageDrawable(AppCompatResources.getDrawable(context, icRes))
                }
                if (stateListImageView == null)
                {
                    // normal, pressed (white) and half-transparent disabled states
                    val normal = Drawables.getDrawable(icon.context, icRes)!!
                    val pressed = Drawables.getDrawable(icon.context, icRes, android.R.color.white)
                    // mutate() gives this drawable its own state, so the alpha change does not
                    // reach the normal drawable loaded from the same resource.
                    val disabled = Drawables.getDrawable(icon.context, icRes)!!.mutate().apply {
                        // 255 * 0.5 is 127.5, which rounds to an alpha of 128.
                        alpha = (255 * 0.5).roundToInt()
                    }
                    icon.setImageDrawable(StateListDrawable().apply {
                        // A StateListDrawable uses the first entry that matches, so disabled wins
                        // over pressed. The empty state set comes last as the fallback.
                        addState(intArrayOf(-android.R.attr.state_enabled), disabled)
                        addState(intArrayOf(android.R.attr.state_pressed), pressed)
                        addState(intArrayOf(), normal)
                    })
                }
            }

            /**
             * Sets the icon, the lock and the name for one network. It is called on each bind, so
             * every field is overwritten.
             */
            fun render(wifi: WifiDevice)
            {
                setWifiDrawable(wifi)
                // The lock uses the same three-state pattern as the signal icon.
                if (wifi.securityMode.isNotBlank())
                {
                    val normal = Drawables.getDrawable(lock.context, R.drawable.icon_preference_wifi_password_small)!!
                    val pressed = Drawables.getDrawable(lock.context, R.drawable.icon_preference_wifi_password_small, android.R.color.white)
                    val disabled = Drawables.getDrawable(lock.context, R.drawable.icon_preference_wifi_password_small)!!.mutate().apply {
                        alpha = (255 * 0.5).roundToInt()
                    }
                    lock.setImageDrawable(StateListDrawable().apply {
                        addState(intArrayOf(-android.R.attr.state_enabled), disabled)
                        addState(intArrayOf(android.R.attr.state_pressed), pressed)
                        addState(intArrayOf(), normal)
                    })
                }
                else
                {
                    // Clearing the lock keeps a reused row from still showing the previous
                    // network's lock.
                    lock.setImageDrawable(null)
                }
                textView.text = wifi.name
            }

            /**
             * Levels 0, 1 and 2 map to none, weak and strong. Any other value, including
             * out-of-range ones such as 4 or -1, falls to full. Each level has a selected variant
             * for a connected network.
             */
            @DrawableRes
            private fun getWifiDrawableRes(isConnected: Boolean, @IntRange(from = 0, to = 3) signalLevel: Int): Int
            {
                return when (signalLevel)
                {
                    0 ->
                    {
                        if (isConnected)
                        {
                            R.drawable.ic_icon_preference_wifi_small_selected_none
                        }
                        else
                        {
                            R.drawable.ic_icon_preference_wifi_small_none
                        }

                    }
                    1 ->
                    {
                        if (isConnected)
                        {
                            R.drawable.ic_icon_preference_wifi_small_selected_weak
                        }
                        else
                        {
                            R.drawable.ic_icon_preference_wifi_small_weak
                        }
                    }
                    2 ->
                    {
                        if (isConnected)
                        {
                            R.drawable.ic_icon_preference_wifi_small_selected_strong
                        }
                        else
                        {
                            R.drawable.ic_icon_preference_wifi_small_strong
                        }
                    }
                    else ->
                    {
                        if (isConnected)
                        {
                            R.drawable.ic_icon_preference_wifi_small_selected_full
                        }
                        else
                        {
                            R.drawable.ic_icon_preference_wifi_small_full
                        }
                    }
                }
            }
        }

        companion object
        {
            // View type values returned by getItemViewType and checked in onCreateViewHolder.
            private const val TITLE_TYPE = 0
            private const val ITEM_TYPE = 1
        }
    }
}
