/*
 * Builds the comic reader's top bar and keeps its padding clear of the status bar, first from an
 * initial estimate and then from the window insets once the bar is attached. Assigning
 * actionHandler runs refreshButton, which renders the shelf button and shows, hides or re-icons
 * the buy button from the handler's state. updateTheme sets the status bar mode through the
 * handler, tints nested image buttons recursively, updates the shelf button and swaps the
 * background while keeping the padding. Click listeners are attached by the same kind of recursive
 * walk over the view tree.
 */
package com.tencent.calvaza.comic.view

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import androidx.appcompat.widget.AppCompatImageButton
import androidx.core.view.ViewCompat
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat
import com.qmuiteam.qmui.util.l
import com.tencent.calvaza.comic.ComicReaderActionDelegate
import com.tencent.calvaza.eink.R as EinkR
import com.tencent.calvaza.reader.container.delegate.PayAction
import com.tencent.calvaza.reader.container.themeview.ThemeRelativeLayout
import com.tencent.calvaza.reader.theme.ThemeManager
import com.tencent.calvaza.reader.theme.ThemeViewInf
import com.tencent.calvaza.review.mp.view.TopBarShelfButton
import com.tencent.calvaza.ui.R
import com.tencent.calvaza.ui.base.bindView
import com.tencent.calvaza.util.UIUtil

class ComicReaderTopActionBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0): ThemeRelativeLayout(context, attrs, defStyleAttr), ThemeViewInf {

    /**
     * Base padding of 4dp on every side; the top padding is this value plus the status bar or top
     * inset height.
     */
    private val mOriginPadding = UIUtil.dpToPx(4)
    private val mTopBarShelfButton: TopBarShelfButton by bindView(R.id.reader_top_bookshelf)
    override fun getThemeViewId(): Int = R.id.reader_empty_theme
    /**
     * Assigning null leaves the buttons as they are, because refreshButton does nothing without a
     * handler.
     */
    var actionHandler: ComicReaderActionDelegate? = null
        set(value) {
            field = value
            refreshButton()
        }

    init {
        val statusBarHeight = l.a(context)
        // Initial top padding used until insets arrive; setWindowInsets later replaces it with a
        // value based on the actual inset.
        val top = statusBarHeight + mOriginPadding
        setPadding(mOriginPadding, top, mOriginPadding, mOriginPadding)
        ViewCompat.setOnApplyWindowInsetsListener(this, androidx.core.view.OnApplyWindowInsetsListener { _, insets ->
            setWindowInsets(insets)
        })
    }

    private fun deepSetOnViewClickListener(parentView: ViewGroup, listener: View.OnClickListener) {
        val parentCount = parentView.childCount
        for (i in 0 until parentCount) {
            val childView = parentView.getChildAt(i)
            // The shelf view is matched by id even if it is not an ImageButton; a matched view is
            // not searched further, and other view groups are searched recursively.
            if ((childView is ImageButton) || childView.id == R.id.reader_top_bookshelf) {
                childView.setOnClickListener(listener)
            } else if (childView is ViewGroup) {
                deepSetOnViewClickListener(childView, listener)
            }
        }
    }
    private fun setWindowInsets(insets: WindowInsetsCompat): WindowInsetsCompat {
        if (insets.hasSystemWindowInsets()) {
            val rect = Rect(insets.systemWindowInsetLeft, insets.systemWindowInsetTop, insets.systemWindowInsetRight, insets.systemWindowInsetBottom)
            // Only the top inset is used; with a top inset of 24px the top padding becomes the 4dp
            // value in px plus 24, and a top of 0 keeps the current padding.
            if (rect.top > 0) {
                setPadding(mOriginPadding, mOriginPadding + rect.top, mOriginPadding, mOriginPadding)
            }
            // Returns consumed insets whenever system insets exist, even when the top inset is 0.
            return insets.consumeSystemWindowInsets()
        }
        return insets
    }

    override fun fitSystemWindows(insets: Rect): Boolean {
        return super.fitSystemWindows(insets)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Asks for insets on each attach so the listener from init can set the inset-based top
        // padding.
        ViewCompat.requestApplyInsets(this)
    }

    private fun deepSetImageButtonColor(parent: ViewGroup, color: Int) {
        val childCount = parent.childCount
        for (i in 0 until childCount) {
            val child = parent.getChildAt(i)
            if (child is ImageButton) {
                UIUtil.DrawableTools.setDrawableTintColor(child.drawable, color)
            } else if (child is ViewGroup) {
                deepSetImageButtonColor(child, color)
            }
        }
    }

    /**
     * 更新购买按钮的图标和可见性，以及书架按钮的状态
     */
    fun refreshButton() {
        actionHandler?.run {
            mTopBarShelfButton.render(!isNeedShowAddShelf())
            // The non-null cast fails if reader_top_buy is missing or is not an
            // AppCompatImageButton.
            val buyButton = findViewById<View>(R.id.reader_top_buy) as AppCompatImageButton
            val payStatus = isNeedShowPayIcon()
            if (payStatus == PayAction.Pay.NOT_NEED) {
                buyButton.visibility = View.GONE
                // Leaves only the run block, so a hidden buy button keeps its last icon and tint.
                return@run
            }
            buyButton.visibility = View.VISIBLE
            if (payStatus == PayAction.Pay.NOT_PAY) {
                buyButton.setImageResource(EinkR.drawable.icon_reader_top_buy)
            } else {
                buyButton.setImageResource(EinkR.drawable.icon_reader_top_buy_done)
            }
            // Uses the current theme's colour at index 4, the same index updateTheme uses for the
            // other icons, because setImageResource replaced the drawable that updateTheme had
            // tinted earlier.
            val color = ThemeManager.getInstance().getColorInTheme(ThemeManager.getInstance().currentThemeResId, 4)
            UIUtil.DrawableTools.setDrawableTintColor(buyButton.drawable, color)
        }
    }

    /**
     * 设置顶部按钮的点击事件
     */
    fun setOnItemClickListener(listener: View.OnClickListener) {
        deepSetOnViewClickListener(this, listener)
    }

    /**
     * 根据主题更新icon颜色以及topbar样式
     */
    override fun updateTheme(resId: Int) {
        when (resId) {
            // Only the black theme passes true to setStatusBarMode; every other theme id passes
            // false.
            EinkR.xml.reader_black -> actionHandler?.setStatusBarMode(true)
            else -> actionHandler?.setStatusBarMode(false)
        }
        deepSetImageButtonColor(this, ThemeManager.getInstance().getColorInTheme(resId, 4))
        mTopBarShelfButton.updateTheme(resId)
        val topBarBgId = when (resId) {
            EinkR.xml.reader_green -> EinkR.drawable.reader_topbar_bg_green
            EinkR.xml.reader_yellow -> EinkR.drawable.reader_topbar_bg_yellow
            EinkR.xml.reader_black -> EinkR.drawable.reader_topbar_bg_black
            else -> EinkR.drawable.reader_topbar_bg_white
        }
        // Keeps the padding while changing the background, so the inset-based top padding survives
        // theme changes.
        UIUtil.setBackgroundKeepingPadding(this, topBarBgId)
    }
}
