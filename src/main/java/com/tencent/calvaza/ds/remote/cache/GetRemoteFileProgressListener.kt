package com.tencent.calvaza.ds.remote.cache

/**
 * Progress is reported as an Int, identified by both file id and url.
 */
interface GetRemoteFileProgressListener {
    /**
     * 进度变更回调
     * @param fileId 文件id
     * @param url url
     * @param progress 进度
     */
    fun onProgressChanged(fileId: String, url: String, progress: Int)
}
