package com.tencent.calvaza.user.model

class WechatAuthStatus {
    /**
     * 微信好友授权状态（1）授权，（0）未授权
     */
    var fris: Int = 0

    /**
     * 公众号好友授权状态（1）授权，（0）未授权
     */
    var mps: Int = 0

    var scope: String = ""

    /**
     * Only the value 1 counts as granted. Any other value means not granted.
     */
    fun userListGranted() = fris == 1

    fun mpGranted() = mps == 1

    override fun toString() = "auth firs:" + fris + " mps:" + mps
}
