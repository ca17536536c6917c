package com.tencent.calvaza.reader.container.view

import android.annotation.SuppressLint
import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import com.qmuiteam.qmui.layout.QMUILinearLayout
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.tencent.calvaza.book.BookHelper
import com.tencent.calvaza.bookservice.model.replaceIfEmpty
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.reader.container.pageview.PageViewActionDelegate
import com.tencent.calvaza.ui._QMUILinearLayout
import com.tencent.calvaza.ui.base.WRTextView
import com.tencent.calvaza.ui.qqface.WRQQFaceView
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.scrollView
import org.jetbrains.anko.sp
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.wrapContent

@SuppressLint("SetTextI18n")
class CoverPageIntroView(context: Context) : _QMUILinearLayout(context), AnkoLogger {

    private val paddingHor = context.dip(24)
    private val cardPaddingHor = context.dip(24)

    var actionHandler: PageViewActionDelegate? = null
    /**
     * The setter runs only on assignment, not for the default value. It recolours the card
     * container and resets the close icon, so it relies on init having already set mContainer and
     * mCloseBtn.
     */
    var themeRes: Int = R.xml.default_white
    set(value) {
        field = value
        mContainer.setBackgroundColor(
                if (value == R.xml.reader_black){
                    ContextCompat.getColor(context, com.tencent.qbar.R.color.black)
                }else{
                    ContextCompat.getColor(context, com.tencent.qbar.R.color.black)
                }
        )
        mCloseBtn.setImageResource(com.tencent.qbar.R.drawable.mtrl_ic_cancel)
    }
    /**
     * Assigned from inside the builder blocks below, so they are all set once construction ends.
     */
    private lateinit var mIntroTitle: TextView
    private lateinit var mIntroTv: WRQQFaceView
    private lateinit var mCopyRight: TextView
    private lateinit var mContainer: QMUILinearLayout

    var mCloseBtn: AppCompatImageView

    init {
        orientation = VERTICAL
        // This outer row has height 0 and weight 1, so it fills the space above the close button.
        linearLayout {
            setPadding(paddingHor, context.dip(40), paddingHor, context.dip(20))
            ankoView({ _QMUILinearLayout(it) }, 0) {
                // Swallow taps on the card so they don't fall through to the popup
                setOnClickListener {  }
                setBackgroundColor(ContextCompat.getColor(context, com.tencent.qbar.R.color.white))
                radius = dip(16)
                setPadding(cardPaddingHor, dip(23), cardPaddingHor, dip(24))
                orientation = VERTICAL
                textView {
                    text = "简介"
                    textColor = ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.config_color_white)
                    textSize = 20F
                    mIntroTitle = this
                }
                // Lets the body scroll when it is taller than the space the card gets.
                scrollView {
                    overScrollMode = View.OVER_SCROLL_NEVER
                    isVerticalScrollBarEnabled = false
                    isHorizontalScrollBarEnabled = false
                    linearLayout {
                        orientation = VERTICAL
                        ankoView({ WRQQFaceView(it) }, 0) {
                            mIntroTv = this
                            setLineSpace(context.dip(5.5f))
                            setTextColor(ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.config_color_75_white))
                            setTextSize(sp(17))
                            setText("暂无简介")
                        }.lparams(matchParent, wrapContent)

                        ankoView({ WRTextView(it) }, 0) {
                            mCopyRight = this
                            textSize = 15f
                            textColor = ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.config_color_75_white)
                            // Stays hidden until refreshData(book) finds a publisher for a comic
                            // book.
                            visibility = View.GONE
                        }.lparams(wrapContent, wrapContent) {
                            topMargin = context.dip(12)
                            bottomMargin = context.dip(2)

                        }
                    }.lparams(matchParent, wrapContent)
                }.lparams(matchParent, wrapContent) {
                    topMargin = dip(14)
                }
            }.lparams(matchParent, wrapContent) {
                gravity = Gravity.CENTER_VERTICAL

            }.also {
                mContainer = it
            }

        }.lparams(matchParent, 0) {
            weight = 1F
        }


        mCloseBtn = ankoView({ AppCompatImageView(it) }, 0) {
            setImageResource(com.tencent.qbar.R.drawable.mtrl_ic_cancel)
            scaleType = ImageView.ScaleType.CENTER
        }.lparams {
            // Adds the navigation menu height so the button sits above it.
            bottomMargin = context.dip(20) + QMUIDisplayHelper.getNavMenuHeight(context)
            gravity = Gravity.CENTER_HORIZONTAL

        }



    }

    fun refreshData() {
        // Does nothing when there is no handler or its book is null.
        val book = actionHandler?.book ?: return

        // replaceIfEmpty picks between the summary and the intro. The chosen text is trimmed for
        // display, but visibility checks the untrimmed value.
        val intro = book.aiSummary.replaceIfEmpty(book.intro)
        mIntroTv.text = intro?.trim() ?: ""
        mIntroTv.visibility = if (intro.isNullOrEmpty()) {
            View.GONE
        } else {
            View.VISIBLE
        }
    }

    fun refreshData(book: Book) {
        // Unlike the other overload, both candidates are trimmed before choosing, so a
        // whitespace-only summary reaches replaceIfEmpty as empty input.
        val intro = book.aiSummary?.trim().replaceIfEmpty(book.intro?.trim())
        mIntroTv.text = intro?.trim() ?: ""
        mIntroTv.visibility = if (intro.isNullOrEmpty()) {
            View.GONE
        } else {
            View.VISIBLE
        }
        if (BookHelper.isComicBook(book) && !book.publisher.isNullOrEmpty()) {
            mCopyRight.visibility = View.VISIBLE
            mCopyRight.text = "版权方 ${book.publisher}"
        } else {
            mCopyRight.visibility = View.GONE
        }
    }
}
