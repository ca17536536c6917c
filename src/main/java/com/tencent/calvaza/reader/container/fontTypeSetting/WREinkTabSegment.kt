/*
 * A rounded, bordered horizontal row of equal-width tabs, built from a list of labels, where at
 * most one tab is marked selected. updateList throws away any existing tabs and builds one per
 * label: a constraint layout wrapping a centred bold text view whose colour follows the pressed
 * and selected states. A tap on a tab first selects it through setSelect and then passes its index
 * to the callback given to updateList. tabList keeps the tabs in label order, so the indices used
 * by setSelect match the positions in the list from the latest updateList call.
 */
package com.tencent.calvaza.reader.container.fontTypeSetting

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.qmuiteam.qmui.kotlin.matchParent
import com.qmuiteam.qmui.kotlin.onClick
import com.tencent.weread.qr.R
import com.tencent.calvaza.ui._QMUIConstraintLayout
import com.tencent.calvaza.ui._QMUILinearLayout
import com.tencent.calvaza.ui.base.WRTextView
import org.jetbrains.anko.dip
import org.jetbrains.anko.internals.AnkoInternals

class WREinkTabSegment : _QMUILinearLayout {
    /**
     * Holds the tab containers, not their text views, in label order; setSelect walks this list,
     * so it must stay in step with the child views.
     */
    private val tabList = mutableListOf<View>()

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    init {
        orientation = HORIZONTAL
        borderColor = ContextCompat.getColor(
                context,
                R.color.config_color_25_pure_black)
        borderWidth = context.dip(1)
        setPadding(context.dip(3), 0, context.dip(3), 0)
        radius = context.dip(35)
    }

    /**
     * Only the tab whose position equals selectIndex is selected and every other tab is cleared,
     * so an index outside the list leaves no tab selected; a ViewGroup passes setSelected on to
     * its children, which is how the inner text view turns white.
     */
    fun setSelect(selectIndex: Int) {
        tabList.forEachIndexed { index, view ->
            view.isSelected = index == selectIndex
        }
    }

    fun updateList(list: List<CharSequence>, onItemClick: (index: Int) -> Unit) {
        // Both the list and the children are emptied before rebuilding; if tabList were not
        // cleared, the old tabs would stay in it and shift every later index.
        tabList.clear()
        removeAllViews()
        list.forEachIndexed { index, item ->
            val tab = _QMUIConstraintLayout(
                    AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), 0)).apply {
                val textView = WRTextView(
                        AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), 0)).apply {
                    gravity = Gravity.CENTER
                    background = ContextCompat.getDrawable(context,
                            com.tencent.qbar.R.drawable.eink_s_normal_bg_drawable)
                    text = item

                    // ColorStateList takes the first state set that matches, so pressed and
                    // selected give white, and the empty set at the end is the grey fallback for
                    // every other state.
                    setTextColor(ColorStateList(
                            arrayOf(
                                    intArrayOf(android.R.attr.state_pressed),
                                    intArrayOf(android.R.attr.state_selected),
                                    intArrayOf()
                            ),
                            intArrayOf(
                                    ContextCompat.getColor(context,
                                            com.tencent.qbar.R.color.white),
                                    ContextCompat.getColor(context,
                                            com.tencent.qbar.R.color.white),
                                    ContextCompat.getColor(context,
                                            R.color.config_color_gray_3)
                            )
                    ))
                    textSize = 13f
                    typeface = Typeface.DEFAULT_BOLD
                    setRadius(context.dip(100))
                }
                AnkoInternals.addView(this, textView)
                textView.layoutParams = ConstraintLayout.LayoutParams(matchParent, matchParent).apply {
                    topMargin = context.dip(3)
                    bottomMargin = context.dip(3)
                }
                // The selection is updated before the callback runs, so the callback sees the
                // tapped tab already selected; index is captured per tab when the list is built.
                onClick {
                    setSelect(index)
                    onItemClick(index)
                }
            }
            AnkoInternals.addView(this@WREinkTabSegment, tab)
            // Zero width with weight 1 splits the row's width evenly after the 3dp side padding,
            // e.g. three labels each get a third.
            tab.layoutParams = LinearLayout.LayoutParams(0, matchParent).apply {
                weight = 1F
            }

            tabList.add(tab)
        }
    }

}
