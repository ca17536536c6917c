/*
 * Maps a book-store category link onto two navigation paths: handleHasAccount hands the stored
 * category values to CategoryBookListWithMenuFragment.handleSchemeJump, while intentWhenNoAccount
 * builds a CalvaZaFragmentActivity Intent from the inherited context.
 */
package com.tencent.calvaza.scheme

import android.content.Context
import android.content.Intent

import com.tencent.calvaza.CalvaZaFragmentActivity
import com.tencent.calvaza.fragment.base.TransitionType
import com.tencent.calvaza.fragment.wereadfragment.CalvaZaFragment
import com.tencent.calvaza.store.fragment.CategoryBookListWithMenuFragment

class BookStoreCategoryScheme @JvmOverloads constructor(context: Context,
                                                        fragment: CalvaZaFragment?,
                                                        type: TransitionType,
                                                        private val mCategoryId: String,
                                                        private val categoryTitle: String,
                                                        private val storeType: Int) : Scheme(context, fragment, type) {


    /**
     * Only the category id reaches this Intent; categoryTitle and storeType are used solely by
     * handleHasAccount.
     */
    override fun intentWhenNoAccount(): Intent {
        return CalvaZaFragmentActivity.createIntentForBookStoreCategory(mContext, mCategoryId)
    }

    /**
     * Passes the inherited context, a fragment that may be null, and transitionType along with all
     * three category values.
     */
    override fun handleHasAccount() {
        CategoryBookListWithMenuFragment.handleSchemeJump(mContext, mBaseFragment, mCategoryId, transitionType, categoryTitle, storeType)
    }

}
