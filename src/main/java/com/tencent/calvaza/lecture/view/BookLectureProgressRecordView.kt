/*
 * Builds a tappable card with a round icon on the left, a bold title and a smaller info line in
 * the middle, and a close or arrow icon on the right. Callers fill it through one of three render
 * methods: renderMp shows only the title, render(chapter...) adds a chapter and page line, and
 * render(review...) adds author and title text and can load an avatar. Each render call sets the
 * right icon's drawable again through setImage, and in close mode it routes clicks to
 * onClickCloseIcon. The text views and the right icon copy the card's pressed state, so pressing
 * the card highlights them all.
 */
package com.tencent.calvaza.lecture.view

import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.StateListDrawable
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import com.qmuiteam.qmui.arch.h
import com.qmuiteam.qmui.util.p
import com.tencent.moai.diamond.target.ImageViewTarget
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.model.domain.Chapter
import com.tencent.calvaza.review.model.ReviewWithExtra
import com.tencent.calvaza.ui._WRConstraintLayout
import com.tencent.calvaza.ui.avatar.CircularImageView
import com.tencent.calvaza.ui.base.Drawables
import com.tencent.calvaza.ui.base.WRTextView
import com.tencent.calvaza.ui.imgloader.ImageFetcher
import com.tencent.calvaza.ui.kotlin.getConstraintParentId
import com.tencent.calvaza.ui.kotlin.onClick
import com.tencent.calvaza.util.UIUtil
import com.tencent.calvaza.util.WRUIHelper
import com.tencent.calvaza.util.WRUIUtil
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.imageView

class BookLectureProgressRecordView(context: Context) : _WRConstraintLayout(context) {
    private val imageView: CircularImageView
    private val rightImg: ImageView
    /**
     * This id is created before either text view, because titleView's bottomToTop constraint must
     * point at infoView before infoView exists; infoView then takes this id.
     */
    private val infoViewId: Int
    private val titleView: WRTextView
    private val infoView: WRTextView
    /**
     * Called when the right icon is clicked while it shows the close drawable; while this is null,
     * those clicks do nothing.
     */
    var onClickCloseIcon: (() -> Unit)? = null

    init {
        // The icon's height comes from WRUIHelper.getDrawableHeight, using the icon width and a
        // ratio of 1f; its top and bottom constraints to the parent centre it vertically.
        imageView = ankoView({ CircularImageView(it) }, 0) {
            id = p.a()
            setImageResource(R.drawable.icon_avatar_voice)
            scaleType = ImageView.ScaleType.CENTER_INSIDE
            setBorderColor(ContextCompat.getColor(context, R.color.half_white))
            layoutParams = ConstraintLayout.LayoutParams(h.a(context, R.dimen.lecture_header_lastprogress_icon_width),
                    WRUIHelper.getDrawableHeight(h.a(context, R.dimen.lecture_header_lastprogress_icon_width), 1f)).apply {
                topToTop = getConstraintParentId()
                topMargin = h.a(context, R.dimen.lecture_header_lastprogress_padding_vertical)
                bottomToBottom = getConstraintParentId()
                bottomMargin = h.a(context, R.dimen.lecture_header_lastprogress_padding_vertical)
                leftToLeft = getConstraintParentId()
                leftMargin = h.a(context, R.dimen.lecture_header_lastprogress_padding_left)
            }
        }
        rightImg = imageView {
            val rightImgId = View.generateViewId()
            id = rightImgId
            setImage(R.drawable.icon_close)
            background = resources.getDrawable(R.drawable.eink_s_normal_bg_drawable, context.theme)
            // Because the icon copies the parent's state, pressing anywhere on the card shows the
            // white pressed drawable that setImage builds.
            isDuplicateParentStateEnabled = true
            scaleType = ImageView.ScaleType.CENTER_INSIDE
            val padding = h.b(getContext(), 4)
            setPadding(padding, padding, padding, padding)
            layoutParams = ConstraintLayout.LayoutParams(h.a(context, R.dimen.lecture_header_lastprogress_close_width),
                    WRUIHelper.getDrawableHeight(h.a(context, R.dimen.lecture_header_lastprogress_close_width), 1f)).apply {
                topToTop = getConstraintParentId()
                bottomToBottom = getConstraintParentId()
                rightToRight = getConstraintParentId()
                rightMargin = h.a(context, R.dimen.lecture_header_lastprogress_padding_right)
            }
            onClick {
                onClickCloseIcon?.invoke()
            }
            // While the icon itself is touched it stops mirroring the parent's state
            setOnTouchListener(object : View.OnTouchListener {
                override fun onTouch(v: View, event: MotionEvent): Boolean {
                    when (event.action) {
                        MotionEvent.ACTION_DOWN -> {
                            isDuplicateParentStateEnabled = false
                        }
                        MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                            isDuplicateParentStateEnabled = true
                        }
                    }
                    // Returning false does not consume the event, so the click still reaches the
                    // onClick handler.
                    return false
                }
            })
        }
        infoViewId = View.generateViewId()
        titleView = ankoView({ WRTextView(it) }, 0) {
            id = View.generateViewId()
            textSize = WRUIHelper.textSize(context, 15f)
            typeface = Typeface.DEFAULT_BOLD
            setTextColor(ContextCompat.getColorStateList(context, R.color.eink_s_normal_text_color))
            isSingleLine = true
            ellipsize = TextUtils.TruncateAt.END
            isDuplicateParentStateEnabled = true
            // A width of 0 means match constraints, so the title stretches between the left icon
            // and the right icon and is cut off with an ellipsis when it is too long.
            layoutParams = ConstraintLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                leftToRight = imageView.id
                leftMargin = h.a(context, R.dimen.lecture_header_lastprogress_icon_margin_right)
                rightToLeft = rightImg.id
                rightMargin = h.a(context, R.dimen.lecture_header_lastprogress_close_margin_left)
                topToTop = getConstraintParentId()
                bottomToTop = infoViewId
                // The packed chain keeps the title and info line together and centred vertically;
                // when infoView is GONE, as after renderMp, the title alone sits in the centre.
                verticalChainStyle = ConstraintSet.CHAIN_PACKED
            }
        }
        infoView = ankoView({ WRTextView(it) }, 0) {
            id = infoViewId
            textSize = WRUIHelper.textSize(context, 12f)
            typeface = Typeface.DEFAULT_BOLD
            setTextColor(ContextCompat.getColorStateList(context, R.color.eink_s_normal_text_color))
            isSingleLine = true
            ellipsize = TextUtils.TruncateAt.END
            isDuplicateParentStateEnabled = true
            layoutParams = ConstraintLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                // Together with titleView's bottomToTop, this closes the vertical chain. Its left
                // and right edges follow the title, so both lines share the same width.
                topToBottom = titleView.id
                leftToLeft = titleView.id
                rightToRight = titleView.id
                bottomToBottom = getConstraintParentId()
            }
        }
        background = UIUtil.DrawableTools.getCommonButtonBackgroundDrawable(context, true, h.b(context, 12))
    }

    // Normal icon, white pressed icon and half-transparent disabled icon
    private fun ImageView.setImage(normalId: Int) {
        // mutate() on the pressed and disabled copies keeps their tint and alpha from changing
        // other drawables loaded from the same resource.
        val normalDrawable = Drawables.getDrawable(context, normalId)!!
        val pressDrawable = Drawables.getDrawable(context, normalId)!!.mutate()
        pressDrawable.setTint(ContextCompat.getColor(context, com.tencent.calvaza.aidl.R.color.white))
        val disableDrawable = Drawables.getDrawable(context, normalId)!!.mutate()
        disableDrawable.alpha = (255 * 0.5).toInt()
        val stateListDrawable = StateListDrawable()
        // StateListDrawable uses the first state that matches, so the disabled entry comes first
        // and a disabled icon stays half-transparent even while pressed. The empty state set comes
        // last and catches every other case. The alpha works out as 255 * 0.5 = 127.5, which
        // truncates to 127.
        stateListDrawable.addState(intArrayOf(-android.R.attr.state_enabled), disableDrawable)
        stateListDrawable.addState(intArrayOf(android.R.attr.state_pressed), pressDrawable)
        stateListDrawable.addState(intArrayOf(), normalDrawable)
        setImageDrawable(stateListDrawable)
    }

    fun renderMp() {
        titleView.text = "朗读当前阅读位置"
        infoView.visibility = View.GONE
        // The left image is not touched here, so any avatar loaded by an earlier render stays
        // visible.
        rightImg.setImage(R.drawable.icon_close)
        rightImg.onClick {
            onClickCloseIcon?.invoke()
        }
    }

    fun render(chapter: Chapter, shouldShowBelongChapterTitle: Boolean, page: Int, canLocation: Boolean, foward: Boolean) {
        titleView.text = if (canLocation) "朗读当前阅读位置" else "播放上次收听位置"
        // A page of 0 or less adds nothing; for example, page 3 appends " 第3页" after the chapter
        // text.
        val belongPage = if (page > 0) " 第${page}页" else ""
        infoView.isSelected = true
        infoView.text = "${WRUIUtil.getUIChapterString(context, chapter, shouldShowBelongChapterTitle)}$belongPage"
        infoView.visibility = View.VISIBLE
        // In forward mode the icon shows an arrow and its click listener is removed, so tapping it
        // never calls onClickCloseIcon.
        if (foward) {
            rightImg.setImage(R.drawable.icon_cell_arrow)
            rightImg.setOnClickListener(null)
        } else {
            rightImg.setImage(R.drawable.icon_close)
            rightImg.onClick {
                onClickCloseIcon?.invoke()
            }
        }
    }

    fun render(reviewWithExtra: ReviewWithExtra, imageFetcher: ImageFetcher) {
        titleView.text = "播放上次收听位置"
        infoView.isSelected = true
        infoView.text = "${reviewWithExtra.author.name} ${reviewWithExtra.title} "
        infoView.visibility = View.VISIBLE
        val avatar = reviewWithExtra.author?.avatar
        // The avatar is fetched only when the string is not null and not empty; otherwise
        // imageView keeps the image it already has, either the default voice icon or an earlier
        // avatar.
        if (!avatar.isNullOrEmpty()) {
            imageFetcher.getAvatar(reviewWithExtra.author?.avatar, ImageViewTarget(imageView))
        }
        rightImg.setImage(R.drawable.icon_close)
        rightImg.onClick {
            onClickCloseIcon?.invoke()
        }
    }

    /**
     * Setting GONE in hide removes the card from layout entirely, and show brings it back.
     */
    fun show() {
        visibility = View.VISIBLE
    }

    fun hide() {
        visibility = View.GONE
    }
}
