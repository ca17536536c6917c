/*
 * Opens a user's profile: handleHasAccount delegates to ProfileFragment and intentWhenNoAccount
 * builds a friend-profile Intent, both with userVid and the promote id.
 */
package com.tencent.calvaza.scheme

import android.content.Context
import android.content.Intent

import com.tencent.calvaza.CalvaZaFragmentActivity
import com.tencent.calvaza.fragment.base.TransitionType
import com.tencent.calvaza.fragment.wereadfragment.CalvaZaFragment
import com.tencent.calvaza.profile.fragment.ProfileFragment

class UserProfileScheme(context: Context,
                        fragment: CalvaZaFragment?,
                        type: TransitionType,
                        private val userVid: String,
                        mPromoteId: String?) : Scheme(context, fragment,type) {
    init {
        // The parameter shares the inherited property's name, so this. is required; a null promote
        // id is stored as is and passed to both hooks.
        this.mPromoteId = mPromoteId
    }

    override fun handleHasAccount() {
        ProfileFragment.handleSchemeJump(mContext, mBaseFragment, userVid, transitionType, mPromoteId)
    }

    override fun intentWhenNoAccount(): Intent {
        return CalvaZaFragmentActivity.createIntentForFriendProfile(mContext,userVid,mPromoteId)
    }

}
