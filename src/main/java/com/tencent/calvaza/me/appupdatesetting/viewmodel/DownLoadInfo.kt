/*
 * Immutable download tip in three text parts, with an integer progress starting at 0.
 */
package com.tencent.calvaza.me.appupdatesetting.viewmodel

class DownLoadInfo(
    val showDownloadTip: Boolean = false,
    val downloadTipLeft: String = "",
    val downloadTipMid: String = "",
    val downloadTipRight: String = "",
    val downloadProgress: Int = 0
)
