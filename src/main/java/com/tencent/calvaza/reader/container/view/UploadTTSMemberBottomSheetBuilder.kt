/*
 * Builds the content of a QMUI bottom sheet that offers a paid membership, with a title, a
 * description and a row holding a close button and a member button. All views are created as
 * fields when the builder is constructed, and onCreateContentView is where they get their click
 * handlers and are put together. The close button only dismisses the sheet, while the member
 * button also runs buyCardAction and logs a performance event. The button row is a
 * ConstraintLayout in which a small spacer view sits between the two buttons.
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
import com.tencent.calvaza.ui.base.WRTextView
import com.tencent.calvaza.ui.bottomsheet.dismissForEPaper
import com.tencent.calvaza.ui.toStateList

import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.textColor
import org.jetbrains.anko.wrapContent

class UploadTTSMemberBottomSheetBuilder(private val context: Context): QMUIBottomSheetBaseBuilder<UploadTTSMemberBottomSheetBuilder>(context) {

    /**
     * Read only when the member button is tapped, so assigning it any time before that tap takes
     * effect; the default does nothing.
     */
    var buyCardAction: () -> Unit = {}

    /**
     * Root view returned by onCreateContentView; the title, the description and the button row are
     * stacked vertically in it and centered horizontally.
     */
    private val container = QMUILinearLayout(context).apply {
        id = QMUIViewHelper.generateViewId()
        orientation = LinearLayout.VERTICAL
        gravity = Gravity.CENTER_HORIZONTAL
    }

    private val title = WRTextView(context).apply {
        id = QMUIViewHelper.generateViewId()
        // Sizes are passed through FontSizeManager.toFontSize first, and line heights are then
        // turned from dp into pixels with dip.
        textSize = FontSizeManager.toFontSize(26f)
        lineHeight = dip(FontSizeManager.toFontSize(30f))
        textColor = ContextCompat.getColor(context, R.color.config_color_reader_white_03)
        lineHeight = dip(FontSizeManager.toFontSize(30f))
        text = "\u201c导入书籍\u201d朗读仅对付费会员开放"
        typeface = Typeface.DEFAULT_BOLD
        gravity = Gravity.CENTER_HORIZONTAL
    }

    private val desc = WRTextView(context).apply {
        id = QMUIViewHelper.generateViewId()
        textSize = FontSizeManager.toFontSize(15f)
        lineHeight = dip(FontSizeManager.toFontSize(20f))
        textColor = Color.BLACK
        text = "基于 AI 大模型的语音朗读"
        typeface = Typeface.DEFAULT_BOLD
        gravity = Gravity.CENTER_HORIZONTAL
    }

    private val buttonContainer = QMUIConstraintLayout(context).apply {
        id = QMUIViewHelper.generateViewId()
    }

    /**
     * The pressed state gives white text and every other state gives black; the empty state array
     * matches any state, so it has to stay last.
     */
    private val closeTextColorStateList = ColorStateList(
        arrayOf(
            intArrayOf(android.R.attr.state_pressed),
            intArrayOf()
        ),
        intArrayOf(
            Color.WHITE,
            Color.BLACK
        )
    )

    private val closeButton = WRTextView(context).apply {
        id = QMUIViewHelper.generateViewId()
        this.textSize = FontSizeManager.toFontSize(17f)
        this.borderColor = Color.BLACK
        this.borderWidth = context.dip(1)
        this.text = "关 闭"
        this.setGravity(Gravity.CENTER)
        this.typeface = Typeface.DEFAULT_BOLD
        this.radius = context.dip(12)
        this.setTextColor(closeTextColorStateList)
        // Background comes from toStateList applied to a white and a black drawable, alongside the
        // white and black text colors above.
        this.background = ColorDrawable(Color.WHITE).toStateList(ColorDrawable(Color.BLACK))
    }

    fun setCanFreeTrail(canFreeTrail: Boolean) {
        this.canFreeTrail = canFreeTrail
    }

    private var canFreeTrail: Boolean = false

    private val memberButton = WRTextView(context).apply {
        id = QMUIViewHelper.generateViewId()
        this.textSize = FontSizeManager.toFontSize(17f)
        this.textColor = Color.WHITE
        this.backgroundColor = Color.BLACK
        this.text = "开通付费会员"
        this.setGravity(Gravity.CENTER)
        this.typeface = Typeface.DEFAULT_BOLD
        this.radius = context.dip(12)
        // The member button's height is wrap content, so this 12dp top and 16dp bottom padding
        // sets the height of the row.
        this.setPadding(0, context.dip(12), 0, context.dip(16))
    }

    private val centerView = View(context).apply {
        id = QMUIViewHelper.generateViewId()
    }

    /**
     * Called by the QMUI base builder to get the sheet's view; both click listeners capture the
     * bottomSheet passed in here.
     */
    override fun onCreateContentView(
        bottomSheet: QMUIBottomSheet,
        rootLayout: QMUIBottomSheetRootLayout,
        context: Context
    ): View {
        closeButton.setOnClickListener {
            bottomSheet.dismissForEPaper()
        }
        // The action runs first, then the event is logged, and only after that is the sheet
        // dismissed.
        memberButton.setOnClickListener {
            buyCardAction()
            WRBusCollect.logPerformance("upload_tts_eink_pay_click", 0, 0)
            bottomSheet.dismissForEPaper()
        }
        container.addView(title, LinearLayout.LayoutParams(wrapContent, wrapContent).apply {
            topMargin = context.dip(26)
        })
        container.addView(desc, LinearLayout.LayoutParams(wrapContent, wrapContent).apply {
            topMargin = context.dip(16)
        })

        // This 20dp by 1px spacer links the two buttons into a horizontal chain; both have width
        // 0, so they share what is left equally, for example 140px each in a 300px row with a 20px
        // spacer.
        buttonContainer.addView(
            centerView,
            ConstraintLayout.LayoutParams(context.dip(20), 1).apply {
                leftToRight = closeButton.id
                rightToLeft = memberButton.id
            }
        )

        // Height 0 with top and bottom tied to memberButton makes the close button exactly as tall
        // as the member button.
        buttonContainer.addView(closeButton, ConstraintLayout.LayoutParams(0, 0).apply {
            leftToLeft = constraintParentId
            rightToLeft = centerView.id
            topToTop = memberButton.id
            bottomToBottom = memberButton.id
        })
        buttonContainer.addView(memberButton, ConstraintLayout.LayoutParams(0, wrapContent).apply {
            rightToRight = constraintParentId
            leftToRight = centerView.id
        })
        // The row fills the container's width minus 40dp on each side, with 26dp above it and 48dp
        // below.
        container.addView(buttonContainer, LinearLayout.LayoutParams(matchParent, wrapContent).apply {
            topMargin = context.dip(26)
            bottomMargin = context.dip(48)
            leftMargin = context.dip(40)
            rightMargin = context.dip(40)
        })
        WRBusCollect.logPerformance("upload_tts_eink_pay_click", 0, 0)
        return container
    }
}
