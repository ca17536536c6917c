/*
 * Builds a full-screen white dialog that shows a bordered card with a title, a description and a
 * QR code image, plus a close button near the bottom. All views are created as fields from the
 * constructor context. onCreateView then wires the close click, chooses the QR image source and
 * attaches every view to the root container. The QR image is loaded asynchronously from a URL read
 * from a feature setting. If that URL is null, empty or its lookup throws, or if the load fails, a
 * bundled drawable is shown instead.
 */
package com.tencent.calvaza.bookshelf.view

import android.app.Dialog
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager

import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.qmuiteam.qmui.kotlin.alignParent4
import com.qmuiteam.qmui.kotlin.alignParentHor
import com.qmuiteam.qmui.kotlin.constraintParentId
import com.qmuiteam.qmui.kotlin.dimen
import com.qmuiteam.qmui.kotlin.dip
import com.qmuiteam.qmui.kotlin.onClick
import com.qmuiteam.qmui.kotlin.wrapContent
import com.qmuiteam.qmui.layout.QMUIConstraintLayout
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.tencent.calvaza.feature.FeatureBuyLauncherQrCode
import com.tencent.calvaza.fontsize.FontSizeManager
import com.tencent.calvaza.fragment.app.DialogFragment
import com.tencent.calvaza.imgloader.BitmapTarget
import com.tencent.calvaza.imgloader.WRImgLoader
import com.tencent.calvaza.ui.base.WRTextView

import moai.feature.Features

import org.jetbrains.anko.matchParent

class BuyLauncherDialog constructor(val mContext: Context) : DialogFragment() {
    /**
     * The root is the view returned from onCreateView; its white matches the window background set
     * in onCreateDialog.
     */
    private val rootContainer = QMUIConstraintLayout(mContext).apply {
        id = QMUIViewHelper.generateViewId()
        setBackgroundColor(Color.WHITE)
    }

    /**
     * Screen width in pixels, read once and used to lift the card by a fifth of it, e.g. a width
     * of 1080 px gives a 216 px bottom margin.
     */
    val screenWidth = QMUIDisplayHelper.getScreenWidth(mContext)

    /**
     * The card has rounded 16dp corners and a 1dp black border, and its padding keeps the title,
     * description and QR image off that border.
     */
    private val contentView = QMUIConstraintLayout(mContext).apply {
        id = QMUIViewHelper.generateViewId()
        radius = dip(16)
        borderWidth = dip(1)
        borderColor = Color.BLACK
        setPadding(dip(32), dip(21), dip(32), dip(32))
    }
    /**
     * adjustViewBounds lets the height follow the bitmap's aspect ratio once the width is fixed by
     * the constraints added in onCreateView.
     */
    private val qrCodeView = AppCompatImageView(mContext).apply {
        id = QMUIViewHelper.generateViewId()
        adjustViewBounds = true
    }

    private val mCloseBtn = AppCompatImageView(mContext).apply {
        id = QMUIViewHelper.generateViewId()
        setImageResource(com.tencent.weread.qr.R.drawable.close_btn_bg)
    }

    private val titleView = WRTextView(mContext).apply {
        id = QMUIViewHelper.generateViewId()
        // The size is set inside the block passed to FontSizeManager.fontAdaptive, with 27
        // converted through toFontSize rather than used directly.
        FontSizeManager.fontAdaptive(this) {
            setTextSize(FontSizeManager.toFontSize(27f))
        }
        text = "微信扫码"
        includeFontPadding = false
        setTextColor(ContextCompat.getColorStateList(context, com.tencent.qbar.R.color.eink_s_normal_text_color))
        typeface = Typeface.DEFAULT_BOLD
    }

    private val descView = WRTextView(mContext).apply {
        id = QMUIViewHelper.generateViewId()
        FontSizeManager.fontAdaptive(this) {
            setTextSize(FontSizeManager.toFontSize(15f))
        }
        text = "使用微信扫码购买微信读书阅读器"
        includeFontPadding = false
        setTextColor(ContextCompat.getColorStateList(mContext, com.tencent.qbar.R.color.eink_s_normal_text_color))
        typeface = Typeface.DEFAULT_BOLD
        gravity = Gravity.CENTER_HORIZONTAL
    }

    /**
     * Clearing the decor padding and setting MATCH_PARENT on both axes makes the window cover the
     * whole screen, and the two flags hide the status bar and let the layout extend past the
     * screen limits.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState).apply {
            window?.let {
                it.decorView.setPadding(0, 0, 0, 0)
                it.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
                it.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
                it.setBackgroundDrawable(ColorDrawable(Color.WHITE))
                it.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mCloseBtn.onClick {
           dismiss()
        }
        // Any Throwable from the feature lookup is treated the same as having no URL, so the
        // dialog still shows the bundled image.
        val codeUrl: String? = try {
            Features.get(FeatureBuyLauncherQrCode::class.java)
        } catch (ignore: Throwable) {
            null
        }
        if (codeUrl.isNullOrEmpty()) {
            qrCodeView.setImageResource(com.tencent.calvaza.eink.R.drawable.third_generation_qr_code)
        } else {
            // The image view stays empty until a result arrives, because renderPlaceHolder does
            // nothing.
            WRImgLoader.with(mContext).asBitmap().load(codeUrl).into(object : BitmapTarget() {
                override fun renderPlaceHolder(placeHolder: Drawable?) {}

                override fun onLoadFailed(errorDrawable: Drawable?) {
                    super.onLoadFailed(errorDrawable)
                    qrCodeView.setImageResource(com.tencent.calvaza.eink.R.drawable.third_generation_qr_code)
                }

                override fun renderBitmap(bm: Bitmap) {
                    qrCodeView.setImageBitmap(bm)
                }
            })
        }

        // The title is pinned to the top and centred; constrainedWidth keeps long text inside the
        // padded card.
        contentView.addView(titleView, ConstraintLayout.LayoutParams(wrapContent, wrapContent).apply {
            alignParentHor()
            topToTop = constraintParentId
            constrainedWidth = true
        })
        contentView.addView(descView, ConstraintLayout.LayoutParams(wrapContent, wrapContent).apply {
            alignParentHor()
            topToBottom = titleView.id
            topMargin = dip(4)
            constrainedWidth = true
        })

        // The image's side edges are tied to descView, so its width follows the description line,
        // and its bottom is tied to the card so the wrap-content card grows around it.
        contentView.addView(qrCodeView, ConstraintLayout.LayoutParams(matchParent, wrapContent).apply {
            topMargin = dip(18)
            leftToLeft = descView.id
            rightToRight = descView.id
            topToBottom = descView.id
            bottomToBottom = constraintParentId
            constrainedWidth = true
        })

        // alignParent4 centres the card in the root. The bottom margin then shifts it upward,
        // while constrained sizes and the 30dp side margins keep it within the screen.
        rootContainer.addView(contentView, ConstraintLayout.LayoutParams(wrapContent, wrapContent).apply {
            alignParent4()
            bottomMargin = screenWidth / 5
            constrainedHeight = true
            constrainedWidth = true
            leftMargin = dip(30)
            rightMargin = dip(30)
        })

        // The close button is sized from a dimension resource and placed at the bottom centre,
        // 42dp above the root's bottom edge.
        rootContainer.addView(mCloseBtn, ConstraintLayout.LayoutParams(
                dimen(com.tencent.weread.qr.R.dimen.close_btn_size), dimen(com.tencent.weread.qr.R.dimen.close_btn_size)).apply {
            bottomToBottom = constraintParentId
            verticalBias = 1.0f
            alignParentHor()
            bottomMargin = dip(42f)
        })

        return rootContainer
    }
}
