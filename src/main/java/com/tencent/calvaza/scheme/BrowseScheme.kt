/*
 * Opens the stored URL in a web view started through CalvaZaFragmentActivity. handleHasAccount
 * does the launch itself, popping the base fragment first when the request came from FakeScreen.
 * intentWhenNoAccount supplies no Intent.
 */
package com.tencent.calvaza.scheme

import android.content.Context
import android.content.Intent
import com.tencent.calvaza.CalvaZaFragmentActivity
import com.tencent.calvaza.fragment.base.TransitionType
import com.tencent.calvaza.fragment.wereadfragment.CalvaZaFragment

class BrowseScheme(private val context: Context, baseFragment: CalvaZaFragment?, transitionType: TransitionType?, private val url: String, userInfo: Boolean, promoteId: String?, private val from: SchemeHandler.From) : Scheme(context, baseFragment, transitionType) {

    public override fun handleHasAccount() {
        if (from == SchemeHandler.From.FakeScreen) {
            mBaseFragment.popBackStack()
        }
        this.context.startActivity(CalvaZaFragmentActivity.Companion.createIntentForWebView(this.context, this.url, null, true))
    }

    public override fun intentWhenNoAccount(): Intent? {
        return null
    }

    init {
        // Copies promoteId into the inherited mPromoteId field while the object is being built.
        this.mPromoteId = promoteId
    }
}
