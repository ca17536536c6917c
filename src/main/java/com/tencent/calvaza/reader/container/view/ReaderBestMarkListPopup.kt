/*
 * A reader popup that lists best marks inside a rounded, themed inner container placed over the
 * page. Callers fill it with setBestMark and open it with show(), which sets a margin, reapplies
 * the current theme, schedules the enter animation and makes the popup visible. Tapping a data row
 * copies that item into a RangedBestMarkContent, passes it to mBestMarkAction and then hides the
 * popup. When the view leaves the window, ReaderWatcher observers are told fullscreen(true).
 */
package com.tencent.calvaza.reader.container.view

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ListView

import androidx.core.content.ContextCompat

import com.qmuiteam.qmui.arch.h
import com.qmuiteam.qmui.layout.QMUIFrameLayout
import com.qmuiteam.qmui.util.p
import com.tencent.calvaza.book.watcher.ReaderWatcher
import com.tencent.calvaza.reader.container.extra.RangedBestMarkContent
import com.tencent.calvaza.model.domain.BestMarkContent
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.reader.container.catalog.BestMarkAdapter
import com.tencent.calvaza.reader.container.catalog.BestMarkPopupItemView
import com.tencent.calvaza.reader.theme.ThemeManager
import com.tencent.calvaza.reader.theme.ThemeViewInf
import com.tencent.calvaza.ui.R
import com.tencent.calvaza.ui._WRFrameLayout
import com.tencent.calvaza.util.DrawUtils
import com.tencent.calvaza.util.WRInterpolator

import moai.core.watcher.Watchers

import org.jetbrains.anko.g_2

class ReaderBestMarkListPopup: _WRFrameLayout, ThemeViewInf, g_2 {
    private lateinit var mBestMarkListView: ListView
    private val listViewGroup: QMUIFrameLayout
    /**
     * Every row, whatever its view type, is built as a BestMarkPopupItemView.
     */
    private val mBestMarkAdapter = object : BestMarkAdapter(true) {
        override fun createView(parent: ViewGroup, viewType: Int): View {
            return BestMarkPopupItemView(parent.context)
        }
    }
    /**
     * Gets a fresh ranged copy of the tapped item; when null, a tap only dismisses the popup.
     */
    var mBestMarkAction: ((RangedBestMarkContent) -> Unit)? = null

    constructor(context: Context): super(context) {
        val padding = h.a(context, R.dimen.content_padding_horizontal_medium)
        setPadding(padding, 0, padding, 0)
        listViewGroup = _WRFrameLayout(context).apply {
            setRadius(h.b(context, 16))
            mBestMarkListView = ListView(context).apply {
                divider = null
                dividerHeight = 0
                clipToPadding = false
                isVerticalScrollBarEnabled = false
                adapter = mBestMarkAdapter
                setPadding(0, h.b(context, 4), 0, 0)
                layoutParams = FrameLayout.LayoutParams(-1, -1)
                setOnItemClickListener { _, _, position, _ ->
                    if (position < mBestMarkAdapter.dataCount) {
                        val bestMarkContent = mBestMarkAdapter.getItem(position) as BestMarkContent
                        // The listener receives a new object rather than the adapter's own item,
                        // and parseRange runs first so the copy carries its parsed range.
                        val rangedBestMarkContent = RangedBestMarkContent()
                        rangedBestMarkContent.cloneFrom(bestMarkContent)
                        rangedBestMarkContent.parseRange()
                        mBestMarkAction?.invoke(rangedBestMarkContent)
                        // Runs after the callback, so the callback sees the popup still visible.
                        dismiss()
                    }
                }
            }
            addView(mBestMarkListView)
        }
        addView(listViewGroup)
        val ll = LayoutParams(-1, -1)
        // The list container fills the popup but stops 84 units above its bottom edge.
        ll.bottomMargin = h.b(context, 84)
        listViewGroup.layoutParams = ll
    }

    fun setBestMark(csn: Int, bestMarks: List<RangedBestMarkContent>, book: Book) {
        // Only the list and book reach the adapter.
        mBestMarkAdapter.setData(bestMarks, book)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Fires only on a real detach; dismiss() keeps the view attached, so hiding alone does not
        // trigger this.
        Watchers.of(ReaderWatcher::class.java).fullscreen(true)
    }

    fun show() {
        // A landscape screen gets 20 units, and any other orientation gets 200.
        val margin = if (DrawUtils.isLandScape()) h.b(context, 20) else h.b(context, 200)
        p.g(this, margin)
        // The theme is read on each show, so a change made while the popup was hidden still takes
        // effect.
        val theme = ThemeManager.getInstance().getCurrentThemeResId()
        updateTheme(theme)
        notifyEnterAnimation()
        visibility = View.VISIBLE
    }

    fun dismiss() {
        // GONE removes the popup from layout, but the view stays in the hierarchy for the next
        // show().
        visibility = View.GONE
    }

    override fun updateTheme(theme: Int) {
        // Only the reader_black theme gets the dark bubble color; every other theme uses the
        // normal one.
        val bgColor = if (theme == com.tencent.calvaza.eink.R.xml.reader_black) {
            ContextCompat.getColor(context, R.color.reader_review_bubble_dark)
        } else {
            ContextCompat.getColor(context, R.color.reader_review_bubble_normal)
        }
        h.b(listViewGroup, bgColor)
    }

    private fun notifyEnterAnimation() {
        viewTreeObserver.addOnPreDrawListener(
                object : ViewTreeObserver.OnPreDrawListener {
                    override fun onPreDraw(): Boolean {
                        val anim: Animation = AnimationUtils.loadAnimation(context, com.tencent.calvaza.eink.R.anim.wr_anim_reader_list_popup_item_reversed)
                        anim.interpolator = WRInterpolator.easeOutCubic()
                        // Removing the listener means each show() starts the animation once, and
                        // each call adds a new listener.
                        viewTreeObserver.removeOnPreDrawListener( this)
                        startAnimation(anim)
                        // Returning false skips this frame's draw, so the popup first appears with
                        // the animation already running.
                        return false
                    }
                }
        )
    }

}
