/*
 * Maps an emitted Long index to the ReadRecord at that position in the given list.
 */
package com.tencent.calvaza.book

import com.tencent.calvaza.model.domain.ReadRecord
import rx.functions.Func1

/**
 * 重传音频进度：按下标取出 ReadRecord
 *
 */
internal class ResendAudioProgressRecordFunc(
        private val readRecords: List<ReadRecord>,
) : Func1<Long, ReadRecord> {
    override fun call(aLong: Long): ReadRecord {
        // The index is narrowed with toInt, and a value outside the list bounds throws
        // IndexOutOfBoundsException.
        return readRecords[aLong.toInt()]
    }
}
