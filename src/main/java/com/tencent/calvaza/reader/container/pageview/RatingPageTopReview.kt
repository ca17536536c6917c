/*
 * Shows one review at the top of a rating page as a vertical card. A header row holds the avatar,
 * the name, an optional rating span, the like count and the like button, and up to three lines of
 * review text sit below it. The constructor builds the view tree once and, after layout, widens
 * the like button's touch area. render fills the views from a Review and rebinds the click
 * listeners to the three callback properties. updateTheme recolours the text, like views and
 * drawables for a theme from ThemeManager, and updateLikeViewsTheme supplies the selected and
 * unselected like colours.
 */
package com.tencent.calvaza.reader.container.pageview

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Rect
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.view.TouchDelegate
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.qmuiteam.qmui.util.QMUIColorHelper
import com.qmuiteam.qmui.util.QMUIDrawableHelper
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.font.FontRepo
import com.tencent.calvaza.imgloader.WRImgLoader
import com.tencent.calvaza.model.customize.RatingDetail
import com.tencent.calvaza.model.domain.Review
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.reader.theme.ThemeManager
import com.tencent.calvaza.reader.theme.ThemeViewInf
import com.tencent.calvaza.ui._QMUILinearLayout
import com.tencent.calvaza.ui.avatar.CircularImageView
import com.tencent.calvaza.ui.base.Drawables
import com.tencent.calvaza.ui.base.WRStateListImageView
import com.tencent.calvaza.ui.base.WRTextView
import com.tencent.calvaza.ui.emojicon.EmojiconTextView
import com.tencent.calvaza.ui.qqface.WRQQFaceView
import com.tencent.calvaza.ui.getAvatar
import com.tencent.calvaza.util.WRUIUtil
import kotlin.jvm.JvmOverloads
import org.jetbrains.anko.bottomPadding
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.sp
import org.jetbrains.anko.textView
import org.jetbrains.anko.topPadding
import org.jetbrains.anko.wrapContent

/**
 * Implements ThemeViewInf so that theme changes reach updateTheme. Callers assign the callbacks
 * and then call render for each review.
 */
class RatingPageTopReview @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null) : _QMUILinearLayout(context, attributeSet), ThemeViewInf {
    override fun getThemeViewId(): Int {
        return com.tencent.calvaza.qr.R.id.reader_empty_theme
    }

    /**
     * Receives the review's author when the avatar is tapped. While it is null, the tap does
     * nothing.
     */
    var onClickAuthor: ((User)-> Unit)? = null

    var onClickReview: ((Review)-> Unit)? = null

    /**
     * Runs before render is re-run on the same Review object. The button only reflects a new like
     * state if this callback writes that state into the object.
     */
    var onClickLike: ((Review)-> Unit)? = null

    /**
     * When true, updateTheme skips all recolouring.
     */
    private var isInFiction = false

    /**
     * Each icon drawable is mutated when first loaded, so tinting it in updateTheme does not
     * change other users of the same resource.
     */
    private val mStarNormal by lazy {
        QMUIDrawableHelper.getVectorDrawable(context, R.drawable.icon_review_star)?.mutate()
    }

    private val mStarSelected by lazy {
        QMUIDrawableHelper.getVectorDrawable(context, R.drawable.icon_review_star_selected)?.mutate()
    }

    private val mArrowDrawable by lazy {
        QMUIDrawableHelper.getVectorDrawable(context, com.tencent.calvaza.qr.R.drawable.icon_cell_arrow)?.mutate()
    }

    private lateinit var mAvator: ImageView
    private lateinit var mName: TextView

    private lateinit var mRecommendView: TextView
    /**
     * Placeholder text only. render either replaces it with a rating span or hides the view.
     */
    private val mRecommendText = "[review-span-rate]"
    private lateinit var mLikeCountView: WRTextView
    private lateinit var mLikeButton: WRStateListImageView
    /**
     * These two are assigned inside init, where ankoView creates each view and adds it to its
     * parent.
     */
    private var mNameContainer: ViewGroup
    private var mContent: WRQQFaceView

    init {
        setChangeAlphaWhenPress(true)
        orientation = LinearLayout.VERTICAL
        this.minimumHeight = dimen(R.dimen.reader_rating_review_min_height)
        // Children are added in order, and that order sets the row: avatar, name, rating span,
        // like count, like button.
        mNameContainer = ankoView({ _QMUILinearLayout(it) }, theme = 0) {
            mAvator = CircularImageView(context)
            val avatarSize = dip(28)
            addView(mAvator, LinearLayout.LayoutParams(avatarSize, avatarSize).apply {
                rightMargin = dip(12)
            })
            mName = ankoView({ EmojiconTextView(it) }, theme = 0) {
                textSize = 14f
                setTextColor(ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.config_color_reader_white_16))
                ellipsize = TextUtils.TruncateAt.END
                isSingleLine = true
                layoutParams = LinearLayout.LayoutParams(wrapContent, wrapContent).apply {
                    rightMargin = dip(4)
                }
                setTextStyle(4)
            }
            mRecommendView = textView {
                textSize = 14f
                text = mRecommendText
                isSingleLine = true
                setTextColor(ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.config_color_reader_white_17))
                visibility = View.GONE
                layoutParams = ViewGroup.LayoutParams(wrapContent, wrapContent)
            }

            mLikeCountView = ankoView({ WRTextView(it) }, theme = 0) {
                textSize = 14f
                typeface = FontRepo.getTypefaceIfReady("CalvaZaLS-Regular.otf")
                // Zero width with weight 1 lets the count take the leftover row width. Right
                // gravity then places its digits next to the like button.
                layoutParams = LinearLayout.LayoutParams(0, wrapContent).apply {
                    weight = 1f
                }
                gravity = Gravity.RIGHT
            }

            mLikeButton = ankoView({ WRStateListImageView(it) }, theme = 0) {
                scaleType = ImageView.ScaleType.CENTER_INSIDE
                val buttonSize = dip(18)
                layoutParams = LinearLayout.LayoutParams(buttonSize, buttonSize).apply {
                    leftMargin = dip(4)
                }
            }
            gravity = Gravity.CENTER_VERTICAL
            topPadding = dip(20)
        }.lparams(width = matchParent, height = wrapContent)

        mContent = ankoView({ WRQQFaceView(it) }, theme = 0) {
            setTextSize(sp(16))
            // Long reviews are cut to three lines and end with an ellipsis.
            setMaxLine(3)
            setEllipsize(TextUtils.TruncateAt.END)
            setTextColor(ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.config_color_reader_white_03))
            setLineSpace(dip(5))
            layoutParams = LinearLayout.LayoutParams(matchParent, wrapContent).apply {
                topMargin = dip(10)
            }
        }
        // This gives the card 21dp of bottom padding under the content text.
        lparams(width = matchParent, height = wrapContent){
            bottomPadding = dip(21)
        }

        // enlarge the like button's touch area
        post{
            // Posted so that it runs after layout, when getHitRect returns the button's real
            // bounds in the header row's coordinates. That is why the delegate sits on
            // mNameContainer. Example: the 18dp button grows 20dp to the left, 20dp up and 10dp
            // down, so it accepts touches over 38dp by 48dp. The rect is computed once and does
            // not follow later layout changes.
            val rect = Rect()
            mLikeButton.getHitRect(rect)
            rect.bottom += dip(10)
            rect.left -= dip(20)
            rect.top -= dip(20)
            mNameContainer.touchDelegate = TouchDelegate(rect, mLikeButton)
        }

    }

    /**
     * A null review hides the whole card. Any other review makes it visible again, because the
     * view may be reused.
     */
    fun render(review: Review?) {
        if (review == null) {
            visibility = View.GONE
            return
        } else {
            visibility = View.VISIBLE
        }

        // Listeners are replaced on every call, so each one captures the review from the latest
        // render.
        mAvator.setOnClickListener{
            onClickAuthor?.invoke(review.author)
        }
        WRImgLoader.getAvatar(context, review.author).into(mAvator, Drawables.smallAvatar())

        mName.text = review.author.name
        // A count of zero or below shows empty text, leaving only the icon. For example, 0 shows
        // nothing and 12 shows "12".
        mLikeCountView.text = if (review.likesCount > 0) review.likesCount.toString() else ""
        // The selected state chooses the praise colour from the ColorStateList built in
        // updateLikeViewsTheme.
        mLikeCountView.isSelected = review.isLike
        mLikeButton.isSelected = review.isLike
        mLikeButton.setOnClickListener{
            onClickLike?.invoke(review)
            // Re-renders from the same object, so the view picks up whatever the like callback
            // changed.
            render(review)
        }

        // Content that is blank after trimming hides the text view. The card then shrinks to the
        // header row and its padding.
        val reviewContent = review.content.trim()
        mContent.text = reviewContent
        mContent.visibility = if (reviewContent.isBlank()) View.GONE else View.VISIBLE

        setOnClickListener{
            onClickReview?.invoke(review)
        }

        // Only a review whose type equals 4 and whose star is positive gets the rating span, built
        // from the star's level. Every other review hides the view, so a reused card does not keep
        // an old span.
        if (review.type == 4 && review.star > 0) {
            val spanText = WRUIUtil.makeNewRatingSpan(context, RatingDetail.starToLevel(review.star), dip(2), true)
            mRecommendView.text = spanText
            mRecommendView.visibility = View.VISIBLE
        } else {
            mRecommendView.visibility = View.GONE
        }
    }

    /**
     * Each colour is read from the given theme by a fixed index in ThemeManager.
     */
    override fun updateTheme(theme: Int) {
        if (!isInFiction) {
            super.updateTheme(theme)
            mName.setTextColor(ThemeManager.getInstance().getColorInTheme(theme, 16))
            mRecommendView.setTextColor(ThemeManager.getInstance().getColorInTheme(theme, 17))
            updateLikeViewsTheme(theme)
            mContent.setTextColor(ThemeManager.getInstance().getColorInTheme(theme, 3))
            QMUIDrawableHelper.setDrawableTintColor(mStarNormal, ThemeManager.getInstance().getColorInTheme(theme, 5))
            QMUIDrawableHelper.setDrawableTintColor(mStarSelected, ThemeManager.getInstance().getColorInTheme(theme, 5))
            QMUIDrawableHelper.setDrawableTintColor(mArrowDrawable, ThemeManager.getInstance().getColorInTheme(theme, 2))
        }
    }

    /**
     * Rebuilds the like colours and icons for the theme. Icons are loaded fresh each time, so
     * repeated theme changes do not stack tints.
     */
    private fun updateLikeViewsTheme(theme: Int) {
        // Under the black theme the praise red is used at 50% alpha. Other themes use it at full
        // strength.
        val selectedColor = if (theme == R.xml.reader_black) {
            QMUIColorHelper.setColorAlpha(ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.red_praise), 0.5f)
        } else {
            ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.red_praise)
        }
        val tintColor = ThemeManager.getInstance().getColorInTheme(theme, 5)
        // ColorStateList uses the first entry that matches. state_selected must therefore come
        // before the empty set, which matches every state and acts as the fallback.
        val colorState = ColorStateList(arrayOf(intArrayOf(android.R.attr.state_selected), intArrayOf()), intArrayOf(selectedColor, tintColor))
        mLikeCountView.setTextColor(colorState)
        val likeToolbarNormal = QMUIDrawableHelper.getVectorDrawable(context, R.drawable.icon_review_like_toolbar)?.mutate()
        QMUIDrawableHelper.setDrawableTintColor(likeToolbarNormal, ThemeManager.getInstance().getColorInTheme(theme, 5))
        var likeToolbarSelected = QMUIDrawableHelper.getVectorDrawable(context, R.drawable.icon_review_like_toolbar_selected)
        // Only the black theme tints the selected icon, and it mutates the icon first. Other
        // themes show that icon with its own colours.
        if (theme == R.xml.reader_black) {
            likeToolbarSelected = likeToolbarSelected?.mutate()
            QMUIDrawableHelper.setDrawableTintColor(likeToolbarSelected, 0xff80313d.toInt())
        }
        // Hands the button both icons. The isSelected value set in render decides which one is
        // shown.
        mLikeButton.updateDrawable(likeToolbarNormal, likeToolbarSelected)
    }
}
