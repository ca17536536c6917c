/*
 * Estimates where a character position lands after a chapter switches between simplified and
 * traditional script. The ranges of posPair.first are sorted by start, and the one containing
 * charPos is found. Neighbouring ranges are then walked while reading the wrTranslate style at
 * each range start through cssMap.moveTo, which moves the map's cursor as a side effect. The
 * result shifts charPos by the gap between the start of the contiguous run and the start of a
 * matching run. With no CSS map, a foreign or unstyled start, or no containing range, charPos is
 * returned unchanged.
 */
@file:JvmName("BookPositionKt")

package com.tencent.calvaza.book.model

import com.google.common.collect.Range
import com.tencent.calvaza.reader.parser.css.CSS.WrTranslate
import com.tencent.calvaza.reader.parser.css.CSSMap
import com.tencent.calvaza.storage.ChapterIndexInterface

fun ChapterIndexInterface.estimateTranslateCharPos(charPos: Int, ch2s: Boolean, cssMap: CSSMap?): Int {
    cssMap ?: return charPos
    cssMap.moveTo(charPos, 1)
    val wrTranslate = cssMap.wrTranslate
    when (wrTranslate) {
        null, WrTranslate.FOREIGN -> return charPos
        else -> {
            // Sorting matters because the walks treat neighbouring list indices as neighbouring
            // text.
            val rangeList = posPair.first.asMapOfRanges().keys.sortedBy { it.lowerEndpoint() }
            val startFind = rangeList.firstOrNull { it.contains(charPos) }
            if (startFind != null) {
                val startIdx = rangeList.indexOf(startFind)
                val converterValue: Int
                // Suppose ranges start at 0, 10, 20 and 30 with styles S, T, T, S and charPos is
                // 25. Walking back gives a run start of 10, walking forward finds the SIMPLIFIED
                // range at 30, and the result is 25 + 30 - 10 = 45.
                val queryCharLower = if (ch2s) {
                    // 过滤向前问题
                    var result = startFind.lowerEndpoint()
                    for (i in startIdx - 1 downTo 0) {
                        val testRange = rangeList.getOrNull(i) ?: break
                        val testCharLower = testRange.lowerEndpoint()
                        cssMap.moveTo(testCharLower, 1)
                        when (cssMap.wrTranslate) {
                            WrTranslate.TRADITIONAL -> result = testRange.lowerEndpoint()
                            else -> {
                                break
                            }
                        }
                    }
                    converterValue = result
                    // 修正向后问题
                    var returnValue: Range<Int>? = null
                    for (i in startIdx + 1 until rangeList.size) {
                        val testRange = rangeList.getOrNull(i) ?: break
                        val testCharLower = testRange.lowerEndpoint()
                        cssMap.moveTo(testCharLower, 1)
                        when (cssMap.wrTranslate) {
                            WrTranslate.SIMPLIFIED -> {
                                returnValue = testRange
                                break
                            }
                            else -> {
                            }
                        }
                    }
                    returnValue
                } else {
                    // 向前简繁修正
                    var result = startFind.lowerEndpoint()
                    var i = startIdx - 1
                    while (i >= 0) {
                        val testRange = rangeList.getOrNull(i) ?: break
                        val testCharLower = testRange.lowerEndpoint()
                        cssMap.moveTo(testCharLower, 1)
                        when (cssMap.wrTranslate) {
                            WrTranslate.SIMPLIFIED -> result = testRange.lowerEndpoint()
                            else -> {
                                break
                            }
                        }
                        i--
                    }
                    converterValue = result
                    // 向后修正简繁：从简体段之前继续查找连续的繁体段
                    var returnValue: Range<Int>? = null
                    // i still points at the range that stopped the previous loop, so this run lies
                    // directly before the simplified run and keeps its earliest member.
                    while (i >= 0) {
                        val testRange = rangeList.getOrNull(i) ?: break
                        val testCharLower = testRange.lowerEndpoint()
                        cssMap.moveTo(testCharLower, 1)
                        when (cssMap.wrTranslate) {
                            WrTranslate.TRADITIONAL -> returnValue = testRange
                            else -> {
                                break
                            }
                        }
                        i--
                    }
                    returnValue
                }
                // A null means no counterpart run was found, so the position is kept.
                if (queryCharLower != null) {
                    return charPos + queryCharLower.lowerEndpoint() - converterValue
                } else {
                    return charPos
                }
            } else {
                return charPos
            }
        }
    }
}
