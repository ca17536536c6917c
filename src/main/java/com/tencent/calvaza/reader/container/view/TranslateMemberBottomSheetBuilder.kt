/*
 * Builds the content of a bottom sheet telling the reader that a whole-book feature needs a paid
 * membership: AI translation, or traditional-to-simplified conversion when traditional is true.
 * All views are created as fields when the builder is constructed, and their texts are fixed then
 * from traditional. onCreateContentView attaches the click listeners and stacks the title,
 * description and a two-button row in a vertical container. It then logs an exposure event and
 * returns that container. Close only dismisses the sheet, while the member button runs
 * buyCardAction, logs a click and then dismisses.
 */
package com.tencent.calvaza.reader.container.view

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.qmuiteam.qmui.kotlin.constraintParentId
import com.qmuiteam.qmui.layout.QMUIConstraintLayout
import com.qmuiteam.qmui.layout.QMUILinearLayout
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheetBaseBuilder
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheetRootLayout
import com.tencent.calvaza.buscollect.WRBusCollect
import com.tencent.calvaza.fontsize.FontSizeManager
import com.tencent.weread.qr.R
import com.tencent.calvaza.ui.toStateList
import com.tencent.calvaza.ui.base.WRTextView
import com.tencent.calvaza.ui.bottomsheet.dismissForEPaper
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.wrapContent

class TranslateMemberBottomSheetBuilder(
    context: Context,
    val traditional: Boolean = false
) : QMUIBottomSheetBaseBuilder<TranslateMemberBottomSheetBuilder>(context) {
    private val context = context
    var canFreeTrail = false

    /**
     * The listener reads this property when the button is clicked, so a value assigned after the
     * sheet is built still takes effect. The default does nothing.
     */
    var buyCardAction: () -> Unit = {}
    var trailAction:() -> Unit = {}
    private val container: QMUILinearLayout = QMUILinearLayout(context).apply {
        id = QMUIViewHelper.generateViewId()
        orientation = QMUILinearLayout.VERTICAL
        gravity = Gravity.CENTER_HORIZONTAL
    }

    /**
     * Entries are matched in order and the empty set matches any state, so it must stay last: the
     * text is white while pressed and black otherwise.
     */
    private val closeTextColorStateList = ColorStateList(
        arrayOf(intArrayOf(android.R.attr.state_pressed), intArrayOf()),
        intArrayOf(
            Color.WHITE,
            Color.BLACK,
        )
    )

    private val title: WRTextView = WRTextView(context).apply {
        id = QMUIViewHelper.generateViewId()
        // Sizes pass through FontSizeManager.toFontSize, and line heights are also converted with
        // dip, so the 26 and 30 here are not final pixel values.
        textSize = FontSizeManager.toFontSize(26f)
        lineHeight = context.dip(FontSizeManager.toFontSize(30f))
        setTextColor(ContextCompat.getColor(context, R.color.config_color_reader_white_03))
        lineHeight = context.dip(FontSizeManager.toFontSize(30f))
        // Because traditional is a val read during construction, a builder always shows one
        // wording and cannot switch between them.
        text = if (traditional) "全书“繁体转简体”仅对付费会员开放" else "AI 全书翻译仅对付费会员开放"
        typeface = Typeface.DEFAULT_BOLD
        gravity = Gravity.CENTER_HORIZONTAL
    }

    private val desc: WRTextView = WRTextView(context).apply {
        id = QMUIViewHelper.generateViewId()
        textSize = FontSizeManager.toFontSize(15f)
        lineHeight = context.dip(FontSizeManager.toFontSize(20f))
        setTextColor(Color.BLACK)
        text = if (traditional) "开启繁转简享流畅阅读\n开通付费会员 · 一键繁简转换"
                                  else "基于 AI 大模型的高质量翻译\n开通付费会员 · 一键翻译全书"
        typeface = Typeface.DEFAULT_BOLD
        gravity = Gravity.CENTER_HORIZONTAL
    }

    private val buttonContainer = QMUIConstraintLayout(context).apply {
        id = QMUIViewHelper.generateViewId()
    }

    private val closeButton: WRTextView = WRTextView(context).apply {
        id = QMUIViewHelper.generateViewId()
        textSize = FontSizeManager.toFontSize(17f)
        setBorderColor(Color.BLACK)
        setBorderWidth(context.dip(1))
        text = "关 闭"
        gravity = Gravity.CENTER
        typeface = Typeface.DEFAULT_BOLD
        setRadius(context.dip(12))
        setTextColor(closeTextColorStateList)
        background = ColorDrawable(Color.WHITE).toStateList(ColorDrawable(Color.BLACK))
    }

    private val memberButton: WRTextView = WRTextView(context).apply {
        id = QMUIViewHelper.generateViewId()
        textSize = FontSizeManager.toFontSize(17f)
        setTextColor(Color.WHITE)
        setBackgroundColor(Color.BLACK)
        text = "开通付费会员"
        gravity = Gravity.CENTER
        typeface = Typeface.DEFAULT_BOLD
        setRadius(context.dip(12))
        // The member button wraps its content, so these paddings set its height, and the close
        // button copies that height through its constraints.
        setPadding(0, context.dip(12) , 0, context.dip(16))
    }

    // Fixed-width spacer between the close and member buttons.
    private val centerView = View(context).apply {
        id = QMUIViewHelper.generateViewId()
    }

    override fun onCreateContentView(bottomSheet: QMUIBottomSheet, rootLayout: QMUIBottomSheetRootLayout, context: Context): View {
        // Both listeners capture the sheet passed in here, so clicks dismiss the sheet currently
        // being built.
        this@TranslateMemberBottomSheetBuilder.closeButton.setOnClickListener {
            dismissForEPaper(bottomSheet)
        }
        this@TranslateMemberBottomSheetBuilder.memberButton.setOnClickListener {
            buyCardAction.invoke()
            // The click is logged after the purchase action runs and before the sheet is
            // dismissed.
            WRBusCollect.logPerformance("translate_eink_pay_click", 0L, 0L)
            dismissForEPaper(bottomSheet)
        }

        container.addView(title, LinearLayout.LayoutParams(wrapContent, wrapContent).apply {
            topMargin = context.dip(26)
        })

        container.addView(desc, LinearLayout.LayoutParams(wrapContent, wrapContent).apply {
            topMargin = context.dip(16)
        })

        // The spacer is tied to both buttons by id before they are added, which works because
        // constraints resolve at layout time. Both buttons use width 0 and link to the spacer and
        // the parent, so the three views form a chain and the buttons split the free width
        // equally. For a 400dp row each button gets (400 - 20) / 2 = 190dp.
        buttonContainer.addView(centerView, ConstraintLayout.LayoutParams(context.dip(20), 1).apply {
            this.leftToRight = this@TranslateMemberBottomSheetBuilder.closeButton.id
            this.rightToLeft = this@TranslateMemberBottomSheetBuilder.memberButton.id
        })

        // A height of 0 with top and bottom tied to the member button makes the close button
        // exactly as tall as that button.
        buttonContainer.addView(closeButton, ConstraintLayout.LayoutParams(0, 0).apply {
            leftToLeft = constraintParentId
            rightToLeft = this@TranslateMemberBottomSheetBuilder.centerView.id
            topToTop = this@TranslateMemberBottomSheetBuilder.memberButton.id
            bottomToBottom = this@TranslateMemberBottomSheetBuilder.memberButton.id
        })

        buttonContainer.addView(memberButton, ConstraintLayout.LayoutParams(0, wrapContent).apply {
            rightToRight = constraintParentId
            leftToRight = this@TranslateMemberBottomSheetBuilder.centerView.id
        })
        // The 40dp side margins narrow the button row inside the full-width container.
        container.addView(buttonContainer, LinearLayout.LayoutParams(matchParent, wrapContent).apply {
            topMargin = context.dip(26)
            bottomMargin = context.dip(48)
            leftMargin = context.dip(40)
            rightMargin = context.dip(40)
        })
        // This is logged on every call that builds the content view, not on clicks.
        WRBusCollect.logPerformance("translate_eink_pay_exposure", 0L, 0L)
        return container
    }
}
