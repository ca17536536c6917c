package com.tencent.calvaza.shelfservice.model

import android.util.Log
import com.tencent.calvaza.account.AccountManager
import com.tencent.calvaza.commonaction.GetCurrentUserAction
import com.tencent.calvaza.kvDomain.generate.KVShelfIndexIdInfo
import com.tencent.calvaza.kvDomain.generate.ShelfIndexIdInfo
import com.tencent.calvaza.kvDomain.generate.resetWith
import com.tencent.calvaza.modelComponent.CalvaZaKotlinService
import com.tencent.calvaza.shelfservice.ShelfServiceModule
import com.tencent.calvaza.shelfservice.domain.ShelfDataInfoList
import com.tencent.calvaza.util.WRLog
import com.tencent.calvaza.util.averageAssignFixLength
import com.tencent.calvaza.util.segmentAssignFixLength
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

class ShelfService : CalvaZaKotlinService(), GetCurrentUserAction,
        BaseShelfService, ShelfServiceInterface {
	/**
	 * 同步书籍数据 并、存储数据
	 * 同步数据和存储数据 并发开启
	 *
	 * @param oldIndexIds
	 * @param list
	 * @param kvInfo
	 * @param vid
	 * @param remoteSynckey
	 * @param scope
	 * @return 是否成功
	 */
	private suspend fun shelfSyncBook(
			oldIndexIds: List<ShelfIndexIdInfo>,
			isBreakpoint: Boolean,
			list: ShelfList,
			kvInfo: KVShelfIndexIdInfo,
			vid: String,
			remoteSynckey: Long,
			scope: CoroutineScope,
			retryCount: Int,
			isFullRequest: Boolean): Boolean{
		val shelfSpeedStartUpTime = System.currentTimeMillis()
		// When resuming, this must lie within 0..oldIndexIds.size, or subList throws.
		val alreadyRequestOffset = kvInfo.alreadyRequestOffset
		WRLog.log(Log.INFO, getTAG(), "syncMyShelfWithSuspend shelfSyncBook, $remoteSynckey, $alreadyRequestOffset, ${oldIndexIds.size}, $isBreakpoint, $retryCount, $isFullRequest")
		// 1、获取书籍index数据
		// 断点续传时从上次断开的index继续请求
		val indexIds = ((if (isBreakpoint) oldIndexIds.subList(alreadyRequestOffset, oldIndexIds.size) else oldIndexIds)
			.take(ShelfServiceModule.BIG_SHELF_BOOK_CRITICAL_COUNT))
		// 书籍下载请求偏移量
		var requestOffset = if (!isBreakpoint) 0 else alreadyRequestOffset
		val archiveList: List<Archive>? = list.archiveList
		var shelfDataInfoListChannel = ShelfDataInfoList()
		// Ends true only when the loop reached the last slice. A break on an earlier failure
		// leaves it false, so no final save runs.
		var needSaveLastBatchData = false
		var result = true
		if (indexIds.isEmpty()) {
			WRLog.log(Log.INFO, getTAG(), "syncMyShelfWithSuspend indexIds is null")
			// 为空 直接存本地完事
			result = saveSyncRemoteList(vid, list)
		} else {
			// 2、同步书籍数据 并、存储数据
			// 同步数据和存储数据 并发开启
			val originSyncCount = ShelfServiceModule.SECOND_BATCH_SHELF_SYNC_BOOK_COUNT
			val length = 3
			// Each slice holds three times originSyncCount ids. For example, 50 gives 150 per
			// slice.
			val syncCount =  originSyncCount * length
			WRLog.log(Log.INFO, getTAG(), "syncMyShelfWithSuspend indexIds=${indexIds.size}，originSyncCount=$originSyncCount, syncCount=${syncCount}")
			// Resumed runs split with averageAssignFixLength. Fresh runs split with
			// segmentAssignFixLength, which also takes SHELF_SYNC_BOOK_COUNT.
			val listS = if(isBreakpoint) indexIds.averageAssignFixLength(syncCount) else indexIds.segmentAssignFixLength(ShelfServiceModule.SHELF_SYNC_BOOK_COUNT, syncCount)
			for ((index, item) in listS.withIndex()) {
				WRLog.log(Log.INFO, getTAG(), "syncMyShelfWithSuspend list=${item.size}")
				val startUpTime = System.currentTimeMillis()
				if (item.isNotEmpty()) {
					if (index == 0) {
						// Batch 0 is only fetched. Each later batch is saved while the next is
						// fetched, so the last fetched batch is saved after the loop.
						shelfDataInfoListChannel = executeShelfCgi(item, length, originSyncCount, scope).apply {
							firstExecute = indexIds.size < ShelfServiceModule.BIG_SHELF_BOOK_CRITICAL_COUNT
							breakpoint = isBreakpoint
						}
						WRLog.log(Log.INFO, getTAG(), "syncMyShelfWithSuspend first GetShelfDataInfo speed time=${System.currentTimeMillis() - startUpTime}")
					} else {
						// 存储上一批数据
						val shelfDataInfoListDeferred = scope.async {
							return@async shelfSyncBookSaveJob(shelfDataInfoListChannel, archiveList, list, vid,
									requestOffset, kvInfo, index, isBreakpoint, indexIds, remoteSynckey)
						}
						// 获取书籍
						val begin = scope.async {
							return@async executeShelfCgi(item, length, originSyncCount, scope).apply {
								breakpoint = isBreakpoint
							}
						}
						// 获取结果
						needSaveLastBatchData = shelfDataInfoListDeferred.await()
						shelfDataInfoListChannel = begin.await()
						// One failed save keeps result false for the rest of the run.
						result = needSaveLastBatchData && result
					}
				} else {
					continue
				}
				// 是否为最后一批数据
				needSaveLastBatchData = index == listS.size - 1

				if (!result) {// 失败的直接结束
					break
				}
				val speedTime = System.currentTimeMillis()- startUpTime
				WRLog.log(Log.INFO, getTAG(), "syncMyShelfWithSuspend saveSyncRemoteList speed time=$speedTime, requestOffset=$requestOffset")
			}
		}
		// 3、最后一分数据存储
		if (needSaveLastBatchData) {
			WRLog.log(Log.INFO, getTAG(), "syncMyShelfWithSuspend needSaveLastBatchData")
			shelfDataInfoListChannel.lastExecute = true
			val saveResult = executeSave(shelfDataInfoListChannel, archiveList, list, vid, true, true)
			if (saveResult) {
				requestOffset+=shelfDataInfoListChannel.indexIdList.size
				// Only a fresh run stores the id list, so a resumed offset stays relative to the
				// list stored before.
				if (!isBreakpoint) {
					kvInfo.indexIds = indexIds.toMutableList()
					kvInfo.remoteSynckey = remoteSynckey
					kvInfo.archiveList = (archiveList ?: emptyList()).toMutableList()
				}
				kvInfo.alreadyRequestOffset = requestOffset
				kvInfo.update()
			}
			result = saveResult && result
		}
		val speedTime = System.currentTimeMillis() - shelfSpeedStartUpTime
		WRLog.log(Log.INFO, getTAG(), "syncMyShelfWithSuspend shelf syncbook and save db speedTime=$speedTime")
		// 4、存储 同步key 到 kv
		if (result) {
			WRLog.log(Log.INFO, getTAG(), "syncMyShelfWithSuspend shelf syncbook finish, save synckey to kv, remoteSynckey=$remoteSynckey")
			kvInfo.resetWith(remoteSynckey)
			// 全量请求后清除不在 indexIds 中的书架数据
			if (isFullRequest && indexIds.size >= ShelfServiceModule.BIG_SHELF_BOOK_CRITICAL_COUNT) {
				// indexIds is capped by take, so this runs only when the list hit exactly
				// BIG_SHELF_BOOK_CRITICAL_COUNT.
				deleteShelfItem(indexIds.map{it.bookId}, AccountManager.getInstance().getCurrentLoginAccountVid())
			}
		}
		WRLog.log(Log.INFO, getTAG(), "shelfSyncBook syncMyShelfWithSuspend result=$result, speedTime=${System.currentTimeMillis() - shelfSpeedStartUpTime}")
		return result
	}
}
