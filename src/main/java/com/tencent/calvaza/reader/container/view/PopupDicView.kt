/*
 * Builds a white, bordered card that shows a dictionary lookup in a scrollable area, with a close
 * icon at the top right and a bottom bar holding the search entry. The init block builds the whole
 * view tree. It creates the bottom bar first so the content container can anchor above it, and it
 * stores the scroll view in `scroller`. The close icon reads `closeClick` at tap time.
 * `renderResult` hands the data to `result`, then later adds paging buttons to the bottom bar or
 * removes them, depending on whether `scroller` can scroll.
 */
package com.tencent.calvaza.reader.container.view

import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.StateListDrawable
import android.widget.ScrollView

import androidx.constraintlayout.widget.ConstraintLayout.LayoutParams.PARENT_ID
import androidx.core.content.ContextCompat

import com.qmuiteam.qmui.arch.h
import com.qmuiteam.qmui.util.e_2
import com.qmuiteam.qmui.util.p
import com.qmuiteam.qmui.widget.QMUIWrapContentScrollView
import com.tencent.calvaza.dictionary.local.DictionaryBaseResult
import com.tencent.calvaza.dictionary.net.DictionaryQueryResult
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.ui.StateListDrawableTextView
import com.tencent.calvaza.ui._WRConstraintLayout
import com.tencent.calvaza.ui.base.Drawables
import com.tencent.calvaza.ui.base.WRStateListImageView
import com.tencent.calvaza.ui.bottombar.BottomBar
import com.tencent.calvaza.ui.bottombar.BottomBarButton
import com.tencent.calvaza.ui.kotlin.onClick
import com.tencent.calvaza.util.WRUIHelper

import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.wrapContent

class PopupDicView(context: Context) : _WRConstraintLayout(context) {
    /**
     * Read only when the close icon is tapped, so a handler set after construction still takes
     * effect. When it is null, a tap does nothing. Outside code changes it through
     * `setCloseClick`.
     */
    var closeClick: (() -> Unit)? = null
        private set

    fun setCloseClick(closeClick: (() -> Unit)?) {
        this.closeClick = closeClick
    }

    val search: StateListDrawableTextView
    /**
     * Filled by `renderResult` and placed as the only child of `scroller`.
     */
    val result: PopupDicBaseView

    private val mBottomBar: BottomBar
    /**
     * Assigned inside init from the scroll view that wraps `result`. `renderResult` checks its
     * scroll range to decide whether paging buttons are shown.
     */
    lateinit var scroller: ScrollView
    init {
        val drawable = com.tencent.calvaza.eink.R.drawable.icon_arrow

        search = StateListDrawableTextView(context, "\u5728\u4e66\u57ce\u4e2d\u641c\u7d22", drawable, context.resources.getDimensionPixelSize(com.tencent.calvaza.ui.R.dimen.right_arrow_textView_drawableMargin), StateListDrawableTextView.DrawablePosition.Right).apply {
            drawableWidth = h.a(context, com.tencent.calvaza.ui.R.dimen.right_arrow_textView_drawableWidth)
            // Height is derived from the width through `WRUIHelper.getDrawableHeight` with the
            // ratio 0.66666667f.
            drawableHeight = WRUIHelper.getDrawableHeight(drawableWidth, 0.66666667f)
            h.h(this, h.a(context, com.tencent.calvaza.ui.R.dimen.right_arrow_textView_verticalPadding))
            h.f(this, h.a(context, com.tencent.calvaza.ui.R.dimen.right_arrow_textView_horizontalPadding))
            h.e(this, h.b(context, 20))

            textView.textSize = WRUIHelper.textSize(context, 17f)
            textView.setTypeface(Typeface.DEFAULT_BOLD)
        }


        result = PopupDicBaseView(context)

        backgroundColor = ContextCompat.getColor(context, com.tencent.calvaza.aidl.R.color.white)

        borderWidth = h.a(context, com.tencent.calvaza.ui.R.dimen.border_width)
        borderColor = ContextCompat.getColor(context, com.tencent.calvaza.aidl.R.color.black)
        radius = h.a(context, R.dimen.reader_card_radius)

        // The bar is created first and given an id because the content container below constrains
        // `bottomToTop` to this id. Without the id, that constraint has nothing to attach to.
        mBottomBar = ankoView({ BottomBar(it) }, 0) {
            id = p.a()
        }.lparams(matchParent, h.a(context, R.dimen.bottombar_height)) {
            bottomToBottom = PARENT_ID
        }
        // The search entry is added at the left position of the bottom bar.
        mBottomBar.addView(search, BottomBar.BottomBarButtonPosition.Left)

        ankoView({ _WRConstraintLayout(it) }, 0) {
            ankoView({ QMUIWrapContentScrollView(it) }, 0) {
                addView(result)
                isVerticalScrollBarEnabled = false
                // Limit the scroll area to the card height minus the bottom bar
                a(h.a(context, R.dimen.query_height) - h.a(context, R.dimen.bottombar_height))
            }.lparams(0, wrapContent) {
                rightMargin = h.b(context, 36)
                leftToLeft = PARENT_ID
                rightToRight = PARENT_ID
            }.run {
                // `run` is used only to capture the scroll view into `scroller`.
                scroller = this
            }

            ankoView({ WRStateListImageView(it) }, 0) {
                setPadding(h.b(context, 4), h.b(context, 4), h.b(context, 4), h.b(context, 4))
                val normalDrawable = Drawables.getDrawable(context, R.drawable.icon_close)!!
                val pressDrawable = Drawables.getDrawable(context, R.drawable.icon_close, com.tencent.calvaza.aidl.R.color.white)
                val disableDrawable = Drawables.getDrawable(context, R.drawable.icon_close)!!.mutate()
                // 255 * 0.5 is 127.5, which `toInt` truncates to 127, so the disabled icon is
                // about half transparent. `mutate` limits this alpha change to this drawable
                // instance.
                disableDrawable.alpha = (255 * 0.5).toInt()
                val stateListDrawable = StateListDrawable()
                stateListDrawable.addState(intArrayOf(-android.R.attr.state_enabled), disableDrawable)
                stateListDrawable.addState(intArrayOf(android.R.attr.state_pressed), pressDrawable)
                // `StateListDrawable` uses the first entry whose state set matches. The empty set
                // matches every state, so it must come last, or the disabled and pressed entries
                // would never be chosen.
                stateListDrawable.addState(intArrayOf(), normalDrawable)
                setImageDrawable(stateListDrawable)
                background = context.getDrawable(R.drawable.eink_s_normal_bg_drawable)
                onClick {
                    closeClick?.invoke()
                }
            }.lparams(wrapContent, wrapContent) {
                topToTop = PARENT_ID
                rightToRight = PARENT_ID
                topMargin = h.b(context, 19)
                rightMargin = h.b(context, 16)
            }

        }.lparams(0, wrapContent) {
            bottomToTop = mBottomBar.id
            leftToLeft = PARENT_ID
            rightToRight = PARENT_ID
        }
    }

    /**
     * The incoming height spec is discarded. Height is measured `AT_MOST` the value of
     * `e_2.b(this)`, so the card wraps its content up to that limit, while the width spec is
     * passed through unchanged.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(
                e_2.b(this), MeasureSpec.AT_MOST))
    }

    /**
     * Renders first, then waits 100 ms before checking the scroll range, so the check does not run
     * in the same call as `render`. Each call posts its own delayed check.
     */
    fun renderResult(text: String, forceLocal: Boolean, resultObj: DictionaryQueryResult?, localQueryResult: List<DictionaryBaseResult>) {
        result.render(text, forceLocal, resultObj, localQueryResult)

        postDelayed({
            // -1 tests scrolling up and 1 tests scrolling down. If either is possible, the content
            // overflows and paging buttons are attached. Otherwise they are removed.
            if(this@PopupDicView.scroller.canScrollVertically(-1) || this@PopupDicView.scroller.canScrollVertically(1)){
                mBottomBar.addPagingButtonToScrollView(this@PopupDicView.scroller)

                // The previous and next buttons found by id have their text cleared after being
                // attached.
                mBottomBar.findViewById<BottomBarButton>(R.id.bottombar_prev).text = null
                mBottomBar.findViewById<BottomBarButton>(R.id.bottombar_next).text = null
            }
            else{
                mBottomBar.removePagingButtonToScrollView(this@PopupDicView.scroller)
            }
        }, 100)
    }
}
