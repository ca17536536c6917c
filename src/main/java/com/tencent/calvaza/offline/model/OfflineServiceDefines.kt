package com.tencent.calvaza.offline.model

/**
 * MAX_DOWNLOAD_BOOK_SIZE is 5 * 1024 * 1024 = 5,242,880 bytes.
 */
object OfflineServiceDefines {

    /**
     * the type of offlineBook
     */
    const val OFFLINE_BOOK_TYPE = 1

    /**
     * 限制自动下载，单本书的最大下载大小
     */
    const val MAX_DOWNLOAD_BOOK_SIZE = 5 * 1024 * 1024

    /**
     * 预加载下载数量 低于 该分片比例，继续下载
     */
    const val Min_DownLoad_Percent = 5

    const val MAX_ERROR_COUNT = 3


}
