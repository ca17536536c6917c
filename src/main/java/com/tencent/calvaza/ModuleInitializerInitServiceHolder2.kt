/*
 * Supplies the user service through a no-argument function, looking it up by class with
 * WRKotlinService.of.
 */
package com.tencent.calvaza

import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.userservice.model.UserService
import com.tencent.calvaza.userservice.model.UserServiceInterface
import kotlin.jvm.internal.Lambda

internal object ModuleInitializerInitServiceHolder2 : Lambda<UserServiceInterface>(0), Function0<UserServiceInterface> {
    override fun invoke(): UserServiceInterface {
        // The result is cast to UserService and then returned as UserServiceInterface.
        return WRKotlinService.of<UserService>(UserService::class.java) as UserService
    }
}
