package com.tencent.calvaza.font

/**
 * Describes one font. The name also serves as the FontDataSource key, and downloadedFileName and
 * version default to null.
 */
open class FontInfo(
    val name: String,
    val displayTextResId: Int,
    val displayIcon: Int,
    val downloadedFileName: String? = null,
    val payingMemberOnly: Boolean = false,  // 是否仅付费会员可见
    val version: Float? = null
) {
    var displayText: String? = null
    var zipSize: Long? = null
    var fileSize: Long? = null
    var singleTypeIndex = 0
    var suffix: String? = null
    var isVIPFont: Int = 0
    var fontType: String? = null
    var postScriptName: String? = null
    var url: String? = null
    var previewImageUrl: String? = null
    var baseRegularValue: Float = 1.5f
    var fontTypeIndex: Int = -1
}
