package com.tencent.calvaza.model.customizeDomain

/**
 * Every field except thumbnails is non-null, defaulting to empty or false.
 */
class DocInfo {
    /**
     * 具体资源的url
     */
    var docUrl = ""

    /**
     * 资源来源 例如公众号
     */
    var source = ""

    /**
     * 资源图标
     */
    var icon = ""

    /**
     * 资源缩略图, 图文会用到
     */
    var thumbnails: List<String>? = null

    /**
     * 是否允许获取正文
     */
    var canGetContent = false
}
