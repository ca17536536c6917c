/*
 * Follow-related reader actions with default bodies: refreshReadingInfo ignores its flag, and
 * showFollowUser returns an Observable that completes without emitting anything.
 */
package com.tencent.calvaza.reader.container.delegate

import android.util.Pair
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.modelComponent.networkDomain.BooleanResult
import rx.Observable

interface FollowAction {
    fun refreshReadingInfo(refreshReadingInfo:Boolean){

    }
    fun showFollowUser(user: User): Observable<Pair<BooleanResult,Boolean>> {
        return Observable.empty()
    }


}
