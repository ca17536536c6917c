/*
 * Builds romanized (pinyin) forms of user names, remarks, nicks, book titles and authors, and
 * searches typed queries against both the original text and those forms. mandarinRomanization
 * encodes a string so that each character with a pinyin reading becomes PINYIN_START plus that
 * reading, while other characters are grouped after a single LATIN_START and special characters
 * are escaped. mandarinDomain queues User, BookExtra and ShelfItem records and drains the queue on
 * a low-priority scheduler. Each drained record whose stored romanization is missing or stale is
 * saved again, through UserService or the injected getter and saver lambdas. matchUser and the
 * search methods decode that format and write the matched character range into a two-element index
 * array.
 */
package com.tencent.calvaza.userservice

import android.util.Log
import com.tencent.calvaza.account.AccountManager
import com.tencent.calvaza.crashreport.WRCrashReport
import com.tencent.calvaza.model.domain.Account
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.BookExtra
import com.tencent.calvaza.model.domain.ShelfItem
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.userservice.domain.MatchType
import com.tencent.calvaza.userservice.model.UserService
import com.tencent.calvaza.util.WRLog
import java.util.Locale
import java.util.concurrent.ConcurrentLinkedQueue
import moai.storage.Domain
import net.sourceforge.pinyin4j.PinyinHelper
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType
import rx.Observable

object UserHelper: UserHelperInterface {
    private val TAG = "UserHelper"
    /**
     * Shared by every mandarinRomanization call; init sets it to drop tones, so readings come back
     * as plain letters with no tone digit.
     */
    private val sOutputFormat = HanyuPinyinOutputFormat()

    override val LATIN_START = '^' // 这个字符后面跟的是原样保留的非拼音字符
    override val PINYIN_START = '*' // 这个字符后面跟的是中文转拼音的拼音
    override val ESCAPE_CHARACTER = '/' // 用作转义字符

    //等待生成拼音的 Domain 队列
    private val mLatinDomains = ConcurrentLinkedQueue<Domain>()
    override val PREFER_ALPHABET = '~'
    override val UNKNOWN_ALPHABET = '#'
    /**
     * Storage hooks for book and shelf records. With these defaults getBookExtra always finds
     * nothing, so mandarinBookExtra recomputes both fields, and getShelfItem also finds nothing,
     * so mandarinShelfItem never saves.
     */
    internal var getBookExtra: (bookId: String) -> BookExtra? = { _ -> null }
    internal var saveBookExtra: (BookExtra) -> Unit = {}
    internal var getShelfItem: (vid: String, bookId: String, type: Int) -> ShelfItem? = { _, _, _ -> null }
    internal var saveShelfItem: (ShelfItem) -> Unit = {}

    init {
        sOutputFormat.toneType = HanyuPinyinToneType.WITHOUT_TONE
    }

    /**
     * Saves a BookExtra carrying only bookId plus whichever of title and author romanization is
     * blank or absent in the stored record. The passed bookExtra supplies only the id. A null book
     * romanizes to "", which is still saved when no stored record exists.
     */
    private fun mandarinBookExtra(bookExtra: BookExtra, book: Book?) {
        val newBookExtra = BookExtra().apply {
            bookId = bookExtra.bookId
        }
        var needUpdate = false
        val oldBookExtra = getBookExtra(bookExtra.bookId)
        // The if inside let evaluates to Unit, not null, so the run branch executes only when no
        // stored record exists, not when the stored field is already filled.
        oldBookExtra?.let {
            if (it.titleMadarinLatin.isNullOrBlank()) {
                newBookExtra.titleMadarinLatin = mandarinRomanization(book?.title)
                needUpdate = true
            }
        } ?: kotlin.run {
            newBookExtra.titleMadarinLatin = mandarinRomanization(book?.title)
            needUpdate = true
        }
        oldBookExtra?.let {
            if (it.authorMadarinLatin.isNullOrBlank()) {
                newBookExtra.authorMadarinLatin = mandarinRomanization(book?.author)
                needUpdate = true
            }
        } ?: kotlin.run {
            newBookExtra.authorMadarinLatin = mandarinRomanization(book?.author)
            needUpdate = true
        }
        if (needUpdate) {
            saveBookExtra(newBookExtra)
        }
    }

    /**
     * Shelf items are looked up by vid, bookId and type. Romanizations are filled in only when a
     * stored item exists and the field is blank; an item with no stored counterpart is left
     * unsaved.
     */
    private fun mandarinShelfItem(shelfItem: ShelfItem) {
        val newShelfItem = ShelfItem().apply {
            book = shelfItem.book
            vid = shelfItem.vid
            type = shelfItem.type
        }
        var needUpdate = false
        val oldShelfItem = getShelfItem(shelfItem.vid, shelfItem.book.bookId, shelfItem.type)
        oldShelfItem?.let {
            if (it.madarinLatin.isNullOrBlank()) {
                newShelfItem.madarinLatin = mandarinRomanization(shelfItem.book.title)
                needUpdate = true
            }
        }
        oldShelfItem?.let {
            if (it.authorLatin.isNullOrBlank()) {
                newShelfItem.authorLatin = mandarinRomanization(shelfItem.book.author)
                needUpdate = true
            }
        }
        if (needUpdate) {
            saveShelfItem(newShelfItem)
        }
    }

    /**
     * Each source string is paired with its *OldName copy, so romanization reruns only when the
     * text changed. Example: stored madarinLatinOldName "张三" and current name "张三" skips the name,
     * while a rename to "李四" stores a new madarinLatin and "李四" as the old name. A blank stored
     * old name always forces a recompute.
     */
    private fun mandarinUser(user: User) {
        val newUser = User().apply {
            userVid = user.userVid
        }
        var needUpdate = false
        val oldUser = WRKotlinService.of(UserService::class.java).getUserByUserVid(user.userVid)
        val name = getUserNameShowForMySelf(user)
        if (oldUser != null && !oldUser.madarinLatinOldName.isNullOrBlank() && oldUser.madarinLatinOldName == name) {
            // 只有 name 与原始中文一致时，才使用原 mandarin
            // do nothing
        } else {
            // 原始中文发生了修改，更新 mandarin
            newUser.madarinLatin = mandarinRomanization(name)
            newUser.madarinLatinOldName = name
            needUpdate = true
        }
        // Remark and nick are processed only when present. The name is always processed, because
        // getUserNameShowForMySelf turns a null name into "".
        if (!user.remark.isNullOrEmpty()) {
            if (oldUser != null && !oldUser.remarkLatinOldName.isNullOrBlank() && oldUser.remarkLatinOldName == user.remark) {
                // 只有 remark 与原始中文一致时，才使用原 remarkMandarin
                // do nothing
            } else {
                // 原始中文发生了修改，更新 remarkMandarin
                newUser.remarkLatin = mandarinRomanization(user.remark)
                newUser.remarkLatinOldName = user.remark
                needUpdate = true
            }
        }
        if (!user.nick.isNullOrEmpty()) {
            if (oldUser != null && !oldUser.nickLatinOldName.isNullOrBlank() && oldUser.nickLatinOldName == user.nick) {
                // 只有 nick 与原始中文一致时，才使用原 nickMandarin
                // do nothing
            } else {
                // 原始中文发生了修改，更新 nickMandarin
                newUser.nickLatin = mandarinRomanization(user.nick)
                newUser.nickLatinOldName = user.nick
                needUpdate = true
            }
        }
        if (needUpdate) {
            WRKotlinService.of(UserService::class.java).saveUser(newUser)
        }
    }

    /**
     * True only for a non-null user who is followed or who is the current account.
     */
    override fun canShowUserStates(user: User?): Boolean {
        return user != null && (user.isFollowing
                || AccountManager.instance.isMySelf(user))
    }

    /**
     * Walks both strings in step, comparing characters after escape handling and case folding; the
     * first non-zero folded difference is returned. Example: "Ab" vs "ab" folds to equal and gives
     * 0. If either string is null the result is 0.
     */
    override fun compareIgnoreCase(str1: String?, str2: String?): Int {
        if (str1 != null && str2 != null) {
            var index1 = 0
            var index2 = 0
            while (index1 < str1.length && index2 < str2.length) {
                // The escape loop keeps "//" as a literal '/', and drops a '/' together with the
                // character after it, so the escaped markers written by mandarinRomanization do
                // not take part in ordering. A string that ends inside an escape ends the
                // comparison at once.
                var curCh1 = str1[index1++]
                // 两个转义字符代表转义字符本身，否则跳过转义字符和它后面的字符
                while (curCh1 == ESCAPE_CHARACTER) {
                    if (index1 >= str1.length) {
                        return -1
                    }
                    curCh1 = str1[index1++]
                    if (curCh1 == ESCAPE_CHARACTER) {
                        break
                    }
                    if (index1 >= str1.length) {
                        return -1
                    }
                    curCh1 = str1[index1++]
                }
                var curCh2 = str2[index2++]
                while (curCh2 == ESCAPE_CHARACTER) {
                    if (index2 >= str2.length) {
                        return 1
                    }
                    curCh2 = str2[index2++]
                    if (curCh2 == ESCAPE_CHARACTER) {
                        break
                    }
                    if (index2 >= str2.length) {
                        return -1
                    }
                    curCh2 = str2[index2++]
                }
                if (curCh1 != curCh2) {
                    val diff = foldCase(curCh1) - foldCase(curCh2)
                    if (diff != 0) {
                        return diff
                    }
                }
            }
            // When all compared characters match, the string with more unread characters sorts
            // later. Example: "ab" vs "abc" leaves 0 and 1 characters, giving -1. The counts are
            // raw lengths, escapes included.
            val resultDiff = str1.length - index1
            val resultDiff2 = str2.length - index2
            return if (resultDiff != resultDiff2) resultDiff - resultDiff2 else 0
        } else {
            return 0
        }
    }

    /**
     * A user without a name is reported with its vid, or with a fallback text when the vid is
     * null, before "" is returned.
     */
    override fun getUserNameShowForMySelf(user: User?): String {
        if (user != null && user.name == null) {
            WRCrashReport.reportToRDM(user.userVid ?: "no name user ")
        }
        return user?.name ?: ""
    }

    override fun getUserNameShowForMySelf(account: Account?): String = if (account == null) "" else account.userName

    /**
     * The nick is preferred only when there is no remark and the user is not the logged-in
     * account. An empty nick, or any other case, falls back to name, and a null name becomes "".
     */
    override fun getUserNameShowForShare(user: User): String {
        if (user.remark.isNullOrEmpty() && !isLoginUser(user.userVid)) {
            if (user.nick.isNullOrEmpty()) return user.name ?: ""
            else return user.nick
        } else {
            return user.name ?: ""
        }
    }

    /**
     * ASCII letters only; accented or full-width letters return false.
     */
    override fun isEnLetter(codePoint: Char): Boolean {
        return codePoint in 'A'..'Z' || codePoint in 'a'..'z'
    }

    override fun isLoginUser(vid: String): Boolean {
        return vid == AccountManager.instance.currentLoginAccountVid
    }

    override fun isUserHideMe(user: User?) = user != null && user.isHide && !user.isFollowing

    @Synchronized
    override fun mandarinDomain(domain: Domain, extraDomain: Domain?) {
        if (mLatinDomains.size == 0) {
            mLatinDomains.add(domain)
            Observable.fromCallable {
                var needMandarinDoamin = mLatinDomains.poll()
                while (null != needMandarinDoamin) {
                    // Each item gets its own try, so a failing record is silently skipped and the
                    // rest of the queue is still drained.
                    try {
                        if (needMandarinDoamin is User) {
                            mandarinUser(needMandarinDoamin)
                        } else if (needMandarinDoamin is BookExtra && extraDomain is Book) {
                            mandarinBookExtra(needMandarinDoamin, extraDomain)
                        } else if (needMandarinDoamin is ShelfItem) {
                            mandarinShelfItem(needMandarinDoamin)
                        }
                    } catch (ignore: Exception) {
                    }
                    needMandarinDoamin = mLatinDomains.poll()
                }
            }
                    .subscribeOn(WRSchedulers.lowPriority())
                    .onErrorResumeNext(Observable.empty())
                    .subscribe()
        } else {
            mLatinDomains.add(domain)
        }
    }

    override fun mandarinRomanization(userName: String?): String {
        if (userName.isNullOrEmpty()) return ""
        val sb = StringBuilder()
        val length = userName.length
        // Remembers whether a Latin run is open, so consecutive non-pinyin characters share one
        // LATIN_START and a pinyin character closes the run.
        var lastCharacter: Char = '\u0000'
        for (index in 0 until length) {
            val character = userName.get(index)
            var convertResult: Array<String?>? = null
            // 英文字母不需要转拼音
            if (('a' <= character && character < '{') || ('A' <= character && character < '[')) {
                convertResult = emptyArray()
            } else {
                try {
                    convertResult = PinyinHelper.toHanyuPinyinStringArray(character, sOutputFormat)
                } catch (e: Exception) {
                    WRLog.log(Log.ERROR, "exceptionraisewhenconvertpinyin", character.toString() + " : " + e.message)
                }
            }

            // A null result, an empty result or an empty first reading all mean the character is
            // copied as-is.
            if (null == convertResult || convertResult.size == 0 || convertResult[0].isNullOrEmpty()) {
                if (lastCharacter != LATIN_START) {
                    lastCharacter = LATIN_START
                    sb.append(LATIN_START)
                }
                // Marker characters that occur in the input are escaped, so decoders can tell them
                // apart from real markers.
                if (character == LATIN_START || character == PINYIN_START
                        || character == ESCAPE_CHARACTER) {
                    // 如果这个字符是特殊字符，就添加一个转义字符
                    sb.append(ESCAPE_CHARACTER)
                }
                sb.append(character)
            } else {
                // 说明这个字符有拼音，那就直接取第一个拼音即可
                lastCharacter = PINYIN_START
                sb.append(PINYIN_START).append(convertResult[0])
            }
        }
        return sb.toString()
    }

    /**
     * 按 name、remark、nick 的顺序匹配
     */
    override fun matchUser(user: User, target: String, indexes: IntArray): MatchType {
        // Each search fills indexes with the start and end of the match. For the Latin searches
        // these count original characters, not positions in the encoded string.
        val name = getUserNameShowForMySelf(user)
        val madarinLatin = user.madarinLatin
        val nick = user.nick
        val nickLatin = user.nickLatin
        val remark = user.remark
        val remarkLatin = user.remarkLatin

        if (searchOriString(name, target, indexes)) {
            return MatchType.Name
        }
        if (searchLatinString(madarinLatin, target, indexes)) {
            return MatchType.NameLatin
        }
        // When remark and nick both equal the name, none of the remark or nick fields are
        // searched.
        if (name == remark && name == nick) {
            return MatchType.None
        }
        if (searchOriString(remark, target, indexes)) return MatchType.Remark
        if (searchLatinString(remarkLatin, target, indexes)) {
            return MatchType.RemarkLatin
        }

        // A nick equal to the remark or to the name is not searched.
        if (remark == nick || name == nick) return MatchType.None
        return if (searchOriString(nick, target, indexes)) {
            MatchType.Nick
        } else if (searchLatinString(nickLatin, target, indexes)) {
            MatchType.NickLatin
        } else {
            MatchType.None
        }
    }

    /**
     * 在拼音化的字符串里查找 normalizedTarget
     * 拼音以外的字符，忽略大小写进行比较
     */
    override fun searchLatinString(latinizedSrc: String?, normalizedTarget: String, indexes: IntArray): Boolean {
        // Matches the target against the decoded units: each Latin character counts as one unit
        // and each pinyin syllable counts as one unit. Every syllable must match in full except
        // the last one matched, which may match as a prefix. Example: in "*zhang*san", "san"
        // yields [1,2], "zhangs" yields [0,2] and "zh" yields [0,1]. searchBegin counts units
        // skipped before the match, and pinyinLength counts the units the match covers.
        if(latinizedSrc.isNullOrBlank()){
            return false
        }
        var searchBegin = 0
        var targetBegin = 0
        var previousCharacter = '\u0000'
        // Set after a mismatch inside a syllable, so the inner loop skips that syllable's
        // remaining letters up to the next marker.
        var pinyinSeriesStarted = false
        var pinyinLength = 0
        var srcCharacter: Char
        var i = 0
        while (i < normalizedTarget.length) {
            val targetCharacter = normalizedTarget.get(i)
            srcCharacter = '\u0000'
            while (targetBegin < latinizedSrc.length) {
                srcCharacter = latinizedSrc.get(targetBegin)
                if (srcCharacter == LATIN_START) {
                    if (previousCharacter == PINYIN_START) {
                        // 上一个字符是拼音，计入匹配长度
                        pinyinLength++
                    }
                    pinyinSeriesStarted = false
                    previousCharacter = LATIN_START
                    targetBegin++
                } else if (srcCharacter == PINYIN_START) {
                    if (previousCharacter == PINYIN_START) {
                        // 上一个字符是拼音，计入匹配长度
                        pinyinLength++
                    }
                    pinyinSeriesStarted = false
                    previousCharacter = PINYIN_START
                    targetBegin++
                } else if (pinyinSeriesStarted) {
                    // 当前拼音已经匹配失败，跳过它剩下的字母
                    targetBegin++
                } else {
                    break
                }
            }
            // The source ran out before the target was consumed, so the loop exits with i short of
            // the target length and the method returns false.
            if (targetBegin >= latinizedSrc.length) {
                break
            }
            // An escaped character must equal the target character exactly, with no case folding.
            // A dangling escape or a mismatch restarts the target.
            if (srcCharacter == ESCAPE_CHARACTER) {
                targetBegin++
                if (targetBegin < latinizedSrc.length) {
                    // 转义字符后面的字符按原样比较
                    if (targetCharacter == latinizedSrc.get(targetBegin)) {
                        pinyinLength++
                    } else {
                        i = -1
                        pinyinLength = 0
                    }
                } else {
                    i = -1
                    pinyinLength = 0
                }
                searchBegin++
                targetBegin++
            } else if (targetCharacter == srcCharacter || foldCase(targetCharacter) == foldCase(srcCharacter)) {
                // A matched Latin character counts as one unit at once. Pinyin syllables are
                // counted only when the next marker or the end of the string is reached.
                if (previousCharacter == LATIN_START) {
                    pinyinLength++
                }
                targetBegin++
            } else {
                pinyinLength = 0
                searchBegin++
                if (previousCharacter == LATIN_START) {
                    targetBegin++
                } else if (previousCharacter == PINYIN_START) {
                    previousCharacter = '\u0000'
                    pinyinSeriesStarted = true
                }
                // Together with the i++ below, this restarts matching from the first target
                // character.
                i = -1
            }
            i++
        }
        if (i < normalizedTarget.length) {
            return false
        }
        // Counts the final syllable, which the loop only partly consumed or never closed with a
        // marker.
        if (previousCharacter == PINYIN_START) {
            pinyinLength++
        }
        indexes[0] = searchBegin
        indexes[1] = searchBegin + pinyinLength
        return true
    }

    /**
     * 忽略大小写查找 target
     */
    override fun searchOriString(oriString: String?, target: String, indexes: IntArray): Boolean {
        if(oriString.isNullOrEmpty()){
            return false
        }
        // Both sides are lowercased in the default locale, so the indexes refer to positions in
        // the lowercased source. An empty target matches at [0,0].
        val srcLower = oriString.lowercase(Locale.getDefault())
        val targetLower = target.lowercase(Locale.getDefault())
        val pos = srcLower.indexOf(targetLower)
        if (pos != -1) {
            indexes[0] = pos
            indexes[1] = pos + targetLower.length
            return true
        }
        return false
    }

    /**
     * 转为小写
     * ASCII 字符直接加 32
     * 其他字符先转大写再转小写
     */
    private fun foldCase(ch: Char): Char {
        var ch = ch
        // ASCII 'A'..'Z' become lowercase by adding 32. Other characters go through uppercase and
        // then lowercase, so characters with different case forms fold to one value.
        if (ch.code < 128) {
            if (ch.code >= 'A'.code && ch.code <= 'Z'.code) ch = ch.plus(32)
        } else {
            ch = Character.toLowerCase(ch.uppercaseChar())
        }
        return ch
    }

    /**
     * 转为大写
     * ASCII 字符直接换算
     * 其他字符用 Character.toUpperCase
     */
    override fun upCase(ch: Char): Char {
        var ch = ch
        if (ch.code < 128) {
            // Converts ASCII 'a'..'z' by subtracting 32. Other ASCII characters are left
            // unchanged.
            if (ch.code >= 'a'.code && ch.code <= 'z'.code) ch = ch + 'A'.code - 'a'.code
        } else {
            ch = Character.toUpperCase(ch)
        }
        return ch
    }
}
