/*
 * Turns a merged shelf batch into a ShelfList, filling the given list or a new one. It narrows
 * archive groups to the books in the batch, working on copies made by cloneArchiveData so the
 * original group objects keep their id lists.
 */
@file:JvmName("ShelfDataInfoListKt")

package com.tencent.calvaza.shelfservice.domain

import com.tencent.calvaza.kvDomain.generate.ArchiveData
import com.tencent.calvaza.kvDomain.generate.ids
import com.tencent.calvaza.shelfservice.model.ShelfList

fun ShelfDataInfoList.convertToShelfList(shelfList: ShelfList?,
                                         originArchiveList: List<ArchiveData>?): ShelfList {
    val list = shelfList ?: ShelfList()

    list.apply {
        data = books
        bookProgress = this@convertToShelfList.bookProgress

        // On the first execution the groups pass through unchanged. Otherwise, groups whose ids
        // share no book id with indexIdList are dropped. Kept copies have bookIds and removed
        // narrowed to those ids, so bookIds [a, b] against index ids [b, c] becomes [b].
        this.archiveList = when {
            this@convertToShelfList.firstExecute -> originArchiveList
            else -> {
                val shelfBookIds = indexIdList.map {
                    it.bookId
                }
                /**
                 * 只保留含有当前书架书籍的分组
                 */
                originArchiveList?.filter { originArchive ->
                    shelfBookIds.any {
                        originArchive.ids.contains(it)
                    }
                }?.map {
                    val remainBookSet = shelfBookIds.toSet()
                    it.cloneArchiveData().also {
                        it.bookIds = it.bookIds?.filter {
                            remainBookSet.contains(it)
                        }
                        it.removed = it.removed?.filter {
                            shelfBookIds.contains(it)
                        }
                    }
                }
            }
        }
        firstExecute = this@convertToShelfList.firstExecute
        lastExecute = this@convertToShelfList.lastExecute
    }
    return list
}

fun ArchiveData.cloneArchiveData(): ArchiveData {
    return ArchiveData().also {
        it.cloneFrom(this)
        it.bookIds = this.bookIds
        it.removed = this.removed
        it.lectureBookIds = this.lectureBookIds
        it.lectureRemoved = this.lectureRemoved
    }
}

/**
 * Null lists count as zero, so bookIds of 3 with removed null gives 3.
 */
fun ArchiveData.size(): Int {
    return (this.bookIds?.size ?: 0) + (this.removed?.size ?: 0)
}
