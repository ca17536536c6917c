package com.tencent.calvaza

import com.tencent.calvaza.loginservice.model.LoginService

/**
 * Returns LoginService.captchaRandStr as is, read anew on each call.
 */
internal fun initCaptchaRandStr(): String {
    return LoginService.captchaRandStr
}
