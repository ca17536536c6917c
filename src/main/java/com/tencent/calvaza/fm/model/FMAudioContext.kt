/*
 * Keeps one shared context, built on first access to instance or getInstance, whose two audio
 * iterables are also created lazily and reused by every caller.
 */
package com.tencent.calvaza.fm.model

import com.tencent.calvaza.fm.fragment.FMAudioIterable
import com.tencent.calvaza.fm.fragment.FMUserAudioIterable
import com.tencent.calvaza.model.domain.User

class FMAudioContext private constructor() {

    val FMAudioIterable: FMAudioIterable by lazy {
        FMAudioIterable()
    }

    private val mUserAudioIterable:FMUserAudioIterable by lazy {
        FMUserAudioIterable()
    }

    fun getUserAudioIterable(user: User?): FMUserAudioIterable {
        if(user != null) {
            // A vid that differs from the held user's goes through changeUser and re-arms the
            // mobile-network hint; the same vid only swaps in the new User object, and a null user
            // clears it.
            if(user.userVid != mUserAudioIterable.user?.userVid){
                mUserAudioIterable.changeUser(user)
                mUserAudioIterable.isNeedHintOnMobileNW = true
            }else {
                mUserAudioIterable.user = user
            }
        }else {
            mUserAudioIterable.user = user
        }
        return mUserAudioIterable
    }

    companion object {
        private val TAG = FMAudioContext::class.java.simpleName
        @JvmStatic fun getInstance() = instance
        @get:JvmName("lazyInstance") val instance: FMAudioContext by lazy {
            FMAudioContext()
        }
    }
}
