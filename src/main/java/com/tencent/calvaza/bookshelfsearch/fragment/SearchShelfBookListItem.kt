/*
 * A list row that shows one book in shelf search results. It has a cover on the left, a column of
 * title, author and a third line beside it, a rating tag after the third line, and a count badge
 * at the top right. The init block builds every child and wires their ConstraintLayout
 * constraints. One render overload fills the third line with a search excerpt and bolds the
 * matched parts; the other fills it with a rating and also sets the rating tag and the
 * reading-count badge. recycle() passes through to the cover view.
 */
package com.tencent.calvaza.bookshelfsearch.fragment

import android.content.Context
import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.StyleSpan
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import com.qmuiteam.qmui.kotlin.alignParentVer
import com.qmuiteam.qmui.kotlin.constraintParentId
import com.qmuiteam.qmui.kotlin.dimen
import com.qmuiteam.qmui.kotlin.dip
import com.qmuiteam.qmui.kotlin.wrapContent
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButtonDrawable
import com.tencent.qbar.R
import com.tencent.calvaza.book.BookHelper
import com.tencent.calvaza.font.FontRepo
import com.tencent.calvaza.fontsize.FontSizeManager
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.reader.container.pageview.coverpage.RatingTextProperties
import com.tencent.calvaza.reader.container.pageview.coverpage.RatingTextView
import com.tencent.calvaza.ui.StateListDrawableTextView
import com.tencent.calvaza.ui._QMUIConstraintLayout
import com.tencent.calvaza.ui.base.Recyclable
import com.tencent.calvaza.ui.base.WRTextView
import com.tencent.calvaza.ui.bookcover.BookCoverView
import com.tencent.calvaza.util.UIUtil
import com.tencent.calvaza.util.WRUIUtil
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.sp
import org.jetbrains.anko.topPadding

class SearchShelfBookListItem(context: Context) : _QMUIConstraintLayout(context), Recyclable {
    private val coverView: BookCoverView
    private val titleView: WRTextView
    private val authorView: WRTextView
    val thirdLineView: WRTextView
    val mRatingText: RatingTextView
    private val mReadingCountView: StateListDrawableTextView


    init {
        background = ContextCompat.getDrawable(context, R.drawable.eink_s_normal_bg_drawable)

        coverView = ankoView({ BookCoverView(it) }, 0) {
            id = generateViewId()
        }
        // The cover has a fixed size of 56x81 dp and is centered vertically, with 10 dp of margin
        // above and below.
        coverView.layoutParams = ConstraintLayout.LayoutParams(dip(56), dip(81)).apply {
            alignParentVer()
            this.leftToLeft = constraintParentId
            this.topMargin = dip(10)
            this.bottomMargin = dip(10)
        }
        // These ids are reserved before their views exist because the title's constraints already
        // point at the author and the badge, which are built later.
        val authorViewId = generateViewId()
        val thirdLineId = generateViewId()
        val readingCountId = generateViewId()
        val ratingViewId = generateViewId()

        titleView = ankoView({ WRTextView(it) }, 0) {
            id = generateViewId()
            maxLines = 1
            ellipsize = TextUtils.TruncateAt.END
            typeface = Typeface.DEFAULT_BOLD
            FontSizeManager.fontAdaptive(this) { textSize = FontSizeManager.toFontSize(15f) }
            setTextColor(ContextCompat.getColorStateList(context, R.color.eink_s_normal_text_color))
            pressSpannableStringAutomatically = true
        }
        // The title heads a packed vertical chain with the author and the third line, so the three
        // lines stay together as a group. Horizontal bias 0 with constrainedWidth keeps the title
        // left-aligned and ellipsized before the badge, instead of running under it.
        titleView.layoutParams = ConstraintLayout.LayoutParams(wrapContent, wrapContent).apply {
            leftToRight = coverView.id
            rightToLeft = readingCountId
            topToTop = constraintParentId
            bottomToTop = authorViewId
            verticalChainStyle = ConstraintSet.CHAIN_PACKED
            leftMargin = dip(12)
            rightMargin = dip(5)
            horizontalBias = 0F
            constrainedWidth = true
        }
        authorView = ankoView({ WRTextView(it) }, 0) {
            id = authorViewId
            maxLines = 1
            ellipsize = TextUtils.TruncateAt.END
            FontSizeManager.fontAdaptive(this) { textSize = FontSizeManager.toFontSize(12f) }
            setTextColor(ContextCompat.getColorStateList(context, R.color.eink_s_normal_text_color))
            pressSpannableStringAutomatically = true
        }
        // The author lines up with the title's left edge and also stops before the badge.
        authorView.layoutParams = ConstraintLayout.LayoutParams(wrapContent, wrapContent).apply {
            this.topToBottom = titleView.id
            this.bottomToTop = thirdLineId
            this.leftToLeft = titleView.id
            this.rightToLeft = readingCountId
            rightMargin = dip(5)
            horizontalBias = 0F
            constrainedWidth = true
            topMargin = dip(4)
        }
        thirdLineView = ankoView({ WRTextView(it) }, 0) {
            id = thirdLineId
            maxLines = 1
            ellipsize = TextUtils.TruncateAt.END
            FontSizeManager.fontAdaptive(this) { textSize = FontSizeManager.toFontSize(12f) }
            setTextColor(ContextCompat.getColorStateList(context, R.color.eink_s_normal_text_color))
            pressSpannableStringAutomatically = true
        }
        // The third line ends at the parent's right edge rather than at the badge, because the
        // badge is only pinned to the top of the cover.
        thirdLineView.layoutParams = ConstraintLayout.LayoutParams(wrapContent, wrapContent).apply {
            this.topToBottom = authorViewId
            this.bottomToBottom = constraintParentId
            this.leftToLeft = titleView.id
            this.rightToRight = constraintParentId
            horizontalBias = 0F
            constrainedWidth = true
            topMargin = dip(4)
        }
        mRatingText = RatingTextView(context).apply {
            id = ratingViewId
            visibility = View.GONE
        }
        // The rating tag sits just right of the third line and is centered on it vertically. It
        // starts GONE and is shown only by the rating render.
        addView(mRatingText, ConstraintLayout.LayoutParams(wrapContent, dip(16)).apply {
            leftToRight = thirdLineView.id
            leftMargin = dip(4)
            topToTop = thirdLineId
            bottomToBottom = thirdLineId
        })
        mReadingCountView = ankoView({ StateListDrawableTextView(it) }, 0) {
            id = readingCountId
            position = StateListDrawableTextView.DrawablePosition.Left
            textView.typeface = FontRepo.getTypefaceIfReady("CalvaZaLS-Medium.otf")
            FontSizeManager.fontAdaptive(textView) { textSize = FontSizeManager.toFontSize(10f) }
            textView.topPadding = this.context.sp(1)
            imageView.layoutParams = imageView.layoutParams.apply {
                width = dip(10)
                height = dip(10)
            }
            // A rounded outline whose radius adjusts to the bounds, drawn with a divider-height
            // stroke.
            background = QMUIRoundButtonDrawable().apply {
                setIsRadiusAdjustBounds(true)
                setStrokeData(dimen(R.dimen.list_divider_height), ContextCompat.getColorStateList(context, com.tencent.calvaza.eink.R.color.s_bookstore_readcount_border))
            }
            setPadding(dip(7), 0, dip(7), 0)
            setMinHeight(dip(18))
            visibility = View.GONE
        }
        // The badge is pinned to the top of the cover and to the parent's right edge.
        mReadingCountView.layoutParams = ConstraintLayout.LayoutParams(wrapContent, wrapContent).apply {
            topToTop = coverView.id
            rightToRight = constraintParentId
        }
    }

    // Bolds every occurrence of each match within the text.
    private fun highlightMatches(text: String, matches: List<String>): SpannableStringBuilder {
        // Matching is a case-sensitive search on the plain text. Each next search starts at the
        // end of the last hit, so overlapping hits are not marked twice. For example, "aaa" with
        // "aa" bolds only 0..2.
        return SpannableStringBuilder(text).apply {
            matches.forEach { match ->
                if (match.isEmpty()) return@forEach
                var start = text.indexOf(match)
                while (start != -1) {
                    val end = start + match.length
                    setSpan(StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    start = text.indexOf(match, end)
                }
            }
        }
    }

    /**
     * The badge is hidden unless visible is true and count is above zero, so a count of 0 or a
     * negative count hides it too.
     */
    private fun showRightTopCountView(visible: Boolean, count: Int, iconId: Int) {
        if (visible && count > 0) {
            mReadingCountView.visibility = View.VISIBLE
            mReadingCountView.setDrawable(iconId)
            // A count below 10000 is shown as is, so 9999 prints "9999". From 10000 up, the
            // formatted number gets a "%s" placeholder, which UIUtil.makeBigSizeSpannableString
            // fills with the unit at 9sp bold.
            if (count >= 10000) {
                val countString = WRUIUtil.getFormatNumber(count, true) + "%s"
                mReadingCountView.text = UIUtil.makeBigSizeSpannableString(countString, context.sp(9), 0, Typeface.DEFAULT_BOLD, "万")
            } else {
                mReadingCountView.text = count.toString()
            }

            mReadingCountView.drawableMargin = dip(2)
        } else {
            mReadingCountView.visibility = View.GONE
        }
    }

    /**
     * Only the cover holds anything to release here.
     */
    override fun recycle() {
        coverView.recycle()
    }

    /**
     * The excerpt variant: an empty abs hides the third line, and a null highlight list means
     * nothing is bolded. It hides the rating tag but leaves the badge as the last caller set it.
     */
    fun render(shelfBook: Book, abs: String, highLightParts: List<String>?) {
        coverView.renderCover(shelfBook)
        titleView.text = shelfBook.title
        authorView.text = shelfBook.author

        if (abs.isEmpty()) {
            thirdLineView.visibility = View.GONE
        } else {
            thirdLineView.visibility = View.VISIBLE
            thirdLineView.text = highlightMatches(abs, highLightParts ?: emptyList())
        }
        mRatingText.visibility = View.GONE
    }


    /**
     * This shows the badge with the reading-user icon, and goes through showRightTopCountView's
     * rule that only positive counts are shown.
     */
    fun showReadingCount(toShow: Boolean, readingCount: Int) {
        showRightTopCountView(
            toShow,
            readingCount,
            com.tencent.calvaza.eink.R.drawable.icon_general_reading_user,
        )
    }

    /**
     * The rating variant: the third line shows the score text only when newRating is above 0;
     * otherwise it is hidden.
     */
    fun render(shelfBook: Book, readingCount: Int) {
        coverView.renderCover(shelfBook)
        titleView.text = shelfBook.title
        authorView.text = shelfBook.author

        if (shelfBook.newRating > 0) {
            thirdLineView.visibility = View.VISIBLE
            thirdLineView.text = WRUIUtil.getRecommendScoreTextRegular(shelfBook.newRating)
        } else {
            thirdLineView.visibility = View.GONE
        }

        // Sold-out books always hide the badge. Other books show it only when readingCount is
        // positive.
        val isSoldOut = BookHelper.isSoldOut(shelfBook)
        if (isSoldOut) {
            showReadingCount(false, 0)
        } else {
            showReadingCount(true, readingCount)
        }


        // RatingTextProperties.of can return null. The tag is shown only when it returns
        // properties with a non-empty title; isDigitText(false) is set before rendering.
        val ratingTextProperties = RatingTextProperties.of(shelfBook.newRating, shelfBook.newRatingCount, null)
        if (ratingTextProperties == null || ratingTextProperties.title.isNullOrEmpty()) {
            mRatingText.visibility = View.GONE
        } else {
            mRatingText.isDigitText(false)
            mRatingText.render(ratingTextProperties)
            mRatingText.visibility = View.VISIBLE
        }
    }
}
