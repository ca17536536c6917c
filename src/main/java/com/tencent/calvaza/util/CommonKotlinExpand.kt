/*
 * Kotlin extension helpers for null-aware Boolean checks, conditional blocks, null and predicate
 * guards, View visibility, collection and string utilities, a SHA-256 hex digest, and HashMap or
 * SparseArray building. The Boolean and null runners return their receiver through apply, so calls
 * can be chained, while the whileNotNullRunIf variants return Unit. No state is shared between the
 * functions.
 */
package com.tencent.calvaza.util

import android.util.Log
import android.util.SparseArray
import android.view.View
import com.google.common.base.Joiner
import java.security.MessageDigest
import moai.core.utilities.string.Hex

/**
 * 返回false，才执行操作
 */
inline fun Boolean?.whileFalse(block: () -> Unit) = apply { if (this == false) block() }

/**
 * 返回false，才执行操作
 */
inline fun Boolean.whileFalse(block: () -> Unit) = apply { if (!this) block() }

/**
 * 判断是否为true，避免使用== true或者？用法。
 */
fun Boolean?.checkTrue(): Boolean = this == true
/**
 * Gives true for both true and null, and false only for false.
 */
fun Boolean?.checkTrueOrNull(): Boolean = this == true || this == null

/**
 * 返回true, 才执行操作
 */
inline fun Boolean?.whileTrue(block: () -> Unit) = this.apply { if (this == true) block() }

/**
 * 返回true, 才执行操作
 */
inline fun Boolean.whileTrue(block: () -> Unit) = apply { if (this) block() }
/**
 * 判断是否为false，避免使用== false或者？用法。
 */
fun Boolean?.checkFalse(): Boolean = this == false

/**
 * 是否为汉字
 */
inline fun Char.isChinese(): Boolean = this in '\u4e00'..'\u9fa5'

/**
 * Mirrors checkTrueOrNull: only true yields false.
 */
inline fun Boolean?.checkFalseOrNull(): Boolean = this == false || this == null
/**
 * 返回false或null，才执行操作
 */
inline fun Boolean?.whileFalseOrNull(block: () -> Unit) = apply { if (this == false || this == null) block() }

/**
 * Runs block unless the receiver is exactly false.
 */
inline fun Boolean?.whileTrueOrNull(block: () -> Unit) = apply { if (this == true || this == null) block() }
/**
 * 若T为空，执行block
 */
inline fun <T> T?.whileNull(block: () -> Unit) = this.apply {
    if (this == null) {
        block()
    }
}

/**
 * 若T不为空, 执行block
 */
inline fun <T> T?.whileNotNull(block: (T) -> Unit) = this.apply {
    if (this != null) {
        block(this)
    }
}

/**
 * 若T不为空且满足predicate条件，执行block
 */
inline fun <T> T?.whileNotNullRunIf(predicate: (T) -> Boolean, block: (T) -> Unit) {
    if (this != null && predicate(this)) {
        block(this)
    }
}

/**
 * 若T不为空且满足predicate条件，执行block， 不执行elseBlock；
 * 若T为空或者不满足predicate条件，执行elseBlock，不执行block
 */
inline fun <T> T?.whileNotNullRunIf(predicate: (T) -> Boolean, block: (T) -> Unit, elseBlock: () -> Unit = {}) {
    if (this != null && predicate(this)) {
        block(this)
    } else {
        elseBlock()
    }
}

/**
 * Any Throwable thrown by the lambda is caught and discarded, so the caller continues either way.
 */
inline fun (() -> Unit).tryIgnore() {
    try {
        this()
    } catch (t: Throwable) {
    }
}

inline fun View?.visible() {
    this?.visibility = View.VISIBLE
}

inline fun View?.invisible() {
    this?.visibility = View.INVISIBLE
}

inline fun View?.gone() {
    this?.visibility = View.GONE
}

/**
 * A null receiver counts as size 0, so this returns false for it. On a non-null receiver, Kotlin
 * resolves to the member isNotEmpty instead.
 */
fun <T> Collection<T>?.isNotEmpty(): Boolean = (this?.size ?: 0) > 0

fun Boolean.toInt(): Int = if (this) 1 else 0

/**
 * A null collection counts as empty and returns true.
 */
fun <T> Collection<T>?.isEmpty(): Boolean = (this?.size ?: 0) <= 0

/**
 * 替换List中的元素
 */
fun <T> MutableList<T>.replace(operator: (T) -> T) {
    val iterator = listIterator()
    while (iterator.hasNext()) {
        // ListIterator.set replaces the element last returned by next, so the list keeps its size.
        // For example, [1,2] with {it*2} becomes [2,4].
        iterator.set(operator(iterator.next()))
    }
}

/**
 * 长度等于lengthMatch时，在每个字符之间插入空格
 */
fun CharSequence?.addSpaceWhenLengthMatch(lengthMatch: Int = 2): CharSequence?{
    // With the default of 2, "ab" becomes "a b". Null and other lengths come back unchanged.
    return if (this != null && this.length == lengthMatch) {
        toList().joinToString(" ")
    } else {
        this
    }
}

/**
 * 是否包含汉字
 */
fun String.isChinese(): Boolean {
    return if (isBlank()) {
        true
    } else any { char -> char in '\u4e00'..'\u9fa5' }
}

fun String.isDigit(): Boolean {
    return if (isEmpty()) {
        false
    } else any { char -> char.isDigit() }
}

/** Call form of [sha256] used by the services: `sha256(text)`. */
@JvmName("sha256Of")
fun sha256(value: String): String = value.sha256()

fun String.sha256(): String {
    try {
        MessageDigest.getInstance("SHA256").run {
            reset()
            update(this@sha256.toByteArray())
            return String(Hex.encodeHex(digest()))
        }
    }catch (ex: Throwable){
        // Errors are logged, and the function then falls through to return an empty string.
        WRLog.log(Log.ERROR, "sha256", "sha256 failed", ex)
    }
    return ""
}

fun <T> Collection<T>?.sizeOrZero(): Int = this?.size ?: 0

/**
 * 根据一定规则
 *
 * @param orderList 相同待排序元素列表
 * @param predicate 相同规则谓词
 */
public fun <T, U> List<T>.orderBy(orderList: Collection<U>, predicate: U.(T) -> Boolean): List<T> {
    // Works on a copy, so the receiver is untouched. Each orderList member takes the first
    // remaining match, and the removal means a repeated member takes the next match. Unmatched
    // elements follow in their original order. For example, [a,b,c] with [c,a] and equality gives
    // [c,a,b].
    val copy = toMutableList()
    val ordered = mutableListOf<T>()

    for (orderByMember in orderList) {
        copy.firstOrNull {
            orderByMember.predicate(it)
        }?.let {
            copy -= it
            ordered += it
        }
    }
    ordered += copy
    return ordered
}

fun <T> Collection<T>.elementToString(): String{
    // Guava's Joiner throws NullPointerException if any element is null.
    return Joiner.on(",").join(this)
}

//HashMap
fun <T, K, V> Iterable<T>.toHashMap(transform: (T) -> Pair<K, V>): HashMap<K, V> {
    val hashMap = HashMap<K, V>()
    // Pairs are inserted in iteration order, so a later pair with a repeated key overwrites the
    // earlier value.
    return hashMap.apply { putAll(map(transform)) }
}

//SparseArray
public inline fun <K, V> Iterable<K>.toSparseArray(transform: (K) -> Pair<Int, V>): SparseArray<V> {
    val sparseArray = SparseArray<V>()
    for (k in this) {
        val (keyCode, v) = transform(k)
        // put replaces the value for an existing key, so the last element mapped to a key wins.
        sparseArray.put(keyCode, v)
    }
    return sparseArray
}
