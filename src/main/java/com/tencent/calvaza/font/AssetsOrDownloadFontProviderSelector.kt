/*
 * Chooses the asset-based provider when ModuleContext.isEinkLauncher() is true, otherwise the
 * downloading one; the check runs once, when the object is first initialised.
 */
package com.tencent.calvaza.font

import com.tencent.calvaza.modulecontext.ModuleContext

object AssetsOrDownloadFontProviderSelector {
    private val isAssetsFont = ModuleContext.isEinkLauncher()
    fun select(assets: AssetsFontProvider, download: DownloadFontProvider): FontProvider = if (isAssetsFont) {
        assets
    } else download
}
