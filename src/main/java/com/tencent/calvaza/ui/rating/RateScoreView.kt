/*
 * Shows a book's rating as bold single-line score text, with an optional tinted rating image to
 * its right. The public render overloads all lead to one private render that hides the view for
 * scores of zero or below and loads the image only when the caller asks for it and the account's
 * rate style allows it. The other setters restyle the text or change the icon spacing after
 * construction.
 */
package com.tencent.calvaza.ui.rating

import android.content.Context
import android.graphics.Typeface
import android.text.TextUtils
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.qmuiteam.qmui.kotlin.alignParentVer
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.tencent.qbar.R
import com.tencent.calvaza.accountservice.model.AccountSettingManager
import com.tencent.calvaza.fontsize.FontSizeManager
import com.tencent.calvaza.imgloader.WRImgLoader
import com.tencent.calvaza.model.customize.RatingDetail
import com.tencent.calvaza.model.customize.StoreBookInfo
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.ui._QMUIConstraintLayout
import com.tencent.calvaza.ui.base.WRTextView
import com.tencent.calvaza.util.WRLog
import com.tencent.calvaza.util.WRUIUtil
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.imageView
import org.jetbrains.anko.integer
import org.jetbrains.anko.wrapContent

class RateScoreView : _QMUIConstraintLayout {

    private val TAG = "RateScoreView"

    /**
     * Assigned in each constructor body rather than inline because it is constrained to
     * mRatingScoreTv's id.
     */
    private val mRatingImg: ImageView

    /**
     * Property initializers run before any constructor body, so this generated id already exists
     * when the constructors attach the image's leftToRight constraint.
     */
    private val mRatingScoreTv: TextView = ankoView({ WRTextView(it) }, 0) {
        id = QMUIViewHelper.generateViewId()
        FontSizeManager.fontAdaptive(this) {
            textSize = FontSizeManager.toFontSize(context.integer(com.tencent.calvaza.eink.R.integer.most_watched_book_rating_text_size).toFloat())
        }
        setSingleLine()
        ellipsize = TextUtils.TruncateAt.END
        typeface = Typeface.DEFAULT_BOLD
        setTextColor(ContextCompat.getColorStateList(context, R.color.eink_s_normal_text_color))
    }.lparams(wrapContent, wrapContent) {
        leftToLeft = circleConstraint
    }

    constructor(context: Context) : super(context) {
        // A height of 0 with vertical parent alignment stretches the image to the layout's height,
        // and adjustViewBounds keeps its aspect ratio. It starts GONE until render finds a cover
        // URL.
        mRatingImg = imageView {
            imageTintList = ContextCompat.getColorStateList(context, R.color.eink_s_normal_text_color)
            visibility = View.GONE
            scaleType = ImageView.ScaleType.FIT_CENTER
            adjustViewBounds = true
        }.lparams(wrapContent, 0) {
            alignParentVer()
            leftToRight = mRatingScoreTv.id
            leftMargin = dip(4)
        }
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        mRatingImg = imageView {
            imageTintList = ContextCompat.getColorStateList(context, R.color.eink_s_normal_text_color)
            visibility = View.GONE
            scaleType = ImageView.ScaleType.FIT_CENTER
            adjustViewBounds = true
        }.lparams(wrapContent, 0) {
            alignParentVer()
            leftToRight = mRatingScoreTv.id
            leftMargin = dip(4)
        }
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        mRatingImg = imageView {
            imageTintList = ContextCompat.getColorStateList(context, R.color.eink_s_normal_text_color)
            visibility = View.GONE
            scaleType = ImageView.ScaleType.FIT_CENTER
            adjustViewBounds = true
        }.lparams(wrapContent, 0) {
            alignParentVer()
            leftToRight = mRatingScoreTv.id
            leftMargin = dip(4)
        }
    }

    /**
     * Shared by the public overloads. Score and count come from the book, and loadImg decides
     * whether a rating cover is fetched at all.
     */
    private fun render(newRatingScore: Int, newRatingCount: Long,
                       ratingDetail: RatingDetail?, loadImg: Boolean) {
        // Hides the view and the image first, so a view left visible by an earlier render stays
        // hidden when the new score is 0 or negative.
        visibility = View.GONE
        mRatingImg.visibility = View.GONE
        if ( newRatingScore > 0 ) {
            visibility = View.VISIBLE
            mRatingScoreTv.text = WRUIUtil.getRecommendScoreText(newRatingScore)
            if ( loadImg ) {
                // With no rate style the method returns here, leaving the score text visible and
                // the image hidden.
                val rateStyle = AccountSettingManager.getInstance().rateStyle?: return
                // Either the rating detail qualifies, or the count must exceed the style's
                // minimum. For example, with minRatingCount 10, a count of exactly 10 alone does
                // not show the image.
                if ( rateStyle.isNewRatingPotential(ratingDetail) || newRatingCount > rateStyle.minRatingCount ) {
                    val ratingCoverUrl = rateStyle.ratingCover(newRatingScore, ratingDetail)
                    if ( ratingCoverUrl.isNotEmpty() ) {
                        mRatingImg.visibility = View.VISIBLE
                        // Load failures are logged rather than thrown, so the score text still
                        // renders.
                        try{
                            WRImgLoader.getOriginal(context, ratingCoverUrl)
                                .into(mRatingImg)
                        }catch (t: Throwable){
                            WRLog.log(Log.ERROR, TAG, "render img fail", t)
                        }
                    }
                }
            }
        }
    }

    fun render(book: Book, ratingDetail: RatingDetail?, loadImg: Boolean) {
        render(book.newRating, book.newRatingCount, ratingDetail, loadImg)
    }

    fun render(book: StoreBookInfo) {
        // Passes false, so this overload never loads the rating image.
        render(book.bookInfo, book.bookInfo.newRatingDetail, false)
    }

    /**
     * Only sets the text and hides the image. The layout's own visibility is left unchanged, so a
     * score of 0 does not hide the view here.
     */
    fun render(ratingScore: Int){
        mRatingScoreTv.text = WRUIUtil.getRecommendScoreText(ratingScore)
        mRatingImg?.visibility = View.GONE
    }

    fun setTextSize(size: Float) {
        FontSizeManager.fontAdaptive(mRatingScoreTv) {
            textSize = FontSizeManager.toFontSize(size)
        }
    }

    fun setTextColor(textColor: Int) {
        mRatingScoreTv.setTextColor(textColor)
    }

    fun setBoldFont(isBold: Boolean) {
        mRatingScoreTv.typeface =
            if (isBold) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
    }

    /**
     * Relies on the image's layout params being margin params, which holds for the
     * ConstraintLayout params set in the constructors.
     */
    fun setIconSpacing(spacing: Int) {
        (mRatingImg.layoutParams as ViewGroup.MarginLayoutParams).leftMargin = spacing
    }

}
