package com.tencent.calvaza.review.detail.fragment

import com.tencent.calvaza.account.AccountManager
import com.tencent.calvaza.model.domain.Review

fun Review?.isSelfReview(): Boolean = isSelfVid(this?.author?.userVid)
fun isSelfVid(vid: String?): Boolean {
    if (vid == null) return false
    // Returns false when no account is logged in.
    if ((AccountManager.getInstance().currentLoginAccount?.vid ?: return false) != vid) return false
    return true
}
