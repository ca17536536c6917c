/*
 * Builds a two-row battery popup: the top row shows a status label and the battery percentage, and
 * the bottom row shows a time label and an hours/minutes estimate. The rows and their text views
 * are created once in init. renderContent fills them, either straight away for the on-battery case
 * or, while charging, from a background Rx query whose result lands on the main thread. After each
 * fill, setSpacingAndDivider hides the bottom row when the estimate is blank and toggles the top
 * row's divider to match.
 */
package com.tencent.calvaza.topstatusbar.itemview.battery

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Typeface
import android.os.BatteryManager
import android.os.Build
import android.view.View
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat

import com.qmuiteam.qmui.kotlin.alignParentVer
import com.qmuiteam.qmui.kotlin.constraintParentId
import com.qmuiteam.qmui.kotlin.dip
import com.qmuiteam.qmui.kotlin.matchParent
import com.qmuiteam.qmui.kotlin.sp
import com.qmuiteam.qmui.layout.QMUIConstraintLayout
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.tencent.qbar.R
import com.tencent.calvaza.eink.sfb.SFB
import com.tencent.calvaza.fontsize.FontSizeManager
import com.tencent.calvaza.modulecontext.ModuleContext
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.ui._QMUIConstraintLayout
import com.tencent.calvaza.ui._QMUILinearLayout
import com.tencent.calvaza.ui.base.WRTextView
import com.tencent.calvaza.ui.typeface.textview.DinBoldTextView
import com.tencent.calvaza.util.BatteryUtil
import com.tencent.calvaza.util.UIUtil

import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.textColor
import org.jetbrains.anko.wrapContent

import rx.Observable
import rx.android.schedulers.AndroidSchedulers

class BatteryPopContentView(context: Context) : _QMUILinearLayout(context) {

    /**
     * These insets pad both rows and are reused as the divider's inset, so the divider lines up
     * with the row text.
     */
    private val leftPadding = dip(24)
    private val rightPadding = dip(24)

    /**
     * The top row: a bold label pinned left and a percentage pinned right, each vertically
     * centred.
     */
    private val power: QMUIConstraintLayout
    private lateinit var powerText: AppCompatTextView
    private lateinit var powerNumber: AppCompatTextView
    /**
     * The bottom row, with the same layout as the top row; it is shown only while remainTime holds
     * text.
     */
    private val charge: QMUIConstraintLayout
    private lateinit var timeDescription: AppCompatTextView
    private lateinit var remainTime: AppCompatTextView

    /**
     * The text views are lateinit because they are assigned inside the row builders that produce
     * the val rows.
     */
    init {
        orientation = LinearLayout.VERTICAL
        power = ankoView({ _QMUIConstraintLayout(it) }, 0) {
            id = QMUIViewHelper.generateViewId()
            setPadding(leftPadding, 0, rightPadding, 0)
            powerText = ankoView({ WRTextView(it) }, 0) {
                // The text size is set inside FontSizeManager.fontAdaptive rather than once, since
                // this view registers with FontSizeManager while attached.
                FontSizeManager.fontAdaptive(this) {
                    setTextSize(FontSizeManager.toFontSize(16f))
                }
                typeface = Typeface.DEFAULT_BOLD
            }.lparams(wrapContent, wrapContent) {
                leftToLeft = constraintParentId
                alignParentVer()
            }
            powerNumber = ankoView({ DinBoldTextView(it) }, 0) {
                FontSizeManager.fontAdaptive(this) {
                    setTextSize(FontSizeManager.toFontSize(16f))
                }
                textColor = ContextCompat.getColor(context, R.color.black)
            }.lparams(wrapContent, wrapContent) {
                rightToRight=constraintParentId
                alignParentVer()
            }
        }.lparams(matchParent, dip(60))
        charge = ankoView({ _QMUIConstraintLayout(it) }, 0) {
            id = QMUIViewHelper.generateViewId()
            setPadding(leftPadding, 0, rightPadding, 0)
            timeDescription = ankoView({ WRTextView(it) }, 0) {
                text = ""
                FontSizeManager.fontAdaptive(this) {
                    setTextSize(FontSizeManager.toFontSize(16f))
                }
                typeface = Typeface.DEFAULT_BOLD
            }.lparams(wrapContent, wrapContent) {
                leftToLeft = constraintParentId
                alignParentVer()
            }
            remainTime = ankoView({ DinBoldTextView(it) }, 0) {
                FontSizeManager.fontAdaptive(this) {
                    setTextSize(FontSizeManager.toFontSize(16f))
                }
                textColor = ContextCompat.getColor(context, R.color.black)
            }.lparams(wrapContent, wrapContent) {
                rightToRight = constraintParentId
                alignParentVer()
            }
        }.lparams(matchParent, dip(60))
    }

    /**
     * Call this only after remainTime has been set, because it reads remainTime's text to decide
     * visibility.
     */
    private fun setSpacingAndDivider() {
        if (remainTime.text.isNotBlank()) {
            charge?.visibility = View.VISIBLE
            // A bottom divider of thickness 1 separates the two rows; thickness 0 in the else
            // branch removes it when the top row stands alone.
            power.onlyShowBottomDivider(leftPadding, rightPadding, 1, ContextCompat.getColor(context, R.color.divider))
        } else {
            charge?.visibility = View.GONE
            power.onlyShowBottomDivider(leftPadding, rightPadding, 0, ContextCompat.getColor(context, R.color.divider))
        }
    }

    /**
     * Registration with FontSizeManager is paired with unRegister on detach, so it lasts only
     * while the view is in a window.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        FontSizeManager.register(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        FontSizeManager.unRegister(this)
    }

    @SuppressLint("ServiceCast")
    fun renderContent() {
        // If the level is a fraction, the product is truncated, so 0.875 becomes 87.
        val battery: Int = (BatteryUtil.batteryLevel(context) * 100).toInt()
        if (BatteryUtil.isCharging()) {
            // At 100 percent while charging, the time fields are cleared, so the bottom row is
            // hidden.
            if (battery == 100) {
                powerText.text = "已充满"
                timeDescription.text = ""
                remainTime.text = ""
            } else {
                powerText.text = "正在充电"
                // The charge estimate is computed off the main thread and then written to the
                // views on the main thread; any error ends the stream without emitting, which
                // leaves the previous text in place.
                Observable
                        .fromCallable {
                            val batteryManager = ModuleContext.app.context.getSystemService(Context.BATTERY_SERVICE) as BatteryManager
                            // remaining charge time in seconds
                            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                                // BatteryManager reports milliseconds, or -1 when unknown; integer
                                // division turns -1 into 0, which gives an empty estimate.
                                batteryManager.computeChargeTimeRemaining() / 1000
                            } else {
                                0L
                            }
                        }
                        .subscribeOn(WRSchedulers.background())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(WRSchedulers.background())
                        .onErrorResumeNext {
                            Observable.empty()
                        }
                        .subscribe({ time ->
                            val hour = time / 3600
                            // For time 5400, hour is 1 and minute is (5400 - 3600) / 60 = 30, so
                            // both units are shown.
                            val minute = (time - hour * 3600) / 60
                            timeDescription.text = "预计充满时间"
                            // Three cases are chosen here: 3600 gives hours only, 1800 gives
                            // minutes only, and anything under 60 seconds gives an empty string,
                            // which hides the bottom row.
                            remainTime.text = if (hour > 0) {
                                if (minute > 0) {
                                    UIUtil.makeBigSizeSpannableString("$hour%1\$s$minute%2\$s", sp(16), 0, Typeface.DEFAULT_BOLD, "小时", "分钟")
                                } else {
                                    UIUtil.makeBigSizeSpannableString("$hour%s", sp(16), 0, Typeface.DEFAULT_BOLD, "小时")
                                }
                            } else {
                                if (minute > 0) {
                                    UIUtil.makeBigSizeSpannableString("$minute%s", sp(16), 0, Typeface.DEFAULT_BOLD, "分钟")
                                } else {
                                    ""
                                }
                            }
                            // This runs again here because the asynchronous result can arrive
                            // after the call at the end of renderContent has already hidden the
                            // row.
                            setSpacingAndDivider()

                        }, {

                        }, {

                        })
            }
        } else {
            powerText.text = "电量"
            SFB.systemHelper.apply {
                // The remaining time is treated as seconds, the same as the charging branch.
                val time = getBatteryTimeRemaining()
                val hour = time / 3600
                // The seconds left over after whole hours are converted to whole minutes, so 7260
                // gives hour 2 and minute 1.
                val minute = (time - hour * 3600) / 60
                timeDescription.text = "预计可使用时间"
                remainTime.text = if (hour > 0) {
                    if (minute > 0) {
                        UIUtil.makeBigSizeSpannableString("$hour%1\$s$minute%2\$s", sp(16), 0, Typeface.DEFAULT_BOLD, "小时", "分钟")
                    } else {
                        UIUtil.makeBigSizeSpannableString("$hour%s", sp(16), 0, Typeface.DEFAULT_BOLD, "小时")
                    }
                } else {
                    if (minute > 0) {
                        UIUtil.makeBigSizeSpannableString("$minute%s", sp(16), 0, Typeface.DEFAULT_BOLD, "分钟")
                    } else {
                        ""
                    }
                }
            }
        }
        // The percentage is set on every path, including the fully charged one.
        powerNumber.text = "$battery%"
        // In the charging case this runs before the asynchronous estimate arrives, using whatever
        // remainTime held before.
        setSpacingAndDivider()
    }
}
