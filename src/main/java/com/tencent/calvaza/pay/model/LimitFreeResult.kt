package com.tencent.calvaza.pay.model

/**
 * The server's answer to taking the new user's limited-free membership (/newUser/LimitFree with
 * cmd "receive"): what is left of the welfare (as in Welfare) and how long the membership lasts.
 * obtainLimitFree copies the two counts into the member card summary and stores the expiry as
 * the request time plus expiredTime.
 */
class LimitFreeResult {
    var remainCount: Int = 0
    var remainCoupon: Int = 0
    /** Seconds the membership lasts from now; 0 or less when none was given. */
    var expiredTime: Int = 0
}
