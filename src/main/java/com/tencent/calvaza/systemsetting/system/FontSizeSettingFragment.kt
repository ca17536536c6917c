/*
 * Builds a settings screen where the user picks the interface font size on a tick slider, with
 * minus and plus buttons that step one tick, above two sample texts. The slider starts from
 * FontSizeManager.currentFontSize, and every progress change writes back to it and refreshes which
 * buttons are enabled. render reloads both from the manager. The slider's tick-draw hook places a
 * "默认" label above tick 1 and, only when progress is 0, strokes a marker line there. All lateinit
 * views are assigned in onCreateView, so renderButton and render need it to have run first.
 */
package com.tencent.calvaza.systemsetting.system

import android.graphics.Paint
import android.graphics.Typeface
import android.util.TypedValue
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.qmuiteam.qmui.kotlin.constraintParentId
import com.qmuiteam.qmui.kotlin.dimen
import com.qmuiteam.qmui.kotlin.dip
import com.qmuiteam.qmui.kotlin.onClick
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.qmuiteam.qmui.widget.QMUIObservableScrollView
import com.qmuiteam.qmui.widget.QMUISlider
import com.qmuiteam.qmui.widget.textview.QMUISpanTouchFixTextView
import com.tencent.calvaza.fontsize.FontSizeManager
import com.tencent.calvaza.fragment.wereadfragment.CalvaZaFragment
import com.tencent.calvaza.modulecontext.ModuleContext
import com.tencent.calvaza.osslog.kvLog.KVLog
import com.tencent.calvaza.systemsetting.R
import com.tencent.calvaza.ui._QMUIConstraintLayout
import com.tencent.calvaza.ui.base.WRTextView
import com.tencent.calvaza.ui.bottombar.BottomBar
import com.tencent.calvaza.ui.bottombar.BottomBarButton
import com.tencent.calvaza.ui.seekbar.WRHighSeekBar
import com.tencent.calvaza.ui.seekbar.WRMinusButton
import com.tencent.calvaza.ui.seekbar.WRPlusButton
import com.tencent.calvaza.ui.topbar.TopBarLayout
import com.tencent.calvaza.ui.topbar.TopBarShadowHelper
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.textColor
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.wrapContent

class FontSizeSettingFragment : CalvaZaFragment() {

    private lateinit var topbar: TopBarLayout

    private lateinit var sampleText: QMUISpanTouchFixTextView

    private lateinit var sampleBoldText: QMUISpanTouchFixTextView

    private lateinit var seekBar: WRHighSeekBar

    private lateinit var minusButton: WRMinusButton

    private lateinit var plusButton: WRPlusButton

    /**
     * Lazy so the dimension is read once a context exists; it is the horizontal padding of the
     * scroll content and the outer margin of both step buttons.
     */
    private val padding: Int by lazy { dimen(com.tencent.qbar.R.dimen.home_tab_horizontal_padding) }

    /**
     * Black 1dp stroke used only by tickDrawEffectAction to mark tick 1 when progress is 0.
     */
    internal val defaultLinePaint: Paint by lazy {
        val paint = Paint()
        paint.color = ContextCompat.getColor(context, com.tencent.qbar.R.color.black)
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = dip(1).toFloat()
        paint
    }

    /**
     * The code treats getTickCount() as the highest progress, so with 4 ticks the plus button
     * turns off at progress 4 and the minus button turns off at 0.
     */
    private fun renderButton() {
        minusButton.isEnabled = (seekBar.currentProgress != 0)
        plusButton.isEnabled = (seekBar.currentProgress != seekBar.getTickCount())
    }

    /**
     * Both ids are generated before their views exist so earlier views can constrain to them:
     * bottomLayoutId becomes the seek bar's id and layoutId the BottomBar's.
     */
    override fun onCreateView(): View = _QMUIConstraintLayout(context).apply {
        val layoutId = QMUIViewHelper.generateViewId()

        val bottomLayoutId = QMUIViewHelper.generateViewId()
        topbar = ankoView({ TopBarLayout(it) }, 0) {
            id = QMUIViewHelper.generateViewId()
            title = "字体大小"
        }.lparams(matchParent, wrapContent) {
            topToTop = constraintParentId
        }
        // The scroll view fills the space between the top bar and the seek bar. verticalBias 0
        // pins it to the top, and constrainedHeight keeps tall content from pushing past the seek
        // bar.
        val scrollView = ankoView({ QMUIObservableScrollView(it) }, 0) {
            verticalLayout {
                setPadding(padding, dip(16), padding, 0)
                sampleBoldText = ankoView({ WRTextView(it) }, 0) {
                    id = QMUIViewHelper.generateViewId()
                    // The wording of the tip depends on whether the app runs as the E-ink
                    // launcher.
                    val modeTip = if (ModuleContext.isEinkLauncher) "系统" else "界面"
                    text = "点击滑块设置${modeTip}字体大小"
                    textColor = ContextCompat.getColor(context, com.tencent.qbar.R.color.black)
                    FontSizeManager.fontAdaptive(this) {
                        setTextSize(FontSizeManager.toFontSize(17f))
                    }
                    typeface = Typeface.DEFAULT_BOLD
                }.lparams(matchParent, wrapContent)
                sampleText = ankoView({ WRTextView(it) }, 0) {
                    id = QMUIViewHelper.generateViewId()
                    text = "书籍/公众号正文的字体大小需要在阅读器内调节，不受本设置影响"
                    textColor = ContextCompat.getColor(context, com.tencent.qbar.R.color.black)
                    FontSizeManager.fontAdaptive(this) {
                        setTextSize(FontSizeManager.toFontSize(13f))
                    }
                }.lparams(matchParent, wrapContent) {
                    topMargin = dip(3)
                }
            }
        }.lparams(matchParent, wrapContent) {
            verticalBias = 0f
            topToBottom = topbar.id
            bottomToTop = bottomLayoutId
            constrainedHeight = true
        }
        // The label stays invisible with no left margin until the tick-draw callback has a tick
        // position to centre it on; its left edge is tied to the seek bar's left.
        val defaultText = ankoView({ WRTextView(it) }, 0) {
            FontSizeManager.fontAdaptive(this) {
                setTextSize(FontSizeManager.toFontSize(12f))
            }
            typeface = Typeface.DEFAULT_BOLD
            text = "默认"
            visibility = View.INVISIBLE
        }.lparams {
            leftToLeft = bottomLayoutId
            bottomToTop = bottomLayoutId
            bottomMargin = dip(11)
        }
        // The click handler has no lower bound check; it relies on renderButton having disabled
        // the button at progress 0.
        minusButton = ankoView({ WRMinusButton(it) }, 0) {
            id = QMUIViewHelper.generateViewId()
            onClick {
                seekBar.currentProgress = seekBar.currentProgress - 1
            }
        }.lparams {
            leftToLeft = constraintParentId
            leftMargin = padding
            topToTop = bottomLayoutId
            bottomToBottom = bottomLayoutId
            width = dimen(R.dimen.slider_height)
            height = dimen(R.dimen.slider_height)
        }
        // Mirrors the minus button; renderButton disables it once progress reaches the tick count.
        plusButton = ankoView({ WRPlusButton(it) }, 0) {
            id = QMUIViewHelper.generateViewId()
            onClick {
                seekBar.currentProgress = seekBar.currentProgress + 1
            }
        }.lparams {
            rightToRight = constraintParentId
            rightMargin = padding
            topToTop = bottomLayoutId
            bottomToBottom = bottomLayoutId
            width = dimen(R.dimen.slider_height)
            height = dimen(R.dimen.slider_height)
        }
        seekBar = ankoView({ WRHighSeekBar(it) }, 0) {
            setPadding(0, 0, 0, 0)
            // Taking the pre-generated id lets the scroll view, label and buttons declared above
            // constrain to this bar.
            id = bottomLayoutId
            barHeight = dimen(R.dimen.slider_height)
            leftImageView = R.drawable.icon_slider_font_smaller
            rightImageView = R.drawable.icon_slider_font_larger
            // Only the first and last ticks show a label
            thumbRender = { tv, index, maxIndex ->
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, dimen(R.dimen.slider_font_width) * 3 / 5f)
                if (index == 0) {
                    tv.text = "小"
                    tv.visibility = View.VISIBLE
                } else if (index == maxIndex) {
                    tv.text = "大"
                    tv.visibility = View.VISIBLE
                } else {
                    tv.text = ""
                    tv.visibility = View.GONE
                }
            }
            // Set before the stored size is applied, so currentProgress is assigned after the tick
            // range is final.
            setTickCount(4)
            currentProgress = FontSizeManager.currentFontSize
            // Of these callbacks, only progress changes and touch-up do anything.
            setCallback(object : QMUISlider.Callback {
                override fun onTouchDown(slider: QMUISlider?, currentProgress: Int, tickCount: Int, hitThumb: Boolean) {
                }

                override fun onLongTouch(slider: QMUISlider?, currentProgress: Int, tickCount: Int) {
                }

                override fun onProgressChange(slider: QMUISlider?, currentProgress: Int, tickCount: Int, fromUser: Boolean) {
                    // fromUser is ignored, so changes made by the step buttons and by render are
                    // written back too.
                    FontSizeManager.currentFontSize = currentProgress
                    renderButton()
                }

                override fun onStartMoving(slider: QMUISlider?, currentProgress: Int, tickCount: Int) {
                }

                override fun onStopMoving(slider: QMUISlider?, currentProgress: Int, tickCount: Int) {
                }

                override fun onTouchUp(slider: QMUISlider?, currentProgress: Int, tickCount: Int) {
                    // The report is one-based: progress 0 is sent as "1" and progress 4 as "5".
                    KVLog.EInkLauncher.Me_Preference_Font_Size.report((currentProgress + 1).toString())
                }

            })
            // Tick 1 is the default size: mark it and place the "默认" label above it
            tickDrawEffectAction = { canvas, index, drawStartXOffset, drawTopYOffset, drawBottomYOffset ->
                if (index == 1) {
                    // The marker is drawn only while progress is 0; at every other progress only
                    // the label is positioned.
                    if (currentProgress == 0) {
                        canvas.drawLine(drawStartXOffset, drawTopYOffset, drawStartXOffset, drawBottomYOffset, defaultLinePaint)
                    }
                    // Running on every draw of tick 1, this re-centres the label on the tick. For
                    // example, a tick at x=120 and a 40 px wide label give a left margin of 100,
                    // measured from the seek bar's left edge.
                    defaultText.layoutParams = (defaultText.layoutParams as ConstraintLayout.LayoutParams).apply {
                        leftMargin = drawStartXOffset.toInt() - defaultText.measuredWidth / 2
                    }
                    defaultText.visibility = View.VISIBLE
                }
            }
        }.lparams(width = 0, height = wrapContent) {
            leftToRight = minusButton.id
            leftMargin = dip(8)
            rightToLeft = plusButton.id
            rightMargin = dip(8)
            // Sits 24dp above the BottomBar, which is declared next and referenced through the
            // pre-generated layoutId.
            bottomToTop = layoutId
            bottomMargin = dip(24)
        }
        ankoView({ BottomBar(it) }, 0) {
            id = layoutId
            addButton(BottomBarButton.generateBackButton(context) {
                // The back button just pops this fragment, and any size change has already been
                // saved by onProgressChange.
                popBackStack()
            }, BottomBar.BottomBarButtonPosition.Left)
            addPagingButtonToScrollView(scrollView)
        }.lparams(matchParent, wrapContent) {
            bottomToBottom = constraintParentId
        }
        topbar.let { TopBarShadowHelper.init(it, scrollView) }
    }

    /**
     * The action argument is unused: the slider is reloaded from FontSizeManager and then the
     * buttons are recomputed.
     */
    override fun render(action: Int) {
        seekBar.currentProgress = FontSizeManager.currentFontSize
        renderButton()
    }
}
