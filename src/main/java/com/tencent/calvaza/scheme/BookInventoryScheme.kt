/*
 * Opens a book inventory from a scheme once an account exists. In create mode it opens the editor
 * prefilled with title and description; otherwise it opens the detail page for the given id.
 * Without an account it returns no intent.
 */
package com.tencent.calvaza.scheme

import android.content.Context
import android.content.Intent
import com.tencent.calvaza.account.AccountManager
import com.tencent.calvaza.bookinventory.fragment.BookInventoryDetailFragment
import com.tencent.calvaza.bookinventory.fragment.BookInventoryEditFragment
import com.tencent.calvaza.fragment.wereadfragment.CalvaZaFragment
import com.tencent.calvaza.serviceholder.ServiceHolder

class BookInventoryScheme(context: Context, fragment: CalvaZaFragment?, private val mBookInventoryId: String?, private val mIsCreate: Boolean,
                          title: String?, desc: String?, promoteId: String) :
        Scheme(context, fragment) {
    private var mTitle: String? = null
    private var mDesc: String? = null

    internal override fun handleHasAccount() {
        if (mIsCreate) {
            val userName = ServiceHolder.userHelper.getUserNameShowForMySelf(AccountManager.getInstance().getCurrentLoginAccount())
            // Replaces each literal $username$ case-sensitively, so "$username$'s picks" becomes
            // "Reader's picks" for user Reader; null or empty text is left alone and then sent as
            // "".
            if (!mTitle.isNullOrEmpty()) {
                mTitle = mTitle?.replace("\$username\$", userName, false)
            }
            if (!mDesc.isNullOrEmpty()) {
                mDesc = mDesc?.replace("\$username\$", userName, false)
            }
            BookInventoryEditFragment.handleSchemeJump(mContext, mBaseFragment, mTitle ?: "", mDesc
                    ?: "")
        } else {
            if (mBookInventoryId.isNullOrEmpty()) {
                return
            }
            BookInventoryDetailFragment.handleSchemeJump(mContext, mBaseFragment, mBookInventoryId ?: "")
        }
    }

    internal override fun intentWhenNoAccount(): Intent? {
        return null
    }

    /**
     * Runs after the null initializers of mTitle and mDesc, because Kotlin runs them in
     * declaration order, so these values are kept.
     */
    init {
        mTitle = title
        mDesc = desc
        mPromoteId = promoteId
    }
}
