/*
 * Integer codes stored in OfflineBook.status, covering no record, waiting, downloading, finished,
 * partly finished and failed.
 */
package com.tencent.calvaza.model.domain

object OfflineStatusType {
    /**
     * 图书暂无下载信息(未下载)
     */
    const val NONE: Int = 0
    /**
     * 图书在待下载列表等待下载
     */
    const val WAIT: Int = 1
    /**
     * 图书离线下载中
     */
    const val OFFLINING: Int = 2
    /**
     * 图书下载完成
     */
    const val FINISH: Int = 3
    /**
     * 图书部分下载完成
     */
    const val HALF_FINISH: Int = 4
    /**
     * 图书下载错误
     */
    const val FAILED: Int = 5
}
