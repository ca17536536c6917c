/*
 * Builds a reader page with a header, up to two similar-book lists and a see-more button, and
 * places them by hand. The init block creates the four children. render(book) feeds the header,
 * and render(interestBooks, listener) fills or hides the two lists. onMeasure rewrites the
 * children's layout params for a vertical stack in portrait or a side-by-side row in landscape
 * before FrameLayout measures them. onLayout then positions each child from its measured size
 * instead of using FrameLayout's placement. When autoSpacing is true, portrait padding and top
 * margins scale with the measured height.
 */
package com.tencent.calvaza.reader.container.view

import android.content.Context
import android.content.res.Configuration
import android.view.Gravity
import android.view.View
import android.view.ViewManager
import android.widget.FrameLayout
import com.tencent.calvaza.book.model.InterestBookList.InterestBook
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.reader.container.themeview.ThemeFrameLayout
import com.tencent.calvaza.ui.base.WRButton
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dimen
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.wrapContent

@Deprecated("只剩下漫画相关的代码在用，等漫画业务删除之后即可删除该类")
class FinishReadingRecommendView(context: Context) : ThemeFrameLayout(context) {

    /**
     * These fixed top margins are set in init and restored on every landscape measure. In portrait
     * with autoSpacing, the ratio fields below replace them.
     */
    private val firstBookContainerMarginTop = context.dimen(R.dimen.reader_recommend_first_book_container_top_margin)
    private val secondBookContainerMarginTop = context.dimen(R.dimen.reader_recommend_second_book_container_top_margin)
    /**
     * Horizontal gap between the two lists in landscape. It is also subtracted from the width the
     * lists share in onMeasure.
     */
    private val secondBookContainerMarginLeft = context.dimen(R.dimen.reader_recommend_second_book_container_left_margin)

    /**
     * In portrait this is the gap above the button when its gravity is START. In landscape it is
     * subtracted, with seeMoreButtonHeight, from the width left to the lists.
     */
    private val seeMoreButtonMarginTop = context.dimen(R.dimen.reader_recommend_footer_marginTop)
    /**
     * Button height in portrait, reused as its width in landscape, where the button becomes a
     * vertical strip.
     */
    private val seeMoreButtonHeight = context.dimen(R.dimen.reader_recommend_footer_height)

    private val paddingHorizontal = context.dimen(R.dimen.reader_recommend_page_paddingHorizontal)
    private val paddingVertical = context.dimen(R.dimen.reader_recommend_page_paddingVertical)
    /**
     * getFraction with base and pbase of 1 returns the resource fraction as a plain multiplier,
     * which onMeasure applies to the measured height.
     */
    private val paddingVerticalRatio = resources.getFraction(R.dimen.reader_recommend_top_margin_ratio, 1, 1)

    private val firstBookContainerMarginTopRatio = resources.getFraction(R.dimen.reader_recommend_first_book_container_top_margin_ratio, 1, 1)
    private val subTitleMarginTop = context.dimen(R.dimen.reader_recommend_header_spacing)
    private val subTitleMarginTopRatio = resources.getFraction(R.dimen.reader_recommend_header_spacing_ratio, 1, 1)
    private val secondBookContainerMarginTopRatio = resources.getFraction(R.dimen.reader_recommend_second_book_container_top_margin_ratio, 1, 1)

    /**
     * Assigned once in init. Measure and layout read these children, and they only run after
     * construction.
     */
    private lateinit var header: ReaderRecommendHeaderView
    lateinit var firstSimilarBooksLayout: SimilarBooksLayout
        private set
    lateinit var secondSimilarBooksLayout: SimilarBooksLayout
        private set
    lateinit var seeMoreButton: WRButton
        private set

    /**
     * Invoked by the see-more button's click listener. While null, clicks do nothing.
     */
    var onClickMore: (() -> Unit)? = null
    /**
     * When true, portrait padding and margins come from the ratio fields times the measured
     * height, and the portrait height is not replaced after measuring.
     */
    var autoSpacing = false

    /**
     * onLayout sets the final positions, not these lparams. Of the lparams gravities, onLayout
     * reads only the button's, and END keeps the button pinned to the bottom in portrait.
     */
    init {
        setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical)
        header = recommendHeaderView {
        }.lparams(matchParent, wrapContent)
        firstSimilarBooksLayout = similarBooksLayout {
        }.lparams(matchParent, wrapContent) {
            topMargin = firstBookContainerMarginTop
        }
        secondSimilarBooksLayout = similarBooksLayout {
        }.lparams(matchParent, wrapContent) {
            topMargin = secondBookContainerMarginTop
        }
        seeMoreButton = finishReadingSeeMoreButton {
            setOnClickListener {
                onClickMore?.invoke()
            }
        }.lparams(matchParent, seeMoreButtonHeight) {
            topMargin = 0
            gravity = Gravity.END
        }
    }

    /**
     * Only the header depends on the book; the other overload fills the lists.
     */
    fun render(book: Book) {
        header.render(book)
    }

    fun render(interestBooks: List<InterestBook>, listener: (Book, Int) -> Unit) {
        // Rewrites the exposure tag to true only when one is already present. An untagged view
        // stays untagged.
        getTag(com.tencent.calvaza.qr.R.id.view_exposed_tag)?.run{ setTag(com.tencent.calvaza.qr.R.id.view_exposed_tag, true) }

        // Only the first two entries are used, and extra entries are ignored. An empty or null
        // reason leaves the previously set title in place. The flag passed to render is false only
        // when reasonId equals others.
        interestBooks.getOrNull(0)?.let {
            it.reason?.run { if (this.isNotEmpty()) firstSimilarBooksLayout.setTitle(this) }
            firstSimilarBooksLayout.render(it, listener, it.reasonId != "others")
            firstSimilarBooksLayout.visibility = View.VISIBLE
        }
        if (interestBooks.getOrNull(0) == null) {
            firstSimilarBooksLayout.visibility = View.GONE
        }

        // Same handling as the first entry. A list of size one shows the first list and hides this
        // one.
        interestBooks.getOrNull(1)?.let {
            it.reason?.run { if (this.isNotEmpty()) secondSimilarBooksLayout.setTitle(this) }
            secondSimilarBooksLayout.render(it, listener, it.reasonId != "others")
            secondSimilarBooksLayout.visibility = View.VISIBLE
        }
        if (interestBooks.getOrNull(1) == null) {
            secondSimilarBooksLayout.visibility = View.GONE
        }
    }

    /**
     * The child params are rewritten before super.onMeasure, so the children are measured with the
     * new widths, heights and margins in this same pass.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val isPortrait = resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT

        val contentWidth = MeasureSpec.getSize(widthMeasureSpec)
        val contentHeight = MeasureSpec.getSize(heightMeasureSpec)

        if (autoSpacing) {
            // Example: a height of 1000 px with a ratio of 0.05 gives 50 px above and below.
            val paddingVertical = (contentHeight * paddingVerticalRatio).toInt()
            setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical)
        }

        if (isPortrait) {
            if (autoSpacing) {
                (header.subtitleView.layoutParams as MarginLayoutParams).apply {
                    topMargin = (contentHeight * subTitleMarginTopRatio).toInt()
                }
                (firstSimilarBooksLayout.layoutParams as MarginLayoutParams).apply {
                    topMargin = (contentHeight * firstBookContainerMarginTopRatio).toInt()
                }
                (secondSimilarBooksLayout.layoutParams as MarginLayoutParams).apply {
                    topMargin = (contentHeight * secondBookContainerMarginTopRatio).toInt()
                }
                firstSimilarBooksLayout.setMHeightForMarginCalculation(contentHeight)
            }

            // Reset here because an earlier landscape pass may have left fixed widths on these
            // params.
            firstSimilarBooksLayout.layoutParams.width = matchParent
            secondSimilarBooksLayout.layoutParams.width = matchParent
            seeMoreButton.layoutParams.width = matchParent
            seeMoreButton.layoutParams.height = seeMoreButtonHeight
            seeMoreButton.text = "更多书籍推荐"
        } else {
            (header.subtitleView.layoutParams as MarginLayoutParams).apply {
                topMargin = subTitleMarginTop
            }
            (firstSimilarBooksLayout.layoutParams as MarginLayoutParams).apply {
                topMargin = firstBookContainerMarginTop
            }
            (secondSimilarBooksLayout.layoutParams as MarginLayoutParams).apply {
                topMargin = secondBookContainerMarginTop
            }
            // Splits the width left after padding, the gap between lists and the button strip with
            // its spacing. Example: width 1200, gap 40, padding 60, button 80, spacing 20 gives
            // (1200 - 40 - 120 - 80 - 20) / 2 = 470 per list.
            val singleBookLayoutWidth = (contentWidth - secondBookContainerMarginLeft - paddingHorizontal * 2 - seeMoreButtonHeight - seeMoreButtonMarginTop) / 2
            firstSimilarBooksLayout.layoutParams.width = singleBookLayoutWidth
            secondSimilarBooksLayout.layoutParams.width = singleBookLayoutWidth
            seeMoreButton.layoutParams.width = seeMoreButtonHeight
            seeMoreButton.layoutParams.height = matchParent
            // The same text with a line break after each character, so it reads top to bottom in
            // the narrow landscape strip.
            seeMoreButton.text = "更\n多\n书\n籍\n推\n荐"
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        if (isPortrait) {
            // Sums the stack the way onLayout places it, and hidden lists add neither height nor
            // margin. A visible button always adds seeMoreButtonMarginTop here.
            var measureHeight =
                paddingTop + paddingBottom + header.measuredHeight
            if (firstSimilarBooksLayout.visibility == View.VISIBLE) {
                measureHeight += (firstSimilarBooksLayout.measuredHeight + getTopMargin(firstSimilarBooksLayout))
            }
            if (secondSimilarBooksLayout.visibility == View.VISIBLE) {
                measureHeight += (secondSimilarBooksLayout.measuredHeight + getTopMargin(secondSimilarBooksLayout))
            }
            if (seeMoreButton.visibility == View.VISIBLE) {
                measureHeight += (seeMoreButton.measuredHeight + seeMoreButtonMarginTop)
            }

            if (autoSpacing) {
                // On overflow the vertical padding is halved, e.g. 1000 px at 0.05 gives 25 px.
                // The children were already measured, so the smaller padding affects this pass's
                // layout positions only. The next measure first restores the full ratio padding.
                if (measureHeight > contentHeight) {
                    val newPaddingVertical = (contentHeight * paddingVerticalRatio * 0.5f).toInt()
                    setPadding(
                        paddingHorizontal,
                        newPaddingVertical,
                        paddingHorizontal,
                        newPaddingVertical
                    )
                }
            } else {
                // Without autoSpacing the portrait height becomes the summed stack, whatever the
                // height spec asked for.
                setMeasuredDimension(measuredWidth, measureHeight)
            }
        }
    }

    /**
     * Returns zero when the params carry no margins.
     */
    private fun getTopMargin(view: View): Int {
        val tmpParams = view.layoutParams
        return (tmpParams as? MarginLayoutParams)?.topMargin ?: 0
    }

    private fun isVisible(view: View): Boolean {
        return view.visibility == View.VISIBLE
    }

    /**
     * In both orientations, everything after the header is placed only when the first list is
     * visible. Children otherwise keep their previous bounds.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        val isPortrait = resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT

        val contentLeft = paddingLeft
        val contentRight = (right - left) - paddingRight
        val contentTop = top + paddingTop
        val contentBottom = bottom - paddingBottom

        if (isPortrait) {
            layoutChild(header, contentLeft, contentTop)
            var headerBottom = contentTop + header.measuredHeight
            if (isVisible(firstSimilarBooksLayout)) {
                val firstSimilarBooksLayoutTopMargin = getTopMargin(firstSimilarBooksLayout)
                layoutChild(firstSimilarBooksLayout, contentLeft, headerBottom + firstSimilarBooksLayoutTopMargin)
                headerBottom += firstSimilarBooksLayoutTopMargin + firstSimilarBooksLayout.measuredHeight
                if (isVisible(secondSimilarBooksLayout)) {
                    val secondSimilarBooksLayoutTopMargin = getTopMargin(secondSimilarBooksLayout)
                    layoutChild(secondSimilarBooksLayout, contentLeft, headerBottom + secondSimilarBooksLayoutTopMargin)
                    headerBottom += secondSimilarBooksLayoutTopMargin + secondSimilarBooksLayout.measuredHeight
                }
                // With START gravity the button follows the lists after seeMoreButtonMarginTop.
                // Any other gravity, including the END set in init, pins it to the content bottom.
                if (isVisible(seeMoreButton)) {
                    if ((seeMoreButton.layoutParams as FrameLayout.LayoutParams).gravity == Gravity.START) {
                        layoutChild(seeMoreButton, contentLeft, headerBottom + seeMoreButtonMarginTop)
                    } else {
                        layoutChild(seeMoreButton, contentLeft, contentBottom - seeMoreButton.measuredHeight)
                    }
                }
            }
        } else {
            // Landscape: the two book lists sit side by side, the button on the right edge
            layoutChild(header, contentLeft, contentTop)
            // Both lists share the first list's top, so the second list's own top margin is not
            // used in landscape.
            var headerBottom = contentTop + header.measuredHeight
            if (isVisible(firstSimilarBooksLayout)) {
                val firstSimilarBooksLayoutTopMargin = getTopMargin(firstSimilarBooksLayout)
                layoutChild(firstSimilarBooksLayout, contentLeft, headerBottom + firstSimilarBooksLayoutTopMargin)
                if (isVisible(secondSimilarBooksLayout)) {
                    layoutChild(
                        secondSimilarBooksLayout,
                        contentLeft + firstSimilarBooksLayout.measuredWidth + secondBookContainerMarginLeft,
                        headerBottom + firstSimilarBooksLayoutTopMargin
                    )
                }
                if (isVisible(seeMoreButton)) {
                    // The button sits against the right edge starting at contentTop, with the
                    // matchParent height onMeasure gave it.
                    layoutChild(seeMoreButton, contentRight - seeMoreButton.measuredWidth, contentTop)
                }
            }
        }
    }

    /**
     * Keeps the child's measured size; the caller picks only the top-left corner.
     */
    private fun layoutChild(child: View, childLeft: Int, childTop: Int) {
        val childRight = childLeft + child.measuredWidth
        val childBottom = childTop + child.measuredHeight

        child.layout(childLeft, childTop, childRight, childBottom)
    }

    /**
     * Anko builder that creates the view, adds it to this ViewManager with 0 as the theme
     * argument, and runs init on it.
     */
    private inline fun ViewManager.recommendHeaderView(init: ReaderRecommendHeaderView.() -> Unit): ReaderRecommendHeaderView {
        return ankoView({ ReaderRecommendHeaderView(it) }, 0, init)
    }

    private inline fun ViewManager.similarBooksLayout(init: SimilarBooksLayout.() -> Unit): SimilarBooksLayout {
        return ankoView({ SimilarBooksLayout(it) }, 0, init)
    }

    private inline fun ViewManager.finishReadingSeeMoreButton(init: FinishReadingSeeMoreButton.() -> Unit): FinishReadingSeeMoreButton {
        return ankoView({ FinishReadingSeeMoreButton(it) }, 0, init)
    }

}
