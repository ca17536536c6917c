/*
 * Opens a recommended book list from a banner: handleHasAccount hands the whole BookStoreBanner
 * and the transition to RecommendBookListFragment.handleSchemeJump.
 */
package com.tencent.calvaza.scheme

import android.content.Context

import com.tencent.calvaza.fragment.base.TransitionType
import com.tencent.calvaza.fragment.wereadfragment.CalvaZaFragment
import com.tencent.calvaza.store.fragment.RecommendBookListFragment
import com.tencent.calvaza.store.model.BookStoreBanner

class BookStoreRecommendBookListScheme(context: Context,
                                       fragment: CalvaZaFragment?,
                                       type: TransitionType,
                                       private val banner: BookStoreBanner) : ReactNativeScheme(context, fragment, type) {

    /**
     * No context is passed here, and intentWhenNoAccount is not overridden, so ReactNativeScheme's
     * version applies.
     */
    override fun handleHasAccount() {
        RecommendBookListFragment.handleSchemeJump(mBaseFragment, banner, transitionType)
    }
}
