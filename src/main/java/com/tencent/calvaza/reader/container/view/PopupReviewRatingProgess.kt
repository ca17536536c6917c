/*
 * Builds one horizontal row of a rating distribution: a read-only rating bar followed by a thin
 * progress bar that fills the remaining width. render sets the star value and the progress on
 * every bind. updateTheme re-tints the stars with one of two highlight colours, depending on the
 * theme id.
 */
package com.tencent.calvaza.reader.container.view

import android.content.Context
import android.view.Gravity
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.qmuiteam.qmui.widget.QMUIProgressBar
import com.tencent.calvaza.reader.theme.ThemeViewInf
import com.tencent.calvaza.ui._QMUILinearLayout
import com.tencent.calvaza.ui.WRRatingBar
import org.jetbrains.anko.dip

class PopupReviewRatingProgess(context: Context) : _QMUILinearLayout(context), ThemeViewInf {
    /**
     * Both star fields hold the same drawable resource, and both are passed to
     * setDrawablesWithTintColorRes in updateTheme.
     */
    private val normalStar = 2131232311
    private val highLightStar = 2131232311
    private val ratingBar: WRRatingBar
    private val progressBar: QMUIProgressBar

    init {
        orientation = LinearLayout.HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL

        ratingBar = WRRatingBar(context).apply {
            maxNumber = 100
            currentNumber = 100
            stepSize = 20
            iconSpacing = context.dip(1)
            // Selection and dragging are both turned off, so the bar only shows values that render
            // sets.
            setUserSelectable(false)
            setUserDraggable(false)
        }
        addView(ratingBar, LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT).apply {
            rightMargin = context.dip(8)
        })

        progressBar = QMUIProgressBar(context).apply {
            l(1)
            setBarColor(ContextCompat.getColor(context, 2131099783),
                    ContextCompat.getColor(context, 2131099780))
            g(100)
        }
        // The progress bar is MATCH_PARENT wide and 3dp tall, so it takes the width left after the
        // rating bar and its 8dp right margin.
        addView(progressBar, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, context.dip(3)))
    }

    fun render(star: Int, progress: Int) {
        ratingBar.currentNumber = star
        // The progress is set without animation, so reused rows jump straight to their new value.
        progressBar.setProgress(progress, false)
    }

    override fun updateTheme(theme: Int) {
        super.updateTheme(theme)
        val highlightid: Int
        // Only this one theme id gets the first colour; every other theme falls through to the
        // second.
        if (theme == 2131886083) {
            highlightid = 2131100328
        } else {
            highlightid = 2131100329
        }
        ratingBar.setDrawablesWithTintColorRes(normalStar, highLightStar, 2131099780, highlightid)
    }
}
