/*
 * Opens a store search for searchKey. handleHasAccount delegates the jump to SearchFragment with
 * the transition, promote id, store type and origin. intentWhenNoAccount pops the base fragment
 * for FakeScreen and returns a search Intent carrying only the key.
 */
package com.tencent.calvaza.scheme

import android.content.Context
import android.content.Intent
import com.tencent.calvaza.CalvaZaFragmentActivity
import com.tencent.calvaza.fragment.base.TransitionType
import com.tencent.calvaza.fragment.wereadfragment.CalvaZaFragment
import com.tencent.calvaza.storeSearch.fragment.SearchFragment

class SearchScheme(context: Context, baseFragment: CalvaZaFragment?, type: TransitionType, private val searchKey: String, promoteId: String, private val storeType: Int, private val from: SchemeHandler.From) : Scheme(context, baseFragment, type) {

    init {
        // Set in init so mPromoteId is already filled when handleHasAccount forwards it.
        this.mPromoteId = promoteId
    }

    public override fun handleHasAccount() {
        SearchFragment.Companion.handleSchemeJump(this.mContext, this.mBaseFragment, this.transitionType, this.searchKey, this.mPromoteId, this.storeType, from)
    }

    public override fun intentWhenNoAccount(): Intent {
        if (from == SchemeHandler.From.FakeScreen) {
            mBaseFragment.popBackStack()
        }
        return CalvaZaFragmentActivity.Companion.createIntentForSearchFragment(this.mContext, this.searchKey)
    }
}
