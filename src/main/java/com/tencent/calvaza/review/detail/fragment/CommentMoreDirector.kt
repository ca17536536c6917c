/*
 * Drives the "more replies" row of the comment list. Render sets the text, arrow rotation and
 * margin by whether the module jumps to a full list or unfolds in place, and hides the divider on
 * the list tail. A click on the row hands the last rendered module to unfoldCallback, and init
 * sets the pressed-state colours.
 */
package com.tencent.calvaza.review.detail.fragment

import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import butterknife.BindView
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.singlereviewservice.comment.MoreCommentViewModule
import com.tencent.calvaza.ui.toStateList
import com.tencent.calvaza.util.DrawUtils

class CommentMoreDirector(root: View, unfoldCallback: (MoreCommentViewModule) -> Unit)
    : ViewDirector(root) {
    @BindView(R.id.comment_list_more_item_tv_msg)
    lateinit var msgTv: AppCompatTextView

    @BindView(R.id.comment_list_more_item_iv_anger)
    lateinit var angerIV: AppCompatImageView

    @BindView(R.id.comment_list_more_item_view_divider)
    lateinit var dividerView: View

    private var mLastModule: MoreCommentViewModule? = null

    init {
        root.background = ColorDrawable(Color.WHITE).toStateList(ColorDrawable(Color.BLACK))
        // Text uses the white colour while pressed and the 50 black colour in every other state.
        msgTv.setTextColor(ColorStateList(
                arrayOf(intArrayOf(android.R.attr.state_pressed), intArrayOf()),
                intArrayOf(ContextCompat.getColor(context, com.tencent.qbar.R.color.white), ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.config_color_50_pure_black))
        ))
        setOnClickListener {
            mLastModule?.let(unfoldCallback)
        }
    }

    fun render(module: MoreCommentViewModule) {
        // Skips the work when the module equals the last rendered one, so a repeated bind leaves
        // the views as they are.
        if (mLastModule == module) {
            return
        }
        mLastModule = module
        // Jump mode keeps the arrow unrotated at zero margin; unfold mode turns it 90 degrees with
        // a 2dp left margin.
        if (module.isJump) {
            msgTv.text = "查看全部${module.unfoldCount}个回复"
            angerIV.rotation = 0f
            angerIV.setMarginLeft(0)
        } else {
            msgTv.text = "展开更多${module.unfoldCount}个回复"
            angerIV.rotation = 90f
            angerIV.setMarginLeft(IMAGE_ROTATED_MARGIN)
        }

        dividerView.visibility = if (module.isListTail) View.GONE else View.VISIBLE
    }
    companion object {
        /**
         * 2dp converted to pixels once, when the companion first loads.
         */
        private val IMAGE_ROTATED_MARGIN = DrawUtils.dip2px(2f)
    }
}
