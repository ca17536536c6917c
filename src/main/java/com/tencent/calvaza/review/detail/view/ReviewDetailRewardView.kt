/*
 * Shows a review's reward section: a clickable entrance, a line with the reward count and an
 * avatar strip of the users who rewarded. The constructor sets the background, padding and centred
 * vertical layout, inflates the content layout into this view, and then wires the entrance click
 * to the listener. Callers may set the listener at any time. They call render for each review to
 * show or hide the count and avatars, and showDivider to swap the background drawable to match
 * which edges need a divider.
 */
package com.tencent.calvaza.review.detail.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.qmuiteam.qmui.util.e_2
import com.qmuiteam.qmui.util.p
import com.tencent.calvaza.article.model.ReviewRewardWithExtra
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.review.model.ReviewWithExtra
import com.tencent.calvaza.ui.avatar.AvatarListView
import com.tencent.calvaza.ui.base.bindView
import com.tencent.calvaza.ui.imgloader.ImageFetcher
import com.tencent.calvaza.util.WRUIUtil

import kotlin.jvm.JvmOverloads

class ReviewDetailRewardView
@JvmOverloads
constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {
    // Read only when the entrance is clicked, so it may be set or replaced after construction;
    // while it is null, taps do nothing.
    var listener: ActionListener? = null

    private val mRewardEntrance: View by bindView(R.id.reward_entrance)

    private val mRewardUsersCountView: TextView by bindView(R.id.reward_users_count)

    private val mRewardUsersContainerView: AvatarListView by bindView(R.id.reward_users_container)

    init {
        // Starts with both dividers, the same drawable that showDivider(true, true) picks, until a
        // caller changes it.
        setBackgroundResource(R.drawable.list_divider_top_bottom_inset_both)
        setPadding(
                resources.getDimensionPixelSize(com.tencent.calvaza.aidl.R.dimen.content_padding_horizontal),
                e_2.a(32), resources.getDimensionPixelSize(com.tencent.calvaza.aidl.R.dimen.content_padding_horizontal),
                e_2.a(36))
        setOrientation(VERTICAL)
        setGravity(Gravity.CENTER_HORIZONTAL)
        val inflater = LayoutInflater.from(context)
        // Inflation comes before the click wiring because the entrance view comes from this
        // layout.
        inflater.inflate(R.layout.review_detail_reward_content, this, true)

        mRewardEntrance.setOnClickListener { listener?.onClickReward() }
    }

    fun render(review: ReviewWithExtra, imageFetcher: ImageFetcher) {
        // Only the reward subtype carries rewardUsers; any other review falls through and hides
        // both views.
        if (review is ReviewRewardWithExtra) {
            val rewardUsers = review.rewardUsers
            if (rewardUsers != null && !rewardUsers.isEmpty()) {
                val countFormat = resources.getString(R.string.reward_count)
                // The number shown is the size of the rewardUsers list, passed through WRUIUtil
                // and then placed into the reward_count string.
                mRewardUsersCountView.text =
                        String.format(countFormat, WRUIUtil.formatNumberToTenThousand(rewardUsers.size.toLong()))
                mRewardUsersContainerView.setAvatars(rewardUsers)
                mRewardUsersCountView.visibility = View.VISIBLE
                mRewardUsersContainerView.visibility = View.VISIBLE
                // Returns early, so the hiding below runs only for a non-reward review or for a
                // null or empty user list.
                return
            }
        }

        // The entrance is left alone, so it stays visible and clickable even when nobody has
        // rewarded.
        mRewardUsersContainerView.visibility = View.GONE
        mRewardUsersCountView.visibility = View.GONE
    }

    // Both flags select the top-and-bottom divider, showTop alone the top divider, and showBottom
    // alone list_divider_inset_both; each is passed with this view to p.c. With neither flag, p.a
    // gets null.
    fun showDivider(showTop: Boolean, showBottom: Boolean) {
        if (showTop && showBottom) {
            p.c(this, R.drawable.list_divider_top_bottom_inset_both)
        } else if (showTop) {
            p.c(this, R.drawable.list_divider_top_inset_both)
        } else if (showBottom) {
            p.c(this, R.drawable.list_divider_inset_both)
        } else {
            p.a(this, null)
        }
    }

    interface ActionListener {
        fun onClickReward()
    }
}
