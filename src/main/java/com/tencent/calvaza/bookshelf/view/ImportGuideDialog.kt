/*
 * Builds a full-screen white dialog that explains how to import books, first from a phone and then
 * from a computer. The view objects are created once in the constructor, but they are joined into
 * a tree only in onCreateView. Text and picture rows go into innerContainer, which sits in a
 * ScrollView inside a bordered, rounded card; the card and a close button then go into a
 * ConstraintLayout root. onCreateDialog stretches the window to fill the screen. A feature flag
 * read in onCreateView picks the wording, styling and picture of the phone step.
 */
package com.tencent.calvaza.bookshelf.view

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.StyleSpan
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.LinearLayout.LayoutParams
import android.widget.ScrollView

import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout

import com.qmuiteam.qmui.kotlin.alignParentHor
import com.qmuiteam.qmui.kotlin.dimen
import com.qmuiteam.qmui.kotlin.dip
import com.qmuiteam.qmui.kotlin.onClick
import com.qmuiteam.qmui.layout.QMUIConstraintLayout
import com.qmuiteam.qmui.layout.QMUILinearLayout
import com.qmuiteam.qmui.span.QMUICustomTypefaceSpan
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.tencent.calvaza.feature.FeatureImportPhonePic
import com.tencent.calvaza.font.FontRepo
import com.tencent.calvaza.fragment.app.DialogFragment
import com.tencent.calvaza.ui.base.WRTextView

import moai.feature.Features

/**
 * The context passed to the constructor is used for every view built here, including in the init
 * block, before any fragment lifecycle call.
 */
class ImportGuideDialog(val mContext: Context): DialogFragment() {

    /**
     * These views are built in init and filled in onCreateView; the order of nesting is
     * innerContainer, scrollView, contentView, then rootContainer.
     */
    private val rootContainer: QMUIConstraintLayout
    private val contentView: QMUILinearLayout
    private val scrollView: ScrollView
    private val innerContainer: QMUILinearLayout
    private val phonePicContainer: QMUILinearLayout
    private val macPicContainer: QMUILinearLayout
    private val mCloseBtn: AppCompatImageView

    /**
     * Each view gets a generated id, because the constraint layout params below refer to views by
     * id; contentView's bottom constraint uses mCloseBtn.id.
     */
    init {
        rootContainer = QMUIConstraintLayout(mContext).apply {
            id = QMUIViewHelper.generateViewId()
            setBackgroundColor(Color.WHITE)
        }

        contentView = QMUILinearLayout(mContext).apply {
            id = QMUIViewHelper.generateViewId()
            orientation = QMUILinearLayout.VERTICAL
            gravity = Gravity.CENTER

            // dip(16) gives a rounded corner radius in pixels for the 1dp black border drawn by
            // the layout.
            radius = dip(16)
            setBorderWidth(dip(1))
            setBorderColor(Color.BLACK)
            setPadding(dip(20), dip(20), dip(20), dip(20))
        }

        scrollView = ScrollView(mContext).apply {
            id = QMUIViewHelper.generateViewId()
            overScrollMode = View.OVER_SCROLL_NEVER
            isVerticalScrollBarEnabled = false
        }

        innerContainer = QMUILinearLayout(mContext).apply {
            id = QMUIViewHelper.generateViewId()
            orientation = QMUILinearLayout.VERTICAL
        }

        phonePicContainer = QMUILinearLayout(mContext).apply {
            id = QMUIViewHelper.generateViewId()
            orientation = QMUILinearLayout.VERTICAL
            radius = dip(12)
        }

        macPicContainer = QMUILinearLayout(mContext).apply {
            id = QMUIViewHelper.generateViewId()
            orientation = QMUILinearLayout.VERTICAL
            radius = dip(12)
        }

        mCloseBtn = AppCompatImageView(mContext).apply {
            id = QMUIViewHelper.generateViewId()
            setImageResource(com.tencent.weread.qr.R.drawable.close_btn_bg)
        }
    }

    /**
     * Adjusts the window of the dialog that the base class creates, before any content is
     * attached.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)

        // The window can be null, and then the dialog is returned unchanged.
        dialog.window?.let { window ->
            window.decorView.setPadding(0, 0, 0, 0)

            // Fullscreen plus no-limits lets the window cover the status bar area as well as the
            // screen edges.
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
                    or WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)

            window.setBackgroundDrawable(ColorDrawable(Color.WHITE))
            // The size is set in code so the window fills the screen instead of wrapping the
            // content.
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT)
        }

        return dialog
    }

    /**
     * Reads the flag, appends six rows to innerContainer in display order, wires the close button
     * and attaches the card and the button to the root with constraints.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Any failure, including the result not being a Boolean, falls back to false, so the old
        // guide is shown.
        val isOpenImport: Boolean = try {
            Features.get(FeatureImportPhonePic::class.java) as Boolean
        } catch (e: Throwable) {
            false
        }

        // 内容容器
        innerContainer.addView(WRTextView(mContext).apply {
            id = QMUIViewHelper.generateViewId()

            setText("从手机中导入")
            setTypeface(Typeface.DEFAULT_BOLD)
            // Sizes are given in pixels through dip(), so the text scales with screen density but
            // not with the user's font scale.
            setTextSize(TypedValue.COMPLEX_UNIT_PX, dip(19f).toFloat())
            includeFontPadding = false
        })

        // Either font may not be loaded yet, so both can be null; each span below is applied only
        // when its font is present.
        val appTypeFace: Typeface? = FontRepo.getTypefaceIfReady("source_han_sans_cn_regular.ttf")
        val boldFace: Typeface? = FontRepo.getTypefaceIfReady("source_han_sans_cn_regular-Heavy.otf")

        innerContainer.addView(WRTextView(mContext).apply {
            id = QMUIViewHelper.generateViewId()

            setText(
                SpannableStringBuilder("打开手机版微信读书 App  ").apply {
                    // Each styled piece is recorded by the builder length before and after the
                    // append, so the span covers exactly that text. For example, the arrow spans
                    // [n, n+1).
                    val start1 = length
                    append("→")
                    val end1 = length
                    if (appTypeFace != null) {
                        setSpan(QMUICustomTypefaceSpan("syht", appTypeFace), start1, end1, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                    }
                    append(" ")

                    // 【书架】→【+】
                    val start = length
                    append("【书架】")
                    val end = length
                    setSpan(StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                    append(" ")

                    val start2 = length
                    append("→")
                    val end2 = length
                    if (appTypeFace != null) {
                        setSpan(QMUICustomTypefaceSpan("syht", appTypeFace), start2, end2, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                    }
                    append(" ")

                    val start3 = length
                    // With the flag on, the target label reads 【导入】; with it off, it reads 【+】.
                    if (isOpenImport) {
                        append("【导入】")
                    } else {
                        append("【+】")
                    }
                    val end3 = length
                    // A plain bold style is used when the flag is on or the heavy font is missing.
                    // Only the old 【+】 label gets the custom heavy typeface.
                    if (isOpenImport || boldFace == null) {
                        setSpan(StyleSpan(Typeface.BOLD), start3, end3, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                    } else {
                        setSpan(QMUICustomTypefaceSpan("syht-Bold", boldFace), start3, end3, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                    }
                }
            )
            setTextSize(TypedValue.COMPLEX_UNIT_PX, dip(14f).toFloat())
            includeFontPadding = false
        }, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
            topMargin = dip(6)
        })

        phonePicContainer.addView(AppCompatImageView(mContext).apply {
            id = QMUIViewHelper.generateViewId()

            // The picture matches the label chosen above, so text and image always come from the
            // same flag value.
            if (isOpenImport) {
                setImageResource(com.tencent.calvaza.eink.R.drawable.icon_guide_phone)
            } else {
                setImageResource(com.tencent.calvaza.eink.R.drawable.icon_guide_phone_old)
            }
            // adjustViewBounds lets a match-parent-width image take a height that keeps its aspect
            // ratio.
            adjustViewBounds = true
        }, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))

        // The picture sits in its own 12dp-radius container, so its corners are clipped to round.
        innerContainer.addView(phonePicContainer, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).apply {
            topMargin = dip(12)
        })

        innerContainer.addView(
            WRTextView(mContext).apply {
                id = QMUIViewHelper.generateViewId()

                setText("从电脑中导入")
                setTypeface(Typeface.DEFAULT_BOLD)
                setTextSize(TypedValue.COMPLEX_UNIT_PX, dip(19f).toFloat())
                includeFontPadding = false
            },
            LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).apply {
                topMargin = dip(23)
            }
        )

        innerContainer.addView(WRTextView(mContext).apply {
            id = QMUIViewHelper.generateViewId()
            setText(
                SpannableStringBuilder("在电脑浏览器中打开网址").apply {
                    // Built the same way as the phone instruction: the address and the final label
                    // are always bold, and the arrow takes the regular font only if it is loaded.
                    val boldSpan = StyleSpan(Typeface.BOLD)
                    val start = length
                    append("【transfer.example】")
                    val end = length
                    setSpan(boldSpan, start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                    append(" ")

                    val start2 = length
                    append("→")
                    val end2 = length
                    if (appTypeFace != null) {
                        setSpan(QMUICustomTypefaceSpan("syht", appTypeFace), start2, end2, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                    }
                    append(" ")

                    // 【传书到手机】
                    val start3 = length
                    append("【传书到手机】")
                    val end3 = length
                    setSpan(StyleSpan(Typeface.BOLD), start3, end3, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                }
            )
            setTextSize(TypedValue.COMPLEX_UNIT_PX, dip(14f).toFloat())
            includeFontPadding = false
        }, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).apply {
            topMargin = dip(6)
        })

        macPicContainer.addView(AppCompatImageView(mContext).apply {
            id = QMUIViewHelper.generateViewId()
            setImageResource(com.tencent.calvaza.eink.R.drawable.icon_guide_imac)
            adjustViewBounds = true
        }, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))

        innerContainer.addView(macPicContainer, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).apply {
            topMargin = dip(12)
        })

        // The whole column scrolls inside the card when it is taller than the space left above the
        // close button.
        scrollView.addView(innerContainer, FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT
        ))

        // The close button is the only dismiss control set up here.
        mCloseBtn.onClick {
            dismiss()
        }

        contentView.addView(scrollView)

        rootContainer.addView(
            contentView,
            ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.MATCH_PARENT).apply {
                topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                // The card fills the width between 69dp side margins and runs from 60dp below the
                // top down to 32dp above the close button.
                bottomToTop = mCloseBtn.id
                alignParentHor()
                leftMargin = dip(69)
                rightMargin = dip(69)
                topMargin = dip(60)
                bottomMargin = dip(32)
                // constrainedHeight keeps the card's MATCH_PARENT height inside its top and bottom
                // constraints, so it cannot overlap the button.
                constrainedHeight = true
            }
        )

        rootContainer.addView(
            mCloseBtn,
            ConstraintLayout.LayoutParams(
                dimen(com.tencent.weread.qr.R.dimen.close_btn_size),
                dimen(com.tencent.weread.qr.R.dimen.close_btn_size)
            ).apply {
                // The button is pinned 42dp above the bottom edge, with its size taken from a
                // shared dimension resource.
                bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
                alignParentHor()
                bottomMargin = dip(42.toFloat())
            }
        )

        return rootContainer
    }
}
