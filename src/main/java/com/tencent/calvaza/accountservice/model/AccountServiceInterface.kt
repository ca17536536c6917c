/*
 * Declares the account service contract. Remote user-info calls return Rx Observables, while
 * getUserInfoLocal returns a nullable UserInfo directly. Config updates and hubToken unbinding
 * both yield UpdateConfig. The Cursor helpers are member extensions, so they can only be called
 * where an AccountServiceInterface is in scope as a receiver.
 */
package com.tencent.calvaza.accountservice.model

import android.database.Cursor
import com.tencent.calvaza.accountservice.domain.AccountSetsInterface
import com.tencent.calvaza.accountservice.domain.UserSignatureInfoInterface
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.model.domain.UserInfo
import com.tencent.calvaza.modelComponent.networkDomain.UpdateConfig
import moai.rx.ObservableResult
import rx.Observable

interface AccountServiceInterface {

    /**
     * Emits a single Boolean, not the fetched configuration itself.
     */
    fun syncConfig(): Observable<Boolean>

    val accountSet: AccountSetsInterface
    /**
     * 获取网络的用户信息
     */
    fun getUserInfo(vid: String): Observable<ObservableResult<UserInfo>>

    /**
     * 同步网络的用户信息
     */
    fun syncUserInfo(vid: String): Observable<UserInfo>

    /**
     * 获取数据库中的用户信息
     */
    fun getUserInfoDB(vid: String): Observable<UserInfo>

    /**
     * 上传微信的昵称和头像
     */
    fun uploadSignature(userSignatureInfo: UserSignatureInfoInterface)


    fun createAccountSet(): AccountSetsInterface

    /**
     * Synchronous, unlike getUserInfoDB, which wraps its result in an Observable; it returns null
     * when there is no user to give back.
     */
    fun getUserInfoLocal(vid: String): UserInfo?

    /**
     * 重发下上传头像失败的内容
     */
    fun resendOfflineUserSignature()

    /**
     * 更新配置信息
     */
    fun updateConfig(): Observable<UpdateConfig>

    /**
     * 保存微信头像信息
     */
    fun saveUserInfo(userSignatureInfo: UserSignatureInfoInterface)

    fun saveCurrentAccountUser(currentUser: User)

    /**
     * Unlike the parameterless updateConfig, the caller supplies the settings object to send.
     */
    fun updateConfigs(accountSets: AccountSetsInterface): Observable<UpdateConfig>

    /**
     * 解除hubToken绑定
     */
    fun unbindHubToken(hubToken: Long): Observable<UpdateConfig>

    /**
     * The block takes no arguments, so it has to reach the cursor through its own closure.
     */
    fun Cursor.moveToFirst(block : () -> Unit)

    fun Cursor.moveAndLoop(block : (Cursor) -> Unit)

    fun Cursor.loop(block : () -> Unit)

    fun Cursor.loopIndex(block : (index : Int) -> Unit)

}
