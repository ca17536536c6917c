/*
 * Builds a horizontal bottom-sheet row with a book cover on the left and a weighted column of
 * title, author and star rating beside it. The first init block sets up the row and the cover, and
 * the second init block creates the text column and assigns every lateinit view. render(book)
 * fills these views from a Book and may look up the author through UserService. updateTheme and
 * changeColorForShortVideo only recolor the views that the init blocks already built, so both
 * depend on construction having finished.
 */
package com.tencent.calvaza.reader.container.view

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.google.common.base.Splitter
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.tencent.calvaza.book.isMPArticle
import com.tencent.calvaza.book.isPenguinVideo
import com.tencent.calvaza.book.isUpload
import com.tencent.calvaza.book.BookHelper
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.imgloader.Covers
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.reader.container.themeview.ThemeLinearLayout
import com.tencent.calvaza.reader.theme.ThemeManager
import com.tencent.calvaza.ui._QMUIConstraintLayout
import com.tencent.calvaza.ui.bookcover.BookCoverView
import com.tencent.calvaza.ui.bookcover.WRImgLoaderFix
import com.tencent.calvaza.ui.WRRatingBar
import com.tencent.calvaza.ui.typeface.textview.DinMediumTextView
import com.tencent.calvaza.ui.typeface.textview.SiYuanSongTiBoldTextView
import com.tencent.calvaza.ui.typeface.textview.SiYuanSongTiTextView
import com.tencent.calvaza.userservice.model.UserService
import com.tencent.calvaza.util.WRUIUtil
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.padding
import org.jetbrains.anko.wrapContent

class BottomSheetBookInfoView : ThemeLinearLayout {
    /**
     * Tapping the row calls gotoBookDetail on this listener; with no listener set, the tap does
     * nothing.
     */
    var listener: Listener? = null
    private val bookCoverView: BookCoverView
    private lateinit var bookTitleView: TextView
    private lateinit var bookAuthorView: TextView
    private lateinit var ratingText: TextView
    private lateinit var ratingBar: WRRatingBar
    private lateinit var ratingContainer: ViewGroup
    /**
     * These two star drawables are shared by the initial rating-bar setup and both recolor paths,
     * so all three always use the same icons.
     */
    private var mNormalRatingDrawableRes = R.drawable.icon_star_more_operation
    private var mHighLightRatingDrawableRes = R.drawable.icon_star_more_operation_selected

    /**
     * Both methods have empty default bodies, so an implementer overrides only the callbacks it
     * needs.
     */
    interface Listener {
        fun gotoBookDetail() {}
        fun gotoFriendReading() {}
    }

    constructor(context: Context) : super(context)

    constructor(context: Context, attributeSet: AttributeSet?) : super(context, attributeSet)

    constructor(context: Context, attributeSet: AttributeSet?, defStyle: Int) : super(context, attributeSet, defStyle)

    /**
     * Kotlin runs init blocks in the order they are declared, so this one runs before the block at
     * the end of the class.
     */
    init {
        onlyShowBottomDivider(0, 0, context.dimen(com.tencent.qbar.R.dimen.list_divider_height),
                ThemeManager.getInstance().getColorInTheme(R.xml.default_white, 7))
        orientation = LinearLayout.HORIZONTAL
        clipChildren = false
        clipToPadding = false
        gravity = Gravity.LEFT or Gravity.TOP
        // Gives 26dp of padding on every side of the row.
        padding = dip(24 + 2)
        setChangeAlphaWhenPress(true)
        setOnClickListener{
            listener?.gotoBookDetail()
        }
        // The cover is added before the text column, which makes it the first child and places it
        // on the left of the horizontal row.
        bookCoverView = ankoView({ BookCoverView(it) }, 0) {}
        bookCoverView.layoutParams = LinearLayout.LayoutParams(
                dip(56),
                dip(81)
        ).apply {
            rightMargin = dip(18)
        }
    }

    fun render(book: Book) {
        // Turning clickability off for uploaded books keeps a tap from reaching gotoBookDetail.
        isClickable = !book.isUpload
        // For ordinary books the cover image is loaded directly and authorUser is null. For MP
        // articles and penguin videos the cover view renders itself, and the author is looked up
        // as a user.
        val authorUser = if (!(book.isMPArticle || book.isPenguinVideo)) {
            val cover = WRImgLoaderFix.getCover(context, book.cover, Covers.Size.Middle)
            cover.intoCover(bookCoverView.coverView)
            null
        } else {
            bookCoverView.renderCover(book)
            when {
                BookHelper.isMPArticleBook(book) || BookHelper.isKBArticleBook(book) -> {
                    // Only the first vid in a comma-separated list is used, so "12,34" looks up
                    // user "12". A null authorVids gives a null user.
                    book.authorVids?.let { Splitter.on(",").split(it).firstOrNull() }?.let {
                        WRKotlinService.of(UserService::class.java).getUserByUserVid(it)
                    }
                }
                else -> {
                    WRKotlinService.of(UserService::class.java).getUserByUserVid("${book.authorvid}")
                }
            }
        }

        bookTitleView.text = book.title
        // A null result hides the author line; otherwise only the words of the first entry are
        // shown.
        val authorTexts = WRUIUtil.renderBookAuthor(book, authorUser, dip(4),
                com.tencent.weread.qr.R.drawable.icon_user_verify_medium)
        if (authorTexts == null) {
            bookAuthorView.visibility = View.GONE
        } else {
            bookAuthorView.visibility = View.VISIBLE
            bookAuthorView.text = authorTexts[0].words
        }

        // star is on a 0-100 scale and shown as a score out of 10
        val star = book.star
        // Example: a star value of 87 shows "8.7", and the bar receives 87 out of its maximum of
        // 100.
        if (star > 0) {
            ratingContainer.visibility = View.VISIBLE
            var totalStarStr = String.format("%.1f", star / 10.toFloat())
            ratingText.text = totalStarStr
            ratingBar.setCurrentNumber(book.star)
        } else {
            // Resetting the bar to 0 keeps a later render from showing the previous book's rating.
            ratingContainer.visibility = View.GONE
            ratingBar.setCurrentNumber(0)
        }
    }

    /**
     * Uses fixed white-on-dark color resources whatever the current theme is. A later updateTheme
     * call overwrites all of these colors.
     */
    fun changeColorForShortVideo() {
        onlyShowBottomDivider(0, 0, context.dimen(com.tencent.qbar.R.dimen.list_divider_height),
                ContextCompat.getColor(context, com.tencent.weread.qr.R.color.config_color_15_white))
        bookTitleView.setTextColor(ContextCompat.getColor(context, com.tencent.weread.qr.R.color.config_color_white))
        bookAuthorView.setTextColor(ContextCompat.getColor(context, com.tencent.weread.qr.R.color.config_color_50_white))
        ratingText.setTextColor(ContextCompat.getColor(context, com.tencent.weread.qr.R.color.config_color_50_white))
        ratingBar.setDrawablesWithTintColorRes(
                mNormalRatingDrawableRes,
                mHighLightRatingDrawableRes,
                com.tencent.weread.qr.R.color.config_color_25_white,
                com.tencent.weread.qr.R.color.config_color_50_white)
    }

    override fun updateTheme(themeResId: Int) {
        // Text colors only distinguish the black theme; every other theme uses the white palette
        val theme = if (themeResId == R.xml.reader_black) {
            R.xml.reader_black
        } else {
            R.xml.default_white
        }
        onlyShowBottomDivider(0, 0, context.dimen(com.tencent.qbar.R.dimen.list_divider_height),
                ThemeManager.getInstance().getColorInTheme(theme, 7))
        bookTitleView.setTextColor(ThemeManager.getInstance().getColorInTheme(theme, 3))
        bookAuthorView.setTextColor(ThemeManager.getInstance().getColorInTheme(theme, 5))
        ratingText.setTextColor(ThemeManager.getInstance().getColorInTheme(theme, 5))
        // The rating-bar tints have separate branches for the black, green and yellow themes. Any
        // other theme id falls back to the white tints.
        val normalTintColor = if (themeResId == R.xml.reader_black) {
            com.tencent.weread.qr.R.color.config_color_reader_black_17
        } else if (themeResId == R.xml.reader_green) {
            com.tencent.weread.qr.R.color.config_color_reader_green_17
        } else if (themeResId == R.xml.reader_yellow) {
            com.tencent.weread.qr.R.color.config_color_reader_yellow_17
        } else {
            com.tencent.weread.qr.R.color.config_color_reader_white_17
        }
        val highlightTintColor = if (themeResId == R.xml.reader_black) {
            com.tencent.weread.qr.R.color.config_color_reader_black_05
        } else if (themeResId == R.xml.reader_green) {
            com.tencent.weread.qr.R.color.config_color_reader_green_05
        } else if (themeResId == R.xml.reader_yellow) {
            com.tencent.weread.qr.R.color.config_color_reader_yellow_05
        } else {
            com.tencent.weread.qr.R.color.config_color_reader_white_05
        }
        ratingBar.setDrawablesWithTintColorRes(
                mNormalRatingDrawableRes,
                mHighLightRatingDrawableRes,
                normalTintColor,
                highlightTintColor)
    }

    /**
     * Returns a fixed view id that is the same for every theme.
     */
    override fun getThemeViewId(): Int = com.tencent.weread.qr.R.id.reader_empty_theme

    /**
     * This block builds the text column as the second child of the row and assigns every lateinit
     * view. render or a recolor call made before it runs would fail.
     */
    init {
        linearLayout {
            orientation = LinearLayout.VERTICAL
            bookTitleView = ankoView({ SiYuanSongTiBoldTextView(it) }, 0) {
                setTextColor(ThemeManager.getInstance().getColorInTheme(R.xml.default_white, 3))
                textSize = 16f
                maxLines = 1
                ellipsize = TextUtils.TruncateAt.END
            }
            bookTitleView.layoutParams = LinearLayout.LayoutParams(
                    wrapContent,
                    wrapContent)
            bookAuthorView = ankoView({ SiYuanSongTiTextView(it) }, 0) {
                setTextColor(ThemeManager.getInstance().getColorInTheme(R.xml.default_white, 5))
                textSize = 11f
                setSingleLine()
                ellipsize = TextUtils.TruncateAt.END
            }
            bookAuthorView.layoutParams = LinearLayout.LayoutParams(
                    wrapContent,
                    wrapContent).apply {
                topMargin = dip(9)
            }
            ratingContainer = ankoView({ _QMUIConstraintLayout(it) }, 0) {
                ratingText = ankoView({ DinMediumTextView(it) }, 0) {
                    setTextColor(ThemeManager.getInstance().getColorInTheme(R.xml.default_white, 5))
                    textSize = 13f
                    // A generated id is needed because the rating bar's constraints refer to
                    // ratingText.id.
                    id = QMUIViewHelper.generateViewId()
                }
                ratingText.layoutParams = ConstraintLayout.LayoutParams(
                        wrapContent,
                        wrapContent).apply {
                    // The value 0 is ConstraintLayout's parent id, so the score text is pinned to
                    // the top-left corner of the container.
                    leftToLeft = 0
                    topToTop = 0
                }
                ratingBar = ankoView({ WRRatingBar(it) }, 0) {
                    // A maximum of 100 matches the 0–100 star scale. The starting value of 100 is
                    // replaced by render.
                    setMaxNumber(100)
                    setCurrentNumber(100)
                    setStepSize(1)
                    setDrawables(mNormalRatingDrawableRes,
                            mHighLightRatingDrawableRes)
                    setIconSpacing(dip(2))
                    // The bar is for display only and cannot be changed by the user.
                    isUserSelectable = false
                }
                ratingBar.layoutParams = ConstraintLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                ).apply {
                    // The stars sit to the right of the score with their bottoms aligned, raised
                    // 2dp and spaced 5dp from the text.
                    leftToRight = ratingText.id
                    bottomToBottom = ratingText.id
                    leftMargin = dip(5)
                    bottomMargin = dip(2)
                }
            }
            ratingContainer.layoutParams = (LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply {
                topMargin = dip(7)
            })
        }.layoutParams = LinearLayout.LayoutParams(
                0, wrapContent).apply {
            weight = 1f
            gravity = Gravity.CENTER_VERTICAL
        }
    }
}
