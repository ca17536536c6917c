/*
 * Builds the content of a bottom sheet telling the user that doodle mode is open only to paid
 * members. Every view is created as a field when the builder is constructed. onCreateContentView
 * then wires the click handlers and stacks the title, the description and a two-button row in a
 * vertical container. The member button runs the caller's buyCardAction, logs a click and
 * dismisses the sheet; the close button only dismisses it.
 */
package com.tencent.calvaza.reader.pencil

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
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.textColor
import org.jetbrains.anko.wrapContent

class FullScreenMemberBottomSheetBuilder(private val context: Context): QMUIBottomSheetBaseBuilder<FullScreenMemberBottomSheetBuilder>(context) {
    /**
     * Defaults to a no-op, so the caller must assign it before the sheet is built for a member tap
     * to do more than log and dismiss.
     */
    var buyCardAction: () -> Unit = {}
    private val container = QMUILinearLayout(context).apply {
        id = QMUIViewHelper.generateViewId()
        orientation = LinearLayout.VERTICAL
        gravity = Gravity.CENTER_HORIZONTAL
    }
    /**
     * Android uses the first state set that matches, and the empty set matches every state, so the
     * pressed entry must come first: pressed text is white, otherwise black.
     */
    private val closeTextColorStateList: ColorStateList = ColorStateList(arrayOf(
            intArrayOf(android.R.attr.state_pressed),
            intArrayOf()
    ), intArrayOf(Color.WHITE, Color.BLACK))
    private val title = WRTextView(context).apply {
        id = QMUIViewHelper.generateViewId()
        textSize = FontSizeManager.toFontSize(26f)
        lineHeight = dip(FontSizeManager.toFontSize(30f))
        textColor = ContextCompat.getColor(context, R.color.config_color_reader_white_03)
        lineHeight = dip(FontSizeManager.toFontSize(30f))
        text = "涂鸦模式仅对付费会员开放"
        typeface = Typeface.DEFAULT_BOLD
        gravity = Gravity.CENTER_HORIZONTAL
    }
    private val desc = WRTextView(context).apply {
        id = QMUIViewHelper.generateViewId()
        textSize = FontSizeManager.toFontSize(15f)
        lineHeight = dip(FontSizeManager.toFontSize(20f))
        textColor = Color.BLACK
        text = "边读边划随时记录阅读灵感\n开通付费会员解锁涂鸦模式"
        typeface = Typeface.DEFAULT_BOLD
        gravity = Gravity.CENTER_HORIZONTAL
    }
    private val buttonContainer = QMUIConstraintLayout(context).apply {
        id = QMUIViewHelper.generateViewId()
    }
    private val closeButton = WRTextView(context).apply {
        id = QMUIViewHelper.generateViewId()
        textSize = FontSizeManager.toFontSize(17f)
        setBorderColor(Color.BLACK)
        setBorderWidth(dip(1))
        text = "关 闭"
        gravity = Gravity.CENTER
        typeface = Typeface.DEFAULT_BOLD
        setRadius(dip(12))
        setTextColor(closeTextColorStateList)
        setPadding(0, dip(12), 0, dip(16))
        background = ColorDrawable(Color.WHITE).toStateList(ColorDrawable(Color.BLACK))
    }
    private val memberButton = WRTextView(context).apply {
        id = QMUIViewHelper.generateViewId()
        textSize = FontSizeManager.toFontSize(17f)
        textColor = Color.WHITE
        backgroundColor = Color.BLACK
        text = "开通付费会员"
        gravity = Gravity.CENTER
        typeface = Typeface.DEFAULT_BOLD
        setRadius(dip(12))
    }

    /**
     * An invisible spacer, 20dp wide and 1px tall, that sits between the two buttons and fixes the
     * gap between them.
     */
    private val centerView = View(context).apply {
        id = QMUIViewHelper.generateViewId()
    }

    /**
     * The views are builder fields, so this should run only once per builder: a second call would
     * add children that already have a parent, and addView throws for that.
     */
    override fun onCreateContentView(bottomSheet: QMUIBottomSheet, rootLayout: QMUIBottomSheetRootLayout, context: Context): View {
        closeButton.setOnClickListener {
            bottomSheet.dismissForEPaper()
        }
        memberButton.setOnClickListener {
            buyCardAction()
            WRBusCollect.logPerformance("paint_eink_pay_click", 0L, 0L)
            bottomSheet.dismissForEPaper()
        }

        container.addView(title, LinearLayout.LayoutParams(wrapContent, wrapContent).apply {
            topMargin = context.dip(26)
        })
        container.addView(desc, LinearLayout.LayoutParams(wrapContent, wrapContent).apply {
            topMargin = context.dip(16)
        })
        // The spacer and both buttons link to each other in both directions, forming a horizontal
        // chain. Both buttons have width 0, so they share the leftover width equally; in a 400dp
        // row each button gets (400 − 20) / 2 = 190dp.
        buttonContainer.addView(centerView, ConstraintLayout.LayoutParams(context.dip(20), 1).apply {
            leftToRight = closeButton.id
            rightToLeft = memberButton.id
        })
        buttonContainer.addView(closeButton, ConstraintLayout.LayoutParams(0, wrapContent).apply {
            leftToLeft = constraintParentId
            rightToLeft = centerView.id
        })
        // Height 0 with top and bottom tied to the close button makes this button exactly as tall
        // as the close button, whose height comes from its text plus 12dp and 16dp of padding.
        buttonContainer.addView(memberButton, ConstraintLayout.LayoutParams(0, 0).apply {
            rightToRight = constraintParentId
            leftToRight = centerView.id
            topToTop = closeButton.id
            bottomToBottom = closeButton.id
        })

        container.addView(buttonContainer, LinearLayout.LayoutParams(matchParent, wrapContent).apply {
            topMargin = context.dip(26)
            bottomMargin = context.dip(48)
            leftMargin = context.dip(40)
            rightMargin = context.dip(40)
        })

        // Logged every time this method builds the content, separately from the click event.
        WRBusCollect.logPerformance("paint_eink_pay_exposure", 0L, 0L)
        return container
    }
}
