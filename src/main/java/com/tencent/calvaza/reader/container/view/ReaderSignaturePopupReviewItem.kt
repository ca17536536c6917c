/*
 * Builds a popup card that shows one review: an upper area with an optional star rating and the
 * review text, and a lower bar with praise and comment buttons and their counts. The init block
 * creates every child view and fills the lateinit fields in the constructor, so render can be
 * called on any instance. render stores the review and sets visibility, text and colours. The
 * click listeners read that stored review when a click happens and pass it to the onClick
 * callbacks set by the owner. A praise click also re-renders the card.
 */
package com.tencent.calvaza.reader.container.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat

import com.qmuiteam.qmui.layout.QMUILinearLayout
import com.qmuiteam.qmui.util.QMUIDrawableHelper
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.tencent.calvaza.model.customize.RatingDetail
import com.tencent.weread.qr.R
import com.tencent.calvaza.review.model.ReviewWithExtra
import com.tencent.calvaza.ui._QMUIAlphaLinearLayout
import com.tencent.calvaza.ui._QMUILinearLayout
import com.tencent.calvaza.ui.base.WRStateListImageView
import com.tencent.calvaza.ui.base.WRTextView
import com.tencent.calvaza.ui.qqface.WRQQFaceView
import com.tencent.calvaza.util.WRUIUtil

import org.jetbrains.anko.dip
import org.jetbrains.anko.internals.AnkoInternals
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.wrapContent

/**
 * Lays out its two sections vertically, using paddingHor and paddingVer from the superclass for
 * the inner padding and the divider insets.
 */
class ReaderSignaturePopupReviewItem(context: Context) : ReaderSignaturePopupItemView(context) {

    /**
     * Gap in pixels between the rating and the review text; it applies only when both are visible.
     * It is declared above init so that it already has its value when init uses it.
     */
    private val mRatingMarginBottom = dip(8)
    /**
     * Holds the review from the last render call. It is null until then, so clicks before the
     * first render do nothing.
     */
    private var reviewWithExtra: ReviewWithExtra? = null
    private lateinit var mRatingView: WRTextView
    private lateinit var mCommentContentTextView: WRQQFaceView
    private lateinit var mBottomContainer: QMUILinearLayout
    private lateinit var mPraiseContainer: ViewGroup
    private lateinit var mPraiseImage: WRStateListImageView
    private lateinit var mPraiseTextView: TextView
    private lateinit var mCommentContainer: ViewGroup
    private lateinit var mCommentImage: AppCompatImageView
    private lateinit var mCommentTextView: TextView
    /**
     * The drawable is mutated before tinting because drawables loaded from the same resource share
     * state, and tinting the shared copy would recolour other users of the icon.
     */
    private val mStarNormal by lazy {
        QMUIDrawableHelper.getVectorDrawable(context, com.tencent.calvaza.eink.R.drawable.icon_review_star_selected)
                ?.mutate()
                ?.also {
                    QMUIDrawableHelper.setDrawableTintColor(
                            it,
                            ContextCompat.getColor(context, R.color.icon_review_star_tint_color))
                }
    }
    private val mStarSelected by lazy {
        QMUIDrawableHelper.getVectorDrawable(context, com.tencent.calvaza.eink.R.drawable.icon_review_star_selected)
                ?.mutate()
                .also {
                    QMUIDrawableHelper.setDrawableTintColor(
                            it,
                            ContextCompat.getColor(context, R.color.icon_review_star_tint_color_select))
                }
    }


    /**
     * Chooses the bubble colour from the theme: the dark colour for reader_black and the normal
     * colour for every other theme. It sets the colour without resetting the padding that init
     * applied.
     */
    override fun doUpdateTheme(themeResId: Int) {
        QMUIViewHelper.setBackgroundColorKeepPadding(this, ContextCompat.getColor(context, when (themeResId) {
            com.tencent.calvaza.eink.R.xml.reader_black -> R.color.reader_review_bubble_dark
            else -> R.color.reader_review_bubble_normal
        }))
    }

    /**
     * Callbacks set by the owner. Each one receives the review that was rendered last, and a null
     * callback turns the click into a no-op.
     */
    var onClickReview: ((ReviewWithExtra) -> Unit)? = null
    var onClickPraise: ((ReviewWithExtra) -> Unit)? = null
    var onClickComment: ((ReviewWithExtra) -> Unit)? = null

    fun render(review: ReviewWithExtra) {
        this.reviewWithExtra = review
        // The rating is shown only for type 4 with a positive star. RatingDetail.starToLevel maps
        // the star to the level that the span builder draws.
        if (review.type == 4 && review.star > 0) {
            val level = RatingDetail.starToLevel(review.star)
            mRatingView.text = WRUIUtil.makeNewRatingSpan(context, level, dip(6), false)
            mRatingView.visibility = View.VISIBLE
        } else {
            mRatingView.visibility = View.GONE
        }
        val content = review.content
        // Null or empty content hides the text view. Content made only of whitespace passes this
        // check and is shown trimmed.
        if (content.isNullOrEmpty()) {
            mCommentContentTextView.visibility = View.GONE
        } else {
            mCommentContentTextView.text = review.content.trim()
            mCommentContentTextView.visibility = View.VISIBLE
        }
        (mRatingView.layoutParams as ViewGroup.MarginLayoutParams).bottomMargin =
                if (mRatingView.visibility == View.VISIBLE) {
                    // This branch runs only when the rating is visible. The 8dp gap is kept only
                    // if text follows it. For example, a rating with text keeps the 8dp margin,
                    // and a rating alone gets 0 so the card does not end with a blank space.
                    if (mCommentContentTextView.visibility == View.VISIBLE) {
                        mRatingMarginBottom
                    } else {
                        0
                    }
                } else {
                    0
                }
        // The selected state makes the praise image show the praiseSelected drawable given to
        // updateDrawable in init.
        mPraiseImage.isSelected = review.isLike
        // A count of 0 becomes empty text, which the visibility check below turns into GONE. A
        // count of 12 shows "12". The text turns red when the current user has liked the review.
        mPraiseTextView.text = if (review.likesCount == 0) "" else review.likesCount.toString()
        mPraiseTextView.setTextColor(ContextCompat.getColor(context,
                if (review.isLike) R.color.red_praise else R.color.config_color_white))
        mPraiseTextView.visibility = if (mPraiseTextView.text.isNullOrEmpty()) View.GONE else View.VISIBLE

        // This follows the same rule as the praise count: 0 hides the number, and any other value
        // is shown as text.
        mCommentTextView.text = if (review.commentsCount == 0) {
            ""
        } else review.commentsCount.toString()
        mCommentTextView.visibility = if (mCommentTextView.text.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    init {
        orientation = LinearLayout.VERTICAL
        // This upper area is the clickable part that opens the review. It has 1dp more vertical
        // padding than paddingVer on the top and on the bottom.
        _QMUIAlphaLinearLayout(context).also { layout ->
            layout.orientation = LinearLayout.VERTICAL
            layout.setPadding(
                    paddingHor,
                    paddingVer + layout.dip(1),
                    paddingHor,
                    paddingVer + layout.dip(1)
            )
            mRatingView = WRTextView(layout.context).apply {
                visibility = View.GONE
            }.also { view ->
                AnkoInternals.addView(layout, view)
                // The margin starts at 8dp here, and render changes it each time according to what
                // is visible.
                view.layoutParams = LinearLayout.LayoutParams(matchParent, wrapContent).apply {
                    bottomMargin = mRatingMarginBottom
                }
            }
            // The review text is limited to 4 lines at a 17dp size and is drawn in white.
            mCommentContentTextView = WRQQFaceView(layout.context).apply {
                setTextSize(dip(17))
                setMaxLine(4)
                setLineSpace(dip(1))
                setTextColor(ContextCompat.getColor(context, R.color.config_color_white))
            }.also { view ->
                AnkoInternals.addView(layout, view)
            }
            // The review is read when the click happens, not captured when the listener is
            // created, so the listener reports whatever render stored last.
            layout.setOnClickListener {
                reviewWithExtra?.also {
                    onClickReview?.invoke(it)
                }
            }
            AnkoInternals.addView(this, layout)
        }
        _QMUILinearLayout(context).also { layout ->
            mBottomContainer = layout
            layout.orientation = LinearLayout.HORIZONTAL
            // Draws a divider of thickness 1 only along the top edge, inset by paddingHor on each
            // side, to separate the buttons from the text.
            layout.onlyShowTopDivider(
                    paddingHor,
                    paddingHor,
                    1,
                    ContextCompat.getColor(context, R.color.config_color_15_white)
            )
            (layout.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
                    .inflate(com.tencent.calvaza.eink.R.layout.praise_comment_avarage_operator, layout, false).also { view ->
                        mPraiseContainer = view.findViewById(com.tencent.calvaza.eink.R.id.review_detail_praise_btn_container)
                        // These IDs must exist in the inflated layout; a missing one would give a
                        // null to a non-null field.
                        mPraiseImage = view.findViewById(com.tencent.calvaza.eink.R.id.review_detail_praise_img)
                        mPraiseTextView = view.findViewById(com.tencent.calvaza.eink.R.id.review_detail_praise_tv)
                        mCommentContainer = view.findViewById(com.tencent.calvaza.eink.R.id.review_detail_comment_btn_container)
                        mCommentImage = view.findViewById(com.tencent.calvaza.eink.R.id.review_detail_comment_icon)
                        mCommentTextView = view.findViewById(com.tencent.calvaza.eink.R.id.review_detail_comment_tv)
                        // Set drawables
                        val praise = QMUIDrawableHelper.getVectorDrawable(context, com.tencent.calvaza.eink.R.drawable.icon_review_detail_praise_normal)
                                ?.mutate()
                        QMUIDrawableHelper.setDrawableTintColor(praise, ContextCompat.getColor(context, R.color.config_color_white))
                        // The selected praise icon is neither mutated nor tinted, so it keeps its
                        // own colours. Only the normal praise icon and the comment icon are forced
                        // to white.
                        val praiseSelected = QMUIDrawableHelper.getVectorDrawable(context, com.tencent.calvaza.eink.R.drawable.icon_review_detail_praise_selected)
                        val comment = QMUIDrawableHelper.getVectorDrawable(context, com.tencent.calvaza.eink.R.drawable.icon_review_detail_comment)
                                ?.mutate()
                        QMUIDrawableHelper.setDrawableTintColor(comment, ContextCompat.getColor(context, R.color.config_color_white))

                        with(mPraiseImage) {
                            updateDrawable(
                                    praise,
                                    praiseSelected
                            )
                        }
                        mCommentImage.setImageDrawable(comment)
                        with(mCommentTextView) {
                            setTextColor(ContextCompat.getColor(context, R.color.config_color_white))
                        }
                        // The callback runs before render on the same object, so any change the
                        // callback makes in place to isLike or likesCount appears at once.
                        mPraiseContainer.setOnClickListener {
                            reviewWithExtra?.also { review ->
                                onClickPraise?.invoke(review)
                                render(review)
                            }
                        }
                        mCommentContainer.setOnClickListener {
                            reviewWithExtra?.also { review ->
                                onClickComment?.invoke(review)
                            }
                        }
                        AnkoInternals.addView(layout, view)
                        // The bar is inflated with attachToRoot set to false and then added by
                        // hand with full width and a fixed height of 44dp.
                        view.layoutParams = LinearLayout.LayoutParams(matchParent, layout.dip(44))
                    }
            AnkoInternals.addView(this, layout)
        }
    }
}
