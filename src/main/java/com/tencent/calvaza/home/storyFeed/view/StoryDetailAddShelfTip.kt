/*
 * Shows a tappable "add to shelf" bar, with a centred bold blue label under a divider that is
 * inset 16dp on each side. The bar fades while pressed or disabled. refreshBookInShelfState
 * switches the label, enabled state and visibility. Whether performClick has run decides if the
 * bar hides once the book is on the shelf.
 */
package com.tencent.calvaza.home.storyFeed.view

import android.content.Context
import android.graphics.Typeface
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import com.qmuiteam.qmui.layout.QMUIFrameLayout
import com.tencent.weread.qr.R
import com.tencent.calvaza.ui.base.WRTextView
import org.jetbrains.anko.dip
import org.jetbrains.anko.wrapContent

class StoryDetailAddShelfTip(context: Context) : QMUIFrameLayout(context) {

    val addToShelfText: WRTextView = WRTextView(context).apply {
        textSize = 15F
        setTextColor(ContextCompat.getColor(context,R.color.config_color_blue))
        text = "加入书架"
        typeface = Typeface.DEFAULT_BOLD
    }

    private val paddingHor: Int = dip(16)

    /**
     * Only performClick sets this, and nothing here resets it, so it stays true for the life of
     * the view.
     */
    var isClickHappened = false

    override fun performClick(): Boolean {
        isClickHappened = true
        return super.performClick()

    }

    init {
        setChangeAlphaWhenPress(true)
        setChangeAlphaWhenDisable(true)
        // The divider is 1 unit thick and shows only along the top edge.
        onlyShowTopDivider(paddingHor, paddingHor, 1, ContextCompat.getColor(context, R.color.config_color_separator_lighten))
        addView(addToShelfText, FrameLayout.LayoutParams(wrapContent, wrapContent).apply {
            gravity = Gravity.CENTER
        })
    }

    /**
     * Cases: when the book is not on the shelf, the bar is always enabled and visible, and only a
     * serial gets the longer update-reminder label. When the book is on the shelf, the bar is
     * disabled with the "already added" label; it is removed only if it was never clicked, so a
     * user who just tapped it still sees the confirmation.
     */
    fun refreshBookInShelfState(isSerial:Boolean, isInShelf: Boolean){
        if (isInShelf) {
            addToShelfText.text = "已加入书架"
            isEnabled = false
            if (!isClickHappened) visibility = View.GONE
        } else {
            addToShelfText.text = if (isSerial) "加入书架 · 接收更新提醒" else "加入书架"
            isEnabled = true
            visibility = View.VISIBLE
        }
    }

}
