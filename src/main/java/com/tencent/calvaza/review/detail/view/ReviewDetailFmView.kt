/*
 * Builds in code a card for a review that belongs to an audio column. An outer vertical layout
 * with a top separator holds one horizontal box. The box has a fixed cover image on the left and a
 * weighted text column on the right, with a title and an info line. The init block creates and
 * attaches every child view, so render only changes text on views that already exist.
 */
package com.tencent.calvaza.review.detail.view

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout

import androidx.core.content.a

import com.qmuiteam.qmui.layout.QMUILinearLayout
import com.qmuiteam.qmui.util.e_2
import com.qmuiteam.qmui.util.j
import com.qmuiteam.qmui.util.p
import com.tencent.calvaza.audio.view.AudioUIHelper
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.review.model.ReviewWithExtra
import com.tencent.calvaza.ui.antitremble.AntiTrembleClickListener
import com.tencent.calvaza.ui.BookCoverView
import com.tencent.calvaza.ui.R
import com.tencent.calvaza.ui.imgloader.ImageFetcher
import com.tencent.calvaza.ui.qqface.WRQQFaceView

class ReviewDetailFmView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null) :
        QMUILinearLayout(context, attributeSet) {

    /**
     * Receiver for book-information taps, assigned through the public listener property.
     */
    interface ActionListener {
        fun onClickBookInfo(book: Book)
    }

    /**
     * Holds the last review passed to render, including null when render was given null.
     */
    private var mReview: ReviewWithExtra? = null
    /**
     * Read once in init and used by both the outer top divider and the box's bottom divider, so
     * the two lines match.
     */
    private val mSeparatorColor: Int
    private val mBox: QMUILinearLayout

    private val mCoverView: BookCoverView
    private val mTitleTv: WRQQFaceView
    private val mInfoTv: WRQQFaceView

    var listener: ActionListener? = null

    init {
        orientation = VERTICAL
        mSeparatorColor = a.a(context, R.color.config_color_separator)
        onlyShowTopDivider(0, 0, 1, mSeparatorColor)

        mBox = QMUILinearLayout(context)
        p.d(this, resources.getDimensionPixelSize(com.tencent.calvaza.eink.R.dimen.review_detail_time_paddingTop))
        val horPadding = resources.getDimensionPixelSize(com.tencent.calvaza.aidl.R.dimen.content_padding_horizontal)
        mBox.background = j.b(context, context.theme, R.attr.qmui_skin_support_s_list_item_bg_2)
        mBox.setPadding(horPadding, horPadding, horPadding, horPadding)
        mBox.orientation = HORIZONTAL
        mBox.gravity = Gravity.CENTER_HORIZONTAL
        addView(mBox)

        // The cover shows one fixed drawable instead of a fetched book cover, so every card shows
        // the same image.
        mCoverView = BookCoverView(context, 1)
        mCoverView.showCenterIcon(1, 0)
        mCoverView.setBookCover(context.getDrawable(com.tencent.calvaza.eink.R.drawable.icon_global_button_fm))

        // The same computed size is used for width and height, so the cover is square.
        val coverSize = e_2.a(context, 64)
        val coverLp = LinearLayout.LayoutParams(coverSize, coverSize)
        coverLp.rightMargin = e_2.a(context, 14)

        // With clipping off, the box's children, such as the cover and its centre icon, may draw
        // past the box's bounds and padding.
        mBox.clipChildren = false
        mBox.clipToPadding = false

        mBox.addView(mCoverView, coverLp)
        val rightContainer = LinearLayout(context)
        rightContainer.orientation = LinearLayout.VERTICAL
        // A width of 0 with weight 1 gives the text column all the width left after the cover and
        // its right margin, so long text is ellipsized instead of squeezing the cover.
        val rightLp = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT)
        rightLp.weight = 1f
        rightLp.gravity = Gravity.CENTER_VERTICAL
        mBox.addView(rightContainer, rightLp)

        mTitleTv = WRQQFaceView(context)
        mTitleTv.setTextColor(a.a(context, R.color.config_color_gray_0))
        mTitleTv.setTextSize(e_2.a(context, 16))
        mTitleTv.setLineSpace(e_2.a(context, 4))
        mTitleTv.setMaxLine(2)
        mTitleTv.setEllipsize(TextUtils.TruncateAt.END)
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so each line spans the column width and is
        // only as tall as its text.
        rightContainer.addView(mTitleTv, LinearLayout.LayoutParams(-1, -2))

        mInfoTv = WRQQFaceView(context)
        mInfoTv.setTextColor(a.a(context, R.color.config_color_gray_4))
        mInfoTv.setTextSize(e_2.a(context, 14))
        mInfoTv.setSingleLine(true)
        mInfoTv.setEllipsize(TextUtils.TruncateAt.END)
        val infoLp = LinearLayout.LayoutParams(-1, -2)
        infoLp.topMargin = e_2.a(context, 5)
        rightContainer.addView(mInfoTv, infoLp)

        mBox.setOnClickListener(object : AntiTrembleClickListener() {
            override fun onAntiTrembleClick(v: View): Boolean {
                return false
            }
        })
        mBox.onlyShowBottomDivider(0, 0, 1, mSeparatorColor)
    }

    /**
     * The review is stored even when it is null. Text changes only when both the review and its
     * audioColumn are non-null; otherwise both lines keep the text from an earlier call.
     */
    fun render(review: ReviewWithExtra?, imageFetcher: ImageFetcher) {
        mReview = review
        review?.run {
            audioColumn?.let {
                mTitleTv.text = AudioUIHelper.getAudioTitle(review, false)
                mInfoTv.text = it.columnName
            }
        }
    }
}
