/*
 * Acts as a process-wide registry that maps a font's file name to the FontProvider that can load
 * it. The object's init block fills an ArrayMap once, on first access to FontDataSource. Its
 * entries fall into four kinds: a system default, fonts bundled only in assets, fonts reached only
 * by download, and fonts whose provider comes from AssetsOrDownloadFontProviderSelector.select,
 * which is given both an assets provider and a download provider. Callers look up providers with
 * get or exists, and save can add or replace entries at runtime, so a saved provider overrides the
 * built-in table for that name.
 */
package com.tencent.calvaza.font

import android.util.ArrayMap

object FontDataSource {
    /**
     * For each FontInfo class whose name is visible, the key equals FontInfo.name; for example,
     * "FZLTHProGBK_M.TTF" is the key for FangZhengLanTingHeiFontInfo. Each key holds exactly one
     * provider.
     */
    private val arrayMap = ArrayMap<String, FontProvider>()

    /**
     * Runs once, when the object is first touched. Each assignment replaces any earlier value
     * under the same key, so the last line for a name wins. "system_default" is the only key that
     * is not a file name; it maps to SystemFontProvider, which takes no FontInfo.
     */
    init {
        // 根据 FontInfo 的 name 存储一个的 FontProvider
        arrayMap["system_default"] = SystemFontProvider()
        // Registered with an assets provider alone, with no download fallback.
        arrayMap["SourceHanSerifCN-Medium_FDK_motify_strip.otf"] = AssetsFontProvider(SiYuanSongTiMediumFontInfo())

        // For these entries, select receives two providers, each built around its own instance of
        // the FontInfo, and whichever provider it returns is what gets stored. The choice between
        // assets and download is made inside select, not here.
        arrayMap["source_han_sans_cn_regular.ttf"] =
            AssetsOrDownloadFontProviderSelector.select(
                assets = AssetsFontProvider(SiYuanHeiTiFontInfo()),
                download = DownloadFontProvider(SiYuanHeiTiFontInfo(),
                    "https://rescdn.example/cover/font/source_han_sans_regular.zip")
            )
        // Download-only: the Heavy sans weight has no assets provider, so it is reached only
        // through DownloadFontProvider and its zip URL.
        arrayMap["source_han_sans_cn_regular-Heavy.otf"] =
            DownloadFontProvider(
                SiYuanHeiTiHeavyFontInfo(),
                "https://download.example/app/assets/font/SourceHanSansCN-Heavy.zip"
            )
        arrayMap["SourceHanSerifCN-Bold.otf"] =
            AssetsOrDownloadFontProviderSelector.select(
                assets = AssetsFontProvider(SiYuanSongTiBoldFontInfo()),
                download = DownloadFontProvider(SiYuanSongTiBoldFontInfo(),
                    "https://rescdn.example/cover/font/SourceHanSerifCN-Bold.zip")
            )
        arrayMap["SourceHanSerifCN-Heavy.otf"] =
            AssetsOrDownloadFontProviderSelector.select(
                assets = AssetsFontProvider(SiYuanSongTiHeavyFontInfo()),
                download = DownloadFontProvider(SiYuanSongTiHeavyFontInfo(),
                    "https://storage.example/app/assets/font/SourceHanSerifCN-Heavy.zip")
            )
        // Uses ReaderDownloadFontProvider rather than DownloadFontProvider as the download half.
        // Its constructor takes a FontInfo and a zip URL, and in some entries an extra integer.
        arrayMap["TsangerYunHei-W04.ttf"] =
            AssetsOrDownloadFontProviderSelector.select(
                assets = AssetsFontProvider(CangErYunHeiFontInfo()),
                download = ReaderDownloadFontProvider(CangErYunHeiFontInfo(),
                    "https://rescdn.example/cover/font/TsangerYunHei-W04.zip"))
        // The trailing integer argument (1 here, 4 for FZSKBXKK, 0 for aik) is passed to the
        // provider's constructor. Where an entry omits it, whatever default or overload the
        // provider defines applies.
        arrayMap["CEJK03-W04.ttf"] =
            AssetsOrDownloadFontProviderSelector.select(
                assets = AssetsFontProvider(CangErJinKaiFontInfo()),
                download = ReaderDownloadFontProvider(
                    CangErJinKaiFontInfo()
                    , "https://files.example/app/assets/font/CEJK03-W03.zip"
                    , 1
                )
            )
        // The key equals both the name and the downloadedFileName of FangZhengYouSongFontInfo,
        // "FZYouSJJW_509R_1.ttf", even though the zip URL uses a different file name.
        arrayMap["FZYouSJJW_509R_1.ttf"] =
            AssetsOrDownloadFontProviderSelector.select(
                assets = AssetsFontProvider(FangZhengYouSongFontInfo()),
                download = DownloadFontProvider(
                    FangZhengYouSongFontInfo()
                    , "https://files.example/app/assets/font/FZYouSK_509R.zip"
                    , 1
                )
            )
        // FangZhengSongSanFontInfo also sets version 5.0f, and that value travels with the
        // FontInfo into both the assets and the download provider.
        arrayMap["fang_zheng_song_san_jian_ti.ttf"] =
            AssetsOrDownloadFontProviderSelector.select(
                assets = AssetsFontProvider(FangZhengSongSanFontInfo()),
                download = DownloadFontProvider(
                    FangZhengSongSanFontInfo()
                    , "https://files.example/app/assets/font/FZS3K.zip"
                    , 1
                )
            )

        arrayMap["FZSKBXKK.TTF"] =
            AssetsOrDownloadFontProviderSelector.select(
                assets = AssetsFontProvider(FangZhengFangSongFontInfo()),
                download = DownloadFontProvider(
                    FangZhengFangSongFontInfo()
                    , "https://download.example/app/assets/font/FZSKBXKK.zip"
                    , 4
                )
            )
        arrayMap["FZShengShiKaiShu.ttf"] =
            AssetsOrDownloadFontProviderSelector.select(
                assets = AssetsFontProvider(ShengShiKaiShuFontInfo()),
                download = ReaderDownloadFontProvider(
                    FangZhengShengShiKaiShuFontInfo(),
                    "https://rescdn.example/cover/font/FZShengShiKaiShu.zip"
                )
            )
        // 居珍新芳字体
        arrayMap["FZJuZhenXinFang.ttf"] =
            AssetsOrDownloadFontProviderSelector.select(
                assets = AssetsFontProvider(JuZhenXinFangFontInfo()),
                download = ReaderDownloadFontProvider(
                    FangZhengJuZhenXinFangFontInfo()
                    , "https://files.example/app/assets/font/FZJuZXFJF.zip"
                    , 1
                )
            )
        // Passes 0 explicitly as the trailing integer instead of relying on the provider's
        // default.
        arrayMap["aik.ttf"] =
            AssetsOrDownloadFontProviderSelector.select(
                assets = AssetsFontProvider(AiKFontInfo()),
                download = ReaderDownloadFontProvider(AiKFontInfo(),
                    "https://cdn.example/app/assets/app_fonts/17_aik/aik.zip", 0
                )
            )
        // 方正兰亭圆
        arrayMap["FZLanTingYuan.ttf"] =
            AssetsOrDownloadFontProviderSelector.select(
                assets = AssetsFontProvider(LanTingYuanFontInfo()),
                download = ReaderDownloadFontProvider(
                    FangZhengLanTingYuanFontInfo()
                    , "https://files.example/app/assets/font/FZLanTYK.zip"
                    , 1
                )
            )
        // 方正欧蝶正楷
        arrayMap["FZOuDieZhengKai.ttf"] =
            AssetsOrDownloadFontProviderSelector.select(
                assets = AssetsFontProvider(OuDieZhengKaiInfo()),
                download = ReaderDownloadFontProvider(
                    FangZhengOuDieZhengKaiFontInfo(),
                    "https://rescdn.example/cover/font/FZOuDieZhengKai.zip"
                )
            )
        // 方正字迹
        arrayMap["fang_zheng_zi_ji.ttf"] =
            AssetsOrDownloadFontProviderSelector.select(assets = AssetsFontProvider(
                FangZhengZiJiFontInfo()),
                download = DownloadFontProvider(
                    FangZhengZiJiFontInfo(),
                    "https://rescdn.example/cover/font/fang_zheng_zi_ji.ttf.zip"
                )
            )
        // 仓耳玄珊
        arrayMap["FZCEXS-W05.ttf"] =
            AssetsOrDownloadFontProviderSelector.select(assets = AssetsFontProvider(CangErXuanSanFontInfo()),
                download = DownloadFontProvider(
                    CangErXuanSanFontInfo(),
                    "https://files.example/app/assets/font/FZCEXS-W05.zip"
                )
            )
        arrayMap["LXGWWenKaiMono-Bold.ttf"] =
                AssetsOrDownloadFontProviderSelector.select(assets = AssetsFontProvider(
                    LXGWWenKaiFontInfo()),
                    download = DownloadFontProvider(
                        LXGWWenKaiFontInfo(),
                        "https://files.example/app/assets/font/LXGWWenKaiMono-Bold.zip"))
        // 方正兰亭黑
        arrayMap["FZLTHProGBK_M.TTF"] =
            AssetsOrDownloadFontProviderSelector.select(assets = AssetsFontProvider(FangZhengLanTingHeiFontInfo()),
                download = DownloadFontProvider(
                    FangZhengLanTingHeiFontInfo(),
                    "https://files.example/app/assets/font/FZLTHProGBK_M.zip"))
        // 空山楷字体
        arrayMap["HYKongShanKaiW.ttf"] =
                AssetsOrDownloadFontProviderSelector.select(assets = AssetsFontProvider(KongShanKaiFontInfo()),
                    download = DownloadFontProvider(
                        KongShanKaiFontInfo(),
                        "https://files.example/app/assets/font/HYKongShanKaiW.zip"))
        // The Playfair Display weights are assets-only and registered under separate keys, so each
        // weight resolves to its own provider.
        arrayMap["PlayfairDisplay-Regular.ttf"] =
            AssetsFontProvider(PlayFairDisplayRegular())
        arrayMap["PlayfairDisplay-Bold.ttf"] =
            AssetsFontProvider(PlayFairDisplayBold())

        // The CalvaZaLS keys map to the Din* FontInfo classes. Callers look these fonts up by the
        // key string, not by the class name.
        arrayMap["CalvaZaLS-Regular.otf"] =
            AssetsFontProvider(fontInfo = DinMediumRegular())
        arrayMap["CalvaZaLS-Medium.otf"] =
            AssetsFontProvider(fontInfo = DinMedium())
        arrayMap["CalvaZaLS-Bold.otf"] = AssetsFontProvider(DinBold())

        // 方正兰亭黑 DB
        arrayMap["FZLTHProGBK_DB.TTF"] = AssetsFontProvider(FANGZHENGLANTINGHEIDB())

        // OpenDyslexic
        arrayMap["open-dyslexic.ttf"] = ReaderDownloadFontProvider(
            fontInfo = OpenDyslexicFontInfo(),
            "https://cdn.example/app/assets/font/open-dyslexic.ttf.zip")

        // BrelaRegular
        arrayMap["brelaregular.otf"] = ReaderDownloadFontProvider(
            BrelaRegularFontInfo(),
            "https://cdn.example/app/assets/font/brelaregular.otf.zip")

        // EBGaramondFontInfo
        arrayMap["EBGaramond-VariableFont_wght.ttf"] = ReaderDownloadFontProvider(
            EBGaramondFontInfo(),
            "https://cdn.example/app/assets/font/EBGaramond-VariableFont_wght.ttf.zip")

        // KanoFontInfo
        arrayMap["Kano.otf"] = ReaderDownloadFontProvider(
            KanoRegularFontInfo(),
            "https://cdn.example/app/assets/font/Kano.otf.zip")

        // LoraFontInfo
        arrayMap["Lora-VariableFont_wght.ttf"] = ReaderDownloadFontProvider(
            LoraRegularFontInfo(),
            url = "https://cdn.example/app/assets/font/Lora-VariableFont_wght.ttf.zip")

        // NanumMyeongjoFontInfo
        arrayMap["NanumMyeongjo-Bold.ttf"] = ReaderDownloadFontProvider(
            NanumMyeongjoRegularFontInfo(),
            "https://cdn.example/app/assets/font/NanumMyeongjo-Bold.ttf.zip")

        // OpenSansFontInfo
        arrayMap["OpenSans-VariableFont_wdth,wght.ttf"] = ReaderDownloadFontProvider(
            OpenSansRegularFontInfo(),
            "https://cdn.example/app/assets/font/OpenSans-VariableFont_wdth%2Cwght.ttf.zip")

        // RobotoRegularFontInfo
        arrayMap["Roboto-Regular.ttf"] = ReaderDownloadFontProvider(
            RobotoRegularFontInfo(),
            "https://cdn.example/app/assets/font/Roboto-Regular.ttf.zip")
    }

    /**
     * Checks the key only. Because the values are non-null FontProvider objects, the result always
     * agrees with get(fontName) != null.
     */
    fun exists(fontName: String): Boolean {
        return arrayMap.containsKey(fontName)
    }

    /**
     * The operator form allows FontDataSource[name]. It returns null for any name never registered
     * by init or save; for example, FontDataSource["unknown.ttf"] is null.
     */
    operator fun get(fontName: String): FontProvider? {
        return arrayMap[fontName]
    }

    /**
     * Adds a provider, or replaces the existing one for fontName, including built-in entries from
     * init. The FontInfo inside provider is not checked against fontName.
     */
    fun save(fontName: String, provider: FontProvider) {
        arrayMap[fontName] = provider
    }
}
