/*
 * Resolves font file names to FontProvider entries from FontDataSource and turns them into
 * Typefaces, falling back to the system typeface whenever a font is missing, not ready or fails. A
 * two-way map links some file names to short names, and the reader fallback chain uses it to
 * accept either form. Path getters build the font folders and create them on every read. The
 * reader lists return providers in a fixed order, and preDownload, reached through checkLoadFont
 * on Wi-Fi, schedules staggered background loads for fonts that are not yet ready.
 */
package com.tencent.calvaza.font

import android.graphics.Typeface
import android.os.Environment
import android.util.Log
import com.google.common.collect.HashBiMap
import com.tencent.calvaza.easylog.ELog
import com.tencent.calvaza.modulecontext.ModuleContext
import com.tencent.calvaza.networkutil.NetworkUtil
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.util.WRLog
import java.io.File
import java.util.concurrent.TimeUnit
import moai.io.Files
import moai.io.Sdcards
import rx.Observable

object FontRepo {
    const val TAG = "FontRepo"

    /**
     * Same value as FONT_NAME_SYSTEM_DEFAULT, so both names look up the same provider.
     */
    const val APP_DEFAULT_FONT_NAME = "system_default"
    const val APP_DEFAULT_FONT_WEIGHT = 0.5f
    const val APP_DEFAULT_FONT_SIZE_LEVEL = 5

    const val WECHAT_NUMBER = "WeChatNumber-170206.ttf"

    const val FONT_NAME_DIN_MEDIUM = "CalvaZaLS-Medium.otf"
    const val FONT_NAME_DIN_REGULAR = "CalvaZaLS-Regular.otf"
    const val FONT_NAME_DIN_BOLD = "CalvaZaLS-Bold.otf"
    const val FONT_NAME_SI_YUAN_HEI_TI = "source_han_sans_cn_regular.ttf"
    const val FONT_NAME_SI_YUAN_HEI_TI_HEAVY = "source_han_sans_cn_regular-Heavy.otf"
    const val FONT_NAME_SI_YUAN_SONG_TI_BOLD = "SourceHanSerifCN-Bold.otf"
    const val FONT_NAME_SI_YUAN_SONG_TI_MEDIUM = "SourceHanSerifCN-Medium_FDK_motify_strip.otf"
    const val FONT_NAME_SI_YUAN_SONG_TI_HEAVY = "SourceHanSerifCN-Heavy.otf"
    const val FONT_NAME_SI_YUAN_SONG_TI_SEMI_BOLD = "SourceHanSerifCN-SemiBold.otf"
    const val FONT_NAME_FANG_ZHENG_LAN_TING_DB = "FZLTHProGBK_DB.TTF"
    const val FONT_NAME_FANG_ZHENG_OU_DIE_ZHENG_KAI = "FZOuDieZhengKai.ttf"
    const val FONT_NAME_FANG_ZHENG_JU_ZHEN_XIN_FANG = "FZJuZhenXinFang.ttf"
    const val FONT_NAME_FANG_ZHENG_LAN_TING_HEI = "FZLTHProGBK_M.TTF"
    const val FONT_NAME_FANG_ZHENG_LAN_TING_YUAN = "FZLanTingYuan.ttf"
    const val FONT_NAME_FANG_ZHENG_SHENG_SHI_KAI_SHU = "FZShengShiKaiShu.ttf"
    const val FONT_NAME_FANG_ZHENG_ZI_JI = "fang_zheng_zi_ji.ttf"
    const val FONT_NAME_FANG_ZHENG_SONG_SAN = "fang_zheng_song_san_jian_ti.ttf"
    const val FONT_NAME_FANG_ZHENG_YOU_SONG = "FZYouSJJW_509R_1.ttf"
    const val FONT_NAME_FANG_ZHENG_FANG_SONG = "FZSKBXKK.TTF"
    const val FONT_NAME_SHARP_GROTESK_MEDIUM = "SharpGroteskTRIALMedium16.ttf"
    const val FONT_NAME_SHARP_GROTESK_BOLD = "SharpGroteskTRIALSmBold15.ttf"
    const val FONT_NAME_SHARP_GROTESK_BOOK = "SharpGroteskTRIALBook16.ttf"
    const val FONT_NAME_KONG_SHAN_KAI = "HYKongShanKaiW.ttf"

    const val FONT_NAME_CANG_ER_JIN_KAI = "CEJK03-W04.ttf"
    const val FONT_NAME_CANG_ER_YUN_HEI = "TsangerYunHei-W04.ttf"
    const val FONT_NAME_CANG_ER_XUAN_SAN = "FZCEXS-W05.ttf"

    const val FONT_NAME_LXGW_WEN_KAI = "LXGWWenKaiMono-Bold.ttf"
    const val FONT_NAME_AI_K = "aik.ttf"

    const val FONT_NAME_SYSTEM_DEFAULT = "system_default"
    const val FONT_NAME_ROBOTO_REGULA = "Roboto-Regular.ttf"
    const val FONT_NAME_BRELA_REGULAR = "brelaregular.otf"
    const val FONT_NAME_NANUM_MYEONGJO_BOLD = "NanumMyeongjo-Bold.ttf"
    const val FONT_NAME_OPEN_SANS_REGULA = "OpenSans-VariableFont_wdth,wght.ttf"
    const val FONT_NAME_EB_GARAMOND = "EBGaramond-VariableFont_wght.ttf"
    const val FONT_NAME_LORA_REGULAR = "Lora-VariableFont_wght.ttf"
    const val FONT_NAME_KANO_REGULAR = "Kano.otf"
    const val FONT_NAME_OPEN_DYSLEXIC = "open-dyslexic.ttf"
    const val FONT_NAME_PLAY_FAIR_DISPLAY_BOLD = "PlayfairDisplay-Bold.ttf"
    const val FONT_NAME_PLAY_FAIR_DISPLAY_REGULAR = "PlayfairDisplay-Regular.ttf"

    const val FONT_ASSETS_PATH = "fonts"
    const val FONT_AVAILABLE_DIR = "available"
    const val FONT_DOWNLOADING_DIR = "downloading"
    const val HYPHEN = "-"
    const val HYPHEN_CHAR = '-'
    /**
     * A BiMap needs unique values as well as keys: putting a short name that is already bound to
     * another file name makes Guava throw IllegalArgumentException, so each new entry needs a
     * fresh short name.
     */
    private val nameMap = HashBiMap.create<String, String>()

    /**
     * Runs on first access to the object, so the map is filled before any name mapping call.
     */
    init {
        // 字体文件名与短名称的映射
        nameMap[FONT_NAME_CANG_ER_JIN_KAI] = "cejk"
        nameMap[FONT_NAME_CANG_ER_YUN_HEI] = "ceyh"
        nameMap[FONT_NAME_FANG_ZHENG_YOU_SONG] = "fzys"
        nameMap[FONT_NAME_SI_YUAN_SONG_TI_MEDIUM] = "syst"
        nameMap[FONT_NAME_SI_YUAN_HEI_TI] = "syht"
        nameMap[FONT_NAME_CANG_ER_XUAN_SAN] = "cexs"
        nameMap[FONT_NAME_LXGW_WEN_KAI] = "xwwk"
        nameMap[FONT_NAME_FANG_ZHENG_LAN_TING_HEI] = "fzlth"

        nameMap[FONT_NAME_KONG_SHAN_KAI] = "hyksk"

        nameMap[FONT_NAME_FANG_ZHENG_SHENG_SHI_KAI_SHU] = "fzssks"
        nameMap[FONT_NAME_FANG_ZHENG_JU_ZHEN_XIN_FANG] = "fzjzxf"
        nameMap[FONT_NAME_FANG_ZHENG_LAN_TING_YUAN] = "fzlty"
        nameMap[FONT_NAME_FANG_ZHENG_OU_DIE_ZHENG_KAI] = "fzodzk"

        nameMap[FONT_NAME_AI_K] = "aik"
        nameMap[FONT_NAME_FANG_ZHENG_SONG_SAN] = "fzss"
    }

    fun getFontProvider(name: String): FontProvider? {
        return FontDataSource[name]
    }

    /**
     * Returns null when the name has no provider, the provider is not ready, or typeface() throws
     * (logged); it never starts a load.
     */
    fun getTypefaceIfReady(name: String): Typeface? {
        val provider = FontDataSource[name] ?: return null
        if (!provider.isReady()) {
            return null
        }
        var typeFace: Typeface?
        try {
            typeFace = provider.typeface()
        } catch (e: Exception) {
            typeFace = null
            WRLog.log(Log.ERROR, TAG, "getTypefaceIfReady failed $name", e)
        }
        return typeFace
    }

    /**
     * The font's typeface when it is ready; otherwise the system font, so a view always gets a
     * usable typeface.
     */
    fun getTypeface(name: String): Typeface = getTypefaceIfReady(name) ?: getSystemTypeface()

    /**
     * Does nothing when the name has no provider.
     */
    fun clearCache(name: String) {
        FontDataSource[name]?.clearCache()
    }

    /**
     * Unlike getTypefaceIfReady, this does not catch exceptions from typeface(); Typeface.DEFAULT
     * is used only when no system_default provider exists or it returns null.
     */
    fun getSystemTypeface(): Typeface =
        FontDataSource[FONT_NAME_SYSTEM_DEFAULT]?.typeface() ?: Typeface.DEFAULT

    /**
     * Recomputed and mkdirs'd on each access: with external storage it is
     * <external>/tencent/calvaza/fonts, otherwise <filesDir>/fonts.
     */
    val fontsPath: String get() {
        var fontsPath: String
        if (Sdcards.hasSdcard()) {
            fontsPath = Environment.getExternalStorageDirectory().absolutePath +
                    "${File.separator}tencent${File.separator}calvaza${File.separator}fonts"

        } else {
            fontsPath =
                (ModuleContext.app.context.filesDir.absolutePath +
                        File.separator +
                        "fonts")
        }
        Files.mkdirs(File(fontsPath))
        return fontsPath
    }

    /**
     * JvmName keeps this getter off the JVM name getReaderAvailableFontsPath, which the function
     * below already takes and would otherwise clash with.
     */
    val readerAvailableFontsPath: String
        @JvmName("readerAvailableFontsPath") get() = getReaderAvailableFontsPath()

    val readerDownloadingFontsPath: String
        @JvmName("readerDownloadingFontsPath") get() = getReaderDownloadingFontsPath()

    /**
     * Appends /fonts/available to the downloader's base path, e.g. base /x gives
     * /x/fonts/available, created if absent.
     */
    fun getReaderAvailableFontsPath(): String {
        val absFontsPath = DownloadFontProvider.getFontsPath()
        val availPath = "${absFontsPath}${File.separator}fonts${File.separator}$FONT_AVAILABLE_DIR"
        Files.mkdirs(File(availPath))
        return availPath
    }

    /**
     * Same as above but ends in /fonts/downloading.
     */
    fun getReaderDownloadingFontsPath(): String {
        val absFontsPath = DownloadFontProvider.getFontsPath()
        val availPath = "${absFontsPath}${File.separator}fonts${File.separator}$FONT_DOWNLOADING_DIR"
        Files.mkdirs(File(availPath))
        return availPath
    }

    /**
     * The result keeps this order; names with no registered provider are dropped silently.
     */
    fun getReaderFontList(): List<FontProvider> {
        val fontPathList = listOf(
            APP_DEFAULT_FONT_NAME,
            FONT_NAME_CANG_ER_JIN_KAI,
            FONT_NAME_CANG_ER_YUN_HEI,
            FONT_NAME_FANG_ZHENG_YOU_SONG,
            FONT_NAME_SI_YUAN_SONG_TI_MEDIUM,
            FONT_NAME_SI_YUAN_HEI_TI,
            FONT_NAME_CANG_ER_XUAN_SAN,
            FONT_NAME_LXGW_WEN_KAI,
            FONT_NAME_FANG_ZHENG_LAN_TING_HEI,
            FONT_NAME_KONG_SHAN_KAI,

            FONT_NAME_FANG_ZHENG_SHENG_SHI_KAI_SHU,
            FONT_NAME_FANG_ZHENG_JU_ZHEN_XIN_FANG,
            FONT_NAME_FANG_ZHENG_LAN_TING_YUAN,
            FONT_NAME_FANG_ZHENG_OU_DIE_ZHENG_KAI,
        )

        // On the e-ink launcher the LanTingHei font is left out of the list.
        val list = fontPathList.filter {
            !(it == FONT_NAME_FANG_ZHENG_LAN_TING_HEI && ModuleContext.isEinkLauncher())
        }

        return list.mapNotNull {
            FontDataSource[it]
        }
    }

    /**
     * No launcher filter here; unregistered names are still dropped by mapNotNull.
     */
    fun getReaderEnFontList(): List<FontProvider> {
        val fontPathList = listOf(
            APP_DEFAULT_FONT_NAME,
            FONT_NAME_OPEN_SANS_REGULA,
            FONT_NAME_LORA_REGULAR,
            FONT_NAME_BRELA_REGULAR,
            FONT_NAME_KANO_REGULAR,
            FONT_NAME_NANUM_MYEONGJO_BOLD,
            FONT_NAME_ROBOTO_REGULA,
            FONT_NAME_EB_GARAMOND,
            FONT_NAME_OPEN_DYSLEXIC,
        )
        return fontPathList.mapNotNull {
            FontDataSource[it]
        }
    }

    /** eg oldname SourceHanSerifCN-Medium_FDK_motify_strip.otf <-> newname syst, "" if unmapped */
    fun mapNewNameToOldName(newName: String): String {
        return nameMap.inverse()[newName] ?: ""
    }

    /**
     * Returns an empty string for file names that have no short name.
     */
    fun mapOldNameToNewName(oldName: String): String {
        return nameMap[oldName] ?: ""
    }

    /**
     * 返回一个可用得字体provider
     * 优先返回当前字体，不存在或未加载降级到下一个字体，最后返回默认字体不会失败
     */
    fun getReaderReadyFontProvider(name: String): FontProvider {
        // Tries the name, then its file name if it is a short name, then SiYuanHeiTi; e.g. "syst"
        // tries "syst", then the SourceHanSerifCN Medium file, then
        // source_han_sans_cn_regular.ttf, taking the first one that is ready.
        val downGradeList = listOf(
            name,
            mapNewNameToOldName(name),
            FONT_NAME_SI_YUAN_HEI_TI
        )
        for (candidate in downGradeList) {
            val fontProvider = FontDataSource[candidate]
            if (fontProvider != null && fontProvider.isReady()) {
                return fontProvider
            }
        }
        ELog.log(Log.DEBUG, TAG, "getReaderReadyFontProvider: $name downgrade")
        // A new SystemFontProvider is built each time every candidate fails.
        return SystemFontProvider()
    }

    fun getReaderReadyEnFontProvider(name: String): FontProvider {
        // Only the given name is tried: no short-name mapping and no Chinese fallback font.
        val downGradeList = listOf(
            name,
        )
        for (candidate in downGradeList) {
            val fontProvider = FontDataSource[candidate]
            if (fontProvider != null && fontProvider.isReady()) {
                return fontProvider
            }
        }
        ELog.log(Log.DEBUG, TAG, "getReaderReadyEnFontProvider: $name downgrade")
        return SystemFontProvider()
    }

    /**
     * On Wi-Fi the Observable runs preDownload when subscribed, on the subscribing thread, and
     * emits true; otherwise it completes without emitting.
     */
    fun checkLoadFont(): Observable<Boolean> {
        return if (NetworkUtil.isWifiConnected()) {
            Observable.fromCallable {
                preDownload()
                true
            }
        } else {
            Observable.empty()
        }
    }

    /**
     * Returns at once; the loads run later on timers that are not kept, so they cannot be
     * cancelled from here.
     */
    fun preDownload() {

        val preDownloadFonts = listOf(
            FONT_NAME_SI_YUAN_SONG_TI_BOLD,
            FONT_NAME_SI_YUAN_SONG_TI_SEMI_BOLD,
            FONT_NAME_SI_YUAN_HEI_TI,
            FONT_NAME_SI_YUAN_HEI_TI_HEAVY,
            FONT_NAME_FANG_ZHENG_FANG_SONG,
            FONT_NAME_FANG_ZHENG_YOU_SONG,
            FONT_NAME_FANG_ZHENG_ZI_JI,
            FONT_NAME_SI_YUAN_SONG_TI_HEAVY,
            FONT_NAME_SHARP_GROTESK_MEDIUM,
            FONT_NAME_SHARP_GROTESK_BOLD,
            FONT_NAME_SHARP_GROTESK_BOOK,
            FONT_NAME_DIN_MEDIUM,
            FONT_NAME_DIN_REGULAR,
            FONT_NAME_DIN_BOLD,
            WECHAT_NUMBER,
        )
        // 错开时间依次加载未就绪的字体
        preDownloadFonts.mapNotNull {
            // Unregistered names are dropped first and ready fonts next, so index counts only the
            // fonts that still need loading.
            FontDataSource[it]
        }.filter {
            !it.isReady()
        }.forEachIndexed { index, fontProvider ->
            Observable.timer(6 + 2 * index.toLong(), TimeUnit.SECONDS).map {
                fontProvider.load()
            }.doOnError {
            }.subscribeOn(WRSchedulers.background()).onErrorResumeNext {
                Observable.empty()
            }.subscribe()
        }
    }

}
