/*
 * Builds a vertical group whose first child is a bold header row, and whose one later child is
 * shown or hidden each time the header is tapped. The constructor adds the header itself, so the
 * next view added lands at index 1 and onViewAdded keeps it as the expandable view. renderHeadText
 * rewrites the header label with an optional count.
 */
package com.tencent.calvaza.lecture

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.qmuiteam.qmui.arch.h
import com.tencent.calvaza.aidl.R
import com.tencent.calvaza.home.view.reviewitem.render.ExpandItemRender
import com.tencent.calvaza.ui._WRLinearLayout
import org.jetbrains.anko.g_2

class ExpanableViewGroup : _WRLinearLayout, g_2 {
    /**
     * Header row, created and added in the constructor, so it is always child 0.
     */
    private val mHeadView: ExpandItemRender.ExpandView

    /**
     * The child at index 1, captured in onViewAdded; null until a second child is added.
     */
    private var mExpandView: View? = null

    override fun onViewAdded(view: View?) {
        super.onViewAdded(view)
        // Only the header plus one more view are allowed, so adding a third child throws.
        if (childCount > 2) {
            throw IllegalArgumentException("you need to add and only new view")
        } else {
            // When the header itself is added only one child exists, so nothing is at index 1 yet.
            mExpandView = getChildAt(1)
        }
    }

    constructor(context: Context) : this(context, null)

    constructor(context: Context, set: AttributeSet?) : super(context, set) {
        orientation = VERTICAL
        mHeadView = ExpandItemRender.ExpandView(context).apply {
            setBackgroundColor(ContextCompat.getColor(context, R.color.config_color_white))
            mPaint.color = Color.TRANSPARENT
            setText("其它有声内容")
            typeface = Typeface.DEFAULT_BOLD
            setTextColor(ContextCompat.getColor(context, com.tencent.calvaza.ui.R.color.config_color_gray_0))
            textSize = 16f
            gravity = Gravity.CENTER_VERTICAL
            val padding = h.a(context, com.tencent.calvaza.ui.R.dimen.content_padding_horizontal_medium)
            setPadding(padding, 0, padding, 0)
            setOnClickListener {
                rotateDrawable()
                // Any state other than GONE, INVISIBLE included, collapses to GONE; with no second
                // child a tap only rotates the drawable.
                mExpandView?.visibility = if (mExpandView?.visibility == View.GONE) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
            }

            // Adding the header here is what makes it child 0; its full-width layout params are
            // set after the add.
            this@ExpanableViewGroup.addView(this)
            layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    h.b(context, 58))
        }
    }

    /**
     * A count of zero or less leaves the fixed title alone; a count of 3 gives the title followed
     * by " · 3".
     */
    fun renderHeadText(count: Int) {
        val append = StringBuilder().apply {
            append("其它有声内容")
            if (count > 0) {
                append(" · $count")
            }
        }.append("").toString()

        mHeadView.text = append
    }

    override val loggerTag: String get() = h.a(this)
}
