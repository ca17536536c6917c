package com.tencent.calvaza

import com.tencent.calvaza.loginservice.model.LoginService

/**
 * Returns LoginService.captchaTicket as is, read anew on each call.
 */
internal fun initCaptchaTicket(): String {
    return LoginService.captchaTicket
}
