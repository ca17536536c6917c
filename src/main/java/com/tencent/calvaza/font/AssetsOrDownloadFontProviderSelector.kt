package com.tencent.calvaza.font

import com.tencent.calvaza.modulecontext.ModuleContext

object AssetsOrDownloadFontProviderSelector {
    /**
     * Read once when the object loads; e-ink launchers use bundled assets.
     */
    private val isAssetsFont = ModuleContext.isEinkLauncher()
    fun select(assetsFontProvider: AssetsFontProvider, downloadFontProvider: DownloadFontProvider): FontProvider = if (isAssetsFont) {
        assetsFontProvider
    } else downloadFontProvider
}
