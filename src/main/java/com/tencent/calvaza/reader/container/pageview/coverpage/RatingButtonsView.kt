/*
 * Shows a row of rating buttons that report taps through a listener and show counts taken from a
 * RatingDetail. The constructor builds and lays out all four buttons once. After that, render()
 * fills in the counts and switches visibility. Each button's click handler reads listener at the
 * moment of the tap, so the listener can be set before or after construction. With no listener
 * set, taps are ignored. The total button starts hidden, and it appears only while render() is
 * called with showTotal true.
 */
@file:JvmName("RatingButtonsViewListenerKt")

package com.tencent.calvaza.reader.container.pageview.coverpage

import android.content.Context
import android.view.Gravity
import android.view.View
import com.qmuiteam.qmui.kotlin.onClick
import com.qmuiteam.qmui.layout.QMUILinearLayout
import com.tencent.calvaza.model.customize.RatingDetail
import org.jetbrains.anko.dip

class RatingButtonsView(context: Context): QMUILinearLayout(context) {
    /**
     * Receives the list type that matches the tapped button, so callers can open the matching
     * review list.
     */
    interface Listener {
        fun onClickRating(type: ReviewPopupListType)
    }

    private val allRatingButton: RateButton
    private val goodRatingButton: RateButton
    private val normalRatingButton: RateButton
    private val badRatingButton: RateButton

    var listener: Listener? = null

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL

        allRatingButton = RateButton(context).apply {
            rateLevel = RatingDetail.Level.TOTAL
            onClick {
                listener?.onClickRating(ReviewPopupListType.ALL)
            }
            // Starts as GONE, so a view that has never been rendered shows only the good, fair and
            // poor buttons.
            visibility = View.GONE
        }

        goodRatingButton = RateButton(context).apply {
            rateLevel = RatingDetail.Level.GOOD
            onClick {
                listener?.onClickRating(ReviewPopupListType.GOOD)
            }
        }

        normalRatingButton = RateButton(context).apply {
            rateLevel = RatingDetail.Level.FAIR
            onClick {
                listener?.onClickRating(ReviewPopupListType.FAIR)
            }
        }

        badRatingButton = RateButton(context).apply {
            rateLevel = RatingDetail.Level.POOR
            onClick {
                listener?.onClickRating(ReviewPopupListType.POOR)
            }
        }

        // The buttons are given zero width and weight 1, so they share the row equally. The gaps
        // come from the total button's right margin and the left margins of fair and poor. While
        // the total button is GONE its margin takes no space, so the good button sits flush at the
        // start.
        val margin12Px = dip(12)
        val heightPx = dip(32)
        addView(allRatingButton, LayoutParams(0, heightPx).also {
            it.weight = 1f
            it.rightMargin = margin12Px
        })
        addView(goodRatingButton, LayoutParams(0, heightPx).also {
            it.weight = 1f
        })
        addView(normalRatingButton, LayoutParams(0, heightPx).also {
            it.weight = 1f
            it.leftMargin = margin12Px
        })
        addView(badRatingButton, LayoutParams(0, heightPx).also {
            it.weight = 1f
            it.leftMargin = margin12Px
        })
    }

    fun render(ratingDetail: RatingDetail?, showTotal: Boolean = false) {
        // A null detail hides the whole row and returns early. The buttons keep whatever counts an
        // earlier render gave them.
        ratingDetail ?: let {
            visibility = View.GONE
            return
        }
        visibility = View.VISIBLE
        allRatingButton.setCount(ratingDetail.allLevelRatingCount())
        goodRatingButton.setCount(ratingDetail.good)
        normalRatingButton.setCount(ratingDetail.fair)
        badRatingButton.setCount(ratingDetail.poor)
        // This is set again on every call, so passing showTotal false after an earlier true hides
        // the total button again.
        allRatingButton.visibility = if (showTotal) View.VISIBLE else View.GONE
    }

}

/** The call form of [RatingButtonsView.listener], as `setListener(listener)`. */
fun RatingButtonsView.setListener(listener: RatingButtonsView.Listener?) {
    this.listener = listener
}
