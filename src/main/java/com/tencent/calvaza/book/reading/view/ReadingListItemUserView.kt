/*
 * Fills the user header of one reading-list entry: an avatar, a name with an optional recommend
 * tag, a one-line signature, and at top right either a praise icon with a count or a secret label.
 * All child views are built by the property initializers and the init block, which run in
 * declaration order. The praise container must therefore exist before the user info row, because
 * that row's right constraint reads the container's id. render takes the user data from the review
 * author if there is one, and otherwise from the recommend user. It then calls renderPraise, which
 * reads the count and liked state in the same order and can also be called alone to refresh the
 * praise and play its animation.
 */
package com.tencent.calvaza.book.reading.view

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.qmuiteam.qmui.util.QMUIDrawableHelper
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.tencent.calvaza.account.AccountManager
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.imgloader.WRImgLoader
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.readingstatservice.domain.MixReadingItem
import com.tencent.calvaza.review.ReviewUIHelper
import com.tencent.calvaza.serviceholder.ServiceHolder
import com.tencent.calvaza.ui.getAvatar
import com.tencent.calvaza.ui.playPraiseAnimation
import com.tencent.calvaza.ui._QMUIConstraintLayout
import com.tencent.calvaza.ui._QMUIPriorityLinearLayout
import com.tencent.calvaza.ui.avatar.CircularImageView
import com.tencent.calvaza.ui.base.Drawables
import com.tencent.calvaza.ui.base.WRStateListImageView
import com.tencent.calvaza.ui.base.WRTextView
import com.tencent.calvaza.ui.emojicon.EmojiconTextView
import com.tencent.calvaza.ui.typeface.textview.DinMediumTextView
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.sp
import org.jetbrains.anko.space
import org.jetbrains.anko.wrapContent

class ReadingListItemUserView(context: Context) : _QMUIConstraintLayout(context) {

    /**
     * The name and signature column, which dims while pressed. It is assigned only in init, so
     * reading it from a property initializer would throw.
     */
    lateinit var userInfoArea : View

    /**
     * The avatar's id anchors the top and bottom of the user info row, so that row is centred
     * vertically on this 36dp image.
     */
    val avatarView = ankoView({ CircularImageView(it) }, 0) {
        id = QMUIViewHelper.generateViewId()
    }.lparams(dip(36), dip(36)) {
        leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID
        topToTop = ConstraintLayout.LayoutParams.PARENT_ID
        leftMargin = dip(16)
        topMargin = dip(22)
    }

    /**
     * The container is pinned to the parent's top-right corner. Its 28dp top padding pushes the
     * icon down inside it. Its id is the default right anchor of the user info row.
     */
    val praiseContainerView: ConstraintLayout = ankoView({ _QMUIConstraintLayout(it) }, 0) {
        id = QMUIViewHelper.generateViewId()
        setPadding(dip(4), dip(28), dip(10), dip(4))

        // This is assigned here, ahead of its lateinit declaration below, because
        // praiseCountView's constraints read its id.
        praiseImageView = ankoView({ WRStateListImageView(it) }, 0) {
            id = QMUIViewHelper.generateViewId()
            updateDrawable(
                QMUIDrawableHelper.getVectorDrawable(context, R.drawable.icon_review_praise_large),
                QMUIDrawableHelper.getVectorDrawable(context, R.drawable.icon_review_praise_large_selected))
        }.lparams(wrapContent, wrapContent) {
        }

        praiseCountView = ankoView({ DinMediumTextView(it) }, 0) {
            // The text is pink when selected and gray otherwise. renderPraise sets the selected
            // flag on both the icon and this count so they switch together.
            setTextColor(ColorStateList(arrayOf(intArrayOf(android.R.attr.state_selected), intArrayOf()),
                    intArrayOf(ContextCompat.getColor(context, R.color.config_color_pink),
                            ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.config_color_gray_6))))
            textSize = 11f
            // Reserves at least 12sp of width even when the count is a single digit.
            minWidth = sp(12)
        }.lparams(wrapContent, wrapContent) {
            leftToRight = praiseImageView.id
            topToTop = praiseImageView.id
            topMargin = dip(12)
        }
    }.lparams(wrapContent, wrapContent) {
        rightToRight = ConstraintLayout.LayoutParams.PARENT_ID
        topToTop = ConstraintLayout.LayoutParams.PARENT_ID
    }

    /**
     * This shares the top-right slot with the praise container, and render shows only one of the
     * two. It starts hidden.
     */
    private val secretTextView: TextView = ankoView({ WRTextView(it) }, 0) {
        id = QMUIViewHelper.generateViewId()
        setTextColor(ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.config_color_gray_3))

        textSize = 12.toFloat()
        text = resources.getString(R.string.reading_list_secret)

        visibility = View.GONE
    }.lparams(wrapContent, wrapContent) {
        rightToRight = ConstraintLayout.LayoutParams.PARENT_ID
        topToTop = ConstraintLayout.LayoutParams.PARENT_ID
        rightMargin = dip(20)
        topMargin = dip(20)
    }

    /**
     * Assigned once in init. render later changes its rightToLeft constraint.
     */
    private val userInfoAreaContainer: View

    init {
        // A horizontal row made of the wrap-content info column and a weighted Space. The Space
        // takes up the leftover width, so the column stays against the avatar.
        userInfoAreaContainer = linearLayout {
            orientation = LinearLayout.HORIZONTAL

            userInfoArea = linearLayout {
                orientation = LinearLayout.VERTICAL
                setChangeAlphaWhenPress(true)

                ankoView({ _QMUIPriorityLinearLayout(it) }, 0) {
                    orientation = LinearLayout.HORIZONTAL
                    gravity = Gravity.CENTER_VERTICAL

                    userNameView = ankoView({ EmojiconTextView(it) }, 0) {
                        setTextColor(ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.config_color_gray_0))
                        textSize = 16f
                        setSingleLine()
                        ellipsize = TextUtils.TruncateAt.END
                        setTextStyle(4)
                    }.lparams(wrapContent, wrapContent)

                    userRecommendView = ankoView({ WRTextView(it) }, 0) {
                        setTextColor(ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.config_color_gray_5))
                        textSize = 10f
                        setSingleLine()
                        text = "推荐此书"
                        includeFontPadding = false
                        setPadding(dip(5), dip(2), dip(5), dip(2))
                        background = GradientDrawable().apply {
                            cornerRadius = dip(3).toFloat()
                            setStroke(1, ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.config_color_separator_darken))
                        }

                        // Hidden until render decides whether the entry carries a recommendation.
                        visibility = View.GONE
                    }.lparams(wrapContent, wrapContent) {
                        leftMargin = dip(4)
                        setPriority(3)
                    }
                }.lparams(wrapContent, wrapContent)

                userSignatureView = ankoView({ EmojiconTextView(it) }, 0) {
                    setTextColor(ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.config_color_gray_6))
                    textSize = 12f
                    setSingleLine()
                    ellipsize = TextUtils.TruncateAt.END
                }.lparams(wrapContent, wrapContent) {
                    topMargin = dip(4)
                }
            }.lparams(wrapContent, wrapContent)

            space {

            }.lparams(0, 0) {
                weight = 1f
            }

        }.lparams(0, wrapContent) {
            leftToRight = avatarView.id
            rightToLeft = praiseContainerView.id
            topToTop = avatarView.id
            bottomToBottom = avatarView.id
            leftMargin = dip(12)
        }
    }

    private lateinit var userNameView: EmojiconTextView
    private lateinit var userRecommendView: View
    private lateinit var userSignatureView: TextView
    private lateinit var praiseImageView: WRStateListImageView
    private lateinit var praiseCountView: TextView

    /**
     * If mixItem is null, nothing happens and the previous entry's content stays. When a review
     * exists but has no author, render falls through to the recommend branch. If neither source
     * yields a user, nothing is re-anchored and renderPraise is not called.
     */
    fun render(book: Book, mixItem: MixReadingItem?) {
        if (mixItem == null) return
        var render = false
        if (mixItem.hasReview()) {
            // A review flag with a null review returns before any view is touched.
            val reviewItem = mixItem.review ?: return
            val user = reviewItem.review?.author
            if (user != null) {
                WRImgLoader.getAvatar(context, user).into(avatarView, Drawables.mediumAvatar())
                userNameView.text = ServiceHolder.userHelper.getUserNameShowForMySelf(user)

                // Picks the first non-empty candidate. For example, an empty vDesc with signature
                // "x" shows "x", and if all three are empty the signature line is hidden.
                val tips = listOf (user.vDesc, reviewItem.signature,
                        ReviewUIHelper.composeGenderAndLocation(reviewItem.gender, reviewItem.location)).
                        firstOrNull { it.isNullOrEmpty().not() }

                if(tips != null){
                    userSignatureView.text = tips
                    userSignatureView.visibility = View.VISIBLE
                }else{
                    userSignatureView.visibility = View.GONE
                }

                // The secret label replaces the praise button only when the book is secret and the
                // review author is the logged-in account.
                val showSecret = book.secret && AccountManager.getInstance().isLoginVid(user.userVid)
                secretTextView.visibility = if (showSecret) View.VISIBLE else View.GONE
                praiseContainerView.visibility = if (showSecret) View.GONE else View.VISIBLE
                render = true
            }
            // This runs even when the author is null, so the tag can update while the rest of the
            // review fields are left unchanged.
            userRecommendView.visibility = if (mixItem.hasRecommend()) View.VISIBLE else View.GONE
        }

        // Used when there is no review, or when the review lacked an author. The secret label is
        // always hidden here.
        if (!render && mixItem.hasRecommend()) {
            val user = mixItem.recommend?.user
            if (user != null) {
                WRImgLoader.getAvatar(context, user).into(avatarView, Drawables.mediumAvatar())
                userNameView.text = ServiceHolder.userHelper.getUserNameShowForMySelf(user)
                val tips = user.vDesc
                if(tips.isNullOrEmpty().not()){
                    userSignatureView.text = tips
                    userSignatureView.visibility = View.VISIBLE
                }else{
                    userSignatureView.visibility = View.GONE
                }

                secretTextView.visibility = View.GONE
                praiseContainerView.visibility = View.VISIBLE
                render = true
            }
            // Set even when the recommend user is null.
            userRecommendView.visibility = View.VISIBLE
        }

        // Ties the info row's right edge to whichever top-right view is visible, so a long name
        // ellipsizes before it instead of overlapping it.
        if (render) {
            (userInfoAreaContainer.layoutParams as ConstraintLayout.LayoutParams).rightToLeft =
                    if (secretTextView.visibility == View.VISIBLE) secretTextView.id else praiseContainerView.id
            // render is the only caller that passes false, so a full render never plays the
            // animation.
            renderPraise(mixItem, false)
        }
    }

    /**
     * The review is preferred over the recommend, as in render. When neither supplies data, the
     * views keep their previous count and state.
     */
    fun renderPraise(mixItem: MixReadingItem?, withAnimation: Boolean) {
        if (mixItem == null) return
        var render = false
        var likesCount = 0
        var selected = false
        if (mixItem.hasReview()) {
            val reviewItem = mixItem.review
            val review = reviewItem?.review
            if (reviewItem != null && review != null) {
                likesCount = reviewItem.likesCount
                selected = review.isLike
                render = true
            }
        }

        if (!render && mixItem.hasRecommend()) {
            mixItem.recommend?.let {
                likesCount = it.likesCount
                selected = it.isLike
                render = true
            }
        }

        if (render) {
            praiseCountView.text = likesCount.toString()
            // INVISIBLE, unlike GONE, keeps the count's space. The right-pinned container then
            // keeps its width, and the icon does not jump when the count moves between 0 and 1.
            praiseCountView.visibility = if (likesCount > 0) View.VISIBLE else View.INVISIBLE

            praiseImageView.isSelected = selected
            praiseCountView.isSelected = selected

            // Plays only when the caller asks for it, for example after a like changes on the
            // current entry.
            if (withAnimation) {
                praiseContainerView.playPraiseAnimation()
            }
        }
    }
}
