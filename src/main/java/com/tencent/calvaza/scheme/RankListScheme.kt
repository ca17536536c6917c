/*
 * Opens the rank list for a category and store type through RankListFragment's scheme jump once an
 * account exists; without an account it returns no intent.
 */
package com.tencent.calvaza.scheme

import android.content.Context
import android.content.Intent
import com.tencent.calvaza.fragment.base.TransitionType
import com.tencent.calvaza.fragment.wereadfragment.CalvaZaFragment
import com.tencent.calvaza.store.fragment.RankListFragment

class RankListScheme(context: Context, fragment: CalvaZaFragment?, private val categoryId: String, val storeType: Int, type: TransitionType) : Scheme(context, fragment, type) {
    protected override fun handleHasAccount() {
        RankListFragment.handleSchemeJump(mBaseFragment, categoryId, storeType)
    }

    protected override fun intentWhenNoAccount(): Intent? {
        return null
    }
}
