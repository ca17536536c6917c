/*
 * Describes one font: its file name, display resource and icon, download and membership flags, and
 * layout adjustments, plus mutable metadata fields that are filled in after construction.
 */
package com.tencent.calvaza.font

open class FontInfo(
    val name: String,
    nameRes: Int,
    icon: Int,
    val downloadedFileName: String? = null,
    val payingMemberOnly: Boolean = false,  // 是否仅付费会员可见
    val version: Float? = null,
    val defaultLineHeightMultiple: Float = 0f,  // 0: the reader's own line height
    val extraLetterSpacing: Float = 0f,
    val disableEink: Boolean = false,
    val needDownload: Boolean = true
) {
    /**
     * nameRes and icon are kept only as these read-only copies; FangZhengZiJiFontInfo passes 0 for
     * both.
     */
    val displayTextResId: Int = nameRes
    val displayIcon: Int = icon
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
