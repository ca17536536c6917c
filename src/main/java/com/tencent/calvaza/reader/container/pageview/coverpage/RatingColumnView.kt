/*
 * Draws a vertical stack of three labelled bars, one for each of good, fair and poor, showing each
 * level's count against the total of all levels. The init block creates the rows and renders the
 * titles with zero progress, so the bars show empty before any data arrives. render() then sets
 * each bar's maximum to the total count and its progress to that level's count. The rows are
 * paired with ratingLevels by index.
 */
package com.tencent.calvaza.reader.container.pageview.coverpage

import android.content.Context
import android.graphics.Typeface
import android.view.Gravity
import androidx.core.content.ContextCompat
import com.qmuiteam.qmui.kotlin.dip
import com.qmuiteam.qmui.kotlin.matchParent
import com.qmuiteam.qmui.kotlin.wrapContent
import com.qmuiteam.qmui.widget.QMUIProgressBar
import com.tencent.qbar.R
import com.tencent.calvaza.fontsize.FontSizeManager.fontAdaptive
import com.tencent.calvaza.fontsize.FontSizeManager.toFontSize
import com.tencent.calvaza.model.customize.RatingDetail
import com.tencent.calvaza.ui._QMUILinearLayout
import com.tencent.calvaza.ui.base.WRTextView
import org.jetbrains.anko.custom.ankoView

class RatingColumnView(context: Context) : _QMUILinearLayout(context) {
    /**
     * This order fixes the row order from top to bottom, because index i here drives mChildren[i].
     */
    private val ratingLevels = listOf(
        RatingDetail.Level.GOOD,
        RatingDetail.Level.FAIR,
        RatingDetail.Level.POOR,
    )
    private val mChildren: Array<ColumnItemView>

    init {
        orientation = VERTICAL
        // The size 3 must match ratingLevels. A fourth level added there alone would make the
        // forEachIndexed loops index past this array.
        mChildren = Array(3) { index ->
            ColumnItemView(context).also {
                addView(it, LayoutParams(matchParent, wrapContent).also { lp ->
                    val marginPx = if (index == 0) 0 else dip(6)
                    lp.topMargin = marginPx
                })
            }
        }
        // The default maxValue of 100 applies here, so each bar shows the title with empty
        // progress.
        ratingLevels.forEachIndexed { i, level ->
            mChildren[i].render(RatingDetail.getLevelTitle(level), 0)
        }
    }

    fun render(ratingDetail: RatingDetail) {
        // For example, if good has 30 ratings and this total is 50, the good bar gets maximum 50
        // and progress 30, which fills 60% of the bar.
        val allRatingCount = ratingDetail.allLevelRatingCount()
        ratingLevels.forEachIndexed { i, level ->
            mChildren[i].render(
                RatingDetail.getLevelTitle(level),
                ratingDetail.ratingCount(level).toInt(),
                allRatingCount.toInt(),
            )
        }
    }

    private class ColumnItemView(context: Context) : _QMUILinearLayout(context) {
        val labelView: WRTextView
        val progressBar: QMUIProgressBar

        init {
            minimumHeight = dip(15)
            orientation = HORIZONTAL
            gravity = Gravity.CENTER_VERTICAL
            labelView = ankoView({ WRTextView(it) }, 0) {
                fontAdaptive {
                    textSize = 10f.toFontSize()
                }
                typeface = Typeface.DEFAULT_BOLD
            }.lparams(wrapContent, wrapContent) {
                rightMargin = dip(8)
            }

            progressBar = ankoView({ QMUIProgressBar(it) }, 0) {
                setType(1)
                maxValue = 100
                setBarColor(
                    ContextCompat.getColor(context, R.color.black_4),
                    ContextCompat.getColor(context, R.color.black),
                )
            }.lparams(matchParent, dip(5))
        }

        fun render(label: String, progress: Int, maxValue: Int = 100) {
            labelView.text = label
            // The maximum is set before the progress, so the progress is measured against the new
            // total.
            progressBar.maxValue = maxValue
            progressBar.setProgress(progress, false)
        }
    }

}
