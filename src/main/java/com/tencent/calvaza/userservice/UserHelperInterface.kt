/*
 * Declares the contract for user-name helpers: character constants, romanizing and comparing
 * names, searching an original or latinized string for a target, classifying how a user matches a
 * search as a MatchType, and choosing display names. The search methods take a caller-supplied
 * IntArray and return only a Boolean.
 */
package com.tencent.calvaza.userservice

import com.tencent.calvaza.model.domain.Account
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.userservice.domain.MatchType
import moai.storage.Domain

interface UserHelperInterface {
    val ESCAPE_CHARACTER: Char
    val UNKNOWN_ALPHABET: Char
    val PREFER_ALPHABET: Char
    val PINYIN_START: Char
    val LATIN_START: Char
    fun canShowUserStates(user: User?): Boolean
    fun mandarinRomanization(userName: String?): String
    /**
     * extraDomain defaults to null, so callers may pass a single Domain.
     */
    fun mandarinDomain(domain: Domain, extraDomain: Domain? = null)
    fun compareIgnoreCase(str1: String?, str2: String?): Int
    /**
     * latin to Upper Case
     */
    fun upCase(ch: Char): Char
    fun isEnLetter(codePoint: Char): Boolean
    /**
     * 在oriString中搜索 target 的位置
     */
    fun searchOriString(oriString: String?, target: String, indexes: IntArray): Boolean

    fun searchLatinString(latinizedSrc: String?, normalizedTarget: String, indexes: IntArray): Boolean
    /**
     * The result is one of MatchType's seven constants. None is the value for no match.
     */
    fun matchUser(user: User, target: String, indexes: IntArray): MatchType
    fun isLoginUser(vid: String): Boolean
    fun getUserNameShowForShare(user: User): String
    fun isUserHideMe(user: User?): Boolean
    fun getUserNameShowForMySelf(account: Account?): String
    /**
     * This is an overload of the Account? version above, for callers that hold a User.
     */
    fun getUserNameShowForMySelf(user: User?): String
}
