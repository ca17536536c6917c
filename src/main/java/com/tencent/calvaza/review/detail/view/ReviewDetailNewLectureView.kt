/*
 * Builds a tappable lecture card entirely in code: a divided, padded horizontal row with a book
 * cover on the left and a column of lecture title and info text filling the rest. init creates
 * every view once and installs the click handler. render then fills the cover, title and info from
 * a ReviewWithExtra and remembers it in mReview. A tap hands that remembered review to
 * ActionListener.onClickLecture, so clicks do nothing until render has stored a non-null review.
 */
package com.tencent.calvaza.review.detail.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.core.content.ContextCompat

import com.qmuiteam.qmui.layout.QMUILinearLayout
import com.qmuiteam.qmui.util.e_2
import com.qmuiteam.qmui.util.p
import com.tencent.moai.diamond.target.BitmapTarget
import com.tencent.calvaza.audio.view.AudioUIHelper
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.review.model.ReviewWithExtra
import com.tencent.calvaza.ui.BookCoverView
import com.tencent.calvaza.ui.antitremble.AntiTrembleClickListener
import com.tencent.calvaza.ui.base.Drawables
import com.tencent.calvaza.imgloader.Covers
import com.tencent.calvaza.ui.imgloader.ImageFetcher
import com.tencent.calvaza.ui.qqface.WRQQFaceView

import kotlin.jvm.JvmOverloads

class ReviewDetailNewLectureView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    /**
     * Optional; a tap while no listener is set is dropped.
     */
    var listener: ActionListener? = null

    private val mBookCoverView: BookCoverView
    private val mLectureTitleTv: WRQQFaceView
    private val mLectureInfoTv: WRQQFaceView

    /**
     * Set on every render call, including to null, and read by the click handler.
     */
    private var mReview: ReviewWithExtra? = null

    init {
        // container
        val container = QMUILinearLayout(context)
        // padding
        val paddingTopAndBottom = resources.getDimensionPixelSize(R.dimen.review_detail_time_paddingTop)
        p.d(this, paddingTopAndBottom)
        val spacing = resources.getDimensionPixelSize(com.tencent.calvaza.aidl.R.dimen.content_padding_horizontal)
        val color = ContextCompat.getColor(context, com.tencent.calvaza.ui.R.color.config_color_separator)
        container.background = com.qmuiteam.qmui.util.j.b(context, context.theme, com.tencent.calvaza.ui.R.attr.qmui_skin_support_s_list_item_bg_2)
        // The same spacing pads all four sides of the row.
        container.setPadding(spacing, spacing, spacing, spacing)
        container.updateTopDivider(0, 0, 1, color)
        container.updateBottomDivider(0, 0, 1, color)
        container.orientation = LinearLayout.HORIZONTAL
        container.gravity = Gravity.CENTER_HORIZONTAL
        addView(container)
        // cover
        mBookCoverView = BookCoverView(context, 1)
        // Cover size comes from fixed dimensions, and its right margin keeps it apart from the
        // text column.
        val coverParams = LinearLayout.LayoutParams(resources.getDimensionPixelSize(
                R.dimen.book_cover_width_in_detail_lecture),
                resources.getDimensionPixelSize(R.dimen.book_cover_height_in_detail_lecture))
        coverParams.rightMargin = e_2.a(context, 14)
        // Clipping is turned off on the row, so the cover may draw past the row's padding and
        // bounds.
        container.clipChildren = false
        container.clipToPadding = false
        container.addView(mBookCoverView, coverParams)
        // text layout
        val textContainer = LinearLayout(context)
        textContainer.orientation = LinearLayout.VERTICAL
        // Zero width with weight 1 lets the text column take all the width left after the cover
        // and its margin, so long text ellipsizes instead of widening the row.
        val textParams = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT)
        textParams.weight = 1.0f
        // Centers the text column vertically next to the cover.
        textParams.gravity = Gravity.CENTER_VERTICAL
        container.addView(textContainer, textParams)
        // lecture title
        mLectureTitleTv = WRQQFaceView(context)
        mLectureTitleTv.setTextColor(ContextCompat.getColor(context, com.tencent.calvaza.ui.R.color.config_color_gray_0))
        mLectureTitleTv.setTextSize(e_2.a(context, 16))
        mLectureTitleTv.setLineSpace(e_2.a(context, 4))
        // The title wraps to at most two lines and is cut with an ellipsis at the end, while the
        // info line below is limited to a single line.
        mLectureTitleTv.setMaxLine(2)
        mLectureTitleTv.setEllipsize(TextUtils.TruncateAt.END)
        textContainer.addView(mLectureTitleTv, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        // lecture info
        mLectureInfoTv = WRQQFaceView(context)
        mLectureInfoTv.setTextColor(ContextCompat.getColor(context, com.tencent.calvaza.ui.R.color.config_color_gray_4))
        mLectureInfoTv.setTextSize(e_2.a(context, 14))
        mLectureInfoTv.setSingleLine(true)
        mLectureInfoTv.setEllipsize(TextUtils.TruncateAt.END)
        val lineTwoParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        lineTwoParams.topMargin = e_2.a(context, 5)
        textContainer.addView(mLectureInfoTv, lineTwoParams)

        setOnClickListener(object : AntiTrembleClickListener() {
            override fun onAntiTrembleClick(view: View): Boolean {
                // Uses whatever render stored last; after render(null), or before any render, the
                // tap does nothing.
                if (mReview != null) {
                    mReview?.let {
                        listener?.onClickLecture(it)
                    }
                }
                return false
            }
        })
    }

    fun render(reviewWithExtra: ReviewWithExtra?, imageFetcher: ImageFetcher) {
        // Stored before the null checks, so a review without a book is still clickable while the
        // card keeps its previous cover and text.
        mReview = reviewWithExtra
        if (mReview == null) {
            return
        }
        val book = mReview?.book
        if (book == null) {
            return
        }
        // The center icon is chosen from playback state only here, at render time, and is not
        // refreshed when playback changes.
        mBookCoverView.showCenterIcon(if (AudioUIHelper.isBookLecturePlaying(book.bookId)) 2 else 1, 0)
        val target = object : BitmapTarget() {
            override fun renderBitmap(bitmap: Bitmap) {
                mBookCoverView.setBookCover(bitmap)
            }

            // Ignores the drawable passed in and shows the default cover.
            override fun renderPlaceHolder(errorDrawable: Drawable?) {
                mBookCoverView.setBookCover(Drawables.cover())
            }

        }
        imageFetcher.getCover(book.cover, Covers.Size.Small, target)
        mLectureTitleTv.setText(AudioUIHelper.getLectureTitle(mReview))
        // The info line puts the book title in book-title brackets after a fixed label, e.g. a
        // title X gives 讲解 《X》.
        mLectureInfoTv.setText("讲解 《" + book.title + "》")
    }

    interface ActionListener {
        fun onClickLecture(reviewWithExtra: ReviewWithExtra)
    }
}
