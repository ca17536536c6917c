/*
 * Builds a horizontal row of two rounded buttons for the finished-reading page. The left button
 * either offers "标记读完" or shows which finished book this is, and the right button shows the note
 * count. The constructor builds both buttons once. render() then sets their text, colors and
 * visibility from the mark flag and the two counts, and updateTheme() swaps the three color
 * resources and repaints the existing views. Both methods share mIsNeedMark and the color fields,
 * so updateTheme() chooses mark or plain colors according to the last render() call.
 */
package com.tencent.calvaza.reader.container.pageview

import N0.a_2
import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import com.qmuiteam.qmui.layout.QMUILinearLayout
import com.tencent.calvaza.R
import com.tencent.calvaza.reader.theme.ThemeViewInf
import com.tencent.calvaza.ui._QMUILinearLayout
import e2.g_2
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.dip
import org.jetbrains.anko.internals.AnkoInternals
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView

class FinishReadingPageOperator @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null
) : _QMUILinearLayout(context, attrs), ThemeViewInf {

    /**
     * Gap between the two buttons. It is used as the note button's left margin, but only while the
     * count button is visible.
     */
    private val mOperatorSpace = dip(15)
    private val mBtnHeight = dip(36)

    /**
     * Written only by render(). updateTheme() reads it again so that a theme change keeps the
     * current mode's colors.
     */
    private var mIsNeedMark = false

    /**
     * Called from the click listeners set up in init. When a callback is null, a tap on its button
     * does nothing.
     */
    var onClickBookNote: (() -> Unit)? = null
    var onClickShareBook: (() -> Unit)? = null

    /**
     * Replaced by updateTheme(). These are declared above init because Kotlin runs property
     * initializers and init blocks in textual order, and init reads them.
     */
    private var mTextColorRes = R.color.biz_reader_end_page_operator_text
    private var mTextMarkColorRes = R.color.biz_reader_end_page_operator_mark_text
    private var mBtnBgColorRes = R.color.biz_reader_end_page_operator_btn_background

    /**
     * mutate() gives each instance its own state, so later changes to these drawables do not
     * spread to other drawables loaded from the same resource. First read happens during init.
     */
    private val mShareDrawable: Drawable? by lazy {
        g_2.c(context, R.drawable.biz_reader_finish_reading_share_book_icon)?.mutate()
    }
    private val mArrowDrawable: Drawable? by lazy {
        g_2.c(context, R.drawable.icon_rightarrow)?.mutate()
    }
    private val mMarkDrawable: Drawable? by lazy {
        g_2.c(context, R.drawable.biz_reader_finish_reading_mark_icon)?.mutate()
    }

    private var mMarkBackgroundAlphaValue = 25

    val mReadingCount: ViewGroup
    private lateinit var mReadingCountTextVie: TextView
    private lateinit var mReadingCountImageView: AppCompatImageView

    val mReadingNote: ViewGroup
    private lateinit var mReadingNoteTextView: TextView
    private lateinit var mReadingNoteImageView: AppCompatImageView

    /**
     * Each button gets width 0 and weight 1, so the two split the row equally. When render() hides
     * one, the other fills the whole row.
     */
    init {
        orientation = LinearLayout.HORIZONTAL
        val sPaddingSpace = dip(8)

        mReadingCount = _QMUILinearLayout(AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), 0)).also { qmuiLinearLayout ->
            updateBtnView(qmuiLinearLayout)
            // This listener fires onClickShareBook in both states, including when the button shows
            // the mark label.
            qmuiLinearLayout.setOnClickListener { onClickShareBook?.invoke() }
            mReadingCountTextVie = qmuiLinearLayout.textView {
                textSize = 12.0f
                textColor = ContextCompat.getColor(context, mTextColorRes)
                layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT).also {
                    it.leftMargin = dip(16)
                    it.rightMargin = sPaddingSpace
                    it.weight = 1f
                }
            }

            mReadingCountImageView = AppCompatImageView(AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(qmuiLinearLayout), 0)).apply {
                background = mShareDrawable
                layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT).also {
                    it.rightMargin = dip(12)
                }
            }
            AnkoInternals.addView(qmuiLinearLayout, mReadingCountImageView)

            // Every button is mBtnHeight (36dp) high, which updateBtnView() also uses to compute
            // the corner radius.
            qmuiLinearLayout.layoutParams = LinearLayout.LayoutParams(0, mBtnHeight, 1f)
        }.also { AnkoInternals.addView(this,it) }

        mReadingNote = _QMUILinearLayout(AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), 0)).also { qmuiLinearLayout ->
            updateBtnView(qmuiLinearLayout)
            qmuiLinearLayout.setOnClickListener {
                onClickBookNote?.invoke()
            }
            mReadingNoteTextView = qmuiLinearLayout.textView {
                textSize = 12.0f
                textColor = ContextCompat.getColor(context, mTextColorRes)
                layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT).also {
                    it.leftMargin = dip(16)
                    it.rightMargin = sPaddingSpace
                    it.weight = 1f
                }
            }

            mReadingNoteImageView = AppCompatImageView(AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(qmuiLinearLayout), 0)).apply {
                background = mArrowDrawable
                layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT).also {
                    it.rightMargin = dip(12)
                }
            }
            AnkoInternals.addView(qmuiLinearLayout, mReadingNoteImageView)

            // Starts with the 15dp gap. render() sets this margin to 0 whenever the count button
            // is hidden, so the note button then sits flush left.
            qmuiLinearLayout.layoutParams = LinearLayout.LayoutParams(0, mBtnHeight, 1f).also {
                it.leftMargin = mOperatorSpace
            }
        }.also { AnkoInternals.addView(this,it) }
    }

    /**
     * Shared styling for both buttons. A radius of half the height (18dp for 36dp) fully rounds
     * the ends. The background takes whatever mBtnBgColorRes holds at construction time. The QMUI
     * flag changes the button's alpha while it is pressed.
     */
    private fun updateBtnView(container: QMUILinearLayout){
        container.apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER_VERTICAL
            setRadius(mBtnHeight / 2)
            backgroundColor = ContextCompat.getColor(this@FinishReadingPageOperator.context, mBtnBgColorRes)
            setChangeAlphaWhenPress(true)
        }
    }

    /**
     * Examples: render(false, 0, 3) hides the count button and shows the note button with margin
     * 0. render(false, 0, 0) hides both buttons and so this whole row. render(true, 0, 0) shows
     * only the mark button. In mark mode finishedBookCount is ignored.
     */
    fun render(isNeedMark: Boolean, finishedBookCount: Int , noteCount:Int) {
        mIsNeedMark = isNeedMark

        if (mIsNeedMark) {
            mReadingCountTextVie.text = "标记读完"
            mReadingCount.visibility = View.VISIBLE
        } else {
            // With finishedBookCount = 5 this reads "我读完的第5本书". The button stays hidden for 0 or
            // negative counts.
            mReadingCountTextVie.text = "我读完的第" + finishedBookCount + "本书"
            mReadingCount.visibility = if (finishedBookCount > 0) View.VISIBLE else View.GONE
        }
        mReadingCountTextVie.textColor = ContextCompat.getColor(context, if (mIsNeedMark) {
            mTextMarkColorRes
        } else {
            mTextColorRes
        })

        // marked state uses a translucent version of the mark color as background
        mReadingCount.backgroundColor =
                if (mIsNeedMark) {
                    a_2.e(ContextCompat.getColor(context, mTextMarkColorRes), mMarkBackgroundAlphaValue)
                } else {
                    ContextCompat.getColor(context, mBtnBgColorRes)
                }

        // Only the left button's icon changes with the mode. The note button keeps the arrow.
        mReadingCountImageView.background = if (mIsNeedMark) mMarkDrawable else mShareDrawable

        mReadingNoteTextView.text = "翻阅我的笔记 · $noteCount"
        // The margin below is decided after both visibilities, because it depends on the count
        // button's final state.
        mReadingNote.visibility = if(noteCount > 0) View.VISIBLE else View.GONE
        (mReadingNote.layoutParams as ViewGroup.MarginLayoutParams).leftMargin = if (mReadingCount.visibility == View.VISIBLE)
            mOperatorSpace else 0
        // Collapsing the whole row when both buttons are gone means the page reserves no space for
        // it.
        visibility = if (mReadingCount.visibility == View.GONE && mReadingNote.visibility == View.GONE)
            View.GONE else View.VISIBLE
    }

    override fun getThemeViewId(): Int {
        return R.id.biz_reader_end_page_operator
    }

    /**
     * Only colors are touched here, while texts and visibility stay as the last render() left
     * them. Any code not listed falls back to the default color set.
     */
    override fun updateTheme(themeCode: Int) {
        super.updateTheme(themeCode)
        // themeCode is the style id of the reader theme
        when (themeCode) {
            2131886083 -> {
                mTextColorRes = R.color.biz_reader_end_page_operator_text_yellow
                mTextMarkColorRes = R.color.biz_reader_end_page_operator_mark_text_yellow
                mBtnBgColorRes = R.color.biz_reader_end_page_operator_btn_background_yellow
            }
            2131886084 -> {
                mTextColorRes = R.color.biz_reader_end_page_operator_text_green
                mTextMarkColorRes = R.color.biz_reader_end_page_operator_mark_text_green
                mBtnBgColorRes = R.color.biz_reader_end_page_operator_btn_background_green
            }
            2131886085 -> {
                mTextColorRes = R.color.biz_reader_end_page_operator_text_blue
                mTextMarkColorRes = R.color.biz_reader_end_page_operator_mark_text_blue
                mBtnBgColorRes = R.color.biz_reader_end_page_operator_btn_background_blue
            }
            else -> {
                mTextColorRes = R.color.biz_reader_end_page_operator_text
                mTextMarkColorRes = R.color.biz_reader_end_page_operator_mark_text
                mBtnBgColorRes = R.color.biz_reader_end_page_operator_btn_background
            }
        }
        // Uses the mode from the last render(), so the count text and background stay consistent
        // with the label shown.
        mReadingCountTextVie.textColor = ContextCompat.getColor(context,
                if (mIsNeedMark) {
                    mTextMarkColorRes
                } else {
                    mTextColorRes
                }
        )
        mReadingNoteTextView.textColor = ContextCompat.getColor(context, mTextColorRes)
        // Each drawable is passed to g_2.d with a color: share and arrow get the plain text color,
        // mark gets the mark color. All three are handled whether or not they are shown right now.
        g_2.d(mShareDrawable, ContextCompat.getColor(context, mTextColorRes))
        g_2.d(mMarkDrawable, ContextCompat.getColor(context, mTextMarkColorRes))
        g_2.d(mArrowDrawable, ContextCompat.getColor(context, mTextColorRes))
        mReadingCount.backgroundColor =
                if (mIsNeedMark) {
                    a_2.e(ContextCompat.getColor(context, mTextMarkColorRes), mMarkBackgroundAlphaValue)
                } else {
                    ContextCompat.getColor(context, mBtnBgColorRes)
                }
        // The note button has no mark state, so it always takes the plain background.
        mReadingNote.backgroundColor = ContextCompat.getColor(context, mBtnBgColorRes)
    }
}
