/*
 * Builds a rounded row for a user: a text column with the name in large bold white above a smaller
 * description line, and a large circular avatar to its right. The layout is built once in init.
 * render fills it from a User, loads the avatar and sets a click listener on the whole row that
 * passes that user to onClickAvatar. doUpdateTheme picks the dark background for the reader_black
 * theme and the normal one for any other theme.
 */
package com.tencent.calvaza.reader.container.view

import android.content.Context
import android.text.TextUtils
import android.view.Gravity
import android.widget.LinearLayout

import androidx.core.content.ContextCompat

import com.qmuiteam.qmui.util.QMUIViewHelper
import com.tencent.calvaza.font.FontRepo
import com.tencent.calvaza.imgloader.WRImgLoader
import com.tencent.calvaza.model.domain.User
import com.tencent.weread.qr.R
import com.tencent.calvaza.ui.base.Drawables
import com.tencent.calvaza.ui._QMUILinearLayout
import com.tencent.calvaza.ui.avatar.CircularImageView
import com.tencent.calvaza.ui.getAvatar
import com.tencent.calvaza.ui.qqface.WRQQFaceView

import org.jetbrains.anko._LinearLayout
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.sp
import org.jetbrains.anko.wrapContent

class ReaderSignaturePopupInfoItemView(context: Context) : ReaderSignaturePopupItemView(context) {
    init {
        // Starts with the normal background; doUpdateTheme replaces it per theme.
        setBackgroundColor(ContextCompat.getColor(context, R.color.reader_review_bubble_author_item_normal))
    }

    override fun doUpdateTheme(themeResId: Int) {
        val bgResId = when (themeResId) {
            com.tencent.calvaza.eink.R.xml.reader_black -> R.color.reader_review_bubble_author_item_dark
            else -> R.color.reader_review_bubble_author_item_normal
        }
        QMUIViewHelper.setBackgroundColorKeepPadding(this, ContextCompat.getColor(context, bgResId))
    }

    /**
     * Assigned in the init block below, which is why it is a plain var with no initializer.
     */
    private var mContainer: LinearLayout
    private lateinit var mAvatarIv: CircularImageView
    private lateinit var mAuthorNameTv: WRQQFaceView
    private lateinit var mAuthorInfoTv: WRQQFaceView

    var onClickAvatar: ((User) -> Unit)? = null

    init {
        mContainer = _QMUILinearLayout(context).apply {
            setChangeAlphaWhenPress(true)
            layoutParams = LinearLayout.LayoutParams(matchParent, wrapContent)
            // paddingHor and paddingVer come from the base class, which has already set them when
            // this init runs.
            setPadding(paddingHor, paddingVer, paddingHor, paddingVer)
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER_VERTICAL

            _LinearLayout(context).apply {
                // Zero width with weight 1 lets the text column take all the width left beside the
                // avatar, so long text ellipsizes instead of pushing the avatar out.
                layoutParams = LinearLayout.LayoutParams(0, wrapContent, 1f)
                orientation = LinearLayout.VERTICAL
                WRQQFaceView(context).apply {
                    mAuthorNameTv = this
                    setTextSize(context.sp(24))
                    setTextColor(ContextCompat.getColor(context, R.color.config_color_white))
                    setSingleLine(true)
                    setEllipsize(TextUtils.TruncateAt.END)
                    setIncludeFontPadding(false)
                    setTypeface(FontRepo.getTypefaceIfReady("SourceHanSerifCN-Bold.otf"))
                }.also {
                    addView(it)
                }
                WRQQFaceView(context).apply {
                    mAuthorInfoTv = this
                    setSpecialDrawablePadding(dip(4))
                    setTextSize(context.sp(12))
                    setTextColor(ContextCompat.getColor(context, R.color.config_color_50_white))
                    setSingleLine(true)
                    setEllipsize(TextUtils.TruncateAt.END)
                    setIncludeFontPadding(false)
                    setTypeface(FontRepo.getTypefaceIfReady("SourceHanSerifCN-Bold.otf"))
                    setPadding(0, dip(5), 0, dip(4))
                }.also {
                    addView(it)
                }
            }.also {
                addView(it)
            }
            CircularImageView(context).apply {
                mAvatarIv = this
                // Fixed square at the large avatar size, 12dp from the text column.
                layoutParams = LinearLayout.LayoutParams(context.dimen(R.dimen.avatar_size_large), context.dimen(R.dimen.avatar_size_large)).apply {
                    leftMargin = dip(12)
                }
            }.also {
                addView(it)
            }
        }.also {
            addView(it)
        }
    }

    fun render(user: User) {
        WRImgLoader.getAvatar(context, user).into(mAvatarIv, Drawables.largeAvatar())

        mAuthorNameTv.text = user.name
        // Verified users get the "[vf_pr]" marker placed before vDesc in the info line; others
        // show vDesc alone.
        val desc = (if (user.isV) "[vf_pr]" else "") + user.vDesc
        mAuthorInfoTv.text = desc

        // The listener is replaced on each render, so a click reports the user from the latest
        // call, and it covers the whole row, not only the avatar.
        mContainer.setOnClickListener {
            onClickAvatar?.invoke(user)
        }
    }
}
