/*
 * Merges newly built book bags into a running list, gluing short neighbouring ranges into single
 * playable bags. The trailing uncombined part of oldList is taken back out and queued with the new
 * ranges, which are converted to chapter offsets. One pass then grows a current piece while
 * shouldCombine allows. The results, minus separator-only ones, are appended to oldList with one
 * range each.
 */
package com.tencent.calvaza.tts.bagmaker

import com.tencent.calvaza.tts.model.BagRange
import com.tencent.calvaza.tts.model.TTSBag
import com.tencent.calvaza.tts.model.TTSBookBag
import com.tencent.calvaza.tts.wxtts.WXPlayerUtils
import java.util.ArrayDeque

object TTSBookBagCombiner {
    fun combine(oldList: MutableList<TTSBag>, list: List<TTSBookBag>) {
        // The casts below treat every element of oldList as a TTSBookBag; only the first element
        // is tested here.
        if(list.isEmpty() || (oldList.isNotEmpty() && oldList.first() !is TTSBookBag)) return
        val lastCombineIndex = oldList.indexOfLast { !(it as TTSBookBag).combined }

        // Combined flags [T,F,T] give index 1, so elements 1 and 2 are reprocessed. An index of 0
        // or -1 takes only the last bag.
        val lastList = if(lastCombineIndex>0) {
            (oldList.subList(lastCombineIndex, oldList.lastIndex + 1) as MutableList<TTSBookBag>).toMutableList()
        } else if(oldList.isNotEmpty()){
            mutableListOf(oldList.last() as TTSBookBag )
        } else {
            mutableListOf<TTSBookBag>()
        }

        oldList.removeAll(lastList)
        val queue = ArrayDeque<CombineData>()
        val finalData = arrayListOf<CombineData>()

        lastList.forEach { bag ->
            bag.ranges.forEach { br ->
                val data = CombineData(
                        bag = bag.clone(),
                        start = br.start,
                        end = br.end,
                        splitLevel = br.splitLevel,
                        isLevelLast = br.isLevelLast,
                        text = bag.text
                )
                queue.add(data)
            }
        }

        // Each new bag's ranges are rewritten in place from bag-relative to chapter offsets. For
        // example, chapterPosInChar 100 and range 3..8 become 103..108, and that piece's text is
        // the bag text's substring 3..8.
        list.forEach { bag ->
            bag.ranges = bag.ranges.map {br ->
                val base = bag.chapterPosInChar
                // Each queued piece gets its own clone, so a later merge changes only that piece's
                // bag.
                val b = bag.clone().apply {
                    if (lastLength > 0) {
                        lastLength-=br.start
                    }
                }
                queue.add(CombineData(
                        bag = b,
                        start = base + br.start,
                        end = base + br.end,
                        splitLevel = br.splitLevel,
                        isLevelLast = br.isLevelLast,
                        text = bag.text.substring(br.start, br.end)
                ))
                BagRange(
                        start = base+br.start,
                        end = base+br.end,
                        splitLevel = br.splitLevel
                )
            }
        }

        if (queue.isEmpty()) return

        var current = queue.pop()

        while (queue.isNotEmpty()) {
            val data = queue.pop()
            if (shouldCombine(current, data)) {
                combineBag(current, data)
            } else {
                // Closed pieces are marked combined. The final current piece added after the loop
                // stays unmarked unless something merged into it, so the next call picks it up
                // again as the tail.
                current.bag.combined = true
                finalData.add(current)
                current = data
            }
        }
        finalData.add(current)
        val cList = finalData.toList()
            .filterNot { WXPlayerUtils.checkAllSeparator(it.bag.text) }
            .map { i ->
                i.bag.apply {
                    // Shifts chapterPosInChar by where the piece's text begins in the clone's
                    // text. A piece cut from offset 3 of a new bag therefore moves it by 3.
                    val targetLength = text.indexOf(i.text)
                    text = i.text
                    chapterPosInChar += targetLength
                    ranges = listOf(BagRange(
                            start = i.start,
                            end = i.end,
                            splitLevel = 0)
                    )
                }
            }.toMutableList()
        oldList.addAll(cList)
    }

    /**
     * The merged piece ends where data ends and takes data's page and chapter-last flag, so it
     * reports the position of its last part.
     */
    private fun combineBag(finalData:CombineData, data: CombineData) {
        finalData.end = data.end
        finalData.text = finalData.text +  data.text
        finalData.bag.isChapterLast = data.bag.isChapterLast
        finalData.bag.page = data.bag.page
        finalData.isLevelLast = data.isLevelLast
        finalData.bag.combined = true
    }

    /**
     * Pieces never join across chapter titles, and a separator-only piece always joins. Otherwise
     * the two need the same split level, and the current piece may be level-last only if data is
     * too. The merged span must also stay under 10 characters: current 100..104 plus 104..108
     * spans 8 and merges.
     */
    private fun shouldCombine(finalData:CombineData, data: CombineData):Boolean {
        // 1. 不处理标题
        if(finalData.bag.isChapterTitle || data.bag.isChapterTitle) return false
        // 2. 只有符号的聚合到一起
        return WXPlayerUtils.checkAllSeparator(data.text)
                || (finalData.splitLevel == data.splitLevel && (!finalData.isLevelLast || data.isLevelLast)
                && data.end - finalData.start < 10) // 限制拼接后的长度
    }

    private data class CombineData(
            val bag: TTSBookBag,
            var start: Int,
            var end: Int,
            val splitLevel: Int,
            var isLevelLast: Boolean,
            var text: String
    )
}
