/*
 * Shows a review's avatar, a line with a name and an action, and an optional second line, all in
 * one horizontal row. The constructor inflates the child views and sets a default text size.
 * render then fills them from a Review, with either the author or the reviewed book as the
 * subject. It places the avatar and name at the top or centres them vertically, depending on
 * whether the second line is shown. The avatar's click handler reads mListener only when a click
 * happens, so setListener works whether it is called before or after render.
 */
package com.tencent.calvaza.review.detail.view

import android.content.Context
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import androidx.compose.runtime.internal.StabilityInferred
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.fontsize.FontSizeManager
import com.tencent.calvaza.imgloader.WRImgLoader
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.Review
import com.tencent.calvaza.review.ReviewUIHelper
import com.tencent.calvaza.review.view.ReviewUserActionTextView
import com.tencent.calvaza.serviceholder.ServiceHolder
import com.tencent.calvaza.ui.antitremble.AntiTrembleClickListener
import com.tencent.calvaza.ui.avatar.CircularImageView
import com.tencent.calvaza.ui.base.Drawables
import com.tencent.calvaza.ui.base.bindView
import com.tencent.calvaza.ui.emojicon.EmojiconTextView
import com.tencent.calvaza.ui.qqface.WRCommonDrawableIcon
import com.tencent.calvaza.util.UIUtil
import org.jetbrains.anko.dip

@StabilityInferred(parameters = 0)
class AvatarWithUserInfoLayout : LinearLayout {

    /**
     * These are looked up by id in avatar_with_userinfo_layout, and the constructor inflates that
     * layout before it first reads any of them.
     */
    private val mAvatarView: CircularImageView by bindView(R.id.avatar)
    private val mUserActionTextView: ReviewUserActionTextView by bindView(R.id.user_and_action_textview)
    private val mJobView: EmojiconTextView by bindView(R.id.job)

    /**
     * When this is null, a tap on the book avatar does nothing.
     */
    private var mListener: AvatarWithUserInfoListener? = null

    constructor(context: Context): super(context) {
        orientation = HORIZONTAL
        clipChildren = false
        clipToPadding = false
        View.inflate(context, R.layout.avatar_with_userinfo_layout, this)

        // This sets a default size of 16, passed through FontSizeManager.toFontSize, until
        // refreshFontSize sets explicit sizes.
        FontSizeManager.fontAdaptive(mUserActionTextView) {
            textSize = FontSizeManager.toFontSize(16f)
        }
    }

    /**
     * The argument is used as a pixel size, with COMPLEX_UNIT_PX. The name line gets it minus 2dp
     * and the job line gets it minus 4dp. For example, 48 on a density-3 screen gives 42 px and 36
     * px.
     */
    fun refreshFontSize(fontSizeFollowReader: Int) {
        FontSizeManager.fontAdaptive(mUserActionTextView) {
            val sizeSp = fontSizeFollowReader - mUserActionTextView.context.dip(2)
            setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeSp.toFloat())
        }
        FontSizeManager.fontAdaptive(mJobView) {
            val sizeSp = fontSizeFollowReader - mJobView.context.dip(4)
            setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeSp.toFloat())
        }
    }

    /**
     * This form puts no verify icon after the name.
     */
    fun render(review: Review, action: String?, starCount: Int, jobInfo: CharSequence?) {
        render(review, action, starCount, jobInfo, false)
    }

    @JvmOverloads
    fun render(review: Review,
               action: String?,
               starCount: Int,
               jobInfo: CharSequence?,
               showVIconAfterName: Boolean,
               mediumSize: Boolean = false) {
        // When emptyVidButExitsBookInfo holds, the book takes the author's place: its cover
        // becomes the avatar, its title the name and its author the second line.
        val showBiginaReviewAvatarForId = ReviewUIHelper.emptyVidButExitsBookInfo(review)
        WRImgLoader.getAvatar(context, if (showBiginaReviewAvatarForId) review.book.cover else review.author.avatar)
                .into(mAvatarView, Drawables.mediumAvatar())
        // The handler returns false in every case, and only in the book case does it call
        // gotoBookDetail.
        mAvatarView.setOnClickListener(object: AntiTrembleClickListener() {
            override fun onAntiTrembleClick(view: View): Boolean {
                if(showBiginaReviewAvatarForId) {
                    mListener?.gotoBookDetail(review.book)
                }
                return false
            }
        })

        // A verified author gets the verify icon after the name only when showVIconAfterName is
        // set. mediumSize then chooses the medium or the small icon.
        val userName: CharSequence = if (showBiginaReviewAvatarForId) {
            review.book.title
        } else if (review.author.isV && showVIconAfterName) {
            if (mediumSize) {
                WRCommonDrawableIcon.generateVerifyMedium(context, ServiceHolder.userHelper.getUserNameShowForMySelf(review.author), false)
            } else {
                WRCommonDrawableIcon.generateVerifySmall(context, ServiceHolder.userHelper.getUserNameShowForMySelf(review.author), false)
            }
        } else {
            ServiceHolder.userHelper.getUserNameShowForMySelf(review.author)
        }
        mUserActionTextView.setData(userName, action, null, false, starCount)

        val avatarLayoutParams = mAvatarView.layoutParams as LayoutParams
        val userInfoLayoutParams = mUserActionTextView.layoutParams as LayoutParams
        // The second line is shown when jobInfo is non-empty, in the book case, or when
        // review.type is 21, even if jobInfo is null or empty.
        if ((jobInfo != null && jobInfo.isNotEmpty()) || showBiginaReviewAvatarForId || review.type == 21) {
            if (showBiginaReviewAvatarForId) {
                mJobView.text = review.book.author
            } else {
                // When the author is verified but the icon was not placed after the name, the
                // small icon is attached to the job text instead.
                mJobView.text = if (review.author.isV && !showVIconAfterName) {
                    WRCommonDrawableIcon.generateVerifySmall(context, jobInfo, true)
                } else {
                    jobInfo
                }
            }
            mJobView.visibility = View.VISIBLE
            // With two lines, both children align to the top and the avatar moves down 3dp. The
            // layout params are assigned again so that the changes take effect.
            avatarLayoutParams.topMargin = UIUtil.dpToPx(3)
            avatarLayoutParams.gravity = Gravity.TOP
            mAvatarView.layoutParams = avatarLayoutParams
            userInfoLayoutParams.gravity = Gravity.TOP
            mUserActionTextView.layoutParams = userInfoLayoutParams
        } else {
            // GONE hides the job line so it takes no space. The margin and gravity are reset here
            // because this view may be rendered again after a review that had two lines.
            mJobView.visibility = View.GONE
            avatarLayoutParams.topMargin = 0
            avatarLayoutParams.gravity = Gravity.CENTER_VERTICAL
            mAvatarView.layoutParams = avatarLayoutParams
            userInfoLayoutParams.gravity = Gravity.CENTER_VERTICAL
            mUserActionTextView.layoutParams = userInfoLayoutParams
        }
    }

    fun setListener(listener: AvatarWithUserInfoListener?) {
        mListener = listener
    }

    /**
     * This is called with the review's book when the avatar is tapped in the book case.
     */
    interface AvatarWithUserInfoListener{
        fun gotoBookDetail(book: Book)
    }
}
