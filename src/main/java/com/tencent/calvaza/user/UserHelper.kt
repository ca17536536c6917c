/*
 * Builds alphabetically sectioned and searchable user lists from romanized name strings, and keeps
 * those romanized strings up to date in storage. mandarinRomanization encodes text as runs: '^'
 * (LATIN_START) opens a run of literal characters, '*' (PINYIN_START) precedes each toneless
 * pinyin syllable, and '/' (ESCAPE_CHARACTER) precedes a literal copy of any of the three markers.
 * mandarinDomain queues users, book extras and shelf items so that a low-priority background task
 * can compute and save these strings. convertToUserCollection, compareIgnoreCase,
 * searchLatinString and matchUser decode the same markers, so all of them must agree on the marker
 * characters.
 */
package com.tencent.calvaza.user

import android.util.Log
import java.util.Locale
import android.util.SparseArray

import com.google.common.collect.j
import com.tencent.calvaza.account.AccountManager
import com.tencent.calvaza.book.BookService
import com.tencent.calvaza.bookshelf.model.ShelfService
import com.tencent.calvaza.model.domain.Account
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.BookExtra
import com.tencent.calvaza.model.domain.ShelfItem
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.user.model.UserCollection
import com.tencent.calvaza.user.model.UserCollection.SectionItem
import com.tencent.calvaza.user.model.UserCollection.UserItem
import com.tencent.calvaza.user.model.UserSearchItem
import com.tencent.calvaza.user.model.UserService
import com.tencent.calvaza.util.WRLog
import com.tencent.calvaza.util.rdm.WRCrashReport

import d.c.b.a.m

import java.util.concurrent.ConcurrentLinkedQueue

import kotlin.jvm.JvmStatic

import moai.core.utilities.string.StringExtention
import moai.storage.Domain

import net.sourceforge.pinyin4j.PinyinHelper
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType

import rx.Observable

object UserHelper {
    private const val TAG = "UserHelper"
    /**
     * Section key for the block of preferred users, which convertToUserCollection puts first; it
     * can be read from outside but only set here.
     */
    var PREFER_ALPHABET = '~'
        private set
    /**
     * Section key for group index 26, which holds users whose first romanized character is not an
     * ASCII letter.
     */
    var UNKNOWN_ALPHABET = '#'
        private set

    /**
     * The three marker characters below form the shared encoding of every romanized string;
     * nothing in this object reassigns them, and changing one would make previously stored strings
     * decode wrongly.
     */
    private var LATIN_START: Char = '^'
    private var PINYIN_START: Char = '*'
    private var ESCAPE_CHARACTER: Char = '/'

    /**
     * One format object is shared by every romanization call; init sets its tone type so that
     * syllables come out without tone marks.
     */
    private val sOutputFormat = HanyuPinyinOutputFormat()
    /**
     * Domains waiting to be romanized; mandarinDomain adds to it from caller threads while the
     * background drain polls from it.
     */
    private val mLatinDomains = ConcurrentLinkedQueue<Domain>()

    init {
        sOutputFormat.toneType = HanyuPinyinToneType.WITHOUT_TONE
    }

    /**
     * The stored user whose id is [userId], read when subscribed; the observable fails when no
     * such user is stored (e.g. an @ mention of someone never loaded).
     */
    @JvmStatic
    fun getUserById(userId: Int): Observable<User> = Observable.fromCallable {
        WRKotlinService.of(UserService::class.java).getUserById(userId)
                ?: throw NoSuchElementException("no stored user with id $userId")
    }

    /**
     * Returns null for a null or empty flow. Otherwise it skips users whose userVid is in excludes
     * and groups the rest by the first real character of madarinLatin. Example: "^Bob", "*li*lei"
     * and "^9x" give sections B, L and #, in that order, after the prefer section when prefers is
     * non-empty. allSize counts excluded users too, and it is passed on as the collection's total.
     */
    @JvmStatic
    fun convertToUserCollection(flow: List<User>?,
                                prefers: List<User>?,
                                preferHint: String, excludes: Set<String>): UserCollection? {
        val time = System.currentTimeMillis()
        if (flow == null || flow.size <= 0) {
            return null
        }
        val allSize = flow.size
        val groups: SparseArray<MutableList<UserItem>> = SparseArray()
        var sectionCount = 0
        // Starts the count at one when there are preferred users, so that their header gets the
        // first slot in sectionItems.
        val hasNoPrefer = prefers == null || prefers.isEmpty()
        if (!hasNoPrefer) {
            sectionCount += 1
        }
        for (i in 0 until allSize) {
            val item = flow[i]
            if (excludes.contains(item.userVid)) {
                continue
            }

            // The default '*' is not a letter, so a user with a null madarinLatin ends up in the
            // unknown group.
            var firstLetter = '*'
            if (item.madarinLatin != null) {
                val length = item.madarinLatin.length
                var index = 0
                // Skips leading markers and takes the first real character; after an escape it
                // takes the escaped character itself. Example: "*zhang" gives 'z', and "^/^ab"
                // gives '^', which goes to the unknown group. A marker in the last position is
                // taken as the letter itself.
                while (index < length) {
                    val c = item.madarinLatin[index]
                    index++
                    if (c == ESCAPE_CHARACTER && index < length) {
                        firstLetter = item.madarinLatin[index]
                        break
                    } else if ((c == LATIN_START || c == PINYIN_START) && index < length) {
                        continue
                    } else {
                        firstLetter = c
                        break
                    }
                }
            }

            // isEnLetter accepts only ASCII letters, so accented or CJK first characters also land
            // in index 26.
            if (!isEnLetter(firstLetter)) {
                var list = groups[26]
                if (list == null) {
                    sectionCount += 1
                    list = mutableListOf()
                    groups.put(26, list)
                }
                list.add(UserItem(UNKNOWN_ALPHABET, item))
            } else {
                firstLetter = upCase(firstLetter)
                // After upCase, firstLetter - 'A' is always in 0..25, which keeps index 26 free
                // for the unknown group.
                var list = groups[firstLetter - 'A']
                if (list == null) {
                    sectionCount += 1
                    list = mutableListOf()
                    groups.put(firstLetter - 'A', list)
                }
                list.add(UserItem(firstLetter, item))
            }
        }
        val list = j.a<UserCollection.BaseItem>(allSize)
        // The array is sized exactly by sectionCount, and each counted group fills one slot below,
        // so no entry is left null on return.
        val sectionItems = arrayOfNulls<SectionItem>(sectionCount)
        var sectionIndex = 0
        if (!hasNoPrefer) {
            // The prefer header sits at position 0, and preferred users follow in the order given,
            // without sorting.
            val sectionItem = SectionItem(preferHint, PREFER_ALPHABET, 0)
            sectionItems[sectionIndex] = sectionItem
            list.add(sectionItem)
            sectionIndex += 1
            for (user in prefers!!) {
                list.add(UserItem(PREFER_ALPHABET, user))
            }
        }

        // Going through 0..26 in order puts the letter sections A to Z first and the unknown
        // section last. Each SectionItem records list.size, which is the list position of its own
        // header.
        for (i in 0..26) {
            val userItems = groups[i]
            if (userItems == null) {
                continue
            }
            val sectionItem = SectionItem(if (i == 26) UNKNOWN_ALPHABET else ('A' + i).toChar(), list.size)
            sectionItems[sectionIndex] = sectionItem
            list.add(sectionItem)
            // Sorting relies on UserItem's own ordering, and it applies only within one section.
            userItems.sort()
            list.addAll(userItems)
            sectionIndex++
        }

        String.format("Time consumed of convertToUserCollection:%d", (System.currentTimeMillis() - time))

        return UserCollection(sectionItems, list, allSize)
    }

    /**
     * Only 'A'..'Z' and 'a'..'z' count; digits, symbols and non-ASCII letters return false.
     */
    fun isEnLetter(first: Char): Boolean {
        return first in 'A'..'Z' || first in 'a'..'z'
    }

    /**
     * True only for a user who is followed or who is the logged-in account; false for null.
     */
    @JvmStatic
    fun canShowUserStates(user: User?): Boolean {
        return user != null && (user.isFollowing || AccountManager.getInstance().isMySelf(user))
    }

    /**
     * Returns 0 when either string is null. Otherwise it walks both strings, reading through
     * escape sequences (a doubled escape stands for one literal escape), and returns the
     * difference of the first pair that differs after foldCase. Example: "Abc" against "abd" gives
     * 'c' - 'd' = -1. An input that ends in the middle of an escape sequence returns a fixed sign
     * right away.
     */
    @JvmStatic
    fun compareIgnoreCase(string: String?, str: String?): Int {
        if (string == null || str == null) {
            return 0
        }

        var index = 0
        var n = 0
        while (index < string.length && n < str.length) {
            var firstCharacter: Char
            firstCharacter = string[index++]

            while (firstCharacter == ESCAPE_CHARACTER) {
                if (index >= string.length) {
                    return -1
                }

                firstCharacter = string[index++]
                if (firstCharacter != ESCAPE_CHARACTER) {
                    if (index >= string.length) {
                        return -1
                    }

                    firstCharacter = string[index++]
                } else {
                    break
                }
            }

            var secondCharacter: Char = str[n++]
            while (secondCharacter == ESCAPE_CHARACTER) {
                if (n >= str.length) {
                    return 1
                }

                secondCharacter = str[n++]
                if (secondCharacter != ESCAPE_CHARACTER) {
                    if (n >= str.length) {
                        return -1
                    }

                    secondCharacter = str[n++]
                } else {
                    break
                }
            }


            if (firstCharacter != secondCharacter) {
                firstCharacter = foldCase(firstCharacter)
                secondCharacter = foldCase(secondCharacter)
                if (firstCharacter != secondCharacter) {
                    return firstCharacter - secondCharacter
                }
            }
        }

        // Both strings matched up to the shorter one, so the result is the difference of their
        // unread lengths. "ab" against "abc" gives 0 - 1 = -1, which sorts a prefix first.
        return string.length - index - (str.length - n)

    }

    /**
     * A user with a null name is sent to the crash reporter, tagged by vid or by a fallback text.
     * A null user or a null name gives "".
     */
    @JvmStatic
    fun getUserNameShowForMySelf(user: User?): String {
        if (user != null && user.getName() == null) {
            WRCrashReport.reportToRDM(user.userVid ?: "no name user ")
        }

        return user?.name ?: ""
    }

    @JvmStatic
    fun getUserNameShowForMySelf(account: Account?): String {
        return if (account == null) "" else account.userName
    }

    /** The logged-in account's name as shown to its owner; "" with no one logged in. */
    @JvmStatic
    val userName: String
        get() = getUserNameShowForMySelf(AccountManager.instance.currentLoginAccount)

    /**
     * The nick is used only when the user has no remark and is not the logged-in account; in all
     * other cases the name is used. Example: no remark, nick "Kit", name "Kitty" gives "Kit". With
     * an empty nick it falls back to the name, or "" if the name is null.
     */
    @JvmStatic
    fun getUserNameShowForShare(user: User): String {
        if (user.remark.isNullOrEmpty() && !isLoginUser(user.userVid)) {
            return if (user.nick.isNullOrEmpty()) {
                user.name ?: ""
            } else {
                user.nick
            }
        }

        return user.name ?: ""
    }

    /**
     * The comparison goes through StringExtention.equals against the vid of the current login
     * account.
     */
    @JvmStatic
    fun isLoginUser(vid: String): Boolean {
        return StringExtention.equals(vid, AccountManager.getInstance().currentLoginAccountVid)
    }

    /**
     * True when the user has hidden themselves and is not followed; false for null.
     */
    @JvmStatic
    fun isUserHideMe(user: User?): Boolean {
        return user != null && user.isHide && !user.isFollowing
    }

    /**
     * Returns "" for null or empty input. ASCII letters, and characters handled by the literal
     * branch, are copied after a single '^' per run. Any other character becomes '*' plus its
     * first pinyin reading, so for polyphonic characters only the first reading is kept. Example:
     * "Ab" followed by a character read as li gives "^Ab*li", and a letter after the syllable
     * opens a new "^" run.
     */
    @JvmStatic
    fun mandarinRomanization(source: String?): String {
        if (source == null || source.isEmpty()) {
            return ""
        }

        val builder = StringBuilder()
        var char: Char
        var language: String?
        var lastCharacter: Char = 0.toChar()

        with(source) {
            for (index in 0 until length) {
                char = get(index)
                if (('a' <= char && 'z' >= char) || ('A' <= char && 'Z' >= char)) {
                    language = null
                } else {
                    try {
                        // A conversion exception is logged, and the character falls back to the
                        // literal branch.
                        val languageArray = PinyinHelper.toHanyuPinyinStringArray(char, sOutputFormat)
                        if (languageArray == null || languageArray.isEmpty() || m.a(languageArray[0])) {
                            language = null
                        } else {
                            language = languageArray[0]
                        }
                    } catch (e: Exception) {
                        WRLog.log(Log.ERROR, "exceptionraisewhenconvertpinyin", char.toString() + " : " + e.message)
                        language = null
                    }
                }
                if (m.a(language)) {
                    if (lastCharacter != LATIN_START) {
                        builder.append(LATIN_START)
                        lastCharacter = LATIN_START
                    }
                    // Escaping literal marker characters lets the decoders tell a copied '^', '*'
                    // or '/' apart from a real marker.
                    if (char == LATIN_START || char == PINYIN_START || char == ESCAPE_CHARACTER) {
                        builder.append(ESCAPE_CHARACTER)
                    }
                    builder.append(char)
                } else {
                    builder.append(PINYIN_START)
                    builder.append(language)
                    lastCharacter = PINYIN_START
                }
            }

        }

        return builder.toString()
    }

    /**
     * Checks are made in a fixed order: name, name latin, remark, remark latin, nick, nick latin;
     * the first hit decides the type, and indexes holds its bounds. When both remark and nick
     * equal the name, it stops after the name checks. The nick is searched only when it differs
     * from both the remark and the name. Each search writes indexes only on success, so a None
     * result leaves them untouched.
     */
    @JvmStatic
    fun matchUser(user: User, target: String, indexes: IntArray): UserSearchItem.MatchType {
        val mainSignName = getUserNameShowForMySelf(user)
        val nameLatinAndOldNameLatin = user.madarinLatin

        // TODO: 这里想下, english name 出来多个 英文 name
        val englishName = user.nick

        val nickLatin = user.nickLatin

        val remark = user.remark
        val remarkLatinAndOldRemarkLatin = user.remarkLatin

        if (searchOriString(mainSignName, target, indexes)) {
            // name match
            return UserSearchItem.MatchType.Name
        }

        if (searchLatinString(nameLatinAndOldNameLatin, target, indexes)) {
            // name latin match, 添加 莲/xi 等
            return UserSearchItem.MatchType.NameLatin
        }

        if (StringExtention.equals(mainSignName, remark) && StringExtention.equals(mainSignName, englishName)) {
            // use the main name
            return UserSearchItem.MatchType.None
        }

        if (searchOriString(remark, target, indexes)) {
            // remark match
            return UserSearchItem.MatchType.Remark
        }

        if (searchLatinString(remarkLatinAndOldRemarkLatin, target, indexes)) {
            // remark latin match
            return UserSearchItem.MatchType.RemarkLatin
        }

        if (!StringExtention.equals(remark, englishName) && !StringExtention.equals(mainSignName, englishName)) {
            if (searchOriString(englishName, target, indexes)) {
                // by nick match
                return UserSearchItem.MatchType.Nick
            }

            if (searchLatinString(nickLatin, target, indexes)) {
                // by nick match
                return UserSearchItem.MatchType.NickLatin
            }
        }

        return UserSearchItem.MatchType.None
    }

    /**
     * Only a caller that finds the queue empty starts a drain on the low-priority scheduler; other
     * callers just enqueue, and the running drain picks up their items. The lock makes the empty
     * check and the add happen as one step. Domains that are not a User, a ShelfItem, or a
     * BookExtra paired with a Book are polled and dropped.
     */
    @JvmStatic
    fun mandarinDomain(domain: Domain, extraDomain: Domain? = null) {
        synchronized(UserHelper::class.java) {
            if (mLatinDomains.size == 0) {

                mLatinDomains.add(domain)

                Observable.fromCallable {
                    var removeDomain: Domain? = mLatinDomains.poll()
                    while (removeDomain != null) {
                        try {
                            if (removeDomain is User) {

                                mandarinUser(removeDomain)
                            } else if (removeDomain is BookExtra && extraDomain is Book) {

                                mandarinBookExtra(removeDomain, extraDomain)
                            } else if (removeDomain is ShelfItem) {

                                mandarinShelfItem(removeDomain)
                            }
                        } catch (ignore: Exception) {

                        }

                        removeDomain = mLatinDomains.poll()
                    }
                }
                        .subscribeOn(WRSchedulers.lowPriority())
                        .onErrorResumeNext {
                            Observable.empty()
                        }
                        .subscribe()
            } else {
                mLatinDomains.add(domain)
            }
        }
    }

    /**
     * Builds a sparse BookExtra holding only bookId and the fields that need computing. The title
     * and author are romanized when no stored extra exists or the stored value is blank. It saves
     * only if at least one field was computed; a null book gives "" for both fields.
     */
    private fun mandarinBookExtra(bookExtra: BookExtra, book: Book?) {
        val newExtra = BookExtra()
        newExtra.bookId = bookExtra.bookId

        val databaseBookExtra = WRKotlinService.of(BookService::class.java).getBookExtra(bookExtra.bookId)
        var isNewBookExist = true
        if (databaseBookExtra != null) {
            if (databaseBookExtra.titleMadarinLatin.isNullOrBlank()) {
                newExtra.titleMadarinLatin = mandarinRomanization(book?.title)
                isNewBookExist = false
            }
        } else {
            newExtra.titleMadarinLatin = mandarinRomanization(book?.title)
            isNewBookExist = false
        }

        if (databaseBookExtra != null) {
            if (databaseBookExtra.authorMadarinLatin.isNullOrBlank()) {

                newExtra.authorMadarinLatin = mandarinRomanization(book?.author)
                isNewBookExist = false
            }

        } else {
            newExtra.authorMadarinLatin = mandarinRomanization(book?.author)
            isNewBookExist = false
        }

        if (!isNewBookExist) {

            WRKotlinService.of(BookService::class.java).saveBookExtra(newExtra)
        }
    }

    /**
     * Romanizes a title or author only when a matching stored shelf item exists and that field is
     * blank; when no stored item is found, nothing is saved.
     */
    private fun mandarinShelfItem(item: ShelfItem) {
        val newShelfItem = ShelfItem()
        newShelfItem.book = item.book
        newShelfItem.vid = item.vid
        newShelfItem.type = item.type

        val databaseShelfItem = WRKotlinService.of(ShelfService::class.java).getShelfItem(item.vid, item.book.bookId, item.type)
        var isNewBookExist = true
        if (databaseShelfItem != null) {
            if (databaseShelfItem.madarinLatin.isNullOrBlank()) {
                newShelfItem.madarinLatin = mandarinRomanization(item.book.title)
                isNewBookExist = false
            }
        }

        if (databaseShelfItem != null) {
            if (databaseShelfItem.authorLatin.isNullOrBlank()) {

                newShelfItem.authorLatin = mandarinRomanization(item.book.author)
                isNewBookExist = false
            }

        }

        if (!isNewBookExist) {

            WRKotlinService.of(ShelfService::class.java).saveShelfItem(newShelfItem)
        }
    }

    // save database user
    private fun mandarinUser(user: User) {
        // For each of the name, the remark and the nick, the Latin form is recomputed when the
        // stored *OldName is blank or differs from the current text. The OldName field records
        // that text, so a later call can skip names that have not changed. Example: a stored
        // madarinLatinOldName of "Li" with a current name of "Lee" triggers a recompute. The
        // remark and the nick are handled only when their value passes the check before them. The
        // user is saved once, and only if something changed.
        val newUser = User()
        newUser.userVid = user.userVid
        val databaseUser = WRKotlinService.of(UserService::class.java).getUserByUserVid(user.userVid)

        // name
        var isNewNameExist = true
        val nameShow = getUserNameShowForMySelf(user)

        if (databaseUser != null) {
            if (databaseUser.madarinLatinOldName.isNullOrBlank() || databaseUser.madarinLatinOldName != nameShow) {
                newUser.madarinLatin = mandarinRomanization(nameShow)
                newUser.madarinLatinOldName = nameShow
                isNewNameExist = false
            }
        } else {
            newUser.madarinLatin = mandarinRomanization(nameShow)
            newUser.madarinLatinOldName = nameShow

            isNewNameExist = false
        }

        // remark
        val remark = user.remark
        if (!m.a(remark)) {
            if (databaseUser != null) {

                if (databaseUser.remarkLatinOldName.isNullOrBlank() || databaseUser.remarkLatinOldName != remark) {

                    newUser.remarkLatin = mandarinRomanization(remark)
                    newUser.remarkLatinOldName = remark
                    isNewNameExist = false
                }
            } else {
                newUser.remarkLatin = mandarinRomanization(remark)
                newUser.remarkLatinOldName = remark
                isNewNameExist = false
            }
        }

        // nick
        val nick = user.nick
        if (!m.a(nick)) {
            if (databaseUser != null) {
                if (databaseUser.nickLatinOldName.isNullOrBlank() || databaseUser.nickLatinOldName != nick) {

                    newUser.nickLatin = mandarinRomanization(nick)
                    newUser.nickLatinOldName = nick
                    isNewNameExist = false
                }
            } else {
                newUser.nickLatin = mandarinRomanization(nick)
                newUser.nickLatinOldName = nick
                isNewNameExist = false
            }
        }

        if (!isNewNameExist) {

            WRKotlinService.of(UserService::class.java).saveUser(newUser)

        }

    }

    /**
     * Lowercases both strings with the default locale and finds the first occurrence. indexes
     * receives [start, end) in the lowercased source. Example: "Alice" with "LI" gives [1, 3]. An
     * empty target matches at 0, giving [0, 0].
     */
    @JvmStatic
    fun searchOriString(source: String?, target: String, indexes: IntArray): Boolean {
        if (source == null || source.isEmpty()) {
            return false
        }

        val sourceIgnoreCase = source.lowercase(Locale.getDefault())

        val targetIgnoreCase = target.lowercase(Locale.getDefault())

        val index = sourceIgnoreCase.indexOf(targetIgnoreCase)
        if (index != -1) {
            indexes[0] = index
            indexes[1] = index + targetIgnoreCase.length
            return true
        }

        return false
    }

    /**
     * Matches the target letters in order against the romanized source, skipping markers. A
     * mismatch restarts the target and resets matchedCount. A literal character counts one, and a
     * pinyin syllable counts one once it ends. index counts the source units skipped by
     * mismatches, so indexes maps onto the original name. Example: "*li*lei" with "lil" gives [0,
     * 2], and "^Bob" with "ob" gives [1, 3].
     */
    @JvmStatic
    fun searchLatinString(latinAndOldLatinName: String?, normalizedTarget: String, indexes: IntArray): Boolean {
        if (latinAndOldLatinName == null || latinAndOldLatinName.isBlank()) {
            return false
        }

        var sourceLetter: Char
        var cLatinType: Char = 0.toChar()

        var cLatinIndex = 0
        var index = 0
        var targetIndex = 0
        var sourceIndex = 0
        var matchedCount = 0

        with(normalizedTarget) {
            loop@ while (targetIndex < length) {
                val targetLetter = get(targetIndex)
                sourceLetter = 0.toChar()
                // skip the latin/pinyin markers and, after a pinyin mismatch, the rest of that syllable
                while (sourceIndex < latinAndOldLatinName.length) {
                    sourceLetter = latinAndOldLatinName[sourceIndex]
                    // Reaching a new marker while inside a pinyin run means the previous syllable
                    // was matched, so it is counted as one character.
                    if (sourceLetter == LATIN_START) {
                        if (cLatinType == PINYIN_START) {
                            matchedCount++
                        }

                        cLatinType = LATIN_START
                        cLatinIndex = 0
                        sourceIndex++
                        continue
                    } else if (sourceLetter == PINYIN_START) {
                        if (cLatinType == PINYIN_START) {
                            matchedCount++
                        }
                        cLatinType = PINYIN_START
                        cLatinIndex = 0
                        sourceIndex++
                        continue
                    } else if (cLatinIndex != 0) {
                        sourceIndex++
                        continue
                    } else {
                        break
                    }
                }

                if (sourceIndex >= latinAndOldLatinName.length) {
                    break@loop
                }

                if (sourceLetter == ESCAPE_CHARACTER) {
                    // if is / end, will be break
                    if (sourceIndex + 1 == latinAndOldLatinName.length && targetLetter == latinAndOldLatinName[sourceIndex + 1]) {
                        matchedCount++
                    } else {
                        // match fali
                        matchedCount = 0
                        targetIndex = -1
                    }

                    index++
                    sourceIndex += 2
                } else if (targetLetter == sourceLetter || foldCase(targetLetter) == foldCase(sourceLetter)) {
                    if (cLatinType == LATIN_START) {
                        matchedCount++
                    }

                    sourceIndex++
                } else {
                    index++
                    if (cLatinType == PINYIN_START) {
                        cLatinType = 0.toChar()
                        targetIndex = -1
                        matchedCount = 0
                        cLatinIndex = 1
                    } else {
                        // In a literal run, the mismatched source character is consumed, so the
                        // next attempt starts at the following character.
                        if (cLatinType == LATIN_START) {
                            sourceIndex++
                        }
                        targetIndex = -1
                        matchedCount = 0
                    }
                }
                // A reset to -1 above makes this increment restart matching at the target's first
                // letter.
                targetIndex++
            }
        }

        // The source ran out before every target letter was matched.
        if (targetIndex < normalizedTarget.length) {
            return false
        }

        // The last matched syllable has no following marker to count it, so it is counted here.
        if (cLatinType == PINYIN_START) {
            matchedCount++
        }

        val match = matchedCount
        indexes[0] = index
        indexes[1] = index + match

        return true
    }

    /**
     * ASCII letters are folded directly. Other characters go through upper then lower case, so
     * case variants that agree only after uppercasing compare equal.
     */
    private fun foldCase(c: Char): Char {
        return if (c.toInt() < 0x80) {
            // 128
            if (c in 'A'..'Z') c + ('a' - 'A') else c
        } else {
            Character.toLowerCase(Character.toUpperCase(c))
        }
    }

    /**
     * ASCII uses a fast path; other characters go through Character.toUpperCase, though
     * convertToUserCollection calls this only with ASCII letters.
     */
    private fun upCase(c: Char): Char {
        return if (c.toInt() < 0x80) {
            if (c in 'a'..'z') c + ('A' - 'a') else c
        } else {
            Character.toUpperCase(c)
        }
    }
}
