/*
 * Builds web share, reader and category URLs, and turns ids into a framed, checksummed hex string
 * and back. getBookDetailShareUrl fills a feature-configured template with the logged-in account
 * vid. readerUrl and categoryUrl append an id to a base URL and then pass the remaining options to
 * appendQuery. In readerUrl the book id and optional chapter id go through encrypt, which chunks
 * them with encode16 and wraps them in md5-derived header, padding and checksum. decode reads that
 * chunk layout back.
 */
package com.tencent.calvaza.cos

import androidx.compose.runtime.internal.StabilityInferred

import com.tencent.calvaza.account.AccountManager
import com.tencent.calvaza.feature.FeatureShareAbstract2Wechat
import com.tencent.calvaza.feature.FeatureShareBook2Wechat
import com.tencent.calvaza.feature.FeatureShareBook2WechatForMemberCard
import com.tencent.calvaza.feature.FeatureShareChapter2Wechat

import java.util.regex.Pattern

import moai.feature.Features

import com.tencent.calvaza.util.cryption.Cryption

@StabilityInferred(parameters = 0)
object WebShareUrl {
    const val PARAM_SCENE = "scene"
    const val VALUE_SCENE_CHAPTER_END_SHARE = "chapterEndShare"
    const val VALUE_SCENE_IN_QR_CODE = "inQRCorde"
    const val VALUE_SCENE_BOTTOM_SHEET_SHARE = "bottomSheetShare"
    const val VALUE_SCENE_IN_SHARE_CARD = "inShareCard"
    const val PARAM_PACKET_ID = "packetId"
    const val VALUE_SHARE_TYPE = "shareType"
    const val PARAM_TYPE = "wtype"
    const val PARAM_FROM = "wfrom"
    const val VALUE_FROM = "app"
    const val PARAM_THEME = "wtheme"
    const val VALUE_THEME_WHITE = "white"
    
    const val PARAM_URL = "url"
    const val PARAM_TITLE = "wtitle"
    const val PARAM_WTYPE = "wtype"
    const val PARAM_VID = "wvid"
    const val PARAM_CHAPTER_UID = "chapterUid"

    const val SHARE_TYPE_BOOK = 1
    const val SHARE_TYPE_CHAPTER = 2
    const val SHARE_TYPE_ABSTRACT = 3
    const val SHARE_TYPE_BOOK_FOR_CARD = 4

    const val READER_BASE_URL = "https://books.example/web/appreader/"
    const val STORE_CATEGORY_BASE_URL = "https://books.example/web/appcategory/"
    const val STORY_RANK_ICON = "https://static.example/cover/icon/icon_chart_message.png"

    fun getBookDetailShareUrl(type: Int, shareText: String?): String {
        // The template comes from Features, keyed by share type; unknown types fall back to the
        // plain book template.
        var url = when (type) {
            SHARE_TYPE_CHAPTER -> Features.get<String>(FeatureShareChapter2Wechat::class.java)
            SHARE_TYPE_ABSTRACT -> Features.get<String>(FeatureShareAbstract2Wechat::class.java)
            SHARE_TYPE_BOOK_FOR_CARD -> Features.get<String>(FeatureShareBook2WechatForMemberCard::class.java)
            else -> Features.get<String>(FeatureShareBook2Wechat::class.java)
        }
        // Each template must take as many format arguments as given here: abstract gets vid and
        // shareText (null becomes empty), member card gets vid and current Unix seconds, others
        // only vid.
        url = when (type) {
            SHARE_TYPE_ABSTRACT -> url.format(AccountManager.instance.currentLoginAccountVid, shareText ?: "")
            SHARE_TYPE_BOOK_FOR_CARD -> url.format(AccountManager.instance.currentLoginAccountVid, (System.currentTimeMillis() / 1000).toString())
            else -> url.format(AccountManager.instance.currentLoginAccountVid)
        }

        return url
    }

    /**
     * Emits "?" before the first kept key when needAddQuestionQuote is true, otherwise "&"; for
     * example path "a" with {wfrom=app} gives "a?wfrom=app". Key order follows HashMap iteration.
     */
    private fun appendQuery(path: String, options: HashMap<String, String>, needAddQuestionQuote: Boolean = true): String {
        var url = path
        var addQuestionQuote = needAddQuestionQuote
        for (key in options.keys) {
            // chapterUid is skipped here because readerUrl writes it into the path instead.
            if (key != PARAM_CHAPTER_UID) {
                url += if (addQuestionQuote) {
                    addQuestionQuote = false
                    "?"
                } else "&"
                url = "$url$key=${options[key]}"
            }
        }
        return url
    }

    @JvmStatic
    fun readerUrl(bookId: String, options: HashMap<String, String>): String {
        // Removing url and chapterUid mutates the caller's map, so they do not reappear as query
        // parameters.
        var base = options.remove(PARAM_URL) ?: READER_BASE_URL
        // A caller-supplied base that already holds a query makes the options join with "&".
        val needAddQuestionQuote = !base.contains("?")
        base += encrypt(bookId)
        options.remove(PARAM_CHAPTER_UID)?.let { chapterUid ->
            base += "k" + (encrypt(chapterUid) ?: "")
        }
        return appendQuery(base, options, needAddQuestionQuote)
    }

    fun categoryUrl(categoryId: String, options: HashMap<String, String>): String {
        return appendQuery(STORE_CATEGORY_BASE_URL + categoryId, options)
    }

    // Reverses the chunked layout written by encrypt: header, length-prefixed hex chunks separated by 'g', 3-char footer.
    fun decode(str: String): String {
        if (str.length < 3) return ""
        return try {
            // Index 3 holds the mode digit that encrypt wrote from encode16, and index 4 the digit
            // that sets the header length.
            val mode = str[3]
            // With encrypt's "2" this gives 7: three md5 chars, mode, the "2" and two md5 chars.
            val headerLength = Integer.parseInt(str[4].toString()) + 5
            val footerLength = 3
            var ret = ""
            var fpre = headerLength
            while (fpre < str.length - footerLength) {
                if (fpre != headerLength) {
                    // Padding appended by encrypt does not start with 'g', so the loop ends there
                    // before the checksum.
                    if (str[fpre] != 'g') break
                    fpre++
                }
                if (fpre + 2 > str.length - footerLength) return ""
                val lenStr = str.substring(fpre, fpre + 2)
                val len = Integer.parseInt(lenStr, 16)
                if (fpre + 2 + len > str.length - footerLength) return ""

                val stmp = str.substring(fpre + 2, fpre + 2 + len)
                // Mode 3 chunks were hex forms of decimal pieces and are turned back into decimal
                // text; other modes parse each two-hex-digit pair and append its decimal value.
                ret += if (mode == '3') {
                    (Integer.parseInt(stmp, 16)).toString()
                } else {
                    var num = ""
                    for (i in stmp.indices step 2) {
                        num += Integer.parseInt(stmp.substring(i, i + 2), 16)
                    }
                    num
                }

                fpre += (2 + len)
            }
            ret
        } catch (throwable: Throwable) {
            ""
        }
    }

    fun encode16(str: String): Pair<Int, Array<String>> {
        // An all-digit string, empty included, takes mode 3 and is split into 9-digit pieces so
        // each fits in an Int, e.g. "1234567890" gives "75bcd15" and "0".
        val matcher = Pattern.compile("^\\d*\$").matcher(str)
        return if (matcher.find()) {
            val array = ArrayList<String>()
            val step = 9
            for (step1 in str.indices step step) {
                if (step1 + step <= str.length) {
                    array.add(Integer.parseInt(str.substring(step1, step1 + step)).toString(16))
                } else {
                    array.add(Integer.parseInt(str.substring(step1)).toString(16))
                }
            }
            Pair(3, array.toTypedArray())
        } else {
            var enc = ""
            // Each char code is written as hex with no fixed width, all in one chunk.
            str.toCharArray().forEach { enc += it.code.toString(16) }
            Pair(4, arrayOf(enc))
        }
    }

    // Builds an md5-framed id: md5 prefix, encoding mode, md5 suffix, length-prefixed chunks, padding and a checksum.
    fun encrypt(str: String) : String? {
        val sb = StringBuilder()
        val ret = Cryption.md5sum(str) ?: return null
        if (ret.length < 3) return null
        sb.append(ret.substring(0, 3))

        val pair = encode16(str)
        sb.append(pair.first)

        sb.append("2")
        sb.append(ret.substring(ret.length - 2))

        // Each chunk gets a two-hex-digit length prefix; chunks are separated by 'g'.
        pair.second.forEachIndexed { index, str ->
            var l = str.length.toString(16)
            if (l.length == 1) l = "0" + l
            sb.append(l)
            sb.append(str)
            if (index < pair.second.size - 1) {
                sb.append("g")
            }
        }

        // For "1234567890" the header is 7 chars, "0775bcd15" adds 9, "g" 1 and "010" 3, reaching
        // exactly 20, so no padding is added.
        if (sb.length < 20) {
            sb.append(ret.substring(0, 20 - sb.length))
        }
        // The last three chars are a checksum over everything before them; decode treats them as
        // the footer.
        sb.append(Cryption.md5sum(sb.toString())!!.substring(0, 3))
        return sb.toString()
    }
}
