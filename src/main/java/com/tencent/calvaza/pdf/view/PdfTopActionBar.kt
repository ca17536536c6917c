/*
 * Builds the PDF reader's horizontal top bar, where a weighted filler pushes a PDF-to-EPUB switch
 * button and a bookshelf button to the right edge. The bar's top padding grows by the status bar
 * height, and children align to the bottom, so the buttons sit below the status area. The switch
 * button starts hidden. refreshButton must be called with the action delegate to set the bookshelf
 * button's added or not-added look and to decide whether the switch button shows. Both buttons
 * share one click listener, so that listener has to tell them apart by view id.
 */
package com.tencent.calvaza.pdf.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout

import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat

import com.qmuiteam.qmui.kotlin.dip
import com.qmuiteam.qmui.kotlin.matchParent
import com.qmuiteam.qmui.kotlin.onClick
import com.qmuiteam.qmui.kotlin.wrapContent
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.tencent.qbar.R
import com.tencent.calvaza.book.BookHelper
import com.tencent.calvaza.fontsize.FontSizeManager
import com.tencent.calvaza.modulecontext.ModuleContext
import com.tencent.calvaza.pdf.PdfActionDelegate
import com.tencent.calvaza.topstatusbar.itemview.TopStatusContainer
import com.tencent.calvaza.ui.ToolBarButton
import com.tencent.calvaza.ui._QMUILinearLayout

import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dimen
import org.jetbrains.anko.view

class PdfTopActionBar @kotlin.jvm.JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : _QMUILinearLayout(context, attrs, defStyle) {

    private val mShelfView: ToolBarButton
    private val mTransEpubView: ToolBarButton

    init {
        orientation = LinearLayout.HORIZONTAL
        // An e-ink launcher uses the fixed top status bar height, and other devices use the system
        // status bar height. The value is added to any existing top padding rather than replacing
        // it.
        val topHeight: Int =
                if (ModuleContext.isEinkLauncher()) TopStatusContainer.TOP_STATUS_BAR_HEIGHT else QMUIStatusBarHelper.getStatusbarHeight(context)
        setPadding(paddingLeft, paddingTop + topHeight, paddingRight, paddingBottom)

        gravity = Gravity.BOTTOM
        onlyShowBottomDivider(0,
                width,
                dip(1),
                ContextCompat.getColor(context, R.color.divider))

        // With weight 1 the filler takes all leftover width. Setting a click handler makes it
        // clickable, so taps on the empty part of the bar are consumed instead of reaching views
        // beneath.
        view {
            onClick { }
        }.lparams(width = matchParent, height = matchParent) {
            weight = 1f
        }

        mTransEpubView = ankoView({ ToolBarButton(it, 0, null) }, theme = 0) {
            id = com.tencent.calvaza.eink.R.id.reader_top_trans
            setText("切换为电子书")
            // The minimum width follows the label's visibility at construction: a visible label
            // gets bottombar_button_minWidth, and a hidden one gets 0.
            val settingButtonHasText = textView.run { visibility == View.VISIBLE }
            minWidth = when {
                settingButtonHasText -> dimen(
                        com.tencent.calvaza.qr.R.dimen.bottombar_button_minWidth
                )
                else -> 0
            }
            FontSizeManager.fontAdaptive(textView) {
                textView.textSize = FontSizeManager.toFontSize(14.0f)
            }
            setStateListImage(com.tencent.calvaza.eink.R.drawable.icon_navigationbar_readmode, com.tencent.calvaza.eink.R.drawable.icon_navigationbar_readmode)
            // Stays hidden until refreshButton confirms the book qualifies.
            visibility = View.GONE
        }.lparams(width = wrapContent, height = wrapContent) {
            rightMargin = dip(8)
            gravity = Gravity.CENTER_VERTICAL
        }

        mShelfView = ankoView({ ToolBarButton(it, 0, null) }, theme = 0) {
            id = com.tencent.calvaza.qr.R.id.reader_top_bookshelf
            setText(context.resources.getString(com.tencent.calvaza.eink.R.string.reader_top_action_bookshelf))
            FontSizeManager.fontAdaptive(textView) {
                textView.textSize = FontSizeManager.toFontSize(14.0f)
            }
            setStateListImage(com.tencent.calvaza.eink.R.drawable.icon_toolbar_bookshelf_add, com.tencent.calvaza.eink.R.drawable.icon_toolbar_bookshelf_add)
        }.lparams(width = wrapContent, height = wrapContent) {
            rightMargin = dip(8)
            // The shelf button gets 10dp top and bottom margins, while the switch button is
            // instead centered vertically.
            topMargin = dip(10)
            bottomMargin = dip(10)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        ViewCompat.requestApplyInsets(this)
    }

    /**
     * A null delegate leaves both buttons exactly as they were.
     */
    fun refreshButton(handler: PdfActionDelegate?) {
        handler?.let {
            // Both branches show the label and set the same minimum width; only the icon and label
            // text differ.
            if (it.isBookInMyShelf()) {
                mShelfView.run {
                    setStateListImage(com.tencent.calvaza.eink.R.drawable.icon_toolbar_bookshelf_added, com.tencent.calvaza.eink.R.drawable.icon_toolbar_bookshelf_added)
                    textView?.visibility = View.VISIBLE
                    setText(context.resources.getString(com.tencent.calvaza.eink.R.string.added_shelf))
                    minWidth = dimen(
                            com.tencent.calvaza.qr.R.dimen.bottombar_button_minWidth
                    )
                }
            } else {
                mShelfView.run {
                    setText(context.resources.getString(com.tencent.calvaza.eink.R.string.reader_top_action_bookshelf))
                    setStateListImage(com.tencent.calvaza.eink.R.drawable.icon_toolbar_bookshelf_add, com.tencent.calvaza.eink.R.drawable.icon_toolbar_bookshelf_add)
                    textView?.visibility = View.VISIBLE
                    minWidth = dimen(
                            com.tencent.calvaza.qr.R.dimen.bottombar_button_minWidth
                    )
                }
            }

            mTransEpubView.visibility = when {
                // Both conditions must hold, so a null extra or a null flag hides the button.
                BookHelper.isSupportPdf(it.book) && it.getBookExtra()?.showPdf2Epub == true -> View.VISIBLE
                else -> View.GONE
            }
        }
    }

    /**
     * The one listener receives both buttons, distinguished by reader_top_trans and
     * reader_top_bookshelf ids.
     */
    fun setOnItemClickListener(listener: OnClickListener) {
        mShelfView.setOnClickListener(listener)
        mTransEpubView.setOnClickListener(listener)
    }

    fun toggleTransButton(enable: Boolean) {
        // Changes only the enabled state. Visibility remains whatever refreshButton last set.
        mTransEpubView.isEnabled = enable
    }

}
