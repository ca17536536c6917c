/*
 * Mutable holder of four string fields, each defaulting to empty.
 */
package com.tencent.calvaza.kvDomain.customize

/**
 * 已关注的公众号信息
 */
class SubscribedMP {
    var reviewId = ""
    var title = ""
    var author = ""
    var pic_url = ""
}
