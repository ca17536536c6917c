/*
 * Returns the push manager's logout stream for the given fromUser flag without subscribing to it
 * here.
 */
package com.tencent.calvaza

import com.tencent.calvaza.modelComponent.networkDomain.UpdateConfig
import com.tencent.calvaza.push.PushManager
import rx.Observable

object PushLogoutObservable: (Boolean) -> Observable<UpdateConfig> {
    override fun invoke(fromUser: Boolean): Observable<UpdateConfig> {
        return PushManager.getInstance().logout(fromUser)
    }
}
