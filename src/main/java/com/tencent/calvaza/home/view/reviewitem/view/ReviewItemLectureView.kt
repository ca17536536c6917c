/*
 * Shows one lecture-style review entry as a rounded, clickable card: a text column on the left
 * with a bold title and a one-line info line, and a fixed-size book cover on the right. The
 * constructor builds the whole view tree once. displayData binds a ReviewWithExtra, and the click
 * listeners read that stored review only when a click happens. setAreaListener should be called
 * for clicks to reach a caller, and recycle passes cleanup on to the cover view.
 */
package com.tencent.calvaza.home.view.reviewitem.view

import android.content.Context
import android.graphics.Typeface
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.qmuiteam.qmui.layout.QMUILinearLayout
import com.tencent.calvaza.audio.view.AudioUIHelper
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.imgloader.Covers
import com.tencent.calvaza.review.model.ReviewWithExtra
import com.tencent.calvaza.toastutil.Toasts
import com.tencent.calvaza.ui.antitremble.AntiTrembleClickListener
import com.tencent.calvaza.ui.base.Drawables
import com.tencent.calvaza.ui.base.WRTextView
import com.tencent.calvaza.ui.bookcover.WRImgLoaderFix
import com.tencent.calvaza.ui.qqface.WRQQFaceView
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.sp
import org.jetbrains.anko.wrapContent

class ReviewItemLectureView(context: Context) : ReviewItemAreaFrameLayout(context) {
    private val viewPaddingLeft = resources.getDimensionPixelOffset(R.dimen.review_time_line_common_left_margin)
    private val viewPaddingTop = context.dip(12)
    /**
     * The outer padding has no bottom value, so the card's own bottom padding is the only space
     * below the content.
     */
    private val viewPaddingRight = resources.getDimensionPixelOffset(R.dimen.review_list_item_padding_horizontal)

    private val containerPaddingTop = context.dip(13)
    private val containerPaddingHor = context.dip(14)
    private val containerPaddingBottom = context.dip(15)
    private val titleLineSpace = context.dip(2)
    private val titleTextSize = context.sp(15)
    private val titleTextColor = ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.config_color_gray_2)
    /**
     * This is a plain float because the TextView textSize setter takes sp units, whereas the title
     * size is already converted to pixels.
     */
    private val subTextSize = 13f
    private val subTextColor = ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.config_color_gray_5)
    private val subTextTopMargin = context.dip(5)
    private val coverWidth = resources.getDimensionPixelOffset(com.tencent.calvaza.qr.R.dimen.book_cover_width_52)
    private val coverHeight = resources.getDimensionPixelOffset(com.tencent.calvaza.qr.R.dimen.book_cover_height_75)
    private val bookCoverLeftMargin = context.dip(11)
    private val bookCoverTopMargin = context.dip(4)

    private val mInfoContainer: QMUILinearLayout
    private val mBookCoverView: ReviewItemBookCoverAudioPlayView
    private val mLectureTitleTv: WRQQFaceView
    private val mLectureInfoTv: WRTextView
    /**
     * This stays null until the first displayData call, and both click handlers do nothing while
     * it is null.
     */
    private var mReview: ReviewWithExtra? = null
    /**
     * This keeps a typed copy of the listener passed to setAreaListener, so lecture-specific
     * callbacks can be made without casting the inherited common listener.
     */
    private var mAreaListener: LectureAreaListener? = null

    /**
     * The cover and the rest of the card report separate events, so a caller can treat cover taps
     * (for example, audio playback) differently from opening the lecture.
     */
    interface LectureAreaListener : ReviewItemAreaListener {
        fun onClickLectureCover(review: ReviewWithExtra, bookCoverView: ReviewItemBookCoverAudioPlayView)
        fun onClickLecture(review: ReviewWithExtra)
    }

    init {
        setBackgroundResource(R.drawable.s_review_list_item_bg)

        setPadding(viewPaddingLeft, viewPaddingTop, viewPaddingRight, 0)

        mInfoContainer = QMUILinearLayout(context).apply {
            setBackgroundResource(R.drawable.s_review_list_item_quote_bg)
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER_HORIZONTAL

            setRadius(resources.getDimensionPixelSize(R.dimen.review_time_line_common_radius))
            setPadding(containerPaddingHor, containerPaddingTop, containerPaddingHor, containerPaddingBottom)

            // The review is read when the click happens, not when the listener is built, so this
            // one listener stays correct across later displayData calls.
            setOnClickListener(object : AntiTrembleClickListener() {
                override fun onAntiTrembleClick(view: View): Boolean {
                    mReview?.let { review ->
                        mAreaListener?.onClickLecture(review)
                    }
                    return false
                }
            })
        }

        mBookCoverView = ReviewItemBookCoverAudioPlayView(context).apply {
            // Turning off clipping lets the cover view's children draw past its bounds and
            // padding.
            clipChildren = false
            clipToPadding = false
        }

        val textsLayout = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
        }

        mLectureTitleTv = WRQQFaceView(context).apply {
            setTextColor(titleTextColor)
            setTextSize(titleTextSize)
            setLineSpace(titleLineSpace)
            setMaxLine(2)
            setTypeface(Typeface.DEFAULT_BOLD)
            setEllipsize(TextUtils.TruncateAt.END)
        }

        mLectureInfoTv = WRTextView(context).apply {
            setTextColor(subTextColor)
            textSize = subTextSize
            setLineSpacing(context.dip(1).toFloat(), 1f)
            setSingleLine()
            ellipsize = TextUtils.TruncateAt.END
        }

        addView(mInfoContainer, ViewGroup.LayoutParams(matchParent, wrapContent))

        // With a width of 0 and a weight of 1, the text column fills whatever width the fixed-size
        // cover and its margin leave.
        mInfoContainer.addView(textsLayout, LinearLayout.LayoutParams(0, wrapContent).apply {
            weight = 1f
        })
        mInfoContainer.addView(mBookCoverView, LinearLayout.LayoutParams(coverWidth, coverHeight).apply {
            leftMargin = bookCoverLeftMargin
            topMargin = bookCoverTopMargin
        })

        textsLayout.addView(mLectureTitleTv, ViewGroup.LayoutParams(matchParent, wrapContent))
        textsLayout.addView(mLectureInfoTv, LinearLayout.LayoutParams(matchParent, wrapContent).apply {
            topMargin = subTextTopMargin
        })

    }

    fun displayData(review: ReviewWithExtra) {
        mReview = review
        // A review with no book is still stored, so the card click uses it, but the cover, title
        // and info text keep whatever they showed before.
        val book = review.book?:return

        mBookCoverView.mReview = mReview
        // The listener is replaced on every bind, and it still reads the stored review at click
        // time.
        mBookCoverView.setOnClickListener(object : AntiTrembleClickListener() {
            override fun onAntiTrembleClick(view: View): Boolean {
                mReview?.let { review ->
                    if (review.payInfo != null && review.payInfo.isSoldout) {
                        Toasts.s("该讲书已下架")
                    } else {
                        mAreaListener?.onClickLectureCover(review, mBookCoverView)
                    }
                }
                return false
            }
        })
        mBookCoverView.showCenterIcon(0)
        // The cover is requested at the 52 size to match the cover dimensions, and
        // Drawables.cover() is passed along with the target image view.
        WRImgLoaderFix.getCover(context, book.cover, Covers.Size.Size52).apply {
            intoCover(mBookCoverView.coverView, Drawables.cover())
        }

        mLectureTitleTv.text = AudioUIHelper.getLectureTitle(review)
        // The sold-out check matches the one in the cover click handler, so the label and the
        // click behaviour agree.
        mLectureInfoTv.text = if (review.payInfo != null && review.payInfo.isSoldout) {
            "讲书已下架"
        } else {
            "讲解 《${book.title}》"
        }
    }

    /**
     * Only the cover view needs explicit cleanup; the text views are simply overwritten on the
     * next bind.
     */
    fun recycle() {
        mBookCoverView.recycle()
    }

    fun setAreaListener(areaListener: LectureAreaListener) {
        // The same object is stored twice, as the parent's common listener and as this class's
        // typed listener, so both shared and lecture-specific clicks reach it.
        mCommonAreaListener = areaListener
        mAreaListener = areaListener
    }
}
