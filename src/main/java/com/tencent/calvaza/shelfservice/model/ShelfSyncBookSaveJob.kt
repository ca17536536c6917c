/*
 * Save step of shelf syncing: it saves one fetched batch through executeSave. Only if that
 * succeeds does it advance the caller's shared request offset and write the resume progress to the
 * key-value record.
 */
package com.tencent.calvaza.shelfservice.model

import com.tencent.calvaza.kvDomain.generate.ArchiveData
import com.tencent.calvaza.kvDomain.generate.KVShelfIndexIdInfo
import com.tencent.calvaza.kvDomain.generate.ShelfIndexIdInfo
import com.tencent.calvaza.shelfservice.domain.ShelfDataInfoList

import kotlin.jvm.internal.Ref

// shelfSyncBook 的保存任务：保存结果并更新断点信息
internal suspend fun ShelfService.shelfSyncBookSaveJob(
	shelfDataInfoList: Ref.ObjectRef<ShelfDataInfoList>,
	originArchiveList: List<ArchiveData>?,
	shelfList: ShelfList,
	vid: String,
	requestOffset: Ref.IntRef,
	kvInfo: KVShelfIndexIdInfo,
	i: Int,
	isBreakpoint: Boolean,
	indexIds: List<ShelfIndexIdInfo>,
	srcRemoteSynckey: Long
): Boolean {
	val saved = executeSave(shelfDataInfoList.element, originArchiveList,
		shelfList, vid, false, false)
	if (saved) {
		// For example, an offset of 40 plus a 20-id batch becomes 60.
		requestOffset.element = requestOffset.element + shelfDataInfoList.element.indexIdList.size
		// 断点信息更新
		kvInfo.also {
			// Only batch 1 of a run that is not resuming stores the full id list, the remote
			// synckey and the archives, with null archives becoming an empty list.
			if (i == 1 && !isBreakpoint) {
				it.indexIds = indexIds.toMutableList()
				it.remoteSynckey = srcRemoteSynckey
				it.archiveList = (originArchiveList ?: emptyList()).toMutableList()
			}
			it.alreadyRequestOffset = requestOffset.element
			// A failed save skips this write, so the stored offset stays at the last successful
			// batch.
			it.update()
		}
	}
	return saved
}
