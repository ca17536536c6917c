/*
 * Places a circled back icon in the reader's header band, sized to the header text line and
 * aligned to the page's content edges. An outer frame holds a padded inner constraint layout,
 * which holds the icon. Both inner views copy their parent's state, so a press on the frame
 * reaches the inner background and the icon's pressed image. The constructor derives size, padding
 * and margins from the header paint and page metrics, and updateButtonMargin repeats the same
 * arithmetic later, changing the layout params only when a value differs. The companion helpers
 * report the inner container's full height and the touch region height.
 */
package com.tencent.calvaza.reader.container.view

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.StateListDrawable
import android.view.View
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.reader.container.pageview.PageView
import com.tencent.calvaza.reader.layout.PaintManager
import com.tencent.calvaza.storage.setting.PagePaddingManager
import com.tencent.calvaza.ui.toStateList
import com.tencent.calvaza.ui._QMUIConstraintLayout
import com.tencent.calvaza.ui._QMUIFrameLayout
import com.tencent.calvaza.ui.base.Drawables
import com.tencent.calvaza.ui.base.WRStateListImageView
import org.jetbrains.anko.modifyFrameLayoutParams
import org.jetbrains.anko.wrapContent
import org.jetbrains.anko.dimen
import org.jetbrains.anko.internals.AnkoInternals
import kotlin.math.roundToInt

class BackButtonContainer : _QMUIFrameLayout {
    private val showContainer: _QMUIConstraintLayout

    companion object {
      /**
       * Full height of the inner container: icon size (header text size plus descent) plus padding
       * above and below, unrounded; e.g. padding 8, text size 30 and descent 7 give 8 * 2 + 37 =
       * 53.
       */
      fun getBackBottomSize(context: Context): Float {
        return PaintManager.headerPaint.let {
            context.dimen(R.dimen.reader_back_button_padding) * 2 +
                    it.textSize + it.fontMetrics.descent }
    }

        fun getTouchRegion(view: View): Int {
            // The touch region height comes from the page's content top margin, not from the
            // button's own size.
            return PageView.getContentTopMargin(view)
        }
    }


    constructor(context: Context) : super(context) {
        // The icon's edge matches the header text line, text size plus descent, rounded; e.g. 30 +
        // 7.4 gives 37.
        val size = PaintManager.headerPaint.let { (it.textSize + it.fontMetrics.descent).roundToInt() }
        val padding = context.dimen(R.dimen.reader_back_button_padding)
        val showContainer = _QMUIConstraintLayout(AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), 0)).apply {
            // Mirrors the outer frame's state, so a press on the frame shows on this container's
            // background.
            isDuplicateParentStateEnabled = true
            background = ColorDrawable(Color.TRANSPARENT).toStateList(ColorDrawable(Color.BLACK))

            setPadding(padding, padding, padding, padding)

            val backImage = WRStateListImageView(AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), 0)).apply {
                val normalImage = Drawables.getDrawable(context, R.drawable.icon_back_circled)!!
                val pressImage = Drawables.getDrawable(context, R.drawable.icon_back_circled, android.R.color.white)
                val disabledImage = Drawables.getDrawable(context, R.drawable.icon_back_circled)!!.mutate().apply {
                    alpha = (255 * 0.5).roundToInt()
                }
                setImageDrawable(StateListDrawable().apply {
                    addState(intArrayOf(-android.R.attr.state_enabled), disabledImage)
                    addState(intArrayOf(android.R.attr.state_pressed), pressImage)
                    addState(intArrayOf(), normalImage)
                })
                // Takes the container's state, which itself follows the frame, so the pressed
                // image appears when the frame is pressed.
                isDuplicateParentStateEnabled = true
            }
            AnkoInternals.addView(this, backImage)
            backImage.layoutParams = ConstraintLayout.LayoutParams(size, size)
        }

        AnkoInternals.addView(this, showContainer)
        showContainer.layoutParams = FrameLayout.LayoutParams(wrapContent, wrapContent).apply {
            val headerMargin = PageView.getHeaderMargin(this@BackButtonContainer)
            // Puts the icon's bottom edge on the header margin. The container spans size + 2 *
            // padding, so with header margin 60, padding 8 and size 37 the top margin is 15 and
            // the icon covers 23 to 60. The bottom margin copies this value.
            topMargin = headerMargin - padding - size
            bottomMargin = topMargin

            // Aligned with the page content's left margin plus the page padding delta; the same
            // value is used on the right.
            val side = PageView.getContentLeftMargin(this@BackButtonContainer) + PagePaddingManager.pagePaddingSizeDelta
            leftMargin = side
            rightMargin = side
        }


        // The field is a val with no initializer, so this constructor must assign it; the local of
        // the same name shadows it until here.
        this.showContainer = showContainer

    }

    /**
     * Recomputes with the constructor's formulas, so the button follows later changes to the
     * header paint, header margin or page padding.
     */
    fun updateButtonMargin() {
        val size = PaintManager.headerPaint.let { (it.textSize + it.fontMetrics.descent).roundToInt() }
        val padding = context.dimen(R.dimen.reader_back_button_padding)
        showContainer.layoutParams?.let {
            // If the params are missing or are not frame params, nothing is updated.
            it as? FrameLayout.LayoutParams
        }?.let {
            val headerMargin = PageView.getHeaderMargin(this@BackButtonContainer)
            val verticalMargin = headerMargin - padding - size

            val side = PageView.getContentLeftMargin(this@BackButtonContainer) + PagePaddingManager.pagePaddingSizeDelta
            // Rewrites the params only when some margin differs, so repeated calls with unchanged
            // values leave the layout alone.
            if (it.topMargin != verticalMargin ||  it.bottomMargin != verticalMargin || it.leftMargin != side || it.rightMargin != side) {
                showContainer.modifyFrameLayoutParams {
                    bottomMargin = verticalMargin
                    topMargin = verticalMargin
                    rightMargin = side
                    leftMargin = side
                }
            }
        }
    }

}
