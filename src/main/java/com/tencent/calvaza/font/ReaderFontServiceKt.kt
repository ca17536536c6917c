/*
 * Converts a stored server font item into a provider. toFontInfo returns null unless font, url,
 * fontCNName, version and suffix are all present. toFontProvider wraps the result in a download
 * provider, except for the SI_YUAN_SONG_TI_FONT name, which gets the bundled assets font instead.
 */
package com.tencent.calvaza.font

import com.tencent.calvaza.kvDomain.generate.FontItem

private fun FontItem.toFontInfo() = font?.let { font ->
    url?.let { url ->
        fontCNName?.let { fontCNName ->
            version?.let { version ->
                suffix?.let { suffix ->
                    FontInfo(font, 0, 0, null, vipFont == 1, version).also {
                        it.url = url
                        it.displayText = fontCNName
                        it.suffix = suffix
                        it.zipSize = zipSize
                        it.fileSize = fileSize
                        it.baseRegularValue = baseRegularValue
                        it.postScriptName = postScriptName
                        it.previewImageUrl = previewImageUrl
                        it.fontType = fontType
                        it.fontTypeIndex = fontTypeIndex
                        it.singleTypeIndex = singleTypeIndex
                    }
                }
            }
        }
    }
}

internal fun FontItem.toFontProvider() = toFontInfo()?.let { fontInfo ->
    if (fontInfo.name == ReaderFontService.SI_YUAN_SONG_TI_FONT) {
        // Only the preview image and type-ordering fields come from the server. Every other field,
        // including the version, stays as in the bundled font info.
        AssetsFontProvider(SiYuanSongTiMediumFontInfo().also {
            it.previewImageUrl = fontInfo.previewImageUrl
            it.fontType = fontInfo.fontType
            it.fontTypeIndex = fontInfo.fontTypeIndex
            it.singleTypeIndex = fontInfo.singleTypeIndex
        })
    } else {
        ReaderNetDownloadFontProvider(fontInfo)
    }
}
