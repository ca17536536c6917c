/*
 * Builds a section header row: a white frame holding a horizontal linear layout with the
 * divider_bitmap background, which holds one bold text view that render fills with a Section's
 * title. All three constructors repeat the same build steps and each must assign mTextView, so a
 * change to the layout has to be made in all three. render and setPaddingBottom only adjust what
 * the constructors built.
 */
package com.tencent.calvaza.book.detail.view

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.a_2

import com.tencent.calvaza.eink.R
import com.tencent.calvaza.ui.WRTypeFaceSiYuanSongTiBoldTextView
import com.tencent.calvaza.ui._WRFrameLayout
import com.tencent.calvaza.ui._WRLinearLayout

import org.jetbrains.anko.cb
import org.jetbrains.anko.cd

class BookDetailSectionHeaderView : _WRFrameLayout {
    /**
     * Set only inside the constructors' also blocks, and render reads it, so a new constructor
     * that skips that step makes render throw for an uninitialized property.
     */
    private lateinit var mTextView: TextView

    /**
     * Replaces only the bottom padding of the outer frame and keeps its current left, top and
     * right values, so the text view's own padding is untouched.
     */
    fun setPaddingBottom(bottom: Int) {
        setPadding(paddingLeft, paddingTop, paddingRight, bottom)
    }

    /**
     * Shows only the section's title; other section fields such as the footer are not drawn by
     * this view.
     */
    fun render(section: Section) {
        mTextView.text = section.title
    }

    constructor(context: Context) : super(context) {
        setBackgroundColor(a_2.o(context, R.color.config_color_white))
        // The divider drawable is drawn as the inner layout's background rather than as a separate
        // child view, and vertical centering keeps the single text view in the middle of the row's
        // height.
        val layout = _WRLinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            setBackgroundResource(R.drawable.divider_bitmap)
            gravity = Gravity.CENTER_VERTICAL
        }
        WRTypeFaceSiYuanSongTiBoldTextView(layout.context).apply {
            val padding = cd.D(context, 20)
            val paddingVertical = cd.D(context, 12)
            setPadding(padding, paddingVertical, padding, paddingVertical)

            // The size is read in pixels from a dimension resource and applied with
            // COMPLEX_UNIT_PX so it is not scaled a second time.
            setTextSize(TypedValue.COMPLEX_UNIT_PX, context.resources.getDimensionPixelSize(R.dimen.bookDetail_sectionHeader_textSize).toFloat())
            setTextColor(a_2.o(context, R.color.config_color_gray_0))
        }.also {
            layout.addView(it)
            it.layoutParams = LinearLayout.LayoutParams(
                    cb.Bd(),
                    cb.Bd()).apply {
                // Weight 1 lets the text view take the layout's leftover horizontal space.
                weight = 1f
            }
            mTextView = it
        }
        addView(layout)
    }

   constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
       setBackgroundColor(a_2.o(context, R.color.config_color_white))
       val layout = _WRLinearLayout(context).apply {
           orientation = LinearLayout.HORIZONTAL
           setBackgroundResource(R.drawable.divider_bitmap)
           gravity = Gravity.CENTER_VERTICAL
       }
       WRTypeFaceSiYuanSongTiBoldTextView(layout.context).apply {
           val padding = cd.D(context, 20)
           val paddingVertical = cd.D(context, 12)
           setPadding(padding, paddingVertical, padding, paddingVertical)

           setTextSize(TypedValue.COMPLEX_UNIT_PX, context.resources.getDimensionPixelSize(R.dimen.bookDetail_sectionHeader_textSize).toFloat())
           setTextColor(a_2.o(context, R.color.config_color_gray_0))
       }.also {
           layout.addView(it)
           it.layoutParams = LinearLayout.LayoutParams(
                   cb.Bd(),
                   cb.Bd()).apply {
               weight = 1f
           }
           mTextView = it
       }
       addView(layout)
   }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        setBackgroundColor(a_2.o(context, R.color.config_color_white))
        val layout = _WRLinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            setBackgroundResource(R.drawable.divider_bitmap)
            gravity = Gravity.CENTER_VERTICAL
        }
        WRTypeFaceSiYuanSongTiBoldTextView(layout.context).apply {
            val padding = cd.D(context, 20)
            val paddingVertical = cd.D(context, 12)
            setPadding(padding, paddingVertical, padding, paddingVertical)

            setTextSize(TypedValue.COMPLEX_UNIT_PX, context.resources.getDimensionPixelSize(R.dimen.bookDetail_sectionHeader_textSize).toFloat())
            setTextColor(a_2.o(context, R.color.config_color_gray_0))
        }.also {
            layout.addView(it)
            it.layoutParams = LinearLayout.LayoutParams(
                    cb.Bd(),
                    cb.Bd()).apply {
                weight = 1f
            }
            mTextView = it
        }
        addView(layout)
    }
}
