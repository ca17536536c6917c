/*
 * Shows a row of up to four user avatars followed by a one-line count text built by render;
 * setVerticalStyle turns the row into a column. render clamps the avatar count, builds the text,
 * hides the whole view when the text is empty, and stores the text's measured width. In horizontal
 * mode, onMeasure subtracts that width and the avatars' right margin to cap the avatar view's
 * width. A tap anywhere on the view reaches onClickAvatarListView only while the avatars are
 * visible.
 */
package com.tencent.calvaza.bookDetail.view

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.tencent.calvaza.R
import com.tencent.calvaza.readingstatservice.model.BookRelated
import com.tencent.calvaza.ui._QMUILinearLayout
import com.tencent.calvaza.ui.avatar.CollapseAvatarsView
import com.tencent.calvaza.util.WRUIUtil

import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip
import org.jetbrains.anko.singleLine
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView

class BookCurrentReadingView @JvmOverloads constructor(context: Context,
                                                       attrs: AttributeSet? = null)
    : _QMUILinearLayout(context, attrs) {
    /**
     * Also subtracted in onMeasure, so the avatars leave room for the text.
     */
    private val mAvatarListViewRightMargin = dip(6)
    private var mAvatarListView: CollapseAvatarsView
    val mReadingFriendView: TextView
    private var bookRelated: BookRelated? = null
    /**
     * Prefix placed before the count when only some of the friends have avatars; setVerticalStyle
     * swaps in another prefix.
     */
    private var mConcatString: String = "\u7b49"
    private var showAvatarCount: Int = 0
    var onClickAvatarListView: (() -> Unit)? = null
    /**
     * Width in pixels of the last rendered text, read by onMeasure. It stays zero until the first
     * render.
     */
    private var mReadingCountTextViewWidth: Float = 0F



    private fun onAvatarClick(view: View) {
        if(ifClickAvatarToGo) onClickAvatarListView?.invoke()
    }

    val ifClickAvatarToGo: Boolean
        get() = mAvatarListView.visibility == View.VISIBLE

    /**
     * A count of zero hides the avatars, which also makes ifClickAvatarToGo false.
     */
    private fun drawAvatar(bookRelated: BookRelated?, showAvatarCount: Int) {
        mAvatarListView.visibility = View.VISIBLE
        if (showAvatarCount > 0) {
            with(mAvatarListView) {
                setAvatars2(this, bookRelated, showAvatarCount)
            }
        } else {
            mAvatarListView.visibility = View.GONE
        }
    }

    private fun setAvatars2(avatarsView: CollapseAvatarsView, bookRelated: BookRelated?, max: Int){
        avatarsView.recycle()
        val avatarCounts = bookRelated?.getAvatars()?.size ?: 0
        if (avatarCounts <= 0) {
            return
        }

        // Adds the first min(max, count) avatars from last to first. With max 4 and 6 avatars it
        // adds indices 3, 2, 1, 0; a type of 1 sets the second flag.
        for (i in (Math.min(max, avatarCounts) - 1) downTo 0) {
            val user = bookRelated!!.getAvatars()[i]
            avatarsView.addUserDrawable(user.user, user.type == 1)
        }

        avatarsView.requestLayout()
        avatarsView.invalidate()

    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val spec = MeasureSpec.getSize(widthMeasureSpec)
        // In horizontal mode the avatars get what remains after the text and margin. A 300 px
        // width with 120.7 px of text and an 18 px margin leaves 162 px.
        val totalWidth = if(orientation == LinearLayout.HORIZONTAL) spec - mReadingCountTextViewWidth.toInt() - mAvatarListViewRightMargin else spec
        mAvatarListView.maxWidth = totalWidth
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }
    fun render(bookRelated: BookRelated?, friendCount: Int, isListenBook: Boolean = false){
        // at most 4 avatars are shown
        val unRepeatedCount = if(bookRelated == null || bookRelated.unRepeatUserCount <= 4) {
            if(bookRelated != null && bookRelated.unRepeatUserCount > 0) bookRelated.unRepeatUserCount else 0
        } else 4
        val friendReadingText = StringBuilder()
        if(friendCount > 0) {
            // With 3 avatars and 10 friends, the text is the prefix, the formatted 10 and a unit.
            // With no avatars it is just the number and unit. When the avatars cover all friends,
            // as with 3 of 3, no number is added. One of two suffixes then follows, chosen by
            // isListenBook. A friendCount of 0 leaves the text empty.
            if (unRepeatedCount >= 1 && unRepeatedCount <= friendCount - 1) {
                friendReadingText.append(mConcatString).append(WRUIUtil.formatNumberToTenThousand(friendCount) + "\u4EBA")
            } else if(unRepeatedCount == 0) {
                friendReadingText.append(WRUIUtil.formatNumberToTenThousand(friendCount) + "\u4EBA")
            }
            if (isListenBook) {
                friendReadingText.append("\u6536\u542C")
            } else {
                friendReadingText.append("\u9605\u8BFB")
            }
        }

        mReadingFriendView.text = friendReadingText
        val readerviews = mReadingFriendView.text
        mReadingFriendView.visibility = if (readerviews == null || readerviews.isEmpty()) View.GONE else View.VISIBLE
        // Empty text hides the whole view, though the avatars are still prepared below.
        visibility = if (mReadingFriendView.text.isNullOrEmpty()) View.GONE else View.VISIBLE
        // Measured here so the next onMeasure can size the avatars.
        mReadingCountTextViewWidth = mReadingFriendView.paint.measureText(friendReadingText.toString())

        this.bookRelated = bookRelated
        showAvatarCount = unRepeatedCount
        drawAvatar(bookRelated, unRepeatedCount)
    }

    fun setAvatarAlpha(alpha: Float){
        mAvatarListView.alpha = alpha
    }

    fun setAvatarsViewStyle(config: (CollapseAvatarsView, TextView) -> Unit){
        config.invoke(mAvatarListView, mReadingFriendView)
    }

    fun setTextColor(resId: Int){
        // The value goes straight to the text color setter, so it is applied as a color int.
        mReadingFriendView.textColor = resId
    }

    fun setTextSize(textSize: Float){
        mReadingFriendView.textSize = textSize
    }

    fun setVerticalStyle(){
        // Vertical mode lets onMeasure give the avatars the full width. The casts rely on the
        // LinearLayout.LayoutParams set in init.
        orientation = LinearLayout.VERTICAL
        (mAvatarListView.layoutParams as LinearLayout.LayoutParams).gravity = Gravity.RIGHT
        (mAvatarListView.layoutParams as LinearLayout.LayoutParams).rightMargin = 0
        (mAvatarListView.layoutParams as LinearLayout.LayoutParams).bottomMargin = dip(9)
        (mReadingFriendView.layoutParams as LinearLayout.LayoutParams).gravity = Gravity.RIGHT
        mConcatString = "\u5171"
    }

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        setChangeAlphaWhenPress(true)
        setChangeAlphaWhenDisable(false)
        // ankoView adds each child to this layout as it is built, so the avatars come before the
        // text.
        mAvatarListView = ankoView({ ctx: Context -> CollapseAvatarsView(ctx) }, 0) {
            setStrategy(0)
            setCollapseAlways(false)
            setAvatarSize(dimen(R.dimen.book_detail_avatar_size))
            visibility = GONE
        }.also {
            it.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).also { params ->
                params.rightMargin = mAvatarListViewRightMargin
            }
        }

        mReadingFriendView = textView {
            textSize = 13f
            textColor = ContextCompat.getColor(context, R.color.not_important_text_color)
            singleLine = true
            ellipsize = TextUtils.TruncateAt.END
        }.also {
            // The -1 dp top margin nudges the text up by one dp.
            it.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).also { params ->
                params.topMargin = dip(-1)
            }
        }
        // The listener covers the whole layout, not just the avatars.
        setOnClickListener{
            onAvatarClick(it)
        }

    }

    companion object {
        private const val TAG = "BookCurrentReadingView"
    }


}
