/*
 * Stores caller-supplied lambdas into AppService's settable fields in one call. Each list-info id
 * is a function, so it is evaluated whenever AppService invokes it, not once during init.
 */
package com.tencent.calvaza.appservice

import com.tencent.calvaza.appservice.model.AppService

/**
 * Calling init again overwrites every stored callback.
 */
object AppServiceModule {
    fun init(shelfListInfoId : () -> String,
             shelfListLectureInfoId : () -> String,
             depositAmountListInfoId : () -> String,
             lightTimeLineListInfoId: () -> String,
             followerListInfoId: () -> String,
             followingListInfoId: () -> String,
             sessionListInfoId: () -> String,
             weChatUserListInfoId: () -> String,
             userFollowListInfoId: () -> String,
             syncFontAction: () -> Unit,
             serverTimeCheck: (Long)->Unit){
        AppService.shelfListInfoId = shelfListInfoId
        AppService.shelfListLectureInfoId = shelfListLectureInfoId
        AppService.depositAmountListInfoId = depositAmountListInfoId
        AppService.lightTimeLineListInfoId = lightTimeLineListInfoId
        AppService.followerListInfoId = followerListInfoId
        AppService.followingListInfoId = followingListInfoId
        AppService.sessionListInfoId = sessionListInfoId
        AppService.weChatUserListInfoId = weChatUserListInfoId
        AppService.userFollowListInfoId = userFollowListInfoId
        AppService.syncFontAction = syncFontAction
        // serverTimeCheck is the only callback here that takes an argument, a Long.
        AppService.serverTimeCheck = serverTimeCheck
    }
}
