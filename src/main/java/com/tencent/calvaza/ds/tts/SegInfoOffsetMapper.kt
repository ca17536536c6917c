/*
 * Returns running start offsets: lengths 10 then 20 yield 0, then 10, leaving the total at 30.
 */
package com.tencent.calvaza.ds.tts

import kotlin.jvm.internal.Ref

internal class SegInfoOffsetMapper(private val totalOffset: Ref.IntRef) : (SegInfoData) -> Int {
    override fun invoke(p1: SegInfoData): Int {
        val offset = totalOffset.element
        totalOffset.element += p1.length
        return offset
    }
}
