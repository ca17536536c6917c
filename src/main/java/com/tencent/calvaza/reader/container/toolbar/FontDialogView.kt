/*
 * Builds a reader settings dialog with three stacked rows: a font size slider, a font weight
 * slider and a row showing the currently selected font. Both sliders take their starting positions
 * from the stored reader settings. On change, each slider pushes the new level into PaintManager
 * and FontTypeManager and then asks FontTypeManager to lay out again. The selected-font row shows
 * nothing until render() is called, which reads the stored font name. Taps on that row go to
 * onSelectedFontClick.
 */
package com.tencent.calvaza.reader.container.toolbar

import android.content.Context
import android.graphics.drawable.StateListDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.qmuiteam.qmui.layout.QMUIFrameLayout
import com.tencent.calvaza.reader.font.FontFile
import com.tencent.calvaza.reader.font.FontSizeService
import com.tencent.calvaza.reader.font.FontTypeManager
import com.tencent.calvaza.reader.layout.PaintManager
import com.tencent.calvaza.reader.storage.ReaderSQLiteStorage
import com.tencent.calvaza.ui.WRRangeBarView
import com.tencent.calvaza.ui.base.Drawables
import com.tencent.calvaza.ui.kotlin.onClick
import com.tencent.calvaza.util.WRUIHelper
import com.tencent.calvaza.util.log.kvlog.KVLog
import com.tencent.calvaza.aidl.R as AidlR
import com.tencent.calvaza.eink.R as EinkR
import com.tencent.calvaza.ui.R as UiR

import org.jetbrains.anko.dimen
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.imageView
import org.jetbrains.anko.leftPadding
import org.jetbrains.anko.rightPadding
import org.jetbrains.anko.textView
import org.jetbrains.anko.topPadding

class FontDialogView(context: Context) : BaseDialogView(context) {

    /**
     * Assigned once inside init; it is nullable only because the assignment happens in an apply
     * block.
     */
    private var selectedFontView: SelectedFontView? = null
    private var fontSizeRangeBar: WRRangeBarView? = null
    private var fontWeightRangeBar: WRRangeBarView? = null
    // Last font size level, used to log whether the size went up or down
    var previousFontSizeIndex = -1
    /**
     * The click handler reads this property at tap time, so assigning it after construction still
     * takes effect; the default does nothing.
     */
    var onSelectedFontClick: (View) -> Unit = {}

    init {
        title = "字体设置"
        val contentView = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            topPadding = dimen(UiR.dimen.dialog_list_padding_top)
            val itemHeight = dimen(UiR.dimen.dialog_list_item_height)
            // Seeds the baseline from storage so the first change is compared with the stored
            // level; e.g. stored 3, user picks 4, Increase is logged and 4 becomes the new
            // baseline.
            previousFontSizeIndex = ReaderSQLiteStorage.sharedInstance()!!.setting.fontSize
            // The stop count equals the size of READER_FONT_SP_SIZES, so each level is an index
            // into that array.
            fontSizeRangeBar = WRRangeBarView(context, EinkR.drawable.icon_toolbar_font_small, EinkR.drawable.icon_toolbar_font_large,
                FontSizeService.READER_FONT_SP_SIZES.size).apply {
                horizontalPadding = dimen(UiR.dimen.dialog_content_padding_horizontal)
                onlyShowTopDivider(paddingLeft, paddingRight,
                    dimen(AidlR.dimen.list_divider_height),
                    ContextCompat.getColor(context, AidlR.color.divider))
                // The left thumb stays at 0; only the right thumb carries the chosen level.
                rangeBar.setThumbIndices(0, previousFontSizeIndex)
                layoutParams = ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight)
                // Both managers get the level before requestLayout, so the relayout uses the new
                // size.
                onRangeBarChange = { level ->
                    PaintManager.setTextSizeLevel(level, false)
                    FontTypeManager.getInstance().setTextSizeLevel(level)
                    FontTypeManager.getInstance().requestLayout()
                    if (level > previousFontSizeIndex) {
                        KVLog.Reader.FontSize_Increase.report()
                    } else {
                        KVLog.Reader.FontSize_Decrease.report()
                    }
                    previousFontSizeIndex = level
                }
            }
            addView(fontSizeRangeBar)
            // The number of weight stops follows this list, and each level is an index into it.
            val fontWeights = FontTypeManager.getInstance().getFontWeight()
            fontWeightRangeBar = WRRangeBarView(context, EinkR.drawable.icon_toolbar_font_light, EinkR.drawable.icon_toolbar_font_bold,
                fontWeights.size).apply {
                horizontalPadding = dimen(UiR.dimen.dialog_content_padding_horizontal)
                onlyShowTopDivider(paddingLeft, paddingRight,
                    dimen(AidlR.dimen.list_divider_height),
                    ContextCompat.getColor(context, AidlR.color.divider))
                // indexOfFirst gives -1 when the stored weight is not one of the listed weights.
                rangeBar.setThumbIndices(0, fontWeights.indexOfFirst { it == currentFontWeight })
                layoutParams = ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight)
                // Same update order as the size slider, but no baseline is kept and nothing is
                // logged.
                onRangeBarChange = { level ->
                    PaintManager.setFontWeightLevel(level)
                    FontTypeManager.getInstance().setFontWeightLevel(level)
                    FontTypeManager.getInstance().requestLayout()
                }
            }
            addView(fontWeightRangeBar)
            // The row only forwards clicks to the outer callback; which font to pick is left to
            // whoever sets onSelectedFontClick.
            selectedFontView = SelectedFontView(context).apply {
                layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight)
                onClick {
                    onSelectedFontClick(it)
                }
            }
            addView(selectedFontView)
        }
        // Hands the built column to the contentView property of BaseDialogView.
        this.contentView = contentView
    }

    /**
     * Call this after construction and after the stored font changes, because init never fills in
     * the selected-font row.
     */
    fun render(){
        selectedFontView?.render()
    }

    /**
     * Shows either a fixed text label or an image for the stored font, with an arrow pinned to the
     * right edge.
     */
    private inner class SelectedFontView(context: Context): QMUIFrameLayout(context) {

        val leftTextView: TextView
        val leftImageView: ImageView
        val arrowImageView: ImageView

        init {
            // Starts hidden; render decides whether this label or the image is shown.
            leftTextView = textView {
                visibility = View.GONE
                textSize = WRUIHelper.textSize(context, 17f)
                setTextColor(ContextCompat.getColorStateList(context, EinkR.color.eink_s_normal_text_color))
                // Copying the parent's state lets the row's pressed and disabled states drive the
                // text color state list.
                isDuplicateParentStateEnabled = true
                text = "系统字体"
            }.apply {
                layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                    gravity = Gravity.CENTER_VERTICAL
                }
            }
            leftImageView = imageView {
                visibility = View.GONE
                isDuplicateParentStateEnabled = true
            }.apply {
                layoutParams = FrameLayout.LayoutParams(dimen(EinkR.dimen.font_dialog_font_image_width),
                    WRUIHelper.getDrawableHeight(dimen(EinkR.dimen.font_dialog_font_image_width), 17 / 6f)).apply {
                    gravity = Gravity.CENTER_VERTICAL
                }
            }
            arrowImageView = imageView {
                isDuplicateParentStateEnabled = true
                setImageDrawable(StateListDrawable().apply {
                    val normalDrawable = Drawables.getDrawable(context, EinkR.drawable.icon_arrow)!!
                    val pressDrawable = Drawables.getDrawable(context, EinkR.drawable.icon_arrow, AidlR.color.white)
                    val disableDrawable = Drawables.getDrawable(context, EinkR.drawable.icon_arrow)!!
                        .mutate().also { it.alpha = (255 * 0.5).toInt() }
                    // StateListDrawable uses the first matching entry, so disabled is checked
                    // before pressed and the empty state set must come last as the fallback.
                    addState(intArrayOf(-android.R.attr.state_enabled), disableDrawable)
                    addState(intArrayOf(android.R.attr.state_pressed), pressDrawable)
                    addState(intArrayOf(), normalDrawable)
                })
            }.apply {
                layoutParams = FrameLayout.LayoutParams(dimen(UiR.dimen.right_arrow_textView_drawableWidth),
                    WRUIHelper.getDrawableHeight(dimen(UiR.dimen.right_arrow_textView_drawableWidth),
                        2 / 3f)).apply {
                    gravity = Gravity.CENTER_VERTICAL or Gravity.RIGHT
                }
            }
            id = UiR.id.reader_font_selected_item
            background = context.getDrawable(EinkR.drawable.eink_s_normal_bg_drawable)
            horizontalPadding = dimen(UiR.dimen.dialog_content_padding_horizontal)
            // leftPadding and rightPadding are the horizontalPadding set just above, so the
            // divider lines up with the content.
            onlyShowTopDivider(leftPadding, rightPadding,
                dimen(AidlR.dimen.list_divider_height),
                ContextCompat.getColor(context, AidlR.color.divider))
        }

        fun render(){
            // Only these six fonts can match. If the stored name matches none of them, both views
            // keep their old visibility, which is GONE on the first render.
            val fontArray = arrayListOf(FontFile.System, FontFile.SYHT, FontFile.SYST, FontFile.FZYS, FontFile.CEYH, FontFile.CEJK)
            val setting = ReaderSQLiteStorage.sharedInstance()!!.setting
            fontArray.firstOrNull() { it.path == setting.fontName }?.apply {
                // A drawableId of 0 means the font has no image, so the text label is shown
                // instead.
                if (this.drawableId != 0) {
                    leftTextView.visibility = View.GONE
                    leftImageView.run{
                        visibility = View.VISIBLE
                        // The image drawable is rebuilt on every render using the same three-state
                        // order as the arrow.
                        setImageDrawable(StateListDrawable().apply {
                            val normalDrawable = Drawables.getDrawable(context, drawableId)!!
                            val pressDrawable = Drawables.getDrawable(context, drawableId, AidlR.color.white)
                            val disableDrawable = Drawables.getDrawable(context, drawableId)!!
                                .mutate().also { it.alpha = (255 * 0.5).toInt() }
                            addState(intArrayOf(-android.R.attr.state_enabled), disableDrawable)
                            addState(intArrayOf(android.R.attr.state_pressed), pressDrawable)
                            addState(intArrayOf(), normalDrawable)
                        })
                    }
                } else {
                    leftImageView.visibility = View.GONE
                    leftTextView.visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * Reads storage on every access with no caching, so the weight thumb reflects the setting at
     * construction time.
     */
    private val currentFontWeight: Float
        get() = ReaderSQLiteStorage.sharedInstance()!!.setting.fontWeight
}
