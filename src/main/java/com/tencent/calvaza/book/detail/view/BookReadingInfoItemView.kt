/*
 * Builds a horizontal book-detail strip with two blocks: a rating block (score text, star bar,
 * rating count, plus optional no-rating label and small star bar) and a reading block (reader
 * count and a line naming friends who read the book). Every child view is created once in init and
 * placed with ConstraintLayout rules anchored to generated ids. render then sets visibility,
 * margins and text from a Book, its BookRelated data and a global reading-count lookup. The CONFIG
 * given at construction decides whether the no-rating views exist and supplies the margins and the
 * theme color key used by updateTheme.
 */
package com.tencent.calvaza.book.detail.view

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUISpanHelper
import com.tencent.calvaza.R
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.BookRelatedUser
import com.tencent.calvaza.reader.theme.ThemeManager
import com.tencent.calvaza.reader.theme.ThemeViewInf
import com.tencent.calvaza.readingstatservice.model.BookRelated
import com.tencent.calvaza.readingstatservice.model.ReadingListeningCounts
import com.tencent.calvaza.serviceholder.ServiceHolder
import com.tencent.calvaza.ui._QMUIConstraintLayout
import com.tencent.calvaza.ui._QMUILinearLayout
import com.tencent.calvaza.ui.base.WRTextView
import com.tencent.calvaza.ui.WRRatingBar
import com.tencent.calvaza.ui.typeface.textview.DinMediumTextView
import com.tencent.calvaza.util.WRUIUtil

import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip
import org.jetbrains.anko.info
import org.jetbrains.anko.singleLine
import org.jetbrains.anko.textView

/**
 * The config is read in init to decide which child views to build, and read again on each render
 * and updateTheme call, so its flags and margins must be set before construction to take full
 * effect.
 */
open class BookReadingInfoItemView(context: Context, var config: CONFIG = defaultConfig) : _QMUILinearLayout(context), ThemeViewInf, AnkoLogger {
    protected lateinit var mReadingCount: TextView
    protected lateinit var mReadingCountDes: TextView
    protected lateinit var mReadingCountTv: TextView
    protected lateinit var mRatingBar: WRRatingBar
    protected lateinit var mRatingText: TextView
    protected lateinit var mRatingCountTv: TextView
    /**
     * Outer ConstraintLayout holding all rating views; render hides it as a whole when there is no
     * star score and no no-rating label to show.
     */
    var mRateContainer: ViewGroup
    protected val mNormalRatingDrawableRes = R.drawable.cell_icon_rate_star_16
    protected val mHighLightRatingDrawableRes = R.drawable.cell_icon_rate_star_highlight_16
    protected val mSmallHighLightRatingDrawableRes = R.drawable.cell_icon_rate_h_12
    /**
     * Container for the reader-count views; it starts GONE and is shown only when render finds a
     * positive reading count.
     */
    protected var mReadingInfo: ViewGroup
    /**
     * These two stay null unless config.showNoRating was true when init ran; render and
     * updateTheme reach them through safe calls, so changing the flag later never creates them.
     */
    protected var mRatingTextDefault: TextView? = null
    protected var mRatingSmallBar: WRRatingBar? = null

    /**
     * Class simple name, used as a prefix in the log line written by render.
     */
    val TAG = javaClass.simpleName

    @JvmField
    var listener: Listener? = null

    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    /**
     * Margins are pixel values applied as the reading block's left margin; the color fields are
     * theme color keys, and updateTheme passes smallStarReadrColor to
     * ThemeManager.getColorInTheme.
     */
    interface CONFIG {
        var normalMargin: Int
        var marginNoStar: Int
        var firstLineNumberReaderColor: Int
        var firstLineDesReaderColor: Int
        var secondLineReaderColor: Int
        var normalStarReadrColor: Int
        var lightHightStarReadrColor: Int
        var smallStarReadrColor: Int
        var showNoRating: Boolean
    }

    companion object {
        @JvmStatic
        var defaultConfig: CONFIG = object : CONFIG {
            override var showNoRating = false
            override var normalMargin = QMUIDisplayHelper.dpToPx(25)
            // Relies on declaration order, since normalMargin is already initialised when this
            // runs, so both margins start at 25dp converted to pixels.
            override var marginNoStar = normalMargin
            override var firstLineNumberReaderColor = 14
            override var firstLineDesReaderColor = 4
            override var secondLineReaderColor = 7
            override var normalStarReadrColor = 7
            override var lightHightStarReadrColor = 4
            override var smallStarReadrColor = 11
        }
    }

    init {
        orientation = HORIZONTAL
        mRateContainer = ankoView({ _QMUIConstraintLayout(it) }, 0) {
            mRatingText = ankoView({ DinMediumTextView(it) }, 0) {
                setTextColor(ContextCompat.getColor(context, R.color.config_color_black))
                textSize = 28f
                // A generated id is required because the rating bar and count text below constrain
                // themselves to this view's id.
                id = View.generateViewId()

            }.also {
                it.layoutParams = ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                    leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID
                    topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                }
            }
            // Scale 0–100 with step 1 matches book.star, which render assigns directly; the bar
            // stays GONE until render sees a positive star.
            mRatingBar = ankoView({ WRRatingBar(it) }, 0) {
                maxNumber = 100
                currentNumber = 100
                stepSize = 1
                setDrawables(mNormalRatingDrawableRes, mHighLightRatingDrawableRes)
                iconSpacing = dip(3)
                setUserSelectable(false)
                visibility = GONE
            }.also {
                it.layoutParams = ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                    leftToRight = mRatingText.id
                    bottomToBottom = mRatingText.id
                    leftMargin = dip(6)
                    bottomMargin = dip(5)
                }
            }

            // Shows the formatted rating count below the score; render hides it when the count is
            // zero or less.
            mRatingCountTv = textView {
                setTextColor(ContextCompat.getColor(context, R.color.config_color_black))
                textSize = 13f
                singleLine = true
                setEllipsize(TextUtils.TruncateAt.MIDDLE)
            }.also {
                it.layoutParams = ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                    topToBottom = mRatingText.id
                    leftToLeft = mRatingText.id
                    topMargin = dip(3)
                }
            }

            // Evaluated once at construction, so the no-rating label and small bar exist only for
            // views created with this flag set.
            if(config.showNoRating){
                mRatingTextDefault = ankoView({ WRTextView(it) }, 0) {
                    setTextColor(ContextCompat.getColor(context, R.color.config_color_black))
                    textSize = 20f
                    text = "暂无评分"
                    id = View.generateViewId()
                    visibility = GONE
                }.also {
                    it.layoutParams = ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                        leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID
                        topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                        topMargin = dip(2)
                    }
                }

                mRatingSmallBar = ankoView({ WRRatingBar(it) }, 0) {
                    maxNumber = 100
                    currentNumber = 0
                    stepSize = 1
                    setDrawables(R.drawable.cell_icon_rate_h_12, R.drawable.cell_icon_rate_h_12)
                    iconSpacing = dip(3)
                    setUserSelectable(false)
                    visibility = GONE
                }.also {
                    it.layoutParams = ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                        // mRatingTextDefault was created just above in this same branch, so the
                        // non-null assertions hold here.
                        leftToLeft = mRatingTextDefault!!.id
                        topToBottom = mRatingTextDefault!!.id
                        topMargin = dip(7)
                        offsetLeftAndRight(dip(2))
                    }
                }
            }

        }.also {
            it.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                weight = dimen(R.dimen.config_common_external_space_l).toFloat()
            }
        }

        // Starts hidden and dims on press; render makes it visible only for a positive reading
        // count.
        mReadingInfo = ankoView({ _QMUIConstraintLayout(it) }, 0) {
            visibility = GONE
            setChangeAlphaWhenPress(true)
            mReadingCount = ankoView({ DinMediumTextView(it) }, 0) {
                setTextColor(ContextCompat.getColor(context, R.color.config_color_black))
                textSize = 28f
                id = View.generateViewId()
                singleLine = true
            }.also {
                it.layoutParams = ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                    leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID
                    topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                }
            }
            // The initial text is replaced in render by a suffix derived from the formatted count.
            mReadingCountDes = ankoView({ WRTextView(it) }, 0) {
                setTextColor(ContextCompat.getColor(context, R.color.config_color_black))
                textSize = 13f
                text = "人阅读"
            }.also {
                it.layoutParams = ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                    leftToRight = mReadingCount.id
                    bottomToBottom = mReadingCount.id
                    bottomMargin = dip(3)
                }
            }
            mReadingCountTv = textView {
                setTextColor(ContextCompat.getColor(context, R.color.config_color_black))
                textSize = 13f
                singleLine = true
                setEllipsize(TextUtils.TruncateAt.MIDDLE)
            }.also {
                it.layoutParams = ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                    leftToLeft = mReadingCount.id
                    topToBottom = mReadingCount.id
                    topMargin = dip(4)
                    offsetLeftAndRight(dip(2))
                }
              }

        }.also {
            it.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                weight = 1f
            }
        }

    }


    /**
     * Fills both blocks for one book and returns true when the rating block ended up hidden,
     * letting callers adapt the surrounding layout.
     */
    fun render(book: Book, related: BookRelated?): Boolean {
        val bookId = book.bookId
        // A positive star shows the real score views and hides the no-rating ones; otherwise the
        // reverse, with the reading block's left margin switched between normalMargin and
        // marginNoStar.
        if(book.star > 0) {
            mRatingText.visibility = View.VISIBLE
            mRatingBar.visibility = View.VISIBLE
            mRatingTextDefault?.visibility = View.GONE
            mRatingSmallBar?.visibility = View.GONE
            (mReadingInfo.getLayoutParams() as ViewGroup.MarginLayoutParams).leftMargin = config.normalMargin
            val ratingCount = book.ratingCount

            if (ratingCount > 0) {
                mRatingCountTv.visibility = View.VISIBLE
                mRatingCountTv.text = QMUISpanHelper.generateSideIconText(false,
                        context.dip(2),
                        WRUIUtil.formatNumberToTenThousand(ratingCount) + "人点评", null)
            } else {
                mRatingCountTv.visibility = View.GONE
            }

            // The star is stored times ten, e.g. star 87 gives "8.7" here and fills 87 of the
            // bar's 100 units on the next line.
            mRatingText.text = java.lang.String.format("%.1f", *arrayOf(book.star.toFloat() / 10))
            mRatingBar.currentNumber = book.star
            mRatingBar.contentDescription = "评分" + String.format("%.1f", book.star.toFloat() / 10) + "分"
        }else{
            mRatingText.visibility = View.GONE
            mRatingBar.visibility = View.GONE
            mRatingCountTv.visibility = View.GONE
            mRatingTextDefault?.visibility = View.VISIBLE
            mRatingSmallBar?.visibility = View.VISIBLE
            (mReadingInfo.getLayoutParams() as ViewGroup.MarginLayoutParams).leftMargin = config.marginNoStar
        }
        info { "$TAG, book star: ${book.star}" }
        // The rating block hides only when there is no score and no no-rating label is configured,
        // e.g. star 0 with showNoRating false gives GONE and makes render return true.
        if (book.star <= 0 && !config.showNoRating) {
            mRateContainer.visibility = View.GONE
        }else{
            mRateContainer.visibility = View.VISIBLE
        }

        // A missing count is treated as zero, which hides the whole reading block in the else
        // branch below.
        val result = ReadingListeningCounts.totalReadingCount(bookId)
        val readingCount = if (result.isPresent) result.get() else 0
        val readingCountStr = WRUIUtil.formatNumberToTenThousand(readingCount)
        if (readingCount > 0) {
            mReadingInfo.visibility = View.VISIBLE
            mReadingCount.text = WRUIUtil.getFormatNumber(readingCount, true)
            var temp = ""
            // When the book has a positive unique-user count the description gets a wider gap and
            // an extra reading word; otherwise a narrower gap and no extra word.
            if ((related?.unRepeatUserCount ?: 0) > 0) {
                (mReadingCountDes.getLayoutParams() as ViewGroup.MarginLayoutParams).leftMargin = context.dip(5)
                temp = "阅读"
            } else {
                (mReadingCountDes.getLayoutParams() as ViewGroup.MarginLayoutParams).leftMargin = context.dip(3)
                temp = ""
            }

            // Removes the number already shown in mReadingCount from the ten-thousand formatted
            // string, keeping only whatever the formatting adds beyond that number, then appends
            // the person suffix and the optional word chosen above.
            mReadingCountDes.text = readingCountStr.replace(mReadingCount.text.toString(), "") + "人"+temp

            val avatars = related?.avatars

            // Only avatars whose users pass canShowUserStates are kept; a null related or avatar
            // list yields an empty list.
            val readerList: List<BookRelatedUser> = if (related != null && avatars != null) {
                avatars.filter {
                    ServiceHolder.userHelper.canShowUserStates(it.user)
                }
            } else {
                emptyList()
            }
            // At most two visible names are joined with "、"; a non-empty list implies related is
            // non-null, so the count text below never renders null.
            val readerDes = if (readerList.isNotEmpty()) {
                val temp2 = readerList.take(2).map { ServiceHolder.userHelper.getUserNameShowForMySelf(it.user) }.joinToString("、")
                // With more than two visible readers the total shown comes from unRepeatUserCount,
                // not from the filtered list size, so the two numbers can differ.
                val temp3 = if (readerList.size > 2) {
                    "等${related?.unRepeatUserCount.toString()}位朋友在读"
                } else {
                    "在读"
                }
                "$temp2$temp3"
            } else {
                "阅读此书"
            }
            mReadingCountTv.text = QMUISpanHelper.generateSideIconText(false,
                    context.dip(2),
                    readerDes, null)
        } else {
            mReadingInfo.visibility = View.GONE
        }
        // The return value reflects only the rating block; the reading block's visibility is not
        // part of it.
        return mRateContainer.visibility == View.GONE
    }


    /**
     * Both drawables of the small no-rating bar get the same tint, fetched from the theme with
     * config.smallStarReadrColor; nothing happens for views built without that bar.
     */
    override fun updateTheme(theme: Int) {
        super.updateTheme(theme)
        val tintColor = ThemeManager.getInstance().getColorInTheme(theme, config.smallStarReadrColor)
        mRatingSmallBar?.setDrawablesWithTintColor(mSmallHighLightRatingDrawableRes,mSmallHighLightRatingDrawableRes,tintColor,tintColor)
    }

    /**
     * Both callbacks have empty default bodies, so implementers override only the ones they need.
     */
    interface Listener {
        fun onClickReadInfo(isReadingBook: Boolean){}
        fun onClickRatingBar(){}
    }

}
