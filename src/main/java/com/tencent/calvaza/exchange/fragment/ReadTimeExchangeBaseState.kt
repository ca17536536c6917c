/*
 * Builds, in code and from its constructor, a rounded, bordered card pinned to the top of the
 * layout, plus an optional rule text pinned to the bottom. The card's top part shows this week's
 * total reading time and, for users who both read and listen, one row for each. Subclasses fill
 * the card's bottom part through initBottomPart and can add more through afterInit. Both hooks run
 * inside this class's init block, so they run before the subclass's own property initializers.
 * After construction, render(ExchangeResult?) fills the reading rows and the rule text from a
 * result.
 */
package com.tencent.calvaza.exchange.fragment

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.qmuiteam.qmui.layout.QMUILinearLayout
import com.tencent.calvaza.R
import com.tencent.calvaza.exchange.view.ExchangeSuccessListHeaderView
import com.tencent.calvaza.exchange.view.ReadingTimeFormat
import com.tencent.calvaza.exchangeservice.domain.ExchangeResult
import com.tencent.calvaza.ui._QMUIConstraintLayout
import com.tencent.calvaza.ui._QMUILinearLayout
import com.tencent.calvaza.ui.base.WRTextView

import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.textColor
import org.jetbrains.anko.wrapContent

import com.tencent.calvaza.ui.base.WRTextViewFactory

abstract class ReadTimeExchangeBaseState(
    context: Context
) : _QMUIConstraintLayout(context) {
    /**
     * Converted from dp to pixels once, at construction, and shared with subclasses.
     */
    protected val mCommonRadius = dip(16)
    protected val mCommonPaddingHor = context.resources.getDimensionPixelSize(R.dimen.padding_middle)
    protected val mBottomHeight = dip(72)
    protected val mBottomBigHeight = dip(84)

    /**
     * Vertical padding of the top part when neither detail row is shown.
     */
    protected val mPaddingVerBig = dip(24)

    /**
     * Default vertical padding of the top part, kept when the detail rows are shown.
     */
    protected val mPaddingVerNormal = dip(18)
    
    protected val mBorderColor = ContextCompat.getColor(context, R.color.translucent_1)

    protected lateinit var mCurrentReadingGroup: ViewGroup
    protected lateinit var mReadTimeName: TextView
    protected lateinit var mReadTimeValue: TextView
    protected lateinit var mReadTimeExpireValue: TextView
    /**
     * renderReadingInfo switches the title between this label and the not-started label below.
     */
    private val mReadTimeWeeklyString: String = "本周读书"
    private val mNotStartToReadString: String = "本周尚未开始读书"
    
    protected lateinit var mTimeDetailReadGroup: ViewGroup
    protected lateinit var mTimeDetailRead: TextView
    protected lateinit var mTimeDetailListenGroup: ViewGroup
    protected lateinit var mTimeDetailListen: TextView

    /**
     * Built only on first access, as a two-color gradient running top to bottom.
     */
    protected val bottomGrayGradientDrawable by lazy {
        GradientDrawable().apply {
            orientation = GradientDrawable.Orientation.TOP_BOTTOM
            setColors(intArrayOf(Color.parseColor("#F8F9FB"), Color.parseColor("#F8F7FA")))
            setBounds(0, 0, 0, 0)
        }
    }

    protected lateinit var mHeaderView:QMUILinearLayout

    protected lateinit var mHeaderTopPart:QMUILinearLayout

    protected lateinit var mHeaderBottomPart:ViewGroup

    /**
     * Read only once, in init, to decide whether mRuleDescTv is created; changing it later neither
     * adds nor removes the view.
     */
    open var showExchangeRule = true
    /**
     * Stays null when the rule view was not created, so the safe calls in renderRuleDesc then do
     * nothing.
     */
    protected var mRuleDescTv:TextView? = null
   

    init {
        // Outer card: a vertical column with a corner radius and a 1-pixel translucent border that
        // wraps both the top and bottom parts.
        ankoView({ _QMUILinearLayout(it) }, 0) {
            orientation = LinearLayout.VERTICAL
            id = View.generateViewId()
            radius = mCommonRadius
            setBorderWidth(1)
            setBorderColor(mBorderColor)
            ankoView({ _QMUILinearLayout(it) }, 0) {
                orientation = LinearLayout.VERTICAL
                setPadding(mCommonPaddingHor, mPaddingVerNormal, mCommonPaddingHor, mPaddingVerNormal)
                ankoView({ _QMUILinearLayout(it) }, 0) {
                    orientation = LinearLayout.HORIZONTAL
                    gravity = Gravity.CENTER_VERTICAL
                    // With weight 1 and zero width, the title takes all spare width, which pushes
                    // the value column to the right edge.
                    ankoView({ WRTextView(it) }, 0) {
                        text = mReadTimeWeeklyString
                        textSize = 18f
                        textColor = ContextCompat.getColor(this@ReadTimeExchangeBaseState.context, R.color.exchange_main_text)
                    }.lparams(0, wrapContent) {
                        weight = 1f
                    }.let {
                        mReadTimeName = it
                    }
                    ankoView({ _QMUILinearLayout(it) }, 0) {
                        orientation = LinearLayout.VERTICAL
                        gravity = Gravity.RIGHT
                        // Right-aligned column: the total time, and below it a smaller expiry line
                        // that renderReadingInfo hides.
                        mReadTimeValue = ankoView({ WRTextViewFactory.create(it, 18f) }, 0) {
                            textColor = ContextCompat.getColor(this@ReadTimeExchangeBaseState.context, R.color.exchange_main_text)
                        }.lparams {
                            width = LinearLayout.LayoutParams.WRAP_CONTENT
                        }

                        mReadTimeExpireValue = ankoView({ WRTextView(it) }, 0) {
                            textSize = 11f
                            textColor = ContextCompat.getColor(this@ReadTimeExchangeBaseState.context, R.color.exchange_main_text)
                            alpha = 0.5f
                        }.lparams {
                            width = LinearLayout.LayoutParams.WRAP_CONTENT
                            topMargin = dip(4)
                        }
                    }.lparams {
                        width = LinearLayout.LayoutParams.WRAP_CONTENT
                    }

                }.lparams {
                    width = LinearLayout.LayoutParams.MATCH_PARENT
                }.let {
                    mCurrentReadingGroup = it
                }

                // "Read" detail row: a label on the left and the read-only time on the right;
                // shown only for users who both read and listen.
                ankoView({ _QMUILinearLayout(it) }, 0) {
                    orientation = LinearLayout.HORIZONTAL
                    gravity = Gravity.CENTER_VERTICAL
                    ankoView({ WRTextView(it) }, 0) {
                        text = "看书"
                        textSize = 11f
                        textColor = ContextCompat.getColor(this@ReadTimeExchangeBaseState.context, R.color.exchange_main_text)
                        alpha = 0.5f
                    }.lparams(0, wrapContent) {
                        weight = 1f
                    }
                    mTimeDetailRead = ankoView({ WRTextViewFactory.create(it, 11f) }, 0) {
                        textColor = ContextCompat.getColor(this@ReadTimeExchangeBaseState.context, R.color.exchange_main_text)
                        alpha = 0.5f
                    }.lparams {
                        width = LinearLayout.LayoutParams.WRAP_CONTENT
                    }
                }.lparams {
                    width = LinearLayout.LayoutParams.MATCH_PARENT
                    topMargin = dip(6)
                }.let {
                    mTimeDetailReadGroup = it
                }

                // "Listen" detail row, laid out like the read row, 5dp below it.
                ankoView({ _QMUILinearLayout(it) }, 0) {
                    orientation = LinearLayout.HORIZONTAL
                    gravity = Gravity.CENTER_VERTICAL
                    ankoView({ WRTextView(it) }, 0) {
                        text = "听书"
                        textSize = 11f
                        textColor = ContextCompat.getColor(this@ReadTimeExchangeBaseState.context, R.color.exchange_main_text)
                        alpha = 0.5f
                    }.lparams(0, wrapContent) {
                        weight = 1f
                    }
                    mTimeDetailListen = ankoView({ WRTextViewFactory.create(it, 11f) }, 0) {
                        textColor = ContextCompat.getColor(this@ReadTimeExchangeBaseState.context, R.color.exchange_main_text)
                        alpha = 0.5f
                    }.lparams {
                        width = LinearLayout.LayoutParams.WRAP_CONTENT
                    }
                }.lparams {
                    width = LinearLayout.LayoutParams.MATCH_PARENT
                    topMargin = dip(5)
                }.let {
                    mTimeDetailListenGroup = it
                }
            }.also {
                mHeaderTopPart = it
            }
            // The bottom part uses the same horizontal padding as the top part; its children come
            // from initBottomPart(this).
            ankoView({ _QMUILinearLayout(it) }, 0) {
                orientation = LinearLayout.HORIZONTAL
                gravity = Gravity.CENTER_VERTICAL
                setPadding(mCommonPaddingHor, 0, mCommonPaddingHor, 0)
                initBottomPart(this)
            }.lparams {
                width = LinearLayout.LayoutParams.MATCH_PARENT
            }.also {
                mHeaderBottomPart = it
            }
        }.lparams {
            // Spans the full width between the horizontal margins, 12dp below the parent's top.
            width = ConstraintLayout.LayoutParams.MATCH_PARENT
            topToTop = ConstraintLayout.LayoutParams.PARENT_ID
            topMargin = dip(12)
            leftMargin = mCommonPaddingHor
            rightMargin = mCommonPaddingHor
        }.let {
            mHeaderView = it
        }

        if(showExchangeRule){
            // Centered small text anchored 32dp above the parent's bottom, with 3dp of extra line
            // spacing.
            mRuleDescTv = ankoView({ WRTextView(it) }, 0) {
                id = View.generateViewId()
                setTextSize(11f)
                textColor = ContextCompat.getColor(context, R.color.exchange_rule_text)
                setLineSpacing(dip(3).toFloat(), 1f)
                gravity = Gravity.CENTER_HORIZONTAL
            }.lparams {
                width = ConstraintLayout.LayoutParams.MATCH_PARENT
                bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
                bottomMargin = dip(32)
            }
        }

        // Called last, so a subclass can use every view built above.
        afterInit()
    }

    open fun afterInit(){

    }

    abstract fun initBottomPart(bottomPart:_QMUILinearLayout)

    var actionListener: ActionListener? = null

    /**
     * Merges the success-list header and recommended-book click callbacks, and adds the exchange
     * button click.
     */
    interface ActionListener : ExchangeSuccessListHeaderView.Listener, ExchangeSuccessRecommendAdapter.BookItemClickedListener {
        //点击了兑换按钮
        fun onExchangeButtonClick()
    }

    /**
     * The read-only time is derived as readingTime minus ttsTime. For example, readingTime 90 and
     * ttsTime 30 format as totals of 90, 60 and 30. With both parts non-empty, the detail rows
     * show and the normal padding applies.
     */
    private fun renderReadingInfo(result: ExchangeResult) {
        val totalReadingString = ReadingTimeFormat.formatReadingTime(result.readingTime, false, true, true)
        val readOnlyString = ReadingTimeFormat.formatReadingTime(result.readingTime - result.ttsTime, false, true, true)
        val ttsString = ReadingTimeFormat.formatReadingTime(result.ttsTime, false, true, true)
        // A null or empty formatted string counts as no time for that part.
        val readEmpty = (readOnlyString == null || readOnlyString.isEmpty())
        val ttsEmpty = (ttsString == null || ttsString.isEmpty())
        // When neither part has time, the title switches to the not-started label and the value is
        // cleared, so no total is shown.
        if (readEmpty && ttsEmpty) {
            mReadTimeName.setText(mNotStartToReadString)
            mReadTimeValue.text = ""
        } else {
            mReadTimeName.setText(mReadTimeWeeklyString)
            mReadTimeValue.text = totalReadingString
        }
        // This method always hides the expiry line, whatever the result holds.
        mReadTimeExpireValue.visibility = View.GONE
        /**
         * 听看混合的用户会有明细
         */
        if (!readEmpty && !ttsEmpty) {
            mTimeDetailReadGroup.visibility = View.VISIBLE
            mTimeDetailRead.setText(readOnlyString)
            mTimeDetailListenGroup.visibility = View.VISIBLE
            mTimeDetailListen.setText(ttsString)
        } else {
            mTimeDetailReadGroup.visibility = View.GONE
            mTimeDetailListenGroup.visibility = View.GONE
        }
        // Chosen from the visibilities just set, so this must stay after the block above.
        var paddingVer = if (mTimeDetailListenGroup.visibility == View.GONE && mTimeDetailReadGroup.visibility == View.GONE) {
            //没有明细时上下留白大一些
            mPaddingVerBig
        } else {
            mPaddingVerNormal
        }

        // Changes only the vertical padding and keeps the horizontal padding set in init.
        mHeaderTopPart.setPadding(mHeaderTopPart.paddingLeft, paddingVer, mHeaderTopPart.paddingRight, paddingVer)

      
    }

    /**
     * A null result hides the rule text; otherwise it shows result.rule.
     */
    private fun renderRuleDesc(result: ExchangeResult?) {
        if(result == null){
            mRuleDescTv?.visibility = View.GONE
            return  
        }
        mRuleDescTv?.visibility = View.VISIBLE
        mRuleDescTv?.text = result.rule
    }

    /**
     * Empty by default; subclasses override it to show or hide their own view.
     */
    open fun toggleNotifyView(visible:Boolean){

    }

    /**
     * A null result leaves the reading rows as they were and only hides the rule text.
     */
    open fun render(result: ExchangeResult?) {
        result?.let {
            renderReadingInfo(it)
        }


        renderRuleDesc(result)

        
    }
}
