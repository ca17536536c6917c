/*
 * Builds a rounded, shadowed card that shows one of two offers. The book offer has a cover, a
 * title and an author. The membership-card offer has an icon, a formatted title and tip text. Both
 * put an action button and a close button in the same row. Both constructors build the same view
 * tree. A render overload then fills the views and calls updateStyle, which swaps the cover for
 * the icon, moves the title's left anchor and recolors the card. Taps reach the caller through
 * three nullable callbacks, which reset clears. The close button runs playHideAnimation, which
 * hides the card and only then calls onDismiss.
 */
package com.tencent.calvaza.bookshelf.view

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintLayout.LayoutParams.PARENT_ID
import androidx.core.content.ContextCompat

import com.qmuiteam.qmui.d.DisplayHelper
import com.qmuiteam.qmui.d.ResHelper
import com.qmuiteam.qmui.d.ViewHelper
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButtonDrawable
import com.tencent.calvaza.app.RefluxBook
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.feature.membership.FeatureMemberShipReceiveTipsText
import com.tencent.calvaza.membership.model.MemberCardSummary
import com.tencent.calvaza.ui.BookCoverView
import com.tencent.calvaza.ui.UIGlobal
import com.tencent.calvaza.ui.base.WRButton
import com.tencent.calvaza.ui._WRConstraintLayout
import com.tencent.calvaza.ui.appCompatImageView
import com.tencent.calvaza.ui.bookCoverView
import com.tencent.calvaza.ui.wrButton
import com.tencent.calvaza.ui.wrConstraintLayout
import com.tencent.calvaza.ui.wrTextView
import com.tencent.calvaza.util.WRUIUtil
import com.tencent.calvaza.imgloader.CoverTarget
import com.tencent.calvaza.imgloader.Covers
import com.tencent.calvaza.imgloader.WRImgLoader
import com.tencent.calvaza.util.log.osslog.OsslogCollect
import com.tencent.calvaza.util.log.osslog.OsslogDefine

import moai.feature.Features

import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip
import org.jetbrains.anko.padding
import org.jetbrains.anko.wrapContent

class ShelfNotificationView: _WRConstraintLayout {
    /**
     * lateinit because the view is assigned inside a builder lambda, where a val cannot be
     * initialized. The title, author and icon views follow the same rule.
     */
    private lateinit var coverView: BookCoverView
    private val actionButton: WRButton
    private val closeButtonView: ImageView
    private lateinit var bookTitleView: TextView
    private lateinit var bookAuthorView: TextView
    /**
     * A val, because it is assigned from the builder's return value rather than inside a lambda.
     */
    private val bookContainer: ConstraintLayout

    /**
     * Shares the cover's slot in the container. It is hidden at first and shown only by the
     * membership style in updateStyle.
     */
    private lateinit var iconImageView: ImageView

    /**
     * A single drawable, created on first use and kept as the action button's background.
     * updateStyle recolors the button by calling setColor on it instead of replacing the
     * background.
     */
    private val actionButtonBg : QMUIRoundButtonDrawable by lazy {
        QMUIRoundButtonDrawable().apply {
            setColor(ContextCompat.getColor(context, R.color.config_color_75_white))
            setIsRadiusAdjustBounds(true)
        }
    }


    /**
     * Invoked from the end action of playHideAnimation, after the card is GONE and its alpha is
     * back to 1. reset does not invoke it.
     */
    var onDismiss:(()-> Unit)? = null
    /**
     * Fired by taps anywhere on the book container (cover, icon, title or author), not by the
     * action or close buttons.
     */
    var onBookClick:(()-> Unit)? = null
    var onActionButtonClick:(()-> Unit)? = null

    constructor(context: Context): super(context) {
        // updateStyle restores this same color for the book style; the membership style replaces
        // it with a gradient.
        setBackgroundColor(0xFFB6B7B8.toInt())
        setRadiusAndShadow(dimen(R.dimen.member_card_radius),
                dip(UIGlobal.sShadowElevation),
                UIGlobal.sShadowAlpha)
        clipChildren = false
        clipToPadding = false
        // A clickable root consumes touches that miss its children, so those touches do not fall
        // through to views behind the card.
        isClickable = true

        // Both IDs exist before any child is built. The container's right edge names the action
        // button's ID, and the button's right edge names the close button's ID, before those views
        // are created.
        val closeId = ViewHelper.generateViewId()
        val actionButtonId = ViewHelper.generateViewId()


        bookContainer = wrConstraintLayout {
            id = ViewHelper.generateViewId()
            setPadding(dip(16), dip(0), dip(8), dip(0))
            // The cover is fixed at 36x52dp and centered vertically. Its 16dp top and bottom
            // margins make the container at least 52 + 32 = 84dp tall.
            coverView = bookCoverView(2) {
                id = ViewHelper.generateViewId()
            }.lparams(width = dip(36), height = dip(52)) {
                leftToLeft = PARENT_ID
                topToTop = PARENT_ID
                bottomToBottom = PARENT_ID
                topMargin = dip(16)
                bottomMargin = dip(16)
            }
            // Occupies the same left slot as the cover, with 20dp vertical margins; its size comes
            // from the drawable set later.
            iconImageView = appCompatImageView {
                id = ViewHelper.generateViewId()
                visibility = View.GONE
            }.lparams(width = wrapContent, height = wrapContent){
                leftToLeft = PARENT_ID
                topToTop = PARENT_ID
                bottomToBottom = PARENT_ID
                topMargin = dip(20)
                bottomMargin = dip(20)
            }
            val bookTitleId = ViewHelper.generateViewId()
            val bookAuthorId = ViewHelper.generateViewId()

            // Title and author form a packed vertical chain
            bookTitleView = wrTextView {
                id = bookTitleId
                setTextColor(ContextCompat.getColor(context, R.color.config_color_white))
                textSize = 14f
                maxLines = 2
                ellipsize = TextUtils.TruncateAt.END
                setLineSpacing(0f, 1f)
            }.lparams(width = dip(0), height = wrapContent) {
                leftToRight = coverView.id
                leftMargin = dip(12)
                topToTop = PARENT_ID
                bottomToTop = bookAuthorId
                rightToRight = PARENT_ID
                verticalChainStyle = ConstraintLayout.LayoutParams.CHAIN_PACKED
                topMargin = dip(14)
            }
            bookAuthorView = wrTextView {
                id = bookAuthorId
                setTextColor(ContextCompat.getColor(context, R.color.config_color_75_white))
                textSize = 12f
                setSingleLine(true)
                ellipsize = TextUtils.TruncateAt.END
            }.lparams(width = dip(0), height = wrapContent) {
                // Aligning to the title's left edge lets the author follow the title when
                // updateStyle moves it between the cover and the icon.
                leftToLeft = bookTitleId
                topToBottom = bookTitleId
                bottomToBottom = PARENT_ID
                topMargin = dip(2)
                rightToRight = PARENT_ID
                bottomMargin = dip(14)
            }

            setOnClickListener {
                onBookClick?.invoke()
            }
        }.lparams(width = dip(0), height = wrapContent) {
            leftToLeft = PARENT_ID
            topToTop = PARENT_ID
            rightToLeft = actionButtonId
        }

        closeButtonView = appCompatImageView {
            id = closeId
            // The 16dp padding enlarges the tap area around the close icon.
            padding = dip(16)
            setImageDrawable(ResHelper.getDrawable(context, R.drawable.icon_tip_close))
            setOnClickListener {
                // Closing only starts the fade; onDismiss fires when the fade ends.
                playHideAnimation()
            }
        }.lparams(width = wrapContent, height = wrapContent) {
            rightToRight = PARENT_ID
            topToTop = PARENT_ID
            bottomToBottom = PARENT_ID
        }

        actionButton = wrButton(R.style.btn_small) {
            id = actionButtonId
            background = actionButtonBg
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 11f)
            setPadding(dip(14), dip(5), dip(14), dip(5))
            setTextColor(ContextCompat.getColor(context, R.color.config_color_gray_3))
            setOnClickListener {
                onActionButtonClick?.invoke()
            }
        }.lparams(width = wrapContent, height = dip(26)) {
            rightToLeft = closeButtonView.id
            topToTop = PARENT_ID
            bottomToBottom = PARENT_ID
        }

    }

    /**
     * attrs is used only by the superclass constructor. Every child and setting below repeats the
     * single-argument constructor, so a change to the layout must be made in both.
     */
    constructor(context: Context, attrs: AttributeSet?): super(context, attrs) {
        setBackgroundColor(0xFFB6B7B8.toInt())
        setRadiusAndShadow(dimen(R.dimen.member_card_radius),
                dip(UIGlobal.sShadowElevation),
                UIGlobal.sShadowAlpha)
        clipChildren = false
        clipToPadding = false
        isClickable = true

        val closeId = ViewHelper.generateViewId()
        val actionButtonId = ViewHelper.generateViewId()


        bookContainer = wrConstraintLayout {
            id = ViewHelper.generateViewId()
            setPadding(dip(16), dip(0), dip(8), dip(0))
            coverView = bookCoverView(2) {
                id = ViewHelper.generateViewId()
            }.lparams(width = dip(36), height = dip(52)) {
                leftToLeft = PARENT_ID
                topToTop = PARENT_ID
                bottomToBottom = PARENT_ID
                topMargin = dip(16)
                bottomMargin = dip(16)
            }

            iconImageView = appCompatImageView {
                id = ViewHelper.generateViewId()
                visibility = View.GONE
            }.lparams(width = wrapContent, height = wrapContent){
                leftToLeft = PARENT_ID
                topToTop = PARENT_ID
                bottomToBottom = PARENT_ID
                topMargin = dip(20)
                bottomMargin = dip(20)
            }

            val bookTitleId = ViewHelper.generateViewId()
            val bookAuthorId = ViewHelper.generateViewId()
            // Title and author form a packed vertical chain
            bookTitleView = wrTextView {
                id = bookTitleId
                setTextColor(ContextCompat.getColor(context, R.color.config_color_white))
                textSize = 14f
                maxLines = 2
                ellipsize = TextUtils.TruncateAt.END
                setLineSpacing(0f, 1f)
            }.lparams(width = dip(0), height = wrapContent) {
                leftToRight = coverView.id
                leftMargin = dip(12)
                topToTop = PARENT_ID
                bottomToTop = bookAuthorId
                rightToRight = PARENT_ID
                verticalChainStyle = ConstraintLayout.LayoutParams.CHAIN_PACKED
                topMargin = dip(14)
            }
            bookAuthorView = wrTextView {
                id = bookAuthorId
                setTextColor(ContextCompat.getColor(context, R.color.config_color_75_white))
                textSize = 12f
                setSingleLine(true)
                ellipsize = TextUtils.TruncateAt.END
            }.lparams(width = dip(0), height = wrapContent) {
                leftToLeft = bookTitleId
                topToBottom = bookTitleId
                bottomToBottom = PARENT_ID
                topMargin = dip(2)
                rightToRight = PARENT_ID
                bottomMargin = dip(14)
            }

            setOnClickListener {
                onBookClick?.invoke()
            }
        }.lparams(width = dip(0), height = wrapContent) {
            leftToLeft = PARENT_ID
            topToTop = PARENT_ID
            rightToLeft = actionButtonId
        }
        closeButtonView = appCompatImageView {
            id = closeId
            padding = dip(16)
            setImageDrawable(ResHelper.getDrawable(context, R.drawable.icon_tip_close))
            setOnClickListener {
                playHideAnimation()
            }
        }.lparams(width = wrapContent, height = wrapContent) {
            rightToRight = PARENT_ID
            topToTop = PARENT_ID
            bottomToBottom = PARENT_ID
        }

        actionButton = wrButton(R.style.btn_small) {
            id = actionButtonId
            background = actionButtonBg
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 11f)
            setPadding(dip(14), dip(5), dip(14), dip(5))
            setTextColor(ContextCompat.getColor(context, R.color.config_color_gray_3))
            setOnClickListener {
                onActionButtonClick?.invoke()
            }
        }.lparams(width = wrapContent, height = dip(26)) {
            rightToLeft = closeButtonView.id
            topToTop = PARENT_ID
            bottomToBottom = PARENT_ID
        }

    }

    /**
     * Clears only the callbacks. Text, images, style and visibility stay as last rendered.
     */
    fun reset() {
        onDismiss = null
        onBookClick = null
        onActionButtonClick = null
    }
    fun render(refluxBook: RefluxBook) {
        // A reflux book without a book object leaves the card as it was: no style switch, no text
        // and no logging.
        val book = refluxBook.book ?: return
        updateStyle(true)
        WRImgLoader.getInstance().getCover(context, book.cover, Covers.Size.Middle)
                .into(CoverTarget(coverView.getCoverView()))

        bookTitleView.text = book.title
        bookAuthorView.text = book.author
        // Share types 1 and 2 share one label, and type 0 gets another. Each logs the generic show
        // event plus a type-specific one; for example, shareType 0 logs BookShelf_GetBook_Show and
        // BookShelf_GetBook_Show_FreeGet. Every render call therefore counts as a new show. Any
        // other type clears the button text and logs nothing.
        actionButton.text = when(refluxBook.shareType) {
            2, 1 -> {
                OsslogCollect.logReport(OsslogDefine.ShelfStatis.BookShelf_GetBook_Show)
                OsslogCollect.logReport(OsslogDefine.ShelfStatis.BookShelf_GetBook_Show_ShareGet)
                "分享免费领"
            }
            0 -> {
                OsslogCollect.logReport(OsslogDefine.ShelfStatis.BookShelf_GetBook_Show)
                OsslogCollect.logReport(OsslogDefine.ShelfStatis.BookShelf_GetBook_Show_FreeGet)
                "免费领取"
            }
            else -> {""}
        }
    }

    /**
     * Acts only when canReceiveMemberCard is true. Otherwise the card keeps whatever it last
     * showed, style included.
     */
    fun render(memberCardSummary: MemberCardSummary) {
        if (memberCardSummary.canReceiveMemberCard()) {
            updateStyle(false)
            iconImageView.setImageDrawable(ResHelper.getDrawable(context, R.drawable.icon_shelf_infinite_card))
            // The template, an 18sp size converted to pixels, the typeface and totalFreeReadDay
            // all go to the helper, and its result becomes the title.
            bookTitleView.text = WRUIUtil.makeBigSizeSpannableString("送你 %s 天无限卡", DisplayHelper.sp2px(context, 18),0,
                    WRUIUtil.WRTypeface.getTypeFace(WRUIUtil.WRTypeface.Din_Medium), memberCardSummary.totalFreeReadDay)
            // The tip text comes from feature configuration, not from the summary.
            bookAuthorView.text = Features.get(FeatureMemberShipReceiveTipsText::class.java)
            actionButton.text = "免费领取"
        }
    }

    /**
     * true selects the book style and false the membership style. Both render overloads call this
     * before setting text, so visibility and anchoring are right before the text is laid out.
     */
    private fun updateStyle(isBook: Boolean) {
        if (isBook) {
            coverView.visibility = View.VISIBLE
            iconImageView.visibility = View.GONE
            // The layout params are written back only when the anchor actually changes, because
            // assigning layoutParams requests a new layout. Repeated renders of the same kind skip
            // that pass.
            val layoutParams = (bookTitleView.layoutParams as ConstraintLayout.LayoutParams)
            if (layoutParams.leftToRight != coverView.id) {
                layoutParams.leftToRight = coverView.id
                bookTitleView.layoutParams = layoutParams
            }
        } else {
            coverView.visibility = View.GONE
            iconImageView.visibility = View.VISIBLE
            val layoutParams = (bookTitleView.layoutParams as ConstraintLayout.LayoutParams)
            if (layoutParams.leftToRight != iconImageView.id) {
                layoutParams.leftToRight = iconImageView.id
                bookTitleView.layoutParams = layoutParams
            }
        }
        // The book style restores the solid color and the light button. The membership style
        // builds a new left-to-right gradient of two fixed colors on every call and switches the
        // button to white with golden text.
        if (isBook) {
            setBackgroundColor(0xFFB6B7B8.toInt())
            actionButtonBg.setColor(ContextCompat.getColor(context, R.color.config_color_75_white))
            actionButton.setTextColor(ContextCompat.getColor(context, R.color.config_color_gray_3))
        } else {
            background = GradientDrawable().apply {
                orientation  = GradientDrawable.Orientation.LEFT_RIGHT
                colors = intArrayOf(0xFFE0C998.toInt(), 0xFFE6D2A5.toInt())
            }
            actionButtonBg.setColor(ContextCompat.getColor(context, R.color.config_color_white))
            actionButton.setTextColor(ContextCompat.getColor(context, R.color.memberCard_receive_golden_text))
        }

    }

    /**
     * Scale is reset first, so a repeated call still starts from 1. The card grows by 5% over
     * 300ms, and the end action shrinks it back over another 300ms, 600ms in total. Visibility and
     * alpha are not touched, so a card hidden by playHideAnimation must be made visible again by
     * the caller.
     */
    fun playShowAnimation() {
        scaleX = 1f
        scaleY = 1f
        animate()
                .scaleX(1.05f)
                .scaleY(1.05f)
                .setDuration(300)
                .setInterpolator(AccelerateDecelerateInterpolator())
                .withEndAction {
                    animate()
                            .scaleX(1f)
                            .scaleY(1f)
                            .setDuration(300)
                            .setInterpolator(AccelerateDecelerateInterpolator())
                            .start()
                }
                .start()
    }

    /**
     * Fades the card to transparent over 300ms; the end action then finishes the dismissal.
     */
    fun playHideAnimation() {
        animate()
                .alpha(0f)
                .setDuration(300)
                .setInterpolator(AccelerateDecelerateInterpolator())
                .withEndAction {
                    // The card is set GONE before its alpha returns to 1, so it is already removed
                    // when it becomes opaque again. onDismiss runs last, once the view state is
                    // settled.
                    visibility = View.GONE
                    alpha = 1f
                    onDismiss?.invoke()
                }
                .start()
    }

    companion object {
        /**
         * 100dp converted to pixels, computed once when the companion object is first accessed.
         */
        val BookShelfExtraPaddingBottom = DisplayHelper.dpToPx(100)
    }
}
