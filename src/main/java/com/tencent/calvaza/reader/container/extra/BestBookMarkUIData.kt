/*
 * Pairs best-mark content with the character range handed to RangeUIData.
 */
package com.tencent.calvaza.reader.container.extra

open class BestBookMarkUIData(var bestMarkContent: RangedBestMarkContent,
                              startPosInChar: Int,
                              endPosInChar: Int):RangeUIData(startPosInChar, endPosInChar)
