/*
 * Builds a bottom sheet saying that switching a PDF to an e-book is for paid members, with a
 * membership button next to either a close or a trial button. The init block creates every view
 * once, with fixed text, sizes and colors. onCreateContentView then sets the click handlers,
 * places the views in a vertical container and logs an exposure event. canFreeTrail is read only
 * while the button row is laid out, so setCanFreeTrail must be called before the sheet builds its
 * content.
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
import androidx.compose.runtime.internal.StabilityInferred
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

@StabilityInferred(parameters = 0)
class TranslatePdfToEpubBottomSheetBuilder(context: Context) : QMUIBottomSheetBaseBuilder<TranslatePdfToEpubBottomSheetBuilder>(context) {
  private val context: Context
  /**
   * Runs when the membership button is tapped, before the click is logged and the sheet is
   * dismissed; by default it does nothing.
   */
  var buyCardAction = {  }
  /**
   * Runs when the trial button is tapped, before the sheet is dismissed; it can only be reached if
   * canFreeTrail was true when the content was built.
   */
  var trailAction = {  }

  private val container: QMUILinearLayout
  private val title: WRTextView
  private val desc: WRTextView
  private val buttonContainer: QMUIConstraintLayout
  private val closeButton: WRTextView
  private val memberButton: WRTextView
  private val trailButton: WRTextView
  private val centerView: View
  /**
   * Decides whether the trial button or the close button takes the left slot; changing it after
   * onCreateContentView does not alter the sheet already built.
   */
  private var canFreeTrail = false
  private val closeTextColorStateList: ColorStateList

  init {
    this.context = context
    container = QMUILinearLayout(context).apply {
      id = QMUIViewHelper.generateViewId()
      orientation = LinearLayout.VERTICAL
      gravity = Gravity.CENTER_HORIZONTAL
    }

    // The pressed state gives white text, and every other state matches the empty set and gives
    // black; the close and trial buttons share this list.
    closeTextColorStateList = ColorStateList(arrayOf(intArrayOf(android.R.attr.state_pressed), intArrayOf()), intArrayOf(Color.WHITE, Color.BLACK))

    title = WRTextView(context).apply {
      id = QMUIViewHelper.generateViewId()
      textSize = FontSizeManager.toFontSize(26f)
      lineHeight = dip(FontSizeManager.toFontSize(30f))
      textColor = ContextCompat.getColor(context, R.color.config_color_reader_white_03)
      lineHeight = dip(FontSizeManager.toFontSize(30f))
      text = "PDF 切换电子书仅对付费会员开放"
      typeface = Typeface.DEFAULT_BOLD
      gravity = Gravity.CENTER_HORIZONTAL
    }

    desc = WRTextView(context).apply {
      id = QMUIViewHelper.generateViewId()
      textSize = FontSizeManager.toFontSize(15f)
      lineHeight = dip(FontSizeManager.toFontSize(20f))
      textColor = Color.BLACK
      text = "开通付费会员 · 灵活切换阅读模式"
      typeface = Typeface.DEFAULT_BOLD
      gravity = Gravity.CENTER_HORIZONTAL
    }

    buttonContainer = QMUIConstraintLayout(context).apply {
      id = QMUIViewHelper.generateViewId()
    }

    closeButton = WRTextView(context).apply {
      id = QMUIViewHelper.generateViewId()
      textSize = FontSizeManager.toFontSize(17f)
      borderColor = Color.BLACK
      borderWidth = dip(1)
      text = "关 闭"
      gravity = Gravity.CENTER
      typeface = Typeface.DEFAULT_BOLD
      radius = dip(12)
      setTextColor(closeTextColorStateList)
      background = ColorDrawable(Color.WHITE).toStateList(ColorDrawable(Color.BLACK))
    }

    memberButton = WRTextView(context).apply {
      id = QMUIViewHelper.generateViewId()
      textSize = FontSizeManager.toFontSize(17f)
      textColor = Color.WHITE
      backgroundColor = Color.BLACK
      text = "开通付费会员"
      gravity = Gravity.CENTER
      typeface = Typeface.DEFAULT_BOLD
      radius = dip(12)
      setPadding(0, dip(12), 0, dip(16))
    }

    trailButton = WRTextView(context).apply {
      id = QMUIViewHelper.generateViewId()
      textSize = FontSizeManager.toFontSize(17f)
      borderColor = Color.BLACK
      borderWidth = dip(1)
      text = "试 用"
      gravity = Gravity.CENTER
      typeface = Typeface.DEFAULT_BOLD
      radius = dip(12)
      setTextColor(closeTextColorStateList)
      background = ColorDrawable(Color.WHITE).toStateList(ColorDrawable(Color.BLACK))
    }

    // An invisible spacer, 20dp wide and 1px tall, that both side buttons are constrained to,
    // which keeps a fixed gap between them.
    centerView = View(context).apply {
      id = QMUIViewHelper.generateViewId()
    }
  }

  override fun onCreateContentView(bottomSheet: QMUIBottomSheet, rootLayout: QMUIBottomSheetRootLayout, context: Context): View {
    // Listeners are set here rather than in init because they need the bottomSheet instance to
    // dismiss it.
    closeButton.setOnClickListener {
      bottomSheet.dismissForEPaper()
    }

    // The action runs first, then the pay click is logged, then the sheet closes.
    memberButton.setOnClickListener {
      buyCardAction()
      WRBusCollect.logPerformance("translate_eink_pay_click", 0L, 0L)
      bottomSheet.dismissForEPaper()
    }

    trailButton.setOnClickListener {
      trailAction()
      bottomSheet.dismissForEPaper()
    }

    container.addView(title, LinearLayout.LayoutParams(wrapContent, wrapContent).apply {
      topMargin = context.dip(26)
    })

    container.addView(desc, LinearLayout.LayoutParams(wrapContent, wrapContent).apply {
      topMargin = context.dip(16)
    })

    buttonContainer.apply {
      addView(centerView, ConstraintLayout.LayoutParams(context.dip(20), 1).apply {
        // The spacer links to whichever left button is added. For example, with canFreeTrail false
        // it sits between closeButton and memberButton, and trailButton is never attached.
        leftToRight = if(canFreeTrail) trailButton.id else closeButton.id
        rightToLeft = memberButton.id
      })

      if(canFreeTrail) {
        // A size of 0 means match constraints: the button spans from the parent's left edge to the
        // spacer and takes its height from memberButton's top and bottom.
        addView(trailButton, ConstraintLayout.LayoutParams(0, 0).apply {
          leftToLeft = constraintParentId
          rightToLeft = centerView.id
          topToTop = memberButton.id
          bottomToBottom = memberButton.id
        })
      }else {
        addView(closeButton, ConstraintLayout.LayoutParams(0, 0).apply {
          leftToLeft = constraintParentId
          rightToLeft = centerView.id
          topToTop = memberButton.id
          bottomToBottom = memberButton.id
        })
      }
      // Fills the space from the spacer to the right edge; its wrap-content height, including 12dp
      // and 16dp vertical padding, sets the height of the row.
      addView(memberButton, ConstraintLayout.LayoutParams(0, wrapContent).apply {
        rightToRight = constraintParentId
        leftToRight = centerView.id
      })
    }

    // The 40dp side margins inset the row, so both buttons and the 20dp spacer share what width is
    // left.
    container.addView(buttonContainer, LinearLayout.LayoutParams(matchParent, wrapContent).apply {
      topMargin = context.dip(26)
      bottomMargin = context.dip(48)
      leftMargin = context.dip(40)
      rightMargin = context.dip(40)
    })

    // Logged each time the content view is built; it pairs with the pay click event logged in
    // memberButton's listener.
    WRBusCollect.logPerformance("translate_eink_pay_exposure", 0L, 0L)
    return container
  }

  /**
   * Only takes effect if called before onCreateContentView runs, which is when the left button is
   * chosen.
   */
  fun setCanFreeTrail(free: Boolean) {
    this.canFreeTrail = free
  }
}
