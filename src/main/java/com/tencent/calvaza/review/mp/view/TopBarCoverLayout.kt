/*
 * Shows a review's source in a top bar: a 28 dp avatar followed by a column with the source name
 * and a label for the source kind. onlyShowCover hides the text column at construction, and
 * showDetail can later show or hide the same detailContainer, so the most recent call decides.
 * render loads the avatar and chooses the label by review type.
 */
package com.tencent.calvaza.review.mp.view

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.compose.runtime.internal.StabilityInferred
import androidx.core.content.ContextCompat

import com.tencent.calvaza.imgloader.WRImgLoader
import com.tencent.weread.qr.R
import com.tencent.calvaza.review.model.ReviewWithExtra
import com.tencent.calvaza.ui._QMUILinearLayout
import com.tencent.calvaza.ui.AvatarView

import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout

@StabilityInferred(parameters = 0)
class TopBarCoverLayout(context: Context, onlyShowCover: Boolean = false) :
    _QMUILinearLayout(context) {
    /**
     * Assigned once in init, which is why it needs no lateinit.
     */
    private var mCover: AvatarView
    private lateinit var mTitle: TextView
    private lateinit var mSubTitle: TextView
    private val detailContainer: View

    init {
        val outLayout = this

        this.orientation = LinearLayout.HORIZONTAL
        this.gravity = Gravity.CENTER_VERTICAL

        clipChildren = false
        clipToPadding = false

        mCover = outLayout.ankoView({ AvatarView(it) }, theme = 0) {
            borderWidth =
                1
            // Not clickable, so a tap on the avatar is handled by the surrounding bar.
            isClickable = false
        }.lparams(
            context.dip(28),
            context.dip(28)) {
            gravity = Gravity.CENTER_VERTICAL
        }

        detailContainer = verticalLayout {
            // With onlyShowCover true, only the avatar takes up space in the row until
            // showDetail(true) is called.
            visibility = if (onlyShowCover) View.GONE else View.VISIBLE
            textView {
                textSize = 13f
                textColor = ContextCompat.getColor(context, R.color.config_color_gray_0)
            }.let {
                mTitle = it
            }

            textView {
                textSize = 11f
                textColor = ContextCompat.getColor(context, R.color.config_color_gray_5)
            }.let {
                mSubTitle = it
            }
        }.lparams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        ) {
            // An 8 dp gap separates the text column from the avatar.
            leftMargin = context.dip(8)
            gravity = Gravity.CENTER_VERTICAL
        }
    }

    fun render(review: ReviewWithExtra) {
        // Both branches give the text of mpInfo.mpName, because the literal is chosen only when
        // mpName already equals it.
        mTitle.text = if (review.type == 18 &&
            review.mpInfo.mpName != null &&
            review.mpInfo.mpName == "天天快报"
        ) "天天快报" else review.mpInfo.mpName
        // Passes the article icon drawable to the loader together with the avatar view.
        WRImgLoader.getAvatar(context, review.mpInfo.avatar)
            .into(
                mCover, ContextCompat.getDrawable(
                    context,
                    com.tencent.calvaza.eink.R.drawable.icon_review_article
                )
            )

        // Reviews of type 18 get a fixed label; every other type gets the mp_name string resource.
        mSubTitle.text = if (review.type == 18) {
            "企鹅号"
        } else {
            context.getString(com.tencent.calvaza.eink.R.string.mp_name)
        }
    }

    /**
     * Overrides the visibility chosen from onlyShowCover at construction.
     */
    fun showDetail(toShow: Boolean) {
        detailContainer.visibility = if (toShow) View.VISIBLE else View.GONE
    }
}
