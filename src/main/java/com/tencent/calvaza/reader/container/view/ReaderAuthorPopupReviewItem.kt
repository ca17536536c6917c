/*
 * Builds a rounded card that shows one author review in the reader popup, in three stacked parts:
 * a header with name, description line and avatar; a body with an optional rating and up to four
 * lines of review text; and a bottom bar with praise and comment counts. The init block builds the
 * views once and keeps the children it updates in lateinit fields. render then fills them from a
 * review and stores that review. Every click handler reads the stored review, so taps do nothing
 * until render has run at least once. updateTheme only switches the card's background color
 * between a dark and a normal shade.
 */
package com.tencent.calvaza.reader.container.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.compose.runtime.internal.StabilityInferred
import androidx.core.content.ContextCompat

import com.qmuiteam.qmui.layout.QMUILinearLayout
import com.qmuiteam.qmui.util.QMUIDrawableHelper
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.tencent.calvaza.font.FontRepo
import com.tencent.calvaza.imgloader.WRImgLoader
import com.tencent.calvaza.model.customize.RatingDetail
import com.tencent.calvaza.model.domain.User
import com.tencent.weread.qr.R
import com.tencent.calvaza.eink.R as EinkR
import com.tencent.calvaza.reader.theme.ThemeViewInf
import com.tencent.calvaza.review.model.ReviewWithExtra
import com.tencent.calvaza.ui._QMUIAlphaLinearLayout
import com.tencent.calvaza.ui._QMUILinearLayout
import com.tencent.calvaza.ui.avatar.CircularImageView
import com.tencent.calvaza.ui.base.Drawables
import com.tencent.calvaza.ui.base.WRStateListImageView
import com.tencent.calvaza.ui.base.WRTextView
import com.tencent.calvaza.ui.qqface.WRQQFaceView
import com.tencent.calvaza.ui.getAvatar
import com.tencent.calvaza.util.WRUIUtil

import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip
import org.jetbrains.anko.layoutInflater
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.sp
import org.jetbrains.anko.wrapContent

@StabilityInferred(parameters = 0)
class ReaderAuthorPopupReviewItem(
        context: Context
) : _QMUILinearLayout(context), ThemeViewInf {

    /**
     * Called with the author of the last rendered review when the header row is tapped. The
     * listener is attached in render, so the header does nothing before the first render.
     */
    var onClickAvatar: ((user: User) -> Unit)? = null
        private set

    fun setOnClickAvatar(onClickAvatar: ((user: User) -> Unit)?) {
        this.onClickAvatar = onClickAvatar
    }
    /**
     * Called when the praise area is tapped, just before the card re-renders from the same review
     * object. Any like state or count the callback changes on that object therefore shows at once.
     */
    var onClickPraise: ((review: ReviewWithExtra) -> Unit)? = null
    /**
     * Called when the comment area is tapped. Only the callback runs; the card is not re-rendered.
     */
    var onClickComment: ((review: ReviewWithExtra) -> Unit)? = null
        private set

    fun setOnClickComment(onClickComment: ((review: ReviewWithExtra) -> Unit)?) {
        this.onClickComment = onClickComment
    }
    /**
     * Called when the body section (rating and review text) is tapped.
     */
    var onClickReview: ((review: ReviewWithExtra) -> Unit)? = null

    /**
     * The review last passed to render. It stays null until then, and every click handler returns
     * early while it is null.
     */
    private var reviewWithExtra: ReviewWithExtra? = null

    /**
     * mutate() gives this drawable its own state, so the tint does not change other drawables
     * loaded from the same vector resource. mStarSelected uses the same icon with a different tint
     * color.
     */
    private val mStarNormal: Drawable? by lazy {
        val drawable = QMUIDrawableHelper.getVectorDrawable(context, EinkR.drawable.icon_review_star_selected)?.mutate()
        drawable?.let {
            QMUIDrawableHelper.setDrawableTintColor(it, ContextCompat.getColor(context, R.color.icon_review_star_tint_color))
        }
        drawable
    }
    private val mStarSelected: Drawable? by lazy {
        val drawable = QMUIDrawableHelper.getVectorDrawable(context, EinkR.drawable.icon_review_star_selected)?.mutate()
        QMUIDrawableHelper.setDrawableTintColor(drawable, ContextCompat.getColor(context, R.color.icon_review_star_tint_color_select))
        drawable
    }

    /**
     * The gap below the rating row. render sets it again whenever both the rating and the text are
     * visible, after it may have set the margin to 0 for an earlier review.
     */
    private val mRatingMarginBottom = context.dip(8)

    /**
     * The left and right inset shared by all three sections and by the divider above the bottom
     * bar.
     */
    private val paddingHor = context.dip(20)

    private lateinit var mAvatarIv: CircularImageView
    private lateinit var mAuthorBox: QMUILinearLayout
    private lateinit var mAuthorNameTv: WRQQFaceView
    private lateinit var mAuthorInfoTv: WRQQFaceView
    private lateinit var mRatingView: WRTextView
    private lateinit var mCommentContentTextView: WRQQFaceView
    private lateinit var mPraiseContainer: ViewGroup
    private lateinit var mPraiseImage: WRStateListImageView
    private lateinit var mPraiseTextView: TextView
    private lateinit var mCommentContainer: ViewGroup
    private lateinit var mCommentImage: AppCompatImageView
    private lateinit var mCommentTextView: TextView
    private lateinit var mBottomContainer: QMUILinearLayout

    /**
     * -1 means no theme has been applied yet, so the first updateTheme call is not skipped by the
     * equality check.
     */
    private var mCurrentThemeResId = -1

    init {
        orientation = VERTICAL
        setBackgroundColor(ContextCompat.getColor(context, R.color.reader_review_bubble_author_item_normal))
        radius = context.dip(16)

        // Header row: a text column on the left and the avatar on the right. It fades while
        // pressed and reports taps through onClickAvatar once render has set its listener.
        ankoView(::_QMUILinearLayout, 0) {
            orientation = HORIZONTAL
            setChangeAlphaWhenPress(true)
            setPadding(paddingHor, context.dip(18), paddingHor, 0)
            gravity = Gravity.CENTER_VERTICAL

            // With width 0 and weight 1, the text column takes whatever width is left, so the
            // fixed-size avatar always fits. Long names are cut with an ellipsis.
            linearLayout {
                layoutParams = LinearLayout.LayoutParams(0, wrapContent, 1f)
                orientation = LinearLayout.VERTICAL

                mAuthorNameTv = ankoView(::WRQQFaceView, 0) {
                    setTextSize(context.sp(20))
                    setTextColor(ContextCompat.getColor(context, R.color.config_color_white))
                    setSingleLine(true)
                    setEllipsize(TextUtils.TruncateAt.END)
                    setIncludeFontPadding(false)
                    setTypeface(FontRepo.getTypefaceIfReady("SourceHanSerifCN-Bold.otf"))
                }

                // One-line description under the name, with a 3dp gap above it. The drawable
                // padding spaces the inline badge that render may put before the text.
                mAuthorInfoTv = ankoView(::WRQQFaceView, 0) {
                    setSpecialDrawablePadding(context.dip(4))
                    setTextSize(context.sp(12))
                    setTextColor(ContextCompat.getColor(context, R.color.config_color_50_white))
                    setSingleLine(true)
                    setEllipsize(TextUtils.TruncateAt.END)
                }.apply {
                    layoutParams = LinearLayout.LayoutParams(matchParent, wrapContent).apply {
                        topMargin = context.dip(3)
                    }
                }
            }

            mAvatarIv = ankoView(::CircularImageView, 0) {
            }.apply {
                layoutParams = LinearLayout.LayoutParams(context.dimen(R.dimen.avatar_size_big), context.dimen(R.dimen.avatar_size_big)).apply {
                    leftMargin = context.dip(8)
                }
            }
        }.also {
            mAuthorBox = it
        }

        // Body section. It has its own press feedback, and a tap reports the stored review through
        // onClickReview.
        ankoView(::_QMUIAlphaLinearLayout, 0) {
            orientation = LinearLayout.VERTICAL
            setPadding(paddingHor, context.dip(9), paddingHor, context.dip(17))

            // Starts hidden. render shows it only for reviews that carry a rating.
            mRatingView = ankoView(::WRTextView, 0) {
                visibility = View.GONE
            }.apply {
                layoutParams = LinearLayout.LayoutParams(matchParent, wrapContent).apply {
                    bottomMargin = mRatingMarginBottom
                }
            }

            mCommentContentTextView = ankoView(::WRQQFaceView, 0) {
                setTextSize(context.dip(17))
                // Review text is capped at four lines.
                setMaxLine(4)
                setLineSpace(context.dip(1))
                setTextColor(ContextCompat.getColor(context, R.color.config_color_white))
            }
        }.also {
            it.setOnClickListener {
                reviewWithExtra?.let {
                    onClickReview?.invoke(it)
                }
            }
        }

        // Bottom bar with a hairline divider along its top, inset by paddingHor on both sides. It
        // inflates a shared praise/comment layout and looks up its parts by id.
        ankoView(::_QMUILinearLayout, 0) {
            orientation = LinearLayout.HORIZONTAL
            onlyShowTopDivider(paddingHor, paddingHor, 1, ContextCompat.getColor(context, R.color.config_color_15_white))
            val view = context.layoutInflater.inflate(EinkR.layout.praise_comment_avarage_operator, this, false)

            mPraiseContainer = view.findViewById(EinkR.id.review_detail_praise_btn_container)
            mPraiseImage = view.findViewById(EinkR.id.review_detail_praise_img)
            mPraiseTextView = view.findViewById(EinkR.id.review_detail_praise_tv)
            mCommentContainer = view.findViewById(EinkR.id.review_detail_comment_btn_container)
            mCommentImage = view.findViewById(EinkR.id.review_detail_comment_icon)
            mCommentTextView = view.findViewById(EinkR.id.review_detail_comment_tv)

            // The normal praise and comment icons are mutated and tinted white. The selected
            // praise icon is left with its own colors.
            val dNormal = QMUIDrawableHelper.getVectorDrawable(context, EinkR.drawable.icon_review_detail_praise_normal)?.mutate()
            QMUIDrawableHelper.setDrawableTintColor(dNormal, ContextCompat.getColor(context, R.color.config_color_white))
            val dSelected = QMUIDrawableHelper.getVectorDrawable(context, EinkR.drawable.icon_review_detail_praise_selected)
            val dCommentDrawable = QMUIDrawableHelper.getVectorDrawable(context, EinkR.drawable.icon_review_detail_comment)?.mutate()
            QMUIDrawableHelper.setDrawableTintColor(dCommentDrawable, ContextCompat.getColor(context, R.color.config_color_white))
            mPraiseImage.updateDrawable(dNormal, dSelected)
            mCommentImage.setImageDrawable(dCommentDrawable)
            mCommentTextView.setTextColor(ContextCompat.getColor(context, R.color.config_color_white))

            // After the praise callback runs, the card re-renders from the same review, so the
            // icon state, count and text color pick up any change.
            mPraiseContainer.setOnClickListener {
                reviewWithExtra?.let {
                    onClickPraise?.invoke(it)
                    render(it)
                }
            }

            mCommentContainer.setOnClickListener {
                reviewWithExtra?.let {
                    onClickComment?.invoke(it)
                }
            }

            addView(view)
            // Each action row is a fixed 44dp tall and fills the bar's width.
            view.layoutParams = LinearLayout.LayoutParams(matchParent, context.dip(44))
        }.also {
            mBottomContainer = it
        }
    }

    /**
     * Fills every part of the card from the review and stores it for the click handlers. It is
     * safe to call again with the same or another review, because each call resets every
     * visibility, text and margin it touches.
     */
    fun render(review: ReviewWithExtra) {
        this.reviewWithExtra = review
        val author = review.author
        WRImgLoader.getAvatar(context, author)
                .into(mAvatarIv, Drawables.largeAvatar())
        // The listener is replaced on each render, so it always reports the author of the current
        // review.
        mAuthorBox.setOnClickListener {
            onClickAvatar?.invoke(author)
        }
        mAuthorNameTv.setText(author.name)
        // The badge token is added only when isV is true; vDesc is appended in both cases.
        mAuthorInfoTv.setText((if (author.isV) "[vf_sg]" else "") + author.vDesc)

        // A rating shows only when both conditions hold. For example, type 4 with star 0 hides the
        // row, and so does any other type with star 3.
        if (review.type == 4 && review.getStar() > 0) {
            val ratingLevel = RatingDetail.starToLevel(review.getStar())
            mRatingView.setText(WRUIUtil.makeNewRatingSpan(context, ratingLevel, context.dip(6), false))
            mRatingView.visibility = View.VISIBLE
        } else {
            mRatingView.visibility = View.GONE
        }

        val content = review.getContent()
        // isEmpty also treats null as empty, so the text view is hidden rather than shown blank.
        if (!TextUtils.isEmpty(content)) {
            mCommentContentTextView.setText(content.trim())
            mCommentContentTextView.visibility = View.VISIBLE
        } else {
            mCommentContentTextView.visibility = View.GONE
        }

        // The gap under the rating is kept only when text follows it. For example, a rating with
        // no text gets margin 0, so the card's padding is not doubled.
        val params = mRatingView.layoutParams as ViewGroup.MarginLayoutParams
        val margin = if (mRatingView.visibility == View.VISIBLE) {
            if (mCommentContentTextView.visibility == View.VISIBLE) {
                mRatingMarginBottom
            } else {
                0
            }
        } else {
            0
        }
        params.bottomMargin = margin

        // The selected state marks the praise icon for a liked review, and the praise count turns
        // red in that case.
        mPraiseImage.isSelected = review.isLike
        // A zero count becomes an empty string, which then hides the label. For example,
        // likesCount 3 shows "3", and 0 hides the label entirely.
        mPraiseTextView.text = if (review.likesCount == 0) "" else review.likesCount.toString()
        mPraiseTextView.setTextColor(ContextCompat.getColor(context, if (review.isLike) R.color.red_praise else R.color.config_color_white))
        mPraiseTextView.visibility = if (!TextUtils.isEmpty(mPraiseTextView.text)) View.VISIBLE else View.GONE
        mCommentTextView.text = if (review.commentsCount == 0) "" else review.commentsCount.toString()
        mCommentTextView.visibility = if (!TextUtils.isEmpty(mCommentTextView.text)) View.VISIBLE else View.GONE
    }

    /**
     * Returns early for the theme already applied. Otherwise it runs the parent's theme update
     * first, then sets the background for the new theme.
     */
    override fun updateTheme(themeResId: Int) {
        if (mCurrentThemeResId == themeResId) {
            return
        }
        mCurrentThemeResId = themeResId
        super.updateTheme(themeResId)
        // Only reader_black gets the dark background; every other theme uses the normal color.
        val color = when (themeResId) {
            EinkR.xml.reader_black -> R.color.reader_review_bubble_author_item_dark
            else -> R.color.reader_review_bubble_author_item_normal
        }
        // The color is set while keeping the view's padding.
        QMUIViewHelper.setBackgroundColorKeepPadding(this, ContextCompat.getColor(context, color))
    }

    /**
     * The fixed id 0 is reported for every instance.
     */
    override fun getThemeViewId(): Int = 0
}
