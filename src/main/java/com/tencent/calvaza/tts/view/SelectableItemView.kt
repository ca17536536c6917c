/*
 * A list row showing a user's round avatar, name and episode count, with a checkmark at the end
 * that setSelect shows or hides. init creates the children in an order that lets later views
 * constrain to earlier ids. render fills the row asynchronously from a user-info request keyed by
 * the pair's first value.
 */
package com.tencent.calvaza.tts.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.StateListDrawable
import android.view.View

import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.a

import com.qmuiteam.qmui.arch.h
import com.qmuiteam.qmui.util.p
import com.tencent.moai.diamond.target.ImageViewTarget
import com.tencent.calvaza.model.domain.LectureVidRank
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.ui.R
import com.tencent.calvaza.ui.avatar.CircularImageView
import com.tencent.calvaza.ui.base.Drawables
import com.tencent.calvaza.ui.base.WRTextView
import com.tencent.calvaza.ui.imgloader.ImageFetcher
import com.tencent.calvaza.ui.kotlin.getConstraintParentId
import com.tencent.calvaza.user.model.UserService
import com.tencent.calvaza.util.WRUIHelper

import org.jetbrains.anko.custom.ankoView

import rx.Observable
import rx.android.schedulers.AndroidSchedulers

class SelectableItemView(context: Context, val imageFetcher: ImageFetcher) : ItemView<Pair<String, LectureVidRank>>(context) {

    private val imageView: CircularImageView
    private val titleView: WRTextView
    private val infoView: WRTextView
    private val checkImageView: AppCompatImageView


    /**
     * The title is constrained to the checkmark's left side, so GONE lets ConstraintLayout
     * collapse the checkmark and widen the title.
     */
    fun setSelect(select: Boolean) {
        if (select) checkImageView.visibility = View.VISIBLE else checkImageView.visibility = View.GONE
    }

    /**
     * The returned subscription is not kept, and that ignored result is what the suppressed lint
     * check reports.
     */
    @SuppressLint("CheckResult")
    override fun render(t: Pair<String, LectureVidRank>, position: Int) {
        // The result is observed on the main thread because the subscriber writes to views.
        WRKotlinService.of(UserService::class.java).getUserInfo(t.first).observeOn(AndroidSchedulers.mainThread())
                .onErrorResumeNext {
                    Observable.empty()
                }.subscribe {
                    imageFetcher.getAvatar(it.avatar, ImageViewTarget(imageView))
                    titleView.text = it.name
                    // The count shown is total minus sold out: totalCount 20 and soldoutTotalCount
                    // 3 give "共 17 集".
                    infoView.text = "共 ${t.second.totalCount - t.second.soldoutTotalCount} 集"
                }
    }

    init {
        h.d(this, h.a(context, R.dimen.dialog_content_padding_horizontal))
        setBackground(a.c(context, com.tencent.calvaza.eink.R.drawable.eink_s_normal_bg_drawable))
        // The id is generated before any view exists so the title can constrain its bottom to the
        // info view, which is created after it.
        val infoViewId = View.generateViewId()
        imageView = ankoView({ CircularImageView(it) }, 0) {
            id = p.a()
        }.also {
            it.layoutParams = ConstraintLayout.LayoutParams(h.b(context, 36), h.b(context, 36)).apply {
                // 0 is ConstraintLayout's parent id, so the avatar sits at the parent's left edge,
                // and the top and bottom constraints center it vertically.
                leftToLeft = 0
                topToTop = getConstraintParentId()
                bottomToBottom = getConstraintParentId()
            }
        }
        // The checkmark is built before the title because the title's right side refers to this
        // view's id.
        checkImageView = ankoView({ AppCompatImageView(it) }, 0) {
            id = View.generateViewId()
            // Checkmark that is white while pressed and half transparent while disabled
            val normalDrawable = Drawables.getDrawable(this.context, R.drawable.icon_checkmark)!!
            val pressDrawable = Drawables.getDrawable(this.context, R.drawable.icon_checkmark, com.tencent.calvaza.aidl.R.color.white)
            val disableDrawable = Drawables.getDrawable(this.context, R.drawable.icon_checkmark)!!.mutate()
            disableDrawable.alpha = (255 * 0.5).toInt()
            setImageDrawable(StateListDrawable().apply {
                addState(intArrayOf(-android.R.attr.state_enabled), disableDrawable)
                addState(intArrayOf(android.R.attr.state_pressed), pressDrawable)
                addState(intArrayOf(), normalDrawable)
            })
            // The checkmark copies the row's state so the pressed and disabled images follow the
            // row. It stays hidden until setSelect(true).
            isDuplicateParentStateEnabled = true
            visibility = View.GONE
        }.also {
            it.layoutParams = ConstraintLayout.LayoutParams(h.a(context, com.tencent.calvaza.eink.R.dimen.font_dialog_checkmark_width), WRUIHelper.getDrawableHeight(h.a(context, com.tencent.calvaza.eink.R.dimen.font_dialog_checkmark_width), 1f)).apply {
                rightToRight = 0
                topToTop = 0
                bottomToBottom = 0
            }
        }
        titleView = ankoView({ WRTextView(it) }, 0) {
            id = View.generateViewId()
            textSize = WRUIHelper.textSize(context, 17f)
            setTextColor(a.b(context, com.tencent.calvaza.eink.R.color.eink_s_normal_text_color))
            isDuplicateParentStateEnabled = true
        }.also {
            // Width 0 stretches the title between the avatar and the checkmark.
            it.layoutParams = ConstraintLayout.LayoutParams(0, -2).apply {
                leftToRight = imageView.id
                leftMargin = com.qmuiteam.qmui.arch.h.b(context, 16)
                rightToLeft = checkImageView.id
                topToTop = getConstraintParentId()
                bottomToTop = infoViewId
                // 2 is the packed chain style, so the title and info lines stay together as a pair
                // centered vertically.
                verticalChainStyle = 2
            }
        }
        infoView = ankoView({ WRTextView(it) }, 0) {
            id = infoViewId
            textSize = WRUIHelper.textSize(context, 12f)
            setTextColor(a.b(context, com.tencent.calvaza.eink.R.color.eink_s_normal_text_color))
            isDuplicateParentStateEnabled = true
        }.also {
            it.layoutParams = ConstraintLayout.LayoutParams(0, -2).apply {
                // The info view shares the title's left and right edges, so both lines have the
                // same width.
                leftToLeft = titleView.id
                rightToRight = titleView.id
                topToBottom = titleView.id
                topMargin = com.qmuiteam.qmui.arch.h.b(context, 3)
                bottomToBottom = getConstraintParentId()
            }
        }
    }
}
