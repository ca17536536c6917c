/*
 * Draws the like icon and count for a comment row and reports taps. render remembers the last
 * liked flag and count and updates views only when one of them changes. A tap passes mLastLiked,
 * the state shown before the tap, and the owner decides the new state.
 */
package com.tencent.calvaza.review.detail.fragment

import android.graphics.Color
import android.util.TypedValue
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import butterknife.BindView
import com.qmuiteam.qmui.kotlin.dip
import com.tencent.calvaza.eink.R
import org.jetbrains.anko.modifyConstraintLayoutParam

class CommentItemLikeDirector(root: View, private val fontSizeFollowReader: Int = 17,
                              likeClickListener: (likedBeforeClick: Boolean) -> Unit):
        ViewDirector(root) {

    companion object {
        const val RES_ID_LIKED = R.drawable.icon_comment_area_like_selected
        const val RES_ID_NOT_LIKED = R.drawable.icon_comment_area_like
    }

    @BindView(R.id.comment_list_normal_item_tv_like_count)
    lateinit var likeCntTv: AppCompatTextView
    @BindView(R.id.comment_list_normal_item_iv_like)
    lateinit var likeIv: AppCompatImageView

    /**
     * Both start at their zero values, so a first render(false, 0) changes no view and the
     * layout-file state remains.
     */
    private var mLastCnt = 0
    private var mLastLiked: Boolean = false
    init {
        likeCntTv.typeface = numTextTypeFace
        setOnClickListener {
            likeClickListener.invoke(mLastLiked)
        }
        refreshFontSize()
    }

    fun refreshFontSize() {
        // Sizes are in pixels: the count is 4 dip smaller and the icon 1 dip narrower than
        // fontSizeFollowReader. The default of 17 is raw pixels, whereas CommentItemDirector
        // passes dip(17).
        likeCntTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (fontSizeFollowReader - context.dip(4)).toFloat())
        likeIv.modifyConstraintLayoutParam { width = fontSizeFollowReader - context.dip(1) }
    }

    fun render(isLike: Boolean, likeCnt: Int) {
        if (mLastLiked != isLike) {
            mLastLiked = isLike
            // The count colour is reset together with the icon, so it changes only when the liked
            // state flips.
            likeIv.setImageResource(if (mLastLiked) RES_ID_LIKED else RES_ID_NOT_LIKED)
            likeCntTv.setTextColor(Color.BLACK)
            renderNotLikedColor()
        }
        if (mLastCnt != likeCnt) {
            mLastCnt = likeCnt
            // A count below 1 hides the text. For example, 42 shows "42", and 12000 shows "9999+".
            if (likeCnt < 1) {
                likeCntTv.visibility = View.GONE
            } else {
                likeCntTv.text = if (likeCnt > 9999) {
                    "9999+"
                } else {
                    "$likeCnt"
                }
                likeCntTv.visibility = View.VISIBLE
            }
        }
    }

    private fun renderNotLikedColor() {
    }
}
