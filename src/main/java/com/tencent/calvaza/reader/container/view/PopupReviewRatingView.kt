/*
 * Builds a rounded popup card that shows a book's average score, its rating count and a per-star
 * distribution list. Below these sits a RatingItemView, whose listener is set through
 * actionListener. render hides the whole summary block when there is no book, no positive star
 * value, or no rating detail. Otherwise it formats the score and reloads the distribution adapter.
 * updateTheme sets the card background and passes the theme on to each distribution row.
 */
package com.tencent.calvaza.reader.container.view

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.tencent.calvaza.model.customize.RatingDetail
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.reader.theme.ThemeViewInf
import com.tencent.calvaza.ui._QMUILinearLayout
import com.tencent.calvaza.ui.base.WRTextView
import com.tencent.calvaza.ui.typeface.textview.DinMediumTextView
import com.tencent.calvaza.util.WRUIUtil
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.wrapContent

class PopupReviewRatingView(context: Context) : _QMUILinearLayout(context), ThemeViewInf {
    /**
     * These lateinit views are assigned inside the anko builders in init, so they are ready before
     * render or updateTheme can run.
     */
    private lateinit var mRatingNumber: TextView
    private lateinit var mRatingText: TextView
    private lateinit var mProgressViewGroup: ViewGroup
    /**
     * This block holds the score, the count and the distribution list, and render toggles its
     * visibility as one unit.
     */
    private val mRatingContainer: ViewGroup
    private val mRatingItemView: RatingItemView
    interface ActionListener : RatingItemView.Listener
    /**
     * The same 18dp horizontal padding is used for the summary block and the rating row, so their
     * contents line up.
     */
    private val contentPaddingHor = context.dip(18)
    private lateinit var mAdapter :PopupReviewRatingProgessAdapter

    var actionListener: ActionListener? = null
        set(value) {
            field = value
            mRatingItemView.listener = value
        }

    init {
        orientation = LinearLayout.VERTICAL
        setRadius(context.dip(16))

        mRatingContainer = verticalLayout {
            // The builder creates a vertical layout, but its orientation is switched to
            // horizontal, so the score column sits beside the distribution list.
            orientation = LinearLayout.HORIZONTAL
            setPadding(contentPaddingHor, dip(18), contentPaddingHor, dip(23))

            verticalLayout {
                orientation = LinearLayout.VERTICAL
                gravity = Gravity.CENTER_VERTICAL
                mRatingNumber = ankoView({ DinMediumTextView(it) }, 0) {
                    textSize = 40F
                    setTextColor(ContextCompat.getColor(context, 2131099964))
                    id = View.generateViewId()
                }.lparams(wrapContent, wrapContent)

                mRatingText = ankoView({ WRTextView(it) }, 0) {
                    textSize = 11F
                    setTextColor(ContextCompat.getColor(context, 2131099780))
                }.lparams(wrapContent, wrapContent) {
                    // The negative margin pulls the caption 1dp up toward the large number.
                    topMargin = dip(-1)
                }
            }.lparams(wrapContent, wrapContent) {
                rightMargin = dip(21)
            }

            mProgressViewGroup = verticalLayout {
                orientation = LinearLayout.VERTICAL
                // The adapter takes this inner layout as its parent, so the rows it creates land
                // in mProgressViewGroup, which updateTheme later walks.
                mAdapter = PopupReviewRatingProgessAdapter(context, this)
            }.lparams(wrapContent, wrapContent) {
                topMargin = dip(8)
            }
        }

        mRatingItemView = RatingItemView(context, 16F, 5)
            .apply {
                val p = context.dip(19)
                val p2 = context.dip(19)
                setPadding(contentPaddingHor,p,contentPaddingHor,p2)
                onlyShowTopDivider(contentPaddingHor, contentPaddingHor, 1, ContextCompat.getColor(context, 2131099764))
                setContentColor(ContextCompat.getColor(context, 2131099780), ContextCompat.getColor(context, 2131099964))
            }.also { addView(it) }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // The rating is reset when the popup leaves the window, so reopening it does not show the
        // previous selection.
        mRatingItemView.setCurrentRating(0)
    }

    fun render(book: Book?, ratingDetail: RatingDetail?) {
        // A star value of zero or less counts as unrated and hides the summary rather than showing
        // 0.0.
        if (book == null || book.star<=0 || ratingDetail == null) {
            mRatingContainer.visibility = View.GONE
            return
        }
        // star holds tenths of a point. For example, 87 becomes 8.7f, which is formatted as "8.7".
        // String.format uses the default locale, so the decimal separator follows the device.
        val ratingFloat = book.star / 10f
        val ratingCount = book.ratingCount
        mRatingContainer.visibility = View.VISIBLE
        val rateStr = String.format("%.1f", ratingFloat)
        mRatingNumber.text = rateStr
        // A fixed Chinese label is appended after the formatted count.
        mRatingText.text = WRUIUtil.formatNumberToTenThousand(ratingCount) + "人点评"
        mAdapter.clear()
        // The adapter is cleared before setup, so rows from an earlier render are not kept.
        mAdapter.setup()
    }

    override fun updateTheme(theme: Int) {
        super.updateTheme(theme)

        val textColor: Int
        if (theme == 2131886083) {
            textColor = 2131100328
        } else {
            textColor = 2131100329
        }
        setBackgroundColor(ContextCompat.getColor(context, textColor))
        // Only children that are PopupReviewRatingProgess rows are re-themed; any other child is
        // skipped.
        if (mProgressViewGroup.childCount > 0) {
            for (i in 0..mProgressViewGroup.childCount-1) {
                val v = mProgressViewGroup.getChildAt(i)
                if (v is PopupReviewRatingProgess) {
                    v.updateTheme(theme)
                }
            }
        }
    }

}
