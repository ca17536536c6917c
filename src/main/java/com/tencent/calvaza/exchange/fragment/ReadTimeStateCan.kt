/*
 * Renders the read-time exchange header for when coins can be exchanged, as a subclass of
 * ReadTimeExchangeBaseState. initBottomPart builds one row, with a title and a weekly-exchanged
 * line on the left and a large amount on the right, and puts a full-width button beneath it.
 * render fills the amounts from an ExchangeResult, and renderExchangeBtn switches the button label
 * between its pending and normal strings. Each view is lateinit and is assigned only in
 * initBottomPart, so render and renderExchangeBtn must not run before it. A button click is passed
 * to the base class's actionListener.
 */
package com.tencent.calvaza.exchange.fragment

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.qmuiteam.qmui.alpha.QMUIAlphaButton
import com.tencent.calvaza.R
import com.tencent.calvaza.exchangeservice.domain.ExchangeResult
import com.tencent.calvaza.ui._QMUIConstraintLayout
import com.tencent.calvaza.ui._QMUILinearLayout
import com.tencent.calvaza.ui.base.WRTextView
import com.tencent.calvaza.ui.typeface.textview.DinMediumTextView
import com.tencent.calvaza.util.WRLog
import com.tencent.calvaza.util.WRUIUtil
import com.tencent.calvaza.ui.GradientRoundDrawable
import com.tencent.calvaza.util.UIUtil
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.textColor
import org.jetbrains.anko.wrapContent

class ReadTimeStateCan(context: Context): ReadTimeExchangeBaseState(context) {
    private val TAG = "ReadTimeStateCan"

    private lateinit var mExchangeTips: TextView
    private lateinit var mExchangeNumber: TextView
    private lateinit var mAlreadyExchangeMoney: WRTextView
    private lateinit var mExchangeButton: QMUIAlphaButton

    /**
     * Created lazily, so the drawable is built only when the first non-null result is rendered. It
     * is a left-to-right blue gradient with 12dp corners.
     */
    private val btnGradientDrawable: GradientRoundDrawable by lazy {
        GradientRoundDrawable().apply {
            orientation = GradientDrawable.Orientation.LEFT_RIGHT
            this.setColors(intArrayOf(Color.rgb(0, 135, 252), Color.rgb(0, 163, 245)))
            this.setRadiusAdjustBounds(false)
            this.setCornerRadius(context.dip(12).toFloat())
        }
    }


    override fun afterInit() {
        super.afterInit()
        // Replaces the bottom part's layout params with match-width and wrap-content height, so
        // this state's bottom part sizes to its content. The Cannot and Error states instead set a
        // fixed height in render.
        mHeaderBottomPart.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
    }

    override fun initBottomPart(viewGroup: _QMUILinearLayout) {
        // Clears the backgrounds of the top part and this group and keeps only a top divider in
        // black_04, inset by mCommonPaddingHor on both sides.
        mHeaderTopPart.background = null
        viewGroup.background = null
        viewGroup.orientation = LinearLayout.VERTICAL
        viewGroup.onlyShowTopDivider(mCommonPaddingHor, mCommonPaddingHor, 1, ContextCompat.getColor(viewGroup.context,R.color.black_04))

        viewGroup.apply {
            linearLayout {
                // Width 0 with weight 1 makes the left column take all the width the amount text
                // does not use, which keeps the amount at the right edge.
                ankoView({ _QMUIConstraintLayout(it) }, 0) {
                    ankoView({ WRTextView(it) }, 0) {
                        // A generated id is needed because the second line is constrained below
                        // this view and start-aligned to it through mExchangeTips.id.
                        id = View.generateViewId()
                        text = "可兑换赠币"
                        textSize = 18f
                        textColor = ContextCompat.getColor(context, R.color.black)

                    }.lparams(wrapContent, wrapContent) {
                        topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                        startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                    }.let {
                        mExchangeTips = it
                    }

                    ankoView({ WRTextView(it) }, 0) {
                        id = View.generateViewId()
                        textSize = 11f
                        textColor = ContextCompat.getColor(context, R.color.black)
                        alpha= 0.5f
                    }.lparams(wrapContent, wrapContent) {
                        topToBottom = mExchangeTips.id
                        topMargin = dip(6)
                        startToStart = mExchangeTips.id
                    }.let {
                        mAlreadyExchangeMoney = it
                    }
                }.lparams(0,wrapContent){
                    weight = 1f
                }

                ankoView({ DinMediumTextView(it) }, 0) {
                    textSize = 40f
                    textColor = ContextCompat.getColor(context, R.color.black)
                }.lparams(wrapContent, wrapContent) {
                    leftMargin = dip(16)
                    // The negative 7dp top margin raises the 40sp amount text relative to the
                    // row's top.
                    topMargin = dip(-7)
                }.let {
                    mExchangeNumber = it
                }
            }.lparams(matchParent, wrapContent) {
                topMargin = dip(19)
            }

            ankoView({ QMUIAlphaButton(it) }, 0) {
                text = resources.getString(R.string.read_time_exchange_btn_new)
                textSize = 15f
                textColor = ContextCompat.getColor(context, R.color.wr_color_white)

                // actionListener is nullable, so if none is set the click is silently ignored.
                setOnClickListener { actionListener?.onExchangeButtonClick() }

            }.lparams(matchParent, dip(48)) {
                topMargin = dip(16)
                bottomMargin = dip(20)
            }.let {
                mExchangeButton = it
            }
        }

    }

    override fun render(result: ExchangeResult?) {
        super.render(result)
        // super.render has already run with the null value. Returning here leaves the texts from
        // the previous render on screen.
        if (result == null) {
            WRLog.log(Log.ERROR, TAG, "render function exchangeResult is null")
            return
        }

        // The gradient is attached once, on the first render with a non-null result, and later
        // renders keep it.
        if (mExchangeButton.background == null) {
            mExchangeButton.background = btnGradientDrawable
        }

        // canExchange is shown alone as the large number. exchanged is shown after the
        // weekly-exchanged prefix through getDinCharSequence, with an empty suffix.
        mExchangeNumber.text = UIUtil.regularizePrice(result.canExchange)
        mAlreadyExchangeMoney.text = WRUIUtil.getDinCharSequence("本周已兑 ",
                UIUtil.regularizePrice(result.exchanged), "")

    }

    /**
     * Only the label changes. The button stays enabled, so clicks while pending still reach
     * actionListener.
     */
    fun renderExchangeBtn(isPending: Boolean) {
        if (isPending) {
            mExchangeButton.text = resources.getString(R.string.read_time_exchange_btn_pending)
        } else {
            mExchangeButton.text = resources.getString(R.string.read_time_exchange_btn_new)
        }
    }

    override fun toggleNotifyView(show: Boolean) {

    }
}
