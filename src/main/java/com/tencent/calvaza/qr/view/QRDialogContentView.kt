/*
 * Builds a fixed-width, rounded, bordered dialog body with this vertical stack: a title, a
 * subtitle, a 206dp square slot, optional info lines, a spacer and a row of action buttons. The
 * image, a loading overlay, a fail mask, a fail message and a retry button are all layered onto
 * that same square slot, and the public methods switch which of them is visible. The loading
 * overlay starts visible, so a new instance opens in the loading state until a caller hides it.
 * Callers fill the image through the public imageView and add actions with createButton.
 */
package com.tencent.calvaza.qr.view

import android.content.Context
import android.graphics.Typeface
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.qmuiteam.qmui.kotlin.alignParent4
import com.qmuiteam.qmui.kotlin.alignParentHor
import com.qmuiteam.qmui.kotlin.alignView4
import com.qmuiteam.qmui.kotlin.alignViewHor
import com.qmuiteam.qmui.kotlin.constraintParentId
import com.qmuiteam.qmui.kotlin.matchParent
import com.qmuiteam.qmui.kotlin.onClick
import com.qmuiteam.qmui.kotlin.wrapContent
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.tencent.calvaza.fontsize.FontSizeManager
import com.tencent.weread.qr.R
import com.tencent.calvaza.ui._QMUIConstraintLayout
import com.tencent.calvaza.ui.base.WRButton
import com.tencent.calvaza.ui.base.WRTextView
import com.tencent.calvaza.ui.dialog.DialogActionContainer
import com.tencent.calvaza.util.UIUtil

import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.imageView
import org.jetbrains.anko.integer
import org.jetbrains.anko.space
import org.jetbrains.anko.textColor
import org.jetbrains.anko.view

/**
 * Subclasses inherit the whole layout built in init. Views added later in init are drawn above
 * earlier ones, so the overlays stack in creation order.
 */
open class QRDialogContentView(context: Context) : _QMUIConstraintLayout(context) {

    private val loadingContainer:_QMUIConstraintLayout
    private lateinit var loadingView:TextView

    val titleView:WRTextView

    val subTitleView:WRTextView

    val imageView:ImageView

    private val failMask: View

    private val failMessage: WRTextView

    private val retryButton: WRButton

    private val actionContainer:DialogActionContainer

    private val location:View
    val infoView:WRTextView
    val subInfoView: WRTextView
    val spaceView:View

    init {
        backgroundColor = ContextCompat.getColor(context, R.color.white)
        setBorderColor(ContextCompat.getColor(context, R.color.black))
        setBorderWidth(context.dimen(R.dimen.border_width))
        radius = context.dip(16)

        // A freshly constructed view normally has no layout params yet, so a fallback object is
        // created. Width and height are then forced in both cases.
        val layoutParams = this.layoutParams ?: ViewGroup.LayoutParams(
            context.dimen(R.dimen.pay_dialog_width), wrapContent)
        layoutParams.width = context.dimen(R.dimen.pay_dialog_width)
        layoutParams.height = wrapContent
        this.layoutParams = layoutParams

        titleView = ankoView({ WRTextView(it) }, theme = 0) {
            id = QMUIViewHelper.generateViewId()
            textColor = ContextCompat.getColor(context, R.color.black)
            FontSizeManager.fontAdaptive(this) {
                textSize = FontSizeManager.toFontSize(this.context.integer(R.integer.pay_dialog_title_text_size).toFloat())
            }
            typeface = Typeface.DEFAULT_BOLD
        }.lparams {
            alignParentHor()
            topToTop = constraintParentId
            topMargin = dip(25)
        }

        subTitleView = ankoView({ WRTextView(it) }, theme = 0) {
            id = QMUIViewHelper.generateViewId()
            textColor = ContextCompat.getColor(context, R.color.black)
            FontSizeManager.fontAdaptive(this) {
                textSize = FontSizeManager.toFontSize(this.context.integer(R.integer.pay_dialog_sub_title_text_size).toFloat())
            }
            typeface = Typeface.DEFAULT_BOLD
            gravity = Gravity.CENTER_HORIZONTAL
            horizontalPadding = dip(24)
        }.lparams {
            alignParentHor()
            topToBottom = titleView.id
            topMargin = dip(5)
        }

        // This one size is shared by the slot and by every overlay aligned to it, so they all
        // cover exactly the same square.
        val size = dip(206)

        // ids are generated up front so each view can constrain to the one created after it
        val infoId = QMUIViewHelper.generateViewId()
        val subInfoId = QMUIViewHelper.generateViewId()
        val spaceId = QMUIViewHelper.generateViewId()
        val buttonId = QMUIViewHelper.generateViewId()
        // An empty placeholder that reserves the square slot in the vertical chain. The image and
        // overlays align to its bounds instead of taking part in the chain themselves.
        location = view {
            id = QMUIViewHelper.generateViewId()
            visibility = View.VISIBLE
        }.lparams(width = size, height = size) {
            topToBottom = subTitleView.id
            topMargin = dip(17)
            alignParentHor()
            // This refers to infoView before that view exists, which works only because infoId was
            // generated above.
            bottomToTop = infoId
            bottomMargin = dip(17)
        }

        infoView = ankoView({ WRTextView(it) }, theme = 0) {
            id = infoId
            FontSizeManager.fontAdaptive(this) {
                textSize = FontSizeManager.toFontSize(14f)
            }
            typeface = Typeface.DEFAULT_BOLD
            // Hidden until showInfo receives non-blank text.
            visibility = View.GONE
            horizontalPadding = dip(24)
        }.lparams {
            topToBottom = location.id
            alignParentHor()
            bottomToTop = subInfoId
        }

        subInfoView = ankoView({ WRTextView(it) }, theme = 0) {
            id = subInfoId
            FontSizeManager.fontAdaptive(this) {
                textSize = FontSizeManager.toFontSize(13f)
            }
            visibility = View.GONE
            // Only 1dp of side padding here, compared with 24dp on infoView, so the sub-info line
            // can run almost to the dialog edges.
            horizontalPadding = dip(1)
        }.lparams {
            topToBottom = infoId
            alignParentHor()
            bottomToTop = spaceId
        }

        // A fixed-height gap between the info lines and the buttons. showInfo changes its height
        // between 26dp and 15dp.
        spaceView = space {
            id = spaceId
        }.lparams(width = 1, height = dip(26)) {
            topToBottom = subInfoId
            bottomToTop = buttonId
        }

        // Being bottom-constrained to the parent closes the chain, so the dialog's wrap-content
        // height is the sum of the whole stack.
        actionContainer = ankoView({ DialogActionContainer(it) }, theme = 0) {
            id = buttonId
        }.lparams(width = matchParent, height = wrapContent) {
            topToBottom = spaceId
            bottomToBottom = constraintParentId
        }


        // FIT_XY stretches any bitmap to the 206dp square, ignoring its aspect ratio. The view
        // stays hidden until a caller shows it.
        imageView = imageView {
            visibility = View.GONE
            scaleType = ImageView.ScaleType.FIT_XY
        }.lparams(width = size, height = size) {
            alignView4(location.id)
        }

        // No visibility is set here, so the container is visible from construction. Its text is
        // centred in the slot by constraining it to all four parent edges.
        loadingContainer = ankoView({ _QMUIConstraintLayout(it) }, theme = 0) {
            loadingView = ankoView({ WRTextView(it) }, theme = 0) {
                FontSizeManager.fontAdaptive(this) {
                    textSize = FontSizeManager.toFontSize(15f)
                }
                typeface = Typeface.DEFAULT_BOLD
                text = "\u52a0\u8f7d\u4e2d\u2026"
            }.lparams {
                alignParent4()
            }
        }.lparams(width = size, height = size) {
            alignView4(location.id)
        }


        // Created after the image and the loading overlay, so it draws on top of both and dims the
        // slot while an error is shown.
        failMask = view {
            backgroundColor = ContextCompat.getColor(context, R.color.white_8)
            visibility = View.GONE
        }.lparams(width = size, height = size) {
            alignView4(location.id)
        }

        // Reserved for the retry button, so that the message above it can constrain its bottom to
        // it before the button is created.
        val textId = QMUIViewHelper.generateViewId()
        failMessage = ankoView({ WRTextView(it) }, theme = 0) {
            // Gets its own new id. textId belongs to the retry button.
            id = QMUIViewHelper.generateViewId()
            textColor = ContextCompat.getColor(context, R.color.black)
            FontSizeManager.fontAdaptive(this) {
                textSize = FontSizeManager.toFontSize(17f)
            }
        }.lparams {
            // Horizontally centred on the slot and pinned to its top, with the bottom pointing at
            // the retry button 14dp below.
            alignViewHor(location.id)
            topToTop = location.id
            bottomToTop = textId
            bottomMargin = dip(14)
            verticalChainStyle = ConstraintLayout.LayoutParams.CHAIN_PACKED
        }

        retryButton = ankoView({ WRButton(it) }, theme = 0) {
                id = textId
                setTextColor(ContextCompat.getColorStateList(context, R.color.eink_s_normal_text_color))
                FontSizeManager.fontAdaptive(this) {
                    textSize = FontSizeManager.toFontSize(16f)
                }
                gravity = Gravity.CENTER
                background = UIUtil.DrawableTools.getCommonButtonBackgroundDrawable(this.context, true, dip(8))
                visibility = View.GONE

            }
            .lparams(width = dip(160), height = dip(44)) {
                // Centred in the slot on all four sides. The message above is attached to it
                // through textId.
                alignView4(location.id)
                verticalChainStyle = ConstraintLayout.LayoutParams.CHAIN_PACKED
            }
    }

    /**
     * Each call appends one more button. Nothing here removes buttons, so calling it twice with
     * the same label shows two buttons. The default action does nothing on click.
     */
    fun createButton(buttonInfo:String,onClickAction: () -> Unit = {}) {
        val button = DialogActionContainer.createSingleLineButton(context)
        button.text = buttonInfo
        button.onClick { onClickAction() }
        actionContainer.addButton(button)
    }

    /**
     * The image and the error overlays are hidden first, so only the loading text occupies the
     * slot.
     */
    fun showLoading() {
        imageView.visibility = View.GONE
        hideError()
        loadingContainer.visibility = View.VISIBLE
        loadingView.visibility = View.VISIBLE
    }

    /**
     * Leaves imageView hidden. The caller must make it visible after loading succeeds.
     */
    fun hideLoading() {
        loadingContainer.visibility = View.GONE
        loadingView.visibility = View.GONE
    }

    /**
     * Hides loading, but does not hide imageView. The mask drawn above it dims whatever is there.
     * setOnClickListener replaces any earlier retry listener instead of adding one more.
     */
    fun showError(message: String, button: String, onClick: View.OnClickListener) {
        hideLoading()
        failMask.visibility = View.VISIBLE
        failMessage.visibility = View.VISIBLE
        retryButton.visibility = View.VISIBLE
        failMessage.text = message
        retryButton.text = button
        retryButton.setOnClickListener(onClick)
    }

    /**
     * Resolves both string resources, then delegates to the String overload. An invalid id throws
     * Resources.NotFoundException from getString.
     */
    fun showError(messageId: Int, buttonId: Int, onClick: View.OnClickListener) {
        showError(context.getString(messageId),context.getString(buttonId), onClick)
    }

    fun hideError() {
        failMask.visibility = View.GONE
        failMessage.visibility = View.GONE
        retryButton.visibility = View.GONE
    }

    /**
     * Blank means empty or whitespace-only, and hides that line. For example, showInfo("Paid")
     * shows info, hides sub-info through the default "" and keeps the gap at 26dp. showInfo(" ")
     * hides both lines and shrinks the gap to 15dp.
     */
    fun showInfo(info:CharSequence,subInfo: CharSequence = "") {
        if(info.isBlank()) {
            infoView.visibility = View.GONE
        }else {
            infoView.text = info
            infoView.visibility = View.VISIBLE
        }

        if(subInfo.isBlank()) {
            subInfoView.visibility = View.GONE
        }else {
            subInfoView.text = subInfo
            subInfoView.visibility = View.VISIBLE
        }
        if(infoView.visibility == View.GONE && subInfoView.visibility == View.GONE) {
            // The params are reassigned rather than only mutated, because setLayoutParams requests
            // a new layout. Without it, the changed height would not be applied until some other
            // layout pass.
            spaceView.layoutParams = spaceView.layoutParams.apply { height = context.dip(15) }
        }else {
            spaceView.layoutParams = spaceView.layoutParams.apply { height = context.dip(26) }
        }
    }
}
