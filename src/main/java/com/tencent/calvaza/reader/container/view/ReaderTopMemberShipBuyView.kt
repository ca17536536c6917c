/*
 * A reader banner that lays out a logo, a title with an optional subtitle, a seconds countdown and
 * a button, then fills and recolors them from a BannerInfo and the current reader theme. A caller
 * sets onButtonClick, calls render to fill the texts and the logo, and calls startTimeCount to run
 * the countdown. The countdown ticks once a second on the main thread until it reaches zero or the
 * view is detached. updateTheme recolors the children from a single target color, and render calls
 * it again once a remote logo bitmap arrives so the new drawable gets tinted. The view pads itself
 * by the display's safe insets when attached and, on some devices, after configuration changes.
 */
package com.tencent.calvaza.reader.container.view

import android.content.Context
import android.content.res.Configuration
import android.graphics.Bitmap
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.ContextThemeWrapper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import com.qmuiteam.qmui.util.QMUIColorHelper
import com.qmuiteam.qmui.util.QMUIDrawableHelper
import com.qmuiteam.qmui.util.QMUINotchHelper
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.qmuiteam.qmui.widget.INotchInsetConsumer
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButtonDrawable
import com.tencent.calvaza.imgloader.WRImageViewTarget
import com.tencent.calvaza.imgloader.WRImgLoader
import com.tencent.calvaza.membercardservice.domain.BannerInfo
import com.tencent.weread.qr.R
import com.tencent.calvaza.eink.R as EinkR
import com.tencent.calvaza.reader.theme.ThemeManager
import com.tencent.calvaza.reader.theme.ThemeViewInf
import com.tencent.calvaza.ui._QMUIConstraintLayout
import com.tencent.calvaza.ui._QMUIFrameLayout
import com.tencent.calvaza.ui.base.WRButton
import com.tencent.calvaza.ui.base.WRTextView
import java.util.concurrent.TimeUnit
import org.jetbrains.anko.dip
import org.jetbrains.anko.dimen
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.singleLine
import org.jetbrains.anko.wrapContent
import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers

/**
 * Implements INotchInsetConsumer so the safe-inset padding is applied to this frame itself; all
 * children live in one inner constraint layout.
 */
class ReaderTopMemberShipBuyView : _QMUIFrameLayout, ThemeViewInf, INotchInsetConsumer {
    /**
     * Title size in sp used by render when the subtitle is hidden; the multi-line value is used
     * when a subtitle is shown.
     */
    private val titleTextSizeSingleLine = 13f
    private val titleTextSizeMultiLine = 12f

    /**
     * Wall-clock start of the current countdown in milliseconds; tick derives the remaining time
     * from it instead of counting interval emissions.
     */
    private var timeCountStartTime = 0L
    /**
     * Live interval subscription, or null when no countdown is running; only clearTimer resets it.
     */
    private var subscription: Subscription? = null
    /**
     * Seconds the countdown started from, set by startTimeCount and read by tick.
     */
    private var initialTimeCount = 0
    private lateinit var logoView: AppCompatImageView
    private lateinit var titleView: TextView
    private lateinit var subTitleView: TextView
    /**
     * Kept as a field so updateTheme can recolor the button background without replacing the
     * drawable.
     */
    private lateinit var buttonBg: QMUIRoundButtonDrawable
    private lateinit var button: WRButton
    /**
     * Invoked by the button's click listener; when null, clicks do nothing.
     */
    var onButtonClick: (() -> Unit)? = null

    private lateinit var timeCountView: TextView

    /**
     * Builds the whole hierarchy in code: an inner constraint layout with the logo at the left,
     * the title and subtitle stacked after it, then the countdown and the button at the right.
     */
    constructor(ctx: Context) : super(ctx) {
        setBackgroundColor(ContextCompat.getColor(context,
                R.color.config_color_reader_white_09))
        _QMUIConstraintLayout(ctx).apply {
            setPadding(dip(16), dip(8), dip(16), dip(6))

            // Ids are generated up front because the constraints below refer to views that are
            // created later, such as the title pointing at the countdown.
            val logoViewId = QMUIViewHelper.generateViewId()
            val titleViewId = QMUIViewHelper.generateViewId()
            val subTitleViewId = QMUIViewHelper.generateViewId()
            val timeCountViewId = QMUIViewHelper.generateViewId()
            val buttonViewId = QMUIViewHelper.generateViewId()

            logoView = AppCompatImageView(context).apply {
                id = logoViewId
                scaleType = ImageView.ScaleType.CENTER_INSIDE
            }.also { addView(it) }.lparams(dip(28), dip(28)) {
                leftToLeft = ConstraintSet.PARENT_ID
                topToTop = ConstraintSet.PARENT_ID
                bottomToBottom = ConstraintSet.PARENT_ID
            }

            titleView = WRTextView(context).apply {
                id = titleViewId
                setTextColor(ContextCompat.getColor(context,
                        R.color.memberCard_button_text))
                textSize = 12f
                maxLines = 2
                setLineSpacing(dip(2).toFloat(), 1f)
                ellipsize = TextUtils.TruncateAt.END
            }.also { addView(it) }.lparams(0, wrapContent) {
                // Width 0 lets the title stretch between the logo and the countdown, so long
                // titles wrap to two lines and then ellipsize instead of pushing the countdown
                // aside.
                leftMargin = dip(12)
                leftToRight = logoViewId
                rightToLeft = timeCountViewId
                rightMargin = dip(12)
                topToTop = ConstraintSet.PARENT_ID
                // Title bottom to subtitle top and subtitle top to title bottom link the two texts
                // vertically between the parent's top and bottom.
                bottomToTop = subTitleViewId
            }

            subTitleView = WRTextView(context).apply {
                id = subTitleViewId
                setTextColor(ContextCompat.getColor(context,
                        R.color.memberCard_button_text))
                textSize = 10f
                singleLine = true
                ellipsize = TextUtils.TruncateAt.END
            }.also { addView(it) }.lparams(0, wrapContent) {
                // Sharing the title's left and right edges keeps the subtitle exactly as wide as
                // the title.
                leftToLeft = titleViewId
                rightToRight = titleViewId
                topToBottom = titleViewId
                bottomToBottom = ConstraintSet.PARENT_ID
                topMargin = dip(3)
            }

            timeCountView = WRTextView(context).apply {
                id = timeCountViewId
                setTextColor(ContextCompat.getColor(context,
                        R.color.memberCard_button_text))
                textSize = 10f
            }.also { addView(it) }.lparams(wrapContent, wrapContent) {
                // The countdown hugs the button's left side, and the title's right edge is tied to
                // the countdown, so a wider count narrows the title.
                rightToLeft = buttonViewId
                rightMargin = dip(12)
                topToTop = ConstraintSet.PARENT_ID
                bottomToBottom = ConstraintSet.PARENT_ID
            }

            // The button takes its base style from a themed context wrapper; its background is
            // replaced right after by a round drawable.
            button = WRButton(ContextThemeWrapper(context, R.style.btn_small)).apply {
                id = buttonViewId
                minWidth = dimen(R.dimen.btn_minWidth)
                buttonBg = QMUIRoundButtonDrawable().apply {
                    // The radius adjusts to the bounds, giving a pill shape whatever the button
                    // height.
                    setIsRadiusAdjustBounds(true)
                    setColor(ContextCompat.getColor(context,
                            EinkR.color.memberCard_receive_golden_text))
                }
                background = buttonBg
                setTextColor(ContextCompat.getColor(context,
                        R.color.memberCard_button_text))
                setOnClickListener {
                    onButtonClick?.invoke()
                }
            }.also { addView(it) }.lparams(wrapContent, dimen(R.dimen.btn_height)) {
                rightToRight = ConstraintSet.PARENT_ID
                topToTop = ConstraintSet.PARENT_ID
                bottomToBottom = ConstraintSet.PARENT_ID
            }

        }.also { addView(it) }.lparams(matchParent, wrapContent)
    }

    /**
     * Builds the same hierarchy with the same constraints as the single-argument constructor, for
     * inflation from XML with attributes.
     */
    constructor(ctx: Context, attrs: AttributeSet?) : super(ctx, attrs) {
        setBackgroundColor(ContextCompat.getColor(context,
                R.color.config_color_reader_white_09))
        _QMUIConstraintLayout(ctx).apply {
            setPadding(dip(16), dip(8), dip(16), dip(6))

            val logoViewId = QMUIViewHelper.generateViewId()
            val titleViewId = QMUIViewHelper.generateViewId()
            val subTitleViewId = QMUIViewHelper.generateViewId()
            val timeCountViewId = QMUIViewHelper.generateViewId()
            val buttonViewId = QMUIViewHelper.generateViewId()

            logoView = AppCompatImageView(context).apply {
                id = logoViewId
                scaleType = ImageView.ScaleType.CENTER_INSIDE
            }.also { addView(it) }.lparams(dip(28), dip(28)) {
                leftToLeft = ConstraintSet.PARENT_ID
                topToTop = ConstraintSet.PARENT_ID
                bottomToBottom = ConstraintSet.PARENT_ID
            }

            titleView = WRTextView(context).apply {
                id = titleViewId
                setTextColor(ContextCompat.getColor(context,
                        R.color.memberCard_button_text))
                textSize = 12f
                maxLines = 2
                setLineSpacing(dip(2).toFloat(), 1f)
                ellipsize = TextUtils.TruncateAt.END
            }.also { addView(it) }.lparams(0, wrapContent) {
                leftMargin = dip(12)
                leftToRight = logoViewId
                rightToLeft = timeCountViewId
                rightMargin = dip(12)
                topToTop = ConstraintSet.PARENT_ID
                bottomToTop = subTitleViewId
            }

            subTitleView = WRTextView(context).apply {
                id = subTitleViewId
                setTextColor(ContextCompat.getColor(context,
                        R.color.memberCard_button_text))
                textSize = 10f
                singleLine = true
                ellipsize = TextUtils.TruncateAt.END
            }.also { addView(it) }.lparams(0, wrapContent) {
                leftToLeft = titleViewId
                rightToRight = titleViewId
                topToBottom = titleViewId
                bottomToBottom = ConstraintSet.PARENT_ID
                topMargin = dip(3)
            }

            timeCountView = WRTextView(context).apply {
                id = timeCountViewId
                setTextColor(ContextCompat.getColor(context,
                        R.color.memberCard_button_text))
                textSize = 10f
            }.also { addView(it) }.lparams(wrapContent, wrapContent) {
                rightToLeft = buttonViewId
                rightMargin = dip(12)
                topToTop = ConstraintSet.PARENT_ID
                bottomToBottom = ConstraintSet.PARENT_ID
            }

            button = WRButton(ContextThemeWrapper(context, R.style.btn_small)).apply {
                id = buttonViewId
                minWidth = dimen(R.dimen.btn_minWidth)
                buttonBg = QMUIRoundButtonDrawable().apply {
                    setIsRadiusAdjustBounds(true)
                    setColor(ContextCompat.getColor(context,
                            EinkR.color.memberCard_receive_golden_text))
                }
                background = buttonBg
                setTextColor(ContextCompat.getColor(context,
                        R.color.memberCard_button_text))
                setOnClickListener {
                    onButtonClick?.invoke()
                }
            }.also { addView(it) }.lparams(wrapContent, dimen(R.dimen.btn_height)) {
                rightToRight = ConstraintSet.PARENT_ID
                topToTop = ConstraintSet.PARENT_ID
                bottomToBottom = ConstraintSet.PARENT_ID
            }

        }.also { addView(it) }.lparams(matchParent, wrapContent)
    }

    /**
     * Stops the running interval, if any; calling it when nothing runs does nothing, so callers
     * may call it freely before starting a new countdown.
     */
    private fun clearTimer() {
        if (null != subscription) {
            subscription?.unsubscribe()
            subscription = null
        }
    }

    // Shows the remaining seconds; returns whether the countdown should go on
    private fun tick(): Boolean {
        // Integer division floors the elapsed time, e.g. 3,500 ms gives 3, so with a start of 10
        // the label reads 7.
        val loseSecond = (System.currentTimeMillis() - timeCountStartTime) / 1000
        // Clamped so a late tick never shows a negative count; e.g. 12 s elapsed from a start of
        // 10 shows 0 and stops the countdown.
        val currentCount = (initialTimeCount - loseSecond).coerceAtLeast(0)
        timeCountView.text = "${currentCount}秒"
        return currentCount > 0
    }

    override fun notifyInsetMaybeChanged(): Boolean {
        // Pads this frame by the safe insets on every side so the inner layout stays clear of a
        // display cutout.
        setPadding(QMUINotchHelper.getSafeInsetLeft(this), QMUINotchHelper.getSafeInsetTop(this),
                QMUINotchHelper.getSafeInsetRight(this), QMUINotchHelper.getSafeInsetBottom(this))
        return true
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        notifyInsetMaybeChanged()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Recomputed here only when QMUINotchHelper reports no official notch support; attaching
        // always recomputes.
        if (!QMUINotchHelper.isNotchOfficialSupport()) {
            notifyInsetMaybeChanged()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Stops the countdown so the interval does not keep writing to a detached view.
        clearTimer()
    }

    /**
     * Fills the texts and the logo and shows timeOutSecond as a static count; it does not start
     * the timer, which startTimeCount does.
     */
    fun render(bannerInfo: BannerInfo, timeOutSecond: Int) {
        if (bannerInfo.logo.isNullOrEmpty()) {
            logoView.setImageDrawable(QMUIDrawableHelper.getVectorDrawable(context,
                    EinkR.drawable.icon_reading_infinite_card))
        } else {
            // Remote logos load asynchronously, so a theme tint applied earlier only reached
            // whatever drawable the logo held at that time.
            WRImgLoader.getOriginal(context, bannerInfo.logo).into(object : WRImageViewTarget(logoView) {
                override fun renderBitmap(imageView: ImageView, bitmap: Bitmap) {
                    super.renderBitmap(imageView, bitmap)
                    // Re-applies the current theme so the freshly set bitmap drawable gets the
                    // same tint as the rest of the view.
                    this@ReaderTopMemberShipBuyView.updateTheme(ThemeManager.getInstance().currentThemeResId)
                }
            })
        }
        // An empty or null title falls back to a fixed default text.
        titleView.text = if (bannerInfo.title.isNullOrEmpty()) "付费卡限时特惠" else bannerInfo.title
        if (bannerInfo.subtitle.isNullOrEmpty()) {
            subTitleView.visibility = View.GONE
            // With no subtitle the title stands alone and gets the larger size; otherwise it gets
            // the smaller one.
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, titleTextSizeSingleLine)
        } else {
            subTitleView.visibility = View.VISIBLE
            subTitleView.text = bannerInfo.subtitle
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, titleTextSizeMultiLine)
        }
        // Same format that tick writes, so the label keeps its look once the countdown starts.
        timeCountView.text = "${timeOutSecond}秒"

        // Two-character titles get a space between the characters
        button.text = (if (bannerInfo.btnTitle.isNullOrEmpty()) "购 买" else bannerInfo.btnTitle)?.let {
            // For example "AB" becomes "A B"; the default text already has three characters and is
            // left as it is.
            if (it.length == 2) {
                it.toList().joinToString(" ")
            } else it
        }
    }


    /**
     * Restarting is allowed: any running countdown is cleared first so two intervals never update
     * the label at once.
     */
    fun startTimeCount(timeOutSecond: Int) {
        clearTimer()
        timeCountStartTime = System.currentTimeMillis()
        initialTimeCount = timeOutSecond
        // A first synchronous tick shows the count at once; when timeOutSecond is zero or less it
        // returns false and no interval is started.
        if (tick()) {
            // The first emission comes at zero delay, then one every second; emissions dropped
            // under backpressure do no harm because tick reads the wall clock, and observeOn moves
            // each tick to the main thread since it writes a TextView.
            subscription = Observable.interval(0, 1, TimeUnit.SECONDS)
                    .onBackpressureDrop()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe {
                        // Once the count reaches zero the subscription cancels itself.
                        if (!tick()) clearTimer()
                    }
        }
    }

    override fun updateTheme(themeResId: Int) {
        super.updateTheme(themeResId)
        // isBlack is true for every theme except reader_black; those themes use the golden
        // resource color, while reader_black uses the fixed color literal below.
        val isBlack = themeResId != EinkR.xml.reader_black
        val targetColor = if (isBlack) ContextCompat.getColor(context, EinkR.color.memberCard_receive_golden_text)
        else 0xFF8C7957.toInt()
        // The logo may have no drawable yet while a remote image loads; render re-runs this method
        // once it arrives.
        logoView.drawable?.let {
            QMUIDrawableHelper.setDrawableTintColor(it, targetColor)
        }
        titleView.setTextColor(targetColor)
        subTitleView.setTextColor(targetColor)
        // The countdown and the button background reuse the target color at reduced alpha: 0.5 and
        // 0.1 when isBlack is true, 0.1 and 0.2 otherwise.
        timeCountView.setTextColor(QMUIColorHelper.setColorAlpha(targetColor, if (isBlack) 0.5f else 0.1f))
        buttonBg.setColor(QMUIColorHelper.setColorAlpha(targetColor, if (isBlack) 0.1f else 0.2f))
        button.setTextColor(targetColor)
        // Keeps the padding set by notifyInsetMaybeChanged while swapping in the background color
        // taken from the theme.
        QMUIViewHelper.setBackgroundColorKeepPadding(this,
                ThemeManager.getInstance().getColorInTheme(themeResId, 9))
    }
}
