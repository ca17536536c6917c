/*
 * Shows a comic chapter thumbnail with a dark caption strip of book and chapter title along the
 * bottom, sized as a fixed fraction of the screen width. The constructor builds the view tree and
 * assigns the lateinit views, which displayData then fills. displayData chooses which review to
 * show and hides the whole view when that review has no chapter uid. It then loads the thumbnail
 * and wires the container click to onClickItemContainer with the chosen review.
 */
package com.tencent.calvaza.home.view.reviewitem.view

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.compose.runtime.internal.StabilityInferred
import androidx.core.content.ContextCompat
import com.qmuiteam.qmui.layout.QMUIFrameLayout
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.tencent.calvaza.home.view.reviewitem.ReviewListItemViewHelper
import com.tencent.calvaza.imgloader.WRImgLoader
import com.tencent.weread.qr.R
import com.tencent.calvaza.review.model.ReviewWithExtra
import com.tencent.calvaza.ui._QMUIFrameLayout
import com.tencent.calvaza.ui._ReviewItemAreaFrameLayout
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.singleLine
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView

@StabilityInferred(parameters = 0)
open class ComicsThumbsItemView : _ReviewItemAreaFrameLayout {

    protected lateinit var mContainer: QMUIFrameLayout
    private lateinit var mBottomDescription: TextView
    protected lateinit var mThumbImageView: TopCropImageView
    var onClickItemContainer: ((ReviewWithExtra) -> Unit)? = null
    /**
     * Builds the thumbnail image request from the book id and chapter uid.
     */
    private fun getThumbnail11(bookId: String, chapterUid: Int)
            : String {
        return "https://res.comics.example/wrcopreview/WO_${bookId}_${chapterUid}_t11"
    }

    /**
     * Height as a fraction of the available width; open so subclasses can set another proportion.
     */
    open var ratio: Float = 0.38f

    // Height follows the screen width (minus horizontal padding) scaled by ratio
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The parent's height spec is ignored. Example: screen width 1080, no side padding and
        // ratio 0.38 give 410 plus paddingTop.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(((QMUIDisplayHelper.getScreenWidth(context) - paddingLeft - paddingRight) * ratio).toInt() + paddingTop, MeasureSpec.EXACTLY))
    }

    fun displayData(review: ReviewWithExtra) {
        // When the review has a referenced review of type 19, that referenced review is displayed
        // and passed to the click callback; otherwise the review itself is used.
        val displayData: ReviewWithExtra? = if (ReviewListItemViewHelper.hasRefReview(review)) {
            when {
                (review.refReview?.type == 19) -> review.refReview as ReviewWithExtra
                else -> review
            }
        } else {
            review
        }
        val chapterUid = displayData?.chapterUid
        if (chapterUid.isNullOrBlank()){
            visibility = View.GONE
        } else {
            // The image request takes the book id from the passed review but the chapter uid from
            // the chosen one.
            WRImgLoader
                    .getOriginal(context, getThumbnail11(review.book.bookId, chapterUid.toInt()))
                    .into(mThumbImageView)
            visibility = View.VISIBLE
        }

        if(displayData != null){
            mContainer.setOnClickListener {
                onClickItemContainer?.invoke(displayData)
            }
            mBottomDescription.text = displayData.book.title + " · " + displayData.chapterTitle
        }
    }

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null) : super(context, attrs) {
        // The pressable container holds an image that fills it and a 36dp single-line caption
        // pinned to the bottom, with middle ellipsis for long titles.
        ankoView({ _QMUIFrameLayout(it) }, 0) {
            mContainer = this
            clipChildren = true
            setChangeAlphaWhenPress(true)
            ankoView({ TopCropImageView(it) }, 0) {
                backgroundColor = ContextCompat.getColor(this.context, R.color.app_bg_lighten)
                borderRadius = 0
                mThumbImageView = this
            }.lparams(matchParent, matchParent)
            textView {
                backgroundColor = ContextCompat.getColor(this.context, R.color.config_color_60_pure_black)
                textColor = ContextCompat.getColor(this.context, R.color.config_color_white)

                textSize = 14f
                singleLine = true
                ellipsize = TextUtils.TruncateAt.MIDDLE
                gravity = Gravity.CENTER_VERTICAL or Gravity.LEFT
                setPadding(dip(12), 0, 0, 0)
                mBottomDescription = this
            }.lparams(matchParent, dip(36)) {
                gravity = Gravity.BOTTOM
            }
        }.lparams(matchParent, matchParent) {
        }
    }
}
