/*
 * Merges a refreshed chapter list with the chapters held in initMpChapters and publishes the
 * result to innerMpChaptersFLow, keeping the refresh's end flag. Old chapters missing from the
 * refresh are kept, newest first by createTime.
 */
package com.tencent.calvaza.ds.player

import com.tencent.calvaza.ds.mp.MpChapterItemWithBookId

/**
 * 合并刷新到的列表和原有列表
 */
internal fun MpTtsIterator.applyRefreshedChapters(
    newChapters: Pair<Boolean, List<MpChapterItemWithBookId>>)
{
    val isEnd = newChapters.first
    val refreshedChapters = newChapters.second
    // Removing each refreshed reviewId from this copy leaves only old chapters absent from the
    // refresh; the removals run when toMutableList consumes the sequence.
    val oldChapters = HashMap(initMpChapters)
    val oldChaptersList = refreshedChapters.asSequence()
        .map {
            oldChapters.remove(it.reviewId)
            it
        }
        .toMutableList()
    if (oldChapters.isEmpty()) { // 原有数据都在刷新结果中
        innerMpChaptersFLow.value = newChapters
        return
    }
    val restChapters = oldChapters.values.asSequence()
        .sortedBy { - it.createTime }
    if (oldChaptersList.isEmpty()) { // 刷新结果为空，用剩下的原有数据
        innerMpChaptersFLow.value = isEnd to restChapters.toList()
        return
    }
    if (mpListType == null) { // 比刷新结果第一项更新的原有数据插入到前面，其余追加到后面
        // With refreshed first createTime 100 and leftovers [150, 120, 80], the result is [150,
        // 120, refreshed..., 80]; each group stays in descending order.
        restChapters.groupBy { it.createTime > oldChaptersList.first().createTime }
            .forEach { (isNewer, list) ->
                if (isNewer) {
                    oldChaptersList.addAll(0, list)
                } else {
                    oldChaptersList.addAll(list)
                }
            }
    } else { // 剩下的原有数据追加到最后
        oldChaptersList.addAll(restChapters)
    }
    innerMpChaptersFLow.value = isEnd to oldChaptersList.toList()
}
