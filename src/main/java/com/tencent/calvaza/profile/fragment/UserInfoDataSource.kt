/*
 * Profile data source for the viewed user's UserInfo. getDataFromDB reads the stored info by
 * userVid, and refreshDataFromFuture applies a finished dataFuture result. sync binds the
 * fragment's userInfoDataObservable. Only after that stream completes do the other five profile
 * sources get syncOnce, so user info is loaded before those lists. On error the sync is flagged as
 * failed and the fragment renders its error or list view.
 */
package com.tencent.calvaza.profile.fragment

import com.tencent.calvaza.account.model.AccountService
import com.tencent.calvaza.model.domain.UserInfo
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.profile.model.ProfileDataSource
import com.tencent.calvaza.user.model.UserService
import rx.Observable
import rx.Subscriber

class UserInfoDataSource(private val fragment: ProfileFragment,
                         data: UserInfo?)
    : ProfileDataSource<UserInfo>(data) {
    /**
     * A null value is ignored, so an empty read keeps the previous data. A non-null value also
     * copies its gender into mUser.
     */
    fun setUserInfo(data: UserInfo?) {
        if (data != null) {
            this.data = data
            fragment.mUser.gender = data.gender
        }
    }

    override fun getDataFromDB(): Observable<UserInfo> {
            val accountService = WRKotlinService.of(AccountService::class.java)
            return accountService.getUserInfoDB(fragment.mUser.userVid)
        }

    override fun isEmpty(): Boolean = data == null

    override fun refreshDataFromFuture() {
        setUserInfo(dataFuture?.get())
    }

    override fun sync() {
        fragment.bindObservable(fragment.userInfoDataObservable, object : Subscriber<UserInfo>() {
            override fun onCompleted() {
                fragment.mFriendShelfDataSource.syncOnce()
                fragment.mReviewDataSource.syncOnce()
                fragment.mRatingDataSource.syncOnce()
                fragment.mBookInventoryDataSource.syncOnce()
                fragment.mAudioColumnDataSource.syncOnce()
            }

            override fun onError(e: Throwable) {
                updateFailSyncFlag(true)
                fragment.renderErrorOrList()
            }

            override fun onNext(userInfo: UserInfo) {
                updateFinishSyncFlag()
                val userService = WRKotlinService.of(UserService::class.java)
                val latestUser = userService.getUserById(fragment.mUser.id)
                if (null != latestUser) {
                    fragment.mUser = latestUser
                }
                // Blacklist state is applied only on other users' profiles, and it uses the
                // freshly reloaded mUser.
                if (!fragment.mIsMyself) {
                    fragment.toggleProfileStateForBlacklist(fragment.mUser.isBlackList, fragment.mUser.isBlackMe)
                }
                // This runs after mUser is replaced, so the gender is written onto the new user
                // object rather than the discarded one.
                setUserInfo(userInfo)
                fragment.renderVerifyAndInfo()
                fragment.updateToolbarFollowFriendView()
                fragment.renderUserInfo()
                fragment.checkForShow()
            }
        })
    }
}
