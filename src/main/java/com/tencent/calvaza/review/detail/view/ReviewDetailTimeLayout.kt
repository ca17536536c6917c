/*
 * Shows the footer of a review detail: the publish time, a delete action on the user's own
 * reviews, and an icon label for restricted visibility. init inflates and styles the layout,
 * render fills it from a ReviewWithExtra, and refreshFontSize can later resize the texts. Deletion
 * is only forwarded to the optional ActionListener; this view removes nothing itself.
 */
package com.tencent.calvaza.review.detail.view

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.qmuiteam.qmui.util.QMUIDrawableHelper
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.tencent.calvaza.account.AccountManager
import com.tencent.calvaza.audio.view.AudioUIHelper
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.fontsize.FontSizeManager
import com.tencent.calvaza.review.model.ReviewWithExtra
import com.tencent.calvaza.ui.antitremble.AntiTrembleClickListener
import com.tencent.calvaza.ui.base.bindView
import com.tencent.calvaza.util.DateUtil
import com.tencent.calvaza.util.UIUtil
import com.tencent.calvaza.util.parseNumberToLs
import org.jetbrains.anko.dip

class ReviewDetailTimeLayout @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null)
    : LinearLayout(context, attrs) {

    interface ActionListener {
        fun onDelete()
    }

    private val mTimeView: TextView by bindView(R.id.review_time)
    private val mDeleteView: TextView by bindView(R.id.review_delete)
    private val mSecretView: TextView by bindView(R.id.review_detail_secret_view)

    var listener: ActionListener? = null

    /**
     * The bound views live in the inflated layout, so the inflate has to run before the font setup
     * touches them.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.review_detail_time_info_layout, this, true)
        with(FontSizeManager) {
            mTimeView.fontAdaptive {
                textSize = toFontSize(13f)
            }
            mDeleteView.fontAdaptive {
                textSize = toFontSize(13f)
            }
        }
        orientation = VERTICAL
        setPadding(resources.getDimensionPixelSize(R.dimen.review_detail_padding_horizontal),
                context.dip(16),
                resources.getDimensionPixelSize(R.dimen.review_detail_padding_horizontal),
                context.dip(16))
        // AntiTrembleClickListener filters repeated taps before the delete reaches the listener.
        // With no listener set, a tap does nothing.
        mDeleteView.setOnClickListener(object : AntiTrembleClickListener() {
            override fun onAntiTrembleClick(view: View): Boolean {
                listener?.onDelete()
                return false
            }
        })
        mDeleteView.setTypeface(Typeface.DEFAULT_BOLD)
        QMUIViewHelper.expendTouchArea(mDeleteView, context.dip(10))
    }

    fun render(review: ReviewWithExtra?) {
        // A null review leaves every view as it was.
        review ?: return
        val timeStr = "发表于 " + DateUtil.getReadableFormat(review.createTime)
        mTimeView.text = parseNumberToLs(context, timeStr)
        // Delete shows only on the signed-in user's own review that AudioUIHelper does not
        // force-hide; if either check fails, it is hidden.
        if (AccountManager.getInstance().isMySelf(review.author)
                && !AudioUIHelper.isReviewDeleteForceHidden(review)) {
            mDeleteView.visibility = View.VISIBLE
        } else {
            mDeleteView.visibility = View.GONE
        }
        showSecretView(review)
    }

    private fun showSecretView(review: ReviewWithExtra?) {
        review ?: return
        val isPrivate = review.isPrivate
        val friendship = review.friendship
        val notVisibleToFriends = review.notVisibleToFriends
        val isMyself = AccountManager.getInstance().isMySelf(review.author)
        // Private and follower-only labels show to anyone, but the not-visible-to-friends label
        // shows only to the author. For example, notVisibleToFriends true, viewed by someone else,
        // hides the view.
        val shouldShow = isPrivate || friendship || (isMyself && notVisibleToFriends)
        mSecretView.visibility = if (shouldShow) View.VISIBLE else View.GONE
        if (!shouldShow) return
        // Branches are checked in order, so a review flagged both private and friendship gets the
        // private label.
        val pair: Pair<CharSequence, Int> = when {
            isPrivate -> Pair("仅自己可见", R.drawable.icon_privacy_idea_private)
            friendship -> Pair(resources.getText(R.string.review_write_follow), R.drawable.icon_privacy_idea_followers)
            notVisibleToFriends -> Pair("仅未关注你的人可见", R.drawable.icon_circle_blockfriends)
            else -> Pair("仅未关注你的人可见", R.drawable.icon_circle_blockfriends)
        }
        val text = pair.first
        val drawableId = pair.second
        mSecretView.text = text
        mSecretView.setCompoundDrawablesWithIntrinsicBounds(QMUIDrawableHelper.getVectorDrawable(context, drawableId), null, null, null)
    }

    /**
     * Each text is set to the reader's font size in pixels minus 4dp. For example, 48px at density
     * 3 gives 48 − 12 = 36px. The secret view is resized here too, although init left its size
     * alone.
     */
    fun refreshFontSize(fontSizeFollowReader: Int){
        with(FontSizeManager) {
            mTimeView.fontAdaptive {
                setTextSize(TypedValue.COMPLEX_UNIT_PX, (fontSizeFollowReader - context.dip(4)).toFloat())
            }
            mDeleteView.fontAdaptive {
                setTextSize(TypedValue.COMPLEX_UNIT_PX, (fontSizeFollowReader - context.dip(4)).toFloat())
            }
            mSecretView.fontAdaptive {
                setTextSize(TypedValue.COMPLEX_UNIT_PX, (fontSizeFollowReader - context.dip(4)).toFloat())
            }
        }
    }

    companion object {
        /**
         * 31dp converted to pixels on every read, available without an instance or a layout pass.
         */
        val estimatedHeight: Int
            get() = UIUtil.dpToPx(31)
    }
}
