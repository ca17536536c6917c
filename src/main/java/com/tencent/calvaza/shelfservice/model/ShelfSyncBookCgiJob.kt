/*
 * One fetch step of shelf syncing: it gets shelf data for the given index ids through
 * executeShelfCgi. It then marks the result as not a first execution and records whether this run
 * resumes from a breakpoint.
 */
package com.tencent.calvaza.shelfservice.model

import com.tencent.calvaza.kvDomain.generate.ShelfIndexIdInfo
import com.tencent.calvaza.shelfservice.domain.ShelfDataInfoList

import kotlinx.coroutines.CoroutineScope

// shelfSyncBook 的 CGI 任务：拉取书架数据并标记执行状态
internal suspend fun ShelfService.shelfSyncBookCgiJob(
	list: List<ShelfIndexIdInfo>,
	concurrencyCount: Int,
	originSyncCount: Int,
	scope: CoroutineScope,
	isBreakpoint: Boolean
): ShelfDataInfoList {
	val shelfDataInfoList: ShelfDataInfoList = executeShelfCgi(list, concurrencyCount,
		originSyncCount, scope)
	shelfDataInfoList.firstExecute = false
	shelfDataInfoList.isBreakpoint = isBreakpoint
	return shelfDataInfoList
}
