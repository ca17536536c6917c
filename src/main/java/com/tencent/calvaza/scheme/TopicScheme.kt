/*
 * Opens the review list for a topic when handleHasAccount runs, passing the topic and promote id
 * to TopicReviewListFragment; it supplies no Intent for the no-account case.
 */
package com.tencent.calvaza.scheme

import android.content.Context
import android.content.Intent

import com.tencent.calvaza.fragment.base.TransitionType
import com.tencent.calvaza.fragment.wereadfragment.CalvaZaFragment
import com.tencent.calvaza.review.topic.fragment.TopicReviewListFragment

class TopicScheme(context: Context,
                  mBaseFragment: CalvaZaFragment,
                  type: TransitionType,
                  private val topic: String,
                  promoteId: String) : Scheme(context, mBaseFragment, type){
    init {
        mPromoteId = promoteId
    }

    override fun handleHasAccount() {
        TopicReviewListFragment.handleSchemeJump(mContext, mBaseFragment, transitionType, topic, mPromoteId)
    }

    /**
     * The return type is nullable because null is the only value returned.
     */
    override fun intentWhenNoAccount(): Intent? {
        return null
    }
}
