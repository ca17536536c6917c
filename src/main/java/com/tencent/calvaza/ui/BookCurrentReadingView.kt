/*
 * Shows a row of friend avatars followed by one line of text giving how many people are reading or
 * listening to a book. render works out how many avatars to show (at most 4) and builds the count
 * text. If the text is empty, render hides the whole view. It then stores the text's measured
 * width and fills the avatar list through drawAvatar. onMeasure reads that stored width to cap the
 * avatar list, so the cap only matches the text after render has run. setVerticalStyle changes the
 * layout and the text prefix, and the prefix only takes effect on the next render.
 */
package com.tencent.calvaza.ui

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible

import com.qmuiteam.qmui.arch.h
import com.tencent.calvaza.model.domain.BookRelatedUser
import com.tencent.calvaza.readingstatservice.model.BookRelated
import com.tencent.calvaza.ui.avatar.CollapseAvatarsView
import com.tencent.calvaza.ui.imgloader.ImageFetcher
import com.tencent.calvaza.util.WRUIUtil

import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.singleLine
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView

class BookCurrentReadingView @JvmOverloads constructor(
        context: Context, attributeSet: AttributeSet? = null)
    : _WRLinearLayout(context, attributeSet) {

    private var bookRelated: BookRelated? = null
    private var imageFetcher: ImageFetcher? = null
    private var showAvatarCount: Int = 0

    private val mAvatarListViewRightMargin = h.b(context, 6)

    private var mAvatarListView: CollapseAvatarsView
    val mReadingFriendView: TextView

    /**
     * Pixel width of the count text, measured in render; it stays 0 before the first render, so
     * the avatar list can then take the whole width minus its margin.
     */
    private var mReadingCountTextViewWidth: Float = 0f
    /**
     * Put before the count when some readers have no avatar shown; setVerticalStyle replaces it.
     */
    private var mConcatString = "等"

    /**
     * 点击控件且头像列表可见时的回调
     */
    var onClickAvatarListView: (() -> Unit)? = null

    /**
     * 头像列表可见时，点击控件才会触发 onClickAvatarListView
     */
    val ifClickAvatarToGo: Boolean get() = mAvatarListView.visibility == View.VISIBLE

    companion object {
        private val TAG = BookCurrentReadingView::class.java.simpleName
    }

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        setChangeAlphaWhenPress(true)
        setChangeAlphaWhenDisable(false)

        // The list starts hidden; drawAvatar shows it only when showAvatarCount is above 0.
        mAvatarListView = ankoView({ CollapseAvatarsView(it) }, theme = 0) {
            setStrategy(0)
            setCollapseAlways(false)
            setAvatarSize(h.a(context, R.dimen.avatar_size_20))
            visibility = View.GONE
        }.lparams {
            rightMargin = mAvatarListViewRightMargin
        }

        mReadingFriendView = textView {
            textSize = 13f
            textColor = ContextCompat.getColor(context, R.color.config_color_gray_4)
            singleLine = true
            ellipsize = TextUtils.TruncateAt.END
        }.lparams {
            topMargin = h.b(context, -1)
        }

        // A click does nothing while the avatar list is hidden, because ifClickAvatarToGo checks
        // its visibility.
        setOnClickListener {
            if (ifClickAvatarToGo) {
                onClickAvatarListView?.invoke()
            }
        }
    }

    /**
     * Shows the list first and hides it again only when showAvatarCount is 0 or less. Avatars are
     * added from index min(showAvatarCount, size) - 1 down to 0; for example, a count of 4 with 2
     * avatars adds index 1 and then index 0. An avatar type of 1 is passed as the boolean flag.
     */
    private fun drawAvatar(bookRelated: BookRelated?, showAvatarCount: Int,
                           imageFetcher: ImageFetcher) {
        mAvatarListView.visibility = View.VISIBLE
        if (showAvatarCount > 0) {
            mAvatarListView.recycle()
            val avatars = bookRelated?.avatars?.size ?: 0
            if (avatars <= 0) {
                return
            }

            for (i in Math.min(showAvatarCount, avatars) - 1 downTo 0) {
                val avatar: BookRelatedUser = bookRelated!!.avatars[i]
                val user = avatar.user
                mAvatarListView.addUserDrawable(user, avatar.type == 1)
            }
            mAvatarListView.requestLayout()
            mAvatarListView.invalidate()
        } else {
            mAvatarListView.visibility = View.GONE
        }
    }

    /**
     * Same reverse-order filling as drawAvatar, but on the given view and without changing its
     * visibility.
     */
    private fun setAvatars2(avatarView: CollapseAvatarsView, bookRelated: BookRelated?, showAvatarCount: Int,
                            imageFetcher: ImageFetcher) {
        avatarView.recycle()
        val avatars = bookRelated?.avatars?.size ?: 0
        if (avatars <= 0) {
            return
        }

        for (i in Math.min(showAvatarCount, avatars) - 1 downTo 0) {
            val avatar: BookRelatedUser = bookRelated!!.avatars[i]
            val user = avatar.user
            avatarView.addUserDrawable(user, avatar.type == 1)
        }
        avatarView.requestLayout()
        avatarView.invalidate()
    }

    /**
     * In horizontal mode the avatar list may use only the width left after the text and its
     * margin. For example, a total of 300 px, text of 80 px and a margin of 12 px give 208. In
     * vertical mode it gets the full width. The cap is set before super.onMeasure so the children
     * are measured with it.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val totalWidth = MeasureSpec.getSize(widthMeasureSpec)
        var avatarMaxWidth = totalWidth

        if (orientation == HORIZONTAL) {
            avatarMaxWidth = totalWidth - mReadingCountTextViewWidth.toInt() - mAvatarListViewRightMargin
        }

        mAvatarListView.maxWidth = avatarMaxWidth

        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    /**
     * 渲染头像布局和读书回数
     *
     * @param isListen 是否是听书
     */
    fun render(bookRelated: BookRelated?, readingCount: Int, imageFetcher: ImageFetcher, isListen: Boolean = false) {
        // Limits unRepeatUserCount to the range 0..4; a null bookRelated or a count of 0 or less
        // gives 0.
        val userCount = if (bookRelated != null && bookRelated.unRepeatUserCount > 4) 4
        else if (bookRelated != null && bookRelated.unRepeatUserCount > 0) {
            bookRelated.unRepeatUserCount
        } else 0
        val showAvatarCount = userCount

        val stringBuilder = StringBuilder()
        // A count of 0 or less leaves the text empty. With userCount from 1 to readingCount - 1
        // the text is prefix + count + "人", for example 3 and 10 give "等10人阅读". With userCount 0
        // there is no prefix. When userCount is at least readingCount, only the verb is shown, for
        // example 4 and 4 give "阅读".
        if (readingCount > 0) {
            if (userCount in 1..(readingCount - 1)) {
                stringBuilder.append(mConcatString)
                stringBuilder.append(WRUIUtil.formatNumberToTenThousand(readingCount.toLong()) + "人")
            } else if (userCount == 0) {
                stringBuilder.append(WRUIUtil.formatNumberToTenThousand(readingCount.toLong()) + "人")
            }
            stringBuilder.append(if (isListen) "收听" else "阅读")
        }

        mReadingFriendView.text = stringBuilder
        mReadingFriendView.isVisible = !mReadingFriendView.text.isNullOrEmpty()
        // The whole view hides when there is no text, even if avatars exist.
        isVisible = !mReadingFriendView.text.isNullOrEmpty()
        // Measured with the current paint, so setTextSize after render leaves this width out of
        // date until the next render.
        mReadingCountTextViewWidth = mReadingFriendView.paint.measureText(stringBuilder.toString())

        this.imageFetcher = imageFetcher
        this.bookRelated = bookRelated
        this.showAvatarCount = showAvatarCount
        drawAvatar(bookRelated, showAvatarCount, imageFetcher)

    }


    fun setAvatarAlpha(alpha: Float) {
        mAvatarListView.alpha = alpha
    }

    /**
     * 自定义头像列表和文案的显示样式
     *
     * @param styleFunc 自定义样式
     */
    fun setAvatarsViewStyle(styleFunc: (avatarListView: CollapseAvatarsView, friendTextView: TextView) -> Unit) {
        // Gives styleFunc direct access to both child views, so any change it makes stays in
        // place.
        styleFunc(mAvatarListView, mReadingFriendView)
    }

    fun setTextColor(textColor: Int) {
        h.b(mReadingFriendView, textColor)
    }

    fun setTextSize(textSize: Float) {
        mReadingFriendView.textSize = textSize
    }

    /**
     * 设置竖立的样式：
     *      头像下面是“共223人阅读的文案”
     */
    fun setVerticalStyle() {
        // The casts rely on the LinearLayout params set in init. The right margin is cleared
        // because the text is no longer beside the list, and onMeasure then skips its width
        // subtraction.
        orientation = VERTICAL
        (mAvatarListView.layoutParams as LinearLayout.LayoutParams).gravity = Gravity.RIGHT
        (mAvatarListView.layoutParams as LinearLayout.LayoutParams).rightMargin = 0
        (mAvatarListView.layoutParams as LinearLayout.LayoutParams).bottomMargin = h.b(context, 9)
        (mReadingFriendView.layoutParams as LinearLayout.LayoutParams).gravity = Gravity.RIGHT
        mConcatString = "共"
    }
}
