/*
 * Routes to the feedback chat. handleHasAccount hands the jump to ChatFragment with fixed
 * identifiers and the origin. intentWhenNoAccount returns a feedback Intent built by
 * CalvaZaFragmentActivity, popping the base fragment first when the origin is FakeScreen.
 */
package com.tencent.calvaza.scheme

import android.content.Context
import android.content.Intent
import com.tencent.calvaza.CalvaZaFragmentActivity
import com.tencent.calvaza.chat.fragment.ChatFragment
import com.tencent.calvaza.fragment.base.TransitionType
import com.tencent.calvaza.fragment.wereadfragment.CalvaZaFragment

class FeedBackScheme(context: Context, baseFragment: CalvaZaFragment?, type: TransitionType, promoteId: String, private val from: SchemeHandler.From) : Scheme(context, baseFragment, type) {

    init {
        this.mPromoteId = promoteId
    }

    public override fun handleHasAccount() {
        // The same two literal chat identifiers are passed on every call, and no pop happens here,
        // unlike in intentWhenNoAccount.
        ChatFragment.Companion.handleSchemeJump(this.mContext, this.mBaseFragment, "v_10000", "10000", from)
    }

    public override fun intentWhenNoAccount(): Intent {
        if (from == SchemeHandler.From.FakeScreen) {
            mBaseFragment.popBackStack()
        }
        return CalvaZaFragmentActivity.Companion.createIntentForFeedback(this.mContext)
    }
}
