/*
 * Draws a random int in the range 0 until Int.MAX_VALUE from LoginService.mSecureRandom.
 */
package com.tencent.calvaza

import com.tencent.calvaza.loginservice.model.LoginService

object CosRandomIdProvider : () -> Int {
    override fun invoke() = LoginService.mSecureRandom.nextInt(Int.MAX_VALUE)
}
