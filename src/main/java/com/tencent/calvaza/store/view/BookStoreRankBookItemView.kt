/*
 * Builds one row of a ranked book list: a fixed-width column holding the rank number, a 72x104 dp
 * cover, a block with title, author and rating, and a read-count badge in the top-right corner.
 * The init block creates every child once, wires them with ConstraintLayout params and keeps
 * references in fields. render then fills those children for one book and list position, and may
 * be called again on the same instance. View ids are generated before the views that own them, so
 * a constraint can point at a sibling that is added later. Most children copy the row's drawable
 * state, so their colour state lists follow the row background; the badge does not.
 */
package com.tencent.calvaza.store.view

import android.content.Context
import android.graphics.Typeface
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.qmuiteam.qmui.kotlin.alignParent4
import com.qmuiteam.qmui.kotlin.alignParentRightTop
import com.qmuiteam.qmui.kotlin.alignParentVer
import com.qmuiteam.qmui.kotlin.constraintParentId
import com.qmuiteam.qmui.kotlin.dimen
import com.qmuiteam.qmui.kotlin.dip
import com.qmuiteam.qmui.kotlin.matchParent
import com.qmuiteam.qmui.kotlin.wrapContent
import com.qmuiteam.qmui.layout.QMUIConstraintLayout
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.tencent.calvaza.book.isTrailPaperBook
import com.tencent.calvaza.font.FontRepo
import com.tencent.calvaza.fontsize.FontSizeManager
import com.tencent.calvaza.storeservice.domain.BookIntegration
import com.tencent.calvaza.ui.StateListDrawableTextView
import com.tencent.calvaza.ui._QMUIConstraintLayout
import com.tencent.calvaza.ui.base.WRTextView
import com.tencent.calvaza.ui.bookcover.BookCoverView
import com.tencent.calvaza.ui.rating.RateScoreView
import com.tencent.calvaza.ui.typeface.textview.DinMediumTextView
import org.jetbrains.anko.bottomPadding
import org.jetbrains.anko.internals.AnkoInternals
import org.jetbrains.anko.leftPadding
import org.jetbrains.anko.lines
import org.jetbrains.anko.rightPadding

/**
 * The view tree is complete after construction, but it shows no text, cover or rank until render
 * is called.
 */
class BookStoreRankBookItemView(context: Context) : _QMUIConstraintLayout(context) {
    private var book: BookIntegration? = null
    private lateinit var rankTextView: TextView
    private val bookCoverView: BookCoverView
    private lateinit var bookTitleView: TextView
    private lateinit var bookAuthorView: TextView
    private lateinit var rateScoreView: RateScoreView
    private val infoContainer: QMUIConstraintLayout
    /**
     * The badge starts GONE, and render sets it GONE again for every book.
     */
    private val readCountView: StateListDrawableTextView

    init {
        // Left padding is 0 because the rank column supplies the left spacing. The bottom value of
        // 12dp is overwritten by render on each call.
        setPadding(0, dip(12), dip(17), dip(12))
        background = ContextCompat.getDrawable(context, com.tencent.qbar.R.drawable.eink_s_normal_bg_drawable)

        val rankIndexContainer = _QMUIConstraintLayout(AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), 0))
        rankIndexContainer.id = QMUIViewHelper.generateViewId()
        val rankView = DinMediumTextView(AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(rankIndexContainer), 0))
        // 17 is also the size render uses for one-digit ranks.
        FontSizeManager.fontAdaptive(rankView) { textSize = FontSizeManager.toFontSize(17f) }
        rankView.setTextColor(ContextCompat.getColorStateList(context, com.tencent.qbar.R.color.eink_s_normal_text_color))
        // Copying the parent state lets the colour state list react when the row is pressed, in
        // step with the row background.
        rankView.isDuplicateParentStateEnabled = true
        rankView.textAlignment = View.TEXT_ALIGNMENT_CENTER
        AnkoInternals.addView(rankIndexContainer, rankView)
        val rankParams = ConstraintLayout.LayoutParams(wrapContent, wrapContent)
        rankParams.alignParent4()
        rankView.layoutParams = rankParams
        rankTextView = rankView
        rankIndexContainer.isDuplicateParentStateEnabled = true
        AnkoInternals.addView(this, rankIndexContainer)
        // The column has a fixed width from dimens and spans the row's height. The cover is
        // anchored to its right edge.
        val rankContainerParams = ConstraintLayout.LayoutParams(
            dimen(com.tencent.calvaza.qr.R.dimen.bookstore_rank_index_container_width), matchParent)
        rankContainerParams.alignParentVer()
        rankContainerParams.leftToLeft = constraintParentId
        rankIndexContainer.layoutParams = rankContainerParams

        // readCountId is created here because the info block constrains itself to the badge before
        // the badge is created further down.
        val bookCoverId = QMUIViewHelper.generateViewId()
        val readCountId = QMUIViewHelper.generateViewId()
        val coverView = BookCoverView(AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), 0))
        coverView.id = bookCoverId
        AnkoInternals.addView(this, coverView)
        // The cover has only a horizontal constraint. Its vertical position comes from
        // ConstraintLayout's default for a view with no vertical constraint.
        val coverParams = ConstraintLayout.LayoutParams(dip(72), dip(104))
        coverParams.leftToRight = rankIndexContainer.id
        coverView.layoutParams = coverParams
        bookCoverView = coverView

        val infoLayout = _QMUIConstraintLayout(AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), 0))
        infoLayout.id = QMUIViewHelper.generateViewId()
        val titleId = QMUIViewHelper.generateViewId()
        val authorId = QMUIViewHelper.generateViewId()
        val rateScoreId = QMUIViewHelper.generateViewId()

        // Title, author and score form a packed vertical chain inside infoLayout. The title is the
        // chain head, each link points both ways, and the score closes the chain to the parent's
        // bottom.
        val titleView = WRTextView(AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(infoLayout), 0))
        titleView.id = titleId
        FontSizeManager.fontAdaptive(titleView) { textSize = FontSizeManager.toFontSize(16f) }
        titleView.typeface = Typeface.DEFAULT_BOLD
        // Up to two title lines, cut with an ellipsis at the end.
        titleView.maxLines = 2
        titleView.ellipsize = TextUtils.TruncateAt.END
        titleView.setTextColor(ContextCompat.getColorStateList(context, com.tencent.qbar.R.color.eink_s_normal_text_color))
        titleView.isDuplicateParentStateEnabled = true
        AnkoInternals.addView(infoLayout, titleView)
        val titleParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT)
        titleParams.topToTop = constraintParentId
        titleParams.bottomToTop = authorId
        titleParams.verticalChainStyle = ConstraintLayout.LayoutParams.CHAIN_PACKED
        titleView.layoutParams = titleParams
        bookTitleView = titleView

        val authorView = WRTextView(AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(infoLayout), 0))
        authorView.id = authorId
        FontSizeManager.fontAdaptive(authorView) { textSize = FontSizeManager.toFontSize(13f) }
        // The author always takes exactly one line, so long names are cut rather than pushing the
        // score down.
        authorView.lines = 1
        authorView.ellipsize = TextUtils.TruncateAt.END
        authorView.setTextColor(ContextCompat.getColorStateList(context, com.tencent.qbar.R.color.eink_s_normal_text_color))
        authorView.isDuplicateParentStateEnabled = true
        AnkoInternals.addView(infoLayout, authorView)
        val authorParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT)
        authorParams.topToBottom = titleId
        authorParams.bottomToTop = rateScoreId
        authorParams.topMargin = infoLayout.dip(7)
        authorView.layoutParams = authorParams
        bookAuthorView = authorView

        val scoreView = RateScoreView(AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(infoLayout), 0))
        scoreView.id = rateScoreId
        scoreView.isDuplicateParentStateEnabled = true
        AnkoInternals.addView(infoLayout, scoreView)
        val scoreParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT)
        // bookAuthorView was assigned just above, so this is authorId.
        scoreParams.topToBottom = bookAuthorView.id
        scoreParams.bottomToBottom = constraintParentId
        scoreParams.topMargin = infoLayout.dip(7)
        scoreView.layoutParams = scoreParams
        rateScoreView = scoreView

        AnkoInternals.addView(this, infoLayout)
        // A width of 0 makes the block fill the space between the cover (+16dp) and the badge
        // (-19dp). While the badge is GONE, ConstraintLayout collapses it to a point at its
        // anchor, so the block still stops 19dp before that point.
        val infoParams = ConstraintLayout.LayoutParams(0, wrapContent)
        infoParams.leftToRight = bookCoverId
        infoParams.rightToLeft = readCountId
        infoParams.leftMargin = dip(16)
        infoParams.rightMargin = dip(19)
        infoParams.alignParentVer()
        // The 4dp bottom margin is added on top of the vertical parent constraints set by
        // alignParentVer.
        infoParams.bottomMargin = dip(4)
        infoLayout.layoutParams = infoParams
        infoContainer = infoLayout

        val readCount = StateListDrawableTextView(AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), 0))
        // The badge is a bordered pill: a 9dp corner radius, a reader icon on the left with a 2dp
        // gap to the text, and a minimum size taken from dimens.
        readCount.leftPadding = readCount.dip(7)
        readCount.rightPadding = readCount.dip(8)
        readCount.id = readCountId
        readCount.visibility = View.GONE
        readCount.borderWidth = readCount.dimen(com.tencent.qbar.R.dimen.border_width)
        readCount.borderColor = ContextCompat.getColor(context, com.tencent.qbar.R.color.black_4)
        readCount.radius = readCount.dip(9)
        readCount.position = StateListDrawableTextView.DrawablePosition.Left
        FontSizeManager.fontAdaptive(readCount.textView) { readCount.textView.textSize = FontSizeManager.toFontSize(10f) }
        readCount.textView.typeface = FontRepo.getTypefaceIfReady("CalvaZaLS-Medium.otf")
        readCount.drawable = com.tencent.calvaza.eink.R.drawable.icon_general_reading_user
        readCount.drawableWidth = readCount.dimen(com.tencent.calvaza.qr.R.dimen.read_count_view_icon_size)
        readCount.drawableHeight = readCount.dimen(com.tencent.calvaza.qr.R.dimen.read_count_view_icon_size)
        readCount.drawableMargin = readCount.dip(2)
        // The badge, its text and its icon all opt out of the row's pressed state, so the border
        // and icon keep their look when the row is tapped.
        readCount.textView.isDuplicateParentStateEnabled = false
        readCount.imageView.isDuplicateParentStateEnabled = false
        readCount.isDuplicateParentStateEnabled = false
        readCount.minHeight = readCount.dimen(com.tencent.calvaza.qr.R.dimen.read_count_view_min_height)
        readCount.minWidth = readCount.dimen(com.tencent.calvaza.qr.R.dimen.read_count_view_min_width)
        AnkoInternals.addView(this, readCount)
        val readCountParams = ConstraintLayout.LayoutParams(wrapContent, wrapContent)
        readCountParams.alignParentRightTop()
        readCount.layoutParams = readCountParams
        readCountView = readCount
    }

    /**
     * pos is zero-based, and the rank shown is pos + 1.
     */
    fun render(book: BookIntegration, pos: Int, isLastItem: Boolean) {
        // Both branches assign the padding. A row first rendered as the last item and then as an
        // ordinary item therefore goes back to 12dp.
        if (isLastItem) {
            bottomPadding = dip(24)
        } else {
            bottomPadding = dip(12)
        }
        this.book = book
        // Worked through the branches below: pos 8 gives rank 9 at 17sp, pos 9 gives rank 10 at
        // 16sp, and pos 99 gives rank 100 at 15sp.
        val rank = pos + 1
        rankTextView.text = rank.toString()
        // Wider rank numbers get a smaller font so they fit the index column
        if (rank < 10) {
            // Each branch sets the size explicitly, so a reused row never keeps the smaller size
            // from an earlier, wider rank.
            FontSizeManager.fontAdaptive(rankTextView) { rankTextView.textSize = FontSizeManager.toFontSize(17f) }
        } else if (rank < 100) {
            FontSizeManager.fontAdaptive(rankTextView) { rankTextView.textSize = FontSizeManager.toFontSize(16f) }
        } else {
            FontSizeManager.fontAdaptive(rankTextView) { rankTextView.textSize = FontSizeManager.toFontSize(15f) }
        }
        bookCoverView.renderCover(book)
        bookCoverView.showCenterIcon(0)
        // The trial icon is shown or hidden on every call, driven by isTrailPaperBook.
        bookCoverView.showTrailIcon(isTrailPaperBook(book))
        bookTitleView.text = book.title
        bookAuthorView.text = book.author
        readCountView.visibility = View.GONE
        // Only a positive newRating shows the score; a rating of zero hides it. When the score is
        // GONE, the packed chain ends at the author line.
        if (book.newRating > 0) {
            rateScoreView.visibility = View.VISIBLE
            // The score view receives the whole book plus its rating detail, which may be null
            // when bookExtra is null.
            rateScoreView.render(book, book.bookExtra?.ratingDetail, true)
        } else {
            rateScoreView.visibility = View.GONE
        }
    }
}
