/*
 * Public contract of the black-list service: network getters that refresh and return user lists,
 * local checks against stored flags, and follower removal that accepts nullable vids.
 */
package com.tencent.calvaza.blacklistservice.model

import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.modelComponent.networkDomain.BooleanResult
import rx.Observable

interface BlackListServiceInterface : BaseBlackListService {

    val blackListFromNetwork: Observable<List<User>>

    val blackMeListFromNetwork: Observable<List<User>>

    fun isBlackMeUserFromDB(vid: String?): Boolean

    fun isBlackUserFromDB(vid: String?): Boolean

    fun isExistBlackMeUser(): Boolean

    fun isExistBlackUser(): Boolean

    fun removeFollowerList(vids: List<Int?>): Observable<BooleanResult>

}
